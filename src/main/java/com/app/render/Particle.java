/*
 * Drives bullets and similar short-lived sprites from rows of AnimData.bulletGroups: spawnGroup
 * and spawnChildGroup build them, register each with GameState.addParticle and keep the returned
 * handle. Each tick, update waits out delay, then advances the animation. It then either lets an
 * auto-fire particle spawn an object, releases the particle once it leaves the widened view, or
 * runs two states: 1 moves and checks hits, 2 holds the end frame until ready and then releases.
 * Friendly particles hit actors with type flag 1, others hit the hero, and mirrored ones instead
 * cancel particles of the opposite side. release nulls the working arrays and returns the handle
 * to GameState.releaseParticle.
 */
package com.app.render;

import javax.microedition.lcdui.Graphics;

public final class Particle {
    /**
     * 1 while flying and checking hits, 2 while the end frame plays; update only acts on these two
     * values.
     */
    public short state;
    /**
     * Chooses which side checkCollisions hits and, in spawnGroup, whether 499 rather than 299 is
     * given to addParticle.
     */
    private boolean friendly;
    /**
     * Sprite that spawned the group; its stats[4] is added to damage and, under flag 4, it carries
     * the particle.
     */
    private Sprite owner;
    /**
     * Value returned by GameState.addParticle, passed back by release.
     */
    public short handle;
    /**
     * For kind 5, the point that move eases toward; targetY is kept with cameraY subtracted and
     * gets the current cameraY added back each tick, so the target scrolls with the camera.
     */
    public int targetX;
    public int targetY;
    public int targetDist;
    private Animation animation;
    /**
     * Animation cursor handed to Animation.nextFrame; entry 0 is passed with frame to draw,
     * getFrameBox and the key-frame calls. setFrame zeroes both entries.
     */
    private byte[] animState;
    public short kind;
    /**
     * startFrame is the flying frame and endFrame the ending one; setFrame switches between them.
     */
    public short startFrame;
    public short endFrame;
    public short frame;
    /**
     * World box as left, top, right, bottom, rebuilt by updateBox from the frame box plus
     * position; edges count as inside in the overlap tests.
     */
    public short[] bounds;
    /**
     * Per-tick velocity added to position, then increased by accelX and accelY; the spawn code
     * stores short-cast values.
     */
    public int velX;
    public int velY;
    public short accelX;
    public short accelY;
    public short childId;
    /**
     * Offset from the owner (for kind 6, from a camera-based point) used at spawn and, under flag
     * 4, on every tick.
     */
    public short baseX;
    public short baseY;
    public short posX;
    public short posY;
    /**
     * Bits from entry[11]: 1 makes a ready particle switch to its end frame instead of releasing,
     * 2 keeps it flying after hits and sends it back from state 2 to state 1, 4 pins it to the
     * owner, 16 stops a ready particle from ending or auto-firing in state 1.
     */
    public short flags;
    /**
     * Ticks since the last setFrame; update adds one before animating, so isReady can be true at
     * the earliest one tick after a frame change.
     */
    public short idleTicks;
    public short damage;
    /**
     * Ticks to wait before acting; update, move and draw each count it down while it is positive.
     */
    public short delay;
    /**
     * Set by spawnGroup for PathEnemy owners of group 76; such particles skip the view check and
     * the hit tests.
     */
    public boolean autoFire;

    /**
     * Set for kind 1; move then uses homingMode and homingTicks instead of the plain path.
     */
    private boolean homing;

    /**
     * True once update has ticked at least once since setFrame and both animState entries are zero
     * again. animState must still be set, so this is only valid before release.
     */
    public final boolean isReady() {
        return this.idleTicks > 0 && this.animState[0] == 0 && this.animState[1] == 0;
    }

