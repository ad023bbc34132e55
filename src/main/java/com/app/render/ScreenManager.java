/*
 * Runs the game's menu screens, the battle HUD, the weapon announcement and the results sequence,
 * all through static state shared with GameState, Hero, AnimRenderer and MusicManager. handleTouch
 * tests the current screen's buttons against AnimRenderer frame rectangles and usually queues a
 * pendingAction with a highlight frame. drawScreen draws the screen, shows that highlight for five
 * frames and then runs the action. Screen and state changes go through startFade. Each updateFade
 * call steps a black overlay's alpha and, at full opacity, switches the screen, the game state or
 * the started level before fading back. Images are loaded lazily, usually on one frame and drawn
 * from the next.
 */
package com.app.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.app.audio.MessageType;
import com.app.audio.MusicManager;
import com.app.config.ResPaths;
import yc.plane.kehuan.game.Billing;

public final class ScreenManager
{
	/**
	 * Preview hero for the shop panel, created once by initPlayerScene and placed and drawn each
	 * frame by drawPlayerScene.
	 */
	public static Hero f_Player;
	private static int actionTimer;

	private static short bannerX;
	private static short bannerY;
	private static short barWidth;
	public static byte f_byteStatB;

	public static Image f_ImageA;
	/**
	 * Sizes of the HUD bar images, cached by loadHudImages and used by drawHud to scale the bars;
	 * they stay 0 if an image never loads.
	 */
	public static int f_hpHeight;
	public static int f_hpWidth;
	public static int f_fedHeight;
	public static int f_fedWidth;
	public static int f_pcHeight;
	public static int f_pcWidth;

	private static short[] drawRect = new short[4];
	private static byte[] resetBufA = new byte[2];
	private static byte[] resetBufB = new byte[2];

	public static Image f_hpImage;
	public static Image f_fedImage;
	public static Image f_backImage;
	public static Image[] f_bitImages;
	public static Image f_pcImage;

	public static byte f_byteStatA;
	public static byte f_byteStatD;

	/**
	 * Current menu screen. handleTouch and drawScreen handle 1 (level pages), 2 (armour), 5 (pause
	 * menu), 12 (shop) and 16 (confirmation); for any other value drawScreen draws only the
	 * background.
	 */
	public static int f_screenId;
	public static int spareState;
	/**
	 * Screen that was current before the last switchScreen call, which uses it to release that
	 * screen's images.
	 */
	public static int prevScreenId;
	/**
	 * While true, the pressed button's highlight (actionRow, actionCol) is drawn each frame, and
	 * several handlers refuse a new press.
	 */
	private static boolean actionPending;
	/**
	 * Action code run by drawScreen once the highlight has shown for five frames; -1 until a
	 * button first sets one.
	 */
	public static int pendingAction = -1;
	/**
	 * Frames the current highlight has been drawn; it is reset together with actionPending when
	 * the action runs.
	 */
	private static int actionFrames;
	private static short actionRow;
	private static short actionCol;

	public static int counterR;

	public static int timeLimit = 500;

	public static int counterT;

	/**
	 * Highlighted shop slot, 0 to 5, or -1; tapping the highlighted slot again opens the purchase
	 * dialog, and it also indexes purchaseTexts and gemCosts.
	 */
	public static int selectedItem = -1;

	/**
	 * Set when the shop is entered from the button at frame (15,32); the shop's back button then
	 * fades to screen 1 instead of game state 3.
	 */
	public static boolean returnToMenu;
	/**
	 * Two-byte progress buffer handed to AnimRenderer's palette draws by the shop panel and the
	 * results sequence; once a draw leaves both bytes 0 the caller moves to its next phase.
	 */
	public static byte[] slideDone = new byte[2];

	/**
	 * Shop preview panel: 0 shows the item list, 1 plays the opening animation at frame (12,19), 2
	 * shows the scrolling layers and the preview hero until the close area is tapped.
	 */
	public static int panelState;

	/**
	 * Crystal prices indexed by shop slot; only slots 1 and 2 are paid from crystals
	 * (pendingAction 15), so the other entries are not read in this class.
	 */
	public static int[] gemCosts = {2, 2000, 2000, 2, 2, 2};

	/**
	 * One flag per shop slot 3 to 5; grantReward sets them, handleTouch refuses to sell an owned
	 * one again, and loadUnlockImages chooses each image from them.
	 */
	public static boolean[] unlockedFlags = new boolean[3];

	/**
	 * slideStart is the preview hero's x and slideTarget its y; slideTarget falls by 20 per frame
	 * until it is not above slideLimit, and slideOffset is the follower's y, eased toward
	 * slideTarget by drawPlayerScene.
	 */
	public static short slideStart = 180;
	public static short slideTarget = 720;
	public static short slideOffset;
	public static short slideHome = 180;
	public static short slideLimit = 450;

	/**
	 * Animation id that initPlayerScene gives the preview follower; preview buttons 0 and 1 both
	 * use 0, and buttons 2 to 4 use 0 to 2.
	 */
	public static int helpPage;

	/**
	 * True while the shop's purchase dialog is up; its two buttons then take every shop touch.
	 */
	public static boolean purchasePending;

	/**
	 * One description per shop slot, in selectedItem order; handleTouch appends a question to form
	 * the dialog text.
	 */
	public static String[] purchaseTexts = {"\u83b7\u5f973000\u4e2a\u80fd\u91cf\u6c34\u6676\uff01\u53ef\u7528\u4e8e\u5151\u6362\u5f3a\u5927\u7684\u6b66\u5668\u88c5\u5907\uff01\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002",
			"\u6d88\u80172000\u4e2a\u80fd\u91cf\u6c34\u6676\u5151\u63623\u4e2a\u201c\u95ea\u7535\u98ce\u66b4\u201d\u3002\u91ca\u653e\u6bc1\u706d\u6027\u7684\u95ea\u7535\u98ce\u66b4\uff0c\u6d88\u9664\u4e00\u5207\u654c\u65b9\u5f39\u5e55\u5e76\u7ed9\u4e0e\u5168\u5c4f\u654c\u4eba\u5de8\u5927\u7684\u6740\u4f24\u3002",
			"\u6d88\u80172000\u4e2a\u80fd\u91cf\u6c34\u6676\u5151\u63625\u4e2a\u201c\u68f1\u955c\u5c04\u7ebf\u201d\u3002\u51e0\u4e4e\u6ca1\u6709\u654c\u4eba\u80fd\u957f\u65f6\u95f4\u5730\u9876\u4f4f\u8fd9\u675f\u53ef\u6015\u7684\u68f1\u955c\u5149\uff0c\u5373\u4f7f\u662f\u6709\u7740\u5de8\u5927\u800c\u539a\u91cd\u88c5\u7532\u7684\u6218\u5217\u5de1\u6d0b\u8230\u90fd\u4f1a\u88ab\u8fc5\u901f\u74e6\u89e3\u3002",
			"\u89e3\u9501\u50da\u673a\u201c\u84dd\u8272\u5e7d\u7075\u201d\u3002\u88c5\u914d\u6700\u4e3a\u5148\u8fdb\u7684\u78c1\u8f68\u98de\u5f39\u3002\u6bcf\u4e00\u53d1\u98de\u5f39\u90fd\u4f1a\u5bf9\u654c\u673a\u7167\u6210\u6bc1\u706d\u6027\u7684\u6253\u51fb\u3002\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002",
			"\u89e3\u9501\u50da\u673a\u201c\u8840\u8272\u5b88\u536b\u201d. \u84c4\u6ee1\u80fd\u91cf\u7684\u7c92\u5b50\u5c04\u7ebf\u70ae\u53ef\u4ee5\u6bc1\u706d\u524d\u65b9\u8303\u56f4\u5185\u7684\u4efb\u610f\u654c\u4eba\u3002\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002",
			"\u89e3\u9501\u50da\u673a\u201c\u672b\u65e5\u5ba1\u5224\u201d .\u62e5\u6709\u6700\u4e3a\u5f3a\u5927\u7684\u706b\u63a7\u5f39\u5e55\u7cfb\u7edf\uff0c\u503e\u6cfb\u7684\u5f39\u5e55\u77ac\u95f4\u5c06\u654c\u4eba\u5316\u4e3a\u7070\u70ec\u3002\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002"};

	/**
	 * Three background layers used by drawBackground and the shop panel; they load on demand and
	 * are dropped when the panel closes.
	 */
	public static Image panelImageA;
	public static Image panelImageB;
	public static Image panelImageC;

	/**
	 * Vertical offset of the background layers, 0 to 639; each draw adds 16 and wraps at 640, so
	 * the scroll repeats every 40 frames.
	 */
	public static int scrollY;

	public static boolean flagM;

	public static boolean[] flagsN;
	public static boolean[] flagsO;

	public static String[] messages;
	public static int prevCoins;

	public static int spareCount;
	public static int coinCount;
	public static int selIndexT;
	public static int selIndexU;
	public static boolean touchHandled;
	public static AnimTimer[] slots;

	/**
	 * Value of the second HUD bar on a 0 to 3000 scale; drawHud shows fedAmount/3000 of its image.
	 */
	public static int fedAmount;

	/**
	 * Phase of the rank overlay in drawHud: 0 none, 1 opening animation, 2 choices shown, 3 chosen
	 * entry animating, 4 closing animation.
	 */
	public static int dialogPhase;
	/**
	 * Progress buffer for the rank overlay animations; a phase ends when a draw leaves both bytes
	 * 0.
	 */
	public static byte[] dialogBuf;
	private static int[][] slotPositions;
	public static int maxSlot;
	public static byte[] spareBytes;
	/**
	 * One image per shop slot 3 to 5, filled by loadUnlockImages and drawn by the rank overlay at
	 * frames (4,20) to (4,22).
	 */
	public static Image[] rankImages;
	public static Image rankImage;
	/**
	 * Chosen rank entry, 0 to 2, or -1 for none; drawHud loads "ljs" + (rankIndex + 1) as the
	 * icon, and setPlayerFrame receives it.
	 */
	public static int rankIndex;

	public static final String[] emptyStrings;
	private static boolean flagBa;
	private static short[] shortsBb;
	/**
	 * Next shortsBb slot for a scrolling text; each text that overflows its box takes the next
	 * slot, so offsets follow draw order, and onStart resets it to 0.
	 */
	private static byte shortIndex;

	/**
	 * Level index given to GameState.startLevel when a kind-2 fade reaches full opacity; the level
	 * page sets it to levelIndex*2 or levelIndex*2+1.
	 */
	public static byte purchaseIndex;

	/**
	 * Open state of the seven levels, with only level 0 open at start; a locked level shows its
	 * "n"-prefixed image and the lock overlay.
	 */
	public static boolean[] unlockFlags;
	/**
	 * Image name per level; the locked variant is the same name with "n" in front.
	 */
	private static String[] levelNames;
	public static Image levelImageA;
	public static Image levelImageB;
	/**
	 * Level page, 0 to 3. Page p shows levels 2p and 2p+1, and the second is accepted by
	 * handleTouch only when 2p+1 is below 7.
	 */
	public static int levelIndex;

	/**
	 * Direction of the last page change, 1 for next and 2 for previous, or 0; drawScreen draws
	 * frame 28 + swipeDir (29 or 30) while GameState.unlockAnimTimer counts down.
	 */
	public static int swipeDir;
	/**
	 * Frame of a pressed level button, 8 or 20, drawn as a highlight until
	 * GameState.unlockAnimTimer runs out; 0 means none.
	 */
	public static int arrowTimer;
	/**
	 * Requests one draw of frame (15,32); drawScreen clears it after that draw.
	 */
	public static boolean newPoint;
	/**
	 * While false, tapping a page's open second level passes request 0 to Billing.sendSMS instead
	 * of starting the level.
	 */
	public static boolean hasSms;

