/*
 * Loads one level's tile map and keeps the shared tile blocks in GameUtil.blocks in step with it.
 * load walks the map file through nested offset tables, reading the level's layer, then the chosen
 * shape and tile sets, whose ids name the blocks the map needs. It then releases resident blocks
 * no longer needed and reads only new ones, tracking residency in the static visited bitmask
 * across calls. resizeBuffer sizes a shared off-screen image from the cell size, and releaseData
 * drops a map's arrays. GameUtil.loadHeader must run first, since blockCount and blocks come from
 * it.
 */
package com.app.render;

import java.io.DataInputStream;

import com.app.config.ResPaths;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    /**
     * Returns the column index of a pixel offset. A 16-wide cell divides by 16, and any other
     * width divides by 32.
     */
    private static final int scaleH(final int value, final byte colWidth) {
        return colWidth == 16 ? (value >> 4) : (value >> 5);
    }

    /**
     * Same rule as scaleH, applied to rows: a height of 16 divides by 16 and any other height
     * divides by 32.
     */
    private static final int scaleV(final int value, final byte rowHeight) {
        return rowHeight == 16 ? (value >> 4) : (value >> 5);
    }

    public static TileMap load(final byte currentLevel) {
        TileMap tm = null;
        try {
            final DataInputStream sb = GameUtil.openStream(ResPaths.mapFile);
            tm = new TileMap();
            // Allocated once, on the first load, with one long per 64 blocks: 130 blocks need
            // 130/64+1 = 3 longs. It survives later loads so they can compare against it.
            if (visited == null) {
                visited = new long[GameUtil.blockCount / 64 + 1];
            }
            final long[] neededBlocks = new long[visited.length];
            final long[] blocksToRelease = new long[visited.length];
            final long[] blocksToLoad = new long[visited.length];
            final byte headerCount = sb.readByte();
            final int[] headerOffsets = new int[headerCount + 1];
            for (int a = 0; a < headerOffsets.length; ++a) {
                headerOffsets[a] = sb.readInt();
            }
            final byte layersCount = sb.readByte();
            final int[] layerOffsets = new int[layersCount + 1];
            for (int b = 0; b < layerOffsets.length; ++b) {
                layerOffsets[b] = sb.readInt();
            }
            // Offsets count from the end of the layer table, and a level's data must fill exactly
            // its span. With offsets {0, 100, 250}, level 1 skips 100, reads its 150 bytes, and
            // the later skip of 250-250 = 0 reaches the shape section; level 0 skips 0 and later
            // 150.
            sb.skip(layerOffsets[currentLevel]);
            tm.columns = sb.readShort();
            tm.rows = sb.readShort();
            tm.cellWidth = sb.readByte();
            tm.cellHeight = sb.readByte();
            // Pixel size is cell count times cell size, kept as a short: 40 columns of 16 pixels
            // give 640.
            tm.pixelWidth = (short) (tm.columns * tm.cellWidth);
            tm.pixelHeight = (short) (tm.rows * tm.cellHeight);
            tm.shapeIndex = sb.readByte();
            tm.tileIndex = sb.readByte();
            // Three cell layers, each columns times rows bytes, stored one after another.
            sb.readFully(tm.cellsA = new byte[tm.columns * tm.rows]);
            sb.readFully(tm.cellsB = new byte[tm.columns * tm.rows]);
            sb.readFully(tm.cellsC = new byte[tm.columns * tm.rows]);
            sb.skip(layerOffsets[layersCount] - layerOffsets[currentLevel + 1]);
            // Masked with 0xFF so the count reads as 0..255.
            final int shapeCount = sb.readByte() & 0xFF;
            final int[] shapeOffsets = new int[shapeCount + 1];
            for (int k = 0; k < shapeOffsets.length; ++k) {
                shapeOffsets[k] = sb.readInt();
            }
            // shapeIndex picks one shape set; the same relative skip pattern as the layers applies
            // here.
            sb.skip(shapeOffsets[tm.shapeIndex]);
            tm.pageCount = sb.readByte();
            tm.pageIds = new short[tm.pageCount];
            tm.pageCells = new short[tm.pageCount][];
            for (int k = 0; k < tm.pageCount; ++k) {
                tm.pageIds[k] = sb.readShort();
                final short n = tm.pageIds[k];
                // Marks block n as needed: bit n%64 of word n/64, so block 70 sets bit 6 of word
                // 1.
                neededBlocks[n / 64] |= 1L << n % 64;
            }
            for (int page = 0; page < tm.pageCount; ++page) {
                tm.pageCells[page] = new short[sb.readShort()];
                for (int k = 0; k < tm.pageCells[page].length; ++k) {
                    tm.pageCells[page][k] = sb.readShort();
                }
            }
            // The count byte is unsigned and doubled: a count of 5 gives 10 bytes.
            tm.flagsA = new byte[(sb.readByte() & 0xFF) << 1];
            sb.readFully(tm.flagsA);
            tm.flagsB = new byte[(sb.readByte() & 0xFF) << 1];
            sb.readFully(tm.flagsB);
            sb.skip(shapeOffsets[shapeCount] - shapeOffsets[tm.shapeIndex + 1]);
            final int tileCount = sb.readByte() & 0xFF;
            final int[] tileOffsets = new int[tileCount + 1];
            for (int k = 0; k < tileOffsets.length; ++k) {
                tileOffsets[k] = sb.readInt();
            }
            sb.skip(tileOffsets[tm.tileIndex]);
            tm.groupCount = sb.readByte();
            tm.groupIds = new short[tm.groupCount];
            tm.groupCells = new short[tm.groupCount][];
            for (int k = 0; k < tm.groupCount; ++k) {
                tm.groupIds[k] = sb.readShort();
                final short dn = tm.groupIds[k];
                neededBlocks[dn / 64] |= 1L << dn % 64;
            }
            for (int c = 0; c < tm.groupCount; ++c) {
                tm.groupCells[c] = new short[sb.readShort()];
                for (int k = 0; k < tm.groupCells[c].length; ++k) {
                    tm.groupCells[c][k] = sb.readShort();
                }
            }
            tm.flagsC = new byte[(sb.readByte() & 0xFF) << 1];
            sb.readFully(tm.flagsC);
            tm.flagsD = new byte[(sb.readByte() & 0xFF) << 1];
            sb.readFully(tm.flagsD);
            sb.skip(tileOffsets[tileCount] - tileOffsets[tm.tileIndex + 1]);
            // Block k spans blockOffsets[k] to blockOffsets[k+1], which lets unneeded blocks be
            // skipped by length.
            final int[] blockOffsets = new int[GameUtil.blockCount + 1];
            for (int k = 0; k < blockOffsets.length; ++k) {
                blockOffsets[k] = sb.readInt();
            }
            // blocks used before but not now are released, blocks needed now but not before are loaded
            for (int k = 0; k < visited.length; ++k) {
                // With visited 1100 and needed 1010, the XOR is 0110, release is 0100 and load is
                // 0010, and visited ends as 1010, equal to needed.
                blocksToRelease[k] = ((visited[k] ^ neededBlocks[k]) & visited[k]);
                blocksToLoad[k] = ((visited[k] ^ neededBlocks[k]) & neededBlocks[k]);
                visited[k] |= blocksToLoad[k];
                visited[k] &= ~blocksToRelease[k];
            }
            // Releasing runs before loading, so dropped blocks are freed before new ones are read.
            for (int k = 0; k < GameUtil.blockCount; ++k) {
                if ((blocksToRelease[k / 64] & (1L << k % 64)) != 0x0L) {
                    GameUtil.blocks[k].release();
                }
            }
            // Every block is either read or skipped in file order, keeping the stream aligned;
            // TileData.read must consume exactly one block's bytes.
            for (int k = 0; k < GameUtil.blockCount; ++k) {
                if ((blocksToLoad[k / 64] & (1L << k % 64)) != 0x0L) {
                    GameUtil.blocks[k] = TileData.read(sb);
                } else {
                    sb.skip(blockOffsets[k + 1] - blockOffsets[k]);
                }
            }
            sb.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tm;
    }

    /**
     * Bit k is set while block k is resident; it is shared by every map.
     */
    protected static long[] visited;
    private static Image buffer;
    private static Graphics bufferGraphics;
    private static boolean dirty;
    public short columns;
    public short rows;
    public byte cellWidth;
    public byte cellHeight;
    public short pixelWidth;
    public short pixelHeight;
    public byte[] cellsA;
    public byte[] cellsB;
    public byte[] cellsC;
    protected byte shapeIndex;
    protected byte[] flagsA;
    protected byte[] flagsB;
    protected byte pageCount;
    protected short[] pageIds;
    protected short[][] pageCells;
    protected byte tileIndex;
    protected byte[] flagsC;
    protected byte[] flagsD;
    protected byte groupCount;
    protected short[] groupIds;
    protected short[][] groupCells;
    private static short bufferWidth;
    private static short bufferHeight;
    private byte bufferCols;
    private byte bufferRows;
    /**
     * While false, resizeBuffer only sets the cell counts and allocates no image.
     */
    private static boolean bufferEnabled = false;

    public static void markDirty() {
        dirty = true;
    }

    public static void releaseBuffer() {
        TileMap.bufferGraphics = null;
        TileMap.buffer = null;
    }

    public final void resizeBuffer() {
        // Number of cells needed to cover a 384 by 640 view, rounded up, plus one for partial
        // scroll.
        bufferCols = (byte)(scaleH(384 + this.cellWidth - 1, this.cellWidth) + 1);
        // With 16-pixel cells this gives 399>>4 + 1 = 25 columns and 655>>4 + 1 = 41 rows.
        bufferRows = (byte)(scaleV(640 + this.cellHeight - 1, this.cellHeight) + 1);
        if (!bufferEnabled) {
            return;
        }
        dirty = true;
        // A map smaller than the view uses its own size. Otherwise, with 16-pixel cells, width is
        // 384+16 = 400 and height is 640+32 = 672: one extra column and two extra rows of cells.
        final short newBufferWidth = (384 > this.pixelWidth) ? this.pixelWidth : ((384 % this.cellWidth == 0) ? ((short)(384 + this.cellWidth)) : ((short)((scaleH(384, this.cellWidth) + 2) * this.cellWidth)));
        final short newBufferHeight = (640 > this.pixelHeight) ? this.pixelHeight : ((640 % this.cellHeight == 0) ? ((short)(640 + this.cellHeight * 2)) : ((short)((scaleV(640, this.cellHeight) + 2) * this.cellHeight)));
        // The image is rebuilt only when its size changes, while dirty is set in both cases.
        if (newBufferWidth != TileMap.bufferWidth || newBufferHeight != TileMap.bufferHeight) {
            TileMap.bufferWidth = newBufferWidth;
            TileMap.bufferHeight = newBufferHeight;
            TileMap.buffer = null;
            final int[] bufferData = new int[bufferWidth * bufferHeight];
            // All-zero pixels with alpha processing on give a fully transparent image.
            for (int a = bufferData.length - 1; a >= 0; --a) {
                bufferData[a] = 0;
            }
            TileMap.buffer = Image.createRGBImage(bufferData, bufferWidth, bufferHeight, true);
            TileMap.bufferGraphics = TileMap.buffer.getGraphics();
        }
    }

    /**
     * Drops the per-map arrays but keeps the map size, the shared blocks and the visited mask,
     * which the next load compares against.
     */
    public final void releaseData() {
        this.cellsA = null;
        this.cellsB = null;
        this.cellsC = null;
        this.flagsA = null;
        this.flagsB = null;
        this.pageIds = null;
        this.pageCells = null;
        this.flagsC = null;
        this.flagsD = null;
        this.groupIds = null;
        this.groupCells = null;
        System.gc();
    }
}
