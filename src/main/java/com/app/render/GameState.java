/*
 * Runs the game as one full-screen canvas. The constructor starts a thread that repaints about
 * every frameMillis milliseconds, and paint both advances and draws whichever screen gameState
 * selects. Apart from the constructor's -1, switchState is the only code here that sets gameState:
 * it tears down the old state, prepares the new one and records lastState. Level loads pass
 * through state 2, which starts a LoadThread; loadStep does one numbered step per call, and
 * drawLoading enters the level in state 3. Actors share the actors table, which updateObjects
 * sorts into update and draw lists each frame. Touches become Input presses or direct hero moves.
 */
package com.app.render;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.app.audio.MessageType;
import com.app.audio.MusicManager;
import com.app.audio.SoundPlayer;
import com.app.audio.VolumeControl;
import com.app.config.ResPaths;
import yc.plane.kehuan.game.Billing;

public final class GameState extends Canvas implements Runnable {
	public static Image background;
	public static Image storyImage;
	/**
	 * 游戏状态计时器
	 */
	public static int stateTimer;
	/**
	 * 游戏结果
	 */
	public static short result;
	/**
	 * GameMidlet
	 */
	public static MIDlet midlet;
	/**
	 * Target of a deferred level entry. State 12 fades the screen and then calls enterLevelAt with
	 * these four values.
	 */
	public static byte entryLevel;
	public static short entryX;
	public static short entryY;
	public static byte entryFlag;
	/**
	 * 载入模式
	 */
	public static byte transitionMode;
	public static Image helpImage;
	/**
	 * Frames since Hero.bonusActive was set; once past 200 the bonus ends.
	 */
	public static int bonusTimer;
	/**
	 * Counts frames of Hero.attackActive against Hero.attackTimer before clearing it.
	 */
	public static int powerTimer;
	/**
	 * 刷道具时的摄像机坐标
	 */
	public static int savedCameraY;
	// 刷道具计时器
	public static int spawnTimer;
	/**
	 * Frames between random item drops in state 3. After each drop it is redrawn from spawnLevel *
	 * 30 to (spawnLevel + 1) * 30; on entering state 3 it is drawn from 300 to 450.
	 */
	public static int spawnInterval;
	public static int spawnLevel;
	/**
	 * 对话模式
	 */
	public static short dialogMode;
	/**
	 * 对话实体编号
	 */
	public static short dialogActorId;
	/**
	 * 对话文本位置
	 */
	public static short dialogTextPos;
	/**
	 * 对话标识
	 */
	public static short dialogSlot;
	/**
	 * 对话索引
	 */
	public static short dialogIndex;
	/**
	 * 对话实体
	 */
	public static Sprite dialogActor;
	/**
	 * 对话框矩形
	 */
	public static short[] dialogRect;
	/**
	 * 选项内容
	 */
	public static String[] menuItems;
	/**
	 * 选项索引
	 */
	public static byte questionIndex;
	/**
	 * Highlighted answer in the state 13 question menu, clamped to 0 through menuItems.length - 1.
	 */
	public static int selectedOption;
	public static boolean newGame;
	/**
	 * Pixels added to cameraY per scrollCamera call. It is also added to the y of scrolling
	 * AniPlayer entries, so they move with the map.
	 */
	public static int scrollSpeed;
	/**
	 * World position of the screen's top-left corner; an actor's screen position is its world
	 * position minus the camera.
	 */
	public static int cameraX;
	public static int cameraY;
	/**
	 * cameraX + 192. Enemies wake only while their x is within 308 pixels of it.
	 */
	public static int cameraCenterX;
	/**
	 * cameraY + 160, and midLineY cameraY + 320; both are trigger lines for waking enemies with
	 * customData[1] 1.
	 */
	public static int nearLineY;
	public static int midLineY;
	public static Sprite focusActor;
	public static Hero hero;
	public static byte planeType;
	public static byte wingmanType;
	public static short lastSpawnIndex;
	/**
	 * Slots below currentScene.actorCount hold fixed scene actors, and spawnObject fills free
	 * slots above them. Each actor's slot index is stored in its subtype, which visibleIds and
	 * drawOrder refer to.
	 */
	public static Sprite[] actors;
	/**
	 * Count of valid entries in visibleIds; drawCount is the same for drawOrder. updateObjects
	 * resets both to 0 and rebuilds them.
	 */
	public static short visibleCount;
	public static short drawCount;
	private static int textStart;
	private static int textEnd;
	/**
	 * Load step counter. loadStep acts at specific values and returns the value before
	 * incrementing it; drawLoading shows it as a percentage and ends the load past 100.
	 */
	static short loadProgress;
	private static String questionText;
	public static short comboCount;
	public static boolean followTouch;
	public static boolean resultReady;
	private static int spawnX;
	private static int spawnY;
	private static byte spawnFlag;
	private static Image logoImage1;
	private static Image logoImage2;
	private static String dialogText;
	private static int signCount;
	private static short[] dialogSigns;
	private static int textColor;
	private static int lastTextColor;
	/**
	 * 刷新帧率
	 */
	public static int slowMotionFrames;
	/**
	 * Play states for face icons drawn inline in dialog text; drawTextDialog uses up to five of
	 * them.
	 */
	public static byte[][] faceStates;
	/**
	 * 游戏运行标识
	 */
	public static boolean running;
	/**
	 * Frames spent in the current state. switchState resets it to 0; state 16 counts it up itself.
	 */
	public static int stateFrames;
	/**
	 * 游戏状态、上一个游戏状态
	 */
	public static byte lastState;
	public static byte gameState;
	/**
	 * Level that was current before the last beginLevelLoad.
	 */
	public static byte previousLevel;
	/**
	 * 当前关卡编号
	 */
	public static byte currentLevel;
	/**
	 * Last touch inside the play band of state 3; the hero moves toward it while followTouch is
	 * set.
	 */
	public static int touchX;
	public static int touchY;
	public static boolean touchActive;
	/**
	 * 原始帧率
	 */
	public static byte normalFrameMillis = 30;
	/**
	 * 当前帧率
	 */
	public static byte frameMillis = 30;
	private static byte[] keyBuf = new byte[2];
	/**
	 * 当前场景
	 */
	public static StageData currentScene = null;
	/**
	 * 世界
	 */
	public static ActorManager currentWorld = null;
	public static GameState instance = null;
	/**
	 * Milliseconds the last frame's input update and repaint took, measured before the sleep.
	 */
	public static long lastFrameTime = 0L;
	public static Image pauseImage = null;
	/**
	 * Once this passes 50 and a sound is active, SoundPlayer's active count drops by one and the
	 * timer restarts, so one sound is released every 51 paints at most.
	 */
	public static int soundReleaseTimer = 0;
	/**
	 * 游戏暂停标识
	 */
	public static boolean gamePaused = false;
	public static boolean screenLocked = false;
	public static boolean inputLocked = false;
	public static boolean pauseRequested = false;
	/**
	 * Most pixels per frame the hero moves toward the touch point on each axis in follow mode.
	 */
	public static int followSpeedX = 15;
	public static int followSpeedY = 15;
	/**
	 * Previous drag point. -1/-1 means no drag is in progress, so the next drag event only records
	 * its point.
	 */
	public static int lastDragX = -1;
	public static int lastDragY = -1;
	static int loadCounter = 0;
	/**
	 * Shared by two screens. The settings page uses 0 for music on and 1 for off; the loader uses
	 * it as its index into the level's chunk list, starting from -1.
	 */
	public static byte selection = 0;
	public static short[] aboutRect = new short[4];
	/**
	 * Five entries; their touch areas are group 0 records 3 to 7.
	 */
	public static final String[] MAIN_MENU_ITEMS = { "新游戏", "排行榜", "设置", "帮助", "关于" };
	public static byte menuCursor = 0;
	/**
	 * Sub-page of the title state. -1 draws the title animation, and 0 to 5 select the pages drawn
	 * in paint's second switch.
	 */
	public static byte menuPage = -1;
	public static boolean menuLocked = false;
	/**
	 * Page to fade to once the pressed-button record has been shown for 6 frames.
	 */
	public static byte pendingPage = -1;
	public static byte pressedGroup = -1;
	public static byte pressedFrame = -1;
	public static boolean buttonPressed = false;
	public static int pressAnimTimer = 0;
	/**
	 * One two-byte play state per action of chunk 53. Created on entering state 1 and dropped on
	 * leaving it.
	 */
	private static byte[][] titleAnimStates = null;
	public static int menuSpeed = 10;
	public static boolean initialized = true;
	public static boolean menuMoved = false;
	/**
	 * Title sequence. Step 0 plays action 0 and then moves to step 1, which plays action 1 and
	 * sets titleSubStep to 1. Sub-step 1 plays action 2 until a tap sets 2, which plays action 3
	 * once and fades to page 0; -1 marks the sequence done.
	 */
	public static int titleStep = 0;
	public static int titleSubStep = 0;
	public static byte menuLayer = 0;
	public static Image pageImage = null;
	public static Image scrollImage = null;
	/**
	 * Vertical offset of the strip in drawScrollBg. It moves 5 per draw and wraps to 0 after
	 * passing 590.
	 */
	public static int scrollOffset = 0;
	public static String appUrl = "http://portal.example/hd/yx?CAF=CHANNEL_ID";
	public static String aboutText = "程序：雷电2046高清版|版本号：V1.0|应用类型：射击类|制作商：|示例软件有限公司|客服邮箱：|service@mail.example|客服电话：000-00000000|游戏交流群：100000000|免责声明：|本游戏的版权归示例软件有限公司所有，游戏中的文字、图片等内容均为游戏版权所有者的个人态度或立场，中国电信对此不承担任何法律责任。";
	/**
	 * Play state for each of the 8 ranking icons, which are drawn from chunk 1 at shopBaseId plus
	 * that row's level.
	 */
	public static byte[][] shopSlots = new byte[8][2];
	public static int shopBaseId = 209;
	public static int shopIconX = 0;
	public static int shopIconY = 0;
	/**
	 * 排行榜关卡
	 */
	public static int[] shopCosts = { 0, 1, 2, 3, 4, 5, 3, 6 };
	/**
	 * 排行榜分数
	 */
	public static int[] shopRanks = { 1008, 1007, 1006, 1005, 1004, 1003, 1002, 1001 };
	/**
	 * Inside menuPage 1, true shows the ranking rows (group 3) and false the achievement grid
	 * (group 14).
	 */
	public static boolean shopMode = false;
	private static int achClear = 0;
	private static int achBossClear = 1;
	private static int achKillAll = 2;
	private static int achNoDamage = 3;
	/**
	 * Indexed [level][achievement] for 7 levels and the 4 achievementFlags. shopUnlocked marks an
	 * achievement just earned whose reveal is still playing; when the reveal ends it moves to
	 * shopBought and the score record is saved.
	 */
	public static boolean[][] shopBought = new boolean[7][4];
	public static boolean[][] shopUnlocked = new boolean[7][4];
	/**
	 * Reveal play state per level and achievement, at index level * 4 + achievement.
	 */
	public static byte[][] shopSlotData = new byte[28][2];
	/**
	 * First group 14 record of each achievement column; level i uses offset + i. For example,
	 * achievement 2 on level 3 is record 31.
	 */
	public static int[] shopXOffsets = { 14, 21, 28, 35 };
	/**
	 * Names of the level preview images. An "n" prefix selects the image for a level not yet
	 * cleared.
	 */
	private static String[] levelIds = { "001", "002", "003", "004", "005", "006", "007" };
	/**
	 * Page of the challenge screen; page p shows levels 2p and 2p + 1.
	 */
	public static int challengePage = 0;
	public static Image levelPreviewA = null;
	public static Image levelPreviewB = null;
	/**
	 * Only pages below levelCount show a second level. At 3, pages 0 to 2 show two levels and page
	 * 3 shows only level 6.
	 */
	public static int levelCount = 3;
	public static Image lockImage = null;
	/**
	 * Highlight of a page-turn button, 1 or 2, drawn as record 26 + step until unlockAnimTimer
	 * runs out.
	 */
	public static int lockAnimStep = 0;
	/**
	 * Record id of a pressed unlock button (8 or 20), drawn until the same shared timer runs out.
	 */
	public static int unlockAnimStep = 0;
	public static int unlockAnimTimer = 5;
	/**
	 * Set per level when a level is finished without failing. It allows that level's challenge and
	 * selects its preview image.
	 */
	public static boolean[] levelCleared = new boolean[7];
	public static String[] levelNames = {
			"\u8fc5\u901f\u654f\u6377\u7684\u4f5c\u6218\u673a\u4f53\uff0c\u53ef\u4ece\u67d0\u70b9\u77ac\u95f4\u201c\u95ea\u70c1\u201d\u5230\u53e6\u5916\u4e00\u4e2a\u70b9\uff0c\u4ece\u654c\u4eba\u610f\u60f3\u4e0d\u5230\u7684\u65b9\u4f4d\u5e76\u8fdb\u884c\u653b\u51fb\u3002",
			"\u51e4\u51f0\u8fc5\u901f\u800c\u81f4\u547d\uff0c\u4ed6\u4eec\u7ecf\u5e38\u5728\u9886\u7a7a\u4e2d\u5de1\u903b\uff0c\u6df1\u5165\u6df1\u9083\u7684\u592a\u7a7a\u4e2d\u6e05\u9664\u6765\u81ea\u5916\u65cf\u7684\u5a01\u80c1\u3002",
			"\u73af\u7ed5\u7740\u4e00\u4e2a\u5de8\u5927\u7684\u80fd\u91cf\u6e90\u2014\u68f1\u955c\u6838\u5fc3\u800c\u5efa\u9020\u7684\uff0c\u51e0\u4e4e\u6ca1\u6709\u654c\u4eba\u80fd\u957f\u65f6\u95f4\u5730\u9876\u4f4f\u8fd9\u53ef\u6015\u7684\u68f1\u955c\u5149\u3002",
			"\u6709\u7740\u539a\u91cd\u7684\u88c5\u7532\u548c\u62a4\u76fe\u8fd9\u79cd\u5927\u578b\u7684\u91cd\u578b\u6218\u5217\u8230\u662f\u540d\u526f\u5176\u5b9e\u7684\u7a7a\u4e2d\u5821\u5792\uff0c\u8230\u4e0a\u88c5\u5907\u5927\u91cf\u7684\u6fc0\u5149\u70ae\u3002",
			"\u91cd\u5927\u7684\u519b\u4e8b\u7814\u53d1\u6210\u679c\uff0c\u5de8\u5927\u7684\u516d\u8db3\u673a\u5668\uff0c\u88c5\u5907\u4e24\u95e8\u5de8\u5927\u7684\u53ea\u6709\u5728\u5de1\u6d0b\u8230\u4e0a\u624d\u80fd\u89c1\u5230\u7684\u7c92\u5b50\u5c04\u7ebf\u70ae\u3002",
			"\u8ffd\u730e\u8005m1\u7684\u5347\u7ea7\u7248\u672c\uff0c\u7f29\u77ed\u4e86'\u95ea\u70c1'\u9700\u8981\u7684\u51b7\u5374\u65f6\u95f4\u4e14\u62e5\u6709\u6bd4m1\u66f4\u5f3a\u5927\u7684\u706b\u529b\u548c\u66f4\u52a0\u575a\u56fa\u7684\u88c5\u7532\u3002",
			"\u5728\u6269\u5f20\u7684\u9ec4\u91d1\u65f6\u671f\uff0c\u6bcd\u8230\u5c31\u88ab\u5236\u9020\u51fa\u6765\uff0c\u6307\u6325\u5e9e\u5927\u7684\u63a2\u9669\u8230\u961f\u6df1\u5165\u5b87\u5b99\u4e4b\u4e2d\u5e76\u9886\u5bfc\u8230\u961f\u5b89\u5168\u8fd4\u822a\u3002" };
	/**
	 * Crystal price of each challenge level, indexed by level.
	 */
	public static int[] levelPrices = { 30, 40, 50, 60, 70, 80, 90 };
	public static short fadeAlpha = 255;
	private static byte[] loadingAnimState = new byte[2];
	public static byte[] loadingAnimFrame = new byte[2];
	/**
	 * While set, state 3 only animates the hero and skips actor and particle updates, scrolling,
	 * the pause key and the experience transfer.
	 */
	public static boolean cutsceneMode = false;
	/**
	 * Fifty-slot queue of animations drawn over the scene; renderScene plays and removes them.
	 */
	public static PlayList aniPlayer;
	/**
	 * Centres a text line in an 18-pixel row as (18 - lineHeight) >> 1. For example, a 12-pixel
	 * line gives 3.
	 */
	public static final byte TEXT_OFFSET_Y;
	/**
	 * Cap on inline icons in drawTextDialog: sign matching stops once more than 18 icons have been
	 * placed.
	 */
	public static byte maxIcons = 18;
	/**
	 * Frames a fully revealed dialog page has waited; at 20 the next page or the end of the dialog
	 * follows.
	 */
	public static short textWaitTimer = 0;
	/**
	 * Characters shown so far on the current dialog page; one more is added every other frame.
	 */
	public static short revealedChars = 0;
	public static boolean dialogReady = false;
	/**
	 * Spacing of the activation rows used by customData[1] values 3 to 6 in updateObjects.
	 */
	public static int rowHeight = 45;
	/**
	 * Screen rectangle in world coordinates as left, top, right and bottom. extendedViewRect is
	 * the same rectangle with a margin around it.
	 */
	public static int[] viewRect = new int[4];
	public static int[] extendedViewRect = new int[4];
	/**
	 * Left edge of the current map copy; each vertical wrap in updateCamera moves it 608 pixels
	 * right.
	 */
	private static int cameraBaseX = 128;
	/**
	 * Wraps done in this level; updateCamera allows 2 in loop mode 0 and 3 in mode 1.
	 */
	private static int mapLoops = 0;
	public static boolean bossWarning = false;
	public static short[] bossRect = new short[4];
	/**
	 * Index in visibleIds where updateVisibleActors stopped because the state changed, or -1 when
	 * the last pass finished.
	 */
	static int updateResumeIndex = -1;
	public static boolean bossActive = false;
	/**
	 * Animation chunk per plane type. They are loaded by the constructor and kept by loadStep, so
	 * they stay loaded across levels.
	 */
	public static final byte[] PLANE_ANIM_IDS = { 9, 9, 9 };
	public static final byte[] PLANE_IDS = { 1, 2, 0 };
	/**
	 * Actor slots to update this frame, at most 400; drawOrder holds the slots to draw, at most
	 * 300.
	 */
	public static short[] visibleIds = new short[400];
	public static short[] drawOrder = new short[300];
	/**
	 * addParticle searches from a given index downward, and clearLowParticles empties only slots 0
	 * to 299.
	 */
	public static Particle[] particles = new Particle[500];
	/**
	 * Up to three running effects, each an int array whose element 0 is its type. renderScene runs
	 * and ends them, and addScreenEffect replaces a running effect of the same type.
	 */
	public static int[][] screenEffects = new int[3][];
	/**
	 * Set when a type 4 fade reaches full black. renderScene then fills the screen black every
	 * frame until a type 5 fade clears it.
	 */
	public static boolean screenFadeDone = false;
	public static String hintText = null;
	/**
	 * -1 means no popup, 0 a timed message, 1 one that closes on any key, and 2 one with confirm
	 * and cancel. Modes above 0 take over paint; mode 0 is drawn over the current state.
	 */
	public static byte hintMode = -1;
	/**
	 * Answer of a mode 2 popup: 1 for confirm (key 4096), 0 for cancel (key 8192).
	 */
	public static byte hintResult = -1;
	private static byte hintTimer = 0;
	public static short[] hintRect = new short[4];
	/**
	 * Chooses the follow-up in closeDialog: 1 deletes the save on confirm, and 7 and 8 stop the
	 * main loop.
	 */
	public static byte hintId = -1;
	public static String[] hintTexts = null;
	public static boolean hintLocked = false;
	public static boolean hintPending = false;
	/**
	 * Result screen counters eased toward killCount, damageTaken and score in state 4.
	 */
	public static short shownKills = 0;
	public static short shownDamage = 0;
	public static int shownBonus = 0;
	public static int shownScore = 0;
	public static int bonusScore = 0;
	public static int hitCount = 0;
	public static short totalEnemies = 0;
	public static short killCount = 0;
	public static short damageTaken = 0;
	/**
	 * Currency spent to open challenge levels; pickups add to it and the challenge screen
	 * subtracts prices.
	 */
	public static int crystals = 0;
	public static int score = 0;
	public static int itemCount = 0;
	/**
	 * Set on entering state 4: 0 a normal level finished, 1 a challenge level finished, 2 at least
	 * 99% of enemies killed, 3 no damage taken.
	 */
	public static boolean[] achievementFlags = new boolean[4];
	public static boolean levelFailed = false;
	/**
	 * Set after a final enemy dies. When endingTimer reaches 0 it clears and inputBlocked is set,
	 * which makes touch handlers ignore taps.
	 */
	public static boolean endingCountdown = false;
	public static int endingTimer = 0;
	public static boolean inputBlocked = false;
	public static int[] counts = new int[2];
	public static boolean[] flags = null;
	public static String[] names = null;
	public static short level = 0;
	public static int hudLimit;
	public static boolean soundOn;
	public static short maxObjects;

