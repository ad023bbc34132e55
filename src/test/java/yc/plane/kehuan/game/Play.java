package yc.plane.kehuan.game;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.app.render.AnimRenderer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for the start and the tests: launches TruthXPlane under Robolectric, lets the
 * game thread run in real time while the main looper handles what it posts, and sends input at
 * the game's 384x640 coordinates. Use with @Config(qualifiers = "w384dp-h640dp-mdpi").
 */
public final class Play {
   public final ActivityController<TruthXPlane> controller;
   public final TruthXPlane activity;

   private Play() {
      // Every data source gets media info: a duration of 1,000,000,000 ms, so playback never
      // completes by itself during a run, and no preparation delay.
      ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000000000, 0));
      // setup() takes the activity through create, start and resume and makes it visible.
      controller = Robolectric.buildActivity(TruthXPlane.class).setup();
      activity = controller.get();
   }

   public static Play start() {
      return new Play();
   }

   /** Lets the game run for ms of real time while the main looper's clock keeps pace. */
   public void idle(long ms) {
      // Each 10 ms step advances the main looper's clock so that delayed posts from the game
      // thread come due, and the sleep gives that thread real time. A value of ms that is not a
      // multiple of 10 rounds up: idle(25) runs 30 ms.
      for (long t = 0; t < ms; t += 10) {
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
         try {
            Thread.sleep(10);
         } catch (InterruptedException e) {
            throw new AssertionError(e);
         }
      }
      // Runs whatever was posted during the last sleep.
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Runs the game until the condition holds; false after timeoutMs. */
   public boolean until(BooleanSupplier condition, long timeoutMs) {
      // t counts only idled time, and the condition is checked before each step, so a timeout of
      // 20000 can idle up to 20020 ms.
      for (long t = 0; !condition.getAsBoolean(); t += 20) {
         if (t > timeoutMs) {
            return false;
         }
         idle(20);
      }
      return true;
   }

   public void tap(int x, int y) {
      touch(MotionEvent.ACTION_DOWN, x, y);
      // The hold lets the game thread see the press before the release.
      idle(80);
      touch(MotionEvent.ACTION_UP, x, y);
      idle(80);
   }

   /** Taps the centre of a UI item (AnimRenderer's rect of group, item). */
   public void tapItem(int group, int item) {
      short[] r = AnimRenderer.getFrameRect(group, item);
      tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
   }

   public void drag(int x1, int y1, int x2, int y2) {
      touch(MotionEvent.ACTION_DOWN, x1, y1);
      for (int i = 1; i <= 10; i++) {
         idle(30);
         touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
      }
      touch(MotionEvent.ACTION_UP, x2, y2);
      idle(80);
   }

   public void key(int keyCode) {
      activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
      idle(80);
      activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
      idle(80);
   }

   /** What the activity's window shows now. */
   public Bitmap screen() {
      shadowOf(Looper.getMainLooper()).idle();
      View root = activity.getWindow().getDecorView();
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      return bitmap;
   }

   /** Sends a touch at game coordinates, scaled to the window as the game view shows its frame. */
   private void touch(int action, int gx, int gy) {
      View root = activity.getWindow().getDecorView();
      // The frame is scaled to fit and centred: a 768x640 window gives scale 1 and an x offset of
      // 192.
      float scale = Math.min(root.getWidth() / 384f, root.getHeight() / 640f);
      float x = (root.getWidth() - 384 * scale) / 2 + gx * scale;
      float y = (root.getHeight() - 640 * scale) / 2 + gy * scale;
      long now = SystemClock.uptimeMillis();
      MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
      activity.dispatchTouchEvent(e);
      e.recycle();
   }
}
