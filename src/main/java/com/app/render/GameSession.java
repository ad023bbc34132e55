/*
 * Static session state for a stage-progress screen. Each update polls the shared player lifecycle
 * object and two input keys. Completing a stage marks stageDone[stage], runs that stage's action
 * in handleStage (which sends over connection first), and writes sound, HUD and screen flags to a
 * record store. reset and enter set stage and switch game states, and stage is the shared index
 * into flags and stageDone. player must be assigned and flags allocated before update and reset
 * run.
 */
package com.app.render;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import com.yc.framework.plugin.lifecycle.LifecycleState;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 游戏数据
 */
public final class GameSession {

    //主要User Data
    public static int[] values;
    public static boolean[] flags;
    public static String[] labels;
    public static LifecycleState player;
    private static String dataPath = "/bin/l1.bin";
    private static boolean loaded = false;
    //目前進度與進度狀態
    public static byte stage = 0;
    /**
     * Indexed by stage, so stage must stay in 0..8 whenever update or handleStage runs.
     */
    public static boolean[] stageDone = new boolean[9];
    private static byte[] stageState = new byte[9];
    //資料存檔
    private static String recordName = "ARP_FEE";
    private static int saveCount = 0;

    /**
     * Returns to stage 0, clears prevStage and cacheIndex, and reinitializes LifecycleState. Only
     * when flags[0] is set does it pick a screen: the help dialog if stage 0 was already done,
     * state 15 otherwise. It then clears input so the key that led here is not read again.
     */
    public static void reset() {
        GameSession.stage = 0;
        prevStage = 0;
        cacheIndex = 0;
        LifecycleState.initialize();
        if (GameSession.flags[GameSession.stage]) {
            if (GameSession.stageDone[0]) {
                GameState.showHelpDialog();
            } else {
                GameState.switchState((byte) 15);
            }
            Input.clearInput();
        }
    }

    /** Takes the stage key of the map-init record; negative keys (no key) are ignored. */
    public static void enter(final byte key) {
        if (key >= 0) {
            GameSession.stage = key;
            GameState.switchState((byte) 15);
        }
    }

    public static void leave(final byte key) {
    }

    public static void render(final Graphics g) {
        GameState.fillScreen(g, 0);
    }

    public static void update() {
        // A ready and enabled player completes the stage without any key: mark it done, run its
        // action, then save.
        if (player.isReady() && player.isEnabled()) {
            stageDone[stage] = true;
            handleStage();
            saveRecord();
        }
        // Key 4096 starts a disabled player, or, for an enabled one that has not started,
        // completes the stage when ready and then disables it.
        if (Input.isPressed(4096)) {
            if (!player.isEnabled()) {
                player.start();
            }
            if (!player.isStarted() && player.isEnabled()) {
                if (player.isReady()) {
                    stageDone[stage] = true;
                    handleStage();
                    saveRecord();
                }
                player.disable();
            }
        }

        // Key 8192 backs out: the current stage loses its done mark and the game returns to the
        // previous state, except stage 0, whose second switch to state 1 replaces that target.
        if (Input.isPressed(8192)) {
            Input.clearInput();
            stageDone[stage] = false;
            GameState.switchState(GameState.lastState);
            switch (stage) {
                case 0:
                    GameState.switchState((byte) 1);
                    break;
                default:
                    break;
            }
            Input.clearInput();
        }
        //清除
        Input.clearInput();
        frame = 0;
    }

    //紀錄資料
    private static void saveRecord() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, false);
        } catch (Exception ex) {
        }
        //如果沒開太好就新開並寫入初始資料
        if (rs == null) {
            try {
                rs = RecordStore.openRecordStore(recordName, true);
                byte[] data = new byte[1];
                rs.addRecord(data, 0, data.length);
            } catch (Exception ex) {
            }
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(GameState.soundOn);
            dos.writeInt(GameState.hudLimit);

            for (int i = 0; i < 3; i++) {
                dos.writeBoolean(ScreenManager.flagsO[i]);
            }
            for (int i = 0; i < 6; i++) {
                dos.writeBoolean(ScreenManager.flagsN[i]);
            }
            dos.close();
            byte[] data = baos.toByteArray();
            rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
            baos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static int maxStage = 6;
    private static int stageLimit = 7;
    //毎偵資訊
    public static int frame = 0;

    //處理目前進度行為
    private static void handleStage() {
        Messaging.send(GameSession.connection);
        switch (GameSession.stage) {
            case 0:
                ActorManager.counters[6] = 1;
                GameState.switchState(GameState.lastState);
                break;
            case 1:
                GameState.hero.spawnAt();
                GameState.switchState(lastStage);
                break;
            case 2:
                GameState.hero.pickupMagnet = true;
                GameState.switchState(GameState.lastState);
                break;
            case 3:
                GameState.switchState(GameState.lastState);
                break;
            case 4:
                GameState.switchState(GameState.lastState);
                break;
            default:
                break;
        }
        Input.clearInput();
    }

    public static MessageConnection connection = null;
    public static TextMessage message = null;
    public static String pendingText = null;
    public static String pendingAddress = null;
    public static String pendingTitle = null;
    public static String pendingNote = null;
    public static String pendingHint = null;
    private static short[] cache = null;
    private static short cacheCount = 0;
    private static short cacheIndex = 0;
    public static byte lastStage = -1;
    private static byte prevStage = -1;

    public static boolean paused = false;
    public static Image coverImage, frameImage, panelImage, buttonImage;
}