	static {
		// Gives the shared AniPlayer 50 entry slots and 50 play-state slots before it is first
		// used.
		PlayList player = new PlayList();
		if (player.slotData == null) {
			player.slotData = new short[50][];
		}
		if (player.slotStates == null) {
			player.slotStates = new byte[50][];
		}
		aniPlayer = player;
		TEXT_OFFSET_Y = (byte) (18 - FontStyle.lineHeight >> 1);
	}

	/**
	 * Loads resource tables, game data, images, saves and sound before the first paint, then
	 * starts the frame thread. The common chunks loaded at the end (faces, map, public icons,
	 * invulnerability and the plane animations) are among those loadStep keeps when it releases
	 * assets.
	 */
	public GameState(MIDlet midlet) {
		gameState = -1;
		lastState = -1;
		ResPaths.loadResourceNames();
		GameUtil.loadHeader();
		GameData.init();
		ActorManager.init();
		ActorManager.reset();
		ScreenManager.loadHudImages();
		GraphicsUtil.init();
		GraphicsUtil.loadDigitImages();
		initialized = true;
		SaveManager.loadHeroSave();
		SaveManager.load("mrwj_SCORE");
		MusicManager.initSounds();
		VolumeControl.initVolume();
		MusicManager.musicEnabled = true;
		MusicManager.soundEnabled = true;
		// Runs while gameState is still -1, so no leave block runs; entering state 0 loads the
		// logo images and resets stateTimer.
		switchState((byte) 0);
		setFullScreenMode(true);
		FontStyle.init();
		GameState.midlet = midlet;
		GameUtil.loadChunk(GameUtil.faceIconChunk);
		GameUtil.loadChunk(GameUtil.mapHeight);
		GameUtil.loadChunk(GameUtil.publicIconChunk);
		GameUtil.loadChunk(GameUtil.invulnChunk);
		for (byte i = 0; i < PLANE_ANIM_IDS.length; i++) {
			GameUtil.loadChunk(PLANE_ANIM_IDS[i]);
		}
		new Thread(this).start();
		instance = this;
		currentWorld = new ActorManager();
	}

