/*
 * Saves and loads game data in three record stores, each named by the type string passed in: hero
 * progress, score and unlock progress, and a config byte. save runs serialize to build the bytes
 * and writeRecord to store them as record 1; load runs readRecord and then restore. serialize and
 * restore must list the same fields in the same order and types, so a layout change has to be made
 * in both. saveValid tracks whether a hero save is available.
 */
package com.app.render;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveManager {

    public static boolean saveValid = false;

    /**
     * Opens the hero store without creating it; if it exists, it is closed and deleted, and a
     * missing store is ignored. saveValid is cleared either way.
     */
    public static void deleteSave() {
        try {
            try {
                final RecordStore data = RecordStore.openRecordStore("mrwj_ROL", false);
                if (data != null) {
                    data.closeRecordStore();
                    RecordStore.deleteRecordStore("mrwj_ROL");
                }
            } catch (Exception ex5) {
            }
            SaveManager.saveValid = false;
        } catch (Exception ex) {
        }
    }

    /**
     * Returns whether the record was written. saveValid is ORed with the result, so a failed save
     * never clears an earlier success. An unknown type gives null data, writeRecord fails on it,
     * and the result is false.
     */
    public static boolean save(final String type) {
        boolean saved = true;
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            final byte[] data = serialize(type, baos, dos);
            saved = writeRecord(type, data);
            baos.close();
            SaveManager.saveValid |= saved;
        } catch (Exception ex) {
            ex.printStackTrace();
            saved = false;
        }

        return saved;
    }

    /**
     * Reads back exactly what serialize writes for the same type; an unknown type reads nothing
     * and still returns true.
     */
    private static boolean restore(final String type, final DataInputStream stream) throws Exception {
        boolean result = true;
        if (type.equals("mrwj_ROL")) {
            GameState.hero = Hero.readHero(stream);
            GameState.currentLevel = stream.readByte();
            // The hero record stores its own counter count. A count larger than
            // ActorManager.counters throws, and load then reports false with the earlier fields
            // already replaced.
            int count = stream.readInt();

            int i;
            for (i = 0; i < count; ++i) {
                ActorManager.counters[i] = stream.readShort();
            }
        } else if (type.equals("mrwj_SCORE")) {
            int i;
            for (i = 0; i < GameState.shopRanks.length; ++i) {
                GameState.shopRanks[i] = stream.readInt();
                GameState.shopCosts[i] = stream.readInt();
            }

            for (i = 0; i < ScreenManager.unlockFlags.length; ++i) {
                ScreenManager.unlockFlags[i] = stream.readBoolean();
            }

            ScreenManager.hasSms = stream.readBoolean();

            for (i = 0; i < GameState.levelCleared.length; ++i) {
                GameState.levelCleared[i] = stream.readBoolean();
            }

            int j;
            for (i = 0; i < GameState.shopBought.length; ++i) {
                for (j = 0; j < GameState.shopBought[0].length; ++j) {
                    GameState.shopBought[i][j] = stream.readBoolean();
                }
            }

            for (i = 0; i < GameState.shopUnlocked.length; ++i) {
                for (j = 0; j < GameState.shopUnlocked[0].length; ++j) {
                    GameState.shopUnlocked[i][j] = stream.readBoolean();
                }
            }

            for (i = 0; i < ScreenManager.unlockedFlags.length; ++i) {
                ScreenManager.unlockedFlags[i] = stream.readBoolean();
            }

            for (i = 0; i < ScreenManager.armorLevel.length; ++i) {
                ScreenManager.armorLevel[i] = stream.readByte();
            }

            Hero.itemCounts[4] = stream.readInt();
            Hero.itemCounts[6] = stream.readInt();
            GameState.crystals = stream.readInt();
        } else if (type.equals("mrwj_CFG")) {
            // Stored bits are ORed into configFlags, so loading only sets bits and never clears
            // ones already set.
            Messaging.configFlags |= stream.readByte();
        }

        return result;
    }

    /**
     * Opens the store, creating it if needed, and adds one-byte placeholder records until at least
     * one exists, so setRecord on record 1 has a target. The store is closed in finally whether or
     * not the write succeeds.
     */
    private static boolean writeRecord(final String type, final byte[] data) {
        boolean written = false;

        try {
            RecordStore store = RecordStore.openRecordStore(type, true);
            if (store != null) {
                try {
                    while (store.getNumRecords() <= 0) {
                        store.addRecord(new byte[1], 0, 1);
                    }

                    store.setRecord(1, data, 0, data.length);
                    written = true;
                } finally {
                    store.closeRecordStore();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return written;
    }

    /**
     * Builds one record per type. The hero record is hero data, a level byte, the counter count as
     * an int, then each counter as a short. The score record is ranks and costs as int pairs, then
     * flag, level, shop and armor arrays in the order restore reads them, then three ints. Returns
     * null for any other type.
     */
    private static byte[] serialize(final String type, final ByteArrayOutputStream baos, final DataOutputStream dos) throws Exception {
        byte[] data = null;
        if (type.equals("mrwj_ROL")) {
            Hero.writeHero(GameState.hero, dos);
            dos.writeByte(GameState.currentLevel);
            dos.writeInt(ActorManager.counters.length);

            int i;
            for (i = 0; i < ActorManager.counters.length; ++i) {
                dos.writeShort(ActorManager.counters[i]);
            }

            data = baos.toByteArray();
        } else if (type.equals("mrwj_SCORE")) {
            int j;
            int i;
            for (i = 0; i < GameState.shopRanks.length; ++i) {
                dos.writeInt(GameState.shopRanks[i]);
                dos.writeInt(GameState.shopCosts[i]);
            }

            for (i = 0; i < ScreenManager.unlockFlags.length; ++i) {
                dos.writeBoolean(ScreenManager.unlockFlags[i]);
            }

            dos.writeBoolean(ScreenManager.hasSms);

            for (i = 0; i < GameState.levelCleared.length; ++i) {
                dos.writeBoolean(GameState.levelCleared[i]);
            }

            for (i = 0; i < GameState.shopBought.length; ++i) {
                for (j = 0; j < GameState.shopBought[0].length; ++j) {
                    dos.writeBoolean(GameState.shopBought[i][j]);
                }
            }

            for (i = 0; i < GameState.shopUnlocked.length; ++i) {
                for (j = 0; j < GameState.shopUnlocked[0].length; ++j) {
                    dos.writeBoolean(GameState.shopUnlocked[i][j]);
                }
            }

            for (i = 0; i < ScreenManager.unlockedFlags.length; ++i) {
                dos.writeBoolean(ScreenManager.unlockedFlags[i]);
            }

            for (i = 0; i < ScreenManager.armorLevel.length; ++i) {
                dos.writeByte(ScreenManager.armorLevel[i]);
            }

            dos.writeInt(Hero.itemCounts[4]);
            dos.writeInt(Hero.itemCounts[6]);
            dos.writeInt(GameState.crystals);
            data = baos.toByteArray();
        } else if (type.equals("mrwj_CFG")) {
            dos.writeByte(Messaging.configFlags);
            data = baos.toByteArray();
        }

        return data;
    }

    /**
     * saveValid becomes false when the hero record is missing, empty or unreadable.
     */
    public static final void loadHeroSave() {
        SaveManager.saveValid = load("mrwj_ROL");
    }

    /**
     * Returns false when the record is missing or empty or restore throws, and true otherwise.
     */
    public static boolean load(final String type) {
        boolean loaded = true;

        try {
            byte[] data = readRecord(type);
            // An empty record counts as no save; the config record is a single byte.
            if (data != null && data.length > 0) {
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                restore(type, stream);
                stream.close();
            } else {
                loaded = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            loaded = false;
        }

        return loaded;
    }

    /**
     * Opening with create set makes a missing store empty rather than failing, so a never-saved
     * type returns null.
     */
    private static byte[] readRecord(final String type) {
        byte[] data = null;

        try {
            RecordStore store = RecordStore.openRecordStore(type, true);
            if (store != null) {
                try {
                    if (store.getNumRecords() > 0) {
                        data = store.getRecord(1);
                    }
                } finally {
                    store.closeRecordStore();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return data;
    }
}