    /**
     * Box test against other.hitBox with inclusive edges. Example: bounds left 100 and hitBox
     * right 60 miss normally, but with the widening 100 <= 110 passes.
     */
    private boolean overlaps(Sprite other) {
        // An active item timer widens the hit area by 50 on every side
        if (other instanceof Hero && Hero.itemTimers[6] > 0) {
            return this.bounds[0] <= other.hitBox[2] + 50 && other.hitBox[0] - 50 <= this.bounds[2] &&
                    this.bounds[1] <= other.hitBox[3] + 50 && other.hitBox[1] - 50 <= this.bounds[3];
        } else {
            return this.bounds[0] <= other.hitBox[2] && other.hitBox[0] <= this.bounds[2] &&
                    this.bounds[1] <= other.hitBox[3] && other.hitBox[1] <= this.bounds[3];
        }
    }

    /**
     * The same inclusive test against another particle's bounds, never widened.
     */
    private boolean overlapsBox(short[] box) {
        return this.bounds[0] <= box[2] && box[0] <= this.bounds[2] &&
                this.bounds[1] <= box[3] && box[1] <= this.bounds[3];
    }

    /**
     * One game tick. Delay comes first, then idleTicks and the animation, so isReady sees the
     * frame just advanced; auto-fire particles skip the view check and the state logic.
     */
    public final void update() {
        if (this.delay > 0) {
            this.delay--;
            // While waiting, the particle only drifts by the scroll speed and keeps its box
            // current, without animating.
            this.posY += GameState.scrollSpeed;
            this.updateBox();
        } else {
            this.idleTicks++;
            this.animate();
            // Waits for a ready animation without flag 16, then asks GameState.spawnObject for an
            // object based on the current scene's mainActor at this position; on null it tries
            // again next tick, otherwise it sets up the spawn and releases itself.
            if (this.autoFire) {
                if (!this.hasFlag(16) && this.isReady()) {
                    Sprite spawned;
                    if ((spawned = GameState.spawnObject(GameState.currentScene.mainActor,
                            this.posX, this.posY)) != null) {
                        spawned.addFlags(16);
                        spawned.addFlags(8);
                        spawned.customData[1] = 10;
                        spawned.customData[0] = 0;
                        spawned.scriptId = 0;
                        spawned.setFrame((short)2);
                        spawned.customData[1] = 20;
                        this.release();
                    }

                }
            } else if (!GraphicsUtil.rectsIntersect(this.bounds, new int[]{GameState.viewRect[0], GameState.viewRect[1] - 640,
                    GameState.viewRect[2], GameState.viewRect[3]})) {
                this.release();
            } else {
                switch (this.state) {
                    // Flying state.
                    case 1:
                        // Shake cancels non-friendly particles near the hero in screen
                        // coordinates: flag 2 ones vanish at once, the rest switch to the end
                        // frame. Returning skips movement for this tick.
                        if (Hero.shakeActive && !this.friendly && Hero.inRange(this.posX - GameState.cameraX, this.posY - GameState.cameraY)) {
                            if (this.hasFlag(2)) {
                                this.release();
                            } else {
                                this.setFrame(this.endFrame);
                                this.state = 2;
                            }
                            return;
                        }
                        // Animation finished: flag 1 switches to the end frame, otherwise an
                        // optional child group is spawned at this position before release.
                        if (!this.hasFlag(16) && this.isReady()) {
                            if (this.hasFlag(1)) {
                                this.setFrame(this.endFrame);
                                this.state = 2;
                            } else {
                                if (this.childId > 0) {
                                    // childId picks a row of AnimData.childGroups whose first
                                    // value is the bullet group id.
                                    this.spawnChildGroup(AnimData.childGroups[this.childId][0][0]);
                                }
                                this.release();
                            }
                           return;
                        }

                        // Only reached while ready if flag 16 is set, since otherwise the branch
                        // above returned; flag 1 then restarts the flying frame so it loops.
                        if (this.hasFlag(1) && this.isReady()) {
                            this.setFrame(this.startFrame);
                        }

                        // Position and box are updated before the hit test, so collisions use this
                        // tick's position.
                        this.move();
                        this.checkCollisions();
                        break;

                    // Ending state.
                    case 2:
                        // Flag 2 particles go straight back to flying; setFrame clears idleTicks,
                        // so isReady below is false and no release happens this tick.
                        if (this.hasFlag(2)) {
                            this.setFrame(this.startFrame);
                            this.state = 1;
                        }

                        // Releases once the end animation is ready; until then it only hits on key
                        // frames of that animation.
                        if (this.isReady()) {
                            this.release();
                        } else if (this.animation != null && this.animation.isKeyFrame(this.frame, this.animState[0])) {
                            this.checkCollisions();
                        }
                }

            }
        }
    }

