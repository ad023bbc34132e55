/*
 * Loads shared resource tables. loadHeader reads the config file into static counts and arrays: it
 * sizes the chunk, sprite and block tables, fills the per-level index lists and the entry table,
 * then calls AnimData.init. loadChunk later fills chunkHeaders and sprites on demand from per-id
 * split files, and hasFlag tests the entry flags. loadHeader must run first, since loadChunk
 * indexes arrays it allocates.
 */
package com.app.render;

import java.io.DataInputStream;

import com.app.config.ResPaths;

public final class GameUtil {

    public static byte levelCount;
    public static int[] offsets;
    public static short[][] levelIndices;
    public static short chunkCount;
    public static short blockCount;
    public static short spriteCount;
    public static short entryCount;
    public static short[] entryIds;
    public static short[] entryCategory;
    public static byte[] entryKinds;
    public static byte[] entryFlags;
    public static byte[] entryTypes;
    public static short faceIconChunk = -1;
    public static short mapHeight = -1;
    public static short publicIconChunk = -1;
    public static short invulnChunk = -1;
    public static Animation[] chunkHeaders;
    public static TileData[] sprites;
    public static Animation[] chunkCache;
    public static TileData[] spriteCache;
    public static TileData[] blocks;

    public static final DataInputStream openStream(String fileName) throws Exception {
        return new DataInputStream(GraphicsUtil.openResource(fileName));
    }

    public static void loadHeader() {
        try {
            final DataInputStream sb = openStream(ResPaths.configFile);
            // One more offset than levels is read: a level count of 3 reads 4 ints.
            offsets = new int[(GameUtil.levelCount = sb.readByte()) + 1];
            for (int a = 0; a < offsets.length; ++a) {
                offsets[a] = sb.readInt();
            }

            faceIconChunk = sb.readShort();
            mapHeight = sb.readShort();
            publicIconChunk = sb.readShort();
            invulnChunk = sb.readShort();

            // Counts come from the header: chunk headers and chunk cache share one count, sprites
            // and sprite cache another. blocks is only allocated here and is filled by
            // TileMap.load.
            chunkHeaders = new Animation[(chunkCount = sb.readShort())];
            chunkCache = new Animation[chunkCount];
            blocks = new TileData[(blockCount = sb.readShort())];
            sprites = new TileData[(spriteCount = sb.readShort())];
            spriteCache = new TileData[spriteCount];
            levelIndices = new short[GameUtil.levelCount][];
            for (int b = 0; b < GameUtil.levelCount; ++b) {
                levelIndices[b] = new short[sb.readShort()];
                for (int k = 0; k < levelIndices[b].length; ++k) {
                    levelIndices[b][k] = sb.readShort();
                }
            }
            // The entry count is one signed byte, so the table holds at most 127 entries.
            entryIds = new short[entryCount = sb.readByte()];
            entryCategory = new short[entryCount];
            entryKinds = new byte[entryCount];
            entryFlags = new byte[entryCount];
            entryTypes = new byte[entryCount];
            for (int b = 0; b < entryCount; ++b) {
                entryIds[b] = sb.readShort();
                entryCategory[b] = sb.readShort();
                entryKinds[b] = sb.readByte();
                entryFlags[b] = sb.readByte();
                entryTypes[b] = sb.readByte();
            }
            sb.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AnimData.init();
    }

    /**
     * Loads chunk id only once: negative ids and already loaded chunks return at once. The chunk
     * comes from /bin/split/<id>.a, then each sprite it lists that is not yet loaded comes from
     * /bin/split/<id>.m. A failed sprite is printed and the loop goes on with the next.
     */
    public static void loadChunk(final short id) {
        if (id < 0) {
            return;
        }
        if (GameUtil.chunkHeaders[id] != null) {
            return;
        }
        if (GameUtil.chunkHeaders[id] == null) {
            try {
                final DataInputStream chunkStream = openStream("/bin/split/" + id + ".a");
                GameUtil.chunkHeaders[id] = Animation.readAnimation(chunkStream);
                chunkStream.close();
                final short[] ids = GameUtil.chunkHeaders[id].spriteIds;
                for (byte b = 0; b < ids.length; ++b) {
                    if (GameUtil.sprites[ids[b]] == null && GameUtil.sprites[ids[b]] == null) {
                        try {
                            final DataInputStream spriteStream = openStream("/bin/split/" + ids[b] + ".m");
                            GameUtil.sprites[ids[b]] = TileData.read(spriteStream);
                            spriteStream.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            System.gc();
        }
    }

    /**
     * True only when every bit of flags is set in the entry: entry flags 6 with flags 2 gives
     * true, with flags 3 gives false, and flags 0 is always true.
     */
    public static final boolean hasFlag(final int index, final int flags) {
        return (GameUtil.entryFlags[index] & flags) == flags;
    }
}