	private static String lastText;
	private static int textPos;

	/**
	 * Text per level, drawn under the matching level image on the level page.
	 */
	public static String[] storyTexts;
	/**
	 * Group-15 frames that mark a level's shop entries, pickX for the page's first level and pickY
	 * for its second; entry 1 is never drawn.
	 */
	public static short[] pickX;
	public static short[] pickY;
	/**
	 * True while savedState holds the camera and view rect from before initPlayerScene overwrote
	 * them; the matching back action restores them and clears it.
	 */
	private static boolean restorePending;
	public static int armorIndex;
	public static byte[] armorCosts;
	/**
	 * Upgrade level per armour slot, 0 to 3; 3 is the maximum and keeps armorCostTable's column
	 * index in range.
	 */
	public static byte[] armorLevel;

	/**
	 * True while the armour upgrade dialog is up; its buttons (10,2) and (10,3) then take the
	 * armour screen's touches.
	 */
	private static boolean armorMenuOpen;
	private static String[] armorNames;
	private static String[] armorSuffix;
	/**
	 * Crystals for the next upgrade, by slot and current level; example: slot 0 at level 1 costs
	 * 600.
	 */
	private static int[][] armorCostTable;

	/**
	 * Highlighted pause-menu row, 0 to 4; a second tap on the same row runs it.
	 */
	private static int menuRow;
	/**
	 * Pause-menu sub-views: A settings, B help, C the confirmation that fades to game state 1;
	 * switchScreen(5) clears all three.
	 */
	private static boolean modeOpenA;
	private static boolean modeOpenB;
	private static boolean modeOpenC;

	/**
	 * Camera x, camera y and the four viewRect values, saved before initPlayerScene overwrites
	 * them.
	 */
	private static int[] savedState;

	/**
	 * Description per weapon, shown in the announcement panel by drawAnnouncement.
	 */
	public static String[] weaponDescs;

	public static boolean[] weaponUnlocked;

	/**
	 * Announcement panel: weaponPhase 0 slides it in, 1 holds it, 2 slides it out; weaponOffset is
	 * its x shift and weaponOffset2 its y shift.
	 */
	public static boolean weaponPanel;
	public static int panelFrame;
	public static int weaponIndex;
	public static int weaponPhase;
	public static int weaponOffset;
	public static int weaponOffset2;

	private static Image helpImage;
	private static int helpFrameA;
	private static int helpFrameB;
	private static byte[] helpBuf;

	/**
	 * Step of the results sequence in drawResults; resultSub walks the four achievement reveals
	 * inside phase 9.
	 */
	public static int resultPhase;
	public static int resultSub;
	public static boolean resultFlagA;
	public static boolean resultFlagB;

	private static String dialogText;

	/**
	 * fadeAlpha is the overlay's opacity and changes by fadeStep per updateFade call; fadeKind
	 * selects what happens at full opacity, and fadeTarget is the screen, state or page it goes
	 * to.
	 */
	public static int fadeStep;
	public static int fadeAlpha;
	public static int fadeKind;
	public static boolean fadeIn;
	public static boolean fadeActive;
	public static int fadeTarget;

	/**
	 * Loads the HUD form and each bar image only when not yet loaded, and caches a size only when
	 * its image did load, so a failed load keeps the previous size.
	 */
	public static void loadHudImages()
	{
		AnimRenderer.load(ResPaths.uiFormFile);
		if (f_hpImage == null)
		{
			f_hpImage = GraphicsUtil.loadImage("hp");
		}
		if (f_hpImage != null)
		{
			f_hpHeight = f_hpImage.getHeight();
			f_hpWidth = f_hpImage.getWidth();
		}
		if (f_fedImage == null)
		{
			f_fedImage = GraphicsUtil.loadImage("fed");
		}
		if (f_fedImage != null)
		{
			f_fedHeight = f_fedImage.getHeight();
			f_fedWidth = f_fedImage.getWidth();
		}
		if (f_bitImages == null)
		{
			// Five images named bit0 to bit4, loaded together on the first call.
			f_bitImages = new Image[5];
			for (int i = 0; i < f_bitImages.length; ++i)
			{
				f_bitImages[i] = GraphicsUtil.loadImage("bit" + i);
			}
		}
		if (f_pcImage == null)
		{
			f_pcImage = GraphicsUtil.loadImage("pc");
		}
		if (f_pcImage != null)
		{
			f_pcHeight = f_pcImage.getHeight();
			f_pcWidth = f_pcImage.getWidth();
		}
	}
	/**
	 * Switches the game to state 11, shows screen mode through switchScreen, then calls
	 * Input.reset.
	 */
	public static final void resetScreen(byte mode)
	{
		GameState.switchState((byte)11);
		actionTimer = 0;
		switchScreen(mode);
		Input.reset();
	}

	/**
	 * Applies shop reward id: 0 adds 3000 crystals, 1 and 2 add item counts, 3 to 5 set an unlock
	 * flag and reload the rank images. Any id of 0 or more, known or not, then saves under
	 * "mrwj_SCORE"; negative ids do nothing.
	 */
	public static void grantReward(int id)
	{
		if (id >= 0)
		{
			switch (id)
			{
				case 0:
					GameState.crystals += 3000;
					break;
				case 1:
					// Example: three more of item 8, which drawHud shows at frame (4,15).
					Hero.itemCounts[8] += 3;
					break;
				case 2:
					Hero.itemCounts[4] += 5;
					break;
				case 3:
					unlockedFlags[0] = true;
					ScreenManager.loadUnlockImages();
					break;
				case 4:
					unlockedFlags[1] = true;
					ScreenManager.loadUnlockImages();
					break;
				case 5:
					unlockedFlags[2] = true;
					ScreenManager.loadUnlockImages();
					break;
				default:
					break;
			}
			SaveManager.save("mrwj_SCORE");
		}
	}

