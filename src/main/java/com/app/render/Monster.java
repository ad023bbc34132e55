/*
 * A scripted enemy sprite. applyData copies 20 configuration shorts from the spawn data into
 * customData. Entries 6 to 8 hold up to three script ids, 9 is a repeat count, 2 optionally names
 * a linked actor, and 4 and 5 are drop ids. updateState steps the script, scrolls with the screen,
 * trades damage with the hero on contact and takes lightning damage. Once the death animation
 * finishes, onFrameEnd awards score and experience, spawns drops and retires the monster.
 */
package com.app.render;

import com.app.audio.MessageType;
import com.app.audio.MusicManager;

public final class Monster extends Sprite {
   @Override
   public final void applyData(short[] data) {
      super.applyData(data);
      this.customData = new short[20];
      // The spawn data must hold at least 35 entries, since 20 are copied from index 15.
      System.arraycopy(data, 15, this.customData, 0, 20);
      this.slotIndex = 0;
      this.scriptId = this.customData[6];
      // Flag 1024 keeps the monster in script mode until every script slot is used.
      this.addFlags(1024);
      this.baseLevel = this.customData[10];
      this.level = this.customData[11];
      // The per-frame offsets of frame 0 become the movement step; Hero uses the same pair through
      // posX += moveStepX.
      this.moveStepX = GameUtil.chunkHeaders[this.frameSet].getOffsetX(0);
      this.moveStepY = GameUtil.chunkHeaders[this.frameSet].getOffsetY(0);
      this.delay = 5;
   }

   @Override
   public final boolean updateState() {
      this.performAction();
      if(super.updateState()) {
         this.updateHitBox();
         return true;
      } else {
         // A monster linked through customData[2] dies, and counts as a kill, once that actor's
         // health reaches 0.
         if(this.customData[2] >= 0 && GameState.actors[this.customData[2]].stats[0] <= 0 && this.state != 1) {
            this.setState((byte)1);
            ++GameState.killCount;
         } else {
            if(this.customData[3] == 0) {
               this.posY += GameState.scrollSpeed;
            }

            if(this.hasFlag(1024) && this.advanceScript(true)) {
               // Skip over empty script slots
               while(this.slotIndex < 3 && this.customData[++this.slotIndex + 6] < 0) {
                  ;
               }

               if(this.slotIndex < 3) {
                  // Repeats rerun slot 1 before slot 2: with customData[9] at 2 and a slot 2
                  // script present, the slot 1 script runs three times in all before slot 2
                  // starts.
                  if(this.customData[9] != 0 && this.slotIndex == 2) {
                     --this.customData[9];
                     this.slotIndex = 1;
                     this.scriptId = this.customData[7];
                     this.advanceScript(true);
                  } else {
                     this.scriptId = this.customData[this.slotIndex + 6];
                  }
               } else {
                  // All slots are used up, so script mode ends and the monster retires.
                  this.clearFlags(1024);
                  this.retire();
               }
            }

            this.updateHitBox();
            // Only type flag 1 monsters fight on contact: the monster takes 50, and unless the
            // attack effect is active the hero loses max/8 + 2, which is 127 at 1000 max health.
            if(this.hasTypeFlag(1) && this.collidesWith(GameState.hero)) {
               this.adjustHealth(-50);
               if(Hero.attackActive) {
                  return true;
               }

               if(ScreenManager.fedAmount < 0) {
                  ScreenManager.fedAmount = 0;
               }

               GameState.hero.adjustHealth(-(GameState.hero.stats[1] / 8 + 2));
               Hero.healFxActive = true;
            }

            // Lightning costs 5 health on every tick this monster stays inside the band, tested in
            // screen coordinates.
            if(Hero.shakeActive && this.stats[0] > 0 && Hero.inRange(this.posX - GameState.cameraX, this.posY - GameState.cameraY) && this.hasTypeFlag(1)) {
               this.adjustHealth(-5);
            }
         }

         return true;
      }
   }

   @Override
   public final void markActive() {
      this.addFlags(4096);
   }

   @Override
   public final void onStateChange() {
      this.setFrame(defaultTable[this.state][0]);
      if(this.isActionFrame()) {
         this.getAction();
      }

   }

   @Override
   public final void onFrameEnd() {
      // Action 3 in the death animation plays the enemy-down sound.
      if(this.isActionFrame() && this.getAction() == 3) {
         this.getFrameLength();
         MusicManager.soundsManager.playSound(MessageType.enemyDown);
      }

      if(this.stepCount > 0 && this.isFrameFinished()) {
         // Score and hero experience both gain stats[11], and the drops are spawned at the
         // monster's position.
         GameState.score += this.stats[11];
         GameState.hero.pendingExperience += this.stats[11];
         Sprite drop;
         // Spawn item drops at the monster's position
         spawnDrops: {
            // An extra random drop appears when randomByte(100) exceeds 70; item drops carry
            // customData[0] 0 with amount 20 for frame 2 and 5 otherwise.
            if(GraphicsUtil.randomByte(100) > 70) {
               if((drop = GameState.spawnObject(GameState.currentScene.mainActor, this.posX, this.posY)) == null) {
                  break spawnDrops;
               }

               drop.addFlags(16);
               drop.addFlags(8);
               drop.customData[1] = this.customData[5];
               drop.customData[0] = 0;
               drop.scriptId = 0;
               if(this.customData[11] == 2) {
                  drop.setFrame((short)2);
                  drop.customData[1] = 20;
               } else {
                  drop.setFrame((short)0);
                  drop.customData[1] = 5;
               }
            }

            if(this.customData[5] >= 0) {
               if((drop = GameState.spawnObject(GameState.currentScene.mainActor, this.posX, this.posY)) == null) {
                  break spawnDrops;
               }

               drop.addFlags(16);
               drop.addFlags(8);
               drop.customData[1] = this.customData[5];
               drop.customData[0] = 0;
               drop.scriptId = 0;
               drop.setFrame(this.customData[5]);
               if(this.customData[5] == 2) {
                  drop.customData[1] = 20;
               } else {
                  drop.customData[1] = 5;
               }
            }

            // Item drops carry customData[0] 1 with the item id in customData[2]; ids 22 and 24
            // never drop, and a null spawn skips any remaining drops.
            if(this.customData[4] >= 0 && this.customData[4] != 22 && this.customData[4] != 24) {
               if((drop = GameState.spawnObject(GameState.currentScene.mainActor, this.posX, this.posY)) != null) {
                  drop.addFlags(16);
                  drop.addFlags(8);
                  drop.customData[2] = this.customData[4];
                  drop.customData[0] = 1;
                  drop.scriptId = 0;
                  drop.setFrame(this.customData[4]);
               }
            }
         }

         this.retire();
      }

   }
}
