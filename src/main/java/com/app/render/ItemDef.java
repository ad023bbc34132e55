/*
 * Reads item definitions from a stream into a static table indexed by item id. Each record holds
 * id and kind bytes, four UTF strings and four optional sections. Each section is led by a marker
 * byte, and its fields are read only when that marker is 1.
 */
package com.app.render;

import java.io.DataInputStream;

public final class ItemDef {

    public byte kind = -1;
    public String nameText;
    public String descText;
    public String hintText;
    public String extraText;
    public byte flagA;
    public short valueA;
    public byte flagB;
    public short valueB;
    public short valueC;
    public short valueD;
    public short code;
    public int amount;
    /**
     * -32768 stays in an optional field whose section marker was not 1.
     */
    public short optionalA = -32768;
    public short optionalB = -32768;
    public short optionalC = -32768;
    public short optionalD = -32768;
    /**
     * With 127 slots, ids read as signed bytes must lie in 0..126.
     */
    public static ItemDef[] table = new ItemDef[127];

    public static void readTable(final DataInputStream stream) throws Exception {
        final short maxCount = stream.readShort();
        for (int a = 0; a < maxCount; ++a) {
            final byte id = stream.readByte();
            final byte kind = stream.readByte();
            // A repeated id replaces the earlier definition.
            final ItemDef itemDef = (ItemDef.table[id] = new ItemDef());
            itemDef.kind = kind;
            itemDef.nameText = stream.readUTF();
            itemDef.descText = stream.readUTF();
            itemDef.hintText = stream.readUTF();
            itemDef.extraText = stream.readUTF();
            // Sections A and B read a short, a byte and a short; C and D read two shorts and no
            // flag byte.
            switch (stream.readByte()) {
                case 1: {
                    itemDef.optionalA = stream.readShort();
                    itemDef.flagA = stream.readByte();
                    itemDef.valueA = stream.readShort();
                    break;
                }
            }
            switch (stream.readByte()) {
                case 1: {
                    itemDef.optionalB = stream.readShort();
                    itemDef.flagB = stream.readByte();
                    itemDef.valueB = stream.readShort();
                    break;
                }
            }
            switch (stream.readByte()) {
                case 1: {
                    itemDef.optionalC = stream.readShort();
                    itemDef.valueC = stream.readShort();
                    break;
                }
            }
            switch (stream.readByte()) {
                case 1: {
                    itemDef.optionalD = stream.readShort();
                    itemDef.valueD = stream.readShort();
                    break;
                }
            }
        }
    }
}
