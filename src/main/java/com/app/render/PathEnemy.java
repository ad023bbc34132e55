/*
 * An enemy that runs a chain of scripted paths and moves to the next path when its health drops
 * below set percentages. applyData unpacks path script ids, health ratios and trigger frames from
 * the data record. updateState scrolls it and then either glides it back toward a return position
 * over about 16 ticks before starting the next path, or advances its path script. Hits are split:
 * it takes a quarter and passes the hit to the enemies in slots pathStart..pathEnd and to a linked
 * enemy in customData[2]. On its final frame, onFrameEnd awards score, respawns a range of actors
 * nearby and may start the ending countdown.
 */
package com.app.render;

import javax.microedition.lcdui.Graphics;

import com.app.audio.MusicManager;
import com.app.audio.MessageType;

public final class PathEnemy extends Sprite {
   public boolean reverse;
   public int pathStart;
   public int pathEnd;
   public int startX;
   public int startY;
   private byte pathId;
   private short[] pathIds;
   private short[] pathRatios;
   private short[] pathTriggers;
   private int timer = 0;
   private boolean gliding = false;
   private int stepX = 0;
   private int stepY = 0;
   private int glideTicks = 0;
   private short returnScreenY = 0;
   private short returnScreenX = 0;

   /**
    * Restarts the script at section, line and step 0 for the given path and adds a type 1 screen
    * effect {1, 0, 8, 0}, which GameState.renderScene plays on cameraY. A negative script id is
    * only logged and the path does not change.
    */
   private void startPath(byte index) {
      if(this.pathIds[index] < 0) {
         ErrorLog.error("invalid pathID , pathIDX = " + index);
      } else {
         GameState.addScreenEffect(new int[]{1, 0, 8, 0});
         this.pathId = index;
         this.scriptId = this.pathIds[index];
         this.scriptSection = 0;
         this.scriptLine = 0;
         this.scriptStep = 0;
      }
   }

   /**
    * Ignored while the hero has flag 64 or this enemy is gliding. A hit applies a quarter of
    * amount, rounded down: -10 >> 2 is -3 and -3 >> 2 is -1. Healing adds the full amount, capped
    * at stats[1].
    */
   @Override
   public final void adjustHealth(int amount) {
      if(!GameState.hero.hasFlag(64) && !this.gliding) {
         if(amount < 0) {
            this.stats[0] += amount >> 2;

            // damage is shared with the linked enemies
            for(int i = this.pathStart; i <= this.pathEnd; ++i) {
               // Skips slot 0 and this enemy itself. Only PathEnemy actors share the hit; each
               // applies its own quarter in propagateDamage and does not pass it on.
               if(i > 0 && GameState.actors[i] != null && GameState.actors[i] instanceof PathEnemy && GameState.actors[i] != this) {
                  ((PathEnemy)GameState.actors[i]).propagateDamage(amount);
               }
            }

            if(this.customData[2] >= 0 && GameState.actors[this.customData[2]].stats[0] > 0 && this.state != 1 && GameState.actors[this.customData[2]] != null && GameState.actors[this.customData[2]] instanceof PathEnemy) {
               ((PathEnemy)GameState.actors[this.customData[2]]).propagateDamage(amount);
            }

            // Health is clamped at 0 and state 1 is set; the phase check below still runs.
            if(this.stats[0] <= 0) {
               this.stats[0] = 0;
               this.setState((byte)1);
            }

            // Phase change: while on path i + 1, health under pathRatios[i] percent of stats[1]
            // starts trigger frame i and a glide. For example, with stats[1] 1000 and ratio 50 the
            // limit is 1000 * 50 / 100 = 500, so health 499 on path 1 triggers it.
            if(this.pathId < this.pathCount && this.pathCount > 1) {
               for(int i = 0; i < this.pathCount; ++i) {
                  if(this.stats[0] < this.stats[1] * this.pathRatios[i] / 100 && this.pathId == i + 1 && i + 1 < this.pathCount) {
                     this.setFrame(this.pathTriggers[i]);
                     this.gliding = true;
                     return;
                  }
               }
            }
         } else {
            this.stats[0] += amount;
            if(this.stats[0] > this.stats[1]) {
               this.stats[0] = this.stats[1];
            }
         }

      }
   }

   /**
    * Same damage, clamp and phase rules as adjustHealth, for a hit passed on from a linked enemy.
    */
   private void propagateDamage(int amount) {
      if(!GameState.hero.hasFlag(64) && !this.gliding) {
         if(amount < 0) {
            this.stats[0] += amount >> 2;
            if(this.stats[0] <= 0) {
               this.stats[0] = 0;
               this.setState((byte)1);
            }

            if(this.pathId < this.pathCount && this.pathCount > 1) {
               for(int i = 0; i < this.pathCount; ++i) {
                  if(this.stats[0] < this.stats[1] * this.pathRatios[i] / 100 && this.pathId == i + 1 && i + 1 < this.pathCount) {
                     this.setFrame(this.pathTriggers[i]);
                     this.gliding = true;
                     break;
                  }
               }
            }
         } else {
            this.stats[0] += amount;
            if(this.stats[0] > this.stats[1]) {
               this.stats[0] = this.stats[1];
            }
         }

      }
   }