	/**
	 * Advances and draws one frame. The weapon panel and popups above mode 0 draw and return
	 * early. Otherwise the current state updates and draws itself, a mode 0 popup is drawn over
	 * it, and any fade runs last.
	 */
	@Override
	public final void paint(Graphics g) {
		ScreenManager.onStart();
		if (++soundReleaseTimer > 50 && SoundPlayer.activeSounds > 0) {
			SoundPlayer.activeSounds--;
			soundReleaseTimer = 0;
		}
		// slowMotionFrames counts frames of the slowed rate. When it reaches 0, the normal rate is
		// restored.
		if (slowMotionFrames > 0) {
			slowMotionFrames--;
		} else {
			frameMillis = normalFrameMillis;
		}
		if (gamePaused) {
			fillScreen(g, 0);
			FontStyle.drawText(g, "游戏暂停中..", 192, 320, 17, 16777215);
			FontStyle.drawText(g, "返回", 384, 640, 40, 16777215);
			// Key 8192 resumes the game; pointerPressed presses it on any tap while paused.
			if (Input.isPressed(8192)) {
				MusicManager.resumeMusic();
				gamePaused = false;
				Input.clear();
			}
		} else {
			// The weapon panel freezes play: the scene is drawn with nothing updated.
			if (ScreenManager.weaponPanel) {
				renderScene(g);
				ScreenManager.drawAnnouncement(g);
				return;
			}
			if (hintMode > 0) {
				drawDialog(g);
				return;
			}
			if (gameState == 3) {
				ScreenManager.updateBattle();
			}
			switch (gameState) {
			case 0:
				// Each logo shows for 75 frames and the menu follows once the timer passes 150. A
				// missing second image jumps the timer to 150, so the menu comes on the next
				// frame.
				if (++stateTimer > 150) {
					stateTimer = 0;
					switchState((byte) 1);
				}
				// Checked again because switchState above may already have left state 0 this
				// frame; the later states repeat this check for the same reason.
				if (gameState == 0) {
					fillScreen(g, 16777215);
					if (stateTimer < 75 && logoImage1 != null) {
						g.drawImage(logoImage1, 192, 320, 3);
					} else if (logoImage2 != null) {
						g.drawImage(logoImage2, 192, 320, 3);
					} else {
						stateTimer = 150;
					}
				}
				break;

			case 1:
				switch (menuPage) {
				case 0:
					if (Input.isPressed(20608)) {
						switch (menuCursor) {
						case 0:
							newGame = true;
							score = 0;
							ScreenManager.startFade(11, 4);
							ScreenManager.switchScreen(1);
							break;
						case 1: {
							// 排行榜按分数从高到低排序
							int[] scores = shopRanks;
							int[] levels = shopCosts;
							// Selection sort from high to low that swaps the matching level entry
							// with each score, so each pair stays together. It reorders the shared
							// arrays in place.
							for (int i = 0; i < scores.length - 1; i++) {
								int index = i;
								for (int j = i + 1; j < scores.length; j++) {
									if (scores[index] < scores[j]) {
										index = j;
									}
								}
								if (index != i) {
									int t2 = scores[i];
									scores[i] = scores[index];
									scores[index] = t2;
									int t3 = levels[i];
									levels[i] = levels[index];
									levels[index] = t3;
								}
							}
							ScreenManager.startFade(1, 5);
							break;
						}
						case 2:
							// The settings page opens with the current music setting preselected.
							selection = MusicManager.musicEnabled ? (byte) 0 : (byte) 1;
							ScreenManager.startFade(2, 5);
							break;
						case 3:
							ScreenManager.startFade(3, 5);
							break;
						case 4:
							// Places the about text box, 260 by 400, at (70, 200).
							aboutRect[2] = 260;
							aboutRect[3] = 400;
							aboutRect[0] = 70;
							aboutRect[1] = 200;
							ScreenManager.startFade(4, 5);
							break;
						case 5:
							ScreenManager.startFade(5, 5);
							break;
						default:
							break;
						}
					}
					break;
				case 2:
					// Confirm applies selection 0 (music on) or 1 (music off) and closes the page;
					// choosing the current setting changes nothing.
					if (Input.isPressed(20608)) {
						menuPage = -1;
						switch (selection) {
						case 0:
							if (!MusicManager.musicEnabled) {
								MusicManager.musicEnabled = true;
								MusicManager.resumeMusic();
							}
							break;
						case 1:
							if (MusicManager.musicEnabled) {
								MusicManager.pauseAll();
								MusicManager.musicEnabled = false;
								menuPage = -1;
							}
							break;
						default:
							break;
						}
					}
					break;
				case 3:
					if (Input.isPressed(8192)) {
						menuPage = -1;
						break;
					}
					// Keys 4 and 8 scroll the help text by one step each.
					if (Input.isPressed(4)) {
						GraphicsUtil.helpScroll--;
					}
					if (Input.isPressed(8)) {
						GraphicsUtil.helpScroll++;
					}
					break;
				case 4:
					if (Input.isPressed(8192)) {
						menuPage = -1;
					}
					break;
				default:
					break;
				}
				if (1 == gameState) {
					// Button feedback: the pressed record is drawn while the counter runs to 6.
					// Until then the rest of the menu is skipped; at 6 the stored page fades in.
					if (buttonPressed) {
						pressAnimTimer++;
						AnimRenderer.drawFrame(g, pressedGroup, pressedFrame);
						if (pressAnimTimer < 6) {
							break;
						}
						buttonPressed = false;
						pressAnimTimer = 0;
						ScreenManager.startFade(pendingPage, 5);
					}
					ScreenManager.drawBackground(g);
					switch (menuPage) {
					case -1:
						if (pageImage != null) {
							g.drawImage(pageImage, 192, 320, 3);
						}
						// Each title step moves on when its two-byte play state is back at 0 and
						// 0.
						if (titleStep == 0 && GameUtil.chunkHeaders[53] != null) {
							GameUtil.chunkHeaders[53].draw(g, titleStep, titleAnimStates[titleStep][0], 132, 220, false);
							GameUtil.chunkHeaders[53].update((short) titleStep, titleAnimStates[titleStep]);
							if (titleAnimStates[titleStep][0] == 0 && titleAnimStates[titleStep][1] == 0) {
								titleStep = 1;
							}
						} else if (titleStep == 1 && GameUtil.chunkHeaders[53] != null) {
							GameUtil.chunkHeaders[53].draw(g, 1, titleAnimStates[titleStep][0], 192, 220, false);
							GameUtil.chunkHeaders[53].update(1, titleAnimStates[1]);
							if (titleAnimStates[1][0] == 0 && titleAnimStates[1][1] == 0 && titleSubStep == 0) {
								titleSubStep = 1;
							}
						}
						if (titleSubStep == 1 && GameUtil.chunkHeaders[53] != null) {
							GameUtil.chunkHeaders[53].draw(g, 2, titleAnimStates[2][0], 192, 570, false);
							GameUtil.chunkHeaders[53].update(2, titleAnimStates[2]);
							break;
						}
						if (titleSubStep == 2 && GameUtil.chunkHeaders[53] != null) {
							GameUtil.chunkHeaders[53].draw(g, 3, titleAnimStates[3][0], 132, 570, false);
							GameUtil.chunkHeaders[53].update(3, titleAnimStates[3]);
							if (titleAnimStates[3][0] == 0 && titleAnimStates[3][1] == 0) {
								titleSubStep = -1;
								ScreenManager.startFade(0, 5);
							}
						}
						break;

					case 0:
						// Main menu: all records, then the highlighted item (records 3 to 7 follow
						// menuCursor), the strip, and record 9 drawn last on top.
						AnimRenderer.drawAll(g, (short) 0);
						AnimRenderer.drawFrame(g, (short) 0, menuCursor + 3);
						drawScrollBg(g);
						AnimRenderer.drawFrame(g, (short) 0, 9);
						break;

					case 1:
						if (shopMode) {
							AnimRenderer.drawAll(g, (short) 3);
							// Ranking row i puts its icon on record 6 + i and its score on record
							// 14 + i of group 3.
							for (int i = 0; i < 8; i++) {
								shopIconX = AnimRenderer.getCenterX(3, i + 6);
								shopIconY = AnimRenderer.getCenterY(3, i + 6);
								GameUtil.chunkHeaders[1].draw(g, shopCosts[i] + shopBaseId, shopSlots[i][0], shopIconX, shopIconY, false);
								GameUtil.chunkHeaders[1].update((short) (shopBaseId + shopCosts[i]), shopSlots[i]);
								GraphicsUtil.drawDigits(g, new StringBuilder(String.valueOf(shopRanks[i])).toString(),
										AnimRenderer.getFrameRect(3, i + 14), 3, (byte) 0);
							}
						} else {
							AnimRenderer.drawAll(g, (short) 14);
							// A newly earned achievement plays its reveal with its own play state.
							// Once that state is back at 0/0 the entry becomes bought and is
							// saved. The grid record is shopXOffsets[j] + i (level 2, achievement
							// 1 gives 23), and the animation comes from record 42 + j.
							for (int i = 0; i < shopUnlocked.length; i++) {
								for (int j = 0; j < shopUnlocked[i].length; j++) {
									if (shopUnlocked[i][j]) {
										int frame = shopXOffsets[j] + i;
										byte[] alpha = shopSlotData[i * 4 + j];
										AnimRenderer.drawFrameWithPalette(g, (short) 14, frame, (short) 14, j + 42, alpha);
										if (alpha[0] == 0 && alpha[1] == 0) {
											shopUnlocked[i][j] = false;
											shopBought[i][j] = true;
											SaveManager.save("mrwj_SCORE");
										}
									}
								}
							}
							for (int i = 0; i < shopBought.length; i++) {
								for (int j = 0; j < shopBought[i].length; j++) {
									if (shopBought[i][j]) {
										AnimRenderer.drawFrame(g, (short) 14, shopXOffsets[j] + i);
									}
								}
							}
						}
						drawScrollBg(g);
						break;
					case 2:
						ScreenManager.drawSettings(g);
						drawScrollBg(g);
						break;
					case 3:
						ScreenManager.drawHelp(g);
						break;
					case 4:
						fillScreen(g, 0);
						AnimRenderer.drawAll(g, (short) 8);
						GraphicsUtil.drawWrappedText(g, aboutText, (short) 0, aboutRect, 20);
						drawScrollBg(g);
						break;

					case 5:
						// Each level slot draws its preview, a lock when the level is not cleared,
						// a title animation from id 136 + level, its name, its price and a bought
						// mark. A missing preview is loaded this frame and drawn from the next.
						AnimRenderer.drawAll(g, (short) 13);
						if (levelPreviewA != null) {
							AnimRenderer.drawImageCentered(g, levelPreviewA, AnimRenderer.getFrameRect(13, 6));
							if (!levelCleared[challengePage * 2] && lockImage != null) {
								AnimRenderer.drawImageCenteredOffset(g, lockImage, AnimRenderer.getFrameRect(13, 6));
							}
							AnimRenderer.drawFrameWith(g, (short) 13, 15, (short) (challengePage * 2 + 136));
							ScreenManager.drawText(g, levelNames[challengePage * 2], 13, 9, 6);
							GraphicsUtil.drawDigits(g, String.valueOf(levelPrices[challengePage * 2]),
									AnimRenderer.getFrameRect(13, 14), 3, (byte) 0);
							if (shopBought[challengePage * 2][1] || shopUnlocked[challengePage * 2][1]) {
								AnimRenderer.drawFrame(g, (short) 13, 16);
							}
						} else if (levelCleared[challengePage * 2]) {
							levelPreviewA = GraphicsUtil.loadImage(levelIds[challengePage * 2]);
						} else {
							levelPreviewA = GraphicsUtil.loadImage("n" + levelIds[challengePage * 2]);
						}
						// Page 3 has no second slot, because challengePage must be below
						// levelCount.
						if (levelPreviewB != null && challengePage < levelCount) {
							AnimRenderer.drawImageCentered(g, levelPreviewB, AnimRenderer.getFrameRect(13, 18));
							if (!levelCleared[challengePage * 2 + 1] && lockImage != null) {
								AnimRenderer.drawImageCenteredOffset(g, lockImage, AnimRenderer.getFrameRect(13, 18));
							}
							AnimRenderer.drawFrameWith(g, (short) 13, 25, (short) (challengePage * 2 + 136 + 1));
							ScreenManager.drawText(g, levelNames[challengePage * 2 + 1], 13, 21, 6);
							GraphicsUtil.drawDigits(g, String.valueOf(levelPrices[challengePage * 2 + 1]),
									AnimRenderer.getFrameRect(13, 24), 3, (byte) 0);
							if (shopBought[challengePage * 2 + 1][1] || shopUnlocked[challengePage * 2 + 1][1]) {
								AnimRenderer.drawFrame(g, (short) 13, 26);
							}
						} else if (challengePage < levelCount) {
							if (levelCleared[challengePage * 2 + 1]) {
								levelPreviewB = GraphicsUtil.loadImage(levelIds[challengePage * 2 + 1]);
							} else {
								levelPreviewB = GraphicsUtil.loadImage("n" + levelIds[challengePage * 2 + 1]);
							}
						}
						// Both button highlights share unlockAnimTimer, which the tap handler sets
						// to 5.
						if (lockAnimStep != 0) {
							AnimRenderer.drawFrame(g, (short) 13, lockAnimStep + 27 - 1);
							if (--unlockAnimTimer <= 0) {
								unlockAnimTimer = 0;
								lockAnimStep = 0;
							}
						}
						if (unlockAnimStep != 0) {
							AnimRenderer.drawFrame(g, (short) 13, unlockAnimStep);
							if (--unlockAnimTimer <= 0) {
								unlockAnimTimer = 0;
								unlockAnimStep = 0;
							}
						}
						GraphicsUtil.drawDigits(g, String.valueOf(crystals), AnimRenderer.getFrameRect(13, 13), 3,
								(byte) 0);
						drawScrollBg(g);
						break;

					default:
						break;
					}
				}
				break;

			case 2:
				if (2 == gameState) {
					drawLoading(g);
				}
				break;

			case 3:
				// After a final enemy, endingTimer counts down to 0, then input is blocked for the
				// result screen.
				if (endingCountdown) {
					if (endingTimer > 0) {
						endingTimer--;
					} else {
						endingCountdown = false;
						inputBlocked = true;
					}
				}
				// Random drop: every spawnInterval frames a copy of the scene's main actor appears
				// at x randomInRange(100, 284) + cameraX on the camera's top row, with data frame
				// 10 or 20 chosen at random.
				if (spawnTimer++ > spawnInterval) {
					spawnInterval = GraphicsUtil.randomInRange(spawnLevel * 30, (spawnLevel + 1) * 30);
					spawnTimer = 0;
					savedCameraY = cameraY;
					Sprite template = currentScene.mainActor;
					short dropX = (short) (GraphicsUtil.randomInRange(100, 284) + cameraX);
					short dropY = (short) cameraY;
					GraphicsUtil.randomInRange(7, 8);
					Sprite dropItem = spawnObject(template, dropX, dropY);
					if (dropItem != null) {
						// Flag 16 lets insertSorted draw it and flag 8 lets updateVisibleActors
						// update it.
						dropItem.addFlags(16);
						dropItem.addFlags(8);
						int frame;
						if (GraphicsUtil.randomInRange(0, 1) == 0) {
							frame = 10;
						} else {
							frame = 20;
						}
						dropItem.customData[2] = (short) frame;
						dropItem.customData[0] = 1;
						dropItem.scriptId = 0;
						dropItem.setFrame((short) frame);
					}
					System.out.println("掉落道具");
				}
				// Runs before the actor updates below so the visible and draw lists are current.
				updateObjects();
				if (Hero.bonusActive && bonusTimer++ > 200) {
					Hero.bonusActive = false;
					bonusTimer = 0;
				}
				if (Hero.attackActive && powerTimer++ > Hero.attackTimer) {
					powerTimer = 0;
					Hero.attackActive = false;
				}
				// A pending group spawn uses the first entry of sequence 15 on the hero.
				if (Hero.groupSpawnPending) {
					Particle.spawnGroup(hero, AnimData.sequences[15][0][0], true);
					Hero.groupSpawnPending = false;
				}
				if (cutsceneMode) {
					hero.advanceAnimation();
					hero.handleAction();
				} else {
					updateVisibleActors();
					updateParticles();
					scrollCamera();
					if (hero.state != 1) {
						if (Input.isPressed(8192)) {
							ScreenManager.startFade(11, 4);
							ScreenManager.switchScreen(5);
						}
						// Pending experience moves over an eighth at a time while above 8, then
						// one per frame. For example, 80 moves 10, then 70 moves 8, and so on.
						if (hero.pendingExperience > 0) {
							if (hero.pendingExperience > 8) {
								int delta = hero.pendingExperience >> 3;
								hero.pendingExperience -= delta;
								hero.experience += delta;
							} else {
								hero.pendingExperience--;
								hero.experience++;
							}
						}
					}
				}
				if (3 == gameState) {
					// The hero moves toward the touch point by at most followSpeedX and
					// followSpeedY per axis per frame. A sideways move also sets the bank action
					// and locks input for lockDuration. With distance 40 and speed 15 it moves 15.
					if (followTouch) {
						int targetX = touchX;
						int targetY = touchY;
						if (touchActive) {
							int screenX = hero.posX - cameraX;
							int screenY = hero.posY - cameraY;
							int distanceX = targetX - screenX;
							int distanceY = targetY - screenY;
							if (distanceX > 0) {
								distanceX = Math.abs(distanceX);
								int step = followSpeedX < distanceX ? followSpeedX : distanceX;
								hero.posX += step;
								hero.action = 7;
								Hero.lockedAction = 2;
								Hero.inputLocked = true;
								Hero.lockTimer = Hero.lockDuration;
							}
							if (distanceX < 0) {
								int abs = Math.abs(distanceX);
								int step = followSpeedX < abs ? followSpeedX : abs;
								hero.posX -= step;
								hero.action = 5;
								Hero.lockedAction = 1;
								Hero.inputLocked = true;
								Hero.lockTimer = Hero.lockDuration;
							}
							if (distanceY > 0) {
								distanceY = Math.abs(distanceY);
								int step = followSpeedY < distanceY ? followSpeedY : distanceY;
								hero.posY += step;
							}
							if (distanceY < 0) {
								int abs = Math.abs(distanceY);
								int step = followSpeedY < abs ? followSpeedY : abs;
								hero.posY -= step;
							}
						}
					}
					renderScene(g);
					ScreenManager.updateHud();
				}
				break;

			case 4: {
				// The map and hero keep moving behind the results.
				scrollCamera();
				hero.applyMovement();
				short kills = killCount;
				short damage = damageTaken;
				int currentScore = score;
				if (ScreenManager.resultPhase >= 4) {
					if (shownKills < kills) {
						// Result counters ease toward their targets by (diff + 7) >> 3 per frame.
						// For example, diff 20 gives 3 and diff 1 gives 1, so they always reach
						// the target. The counters fill one after another, and each raises
						// resultPhase for the display.
						shownKills += (kills - shownKills + 7) >> 3;
					} else if (shownDamage < damage) {
						// The phase is only raised, to 5, 7 and then 9 as each counter finishes.
						// Counting waits while resultPhase is below 4.
						if (ScreenManager.resultPhase < 5) {
							ScreenManager.resultPhase = 5;
						}
						shownDamage += (damage - shownDamage + 7) >> 3;
					} else if (shownScore < currentScore) {
						if (ScreenManager.resultPhase < 7) {
							ScreenManager.resultPhase = 7;
						}
						shownScore += (currentScore - shownScore + 7) >> 3;
					} else if (ScreenManager.resultPhase < 9) {
						ScreenManager.resultPhase = 9;
					}
				}
				if (4 == gameState) {
					ScreenManager.drawResults(g);
				}
				break;
			}

			case 6:
				if (6 == gameState) {
					fillScreen(g, 0);
				}
				break;

			case 8:
				// Script state: the world script runs, then ActorManager draws.
				currentWorld.update();
				if (8 == gameState) {
					ActorManager.draw(g);
				}
				break;

			case 9:
				updateObjects();
				updateVisibleActors();
				updateParticles();
				scrollCamera();
				// Text is revealed one character every other frame. Once the page is fully shown
				// and 20 more frames pass, the next page starts at the old textEnd, or state 8
				// resumes when the whole text is done. drawTextDialog decides where a page ends by
				// cutting textEnd.
				if (dialogReady) {
					switch (dialogMode) {
					case 0:
					case 1:
						if (textWaitTimer >= 20) {
							textWaitTimer = 0;
							revealedChars = 0;
							if (textEnd == dialogText.length()) {
								switchState((byte) 8);
								break;
							}
							textStart = textEnd;
							textEnd = dialogText.length();
							textColor = lastTextColor;
							break;
						}
						if (revealedChars < textEnd) {
							if ((stateFrames & 1) == 0) {
								revealedChars++;
							}
							break;
						}
						textWaitTimer++;
						break;
					default:
						break;
					}
				}
				if (9 == gameState) {
					renderScene(g);
					switch (dialogMode) {
					case 0: {
						// The box is fetched every frame and the text is drawn only once it exists
						// and the dialog is ready.
						dialogRect = ScreenManager.dialogRect();
						if (dialogReady && dialogRect != null) {
							drawTextDialog(g, dialogRect);
						}
						break;
					}
					case 1: {
						dialogRect = ScreenManager.dialogRect();
						if (dialogReady && dialogRect != null) {
							drawTextDialog(g, dialogRect);
						}
						break;
					}
					default:
						break;
					}
				}
				break;

			case 11:
				ScreenManager.prepareUpdate();
				if (11 == gameState) {
					ScreenManager.drawScreen(g);
				}
				break;

			case 12:
				if (12 == gameState) {
					// stateFrames 1 draws the scene and builds a shadow at fadeAlpha, and even
					// values below 8 draw that shadow. At 8 or more the screen goes black and the
					// stored entry runs.
					if (stateFrames == 1) {
						renderScene(g);
						GraphicsUtil.buildShadow((byte) 2, fadeAlpha);
						break;
					}
					if (stateFrames >= 8) {
						fillScreen(g, 0);
						enterLevelAt(entryLevel, entryX, entryY, entryFlag);
						break;
					}
					if (stateFrames % 2 == 0) {
						GraphicsUtil.drawShadowFrame(g);
					}
				}
				break;

			case 13:
				if (dialogReady) {
					// Keys 1 and 2 move the choice within the list, and key 8 goes to the next
					// part of the question or back to its start. 16512 stores the answer for the
					// script and resumes state 8.
					if (Input.isPressed(1)) {
						if (--selectedOption < 0) {
							selectedOption = 0;
						}
					} else if (Input.isPressed(2) && ++selectedOption >= menuItems.length) {
						selectedOption = menuItems.length - 1;
					}
					if (Input.isPressed(8)) {
						if (textEnd == questionText.length()) {
							textStart = 0;
							textEnd = questionText.length();
						} else {
							textStart = textEnd;
							textEnd = questionText.length();
						}
					}
					if (Input.isPressed(16512)) {
						ActorManager.answers[questionIndex] = selectedOption;
						switchState((byte) 8);
						Input.clear();
					}
				}
				if (13 == gameState) {
					renderScene(g);
					// The menu appears, and input is accepted, once growPanel reports the panel
					// fully open.
					if (GraphicsUtil.growPanel(g, dialogRect)) {
						drawSelectMenu(g, dialogRect);
						dialogReady = true;
					}
				}
				break;

			case 14:
				// The sound prompt: 4096 (left half) turns music on and 8192 (right half) turns it
				// off; both go to the menu.
				if (Input.isPressed(4096)) {
					MusicManager.musicEnabled = true;
					MusicManager.soundsManager.playSound(MessageType.CLICK);
					switchState((byte) 1);
				} else if (Input.isPressed(8192)) {
					MusicManager.musicEnabled = false;
					MusicManager.pauseAll();
					switchState((byte) 1);
				}
				if (14 == gameState) {
				}
				break;

			case 15:
				GameSession.update();
				if (gameState == 15) {
					GameSession.render(g);
				}
				break;

			// Story screen: two images fade in and out over frames 0 to 251 while the text scrolls
			// up a pixel a frame from y 320. The level starts at frame 282 or on skip. The alpha
			// 63 - stateFrames << 2 means (63 - frames) * 4, so frame 0 gives 252 << 24, almost
			// opaque black.
			case 16:
				if (Input.isPressed(8192)) {
					startLevel((byte) 0);
				}
				if (gameState == 16) {
					fillScreen(g, 0);
					stateFrames++;
					if (stateFrames < 63) {
						g.drawImage(background, 192, 0, 17);
						GraphicsUtil.fillShadowRect(g, 0, 0, 384, 640, 63 - stateFrames << 2 << 24);
					} else if (stateFrames < 126) {
						g.drawImage(background, 192, 0, 17);
						GraphicsUtil.fillShadowRect(g, 0, 0, 384, 640, stateFrames - 63 << 2 << 24);
					} else if (stateFrames == 126) {
						// At frame 126 the second story image replaces the first; that frame draws
						// no background.
						background = null;
						background = GraphicsUtil.loadImage("story2");
					} else if (stateFrames < 189) {
						g.drawImage(background, 192, 0, 17);
						GraphicsUtil.fillShadowRect(g, 0, 0, 384, 640, 189 - stateFrames << 2 << 24);
					} else if (stateFrames < 252) {
						g.drawImage(background, 192, 0, 17);
						GraphicsUtil.fillShadowRect(g, 0, 0, 384, 640, stateFrames - 189 << 2 << 24);
					} else if (stateFrames == 282) {
						startLevel((byte) 0);
					}
					short[] storyRect = { 20, 335, 344, 290 };
					GraphicsUtil.drawWrappedText(g, hintTexts[0], (short) (320 - stateFrames), storyRect, 20);
					g.drawRegion(storyImage, 0, 0, 240, 98, 0, 0, 214, 0);
					g.drawRegion(storyImage, 0, 0, 240, 98, 3, 0, 640, 36);
					FontStyle.drawText(g, "跳过", 384, 640, 40, 16777215);
				}
				break;

			case 18:
				if (Input.isPressed(16512)) {
					switchState((byte) 1);
				}
				if (gameState == 18) {
					fillScreen(g, 0);
					g.setColor(16711680);
					g.drawString("游戏试玩已结束", 152, 320, 0);
				}
				break;

			case 20:
			case 22:
				break;

			case 21:
				MusicManager.pauseAll();
				break;

			case 23:
				if (gameState == 23) {
				}
				break;

			default:
				ErrorLog.error("undefined game state: gameState=" + (int) gameState);
				break;
			}
			if (hintMode == 0) {
				drawDialog(g);
			}
		}
		// Reached only without an early return, so the weapon panel and popups above mode 0 skip
		// the fade.
		if (ScreenManager.fadeActive) {
			ScreenManager.updateFade(g);
		}
	}