    /**
     * Picks targets by side: friendly non-mirrored particles test every drawn actor with type flag
     * 1, other non-mirrored ones only the hero. Mirrored ones scan particle slots 499 down to 0
     * and push overlapping particles of the opposite side into their end state.
     */
    private void checkCollisions() {
        int index;
        if (this.friendly) {
            if (this.mirrored) {
                for(index = 499; index >= 0; --index) {
                    // The endFrame check skips particles already ending; calling setFrame on them
                    // again would restart their end animation on every tick they overlap.
                    if (GameState.particles[index] != null && !GameState.particles[index].friendly && this.overlapsBox(GameState.particles[index].bounds) && GameState.particles[index] != this && GameState.particles[index].frame != GameState.particles[index].endFrame) {
                        GameState.particles[index].setFrame(GameState.particles[index].endFrame);
                        GameState.particles[index].state = 2;
                    }
                }

            } else {
                for(index = GameState.drawCount - 1; index >= 0; --index) {
                    Sprite candidate;
                    if ((candidate = GameState.actors[GameState.drawOrder[index]]).hasTypeFlag(1) && this.overlaps(candidate)) {
                        this.attackTarget(candidate);
                    }
                }
            }
        } else if (this.mirrored) {
            // The same scan for a non-friendly mirrored particle, which cancels overlapping
            // friendly particles.
            for(index = 499; index >= 0; --index) {
                if (GameState.particles[index] != null && GameState.particles[index].friendly && this.overlapsBox(GameState.particles[index].bounds) && GameState.particles[index] != this && GameState.particles[index].frame != GameState.particles[index].endFrame) {
                    GameState.particles[index].setFrame(GameState.particles[index].endFrame);
                    GameState.particles[index].state = 2;
                }
            }

        } else if (this.overlaps(GameState.hero)) {
            this.attackTarget(GameState.hero);
        }
    }

