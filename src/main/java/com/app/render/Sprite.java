/*
 * Holds a game object's position, animation counters, hit box, movement script and stat block, and
 * drives them frame by frame. A sprite is filled from a short-array record by setup() or copied by
 * cloneAt(). It then takes part in the update loop: updateState() may hand it to the world,
 * advanceAnimation() and updateHitBox() follow the frame data held in GameUtil.chunkHeaders, and
 * performAction() fires frame events. Health reaching zero sets state 1, which plays a sound and
 * makes updateState() report the sprite as finished, and retire() then changes its visibility
 * flags.
 */
package com.app.render;

import com.app.audio.MessageType;
import com.app.audio.MusicManager;
import javax.microedition.lcdui.Graphics;

public class Sprite implements LookupTables {

    /**
     * Copies type, drawing and flag data from source into a new actor placed at (x, y), with no
     * link. The relative box moves by the same amount as the home point: with a source homeX of
     * 100 and relativeBox[0] of 90, a clone at x=150 gets 140. customData is copied into a fresh
     * array so that the two sprites never share it.
     */
    public static final Sprite cloneAt(Sprite source, short x, short y) {
        Sprite clone = GameState.createActor(source.typeId);
        clone.typeId = source.typeId;
        clone.frameSet = source.frameSet;
        clone.category = source.category;
        clone.linkId = -1;
        clone.drawPriority = source.drawPriority;
        clone.flags = source.flags;
        clone.typeFlags = source.typeFlags;

        clone.homeX = x;
        clone.posX = x;
        clone.homeY = y;
        clone.posY = y;
        clone.scriptId = source.scriptId;
        clone.relativeBox = new short[4];
        clone.relativeBox[0] = (short)(source.relativeBox[0] + clone.homeX - source.homeX);
        clone.relativeBox[1] = (short)(source.relativeBox[1] + clone.homeY - source.homeY);
        clone.relativeBox[2] = (short)(source.relativeBox[2] + clone.homeX - source.homeX);
        clone.relativeBox[3] = (short)(source.relativeBox[3] + clone.homeY - source.homeY);

        if (source.customData != null) {
            clone.customData = new short[source.customData.length];
            System.arraycopy(source.customData, 0, clone.customData, 0, source.customData.length);
        }

        // Stats are rebuilt from this sprite's own baseLevel and level rather than copied, so the
        // clone starts at full health.
        clone.recomputeStats();
        // The animation and hit-box arrays exist only for sprites with a frame set, so
        // updateHitBox() may only run after they are allocated.
        if (clone.frameSet > 0) {
            clone.animFrames = new byte[2];
            clone.hitBox = new short[4];
            clone.updateHitBox();
        }

        return clone;
    }
    public static byte globalFlag = 0;
    public short typeId;

    public short frameSet;

    public short frame;

    public short subtype;

    public short category;

    public short homeX;

    public short homeY;

    public short posX;

    public short posY;

    public byte[] frameCounters;

    public short flags;

    public short cooldown;

    public short[] relativeBox;

    public short linkId;

    public short[] hitBox;
    public byte[] animFrames;
    /**
     * -1 means no animation tick since the last state change, which keeps isFrameFinished() false
     * until advanceAnimation() runs.
     */
    public short stepCount = -1;
    public short moveStepX;

    public short drawPriority;
    public short pending;
    public short patrolIndex;
    public short scriptId = -1;
    public short scriptSection;

    public short scriptLine;
    /**
     * Starts at 1 because advanceScript() skips the first delta pair of each entry.
     */
    public short scriptStep = 1;
    public short offsetX;
    public short offsetY;

    public int counter;
    public int delay;
    public byte typeFlags;

    public short[] stats;

    public short baseLevel = 1;

    public short level;

    public short moveStepY;
    public boolean active;
    public byte slotIndex;
    public short[] customData;
    public short pathCount;

    public byte state;

    public byte prevState;