	/**
	 * Hiding the canvas mid-game opens the pause screen and stops music, except in the session
	 * state 15 and state 21. Input is cleared so no key stays held.
	 */
	@Override
	protected final void hideNotify() {
		if (gameState == 21) {
			try {
				Thread.sleep(500L);
			} catch (Exception e) {
			}
		} else {
			if (running && gameState != 15 && gameState != 21) {
				ScreenManager.weaponPanel = false;
				gamePaused = true;
				MusicManager.pauseAll();
			}
			Input.clear();
		}
	}

	/**
	 * Also stores the level in the current scene, so currentScene must exist.
	 */
	public static void setSoundLevel(byte level) {
		VolumeControl.setLevel(level);
		currentScene.soundLevel = level;
	}

	/**
	 * Key codes are made positive, mapped to bits and ORed into the held mask; keyReleased clears
	 * the same bits.
	 */
	@Override
	protected final void keyPressed(int keyCode) {
		int code = Input.mapKey(Math.abs(keyCode));
		Input.setKeys(Input.keys = code | Input.keys);
	}

	@Override
	protected final void keyReleased(int keyCode) {
		Input.setKeys(Input.keys = ~Input.mapKey(Math.abs(keyCode)) & Input.keys);
	}

	/**
	 * Second-pointer events clear all input first, then act as a normal press or release.
	 */
	@Override
	protected final void pointer2Pressed(int x, int y) {
		Input.clear();
		pointerPressed(x, y);
	}

	@Override
	protected final void pointer2Released(int x, int y) {
		Input.clear();
		pointerReleased(x, y);
	}

	/**
	 * Frame loop: update input, paint synchronously, then sleep until frameMillis after the frame
	 * began, with at least 10 ms. At 30, a 12 ms frame sleeps 18 ms, a 25 ms frame sleeps 10 and a
	 * frame of 30 ms or more does not sleep.
	 */
	@Override
	public final void run() {
		running = true;
		lastFrameTime = System.currentTimeMillis();
		while (running) {
			long time = System.currentTimeMillis();
			// frameMillis is a frame length in milliseconds, not frames per second. 30 gives about
			// 33 frames a second, and startSlowMotion's 60 halves the speed for 30 frames.
			long targetTime = frameMillis + time;
			Input.update();
			repaint();
			serviceRepaints();
			long now = System.currentTimeMillis();
			if (targetTime > now) {
				long delt = targetTime - now;
				try {
					if (delt > 10L) {
						Thread.sleep(targetTime - now);
					} else {
						Thread.sleep(10L);
					}
				} catch (Exception ex) {
				}
			}
			lastFrameTime = now - time;
		}
		// After closeDialog clears running for hint ids 7 and 8, the loop ends and everything is
		// released. The empty keep mask frees every chunk and sprite, then the MIDlet is
		// destroyed.
		if (!running) {
			focusActor = null;
			if (currentScene != null) {
				currentScene.release();
				currentScene = null;
			}
			releaseUnusedAssets(new long[GameUtil.chunkCount / 64 + 1]);
			if (actors != null) {
				for (int i = actors.length - 1; i >= 0; i--) {
					actors[i] = null;
				}
				actors = null;
			}
			currentWorld.scriptData = null;
			currentWorld.scriptTable = null;
			currentWorld.dialogTexts = null;
			if (currentScene != null) {
				currentScene.layers = null;
			}
			clearParticles();
			aniPlayer.clear();
			TileMap.releaseBuffer();
			midlet.notifyDestroyed();
		}
	}

	private static void drawLoading(Graphics g) {
		fillScreen(g, 0);
		if (loadProgress > 100) {
			loadProgress = 100;
		}
		FontStyle.drawText(g, "载入中", 384 - FontStyle.asciiWidth * 7, 640, 40, 16777215);
		// Draws loadProgress % 4 dots, 6 pixels apart, after the label.
		for (int i = 0; i < loadProgress % 4; i++) {
			FontStyle.drawText(g, ".", 384 - FontStyle.asciiWidth * 7 + i * 6, 640, 36, 16777215);
		}
		FontStyle.drawText(g, new StringBuilder(String.valueOf(loadProgress)).append("%").toString(), 384, 640, 40,
				16777215);
		// The sound plays on each frame drawn while progress is 40.
		if (loadProgress == 40) {
			MusicManager.soundsManager.playSound(MessageType.LOADING);
		}
		// From 99 the loading animation switches to its outro. The level is entered only once step
		// 99 has run (progress 100), the outro frame wraps to 0/0 and progress has been forced to 101.
		if (loadProgress < 99) {
			GameUtil.chunkHeaders[54].draw(g, 0, loadingAnimFrame, 192, 320, false);
		} else {
			if (loadProgress >= 100 && loadingAnimState[0] == 0 && loadingAnimState[1] == 0) {
				loadProgress = 101;
			}
			GameUtil.chunkHeaders[54].draw(g, 1, loadingAnimFrame, 192, 320, false);
			if (loadingAnimFrame[0] == 0 && loadingAnimFrame[1] == 0 && loadProgress >= 101) {
				enterLoadedLevel();
			}
		}
	}