	public static final void handleTouch(int x, int y)
	{
		touchHandled = false;
		// The label lets a hit inside a nested slot loop leave the whole switch at once.
		touch: switch (f_screenId)
		{
			case 1:
				if (GameState.inRect(x, y, AnimRenderer.getFrameRect(15, 32)))
				{
					// Shop button: remember to come back to this screen, then fade to screen 12
					// with kind 1.
					returnToMenu = true;
					newPoint = true;
					startFade(12, 1);
					MusicManager.soundsManager.playSound(MessageType.CLICK);
				}
				else if (GameState.inRect(x, y, AnimRenderer.getFrameRect(15, 8)))
				{
					// First level of the page: only an open level sets purchaseIndex and starts
					// the kind-2 fade, which calls GameState.startLevel at full opacity.
					arrowTimer = 8;
					GameState.unlockAnimTimer = 5;
					if (unlockFlags[levelIndex * 2])
					{
						purchaseIndex = (byte)(levelIndex * 2);
						startFade(-1, 2);
					}
					else
					{
						GameState.showDialog("尚未开启，请挑战上一关卡!");
					}
					MusicManager.soundsManager.playSound(MessageType.CLICK);
				}
				else if (GameState.inRect(x, y, AnimRenderer.getFrameRect(15, 20)))
				{
					arrowTimer = 20;
					GameState.unlockAnimTimer = 5;
					// On page 3, 2*3+1 is 7, past the seven levels, so the press only plays the
					// click.
					if (levelIndex * 2 + 1 < 7)
					{
						if (unlockFlags[levelIndex * 2 + 1])
						{
							if (!hasSms)
							{
								// The break below leaves the switch, so no click sound plays on
								// this path.
								Billing.sendSMS(null, 0);
								break;
							}
							purchaseIndex = (byte)(levelIndex * 2 + 1);
							startFade(-1, 2);
						}
						else
						{
							GameState.showDialog("尚未开启，请挑战上一关卡!");
						}
					}
					MusicManager.soundsManager.playSound(MessageType.CLICK);
				}
				else if (GameState.inRect(x, y, AnimRenderer.getFrameRect(15, 29)))
				{
					// Next page, up to page 3; clearing the images makes drawScreen load the new
					// page's pair over the next frames.
					if (levelIndex < 3)
					{
						levelImageA = null;
						levelImageB = null;
						++levelIndex;
					}
					swipeDir = 1;
					GameState.unlockAnimTimer = 5;
					MusicManager.soundsManager.playSound(MessageType.CLICK);
				}
				else if (GameState.inRect(x, y, AnimRenderer.getFrameRect(15, 30)))
				{
					if (levelIndex > 0)
					{
						--levelIndex;
						levelImageA = null;
						levelImageB = null;
					}
					swipeDir = 2;
					GameState.unlockAnimTimer = 5;
					MusicManager.soundsManager.playSound(MessageType.CLICK);
				}
				else if (GameState.inRect(x, y, AnimRenderer.getFrameRect(1, 11)))
				{
					// Back button: action 2 later runs startFade(1,4), which switches to game
					// state 1.
					if (!actionPending)
					{
						MusicManager.soundsManager.playSound(MessageType.BACK);
						actionPending = true;
						pendingAction = 2;
						actionRow = 15;
						actionCol = 31;
					}
				}
				break;
			case 2:
				// While the upgrade dialog is open, only its two buttons respond.
				if (armorMenuOpen)
				{
					if (GameState.inRect(x, y, AnimRenderer.getFrameRect(10, 3)))
					{
						MusicManager.soundsManager.playSound(MessageType.BACK);
						actionPending = true;
						pendingAction = 10;
						actionRow = 10;
						actionCol = 3;
					}
					else if (GameState.inRect(x, y, AnimRenderer.getFrameRect(10, 2)))
					{
						MusicManager.soundsManager.playSound(MessageType.CLICK);
						actionPending = true;
						pendingAction = 9;
						actionRow = 10;
						actionCol = 2;
					}
				}
				else
				{
					for (int slot = 0; slot < 5; ++slot)
					{
						if (GameState.inRect(x, y, AnimRenderer.getFrameRect(2, slot + 3)))
						{
							MusicManager.soundsManager.playSound(MessageType.CLICK);
							// The first tap on a slot selects it; a second tap opens the upgrade
							// dialog unless the slot is already at level 3.
							if (armorIndex != slot)
							{
								armorIndex = slot;
								break touch;
							}
							if (armorLevel[armorIndex] < 3)
							{
								armorMenuOpen = true;
								// Example: slot 0 at level 1 shows 1 --> 2 with cost
								// armorCostTable[0][1] = 600.
								dialogText = new StringBuilder(String.valueOf(armorNames[slot])).append(armorSuffix[slot]).append("等级      [C=6]").append(armorLevel[slot]).append("[/C]-->[C=2]").append(armorLevel[slot] + 1).append("[/C]   消耗     [C=6]").append(armorCostTable[slot][armorLevel[slot]]).append("[/C]   能量块").toString();
							}
							else
							{
								GameState.showDialog("装甲已达最高级！");
							}
							break touch;
						}
					}

					// Upgrade button: queues action 3, which builds the same dialog text after the
					// highlight.
					if (GameState.inRect(x, y, AnimRenderer.getFrameRect(2, 8)))
					{
						if (armorLevel[armorIndex] < 3)
						{
							if (!actionPending)
							{
								actionPending = true;
								pendingAction = 3;
								actionRow = 2;
								actionCol = 8;
							}
						}
						else
						{
							GameState.showDialog("装甲已达最高级！");
						}
					}
					else if (GameState.inRect(x, y, AnimRenderer.getFrameRect(2, 9)))
					{
						if (!actionPending)
						{
							MusicManager.soundsManager.playSound(MessageType.BACK);
							actionPending = true;
							pendingAction = 4;
							actionRow = 2;
							actionCol = 9;
						}
					}
					else if (GameState.inRect(x, y, AnimRenderer.getFrameRect(2, 28)))
					{
						if (!actionPending)
						{
							MusicManager.soundsManager.playSound(MessageType.CLICK);
							actionPending = true;
							pendingAction = 13;
							actionRow = 2;
							actionCol = 28;
						}
					}
				}
				break;
			case 5:
				// Settings: the first tap selects an option and the second applies it, 0 turning
				// music on and 1 off; a kind-6 fade with target 3 then closes the view.
				if (modeOpenA)
				{
					if (GameState.inRect(x, y, AnimRenderer.getFrameRect(6, 6)))
					{
						MusicManager.soundsManager.playSound(MessageType.BACK);
						actionPending = true;
						pendingAction = 6;
						actionRow = 6;
						actionCol = 6;
					}
					else
					{
						for (int slot = 0; slot < 2; ++slot)
						{
							if (GameState.inRect(x, y, AnimRenderer.getFrameRect(6, slot + 4)))
							{
								MusicManager.soundsManager.playSound(MessageType.CLICK);
								if (GameState.selection == slot)
								{
									switch (GameState.selection)
									{
										case 0:
											if (!MusicManager.musicEnabled)
											{
												MusicManager.musicEnabled = true;
												MusicManager.resumeMusic();
											}
											break;
										case 1:
											if (MusicManager.musicEnabled)
											{
												MusicManager.musicEnabled = false;
												MusicManager.pauseAll();
											}
											break;
									}
									startFade(3, 6);
								}
								else
								{
									GameState.selection = (byte)slot;
								}
							}
						}
					}
				}
				else if (modeOpenB)
				{
					// Help: the close button at (7,2) queues action 5, a kind-6 fade with target 4
					// that clears modeOpenB; its highlight is frame (7,3).
					if (GameState.inRect(x, y, AnimRenderer.getFrameRect(7, 2)))
					{
						actionPending = true;
						pendingAction = 5;
						actionRow = 7;
						actionCol = 3;
					}
				}
				else if (modeOpenC)
				{
					// Confirmation: cancel (10,3) closes it through action 8, and confirm (10,2)
					// runs action 7, a fade to game state 1.
					if (GameState.inRect(x, y, AnimRenderer.getFrameRect(10, 3)))
					{
						MusicManager.soundsManager.playSound(MessageType.BACK);
						actionPending = true;
						pendingAction = 8;
						actionRow = 10;
						actionCol = 3;
					}
					else if (GameState.inRect(x, y, AnimRenderer.getFrameRect(10, 2)))
					{
						MusicManager.soundsManager.playSound(MessageType.CLICK);
						actionPending = true;
						pendingAction = 7;
						actionRow = 10;
						actionCol = 2;
					}
				}
				else
				{
					// Pause-menu rows: the first tap highlights a row and the second runs it; the
					// inner breaks end only the slot loop.
					for (int slot = 0; slot < 5; ++slot)
					{
						if (GameState.inRect(x, y, AnimRenderer.getFrameRect(5, slot + 3)))
						{
							MusicManager.soundsManager.playSound(MessageType.CLICK);
							if (menuRow != slot)
							{
								menuRow = slot;
								break;
							}

							switch (menuRow)
							{
								case 0:
									// Row 0 fades to game state 3.
									startFade(3, 4);
									break;
								case 1:
									// Row 1 opens the armour screen, whose initPlayerScene resets
									// the camera, so the camera is saved first for action 4 or 13
									// to restore.
									restorePending = true;
									savedState[0] = GameState.cameraX;
									savedState[1] = GameState.cameraY;
									savedState[2] = GameState.viewRect[0];
									savedState[3] = GameState.viewRect[1];
									savedState[4] = GameState.viewRect[2];
									savedState[5] = GameState.viewRect[3];
									startFade(2, 1);
									break;
								case 2:
									// Row 2 opens settings with the current music state
									// preselected, 0 for on and 1 for off.
									GameState.selection = !MusicManager.musicEnabled ? (byte)1 : (byte)0;
									startFade(1, 6);
									break;
								case 3:
									// Row 3 opens help through a kind-6 fade with target 2.
									startFade(2, 6);
									break;
								case 4:
									dialogText = "是否返回主菜单？";
									modeOpenC = true;
									break;
							}
							break;
						}
					}
				}
				break;

			case 12:
				// While the purchase dialog is up, cancel queues action 16 and confirm action 15,
				// and every other shop touch is ignored.
				if (purchasePending)
				{
					if (GameState.inRect(x, y, AnimRenderer.getFrameRect(10, 3)))
					{
						MusicManager.soundsManager.playSound(MessageType.BACK);
						actionPending = true;
						pendingAction = 16;
						actionRow = 10;
						actionCol = 3;
					}
					else if (GameState.inRect(x, y, AnimRenderer.getFrameRect(10, 2)))
					{
						MusicManager.soundsManager.playSound(MessageType.CLICK);
						actionPending = true;
						pendingAction = 15;
						actionRow = 10;
						actionCol = 2;
					}
					break;
				}
				// The item list responds only in panelState 0, so touches do nothing while the
				// panel opens.
				if (panelState == 0)
				{
					if (GameState.inRect(x, y, AnimRenderer.getFrameRect(12, 11)))
					{
						// Back: go to the level page if the shop came from there, else to game
						// state 3, and restore any camera saved for the preview.
						MusicManager.soundsManager.playSound(MessageType.BACK);
						if (returnToMenu)
						{
							returnToMenu = false;
							startFade(1, 1);
						}
						else
						{
							startFade(3, 4);
						}
						if (restorePending)
						{
							GameState.cameraX = savedState[0];
							GameState.cameraY = savedState[1];
							GameState.viewRect[0] = savedState[2];
							GameState.viewRect[1] = savedState[3];
							GameState.viewRect[2] = savedState[4];
							GameState.viewRect[3] = savedState[5];
							restorePending = false;
						}
					}
					else
					{
						for (int slot = 0; slot < 6; ++slot)
						{
							if (GameState.inRect(x, y, AnimRenderer.getFrameRect(12, slot + 5)))
							{
								// Slots 3 to 5 are one-time unlocks, so an owned one is refused
								// before it can be selected.
								if (slot > 2 && (slot < 6 && unlockedFlags[slot - 3]))
								{
									GameState.showDialog("已经开启，不可重复购买!");
									break touch;
								}
								if (selectedItem == slot)
								{
									purchasePending = true;
									// Slots 1 and 2 are exchanged for crystals and the others are
									// bought, so the appended question differs.
									if (selectedItem == 1 || selectedItem == 2)
									{
										dialogText = new StringBuilder(String.valueOf(purchaseTexts[selectedItem])).append("是否兑换？").toString();
									}
									else
									{
										dialogText = new StringBuilder(String.valueOf(purchaseTexts[selectedItem])).append("是否购买？").toString();
									}
								}
								else
								{
									selectedItem = slot;
								}
								MusicManager.soundsManager.playSound(MessageType.CLICK);
								break touch;
							}
						}

						for (int slot = 0; slot < 5; ++slot)
						{
							// The five preview buttons open the panel; the camera is saved only
							// when nothing is saved yet, so the first saved values survive a
							// reopen.
							if (GameState.inRect(x, y, AnimRenderer.getFrameRect(12, slot + 14)) && panelState == 0)
							{
								panelState = 1;
								if (!restorePending)
								{
									restorePending = true;
									savedState[0] = GameState.cameraX;
									savedState[1] = GameState.cameraY;
									savedState[2] = GameState.viewRect[0];
									savedState[3] = GameState.viewRect[1];
									savedState[4] = GameState.viewRect[2];
									savedState[5] = GameState.viewRect[3];
								}
								helpPage = 0;
								// Example: button 4 sets helpPage to 2, and buttons 0 and 1 leave
								// it 0.
								if (slot > 1)
								{
									helpPage = slot - 2;
								}
								if (panelImageA == null)
								{
									panelImageA = GraphicsUtil.loadImage("ui_s1");
								}
								if (panelImageB == null)
								{
									panelImageB = GraphicsUtil.loadImage("ui_s2");
								}
								if (panelImageC == null)
								{
									panelImageC = GraphicsUtil.loadImage("ui_s3");
								}
								scrollY = 0;
								initPlayerScene();
								MusicManager.soundsManager.playSound(MessageType.CLICK);
							}
						}
					}
				}
				else if (panelState == 2)
				{
					// The close area is a fixed rect rather than a frame rect; closing also drops
					// the three background layers.
					short[] rect = new short[] { (short)250, 0, (short)70, (short)50 };
					if (GameState.inRect(x, y, rect))
					{
						slideDone[0] = (slideDone[1] = 0);
						panelState = 0;
						panelImageA = (panelImageB = (panelImageC = null));
						MusicManager.soundsManager.playSound(MessageType.CLICK);
					}
				}
				break;

			case 16:
				// Cancel runs action 12, which marks the level failed and enters game state 4;
				// confirm runs action 11, which passes request 1 to Billing.sendSMS.
				if (GameState.inRect(x, y, AnimRenderer.getFrameRect(10, 3)))
				{
					MusicManager.soundsManager.playSound(MessageType.BACK);
					actionPending = true;
					pendingAction = 12;
					actionRow = 10;
					actionCol = 3;
				}
				else if (GameState.inRect(x, y, AnimRenderer.getFrameRect(10, 2)))
				{
					MusicManager.soundsManager.playSound(MessageType.CLICK);
					actionPending = true;
					pendingAction = 11;
					actionRow = 10;
					actionCol = 2;
				}
				break;
		}
	}

	/**
	 * Stores the health bar width for mode 0, the only mode handled; example: a 120-pixel image at
	 * 30 of 120 health gives 30. stats[1] must not be 0.
	 */
	public static void updateBarWidth(Hero hero, byte mode)
	{
		switch (mode)
		{
			case 0:
				barWidth = (short)(f_hpWidth * hero.stats[0] / hero.stats[1]);
				break;
		}
	}

