/*
 * Drives category 109 actors, which move around until they touch the hero. On contact it adds
 * customData[1] to crystals, plays a sound, may pass an item to the hero, advances a frame and
 * then rides on the hero until that frame finishes and it retires. applyData unpacks six data
 * values. updateState handles the collected state first, then contact, then movement by magnet, by
 * script, by a damped chase, or by a diagonal bounce that turns at the screen edges. Other
 * categories get only the parent data and an updateState that does nothing.
 */
package com.app.render;

import javax.microedition.lcdui.Graphics;

import com.app.audio.MusicManager;
import com.app.audio.MessageType;

public final class PatrolActor extends Sprite {
   /**
    * Bounce speeds in pixels per tick, shared by every instance: 3 sideways, 6 up, 4 down.
    */
   public static int speedX = 3;
   public static int speedUp = 6;
   public static int speedDown = 4;
   private int moveTimer;
   /**
    * Edge turns allowed before the bounce stops turning; a positive customData[3] from the data
    * replaces the default 5.
    */
   private int maxTurns = 5;

   @Override
   public final void render(Graphics g, int x, int y) {
      super.render(g, x, y);
   }

   /**
    * Only category 109 unpacks extra data; six shorts are copied from offset 15 of the record.
    */
   @Override
   public final void applyData(short[] data) {
      super.applyData(data);
      switch(this.category) {
      case 109:
         this.customData = new short[6];
         System.arraycopy(data, 15, this.customData, 0, 6);
         // scriptId starts as the first data value, the same as customData[0], and is replaced by
         // customData[4] unless that is -1.
         this.scriptId = data[15];
         // customData[1], the amount added to crystals on contact, starts at 0 here.
         this.customData[1] = 0;
         if(this.customData[4] != -1) {
            this.scriptId = this.customData[4];
         }

         if(this.customData[3] > 0) {
            this.maxTurns = this.customData[3];
         }

         // customData[3] becomes the turn counter once its data value has been copied to maxTurns.
         this.customData[3] = 0;
         if(this.customData[2] != -1) {
            this.setFrame(this.customData[2]);
         }
      default:
      }
   }

