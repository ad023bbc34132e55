package yc.plane.kehuan.game;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the host. Launches TruthXPlane and plays the input script named by
 * -Dscript (lines: wait MS, tap X Y, drag X1 Y1 X2 Y2, key CODE (an Android key code),
 * shot NAME; coordinates in the game's 384x640 screen). Each shot saves the window as
 * target/screens/NAME.png. Not part of the plain test run: mvn test -Dtest=StartExample -Dscript=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class StartExample {
   @Test
   public void run() throws Exception {
      Play play = Play.start();
      for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
         // A blank line splits to one empty word and falls to default, so it is skipped.
         String[] w = line.trim().split("\\s+");
         int[] n = new int[w.length];
         // A shot name is not parsed; for every other command each word after the first must be an
         // integer, else NumberFormatException ends the run.
         for (int i = 1; i < w.length && !"shot".equals(w[0]); i++) {
            n[i] = Integer.parseInt(w[i]);
         }
         // Unknown commands are ignored; a command with too few numbers throws
         // ArrayIndexOutOfBoundsException.
         switch (w[0]) {
         case "wait":
            play.idle(n[1]);
            break;
         case "tap":
            play.tap(n[1], n[2]);
            break;
         case "drag":
            play.drag(n[1], n[2], n[3], n[4]);
            break;
         case "key":
            play.key(n[1]);
            break;
         case "shot":
            File out = new File("target/screens/" + w[1] + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream f = new FileOutputStream(out)) {
               play.screen().compress(Bitmap.CompressFormat.PNG, 100, f);
            }
            break;
         default:
         }
      }
      play.activity.finish();
   }
}