    /**
     * Applies one hit. Targets in state 1 or still in their delay are ignored. While
     * Hero.attackActive the hero takes no damage and the particle ends unless it has flag 2; other
     * targets lose damage from health.
     */
    private void attackTarget(Sprite target) {
        if (target.state != 1 && target.delay <= 0) {
            if (target instanceof Hero) {
                // Rechecks the plain or widened box against GameState.hero; the else branch
                // applies the same rules when this check fails.
                if (this.overlaps(GameState.hero)) {
                    if (Hero.attackActive) {
                        if (!this.hasFlag(2)) {
                            this.setFrame(this.endFrame);
                            this.state = 2;
                        }

                        return;
                    }

                    // fedAmount is spent first at 30 per damage point, and only what it could not
                    // cover reaches health. Example: fedAmount 40 and damage 3 leaves -50, so
                    // health changes by -50/30 = -1 (integer division truncates toward zero).
                    if (ScreenManager.fedAmount > 0) {
                        ScreenManager.fedAmount -= this.damage * 30;
                        // hurtFxActive is raised when fedAmount absorbs a hit, healFxActive
                        // whenever health is reduced.
                        Hero.hurtFxActive = true;
                        if (ScreenManager.fedAmount <= 0) {
                            target.adjustHealth(ScreenManager.fedAmount / 30);
                            // Clears the negative remainder so fedAmount never stays below zero.
                            ScreenManager.fedAmount = 0;
                            Hero.healFxActive = true;
                        }
                    } else {
                        target.adjustHealth(-this.damage);
                        Hero.healFxActive = true;
                    }
                } else {
                    if (Hero.attackActive) {
                        if (!this.hasFlag(2)) {
                            this.setFrame(this.endFrame);
                            this.state = 2;
                        }

                        return;
                    }

                    if (ScreenManager.fedAmount > 0) {
                        ScreenManager.fedAmount -= this.damage * 30;
                        Hero.hurtFxActive = true;
                        if (ScreenManager.fedAmount <= 0) {
                            target.adjustHealth(ScreenManager.fedAmount / 30);
                            ScreenManager.fedAmount = 0;
                            Hero.healFxActive = true;
                        }
                    } else {
                        target.adjustHealth(-this.damage);
                        Hero.healFxActive = true;
                    }
                }
            } else {
                // A Monster whose customData[18] holds slotIndex + 1 takes no damage and, by
                // returning here, does not end the particle.
                if (target instanceof Monster && target.customData[18] == target.slotIndex + 1) {
                    return;
                }

                target.adjustHealth(-this.damage);
            }

            // After a hit the particle ends unless it is already ending or flag 2 lets it pass
            // through and hit again.
            if (this.state != 2 && !this.hasFlag(2)) {
                this.setFrame(this.endFrame);
                this.state = 2;
            }

        }
    }

    /**
     * Restarts the animation at frame; zeroing idleTicks keeps isReady false until the next
     * update.
     */
    private final void setFrame(short frame) {
        this.frame = frame;
        this.animState[0] = this.animState[1] = 0;
        this.idleTicks = 0;
    }

    /**
     * Draws at position minus camera; while delay is positive it counts delay down instead, so a
     * waiting particle is not drawn. onKeyFrame runs on each drawn key frame.
     */
    public final void draw(Graphics g) {
        if (delay > 0) {
            delay--;
        } else {
            animation.draw(g, frame, animState[0], posX - GameState.cameraX, posY - GameState.cameraY, false);
            if (animation.isKeyFrame(frame, animState[0])) {
                animation.onKeyFrame(frame, animState[0]);
            }
        }
    }

    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public boolean mirrored = false;
    public boolean rotating = false;
    public boolean solid = false;
    public boolean blocking = false;
    public boolean hurtsPlayer = false;
    public boolean visible = false;

    public byte layer = 0;
    public byte group = 0;

    /**
     * After this the particle must not be updated, moved or drawn, since animState, animation and
     * bounds are null.
     */
    public final void release() {
        this.animState = null;
        this.animation = null;
        this.bounds = null;
        this.homingMode = 0;
        this.homingTicks = 0;
        this.homing = false;
        GameState.releaseParticle(this.handle);
    }