    /**
     * Each of the 12 stats is a cubic in (baseLevel - 1), with row difficulty of
     * GameData.statTable giving the coefficients. Each term is divided by 100 separately, so
     * integer truncation applies per term. For example, baseLevel 3 gives i=2, and coefficients
     * {100,200,300,400} give 8+8+6+4 = 26. A baseLevel below 1 or a negative difficulty returns
     * all zeros.
     */
    public static short[] computeStats(short baseLevel, short difficulty) {
        short[] result = new short[12];
        short i = (short) (baseLevel - 1);
        if (i >= 0 && difficulty >= 0) {
            for (int stat = 0; stat < result.length; stat++) {
                // cubic polynomial coefficients, scaled by 100
                short[] generator = GameData.statTable[difficulty][stat];
                result[stat] = (short)(((generator[0] * i * i * i) / 100) + ((generator[1] * i * i) / 100) + ((generator[2] * i) / 100) + (generator[3] / 100));
            }
            // A maximum health that overflowed the short cast is pinned to 32767 instead of going
            // negative.
            if (result[1] < 0) {
                result[1] = 32767;

            }
        }
        return result;
    }

    public static void resetStatics() {
    }
    /**
     * Counts down to zero, and any negative value is reset to 0.
     */
    public final void tickDelay() {
        if (delay > 0) {
            delay--;
        } else {
            delay = 0;
        }
    }
    /**
     * The previous state is kept, and the onStateChange() hook runs before the state-1 sound
     * plays. Path enemies and the hero play one sound, and every other sprite plays the other.
     */
    public final void setState(byte newState) {
        prevState = state;
        state = newState;
        stepCount = -1;
        onStateChange();
        if (newState == 1) {
            if ((this instanceof PathEnemy) || (this instanceof Hero)) {
                MusicManager.soundsManager.playSound(MessageType.characterDied);
            } else {
                MusicManager.soundsManager.playSound(MessageType.objectDestroyed);
            }
        }
    }

    /**
     * Negative amounts lower health and, on reaching zero or below, clamp it to 0, enter state 1
     * and add to GameState.killCount. Zero or positive amounts heal up to the maximum in stats[1].
     */
    public void adjustHealth(int amount) {
        if (amount < 0) {
            stats[0] += amount;
            if (stats[0] <= 0) {
                stats[0] = 0;
                setState((byte) 1);
                GameState.killCount++;
            }
        } else {
            stats[0] += amount;
            if (stats[0] > stats[1]) stats[0] = stats[1];
        }
    }

    public void render(Graphics g, int vx, int vy) {
        if (hasFlag(16)) {
            GameUtil.chunkHeaders[frameSet].drawFrame(g, frame, animFrames[0], vx, vy, false);
        }
    }

    public final void setPosition(short x, short y) {
        posX = x;
        posY = y;
    }

    /**
     * Reads the record by fixed index: 0 type, 1 subtype, 2 flags, 4 draw priority, 5 link, 6
     * frame set, 7 frame, 8-9 home and current position, 10-13 relative box. Category and type
     * flags come from per-type tables indexed by data[0].
     */
    public void applyData(short[] data) {
        typeId     = data[0];
        subtype    = data[1];
        frameSet   = data[6];
        category   = GameUtil.entryCategory[typeId];
        frame      = data[7];
        linkId     = data[5];
        flags      = data[2];
        typeFlags  = GameUtil.entryFlags[typeId];
        homeX  = data[8];
        posX     = data[8];
        homeY     = data[9];
        posY     = data[9];
        drawPriority  = data[4];
        relativeBox = new short[4];
        relativeBox[0] = data[10];
        relativeBox[1] = data[11];
        relativeBox[2] = data[12];
        relativeBox[3] = data[13];
        if (frameSet > 0) {
            animFrames = new byte[2];
            hitBox = new short[4];
            updateHitBox();
        }
    }

    /**
     * Returns true only in state 1, after onFrameEnd() has had the chance to retire the sprite.
     */
    public boolean updateState() {
        boolean dead = false;
        tryActivate();
        switch (state) {
            case 1:
                onFrameEnd();
                dead = true;
        }
        return dead;
    }

