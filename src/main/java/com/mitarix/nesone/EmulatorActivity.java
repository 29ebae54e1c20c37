/*
 * Runs one NES game. onCreate starts the native core and loads the ROM named by the intent's
 * romPath extra, plus the saveStateFile state when resume is true. It then sets up the screen
 * bitmap, the optional audio track and the on-screen buttons. While the activity is resumed,
 * _frameRunner reposts itself every getFrameLength() ms. Each unpaused pass has the core fill the
 * pixel and sound buffers, copies the pixels to the bitmap and writes the samples to audio. Mapped
 * controller keys go straight to the core. Back pauses the core behind the pause dialog, and
 * onPause, onResume and onDestroy stop, restart and release the frame chain, audio and core.
 */
package com.mitarix.nesone;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mitarix.nesone.ui.NesOneEmulatorPausedDialog;
import com.mitarix.sharedemu.EmuSettings;
import com.mitarix.sharedemu.Utils;
import com.mitarix.sharedemu.activities.EmulatorActivityBase;
import com.mitarix.sharedemu.engine.GameButtonManager;

import java.util.HashMap;

/**
 * Plays the ROM that the launcher hands over. A frame runs every getFrameLength() milliseconds on
 * the main looper while the core is not paused.
 */
public class EmulatorActivity extends EmulatorActivityBase
{
    private EmulatorJNI _emulatorJNI;
    private GameButtonManager _buttonManager;
    private HashMap<Integer, Integer> _controllerMappings;
    private ImageView _screen;
    private Bitmap _frame;
    /**
     * One int per screen pixel: VideoWidth * VideoHeight, or 256 * 240 = 61440 for the NES values.
     */
    private int[] _pixels;
    private short[] _sound;
    /**
     * Null when sound was off at onCreate, so each use checks for null.
     */
    private AudioTrack _audioTrack;
    /**
     * Frames run on the main looper, the same thread as the key and lifecycle callbacks, so these
     * fields are touched from one thread.
     */
    private final Handler _frameHandler = new Handler(Looper.getMainLooper());

    private final Runnable _frameRunner = new Runnable()
    {
        @Override
        public void run()
        {
            // A paused core skips the frame, but the runner still reposts below, so play picks up
            // again once the core is unpaused without anything posting the runner anew.
            if (!_emulatorJNI.getPausedStatus())
            {
                // No input array is passed; button state reaches the core through buttonDown and
                // buttonUp instead.
                _emulatorJNI.update(_pixels, null, _sound, EmuSettings.AudioSampleRate);
                // The stride equals VideoWidth, so the rows in _pixels are packed with no padding.
                _frame.setPixels(_pixels, 0, EmuSettings.VideoWidth, 0, 0, EmuSettings.VideoWidth, EmuSettings.VideoHeight);
                _screen.invalidate();

                if (_audioTrack != null)
                    _audioTrack.write(_sound, 0, _sound.length);
            }

            // The double is truncated, e.g. a frame length of 16.64 is posted as 16 ms.
            _frameHandler.postDelayed(this, (long) _emulatorJNI.getFrameLength());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Loaded again here so the game uses values saved since the application started, such as a
        // sample rate picked in SettingsActivity.
        EmuSettings.loadAllSettings(this);
        Utils.SetGameOrientation(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.emulator_layout);

        Intent intent = getIntent();
        _emulatorJNI = new EmulatorJNI();
        // The sample rate is given before the ROM loads; the flags argument is 0.
        _emulatorJNI.initEmulator(0, EmuSettings.AudioSampleRate);
        _emulatorJNI.loadRom(intent.getStringExtra("romPath"));

        // A fresh launch passes resume as false, so the ROM starts from power-on.
        if (intent.getBooleanExtra("resume", false))
            _emulatorJNI.loadState(intent.getStringExtra("saveStateFile"));

        _pixels = new int[EmuSettings.VideoWidth * EmuSettings.VideoHeight];
        _frame = Bitmap.createBitmap(EmuSettings.VideoWidth, EmuSettings.VideoHeight, Bitmap.Config.ARGB_8888);
        _screen = findViewById(R.id.game_screen);
        _screen.setImageBitmap(_frame);

        // One frame's worth of samples, written after each frame.
        _sound = new short[(int) (EmuSettings.AudioSampleRate / EmuSettings.FrameRate) * EmuSettings.Channels];

        if (EmuSettings.SoundOn)
        {
            // At 44100 Hz and 60.0988 frames per second, a frame is (int) 733.8 = 733 samples per
            // channel. The buffer is the larger of the platform minimum and _sound.length * 4
            // bytes, which is two frames of 16-bit samples.
            int minBufferSize = AudioTrack.getMinBufferSize(EmuSettings.AudioSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            _audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, EmuSettings.AudioSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, _sound.length * 4), AudioTrack.MODE_STREAM);
            _audioTrack.play();
        }

        // Device key code to ControllerButtonCodes value; null when nothing has been mapped.
        _controllerMappings = EmuSettings.loadBluetoothControllerMappings(this);
        _buttonManager = new GameButtonManager(this, _emulatorJNI);
        // After this, controllers that come and go reach controllerConnectedStatusChange, as the
        // auto-hide test shows.
        initInputDevices();
    }

    @Override
    public void controllerConnectedStatusChange(int totalControllers)
    {
        // With auto-hide off, the on-screen buttons stay as they are whatever controllers connect.
        if (!EmuSettings.AutoHideVirtualButtons)
            return;

        // Hidden while at least one controller is connected, and shown again only when the count
        // falls to 0.
        if (totalControllers > 0)
            _buttonManager.hideButtons();
        else
            _buttonManager.showButtons();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only keys in the saved table are taken; any other key goes to the base class.
        // containsKey comes first because get returns null for an unmapped key, and unboxing that
        // to int would throw.
        if (_controllerMappings != null && _controllerMappings.containsKey(keyCode))
        {
            _emulatorJNI.buttonDown(_controllerMappings.get(keyCode));
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Releases the same code the matching key-down pressed, so a mapped key counts as held
        // until it is let go.
        if (_controllerMappings != null && _controllerMappings.containsKey(keyCode))
        {
            _emulatorJNI.buttonUp(_controllerMappings.get(keyCode));
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        // The core is paused before the dialog shows, so no frame runs in between; the dialog gets
        // the core to act on its menu items.
        _emulatorJNI.pause();
        new NesOneEmulatorPausedDialog(this, _emulatorJNI).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Each orientation has its own button places.
        _buttonManager.updateButtons();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // removeCallbacks in onPause drops every pending post, so after a leave and return exactly
        // one chain of frames runs.
        _frameHandler.post(_frameRunner);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        _frameHandler.removeCallbacks(_frameRunner);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Null when sound was off at onCreate.
        if (_audioTrack != null)
            _audioTrack.release();

        // No frame can run here, since onPause has already removed the runner before onDestroy.
        _emulatorJNI.shutdown();
    }
}