    /**
     * Moves one tick. Homing particles steer at the hero while homingMode is nonzero and fly
     * straight once it drops to 0; the others follow the owner under flag 4, integrate velocity,
     * or for kind 5 ease toward the target. bounds is refreshed at the end.
     */
    public final void move() {
        if (this.delay > 0) {
            --this.delay;
            this.posY += GameState.scrollSpeed;
            this.updateBox();
        } else {
            if (this.homing) {
                // Steers toward the player until it passes the player's height or the timer runs out
                --this.homingTicks;
                if (this.homingMode == 1) {
                    if (this.posY > GameState.hero.posY) {
                        this.homingMode = 0;
                    }
                } else if (this.homingMode == 2 && this.posY < GameState.hero.posY) {
                    this.homingMode = 0;
                }

                if (this.homingTicks <= 0) {
                    this.homingTicks = 0;
                    this.homingMode = 0;
                }

                if (this.homingMode == 0) {
                    // Straight flight after homing ends moves twice the velocity per tick.
                    this.posX += this.velX * 2;
                    this.posY += this.velY * 2;
                    this.velX += this.accelX;
                    this.velY += this.accelY;
                } else {
                    // On the hero's exact row the previous velocity is kept and no direction is
                    // computed.
                    if (this.posY != GameState.hero.posY) {
                        // Vector from hero to particle scaled to length 5 and floored. Example:
                        // particle at (100, 200), hero at (100, 300): distance 100, dirX 0, dirY
                        // -5.
                        float dirX = (float) ((this.posX - GameState.hero.posX) * 5
                                / Math.sqrt((this.posY - GameState.hero.posY) * (this.posY - GameState.hero.posY)
                                + (this.posX - GameState.hero.posX) * (this.posX - GameState.hero.posX)));
                        float dirY = (float) ((this.posY - GameState.hero.posY) * 5
                                / Math.sqrt((this.posY - GameState.hero.posY) * (this.posY - GameState.hero.posY)
                                + (this.posX - GameState.hero.posX) * (this.posX - GameState.hero.posX)));
                        this.velX = (short)((int)Math.floor(dirX));
                        this.velY = (short)((int)Math.floor(dirY));
                        // These tests flip any component that points away from the hero, so the
                        // velocity ends up aimed at it. In the example velY -5 with the particle
                        // above the hero becomes 5, moving it down.
                        if ((this.velY <= 0 || this.posY >= GameState.hero.posY) && (this.velY >= 0 || this.posY <= GameState.hero.posY)) {
                            this.velY = -this.velY;
                        }

                        if ((this.velX <= 0 || this.posX >= GameState.hero.posX) && (this.velX >= 0 || this.posX <= GameState.hero.posX)) {
                            this.velX = -this.velX;
                        }
                    }

                    // Steering moves one velocity step per tick, half the straight-flight rate.
                    this.posX += this.velX;
                    this.posY += this.velY;
                    this.velX += this.accelX;
                    this.velY += this.accelY;
                }
            } else {
                int distX;
                int distY;
                if (this.kind != 5) {
                    if (this.hasFlag(4)) {
                        this.posX = (short)(this.owner.posX + this.baseX);
                        this.posY = (short)(this.owner.posY + this.baseY);
                    } else {
                        // Position uses the velocity before acceleration is added, so the first
                        // tick moves exactly the spawn velocity.
                        this.posX += this.velX;
                        this.posY += this.velY;
                        this.velX += this.accelX;
                        this.velY += this.accelY;
                    }
                } else {
                    // Eases toward the target by an eighth of the remaining distance per tick
                    distX = this.targetX - this.posX;
                    // Target y is stored without the camera, so cameraY is added back here.
                    distY = this.targetY + GameState.cameraY - this.posY;
                    // Coming within 4 horizontally and 30 vertically starts the end state;
                    // movement still happens this tick.
                    if (Math.abs(distX) <= 4 && Math.abs(distY) <= 30) {
                        this.setFrame(this.endFrame);
                        this.state = 2;
                    }

                    // Inside a 30 by 40 window the particle jumps onto the target instead of
                    // easing.
                    if (Math.abs(distX) <= 30 && Math.abs(distY) <= 40) {
                        this.posX = (short)this.targetX;
                        this.posY = (short)((short)this.targetY + GameState.cameraY);
                    } else {
                        short step;
                        if (distX > 0) {
                            // Adding 7 before the shift rounds the step away from zero: distX 100
                            // gives 107 >> 3 = 13, distX -100 gives -107 >> 3 = -14.
                            step = (short)((distX += 7) >> 3);
                        } else {
                            step = (short)((distX -= 7) >> 3);
                        }

                        this.posX += step;
                        if (distY > 0) {
                            step = (short)((distY += 7) >> 3);
                        } else {
                            step = (short)((distY -= 7) >> 3);
                        }

                        this.posY += step;
                    }
                }
            }
            updateBox();
        }
    }

