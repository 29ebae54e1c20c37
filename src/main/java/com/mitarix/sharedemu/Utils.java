/*
 * Stateless helpers the activities share for storage permissions, alert dialogs, preferences, file
 * hashing, app-private folders, drag clamping and screen orientation. All preferences live in the
 * default SharedPreferences. Objects are stored as Gson JSON strings and read back through
 * loadPreference, while floats are stored natively and must be read with getFloat. The recent-ROM
 * list uses the JSON path, so its key must hold a JSON array of strings.
 */
package com.mitarix.sharedemu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.util.IOUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

/**
 * Helper functions for permissions, preferences, files and screen orientation
 */

public class Utils
{
    public static boolean hasReadPermission(Context context)
    {
        int result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWritePermission(Context context)
    {
        int result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A request is made only on API 23 and later, and both permissions are asked for if either is
     * missing. The context must be an Activity because it is cast for the request, and the answer
     * arrives in that activity's onRequestPermissionsResult with request code 7.
     */
    public static void requestStoragePermissions(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!hasReadPermission(context) || !hasWritePermission(context))
            {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 7);
            }
        }
    }

    /**
     * The builder is returned unshown so callers can add buttons and then call show. From Lollipop
     * on it uses the platform Material alert theme.
     */
    public static AlertDialog.Builder BuildAlertDialog(Context context, String title, String message, boolean cancelable)
    {
        AlertDialog.Builder alertDialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        }
        else
        {
            alertDialog = new AlertDialog.Builder(context);
        }

        alertDialog
                .setTitle(title)
                .setCancelable(cancelable)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert);

        return alertDialog;
    }

    public static void savePreference(Context context, String key, Object obj)
    {
        try
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();

            Gson gson = new Gson();

            String json = gson.toJson(obj);
            editor.putString(key, json);
            // apply writes in the background, and any failure is only logged, so the caller gets
            // no sign that nothing was saved.
            editor.apply();
        }
        catch (Exception ex)
        {
            Log.e("Save preference", "Failed to save preference for " + key);
        }
    }

    /**
     * The value is stored as a float, not as JSON. Reading it through loadPreference would make
     * getString throw, and that method then deletes the key.
     */
    public static void saveFloatPreference(Context context, String key, float obj)
    {
        try
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putFloat(key, obj);
            editor.apply();
        }
        catch(Exception ex)
        {
            Log.e("Save preference", "Failed to save preference for " + key);
        }
    }

    /**
     * Returns null when the key is absent. If the stored text cannot be read or parsed, the key is
     * removed with a synchronous commit and null is returned. The result is cast unchecked to T.
     */
    public static <T> T loadPreference(Context context, String key, Type type)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try
        {
            String json = preferences.getString(key, null);
            if (json != null)
            {
                Gson gson = new Gson();
                return gson.fromJson(json, type);
            }
        }
        catch (Exception ex)
        {
            //json has probably gotten corrupted somehow... let's delete it and move on
            Log.e("Load preference", "Failed to load preference for " + key);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.commit();
        }

        return null;
    }

    public static void addRomPathToRecentList(Context context, String path)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        ArrayList<String> recentList = loadPreferenceAsList(context, GameConstants.RECENT_LIST_SAVE_KEY);
        // Removing before inserting at index 0 moves a known path to the front instead of
        // duplicating it: [a, b, c] plus b gives [b, a, c]. The list has no length limit.
        recentList.remove(path);
        recentList.add(0, path);
        editor.putString(GameConstants.RECENT_LIST_SAVE_KEY, new Gson().toJson(recentList));
        editor.commit();
    }

    public static ArrayList<String> loadPreferenceAsList(Context context, String key)
    {
        ArrayList<String> list = Utils.loadPreference(context, key, ArrayList.class);
        // Never returns null, so a missing or unreadable key still gives a list that callers can
        // add to.
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * Reads the whole file into memory and returns its MD5 as 32 lowercase hex digits. If the file
     * cannot be opened or read, the file name is returned instead.
     */
    public static String getFileHash(String path)
    {
        File file = new File(path);

        try (FileInputStream stream = new FileInputStream(file))
        {
            return getMD5(IOUtils.toByteArray(stream));

        }
        catch (Exception x)
        {
            return file.getName();
        }
    }

    private static String getMD5(final byte[] data) throws NoSuchAlgorithmException
    {
        byte[] hash = MessageDigest.getInstance("MD5").digest(data);
        final StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < hash.length; i++)
        {
            // Adding 0x100 forces three hex digits, so substring(1, 3) keeps a zero-padded pair.
            // For example, byte 0x0A gives "10a" and then "0a".
            hexString.append(Integer.toHexString(0x0100 + (hash[i] & 0x00FF)).substring(1, 3));
        }

        return hexString.toString();
    }

    public static File getSaveStateFolder(Context context)
    {
        File save_folder = new File(context.getFilesDir().getAbsolutePath(), GameConstants.SAVE_STATE_FOLDER);
        // mkdir creates only the last folder, and its result is ignored, so the File is returned
        // whether or not the folder exists.
        save_folder.mkdir();

        return save_folder;
    }

    public static File getCheatFolder(Context context)
    {
        File cheat_folder = new File(context.getFilesDir().getAbsolutePath(), GameConstants.CHEATS_FOLDER);
        cheat_folder.mkdir();

        return cheat_folder;
    }

    /**
     * Clamps in place, edges included: with rect (0, 0, 1000, 800) the point (-5, 900) becomes (0,
     * 800).
     */
    public static void clampPoint(Point point,Rect rect)
    {
        if (point.x < rect.left)
        {
            point.x = rect.left;
        }
        else if (point.x > rect.right)
        {
            point.x = rect.right;
        }

        if (point.y < rect.top)
        {
            point.y = rect.top;
        }
        else if (point.y > rect.bottom)
        {
            point.y = rect.bottom;
        }
    }

    public static void SetGameOrientation(Activity activity)
    {
        // Any value other than these three leaves the requested orientation unchanged.
        switch (EmuSettings.Orientation)
        {
            case EmuSettings.ScreenOrientation.Auto:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case EmuSettings.ScreenOrientation.Portrait:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case EmuSettings.ScreenOrientation.Landscape:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    /**
     * Returns the key of the first entry in iteration order whose value equals value, or null if
     * none does. Objects.equals also allows a null value.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
