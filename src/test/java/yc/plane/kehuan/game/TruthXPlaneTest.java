/*
 * Follows the start from launch to the main menu by polling the static GameState and ScreenManager
 * fields the game thread sets, and samples captured screens at game coordinates with the same
 * centred scaling Play uses for touches.
 */
package yc.plane.kehuan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.app.render.AnimRenderer;
import com.app.render.GameState;
import com.app.render.ScreenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: the logo, then the title animation; a tap opens the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class TruthXPlaneTest {
   /**
    * At the 384x640 window the scale is 1 and both offsets 0, so game (192, 320) reads pixel (192,
    * 320); a 768x1280 bitmap would give scale 2 and read (384, 640).
    */
   private static int pixel(Bitmap b, int x, int y) {
      float s = Math.min(b.getWidth() / 384f, b.getHeight() / 640f);
      return b.getPixel((int) ((b.getWidth() - 384 * s) / 2 + x * s), (int) ((b.getHeight() - 640 * s) / 2 + y * s));
   }

   @Test
   public void logoThenTitleThenTapOpensMenu() {
      Play p = Play.start();
      assertTrue("logo shown", p.until(() -> GameState.gameState == 0 && GameState.stateTimer > 5, 20000));
      Bitmap logo = p.screen();
      // A white corner with a non-white centre shows the logo image was painted, not just a white
      // frame.
      assertEquals(0xFFFFFFFF, pixel(logo, 10, 10));
      assertNotEquals("logo image drawn in the centre", 0xFFFFFFFF, pixel(logo, 192, 320));

      assertTrue("title after the logo", p.until(() -> GameState.gameState == 1, 20000));
      assertEquals(-1, GameState.menuPage);
      assertTrue("title animation reaches its waiting loop",
            p.until(() -> GameState.titleStep == 1 && GameState.titleSubStep == 1, 20000));
      p.idle(500);
      // Half a second in the title's waiting loop must not open a menu: -1 stays until input.
      assertEquals("no menu without a tap", -1, GameState.menuPage);

      p.tap(192, 320);
      assertTrue("closing action, then the main menu",
            p.until(() -> GameState.menuPage == 0 && !ScreenManager.fadeActive, 20000));
      assertEquals(-1, GameState.titleSubStep);
      Bitmap menu = p.screen();
      short[] a = AnimRenderer.getFrameRect(0, 3);
      short[] b = AnimRenderer.getFrameRect(0, 4);
      assertNotEquals("the selected item is marked", pixel(menu, a[0] + 8, a[1] + a[3] / 2),
            pixel(menu, b[0] + 8, b[1] + b[3] / 2));
      p.activity.finish();
   }
}
