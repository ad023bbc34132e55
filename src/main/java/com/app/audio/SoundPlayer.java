/*
 * Wraps a SoundPool for short effects: initialize creates the pool and the key map, loadSound maps
 * a caller's slot key to a pool sample id, and playSound looks a key up and plays it at
 * VolumeControl's current volume. initialize must run first, since the other two dereference the
 * pool and map.
 */
package com.app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.yc.framework.core.JoyYiCaiLibActivity;

import java.util.HashMap;

public final class SoundPlayer {
    /**
     * Raw map from slot key to SoundPool sample id, both stored as boxed Integers.
     */
    private HashMap soundIds;
    private SoundPool soundPool;
    int volume;
    /**
     * Count of effect plays started, shared by all instances.
     */
    public static int activeSounds;
    static {
        SoundPlayer.activeSounds = 0;
    }
    
    public SoundPlayer() {
        super();
    }
    
    public final void initialize() {
        // Up to 50 simultaneous streams on the music stream.
        this.soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);
        this.soundIds = new HashMap();
        this.volume = ((AudioManager)JoyYiCaiLibActivity.hostActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    
    public final void playSound(final int index) {
        // With activeSounds at 6 a play still starts and raises the count to 7; after that, calls
        // are ignored.
        if(activeSounds <= 6 && MusicManager.musicEnabled) {
            ++activeSounds;
            this.volume = VolumeControl.getVolume();
            // Plays at priority 1, no loop, normal rate; a key never loaded makes get return null
            // and unboxing throw.
            this.soundPool.play(((Integer)this.soundIds.get(index)).intValue(), ((float)this.volume) / VolumeControl.maxStreamVolume, ((float)this.volume) / VolumeControl.maxStreamVolume, 1, 0, 1f);
        }
    }
    
    public final void loadSound(final int resId, final int index) {
        this.soundIds.put(index, this.soundPool.load(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), resId, 1));
    }
}