   @Override
   public final void render(Graphics g, int x, int y) {
      super.render(g, x, y);
      // An unlinked enemy that is still alive draws a 200-pixel vertical health bar at x 370 that
      // empties from the top. With 250 of 1000 health the fill starts 151 pixels down and is 50
      // tall.
      if(this.customData[2] < 0 && this.stats[0] > 0) {
         g.setColor(49915);
         g.drawRoundRect(370, 80, 10, 200, 2, 2);
         g.setColor(16711680);
         g.fillRoundRect(371, 80 + 1 + (this.stats[1] - this.stats[0]) * 200 / this.stats[1], 9, this.stats[0] * 200 / this.stats[1], 2, 2);
      }

   }

   /**
    * Copies 28 shorts from offset 15 of the record into customData. Path i takes its script id
    * from customData[6 + 2i], its ratio from [9 + 2i] and its trigger frame from [18 + i]. One
    * more script id, at [6 + 2 * pathCount], ends the chain; with pathCount 2 the ids come from 6,
    * 8 and 10 and the ratios from 9 and 11.
    */
   @Override
   public final void applyData(short[] data) {
      super.applyData(data);
      this.customData = new short[28];
      System.arraycopy(data, 15, this.customData, 0, 28);
      this.baseLevel = this.customData[4];
      if(this.customData[25] == 1) {
         this.reverse = true;
      } else {
         this.reverse = false;
      }

      this.startX = this.posX;
      this.startY = this.posY;
      this.pathStart = this.customData[26];
      this.pathEnd = this.customData[27];
      this.pathCount = this.customData[7];
      if(this.pathCount > 0) {
         this.pathIds = new short[this.pathCount + 1];
         this.pathRatios = new short[this.pathCount];
         this.pathTriggers = new short[this.pathCount];

         for(int i = 0; i < this.pathCount; ++i) {
            this.pathIds[i] = this.customData[i * 2 + 6];
            this.pathRatios[i] = this.customData[i * 2 + 9];
            this.pathTriggers[i] = this.customData[i + 18];
         }

         this.pathIds[this.pathCount] = this.customData[this.pathCount * 2 + 6];
      }

      this.level = this.customData[5];
      // The move steps come from frame 0 of this enemy's animation chunk, which must already be
      // loaded.
      this.moveStepX = GameUtil.chunkHeaders[this.frameSet].getFrameWidth(0);
      this.moveStepY = GameUtil.chunkHeaders[this.frameSet].getFrameHeight(0);
      this.scriptId = this.customData[6];
      this.timer = 0;
      this.gliding = false;
      this.pathId = 0;
      // Flag 1024 lets updateState run the path script.
      this.addFlags(1024);
      this.stepX = 0;
      this.stepY = 0;
   }

