/*
 * Holds one mutable short, initially zero, for callers to share.
 */
package com.app.render;

public final class ValueHolder
{
    public short value = 0;
}
