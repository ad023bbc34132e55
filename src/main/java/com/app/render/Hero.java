/*
 * The player-controlled sprite. Each tick updateState turns key bits into an action code, moves
 * the hero by its frame step plus the scroll speed, and counts down invulnerability and timed
 * effects. It then dispatches on state: 1 is the not-alive state that isAlive checks, 2 waits for
 * onTouchDown, 3 is normal play, 4 runs a bomb through handleAction, and 5 plays until its
 * animation finishes. Damage through adjustHealth wears gear via degradeGear, and recalcStats
 * rebuilds stats from level tables plus equipment bonuses. Static fields hold item counts, timers
 * and lightning state that Monster reads through attackActive, shakeActive and inRange.
 */
package com.app.render;

import com.app.audio.MessageType;
import com.app.audio.MusicManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero extends Sprite {
   /**
    * Two-byte animation cursor passed to drawFrame for the hurt and invulnerability overlays;
    * render treats both bytes at zero as the overlay having run out.
    */
   private byte[] hurtFrames = new byte[2];
   private byte[] healFrames = new byte[2];
   private byte[] pickupFrames = new byte[2];
   public short typeId2;
   /**
    * Selector read by degradeGear: 2 wears equipment[0], 4 lowers the shooter's level; any other
    * value degrades nothing.
    */
   public byte wearTarget;
   public int experience;
   public static boolean guardActive;
   public static boolean hurtFxActive;
   public static boolean dashActive;
   public static boolean attackActive;
   public static boolean healFxActive;
   public static boolean shakeActive;
   public static boolean intensifying;
   /**
    * Ticks of invulnerability granted around a bomb, loaded in enterLevel from the first action of
    * the invulnerability chunk.
    */
   public static short bombInvulnTicks;
   public boolean marked = false;
   public AnimTimer form = null;
   /**
    * Indices into slots and the ScreenManager armour arrays; updateState drives slots 0 and 1 from
    * armour levels, slotShield and slotHeal from item timers 4 and 6.
    */
   public static int slotMain = 0;
   public static int slotSub = 1;
   public static int slotShield = 3;
   public static int slotHeal = 4;
   public int spawnX;
   public int spawnY;
   public int pendingExperience;
   /**
    * Slot 2 is never created by recomputeStats, so it stays null unless set elsewhere.
    */
   public AnimTimer[] slots = new AnimTimer[5];
   /**
    * Static, so one companion is shared by every Hero instance and survives replacing
    * GameState.hero.
    */
   public static AnimTimer companion = null;
   public boolean companionActive;
   /**
    * Set to 150 by companion pickups; updateEffects clears companionActive on the tick it reaches
    * 0.
    */
   public static int summonTimer = 0;
   public short action;
   public short prevAction;
   public short invulnTicks;
   /**
    * While set, updateState ignores keys and leaves action at its last value, counting lockTimer
    * down; at 0 it unlocks and clears lockedAction.
    */
   public static boolean inputLocked = false;
   public static int lockTimer = 0;
   public static int lockDuration = 5;
   /**
    * Incremented on every render and wrapped back to 0 once past 30000.
    */
   public static int tickCount = 0;
   public static Image[] images = null;
   public static int lockedAction = 0;
   public static int shakeSpeed = 0;
   /**
    * -1 means no lightning; inRange tests a vertical band around shakeX in mode 0 and a horizontal
    * band around shakeY in mode 1.
    */
   public static int shakeMode = -1;
   public static short shakeX = 0;
   public static short shakeY = 0;
   public static int shakeRange = 0;
   /**
    * One animation cursor for each of the four drawFrame calls in paintShake; useItem zeroes all
    * of them when a storm starts.
    */
   public static byte[][] shakeOffsets = {new byte[2], new byte[2], new byte[2], new byte[2]};
   private static boolean pickupFxActive = false;
   public static int attackTimer = 100;
   public static boolean lightningActive = false;
   /**
    * Indexed by item id; useItem handles ids 4, 6 and 8, collectPickup adds to 4 and 8.
    */
   public static int[] itemCounts = new int[36];
   public static boolean[] itemActive = new boolean[36];
   public static int[] itemTimers = new int[36];
   public FollowerActor shooter = null;
   public boolean shooting = false;
   public static int activeTimer = 0;
   /**
    * readHero sizes this from the stream, recomputeStats always builds three slots; a null entry
    * is an empty slot.
    */
   public ValueHolder[] equipment = null;
   public boolean pickupMagnet;
   public int tilt;
   public byte facing;
   public boolean firstEntry;
   public static boolean bonusActive;
   public static boolean groupSpawnPending;
   public static Object savedData;

   /**
    * Keeps the hero inside viewRect with a 15-unit horizontal and 25-unit vertical margin, so a
    * viewRect of 0,0,384,640 allows x 15..369 and y 25..615. Skipped while inputBlocked, when
    * applyMovement instead pulls the hero upward.
    */
   private final void clampToBounds() {
      if(!GameState.inputBlocked) {
         short minX = (short)(GameState.viewRect[0] + 15);
         short maxX = (short)(GameState.viewRect[2] - 15);
         short minY = (short)(GameState.viewRect[1] + 25);
         short maxY = (short)(GameState.viewRect[3] - 25);
         if(this.posX < minX) {
            this.posX = minX;
         } else if(this.posX > maxX) {
            this.posX = maxX;
         }

         if(this.posY < minY) {
            this.posY = minY;
         } else if(this.posY > maxY) {
            this.posY = maxY;
         }
      }

   }

   private void degradeGear() {
      // Cleared when the chosen item is missing or already at 0, which leaves wearTarget set.
      boolean changed = true;
      // wearTarget picks which piece of gear degrades, and it is reset to 0 only when something
      // actually degraded.
      switch(this.wearTarget) {
      case 2:
         ValueHolder armor = this.equipment[0];
         if(armor != null && armor.value > 0) {
            --armor.value;
         } else {
            changed = false;
         }

         if(changed) {
            this.recalcStats();
            this.wearTarget = 0;
         }
         break;
      case 4:
         FollowerActor gun = this.shooter;
         if(gun.baseLevel > 0) {
            --gun.baseLevel;
            // Lowering the level cancels any queued animation and resizes cooldowns to the
            // sequence for the new level, found at frame*3 + 16 + baseLevel; for frame 1 dropping
            // from level 2 to 1 that is sequence 20.
            gun.pendingAnim = -1;
            gun.cooldowns = new short[AnimData.sequences[gun.frame * 3 + 16 + gun.baseLevel].length];
         } else {
            changed = false;
         }

         if(changed) {
            this.wearTarget = 0;
         }
      }

   }

   /**
    * Field order must match writeHero exactly. drawPriority is read twice, so the second value
    * replaces the first.
    */
   public static final Hero readHero(DataInputStream stream) throws Exception {
      Hero hero;
      (hero = new Hero()).typeId2 = stream.readShort();
      hero.wearTarget = stream.readByte();
      hero.experience = stream.readInt();
      hero.category = stream.readShort();
      hero.frameSet = stream.readShort();
      hero.drawPriority = stream.readShort();
      hero.typeId = stream.readShort();
      hero.moveStepX = stream.readShort();
      hero.moveStepY = stream.readShort();
      hero.baseLevel = stream.readShort();
      hero.drawPriority = stream.readShort();
      hero.level = stream.readShort();
      // stats arrives as a length-prefixed array; recalcStats below overwrites entries 1 to 4, so
      // only stats[0] and entries from 5 up keep their saved values.
      hero.stats = GraphicsUtil.readShortArray(stream);
      byte count = stream.readByte();
      hero.equipment = new ValueHolder[count];

      for(int i = 0; i < count; ++i) {
         short itemId = stream.readShort();
         // -1 marks an empty slot, matching what writeHero writes for null.
         hero.equipment[i] = itemId == -1?null:EquipmentLoader.loadEquipment(itemId);
      }

      // The shooter is rebuilt around the new hero; pendingAnim is assigned last so the saved
      // value stands over whatever setAnim and setBaseLevel leave there.
      hero.shooter = new FollowerActor(hero);
      hero.shooter.setAnim(stream.readShort());
      hero.shooter.setBaseLevel(stream.readShort());
      hero.shooter.pendingAnim = stream.readShort();
      hero.recalcStats();
      return hero;
   }

   /**
    * Writes exactly the fields readHero reads, in the same order, including drawPriority twice.
    */
   public static final void writeHero(Hero hero, DataOutputStream stream) throws Exception {
      stream.writeShort(hero.typeId2);
      stream.writeByte(hero.wearTarget);
      stream.writeInt(hero.experience);
      stream.writeShort(hero.category);
      stream.writeShort(hero.frameSet);
      stream.writeShort(hero.drawPriority);
      stream.writeShort(hero.typeId);
      stream.writeShort(hero.moveStepX);
      stream.writeShort(hero.moveStepY);
      stream.writeShort(hero.baseLevel);
      stream.writeShort(hero.drawPriority);
      stream.writeShort(hero.level);
      GraphicsUtil.writeShortArray(stream, hero.stats);
      stream.writeByte(hero.equipment.length);

      for(byte i = 0; i < hero.equipment.length; i = (byte)(i + 1)) {
         ValueHolder item;
         if((item = hero.equipment[i]) == null) {
            stream.writeShort(-1);
         } else {
            // The item's value is stored as its id, which readHero passes back to
            // EquipmentLoader.loadEquipment.
            stream.writeShort(item.value);
         }
      }

      stream.writeShort(hero.shooter.frame);
      stream.writeShort(hero.shooter.baseLevel);
      stream.writeShort(hero.shooter.pendingAnim);
   }

   public static void clearState() {
   }

   /** Ticks the timed effects: the summoned companion ends when summonTimer runs out. */
   public final void updateEffects() {
      if(summonTimer > 0 && --summonTimer == 0) {
         this.companionActive = false;
      }

      // Counts down to 0 and stays there; useItem and collectPickup start it at 70.
      if(activeTimer > 0) {
         --activeTimer;
      }
   }

   /**
    * Draws the lightning as two columns mirrored about shakeX, each made of frames 0 and 1 at y
    * 160 and 480 and pushed 18 units past the band edge, then widens the band by shakeSpeed.
    */
   public static void paintShake(Graphics graphics) {
      switch(shakeMode) {
      case 0:
         // The storm ends once both columns have left the 384-wide screen; with shakeX 192 and
         // shakeRange 250, 192-250+50 = -8 and 192+250-50 = 392, so all three flags clear.
         if(shakeX - shakeRange + 50 <= 0 && shakeX + shakeRange - 50 >= 384) {
            shakeActive = false;
            intensifying = false;
            lightningActive = false;
         }

         GameUtil.chunkHeaders[55].drawFrame(graphics, (short)0, shakeOffsets[0], shakeX - shakeRange - 18, 160, false);
         GameUtil.chunkHeaders[55].drawFrame(graphics, (short)1, shakeOffsets[1], shakeX - shakeRange - 18, 480, false);
         GameUtil.chunkHeaders[55].drawFrame(graphics, (short)0, shakeOffsets[2], shakeX + shakeRange + 18, 160, true);
         GameUtil.chunkHeaders[55].drawFrame(graphics, (short)1, shakeOffsets[3], shakeX + shakeRange + 18, 480, true);
      }

      // shakeY follows the scroll so a mode 1 band stays fixed on the map; shakeRange grows every
      // call whatever the mode.
      shakeY += GameState.scrollSpeed;
      shakeRange += shakeSpeed;
      // Restores the full 384x640 clip for whatever is drawn after the lightning.
      graphics.setClip(0, 0, 384, 640);
   }

   /**
    * Expects screen coordinates (Monster subtracts the camera). With shakeX 192 and shakeRange 40
    * in mode 0, x 220 is 28 away and counts; mode -1 never matches.
    */
   public static boolean inRange(int x, int y) {
      switch(shakeMode) {
      case 0:
         if(Math.abs(x - shakeX) <= shakeRange) {
            return true;
         }
         break;
      case 1:
         if(Math.abs(y - shakeY) <= shakeRange) {
            return true;
         }
      }

      return false;
   }

   public static void useItem(int id) {
      switch(id) {
      // A prism use spends one charge and runs a 70-tick timer during which updateState animates
      // the shield slot; with none left a dialog is shown instead.
      case 4:
         if(itemCounts[4] > 0) {
            MusicManager.soundsManager.playSound(MessageType.itemUse);
            itemActive[4] = true;
            --itemCounts[4];
            activeTimer = itemTimers[4] = 70;
         } else {
            if(itemCounts[6] < 0) {
               itemCounts[6] = 0;
            }

            GameState.showDialog("\u68f1\u955c\u5c04\u7ebf\u6570\u91cf\u4e3a\u96f6\uff0c\u53ef\u53bb\u5151\u6362!");
         }
         break;
      case 6:
         // Same effect as collectPickup id 6, so attackActive makes Monster contact hurt only the
         // monster; no dialog is shown when empty.
         if(itemCounts[6] > 0) {
            MusicManager.soundsManager.playSound(MessageType.itemUse);
            attackActive = true;
            itemActive[6] = true;
            --itemCounts[6];
            itemTimers[6] = 70;
            activeTimer = itemTimers[6];
            attackTimer = itemTimers[6];
         } else if(itemCounts[6] < 0) {
            itemCounts[6] = 0;
         }
         break;
      case 8:
         if(itemCounts[8] > 0) {
            MusicManager.soundsManager.playSound(MessageType.thunder);
            --itemCounts[8];
            lightningActive = true;
            GameState.startSlowMotion();
            // The storm starts centred on x 192, half the 384-wide screen, with a band that grows
            // 8 units per paintShake call from zero.
            short startY = (short)(320 - GameState.cameraY);
            shakeSpeed = 8;
            shakeMode = 0;
            shakeRange = 0;
            shakeActive = true;
            intensifying = true;
            shakeX = 192;
            shakeY = startY;

            for(int row = 0; row < shakeOffsets.length; ++row) {
               for(int col = 0; col < shakeOffsets[0].length; ++col) {
                  shakeOffsets[row][col] = 0;
               }
            }
         } else {
            if(itemCounts[8] < 0) {
               itemCounts[8] = 0;
            }

            GameState.showDialog("\u95ea\u7535\u98ce\u66b4\u6570\u91cf\u4e3a\u96f6\uff0c\u53ef\u53bb\u5151\u6362!");
         }
      }

   }

   /**
    * Negative amounts are damage and are ignored on level 0 or while invulnerable; that early
    * return also skips the bar update at the end.
    */
   @Override
   public final void adjustHealth(int amount) {
      if(amount < 0) {
         if(GameState.currentLevel == 0 || this.invulnTicks > 0) {
            return;
         }

         GameState.addScreenEffect(new int[]{6, 6, 6});
         this.stats[0] += amount;
         GameState.damageTaken -= amount;
         // Taking damage wears down armour and the shooter's level
         this.wearTarget = 2;
         // wearTarget is set just before each degradeGear call, because that method dispatches on it.
         this.degradeGear();
         this.wearTarget = 4;
         this.degradeGear();
         if(this.stats[0] <= 0) {
            // In gameStates 8 and 9 lethal damage leaves the hero at 1 HP instead of entering
            // state 1.
            if(GameState.gameState != 8 && GameState.gameState != 9) {
               this.stats[0] = 0;
               this.setState((byte)1);
            } else {
               this.stats[0] = 1;
            }
         }
      } else {
         // Healing is capped at stats[1]: at 900 of 1000, adding 300 gives 1000.
         this.stats[0] += amount;
         if(this.stats[0] > this.stats[1]) {
            this.stats[0] = this.stats[1];
         }
      }

      ScreenManager.updateBarWidth(this, (byte)0);
   }

   /**
    * Only ever extends invulnerability: with 50 ticks left, 200 raises it and restarts the overlay
    * from its first frame, while 30 changes nothing.
    */
   public final void setInvulnTicks(short ticks) {
      if(this.invulnTicks < ticks) {
         this.invulnTicks = ticks;
         this.hurtFrames[0] = 0;
         this.hurtFrames[1] = 0;
      }

   }

   /**
    * Kind 0 swaps the form animation, releasing the old one and loading the new one's chunk,
    * unless the index is already current; kind 1 stores the value in stats[3]; other kinds do
    * nothing.
    */
   public final void setForm(short value, byte kind) {
      switch(kind) {
      case 0:
         if(this.form != null) {
            if(this.form.index == value) {
               return;
            }

            this.form.release();
            this.form = null;
         }

         this.form = AnimTimer.create(value, this);
         GameUtil.loadChunk(this.form.chunkId);
         return;
      case 1:
         this.stats[3] = value;
      default:
      }
   }

   /**
    * Ids 4 and 8 add a usable charge, 6 fires the attack effect at once, 10 raises the form, 12
    * fully heals, 14/16/18 pick shooter animations 0/1/2, and 20/22/24 summon the companion for
    * 150 ticks. On level 0 the first pickup of several kinds also unlocks a weapon panel entry.
    */
   public final void collectPickup(int id) {
      switch(id) {
      case 4:
         pickupFxActive = true;
         ++itemCounts[id];
         if(!ScreenManager.weaponUnlocked[2] && GameState.currentLevel == 0) {
            ScreenManager.weaponUnlocked[2] = true;
            ScreenManager.startWeaponPanel(2);
         }
         break;
      case 6:
         MusicManager.soundsManager.playSound(MessageType.itemUse);
         attackActive = true;
         itemActive[6] = true;
         --itemCounts[6];
         itemTimers[6] = 70;
         activeTimer = itemTimers[6];
         attackTimer = itemTimers[6];
         if(!ScreenManager.weaponUnlocked[4] && GameState.currentLevel == 0) {
            ScreenManager.weaponUnlocked[4] = true;
            ScreenManager.startWeaponPanel(4);
         }
         break;
      case 8:
         pickupFxActive = true;
         ++itemCounts[id];
         if(!ScreenManager.weaponUnlocked[3] && GameState.currentLevel == 0) {
            ScreenManager.weaponUnlocked[3] = true;
            ScreenManager.startWeaponPanel(3);
         }
         break;
      case 10:
         this.companionActive = false;
         pickupFxActive = true;
         // The form index caps at 2; pickups beyond that convert to 100 pending experience.
         if(this.form.index < 2) {
            ++this.form.index;
         } else {
            GameState.hero.pendingExperience += 100;
         }

         if(!ScreenManager.weaponUnlocked[0] && GameState.currentLevel == 0) {
            ScreenManager.weaponUnlocked[0] = true;
            ScreenManager.startWeaponPanel(0);
         }
         break;
      case 12:
         pickupFxActive = true;
         // Full heal straight to the maximum before clampHealth runs.
         this.stats[0] = this.stats[1];
         this.clampHealth();
         if(!ScreenManager.weaponUnlocked[5] && GameState.currentLevel == 0) {
            ScreenManager.weaponUnlocked[5] = true;
            ScreenManager.startWeaponPanel(5);
         }
         break;
      case 14:
         this.shooter.setAnim((short)0);
         return;
      case 16:
         this.shooter.setAnim((short)1);
         return;
      case 18:
         this.shooter.setAnim((short)2);
         return;
      case 20:
         // The first summon creates the companion at index 25; later ones step it up, but not past
         // 27.
         if(companion == null) {
            GameUtil.loadChunk((companion = AnimTimer.create(25, this)).chunkId);
         } else if(companion.index < 27) {
            ++companion.index;
         }

         summonTimer = 150;
         this.companionActive = true;
         if(!ScreenManager.weaponUnlocked[1] && GameState.currentLevel == 0) {
            ScreenManager.weaponUnlocked[1] = true;
            ScreenManager.startWeaponPanel(1);
         }
         break;
      case 22:
         if(companion == null) {
            GameUtil.loadChunk((companion = AnimTimer.create(26, this)).chunkId);
         } else {
            companion.index = 26;
         }

         summonTimer = 150;
         return;
      case 24:
         if(companion == null) {
            GameUtil.loadChunk((companion = AnimTimer.create(27, this)).chunkId);
         } else {
            companion.index = 27;
         }

         summonTimer = 150;
      }

   }

   @Override
   public final void onFrameEnd() {
      // Runs in state 1: flag 64 is added while stepCount is 0, and once the animation finishes
      // the form index resets and the revive prompt screen opens.
      this.performAction();
      if(this.stepCount == 0) {
         this.addFlags(64);
      } else if(this.stepCount > 0 && this.isFrameFinished()) {
         this.form.index = 0;
         ScreenManager.setMessage("\u4f60\u5df2\u6b7b\u4ea1\uff0c\u600e\u80fd\u5728\u8fd9\u91cc\u5012\u4e0b!\u7206\u53d1\u5427!\u4e16\u754c\u9700\u8981\u4f60\u6765\u62ef\u6551\uff01\u662f\u5426\u590d\u6d3b\uff1f");
         ScreenManager.resetScreen((byte)16);
      }

   }

   @Override
   public final void onStateChange() {
      // Actions 0 to 8 are movement codes: they set the form phase, choose the frame from
      // heroFrameTable by state and action, and take the new movement step from that frame's
      // offsets. Actions 9 to 11 use column 0 and keep the current step.
      if(this.action < 9) {
         this.form.phase = (byte)this.action;
         this.setFrame(heroFrameTable[this.state][this.action]);
         this.moveStepX = GameUtil.chunkHeaders[this.frameSet].getOffsetX(this.frame);
         this.moveStepY = GameUtil.chunkHeaders[this.frameSet].getOffsetY(this.frame);
      } else {
         this.setFrame(heroFrameTable[this.state][0]);
      }

   }

   public final void endAttack() {
      // States 1 and 5 are left alone; every other state drops back to 2, and the form stops in
      // all cases.
      switch(this.state) {
      case 1:
      case 5:
         break;
      default:
         this.setState((byte)2);
      }

      this.form.speed = 0;
   }

   @Override
   public final void render(Graphics graphics, int x, int y) {
      // Drawn before the hero so it sits underneath; the flag clears once its cursor has run back
      // to zero.
      if(GameUtil.chunkHeaders[5] != null && pickupFxActive) {
         GameUtil.chunkHeaders[5].drawFrame(graphics, (short)36, this.pickupFrames, x, y, false);
         if(this.pickupFrames[0] == 0 && this.pickupFrames[1] == 0) {
            pickupFxActive = false;
         }
      }

      ++tickCount;
      // Rises by one per rendered frame up to 3000.
      if(ScreenManager.fedAmount < 3000) {
         ++ScreenManager.fedAmount;
      }

      if(tickCount > 30000) {
         tickCount = 0;
      }

      super.render(graphics, x, y);
      // No overlays are drawn in state 1.
      if(this.state != 1) {
         if(hurtFxActive) {
            GameUtil.chunkHeaders[6].drawFrame(graphics, (short)19, this.hurtFrames, x, y, false);
            if(this.hurtFrames[0] == 0 && this.hurtFrames[1] == 0) {
               hurtFxActive = false;
            }
         }

         if(healFxActive) {
            GameUtil.chunkHeaders[6].drawFrame(graphics, (short)20, this.healFrames, x, y, false);
            if(this.healFrames[0] == 0 && this.healFrames[1] == 0) {
               healFxActive = false;
            }
         }

         if(this.shooting) {
            FollowerActor gun = this.shooter;
            GameUtil.chunkHeaders[gun.frameSet].drawFixedFrame(graphics, gun.frame, gun.animFrames[0], gun.posX - GameState.cameraX, gun.posY - GameState.cameraY, false);
         }

         if(this.invulnTicks > 0) {
            GameUtil.chunkHeaders[6].drawFrame(graphics, (short)1, this.hurtFrames, x, y, false);
         }

         if(this.isActionFrame() && GameState.gameState == 3) {
            this.getAction();
         }

      }
   }

   @Override
   public final boolean updateState() {
      // Triggers the warning screen effect at or below 30% health when effect slot 0 is free: 300
      // of 1000 gives 30 and qualifies, 310 gives 31 and does not.
      if(this.stats[0] * 100 / this.stats[1] <= 30 && GameState.screenEffects[0] == null) {
         GameState.addScreenEffect(new int[]{6, 6, 6});
      }

      if(!inputLocked) {
         // Map held or pressed keys, diagonals first, to an action code
         if(!Input.isHeld(32) && !Input.isPressed(32) && ((!Input.isHeld(1) || !Input.isHeld(4)) && (!Input.isPressed(1) || !Input.isPressed(4)))) {
            if(!Input.isHeld(64) && !Input.isPressed(64) && ((!Input.isHeld(1) || !Input.isHeld(8)) && (!Input.isPressed(1) || !Input.isPressed(8)))) {
               if(!Input.isHeld(256) && !Input.isPressed(256) && ((!Input.isHeld(2) || !Input.isHeld(4)) && (!Input.isPressed(2) || !Input.isPressed(4)))) {
                  if(!Input.isHeld(512) && !Input.isPressed(512) && ((!Input.isHeld(2) || !Input.isHeld(8)) && (!Input.isPressed(2) || !Input.isPressed(8)))) {
                     if(!Input.isHeld(1) && !Input.isPressed(1)) {
                        if(!Input.isHeld(2) && !Input.isPressed(2)) {
                           if(!Input.isHeld(4) && !Input.isPressed(4)) {
                              if(!Input.isHeld(8) && !Input.isPressed(8)) {
                                 if(Input.isHeld(128)) {
                                    // Codes 5 to 8 are the diagonals and 1 to 4 the straight
                                    // directions; 9, 10 and 11 respond only to held keys, not
                                    // single presses.
                                    this.action = 9;
                                 } else if(Input.isHeld(2048)) {
                                    this.action = 10;
                                 } else if(Input.isHeld(1024)) {
                                    this.action = 11;
                                 } else {
                                    this.action = 0;
                                 }
                              } else {
                                 this.action = 4;
                              }
                           } else {
                              this.action = 3;
                           }
                        } else {
                           this.action = 2;
                        }
                     } else {
                        this.action = 1;
                     }
                  } else {
                     this.action = 8;
                  }
               } else {
                  this.action = 7;
               }
            } else {
               this.action = 6;
            }
         } else {
            this.action = 5;
         }
      } else if(lockTimer > 0) {
         --lockTimer;
      } else {
         lockTimer = 0;
         inputLocked = false;
         lockedAction = 0;
      }

      // The bomb action is not available in gameState 9.
      if(this.action == 9 && GameState.gameState == 9) {
         this.action = 0;
      }

      this.applyMovement();
      // Saturates at the largest short so long-lived states do not wrap negative.
      if(this.stepCount < 32767) {
         ++this.stepCount;
      }

      if(this.invulnTicks > 0) {
         --this.invulnTicks;
      }

      this.updateEffects();
      switch(this.state) {
      case 1:
         this.clampToBounds();
         this.onFrameEnd();
         break;
      case 2:
         this.clampToBounds();
         // State 2 refreshes the frame only when the action changes.
         if(this.action != this.prevAction) {
            this.onStateChange();
         }
         break;
      case 3:
         Input.isHeld(16);
         if(this.shooting) {
            this.shooter.move();
         }

         this.clampToBounds();
         if(this.companionActive && companion != null) {
            companion.update();
         } else {
            this.form.update();
         }

         // The first two slots play the animation for the current armour level, armorCosts[i] +
         // armorLevel[i] - 1; cost 10 at level 2 gives index 11.
         for(int i = 0; i < 2; ++i) {
            if(ScreenManager.armorLevel[i] > 0) {
               if(this.slots[i].index != ScreenManager.armorCosts[i] + ScreenManager.armorLevel[i] - 1) {
                  this.slots[i].index = (short)(ScreenManager.armorCosts[i] + ScreenManager.armorLevel[i] - 1);
               }

               this.slots[i].update();
            }
         }

         // While an item's timer runs, its slot switches to that slot's third animation,
         // armorCosts + 2, and the timer counts down once per tick.
         if(itemActive[4] && itemTimers[4] > 0) {
            --itemTimers[4];
            if(this.slots[slotShield].index != ScreenManager.armorCosts[slotShield] + 2) {
               this.slots[slotShield].index = (short)(ScreenManager.armorCosts[slotShield] + 2);
            }

            this.slots[slotShield].update();
         }

         if(itemActive[6] && itemTimers[6] > 0) {
            --itemTimers[6];
            if(this.slots[slotHeal].index != ScreenManager.armorCosts[slotHeal] + 2) {
               this.slots[slotHeal].index = (short)(ScreenManager.armorCosts[slotHeal] + 2);
            }

            this.slots[slotHeal].update();
         }

         switch(this.action) {
         case 9:
            // A bomb needs stats[5] above 0; handleAction spends it when the animation ends.
            if(this.stats[5] > 0) {
               GameState.clearLowParticles();
               this.setInvulnTicks(bombInvulnTicks);
               this.setState((byte)4);
            }
            break;
         case 10:
         case 11:
            break;
         default:
            // Moves 5 and 7 continuing after 3 and 4 keep their frames; releasing after 3 or 4
            // plays 6 or 8; a finished 5 or 7 becomes 3 or 4; a finished 6 or 8 returns to 0. Any
            // other change just refreshes the frame.
            if(this.action == 5 && this.prevAction == 3 || this.action == 7 && this.prevAction == 4) {
               break;
            }

            if(this.action == 0 && (this.prevAction == 3 || this.prevAction == 4)) {
               if(this.prevAction == 3) {
                  this.action = 6;
               } else {
                  this.action = 8;
               }

               this.onStateChange();
               break;
            }

            if(this.action == 5 && this.isFrameFinished()) {
               this.action = 3;
               this.onStateChange();
               break;
            }

            if(this.action == 7 && this.isFrameFinished()) {
               this.action = 4;
               this.onStateChange();
               break;
            }

            if(this.action != 6 && this.action != 8 || !this.isFrameFinished()) {
               if(this.action != this.prevAction) {
                  this.onStateChange();
               }
               break;
            }

            this.action = 0;
            this.onStateChange();
         }
         break;
      case 4:
         this.clampToBounds();
         this.handleAction();
         break;
      case 5:
         if(this.isFrameFinished()) {
            this.setState((byte)3);
         }
      }

      // Saved after dispatch so that next tick's comparisons see this tick's action.
      this.prevAction = this.action;
      return true;
   }

   public final void onTouchDown() {
      if(this.state == 2) {
         this.setState((byte)3);
      }

   }

   public final void applyMovement() {
      // While inputBlocked the hero also rises 16 per tick, so with no step and scroll speed 2 it
      // moves up 14 per tick until it is more than 50 above cameraY, which lifts the block and
      // starts the fade.
      this.posX = (short)(this.posX + this.moveStepX);
      this.posY = (short)(this.posY + (this.moveStepY + GameState.scrollSpeed));
      if(GameState.inputBlocked) {
         this.posY -= 16;
      }

      if(this.posY < GameState.cameraY - 50) {
         GameState.inputBlocked = false;
         ScreenManager.startFade(4, 4);
      }

      // The hit box is refreshed after the move so collision tests this tick use the new position.
      this.updateHitBox();
   }

   public final void handleAction() {
      // The bomb ends when its animation finishes, spending one bomb and granting bombInvulnTicks
      // on the return to state 3.
      this.form.speed = 0;
      if(this.isFrameFinished()) {
         --this.stats[5];
         this.setState((byte)3);
         this.setInvulnTicks(bombInvulnTicks);
      }

      this.performAction();
      if(!GameState.cutsceneMode) {
         // Cancels the decrement in updateState, so invulnerability does not run down during the
         // bomb outside cutscenes.
         ++this.invulnTicks;
         switch(this.action) {
         case 9:
         case 10:
         case 11:
            break;
         default:
            if(this.action != this.prevAction) {
               // Keep the current animation position across the state change
               byte savedSecond = this.animFrames[1];
               byte savedFirst = this.animFrames[0];
               this.onStateChange();
               this.animFrames[1] = savedSecond;
               this.animFrames[0] = savedFirst;
            }
         }
      }

   }

   public final boolean isAlive() {
      return this.state != 1;
   }

   public final void recalcStats() {
      // Entries 1 to 4 restart from the level tables and then gain each item's bonuses from
      // itemStatTable, indexed by the item's value; stats[0], current health, is left as it was.
      System.arraycopy(computeStats(this.baseLevel, this.level), 1, this.stats, 1, 4);

      for(byte i = 0; i < this.equipment.length; i = (byte)(i + 1)) {
         ValueHolder item = this.equipment[i];
         // An empty slot adds nothing.
         if(item == null) {
            continue;
         }

         short[] bonus = GameData.itemStatTable[item.value];
         this.stats[1] += bonus[1];
         this.stats[2] += bonus[2];
         this.stats[3] += bonus[3];
         this.stats[4] = (short)(bonus[4] + this.stats[4]);
      }

      // In gameState 11 the form is copied from the current GameState.hero; otherwise stats[2]
      // chooses it.
      if(GameState.gameState == 11 && GameState.hero != null) {
         this.setForm(GameState.hero.form.index, (byte)0);
         this.setForm(this.stats[3], (byte)1);
      } else {
         this.setForm(this.stats[2], (byte)0);
         this.setForm(this.stats[3], (byte)1);
      }

   }

   @Override
   public final void recomputeStats() {
      // The level picks the row of equipTable that holds the starting gear.
      byte row = (byte)this.level;
      ValueHolder[] gear = new ValueHolder[3];

      for(byte i = 0; i < 3; i = (byte)(i + 1)) {
         // Columns 3, 5 and 7; a negative id leaves that slot empty (null).
         if(GameData.equipTable[row][i * 2 + 3] >= 0) {
            gear[i] = EquipmentLoader.loadEquipment(GameData.equipTable[row][i * 2 + 3]);
         }
      }

      this.equipment = gear;
      this.stats = computeStats(this.baseLevel, this.level);
      this.recalcStats();
      // Health and its maximum are both forced to 1000, overriding what recalcStats computed;
      // adjustHealth then caps at that maximum.
      this.stats[1] = 1000;
      this.stats[0] = 1000;
      this.adjustHealth(this.stats[1]);

      for(int i = 0; i < this.slots.length; ++i) {
         if(this.slots[i] == null && i != 2) {
            byte baseCost = ScreenManager.armorCosts[i];
            // Missing slots start at their armour level's animation, or the base cost at level 0:
            // cost 10 gives index 10 at level 0 and 12 at level 3.
            this.slots[i] = AnimTimer.create((ScreenManager.armorLevel[i] > 0?ScreenManager.armorLevel[i] - 1:0) + baseCost, this);
         }
      }

      summonTimer = 0;
   }

   public final void enterLevel() {
      GameState.cutsceneMode = false;
      this.setState((byte)5);
      this.updateHitBox();
      // The movement step is only read when the frame set's chunk is loaded; otherwise it keeps
      // its previous value.
      if(GameUtil.chunkHeaders[this.frameSet] != null) {
         this.moveStepX = GameUtil.chunkHeaders[this.frameSet].getOffsetX(this.frame);
         this.moveStepY = GameUtil.chunkHeaders[this.frameSet].getOffsetY(this.frame);
      }

      if(this.animFrames == null) {
         this.animFrames = new byte[2];
      }

      if(this.hitBox == null) {
         this.hitBox = new short[4];
      }

      this.updateHitBox();
      // Must run after the invulnerability chunk is loaded, since both the bomb action and
      // handleAction rely on this value.
      bombInvulnTicks = (short)GameUtil.chunkHeaders[GameUtil.invulnChunk].getActionTicks(0);
   }

   public final void spawnAt() {
      // A respawn adds three bombs, heals to full, grants 200 invulnerable ticks and places the
      // hero centred and 50 below the view: viewRect 0 and 384 give x 192.
      this.stats[5] += 3;
      this.adjustHealth(this.stats[1]);
      this.setInvulnTicks((short)200);
      this.addFlags(16);
      this.addFlags(8);
      this.addFlags(4);
      this.posX = (short)(GameState.viewRect[0] + GameState.viewRect[2] >> 1);
      this.posY = (short)(GameState.viewRect[3] + 50);
      this.setState((byte)5);
   }
}
