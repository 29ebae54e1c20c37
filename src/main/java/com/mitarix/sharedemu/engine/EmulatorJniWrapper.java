/*
 * Defines the contract an emulator core implements, from start-up and per-frame updates to button
 * input and save states, while keeping the paused flag and screenshot saving in shared Java code.
 * pause and resume only flip _isPaused; saveScreenShot reads the current frame through
 * getVideoData and writes it to a file as a scaled JPEG.
 */
package com.mitarix.sharedemu.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.mitarix.sharedemu.EmuSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;

public abstract class EmulatorJniWrapper 
{
	public abstract void initEmulator(int flags, int sampleRate);
	public abstract void shutdown();
	public abstract void reset();
	public abstract void update(int[] pixels, int[] input, short[] sound, int emulatorSampleRate);
	public abstract double getFrameLength();
	public abstract void getVideoData(int[] pixels);
	public abstract void buttonDown(int buttonCode);
	public abstract void buttonUp(int buttonCode);
	public abstract String getRomHash();
	public abstract void loadState(String path);
	public abstract void saveState(String path);
	public abstract void togglePlaySpeed();

	protected double frameLength;
	protected boolean _isPaused;

	public boolean getPausedStatus()
	{
		return _isPaused;
	}

	public void pause()
	{
		_isPaused = true;
	}

	public void resume()
	{
		_isPaused = false;
	}

	public void saveScreenShot(Context context, String path, float sizeMultiplier)
	{
		// Sized for one int per pixel of the configured video size; getVideoData fills it.
		int data[] = new int[EmuSettings.VideoWidth * EmuSettings.VideoHeight];
		getVideoData(data);
		Bitmap bmp;

		try 
		{
			bmp = Bitmap.createBitmap(EmuSettings.VideoWidth, EmuSettings.VideoHeight, Bitmap.Config.ARGB_8888);
			// The ints are copied as raw bytes into the ARGB_8888 bitmap, with no per-pixel
			// conversion.
			bmp.copyPixelsFromBuffer(IntBuffer.wrap(data));
			// Scaling with filter off keeps pixel edges sharp; e.g. a width of 100 with multiplier
			// 2.5 gives 250, and fractions are truncated.
			Bitmap newBmp = Bitmap.createScaledBitmap(bmp, (int)(EmuSettings.VideoWidth * sizeMultiplier), (int)(EmuSettings.VideoHeight * sizeMultiplier), false);
			try (FileOutputStream stream = new FileOutputStream(new File(path)))
			{
				newBmp.compress(Bitmap.CompressFormat.JPEG, 99, stream);
				stream.flush();
			}
		} 
		catch(Exception e) 
		{
			// Any failure, including an unwritable path, ends here with a toast.
			Toast.makeText(context, "Failed to save screen shot", Toast.LENGTH_SHORT).show();
		}
	}
}