   /**
    * Each tick: scroll, act, and then either refresh the hit box while the parent update reports
    * true, or run the glide or path script and test contact and the shake.
    */
   @Override
   public final boolean updateState() {
      // A linked enemy dies with its anchor. When the actor in customData[2] has no health left,
      // this one enters state 1 and counts one kill; state 1 keeps this from repeating.
      if(this.customData[2] >= 0 && GameState.actors[this.customData[2]].stats[0] <= 0 && this.state != 1) {
         this.setState((byte)1);
         ++GameState.killCount;
      } else {
         // customData[3] of 0 makes the enemy drift with the scrolling map.
         if(this.customData[3] == 0) {
            this.posY += GameState.scrollSpeed;
         }

         this.performAction();
         if(super.updateState()) {
            this.updateHitBox();
         } else {
            if(this.gliding) {
               // glide back into place over 16 ticks, then start the next path
               if(this.glideTicks > 16) {
                  // The glide ends after 17 ticks: the next path starts and x snaps to the screen
                  // centre for an unlinked enemy, or to startX for a linked one.
                  this.glideTicks = 0;
                  this.gliding = false;
                  ++this.pathId;
                  this.startPath(this.pathId);
                  this.stepX = 0;
                  this.stepY = 0;
                  if(this.customData[2] < 0) {
                     this.posX = (short)(GameState.cameraX + 192);
                  } else {
                     this.posX = (short)this.startX;
                  }

                  return true;
               }

               ++this.glideTicks;
               if(this.reverse) {
                  // A step of 0 is recomputed each tick, so a distance under 16 never moves. Y
                  // aims at returnScreenY, which holds the saved screen-relative y.
                  if(this.stepX == 0) {
                     // For example, cameraX 0 and posX 32 give a step of (192 - 32) / 16 = 10 per
                     // tick.
                     this.stepX = (GameState.cameraX + 192 - this.posX) / 16;
                  }

                  if(this.stepY == 0) {
                     this.stepY = (this.returnScreenY - (this.posY - GameState.cameraY)) / 16;
                  }
               } else {
                  if(this.stepX == 0) {
                     this.stepX = (this.startX - this.posX) / 16;
                  }

                  if(this.stepY == 0) {
                     this.stepY = (this.returnScreenY - (this.posY - GameState.cameraY)) / 16;
                  }
               }

               this.posX += this.stepX;
               this.posY += this.stepY;
            } else if(this.hasFlag(1024)) {
               // On path 0 the first script must finish before path 1 starts. The position on
               // screen at that moment becomes the glide target for later phases.
               if(this.pathId <= 0) {
                  if(this.advanceScript(true)) {
                     this.startPath((byte)1);
                     this.returnScreenY = (short)(this.posY - GameState.cameraY);
                     this.returnScreenX = (short)(this.posX - GameState.cameraX);
                  }
               } else {
                  this.advanceScript(true);
               }
            }

            this.updateHitBox();
            // Contact with the hero, while hitBox[0] and hitBox[2] differ and type flag 1 is set,
            // costs this enemy 3 (applied as -1). Unless Hero.attackActive is set, it also empties
            // fedAmount and takes the hero's full stats[1] from its health.
            if(GameState.hero.state != 1 && this.hitBox[0] - this.hitBox[2] != 0 && this.hasTypeFlag(1) && this.collidesWith(GameState.hero)) {
               this.adjustHealth(-3);
               if(Hero.attackActive) {
                  return true;
               }

               ScreenManager.fedAmount -= ScreenManager.fedAmount;
               GameState.hero.adjustHealth(-GameState.hero.stats[1]);
            }

            // While the hero's shake is active and this enemy is in range on screen, each tick
            // costs it 5, applied as -2.
            if(Hero.shakeActive && this.stats[0] > 0 && Hero.inRange(this.posX - GameState.cameraX, this.posY - GameState.cameraY)) {
               this.adjustHealth(-5);
            }
         }
      }

      return true;
   }

   /**
    * Activating a linked enemy activates its anchor in customData[2] first.
    */
   @Override
   public final void markActive() {
      if(this.customData[2] >= 0) {
         GameState.actors[this.customData[2]].markActive();
      }

      this.addFlags(4096);
   }

   @Override
   public final void onStateChange() {
      this.setFrame(LookupTables.defaultTable[this.state][0]);
   }

   /**
    * On the action frame of action 3 it plays the defeat sound, notifies the plugin host and adds
    * a type 0 shake lasting 120 / normalFrameMillis frames, 4 at the default 30.
    */
   @Override
   public final void onFrameEnd() {
      if(this.isActionFrame() && this.getAction() == 3) {
         this.getFrameLength();
         MusicManager.soundsManager.playSound(MessageType.bossDefeated);
         com.yc.framework.plugin.core.PluginHost.notifyEvent();
         GameState.addScreenEffect(new int[]{0, 120 / GameState.normalFrameMillis, 20, 0});
      }

      // Set on every call, whatever the action: 200 ticks of hero invulnerability and draw
      // priority 0.
      GameState.hero.setInvulnTicks((short)200);
      this.drawPriority = 0;
      // When a stepped sequence finishes, score and pending experience gain stats[11], the hero
      // state and particle slots 0 to 299 are cleared, and the enemy retires after any respawns.
      if(this.stepCount > 0 && this.isFrameFinished()) {
         GameState.score += this.stats[11];
         GameState.hero.pendingExperience += this.stats[11];
         Hero.clearState();
         GameState.clearLowParticles();
         // Respawns copies of the actors in slots customData[23] through [24], offset by
         // randomByte(200) - 100 in x and randomByte(150) - 75 in y. The range is then set to -1
         // so this happens only once.
         if(this.customData[23] > 0 && this.customData[24] > 0 && this.customData[24] >= this.customData[23]) {
            for(int i = this.customData[23]; i <= this.customData[24]; ++i) {
               if(GameState.actors[i] != null) {
                  Sprite spawned = GameState.spawnObject(GameState.actors[i], (short)(this.posX + GraphicsUtil.randomByte(200) - 100), (short)(this.posY + GraphicsUtil.randomByte(150) - 75));
                  // No free slot: the rest of the range is not respawned either.
                  if(spawned == null) {
                     break;
                  }

                  spawned.addFlags(16);
                  spawned.addFlags(8);
                  spawned.customData[0] = 1;
                  spawned.customData[4] = GameState.actors[i].customData[4];
                  spawned.setFrame(GameState.actors[i].customData[2]);
               }
            }

            this.customData[23] = -1;
            this.customData[24] = -1;
         }

         // customData[22] > 0 marks a final enemy: 100 frames of ending countdown and slow motion
         // follow.
         if(this.customData[22] > 0) {
            GameState.endingCountdown = true;
            GameState.endingTimer = 100;
            GameState.startSlowMotion();
         }

         this.retire();
      }

   }
}