   @Override
   public final boolean updateState() {
      switch(this.category) {
      case 109:
         // Flag 64 marks a collected actor: it follows the hero and retires when its frame
         // finishes.
         if(this.hasFlag(64)) {
            this.posX = GameState.hero.posX;
            this.posY = GameState.hero.posY;
            if(this.isFrameFinished()) {
               this.clearFlags(64);
               this.retire();
            }
            break;
         }

         // On contact, customData[0] of 0 only plays the sound, and 1 also hands the item numbered
         // customData[2] to the hero. The frame advances, stepCount is set to -1 and flag 64 is
         // set.
         if(this.collidesWith(GameState.hero)) {
            GameState.crystals += this.customData[1];
            if(this.customData[0] == 0) {
               MusicManager.soundsManager.playSound(MessageType.itemCollected);
            } else if(this.customData[0] == 1) {
               MusicManager.soundsManager.playSound(MessageType.itemCollected);
               GameState.hero.collectPickup(this.customData[2]);
            }

            this.setFrame((short)(this.frame + 1));
            this.moveTimer = this.posY - GameState.cameraY;
            this.stepCount = -1;
            this.addFlags(64);
            break;
         }

         movement: {
            // With the magnet on, x closes a sixteenth of the gap plus 1: a gap of 50 moves 4, and
            // -50 moves (-50 >> 4) - 1 = -5. Within 2 pixels in x, or 4 in y, it snaps to the
            // hero.
            if(GameState.hero.pickupMagnet) {
               // drift towards the player
               int dx = GameState.hero.posX - this.posX;
               int dy = GameState.hero.posY - this.posY;
               if(dx <= 2 && dx >= -2) {
                  this.posX = GameState.hero.posX;
               } else {
                  this.posX += dx > 0 ? (dx >> 4) + 1 : (dx >> 4) - 1;
               }

               if(dy <= 4 && dy >= -4) {
                  this.posY = GameState.hero.posY;
               } else {
                  // The y step has scrollSpeed subtracted or added to offset the map's scroll.
                  this.posY += dy > 0 ? (dy + 15 >> 4) - GameState.scrollSpeed + 1 : (dy >> 4) + GameState.scrollSpeed - 1;
               }
            } else {
               // customData[5] > 0 makes it drift with the map scroll.
               if(this.customData[5] > 0) {
                  this.posY += GameState.scrollSpeed;
               }

               // Mode 0 runs its script each tick and chases the hero once scriptId is negative. A
               // gap beyond 60 is set to 20, and dy is held to ±40; a quarter is then moved,
               // rounded away from zero. A gap of 50 moves 53 >> 2 = 13, a gap of 100 only 5, and
               // -10 moves -13 >> 2 = -4.
               if(this.customData[0] == 0) {
                  this.advanceScript(false);
                  if(this.scriptId >= 0) {
                     break movement;
                  }

                  int dx = GameState.hero.posX - this.posX;
                  int dy = GameState.hero.posY - this.posY;
                  if(dx > 60) {
                     dx = 20;
                  }

                  if(dx < -60) {
                     dx = -20;
                  }

                  if(dy > 40) {
                     dy = 40;
                  }

                  if(dy < -40) {
                     dy = -40;
                  }

                  int base = this.posX;
                  if(dx > 0) {
                     dx += 3;
                     dx >>= 2;
                  } else {
                     dx -= 3;
                     dx >>= 2;
                  }

                  this.posX = (short)(base + dx);
                  base = this.posY;
                  if(dy > 0) {
                     dy += 3;
                     dy >>= 2;
                  } else {
                     dy -= 3;
                     dy >>= 2;
                  }

                  this.posY = (short)(base + dy);
               }

               // Mode 1 runs the script while scriptId is positive. After that it picks a
               // direction from 5 to 8 at random once and bounces.
               if(this.customData[0] == 1) {
                  if(this.scriptId > 0) {
                     this.advanceScript(false);
                  } else {
                     if(!this.active) {
                        this.counter = GraphicsUtil.randomInRange(5, 8);
                        this.active = true;
                     }

                     // move diagonally, turning at the screen edges at most maxTurns times
                     switch(this.counter) {
                     case 5:
                        this.posX = (short)(this.posX + speedX);
                        this.posY = (short)(this.posY - speedUp);
                        // After maxTurns turns the actor keeps going in its last direction without
                        // turning.
                        if(this.customData[3] >= this.maxTurns) {
                           break;
                        }

                        // Direction 5 (up-right) turns to 6 at screen x 372 and to 7 at the top
                        // edge. A corner hit counts two turns and the later check decides the
                        // direction.
                        if(this.posX - GameState.cameraX >= 372) {
                           this.counter = 6;
                           ++this.customData[3];
                        }

                        if(this.posY - GameState.cameraY <= 0) {
                           this.counter = 7;
                           ++this.customData[3];
                           break;
                        }
                        break;
                     case 6:
                        this.posX = (short)(this.posX - speedX);
                        this.posY = (short)(this.posY - speedUp);
                        if(this.customData[3] >= this.maxTurns) {
                           break;
                        }

                        if(this.posX - GameState.cameraX <= 12) {
                           this.counter = 5;
                           ++this.customData[3];
                        }

                        if(this.posY - GameState.cameraY <= 60) {
                           this.counter = 8;
                           ++this.customData[3];
                           break;
                        }
                        break;
                     case 7:
                        this.posX = (short)(this.posX + speedX);
                        this.posY = (short)(this.posY + speedDown);
                        if(this.customData[3] >= this.maxTurns) {
                           break;
                        }

                        if(this.posX - GameState.cameraX >= 372) {
                           this.counter = 8;
                           ++this.customData[3];
                        }

                        if(this.posY - GameState.cameraY >= 580) {
                           this.counter = 5;
                           ++this.customData[3];
                           break;
                        }
                        break;
                     case 8:
                        this.posX = (short)(this.posX - speedX);
                        this.posY = (short)(this.posY + speedDown);
                        if(this.customData[3] >= this.maxTurns) {
                           break;
                        }

                        if(this.posX - GameState.cameraX <= 12) {
                           this.counter = 7;
                           ++this.customData[3];
                        }

                        if(this.posY - GameState.cameraY >= 580) {
                           this.counter = 6;
                           ++this.customData[3];
                           break;
                        }
                     }
                  }
               }
            }
         }

         // The hit box is refreshed after movement, but not in the collected or contact branches,
         // which break out of the switch first.
         this.updateHitBox();
      default:
      }

      return true;
   }
}
