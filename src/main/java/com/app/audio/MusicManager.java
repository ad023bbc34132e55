/*
 * Static holder for the game's audio: one MediaPlayer looping menu music, one looping the current
 * scene track, flags that gate playback, and a shared SoundPlayer for short effects. initSounds
 * needs the host activity to exist, because loading reads its application context; it registers
 * each effect under a MessageType slot key that playSound later looks up. playTrack and
 * playTitleMusic switch between the two loops: a scene track pauses the title player and rebuilds
 * the scene player, while title music stops the scene player. After pauseAll, resumeMusic uses
 * GameState to choose which loop to restart.
 */
package com.app.audio;

import android.media.MediaPlayer;

import com.app.render.GameState;
import com.yc.framework.core.JoyYiCaiLibActivity;

import yc.plane.kehuan.game.R;

public final class MusicManager {

    // Danh sách các bài nhạc
    public static MediaPlayer titlePlayer;
    public static MediaPlayer scenePlayer;

    public static boolean musicEnabled = true;
    public static boolean soundEnabled = true;

    /**
     * Shared effect player; its pool and id map exist only after initSounds has called initialize.
     */
    public static SoundPlayer soundsManager = new SoundPlayer();

    /**
     * Scene track last requested, -1 until playTrack first runs; resumeMusic replays it.
     */
    public static int curTrack = -1;
    public static int lastTrack = -1;

    public static void initSounds() {
        soundsManager.initialize();

        // Effects are played at level/maxLevel of the stream maximum, so with maxLevel 6 and a
        // maximum of 15 the volume is 2/6*15 = 5, sent to the pool as 5/15, about 0.33.
        VolumeControl.setLevel(2);

        // Each SoundPool sample id is stored under its slot key, and playSound(slot) reads it
        // back.
        soundsManager.loadSound(R.raw.click, MessageType.SLOT_CLICK);
        soundsManager.loadSound(R.raw.fire, MessageType.SLOT_FIRE);
        soundsManager.loadSound(R.raw.die, MessageType.SLOT_DIE);
        soundsManager.loadSound(R.raw.fireup, MessageType.SLOT_FIREUP);
        soundsManager.loadSound(R.raw.money, MessageType.SLOT_MONEY);
        soundsManager.loadSound(R.raw.daodan, MessageType.SLOT_DAODAN);
        soundsManager.loadSound(R.raw.lsns, MessageType.SLOT_LSNS);
        soundsManager.loadSound(R.raw.warning, MessageType.SLOT_WARNING);
        soundsManager.loadSound(R.raw.loading, MessageType.SLOT_LOADING);
        soundsManager.loadSound(R.raw.back, MessageType.SLOT_BACK);
        soundsManager.loadSound(R.raw.clear, MessageType.SLOT_CLEAR);
        soundsManager.loadSound(R.raw.baozha, MessageType.SLOT_BAOZHA);
    }

    /**
     * The scene player is released and rebuilt on every call, even for the same track, so the
     * track always restarts from the beginning.
     */
    public static void playTrack(final int track) {
        lastTrack = curTrack;

        curTrack = track;
        // The title music pauses under a scene track; playTitleMusic starts it again.
        if (titlePlayer != null && titlePlayer.isPlaying()) {
            titlePlayer.pause();
        }
        if (scenePlayer != null) {
            scenePlayer.stop();
            scenePlayer.release();
            scenePlayer = null;
        }

        if (scenePlayer == null) {
            // Tracks 0 to 6 select resources scence0 to scence6; any other value leaves
            // scenePlayer null, and setLooping below throws a NullPointerException.
            if (track == 0) {
                scenePlayer =  MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), R.raw.scence0);
            } else if (track == 1) {
                scenePlayer =  MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), R.raw.scence1);
            } else if (track == 2) {
                scenePlayer =  MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), R.raw.scence2);
            } else if (track == 3) {
                scenePlayer =  MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), R.raw.scence3);
            } else if (track == 4) {
                scenePlayer =  MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), R.raw.scence4);
            } else if (track == 5) {
                scenePlayer =  MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), R.raw.scence5);
            } else if (track == 6) {
                scenePlayer =  MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), R.raw.scence6);
            }
            // Looping is set even while music is disabled, so a later start plays continuously.
            scenePlayer.setLooping(true);
            if(!scenePlayer.isPlaying() && musicEnabled) {
                scenePlayer.seekTo(0);
                // The scene track plays at 0.9 on both channels; the title player keeps the
                // default volume.
                scenePlayer.setVolume(0.9f, 0.9f);
                scenePlayer.start();
            }
        }
        else {
            scenePlayer.setLooping(true);
            if(!scenePlayer.isPlaying() && musicEnabled) {
                scenePlayer.seekTo(0);
                scenePlayer.start();
            }
        }
    }

    /**
     * Players are paused but kept, so resumeMusic can restart them.
     */
    public static void pauseAll() {
        if(titlePlayer != null && titlePlayer.isPlaying()) {
            titlePlayer.pause();
        }
        if(scenePlayer != null && scenePlayer.isPlaying()) {
            scenePlayer.pause();
        }
    }

    /**
     * A stopped MediaPlayer must be prepared again before it can start, so after this stop the
     * scene track returns only through playTrack, which rebuilds the player.
     */
    public static void playTitleMusic() {
        if(scenePlayer != null && scenePlayer.isPlaying()) {
            scenePlayer.stop();
        }
        // The title player is created once and reused; seekTo(0) before each start makes resumed
        // title music begin again from the start rather than where it paused.
        if (titlePlayer == null) {
            titlePlayer = MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), R.raw.menu);
            titlePlayer.setLooping(true);
            if(!titlePlayer.isPlaying() && musicEnabled) {
                titlePlayer.seekTo(0);
                titlePlayer.start();
            }
        }
        else {
            if(!titlePlayer.isPlaying() && musicEnabled) {
                titlePlayer.seekTo(0);
                titlePlayer.start();
            }
        }
    }

    public static void resumeMusic() {
        if(musicEnabled) {
            // The && binds tighter than ||, so title music plays when gameState is not 3 and there
            // is no current scene, or whenever currentLevel is -1; gameState 3 with level -1 still
            // gets title music.
            if(GameState.gameState != 3 &&
                    GameState.currentScene == null ||
                    GameState.currentLevel == -1) {
                playTitleMusic();
            }
            // While the first level loads no track has started yet (curTrack -1): nothing resumes.
            else if (curTrack != -1) {
                playTrack(curTrack);
            }
        }
    }
}