	/**
	 * Turns a tap into Input presses or direct actions for the current state. Fades, the weapon
	 * panel and inputBlocked make taps do nothing more. A paused game presses 8192, and a tap cuts
	 * a timed popup short by setting its timer past 30. Otherwise the state's own regions are
	 * tested, mostly record rectangles from AnimRenderer.
	 */
	@Override
	public final void pointerPressed(int x, int y) {
		if (gamePaused) {
			Input.press(8192);
		}
		if (hintMode == 0) {
			hintTimer = 32;
		}
		if (!inputBlocked && !ScreenManager.fadeActive && !ScreenManager.weaponPanel) {
			// The band from y 60 to 355 in state 3 only sets the follow target.
			if (y > 60 && y < 355 && gameState == 3) {
				touchX = x;
				touchY = y;
			} else if (hintMode > 0) {
				if (hintMode == 1) {
					Input.press(20608);
				} else if (y > hintRect[1] + hintRect[3] - 20 && y < hintRect[1] + hintRect[3]) {
					if (x < 30) {
						Input.press(4096);
					} else if (x > 354) {
						Input.press(8192);
					}
				}
			} else {
				switch (gameState) {
				case 0:
					// The bottom-right 80 by 40 corner skips the logos.
					if (x > 304 && y > 600 && x < 384 && y < 640) {
						ScreenManager.startFade(1, 4);
					}
					break;
				case 1:
					switch (menuPage) {
					case -2:
						menuPage = -1;
						break;
					case -1:
						if (titleSubStep == 1) {
							titleSubStep = 2;
						}
						break;
					case 0:
						if (inRect(x, y, AnimRenderer.getFrameRect(0, 9))) {
							try {
								midlet.platformRequest(appUrl);
							} catch (ConnectionNotFoundException e1) {
								e1.printStackTrace();
							}
							break;
						}
						// The first tap on record 8 selects cursor 5. A second tap loads both
						// challenge previews and the lock image and confirms, which fades to page
						// 5.
						if (inRect(x, y, AnimRenderer.getFrameRect(0, 8))) {
							if (menuCursor == 5) {
								challengePage = 0;
								lockAnimStep = 0;
								unlockAnimStep = 0;
								if (levelCleared[challengePage]) {
									levelPreviewA = GraphicsUtil.loadImage(levelIds[challengePage]);
								} else {
									levelPreviewA = GraphicsUtil.loadImage("n" + levelIds[challengePage]);
								}
								if (levelCleared[challengePage + 1]) {
									levelPreviewB = GraphicsUtil.loadImage(levelIds[challengePage + 1]);
								} else {
									levelPreviewB = GraphicsUtil.loadImage("n" + levelIds[challengePage + 1]);
								}
								if (lockImage == null) {
									lockImage = GraphicsUtil.loadImage("wkq");
								}
								Input.press(16512);
							} else {
								menuCursor = 5;
							}
							MusicManager.soundsManager.playSound(MessageType.CLICK);
							break;
						}
						// Tapping an item selects it, and tapping the selected item again confirms
						// it.
						for (int i = 0; i < MAIN_MENU_ITEMS.length; i++) {
							if (inRect(x, y, AnimRenderer.getFrameRect(0, i + 3))) {
								if (menuCursor == i) {
									Input.press(16512);
								} else {
									menuCursor = (byte) i;
								}
								MusicManager.soundsManager.playSound(MessageType.CLICK);
							}
						}
						break;
					case 1:
						// Buttons store the record to show pressed and the page to fade to; paint
						// plays the press before fading. Taps while a press is playing only make a
						// sound.
						if (shopMode) {
							if (inRect(x, y, AnimRenderer.getFrameRect(3, 22))) {
								if (!buttonPressed) {
									pendingPage = 1;
									pressedGroup = 3;
									pressedFrame = 22;
									buttonPressed = true;
								}
								MusicManager.soundsManager.playSound(MessageType.CONFIRM);
							}
							break;
						}
						if (inRect(x, y, AnimRenderer.getFrameRect(14, 13))) {
							if (!buttonPressed) {
								pendingPage = 0;
								pressedGroup = 14;
								pressedFrame = 13;
								shopMode = false;
								buttonPressed = true;
							}
							MusicManager.soundsManager.playSound(MessageType.CONFIRM);
							break;
						}
						if (inRect(x, y, AnimRenderer.getFrameRect(14, 12))) {
							if (!buttonPressed) {
								pendingPage = 1;
								pressedGroup = 14;
								pressedFrame = 12;
								buttonPressed = true;
							}
							MusicManager.soundsManager.playSound(MessageType.CLICK);
						}
						break;
					case 2:
						if (inRect(x, y, AnimRenderer.getFrameRect(6, 6))) {
							if (!buttonPressed) {
								pendingPage = 0;
								pressedGroup = 6;
								pressedFrame = 6;
								buttonPressed = true;
							}
							MusicManager.soundsManager.playSound(MessageType.CONFIRM);
						} else {
							for (int i = 0; i < 2; i++) {
								if (inRect(x, y, AnimRenderer.getFrameRect(6, i + 4))) {
									if (selection == i) {
										switch (selection) {
										case 0:
											MusicManager.musicEnabled = true;
											MusicManager.resumeMusic();
											break;
										case 1:
											MusicManager.musicEnabled = false;
											MusicManager.pauseAll();
											break;
										default:
											break;
										}
										ScreenManager.startFade(0, 5);
									} else {
										selection = (byte) i;
									}
									MusicManager.soundsManager.playSound(MessageType.CLICK);
								}
							}
						}
						// Any tap with x below 135 also turns music on, including one a button
						// above has just handled.
						if (x > 0 && x < 135 && y > 0 && y < 590) {
							selection = 0;
							if (!MusicManager.musicEnabled) {
								MusicManager.musicEnabled = true;
								MusicManager.resumeMusic();
								MusicManager.soundsManager.playSound(MessageType.CLICK);
							}
						}
						if (x > 334 && y > 590 && y < 640) {
							MusicManager.soundsManager.playSound(MessageType.CLICK);
							Input.press(8192);
						}
						break;
					case 3:
						if (inRect(x, y, AnimRenderer.getFrameRect(7, 2))) {
							if (!buttonPressed) {
								pendingPage = 0;
								pressedGroup = 7;
								pressedFrame = 3;
								buttonPressed = true;
							}
							MusicManager.soundsManager.playSound(MessageType.CONFIRM);
						}
						break;
					case 4:
						if (inRect(x, y, AnimRenderer.getFrameRect(8, 5))) {
							if (!buttonPressed) {
								pendingPage = 0;
								pressedGroup = 8;
								pressedFrame = 5;
								buttonPressed = true;
							}
							MusicManager.soundsManager.playSound(MessageType.CONFIRM);
						}
						break;
					case 5:
						// A challenge opens only if its normal level is cleared and enough
						// crystals remain. The price is taken and saved before the purchase fade
						// starts, with purchaseIndex 7 + level; for example, level 2 gives 9.
						if (inRect(x, y, AnimRenderer.getFrameRect(13, 8))) {
							unlockAnimStep = 8;
							unlockAnimTimer = 5;
							if (levelCleared[challengePage * 2]) {
								if (crystals >= levelPrices[challengePage * 2]) {
									crystals -= levelPrices[challengePage * 2];
									SaveManager.save("mrwj_SCORE");
									ScreenManager.purchaseIndex = (byte) (challengePage * 2 + 7);
									ScreenManager.startFade(-1, 2);
								} else {
									showDialog("水晶不足，不足以开启挑战!");
								}
							} else {
								showDialog("关卡尚未开启，请通关对应普通关卡!");
							}
							MusicManager.soundsManager.playSound(MessageType.CLICK);
							break;
						}
						if (inRect(x, y, AnimRenderer.getFrameRect(13, 20))) {
							unlockAnimStep = 20;
							unlockAnimTimer = 5;
							if (challengePage * 2 + 1 < 7) {
								if (levelCleared[challengePage * 2 + 1]) {
									if (crystals >= levelPrices[challengePage * 2 + 1]) {
										crystals -= levelPrices[challengePage * 2 + 1];
										SaveManager.save("mrwj_SCORE");
										ScreenManager.purchaseIndex = (byte) (challengePage * 2 + 8);
										ScreenManager.startFade(-1, 2);
									} else {
										showDialog("水晶不足，不足以开启挑战!");
									}
								} else {
									showDialog("关卡尚未开启，请通关对应普通关卡!");
								}
							}
							MusicManager.soundsManager.playSound(MessageType.CLICK);
							break;
						}
						if (inRect(x, y, AnimRenderer.getFrameRect(13, 29))) {
							if (!buttonPressed) {
								pendingPage = 0;
								pressedGroup = 13;
								pressedFrame = 29;
								shopMode = false;
								buttonPressed = true;
							}
							MusicManager.soundsManager.playSound(MessageType.CONFIRM);
							break;
						}
						// Next goes up to page 3 and previous down to 0. Previews are dropped so
						// paint reloads them; the highlight plays even at the ends.
						if (inRect(x, y, AnimRenderer.getFrameRect(13, 27))) {
							if (challengePage < 3) {
								clearLevelPreviews();
								challengePage++;
							}
							lockAnimStep = 1;
							unlockAnimTimer = 5;
							MusicManager.soundsManager.playSound(MessageType.CLICK);
							break;
						}
						if (inRect(x, y, AnimRenderer.getFrameRect(13, 28))) {
							if (challengePage > 0) {
								challengePage--;
								clearLevelPreviews();
							}
							lockAnimStep = 2;
							unlockAnimTimer = 5;
							MusicManager.soundsManager.playSound(MessageType.CLICK);
						}
						break;
					default:
						break;
					}
					break;
				case 3:
					// Any tap during play marks the touch as active for follow mode. The HUD
					// buttons are tested in order and the first hit wins.
					touchActive = true;
					if (inRect(x, y, AnimRenderer.getFrameRect(4, 6))) {
						ScreenManager.startFade(11, 4);
						ScreenManager.switchScreen(12);
						MusicManager.soundsManager.playSound(MessageType.CLICK);
						break;
					}
					if (inRect(x, y, AnimRenderer.getFrameRect(4, 15))) {
						if (!Hero.lightningActive) {
							Hero.useItem(8);
						}
						break;
					}
					if (inRect(x, y, AnimRenderer.getFrameRect(4, 14))) {
						// Item 4 is used only when its timer has run out, and item 8 only while
						// lightning is off.
						if (Hero.itemTimers[4] <= 0) {
							Hero.useItem(4);
						}
						break;
					}
					if (inRect(x, y, AnimRenderer.getFrameRect(4, 7))) {
						Input.press(8192);
						MusicManager.soundsManager.playSound(MessageType.CLICK);
						pauseRequested = true;
						break;
					}
					if (inRect(x, y, AnimRenderer.getFrameRect(4, 16))) {
						// Record 16 opens the wingman panel (phase 0 to 1) or confirms it (phase 2
						// to 4).
						if (ScreenManager.dialogPhase == 0) {
							ScreenManager.dialogPhase = 1;
							ScreenManager.loadUnlockImages();
							MusicManager.soundsManager.playSound(MessageType.SKILL);
							break;
						}
						if (ScreenManager.dialogPhase == 2) {
							ScreenManager.dialogPhase = 4;
							MusicManager.soundsManager.playSound(MessageType.SKILL);
						}
						break;
					}
					if (ScreenManager.dialogPhase == 2) {
						// While choosing, a tap selects a slot, or clears the choice if it was
						// already selected; a slot that is not unlocked shows a message instead.
						for (int i = 0; i < 3; i++) {
							if (inRect(x, y, AnimRenderer.getFrameRect(4, i + 20))) {
								if (ScreenManager.rankIndex == i) {
									ScreenManager.rankIndex = -1;
								} else {
									if (!ScreenManager.unlockedFlags[i]) {
										showDialog("此僚机尚未开启，请到商城内购买！");
										break;
									}
									ScreenManager.rankIndex = i;
								}
								ScreenManager.dialogPhase = 3;
								MusicManager.soundsManager.playSound(MessageType.CLICK);
							}
						}
					}
					break;
				case 4:
					// Both result buttons record the score, mark the level cleared unless failed,
					// unlock the next level and save. Record 22 fades back to the menu. Record 24
					// goes on to the next level, or retries a failed one, through the purchase
					// fade; when ScreenManager.hasSms is false, a cleared level calls
					// Billing.sendSMS instead.
					if (resultReady) {
						if (inRect(x, y, AnimRenderer.getFrameRect(9, 22))) {
							if (currentLevel < 6) {
								ScreenManager.purchaseIndex = (byte) (currentLevel + 1);
							}
							if (!levelFailed) {
								// currentLevel % 7 maps challenge levels 7 to 13 onto their normal
								// level.
								levelCleared[currentLevel % 7] = true;
								if (currentLevel < 6) {
									ScreenManager.unlockFlags[currentLevel + 1] = true;
								}
							}
							insertRankScore(score, currentLevel);
							ScreenManager.startFade(1, 4);
							SaveManager.save("mrwj_SCORE");
							resultReady = false;
							MusicManager.soundsManager.playSound(MessageType.CONFIRM);
							ScreenManager.rankUpdated = true;
							break;
						}
						if (inRect(x, y, AnimRenderer.getFrameRect(9, 24)) && currentLevel < 7) {
							insertRankScore(score, currentLevel);
							if (!levelFailed) {
								levelCleared[currentLevel % 7] = true;
								if (currentLevel < 6) {
									ScreenManager.unlockFlags[currentLevel + 1] = true;
								}
							}
							SaveManager.save("mrwj_SCORE");
							resultReady = false;
							MusicManager.soundsManager.playSound(MessageType.CLICK);
							if (!ScreenManager.hasSms && !levelFailed) {
								Billing.sendSMS(null, 0);
								break;
							}
							if (!levelFailed) {
								if (!levelFailed && (currentLevel != 6 && currentLevel != 13)) {
									ScreenManager.purchaseIndex = (byte) (currentLevel + 1);
									ScreenManager.startFade(-1, 2);
									ScreenManager.challengeStarted = true;
								}
								break;
							}
							ScreenManager.purchaseIndex = currentLevel;
							ScreenManager.startFade(-1, 2);
							ScreenManager.challengeStarted = true;
						}
					}
					break;
				case 6: {
					// The rectangle {0, 365, 35, 400} returns to state 23.
					short[] rr = new short[4];
					rr[1] = 365;
					rr[2] = 35;
					rr[3] = 400;
					if (GraphicsUtil.containsPoint(x, y, rr)) {
						currentScene = null;
						result = 0;
						switchState((byte) 23);
						MusicManager.soundsManager.playSound(MessageType.CLICK);
					}
					break;
				}
				case 11:
					ScreenManager.handleTouch(x, y);
					break;
				case 14:
					if (x > 0 && x < 192) {
						Input.press(4096);
						break;
					}
					if (x > 192 && x < 384) {
						Input.press(8192);
					}
					break;
				case 15:
					// The top half presses 4096 and the bottom-left 70-pixel corner presses 8192.
					if (x > 0 && x < 384 && y > 0 && y < 320) {
						Input.press(4096);
					}
					if (x > 0 && x < 70 && y > 570 && y < 640) {
						Input.press(8192);
					}
					break;
				case 16:
					if (x > 334 && x < 384 && y > 590 && y < 640) {
						MusicManager.soundsManager.playSound(MessageType.CLICK);
						Input.press(8192);
					}
					break;
				case 18:
					if (x > 0 && x < 384 && y > 0 && y < 640) {
						Input.press(16512);
						MusicManager.soundsManager.playSound(MessageType.CLICK);
					}
					break;
				case 23:
					if (x > 0 && y > 371 && x < 34 && y < 400) {
						switchState((byte) 1);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Clears all keys and the drag origin, so the next drag starts fresh.
	 */
	@Override
	public final void pointerReleased(int x, int y) {
		Input.clear();
		lastDragX = -1;
		lastDragY = -1;
		if (gameState == 11) {
			ScreenManager.pauseMenuReleased();
		}
		ScreenManager.dragging = false;
	}

	/**
	 * In play states 3, 8 and 9, moves the hero by the drag delta. The first event only records
	 * its point, and a jump over 100 pixels is dropped without updating the last point. A move
	 * that would put the hero below cameraY + 580 or above cameraY + 50 has its y change undone.
	 */
	@Override
	public final void pointerDragged(int x, int y) {
		if (!ScreenManager.weaponPanel && !inputBlocked) {
			if (gameState == 11) {
				ScreenManager.pauseMenuDragged();
			} else {
				if (y > 60 && y < 635 && gameState == 3) {
					touchX = x;
					touchY = y;
				}
				int dx, dy;
				if (lastDragX == -1 && lastDragY == -1) {
					lastDragX = x;
					lastDragY = y;
					dy = 0;
					dx = 0;
				} else {
					dx = x - lastDragX;
					dy = y - lastDragY;
					if (Math.abs(dx) > 100 || Math.abs(dy) > 100) {
						return;
					}
				}
				if (gameState == 3 || gameState == 8 || gameState == 9) {
					if (!followTouch) {
						hero.posX += dx;
						hero.posY += dy;
						if (dx < 0) {
							hero.tilt -= dx;
							hero.facing = 0;
						} else {
							hero.tilt -= dx;
							hero.facing = 1;
						}
						if (hero.posY > cameraY + 580) {
							hero.posY -= dy;
						}
						if (hero.posY - cameraY < 50) {
							hero.posY -= dy;
						}
						// Outside follow mode only drags of more than 2 pixels sideways start the
						// bank action; in follow mode any sideways drag does.
						if (dx > 0) {
							if (dx > 2) {
								hero.action = 7;
								Hero.inputLocked = true;
								Hero.lockedAction = 2;
								Hero.lockTimer = Hero.lockDuration;
							}
						} else if (dx < 0 && dx < -2) {
							hero.action = 5;
							Hero.lockedAction = 1;
							Hero.inputLocked = true;
							Hero.lockTimer = Hero.lockDuration;
						}
					}
					if (x < 384 && y < 640 && followTouch) {
						hero.posX += dx;
						hero.posY += dy;
						if (hero.posY > cameraY + 580) {
							hero.posY -= dy;
						}
						if (hero.posY - cameraY < 50) {
							hero.posY -= dy;
						}
						if (dx > 0) {
							hero.action = 7;
							Hero.inputLocked = true;
							Hero.lockedAction = 2;
							Hero.lockTimer = Hero.lockDuration;
						} else if (dx < 0) {
							hero.action = 5;
							Hero.lockedAction = 1;
							Hero.inputLocked = true;
							Hero.lockTimer = Hero.lockDuration;
						}
					}
				}
				lastDragX = x;
				lastDragY = y;
			}
		}
	}

	/**
	 * Inserts the score before the first lower entry, shifting the rest down and dropping the last
	 * one; a score not above any entry is not added. Ties keep the older entry first. For example,
	 * {50, 30, 10} with 40 becomes {50, 40, 30}.
	 */
	private static void insertRankScore(int score, int level) {
		for (int i = 0; i < shopRanks.length; i++) {
			if (shopRanks[i] < score) {
				for (int j = shopRanks.length - 1; j > i; j--) {
					shopRanks[j] = shopRanks[j - 1];
					shopCosts[j] = shopCosts[j - 1];
				}
				shopRanks[i] = score;
				shopCosts[i] = level;
				return;
			}
		}
	}

	/**
	 * Negative ids return null without a message; ids past the table or with an empty slot are
	 * logged and return null.
	 */
	public static final Sprite getActor(int charId) {
		Sprite character = null;
		if (charId >= 0) {
			if (charId < actors.length) {
				character = actors[charId];
			}
			if (character == null) {
				ErrorLog.error("runScript()->getObject(): 角色没有创建,请检测是否为全局激活！actorID=" + charId);
			}
		}
		return character;
	}

	public static final Sprite spawnObject(Sprite template, short x, short y) {
		// Slots below actorCount belong to fixed scene actors, so spawned actors only take free
		// slots above them. Returns null when the table is full or the template is null. The slot
		// index is stored as subtype, which drawOrder and visibleIds refer to.
		int index = currentScene.actorCount;
		while (true) {
			if (index >= actors.length) {
				ErrorLog.error("CGame.createObject():扩展对象已超：480");
				index = -1;
				break;
			}
			if (actors[index] == null) {
				// lastSpawnIndex records the free slot even when the template is null and nothing
				// is created.
				lastSpawnIndex = (short) index;
				break;
			}
			index++;
		}
		Sprite actor;
		if (index != -1 && template != null) {
			actors[index] = Sprite.cloneAt(template, x, y);
			actors[index].subtype = (short) index;
			actor = actors[index];
		} else {
			actor = null;
		}
		return actor;
	}

	/**
	 * Picks the actor class from the entry's category: 0 and -11 give null, and unknown categories
	 * give a plain Sprite.
	 */
	public static final Sprite createActor(int index) {
		Sprite actor = null;
		switch (GameUtil.entryCategory[index]) {
		case -11:
		case 0:
			break;
		case -10:
			actor = new PatrolActor();
			break;
		case 30:
			actor = new Monster();
			break;
		case 60:
		case 109:
			actor = new PatrolActor();
			break;
		case 90:
			actor = new PathEnemy();
			break;
		case 100:
		case 103:
		case 104:
			actor = new TimedActor();
			break;
		default:
			actor = new Sprite();
			break;
		}
		return actor;
	}

	public static void startLevel(byte level) {
		// Builds a fresh hero for the chosen plane. fedAmount is raised to at least 3000.
		Hero player = new Hero();
		player.level = planeType;
		player.setup(new short[15]);
		player.shooter = new FollowerActor(player);
		// wingmanType becomes the follower's frame.
		player.shooter.setAnim(wingmanType);
		player.frameSet = PLANE_ANIM_IDS[planeType];
		if (ScreenManager.fedAmount < 3000) {
			ScreenManager.fedAmount = 3000;
		}
		hero = player;
		ScreenManager.setPlayerFrame(ScreenManager.rankIndex);
		// Mode 0 makes enterLoadedLevel reset every trigger of non-zero type and all item amounts.
		transitionMode = 0;
		beginLevelLoad(level);
	}

	/**
	 * Mode 2 also places the hero at (x, y) once the level has loaded.
	 */
	public static void enterLevelAt(byte level, int x, int y, byte flag) {
		spawnX = x;
		spawnY = y;
		spawnFlag = flag;
		transitionMode = 2;
		beginLevelLoad(level);
	}

	public static void stopMusic() {
		MusicManager.pauseAll();
	}

	/**
	 * Opens a timed popup across the full width and centred vertically. It uses 4 rows when the
	 * measured width divided by 384 equals 2, otherwise 2. With lineHeight 20, two rows give a
	 * 40-pixel box at y 300.
	 */
	public static void showDialog(String text) {
		hintText = text;
		hintMode = 0;
		hintTimer = 0;
		int lines = FontStyle.measureWidth(hintText) / 384 + 0 == 2 ? 4 : 2;
		hintRect[3] = (short) (lines * FontStyle.lineHeight);
		hintRect[2] = 384;
		hintRect[1] = (short) (320 - hintRect[3] / 2);
		hintRect[0] = 0;
	}

	/**
	 * 载入完成后进入关卡
	 */
	private static void enterLoadedLevel() {
		// Finishes a level entry after loading. Mode 0 resets triggers of non-zero type and all
		// item amounts. Mode 2 places the hero, then, like mode 1, resets only type 2 triggers;
		// each mode sets trigger 6. Focus, effects, particles and input are then reset, a flagged
		// scene saves the hero record and resets level stats, and play starts in state 3.
		switch (transitionMode) {
		case 0:
			for (int i = 0; i < ActorManager.triggerStates.length; i++) {
				if (ActorManager.triggerTypes[i] != 0) {
					ActorManager.triggerStates[i] = 0;
				}
			}
			ActorManager.triggerStates[6] = 1;
			for (int i = 0; i < ItemDef.table.length; i++) {
				if (ItemDef.table[i] != null) {
					ItemDef.table[i].amount = 0;
				}
			}
			break;
		case 2:
			hero.setPosition((short) spawnX, (short) spawnY);
			// 继续执行 case 1
		case 1:
			for (int i = 0; i < ActorManager.triggerStates.length; i++) {
				if (ActorManager.triggerTypes[i] == 2) {
					ActorManager.triggerStates[i] = 0;
				}
			}
			ActorManager.triggerStates[6] = 1;
			break;
		default:
			break;
		}
		if (currentScene.triggerIndex >= 0 && actors[currentScene.triggerIndex] != null) {
			setFocusActor(actors[currentScene.triggerIndex]);
		} else {
			setFocusActor(hero);
		}
		if (hero.form != null) {
			hero.form.tick = 0;
		}
		for (byte i = 0; i < 3; i++) {
			screenEffects[i] = null;
		}
		clearParticles();
		aniPlayer.clear();
		Input.clear();
		if (currentScene.hasFlag()) {
			SaveManager.save("mrwj_ROL");
			resetLevelStats();
			hero.firstEntry = false;
		}
		// The enemy total adds up across scene entries until resetLevelStats clears it.
		totalEnemies += currentScene.specialActorCount;
		ScreenManager.updateBarWidth(hero, (byte) 1);
		ScreenManager.updateBarWidth(hero, (byte) 0);
		hero.adjustHealth(hero.stats[1]);
		hero.enterLevel();
		updateObjects();
		cameraBaseX = 128;
		mapLoops = 0;
		for (int i = 0; i < ScreenManager.weaponUnlocked.length; i++) {
			ScreenManager.weaponUnlocked[i] = false;
		}
		// Each level entry gives 2 each of items 8 and 4.
		Hero.itemCounts[8] = 2;
		Hero.itemCounts[4] = 2;
		// Music is chosen by normal level, so a challenge level plays its normal level's track.
		MusicManager.playTrack(currentLevel % 7);
		switchState((byte) 3);
	}

	/**
	 * Marks the tile map dirty when the focus changes, then places the camera: the hero sits 160
	 * pixels above the screen's middle, other targets at the middle. For a hero at y 1000, cameraY
	 * becomes 1000 - 160 - 320 = 520.
	 */
	public static void setFocusActor(Sprite target) {
		if (target != null && target != focusActor) {
			TileMap.markDirty();
		}
		focusActor = target;
		if (target instanceof Hero) {
			setCameraY(target.posY - 160);
		} else {
			setCameraY(target.posY);
		}
	}

	/**
	 * 释放未被标记的动画及其不再使用的图片
	 */
	private static final void releaseUnusedAssets(long[] keep) {
		// keep is a bitset with chunk j at bit j % 64 of word j / 64; for example, chunk 70 is bit
		// 6 of word 1. Kept chunks mark the sprites they use, and every loaded sprite no kept
		// chunk marks is released.
		long[] usedSprites = new long[GameUtil.spriteCount / 64 + 1];
		for (int j = 0; j < GameUtil.chunkCount; j++) {
			if ((keep[j / 64] & 1L << j % 64) != 0L) {
				if (GameUtil.chunkHeaders[j] != null) {
					GameUtil.chunkHeaders[j].markUsed(usedSprites);
				}
			} else if (GameUtil.chunkHeaders[j] != null) {
				GameUtil.chunkHeaders[j].release();
				GameUtil.chunkHeaders[j] = null;
			}
		}
		for (int k = 0; k < GameUtil.spriteCount; k++) {
			if (GameUtil.sprites[k] != null && (usedSprites[k / 64] & 1L << k % 64) == 0L) {
				GameUtil.sprites[k].release();
				GameUtil.sprites[k] = null;
			}
		}
	}

	/**
	 * 释放指定动画，以及其他动画不再使用的图片
	 */
	private static void releaseUnusedObjects(int[] ids, Animation[] animations, TileData[] sprites) {
		// Marks the sprites used by the listed animations and releases those animations, then
		// marks what the remaining ones use. Only sprites in the first set and not in the second
		// are freed.
		long[] released = new long[sprites.length / 64 + 1];
		for (int i = 0; i < ids.length; i++) {
			animations[ids[i]].markUsed(released);
			animations[ids[i]].release();
			animations[ids[i]] = null;
		}
		long[] stillUsed = new long[sprites.length / 64 + 1];
		for (int i = 0; i < animations.length; i++) {
			if (animations[i] != null) {
				animations[i].markUsed(stillUsed);
			}
		}
		for (int i = 0; i < sprites.length; i++) {
			if ((stillUsed[i / 64] & 1L << i % 64) != 0L) {
				released[i / 64] &= ~(1L << i % 64);
			}
		}
		for (int i = 0; i < sprites.length; i++) {
			if ((released[i / 64] & 1L << i % 64) != 0L) {
				sprites[i].release();
				sprites[i] = null;
			}
		}
	}

	public static void scrollCamera() {
		cameraY += scrollSpeed;
		updateCamera();
	}

	/**
	 * Places y at the screen's vertical middle, 320 pixels below the camera top.
	 */
	private static void setCameraY(int y) {
		cameraY = y - 320;
		updateCamera();
	}

	/**
	 * Like showDialog, but for hint text 6 in mode 1, which closes on any key. Here 4 rows are
	 * used when width / 384 + 1 equals 2.
	 */
	public static void showHelpDialog() {
		hintId = 6;
		hintText = hintTexts[6];
		hintMode = 1;
		hintTimer = 0;
		int lines = FontStyle.measureWidth(hintTexts[6]) / 384 + 1 == 2 ? 4 : 2;
		hintRect[3] = (short) (lines * FontStyle.lineHeight);
		hintRect[2] = 384;
		hintRect[1] = (short) (320 - hintRect[3] / 2);
		hintRect[0] = 0;
	}

	/**
	 * 载入线程每步调用一次，返回本步的进度
	 */
	static int loadStep() throws Exception {
		// Step 0 builds the keep mask from the level's chunks, chunk 1 (bit 2 of word 0), the
		// common and plane chunks, and bit 54 of word 0 for the loading animation chunk 54. It
		// releases everything else and clears the world's script state.
		if (loadProgress == 0) {
			byte level = currentLevel;
			long[] keep = new long[GameUtil.chunkCount / 64 + 1];
			for (int i = GameUtil.levelIndices[level].length - 1; i >= 0; i--) {
				short id = GameUtil.levelIndices[level][i];
				keep[id / 64] |= 1L << id % 64;
			}
			keep[0] |= 2L;
			keep[GameUtil.faceIconChunk / 64] |= 1L << GameUtil.faceIconChunk % 64;
			keep[GameUtil.mapHeight / 64] |= 1L << GameUtil.mapHeight % 64;
			keep[GameUtil.publicIconChunk / 64] |= 1L << GameUtil.publicIconChunk % 64;
			keep[GameUtil.invulnChunk / 64] |= 1L << GameUtil.invulnChunk % 64;
			for (byte i = 0; i < PLANE_ANIM_IDS.length; i++) {
				keep[PLANE_ANIM_IDS[i] / 64] |= 1L << PLANE_ANIM_IDS[i] % 64;
			}
			// 0x40000000000000L is 1L << 54.
			keep[0] |= 0x40000000000000L;
			releaseUnusedAssets(keep);
			currentWorld.scriptData = null;
			currentWorld.scriptTable = null;
			currentWorld.dialogTexts = null;
			if (currentWorld.activeActor != null) {
				currentWorld.activeActor.clearFlags(2048);
				currentWorld.activeActor = null;
			}
			ActorManager.cursor = 0;
			ActorManager.delay = 0;
			ActorManager.step = 0;
			currentWorld.cache = null;
			updateResumeIndex = -1;
			System.gc();
		} else if (loadProgress >= 5 && loadProgress <= 90) {
			if (++selection < GameUtil.levelIndices[currentLevel].length) {
				short id = GameUtil.levelIndices[currentLevel][selection];
				if (id != PLANE_ANIM_IDS[0] && id != PLANE_ANIM_IDS[1] && id != PLANE_ANIM_IDS[2]) {
					GameUtil.loadChunk(id);
					loadProgress = loadProgress == 90 ? (short) 89 : loadProgress;
				}
			} else {
				loadProgress = 90;
			}
		} else if (loadProgress == 91) {
			if (hero != null) {
				GameUtil.loadChunk(hero.frameSet);
				GameUtil.loadChunk(hero.form.chunkId);
			}
		} else if (loadProgress == 95) {
			(currentWorld = new ActorManager()).load(currentLevel);
		} else if (loadProgress == 96) {
			currentScene = StageData.loadStage(currentLevel);
		} else if (loadProgress == 99) {
			currentScene.spawnActors();
		}
		System.gc();
		// Returns the step just done and then advances, so a call at 0 returns 0 and leaves 1.
		return loadProgress++;
	}

	/**
	 * Draws frame 0 of action iconId from the public icon chunk; negative ids are only logged.
	 */
	public static final void drawPublicIcon(Graphics g, int iconId, short x, short y) {
		if (iconId < 0) {
			ErrorLog.error("drawPublicIcon() iconId < 0");
		} else {
			GameUtil.chunkHeaders[GameUtil.publicIconChunk].draw(g, iconId, 0, x, y, false);
		}
	}

	/**
	 * Draws one frame of play in layers: background, ordinary actors, then PatrolActor instances,
	 * particles, trails, screen effects, shake, effects and HUD, and finally AniPlayer entries.
	 * Actors are drawn at world position minus camera.
	 */
	public static void renderScene(Graphics g) {
		if (currentScene != null) {
			currentScene.drawBackground(g);
		}
		// 非技能对象
		for (int i = drawCount - 1; i >= 0; i--) {
			Sprite actor = actors[drawOrder[i]];
			if (!(actor instanceof PatrolActor)) {
				actor.render(g, actor.posX - cameraX, actor.posY - cameraY);
			}
		}
		// 技能对象
		for (int i = drawCount - 1; i >= 0; i--) {
			Sprite actor = actors[drawOrder[i]];
			if (actor instanceof PatrolActor) {
				actor.render(g, actor.posX - cameraX, actor.posY - cameraY);
			}
		}
		// 画粒子
		for (int i = 499; i >= 0; i--) {
			if (particles[i] != null) {
				particles[i].draw(g);
			}
		}
		// 画轨迹
		for (int i = 299; i >= 0; i--) {
			if (TrailEffect.pool[i] != null) {
				TrailEffect.pool[i].draw(g);
			}
		}
		if (screenFadeDone) {
			fillScreen(g, 0);
		}
		// 屏幕特效
		for (byte i = 0; i < 3; i++) {
			if (screenEffects[i] != null) {
				// Type 0 shakes for [1] frames by [2] pixels and flips the sign against the
				// running offset in [3]. Amplitude 8 gives offsets 8, 0, -8, 0, 8 and so on. At
				// the end the remaining offset is taken back off cameraY.
				switch (screenEffects[i][0]) {
				case 0:
					if (screenEffects[i][1]-- > 0) {
						if (screenEffects[i][3] != 0) {
							if (screenEffects[i][3] > 0) {
								if (screenEffects[i][2] > 0) {
									screenEffects[i][2] = -screenEffects[i][2];
								}
							} else if (screenEffects[i][2] < 0) {
								screenEffects[i][2] = -screenEffects[i][2];
							}
						}
						cameraY += screenEffects[i][2];
						screenEffects[i][3] += screenEffects[i][2];
						break;
					}
					cameraY -= screenEffects[i][3];
					screenEffects[i] = null;
					break;
				// Type 1 swings the same way but loses a pixel each time the offset is 0, and ends
				// when the step reaches 0. startPath's {1, 0, 8, 0} gives 7, 0, -6, 0, 5 and so on
				// down to 0.
				case 1:
					if (screenEffects[i][2] != 0) {
						if (screenEffects[i][3] == 0) {
							if (screenEffects[i][2] > 0) {
								screenEffects[i][2]--;
							} else {
								screenEffects[i][2]++;
							}
						} else if (screenEffects[i][3] > 0) {
							if (screenEffects[i][2] > 0) {
								screenEffects[i][2] = -screenEffects[i][2];
							}
						} else if (screenEffects[i][2] < 0) {
							screenEffects[i][2] = -screenEffects[i][2];
						}
						cameraY += screenEffects[i][2];
						screenEffects[i][3] += screenEffects[i][2];
						break;
					}
					cameraY -= screenEffects[i][3];
					screenEffects[i] = null;
					break;
				// Types 2 and 3 flash: odd counts fill with colour [2]; on even counts type 2
				// shows the scene and type 3 fills with [3]. Both end once the count is 0 or
				// below.
				case 2:
					screenEffects[i][1]--;
					if ((screenEffects[i][1] & 1) != 0) {
						fillScreen(g, screenEffects[i][2]);
						break;
					}
					if (screenEffects[i][1] <= 0) {
						screenEffects[i] = null;
					}
					break;
				case 3:
					screenEffects[i][1]--;
					if ((screenEffects[i][1] & 1) != 0) {
						fillScreen(g, screenEffects[i][2]);
						break;
					}
					if (screenEffects[i][1] > 0) {
						fillScreen(g, screenEffects[i][3]);
						break;
					}
					screenEffects[i] = null;
					break;
				// Type 4 darkens by [2] alpha per frame until 255, then holds black through
				// screenFadeDone. Type 5 lightens from [1] by [2] per frame and clears it.
				case 4:
					if (screenEffects[i][1] < 255) {
						GraphicsUtil.fillShadowRect(g, 0, 0, 384, 640, screenEffects[i][1] << 24);
						screenEffects[i][1] += screenEffects[i][2];
						break;
					}
					fillScreen(g, 0);
					screenFadeDone = true;
					screenEffects[i] = null;
					break;
				case 5:
					if (screenEffects[i][1] > 0) {
						screenFadeDone = false;
						GraphicsUtil.fillShadowRect(g, 0, 0, 384, 640, screenEffects[i][1] << 24);
						screenEffects[i][1] -= screenEffects[i][2];
						break;
					}
					screenFadeDone = false;
					screenEffects[i] = null;
					break;
				// Type 6 draws a red border whose thickness grows over the first half of [2]
				// frames and shrinks over the second while [1] counts down.
				case 6: {
					if (screenEffects[i][1] <= 0) {
						screenEffects[i] = null;
						break;
					}
					g.setColor(16711680);
					int border;
					if (screenEffects[i][1] > screenEffects[i][2] >> 1) {
						border = screenEffects[i][2] - screenEffects[i][1];
					} else {
						border = screenEffects[i][1];
					}
					for (; border > 0; border--) {
						g.drawRect(border, border, 384 - (border << 1), 640 - (border << 1));
					}
					screenEffects[i][1]--;
					break;
				}
				default:
					break;
				}
			}
		}
		// 震屏
		if (Hero.shakeActive) {
			Hero.paintShake(g);
		}
		ScreenManager.drawEffects(g);
		ScreenManager.drawHud(g);
		// 播放中的动画
		PlayList player = aniPlayer;
		// Each entry is {chunk, action, x, y, flags, ...}. Flag 4 means world coordinates that
		// scroll with the map, and flag 2 is passed as the draw's boolean argument. Without flag 1
		// an entry is removed once its play state is back at 0/0. Longer entries repeat the draw
		// every 5 shorts, and a missing chunk is logged and removed.
		for (byte i = 0; i < player.slotData.length; i++) {
			if (player.slotData[i] != null) {
				short[] entry = player.slotData[i];
				Animation anim = GameUtil.chunkHeaders[entry[0]];
				if (anim == null) {
					ErrorLog.error("AniPlayer >> 动画没有载入！animationID = " + entry[0]);
					player.remove(i);
				} else {
					if ((entry[4] & 4) != 0) {
						if (entry.length > 5) {
							for (byte k = 0; k < entry.length; k += 5) {
								anim.draw(g, entry[k + 1], player.slotStates[i][0], entry[k + 2] - cameraX,
										entry[k + 3] - cameraY, (entry[4] & 2) != 0);
								entry[k + 3] += scrollSpeed;
							}
							anim.update(entry[1], player.slotStates[i]);
						} else {
							anim.draw(g, entry[1], player.slotStates[i], entry[2] - cameraX, entry[3] - cameraY,
									(entry[4] & 2) != 0);
							entry[3] += scrollSpeed;
						}
					} else {
						anim.draw(g, entry[1], player.slotStates[i], entry[2], entry[3], (entry[4] & 2) != 0);
					}
					if ((entry[4] & 1) == 0 && player.slotStates[i][0] == 0 && player.slotStates[i][1] == 0) {
						player.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Actors past 400 are silently left out of the update list.
	 */
	private static void recordVisible(Sprite actor) {
		if (visibleCount < visibleIds.length) {
			visibleIds[visibleCount++] = actor.subtype;
		}
	}

	/**
	 * 按优先级二分插入绘制顺序
	 */
	private static void insertSorted(Sprite pToInsert) {
		// Keeps drawOrder sorted by drawPriority, largest first, using a binary search. renderScene
		// walks the list from the end, so the lowest drawPriority is drawn first and the highest ends
		// up on top. Only actors with flag 16 are inserted, and nothing is added once drawOrder
		// holds 300 ids.
		if (pToInsert.hasFlag(16) && drawCount < drawOrder.length) {
			if (drawCount > 0) {
				short priority = pToInsert.drawPriority;
				short[] order = drawOrder;
				short count = drawCount;
				int lo = 0;
				int hi = count - 1;
				int mid = -1;
				// The search stops where the neighbours bracket the priority, and an equal
				// priority stops at its match and goes before it. For example, with {9, 5, 2}, 3
				// lands at index 2 and 10 at index 0.
				while (lo <= hi) {
					mid = lo + hi >> 1;
					if (priority > actors[order[mid]].drawPriority) {
						if (mid != 0 && priority >= actors[order[mid - 1]].drawPriority) {
							hi = mid - 1;
							continue;
						}
					} else if (priority < actors[order[mid]].drawPriority) {
						if (mid != count - 1 && priority <= actors[order[mid + 1]].drawPriority) {
							lo = mid + 1;
							continue;
						}
						mid++;
					}
					break;
				}
				short insertAt = (short) mid;
				if (insertAt != drawCount) {
					for (short k = drawCount; k > insertAt; k--) {
						drawOrder[k] = drawOrder[k - 1];
					}
				}
				drawOrder[insertAt] = pToInsert.subtype;
				drawCount++;
				return;
			}
			drawOrder[drawCount++] = pToInsert.subtype;
		}
	}

	/**
	 * Records the old level and enters state 2, which starts the loader.
	 */
	private static void beginLevelLoad(byte newLevel) {
		previousLevel = currentLevel;
		currentLevel = newLevel;
		switchState((byte) 2);
	}

	/**
	 * Mode 0 shows for 31 frames and then closes. Mode 1 draws its box and lines only on its first
	 * 3 frames and afterwards just the text, closing on any key. Mode 2 draws its box while
	 * hintTimer is at most 3, shows confirm and cancel labels and clears input every frame.
	 */
	public static void drawDialog(Graphics g) {
		switch (hintMode) {
		case 0:
			GraphicsUtil.fillShadowRectBox(g, hintRect, -1072920476);
			GraphicsUtil.drawWrappedText(g, hintText, FontStyle.textSize, hintRect, 17);
			if (hintTimer <= 30) {
				hintTimer++;
			}
			if (hintTimer > 30) {
				closeDialog();
			}
			break;
		case 1:
			if (hintTimer++ <= 2) {
				GraphicsUtil.fillShadowRectBox(g, hintRect, -2146684572);
				g.setColor(48127);
				g.drawLine(hintRect[0], hintRect[1] - 1, hintRect[0] + hintRect[2], hintRect[1] - 1);
				g.drawLine(hintRect[0], hintRect[1] + hintRect[3], hintRect[0] + hintRect[2],
						hintRect[1] + hintRect[3]);
			}
			GraphicsUtil.drawWrappedText(g, hintText, FontStyle.textSize, hintRect, 17);
			if (Input.anyPressed()) {
				closeDialog();
			}
			break;
		case 2: {
			if (hintTimer <= 3) {
				GraphicsUtil.fillShadowRectBox(g, hintRect, -267636380);
			}
			GraphicsUtil.drawWrappedText(g, hintText, FontStyle.textSize, hintRect, 17);
			int y = hintRect[1] + hintRect[3] - 2;
			short x = hintRect[0];
			FontStyle.drawText(g, "取消", hintRect[2] + x, y, 40, 16777215);
			FontStyle.drawText(g, "确定", hintRect[0], y, 36, 16777215);
			if (Input.isPressed(4096)) {
				hintResult = 1;
				closeDialog();
			}
			if (Input.isPressed(8192)) {
				hintResult = 0;
				closeDialog();
			}
			Input.clear();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Takes the first free slot at or below start, searching downward, and returns its index, or
	 * -1 when none is free. A start of 299 keeps a particle out of slots 300 to 499.
	 */
	public static final int addParticle(Particle p, int start) {
		for (; start >= 0; start--) {
			if (particles[start] == null) {
				particles[start] = p;
				return start;
			}
		}
		start = -1;
		return start;
	}

	/**
	 * Edges are inclusive: {10, 10, 20, 20} contains both (10, 10) and (30, 30).
	 */
	public static boolean inRect(int x, int y, short[] rect) {
		return x >= rect[0] && x <= rect[0] + rect[2] && y >= rect[1] && y <= rect[1] + rect[3];
	}

	/**
	 * 逐字绘制对话文本，处理换行、头像和颜色标记
	 */
	private static void drawTextDialog(Graphics g, short[] rect) {
		// dialogSigns holds triples {char index, kind, value}. Kind 0 breaks the line, 1 places
		// face icon value - 1 (16 pixels wide), 2 sets a palette colour and 3 resets to white.
		// Characters from textStart through textStart + revealedChars are drawn.
		int ly = rect[1] + TEXT_OFFSET_Y;
		g.setColor(textColor);
		byte iconCount = 0;
		int row = 0;
		int lx = rect[0];
		for (int a = textStart; a <= textStart + revealedChars; a++) {
			int signOffset = 0;
			boolean newLine = false;
			for (int k = 0; k < signCount && iconCount <= maxIcons; k++, signOffset += 3) {
				if (a == dialogSigns[signOffset + 0]) {
					switch (dialogSigns[signOffset + 1]) {
					case 0:
						newLine = true;
						break;
					case 1: {
						byte frame = (byte) (dialogSigns[signOffset + 2] - 1);
						// When an icon or character would cross the right edge, textEnd is cut to
						// this index. The page ends there, and paint later starts the next page
						// from it.
						if (lx + 16 > rect[0] + rect[2] - 2) {
							row++;
							lx = rect[0] + 2;
							ly += FontStyle.lineHeight + 4;
							if (row > 0) {
								textEnd = a;
								continue;
							}
						}
						int tx = (short) lx;
						short ty = (short) ly;
						byte nextCount = (byte) (iconCount + 1);
						// Only the first five icons are drawn, each with its own faceStates entry;
						// later ones still take up 16 pixels.
						if (iconCount < 5) {
							tx += 8;
							GameUtil.chunkHeaders[GameUtil.faceIconChunk].draw(g, frame, faceStates[iconCount],
									(short) tx, (short) (ty + 8), false);
						}
						lx += 16;
						iconCount = nextCount;
						break;
					}
					case 2: {
						short id = dialogSigns[signOffset + 2];
						g.setColor(GraphicsUtil.colorPalette[id]);
						break;
					}
					case 3:
						g.setColor(16777215);
						break;
					default:
						System.out.println("matchDialogSign():no match the dialog text sign = " + dialogSigns[signOffset + 1]);
						continue;
					}
				}
			}
			if (a < textEnd) {
				char c = dialogText.charAt(a);
				// A sign's line break and overflow past the right edge end the page in the same
				// way.
				if (newLine || FontStyle.measureWidth(c) + lx > rect[0] + rect[2]) {
					row++;
					lx = rect[0];
					ly += 18;
					if (row > 0) {
						textEnd = a;
						continue;
					}
				}
				int color = g.getColor();
				FontStyle.drawText(g, String.valueOf(c), lx, ly, 20, color);
				// Characters below 127 advance by asciiWidth, and all others by fontSize.
				lx += c < '\u007f' ? FontStyle.asciiWidth : FontStyle.fontSize;
				// Drawing the last character marks the whole text as shown.
				if (a == dialogText.length() - 1) {
					textEnd = dialogText.length();
				}
			}
		}
		// The colour in effect at the end carries over to the next page through textColor.
		lastTextColor = g.getColor();
	}

	/**
	 * Draws the question, a rule under it and the options centred below, one every lineHeight + 3
	 * pixels, with the selected option in red.
	 */
	private static void drawSelectMenu(Graphics g, short[] rect) {
		FontStyle.drawText(g, questionText, rect[0], rect[1] + 4, 20, 0);
		g.setColor(16777215);
		g.drawLine(rect[0] + 6, rect[1] + FontStyle.fontSize + 4, rect[0] + rect[2] - 6,
				rect[1] + FontStyle.fontSize + 4);
		for (int i = 0; i < menuItems.length; i++) {
			if (selectedOption == i) {
				String item = menuItems[i];
				short left = rect[0];
				int centerX = (rect[2] >> 1) + left;
				int top = rect[1] + 9;
				FontStyle.drawText(g, item, centerX, (FontStyle.lineHeight + 3) * (i + 1) + top, 17, 16711680);
			} else {
				String item = menuItems[i];
				short left = rect[0];
				int centerX = (rect[2] >> 1) + left;
				int top = rect[1] + 9;
				FontStyle.drawText(g, item, centerX, (FontStyle.lineHeight + 3) * (i + 1) + top, 17, 16777215);
			}
		}
	}

	/**
	 * Draws two side-by-side copies of the strip image, anchored bottom-left, inside a
	 * 550-pixel-tall clip. It moves 5 pixels down per call, restarts after 590 and resets the clip
	 * to the full 384 by 640 screen.
	 */
	public static void drawScrollBg(Graphics g) {
		if (scrollImage == null) {
			scrollImage = GraphicsUtil.loadImage("uishua");
		}
		g.setClip(20, 58, scrollImage.getWidth() * 2, 550);
		for (int i = 0; i < 2; i++) {
			g.drawImage(scrollImage, scrollImage.getWidth() * i + 21, scrollOffset + 117, 36);
		}
		if (scrollOffset > 590) {
			scrollOffset = 0;
		}
		scrollOffset += 5;
		g.setClip(0, 0, 384, 640);
	}

	public static final void releaseParticle(short id) {
		particles[id] = null;
	}

	private static void clearLevelPreviews() {
		levelPreviewA = null;
		levelPreviewB = null;
	}

	/**
	 * An effect whose type is already running replaces it in place and restarts. Otherwise the
	 * first free slot takes it, and with all three slots busy it is logged and dropped.
	 */
	public static final void addScreenEffect(int[] pScreenEffect) {
		int free = -1;
		for (byte i = 0; i < 3; i++) {
			if (screenEffects[i] == null) {
				if (free < 0) {
					free = i;
				}
			} else if (screenEffects[i][0] == pScreenEffect[0]) {
				screenEffects[i] = null;
				screenEffects[i] = pScreenEffect;
				return;
			}
		}
		if (free >= 0) {
			screenEffects[free] = pScreenEffect;
		} else {
			ErrorLog.error("屏幕特效已满，最大同时可以共存数量:3");
		}
	}

	public static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 384, 640);
	}

	public static void startSlowMotion() {
		frameMillis = 60;
		slowMotionFrames = 30;
	}

	/**
	 * Walks the actors from the top slot down and rebuilds visibleIds (to update) and drawOrder
	 * (to draw) by category. Spawned actors flagged 128 are freed here.
	 */
	public static void updateObjects() {
		visibleCount = 0;
		drawCount = 0;
		// Flag 128 marks an actor as removed. Only spawned slots at or above actorCount are freed;
		// fixed actors keep their slot.
		for (int i = actors.length - 1; i >= 0; i--) {
			Sprite temp = actors[i];
			if (temp != null) {
				if (temp.hasFlag(128)) {
					if (i >= currentScene.actorCount) {
						actors[i] = null;
					}
				} else {
					switch (temp.category) {
					// Category 0 actors are updated and drawn wherever they are.
					case 0:
						temp.advanceAnimation();
						recordVisible(temp);
						insertSorted(temp);
						break;
					case 30:
					case 90:
						if (!temp.hasFlag(4096)) {
							// Flag 4 wakes an enemy at once, whatever its position.
							if (temp.hasFlag(4)) {
								temp.markActive();
								break;
							}
							// Inactive enemies wait for their trigger line in customData[1]
							// (camera top, the near/mid lines, the view bottom, or rows of
							// rowHeight). They also need x within 308 px of the camera centre.
							// markActive activates them, and they take part in updates from the
							// next frame.
							switch (temp.customData[1]) {
							case 0:
								if (temp.posY >= cameraY && temp.posX < cameraCenterX + 308
										&& temp.posX > cameraCenterX - 308) {
									temp.markActive();
								}
								continue;
							case 1:
								if (temp.posY > nearLineY && temp.posY > midLineY && temp.posX < cameraCenterX + 308
										&& temp.posX > cameraCenterX - 308) {
									temp.markActive();
								}
								continue;
							case 2:
								if (temp.posY > viewRect[3] && temp.posX < cameraCenterX + 308
										&& temp.posX > cameraCenterX - 308) {
									temp.markActive();
								}
								continue;
							case 3:
								if (temp.posY > cameraY + rowHeight && temp.posX < cameraCenterX + 308
										&& temp.posX > cameraCenterX - 308) {
									temp.markActive();
								}
								continue;
							case 4:
								if (temp.posY > cameraY + rowHeight * 2 && temp.posX < cameraCenterX + 308
										&& temp.posX > cameraCenterX - 308) {
									temp.markActive();
								}
								continue;
							// Cases 5 and 6 compare with fixed world rows, not the camera: with
							// rowHeight 45, y above 180 and 225.
							case 5:
								if (temp.posY > rowHeight * 4 && temp.posX < cameraCenterX + 308
										&& temp.posX > cameraCenterX - 308) {
									temp.markActive();
								}
								continue;
							case 6:
								if (temp.posY > rowHeight * 5 && temp.posX < cameraCenterX + 308
										&& temp.posX > cameraCenterX - 308) {
									temp.markActive();
								}
								continue;
							default:
								continue;
							}
						}
						temp.advanceAnimation();
						recordVisible(temp);
						if (GraphicsUtil.rectsIntersect(temp.hitBox, viewRect)) {
							insertSorted(temp);
						}
						break;
					// Category 60 is animated and drawn only when its relative box meets the view;
					// off screen, flag 4 keeps it in the update list.
					case 60:
						if (GraphicsUtil.rectsIntersect(temp.relativeBox, viewRect)) {
							temp.advanceAnimation();
							recordVisible(temp);
							insertSorted(temp);
							break;
						}
						if (temp.hasFlag(4)) {
							recordVisible(temp);
						}
						break;
					// Categories 100 to 104 are never added to drawOrder; they are only listed for
					// update, when flagged 4 or in view.
					case 100:
					case 101:
					case 102:
					case 103:
					case 104:
						if (temp.hasFlag(4)) {
							recordVisible(temp);
							break;
						}
						if (GraphicsUtil.rectsIntersect(temp.relativeBox, viewRect)) {
							recordVisible(temp);
						}
						break;
					// A category 109 actor in view wakes and is drawn. Out of view it retires
					// unless customData[2] and customData[1] are both non-negative.
					case 109:
						if (GraphicsUtil.rectsIntersect(temp.hitBox, viewRect)) {
							if (!temp.hasFlag(4096)) {
								temp.markActive();
							}
							temp.advanceAnimation();
							recordVisible(temp);
							insertSorted(temp);
							break;
						}
						if (temp.customData[2] >= 0 && temp.customData[1] >= 0) {
							break;
						}
						temp.retire();
						break;
					default:
						if (GraphicsUtil.rectsIntersect(temp.hitBox, viewRect)) {
							temp.advanceAnimation();
							recordVisible(temp);
							insertSorted(temp);
							break;
						}
						if (temp.hasFlag(4)) {
							recordVisible(temp);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Runs the leave block of the old state and the enter block of the new one, then sets
	 * lastState and gameState, so the enter code still sees the old gameState. Moves to and from
	 * the session state 15 skip most of both blocks, so the other state resumes as it was.
	 */
	public static void switchState(byte state) {
		stateFrames = 0;
		// 离开旧状态
		switch (gameState) {
		case 0:
			logoImage1 = null;
			logoImage2 = null;
			GraphicsUtil.fadeSpeed = 3;
			break;
		case 1:
			if (state != 15) {
				background = null;
				titleAnimStates = null;
				menuPage = -1;
				pageImage = null;
				titleSubStep = 0;
				clearLevelPreviews();
				lockImage = null;
				// Chunk 53 and the images only it uses are released only when both the chunk and
				// sprite entry 53 are loaded.
				if (GameUtil.chunkHeaders[53] != null && GameUtil.sprites[53] != null) {
					releaseUnusedObjects(new int[] { 53 }, GameUtil.chunkHeaders, GameUtil.sprites);
				}
			}
			break;
		case 2:
			// Loading is over, so the loading animation chunk 54 and its unshared images are
			// released.
			if (GameUtil.chunkHeaders != null && GameUtil.sprites != null) {
				releaseUnusedObjects(new int[] { 54 }, GameUtil.chunkHeaders, GameUtil.sprites);
			}
			break;
		case 3:
			if (state != 15) {
				ScreenManager.pendingAction = -1;
				Input.reset();
			}
			break;
		case 4:
			resetLevelStats();
			achievementFlags[0] = false;
			achievementFlags[2] = false;
			achievementFlags[1] = false;
			achievementFlags[3] = false;
			levelFailed = false;
			ScreenManager.endResults();
			break;
		case 8:
			if (state != 15) {
				ActorManager.stop();
			}
			break;
		case 9:
			dialogActor = null;
			dialogText = null;
			signCount = 0;
			dialogSigns = null;
			GraphicsUtil.animStep = 1;
			dialogReady = false;
			break;
		case 11:
			if (state != 15) {
				ScreenManager.closePauseMenu();
			}
			break;
		case 13:
			questionText = null;
			menuItems = null;
			dialogRect = null;
			GraphicsUtil.animStep = 0;
			dialogReady = false;
			break;
		case 14:
			background = null;
			break;
		case 15:
			MusicManager.resumeMusic();
			GameSession.coverImage = null;
			GameSession.frameImage = null;
			GameSession.panelImage = null;
			GameSession.buttonImage = null;
			break;
		case 16:
			background = null;
			break;
		default:
			break;
		}
		// 进入新状态
		switch (state) {
		case 0:
			logoImage1 = GraphicsUtil.loadImage("logo1");
			logoImage2 = GraphicsUtil.loadImage("logo2");
			stateTimer = 0;
			break;
		case 1:
			if (gameState != 15) {
				PlayTimer.reset();
				scrollOffset = 0;
				currentLevel = -1;
				previousLevel = -1;
				GraphicsUtil.fadeSpeed = 3;
				Input.clear();
				MusicManager.resumeMusic();
				menuCursor = 0;
				GameUtil.loadChunk((short) 53);
				titleAnimStates = new byte[GameUtil.chunkHeaders[53].actionCount][2];
				if (pageImage == null) {
					pageImage = GraphicsUtil.loadImage("page");
				}
				menuPage = -1;
				titleStep = 0;
				titleSubStep = 0;
			}
			break;
		case 2:
			MusicManager.pauseAll();
			loadProgress = 0;
			GameUtil.loadChunk((short) 54);
			Hero.savedData = null;
			selection = -1;
			new LoadThread().start();
			break;
		case 3:
			if (gameState != 15) {
				Input.reset();
				ScreenManager.startFade(-1, 3);
				PlayTimer.start();
				spawnInterval = GraphicsUtil.randomInRange(300, 450);
				levelFailed = false;
			}
			break;
		case 4:
			resultReady = false;
			shownKills = 0;
			shownDamage = 0;
			shownBonus = 0;
			shownScore = 0;
			bonusScore = 0;
			hitCount = 0;
			clearParticles();
			// Damage is maximum health minus current health; a full-health finish on a normal
			// level also earns the no-damage flag.
			damageTaken = (short) (hero.stats[1] - hero.stats[0]);
			comboCount = 0;
			ScreenManager.startResults();
			if (hero.stats[0] == hero.stats[1] && currentLevel < 7) {
				achievementFlags[3] = true;
			}
			if (!levelFailed) {
				if (currentLevel > 6) {
					achievementFlags[1] = true;
				} else {
					achievementFlags[0] = true;
				}
			}
			// The kill-all flag needs at least 99% of the enemies: with 150 enemies, 148 kills.
			if (killCount >= totalEnemies * 99 / 100 && currentLevel < 7) {
				achievementFlags[2] = true;
			}
			// Earned achievements not yet bought start their reveal on the achievement page.
			for (int i = 0; i < achievementFlags.length; i++) {
				if (!shopBought[currentLevel % 7][i] && achievementFlags[i]) {
					shopUnlocked[currentLevel % 7][i] = true;
				}
			}
			// For challenge levels killCount is replaced with 1 on success and 0 on failure.
			if (currentLevel >= 7) {
				if (!levelFailed) {
					killCount = 1;
					break;
				}
				killCount = 0;
			}
			break;
		case 8:
			if (gameState != 15) {
				ActorManager.start();
			}
			break;
		case 9: {
			dialogActor = getActor(dialogActorId);
			dialogText = currentWorld.dialogTexts[dialogIndex];
			// Each sign is three shorts, so signCount is the array length divided by 3.
			signCount = (dialogSigns = currentWorld.dialogSigns[dialogIndex]).length / 3;
			textStart = 0;
			textEnd = dialogText.length();
			textColor = 16777215;
			textWaitTimer = 0;
			switch (dialogMode) {
			case 0:
				revealedChars = 0;
				dialogRect = null;
				break;
			case 1:
				dialogTextPos = 2;
				dialogRect = null;
				revealedChars = 0;
				break;
			default:
				break;
			}
			ScreenManager.prepareDialog();
			break;
		}
		case 11:
			if (gameState != 15) {
				Input.clear();
				ScreenManager.openPauseMenu();
			}
			break;
		case 12:
			stateFrames = 0;
			break;
		case 13: {
			questionText = ActorManager.questions[questionIndex];
			menuItems = ActorManager.options[questionIndex];
			textStart = 0;
			textEnd = questionText.length();
			selectedOption = 0;
			Input.clear();
			// Box sized to the question's width, with one row for the question and one per option.
			// Three options at lineHeight 20 give 4 * 23 + 8 = 100 pixels, centred on (192, 320).
			short height = (short) ((menuItems.length + 1) * (FontStyle.lineHeight + 3) + 8);
			short width = FontStyle.measureWidth(questionText);
			dialogRect = new short[] { (short) (192 - (width >> 1)), (short) (320 - (height >> 1)), width, height };
			GraphicsUtil.animStep = 0;
			dialogReady = false;
			break;
		}
		case 14:
			background = GraphicsUtil.loadImage("music");
			break;
		case 15:
			MusicManager.pauseAll();
			GameSession.lastStage = lastState;
			break;
		case 16:
			background = GraphicsUtil.loadImage("story1");
			storyImage = GraphicsUtil.loadImage("toum");
			break;
		default:
			break;
		}
		lastState = gameState;
		// Leaving the session state 15 puts lastState back to the value it had before 15 was
		// entered.
		lastState = gameState == 15 ? GameSession.lastStage : gameState;
		gameState = state;
	}

	/**
	 * Runs the popup's follow-up by hintId, then clears the popup and input.
	 */
	private static void closeDialog() {
		switch (hintId) {
		case 1:
			if (hintResult == 1) {
				SaveManager.deleteSave();
				ScreenManager.resetScreen((byte) 1);
			}
			break;
		case 7:
		case 8:
			running = false;
			break;
		default:
			break;
		}
		hintText = null;
		hintMode = -1;
		hintId = -1;
		Input.clear();
	}

	private static final void resetLevelStats() {
		hitCount = 0;
		totalEnemies = 0;
		killCount = 0;
		damageTaken = 0;
		score = 0;
		comboCount = 0;
		itemCount = 0;
		bonusScore = 0;
		shownScore = 0;
		endingCountdown = false;
	}

	/**
	 * Empties slots 0 to 299 only; slots 300 to 499 keep their particles.
	 */
	public static final void clearLowParticles() {
		for (int i = 299; i >= 0; i--) {
			particles[i] = null;
		}
	}

	public static final void clearParticles() {
		for (int i = 499; i >= 0; i--) {
			particles[i] = null;
		}
	}

	/**
	 * 摄像机到达地图顶端时循环回到底部，并更新可视范围
	 */
	private static void updateCamera() {
		// Loop mode 0 wraps when cameraY reaches 0 (up to 2 times) and mode 1 at 512 (up to 3).
		// The camera jumps to the map bottom, and the hero (and in mode 0 the wingman) moves 608
		// pixels right, keeping its height on screen.
		if (currentScene.loopMode == 0) {
			if (cameraY <= 0 && mapLoops < 2) {
				int offsetY = hero.posY - cameraY;
				cameraBaseX += 608;
				mapLoops++;
				// For example, pixelHeight 3200 puts cameraY at 2560, and a hero 400 below the old
				// camera top stays 400 below the new one.
				cameraY = currentScene.resources.pixelHeight - 640;
				hero.posX += 608;
				hero.posY = (short) (cameraY + offsetY);
				if (hero.shooter != null) {
					hero.shooter.posX += 608;
					hero.shooter.posY = (short) (offsetY + cameraY);
				}
			}
			// cameraBaseX + 192 - 192 equals cameraBaseX. viewRect holds right and bottom edges,
			// not sizes.
			cameraCenterX = (cameraX = cameraBaseX + 192 - 192) + 192;
			nearLineY = cameraY + 160;
			midLineY = cameraY + 320;
			viewRect[0] = (short) cameraX;
			viewRect[1] = (short) cameraY;
			viewRect[2] = (short) (cameraX + 384);
			viewRect[3] = (short) (cameraY + 640);
			extendedViewRect[0] = (short) (cameraX - 384);
			extendedViewRect[1] = (short) (cameraY - 640);
			extendedViewRect[2] = (short) (cameraX + 384);
			extendedViewRect[3] = (short) (cameraY + 640);
		} else if (currentScene.loopMode == 1) {
			if (cameraY <= 512 && mapLoops < 3) {
				int offsetY = hero.posY - cameraY;
				cameraBaseX += 608;
				mapLoops++;
				cameraY = currentScene.resources.pixelHeight - 640;
				hero.posX += 608;
				hero.posY = (short) (offsetY + cameraY);
			}
			cameraCenterX = (cameraX = cameraBaseX + 192 - 192) + 192;
			nearLineY = cameraY + 160;
			midLineY = cameraY + 320;
			viewRect[0] = (short) cameraX;
			viewRect[1] = (short) cameraY;
			viewRect[2] = (short) (cameraX + 384);
			viewRect[3] = (short) (cameraY + 640);
			extendedViewRect[0] = (short) (cameraX - 384);
			extendedViewRect[1] = (short) (cameraY - 640);
			extendedViewRect[2] = (short) (cameraX + 384);
			extendedViewRect[3] = (short) (cameraY + 640);
		} else {
			nearLineY = cameraY + 160;
			midLineY = cameraY + 320;
			viewRect[0] = cameraX;
			viewRect[1] = cameraY;
			viewRect[2] = cameraX + 384;
			viewRect[3] = cameraY + 640;
			extendedViewRect[0] = viewRect[0] - 192;
			extendedViewRect[1] = viewRect[1] - 320;
			extendedViewRect[2] = viewRect[2] + 192;
			extendedViewRect[3] = viewRect[3] + 320;
		}
	}

	/**
	 * 更新可见对象；状态切换时记下位置，下一帧从此继续
	 */
	private static void updateVisibleActors() {
		byte state = gameState;
		int start;
		if (updateResumeIndex >= 0) {
			start = updateResumeIndex;
		} else {
			start = 0;
		}
		for (int i = start; i < visibleCount; i++) {
			Sprite temp = actors[visibleIds[i]];
			// Only actors flagged 8 update. If an update changes gameState, the index is saved and
			// the pass stops; the next call resumes there, so that actor runs again.
			if (temp != null && temp.hasFlag(8)) {
				temp.updateState();
				temp.tickDelay();
				if (gameState != state) {
					updateResumeIndex = i;
					return;
				}
			}
		}
		updateResumeIndex = -1;
	}

	/**
	 * Particles run from 499 down to 0, then trails from 299 down to 0.
	 */
	private static void updateParticles() {
		for (int i = 499; i >= 0; i--) {
			if (particles[i] != null) {
				particles[i].update();
			}
		}
		for (int i = 299; i >= 0; i--) {
			if (TrailEffect.pool[i] != null) {
				TrailEffect.pool[i].advance();
			}
		}
	}

	public static final void reset() {
	}
}