    /**
     * Skips animating while frame is negative, which happens when flag 1 starts a particle at
     * startFrame - 1 with startFrame 0.
     */
    public final void animate() {
        if (this.frame >= 0) {
            this.animation.nextFrame(this.frame, this.animState);
        }
    }

    /**
     * getFrameBox writes the frame's box relative to the sprite, and adding position turns it into
     * world coordinates. bounds must already be allocated.
     */
    private final void updateBox() {
        this.animation.getFrameBox(this.frame, this.animState[0], this.bounds);
        this.bounds[0] += this.posX;
        this.bounds[1] += this.posY;
        this.bounds[2] += this.posX;
        this.bounds[3] += this.posY;
    }

    /**
     * Homing countdown and mode for kind 1: mode 1 started above the hero, 2 below it, 0 means
     * straight flight.
     */
    private int homingTicks = 0;
    private int homingMode = 0;

    // Spawns the follow-up group at this sprite's position on behalf of the same owner
    private void spawnChildGroup(short id) {
        short[][] entries = AnimData.bulletGroups[id];
        int angle = -1;

        // Works like spawnGroup except that children are never friendly, always get 299 from
        // addParticle and start at this particle's position; owner and the damage bonus still come
        // from the owner.
        for (short index = 0; index < entries.length; ++index) {
            short[] entry = entries[index];
            Particle child = new Particle();
            child.owner = this.owner;
            child.friendly = false;
            child.animation = GameUtil.chunkHeaders[entry[1]];
            child.damage = (short)(entry[3] + this.owner.stats[4]);
            child.startFrame = entry[2];
            child.endFrame = entry[6];
            child.delay = entry[12];
            child.baseX = entry[9];
            child.baseY = entry[10];
            child.accelX = entry[7];
            child.accelY = entry[8];
            child.flags = entry[11];
            child.childId = entry[13];
            child.frame = (short) ((child.flags & 1) == 0 ? child.startFrame : child.startFrame - 1);
            child.mirrored = (entry[11] & 32) != 0;
            child.rotating = (entry[11] & 16) != 0;
            child.solid = (entry[11] & 8) != 0;
            child.blocking = (entry[11] & 4) != 0;
            child.hurtsPlayer = (entry[11] & 2) != 0;
            child.visible = (entry[11] & 1) != 0;

            child.state = 1;
            child.animState = new byte[2];
            child.handle = (short)GameState.addParticle(child, 299);
            child.kind = entry[0];
            switch (entry[0]) {
                case 0:
                    child.posX = (short)(child.baseX + this.posX);
                    child.posY = (short)(child.baseY + this.posY);
                    child.velX = (short)GraphicsUtil.cosScaled(entry[5], entry[4]);
                    child.velY = (short)GraphicsUtil.sinScaled(entry[5], entry[4]);
                    child.velY += GameState.scrollSpeed;
                    break;
                case 1:
                    child.posX = (short)(child.baseX + this.posX);
                    child.posY = (short)(child.baseY + this.posY);
                    angle = angle < 0 ? GraphicsUtil.computeAngle(GameState.hero.posX - child.posX, GameState.hero.posY - child.posY - 60) : angle;
                    child.velX = entry[5];
                    child.velY = entry[5];
                    child.targetDist = entry[5];
                    child.homing = true;
                    if (child.posY > GameState.hero.posY) {
                        child.homingMode = 2;
                    } else {
                        child.homingMode = 1;
                    }

                    child.homingTicks = 20;
                    break;
                case 5:
                    child.posX = (short)(child.baseX + this.posX);
                    child.posY = (short)(child.baseY + this.posY);
                    child.velX = (short)GraphicsUtil.cosScaled(entry[5], entry[4]);
                    child.velY = (short)GraphicsUtil.sinScaled(entry[5], entry[4]);
                    child.velY += GameState.scrollSpeed;
                    if (this.owner == GameState.hero) {
                        child.targetX = child.posX;
                        child.targetY = child.posY - GameState.cameraY - 500;
                    } else {
                        // Aims at the nearest enemy within 640
                        int nearest = 640;

                        for (int i = GameState.drawCount - 1; i >= 0; --i) {
                            Sprite candidate = GameState.actors[GameState.drawOrder[i]];
                            if (candidate.hasTypeFlag(1) && GameState.gameState != 11) {
                                int dx = Math.abs(child.posX - candidate.posX);
                                int dy = Math.abs(child.posY - candidate.posY);
                                int distance = (int)Math.sqrt(dx * dx + dy * dy);
                                if (distance < nearest) {
                                    child.targetX = candidate.posX;
                                    child.targetY = candidate.posY - GameState.cameraY;
                                    nearest = distance;
                                }
                            } else if (child.targetX == 0 && child.targetY == 0) {
                                child.targetX = child.posX;
                                child.targetY = child.posY - GameState.cameraY - 640;
                            }
                        }

                        if (GameState.drawCount <= 1) {
                            child.targetX = child.posX;
                            child.targetY = child.posY - GameState.cameraY - 640;
                        }
                    }
                    break;
                case 6:
                    child.posX = (short)(child.baseX + GameState.cameraX + 192);
                    child.posY = (short)(child.baseY + GameState.cameraY + 320);
                    child.velX = (short)GraphicsUtil.cosScaled(entry[5], entry[4]);
                    child.velY = (short)GraphicsUtil.sinScaled(entry[5], entry[4]);
                    child.velY += GameState.scrollSpeed;
                    break;
                default:
                    break;
            }

            child.bounds = new short[4];
            child.updateBox();
        }
    }

