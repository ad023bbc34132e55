/*
 * Loads one stage's record from the scene file at that stage's offset: a header, a table of
 * actorCount+1 byte offsets, then one short array per actor, followed by the stage's string table
 * and tile map. spawnActors must run after loadStage; it walks those arrays once, sends each entry
 * by its flag bits to map setup, trigger, main actor, generic actor or hero handling, then clears
 * actorData. drawBackground advances two scroll counters per frame, and release drops held
 * resources and leaves the session entered during spawning.
 */
package com.app.render;

import java.io.DataInputStream;

import com.app.config.ResPaths;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageData {
	private int scrollX = 0;
	private int scrollY = 0;

	public String[] strings; // 从字串文件读取的字串列表
	public int flags;
	public static byte defaultFlag = 0;

	private short bgWidth = 0; // 背景宽度
	private short bgHeight = 0; // 背景高度

	private int layerDepth = 3;
	private int animSpeed = 4;

	public short actorCount; // 角色数量
	public short specialActorCount; // 特殊Actor数量
	public short[][] actorData = null; // 存放角色相关数据
	public TileMap resources = null; // 关卡资源
	public short loopMode;
	public static int scrollStepX = 5; // 底层背景每帧的卷动步长
	public static int scrollStepY = 4; // 上层背景每帧的卷动步长

	public byte stageKey = -1; // 关卡号
	public byte startX = 0;
	public byte startY = 0;

	public byte triggerIndex = 0;
	public byte lastActorIndex = 0;
	public byte playerSubtype = 0;
	public Sprite mainActor = null;
	public Image backImage = null;
	public short textIndex; // 字串表索引
	public int spriteSheetId;
	public byte soundLevel;
	public Image[] layers;

	private Image bgImage = null;
	private Image cloudImage = null;
	private Image groundImage = null;

	public static StageData loadStage(byte stageIndex) {
		StageData stage = null;
		DataInputStream stream = null;

		try {
			stream = GameUtil.openStream(ResPaths.sceneFile);
			stage = new StageData();
			stream.skip(GameUtil.offsets[stageIndex]);
			stage.textIndex = stream.readShort();
			stage.spriteSheetId = stream.readShort();
			stage.flags = stream.readInt();
			stage.loopMode = stream.readShort();
			stage.actorCount = stream.readShort();
			// One extra offset gives each entry an end bound, so entry lengths are differences,
			// e.g. offsets 0 and 42 give 42 bytes, or 21 shorts.
			int[] offsets = new int[stage.actorCount + 1];

			int actor;
			for (actor = 0; actor < offsets.length; ++actor) {
				offsets[actor] = stream.readInt();
			}

			stage.actorData = new short[stage.actorCount][];

			for (actor = 0; actor < stage.actorData.length; ++actor) {
				// each entry's byte length, read as shorts
				stage.actorData[actor] = new short[(offsets[actor + 1] - offsets[actor]) >> 1];

				for (int j = 0; j < stage.actorData[actor].length; ++j) {
					stage.actorData[actor][j] = stream.readShort();
				}
			}

			stream.close();
			stage.strings = readStrings(stage.textIndex);
			stage.resources = TileMap.load(stageIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stage;
	}

	private static String[] readStrings(int index) {
		String[] result = null;
		DataInputStream stream = null;

		try {
			stream = GameUtil.openStream(ResPaths.stringFile);
			// The string file opens with a table count, then count+1 int offsets measured from the
			// end of this offset list.
			int[] offsets = new int[stream.readShort() + 1];

			for (int i = 0; i < offsets.length; ++i) {
				offsets[i] = stream.readInt();
			}

			// A negative index skips nothing, so the table right after the offset list is read.
			if (index >= 0) {
				stream.skip(offsets[index]);
			}

			// Each table is a short string count followed by that many modified-UTF strings.
			result = new String[stream.readShort()];

			for (int i = 0; i < result.length; ++i) {
				result[i] = stream.readUTF();
			}

			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public final void spawnActors() {
		this.resources.resizeBuffer();
		GameState.maxObjects = this.actorCount;
		GameState.actors = new Sprite[this.actorCount + 480]; // extra slots beyond the stage's actors
		// -1 stays as the marker when no trigger entry is found.
		this.triggerIndex = this.lastActorIndex = -1;
		for (short i = 0; i < this.actorCount; i++) {
			short actorID = this.actorData[i][0];
			// Branches are tested in order, so an entry with flag 2 is never checked for the later
			// flags.
			if (GameUtil.hasFlag(actorID, 2)) { // init for map
				GameState.scrollSpeed = this.actorData[i][16];
				GameState.spawnLevel = this.actorData[i][20];
				if (this.actorData[i][15] != -1) {
					bgImage = GraphicsUtil.loadImage(String.valueOf(this.actorData[i][15]));
					groundImage = GraphicsUtil.loadImage(String.valueOf(this.actorData[i][15]) + "or");
				}
				if (bgImage != null) {
					this.bgWidth = (short) bgImage.getWidth();
					this.bgHeight = (short) bgImage.getHeight();
					// Subtraction binds before the shift, centering the image: pixelWidth 480 and
					// bgWidth 360 give cameraX 60.
					GameState.cameraX = this.resources.pixelWidth - this.bgWidth >> 1;
				} else {
					// Without a background image, a width of 360 is used for centering.
					GameState.cameraX = this.resources.pixelWidth - 360 >> 1;
				}
				this.startX = (byte) this.actorData[i][17];
				this.startY = (byte) this.actorData[i][18];
				GameSession.enter(this.stageKey);
			} else if (GameUtil.hasFlag(actorID, 8)) { // trigger position
				this.triggerIndex = (byte) this.actorData[i][6];
			} else if (GameUtil.hasFlag(actorID, 16)) {
				// Only the first flag-16 entry fills mainActor, but every such entry also gets its
				// own slot.
				if (this.mainActor == null) {
					this.mainActor = GameState.createActor(actorID);
					this.mainActor.applyData(this.actorData[i]);
				}
				GameState.actors[i] = GameState.createActor(actorID);
				if (GameState.actors[i] != null) {
					GameState.actors[i].setup(this.actorData[i]);
					GameState.actors[i].applyData(this.actorData[i]);
				}
			} else if ((this.actorData[i][2] & 2) != 2) {
				// Without the create flag (2) the actor gets no slot.
			} else if (GameUtil.entryKinds[actorID] != 0) {
				GameState.actors[i] = GameState.createActor(actorID);
				if (GameState.actors[i] != null) {
					if (GameUtil.hasFlag(actorID, 1)) {
						++this.specialActorCount;
					}
					GameState.actors[i].setup(this.actorData[i]);
				}
			} else { // player
				this.playerSubtype = (byte) this.actorData[i][1];
				// Field 6 is overwritten with the animation id for the hero's level before the
				// data is applied.
				this.actorData[i][6] = GameState.PLANE_ANIM_IDS[GameState.hero.level];
				GameState.hero.applyData(this.actorData[i]);
				GameState.actors[i] = GameState.hero;
				GameState.hero.subtype = this.playerSubtype;
			}
		}

		// Per-actor arrays are not needed once spawned.
		this.actorData = null;
	}

	public final void drawBackground(Graphics g) {
		this.scrollX += scrollStepX;
		this.scrollY += scrollStepY;

		final int centerX = 192;
		final int hcenterTopAnchor = 17; // HCENTER | TOP

		// each layer is drawn twice, 640 pixels apart, so it wraps seamlessly
		if (bgImage != null) {
			g.drawImage(bgImage, centerX, scrollX - 640, hcenterTopAnchor);
			g.drawImage(bgImage, centerX, scrollX, hcenterTopAnchor);
		}
		if (cloudImage != null) {
			// Cloud and ground layers share scrollY, the upper-layer step.
			g.drawImage(cloudImage, centerX, scrollY - 640, hcenterTopAnchor);
			g.drawImage(cloudImage, centerX, scrollY, hcenterTopAnchor);
		}
		if (groundImage != null) {
			g.drawImage(groundImage, centerX, scrollY - 640, hcenterTopAnchor);
			g.drawImage(groundImage, centerX, scrollY, hcenterTopAnchor);
		}
		// Counters reset after drawing; with step 5, scrollX reaches 640 on frame 128 and returns
		// to 0.
		if (this.scrollX >= 640) {
			this.scrollX = 0;
		}

		if (this.scrollY >= 640) {
			this.scrollY = 0;
		}
	}

	public final boolean hasFlag() {
		// Tests bit 0 of the flags int from the stage header.
		return (this.flags & 1) != 0;
	}

	public final void release() {
		this.bgImage = null;
		this.mainActor = null;
		// resources must still be set here, since it is released before being cleared.
		this.resources.releaseData();
		this.resources = null;
		this.strings = null;
		this.actorData = null;
		// Pairs with the GameSession.enter call made while spawning the map entry.
		GameSession.leave(this.stageKey);
		this.backImage = null;
	}
}
