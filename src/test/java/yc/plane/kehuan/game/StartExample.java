package yc.plane.kehuan.game;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: Robolectric is the host. Launches TruthXPlane and plays the input script named by
 * -Dscript (lines: wait MS, tap X Y, drag X1 Y1 X2 Y2, key CODE, shot NAME; coordinates in the
 * game's 384x640 screen). Each shot saves the window as target/screens/NAME.png.
 * Not part of the plain test run: mvn test -Dtest=StartExample -Dscript=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class StartExample {
   private View root;

   @Test
   public void run() throws Exception {
      ShadowMediaPlayer.setMediaInfoProvider(
            (DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
      TruthXPlane activity = Robolectric.buildActivity(TruthXPlane.class).setup().get();
      root = activity.getWindow().getDecorView();
      for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
         String[] w = line.trim().split("\\s+");
         switch (w[0]) {
         case "wait":
            idle(Long.parseLong(w[1]));
            break;
         case "tap":
            touch(activity, MotionEvent.ACTION_DOWN, w[1], w[2]);
            idle(60);
            touch(activity, MotionEvent.ACTION_UP, w[1], w[2]);
            break;
         case "drag":
            touch(activity, MotionEvent.ACTION_DOWN, w[1], w[2]);
            for (int i = 1; i <= 10; i++) {
               idle(30);
               touch(activity, MotionEvent.ACTION_MOVE, lerp(w[1], w[3], i), lerp(w[2], w[4], i));
            }
            touch(activity, MotionEvent.ACTION_UP, w[3], w[4]);
            break;
         case "key":
            int code = Integer.parseInt(w[1]);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            idle(60);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            break;
         case "shot":
            idle(0);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screens/" + w[1] + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream f = new FileOutputStream(out)) {
               bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
            break;
         default:
         }
      }
      activity.finish();
   }

   private static String lerp(String a, String b, int i) {
      int x = Integer.parseInt(a);
      return String.valueOf(x + (Integer.parseInt(b) - x) * i / 10);
   }

   /** Lets the game thread run for ms while the main looper handles what it posts. */
   private static void idle(long ms) throws InterruptedException {
      long end = System.currentTimeMillis() + ms;
      do {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(10);
      } while (System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Sends a touch at game coordinates, scaled to the window as the game view shows its frame. */
   private void touch(TruthXPlane activity, int action, String gx, String gy) {
      float scale = Math.min(root.getWidth() / 384f, root.getHeight() / 640f);
      float x = (root.getWidth() - 384 * scale) / 2 + Integer.parseInt(gx) * scale;
      float y = (root.getHeight() - 640 * scale) / 2 + Integer.parseInt(gy) * scale;
      long now = SystemClock.uptimeMillis();
      MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
      activity.dispatchTouchEvent(e);
      e.recycle();
   }
}