	public static void setMessage(String text)
	{
		dialogText = text;
	}
	/**
	 * Draws three layers at vertical offsets 0, -250 and -520 over a black 384x640 screen, each at
	 * three x positions and again 640 pixels lower, so the wrap at 640 leaves no gap. Anchor 33 is
	 * HCENTER|BOTTOM.
	 */
	public static void drawBackground(Graphics graphics)
	{
		if (panelImageA == null)
		{
			panelImageA = GraphicsUtil.loadImage("ui_s1");
		}
		if (panelImageB == null)
		{
			panelImageB = GraphicsUtil.loadImage("ui_s2");
		}
		if (panelImageC == null)
		{
			panelImageC = GraphicsUtil.loadImage("ui_s3");
		}
		GameState.fillScreen(graphics, 0);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 384, 640);
		if (panelImageA != null)
		{
			graphics.drawImage(panelImageA, 182, scrollY, 33);
			graphics.drawImage(panelImageA, 182, scrollY + 640, 33);
			graphics.drawImage(panelImageA, -10, scrollY, 33);
			graphics.drawImage(panelImageA, -10, scrollY + 640, 33);
			graphics.drawImage(panelImageA, 374, scrollY, 33);
			graphics.drawImage(panelImageA, 374, scrollY + 640, 33);
		}
		if (panelImageB != null)
		{
			graphics.drawImage(panelImageB, 192, scrollY - 250, 33);
			graphics.drawImage(panelImageB, 192, scrollY - 250 + 640, 33);
			graphics.drawImage(panelImageB, 0, scrollY - 250, 33);
			graphics.drawImage(panelImageB, 0, scrollY - 250 + 640, 33);
			graphics.drawImage(panelImageB, 384, scrollY - 250, 33);
			graphics.drawImage(panelImageB, 384, scrollY - 250 + 640, 33);
		}
		if (panelImageC != null)
		{
			graphics.drawImage(panelImageC, 212, scrollY - 520, 33);
			graphics.drawImage(panelImageC, 212, scrollY - 520 + 640, 33);
			graphics.drawImage(panelImageC, 20, scrollY - 520, 33);
			graphics.drawImage(panelImageC, 20, scrollY - 520 + 640, 33);
			graphics.drawImage(panelImageC, 384, scrollY - 520, 33);
			graphics.drawImage(panelImageC, 384, scrollY - 520 + 640, 33);
		}
		// Adding 16 and wrapping at 640 makes a 40-frame loop.
		scrollY += 16;
		if (scrollY >= 640)
		{
			scrollY = 0;
		}
	}

	/**
	 * Draws text in the announcement's text frame (11,3), shifted by the panel's slide offset,
	 * choosing the mode by frame flag as drawText does.
	 */
	private static void drawScrollingText(Graphics graphics, String text, int x, int y)
	{
		short[] rect = AnimRenderer.getFrameRect(11, 3);
		rect[0] += x;
		rect[1] += y;
		switch (AnimRenderer.getFrameFlag(11, 3))
		{
			case 0:
				drawTextBlock(graphics, text, rect, 3);
				break;
			case 1:
				drawTextFlow(graphics, text, rect);
				break;
			default:
				GraphicsUtil.drawTextInRect(graphics, text, rect, 3);
				break;
		}
	}
	/**
	 * Draws text into frame (group, index); the frame's flag selects a horizontal marquee (0), a
	 * vertical scroll (1) or plain text fitted into the rect.
	 */
	public static final void drawText(Graphics graphics, String text, int group, int index, int align)
	{
		short[] rect = AnimRenderer.getFrameRect(group, index);
		switch (AnimRenderer.getFrameFlag(group, index))
		{
			case 0:
				drawTextBlock(graphics, text, rect, align);
				break;
			case 1:
				drawTextFlow(graphics, text, rect);
				break;
			default:
				GraphicsUtil.drawTextInRect(graphics, text, rect, align);
				break;
		}
	}

	// Text taller than its box scrolls up one pixel per call and wraps around.
	private static void drawTextFlow(Graphics graphics, String text, short[] rect)
	{
		// Example: a 100-pixel box holding 150-pixel text counts its offset down from 0 to -150,
		// then restarts at 100 so the text enters from below.
		int height = GraphicsUtil.drawRichText(graphics, text, shortsBb[shortIndex], rect);
		if (rect[3] < height)
		{
			if (shortsBb[shortIndex] > -height)
			{
				--shortsBb[shortIndex];
			}
			else
			{
				shortsBb[shortIndex] = rect[3];
			}
			++shortIndex;
		}
		else
		{
			shortsBb[shortIndex] = 0;
		}
	}
	// Text wider than its box scrolls left one pixel per call and wraps around.
	private static void drawTextBlock(Graphics graphics, String text, short[] rect, int align)
	{
		short width = FontStyle.getTextWidth(text);
		if (rect[2] < width)
		{
			// Example: an 80-pixel box holding 200-pixel text draws at offset + 40 while the
			// offset falls from 0 to -200, then restarts at 80.
			GraphicsUtil.drawTextAligned(graphics, text, (short)(shortsBb[shortIndex] + (rect[2] >> 1)), rect, align);
			if (shortsBb[shortIndex] > -width)
			{
				--shortsBb[shortIndex];
			}
			else
			{
				shortsBb[shortIndex] = rect[2];
			}
			++shortIndex;
		}
		else
		{
			// Text that fits resets its slot without advancing shortIndex, so the next scrolling
			// text uses that same slot.
			shortsBb[shortIndex] = 0;
			GraphicsUtil.drawTextAligned(graphics, text, shortsBb[shortIndex], rect, align);
		}
	}
	/**
	 * Places the preview hero at (x, y), resets it to frame set 9 and level 0, eases its follower
	 * toward slideTarget, and draws the follower at slideOffset plus 16 plus
	 * GraphicsUtil.randomByte(2).
	 */
	private static void drawPlayerScene(Graphics g, short x, short y)
	{
		ScreenManager.f_Player.shooter.posX = (ScreenManager.f_Player.posX = x);
		ScreenManager.f_Player.shooter.posY = (ScreenManager.f_Player.posY = y);
		ScreenManager.f_Player.frameSet = 9;
		ScreenManager.f_Player.level = 0;
		ScreenManager.f_Player.recalcStats();
		// Example: from 700 the target drops 20 per frame through 460 and stops at 440, the first
		// value not above slideLimit.
		if (ScreenManager.slideTarget > ScreenManager.slideLimit)
		{
			ScreenManager.slideTarget -= 20;
		}
		if (ScreenManager.slideOffset < ScreenManager.slideTarget)
		{
			// Each step covers a fifth of the gap plus 4; example: from 0 toward 700 the first
			// step is 700/5 + 4 = 144.
			ScreenManager.slideOffset += (ScreenManager.slideTarget - ScreenManager.slideOffset) / 5 + 4;
		}
		else if (ScreenManager.slideOffset > ScreenManager.slideTarget)
		{
			ScreenManager.slideOffset -= (ScreenManager.slideOffset - ScreenManager.slideTarget) / 5 + 4;
		}
		else
		{
			ScreenManager.slideOffset = ScreenManager.slideTarget;
			// The follower moves only on frames where its offset already equals the target.
			ScreenManager.f_Player.shooter.move();
		}
		// Snapping within 5 pixels ends the approach, since the plus-4 step can overshoot a small
		// gap.
		if (Math.abs(ScreenManager.slideOffset - ScreenManager.slideTarget) < 5)
		{
			ScreenManager.slideOffset = ScreenManager.slideTarget;
		}
		ScreenManager.f_Player.shooter.pendingAnim = -1;
		ScreenManager.f_Player.shooter.render(g, x, ScreenManager.slideOffset + (GraphicsUtil.randomByte(2) + 16));
		ScreenManager.f_Player.render(g, x, y);
		ScreenManager.f_Player.advanceAnimation();
		// Updates the shared particle pool from slot 499 down: a ready particle without flag 16,
		// or one outside viewRect, is released and its slot cleared; any other is animated, moved,
		// drawn and aged.
		for (int index = 499; index >= 0; --index)
		{
			if (GameState.particles[index] != null)
			{
				if (!GameState.particles[index].hasFlag(16) && GameState.particles[index].isReady())
				{
					GameState.particles[index].release();
					GameState.particles[index] = null;
				}
				else if (!GraphicsUtil.rectsIntersect(GameState.particles[index].bounds, GameState.viewRect))
				{
					GameState.particles[index].release();
					GameState.particles[index] = null;
				}
				else
				{
					GameState.particles[index].animate();
					GameState.particles[index].move();
					GameState.particles[index].draw(g);
					++GameState.particles[index].idleTicks;
				}
			}
		}
	}
	public static final void onResume() {
	}
	/**
	 * Sets the battle hero's follower animation: -1 stops shooting; another frame replaces the
	 * follower with a new FollowerActor only when the frame differs, then shooting resumes.
	 */
	public static void setPlayerFrame(int frame)
	{
		if (GameState.hero != null)
		{
			if (frame == -1)
			{
				GameState.hero.shooting = false;
			}
			else
			{
				if (GameState.hero.shooter.frame != frame)
				{
					GameState.hero.shooter = null;
					GameState.hero.shooter = new FollowerActor(GameState.hero);
					GameState.hero.shooter.setAnim((short)frame);
				}
				GameState.hero.shooting = true;
			}
		}
	}

	/**
	 * Starts a fade toward target; every kind but 3 starts transparent and darkens, while kind 3
	 * starts opaque and only lightens.
	 */
	public static void startFade(int target, int kind)
	{
		fadeKind = kind;
		fadeActive = true;
		fadeIn = true;
		fadeTarget = target;
		fadeAlpha = 0;
		if (fadeKind == 3)
		{
			fadeAlpha = 255;
			fadeIn = false;
		}
	}
	/**
	 * Draws the current menu screen, then advances any queued button action; screen 16 skips the
	 * background.
	 */
	public static void drawScreen(Graphics graphics)
	{
		if (16 != f_screenId)
		{
			drawBackground(graphics);
		}
		switch (f_screenId)
		{
			case 1:
				AnimRenderer.drawAll(graphics, (short)15);
				// Level images load on one frame and draw from the next, so a page change shows no
				// image for one frame.
				if (levelImageA != null)
				{
					AnimRenderer.drawImageAt(graphics, levelImageA, AnimRenderer.getFrameRect(15, 6));
					if (GameState.lockImage == null)
					{
						GameState.lockImage = GraphicsUtil.loadImage("wkq");
					}
					if (!unlockFlags[levelIndex * 2] && GameState.lockImage != null)
					{
						AnimRenderer.drawImageCenteredOffset(graphics, GameState.lockImage, AnimRenderer.getFrameRect(15, 6));
					}
					AnimRenderer.drawFrameWith(graphics, (short)15, 15, (short)(levelIndex * 2 + 97));
					drawText(graphics, storyTexts[levelIndex * 2], 15, 9, 6);
					// Marks each shop entry of the level that is bought or unlocked, skipping
					// entry 1, using pickX for the page's first level.
					for (int index = 0; index < GameState.shopBought[levelIndex * 2].length; ++index)
					{
						if (index != 1 && (GameState.shopBought[levelIndex * 2][index] || GameState.shopUnlocked[levelIndex * 2][index]))
						{
							AnimRenderer.drawFrame(graphics, (short)15, pickX[index]);
						}
					}
				}
				else if (unlockFlags[levelIndex * 2])
				{
					levelImageA = GraphicsUtil.loadImage(levelNames[levelIndex * 2]);
				}
				else
				{
					levelImageA = GraphicsUtil.loadImage("n" + levelNames[levelIndex * 2]);
				}
				// The second level is drawn only while levelIndex is below GameState.levelCount.
				if (levelImageB != null && levelIndex < GameState.levelCount)
				{
					AnimRenderer.drawImageAt(graphics, levelImageB, AnimRenderer.getFrameRect(15, 18));
					if (GameState.lockImage == null)
					{
						GameState.lockImage = GraphicsUtil.loadImage("wkq");
					}
					if (!unlockFlags[levelIndex * 2 + 1] && GameState.lockImage != null)
					{
						AnimRenderer.drawImageCenteredOffset(graphics, GameState.lockImage, AnimRenderer.getFrameRect(15, 18));
					}
					AnimRenderer.drawFrameWith(graphics, (short)15, 25, (short)(levelIndex * 2 + 97 + 1));
					drawText(graphics, storyTexts[levelIndex * 2 + 1], 15, 21, 6);
					for (int index = 0; index < GameState.shopBought[levelIndex * 2 + 1].length; ++index)
					{
						if (index != 1 && (GameState.shopBought[levelIndex * 2 + 1][index] || GameState.shopUnlocked[levelIndex * 2 + 1][index]))
						{
							AnimRenderer.drawFrame(graphics, (short)15, pickY[index]);
						}
					}
				}
				else if (levelIndex < GameState.levelCount)
				{
					if (unlockFlags[levelIndex * 2 + 1])
					{
						levelImageB = GraphicsUtil.loadImage(levelNames[levelIndex * 2 + 1]);
					}
					else
					{
						levelImageB = GraphicsUtil.loadImage("n" + levelNames[levelIndex * 2 + 1]);
					}
				}
				// Both indicators count down the same GameState.unlockAnimTimer, which handleTouch
				// sets to 5, so each shows for about five frames.
				if (swipeDir != 0)
				{
					AnimRenderer.drawFrame(graphics, (short)15, swipeDir + 29 - 1);
					--GameState.unlockAnimTimer;
					if (GameState.unlockAnimTimer <= 0)
					{
						GameState.unlockAnimTimer = 0;
						swipeDir = 0;
					}
				}
				if (arrowTimer != 0)
				{
					AnimRenderer.drawFrame(graphics, (short)15, arrowTimer);
					--GameState.unlockAnimTimer;
					if (GameState.unlockAnimTimer <= 0)
					{
						GameState.unlockAnimTimer = 0;
						arrowTimer = 0;
					}
				}
				GraphicsUtil.drawDigits(graphics, String.valueOf(GameState.crystals), AnimRenderer.getFrameRect(15, 13), 3, (byte)0);
				// The frame (15,32) highlight lasts one frame.
				if (newPoint)
				{
					newPoint = false;
					AnimRenderer.drawFrame(graphics, (short)15, 32);
				}
				GameState.drawDialog(graphics);
				break;
			case 2:
				drawArmorScreen(graphics);
				break;
			case 5:
				if (modeOpenA)
				{
					drawSettings(graphics);
				}
				else if (modeOpenB)
				{
					drawHelp(graphics);
				}
				else if (modeOpenC)
				{
					AnimRenderer.drawAll(graphics, (short)5);
					drawDialog(graphics);
				}
				else
				{
					AnimRenderer.drawAll(graphics, (short)5);
					AnimRenderer.drawFrame(graphics, (short)5, menuRow + 3);
				}
				break;
			case 12:
				AnimRenderer.drawAll(graphics, (short)12);
				GraphicsUtil.drawDigits(graphics, String.valueOf(GameState.crystals), AnimRenderer.getFrameRect(12, 13), 6, (byte)0);
				if (selectedItem != -1)
				{
					AnimRenderer.drawFrame(graphics, (short)12, selectedItem + 5);
				}
				GameState.drawDialog(graphics);
				if (panelState == 1)
				{
					AnimRenderer.drawFramePalette(graphics, (short)12, 19, slideDone);
					// When the opening animation leaves its buffer at 0,0, the panel enters state
					// 2 and restarts the slide from y 700 with the follower offset at 0.
					if (slideDone[0] == 0 && slideDone[1] == 0)
					{
						panelState = 2;
						slideTarget = 700;
						slideOffset = 0;
					}
				}
				if (panelState == 2)
				{
					// Only the strip from x 87 is blacked out, and each layer is drawn at a single
					// x, unlike drawBackground.
					graphics.setColor(0);
					graphics.fillRect(87, 0, 215, 640);
					if (panelImageA != null)
					{
						graphics.drawImage(panelImageA, 182, scrollY, 33);
						graphics.drawImage(panelImageA, 182, scrollY + 640, 33);
					}
					if (panelImageB != null)
					{
						graphics.drawImage(panelImageB, 192, scrollY - 250, 33);
						graphics.drawImage(panelImageB, 192, scrollY - 250 + 640, 33);
					}
					if (panelImageC != null)
					{
						graphics.drawImage(panelImageC, 212, scrollY - 520, 33);
						graphics.drawImage(panelImageC, 212, scrollY - 520 + 640, 33);
					}
					scrollY += 16;
					if (scrollY >= 640)
					{
						scrollY = 0;
					}
					AnimRenderer.drawFrame(graphics, (short)12, 20);
					drawPlayerScene(graphics, slideStart, slideTarget);
				}
				if (purchasePending)
				{
					drawDialog(graphics);
				}
				break;
			case 16:
				drawDialog(graphics);
				break;
		}

		// A pressed button shows its highlight for five frames before its action runs.
		if (ScreenManager.actionPending)
		{
			// Example: a press on frame 1 draws the highlight on frames 1 to 5 and runs its action
			// on frame 6.
			if (++ScreenManager.actionFrames <= 5)
			{
				AnimRenderer.drawFrame(graphics, ScreenManager.actionRow, ScreenManager.actionCol);
			}
			else
			{
				switch (ScreenManager.pendingAction)
				{
					case 1:
						startFade(2, 1);
						break;
					case 2:
						startFade(1, 4);
						break;
					case 3:
						// Action 3 opens the upgrade dialog for armorIndex with the same text
						// built when a slot is tapped twice.
						armorMenuOpen = true;
						dialogText = new StringBuilder(String.valueOf(armorNames[armorIndex])).append(armorSuffix[armorIndex]).append("等级      [C=6]").append(armorLevel[armorIndex]).append("[/C]-->[C=2]").append(armorLevel[armorIndex] + 1).append("[/C]   消耗     [C=6]").append(armorCostTable[armorIndex][armorLevel[armorIndex]]).append("[/C]   能量块").toString();
						break;
					case 4:
						if (restorePending)
						{
							GameState.cameraX = savedState[0];
							GameState.cameraY = savedState[1];
							GameState.viewRect[0] = savedState[2];
							GameState.viewRect[1] = savedState[3];
							GameState.viewRect[2] = savedState[4];
							GameState.viewRect[3] = savedState[5];
							startFade(5, 1);
							restorePending = false;
						}
						else
						{
							startFade(1, 1);
						}
						break;
					case 5:
						startFade(4, 6);
						break;
					case 6:
						startFade(3, 6);
						break;
					case 7:
						startFade(1, 4);
						break;
					case 8:
						modeOpenC = false;
						break;
					case 9:
						// Action 9 confirms an upgrade; example: 1000 crystals at level 1 pay 600,
						// leaving 400 and level 2, and close the dialog.
						if (armorLevel[armorIndex] >= 3)
						{
							GameState.showDialog("装甲已达最高级！");
							return;
						}
						if (GameState.crystals >= armorCostTable[armorIndex][armorLevel[armorIndex]])
						{
							GameState.crystals -= armorCostTable[armorIndex][armorLevel[armorIndex]];
							++armorLevel[armorIndex];
							armorMenuOpen = false;
						}
						else
						{
							GameState.showDialog("能量块不足！");
							return;
						}
						break;
					case 10:
						armorMenuOpen = false;
						break;
					case 11:
						Billing.sendSMS(null, 1);
						break;
					case 12:
						// Action 12 enters game state 4 at once, without a fade.
						GameState.levelFailed = true;
						GameState.switchState((byte)4);
						break;
					case 13:
						if (restorePending)
						{
							GameState.cameraX = savedState[0];
							GameState.cameraY = savedState[1];
							GameState.viewRect[0] = savedState[2];
							GameState.viewRect[1] = savedState[3];
							GameState.viewRect[2] = savedState[4];
							GameState.viewRect[3] = savedState[5];
							startFade(5, 1);
							restorePending = false;
						}
						else
						{
							startFade(-1, 2);
						}
						break;
					case 14:
						startFade(4, 6);
						break;
					case 15:
						// Items 1 and 2 are paid from crystals using gemCosts; example: 2000
						// crystals buys one, leaving crystals at 0, and grantReward then
						// saves.
						if (selectedItem == 1 || selectedItem == 2)
						{
							if (GameState.crystals >= gemCosts[selectedItem])
							{
								GameState.crystals -= gemCosts[selectedItem];
								purchasePending = false;
								grantReward(selectedItem);
							}
							else
							{
								GameState.showDialog("水晶不足,请购买！");
							}
						}
						else if (selectedItem > 2 && selectedItem < 6 && unlockedFlags[selectedItem - 3])
						{
							GameState.showDialog("已经开启，不可重复购买！");
						}
						else if (selectedItem == 0)
						{
							// Slot 0 passes request 2 to Billing.sendSMS and slots 3 to 5 pass
							// their own slot number.
							Billing.sendSMS(null, 2);
						}
						else
						{
							Billing.sendSMS(null, selectedItem);
						}
						purchasePending = false;
						break;
					case 16:
						purchasePending = false;
						break;
				}
				// Clearing both fields ends the highlight and lets the next press queue an action.
				ScreenManager.actionPending = false;
				ScreenManager.actionFrames = 0;
			}
		}
	}
	public static final void resetTimer()
	{
		actionTimer = 0;
	}

	/**
	 * Records the old screen, releases its images (only screen 1 holds any), then prepares the new
	 * one: level images for 1, the preview scene for 2, all sub-views closed for 5.
	 */
	public static void switchScreen(int screen)
	{
		prevScreenId = f_screenId;
		f_screenId = screen;
		switch (prevScreenId)
		{
			case 1:
				textPos = 0;
				f_ImageA = null;
				levelImageA = null;
				levelImageB = null;
				newPoint = false;
				GameState.lockImage = null;
				break;
		}
		switch (f_screenId)
		{
			case 1:
				GameState.scrollOffset = 0;
				textPos = 0;
				// On entry the images are chosen for the page's two levels, levelIndex*2 and
				// levelIndex*2+1; the last page has only the first.
				if (unlockFlags[levelIndex * 2])
				{
					levelImageA = GraphicsUtil.loadImage(levelNames[levelIndex * 2]);
				}
				else
				{
					levelImageA = GraphicsUtil.loadImage("n" + levelNames[levelIndex * 2]);
				}
				// As in drawScreen, the second image loads only while levelIndex is below
				// GameState.levelCount.
				if (levelIndex < GameState.levelCount)
				{
					if (unlockFlags[levelIndex * 2 + 1])
					{
						levelImageB = GraphicsUtil.loadImage(levelNames[levelIndex * 2 + 1]);
					}
					else
					{
						levelImageB = GraphicsUtil.loadImage("n" + levelNames[levelIndex * 2 + 1]);
					}
				}
				newPoint = false;
				if (GameState.lockImage == null)
				{
					GameState.lockImage = GraphicsUtil.loadImage("wkq");
				}
				break;
			case 2:
				initPlayerScene();
				break;
			case 5:
				modeOpenA = (modeOpenB = (modeOpenC = false));
				break;
		}
	}
	/**
	 * Draws the battle HUD: the health and second bars, counters, the rank icon and the current
	 * rank overlay phase.
	 */
	public static void drawHud(Graphics graphics)
	{
		AnimRenderer.drawAll(graphics, (short)4);
		if (GameState.pauseRequested)
		{
			// The pause highlight is drawn for one frame per request and then cleared.
			AnimRenderer.drawFrame(graphics, (short)4, 5);
			GameState.pauseRequested = false;
		}
		AnimRenderer.drawFrame(graphics, (short)4, 3);
		AnimRenderer.drawFrame(graphics, (short)4, 4);
		GraphicsUtil.drawDigits(graphics, String.valueOf(GameState.hero.stats[0]), AnimRenderer.getFrameRect(4, 11), 6, (byte)0);
		drawRect = AnimRenderer.getFrameRect(4, 9);
		// The health bar shows the right-hand part of the image in proportion to health; example:
		// 50 of 100 health with a 120-pixel image draws 60 pixels starting at x 60. stats[1] must
		// not be 0.
		graphics.drawRegion(f_hpImage, f_hpWidth - GameState.hero.stats[0] * f_hpWidth / GameState.hero.stats[1], 0, GameState.hero.stats[0] * f_hpWidth / GameState.hero.stats[1], f_hpHeight, 0, drawRect[0] + drawRect[2],
				drawRect[1], 10);
		// Example: fedAmount 1500 with a 90-pixel image shows 45 pixels. Anchor 10 is
		// VCENTER|RIGHT, so both bars grow leftward from their frame's right edge.
		drawRect = AnimRenderer.getFrameRect(4, 8);
		graphics.drawRegion(f_fedImage, f_fedWidth - fedAmount * f_fedWidth / 3000, 0, fedAmount * f_fedWidth / 3000, f_fedHeight, 0, drawRect[0] + drawRect[2], drawRect[1], 10);
		GraphicsUtil.drawDigits(graphics, String.valueOf(GameState.crystals), AnimRenderer.getFrameRect(4, 10), 3, (byte)0);
		GraphicsUtil.drawDigits(graphics, String.valueOf(Hero.itemCounts[8]), AnimRenderer.getFrameRect(4, 15), 33, (byte)1);
		GraphicsUtil.drawDigits(graphics, String.valueOf(Hero.itemCounts[4]), AnimRenderer.getFrameRect(4, 14), 33, (byte)1);
		if (rankIndex != -1)
		{
			// The rank icon loads on one frame and draws from the next.
			if (rankImage == null)
			{
				rankImage = GraphicsUtil.loadImage("ljs" + (rankIndex + 1));
			}
			else
			{
				AnimRenderer.drawImageCentered(graphics, rankImage, AnimRenderer.getFrameRect(4, 16));
			}
		}
		switch (dialogPhase)
		{
			case 1:
				// Phase 1 plays the opening animation until its buffer is 0,0, then shows the
				// choices.
				AnimRenderer.drawFramePalette(graphics, (short)4, 17, dialogBuf);
				if (dialogBuf[0] == 0 && dialogBuf[1] == 0)
				{
					dialogPhase = 2;
					dialogBuf[0] = (dialogBuf[1] = 0);
				}
				return;
			case 2:
				AnimRenderer.drawFrame(graphics, (short)4, 18);
				for (int index = 0; index < rankImages.length; ++index)
				{
					if (rankImages[index] != null)
					{
						AnimRenderer.drawImageCentered(graphics, rankImages[index], AnimRenderer.getFrameRect(4, index + 20));
					}
				}
				return;
			case 3:
				// Phase 3 animates the chosen entry, or goes straight to phase 2 when none is
				// chosen; either way it drops the rank icon and applies the choice to the battle
				// hero's follower.
				AnimRenderer.drawFrame(graphics, (short)4, 18);
				if (rankIndex != -1)
				{
					AnimRenderer.drawFramePalette(graphics, (short)4, rankIndex + 20, dialogBuf);
					if (dialogBuf[0] == 0 && dialogBuf[1] == 0)
					{
						dialogPhase = 2;
						dialogBuf[0] = (dialogBuf[1] = 0);
						rankImage = null;
						setPlayerFrame(rankIndex);
					}
				}
				else
				{
					dialogPhase = 2;
					rankImage = null;
					setPlayerFrame(rankIndex);
				}
				for (int index = 0; index < rankImages.length; ++index)
				{
					if (rankImages[index] != null)
					{
						AnimRenderer.drawImageCentered(graphics, rankImages[index], AnimRenderer.getFrameRect(4, index + 20));
					}
				}
				return;
			case 4:
				// Phase 4 plays the closing animation, then hides the overlay and applies
				// rankIndex to the follower.
				AnimRenderer.drawFramePalette(graphics, (short)4, 19, dialogBuf);
				if (dialogBuf[0] == 0 && dialogBuf[1] == 0)
				{
					dialogPhase = 0;
					dialogBuf[0] = (dialogBuf[1] = 0);
					setPlayerFrame(rankIndex);
				}
				return;
		}
	}

	public static void prepareUpdate()
	{
	}

	public static boolean dragging;
	public static boolean rankUpdated;
	public static boolean challengeStarted;

	/** Entering state 11 drops any half-shown button highlight and queued action timing. */
	public static void openPauseMenu()
	{
		actionTimer = 0;
		actionPending = false;
		actionFrames = 0;
	}
	public static void closePauseMenu() {
	}
	public static void prepareDialog() {
		// Sets the flag GameState reads for a ready dialog.
		GameState.dialogReady = true;
	}
	public static short[] dialogRect() {
		// Text rect of the dialog layer, the same frame drawDialog writes dialogText into.
		return AnimRenderer.getFrameRect(10, 4);
	}
	public static void updateBattle() {
	}
	public static void updateHud() {
	}
	public static void pauseMenuReleased() {
	}
	public static void pauseMenuDragged() {
	}
	/** The battle HUD is drawn by drawHud; nothing else is layered here. */
	public static void drawEffects(Graphics graphics) {
	}

	/**
	 * Starts the announcement for weapon index off-screen at x -360; drawAnnouncement moves it 60
	 * per frame.
	 */
	public static void startWeaponPanel(int index)
	{
		weaponIndex = index;
		weaponPanel = true;
		panelFrame = 0;
		weaponPhase = 0;
		weaponOffset = -360;
		weaponOffset2 = 0;
	}
	public static void drawSettings(Graphics graphics) {
		// Highlights GameState.selection on frame 4 or 5, the same frames handleTouch tests.
		AnimRenderer.drawAll(graphics, (short)6);
		AnimRenderer.drawFrame(graphics, (short)6, GameState.selection + 4);
	}
	public static void onStart() {
		// Restarts the scrolling-text slot assignment from slot 0.
		shortIndex = 0;
	}

	/**
	 * Example: from -360 the panel reaches 0 after six calls, holds for 81 calls while panelFrame
	 * counts to 80, then leaves in six more calls when weaponOffset reaches 360 and weaponPanel is
	 * cleared.
	 */
	public static void drawAnnouncement(Graphics graphics)
	{
		switch (weaponPhase)
		{
			case 0:
				AnimRenderer.drawHud(graphics, weaponOffset, weaponOffset2);
				AnimRenderer.drawFrameAt(graphics, (short)(weaponIndex + 203), weaponOffset, weaponOffset2);
				drawScrollingText(graphics, weaponDescs[weaponIndex], weaponOffset, weaponOffset2);
				weaponOffset += 60;
				if (weaponOffset >= 0)
				{
					weaponOffset = 0;
					weaponPhase = 1;
				}
				break;
			case 1:
				AnimRenderer.drawFrame(graphics, (short)11, 1);
				AnimRenderer.drawFrameWith(graphics, (short)11, 2, (short)(weaponIndex + 203));
				drawText(graphics, weaponDescs[weaponIndex], 11, 3, 3);
				if (panelFrame < 80)
				{
					++panelFrame;
					break;
				}
				panelFrame = 0;
				weaponPhase = 2;
				break;
			case 2:
				AnimRenderer.drawHud(graphics, weaponOffset, weaponOffset2);
				AnimRenderer.drawFrameAt(graphics, (short)(weaponIndex + 203), weaponOffset, weaponOffset2);
				drawScrollingText(graphics, weaponDescs[weaponIndex], weaponOffset, weaponOffset2);
				weaponOffset += 60;
				if (weaponOffset >= 360)
				{
					weaponPanel = false;
				}
				break;
		}
	}
	public static void onStop() {
	}
	public static void drawHelp(Graphics graphics) {
		// The help image loads on the first call and is drawn from the next; frame (7,2) is the
		// close button handleTouch tests.
		GameState.fillScreen(graphics, 0);
		if (helpImage == null)
		{
			helpImage = GraphicsUtil.loadImage("help");
		}
		else
		{
			graphics.drawImage(helpImage, 0, 0, 20);
		}
		AnimRenderer.drawFrame(graphics, (short)7, 2);
	}
	public static void onDestroy() {
	}

	/**
	 * Steps the results sequence one frame per call over the current scene's background; each
	 * animated phase waits until slideDone returns to 0,0.
	 */
	public static void drawResults(Graphics graphics)
	{
		GameState.currentScene.drawBackground(graphics);
		switch (resultPhase)
		{
			// This method moves 1 to 2 to 4, 5 to 6, 7 to 8 and 9 to 10; it never sets 3, 5, 7 or
			// 9.
			case 1:
				AnimRenderer.drawFramePalette(graphics, (short)9, 1, slideDone);
				if (slideDone[0] == 0 && slideDone[1] == 0)
				{
					resultPhase = 2;
					slideDone[0] = (slideDone[1] = 0);
				}
				break;
			case 2:
				AnimRenderer.drawFrame(graphics, (short)9, 2);
				AnimRenderer.drawFramePalette(graphics, (short)9, 3, slideDone);
				if (slideDone[0] == 0 && slideDone[1] == 0)
				{
					slideDone[0] = (slideDone[1] = 0);
					resultPhase = 4;
				}
				break;
			case 4:
				AnimRenderer.drawFrame(graphics, (short)9, 2);
				// Example for the figure below: 45 kills of 60 enemies shows 75.
				AnimRenderer.drawFrame(graphics, (short)9, 4);
				// In phase 4 the number shown is shownKills as a percentage of totalEnemies, which must not
				// be 0. Nothing shown here moves this phase to 5.
				GraphicsUtil.drawDigits(graphics, new StringBuilder(String.valueOf(GameState.shownKills * 100 / GameState.totalEnemies)).toString(), AnimRenderer.getFrameRect(9, 7), 3, (byte)0);
				break;
			case 5:
				AnimRenderer.drawFrame(graphics, (short)9, 2);
				AnimRenderer.drawFrame(graphics, (short)9, 4);
				GraphicsUtil.drawDigits(graphics, new StringBuilder(String.valueOf(GameState.shownKills)).toString(), AnimRenderer.getFrameRect(9, 7), 3, (byte)0);
				AnimRenderer.drawFrameWithPalette(graphics, (short)9, 5, (short)9, 3, slideDone);
				if (slideDone[0] == 0 && slideDone[1] == 0)
				{
					resultPhase = 6;
					slideDone[0] = (slideDone[1] = 0);
				}
				break;
			case 6:
				AnimRenderer.drawFrame(graphics, (short)9, 2);
				AnimRenderer.drawFrame(graphics, (short)9, 4);
				GraphicsUtil.drawDigits(graphics, new StringBuilder(String.valueOf(GameState.shownKills)).toString(), AnimRenderer.getFrameRect(9, 7), 3, (byte)0);
				AnimRenderer.drawFrame(graphics, (short)9, 5);
				GraphicsUtil.drawDigits(graphics, new StringBuilder(String.valueOf(GameState.shownDamage)).toString(), AnimRenderer.getFrameRect(9, 8), 3, (byte)0);
				break;
			case 7:
				AnimRenderer.drawFrame(graphics, (short)9, 2);
				AnimRenderer.drawFrame(graphics, (short)9, 4);
				GraphicsUtil.drawDigits(graphics, new StringBuilder(String.valueOf(GameState.shownKills)).toString(), AnimRenderer.getFrameRect(9, 7), 3, (byte)0);
				AnimRenderer.drawFrame(graphics, (short)9, 5);
				GraphicsUtil.drawDigits(graphics, new StringBuilder(String.valueOf(GameState.shownDamage)).toString(), AnimRenderer.getFrameRect(9, 8), 3, (byte)0);
				AnimRenderer.drawFrameWithPalette(graphics, (short)9, 19, (short)9, 3, slideDone);
				if (slideDone[0] == 0 && slideDone[1] == 0)
				{
					resultPhase = 8;
					slideDone[0] = (slideDone[1] = 0);
				}
				break;
			case 8:
				AnimRenderer.drawFrame(graphics, (short)9, 2);
				AnimRenderer.drawFrame(graphics, (short)9, 4);
				GraphicsUtil.drawDigits(graphics, new StringBuilder(String.valueOf(GameState.shownKills)).toString(), AnimRenderer.getFrameRect(9, 7), 3, (byte)0);
				AnimRenderer.drawFrame(graphics, (short)9, 5);
				GraphicsUtil.drawDigits(graphics, new StringBuilder(String.valueOf(GameState.shownDamage)).toString(), AnimRenderer.getFrameRect(9, 8), 3, (byte)0);
				AnimRenderer.drawFrame(graphics, (short)9, 19);
				GraphicsUtil.drawDigits(graphics, new StringBuilder(String.valueOf(GameState.shownScore)).toString(), AnimRenderer.getFrameRect(9, 20), 3, (byte)0);
				break;
			case 9:
				AnimRenderer.drawFrame(graphics, (short)9, 2);
				AnimRenderer.drawFrame(graphics, (short)9, 4);
				GraphicsUtil.drawDigits(graphics, new StringBuilder(String.valueOf(GameState.shownKills)).toString(), AnimRenderer.getFrameRect(9, 7), 3, (byte)0);
				AnimRenderer.drawFrame(graphics, (short)9, 5);
				GraphicsUtil.drawDigits(graphics, new StringBuilder(String.valueOf(GameState.shownDamage)).toString(), AnimRenderer.getFrameRect(9, 8), 3, (byte)0);
				AnimRenderer.drawFrame(graphics, (short)9, 19);
				GraphicsUtil.drawDigits(graphics, new StringBuilder(String.valueOf(GameState.shownScore)).toString(), AnimRenderer.getFrameRect(9, 20), 3, (byte)0);
				// Reveals run in order 0 to 3; an achievement that is not earned is passed in the
				// same frame, so with none earned phase 9 reaches 10 at once.
				if (resultSub == 0)
				{
					if (GameState.achievementFlags[0])
					{
						AnimRenderer.drawFrameWithPalette(graphics, (short)9, 13, (short)9, 9, slideDone);
						if (slideDone[0] == 0 && slideDone[1] == 0)
						{
							slideDone[0] = (slideDone[1] = 0);
							resultSub = 1;
						}
					}
					else
					{
						resultSub = 1;
					}
				}
				if (resultSub == 1)
				{
					if (GameState.achievementFlags[0])
					{
						AnimRenderer.drawFrame(graphics, (short)9, 13);
					}
					if (GameState.achievementFlags[1])
					{
						AnimRenderer.drawFrameWithPalette(graphics, (short)9, 14, (short)9, 10, slideDone);
						if (slideDone[0] == 0 && slideDone[1] == 0)
						{
							slideDone[0] = (slideDone[1] = 0);
							resultSub = 2;
						}
					}
					else
					{
						resultSub = 2;
					}
				}
				if (resultSub == 2)
				{
					if (GameState.achievementFlags[0])
					{
						AnimRenderer.drawFrame(graphics, (short)9, 13);
					}
					if (GameState.achievementFlags[1])
					{
						AnimRenderer.drawFrame(graphics, (short)9, 14);
					}
					if (GameState.achievementFlags[2])
					{
						AnimRenderer.drawFrameWithPalette(graphics, (short)9, 15, (short)9, 11, slideDone);
						if (slideDone[0] == 0 && slideDone[1] == 0)
						{
							slideDone[0] = (slideDone[1] = 0);
							resultSub = 3;
						}
					}
					else
					{
						resultSub = 3;
					}
				}
				if (resultSub == 3)
				{
					if (GameState.achievementFlags[0])
					{
						AnimRenderer.drawFrame(graphics, (short)9, 13);
					}
					if (GameState.achievementFlags[1])
					{
						AnimRenderer.drawFrame(graphics, (short)9, 14);
					}
					if (GameState.achievementFlags[2])
					{
						AnimRenderer.drawFrame(graphics, (short)9, 15);
					}
					if (GameState.achievementFlags[3])
					{
						AnimRenderer.drawFrameWithPalette(graphics, (short)9, 16, (short)9, 12, slideDone);
						if (slideDone[0] == 0 && slideDone[1] == 0)
						{
							slideDone[0] = (slideDone[1] = 0);
							resultSub = 0;
							resultPhase = 10;
						}
						break;
					}
					resultSub = 0;
					resultPhase = 10;
				}
				break;
			case 10:
				AnimRenderer.drawFrame(graphics, (short)9, 2);
				AnimRenderer.drawFrame(graphics, (short)9, 4);
				GraphicsUtil.drawDigits(graphics, new StringBuilder(String.valueOf(GameState.shownKills)).toString(), AnimRenderer.getFrameRect(9, 7), 3, (byte)0);
				AnimRenderer.drawFrame(graphics, (short)9, 5);
				GraphicsUtil.drawDigits(graphics, new StringBuilder(String.valueOf(GameState.shownDamage)).toString(), AnimRenderer.getFrameRect(9, 8), 3, (byte)0);
				AnimRenderer.drawFrame(graphics, (short)9, 19);
				GraphicsUtil.drawDigits(graphics, new StringBuilder(String.valueOf(GameState.shownScore)).toString(), AnimRenderer.getFrameRect(9, 20), 3, (byte)0);
				for (int index = 0; index < GameState.achievementFlags.length; ++index)
				{
					if (GameState.achievementFlags[index])
					{
						AnimRenderer.drawFrame(graphics, (short)9, index + 13);
					}
				}
				// On levels below 7, frame 17 follows a won level other than level 6; otherwise
				// frame 18 is shown.
				if (GameState.currentLevel < 7)
				{
					if (!GameState.levelFailed && GameState.currentLevel != 6)
					{
						AnimRenderer.drawFrame(graphics, (short)9, 17);
					}
					else
					{
						AnimRenderer.drawFrame(graphics, (short)9, 18);
					}
				}
				AnimRenderer.drawFrame(graphics, (short)9, 21);
				// GameState.resultReady is set once the final phase has been drawn.
				if (!GameState.resultReady)
				{
					GameState.resultReady = true;
				}
				break;
		}
		// resultFlagA adds frame 22; resultFlagB adds frame 23 after a win or 24 after a failure,
		// on levels below 7.
		if (resultFlagA)
		{
			AnimRenderer.drawFrame(graphics, (short)9, 22);
		}
		if (resultFlagB && GameState.currentLevel < 7)
		{
			if (!GameState.levelFailed)
			{
				AnimRenderer.drawFrame(graphics, (short)9, 23);
			}
			else
			{
				AnimRenderer.drawFrame(graphics, (short)9, 24);
			}
		}
	}

	/**
	 * Reloads all three images, "ljs" for owned slots and "ljsn" otherwise, numbered 1 to 3.
	 */
	public static void loadUnlockImages()
	{
		for (int index = 0; index < unlockedFlags.length; ++index)
		{
			if (unlockedFlags[index])
			{
				rankImages[index] = GraphicsUtil.loadImage("ljs" + (index + 1));
			}
			else
			{
				rankImages[index] = GraphicsUtil.loadImage("ljsn" + (index + 1));
			}
		}
	}

	/**
	 * Steps the fade once and draws a 384x640 black overlay at fadeAlpha. Example with fadeStep
	 * 48: 48, 96, 144, 192, 240, 288 reaches full opacity on the sixth call, then 207, 159, 111,
	 * 63, 15, -33 ends it six calls later.
	 */
	public static void updateFade(Graphics graphics)
	{
		boolean flag = true;
		switch (fadeKind)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				if (fadeIn)
				{
					fadeAlpha += fadeStep;
				}
				else
				{
					fadeAlpha -= fadeStep;
				}
				break;
		}
		// Kinds 1 and 3 to 6 end here at 0; kind 2 has already ended at full opacity.
		if (fadeAlpha <= 0)
		{
			switch (fadeKind)
			{
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:
					fadeAlpha = 0;
					fadeActive = false;
					break;
			}
		}
		else if (fadeAlpha >= 255)
		{
			switch (fadeKind)
			{
				// Kind 1 switches the menu screen at full opacity unless the target is -1, then
				// fades back out.
				case 1:
					fadeAlpha = 255;
					fadeIn = false;
					if (fadeTarget != -1)
					{
						switchScreen(fadeTarget);
					}
					break;
				// Kind 2 starts level purchaseIndex and stops with the overlay opaque.
				case 2:
					fadeAlpha = 255;
					fadeActive = false;
					fadeIn = false;
					GameState.startLevel(purchaseIndex);
					break;
				// Kind 4 switches the game state and resets the menu page.
				case 4:
					fadeAlpha = 255;
					fadeIn = false;
					GameState.switchState((byte)fadeTarget);
					GameState.menuPage = 0;
					break;
				// Kind 5 sets the menu page; fading to page 1 again while on page 1 toggles
				// GameState.shopMode.
				case 5:
					fadeAlpha = 255;
					fadeIn = false;
					if (GameState.menuPage == (byte)fadeTarget && fadeTarget == 1)
					{
						GameState.shopMode = GameState.shopMode ? false : flag;
					}
					GameState.menuPage = (byte)fadeTarget;
					break;
				// Kind 6 toggles pause-menu sub-views: target 1 opens settings, 2 opens help, 3
				// closes settings, 4 closes help.
				case 6:
					fadeAlpha = 255;
					fadeIn = false;
					if (fadeTarget == 1)
					{
						modeOpenA = flag;
					}
					else if (fadeTarget == 2)
					{
						modeOpenB = flag;
					}
					else if (fadeTarget == 3)
					{
						modeOpenA = false;
					}
					else if (fadeTarget == 4)
					{
						modeOpenB = false;
					}
					break;
			}
		}
		// fadeAlpha << 24 places the alpha in the top byte of an ARGB colour with black RGB;
		// example: 128 gives 0x80000000.
		GraphicsUtil.fillShadowRect(graphics, 0, 0, 384, 640, fadeAlpha << 24);
	}
	public static final void resetBuffers()
	{
		resetBufA[0] = (resetBufA[1] = 0);
		resetBufB[0] = (resetBufB[1] = 0);
	}
	/**
	 * Draws the armour screen: level pips per slot, owned markers, the selected slot, the crystal
	 * count and any upgrade dialog.
	 */
	private static void drawArmorScreen(Graphics graphics)
	{
		AnimRenderer.drawAll(graphics, (short)2);
		for (int index = 0; index < armorLevel.length; ++index)
		{
			if (armorLevel[index] > 0)
			{
				// Pips use frames index*3 + 13 + level; example: slot 2 at level 2 draws frames 19
				// and 20.
				for (int level = 0; level < armorLevel[index]; ++level)
				{
					AnimRenderer.drawFrame(graphics, (short)2, index * 3 + 13 + level);
				}
			}
		}
		bannerX = (short)(AnimRenderer.getCenterX(2, 1) + 10);
		bannerY = (short)(AnimRenderer.getCenterY(2, 1) + 80);
		AnimRenderer.drawFrame(graphics, (short)2, armorIndex + 3);
		for (int index = 0; index < armorLevel.length; ++index)
		{
			if (armorLevel[index] > 0)
			{
				// Slot i with any level shows frame 2i + 30, and the selected slot adds frame 2i +
				// 31.
				AnimRenderer.drawFrame(graphics, (short)2, index * 2 + 30);
			}
		}
		AnimRenderer.drawFrame(graphics, (short)2, armorIndex * 2 + 31);
		GraphicsUtil.drawDigits(graphics, String.valueOf(GameState.crystals), AnimRenderer.getFrameRect(2, 12), 6, (byte)0);
		if (armorMenuOpen)
		{
			drawDialog(graphics);
		}
	}
	private static void drawDialog(Graphics graphics)
	{
		// Group 10 is the dialog layer whose buttons (10,2) and (10,3) handleTouch tests on
		// screens 2, 5, 12 and 16.
		AnimRenderer.drawAll(graphics, (short)10);
		if (dialogText != null)
		{
			drawText(graphics, dialogText, 10, 4, 3);
		}
	}
	public static final short[] getEmptyRect()
	{
		return null;
	}
	public static final void onEnd() {
	}

	public static void startResults()
	{
		// Starts the results at phase 1 with no reveal step and both button overlays hidden.
		resultPhase = 1;
		resultSub = 0;
		resultFlagA = (resultFlagB = false);
	}

	public static void endResults()
	{
		// Phase 0 matches no case, so drawResults then draws only the scene background.
		resultPhase = 0;
		resultFlagA = (resultFlagB = false);
	}

	/**
	 * Loads chunks 8 and 7 and resets the camera and viewRect to the full 384x640 screen, so
	 * callers save them first. Builds the preview hero once, sets its follower animation to
	 * helpPage and clears particles.
	 */
	private static void initPlayerScene()
	{
		GameUtil.loadChunk((short)8);
		GameUtil.loadChunk((short)7);
		GameState.cameraX = 0;
		GameState.cameraY = 0;
		GameState.viewRect[0] = (GameState.viewRect[1] = 0);
		GameState.viewRect[2] = 384;
		GameState.viewRect[3] = 640;
		if (f_Player == null)
		{
			f_Player = new Hero();
			// Only entry 6, the plane animation for GameState.planeType, is set; the other entries
			// stay 0.
			short[] stats = new short[15];
			stats[6] = GameState.PLANE_ANIM_IDS[GameState.planeType];
			f_Player.setup(stats);
			f_Player.addFlags(16);
			f_Player.addFlags(8);
			f_Player.shooter = new FollowerActor(f_Player);
		}
		f_Player.shooter.setAnim((short)helpPage);
		GameState.clearParticles();
	}
	/**
	 * Static initialiser. messages concatenates GameState.hudLimit here, so that value is read
	 * once when the class loads, and later changes do not show.
	 */
	static
	{
        boolean[] levelFlags = new boolean[6];
        levelFlags[0] = true;
        flagsN = levelFlags;

        boolean[] optionFlags = new boolean[3];
        optionFlags[0] = true;
        flagsO = optionFlags;

        messages = new String[] { "\u5f00\u542f\u672c\u50da\u673a\u9700\u89815\u4e2a\u786c\u5e01\uff0c\u60a8\u5f53\u524d\u7684\u786c\u5e01\u6570\u4e3a" + GameState.hudLimit + "\uff0c\u662f\u5426\u5f00\u542f\uff1f",
                "\u5f00\u542f\u672c\u98de\u673a\u9700\u89815\u4e2a\u786c\u5e01\uff0c\u60a8\u5f53\u524d\u7684\u786c\u5e01\u6570\u4e3a" + GameState.hudLimit + "\uff0c\u662f\u5426\u5f00\u542f\uff1f", "\u8d2d\u4e70\u6210\u529f",
                "\u60a8\u76ee\u524d\u5269\u4f59" + GameState.hudLimit + "\uff0c\u4e2a\u786c\u5e01\uff0c\u65e0\u6cd5\u5f00\u542f\u6b64\u9879\u76ee\uff0c\u662f\u5426\u8d2d\u4e70\u786c\u5e01" };

        prevCoins = -1;
        spareCount = 0;
        coinCount = 0;
        ScreenManager.selIndexT = (ScreenManager.selIndexU = -1);
        touchHandled = false;
        slots = new AnimTimer[5];
        fedAmount = 3000;
        // Ten x,y pairs, five near the left edge and five near the right.
        slotPositions = new int[][] { {9, 608}, {8, 599}, {6, 591}, {6, 583}, {6, 576}, {375, 608}, {376, 599}, {378, 591},
                {378, 583}, {378, 576} };
        dialogPhase = 0;
        dialogBuf = new byte[2];
        rankImages = new Image[3];
        rankImage = null;
        rankIndex = -1;
        emptyStrings = new String[0];
        flagBa = false;
        // Ten scroll-offset slots, one per overflowing text drawn between onStart calls.
        shortsBb = new short[10];
        shortIndex = 0;
        purchaseIndex = 0;

        // Seven levels with only the first open, matching levelNames and storyTexts.
        unlockFlags = new boolean[] { true, false, false, false, false, false, false };
        levelNames = new String[] { "sc1", "sc2", "sc3", "sc4", "sc5", "sc6", "sc7" };
        levelImageA = null;
        levelImageB = null;
        levelIndex = (ScreenManager.swipeDir = 0);
        arrowTimer = 0;
        newPoint = false;
        hasSms = false;

        lastText = "";
        textPos = 0;
        storyTexts = new String[] { "\u5728\u661f\u9645\u4fb5\u7565\u6210\u4e3a\u4e86\u4e0d\u5bb9\u5ffd\u89c6\u95ee\u9898\u7684\u4eca\u5929\u3002\u5730\u7403\u8bbe\u7acb\u4e86\u9632\u620d\u57fa\u5730\u3002\u7136\u800c\uff0c\u5c31\u5728\u8fd9\u4e00\u5929\uff0c\u57fa\u5730\u906d\u5230\u4e86\u4e0d\u660e\u52bf\u529b\u7684\u653b\u51fb\u3002",
                "\u867d\u7136\u9020\u6210\u4e86\u4f24\u4ea1\uff0c\u6211\u4eec\u8fd8\u662f\u51fb\u9000\u4e86\u654c\u4eba\u3002\u662f\u6050\u6016\u88ad\u51fb\uff0c\u8fd8\u662f\u6218\u4e89\uff1f\u62b1\u7740\u7591\u95ee\uff0c\u6211\u4eec\u524d\u5f80\u7c73\u601d\u5c14\uff0c\u5730\u7403\u6307\u6325\u90e8\u67a2\u7ebd\u3002",
                "\u5916\u56f4\u6e38\u8361\u7684\u654c\u673a\u8868\u660e\u7c73\u601d\u5c14\u5df2\u7ecf\u9677\u843d\u3002\u4e0d\u8fc7\uff0c\u6211\u4eec\u8fd8\u662f\u4e0d\u60dc\u4e00\u5207\u4ee3\u4ef7\u8fdb\u5165\u7c73\u601d\u5c14\uff0c\u5e0c\u671b\u80fd\u5f97\u5230\u4e00\u4e9b\u6709\u7528\u7684\u7684\u8d44\u6599\u3002",
                "\u6211\u4eec\u8fd4\u56de\u57fa\u5730\uff0c\u6ca1\u6709\u4eba\u6000\u7591\u8fd9\u662f\u4e00\u573a\u6218\u4e89\u3002\u4efb\u52a1\u5f88\u5feb\u4e0b\u8fbe\uff0c\u6211\u4eec\u9700\u8981\u593a\u56de\u8fd9\u7247\u53ea\u5c5e\u4e8e\u5730\u7403\uff0c\u53ea\u5c5e\u4e8e\u6211\u4eec\u7684\u7f8e\u4e3d\u661f\u7a7a\u3002",
                "\u654c\u4eba\u7684\u6570\u91cf\u8fdc\u8fdc\u8d85\u8fc7\u9884\u6599\uff0c\u4e0d\u8fc7\u6211\u4eec\u8fd8\u662f\u4fd8\u864f\u4e86\u51e0\u67b6\u6218\u673a\uff0c\u5f97\u77e5\u4ed6\u4eec\u6b63\u5728\u88ad\u51fb\u53e6\u4e00\u5ea7\u57ce\u5e02\u3002\u6211\u4eec\u7acb\u523b\u5954\u88ad\u3002",
                "\u6f06\u9ed1\u7684\u57ce\u5e02\uff0c\u6b7b\u5bc2\u7684\u5b81\u9759\uff0c\u8fd9\u5ea7\u57ce\u5e02\u5df2\u7ecf\u6beb\u65e0\u751f\u547d\u7684\u6c14\u606f\uff0c\u5f53\u4ed6\u4eec\u5728\u6218\u706b\u4e2d\u54c0\u568e\u671f\u76fc\u6211\u4eec\u89e3\u6551\u7684\u65f6\u5019\uff0c\u6211\u4eec\u5728\u54ea\uff1f",
                "\u6ca1\u6709\u80dc\u5229\u540e\u7684\u4e1d\u6beb\u559c\u60a6\uff0c\u4f24\u75d5\u7d2f\u7d2f\u7684\u6218\u673a\u5728\u9633\u5149\u7684\u6c90\u6d74\u4e0b\u524d\u884c\u3002\u6211\u4eec\u53d6\u5f97\u8fd9\u6b21\u51b3\u6218\u7684\u80dc\u5229\uff0c\u4f46\u8fd9\u53ea\u662f\u6f2b\u957f\u6218\u4e89\u7684\u5f00\u59cb\u3002" };

        ScreenManager.pickX = new short[] { 16, 16, 33, 34 };
        ScreenManager.pickY = new short[] { 26, 16, 27, 28 };

        restorePending = false;
        armorIndex = 0;
        byte[] armorCostInit = new byte[5];
        // Entry 2 stays 0.
        armorCostInit[0] = 3;
        armorCostInit[1] = 6;
        armorCostInit[3] = 9;
        armorCostInit[4] = 12;
        ScreenManager.armorCosts = armorCostInit;
        // Every armour slot starts at level 0, so its first upgrade costs armorCostTable[slot][0].
        ScreenManager.armorLevel = new byte[5];
        armorMenuOpen = false;
        // The five armour slots (armorCosts order) and the crystals each of their three upgrades costs.
        armorNames = new String[] { "\u5de6\u7ffc", "\u53f3\u7ffc", "\u4e3b\u70ae", "\u68f1\u955c", "\u62a4\u76fe" };
        armorSuffix = new String[] { "\u88c5\u7532", "\u88c5\u7532", "", "\u70ae", "" };
        armorCostTable = new int[][] { { 300, 600, 900 }, { 300, 600, 900 }, { 300, 600, 900 }, { 300, 600, 900 }, { 300, 600, 900 } };
        menuRow = 0;
        modeOpenA = false;
        modeOpenB = false;
        modeOpenC = false;
        ScreenManager.savedState = new int[6];
        weaponDescs = new String[] { "\u6563\u82b1\u5f39\uff0c\u8303\u56f4\u5de8\u5927\u4f46\u5a01\u529b\u8f83\u5f31\u3002\u81ea\u52a8\u89e6\u53d1\u3002",
                "\u84dd\u7130\u5f39\uff0c\u8303\u56f4\u8f83\u5c0f\u4f46\u5a01\u529b\u5de8\u5927\u3002\u81ea\u52a8\u89e6\u53d1\u3002",
                "\u68f1\u955c\u5149\u675f\uff0c\u6467\u6bc1\u5728\u4e00\u6761\u76f4\u7ebf\u7684\u654c\u4eba\u3002\u70b9\u51fb\u4e0b\u65b9\u5bf9\u5e94\u56fe\u6807\u89e6\u53d1\u3002",
                "\u95ea\u7535\u98ce\u66b4\uff0c\u5bf9\u5c4f\u5e55\u5185\u654c\u4eba\u9020\u6210\u4f24\u5bb3\u3002\u70b9\u51fb\u4e0b\u65b9\u5bf9\u5e94\u56fe\u6807\u89e6\u53d1\u3002",
                "\u673a\u4f53\u91ca\u653e\u62a4\u76fe\u7ebf\u5708\uff0c\u6682\u65f6\u5904\u4e8e\u65e0\u654c\u72b6\u6001\u3002\u81ea\u52a8\u89e6\u53d1\u3002",
                "\u6062\u590d\u673a\u4f53100%\u7684\u8840\u91cf\u3002\u81ea\u52a8\u89e6\u53d1\u3002" };

        ScreenManager.weaponUnlocked = new boolean[6];
        weaponPanel = false;
        ScreenManager.panelFrame = 0;
        ScreenManager.weaponIndex = 0;
        ScreenManager.weaponPhase = 0;
        ScreenManager.weaponOffset = 0;
        ScreenManager.weaponOffset2 = 0;
        ScreenManager.helpImage = null;
        ScreenManager.helpFrameA = (ScreenManager.helpFrameB = 0);
        ScreenManager.helpBuf = new byte[2];

        ScreenManager.resultPhase = 0;
        ScreenManager.resultSub = 0;
        ScreenManager.resultFlagA = false;
        ScreenManager.resultFlagB = false;
        ScreenManager.dialogText = null;
        // At 48 per call a fade takes six calls each way; see updateFade.
        ScreenManager.fadeStep = 48;
        ScreenManager.fadeAlpha = 0;
        ScreenManager.fadeKind = 0;
        ScreenManager.fadeIn = false;
        ScreenManager.fadeActive = false;
        ScreenManager.fadeTarget = 0;
    }
}
