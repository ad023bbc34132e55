package com.app.audio;

import android.content.Context;
import android.media.AudioManager;

import com.yc.framework.core.JoyYiCaiLibActivity;

/**
 * Audio volume control
 *
 */
public final class VolumeControl
{
	/** The level at which background music is played. */
    private static int level;
    
    /**
     * Volume is kept on a 0..maxLevel scale and mapped onto the device's music stream range.
     */
    private static int maxLevel;
    static int maxStreamVolume;
    private static int streamVolume;
    private static int scaledVolume;
    private static int steps;
    
    private static AudioManager audioManager;

    //-----------------------------------------------------------
    // Methods
    //-----------------------------------------------------------

    /**
     * Initializes class level variables from the current music stream volume.
     */
    public static void initVolume()
    {
        VolumeControl.steps = 6;
        VolumeControl.maxLevel = 6;
        audioManager = (AudioManager) JoyYiCaiLibActivity.hostActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Starts at the midpoint, 3 of 6.
        level = maxLevel/2;

        // Example: stream 4 of 15 gives (4/15)*6 = 1.6, truncated to 1; a nonzero stream volume is
        // never scaled down to 0.
        scaledVolume = (int)((1f * streamVolume / maxStreamVolume) * steps);
        if (scaledVolume == 0 && streamVolume > 0)
            scaledVolume = 1;
    }

    /**
     * Set the level at which background music is to be played.
     *
     * @param newLevel The BGM level.
     */
    public static void setLevel(int newLevel)
    {
        // Only the upper bound is clamped; negative levels pass through.
        level = (newLevel > maxLevel)?maxLevel:newLevel;
    }

    public static int getVolume()
    {
    	// Example: level 2 of 6 with max stream volume 15 gives 5.
    	return (int) ((1f * level / maxLevel) * maxStreamVolume);
    }
}
