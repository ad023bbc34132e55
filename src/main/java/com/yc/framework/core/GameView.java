/*
 * Renders the game's lcdui calls with Android graphics and shows them in a View. Every drawing
 * target is a Target: a Canvas over a Bitmap, with its own paints and a reusable matrix. When the
 * game thread finishes a 384x640 frame, show copies it into the screen bitmap under a lock, and
 * onDraw draws that bitmap scaled to fit. onSizeChanged works out that fit, and onTouchEvent uses
 * the same figures to map touches back into game coordinates.
 */
package com.yc.framework.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Backend;
import javax.microedition.lcdui.Display;

/**
 * The game's screen and the lcdui back-end. Images are Bitmaps, drawing goes through
 * android.graphics.Canvas, and each finished 384x640 frame is copied to the screen bitmap that
 * onDraw draws scaled to fit. Touches are mapped back to the 384x640 screen.
 */
public final class GameView extends View implements Backend {
	/** A Canvas on one Bitmap; base is the save count the clip is set over. */
	private static final class Target {
		final Canvas canvas;
		final Paint paint = new Paint(0);
		final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		final Matrix matrix = new Matrix();
		final float[] values = new float[9];
		final Rect src = new Rect();
		final RectF dst = new RectF();
		int base;

		/**
		 * The save taken here marks the state with no clip, so clip can return to it.
		 */
		Target(Bitmap bitmap) {
			canvas = new Canvas(bitmap);
			base = canvas.save();
			paint.setFilterBitmap(false);
			text.setTextSize(TEXT_SIZE);
			// Only the six affine entries are rewritten later; entries 6 and 7 stay 0 and entry 8
			// stays 1, so the matrix never has perspective.
			values[8] = 1;
		}
	}

	/** Text size in screen pixels. */
	static final float TEXT_SIZE = 16;

	private final Paint measure = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Bitmap screen = Bitmap.createBitmap(384, 640, Bitmap.Config.ARGB_8888);
	private final Canvas screenCanvas = new Canvas(screen);
	/**
	 * SRC mode replaces destination pixels, alpha included, instead of blending. Transparent
	 * pixels in a new frame therefore clear what the last frame drew there.
	 */
	private final Paint copy = new Paint(0);
	private final Paint scaled = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF shown = new RectF(0, 0, 384, 640);
	private float scale = 1;