    /**
     * Axis-aligned overlap test on world hit boxes, with touching edges counting as a hit. Both
     * sprites need allocated hit boxes. Against the hero while Hero.itemTimers[6] is running, the
     * other box is widened by 50 on every side.
     */
    public final boolean collidesWith(Sprite other) {
        boolean hit = true;
        if ((other instanceof Hero) && (Hero.itemTimers[6] > 0)) {
            if ((hitBox[0] > other.hitBox[2] + 50) || (other.hitBox[0] - 50 > hitBox[2]) || (hitBox[1] > other.hitBox[3] + 50) || (other.hitBox[1] - 50 > hitBox[3])) {
                hit = false;
            }
        } else if ((hitBox[0] > other.hitBox[2]) || (other.hitBox[0] > hitBox[2]) || (hitBox[1] > other.hitBox[3]) || (other.hitBox[1] > hitBox[3])) {
            hit = false;
        }
        return hit;
    }

    /**
     * Moves the sprite by one delta pair per call and returns false, or returns true once every
     * section has run. Each section entry holds a delta table index, a repeat count and a frame.
     * For example, a 6-byte delta table holds 3 pairs, so steps 1 and 2 are applied before the
     * repeat counter advances. When reset is true, the section's frame is applied on every call.
     */
    public final boolean advanceScript(boolean reset) {
        boolean result = false;
        if (scriptId >= 0) {
            short[][] script = AnimData.scripts[scriptId];
            while (scriptSection < script.length) {
                while (scriptLine < script[scriptSection][1]) {
                    if (reset) setFrame(script[scriptSection][2]);
                    byte[] deltas = AnimData.scriptData[script[scriptSection][0]];
                    if (scriptStep < (deltas.length >> 1)) {
                        offsetX = 0;
                        offsetY = 0;
                        if (this instanceof Monster) {
                            // Monsters add a per-slot extra offset stored from customData index 12
                            // onward.
                            offsetX = customData[slotIndex * 2 + 12];
                            offsetY = customData[slotIndex * 2 + 13];
                        }
                        posX += (deltas[scriptStep << 1]       + offsetX);
                        posY += (deltas[(scriptStep << 1) + 1] + offsetY);
                        scriptStep++;
                        return result;
                    }
                    scriptLine++;
                    scriptStep = 1;
                }
                scriptLine = 0;
                scriptSection++;
            }
            scriptSection = 0;
            // customData must be non-null for a script to finish. A positive customData[1] moves
            // scriptId to -3, which stops further script steps.
            if (customData[1] > 0) scriptId = -3;
            return true;
        }
        return result;
    }

    public void markActive() {
        addFlags(4096);
    }

    /**
     * Registration comes last, so the manager only sees a sprite whose fields and stats are
     * already set.
     */
    public final void setup(short[] data) {
        applyData(data);
        recomputeStats();
        ActorManager.register(this);
    }

    public void onStateChange() {
    }

    /**
     * The frame counters restart only when the frame really changes, so calling it again with the
     * same value does not restart the animation.
     */
    public final void setFrame(short value) {
        if ((frame != value)) {
            frame = value;
            animFrames[0] = 0;
            animFrames[1] = 0;
        }
    }

    public void onFrameEnd() {
        drawPriority = 0;
        // Retires the sprite only after at least one animation tick has run and both counters have
        // wound down to zero.
        if ((stepCount > 0) && isFrameFinished()) retire();
    }

    public final void addFlags(int mask) {
        flags |= mask;
    }

    /**
     * Health starts equal to the maximum. On level 0, monsters have both halved, for example 41
     * becoming 20.
     */
    public void recomputeStats() {
        stats = computeStats(baseLevel, level);
        stats[0] = stats[1];
        if (GameState.currentLevel == 0 && (this instanceof Monster)) {
            stats[1] /= 2;
            stats[0] = stats[1];
        }
    }

    public final void clearFlags(int mask) {
        flags &= ~mask;
    }

