/*
 * Runs SaveManager's load and save without launching the game, against a store directory set
 * before each test. The tests cover a load with no save present, a one-byte config record, a
 * record name that writes nothing, and the byte size and tail of the score record.
 */
package com.app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SaveManager's record rules, without a game launch. */
@RunWith(RobolectricTestRunner.class)
public class SaveManagerTest {
   @Before
   public void storeDir() {
      // Runs before each test so that every save and load in the class uses the same files
      // directory.
      RecordStore.setDirectory(new File(RuntimeEnvironment.getApplication().getFilesDir(), "rms"));
   }

   @Test
   public void noSaveYetLoadsNothingAndKeepsValues() {
      // 77 is a marker: the failed load and loadHeroSave must leave it as it is and leave
      // saveValid false.
      GameState.crystals = 77;
      assertFalse(SaveManager.load("mrwj_SCORE"));
      SaveManager.loadHeroSave();
      assertFalse(SaveManager.saveValid);
      assertEquals(77, GameState.crystals);
   }

   @Test
   public void configRecordOfOneByteLoads() {
      Messaging.configFlags = 5;
      assertTrue(SaveManager.save("mrwj_CFG"));
      Messaging.configFlags = 0;
      assertTrue(SaveManager.load("mrwj_CFG"));
      assertEquals(5, Messaging.configFlags);
   }

   @Test
   public void writeThatStoresNothingIsNoSave() {
      // saveValid is cleared first, so the check after the save shows that the failed save did not
      // set it.
      SaveManager.saveValid = false;
      assertFalse(SaveManager.save("mrwj_NONE"));
      assertFalse(SaveManager.saveValid);
   }

   @Test
   public void scoreRecordHasTheDocumentedLayout() throws Exception {
      // Four distinct bytes show where and in what order the crystals land in the record.
      GameState.crystals = 0x01020304;
      assertTrue(SaveManager.save("mrwj_SCORE"));
      RecordStore rs = RecordStore.openRecordStore("mrwj_SCORE", false);
      byte[] data = rs.getRecord(1);
      rs.closeRecordStore();
      // 8 x (score, level) ints, 7 + 1 + 7 + 28 + 28 + 3 booleans, 5 armour bytes, 3 ints.
      assertEquals(155, data.length);
      // The size adds up to 64 bytes of ranking, 74 booleans, 5 armour bytes and 12 bytes of ints,
      // which is 155; the last int is written high byte first, so bytes 151 to 154 hold 1, 2, 3,
      // 4.
      assertEquals(4, data[154]);
      assertEquals(1, data[151]);
   }
}
