package com.mitarix.nesone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mitarix.sharedemu.EmuSettings;
import com.mitarix.sharedemu.filemanager.BrowseStorageFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app started the way Android starts it, its tabs and lists, a game
 * played from the intent the launcher starts, storage and files.
 */
public class TestSupport
{
    /**
     * Starts the launcher activity that the manifest names, as the home screen would.
     */
    public static Activity launch() throws ClassNotFoundException
    {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        return start(main);
    }

    /**
     * Builds and shows the activity that the intent names, from that intent.
     */
    public static Activity start(Intent intent) throws ClassNotFoundException
    {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();

        return activity;
    }

    /**
     * Starts the activity that the app asked for last.
     */
    public static Activity startNext() throws ClassNotFoundException
    {
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    public static <T extends ListFragment> T showTab(Activity activity, int tab, Class<T> type)
    {
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(tab).select();
        idle();

        for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments())
        {
            if (type.isInstance(fragment))
                return type.cast(fragment);
        }

        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The names a list shows, in its order.
     */
    public static List<String> rows(ListFragment fragment)
    {
        ListAdapter adapter = fragment.getListView().getAdapter();
        List<String> rows = new ArrayList<>();

        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(((TextView) adapter.getView(i, null, fragment.getListView()).findViewById(R.id.file_picker_text)).getText().toString());

        return rows;
    }

    /**
     * Taps the named row of a list, as a finger would.
     */
    public static void tapRow(ListFragment fragment, String row)
    {
        int position = rows(fragment).indexOf(row);
        fragment.getListView().performItemClick(null, position, position);
        idle();
    }

    /**
     * Taps the ROM in the Browse tab of a new start of the app, and returns the intent that starts.
     */
    public static Intent tapRomInBrowse(String name) throws ClassNotFoundException
    {
        tapRow(showTab(launch(), 2, BrowseStorageFragment.class), name);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Lets the clock run for n frames of normal speed.
     */
    public static void frames(int n)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (1000 / EmuSettings.FrameRate) * n));
    }

    /**
     * The top left pixel of the game's screen: green counts frames, blue holds the pad's bits.
     */
    public static int pixel(Activity game)
    {
        return ((BitmapDrawable) ((ImageView) game.findViewById(R.id.game_screen)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * The layout that GameButtonManager lays over the game.
     */
    public static ViewGroup buttonLayout(Activity game)
    {
        ViewGroup content = game.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * The centre of the on-screen button placed at the saved or default place of key.
     */
    public static PointF buttonCentre(Activity game, String key)
    {
        PointF place = EmuSettings.loadButtonProperties(game).get(key);
        ViewGroup layout = buttonLayout(game);

        for (int i = 0; i < layout.getChildCount(); i++)
        {
            View button = layout.getChildAt(i);

            if (button.getLeft() == (int) place.x && button.getTop() == (int) place.y)
                return new PointF(button.getLeft() + button.getWidth() / 2f, button.getTop() + button.getHeight() / 2f);
        }

        throw new AssertionError("no button at " + key);
    }

    /**
     * Sends the button layout a touch event with one pointer, id 0, 1..., at each place.
     */
    public static void touch(Activity game, int action, PointF... places)
    {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[places.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[places.length];

        for (int i = 0; i < places.length; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = places[i].x;
            coords[i].y = places[i].y;
        }

        buttonLayout(game).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, places.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    public static void grantStorage()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a file of the given bytes under external storage, making its folders.
     */
    public static File storageFile(String path, byte... content) throws IOException
    {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();

        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(content);
        }

        return file;
    }
}