    public final boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }

    public final boolean hasTypeFlag(int mask) {
        return (typeFlags & mask) != 0;
    }

    /**
     * Hands a linked sprite to the world unless flag 2048 is set or the world holds a temporary
     * image. It always returns false.
     */
    public final boolean tryActivate() {
        short link = linkId;
        ActorManager world = GameState.currentWorld;
        if (link >= 0 && !hasFlag(2048) && world.tempImage == null) {
            world.activate(this);
        }

        return false;
    }

    public final void clampHealth() {
        if (stats[0] < 0) stats[0] = 0;
        else if (stats[0] > stats[1]) stats[0] = stats[1];
    }

    public final void computeFrameIndices() {
        // Points both counters at their last entries, count minus one.
        byte frameIndex = (byte) (GameUtil.chunkHeaders[frameSet].getFrameCount(frame) - 1);
        byte frameEnd = (byte) (GameUtil.chunkHeaders[frameSet].getFrameEnd(frame, frameIndex) - 1);
        animFrames[0] = frameIndex;
        animFrames[1] = frameEnd;
    }

    public final boolean isFrameFinished() {
        return (stepCount > 0 && animFrames[0] == 0 && animFrames[1] == 0);
    }

    public final void advanceAnimation() {
        // The tick count saturates at 32767 so it cannot wrap negative. Flag 512 freezes the frame
        // counters.
        if (stepCount < 32767) {
            stepCount++;
        }
        if (!hasFlag(512)) {
            GameUtil.chunkHeaders[frameSet].computeFrameIndices(frame, animFrames);
        }
    }

    public final void updateHitBox() {
        // The frame's local box is shifted by the current position into world coordinates.
        GameUtil.chunkHeaders[frameSet].fillFrameBox(frame, animFrames[0], hitBox);
        hitBox[0] += posX;
        hitBox[1] += posY;
        hitBox[2] += posX;
        hitBox[3] += posY;
    }

    public final boolean isActionFrame() {
        // Events fire only when the second counter is at zero.
        return (animFrames[1] == 0) && GameUtil.chunkHeaders[frameSet].isActionFrame(frame, animFrames[0]);
    }

    public final int getAction() {
        return GameUtil.chunkHeaders[frameSet].getEventCode(frame, animFrames[0]);
    }

    public final int getFrameLength() {
        return GameUtil.chunkHeaders[frameSet].getFrameLength(frame, animFrames[0]);
    }

    public final void performAction() {
        if (isActionFrame()) {
            int action = getAction();
            // Codes above 10 are folded down, so 14 acts like 4. Codes with no case, such as 3,
            // return without effect.
            int kind = action > 10 ? action - 10 : action;

            switch (kind) {
                case 0:
                case 1:
                    // The event argument is masked to 0-255 to pick a particle group.
                    int groupIndex = GameUtil.chunkHeaders[frameSet].getEventArg(frame, animFrames[0]) & 255;
                    Particle.spawnGroup(this, AnimData.actionTable[groupIndex][0][0], false);
                    break;
                case 2:
                    GameState.addScreenEffect(new int[] {1, 0, 8, 0});
                    break;
                default:
                    return;
                case 4:
                    GameState.addScreenEffect(new int[] {1, 0, 8, 0});
                    GameState.addScreenEffect(new int[] {2, 2, -1});
                    break;
                case 5:
                    // Each event of this kind flips cutscene mode.
                    GameState.cutsceneMode = !GameState.cutsceneMode ? true : false;
                    break;
                case 9:
                    // Uses stats[3] as the particle group.
                    Particle.spawnGroup(this, stats[3], true);
                    break;
            }

        }
    }

    /**
     * Clears drawing flag 16. A linked sprite without flag 64 only gains 64 on its first call. A
     * later call, or an unlinked sprite, clears 64 and 8 and sets 128.
     */
    public final void retire() {
        clearFlags(16);
        if ((linkId >= 0) & !hasFlag(64)) {
            addFlags(64);
        } else {
            clearFlags(64);
            clearFlags(8);
            addFlags(128);
        }

    }
}
