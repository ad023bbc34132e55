/*
 * Holds a unit's name, label, type, health and 15 equipment slots, all set to -1 on construction;
 * count and registry are static.
 */
package com.app.render;

public final class Unit {

    public String name;
    public String label;
    public static short count;
    public byte type;
    public byte[] equipment;
    public short health;
    public static Unit[] registry;

    public Unit() {
        this.equipment = new byte[15];
        this.health = 0;
        for (int a = 0; a < 15; ++a) {
            this.equipment[a] = -1;
        }
    }
}
