/*
 * Runs a complete side-scrolling fighting game on one full-screen canvas. A thread started in the
 * constructor calls onFrame every frameInterval ms. onFrame, paint and keyPressed each branch on
 * state, and changeState swaps the images each state needs. In play, updateGameLogic branches
 * again on gameSubState and, each frame, spawns enemies from spawnTables, moves the camera,
 * resolves hits, turns keys and AI into phases, then steps all seven actors through the phase
 * scripts in actionTables. loadLevel must run before STATE_GAME, because it builds the actors (on
 * stage 0), the key state and the map that drawing reads.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas
		implements CommandListener, Runnable, Drawable {

	/**
	 * Runs this canvas's run method and is started once, by the constructor. Frames run on it
	 * while key events arrive through the canvas callbacks, and both touch the same fields.
	 */
	Thread thread;
	/**
	 * Shared by every randomInt call, so AI choices, rest times and block rolls all draw from one
	 * sequence.
	 */
	static Random random = new Random();
	SmsSender smsSender;
	/**
	 * Progress marker that changeState updates as it goes. If any step throws, it is passed to
	 * midlet.showError to show where the switch stopped.
	 */
	String debugStatus = null;
	/**
	 * Created by loadLevel on stage 0 only. setHitBox reads its actionRows for the boxes, and
	 * resolveCombat reads its reaction tables and hitCooldownTicks.
	 */
	ParseTables parseTables;

	/**
	 * Per sprite frame, six shorts read by drawActor: x offset, y offset, width, height, source x
	 * and source y. Entries that loadShortArray leaves null have no frame. Used for types 1..5 and
	 * 15.
	 */
	short[][] playerFrames;

	/**
	 * Frame rows for types 6 and 16, in the same layout. Loaded per stage and freed by
	 * releaseLevelData.
	 */
	short[][] boss1Frames;

	/**
	 * Frame rows for types 7 and 17. Boss talk (sub-state 10) drops it before loading boss 1's
	 * sheet.
	 */
	short[][] boss2Frames;

	// 0 = idle, 1 = clamped at a limit, 2 = scrolling
	int cameraMode;
	/**
	 * Cells gathered by collectVisibleTiles. Each BytePair is added at most once, because
	 * containsTile is checked first.
	 */
	Vector tileList = new Vector();
	boolean sceneFlag;

	/**
	 * Current screen, one of the STATE_ constants. Only changeState writes it, which keeps the
	 * loaded resources in step with it.
	 */
	private int state;

	static final int STATE_LOGO = 1;
	static final int STATE_SPLASH = 2;
	static final int STATE_MENU = 3;
	static final int STATE_GAME = 4;
	static final int STATE_SOUND = 5;
	static final int STATE_STORY = 6;
	static final int STATE_LOADING = 7;
	/**
	 * onFrame, paint and keyPressed have no case for 8 or 9.
	 */
	static final int STATE_RESERVED_8 = 8;
	static final int STATE_RESERVED_9 = 9;
	static final int STATE_HELP = 10;
	static final int STATE_ABOUT = 11;

	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	private boolean spareFlag;

	/**
	 * Width in pixels of the filled part of the 100-pixel loading bar. It counts up by one per
	 * loading frame to about 41, then loadLevel sets it to 50, 60, 70, 90 and 96 as each step
	 * finishes.
	 */
	private int loadProgress;

	private CMidlet midlet;

	/**
	 * Minimum milliseconds between frames in runLoop. 40 in play gives at most 25 frames a second,
	 * 100 for menus and cut-scenes gives 10, and 10 runs the closing frame quickly.
	 */
	private int frameInterval;

	/**
	 * Frames since the last reset, wrapping from 9999 to 0. Timed screens compare it: for example,
	 * the splash leaves once it exceeds 10, about 1.1 s at 100 ms per frame.
	 */
	private int frameCounter;

	private boolean loopFlag;

	/**
	 * Set by requestQuit. On its next pass while the canvas is shown, runLoop returns true and run
	 * then destroys the midlet.
	 */
	private boolean quitFlag;
	private Image splashImage;

	/**
	 * Rises by 2 per logo frame. The logo leaves on the 50th frame, when the value has reached 98,
	 * about 5 s at 100 ms.
	 */
	private int splashProgress;
	private Image logoImage;
	private Image menuImage;
	private Image menuTitleImage;

	/**
	 * Highlighted menu entry, kept in 0..4 by wrapping in handleMenuKeys. drawMenu places the
	 * highlight 21 pixels lower per step, and selectMenuItem acts on it.
	 */
	private int menuIndex;

	/**
	 * drawMap uses cameraX - 200 as the pixel scroll, so the starting camera of 200 shows map
	 * column 0 at screen x 0.
	 */
	static int viewOffset = 200;
	static int marginX = 0;
	static int marginRight = 230 - 25;
	static int marginY = 0;
	static int lineSpacing = 14;
	static int panelBottom = 176 - 34;
	/**
	 * Tap counters (menuTap, backTap) count presses. updateGameLogic treats a value from 1 to 19
	 * as a fresh tap, and tapReset (151) marks one already used.
	 */
	static short tapLimit = 20;
	static short tapReset = (short) (tapLimit + 131);
	/**
	 * Standing y for the player and ordinary enemies. spawnEnemy sets groundY to 183 for types 6
	 * and 16 and to 175 for types 7 and 17, and resolveCombat treats y + 17 > 191 as standing.
	 */
	static int groundLevel = 191;
	/**
	 * Player energy at the start and after each respawn. The HUD bar draws 3 pixels per point, so
	 * 36 fills 108 of its 111-pixel frame.
	 */
	static int startEnergy = 36;
	/**
	 * Used by updateCamera to stop the player: its x stays at least minCamera - playerLeft and at
	 * most maxCamera - 31.
	 */
	static int playerWidth = 31;
	static int playerLeft = 0;
	/**
	 * The camera follows the player right once it passes cameraX + 76 and left once it is below
	 * cameraX + 64, moving by the same distance the player moved.
	 */
	static int scrollRightEdge = 76;
	static int scrollLeftEdge = 64;

	Image playerImage;
	Image effectImage;
	Image titleImage;
	Image boss1Image;
	Image boss2Image;
	Image bgImage;

	/**
	 * Whole 16-pixel tiles across the screen, 240 / 16 = 15. drawMap draws one more column so that
	 * a partly scrolled tile at the right edge is still covered.
	 */
	int visibleTiles;

	/**
	 * Tile index per [row][column], one byte per cell from the .mi file. mapWidth and mapHeight
	 * give its size and bound drawMap's loops.
	 */
	byte[][] mapData;
	short mapWidth, mapHeight;

	/**
	 * Screen y of map row 0. The map strip is 128 pixels high (eight 16-pixel rows), which
	 * drawFadeIn and drawLevelFrame also assume.
	 */
	int mapTop = 110;

	/**
	 * spawnEnemy fills the three enemy slots, and script command 0xd1 fills the three helper slots
	 * (slot 4, slot 5, anything else). Type 0 marks a free slot, which runScriptStep and the
	 * update and draw loops skip.
	 */
	ScanState player, enemy1, enemy2, enemy3, ally1, ally2, ally3;
	/**
	 * Action script per phase at index phase - 1, filled by initActorTables. The 255 slots cover
	 * phases 1 to 255, and phases without a table stay null.
	 */
	short[][] actionTables = new short[255][];
	KeyState keys;
	/**
	 * animTick counts play frames and picks the weapon effect cell. spawnTimer counts frames while
	 * enemyBudget is 3 and drives the go arrow.
	 */
	short animTick, stepValue, stepCount, spawnTimer;
	/**
	 * cursorX is the go arrow's screen x and effectX is the weapon effect's screen x. Both are set
	 * in updateGameLogic and read by drawGame.
	 */
	int cursorX, effectX;

	/**
	 * Play sub-screen: 1 play, 2 pause, 4 lost, 10 boss talk, 11 fade-in, 12 closing frame, 13
	 * ending talk, 14 continue prompt, 15 sending, 16 sent, 17 failed, 18 send error or cancel.
	 * updateGameLogic, drawState and handleGameKeys each branch on it.
	 */
	int gameSubState;

	int spareCounter, spareTimer, spareIndex, spareValue, spareMode,
			spareStep, spareLevel;

	/**
	 * cameraX is the world x at the screen's left edge. waveDelay copies a spawn row's lock
	 * column; a value of 1 stops checkSpawn until command 0xc8 clears it, once every enemy slot is
	 * free again.
	 */
	int cameraX, cameraY, spareOffset, waveDelay;

	/**
	 * waveIndex is the next row of spawnTables[stage]. enemyBudget counts free enemy slots: it
	 * starts at 3, drops by one per spawn, and rises when script command 0xc8 removes an enemy.
	 */
	int waveIndex, enemyBudget;

	String spareMessage, spareTitle;

	/**
	 * Set to 1 by the pause select and by the ending talk. The next play frame then starts the
	 * closing frame (sub-state 12), which returns to the menu.
	 */
	int confirmFlag;

	/**
	 * Current level, -1 before the first. changeState to STATE_LOADING adds 1, so 0..2 index
	 * spawnTables, stageNames and levelLabels. Finishing the last stage or returning to the menu
	 * sets it back to -1.
	 */
	int stage = -1, spareTick, spareFrame;

	/**
	 * Screen size that the layout is computed from. Fields initialize in text order, so these must
	 * stay above the pagers below, which would otherwise see 0 instead of 240 and 320.
	 */
	int windowWidth = 240;
	int windowHeight = 320;

	Image helpImage = null;
	Image aboutImage = null;
	int animFrame = 0;
	boolean scrollUp;
	/**
	 * Kept between 0 and 20 by handleHelpKeys, whose lower bound is 320 - 20 - 300 = 0.
	 */
	int helpScroll = 0;

	String aboutText = "<000000>Hi\u1ec7p s\u0129 Que \nV1.0.0\nTr\u1ea7n V\u0103n An\nYM!\uff1agamer_vn\nEmail\uff1aauthor@mail.example\nB\u1ea3n quy\u1ec1n Tr\u1ea7n V\u0103n An</000000>";
	/**
	 * Text box at x 20, y 30, 210 wide and 260 high. handleAboutKeys pages it back and forward.
	 */
	MarkupTextPager creditsBox = new MarkupTextPager(20, 30, windowWidth - 30,
			windowHeight - 60, aboutText, font);
	String storyText = "<FFFFFF>  B\u0103ng \u0111\u1ea3ng kh\u1ee7ng b\u1ed1 R\u00ecu \u0110en c\u00f3 m\u1eb7t kh\u1eafp n\u01a1i, ch\u00fang mu\u1ed1n l\u00e0m b\u00e1 ch\u1ee7 v\u00e0 t\u1ea5t c\u1ea3 m\u1ecdi ng\u01b0\u1eddi ph\u1ea3i l\u00e0m tay sai cho ch\u00fang, nhi\u1ec7m v\u1ee5 c\u1ee7a b\u1ea1n l\u00e0 ti\u00eau di\u1ec7t s\u1ea1ch b\u0103ng \u0111\u1ea3ng n\u00e0y v\u00e0 gi\u1ebft t\u00ean tr\u00f9m \u0111\u1ea7u s\u1ecf R\u00ecu \u0110en ......\n\u0110ang ta\u0309i game xin ch\u01a1\u0300 1 xi\u0301u...he..he...</FFFFFF>";
	/**
	 * Fills the story screen from y 30, 220 wide and 270 high.
	 */
	MarkupTextPager storyBox = new MarkupTextPager(10, 30, windowWidth - 20,
			windowHeight - 30 - 20, storyText, font);
	/**
	 * stageNames and levelLabels are indexed by stage in drawLoading, so each needs one entry per
	 * stage, 0..2.
	 */
	String[] stageNames = { "C\u0103n c\u1ee9 b\u00ed m\u1eadt", "V\u00f9ng c\u1ea5m", "C\u1eeda Qu\u1ef7" };

	String[] levelLabels = { "C\u1ea5p \u0111\u1ed9 1", "C\u1ea5p \u0111\u1ed9 2", "C\u1ea5p cu\u1ed1i" };

	/**
	 * Set by spawnEnemy when isFinalBossRow holds for the row just spawned, and cleared by
	 * loadLevel. While it is set, command 0xc8 on a type-17 enemy opens boss talk.
	 */
	private boolean bossDefeated;
	/**
	 * Set once the boss sheet is loaded in sub-state 10, and cleared by loadLevel on stage 2.
	 */
	private boolean bossLoaded;

	/**
	 * Lower strip from y 158, the only part drawBossTalk repaints during sub-state 10.
	 */
	private MarkupTextPager bossTalkBox = new MarkupTextPager(0, 158,
			windowWidth, windowHeight - 158, " ", this.font);

	private MarkupTextPager infoBox = new MarkupTextPager(0, 10, windowWidth,
			windowHeight, " ", this.font);

	private MarkupTextPager loseBox = new MarkupTextPager(0, 30, windowWidth,
			windowHeight,
			" <FFFFFF>B\u1ea1n \u0111\u00e3 thua cu\u1ed9c, b\u1ea1n mu\u1ed1n nh\u1eafn tin \u0111\u1ec3 ch\u01a1i ti\u1ebfp kh\u00f4ng ? G\u01a1\u0323i y\u0301: Tin nh\u0103\u0301n \u0111\u01b0\u01a1\u0323c mi\u00ea\u0303n phi\u0301 ha\u0303y th\u01b0\u0309 xem </FFFFFF>",
			this.font);

	private MarkupTextPager smsErrorBox = new MarkupTextPager(
			0, 10, windowWidth, windowHeight,
			"<FFFFFF>Tin nh\u1eafn g\u1eedi b\u1ecb l\u1ed7i, c\u00f3 th\u1ec3 m\u00e1y b\u1ea1n: \n1.M\u00e1y b\u1ea1n h\u1ebft ti\u1ec1n ho\u1eb7c sim h\u1ebft h\u1ea1n \n2.M\u1ea1ng b\u1eadn ho\u1eb7c m\u00e2\u0301t so\u0301ng\n3.Trung t\u00e2m nh\u1eafn tin sai\n4.C\u00f3 th\u1ec3 m\u00e1y b\u1ea1n \u0111ang b\u1ecb tr\u1ee5c tr\u1eb7c\nXin vui lo\u0300ng ki\u00ea\u0309m tra la\u0323i...</FFFFFF>",
			this.font);

	/**
	 * paint draws nothing while this is false. changeState clears it during a switch, so no frame
	 * is drawn while images are being swapped.
	 */
	boolean running;
	/**
	 * Milliseconds since the last frame, as of the latest poll in runLoop.
	 */
	long frameDelta = 0;

	// per stage, one row per wave:
	// range start, range end, type, direction, x, y, wave lock, phase,
	// wait count, hp
	int[][][] spawnTables = {
	// stage 1
	{
			{ 265, 440, 1, 1, 430, 191, 1, 41, 0, 9 },
			{ 265, 440, 1, 0, 65535, 191, 0, 41, 0, 9 },
			{ 265, 440, 1, 1, 430, 191, 0, 41, 0, 9 },
			{ 480, 710, 2, 1, 568, 166, 0, 70, 1, 18 },
			{ 520, 710, 1, 0, 65535, 191, 0, 41, 0, 9 },
			{ 520, 710, 1, 1, 780, 191, 0, 41, 0, 9 },
			{ 790, 1025, 3, 1, 872, 158, 0, 71, 0, 25 },
			{ 820, 1025, 1, 1, 1010, 191, 0, 41, 0, 9 },
			{ 820, 1025, 1, 1, 992, 174, 1, 70, 1, 9 },
			{ 820, 1025, 4, 0, 65535, 191, 0, 41, 0, 25 },
			{ 820, 1025, 2, 1, 1025, 191, 0, 41, 0, 9 },
			{ 1102, 1277, 1, 1, 1184, 182, 0, 71, 0, 9 },
			{ 1102, 1277, 1, 0, 1216, 158, 0, 70, 1, 9 },
			{ 1102, 1277, 4, 1, 1277, 191, 0, 41, 0, 36 },
			{ 1102, 1277, 1, 0, 65535, 191, 0, 41, 0, 9 },
			{ 1328, 1504, 1, 1, 1416, 166, 0, 70, 0, 9 },
			{ 1328, 1504, 2, 0, 65535, 191, 0, 41, 0, 18 },
			{ 1328, 1504, 1, 1, 1500, 191, 0, 41, 0, 9 },
			{ 1328, 1504, 1, 0, 65535, 191, 1, 41, 0, 9 },
			{ 1328, 1504, 3, 1, 1500, 191, 0, 41, 0, 25 },
			{ 1490, 1715, 4, 0, 1576, 174, 0, 72, 0, 25 },
			{ 1500, 1715, 1, 1, 1584, 158, 0, 71, 0, 9 },
			{ 1520, 1715, 1, 1, 1700, 191, 0, 41, 0, 9 },
			{ 1520, 1715, 1, 0, 65535, 191, 0, 41, 0, 9 },
			{ 1520, 1715, 2, 1, 1700, 191, 0, 41, 0, 18 },
			{ 1784, 1960, 1, 0, 1848, 158, 1, 70, 0, 9 },
			// boss 1
			{ 1784, 1960, 6, 1, 1970, 145, 1, 161, 0, 130 },
			{ 65535, 65535, 65535, 65535, 65535, 65535, 65535, 65535,
					65535, 65535 } },

	// stage 2
	{
			{ 232, 408, 1, 0, 256, 158, 1, 75, 0, 9 },
			{ 232, 408, 2, 0, 256, 158, 0, 75, 0, 18 },
			{ 232, 408, 1, 0, 256, 158, 0, 76, 0, 9 },
			{ 480, 656, 2, 1, 576, 118, 0, 75, 0, 18 },
			{ 480, 656, 1, 1, 576, 118, 1, 76, 0, 9 },
			{ 480, 656, 3, 1, 576, 118, 0, 76, 0, 23 },
			{ 480, 656, 1, 1, 576, 118, 0, 77, 0, 9 },
			{ 660, 896, 1, 1, 736, 166, 0, 70, 0, 9 },
			{ 700, 896, 2, 0, 792, 174, 0, 72, 0, 18 },
			{ 700, 896, 4, 1, 848, 166, 0, 71, 0, 36 },
			{ 1000, 1200, 3, 0, 1080, 158, 0, 70, 1, 36 },
			{ 1024, 1200, 1, 1, 1150, 134, 0, 75, 0, 9 },
			{ 1024, 1200, 2, 1, 1150, 134, 1, 76, 0, 18 },
			{ 1024, 1200, 1, 1, 1150, 134, 0, 75, 0, 9 },
			{ 1024, 1200, 1, 1, 1150, 134, 1, 76, 0, 9 },
			{ 1024, 1200, 3, 1, 1150, 134, 0, 75, 0, 25 },
			{ 1024, 1200, 1, 1, 1150, 134, 0, 76, 0, 9 },
			{ 1228, 1424, 3, 1, 1312, 142, 0, 70, 0, 25 },
			{ 1248, 1424, 1, 0, 65535, 191, 0, 41, 0, 9 },
			{ 1248, 1424, 1, 1, 1420, 191, 0, 41, 0, 9 },
			{ 1442, 1664, 1, 1, 1520, 110, 0, 71, 1, 9 },
			{ 1472, 1664, 1, 0, 1600, 142, 0, 78, 0, 9 },
			{ 1472, 1664, 3, 0, 1600, 142, 0, 79, 0, 25 },
			{ 1472, 1664, 1, 0, 1600, 142, 0, 78, 0, 9 },
			{ 1472, 1664, 2, 0, 1600, 142, 1, 78, 0, 36 },
			{ 1472, 1664, 4, 0, 1600, 142, 0, 79, 0, 9 },
			// boss 2
			{ 1784, 1960, 7, 1, 1960, 175, 1, 206, 0, 130 },
			{ 65535, 65535, 65535, 65535, 65535, 65535, 65535, 65535,
					65535, 65535 } },

	// stage 3
	{
			{ 280, 456, 1, 0, 332, 158, 0, 75, 0, 9 },
			{ 280, 456, 2, 0, 332, 158, 1, 76, 0, 18 },
			{ 280, 456, 1, 0, 332, 158, 0, 75, 0, 9 },
			{ 280, 456, 3, 0, 332, 158, 0, 76, 0, 25 },
			{ 536, 712, 17, 0, 700, 183, 1, 200, 0, 36 },
			{ 536, 712, 17, 0, 65535, 175, 1, 200, 0, 36 },
			{ 800, 970, 2, 0, 872, 158, 0, 70, 0, 18 },
			{ 800, 970, 4, 1, 896, 166, 0, 72, 1, 9 },
			{ 800, 970, 1, 0, 65535, 191, 0, 41, 0, 9 },
			{ 800, 970, 1, 0, 970, 191, 1, 41, 0, 9 },
			{ 800, 970, 3, 0, 65535, 191, 0, 41, 0, 25 },
			{ 1032, 1208, 1, 1, 1200, 191, 0, 41, 0, 9 },
			{ 1032, 1208, 4, 0, 65535, 191, 0, 41, 0, 36 },
			{ 1032, 1208, 17, 1, 1088, 150, 0, 83, 2, 36 },
			{ 1240, 1464, 1, 0, 1320, 150, 0, 72, 0, 9 },
			{ 1280, 1464, 4, 1, 1384, 150, 0, 70, 1, 25 },
			{ 1280, 1464, 2, 1, 1424, 158, 0, 72, 0, 9 },
			{ 1280, 1464, 1, 1, 1450, 191, 0, 41, 0, 36 },
			{ 1280, 1464, 1, 0, 65535, 191, 1, 41, 0, 9 },
			{ 1280, 1464, 3, 1, 1450, 191, 0, 41, 0, 25 },
			{ 1280, 1464, 1, 0, 65535, 191, 0, 41, 0, 9 },
			{ 1520, 1696, 1, 0, 65535, 191, 1, 41, 0, 9 },
			{ 1520, 1696, 16, 0, 1690, 183, 1, 150, 0, 36 },
			{ 1520, 1696, 1, 1, 65535, 191, 0, 41, 0, 9 },
			{ 1520, 1696, 2, 1, 1690, 191, 0, 41, 0, 18 },
			{ 1760, 1960, 6, 1, 1816, 183, 0, 150, 0, 130 },
			{ 1760, 1960, 5, 1, 1831, 131, 1, 81, 2, 130 },
			{ 65535, 65535, 65535, 65535, 65535, 65535, 65535, 65535,
					65535, 65535 } } };

	// distance thresholds per unit level, four per level
	short[] distanceSteps = { 0, 0, 0, 0,

	6, 22, 36, 64,

	6, 22, 36, 64,

	6, 22, 36, 64,

	6, 22, 36, 64,

	6, 29, 46, 64,

	9, 25, 36, 48,

	4, 38, 54, 68 };

	// per unit level: center offset facing right, center offset facing
	// left, turn shift, block chance, block phase, recover phase
	int[] actorStats = { 16, 16, 0, 0, 0, 0,

	16, 16, 0, 0, 41, 41,

	16, 16, 0, 0, 41, 41,

	16, 16, 0, 0, 41, 41,

	16, 16, 0, 0, 41, 41,

	16, 16, 0, 125, 116, 102,

	16, 24, 8, 155, 165, 158,

	13, 36, 23, 30, 215, 202 };

	// random next phase, 16 entries per unit level and distance band
	int[] nextStateTable = { 42, 42, 41, 41, 42, 42, 41, 42, 44, 42, 41, 42, 42, 42, 42, 41, 41, 41, 44, 41, 42, 41, 44, 41, 41, 41,
			44, 41, 44, 41, 41, 41, 44, 41, 42, 42, 41, 42, 44, 42, 42, 42, 44, 42, 41, 42, 44, 41, 42, 41, 42, 42, 41,
			44, 42, 42, 42, 41, 42, 41, 41, 42, 42, 42, 42, 42, 42, 42, 42, 41, 42, 42, 42, 42, 42, 41, 42, 42, 42, 41,
			42, 42, 41, 47, 47, 42, 41, 42, 47, 42, 41, 41, 47, 42, 42, 41, 41, 41, 44, 41, 44, 41, 41, 44, 41, 41, 44,
			41, 44, 41, 44, 41, 44, 41, 47, 44, 41, 42, 44, 53, 42, 47, 44, 53, 41, 42, 44, 41, 41, 44, 42, 47, 42, 41,
			53, 41, 41, 53, 42, 47, 42, 41, 53, 42, 42, 42, 42, 42, 42, 41, 42, 42, 42, 47, 42, 41, 47, 42, 42, 41, 42,
			41, 42, 47, 47, 42, 41, 41, 47, 42, 42, 41, 47, 42, 41, 42, 41, 41, 41, 44, 41, 41, 44, 41, 41, 44, 41, 44,
			41, 41, 44, 41, 44, 41, 47, 55, 42, 47, 44, 41, 41, 42, 44, 41, 41, 42, 44, 44, 41, 41, 55, 42, 47, 44, 42,
			55, 42, 55, 42, 41, 41, 41, 55, 47, 42, 42, 42, 42, 42, 41, 42, 42, 42, 47, 42, 41, 47, 42, 42, 41, 47, 42,
			41, 42, 41, 47, 42, 41, 42, 47, 42, 41, 42, 41, 47, 42, 44, 41, 41, 41, 44, 41, 41, 41, 44, 41, 41, 41, 44,
			41, 41, 44, 44, 41, 47, 44, 54, 42, 44, 41, 42, 47, 44, 42, 41, 54, 44, 41, 41, 54, 42, 47, 42, 41, 54, 42,
			41, 44, 42, 47, 42, 41, 54, 41, 42, 47, 42, 41, 42, 42, 42, 42, 42, 41, 42, 42, 47, 42, 42, 41, 100, 101,
			100, 111, 111, 108, 111, 101, 100, 101, 108, 101, 111, 101, 100, 101, 102, 100, 102, 100, 100, 100, 102,
			100, 102, 108, 111, 100, 100, 102, 100, 102, 106, 108, 100, 107, 106, 101, 107, 101, 108, 106, 107, 101,
			111, 101, 107, 107, 100, 101, 106, 108, 107, 108, 111, 101, 107, 100, 111, 107, 111, 108, 100, 101, 100,
			101, 100, 111, 101, 101, 111, 101, 100, 101, 111, 101, 111, 101, 100, 101, 150, 151, 157, 150, 157, 157,
			151, 150, 160, 150, 151, 151, 160, 150, 157, 151, 152, 158, 152, 150, 158, 150, 152, 150, 150, 157, 152,
			150, 157, 150, 152, 158, 158, 156, 150, 151, 160, 152, 156, 150, 150, 151, 150, 156, 151, 156, 152, 151,
			151, 160, 150, 151, 156, 151, 150, 160, 151, 156, 151, 150, 150, 156, 151, 150, 151, 151, 150, 151, 151,
			151, 150, 160, 150, 160, 151, 150, 151, 151, 151, 150, 200, 201, 208, 201, 200, 200, 200, 201, 200, 201,
			208, 200, 210, 210, 208, 201, 202, 202, 208, 200, 202, 208, 202, 200, 200, 202, 206, 200, 210, 202, 200,
			208, 200, 206, 210, 207, 201, 200, 206, 206, 208, 207, 206, 210, 208, 200, 206, 201, 207, 210, 206, 200,
			200, 210, 200, 206, 201, 206, 200, 207, 210, 201, 206, 200, 200, 201, 210, 200, 201, 201, 206, 201, 201,
			201, 207, 200, 201, 210, 200, 201 };

	// damage taken by the player, per attacker type and attack phase
	byte[][] hitCostTable = { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 },
			{ 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 }, { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 },
			{ 1, 2, 2, 3, 3, 4, 2, 2, 1, 1 }, { 1, 2, 2, 3, 3, 5, 2, 2, 1, 1 },
			{ 1, 2, 2, 3, 3, 5, 2, 2, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 }, { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 2, 2, 2, 3, 4, 2, 2, 1, 1 }, { 1, 2, 2, 2, 3, 5, 2, 2, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 } };

	// per player attack: damage dealt, score gained
	short[][] playerAttacks = { { 1, 25 }, { 2, 75 }, { 2, 100 }, { 3, 250 },
			{ 2, 100 }, { 2, 100 }, { 2, 100 }, { 2, 100 }, { 2, 100 },
			{ 2, 100 }, { 2, 100 } };

	/**
	 * Weapon effect x offset per player frame. Indices 1..55 match frames 1..55, and index 56 is
	 * used for frame 75. The offset is added when facing right and subtracted when facing left.
	 */
	byte effectOffsets[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, -2, -2, -1, 0, -2, -2, 0, 4, 4, 4, 2, 2, 1, -8, -8, 0, 0, -3, 0, -1, 0, -4,
			0, 0, 0, 0, 0, 0, 0, 5, 5, 3, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, -1 };

	public static final byte MODE_IDLE = 0;
	public static final byte MODE_ACTIVE = 1;
	public static final byte MODE_PAUSED = 2;
	public static final byte MODE_NONE = -1;

	/**
	 * Destination and body that sendSms hands to smsSender.send.
	 */
	String smsNumber = "SMS_NUMBER";
	String smsCode = "SMS_CODE";

	/**
	 * Loads once. A failed load is printed and leaves the field null.
	 */
	private void loadLogoImage() {
		try {
			if (logoImage == null) {
				logoImage = Image.createImage("/logo.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadSplashImage() {
		try {
			if (splashImage == null) {
				splashImage = Image.createImage("/splash.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears logo and splash together. changeState calls it only when leaving STATE_SPLASH, so the
	 * logo image is held through the splash.
	 */
	private void releaseLogoImage() {
		logoImage = null;
		splashImage = null;
	}

	/**
	 * Loads the menu background and the highlight image once each. A failure stops at the first
	 * bad image and leaves the rest null.
	 */
	private void loadMenuImages() {
		try {
			if (menuImage == null) {
				menuImage = Image.createImage("/menu.png");
			}
			if (menuTitleImage == null) {
				menuTitleImage = Image.createImage("/title02.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dropped on leaving the menu and reloaded by loadMenuImages on return.
	 */
	private void releaseMenuImages() {
		menuImage = null;
		menuTitleImage = null;
	}

	/**
	 * Same lazy loading for help. drawHelp draws nothing while the image is null.
	 */
	private void loadHelpImage() {
		try {
			if (helpImage == null) {
				helpImage = Image.createImage("/help.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseHelpImage() {
		helpImage = null;
	}

	private void loadAboutImage() {
		try {
			if (aboutImage == null) {
				aboutImage = Image.createImage("/about.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseAboutImage() {
		aboutImage = null;
	}

	/**
	 * Turns the held keys into the player's next phase once per frame, before the scripts run.
	 * Phases 1 and 3 take the full key set below the switch. Phases 8, 11..12, 16..18 and 27..29
	 * accept only their own follow-ups, and every other phase ignores keys.
	 */
	public void updatePlayerInput() {
		int side1 = 0;
		int side2 = 0;
		int side3 = 0;

		switch (player.phase) {
		case 1:
			// enemies on screen and not knocked down: 3 = facing right, 12 = facing left
			if (enemy1.type != 0 && enemy1.x > cameraX - 24
					&& enemy1.x < cameraX + windowWidth - 8
					&& (enemy1.phase < 70 || enemy1.phase > 85)) {
				// An enemy counts when it is active, between cameraX - 24 and cameraX + 232, and
				// not in phases 70..85. It adds 3 if it faces right (dir 0) and 12 if it faces
				// left.
				if ((enemy1.dir ^ 1) == 1)
					side1 = 3;
				else
					side1 = 12;
			}

			if (enemy2.type != 0 && enemy2.x > cameraX - 24
					&& enemy2.x < cameraX + windowWidth - 8
					&& (enemy2.phase < 70 || enemy2.phase > 85)) {
				if ((enemy2.dir ^ 1) == 1)
					side2 = 3;
				else
					side2 = 12;
			}

			if (enemy3.type != 0 && enemy3.x > cameraX - 24
					&& enemy3.x < cameraX + windowWidth - 8
					&& (enemy3.phase < 70 || enemy3.phase > 85)) {
				if ((enemy3.dir ^ 1) == 1)
					side3 = 3;
				else
					side3 = 12;
			}

			// The player turns to dir 1 only when every counted enemy faces right (total 3), and
			// to dir 0 only when all face left (12). A mix gives 15 and no enemies gives 0, and
			// both leave the facing as it is.
			if ((side1 | side2 | side3) == 3) {
				player.dir = 1;
				break;
			}
			if ((side1 | side2 | side3) == 12) {
				player.dir = 0;
			}
			break;

		case 3:
			break;

		case 8:
			// Holding down restarts phase 8's script from its first record every frame.
			if (keys.down) {
				player.phase = 8;
				player.scriptPos = 0;
				player.holdTime = 0;
				player.queuedPhase = 0;
			}
			return;

		case 11:
		case 12:
			// Fire during phase 11 or 12 switches to phase 20.
			if (keys.fire) {
				player.setPhase(20);
			}
			return;

		case 16:
		case 17:
		case 18:
			// Combo handling. The first frame with fire released arms it (queuedPhase 1). A later
			// fire press after a hit has landed (hitFlag 1) queues the next attack, for example 16
			// becomes 17, and script command 0xcd then takes the queued phase instead of its
			// default.
			if (keys.fire == false && player.queuedPhase == 0) {
				player.queuedPhase = 1;
				return;
			}
			if (player.queuedPhase == 1 && keys.fire && player.hitFlag == 1) {
				player.queuedPhase = (short) (player.phase + 1);
			}
			return;

		case 27:
		case 28:
		case 29:
			// Select during phases 27..29 starts the super move. Above 6 energy it costs 6 (36
			// becomes 30), at 4..6 energy drops to 1, and at 3 or less nothing happens.
			if (keys.select) {
				if (player.energy > 6) {
					player.setPhase(player.superPhase);
					player.energy = player.energy - 6;
					return;
				}
				if (player.energy > 3) {
					player.setPhase(player.superPhase);
					player.energy = 1;
					return;
				}
			}
			return;

		default:
			return;
		}

		// Key priority is select, fire, up, down, left, right, and only the first held key acts.
		// Select here costs 6 energy above 6 and one point at 4..6, and falls back to phase 8 at 3
		// or less.
		if (keys.select) {
			if (player.energy > 6) {
				player.setPhase(player.superPhase);
				player.energy = player.energy - 6;
			} else if (player.energy > 3) {
				player.setPhase(player.superPhase);
				player.energy--;
			} else {
				player.setPhase(8);
			}
		} else if (keys.fire) {
			// fireHeld is cleared only when fire is released, so holding fire starts one attack
			// rather than one per frame.
			if (player.fireHeld == false) {
				player.setPhase(16);
				player.fireHeld = true;
			}
		} else if (keys.up) {
			player.upHeld = true;
			player.setPhase(10);
		} else if (keys.down) {
			player.setPhase(8);
		} else if (keys.left) {
			// Left means dir 1. The walk (phase 3) restarts only when the player is not already
			// walking, or in phase 9, that way, so holding left does not reset it every frame.
			if ((player.phase != 3 && player.phase != 9)
					|| player.dir != 1) {
				player.dir = 1;
				player.setPhase(3);
			}
		} else if (keys.right
				&& ((player.phase != 3 && player.phase != 9) || player.dir != 0)) {
			player.dir = 0;
			player.setPhase(3);
		}
	}

	/**
	 * Runs the AI for each occupied enemy slot.
	 */
	public void updateEnemies() {
		if (enemy1.type != 0) {
			updateActorAI(enemy1);
		}

		if (enemy2.type != 0) {
			updateActorAI(enemy2);
		}

		if (enemy3.type != 0) {
			updateActorAI(enemy3);
		}
	}

	/**
	 * Chooses an enemy's next phase, but only every aiDelay frames and only from idle phases.
	 * unitLevel folds types 15..17 onto 5..7, so they share rows of actorStats (6 ints per level),
	 * distanceSteps (4 per level) and nextStateTable (5 bands of 16 per level).
	 */
	public void updateActorAI(ScanState actor) {
		if (actor.aiDelay != 0) {
			actor.aiDelay--;
			return;
		}

		// Enemies stop deciding while the player is in phase 39, which resolveCombat sets when the
		// player's energy runs out.
		if (player.phase == 39) {
			return;
		}

		int unitLevel = actor.type;
		if (actor.type > 14) {
			unitLevel -= 10;
		}

		switch (actor.phase) {
		case 41:
		case 42:
		case 100:
		case 101:
		case 116:
		case 150:
		case 151:
		case 165:
		case 200:
		case 201: {
			// turn to face the player
			if (actor.x + actorStats[unitLevel * 6 + actor.dir] < player.x
					+ actorStats[player.dir]) {
				if (actor.dir != 0) {
					actor.x += actorStats[unitLevel * 6 + 2];
					actor.dir = 0;
				}
			} else if (actor.dir != 1) {
				actor.x -= actorStats[unitLevel * 6 + 2];
				actor.dir = 1;
			}

			int playerCenter = player.x + actorStats[player.dir];
			int actorCenter = actor.x + actorStats[unitLevel * 6 + actor.dir];
			int distance;
			if (actorCenter > playerCenter)
				distance = actorCenter - playerCenter;
			else
				distance = playerCenter - actorCenter;

			int band;
			// band counts how many of the level's four thresholds the distance reaches. For level
			// 1 ({6, 22, 36, 64}) a distance of 30 gives band 2, under 6 gives 0, and 64 or more
			// gives 4.
			for (band = 0; band < 4
					&& distance >= distanceSteps[unitLevel * 4 + band]; band++) {
			}
			actor.distanceBand = band;

			// At close range while the player attacks, a 0..255 roll below the level's block
			// chance (0 for levels 1..4, 155 for level 6) blocks, but only when the actor's dir
			// differs from the player's. Otherwise, an actor already in a blocking phase moves to
			// its recover phase.
			if (actor.distanceBand == 1 && player.phase > 15 && player.phase < 27) {
				if (randomInt(256) < actorStats[unitLevel * 6 + 3]) {
					if (actor.dir != player.dir) {
						actor.phase = actorStats[unitLevel * 6 + 4];
						actor.scriptPos = 0;
						actor.holdTime = 0;
					}
				} else if (actor.phase == 116 || actor.phase == 165
						|| actor.phase == 215 || actor.phase == 117
						|| actor.phase == 216) {
					actor.phase = actorStats[unitLevel * 6 + 5];
					actor.scriptPos = 0;
					actor.holdTime = 0;
				}
			} else {
				// Reads row (band + 5 * (level - 1)) of nextStateTable, 16 columns wide; for
				// example, level 1 at band 2 reads entries 32..47. The script restarts only when
				// the phase changes, so an idle loop already running continues.
				int roll = randomInt(16);
				int nextState = nextStateTable[(actor.distanceBand + 5 * (unitLevel - 1))
						* 16 + roll];
				if (actor.phase != nextState) {
					actor.phase = nextState;
					actor.scriptPos = 0;
					actor.holdTime = 0;
				}
			}

			// Next decision comes in 2 frames at band 0, rising to 5..8 frames at band 3 and 6..10
			// at band 4.
			actor.aiDelay = randomInt(1 + actor.distanceBand) + actor.distanceBand
					+ 2;
			return;
		}

		case 44:
			// Phase 44 rests longer: 16 - 2 * type frames plus 0..9 more, for example 14..23 for
			// type 1.
			actor.aiDelay = randomInt(10) + (16 - actor.type * 2);
			return;

		default:
			actor.aiDelay = 3;
			return;
		}
	}

	/**
	 * Advances one actor by one frame through its phase script and returns true when x, y or frame
	 * changed. Records are four cells (y delta, x delta, frame, hold). A record whose first cell
	 * is 0xc0..0xfe is a command, and the pair 255, 255 ends the script.
	 */
	public boolean runScriptStep(ScanState actor, KeyState keys) {
		if (actor.type == 0)
			return false;

		actor.prevX = actor.x;
		actor.prevY = actor.y;
		actor.prevFrame = actor.frame;

		int table = actor.phase - 1;
		int curFrame = actor.scriptPos;

		// A nonzero hold keeps the current record for that many more frames.
		if (actor.holdTime != 0) {
			actor.holdTime--;
		} else if (actionTables[table][curFrame] == 255
				&& actionTables[table][curFrame + 1] == 255) {
			// end of script
			actor.type = 0;
			// Ending the script frees the slot without touching enemyBudget, which only command
			// 0xc8 raises.
			actor.phase = 0;
			actor.scriptPos = 0;
			actor.holdTime = 0;
		} else {
			// step layout: y delta, x delta, frame, hold time, command
			actor.y += actionTables[table][curFrame];
			curFrame++;

			// x deltas of 0xc0 or more are not applied. The sign follows dir, so the same script
			// moves either way.
			if (actionTables[table][curFrame] < 0xc0) {
				if (actor.dir == 1)
					actor.x -= actionTables[table][curFrame];
				else
					actor.x += actionTables[table][curFrame];
			}
			curFrame++;

			// Frame 255 keeps the current sprite frame.
			if (actionTables[table][curFrame] != 255) {
				actor.frame = actionTables[table][curFrame];
			}
			curFrame++;

			actor.holdTime = actionTables[table][curFrame];
			curFrame++;

			// The cell after the record is checked at once. A command there runs in the same
			// frame; otherwise scriptPos is left on it as the next record, so the command cell in
			// the layout above is the next record's first cell.
			if (actionTables[table][curFrame] >= 0xc0
					&& actionTables[table][curFrame] < 255) {
				runScriptCommand(actor, keys, table, curFrame);
			} else {
				actor.scriptPos = curFrame;
			}
		}
		if (actor.x == actor.prevX && actor.y == actor.prevY
				&& actor.frame == actor.prevFrame)
			return false;
		else
			return true;
	}

	/**
	 * Executes the command at curFrame, the opcode cell, with its arguments in the cells after it.
	 * Commands that keep the phase finish by pointing scriptPos past their record, normally four
	 * cells. Going back four cells instead re-runs the previous movement record, which is how 0xc1
	 * and 0xd4 wait.
	 */
	void runScriptCommand(ScanState actor, KeyState keys, int table, int curFrame) {
		int matched = 0;
		switch (actionTables[table][curFrame]) {
		case 0xc0:
			curFrame++;
			actor.phase = actionTables[table][curFrame];
			actor.scriptPos = 0;
			actor.holdTime = 0;
			break;

		case 0xc1:
			// Waits for landing: while above groundY the falling record repeats, and on reaching
			// it y snaps to groundY and the script moves on.
			if (actor.y >= actor.groundY) {
				curFrame += 4;
				actor.scriptPos = curFrame;
				actor.y = actor.groundY;
				break;
			}
			curFrame -= 4;
			actor.scriptPos = curFrame;
			break;

		// Compares phases to pick a sub-state. The player in enemy1's phase gives 3, the player in
		// phase 40 opens boss talk (10), and enemy1 in phase 40 opens the lost screen (4).
		case 0xc2:
			curFrame += 4;
			actor.scriptPos = curFrame;
			if (player.phase == enemy1.phase) {
				animTick = 0;
				gameSubState = 3;
				break;
			}
			if (player.phase == 40) {
				animTick = 0;
				gameSubState = 10;
				frameCounter = 0;
				break;
			}
			if (enemy1.phase == 40) {
				animTick = 0;
				gameSubState = 4;
				frameCounter = 0;
			}
			break;

		case 0xc3:
			curFrame += 4;
			actor.scriptPos = curFrame;
			actor.dir ^= 1;
			break;

		case 0xc6:
			curFrame += 4;
			actor.scriptPos = curFrame;
			break;

		case 0xc7:
			curFrame += 4;
			actor.scriptPos = curFrame;
			break;

		// Removes this actor. When that frees the third slot, waveDelay is cleared so a locked
		// wave can advance. Removing a type-17 enemy while bossDefeated is set opens boss talk.
		case 0xc8:
			if (actor.type == 17 && bossDefeated) {
				gameSubState = 10;
				frameCounter = 0;
			}
			actor.type = 0;
			enemyBudget++;
			if (enemyBudget == 3) {
				waveDelay = 0;
			}
			curFrame += 4;
			break;

		case 0xcb:
			curFrame++;
			// Places the actor relative to the player, with the y offset in arg 1 and the x offset
			// in arg 2.
			actor.y = player.y + actionTables[table][curFrame];
			curFrame++;
			actor.x = player.x + actionTables[table][curFrame];
			curFrame += 2;
			actor.scriptPos = curFrame;
			break;

		case 0xcd: {
			curFrame++;
			short nextPhase = actionTables[table][curFrame];
			// queuedPhase 0 and 1 mean none and armed (see updatePlayerInput). Any other value is
			// a combo phase that overrides arg 1 once and is then cleared.
			if (actor.queuedPhase != 0 && actor.queuedPhase != 1) {
				actor.phase = actor.queuedPhase;
				actor.scriptPos = 0;
				actor.holdTime = 0;
				actor.queuedPhase = 0;
				break;
			}
			actor.phase = nextPhase;
			actor.scriptPos = 0;
			actor.holdTime = 0;
			break;
		}

		case 0xce: {
			// check key
			curFrame++;
			short forcedPhase = actionTables[table][curFrame];
			curFrame++;
			short failPhase = actionTables[table][curFrame];
			curFrame++;
			// arg3 selects the test: 1 is the forward key for the current facing, 2 is right, 3 is
			// num0, 4 is num7. Any other value never matches.
			switch (actionTables[table][curFrame]) {
			case 1:
				if (keys.left && actor.dir == 1 || keys.right && actor.dir == 0)
					matched = 1;
				break;
			case 2:
				if (keys.right)
					matched = 1;
				break;
			case 3:
				if (keys.num0)
					matched = 1;
				break;
			case 4:
				if (keys.num7)
					matched = 1;
				break;
			default:
				break;
			}
			// On a match the script moves on to the next record, and on no match it jumps to arg
			// 2. A nonzero arg 1 then overrides either outcome.
			if (matched != 0) {
				curFrame++;
				actor.scriptPos = curFrame;
			} else {
				actor.phase = failPhase;
				actor.scriptPos = 0;
				actor.holdTime = 0;
			}
			if (forcedPhase != 0) {
				actor.phase = forcedPhase;
				actor.scriptPos = 0;
			}
			break;
		}

		case 0xd0: {
			curFrame++;
			short slot = actionTables[table][curFrame];
			curFrame++;
			short nextPhase = actionTables[table][curFrame];
			// Waits on a helper slot: arg 1 of 4 checks ally1, any other value checks ally2. While
			// that slot is busy the actor switches to arg 2 and pauses its AI for 4 frames;
			// otherwise the script continues.
			if (slot == 4) {
				if (ally1.type != 0) {
					actor.phase = nextPhase;
					actor.scriptPos = 0;
					actor.aiDelay = 4;
					break;
				}
			} else if (ally2.type != 0) {
				actor.phase = nextPhase;
				actor.scriptPos = 0;
				actor.aiDelay = 4;
				break;
			}
			curFrame += 2;
			actor.scriptPos = curFrame;
			break;
		}

		case 0xd1: {
			// spawn a projectile or effect actor
			curFrame++;
			// This record is seven cells: opcode, phase, slot (4 ally1, 5 ally2, else ally3),
			// type, y offset, x offset when facing right, and x offset when facing left. The
			// helper copies the owner's facing, and its body box is set here, 3 pixels in and
			// sized by type, because setHitBox is not run for helpers.
			short newPhase = actionTables[table][curFrame];
			curFrame++;
			short slot = actionTables[table][curFrame];
			ScanState spawned;
			if (slot == 4) {
				spawned = ally1;
			} else if (slot == 5) {
				spawned = ally2;
			} else {
				spawned = ally3;
			}
			curFrame++;
			spawned.type = actionTables[table][curFrame];
			curFrame++;
			spawned.y = actor.y + actionTables[table][curFrame];
			curFrame++;
			if (actor.dir == 0) {
				spawned.x = actor.x + actionTables[table][curFrame];
				curFrame++;
			} else {
				curFrame++;
				spawned.x = actor.x + actionTables[table][curFrame];
			}
			spawned.phase = newPhase;
			spawned.visible = 1;
			spawned.enabled = 1;
			spawned.scriptPos = 0;
			spawned.dir = actor.dir;
			spawned.holdTime = 0;
			spawned.attackBox.height = 36 + 30547;
			spawned.bodyBox.left = spawned.x + 3;
			spawned.bodyBox.top = spawned.y + 3;
			switch (spawned.type) {
			case 10:
				spawned.bodyBox.height = 13;
				spawned.bodyBox.width = 13;
				break;

			case 11:
				spawned.bodyBox.height = 60;
				spawned.bodyBox.width = 28;
				break;

			case 12:
				spawned.bodyBox.height = 30;
				spawned.bodyBox.width = 38;
				break;

			case 13:
				spawned.bodyBox.height = 24;
				spawned.bodyBox.width = 60;
				break;

			default:
				break;
			}
			curFrame++;
			actor.scriptPos = curFrame;
			break;
		}

		case 0xd2: {
			// random choice weighted by distance band
			curFrame++;
			// arg 2 is chosen with chance 3, 7 or 9 in 10 at bands 1, 2 and 3; band 0 or 4 always
			// takes arg 1.
			short primaryPhase = actionTables[table][curFrame];
			curFrame++;
			short alternatePhase = actionTables[table][curFrame];
			curFrame += 2;
			int chance;
			switch (actor.distanceBand) {
			case 1:
				chance = 3;
				break;

			case 2:
				chance = 7;
				break;

			case 3:
				chance = 9;
				break;

			default:
				chance = 0;
				break;
			}

			if (randomInt(10) < chance)
				actor.phase = alternatePhase;
			else
				actor.phase = primaryPhase;

			actor.scriptPos = 0;
			break;
		}

		case 0xd3: {
			// place beside the first active enemy
			ScanState firstEnemy = null;
			if (enemy1.type != 0)
				firstEnemy = enemy1;
			else if (enemy2.type != 0)
				firstEnemy = enemy2;
			else if (enemy3.type != 0)
				firstEnemy = enemy3;

			// Faces opposite the first active enemy and stands at its x + arg 1 when it faces
			// right, or at its x - arg 2 when it faces left.
			actor.dir = firstEnemy.dir ^ 1;
			curFrame++;
			if (firstEnemy.dir == 0)
				actor.x = firstEnemy.x + actionTables[table][curFrame];
			curFrame++;
			if (firstEnemy.dir == 1)
				actor.x = firstEnemy.x - actionTables[table][curFrame];
			curFrame += 2;
			actor.scriptPos = curFrame;
			break;
		}

		case 0xd4:
			// Waits until at least waitEnemies slots (spawn column 8) are free, re-running the
			// previous record in the meantime.
			if (enemyBudget >= actor.waitEnemies) {
				curFrame += 4;
				actor.scriptPos = curFrame;
				break;
			}
			curFrame -= 4;
			actor.scriptPos = curFrame;
			break;

		case 0xd5:
			// Holds for restTime frames, which spawnEnemy sets to 0, 20, 40 or 60.
			actor.holdTime = actor.restTime;
			curFrame += 4;
			actor.scriptPos = curFrame;
			break;

		case 0xd6: {
			// On landing, snaps to groundY and jumps to arg 1. While airborne, it loops back arg 2
			// cells from the end of this record.
			if (actor.y >= actor.groundY) {
				curFrame++;
				actor.phase = actionTables[table][curFrame];
				actor.scriptPos = 0;
				actor.holdTime = 0;
				actor.y = actor.groundY;
				break;
			}
			curFrame += 2;
			short back = actionTables[table][curFrame];
			curFrame += 2;
			actor.scriptPos = curFrame - back;
			break;
		}

		case 0xd7:
			// Respawn: with no lives left the lost screen (4) starts; otherwise one life pays for
			// full energy and a drop from cameraY + 30.
			if (actor.lives == 0) {
				animTick = 0;
				gameSubState = 4;
				frameCounter = 0;
				break;
			}
			actor.lives--;
			actor.energy = startEnergy;
			actor.y = cameraY + 30;
			curFrame += 4;
			actor.scriptPos = curFrame;
			break;

		case 0xd9:
			curFrame++;
			// Jumps to arg 1 only at close range (band 1); otherwise the script continues.
			if (actor.distanceBand == 1) {
				actor.phase = actionTables[table][curFrame];
				actor.scriptPos = 0;
				actor.holdTime = 0;
				break;
			}
			curFrame += 3;
			actor.scriptPos = curFrame;
			break;

		case 0xda:
			// restart the script while on screen
			if (actor.x <= cameraX + windowWidth + 8
					&& actor.x >= cameraX - 32) {
				// The on-screen range is cameraX - 32 to cameraX + 248.
				actor.scriptPos = 0;
				break;
			}
			curFrame += 4;
			actor.scriptPos = curFrame;
			break;

		case 0xdc:
			curFrame += 4;
			actor.scriptPos = curFrame;
			// Clearing hitFlag means 0xdd and the combo input see only hits that land after this
			// point.
			actor.hitFlag = 0;
			break;

		case 0xdd:
			curFrame++;
			if (actor.hitFlag == 1) {
				actor.phase = actionTables[table][curFrame];
				actor.scriptPos = 0;
				actor.holdTime = 0;
				break;
			}
			curFrame += 3;
			actor.scriptPos = curFrame;
			break;

		case 0xde:
			curFrame++;
			// Continues while the player is in phase arg 1 and otherwise jumps to arg 2. 0xdf does
			// the same with enemy1's phase.
			if (player.phase == actionTables[table][curFrame]) {
				curFrame += 3;
				actor.scriptPos = curFrame;
				break;
			}
			curFrame++;
			actor.phase = actionTables[table][curFrame];
			actor.scriptPos = 0;
			actor.holdTime = 0;
			break;

		case 0xdf:
			curFrame++;
			if (enemy1.phase == actionTables[table][curFrame]) {
				curFrame += 3;
				actor.scriptPos = curFrame;
				break;
			}
			curFrame++;
			actor.phase = actionTables[table][curFrame];
			actor.scriptPos = 0;
			actor.holdTime = 0;
			break;

		default:
			break;
		}
	}

	/**
	 * Refreshes hit boxes and resolves player-versus-enemy and player-versus-helper contact once
	 * per frame. While the player's hit cooldown runs, setHitBox returns false and nothing is
	 * checked, and an enemy in cooldown is skipped the same way. Helpers keep the boxes set when
	 * they were spawned. The slot number 1..5 passed on can end up in player.targetSlot, which the
	 * HUD reads.
	 */
	public void updateCollisions() {

		if (!setHitBox(player, 1))
			return;

		if (enemy1.type != 0 && setHitBox(enemy1, 1))
			resolveCombat(player, enemy1, 1);

		if (enemy2.type != 0 && setHitBox(enemy2, 1))
			resolveCombat(player, enemy2, 2);

		if (enemy3.type != 0 && setHitBox(enemy3, 1))
			resolveCombat(player, enemy3, 3);

		if (ally1.type != 0)
			resolveCombat(player, ally1, 4);

		if (ally2.type != 0)
			resolveCombat(player, ally2, 5);
	}

	/**
	 * Loads the attack and body boxes for the actor's current frame from parseTables.actionRows.
	 * It returns false without changing them when the actor is in hit cooldown (counting it down),
	 * has another type, or has a null row. The row is the frame for types 1..5 and 15, frame + 155
	 * for 6 and 16, and frame + 216 for 7 and 17; for example, boss 1 frame 3 is row 158.
	 */
	public boolean setHitBox(ScanState actor, int team) {
		int row = 0;

		if (actor.hitCooldown != 0) {
			actor.hitCooldown--;
			return false;
		}

		switch (actor.type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			row = actor.frame;
			break;

		case 15:
			row = actor.frame;
			break;

		case 6:
			row = actor.frame + 155;
			break;

		case 16:
			row = actor.frame + 155;
			break;

		case 7:
			row = actor.frame + 216;
			break;

		case 17:
			row = actor.frame + 216;
			break;

		default:
			return false;
		}

		if (parseTables.actionRows[row] == null)
			return false;

		// attack area
		actor.attackBox.top = actor.y + parseTables.actionRows[row][0];
		actor.attackBox.height = parseTables.actionRows[row][1];

		if (actor.dir == 0)
			actor.attackBox.left = actor.x
					+ parseTables.actionRows[row][2];
		else
			actor.attackBox.left = actor.x
					+ parseTables.actionRows[row][3];

		actor.attackBox.width = parseTables.actionRows[row][4];

		// body area
		actor.bodyBox.top = actor.y + parseTables.actionRows[row][5];
		actor.bodyBox.height = parseTables.actionRows[row][6];

		// Rows 131..136 subtract column 7 whatever the facing. Other rows add column 7 when facing
		// right and column 8 when facing left.
		if (row > 130 && row < 137)
			actor.bodyBox.left = actor.x
					- parseTables.actionRows[row][7];
		else if (actor.dir == 0)
			actor.bodyBox.left = actor.x
					+ parseTables.actionRows[row][7];
		else
			actor.bodyBox.left = actor.x
					+ parseTables.actionRows[row][8];

		actor.bodyBox.width = parseTables.actionRows[row][9];

		return true;
	}

	/**
	 * One contact test between actor (always the player, from updateCollisions) and target, in two
	 * halves: the player's attack on the target, then the target's attack on the player. The
	 * player in a phase above 30 or in phase 2, a blank frame on either side, or a target in
	 * phases 61..99 or the listed phases skips both.
	 */
	public void resolveCombat(ScanState actor, ScanState target, int slot) {
		int column = 0;
		short reaction = 0;
		int deathPhase = 0;

		if (actor.phase > 30 || actor.phase == 2)
			return;

		if (actor.frame == 0 || target.frame == 0)
			return;

		// target dying or disappearing
		if (target.phase > 60 && target.phase < 100)
			return;

		switch (target.phase) {
		case 51:
		case 52:
		case 60:
		case 61:
		case 121:
		case 122:
		case 123:
		case 124:
		case 170:
		case 171:
		case 172:
		case 173:
		case 174:
		case 220:
		case 221:
		case 222:
		case 223:
		case 224:
		case 243:
			return;
		}

		// Saved before the player's hit can change target.phase, so the second half tests the
		// phase the target had when this check began.
		int entryPhase = target.phase;

		// player attack hits the target's attack area
		if (actor.phase > 15 && actor.phase < 27
				&& target.attackBox.height != 119 && actor.bodyBox.height != 119
				&& target.attackBox.top + target.attackBox.height >= actor.bodyBox.top
				&& target.attackBox.top <= actor.bodyBox.top
						+ actor.bodyBox.height
				&& target.attackBox.left + target.attackBox.width >= actor.bodyBox.left
				&& target.attackBox.left <= actor.bodyBox.left
						+ actor.bodyBox.width) {

			// attack 0..10 indexes playerAttacks and the reaction row, and column is the target's
			// phase counted from its type's base. For example, phase 17 against a type-1 enemy in
			// phase 42 reads enemyReactions[1 * 16 + 1].
			int attack = actor.phase - 16;

			switch (target.type) {
			case 1:
			case 2:
			case 3:
			case 4:
				column = target.phase - 41;
				reaction = parseTables.enemyReactions[attack * 16 + column];
				deathPhase = 61;
				break;

			case 5:
			case 15:
				column = target.phase - 100;
				reaction = parseTables.chiefReactions[attack * 18 + column];
				deathPhase = 124;
				break;

			case 6:
			case 16:
				column = target.phase - 150;
				reaction = parseTables.boss1Reactions[attack * 17 + column];
				deathPhase = 174;
				break;

			case 7:
			case 17:
				column = target.phase - 200;
				reaction = parseTables.boss2Reactions[attack * 17 + column];
				deathPhase = 224;
				break;

			default:
				break;
			}

			// 255 means this attack has no effect in the target's current phase.
			if (reaction != 255) {
				target.hitCooldown = ParseTables.hitCooldownTicks;
				target.dir = actor.dir ^ 1;
				target.phase = reaction;
				target.scriptPos = 0;
				target.holdTime = 0;

				actor.hitFlag = 1;
				actor.targetSlot = slot;

				// blocking phases take no damage
				if (target.phase != 116 && target.phase != 215
						&& target.phase != 165 && target.phase != 117
						&& target.phase != 216 && target.phase != 166) {

					midlet.sound.playHit();

					// Gains are at most 250, so a score crossing 20000 always lands in
					// 20000..20249. Snapping it to 20250 grants the life once and keeps a later
					// hit from granting it again. The same holds at 40000, 60000 and 80000.
					actor.score += playerAttacks[attack][1];

					// extra life at each score milestone
					if (actor.score >= 20000 && actor.score < 20250) {
						actor.score = 20250;
						actor.lives++;
					} else if (actor.score >= 40000 && actor.score < 40250) {
						actor.score = 40250;
						actor.lives++;
					} else if (actor.score >= 60000 && actor.score < 60250) {
						actor.score = 60250;
						actor.lives++;
					} else if (actor.score >= 80000 && actor.score < 80250) {
						actor.score = 80250;
						actor.lives++;
					}

					if (actor.lives > 9) {
						actor.lives = 9;
					}

					// Energy at or below the damage kills: a 9-energy enemy hit by attack 3 (3
					// damage) goes 9, 6, 3 and dies on the third hit. Death clears targetSlot, so
					// the HUD stops showing its bar.
					if (target.energy <= playerAttacks[attack][0]) {
						target.energy = 0;
						actor.targetSlot = 0;
						actor.hitFlag = 0;
						target.phase = deathPhase;
						target.scriptPos = 0;
						target.holdTime = 0;
						return;
					}
					target.energy -= playerAttacks[attack][0];
				}
			}
		}

		// push both apart when standing bodies overlap
		if (target.y + 17 > groundLevel
				&& actor.y + 17 > groundLevel
				&& actor.attackBox.height != 119
				&& target.attackBox.height != 119
				&& target.attackBox.top + target.attackBox.height >= actor.attackBox.top
				&& target.attackBox.top <= actor.attackBox.top
						+ actor.attackBox.height
				&& target.attackBox.left + target.attackBox.width >= actor.attackBox.left
				&& target.attackBox.left <= actor.attackBox.left
						+ actor.attackBox.width
				&& target.distanceBand != 0) {
			// Both return to the previous frame's x when both are standing (y + 17 > 191) with
			// overlapping attack boxes, unless the target is in band 0.
			target.x = target.prevX;
			actor.x = actor.prevX;
		}

		switch (target.type) {
		case 1:
		case 2:
		case 3:
		case 4:
			if (entryPhase >= 43 && entryPhase <= 45) {
				// Only the target's attack phases reach the hit test: 43..45 for types 1..4, then
				// 102..110, 152..159 and 202..209 for the larger types, and any phase for
				// projectiles 10..12. column becomes the hitCostTable column and reaction the
				// player's reaction phase.
				reaction = parseTables.playerReactions[actor.phase];
				column = entryPhase - 43;
				break;
			}
			return;

		case 5:
		case 15:
			if (entryPhase >= 102 && entryPhase <= 110) {
				column = entryPhase - 102;
				// There are 31 entries per column, one per player phase 0..30, which the early
				// return for phases above 30 keeps in range.
				reaction = parseTables.playerReactionsToChief[column * 31 + actor.phase];
				deathPhase = 124;
				break;
			}
			return;

		case 6:
		case 16:
			if (entryPhase >= 152 && entryPhase <= 159) {
				column = entryPhase - 152;
				reaction = parseTables.playerReactionsToBoss1[column * 31 + actor.phase];
				deathPhase = 174;
				break;
			}
			return;

		case 7:
		case 17:
			if (entryPhase >= 202 && entryPhase <= 209) {
				column = entryPhase - 202;
				reaction = parseTables.playerReactionsToBoss2[column * 31 + actor.phase];
				deathPhase = 224;
				break;
			}
			return;

		case 10:
		case 11:
		case 12:
			// Projectiles take the column from their phase (240 gives 0) and re-anchor their body
			// box 3 pixels in from their current position on each check, since nothing else moves
			// it.
			column = target.phase - 240;
			target.bodyBox.left = target.x + 3;
			target.bodyBox.top = target.y + 3;
			reaction = parseTables.playerReactions[actor.phase];
			break;

		default:
			break;
		}

		// target attack hits the player
		if (actor.attackBox.height != 119
				&& target.bodyBox.height != 119
				&& target.bodyBox.top + target.bodyBox.height >= actor.attackBox.top
				&& target.bodyBox.top <= actor.attackBox.top
						+ actor.attackBox.height
				&& target.bodyBox.left + target.bodyBox.width >= actor.attackBox.left
				&& target.bodyBox.left <= actor.attackBox.left
						+ actor.attackBox.width && reaction != 255) {
			// The hit cooldown (ParseTables.hitCooldownTicks) makes setHitBox fail for the player,
			// so updateCollisions skips checks for that many frames.
			actor.hitCooldown = ParseTables.hitCooldownTicks;

			// A projectile in phase 240 or 241 switches to 243, one of the early-exit phases, so
			// it hits only once.
			if (target.phase == 240 || target.phase == 241) {
				target.phase = 243;
				target.scriptPos = 0;
				target.holdTime = 0;
			}

			if (actor.phase != reaction) {
				actor.dir = target.dir ^ 1;
				actor.phase = reaction;
				actor.scriptPos = 0;
				actor.holdTime = 0;
				target.hitFlag = 1;
			}

			// After the reaction, phases 8 and 9 take no damage when the player's dir differs from
			// the attacker's.
			if ((actor.phase == 8 || actor.phase == 9)
					&& actor.dir != target.dir)
				return;

			midlet.sound.playHit();

			// Damage is hitCostTable[type][column], for example 5 for a type-6 attack in phase
			// 157. Energy at or below it sends the player to phase 39.
			if (actor.energy <= hitCostTable[target.type][column]) {
				actor.energy = 0;
				target.hitFlag = 0;
				actor.phase = 39;
				actor.scriptPos = 0;
				actor.holdTime = 0;
				return;
			}
			actor.energy -= hitCostTable[target.type][column];
		}
	}

	/**
	 * Runs once per play frame. It returns true when the stage's rows are used up, after starting
	 * the next level or the ending, so updateGameLogic stops that frame. Otherwise it spawns one
	 * enemy while the player is strictly inside the current row's range and a slot is free; the
	 * first stage's row 0 needs 265 < x < 440.
	 */
	public boolean checkSpawn() {

		if (waveDelay == 1)
			return false;

		if (spawnTables[stage][waveIndex][0] == 65535
				&& spawnTables[stage][waveIndex][1] == 65535) {

			frameCounter = 0;

			// Stages 0 and 1 go to loading, which advances stage. The last stage shows the ending
			// talk at 100 ms and resets stage to -1.
			if (stage < 2) {
				changeState(STATE_LOADING);
			} else {
				gameSubState = 13;
				frameInterval = 100;
				stage = -1;
			}
			return true;
		}

		if (player.x > spawnTables[stage][waveIndex][0]
				&& player.x < spawnTables[stage][waveIndex][1]
				&& enemyBudget != 0) {
			spawnEnemy();
		}
		return false;
	}

	/**
	 * Copies the current row into the first free enemy slot and advances waveIndex. With all three
	 * slots taken it sets enemyBudget to 0, which checkSpawn treats as no room.
	 */
	public void spawnEnemy() {
		ScanState enemy = null;

		if (enemy1.type == 0)
			enemy = enemy1;
		else if (enemy2.type == 0)
			enemy = enemy2;
		else if (enemy3.type == 0)
			enemy = enemy3;
		else {
			enemyBudget = 0;
			return;
		}

		enemy.type = spawnTables[stage][waveIndex][2];
		enemy.dir = spawnTables[stage][waveIndex][3];
		enemy.x = spawnTables[stage][waveIndex][4];
		enemy.y = spawnTables[stage][waveIndex][5];
		// 65535 means enter from the left screen edge
		if (enemy.x == 65535)
			enemy.x = cameraX - 24;

		// Ground for landing tests: 191, or 183 for types 6 and 16 and 175 for types 7 and 17.
		if (enemy.type != 6 && enemy.type != 16) {
			if (enemy.type != 7 && enemy.type != 17) {
				enemy.groundY = groundLevel;
			} else {
				enemy.groundY = groundLevel - 16;
			}
		} else {
			enemy.groundY = groundLevel - 8;
		}

		enemy.phase = spawnTables[stage][waveIndex][7];
		enemy.visible = 1;
		enemy.enabled = 1;
		enemy.scriptPos = 0;
		enemy.holdTime = 0;

		enemy.waitEnemies = spawnTables[stage][waveIndex][8];
		enemy.restTime = 20 * randomInt(4);
		enemy.energy = spawnTables[stage][waveIndex][9];
		enemyBudget--;

		// Lock column: a value of 1 holds further spawns until 0xc8 frees every slot, so the first
		// stage's opening row spawns alone until that enemy is removed.
		waveDelay = spawnTables[stage][waveIndex][6];

		if (enemy.isFinalBossRow(stage, waveIndex)) {
			bossDefeated = true;
		}
		waveIndex++;
	}

	/**
	 * Moves cameraX after the player and clamps both to the current wave's range. The range comes
	 * from the next row when no enemy is out (enemyBudget 3) and from the last spawned row
	 * otherwise. At the first stage's start cameraX is 200 and row 0 spans 265..440, so the camera
	 * stays at 200 and the player stops at x 409 (440 - 31). Once row 3 (480..710) is next, the
	 * camera may reach 470.
	 */
	void updateCamera() {
		int minCamera = 0, maxCamera = 0, i = 0;

		if (player.phase == 2 || player.phase == 31)
			return;

		if (enemyBudget == 3)
			i = waveIndex;
		else
			i = (waveIndex == 0) ? 0 : waveIndex - 1;

		// The end-marker row has no range, so the previous row's range is used.
		if (spawnTables[stage][i][0] == 65535)
			i--;

		minCamera = ((cameraX < spawnTables[stage][i][0]) ? cameraX
				: spawnTables[stage][i][0]);
		maxCamera = ((cameraX + windowWidth > spawnTables[stage][i][1]) ? cameraX
				+ windowWidth : spawnTables[stage][i][1]);

		// cameraMode stays 0 until the first scroll sets it to 2. After that, each frame starts at
		// 1 and becomes 2 only while scrolling.
		if (cameraMode != 0)
			cameraMode = 1;

		if (player.x + playerLeft < minCamera) {
			player.x = minCamera - playerLeft;
		} else if (player.x + playerWidth > maxCamera) {
			player.x = maxCamera - playerWidth;
		} else if (player.x < player.prevX
				&& player.x < cameraX + scrollLeftEdge
				&& cameraX > minCamera) {
			cameraX -= player.prevX - player.x;
			cameraMode = 2;
		} else if (player.x > player.prevX
				&& player.x > cameraX + scrollRightEdge
				&& cameraX < maxCamera) {
			cameraX += player.x - player.prevX;
			cameraMode = 2;
		}

		if (cameraX > maxCamera - windowWidth) {
			cameraX = maxCamera - windowWidth;
			if (cameraMode != 0)
				cameraMode = 1;
		}

		if (cameraX < minCamera) {
			cameraX = minCamera;
			if (cameraMode != 0)
				cameraMode = 1;
		}
	}

	/**
	 * Releases the current state's resources, then loads the new state's; asking for the current
	 * state again does nothing. running is false during the switch, so paint skips it. STATE_GAME
	 * loads nothing here, since onFrame calls loadLevel first, and STATE_LOADING advances stage.
	 * If anything throws, midlet.showError receives debugStatus and running stays false.
	 */
	private void changeState(int newState) {
		try {
			if (state == newState)
				return;

			debugStatus = "changeState 0 ";
			running = false;

			// release resources of the old state
			switch (state) {

			case STATE_SPLASH:
				releaseLogoImage();
				break;

			case STATE_MENU:
				debugStatus = "changeState 1 ";
				releaseMenuImages();
				break;

			case STATE_GAME:
				releaseLevelData();
				break;

			case STATE_HELP:
				releaseHelpImage();
				break;

			case STATE_ABOUT:
				releaseAboutImage();
				break;

			default:
				break;
			}

			// switch to the new state
			state = newState;
			frameCounter = 0;
			switch (state) {
			case STATE_LOGO:
				loadLogoImage();
				frameInterval = 100;
				frameCounter = 0;
				break;
			case STATE_SPLASH:
				loadSplashImage();
				frameInterval = 100;
				frameCounter = 0;
				break;
			case STATE_MENU:
				loadMenuImages();
				frameInterval = 100;
				break;

			case STATE_GAME:
				frameInterval = 40;
				debugStatus = "before initGame";
				break;

			case STATE_LOADING:
				frameCounter = 0;
				frameInterval = 500 / 5;
				loadProgress = 0;
				stage++;
				break;

			case STATE_HELP:
				helpScroll = 20;
				scrollUp = false;
				animFrame = 0;
				loadHelpImage();
				break;

			case STATE_ABOUT:
				loadAboutImage();
				break;

			default:
				break;
			}

			running = true;
		} catch (Exception e) {
			midlet.showError(debugStatus, this);
		}
	}

	public GameScreen(CMidlet midlet) {
		this.midlet = midlet;
		smsSender = new SmsSender(this);
		smsSender.setScheme("sms://");

		frameInterval = 100;
		frameCounter = 0;
		loopFlag = false;
		quitFlag = false;

		// Entering STATE_LOGO before the thread starts loads the logo before the first frame.
		changeState(STATE_LOGO);

		thread = new Thread(this);
		thread.start();
	}

	/**
	 * serviceRepaints waits until paint returns, so each frame is drawn before the loop moves on.
	 */
	public final void repaintNow() {
		repaint();
		serviceRepaints();
	}

	public final void stopLoop() {
		loopFlag = false;
	}

	public final void requestQuit() {
		quitFlag = true;
	}

	public void run() {
		// runLoop returns true only after requestQuit, and the midlet is then destroyed.
		if (runLoop())
			midlet.notifyDestroyed();
	}

	public void sleepThread(int ms) {
		try {
			// An interrupted sleep just ends early.
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	/**
	 * Polls every millisecond and, while the canvas is shown, runs a frame once at least
	 * frameInterval ms have passed; nothing runs while it is hidden. Returns true only after
	 * requestQuit.
	 */
	public final boolean runLoop() {
		// Starting at 0 makes the first shown pass run a frame at once.
		long lastFrameTime = 0;
		loopFlag = true;
		for (;;) {
			if (isShown()) {
				if (quitFlag)
					return true;

				long currentTime = System.currentTimeMillis();
				frameDelta = currentTime - lastFrameTime;
				if (frameDelta >= frameInterval) {
					lastFrameTime = currentTime;
					if (frameCounter < 9999)
						frameCounter++;
					else
						frameCounter = 0;

					onFrame();
				}
			}
			// Sleeping lets the shown state be read anew each pass and frees the CPU.
			sleepThread(1);
		}
	}

	/**
	 * Runs one tick of the current state. Timed screens check frameCounter, loading calls
	 * loadLevel after 41 frames (about 4 s at 100 ms), and play hands off to updateGameLogic.
	 * Exceptions are caught and ignored.
	 */
	public final void onFrame() {
		try {
			switch (state) {

			case STATE_LOGO:
				if (splashProgress > 96) {
					changeState(STATE_SPLASH);
				} else {
					splashProgress += 2;
				}
				repaintNow();
				break;

			case STATE_SPLASH:
				if (frameCounter > 10)
					changeState(STATE_MENU);
				repaintNow();
				break;

			case STATE_MENU:
				repaintNow();
				break;

			case STATE_GAME:
				updateGameLogic();
				break;

			case STATE_SOUND:
			case STATE_ABOUT:
				repaintNow();
				break;

			case STATE_STORY:
				// The story screen sets no interval of its own, so it keeps the menu's 100 ms and
				// lasts 51 frames, about 5 s.
				if (frameCounter > 50) {
					changeState(STATE_LOADING);
				}
				repaintNow();
				break;

			case STATE_LOADING:
				System.gc();
				loadProgress++;

				if (frameCounter > 40) {
					loadLevel();
					changeState(STATE_GAME);

					// The first stage opens with the fade-in (sub-state 11) at 100 ms; later
					// stages start straight in play at 40 ms.
					if (stage == 0) {
						gameSubState = 11;
						frameInterval = 100;
					}
				}
				repaintNow();
				break;

			case STATE_HELP:
				// scroll arrow animation
				if (scrollUp) {
					if (frameCounter % 2 == 0) {
						animFrame = 2;
					} else {
						animFrame = 3;
					}
				} else if (frameCounter % 2 == 0) {
					animFrame = 0;
				} else {
					animFrame = 1;
				}
				repaintNow();
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs one frame of the in-game sub-state machine and ends with a repaint. In play (1),
	 * spawning and the camera run before collisions, collisions before input and AI, and the
	 * scripts last, so hits use the boxes of the frames shown last and new phases take their first
	 * step this frame. Exceptions are caught and ignored.
	 */
	public void updateGameLogic() {
		try {
			switch (gameSubState) {

			// in game
			case 1: {
				if (confirmFlag == 1) {
					confirmFlag = 0;
					// Sets up the closing frame: sub-state 12 at 100 ms returns to the menu after
					// 17 frames.
					animTick = 16;
					stepValue = 16;
					stepCount = 4;
					frameCounter = 0;
					gameSubState = 12;
					frameInterval = 100;
					return;
				}
				// short tap on the left soft key opens the pause menu
				if (keys.menuTap > 0 && keys.menuTap < tapLimit) {
					gameSubState = 2;
					// tapReset (151) is above tapLimit, so the same press cannot reopen the pause.
					// Releasing the key zeroes menuTap. backTap starts again from 0, so fire
					// pressed during play does not count as a tap that resumes.
					keys.menuTap = tapReset;
					keys.backTap = 0;
					return;
				}

				animTick++;

				// spawnTimer runs only while no enemy is out.
				if (enemyBudget == 3)
					spawnTimer++;
				else
					spawnTimer = 0;

				if (confirmFlag == 0) {
					if (checkSpawn())
						return;

					updateCamera();
					updateCollisions();
				}

				updatePlayerInput();
				updateEnemies();
				runScriptStep(player, keys);
				runScriptStep(enemy1, keys);
				runScriptStep(enemy2, keys);
				runScriptStep(enemy3, keys);
				runScriptStep(ally1, keys);
				runScriptStep(ally2, keys);
				runScriptStep(ally3, keys);

				// From 51 to 100 frames after a wave clears, the go arrow wobbles between x 188
				// and 195. Past 100 the timer restarts, so the arrow shows for 50 of every 101
				// frames.
				if (spawnTimer > 50) {
					if (spawnTimer <= 100 && enemyBudget == 3) {
						cursorX = 188 + spawnTimer % 8;
					} else {
						spawnTimer = 0;
					}
				}

				// weapon effect position
				int offsetIndex = 0;
				if (player.frame > 0 && player.frame < 56
						|| player.frame == 75) {

					// Frames 1..55 use their own offset and frame 75 uses index 56. For frame 16
					// (offset 4) at x 300 with the camera at 200, the effect sits at 104 facing
					// right and 96 facing left.
					offsetIndex = (player.frame == 75) ? 56 : player.frame;

					if (player.dir == 0)
						effectX = player.x + effectOffsets[offsetIndex] - cameraX;
					else
						effectX = player.x + (0 - effectOffsets[offsetIndex]) - cameraX;
				}

				break;
			}

			// pause menu
			case 2:
				// Select (soft key 6 or #) leaves pause through confirmFlag, which on the next
				// frame starts the closing frame back to the menu. A short tap on fire or soft key
				// 7 resumes play.
				if (keys.select) {
					gameSubState = 1;
					confirmFlag = 1;
					keys.select = false;
				} else if (keys.backTap > 0 && keys.backTap < tapLimit) {
					gameSubState = 1;
					keys.backTap = tapReset;
				}
				break;

			// lost
			case 4:
				animTick++;
				// The lost screen lasts 51 frames at play's 40 ms, about 2 s, then the continue
				// prompt follows at 100 ms.
				if (frameCounter > 50) {
					frameCounter = 0;
					gameSubState = 14;
					frameInterval = 100;
				}
				break;

			// boss talk and boss load
			case 10:
				// Boss talk runs at play's 40 ms. Frame 1 frees boss 2's sheet and sets the line,
				// frame 50 loads boss 1's sheet if it is missing, and frame 60 (about 2.4 s)
				// resumes play.
				if (frameCounter == 1) {
					boss2Image = null;
					boss2Frames = null;
					System.gc();

					bossTalkBox.setText("<FFFFFF>R\u00ecu \u0110en\uff1a Kh\u00e1 l\u1eafm! Nh\u01b0ng ch\u01b0a xong \u0111\u00e2u, m\u00e0y s\u1ebd ph\u1ea3i ch\u1ebft t\u1ea1i \u0111\u00e2y!</FFFFFF>");

				} else if (frameCounter == 50) {
					try {
						if (boss1Image == null) {
							boss1Image = Image.createImage("/boss01.png");
							boss1Frames = loadShortArray("boss01.bin");
						}

						bossLoaded = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (frameCounter == 60) {
					System.gc();
					gameSubState = 1;
					frameInterval = 40;
				}
				break;

			case 11:
				// 17 fade-in frames; by frame 16 the white box already covers the 240 by 128 map
				// strip.
				if (frameCounter > 16) {
					gameSubState = 1;
					frameCounter = 0;
					frameInterval = 40;
				}
				break;

			case 12:
				// After 17 closing frames the menu returns and stage resets, so the next game
				// starts from the first stage.
				if (frameCounter > 16) {
					changeState(STATE_MENU);
					frameCounter = 0;
					frameInterval = 100;
					stage = -1;
				}
				break;

			case 13:
				// Ending talk at 100 ms: three texts at frames 1, 30 and 60, then at frame 90
				// (about 9 s) confirmFlag sends play to the closing frame and on to the menu.
				if (frameCounter == 1) {
					infoBox.setText("<FFFFFF>Hi\u1ec7p s\u0129 Que\uff1aB\u0103ng \u0111\u1ea3ng c\u1ee7a ng\u01b0\u01a1i \u0111\u00e3 b\u1ecb h\u1ea1 g\u1ee5c! T\u1ed1t nh\u1ea5t h\u00e3y \u0111\u1ea7u h\u00e0ng \u0111i! \nR\u00ecu \u0110en\uff1a\u0110\u1ea7u h\u00e0ng\uff1fKh\u00f4ng bao gi\u1edd\uff01\nHi\u1ec7p s\u0129 Que\uff1a \u0110\u01b0\u1ee3c th\u00f4i, h\u00e3y xem \u0111\u00e2y\uff01</FFFFFF>");
				} else if (frameCounter == 30) {
					infoBox.setText("<FFFFFF>R\u00ecu \u0110en\uff1aN\u00e0y, m\u00e0y ngh\u0129 m\u00e0y l\u00e0 ai m\u00e0 d\u00e1m \u0111\u1ebfn \u0111\u00e2y, h\u00e3y xem b\u00e0i h\u1ecdc d\u00e0nh cho mi \u0111\u00e2y! \nHi\u1ec7p s\u0129 Que\uff1a......</FFFFFF>");
				} else if (frameCounter == 60) {
					infoBox.setText("<FFFFFF>Phi\u00ean b\u1ea3n \u0111\u00e2\u0300u tay kh\u00f4ng tr\u00e1nh \nkh\u1ecfi nh\u1eefng thi\u1ebfu s\u00f3t, m\u1ecdi \nth\u1eafc m\u1eafc xin li\u00ean h\u1ec7 \nemail: author@mail.example </FFFFFF>");
				} else if (frameCounter == 90) {
					gameSubState = 1;
					confirmFlag = 1;
				}
				break;

			default:
				break;
			}
			repaintNow();
		} catch (Exception e) {
		}
	}

	private void selectMenuItem(int index) {
		// Menu order: 0 story then loading, 1 sound, 2 help, 3 about, 4 quit.
		switch (index) {
		case 0:
			debugStatus = "menuSelect 0";
			changeState(STATE_STORY);
			break;
		case 1:
			changeState(STATE_SOUND);
			break;
		case 2:
			changeState(STATE_HELP);
			break;
		case 3:
			changeState(STATE_ABOUT);
			break;
		case 4:
			requestQuit();
			break;
		default:
			break;
		}
	}

	protected void paint(Graphics graphics) {
		// Draws the current state; nothing is drawn while a changeState switch is in progress.
		if (!running)
			return;

		graphics.setFont(font);

		switch (state) {
		case STATE_LOGO:
			drawLogo(graphics);
			break;
		case STATE_SPLASH:
			drawSplash(graphics);
			break;
		case STATE_MENU:
			drawMenu(graphics);
			break;
		case STATE_GAME:
			drawState(graphics);
			break;
		case STATE_SOUND:
			drawSoundOptions(graphics);
			break;
		case STATE_STORY:
			drawStoryBox(graphics);
			break;
		case STATE_LOADING:
			drawLoading(graphics);
			break;
		case STATE_HELP:
			drawHelp(graphics);
			break;
		case STATE_ABOUT:
			drawAbout(graphics);
			break;
		default:
			break;
		}
	}

	private void drawLogo(Graphics graphics) {
		graphics.setClip(0, 0, windowWidth, windowHeight);
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, windowWidth, windowHeight);

		// center the logo on screen
		int logoX = (windowWidth - logoImage.getWidth()) / 2;
		int logoY = (windowHeight - logoImage.getHeight()) / 2;

		graphics.drawImage(logoImage, logoX, logoY, Graphics.TOP | Graphics.LEFT);
	}

	private void drawSplash(Graphics g) {
		g.drawImage(splashImage, 0, 0, 0);
		g.setFont(font);
		g.setColor(0x000000);

		g.drawString("20-09-2010", windowWidth / 2, windowHeight - 80,
				Graphics.TOP | Graphics.HCENTER);
	}

	private void drawHelp(Graphics g) {
		if (helpImage == null) {
			return;
		}
		g.setClip(0, 0, windowWidth, windowHeight);
		g.drawImage(helpImage, 0, 0, 0);
	}

	private void drawAbout(Graphics g) {
		if (aboutImage == null) {
			return;
		}

		g.setClip(0, 0, windowWidth, windowHeight);
		g.drawImage(aboutImage, 0, 0, 0);
		creditsBox.paint(g);
	}

	private void drawStoryBox(Graphics g) {
		g.setClip(0, 0, windowWidth, windowHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, windowWidth, windowHeight);
		storyBox.paint(g);
	}

	private void drawLoading(Graphics g) {

		g.setClip(0, 0, windowWidth, windowHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, windowWidth, windowHeight);

		g.setColor(0xFFFFFF);
		// Draws the current stage's title lines over a 100-pixel bar starting at x 70, filled
		// loadProgress pixels wide. stage must be 0..2 here.
		g.drawString(levelLabels[stage], windowWidth / 2, 60, Graphics.TOP
				| Graphics.HCENTER);
		g.drawString(stageNames[stage], windowWidth / 2, 90, Graphics.TOP
				| Graphics.HCENTER);

		// loading progress
		int x = (windowWidth - 100) / 2;
		int y = windowHeight - font.getHeight() - 18;
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, loadProgress, 5);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, 100, 5);
	}

	private void drawMenu(Graphics graphics) {

		if (menuImage == null) {
			return;
		}
		graphics.setClip(0, 0, windowWidth, windowHeight);
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, windowWidth, windowHeight);
		graphics.drawImage(menuImage, 0, 0, 0);
		final int TITLE_START_X = 81;
		final int TITLE_START_Y = 130;
		final int TITLE_ITEM_LINE_HEIGHT = 21;
		// The highlight sits 6 pixels left of x 81, at y 123 + 21 × menuIndex, for example 165 for
		// index 2.
		int titleFrameX = TITLE_START_X - 6;
		int titleFrameY = TITLE_START_Y + TITLE_ITEM_LINE_HEIGHT
				* menuIndex - 7;
		graphics.setClip(0, 0, windowWidth, windowHeight);
		graphics.drawImage(menuTitleImage, titleFrameX, titleFrameY, Graphics.TOP
				| Graphics.LEFT);
	}

	/**
	 * Draws a white panel with a double border and small squares in each corner, behind the sound
	 * options.
	 */
	public void drawSoundFrame(Graphics g) {
		g.setClip(0, 0, windowWidth, windowHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, windowWidth, windowHeight);

		g.setColor(0xffffff);
		g.fillRect(5, 5, windowWidth - 10 - 1, windowHeight - 10
				- 1);

		g.setColor(0x000000);
		g.drawRect(6, 6, windowWidth - 12 - 2, windowHeight - 12
				- 2);
		g.drawRect(8, 8, windowWidth - 16 - 2, windowHeight - 16
				- 2);
		g.drawRect(8, 8, 6, 6);
		g.drawRect(18, 8, 6, 6);
		g.drawRect(8, 18, 6, 6);
		g.drawRect(11, 11, 10, 10);

		int right = windowWidth - 8 - 2;
		int bottom = windowHeight - 8 - 2;
		g.drawRect(right - 6, 8, 6, 6);
		g.drawRect(right - 6 - 6 - 4, 8, 6, 6);
		g.drawRect(right - 6, 18, 6, 6);
		g.drawRect(right - 3 - 10, 11, 10, 10);

		g.drawRect(8, bottom - 6, 6, 6);
		g.drawRect(8, bottom - 6 - 6 - 4, 6, 6);
		g.drawRect(18, bottom - 6, 6, 6);
		g.drawRect(11, bottom - 10 - 3, 10, 10);
		g.drawRect(right - 6, bottom - 6, 6, 6);
		g.drawRect(right - 6, bottom - 6 - 6 - 4, 6, 6);
		g.drawRect(right - 6 - 6 - 4, bottom - 6, 6, 6);
		g.drawRect(right - 10 - 3, bottom - 10 - 3, 10, 10);
	}

	private void drawSoundOptions(Graphics g) {
		drawSoundFrame(g);
		g.setColor(0x000000);
		int x = 104;
		int y = 130;
		g.drawString("B\u1eadt", x, y, 0);
		g.drawString("T\u1eaft", x, y + 30, 0);
		// A filled square marks the current sound setting beside one of the two option lines.
		if (midlet.sound.isEnabled()) {
			g.fillRect(x - 10, y + 4, 6, 6);
		} else {
			g.fillRect(x - 10, y + 30 + 4, 6, 6);
		}
		g.drawString("\u00c2m thanh", windowWidth / 2, 20, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Quay l\u1ea1i", windowWidth - 30, windowHeight - 12,
				Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Keys go to the handler for the current state; logo, splash, story and loading ignore them.
	 * Only play tracks releases (see keyReleased).
	 */
	protected void keyPressed(int keyCode) {
		switch (state) {
		case STATE_MENU:
			handleMenuKeys(keyCode);
			break;
		case STATE_GAME:
			handleGameKeys(keyCode);
			break;

		case STATE_SOUND:
			handleSoundKeys(keyCode);
			break;

		case STATE_HELP:
			handleHelpKeys(keyCode);
			break;

		case STATE_ABOUT:
			handleAboutKeys(keyCode);
			break;

		default:
			break;
		}
	}

	/**
	 * Code 1 or key 2 turns sound on, code 2 or key 8 turns it off, and code 7 returns to the
	 * menu. Every key repaints.
	 */
	private void handleSoundKeys(int keyCode) {
		// Math.abs folds the negative codes FullCanvas gives arrows and soft keys onto 1..7.
		switch (Math.abs(keyCode)) {
		case 1:
		case KEY_NUM2:
			midlet.sound.setEnabled(true);
			break;
		case 2:
		case KEY_NUM8:
			midlet.sound.setEnabled(false);
			break;
		case 7:
			changeState(STATE_MENU);
			break;
		default:
			break;
		}
		repaintNow();
	}

	/**
	 * Code 1 or key 2 moves up and code 2 or key 8 moves down, wrapping between 0 and 4. Codes 5
	 * and 6 and key 5 select.
	 */
	private void handleMenuKeys(int keyCode) {
		switch (Math.abs(keyCode)) {
		case 1:
		case KEY_NUM2:
			if (--menuIndex < 0) {
				menuIndex = 4;
			}
			break;
		case 2:
		case KEY_NUM8:
			if (++menuIndex > 4) {
				menuIndex = 0;
			}
			break;
		case 5:
		case 6:
		case KEY_NUM5:
			selectMenuItem(menuIndex);
			break;
		default:
			break;
		}
	}

	/**
	 * Moves helpScroll by 16 within 0..20. It sets scrollUp at the bottom and clears it at the
	 * top, which picks the arrow frames in onFrame. Code 7 returns to the menu.
	 */
	private void handleHelpKeys(int keyCode) {
		switch (Math.abs(keyCode)) {
		case 1:
		case KEY_NUM2:
			helpScroll += 16;
			if (helpScroll > 20) {
				helpScroll = 20;
				scrollUp = false;
			}
			break;
		case 2:
		case KEY_NUM8: {
			helpScroll -= 16;
			int lowestScroll = windowHeight - 20 - 300;
			if (helpScroll < lowestScroll) {
				helpScroll = lowestScroll;
				scrollUp = true;
			}
			break;
		}
		case 7:
			changeState(STATE_MENU);
			break;
		default:
			break;
		}
		repaintNow();
	}

	private void handleAboutKeys(int keyCode) {

		// Codes 1/2 and 3/4 (and keys 2/8 and 4/6) page the credits back and forward; code 7
		// returns to the menu.
		switch (Math.abs(keyCode)) {

		case 1:
		case KEY_NUM2:
			creditsBox.previousPage();
			break;
		case 2:
		case KEY_NUM8:
			creditsBox.nextPage();
			break;
		case 3:
		case KEY_NUM4:
			creditsBox.previousPage();
			break;
		case 4:
		case KEY_NUM6:
			creditsBox.nextPage();
			break;
		case 7:
			changeState(STATE_MENU);
			break;
		default:
			break;
		}
		repaintNow();
	}

	/**
	 * Prompt sub-states 14, 16, 17 and 18 take only soft keys 6 and 7 and return. Every other
	 * sub-state sets held-key flags in keys, which updatePlayerInput and the script key tests read
	 * on the next frame. The keypad mirrors the arrows: 1 down, 3 up, 4 left, 5 right, 6 fire. 0
	 * and 7 set num0 and num7, * toggles sound and # selects.
	 */
	private void handleGameKeys(int keyCode) {

		int key = Math.abs(keyCode);

		switch (gameSubState) {
		case 14:
			// Soft key 6 sends the continue message (sub-state 15 until a result arrives); key 7
			// goes straight to sub-state 18.
			if (key == 6) {
				sendSms();
			} else if (key == 7) {
				gameSubState = 18;
				System.out.println("send SEND_USERCANCLE");
			}
			return;
		case 16:
			// Continue: two lives, full energy and a drop from cameraY + 30 in phase 36, then back
			// to play at 40 ms.
			if (key == 6) {
				System.out.println("Thay \u0111\u1ed5i");
				player.lives = 2;
				player.energy = startEnergy;
				player.y = cameraY + 30;
				player.setPhase(36);
				gameSubState = 1;
				frameInterval = 40;
			}
			return;
		case 17:
			// Closing frame at 10 ms, about 0.17 s, then the menu.
			if (key == 6) {
				frameCounter = 0;
				gameSubState = 12;
				frameInterval = 10;
			}
			return;
		case 18:
			if (key == 6) {
				frameCounter = 0;
				gameSubState = 12;
				frameInterval = 10;
			}
			return;
		default:
			switch (key) {
			case 1:
				keys.up = true;
				break;
			case 2:
				keys.down = true;
				break;
			case 3:
				keys.leftAlias = true;
				keys.left = true;
				break;
			case 4:
				keys.rightAlias = true;
				keys.right = true;
				break;
			case 5:
				keys.fireAlias = true;
				keys.fire = true;
				// backTap counts fire presses and releases, so a quick press and release (2) is a
				// tap that resumes from pause.
				keys.backTap++;
				break;
			case 6:
				// menuTap counts soft-key-6 presses for the pause tap. While paused, the same key
				// also sets select.
				keys.menuTap++;
				if (gameSubState == 2) {
					keys.select = true;
				}
				break;
			case 7:
				if (gameSubState == 2)
					keys.backTap++;
				break;
			case KEY_POUND:
				keys.select = true;
				break;
			case KEY_STAR:
				midlet.sound.toggle();
				break;
			case KEY_NUM0:
				keys.num0 = true;
				break;
			case KEY_NUM1:
				keys.down = true;
				break;
			case KEY_NUM3:
				keys.up = true;
				break;
			case KEY_NUM4:
				keys.left = true;
				break;
			case KEY_NUM5:
				keys.right = true;
				break;
			case KEY_NUM6:
				keys.fire = true;
				break;
			case KEY_NUM7:
				keys.num7 = true;
				break;
			default:
				break;
			}
			return;
		}
	}

	/**
	 * Clears the flags handleGameKeys set. Releasing fire also clears fireHeld so the next press
	 * starts a new attack, and releasing up clears upHeld. Releasing soft key 6 zeroes menuTap,
	 * and releasing soft key 7 zeroes backTap.
	 */
	private void handleGameKeyUp(int keyCode) {
		switch (Math.abs(keyCode)) {
		case 1:
			keys.up = false;
			player.upHeld = false;
			break;
		case 2:
			keys.down = false;
			break;
		case 3:
			keys.leftAlias = false;
			keys.left = false;
			break;
		case 4:
			keys.rightAlias = false;
			keys.right = false;
			break;
		case 5:
			keys.fireAlias = false;
			keys.fire = false;
			player.fireHeld = false;
			keys.backTap++;
			break;
		case 6:
			keys.menuTap = 0;
			if (gameSubState == 2) {
				keys.select = false;
			}
			break;
		case 7:
			keys.backTap = 0;
			break;
		case KEY_POUND:
			keys.select = false;
			break;
		case KEY_NUM0:
			keys.num0 = false;
			break;
		case KEY_NUM1:
			keys.down = false;
			break;
		case KEY_NUM3:
			keys.up = false;
			player.upHeld = false;
			break;
		case KEY_NUM4:
			keys.left = false;
			break;
		case KEY_NUM5:
			keys.right = false;
			break;
		case KEY_NUM6:
			keys.fire = false;
			player.fireHeld = false;
			break;
		case KEY_NUM7:
			keys.num7 = false;
			break;
		default:
			break;
		}
	}

	protected void keyReleased(int keyCode) {
		switch (state) {

		case STATE_GAME:
			handleGameKeyUp(keyCode);
			break;

		default:
			break;
		}
	}

	/**
	 * runLoop checks isShown itself, so nothing is done here when the canvas is shown or hidden.
	 */
	protected void showNotify() {

	}

	protected void hideNotify() {

	}

	public static int randomInt(int bound) {
		// Remainder of the magnitude of the next random int divided by bound. For example,
		// randomInt(16) picks a nextStateTable column and randomInt(256) is compared with a block
		// chance.
		return Math.abs(random.nextInt()) % bound;
	}

	public void commandAction(Command command, Displayable display) {

	}

	/**
	 * Drops the level images and the player frames. Which boss sheets go depends on the stage
	 * being left: boss 1 after stage 0, boss 2 after stage 1, both after stage 2.
	 */
	public void releaseLevelData() {
		bgImage = null;
		effectImage = null;
		titleImage = null;
		playerImage = null;

		playerFrames = null;

		switch (stage) {
		case 0:
			boss1Image = null;
			boss1Frames = null;
			break;
		case 1:
			boss2Image = null;
			boss2Frames = null;
			break;
		case 2:
			boss1Image = null;
			boss1Frames = null;
			boss2Image = null;
			boss2Frames = null;
			break;
		default:
			break;
		}
	}

	// action scripts are indexed by phase - 1
	public void initActorTables() {
		// Phases 62..69, 86..99, 125..149, 175..199 and 225..239 get no table, so no actor may
		// enter them. This runs only on the first stage, from loadLevel.
		OpcodeTables ops = new OpcodeTables();
		ShortTableHolder stbl = new ShortTableHolder();

		actionTables[0] = ops.opTable01;
		actionTables[1] = ops.opTable02;
		actionTables[2] = ops.opTable03;
		actionTables[3] = ops.opTable04;
		actionTables[4] = ops.opTable05;
		actionTables[5] = ops.opTable06;
		actionTables[6] = ops.opTable07;
		actionTables[7] = ops.opTable08;
		actionTables[8] = ops.opTable09;
		actionTables[9] = ops.opTable10;

		actionTables[10] = ops.opTable11;
		actionTables[11] = ops.opTable12;
		actionTables[12] = ops.opTable13;
		actionTables[13] = ops.opTable14;
		actionTables[14] = ops.opTable15;
		actionTables[15] = ops.opTable16;
		actionTables[16] = ops.opTable17;
		actionTables[17] = ops.opTable18;
		actionTables[18] = ops.opTable19;
		actionTables[19] = ops.opTable20;

		actionTables[20] = ops.opTable21;
		actionTables[21] = ops.opTable22;
		actionTables[22] = ops.opTable23;
		actionTables[23] = ops.opTable24;
		actionTables[24] = ops.opTable25;
		actionTables[25] = ops.opTable26;
		actionTables[26] = ops.opTable27;
		actionTables[27] = ops.opTable28;
		actionTables[28] = ops.opTable29;
		actionTables[29] = ops.opTable30;

		actionTables[30] = ops.opTable31;
		actionTables[31] = ops.opTable32;
		actionTables[32] = ops.opTable33;
		actionTables[33] = ops.opTable34;
		actionTables[34] = ops.opTable35;
		actionTables[35] = ops.opTable36;
		actionTables[36] = ops.opTable37;
		actionTables[37] = ops.opTable38;
		actionTables[38] = ops.opTable39;
		actionTables[39] = ops.opTable40;

		actionTables[40] = ops.opTable41;
		actionTables[41] = ops.opTable42;
		actionTables[42] = ops.opTable43;
		actionTables[43] = ops.opTable44;
		actionTables[44] = ops.opTable45;
		actionTables[45] = ops.opTable46;
		actionTables[46] = ops.opTable47;
		actionTables[47] = ops.opTable48;
		actionTables[48] = ops.opTable49;
		actionTables[49] = ops.opTable50;

		actionTables[50] = ops.opTable51;
		actionTables[51] = ops.opTable52;
		actionTables[52] = ops.opTable53;
		actionTables[53] = ops.opTable54;
		actionTables[54] = ops.opTable55;
		actionTables[55] = ops.opTable56;
		actionTables[56] = ops.opTable57;
		actionTables[57] = ops.opTable58;
		actionTables[58] = ops.opTable59;
		actionTables[59] = ops.opTable60;
		actionTables[60] = ops.opTable61;

		actionTables[69] = ops.opTable62;
		actionTables[70] = ops.opTable63;
		actionTables[71] = ops.opTable64;
		actionTables[72] = ops.opTable65;
		actionTables[73] = ops.opTable66;
		actionTables[74] = ops.opTable67;
		actionTables[75] = ops.opTable68;
		actionTables[76] = ops.opTable69;
		actionTables[77] = ops.opTable70;
		actionTables[78] = ops.opTable71;
		actionTables[79] = ops.opTable72;
		actionTables[80] = ops.opTable73;
		actionTables[81] = ops.opTable74;
		actionTables[82] = ops.opTable75;
		actionTables[83] = ops.opTable76;
		actionTables[84] = ops.opTable77;

		actionTables[99] = stbl.phase100;
		actionTables[100] = stbl.phase101;
		actionTables[101] = stbl.phase102;
		actionTables[102] = stbl.phase103;
		actionTables[103] = stbl.phase104;
		actionTables[104] = stbl.phase105;
		actionTables[105] = stbl.phase106;
		actionTables[106] = stbl.phase107;
		actionTables[107] = stbl.phase108;
		actionTables[108] = stbl.phase109;

		actionTables[109] = stbl.phase110;
		actionTables[110] = stbl.phase111;
		actionTables[111] = stbl.phase112;
		actionTables[112] = stbl.phase113;
		actionTables[113] = stbl.phase114;
		actionTables[114] = stbl.phase115;
		actionTables[115] = stbl.phase116;
		actionTables[116] = stbl.phase117;
		actionTables[117] = stbl.phase118;
		actionTables[118] = stbl.phase119;

		actionTables[119] = stbl.phase120;
		actionTables[120] = stbl.phase121;
		actionTables[121] = stbl.phase122;
		actionTables[122] = stbl.phase123;
		actionTables[123] = stbl.phase124;

		actionTables[149] = stbl.phase150;
		actionTables[150] = stbl.phase151;
		actionTables[151] = stbl.phase152;
		actionTables[152] = stbl.phase153;
		actionTables[153] = stbl.phase154;
		actionTables[154] = stbl.phase155;
		actionTables[155] = stbl.phase156;
		actionTables[156] = stbl.phase157;
		actionTables[157] = stbl.phase158;
		actionTables[158] = stbl.phase159;

		actionTables[159] = stbl.phase160;
		actionTables[160] = stbl.phase161;
		actionTables[161] = stbl.phase162;
		actionTables[162] = stbl.phase163;
		actionTables[163] = stbl.phase164;
		actionTables[164] = stbl.phase165;
		actionTables[165] = stbl.phase166;

		actionTables[166] = stbl.phase167;
		actionTables[167] = stbl.phase168;
		actionTables[168] = stbl.phase169;

		actionTables[169] = stbl.phase170;
		actionTables[170] = stbl.phase171;
		actionTables[171] = stbl.phase172;
		actionTables[172] = stbl.phase173;

		actionTables[173] = stbl.phase174;

		actionTables[199] = stbl.phase200;

		actionTables[200] = stbl.phase201;

		actionTables[201] = stbl.phase202;

		actionTables[202] = stbl.phase203;
		actionTables[203] = stbl.phase204;

		actionTables[204] = stbl.phase205;
		actionTables[205] = stbl.phase206;
		actionTables[206] = stbl.phase207;
		actionTables[207] = stbl.phase208;

		actionTables[208] = stbl.phase209;
		actionTables[209] = stbl.phase210;
		actionTables[210] = stbl.phase211;
		actionTables[211] = stbl.phase212;
		actionTables[212] = stbl.phase213;
		actionTables[213] = stbl.phase214;
		actionTables[214] = stbl.phase215;
		actionTables[215] = stbl.phase216;
		actionTables[216] = stbl.phase217;

		actionTables[217] = stbl.phase218;
		actionTables[218] = stbl.phase219;
		actionTables[219] = stbl.phase220;
		actionTables[220] = stbl.phase221;
		actionTables[221] = stbl.phase222;
		actionTables[222] = stbl.phase223;
		actionTables[223] = stbl.phase224;

		actionTables[239] = stbl.phase240;
		actionTables[240] = stbl.phase241;
		actionTables[241] = stbl.phase242;
		actionTables[242] = stbl.phase243;
		actionTables[243] = stbl.phase244;
		actionTables[244] = stbl.phase245;
	}

	// little-endian bytes to short
	public static final short bytesToShort(byte[] bytes) {
		// For example, bytes {0x10, 0x01} give 0x0110 = 272: the loop starts at the last byte, so
		// the first byte ends up lowest. An empty array gives 0.
		if (bytes == null) {
			throw new IllegalArgumentException("byte array is null!");
		}
		if (bytes.length > 2) {
			throw new IllegalArgumentException("byte array size > 2 !");
		}
		short result = 0;
		for (int i = bytes.length - 1; i >= 0; i--) {
			result <<= 8;
			result |= (bytes[i] & 0xff);
		}
		return result;
	}

	/**
	 * Loads the current stage's tiles, map and boss sheet and the shared player and HUD images,
	 * then resets actors and waves for play, repainting the loading bar between steps. Actors,
	 * action tables and parseTables are built only on stage 0, so score, lives and energy carry
	 * into later stages. A load failure is printed, and the remaining steps run with what was
	 * read.
	 */
	public void loadLevel() {
		try {
			bgImage = null;
			cameraMode = 0;
			// 240 / 16 = 15 whole tiles across.
			visibleTiles = windowWidth / 16;

			InputStream is = null;
			try {
				// background tiles, map data and boss images
				switch (stage) {
				case 0:
					bgImage = Image.createImage("/bg0.png");
					is = this.getClass().getResourceAsStream("/bg0.mi");
					if (boss1Image == null) {
						boss1Image = Image.createImage("/boss01.png");
						boss1Frames = loadShortArray("boss01.bin");
					}
					break;

				case 1:
					bgImage = Image.createImage("/bg1.png");
					is = this.getClass().getResourceAsStream("/bg1.mi");
					if (boss2Image == null) {
						boss2Image = Image.createImage("/boss02.png");
						boss2Frames = loadShortArray("boss02.bin");
					}
					break;

				// The last stage takes boss 2's sheet here; boss 1's sheet is loaded in boss talk
				// if it is missing.
				case 2:
					bgImage = Image.createImage("/bg2.png");
					is = this.getClass().getResourceAsStream("/bg2.mi");
					if (boss2Image == null) {
						boss2Image = Image.createImage("/boss02.png");
						boss2Frames = loadShortArray("boss02.bin");
					}

					bossLoaded = false;
					bossDefeated = false;
					break;

				default:
					break;
				}

				loadProgress = 50;
				repaintNow();

				if (playerImage == null) {
					playerImage = Image.createImage("/pl01.png");
					playerFrames = loadShortArray("pl01.bin");
				}
				loadProgress = 60;
				repaintNow();

				if (effectImage == null) {
					effectImage = Image.createImage("/effect.png");
				}
				if (titleImage == null) {
					titleImage = Image.createImage("/title.png");
				}

				loadProgress = 70;
				repaintNow();

				// map header: width, height, one spare byte
				byte[] b2 = new byte[2];
				DataInputStream dis = new DataInputStream(is);

				dis.read(b2, 0, 2);
				mapWidth = bytesToShort(b2);

				dis.read(b2, 0, 2);
				mapHeight = bytesToShort(b2);

				dis.readByte();

				mapData = null;
				// Each cell is three bytes, and only the first is the tile.
				mapData = new byte[mapHeight][mapWidth];
				for (int y = 0; y < mapHeight; y++) {
					for (int x = 0; x < mapWidth; x++) {
						mapData[y][x] = dis.readByte();
						// each tile is followed by two unused bytes
						dis.readByte();
						dis.readByte();
					}
				}
				dis.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			loadProgress = 90;
			repaintNow();

			if (stage == 0) {
				// New actors are created only on the first stage.
				player = new ScanState();
				enemy1 = new ScanState();
				enemy2 = new ScanState();
				enemy3 = new ScanState();
				ally1 = new ScanState();
				ally2 = new ScanState();
				ally3 = new ScanState();

				player.energy = startEnergy;
				player.lives = 0;
				initActorTables();

				parseTables = new ParseTables();
			}
			waveDelay = 0;
			waveIndex = 0;
			enemyBudget = 3;

			spawnTimer = 0;

			gameSubState = 1;

			// Every stage starts the player at x 190 on the ground, facing right in phase 37, with
			// select's phase set to 21. It also resets the camera to 200, frees all three enemy
			// slots, and creates a fresh KeyState so no key stays held across the load.
			player.type = 1;
			player.x = player.prevX = 190;
			player.groundY = player.y = player.prevY = groundLevel;

			player.phase = 37;
			player.visible = 1;
			player.enabled = 1;
			player.scriptPos = 0;
			player.holdTime = 0;
			player.dir = 0;
			player.superPhase = 16 + 5;

			cameraX = 200;
			cameraY = 0;

			keys = new KeyState();

			bossDefeated = false;
			loadProgress = 96;
			repaintNow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the width-by-height cell at (cutX, cutY) of the image at (x, y): the whole image is
	 * offset and the clip keeps only the cell. The clip stays set afterwards.
	 */
	public void drawClippedImage(Graphics g, Image i, int x, int y, int width,
			int height, int cutX, int cutY) {

		int imageX = x - cutX;
		int imageY = y - cutY;

		g.setClip(x, y, width, height);
		g.drawImage(i, imageX, imageY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Mirrored version. After a horizontal flip, the cell starting at cutX lies at imageWidth -
	 * cutX - width, so the image is offset by that; for example, a 320-wide sheet with cutX 64 and
	 * width 32 is offset by 224. Uses the Nokia DirectGraphics flip.
	 */
	public void drawMirroredClipped(Graphics g, Image i, int x, int y,
			int width, int height, int cutX, int cutY) {
		int imageX = x - (i.getWidth() - cutX - width);
		int imageY = y - cutY;

		g.setClip(x, y, width, height);
		DirectUtils.getDirectGraphics(g).drawImage(i, imageX, imageY,
				Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
	}

	/**
	 * Draws the map strip. Column cutBeginX is the first shown, and each column sits at column ×
	 * 16 - (cameraX - 200) on screen, so cameraX 232 puts column 2 at x 0. Columns past the map's
	 * end repeat the last one.
	 */
	public void drawMap(Graphics g) {

		int column, screenY, screenX;
		byte tile;

		g.setClip(0, 0, windowWidth, windowHeight);
		g.setColor(0xffffff);
		g.fillRect(0, mapTop, windowWidth, 16 * 8);

		column = 0;
		screenY = 0;
		g.setColor(0xff);

		int cutBeginX = (cameraX - viewOffset) / 16;

		for (int i = 0; i < mapHeight; i++) {
			screenY = mapTop + i * 16;

			for (int j = 0; j <= visibleTiles; j++) {
				column = cutBeginX + j;

				if (column > mapWidth - 1) {
					column = mapWidth - 1;
				}

				screenX = column * 16 - (cameraX - viewOffset);

				tile = mapData[i][column];

				// Stage 2 map bytes are one above the tile index. A value of -1 after this step,
				// or a byte of 255 on other stages, leaves the cell unpainted.
				if (stage == 2) {
					tile--;
				}
				if (tile != -1) {
					// Tile n is the 16-pixel cell at x 16n, row 0, of bgImage.
					drawClippedImage(g, bgImage, screenX, screenY, 16, 16,
							16 * tile, 0);
				}
			}
		}
	}

	/**
	 * Fade-in: a white box grows by 15 by 8 pixels per frame from the center of the map strip, and
	 * by frame 16 it is 240 by 128.
	 */
	public void drawFadeIn(Graphics g) {
		g.setClip(0, 0, windowWidth, windowHeight);
		g.setColor(0);
		g.fillRect(0, 0, windowWidth, windowHeight);

		int width = 15 * frameCounter;
		int height = 8 * frameCounter;
		int x0 = (windowWidth - width) / 2;
		int y0 = mapTop + (128 - height) / 2;
		g.setClip(x0, y0, width, height);
		g.setColor(0xFFFFFF);
		g.fillRect(x0, y0, width, height);
	}

	/**
	 * Closing frame: black bars grow 15 pixels from each side and 8 from the top and bottom per
	 * frame, meeting at frame 8 (120 and 64).
	 */
	public void drawLevelFrame(Graphics g) {
		g.setClip(0, 0, windowWidth, windowHeight);
		g.setColor(0);
		g.fillRect(0, 0, windowWidth, 110);
		g.fillRect(0, mapTop + 128, windowWidth, windowHeight
				- (mapTop + 128));

		int width = 15 * frameCounter;
		int height = 8 * frameCounter;
		g.fillRect(0, mapTop, width, 128);
		g.fillRect(windowWidth - width, mapTop, width, 128);
		g.fillRect(0, mapTop, windowWidth, height);
		g.fillRect(0, mapTop + 128 - height, windowWidth, height);
	}

	/**
	 * Continue prompt. The left label pairs with soft key 6 (send) and the right one with key 7 in
	 * handleGameKeys.
	 */
	public void drawLoseScreen(Graphics g) {
		g.setClip(0, 0, windowWidth, windowHeight);
		g.setColor(0);
		g.fillRect(0, 0, windowWidth, windowHeight);

		loseBox.paint(g);

		g.setColor(0xffffff);
		g.drawString("C\u00f3", 0, windowHeight, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("Kh\u00f4ng", windowWidth, windowHeight, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Send-failed screen; soft key 6 leaves through the closing frame.
	 */
	public void drawSmsFailedScreen(Graphics g) {
		g.setClip(0, 0, windowWidth, windowHeight);
		g.setColor(0);
		g.fillRect(0, 0, windowWidth, windowHeight);

		smsErrorBox.paint(g);

		g.drawString("\u0110\u1ed3ng \u00fd", 0, windowHeight, Graphics.LEFT | Graphics.BOTTOM);
	}

	/**
	 * Shown after a successful send; soft key 6 resumes play.
	 */
	public void drawSmsSentScreen(Graphics g) {
		g.setClip(0, 0, windowWidth, windowHeight);
		g.setColor(0);
		g.fillRect(0, 0, windowWidth, windowHeight);

		g.setColor(0xffffff);
		g.drawString("\u0110a\u0309 g\u1eedi tin th\u00e0nh c\u00f4ng, xin m\u01a1\u0300i ba\u0323n ch\u01a1i ti\u00ea\u0301p.",
				windowWidth / 2, 30, Graphics.TOP | Graphics.HCENTER);

		g.drawString("\u0110\u1ed3ng \u00fd", 0, windowHeight, Graphics.LEFT | Graphics.BOTTOM);
	}

	/**
	 * Shown while the message is being sent (sub-state 15).
	 */
	public void drawLoadingScreen(Graphics g) {
		g.setClip(0, 0, windowWidth, windowHeight);
		g.setColor(0);
		g.fillRect(0, 0, windowWidth, windowHeight);

		g.setColor(0xffffff);

		g.drawString("\u0110ang t\u1ea3i, xin \u0111\u1ee3i..he..he..", windowWidth / 2, 30,
				Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Shown for sub-state 18; soft key 6 leaves through the closing frame.
	 */
	public void drawSmsErrorScreen(Graphics g) {
		g.setClip(0, 0, windowWidth, windowHeight);
		g.setColor(0);
		g.fillRect(0, 0, windowWidth, windowHeight);

		g.setColor(0xffffff);

		g.drawString("K\u1ebft n\u1ed1i l\u1ed7i, b\u1ea1n kh\u00f4ng nh\u1eadn \u0111\u01b0\u1ee3c.", windowWidth / 2, 30,
				Graphics.TOP | Graphics.HCENTER);

		g.drawString("\u0110\u1ed3ng \u00fd", 0, windowHeight, Graphics.LEFT | Graphics.BOTTOM);
	}

	/**
	 * image is replaced for types 1..7 and 15..17; only types 10..13 use the passed image. Frame 0
	 * draws nothing.
	 */
	public void drawActor(Graphics g, ScanState actor, Image image) {

		int cutX, cutY, destX, destY, indexX, indexY;
		short w, h;
		int row = 0;

		if (actor.frame == 0)
			return;

		indexX = indexY = h = w = 0;

		switch (actor.type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 15:
			indexX = indexY = 0;
			w = h = 32;
			// row here means frames per sheet row for the grid cell computed below.
			row = 10;
			image = playerImage;
			break;

		case 6:
		case 16:
			indexX = indexY = 0;
			w = h = 40;
			row = 8;
			image = boss1Image;
			break;

		case 7:
		case 17:
			indexX = indexY = 0;
			w = h = 48;
			row = 10;
			image = boss2Image;
			break;

		case 10:
			indexX = 0;
			indexY = 64;
			w = h = 16;
			row = 6;
			break;

		case 11:
			indexX = 0;
			indexY = 0;
			w = 32;
			h = 64;
			row = 7;
			break;

		case 12:
			indexX = 0;
			indexY = 104;
			w = 40;
			h = 32;
			row = 5;
			break;

		case 13:
			indexX = 0;
			indexY = 80;
			w = 63;
			h = 24;
			row = 2;
			break;

		default:
			break;
		}

		// skip when off screen
		if (actor.x + w < cameraX
				|| actor.x > cameraX + windowWidth) {
			return;
		}

		destX = actor.x - cameraX;
		destY = actor.y - cameraY;

		cutX = indexX;
		cutY = indexY;

		// Grid cell for the frame: type 10 frame 8, with 6 frames per row, takes x 16 × 1 = 16 and
		// y 64 + 16 × 1 = 80. Types with frame tables overwrite this below.
		cutX += w * ((actor.frame - 1) % row);
		cutY += h * ((actor.frame - 1) / row);

		row = actor.frame - 1;

		// frame tables override the grid position
		switch (actor.type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 15:
			if (actor.dir == 0) {
				destX += playerFrames[row][0];
				destY += playerFrames[row][1];
			} else {
				// Facing left mirrors the offset inside the 32-pixel cell: offset 4 and width 20
				// give 32 - 4 - 20 = 8. The off-screen test above used the cell size, not this
				// width.
				destX += 32 - playerFrames[row][0]
						- playerFrames[row][2];
				destY += playerFrames[row][1];
			}
			w = playerFrames[row][2];
			h = playerFrames[row][3];
			cutX = playerFrames[row][4];
			cutY = playerFrames[row][5];
			break;

		case 6:
		case 16:
			if (actor.dir == 0) {
				destX += boss1Frames[row][0];
				destY += boss1Frames[row][1];
			} else {
				destX += 40 - boss1Frames[row][0]
						- boss1Frames[row][2];
				destY += boss1Frames[row][1];
			}
			w = boss1Frames[row][2];
			h = boss1Frames[row][3];
			cutX = boss1Frames[row][4];
			cutY = boss1Frames[row][5];
			break;

		case 7:
		case 17:
			if (actor.dir == 0) {
				destX += boss2Frames[row][0];
				destY += boss2Frames[row][1];
			} else {
				destX += 48 - boss2Frames[row][0]
						- boss2Frames[row][2];
				destY += boss2Frames[row][1];
			}
			w = boss2Frames[row][2];
			h = boss2Frames[row][3];
			cutX = boss2Frames[row][4];
			cutY = boss2Frames[row][5];
			break;

		default:
			break;
		}

		if (actor.dir == 0) {
			drawClippedImage(g, image, destX, destY, w, h, cutX, cutY);
		} else {
			drawMirroredClipped(g, image, destX, destY, w, h, cutX, cutY);
		}
	}

	/**
	 * Draws the HUD over the play field: the player's energy bar, lives and score, then a bar for
	 * the enemy in player.targetSlot (1..3), if any. Types 5..7 get a named two-line boss bar.
	 * Types 1..4 and 15 and up get the small bar at 2 pixels per point, so 18 energy fills 36.
	 */
	void drawHud(Graphics g) {

		ScanState target = null;

		g.setClip(0, 0, windowWidth, windowHeight);
		g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		int hpFrameY = 67;
		int hpIconY = 82;

		// player hp bar
		g.setColor(0xFFFFFF);
		g.drawRect(2, hpFrameY, 111, 11);
		g.fillRect(4, hpFrameY + 2, player.energy * 3, 8);

		g.drawString("M\u1ea1ng", 4, hpIconY, 0);
		g.drawString("\u00d7", 62, hpIconY, 0);
		g.drawString("" + player.lives, 72, hpIconY, 0);

		g.drawString("\u0110i\u1ec3m" + player.score, windowWidth - 10, 280,
				Graphics.RIGHT | Graphics.TOP);

		// last enemy hit by the player
		switch (player.targetSlot) {
		case 1:
			target = enemy1;
			break;
		case 2:
			target = enemy2;
			break;
		case 3:
			target = enemy3;
			break;
		default:
			return;
		}

		if (target.type < 1 || target.type > 7
				&& target.type < 15)
			return;

		final int BOSS_BAR_Y = 245;
		if (target.type >= 5 && target.type <= 14) {
			g.drawRect(39, BOSS_BAR_Y, 198, 11);
			g.drawRect(39, BOSS_BAR_Y + 15, 198, 11);

			String name = null;

			if (target.type == 5) {
				name = "Th\u1ee7 l\u0129nh";
			} else if (target.type == 6) {
				name = "\u0110\u1ea1i ca";
			} else if (target.type == 7) {
				name = "V\u00f5 s\u01b0";
			}

			g.drawString(name, 1, BOSS_BAR_Y, 0);

			// boss hp spans two bars
			if (target.energy <= 65)
				g.fillRect(41, BOSS_BAR_Y + 2,
						target.energy * 3, 8);
			else {
				g.fillRect(41, BOSS_BAR_Y + 2, 195, 8);
				g.fillRect(41, BOSS_BAR_Y + 15 + 2,
						(target.energy - 65) * 3, 8);
			}

		} else {
			g.drawRect(124, hpFrameY, 111, 11);
			g.drawString("\u0110\u00e0n em", 234, hpIconY, Graphics.TOP | Graphics.RIGHT);
			g.fillRect(126, hpFrameY + 2, target.energy * 2, 8);
		}
	}

	/**
	 * Picks the screen for gameSubState; 3 and any unlisted sub-state draw nothing.
	 */
	public void drawState(Graphics g) {
		switch (gameSubState) {
		case 1:
		case 2:
		case 4:
			drawGame(g);
			break;
		case 10:
			drawBossTalk(g);
			break;
		case 11:
			drawFadeIn(g);
			break;
		case 12:
			drawLevelFrame(g);
			break;
		case 13:
			drawInfoScreen(g);
			break;
		case 14:
			drawLoseScreen(g);
			break;
		case 15:
			drawLoadingScreen(g);
			break;
		case 16:
			drawSmsSentScreen(g);
			break;
		case 17:
			drawSmsFailedScreen(g);
			break;
		case 18:
			drawSmsErrorScreen(g);
			break;
		default:
			break;
		}
	}

	public void drawPauseScreen(Graphics g) {
		g.setClip(0, 0, windowWidth, windowHeight);
		g.setColor(0);
		g.drawString("T\u1ea1m d\u1eebng", windowWidth / 2, windowHeight / 2,
				Graphics.HCENTER | Graphics.BOTTOM);
		g.setColor(0xffffff);
		g.drawString("Tr\u00ecnh \u0111\u01a1n", 0, windowHeight, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("Ch\u01a1i ti\u1ebfp", windowWidth, windowHeight, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Repaints only the strip from y 158 down, with the boss line in it.
	 */
	public void drawBossTalk(Graphics g) {
		g.setClip(0, 158, windowWidth, windowHeight - 158);
		g.setColor(0);
		g.fillRect(0, 158, windowWidth, windowHeight - 158);

		bossTalkBox.paint(g);
	}

	public void drawInfoScreen(Graphics g) {

		g.setClip(0, 0, windowWidth, windowHeight);
		g.setColor(0);
		g.fillRect(0, 0, windowWidth, windowHeight);

		infoBox.paint(g);
	}

	/**
	 * Draws one play frame back to front: black, map, go arrow, player, enemies, helpers from the
	 * effect sheet, then the HUD or the pause or lost text, and last the weapon effect. drawActor
	 * replaces the passed playerImage with the right sheet for boss types.
	 */
	public void drawGame(Graphics g) {
		g.setClip(0, 0, windowWidth, windowHeight);

		g.setColor(0);
		g.fillRect(0, 0, windowWidth, windowHeight);

		drawMap(g);

		// "go" arrow when the wave is cleared
		if (spawnTimer > 50 && spawnTimer <= 100 && enemyBudget == 3) {
			drawClippedImage(g, effectImage, cursorX, 150, 32,
					11, 128, 95);
		}

		drawActor(g, player, playerImage);

		if (enemy1.type != 0) {
			drawActor(g, enemy1, playerImage);
		}

		if (enemy2.type != 0) {
			drawActor(g, enemy2, playerImage);
		}

		if (enemy3.type != 0) {
			drawActor(g, enemy3, playerImage);
		}

		if (ally1.type != 0) {
			drawActor(g, ally1, effectImage);
		}

		if (ally2.type != 0) {
			drawActor(g, ally2, effectImage);
		}

		if (ally3.type != 0) {
			drawActor(g, ally3, effectImage);
		}

		if (gameSubState == 1) {
			drawHud(g);
			g.setColor(0xFFFFFF);
			g.drawString("T\u1ea1m d\u1eebng", 0, windowHeight - 4,
					Graphics.LEFT | Graphics.BOTTOM);
		} else if (gameSubState == 2) {
			g.setClip(0, 0, windowWidth, windowHeight);
			g.setColor(0xFFFFFF);
			g.drawString("T\u1ea1m d\u1eebng", windowWidth / 2, 240, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Tr\u00ecnh \u0111\u01a1n", 0, windowHeight - 4, Graphics.LEFT
					| Graphics.BOTTOM);
			g.drawString("Ch\u01a1i ti\u1ebfp", windowWidth, windowHeight - 4, Graphics.RIGHT
					| Graphics.BOTTOM);
		} else if (gameSubState == 4) {
			g.setClip(0, 0, windowWidth, windowHeight);
			g.setColor(0xFFFFFF);
			g.drawString("Thua cu\u1ed9c", windowWidth / 2, 240, Graphics.TOP | Graphics.HCENTER);
		}

		// weapon effect
		if (player.frame > 0 && player.frame < 56
				|| player.frame == 75) {
			// The effect cycles through three 32-pixel cells at x 94, 126 and 158 of row 64, each
			// held for 2 ticks.
			drawClippedImage(g, effectImage, effectX, groundLevel + 24,
					32, 16, 94 + 32 * ((animTick >> 1) % 3), 64);
		}
	}

	/**
	 * Reads a short count, then a flag short per entry. A flag of 1 is followed by six shorts; any
	 * other value leaves the entry null and reads nothing more. readShort is big-endian. On any
	 * failure it prints the error and returns what was built so far, which may be null.
	 */
	public short[][] loadShortArray(String fileName) {
		short[][] newShortArray = null;
		try {
			InputStream is = this.getClass().getResourceAsStream(fileName);
			DataInputStream dis = new DataInputStream(is);
			short length1 = dis.readShort();
			newShortArray = new short[length1][];
			for (int i = 0; i < length1; i++) {
				// 1 marks a present entry of six shorts
				if (dis.readShort() == 1) {
					short temp[] = new short[6];
					for (int j = 0; j < 6; j++) {
						temp[j] = dis.readShort();
					}
					newShortArray[i] = temp;
				}
			}
			dis.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newShortArray;
	}

	/**
	 * Adds to tileList every 16-pixel map cell covered by a width-by-height box moving from (x1,
	 * y1) to (x2, y2), shifted by viewOffset and 30. The loops run one cell past each count: x1
	 * 216, x2 232 and width 16 give begin 1, count 3, and cells 1..4.
	 */
	private void collectVisibleTiles(int x1, int y1, int x2, int y2,
			int width, int height) {
		x1 = x1 - viewOffset;
		x2 = x2 - viewOffset;

		y1 = y1 - 30;
		y2 = y2 - 30;

		int beginX;
		int endX;
		if (x1 > x2) {
			beginX = x2;
			endX = x1 + width;
		} else {
			beginX = x1;
			endX = x2 + width;
		}

		int beginY;
		int endY;
		if (y1 > y2) {
			beginY = y2;
			endY = y1 + height;
		} else {
			beginY = y1;
			endY = y2 + height;
		}

		int absBeginX = beginX / 16;
		int absCountX = (endX - beginX) / 16 + 1;
		int absBeginY = beginY / 16;
		int absCountY = (endY - beginY) / 16 + 1;

		byte cellX, cellY;
		for (byte i = 0; i <= absCountY; i++) {
			for (byte j = 0; j <= absCountX; j++) {
				cellX = (byte) (absBeginX + j);
				cellY = (byte) (absBeginY + i);

				if (cellX < mapWidth && cellY < mapHeight) {
					BytePair pair = new BytePair(cellX, cellY);

					if (!this.containsTile(pair)) {
						tileList.addElement(pair);
					}
				}
			}
		}
	}

	/**
	 * Linear search, so each check takes time proportional to the list length.
	 */
	public boolean containsTile(BytePair tile) {
		Enumeration e = tileList.elements();
		while (e.hasMoreElements()) {
			BytePair pair = (BytePair) e.nextElement();
			if (pair.isSameAs(tile)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Heap in use after a collection, in kilobytes.
	 */
	public static long usedMemoryKb() {
		System.gc();

		return (Runtime.getRuntime().totalMemory() - Runtime.getRuntime()
				.freeMemory()) / 1024L;
	}

	public static long totalMemoryKb() {
		System.gc();

		return Runtime.getRuntime().totalMemory() / 1024L;
	}

	/**
	 * Shows the sending screen (15), then hands the number and code to smsSender.
	 */
	public void sendSms() {
		gameSubState = 15;
		smsSender.send(smsNumber, smsCode, null);
	}

	/**
	 * Maps a send result to a screen: 0 to sent (16), 1 to the error screen (18), and -1 and 2 to
	 * failed (17). Other codes leave the sub-state as it is, and every result repaints.
	 */
	public void handleSmsResult(int result) {
		switch (result) {
		case -1:
			gameSubState = 17;
			System.out.println("send SEND_NOREC");
			break;
		case 0:
			gameSubState = 16;
			System.out.println("send SEND_SUCCESS");
			break;
		case 1:
			gameSubState = 18;
			System.out.println("send SEND_USERCANCLE");
			break;
		case 2:
			gameSubState = 17;
			System.out.println("send SEND_FAIL");
			break;
		default:
			break;
		}

		System.out.println("send finish");

		repaintNow();
	}

}
