package com.mitarix.nesone;

import com.mitarix.sharedemu.Utils;
import com.mitarix.sharedemu.engine.EmulatorJniWrapper;

import java.io.File;

/**
 * The binding to the native NES core. The core holds one game at a time.
 */
public class EmulatorJNI extends EmulatorJniWrapper
{
    static
    {
        System.loadLibrary("nescore");
    }

    private String _romPath;

    /**
     * Hands the ROM at path to the core.
     */
    public void loadRom(String path)
    {
        _romPath = path;
        loadRomFile(path);
    }

    /**
     * The loaded ROM's file name, which names its cheat file.
     */
    public String getFileName()
    {
        return new File(_romPath).getName();
    }

    @Override
    public String getRomHash()
    {
        return Utils.getFileHash(_romPath);
    }

    private native void loadRomFile(String path);

    @Override
    public native void initEmulator(int flags, int sampleRate);

    @Override
    public native void shutdown();

    @Override
    public native void reset();

    @Override
    public native void update(int[] pixels, int[] input, short[] sound, int emulatorSampleRate);

    @Override
    public native double getFrameLength();

    @Override
    public native void getVideoData(int[] pixels);

    @Override
    public native void buttonDown(int buttonCode);

    @Override
    public native void buttonUp(int buttonCode);

    @Override
    public native void loadState(String path);

    @Override
    public native void saveState(String path);

    @Override
    public native void togglePlaySpeed();
}