	GameView(Context context) {
		super(context);
		measure.setTextSize(TEXT_SIZE);
		copy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Picks the smaller ratio so the whole frame fits, then centres it. Example: 1080x1920
		// gives 2.8125 against 3, so scale is 2.8125, the frame is 1080x1800, and 60 pixels of
		// black lie above and below.
		scale = Math.min(w / 384f, h / 640f);
		float x = (w - 384 * scale) / 2, y = (h - 640 * scale) / 2;
		shown.set(x, y, x + 384 * scale, y + 640 * scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		synchronized (screen) {
			canvas.drawBitmap(screen, null, shown, scaled);
		}
	}

	/** First finger: pressed, dragged, released; second finger: pressed and released. */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int i = e.getActionIndex();
		// Undoes the letterbox offset and the scale. In the 1080x1920 example, a touch at screen y
		// 60 maps to y 0; touches on the black bars map outside 0..383 or 0..639 and are passed on
		// unchanged.
		int x = (int) ((e.getX(i) - shown.left) / scale), y = (int) ((e.getY(i) - shown.top) / scale);
		switch (e.getActionMasked()) {
		// Only two pointer ids are reported: the first finger is 0 and any later finger is 1.
		case MotionEvent.ACTION_DOWN:
			Display.pointer(0, Display.PRESSED, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			Display.pointer(0, Display.DRAGGED, x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Display.pointer(0, Display.RELEASED, x, y);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Display.pointer(1, Display.PRESSED, x, y);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Display.pointer(1, Display.RELEASED, x, y);
			break;
		}
		return true;
	}

	public InputStream open(String name) throws IOException {
		return ResourceLoader.instance.openStream(name);
	}

	public Object decode(InputStream in) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without this, BitmapFactory may rescale images for the screen density and change their
		// pixel sizes.
		options.inScaled = false;
		return BitmapFactory.decodeStream(in, null, options);
	}

	public Object createRGB(int[] argb, int width, int height) {
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	public Object create(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public int width(Object image) {
		return ((Bitmap) image).getWidth();
	}

	public int height(Object image) {
		return ((Bitmap) image).getHeight();
	}

	public Object target(Object image) {
		return new Target((Bitmap) image);
	}

	public void clip(Object target, int x, int y, int width, int height) {
		Target t = (Target) target;
		// clipRect can only narrow the clip, so the old clip is removed by returning to base
		// before the new one is set. Saving again gives the next call a level to restore to.
		t.canvas.restoreToCount(t.base);
		t.base = t.canvas.save();
		t.canvas.clipRect(x, y, x + width, y + height);
	}

	public void fillRect(Object target, int x, int y, int width, int height, int argb) {
		Target t = (Target) target;
		t.paint.setColor(argb);
		t.canvas.drawRect(x, y, x + width, y + height, t.paint);
	}

	public void drawLine(Object target, int x1, int y1, int x2, int y2, int argb) {
		Target t = (Target) target;
		t.paint.setColor(argb);
		// Adding half a pixel puts the line on pixel centres. Both end points are also drawn as
		// points, so the end pixels are set too.
		t.canvas.drawLine(x1 + .5f, y1 + .5f, x2 + .5f, y2 + .5f, t.paint);
		t.canvas.drawPoint(x1 + .5f, y1 + .5f, t.paint);
		t.canvas.drawPoint(x2 + .5f, y2 + .5f, t.paint);
	}

	public void roundRect(Object target, int x, int y, int width, int height, int arcWidth, int arcHeight,
			boolean fill, int argb) {
		Target t = (Target) target;
		// The half-pixel offset is only for outlines, to keep the stroke on pixel centres. The arc
		// sizes are halved because Canvas takes radii.
		float o = fill ? 0 : .5f;
		t.paint.setColor(argb);
		t.paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
		t.dst.set(x + o, y + o, x + width + o, y + height + o);
		t.canvas.drawRoundRect(t.dst, arcWidth / 2f, arcHeight / 2f, t.paint);
		// fillRect uses this same paint and expects a fill style.
		t.paint.setStyle(Paint.Style.FILL);
	}

	public void drawImage(Object target, Object image, int sx, int sy, int w, int h, int a, int b, int c, int d,
			int tx, int ty) {
		Target t = (Target) target;
		float[] v = t.values;
		// Builds the row-major matrix [a b tx; c d ty; 0 0 1]. The source rectangle is drawn at
		// the origin of that matrix, so a = -1, d = 1 mirrors the region to the left of tx.
		v[0] = a;
		v[1] = b;
		v[2] = tx;
		v[3] = c;
		v[4] = d;
		v[5] = ty;
		t.matrix.setValues(v);
		t.src.set(sx, sy, sx + w, sy + h);
		t.dst.set(0, 0, w, h);
		// An opaque colour keeps the paint's alpha at 255, so the bitmap is drawn at full opacity.
		t.paint.setColor(0xFF000000);
		// The save and restore keep this image's matrix from affecting later drawing.
		t.canvas.save();
		t.canvas.concat(t.matrix);
		t.canvas.drawBitmap((Bitmap) image, t.src, t.dst, t.paint);
		t.canvas.restore();
	}

	public void drawString(Object target, String text, int x, int baseline, int argb) {
		Target t = (Target) target;
		t.text.setColor(argb);
		t.canvas.drawText(text, x, baseline, t.text);
	}

	public int stringWidth(String text) {
		return Math.round(measure.measureText(text));
	}

	public int ascent() {
		// Paint gives ascent as a negative number; it is negated and rounded up to a whole pixel.
		return (int) Math.ceil(-measure.ascent());
	}

	public int descent() {
		return (int) Math.ceil(measure.descent());
	}

	/** Called on the game thread. */
	public void show(Object frame) {
		synchronized (screen) {
			// The lock is shared with onDraw, so the UI thread never draws a half-copied frame.
			screenCanvas.drawBitmap((Bitmap) frame, 0, 0, copy);
		}
		// postInvalidate is used because this runs off the UI thread.
		postInvalidate();
	}
}