    /**
     * Spawns every entry of animation group id for owner; friendly true makes the sprites friendly.
     * PathEnemy owners with group 76 get auto-fire sprites.
     */
    public static void spawnGroup(Sprite owner, short id, boolean friendly) {
        // Each row is one particle; fields used: 0 kind, 1 index into GameUtil.chunkHeaders, 2
        // start frame, 3 base damage, 4 and 5 initial velocity through cosScaled and sinScaled, 6
        // end frame, 7 and 8 acceleration, 9 and 10 offset, 11 flags, 12 delay, 13 child id.
        short[][] entries = AnimData.bulletGroups[id];
        int angle = -1;

        for (short index = 0; index < entries.length; ++index) {
            short[] entry = entries[index];
            Particle child = new Particle();
            if (owner instanceof PathEnemy && id == 76) {
                child.autoFire = true;
            }
            child.owner = owner;
            child.friendly = friendly;
            child.animation = GameUtil.chunkHeaders[entry[1]];
            child.damage = (short)(entry[3] + owner.stats[4]);
            child.startFrame = entry[2];
            child.endFrame = entry[6];
            child.delay = entry[12];
            child.baseX = entry[9];
            child.baseY = entry[10];
            child.accelX = entry[7];
            child.accelY = entry[8];
            child.flags = entry[11];
            child.childId = entry[13];
            // Flag 1 starts the particle one frame before startFrame.
            child.frame = (short) ((child.flags & 1) == 0 ? child.startFrame : child.startFrame - 1);
            // The six booleans copy bits 32 down to 1 of entry[11].
            child.mirrored = (entry[11] & 32) != 0;
            child.rotating = (entry[11] & 16) != 0;
            child.solid = (entry[11] & 8) != 0;
            child.blocking = (entry[11] & 4) != 0;
            child.hurtsPlayer = (entry[11] & 2) != 0;
            child.visible = (entry[11] & 1) != 0;

            child.state = 1;
            child.animState = new byte[2];
            // Friendly particles pass 499 and the others 299; the result becomes the handle that
            // release gives back.
            child.handle = (short)GameState.addParticle(child, friendly ? 499 : 299);
            child.kind = entry[0];
            // kind selects the spawn setup; kinds without a case keep position and velocity at 0.
            switch (entry[0]) {
                case 0:
                    child.posX = (short)(child.baseX + owner.posX);
                    child.posY = (short)(child.baseY + owner.posY);
                    child.velX = (short) GraphicsUtil.cosScaled(entry[5], entry[4]);
                    child.velY = (short)GraphicsUtil.sinScaled(entry[5], entry[4]);
                    child.velY += GameState.scrollSpeed;
                    break;
                case 1:
                    child.posX = (short)(child.baseX + owner.posX);
                    child.posY = (short)(child.baseY + owner.posY);
                    angle = angle < 0 ? GraphicsUtil.computeAngle(GameState.hero.posX - child.posX, GameState.hero.posY - child.posY - 60) : angle;

                    // Homing bullets start with entry[5] on both axes; move replaces these with a
                    // steered velocity once steering runs.
                    child.velX = entry[5];
                    child.velY = entry[5];
                    child.targetDist = entry[5];
                    child.homing = true;
                    // Mode 2 if spawned below the hero, else 1; homing lasts at most 20 moves.
                    if (child.posY > GameState.hero.posY) {
                        child.homingMode = 2;
                    } else {
                        child.homingMode = 1;
                    }

                    child.homingTicks = 20;
                    break;
                case 5:
                    child.posX = (short)(child.baseX + owner.posX);
                    child.posY = (short)(child.baseY + owner.posY);
                    child.velX = (short)GraphicsUtil.cosScaled(entry[5], entry[4]);
                    child.velY = (short)GraphicsUtil.sinScaled(entry[5], entry[4]);
                    child.velY += GameState.scrollSpeed;
                    // Hero-owned kind 5 bullets head straight up to a point 500 above the spawn.
                    if (owner == GameState.hero) {
                        child.targetX = child.posX;
                        child.targetY = child.posY - GameState.cameraY - 500;
                    } else {
                        // Aims at the nearest enemy within 640
                        int nearest = 640;

                        // Example: type-flag-1 actors 300 and 200 away leave the target on the one
                        // at 200. Non-candidate actors set the point 640 straight up only while no
                        // target is set, and a closer candidate found later still replaces it.
                        for (int i = GameState.drawCount - 1; i >= 0; --i) {
                            Sprite candidate = GameState.actors[GameState.drawOrder[i]];
                            if (candidate.hasTypeFlag(1) && GameState.gameState != 11) {
                                int dx = Math.abs(child.posX - candidate.posX);
                                int dy = Math.abs(child.posY - candidate.posY);
                                int distance = (int)Math.sqrt(dx * dx + dy * dy);
                                if (distance < nearest) {
                                    child.targetX = candidate.posX;
                                    child.targetY = candidate.posY - GameState.cameraY;
                                    nearest = distance;
                                }
                            } else if (child.targetX == 0 && child.targetY == 0) {
                                child.targetX = child.posX;
                                child.targetY = child.posY - GameState.cameraY - 640;
                            }
                        }

                        // With at most one drawn actor the straight-up point always wins, even
                        // over a target found above.
                        if (GameState.drawCount <= 1) {
                            child.targetX = child.posX;
                            child.targetY = child.posY - GameState.cameraY - 640;
                        }
                    }
                    break;
                case 6:
                    // Kind 6 ignores the owner and starts at the offset from the camera position
                    // plus 192, 320.
                    child.posX = (short)(child.baseX + GameState.cameraX + 192);
                    child.posY = (short)(child.baseY + GameState.cameraY + 320);
                    child.velX = (short)GraphicsUtil.cosScaled(entry[5], entry[4]);
                    child.velY = (short)GraphicsUtil.sinScaled(entry[5], entry[4]);
                    child.velY += GameState.scrollSpeed;
                    break;
                default:
                    break;
            }

            // bounds is allocated only once the position is set, so updateBox yields a correct
            // world box from the start.
            child.bounds = new short[4];
            child.updateBox();
        }
    }
}
