/*
 * Holds short point data and a float start position.
 */
package com.app.render;

public final class Polyline {

    public short[] points;
    float startX;
    float startY;
}
