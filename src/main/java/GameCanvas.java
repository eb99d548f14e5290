/*
 * Runs a side-scrolling game for levels 0 to 8 on its own thread. run() makes one tick about every
 * 75 ms: it steps a small state machine, calls updatePlayer, updateEnemies and updateProjectile,
 * moves the camera, then repaints through Main.canvas, which calls paint. Each level has its own
 * rules and units, so nearly every method branches on levelId, with 1, 3, 7 and 8 sharing one set,
 * 2 and 6 another, and 0, 4 and 5 each on their own. loadLevelData fills the shared public fields
 * from a level resource (level 5 uses constants), and the update and paint methods read and change
 * them. Key handlers mostly set held-key flags that the update methods consume. A level starts
 * with loadLevel and shows an intro; after a death it restarts from the last checkpoint reached,
 * if any.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas implements Runnable {

	/**
	 * Values of state. run() moves INTRO to GAME after 80 ticks and GAME to DEAD or COMPLETED.
	 * COMPLETED goes to the next level's INTRO, or to WIN after level 8. A key press in WIN gives
	 * CREDITS, which run() ends by calling Main.menu.show(0).
	 */
	private static final int STATE_INTRO = 0;
	private static final int STATE_GAME = 1;
	private static final int STATE_DEAD = 2;
	private static final int STATE_COMPLETED = 3;
	private static final int STATE_WIN = 4;
	private static final int STATE_CREDITS = 5;
	/**
	 * Values of playerState. BOUNCE is set only in level 0, for movement inside a pit, and while
	 * it lasts playerSegment holds a pit index rather than a floor segment.
	 */
	private static final int PLAYER_GROUND = 0;
	private static final int PLAYER_JUMP = 1;
	private static final int PLAYER_BOUNCE = 2;

	public Image tiles;
	public Image playerSprite;
	/**
	 * Indexed by enemyType in levels 1 to 8. Level 0 uses entry 0 for both its walkers and their
	 * shots, and levels 2, 4 and 6 also draw their boss from entry 2.
	 */
	public Image[] enemySprites;
	public Image backdrop;
	public Image playerLeftSprite;
	public Image dogSprite;
	public Image bombSprite;
	public Image saveSprite;
	public Image playerBackSprite;
	public Image borderImage;
	public Image handImage;
	public Image finalImage;
	public Thread gameThread;
	/**
	 * One of the STATE_ constants. It is separate from Main.canvas.state, which run() polls to
	 * decide whether to tick at all.
	 */
	public int state;
	/**
	 * Both are picked at random from 0 to 3 on each level load. paint shows
	 * Main.texts[introTextIndex] in the intro box and Main.texts[deathTextIndex + 4] after a
	 * death.
	 */
	public int introTextIndex;
	public int deathTextIndex;
	/**
	 * Left and top of the view in level pixels. In levels 2 and 6 cameraX is instead the distance
	 * travelled, with the vehicle drawn at a fixed screen x. In level 5 it follows the vehicle or
	 * the thrown object.
	 */
	public int cameraX;
	public int cameraY;
	/**
	 * Recomputed on each tick; cameraX eases toward it rather than jumping to it.
	 */
	public int targetCameraX;
	/**
	 * Starts at -1, but the constructor sets 1 at once and loadLevel replaces that with the chosen
	 * level.
	 */
	public int levelId = -1;
	/**
	 * Level 0 only: the width in 26-pixel columns. The columns sit between two 13-pixel edge
	 * strips, so levelWidth is 26 + 26 * mapColumns.
	 */
	public int mapColumns;
	/**
	 * Level 0 only: the number of floor segments stacked from top to bottom, which is also the
	 * length of columnHeights.
	 */
	public int mapRows;
	/**
	 * Level 0: for each segment, the number of 26-pixel wall tiles above its floor. The floor of
	 * segment k lies at -13 plus the sum of 26 + 26 * columnHeights[m] for m from 0 to k. With
	 * heights {2, 1}, segment 0's floor is at 65 and segment 1's at 117.
	 */
	public int[] columnHeights;
	/**
	 * Levels 1, 3, 7 and 8: platform i covers 13-pixel cells from platformStartCol[i] up to, but
	 * not including, platformStartCol[i] + platformLength[i]. Its surface is at y = platformRow[i]
	 * * 13. The file gives start and length in 26-pixel units, which loadLevelData doubles.
	 */
	public int[] platformStartCol;
	public int[] platformRow;
	public int[] platformLength;
	public int levelWidth;
	public int levelHeight;
	/**
	 * Level 0: pit j is a shaft in column pitColumn[j]. Its top is at pitTopY[j], the floor of
	 * segment pitSegment[j] - 1. Its bottom is at pitTopY[j] + (columnHeights[pitSegment[j]] + 1)
	 * * 26, the floor of segment pitSegment[j].
	 */
	public int[] pitColumn;
	public int[] pitSegment;
	public int[] pitTopY;
	public int playerX;
	/**
	 * Level 0: the floor segment stood on, or the pit index while in BOUNCE. Levels 1, 3, 7 and 8:
	 * the platform index stood on, which equals the platform count if no platform matched the
	 * start position.
	 */
	public int playerSegment;
	/**
	 * The player's feet. Levels 0, 1, 3, 7 and 8 use level y growing downward. Levels 2 and 6 use
	 * an offset from the road, 0 on the ground and negative in the air. Level 4 uses height above
	 * the ground, positive in the air.
	 */
	public int playerY;
	public int animTick;
	/**
	 * Horizontal speed in pixels per tick: -7 to 7 in the walking levels and 0 to 4 in level 5. In
	 * levels 2 and 6 it is in tenths of a pixel, cruising at 40.
	 */
	public int velocityX;
	public int playerState;
	public int jumpSpeed;
	/**
	 * The exit. Level 0 compares it with playerX / 26 and playerSegment. Levels 1, 3, 7 and 8 need
	 * both 13-pixel cell coordinates within 1 of it.
	 */
	public int goalColumn;
	public int goalRow;
	/**
	 * playerX at the previous camera update. The camera first moves by the player's own step and
	 * only then eases toward its lead point.
	 */
	public int lastPlayerX;
	/**
	 * Levels 1, 3, 7 and 8: a companion follows the player through a 100-entry ring of recorded
	 * positions. trackX is its x, trackVelocity its speed, trackIndex the ring entry it heads for
	 * and trackHead the next slot to write. Its y is taken directly from trackYs[trackIndex].
	 */
	public int trackX;
	public int trackVelocity;
	/**
	 * playerState at each recorded position. The companion walks smoothly toward ground entries
	 * and snaps straight to jump entries.
	 */
	public int[] trackStates;
	public int trackFrame;
	public int trackIndex;
	public int trackHead;
	public int[] trackXs;
	public int[] trackYs;
	public boolean facingLeft;
	public boolean trackFacingLeft;
	/**
	 * Level 0, inside a pit: set once the player has moved sideways there. It turns off the
	 * climbing logic, switches to the walking animation and restores the camera lead.
	 */
	public boolean bouncing;
	/**
	 * Index of the last checkpoint reached, or -1. loadLevel resets it and restartLevel keeps it;
	 * loadLevelData then starts the player or camera at that checkpoint.
	 */
	public int checkpointIndex;
	/**
	 * Checkpoint positions in each level's own units. Level 0 uses pixels, with checkpointY a
	 * pixel y and checkpointSegment a floor. Levels 1, 3, 7 and 8 use 13-pixel cells, level 4 uses
	 * 26-pixel columns, and levels 2 and 6 use cameraX distances.
	 */
	public int[] checkpointX;
	public int[] checkpointY;
	public int[] checkpointSegment;
	/**
	 * Set to 0 when a checkpoint is reached, then counts to 30 while the save sprite animates and
	 * the notice shows. It is set to 30 on load so nothing shows at the start. paint advances it
	 * in levels 0, 1, 3, 4, 7 and 8, and updatePlayer does so in levels 2 and 6.
	 */
	public int checkpointTimer;
	public int bossX;
	public int bossY;
	/**
	 * In the level 1 group, a cycle of 0 to 2: the boss steers only on 0, and the value picks its
	 * overlay piece. In level 4, it counts ticks spent on screen before firing.
	 */
	public int bossPhase;
	public int bossVelX;
	public int bossVelY;
	/**
	 * Countdown to the next bomb. In levels 1, 3, 7 and 8 a bomb drops at 30 and the timer resets
	 * to 150 at 0. In levels 2 and 6 a bomb drops at 0 and the timer resets to 100.
	 */
	public int bossTimer;
	/**
	 * Ticks left after the player's shot hit the boss. While it is positive, the boss drifts
	 * instead of chasing or bombing, and is drawn with a shield.
	 */
	public int shieldTimer;
	/**
	 * Level 4: columns, in 26-pixel units, where the boss waits in turn. waypointIndex is the
	 * current one, and bossX becomes -100 once all are used.
	 */
	public int[] waypointColumns;
	public int waypointIndex;
	public int bulletX;
	public int bulletY;
	public int bulletVelX;
	public int bulletVelY;
	/**
	 * Shots available in levels 1, 3, 7 and 8. Collecting type 1 items raises it, and
	 * loadLevelData does not reset it.
	 */
	public int ammo;
	public boolean shotActive;
	public int[] enemyX;
	public int[] enemyY;
	public int[] enemyDir;
	public int[] enemyFrame;
	/**
	 * Patrol bounds in level pixels. In levels 2 and 6, enemyMaxX instead holds each enemy's
	 * resting y.
	 */
	public int[] enemyMinX;
	public int[] enemyMaxX;
	/**
	 * Level 0: ticks an enemy stays still after firing.
	 */
	public int[] enemyHitTimer;
	public int[] enemyType;
	public int[] enemyWidths;
	public int[] enemyHeights;
	/**
	 * Levels 1, 3, 7 and 8, per enemy type: the animation count at which enemyFrame loops back to
	 * 3. A value of 1 skips that step.
	 */
	public int[] enemyFrameCount;
	// {x, y, width, height, offsetX, offsetY} in the tile image, used by level 0 for items
	public int[][] itemFrames = new int[][] {
			{ 39, 0, 13, 26, 0, 0 }, { 52, 0, 26, 39, 0, 0 },
			{ 78, 0, 26, 26, 0, 0 }, { 78, 26, 26, 26, 0, 0 },
			{ 78, 52, 26, 26, 0, 0 }, { 26, 78, 39, 26, 0, 0 },
			{ 26, 78, 39, 26, 0, 0 }, { 65, 78, 26, 39, 0, 13 },
			{ 52, 39, 26, 39, 0, 13 },
			{ 26, 26, 26, 52, 0, 26 } };
	/**
	 * Same layout as itemFrames, used by levels 1, 3, 7 and 8 with positions in 13-pixel units.
	 */
	public int[][] flyerFrames = new int[][] {
			{ 0, 26, 50, 83, 0, 70 },
			{ 52, 0, 13, 15, 0, 1 },
			{ 78, 0, 39, 52, 26, 39 },
			{ 78, 52, 26, 13, 13, 0 },
			{ 78, 65, 13, 13, 6, 0 },
			{ 78, 78, 26, 39, 13, 26 },
			{ 91, 65, 13, 13, 6, 0 },
			{ 104, 78, 13, 39, -13, 26 } };
	/**
	 * Used by levels 2 and 6, and once by level 4 for a size. Rows 0 to 3 are wheel frames with
	 * six values, like itemFrames. Rows 4 to 7 have five values, {x, y, width, height, dy}, and
	 * are drawn with their bottom at half the screen height plus dy.
	 */
	public int[][] vehicleFrames = new int[][] {
			{ 36, 40, 12, 16, 0, 12 }, { 60, 44, 16, 12, 0, 0 },
			{ 48, 44, 12, 16, 8, 0 }, { 60, 56, 16, 12, 12, 8 },
			{ 0, 24, 48, 16, 8 },
			{ 76, 0, 20, 32, 0 },
			{ 48, 24, 28, 20, 24 }, { 76, 32, 20, 32, 24 } };
	/**
	 * Same layout as itemFrames, used by level 4 for items, floor and ceiling.
	 */
	public int[][] level4Frames = new int[][] {
			{ 48, 26, 16, 28, 5, 0 },
			{ 44, 0, 26, 13, 0, 0 },
			{ 44, 13, 26, 13, 0, 0 },
			{ 0, 0, 16, 48, 0, -22 },
			{ 0, 48, 48, 20, 0, 6 },
			{ 16, 0, 28, 24, -1, 1 },
			{ 16, 24, 28, 20, 0, 6 },
			{ 0, 68, 24, 28, 0, 0 },
			{ 24, 68, 28, 20, 0, 0 },
			{ 70, 0, 13, 40, 0, -14 },
			{ 64, 40, 16, 4, 8, 0 },
			{ 64, 44, 16, 4, 8, 0 },
			{ 52, 68, 12, 28, 0, 0 },
			{ 64, 48, 12, 24, 0, 0 },
			{ 64, 72, 12, 24, 0, 0 },
			{ 83, 0, 13, 52, 0, 0 } };
	/**
	 * Item picture or kind, per level. Levels 1, 3, 7 and 8 mark a collected item with -1, which
	 * paint skips.
	 */
	public int[] itemType;
	public int[] itemX;
	public int[] itemY;
	/**
	 * The single projectile shared by all levels: an enemy shot or bomb, or the level 5 throw.
	 * Level 4 keeps its position in tenths of a pixel, and levels 2 and 6 keep its speed in
	 * tenths.
	 */
	public int hitX;
	public int hitY;
	public int hitVelX;
	/**
	 * Level 1 group: 0 while a bomb falls, then 1 to 7 while it explodes. Level 4: ticks since
	 * firing.
	 */
	public int hitFrame;
	public int hitVelY;
	/**
	 * Ticks spent in the current state. The intro uses 60 (load) and 80 (play). A death uses 10
	 * (sound), 25 (notice) and 50 (restart). Completion uses 60.
	 */
	public int stateTimer;
	/**
	 * Level 5: the weaponTable row, 0 to 4, stepped by DOWN and UP.
	 */
	public int chargeLevel;
	/**
	 * Level 5: launch strength from 1 to 20, stepped by LEFT and RIGHT. It scales the weaponTable
	 * speeds by strength / 5.
	 */
	public int strength;
	/**
	 * Level 5: cloud x positions and their per-tick speeds, which are at least 1 after each
	 * update.
	 */
	public int[] cloudX;
	public int[] cloudSpeed;
	// {horizontal, vertical} launch speed per charge level
	public int[][] weaponTable = {
			{ 15, 1 },
			{ 15, 4 },
			{ 14, 6 },
			{ 12, 9 },
			{ 11, 11 }
	};
	/**
	 * True while hitX and hitY describe a live projectile; updateProjectile returns at once when
	 * it is false.
	 */
	public boolean hitVisible;
	/**
	 * Level 0: the shot struck a level end or the shield. paint draws it once in its impact cell,
	 * then clears hitVisible.
	 */
	public boolean hitDone;
	/**
	 * Key flags set by keyPressed and cleared by keyReleased. Several update branches also clear
	 * them, so an action happens once per press.
	 */
	public boolean rightHeld;
	public boolean leftHeld;
	public boolean downHeld;
	public boolean jumpHeld;
	public boolean fireHeld;
	/**
	 * Pixel width of Main.texts[23] in the canvas font, used to size every notice box.
	 */
	public int hudWidth;

	/**
	 * Measures the notice width and starts the game thread at once. run() idles until
	 * Main.canvas.state is 2, so loadLevel can be called afterwards.
	 */
	public GameCanvas() {
		levelId = 1;
		hudWidth = Main.canvas.font.stringWidth(Main.texts[23]);
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Sets the canvas state that run() waits for, so ticking resumes from whatever state the
	 * fields hold.
	 */
	public static void resumeGame() {
		Main.canvas.state = 2;
	}

	/**
	 * Starts a level from its beginning. It loads the intro frame images and has Main.menu wrap
	 * the level text to the screen width minus 10. It then enters INTRO with stateTimer 0, so
	 * run() shows the text for 60 ticks before loading data and images. Setting checkpointIndex to
	 * -1 makes loadLevelData use the start position from the file.
	 */
	public final void loadLevel(int level) {
		try {
			borderImage = Image.createImage("/img/border.png");
			handImage = Image.createImage("/img/hand.png");
		} catch (Exception e) {
		}
		levelId = level;

		// formatting text
		Main.menu.loadText("/text/level" + level + ".txt", Main.canvas.width - 10);

		// run() ticks only while the canvas state is 2.
		Main.canvas.state = 2;
		state = STATE_INTRO;
		stateTimer = 0;
		checkpointIndex = -1;
	}

	/**
	 * Used after a death. It reloads data, keeping checkpointIndex, but keeps the images already
	 * loaded. stateTimer 60 skips the text screen: run() draws the level under the intro box for
	 * 20 ticks and then plays.
	 */
	private void restartLevel() {
		state = STATE_INTRO;
		loadLevelData();
		stateTimer = 60;
	}

	// load the level images - every time a level is restarted
	private void loadLevelImages() {
		try {
			tiles = null;
			backdrop = null;
			playerSprite = null;
			playerLeftSprite = null;
			playerBackSprite = null;
			saveSprite = null;
			dogSprite = null;
			bombSprite = null;
			// Tile sheet by level: level 0 uses level0, levels 2 and 6 share level2, levels 4 and
			// 5 use level3 and level4, and the rest use level1.
			int tileSet = 1;
			if (levelId == 0) {
				tileSet = 0;
			} else if (levelId == 2 || levelId == 6) {
				tileSet = 2;
			} else if (levelId == 4 || levelId == 5) {
				tileSet = levelId - 1;
			}
			tiles = Image.createImage("/img/level" + tileSet + ".png");
			// Which sheet goes into each player field depends on the level, and paint reads them
			// with the same split.
			if (levelId <= 1 || levelId == 3 || levelId == 7 || levelId == 8) {
				playerSprite = Image.createImage("/img/player0.png");
			} else if (levelId == 4) {
				playerSprite = Image.createImage("/img/player1.png");
				playerLeftSprite = Image.createImage("/img/player3.png");
			}
			if (levelId == 1 || levelId == 3 || levelId == 7 || levelId == 8) {
				playerBackSprite = Image.createImage("/img/player3.png");
			}
			saveSprite = Image.createImage("/img/save.png");

			// Level 5 loads no enemy sheets. Its branch loads its own backdrop and replaces
			// playerSprite with the sheet paint uses for the thrown object.
			enemySprites = null;

			if (levelId == 0) {
				enemySprites = new Image[1];
				enemySprites[0] = Image.createImage("/img/enemy0.png");
			} else if (levelId == 1 || levelId == 3 || levelId == 7
					|| levelId == 8) {
				backdrop = Image.createImage(levelId == 3 || levelId == 8 ? "/img/back4.png"
						: "/img/back0.png");
				dogSprite = Image.createImage("/img/dog.png");
				enemySprites = new Image[5];
				enemySprites[0] = Image.createImage("/img/enemy1.png");
				enemySprites[1] = Image.createImage("/img/enemy2.png");
				enemySprites[2] = Image.createImage("/img/enemy3.png");
				enemySprites[3] = Image.createImage("/img/enemy10.png");
				enemySprites[4] = Image.createImage("/img/enemy11.png");
				bombSprite = Image.createImage("/img/bomb.png");

				// Cell sizes per enemy type in its sheet; paint and the contact tests both use
				// them.
				enemyWidths = null;
				enemyWidths = new int[5];
				enemyWidths[0] = 20;
				enemyWidths[1] = 26;
				enemyWidths[2] = 19;
				enemyWidths[3] = 20;
				enemyWidths[4] = 26;

				enemyHeights = null;
				enemyHeights = new int[5];
				enemyHeights[0] = 25;
				enemyHeights[1] = 14;
				enemyHeights[2] = 13;
				enemyHeights[3] = 18;
				enemyHeights[4] = 34;

				enemyFrameCount = null;
				enemyFrameCount = new int[5];
				enemyFrameCount[0] = 12;
				enemyFrameCount[1] = 1;
				enemyFrameCount[2] = 12;
				enemyFrameCount[3] = 2;
				enemyFrameCount[4] = 1;

				playerLeftSprite = Image.createImage("/img/player1.png");
			} else if (levelId == 2 || levelId == 6) {
				backdrop = Image.createImage("/img/back1.png");
				enemySprites = new Image[3];
				enemySprites[0] = Image.createImage("/img/enemy4.png");
				enemySprites[1] = Image.createImage("/img/enemy5.png");
				enemySprites[2] = Image.createImage("/img/enemy6.png");
				bombSprite = Image.createImage("/img/bomb.png");
			} else if (levelId == 4) {
				backdrop = Image.createImage("/img/back2.png");
				enemySprites = new Image[3];
				enemySprites[0] = Image.createImage("/img/enemy7.png");
				enemySprites[1] = Image.createImage("/img/enemy8.png");
				enemySprites[2] = Image.createImage("/img/enemy9.png");
				enemyWidths = null;
				enemyWidths = new int[3];
				enemyWidths[0] = 13;
				enemyWidths[1] = 10;
				enemyWidths[2] = 12;
				enemyHeights = null;
				enemyHeights = new int[3];
				enemyHeights[0] = 10;
				enemyHeights[1] = 21;
				enemyHeights[2] = 28;
			} else if (levelId == 5) {
				backdrop = Image.createImage("/img/back3.png");
				playerSprite = Image.createImage("/img/player2.png");
			}
		} catch (Exception e) {
		}
	}

	// load the level data - every time a level is restarted
	private void loadLevelData() {
		// One Random serves the two text picks and, in level 5, the starting cloud positions.
		Random r = new Random();
		introTextIndex = Math.abs(r.nextInt()) % 4;
		deathTextIndex = Math.abs(r.nextInt()) % 4;

		checkpointTimer = 30;
		// Clearing the key flags stops a key held during the death from acting on the new attempt.
		leftHeld = false;
		rightHeld = false;
		downHeld = false;
		jumpHeld = false;
		fireHeld = false;

		// Level 5 has no data file; f stays null and its branch sets everything from constants.
		InputStream f = null;
		try {
			if (levelId != 5) {
				f = getClass().getResourceAsStream(
						"/levels/level" + levelId + ".dat");
			}

			// Level 0 format: each group after the size bytes is preceded by three skipped bytes,
			// then a count and its records. Each value is one unsigned byte from read().
			if (levelId == 0) {
				f.skip(3);
				mapColumns = f.read();
				// Two 13-pixel edges plus the columns: 20 columns give 546 pixels.
				levelWidth = 26 + mapColumns * 26;
				mapRows = f.read();
				columnHeights = null;
				columnHeights = new int[mapRows];
				// The height counts one 26-pixel floor per segment plus each segment's wall tiles.
				levelHeight = 26 * mapRows;
				for (int i = 0; i < mapRows; i++) {
					columnHeights[i] = f.read();
					levelHeight += 26 * columnHeights[i];
				}
				pitColumn = null;
				pitSegment = null;
				pitTopY = null;
				f.skip(3);
				int i = f.read();
				pitColumn = new int[i];
				pitSegment = new int[i];
				pitTopY = new int[i];
				for (int j = 0; j < i; j++) {
					pitColumn[j] = f.read();
					pitSegment[j] = f.read();
					// Sums to the floor y of segment pitSegment[j] - 1: the first term is segment
					// 0's floor, and each later segment before the pit's adds 26 + 26 * its
					// height. With heights {2, 1}, a pit in segment 1 gets 65, and its bottom is
					// 65 + 2 * 26 = 117, the floor of segment 1.
					int y = 13 + 26 * columnHeights[0];
					for (int k = 1; k < mapRows && k != pitSegment[j]; k++) {
						y += 26 + 26 * columnHeights[k];
					}
					pitTopY[j] = y;
				}
				f.skip(3);
				checkpointX = null;
				checkpointY = null;
				checkpointSegment = null;
				int j = f.read();
				checkpointX = new int[j];
				checkpointY = new int[j];
				checkpointSegment = new int[j];
				for (int k = 0; k < j; k++) {
					// Checkpoint x is the left edge of its column. The y loop finds the floor of
					// its segment, and the stored y is 13 pixels above it.
					checkpointX[k] = f.read() * 26;
					checkpointSegment[k] = f.read();
					int y = -13;
					for (int m = 0; m < mapRows; m++) {
						y += 26 + 26 * columnHeights[m];
						if (m == checkpointSegment[k]) {
							break;
						}
					}
					checkpointY[k] = y - 13;
				}
				// A restart from a checkpoint centres the player in the checkpoint's column. The
				// two start bytes are skipped so the later groups stay aligned.
				if (checkpointIndex >= 0) {
					playerX = checkpointX[checkpointIndex] + 13;
					playerSegment = checkpointSegment[checkpointIndex];
					f.skip(2);
				} else {
					// (2c + 1) * 26 / 2 is the centre of column c; column 3 gives 91.
					playerX = (2 * f.read() + 1) * 26 / 2;
					playerSegment = f.read();
				}
				// Same floor sum as for checkpoints, so the player stands on its segment's floor.
				int startY = -13;
				for (int k = 0; k < mapRows; k++) {
					startY += 26 + 26 * columnHeights[k];
					if (k == playerSegment) {
						break;
					}
				}
				playerY = startY;
				f.skip(3);
				j = f.read();
				enemyMinX = null;
				enemyMaxX = null;
				enemyY = null;
				enemyX = null;
				enemyFrame = null;
				enemyDir = null;
				enemyHitTimer = null;
				enemyMinX = new int[j];
				enemyMaxX = new int[j];
				enemyY = new int[j];
				enemyX = new int[j];
				enemyFrame = new int[j];
				enemyDir = new int[j];
				enemyHitTimer = new int[j];
				for (int k = 0; k < j; k++) {
					// Patrol ends sit at column centres. Each enemy starts at its left end, moving
					// right at 2 pixels per tick.
					enemyMinX[k] = (f.read() * 2 + 1) * 26 / 2;
					enemyMaxX[k] = (f.read() * 2 + 1) * 26 / 2;
					enemyX[k] = enemyMinX[k];
					int segment = f.read();
					int y = -13;
					for (int m = 0; m < mapRows; m++) {
						y += 26 + 26 * columnHeights[m];
						if (m == segment) {
							break;
						}
					}
					enemyY[k] = y;
					enemyDir[k] = 2;
					enemyFrame[k] = 0;
					enemyHitTimer[k] = 0;
				}
				f.skip(3);
				j = f.read();
				itemType = null;
				itemX = null;
				itemY = null;
				itemType = new int[j];
				itemX = new int[j];
				itemY = new int[j];
				for (int k = 0; k < j; k++) {
					itemType[k] = f.read();
					itemX[k] = f.read() * 26;
					// Item y is row * 26 + 13, matching the level's 13-pixel top margin.
					itemY[k] = f.read() * 26 + 13;
				}
				f.skip(3);
				goalColumn = f.read();
				goalRow = f.read();
			} else if (levelId == 1 || levelId == 3 || levelId == 7
					|| levelId == 8) {
				// Level 1 group format, with no skipped bytes: width, height, then counts each
				// followed by records. x values come in 26-pixel units and are scaled onto a
				// 13-pixel grid, so a width byte of 40 gives 1040 pixels.
				levelWidth = f.read() * 13 * 2; // columns wide
				levelHeight = f.read() * 13; // rows high
				platformStartCol = null;
				platformRow = null;
				platformLength = null;
				int i = f.read(); // platform count
				platformStartCol = new int[i];
				platformRow = new int[i];
				platformLength = new int[i];
				for (int j = 0; j < i; j++) {
					platformStartCol[j] = f.read() * 2;
					platformRow[j] = f.read();
					platformLength[j] = f.read() * 2;
				}
				i = f.read(); // enemy count
				enemyType = null;
				enemyMinX = null;
				enemyMaxX = null;
				enemyDir = null;
				enemyX = null;
				enemyY = null;
				enemyFrame = null;
				enemyType = new int[i];
				enemyX = new int[i];
				enemyMinX = new int[i];
				enemyMaxX = new int[i];
				enemyDir = new int[i];
				enemyY = new int[i];
				enemyFrame = new int[i];
				for (int j = 0; j < i; j++) {
					enemyType[j] = f.read();
					// Enemies patrol between points 6 pixels into 26-pixel columns (column 5 gives
					// 136) and stand on the bottom of their 13-pixel row.
					enemyMinX[j] = f.read() * 13 * 2 + 6;
					enemyX[j] = enemyMinX[j];
					enemyY[j] = (f.read() + 1) * 13;
					enemyMaxX[j] = f.read() * 13 * 2 + 6;
					// Only an enemy whose range runs rightward gets direction 1. Others keep 0,
					// which the sign flips in updateEnemies leave at 0, so they stand still.
					if (enemyMinX[j] < enemyMaxX[j]) {
						enemyDir[j] = 1;
					}
					enemyFrame[j] = 0;
				}
				i = f.read(); // item count
				itemType = null;
				itemX = null;
				itemY = null;
				itemType = new int[i];
				itemX = new int[i];
				itemY = new int[i];
				for (int j = 0; j < i; j++) {
					itemType[j] = f.read();
					// Items keep 13-pixel cell coordinates, which paint multiplies by 13.
					itemX[j] = f.read() * 2;
					itemY[j] = f.read();
				}
				// Checkpoint cells become pixels the same way as the start position. The two start
				// bytes are skipped to keep the stream aligned.
				if (checkpointIndex >= 0) {
					playerX = checkpointX[checkpointIndex] * 13 + 6;
					playerY = (checkpointY[checkpointIndex] + 1) * 13;
					f.skip(2);
				} else {
					playerX = f.read() * 13 * 2 + 6;
					playerY = (f.read() + 1) * 13;
				}
				// find the platform the player stands on
				for (playerSegment = 0; playerSegment < platformStartCol.length; playerSegment++) {
					// A platform matches only if its surface equals playerY exactly, so the start
					// row in the file must be one row above the platform's row.
					if (playerX >= platformStartCol[playerSegment] * 13
							&& playerX < 13 * (platformStartCol[playerSegment] + platformLength[playerSegment])
							&& playerY == platformRow[playerSegment] * 13) {
						break;
					}
				}
				trackXs = null;
				trackYs = null;
				trackStates = null;
				// The companion starts 26 pixels behind the player with one recorded entry;
				// trackHead 1 is the next free slot.
				trackXs = new int[100];
				trackYs = new int[100];
				trackStates = new int[100];
				// The boss starts at (150, 50). bossTimer runs down from 200, so the first bomb
				// drops when it reaches 30, about 170 ticks in.
				bossX = 150;
				bossTimer = 200;
				bossY = 50;
				bossVelX = 0;
				bossVelY = 0;
				bossPhase = 0;
				shieldTimer = 0;
				trackIndex = 0;
				trackHead = 1;
				trackXs[0] = playerX - 26;
				trackYs[0] = playerY;
				trackX = playerX - 26;
				trackFrame = 0;
				trackVelocity = 0;
				trackFacingLeft = false;
				trackStates[0] = PLAYER_GROUND;
				goalColumn = f.read() * 2;
				goalRow = f.read();
				checkpointX = null;
				checkpointY = null;
				i = f.read(); // checkpoint count
				checkpointX = new int[i];
				checkpointY = new int[i];
				for (int j = 0; j < i; j++) {
					checkpointX[j] = f.read() * 2;
					checkpointY[j] = f.read();
				}
				shotActive = false;
			} else if (levelId == 2 || levelId == 6) {
				// Levels 2 and 6 measure progress in cameraX, and a checkpoint restart resumes at
				// the checkpoint's distance. Positions here are in 40-pixel steps: a byte of 10
				// means 400 pixels.
				cameraX = checkpointIndex >= 0 ? checkpointX[checkpointIndex]
						: 0;
				velocityX = 0;
				int j = f.read();
				itemType = null;
				itemX = null;
				itemType = new int[j];
				itemX = new int[j];
				for (int k = 0; k < j; k++) {
					itemType[k] = f.read();
					// Item x stays a raw byte; paint and updateEnemies multiply it by 40.
					itemX[k] = f.read();
				}
				j = f.read();
				enemyType = null;
				enemyX = null;
				enemyY = null;
				enemyMaxX = null;
				enemyFrame = null;
				enemyType = new int[j];
				enemyX = new int[j];
				enemyY = new int[j];
				enemyMaxX = new int[j];
				enemyFrame = new int[j];
				for (int k = 0; k < j; k++) {
					enemyType[k] = f.read();
					enemyX[k] = f.read() * 4 * 10;
					enemyY[k] = f.read();
					// signed byte
					if (enemyY[k] >= 128) {
						enemyY[k] -= 256;
					}
					// The resting y is the byte times 8, relative to the road line. enemyMaxX
					// keeps it as the point the bobbing in updateEnemies returns to.
					enemyY[k] *= 8;
					enemyMaxX[k] = enemyY[k];
					enemyFrame[k] = 0;
				}
				// The boss starts 40 pixels in and a quarter screen down, moving 4 pixels per tick
				// (velocities here are in tenths).
				bossX = 40;
				bossY = Main.canvas.height / 4;
				bossVelX = 40;
				bossVelY = 0;
				bossTimer = 200;
				hitVisible = false;
				shieldTimer = 0;
				playerY = 0;
				j = f.read();
				checkpointX = null;
				checkpointX = new int[j];
				for (int k = 0; k < j; k++) {
					checkpointX[k] = f.read() * 4 * 10;
				}
				shotActive = false;
			} else if (levelId == 4) {
				// Level 4 restart: the checkpoint column becomes the column centre. A fresh start
				// is at x 52.
				playerX = (checkpointIndex >= 0) ? checkpointX[checkpointIndex]
						* 26 + 13 : 52;
				velocityX = 0;
				playerY = 0;
				levelWidth = f.read() * 26 * 2;
				int j = f.read();
				// On a restart, the waypoint bytes are skipped and the array from the first load
				// is kept. waypointIndex becomes the first waypoint beyond the player, so
				// waypoints already passed are not met again.
				if (checkpointIndex >= 0) {
					f.skip(j);
					for (waypointIndex = 0; waypointIndex < waypointColumns.length
							&& waypointColumns[waypointIndex] * 26 <= playerX; waypointIndex++) {
					}
				} else {
					waypointColumns = null;
					waypointColumns = new int[j];
					for (int k = 0; k < j; k++) {
						waypointColumns[k] = f.read() * 2;
					}
					waypointIndex = 0;
				}
				// -100 parks the boss left of the level once no waypoint is left.
				bossX = waypointIndex >= waypointColumns.length ? -100
						: waypointColumns[waypointIndex] * 26;
				j = f.read();
				enemyType = null;
				enemyX = null;
				enemyMinX = null;
				enemyY = null;
				enemyMaxX = null;
				enemyFrame = null;
				enemyDir = null;
				enemyType = new int[j];
				enemyX = new int[j];
				enemyMinX = new int[j];
				enemyY = new int[j];
				enemyMaxX = new int[j];
				enemyFrame = new int[j];
				enemyDir = new int[j];
				for (int k = 0; k < j; k++) {
					enemyType[k] = f.read();
					// Enemy x comes in 52-pixel units. enemyY keeps its raw row, which paint and
					// updateEnemies scale by 26.
					enemyMinX[k] = f.read() * 26 * 2;
					enemyY[k] = f.read();
					enemyMaxX[k] = f.read() * 26 * 2;
					enemyX[k] = enemyMinX[k];
					enemyDir[k] = 2;
					enemyFrame[k] = 0;
				}
				j = f.read();
				itemType = null;
				itemX = null;
				itemY = null;
				itemType = new int[j];
				itemX = new int[j];
				itemY = new int[j];
				for (int k = 0; k < j; k++) {
					itemType[k] = f.read();
					// Item y is a height above the ground in 26-pixel steps.
					itemX[k] = f.read() * 26 * 2;
					itemY[k] = f.read() * 26;
				}
				j = f.read();
				checkpointX = null;
				checkpointX = new int[j];
				for (int k = 0; k < j; k++) {
					// Checkpoints are in 26-pixel columns.
					checkpointX[k] = f.read() * 2;
				}
				bossPhase = 0;
				bossVelX = 0;
				hitVisible = false;
			} else if (levelId == 5) {
				// Level 5 reads no file. It sets charge 0 and strength 5, puts the target at x 400
				// moving 4 pixels per tick, and scatters five clouds over three screen widths
				// starting one width to the left.
				chargeLevel = 0;
				bossX = 400;
				bossVelX = 40;
				strength = 5;
				cloudX = null;
				cloudSpeed = null;
				cloudX = new int[5];
				cloudSpeed = new int[5];
				for (int k = 0; k < cloudX.length; k++) {
					cloudSpeed[k] = 4;
					cloudX[k] = Math.abs(r.nextInt()) % (Main.canvas.width * 3)
							- Main.canvas.width;
				}
				// playerX is not reset for level 5; the camera starts on its current value.
				cameraX = playerX;
			}
			// f is null for level 5, so only the other levels close it here.
			if (levelId != 5) {
				f.close();
			}
			// The starting camera uses the same lead as run(). For a 176-pixel screen and playerX
			// 500 in level 1 it gives 500 - 88 + 29 = 441, before clamping.
			if (levelId <= 1 || levelId == 3 || levelId == 4 || levelId == 7
					|| levelId == 8) {
				cameraX = playerX - Main.canvas.width / 2 + (levelId == 0 ? 13 : 0)
						+ Main.canvas.width / 6;
				cameraY = playerY - Main.canvas.height / 2 - 32; // 32 = player height
				clampCamera();
			}
		} catch (Exception e) {
			// A failed read closes the stream; the common resets below still run.
			try {
				if (f != null) {
					f.close();
				}
			} catch (Exception e2) {
			}
		}
		facingLeft = false;
		animTick = 0;
		lastPlayerX = playerX;
		// Levels 2, 4 and 6 set velocityX inside their branches.
		if (levelId <= 1 || levelId == 3 || levelId == 5 || levelId == 7
				|| levelId == 8) {
			velocityX = 0;
		}
		// Every level starts on the ground, with no jump speed and no live projectile.
		jumpSpeed = 0;
		playerState = PLAYER_GROUND;
		hitVisible = false;
	}

	/**
	 * Game loop of the thread the constructor starts. Each pass is one tick: it steps the state
	 * machine, updates, repaints synchronously and sleeps so a tick takes about 75 ms. Any
	 * exception is swallowed and the loop goes on. A continue skips the repaint and the sleep.
	 */
	public final void run() {
		while (true) {
			try {
				// Polls once a second while the canvas is in any other state, which pauses the
				// game without touching its fields.
				while (Main.canvas.state != 2) {
					Thread.sleep(1000);
				}
				long stopWatch = System.currentTimeMillis();
				// INTRO: the text screen lasts until stateTimer reaches 60. At 60 the level is
				// loaded, and paint then draws it under the intro box until 80.
				if (state == STATE_INTRO) {
					stateTimer++;
					if (stateTimer == 60) {
						// The intro images are released before the level's data and images are
						// loaded.
						borderImage = null;
						handImage = null;
						loadLevelData();
						loadLevelImages();
					}
					if (stateTimer > 80) {
						state = STATE_GAME;
						continue;
					}
				} else {
					// CREDITS releases the final picture and calls Main.menu.show(0) without
					// repainting.
					if (state == STATE_CREDITS) {
						finalImage = null;
						Main.menu.show(0);
						continue;
					}
					// the player still moves while falling after death
					if (state == STATE_GAME
							|| (state == STATE_DEAD && playerState == PLAYER_JUMP)
							|| ((levelId == 1 || levelId == 3 || levelId == 7 || levelId == 8)
									&& state == STATE_DEAD
									&& trackStates[trackIndex] == PLAYER_JUMP)
							|| (state == STATE_DEAD && levelId == 2)
							|| (state == STATE_DEAD && levelId == 6)
							|| (state == STATE_COMPLETED && levelId == 5)) {
						updatePlayer();
					}
					// Enemies stop in WIN, when the level's images have been released.
					if (state != STATE_WIN) {
						updateEnemies();
					}
					// updateProjectile returns at once when no projectile is live.
					updateProjectile();
					if (levelId <= 1 || levelId == 3 || levelId == 4
							|| levelId == 7 || levelId == 8) {
						// camera leads the player in the facing direction
						targetCameraX = playerX - Main.canvas.width / 2
								+ (levelId == 0 ? 13 : 0)
								+ ((levelId == 0 && playerState == PLAYER_BOUNCE && !bouncing) ? 0
										: Main.canvas.width / 6
												* (facingLeft ? -1 : 1));
						// The camera first moves with the player, then closes on the target by 4
						// pixels per tick while more than 4 away and by 1 after that. On a
						// 176-pixel screen, turning round moves the target 58 pixels, which the
						// camera covers in 16 ticks.
						cameraX += playerX - lastPlayerX;
						if (cameraX > targetCameraX + 4) {
							cameraX -= 4;
						} else if (cameraX < targetCameraX - 4) {
							cameraX += 4;
						} else if (cameraX > targetCameraX) {
							cameraX--;
						} else if (cameraX < targetCameraX) {
							cameraX++;
						}
						// Puts the player's top, 32 pixels above the feet, at mid-screen.
						cameraY = playerY - Main.canvas.height / 2 - 32;
						lastPlayerX = playerX;
						clampCamera();
					}
					// Completion test for each level, only while playing and standing. Level 0
					// needs the goal column and segment. The level 1 group needs the goal cell
					// within 1 both ways. Levels 2 and 6 need a distance over 6000, and level 4
					// needs to be within 52 pixels of the right end. Level 5 completes in
					// updateProjectile instead.
					if (state == STATE_GAME
							&& playerState == PLAYER_GROUND
							&& (levelId == 0 && playerX / 26 == goalColumn && playerSegment == goalRow
									|| (levelId == 1 || levelId == 3 || levelId == 7 || levelId == 8)
											&& Math.abs(playerX / 13 - goalColumn) < 2
											&& Math.abs(playerY / 13 - goalRow) < 2
									|| (levelId == 2 || levelId == 6) && cameraX > 6000
									|| levelId == 4 && playerX > levelWidth - 52)) {
						Main.sound.play(2);
						state = STATE_COMPLETED;
						stateTimer = 0;
						animTick = 0;
					} else if (state == STATE_COMPLETED) {
						// After 60 ticks of COMPLETED, levels below 8 unlock and load the next
						// level. Level 8 frees its images and shows the final picture.
						stateTimer++;
						if (stateTimer > 60) {
							if (levelId < 8) {
								// maxLevel is raised and saved only when the next level has not
								// been reached before.
								if (levelId + 1 > Main.menu.maxLevel) {
									Main.menu.maxLevel = levelId + 1;
									Main.menu.save();
								}
								loadLevel(levelId + 1);
								Main.sound.play(1);
								continue;
							}
							state = STATE_WIN;
							try {
								backdrop = null;
								tiles = null;
								playerSprite = null;
								playerLeftSprite = null;
								playerBackSprite = null;
								saveSprite = null;
								dogSprite = null;
								bombSprite = null;
								finalImage = Image.createImage("/img/final.png");
								Main.sound.play(4);
								continue;
							} catch (Exception e) {
								continue;
							}
						}
					}
					// The death countdown waits until the player stops falling, that is, until
					// playerState is not JUMP.
					if (state == STATE_DEAD && playerState != PLAYER_JUMP) {
						// At 10 ticks the death sound plays, with a 300 ms vibration if
						// Main.menu.options[1] is set; after 50 ticks the level restarts.
						if (stateTimer == 10) {
							Main.sound.play(3);
							if (Main.menu.options[1]) {
								Main.display.vibrate(300);
							}
						}
						stateTimer++;
						if (stateTimer > 50) {
							restartLevel();
							stateTimer = 60;
							continue;
						}
					}
				}
				Main.canvas.repaint();
				Main.canvas.serviceRepaints();
				// Sleeps for the rest of a 75 ms tick: 30 ms of work leaves 45 ms of sleep. Past
				// 65 ms of work it still sleeps 10 ms.
				long delay = System.currentTimeMillis() - stopWatch;
				if (75 - delay > 10) {
					Thread.sleep(75 - delay);
				} else {
					Thread.sleep(10);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sprites are cut from sheets by clipping to one cell and drawing the whole sheet offset by that
	 * cell's position, so the clip is reset before unclipped drawing.
	 */
	public final void paint(Graphics g) {
		// WIN shows only the final picture, centred.
		if (state == STATE_WIN) {
			g.drawImage(finalImage,
					(Main.canvas.width - finalImage.getWidth()) / 2,
					(Main.canvas.height - finalImage.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
			return;
		}
		g.setFont(Main.canvas.font);

		// intro
		if (state == STATE_INTRO && stateTimer < 60) {
			g.setColor(0);
			g.fillRect(0, 0, Main.canvas.width, Main.canvas.height);
			int y;
			// The intro frame is a band five sixths of the width tall, centred vertically. y is
			// the gap above it, clamped to 0 on short screens.
			y = (Main.canvas.height - Main.canvas.width * 5 / 6) / 2;
			if (y < 0) {
				y = 0;
			}
			// Two-tone lines inset 27 pixels from each corner, then four 27-pixel corners cut from
			// borderImage. The draw offsets choose which 27-pixel quarter of the sheet each clip
			// shows.
			g.setColor(153, 153, 153);
			g.drawLine(27, y + 1, Main.canvas.width - 27, y + 1);
			g.drawLine(1, y + 27, 1, Main.canvas.height - 27 - y);
			g.drawLine(27, Main.canvas.height - 2 - y, Main.canvas.width - 27, Main.canvas.height - 2
					- y);
			g.drawLine(Main.canvas.width - 2, y + 27, Main.canvas.width - 2, Main.canvas.height - 27
					- y);
			g.setColor(225, 225, 225);
			g.drawLine(27, y + 2, Main.canvas.width - 27, y + 2);
			g.drawLine(2, y + 27, 2, Main.canvas.height - 27 - y);
			g.drawLine(27, Main.canvas.height - 3 - y, Main.canvas.width - 27, Main.canvas.height - 3
					- y);
			g.drawLine(Main.canvas.width - 3, y + 27, Main.canvas.width - 3, Main.canvas.height - 27
					- y);
			g.setClip(0, y, 27, 27);
			g.drawImage(borderImage, 0, y, Graphics.TOP | Graphics.LEFT);
			g.setClip(Main.canvas.width - 27, y, 27, 27);
			g.drawImage(borderImage, Main.canvas.width - 27 * 2, y, Graphics.TOP | Graphics.LEFT);
			g.setClip(Main.canvas.width - 27, Main.canvas.height - 27 - y, 27, 27);
			g.drawImage(borderImage, Main.canvas.width - 27 * 2, Main.canvas.height - 27 * 2
					- y, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, Main.canvas.height - 27 - y, 27, 27);
			g.drawImage(borderImage, 0, Main.canvas.height - 27 * 2 - y,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, Main.canvas.width, Main.canvas.height);
			g.setColor(255, 255, 255);
			// Text lines from Main.menu, each centred horizontally (anchor 17 is TOP | HCENTER),
			// with the block centred vertically.
			for (int i = 0; i < Main.menu.textLines.size(); i++) {
				g.drawString((String) Main.menu.textLines.elementAt(i),
						Main.canvas.width / 2, (Main.canvas.height - Main.menu.textLines.size()
								* Main.canvas.font.getHeight()) / 2
								+ i
								* Main.canvas.font.getHeight(), 17);
			}
			// The hand sheet has three frames side by side. The clip shows one third at the
			// bottom-right corner, and the draw offset shifts every 4 ticks, showing the third,
			// second and first frame in turn.
			g.setClip(Main.canvas.width - (handImage.getWidth() / 3), Main.canvas.height
					- handImage.getHeight(), handImage.getWidth(),
					handImage.getHeight());
			g.drawImage(handImage, Main.canvas.width + (handImage.getWidth() / 3)
					* ((stateTimer / 4) % 3), Main.canvas.height, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		}
		if (levelId == 0) {
			// 26px tiles
			int col = (cameraX - 13) / 26;
			if (col < 0) {
				col = 0;
			}
			// draw background tiles
			int x = col * 26 + 13 - cameraX;
			// The do-while draws at least one column. Each column fills rows from the first
			// visible row to the screen bottom, and columns stop at mapColumns.
			do {
				int row = (cameraY - 13) / 26;
				if (row < 0) {
					row = 0;
				}
				int y = row * 26 + 13 - cameraY;
				do {
					g.setClip(x, y, 26, 26);
					g.drawImage(tiles, x, y, Graphics.TOP | Graphics.LEFT);
					y += 26;
				} while (y < Main.canvas.height);
				x += 26;
				col++;
			} while (x < Main.canvas.width && col < mapColumns);
			// draw edges
			if (cameraX < 13) {
				// Left edge strip: 13 pixels wide at x = -cameraX, taken from the sheet at x 26.
				int y = cameraY / 26 * 26 - cameraY;
				do {
					g.setClip(-cameraX, y, 13, 26);
					g.drawImage(tiles, -cameraX - 26, y, Graphics.TOP | Graphics.LEFT);
					y += 26;
				} while (y < Main.canvas.height);
			}
			// Right edge strip, also 13 pixels wide, just after the last column, taken from the
			// same sheet piece.
			if (cameraX > levelWidth - 13 - Main.canvas.width) {
				int y = cameraY / 26 * 26 - cameraY;
				do {
					g.setClip(13 + mapColumns * 26 - cameraX, y, 13, 26);
					g.drawImage(tiles, 13 + mapColumns * 26 - cameraX - 26, y,
							Graphics.TOP | Graphics.LEFT);
					y += 26;
				} while (y < Main.canvas.height);
			}

			// draw floors
			int floorY = -cameraY - 13;
			// The first floor row drawn is the top of the level, at world y -13, and each later
			// row is the floor of segment i. Rows are 33 pixels tall, from sheet y 52. There is no
			// bound on i: after all segments floorY equals levelHeight - cameraY, which stops the
			// loop as long as clampCamera keeps cameraY at most levelHeight minus the screen
			// height.
			for (int i = 0;; i++) {
				if (floorY >= -33) {
					int x0 = (cameraX - 13) / 26;
					x = x0 * 26 + 13 - cameraX;
					do {
						g.setClip(x, floorY, 26, 33);
						g.drawImage(tiles, x, floorY - 52, Graphics.TOP | Graphics.LEFT);
						x += 26;
						x0++;
					} while (x < Main.canvas.width && x0 < mapColumns);
				}
				floorY += 13;
				if (floorY >= Main.canvas.height) {
					break;
				}
				floorY += 13 + 26 * columnHeights[i];
				if (floorY >= Main.canvas.height) {
					break;
				}
			}
			// draw pits
			for (int i = 0; i < pitColumn.length; i++) {
				// A pit draws columnHeights + 1 tiles from its top down to the lower floor, and is
				// skipped when fully off screen.
				int y = pitTopY[i] - cameraY;
				if (y >= Main.canvas.height
						|| y < -26 * (columnHeights[pitSegment[i]] + 1)) {
					continue;
				}
				x = 13 + 26 * pitColumn[i] - cameraX;
				if (x >= Main.canvas.width || x <= -26) {
					continue;
				}
				for (int j = 0; j < columnHeights[pitSegment[i]] + 1; j++) {
					g.setClip(x, y, 26, 26);
					g.drawImage(tiles, x, y - 26, Graphics.TOP | Graphics.LEFT);
					y += 26;
				}
			}
			// draw items
			for (int i = 0; i < itemX.length; i++) {
				// Items use itemFrames offsets. Type 0 sits 6 pixels further right, in line with
				// its blocking box from itemX + 6 to itemX + 19 in updatePlayer().
				int x2 = itemX[i] - cameraX + 13 - itemFrames[itemType[i]][4];
				if (itemType[i] == 0) {
					x2 += 6;
				}
				int y2 = itemY[i] - cameraY - itemFrames[itemType[i]][5];
				if (x2 >= Main.canvas.width || y2 >= Main.canvas.height
						|| x2 < -itemFrames[itemType[i]][2]
						|| y2 < -itemFrames[itemType[i]][3]) {
					continue;
				}
				g.setClip(x2, y2, itemFrames[itemType[i]][2],
						itemFrames[itemType[i]][3]);
				g.drawImage(tiles, x2 - itemFrames[itemType[i]][0], y2
						- itemFrames[itemType[i]][1], Graphics.TOP | Graphics.LEFT);
			}
			// draw checkpoints
			for (int i = 0; i < checkpointX.length; i++) {
				// The save sprite has 26-pixel frames stacked vertically. While the checkpoint
				// just reached animates, frame (checkpointTimer / 3) % 3 shows.
				int x2 = checkpointX[i] - cameraX + 13;
				int y2 = checkpointY[i] - cameraY - 26;
				if (x2 < Main.canvas.width && y2 < Main.canvas.height && x2 >= -26 && y2 >= -26) {
					g.setClip(x2, y2, 26, 26);
					g.drawImage(
							saveSprite,
							x2,
							(checkpointTimer < 30 && checkpointIndex == i) ? y2
									- ((checkpointTimer / 3) % 3) * 26 : y2,
									Graphics.TOP | Graphics.LEFT);
				}
				// advance if not finished
				if (checkpointTimer < 30 && i == checkpointIndex) {
					checkpointTimer++;
				}
			}
			g.setClip(0, 0, Main.canvas.width, Main.canvas.height);

			// draw enemies
			for (int i = 0; i < enemyX.length; i++) {
				// Enemy cells are 38 x 31, three to a row. enemyFrame / 2 gives walking cells 0 to
				// 2 and firing cell 3, mirrored when moving left.
				int x2 = enemyX[i] - 19 - cameraX + 13;
				int y2 = enemyY[i] - 31 - cameraY;
				if (x2 < -38 || x2 >= Main.canvas.width || y2 < -31 || y2 >= Main.canvas.height) {
					continue;
				}
				int frame = enemyFrame[i] / 2;
				g.drawRegion(enemySprites[0], frame % 3 * 38,
						frame / 3 * 31, 38, 31,
						enemyDir[i] < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x2,
						y2, Graphics.TOP | Graphics.LEFT);
			}
			// player frame
			int playerFrame = 0;
			// Player cells are 31 x 32, four to a row. Cells 0 to 7 are walking, 8 to 10 dying
			// (stateTimer capped at 8), 11 holding fire, 12 and 13 jumping, and 14 and 15 in a pit
			// while not moving sideways.
			if (playerState == PLAYER_JUMP) {
				playerFrame = (animTick % 6) / 3 + 12;
			} else if (state == STATE_DEAD) {
				int s = stateTimer > 8 ? 8 : stateTimer;
				playerFrame = s / 3 + 8;
			} else if (playerState == PLAYER_GROUND) {
				playerFrame = animTick % 8;
				if (fireHeld) {
					playerFrame = 11;
				}
			} else if (playerState == PLAYER_BOUNCE) {
				playerFrame = !bouncing ? (animTick % 6) / 3 + 14
						: (animTick % 8);
			}
			g.drawRegion(playerSprite, (playerFrame % 4) * 31,
					(playerFrame / 4) * 32, 31, 32,
					facingLeft ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
					playerX - 15 + 13 - cameraX, playerY - 32 - cameraY,
					Graphics.TOP | Graphics.LEFT);
			// draw enemy shot
			if (hitVisible) {
				// The shot uses the same sheet: second row, cell 1 in flight and cell 2 once
				// hitDone. The done cell is drawn for one frame before the shot is hidden.
				g.drawRegion(enemySprites[0], 38 * (hitDone ? 2 : 1),
						31, 38, 31, hitVelX < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
						hitX - 19 + 13
								- cameraX, hitY - 15 - cameraY, Graphics.TOP | Graphics.LEFT);
				if (hitDone) {
					hitVisible = false;
				}
			}
		} else if (levelId == 1 || levelId == 3 || levelId == 7
				|| levelId == 8) {
			// The backdrop scrolls at half speed. The second copy sits exactly one backdrop width
			// to the right, covering the gap.
			g.drawImage(backdrop, -(cameraX / 2) % backdrop.getWidth(), 0,
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(backdrop, backdrop.getWidth() - cameraX / 2
					% backdrop.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
			// draw items, some of them scroll slower as background
			for (int i = 0; i < itemX.length; i++) {
				if (itemType[i] < 0) {
					continue;
				}
				// Item types map to flyerFrames rows. Type 0 uses row 0, or row 2 at even indexes;
				// type 1, the ammo, uses row 1; types 2 and above use the next row up. Rows 0 and
				// 2 move at two thirds of camera speed, as background.
				int frame = itemType[i];
				if (itemType[i] >= 2) {
					frame++;
				} else if (itemType[i] == 0 && i % 2 == 0) {
					frame = 2;
				}
				int x2 = itemX[i] * 13
						- ((frame != 0 && frame != 2) ? cameraX
								: cameraX * 2 / 3) - flyerFrames[frame][4];
				int y2 = itemY[i] * 13 - cameraY - flyerFrames[frame][5];
				if (x2 >= Main.canvas.width || y2 >= Main.canvas.height
						|| x2 < -flyerFrames[frame][2]
						|| y2 < -flyerFrames[frame][3]) {
					continue;
				}
				g.setClip(x2, y2, flyerFrames[frame][2], flyerFrames[frame][3]);
				// In levels 3 and 8, the ammo picture is taken one frame width further right in
				// the sheet.
				g.drawImage(tiles, x2
						- flyerFrames[frame][0]
						- ((frame == 1 && (levelId == 3 || levelId == 8)) ? flyerFrames[frame][2]
								: 0), y2 - flyerFrames[frame][1], Graphics.TOP | Graphics.LEFT);
			}

			// draw platforms
			for (int i = 0; i < platformStartCol.length; i++) {
				// A platform draws only when its 26-pixel row is on screen, and stops at the right
				// edge.
				int y = platformRow[i] * 13 - cameraY;
				if (y >= Main.canvas.height || y < -26) {
					continue;
				}
				int x = platformStartCol[i] * 13 - cameraX;
				for (int j = 0; j < platformLength[i]; j++) {
					if (x >= Main.canvas.width) {
						break;
					}
					// j counts 13-pixel cells, so each 26-pixel piece advances j one extra step.
					// The bottom row of the level is ground. Other rows use 13-pixel end pieces
					// with 26-pixel middles, except in levels 3 and 8, which use 26-pixel pieces
					// throughout.
					if (platformRow[i] == levelHeight / 13 - 1) {
						// ground row
						if (x >= -26) {
							g.setClip(x, y, 26, 26);
							g.drawImage(tiles, x - 52,
									y - ((levelId == 3 || levelId == 8) ? 72 : 15),
									Graphics.TOP | Graphics.LEFT);
						}
						x += 26;
						j++;
					} else if (levelId != 3 && levelId != 8) {
						if (j > 0 && j < platformLength[i] - 1) {
							if (x >= -26) {
								g.setClip(x, y, 26, 26);
								g.drawImage(tiles, x - 13, y, Graphics.TOP | Graphics.LEFT);
							}
							x += 26;
							j++;
						} else {
							// platform ends
							if (x >= -13) {
								g.setClip(x, y, 13, 26);
								// The left end comes from sheet x 0 and the right end from sheet x
								// 39.
								g.drawImage(tiles, x - (j == 0 ? 0 : 39), y,
										Graphics.TOP | Graphics.LEFT);
							}
							x += 13;
						}
					} else {
						g.setClip(x, y, 26, 26);
						g.drawImage(tiles, x - 52, y - 72, Graphics.TOP | Graphics.LEFT);
						x += 26;
						j++;
					}
				}
			}
			// draw checkpoints
			for (int i = 0; i < checkpointX.length; i++) {
				int x2 = checkpointX[i] * 13 - cameraX;
				int y2 = checkpointY[i] * 13 - cameraY - 26;
				if (x2 < Main.canvas.width && y2 < Main.canvas.height && x2 >= -26 && y2 >= -26) {
					g.setClip(x2, y2, 26, 26);
					g.drawImage(
							saveSprite,
							x2,
							checkpointTimer < 30 && checkpointIndex == i ? y2
									- ((checkpointTimer / 3) % 3) * 26 : y2,
									Graphics.TOP | Graphics.LEFT);
				}
				// advance if not finished
				if (checkpointTimer < 30 && i == checkpointIndex) {
					checkpointTimer++;
				}
			}
			g.setClip(0, 0, Main.canvas.width, Main.canvas.height);

			// draw enemies
			for (int i = 0; i < enemyX.length; i++) {
				// Enemies are centred on enemyX with their feet at enemyY. enemyFrame / 3 picks
				// the cell across the sheet.
				int x2 = enemyX[i] - enemyWidths[enemyType[i]] / 2 - cameraX;
				int y2 = enemyY[i] - enemyHeights[enemyType[i]] - cameraY;
				if (x2 < -enemyWidths[enemyType[i]] || x2 >= Main.canvas.width
						|| y2 < -enemyHeights[enemyType[i]]
						|| y2 >= Main.canvas.height) {
					continue;
				}
				int frame = enemyFrame[i] / 3;
				g.drawRegion(enemySprites[enemyType[i]], frame
						* enemyWidths[enemyType[i]], 0, enemyWidths[enemyType[i]],
						enemyHeights[enemyType[i]],
						enemyDir[i] < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x2, y2,
						Graphics.TOP | Graphics.LEFT);
			}
			// draw boss
			g.drawRegion(dogSprite, 0, 0, 33, 33, Sprite.TRANS_NONE, bossX - 16 - cameraX,
					bossY - 16 - cameraY, Graphics.TOP | Graphics.LEFT);
			// Over the 33-pixel body go an 11 x 10 piece whose sheet x steps 0, 11, 22 with
			// bossPhase, and a second body cell while bossTimer is below 60.
			g.drawRegion(dogSprite, 33 * bossPhase / 3, 66, 11, 10, Sprite.TRANS_NONE,
					bossX - cameraX, bossY - 16 - cameraY, Graphics.TOP | Graphics.LEFT);
			if (bossTimer < 60) {
				g.drawRegion(dogSprite, 0, 33, 33, 33, Sprite.TRANS_NONE, bossX - 16 - cameraX,
						bossY - 16 - cameraY, Graphics.TOP | Graphics.LEFT);
			}
			// shield around boss
			if (shieldTimer > 0) {
				// The shield uses bombSprite cells 1 to 3 (40 x 27, stacked), cycling every 2
				// ticks.
				g.setClip(bossX - 20 - cameraX, bossY - 13 - cameraY, 40, 27);
				g.drawImage(bombSprite, bossX - 20 - cameraX, bossY
						- 13
						- 27 * (1 + shieldTimer / 2 % 3) - cameraY, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, Main.canvas.width, Main.canvas.height);
			}
			// draw bomb
			if (hitVisible) {
				// The bomb cell is hitFrame / 2: 0 while falling, then 0 to 3 as it explodes.
				g.setClip(hitX - 20 - cameraX, hitY - 13 - cameraY, 40, 27);
				g.drawImage(bombSprite, hitX - 20 - cameraX, hitY - 13 - 27
						* (hitFrame / 2) - cameraY, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, Main.canvas.width, Main.canvas.height);
			}
			// Levels 7 and 8 draw the player from the 38 x 40 sheets and the companion from the 31
			// x 32 sheet, plus a bobbing 16 x 40 piece of the tile sheet. Levels 1 and 3 swap
			// these roles.
			if (levelId != 1 && levelId != 3) {
				// On the 38 x 40 sheets, frames run three to a row: 0 to 7 walking, 9 and 10
				// jumping. Death gives 0, then -1 and -2 as stateTimer reaches 3 and 6; negative
				// frames come from the second sheet at cell -frame.
				int playerFrame = playerState == PLAYER_JUMP ? animTick % 6 / 3 + 9
						: state == STATE_DEAD ? -(stateTimer > 8 ? 8 : stateTimer) / 3
								: animTick % 8;
				if (playerFrame >= 0) {
					g.drawRegion(playerLeftSprite, playerFrame % 3 * 38,
							playerFrame / 3 * 40, 38, 40,
							facingLeft ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
							playerX - 19 - cameraX,
							playerY - 40 - cameraY, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawRegion(playerBackSprite, -playerFrame % 3 * 38,
							-playerFrame / 3 * 40, 38, 40,
							facingLeft ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
							playerX - 19 - cameraX,
							playerY - 40 - cameraY, Graphics.TOP | Graphics.LEFT);
				}
				// companion following the player's track
				int trackFrameIndex = 0;
				// The companion here shows frame 0 unless it is walking on the ground.
				if (trackStates[trackIndex] == PLAYER_JUMP) {
					trackFrameIndex = 0;
				} else if (state == STATE_DEAD) {
					trackFrameIndex = 0;
				} else if (trackStates[trackIndex] == PLAYER_GROUND) {
					trackFrameIndex = trackFrame % 8;
				}
				g.drawRegion(playerSprite, trackFrameIndex % 4 * 31,
						trackFrameIndex / 4 * 32, 31, 32,
						trackFacingLeft ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
						trackX - 15 - cameraX,
						trackYs[trackIndex] - 32 - cameraY, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(tiles, 52, 32, 16, 40,
						trackFacingLeft ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
						trackX - cameraX - 8 + 4 * (trackFacingLeft ? 1 : -1),
						trackYs[trackIndex] - cameraY - 44
								+ (trackStates[trackIndex] == PLAYER_GROUND ? trackFrame / 4 % 2
										: 0), Graphics.TOP | Graphics.LEFT);
			} else {
				int playerFrame = 0;
				if (playerState == PLAYER_JUMP) {
					playerFrame = (animTick % 6) / 3 + 12;
				} else if (state == STATE_DEAD) {
					int s = stateTimer > 8 ? 8 : stateTimer;
					playerFrame = s / 3 + 8;
				} else if (playerState == PLAYER_GROUND) {
					playerFrame = animTick % 8;
				}
				g.drawRegion(playerSprite, (playerFrame % 4) * 31,
						(playerFrame / 4) * 32, 31, 32,
						facingLeft ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
						playerX - 15 - cameraX, playerY
								- 32 - cameraY, Graphics.TOP | Graphics.LEFT);
				// companion following the player's track
				int trackFrameIndex = state == STATE_DEAD ? -(stateTimer > 8 ? 8 : stateTimer) / 3
						: trackStates[trackIndex] == PLAYER_GROUND ? trackFrame % 8
								: trackFrame % 6 / 3 + 9;
				if (trackFrameIndex >= 0) {
					g.drawRegion(playerLeftSprite, trackFrameIndex % 3 * 38,
							trackFrameIndex / 3 * 40, 38, 40,
							trackFacingLeft ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
							trackX - 19 - cameraX,
							trackYs[trackIndex] - 40 - cameraY, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawRegion(playerBackSprite, -trackFrameIndex % 3 * 38,
							-trackFrameIndex / 3 * 40, 38, 40,
							trackFacingLeft ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
							trackX - 19 - cameraX,
							trackYs[trackIndex] - 40 - cameraY, Graphics.TOP | Graphics.LEFT);
				}
			}
			// draw player shot
			if (shotActive) {
				// The player's shot reuses the ammo picture, centred on bulletX and bulletY.
				int x2 = bulletX - cameraX - flyerFrames[1][2] / 2;
				int y2 = bulletY - cameraY - flyerFrames[1][3] / 2;
				g.setClip(x2, y2, flyerFrames[1][2], flyerFrames[1][3]);
				g.drawImage(tiles, x2 - flyerFrames[1][0]
						- ((levelId != 3 && levelId != 8) ? 0 : flyerFrames[1][2]), y2
						- flyerFrames[1][1], Graphics.TOP | Graphics.LEFT);
			}
		} else if (levelId == 2 || levelId == 6) {
			// Half-speed backdrop, as in the walking levels, centred vertically.
			g.drawImage(backdrop, -(cameraX / 2) % backdrop.getWidth(), (Main.canvas.height
					- backdrop.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			g.drawImage(backdrop, backdrop.getWidth() - cameraX / 2
					% backdrop.getWidth(), (Main.canvas.height - backdrop.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
			// road
			for (int i = -cameraX % 24; i < Main.canvas.width; i += 24) {
				g.setClip(i, (Main.canvas.height + 4) / 2, 24, 12);
				g.drawImage(tiles, i - 40, (Main.canvas.height + 4) / 2 - 68,
						Graphics.TOP | Graphics.LEFT);
			}

			// draw obstacles
			for (int i = 0; i < itemX.length; i++) {
				// Item x bytes are 40-pixel steps. Type 0 draws vehicleFrames row 4 plus row 5 12
				// pixels to its right; types 1 and 2 use rows 6 and 7.
				int x1 = itemX[i] * 4 * 10 - cameraX + 12;
				if (itemType[i] == 0 && x1 < Main.canvas.width && x1 >= -vehicleFrames[5][2]) {
					g.setClip(x1, Main.canvas.height / 2 - vehicleFrames[5][3]
							+ vehicleFrames[5][4], vehicleFrames[5][2],
							vehicleFrames[5][3]);
					g.drawImage(tiles, x1 - vehicleFrames[5][0], Main.canvas.height / 2
							- vehicleFrames[5][3] - vehicleFrames[5][1]
							+ vehicleFrames[5][4], Graphics.TOP | Graphics.LEFT);
				}
				int frame = 0;
				if (itemType[i] == 0) {
					frame = 4;
				} else if (itemType[i] == 1) {
					frame = 6;
				} else if (itemType[i] == 2) {
					frame = 7;
				}
				int x2 = itemX[i] * 4 * 10 - cameraX;
				if (x2 < Main.canvas.width && x2 >= -vehicleFrames[frame][2]) {
					g.setClip(x2, Main.canvas.height / 2 - vehicleFrames[frame][3]
							+ vehicleFrames[frame][4], vehicleFrames[frame][2],
							vehicleFrames[frame][3]);
					g.drawImage(tiles, x2 - vehicleFrames[frame][0], Main.canvas.height / 2
							- vehicleFrames[frame][3]
							- vehicleFrames[frame][1] + vehicleFrames[frame][4],
							Graphics.TOP | Graphics.LEFT);
				}
			}
			// draw enemies
			for (int i = 0; i < enemyX.length; i++) {
				// Type 0 enemies are 14-pixel squares and the others 25 x 32, centred on their
				// position. Cells run across the sheet at enemyFrame / 5.
				int width = enemyType[i] == 0 ? 14 : 25;
				int height = enemyType[i] == 0 ? 14 : 32;
				int x2 = enemyX[i] - width / 2 - cameraX;
				int y2 = Main.canvas.height / 2 + enemyY[i] - height / 2;
				if (x2 >= Main.canvas.width || x2 < -width) {
					continue;
				}
				g.setClip(x2, y2, width, height);
				g.drawImage(enemySprites[enemyType[i]], x2 - width
						* (enemyFrame[i] / 5), y2, Graphics.TOP | Graphics.LEFT);
			}

			// player vehicle
			if (levelId == 2) {
				// Level 2 draws a 72 x 12 vehicle piece and level 6 a 72 x 24 piece; both move up
				// and down with playerY.
				g.setClip(0, (Main.canvas.height + 4) / 2 + playerY, 72, 12);
				g.drawImage(tiles, 0, (Main.canvas.height + 4) / 2 + playerY - 108,
						Graphics.TOP | Graphics.LEFT);
			} else {
				g.setClip(0, (Main.canvas.height - 12) / 2 + playerY, 72, 24);
				g.drawImage(tiles, 0, (Main.canvas.height - 12) / 2 + playerY,
						Graphics.TOP | Graphics.LEFT);
			}
			// The rider is drawn normally while alive. For the first 5 death ticks it is thrown 4
			// pixels right and down per tick, then replaced by a 28 x 16 two-frame picture that
			// switches every 2 ticks.
			if (state != STATE_DEAD) {
				g.setClip(8, (Main.canvas.height - 8) / 2 + playerY - 24, 32, 32);
				g.drawImage(tiles, -56, (Main.canvas.height - 8) / 2 - 68 + playerY - 24,
						Graphics.TOP | Graphics.LEFT);
			} else if (stateTimer < 5) {
				// player thrown off
				g.setClip(8 + stateTimer * 4, (Main.canvas.height - 8) / 2 + playerY - 24
						+ stateTimer * 4, 32, 32);
				g.drawImage(tiles, -56 + stateTimer * 4, (Main.canvas.height - 8) / 2 - 68
						+ playerY - 24 + stateTimer * 4, Graphics.TOP | Graphics.LEFT);
			} else {
				g.setClip(40, Main.canvas.height / 2 + 8, 28, 16);
				g.drawImage(tiles, 40 - 28 * (stateTimer / 2 % 2), Main.canvas.height / 2 + 8
						- 92, Graphics.TOP | Graphics.LEFT);
			}
			// On the ground the wheel frame changes every 8 pixels of travel (cameraX / 8 % 4). In
			// the air, a 40 x 32 piece replaces body and wheels.
			if (playerState == PLAYER_GROUND) {
				g.setClip(8, (Main.canvas.height - 8) / 2 + 8 + playerY, 32, 20);
				g.drawImage(tiles, 8, (Main.canvas.height - 8) / 2 - 40 + 8 + playerY,
						Graphics.TOP | Graphics.LEFT);
				// wheel animation
				int frame = cameraX / 4 / 2 % 4;
				g.setClip(-vehicleFrames[frame][4] + 12, (Main.canvas.height - 12) / 2
						- vehicleFrames[frame][5] + 20 + playerY,
						vehicleFrames[frame][2], vehicleFrames[frame][3]);
				g.drawImage(tiles, -vehicleFrames[frame][0]
						- vehicleFrames[frame][4] + 12, (Main.canvas.height - 12) / 2
						- vehicleFrames[frame][1] - vehicleFrames[frame][5] + 20
						+ playerY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.setClip(0, (Main.canvas.height - 8) / 2 + 8 + playerY, 40, 32);
				g.drawImage(tiles, 0, (Main.canvas.height - 8) / 2 - 60 + 8 + playerY,
						Graphics.TOP | Graphics.LEFT);
			}
			// draw boss
			int bossScreenX = bossX - cameraX - 12;
			int bossScreenY = Main.canvas.height / 2 + bossY;
			if (bossScreenX >= -24 && bossScreenX < Main.canvas.width) {
				g.setClip(bossScreenX, bossScreenY, 24, 38);
				g.drawImage(enemySprites[2], bossScreenX, bossScreenY,
						Graphics.TOP | Graphics.LEFT);
			}
			// shield around boss
			if (shieldTimer > 0) {
				g.setClip(bossX - 20 - cameraX, Main.canvas.height / 2 + bossY - 13, 40, 27);
				g.drawImage(bombSprite, bossX - 20 - cameraX, Main.canvas.height / 2 + bossY
						- 13 - 27 * (1 + shieldTimer / 2 % 3), Graphics.TOP | Graphics.LEFT);
			}
			// draw boss bomb
			if (hitVisible) {
				// The boss bomb is a 3 x 7 piece of the boss sheet, 24 pixels from its left edge.
				g.setClip(hitX - 1 - cameraX, hitY - 3 + Main.canvas.height / 2, 3, 7);
				g.drawImage(enemySprites[2], hitX - 1 - 24 - cameraX, hitY - 3
						+ Main.canvas.height / 2, Graphics.TOP | Graphics.LEFT);
			}
			// draw player shot
			if (state != STATE_DEAD) {
				// A flying shot changes picture once bulletY reaches the road line. With no shot
				// in flight, one waits on the vehicle.
				if (shotActive) {
					int x2 = bulletX - cameraX - 6;
					int y2 = bulletY + Main.canvas.height / 2 - 6;
					g.setClip(x2, y2, 12, 12);
					g.drawImage(tiles, x2 - (bulletY >= 0 ? 52 : 40), y2 - 80,
							Graphics.TOP | Graphics.LEFT);
				} else {
					int y2 = playerY + Main.canvas.height / 2 - 12 - 6;
					g.setClip(32, y2, 12, 12);
					g.drawImage(tiles, -8, y2 - 80, Graphics.TOP | Graphics.LEFT);
				}
			}
		} else if (levelId == 4) {
			// tiled backdrop
			for (int x = -cameraX % backdrop.getWidth(); x < Main.canvas.width; x += backdrop.getWidth()) {
				for (int y = 0; y < Main.canvas.height; y += backdrop.getHeight()) {
					g.drawImage(backdrop, x, y, Graphics.TOP | Graphics.LEFT);
				}
			}
			// ground and ceiling
			for (int i = -cameraX % 26; i < Main.canvas.width; i += 26) {
				g.setClip(i, Main.canvas.height - 13, 26, 13);
				g.drawImage(tiles, i - level4Frames[1][0], Main.canvas.height - 13
						- level4Frames[1][1], Graphics.TOP | Graphics.LEFT);
				g.setClip(i, Main.canvas.height - Main.canvas.width, 26, 13);
				g.drawImage(tiles, i - level4Frames[2][0], Main.canvas.height - Main.canvas.width
						- level4Frames[2][1], Graphics.TOP | Graphics.LEFT);
				g.setClip(i, Main.canvas.height - Main.canvas.width - level4Frames[15][3],
						level4Frames[15][2],
						level4Frames[15][3]);
				g.drawImage(tiles, i - level4Frames[15][0], Main.canvas.height
						- Main.canvas.width - level4Frames[15][3] - level4Frames[15][1],
						Graphics.TOP | Graphics.LEFT);
				g.setClip(i + level4Frames[15][2],
						Main.canvas.height - Main.canvas.width - level4Frames[15][3],
						level4Frames[15][2],
						level4Frames[15][3]);
				g.drawImage(tiles, i + level4Frames[15][2]
						- level4Frames[15][0], Main.canvas.height - Main.canvas.width
						- level4Frames[15][3] - level4Frames[15][1], Graphics.TOP | Graphics.LEFT);
			}

			// draw items
			for (int i = 0; i < itemX.length; i++) {
				// Item type maps to a level4Frames row: 0 to 0, 1 to 3, 2 to 7 to type + 2, 8 and
				// above to type + 4. Type 7 (row 9) adds row 10 or 11, alternating each second.
				int frame = itemType[i] == 0 ? 0 : itemType[i] == 1 ? 3
						: (itemType[i] < 8 ? 2 : 4) + itemType[i];
				// Items stand on the ground at screen y height - 39, minus their height above it,
				// shifted by their row's offsets.
				int x2 = itemX[i] + level4Frames[frame][4] - cameraX;
				int y2 = Main.canvas.height - 26 - 13 - itemY[i] + level4Frames[frame][5];
				// A type 3 item is held at one sixth of the screen height. It stays fixed there
				// while its computed y is above minus that amount, and jitters by up to 1 pixel
				// each way while between the two.
				if (itemType[i] == 3) {
					// shaking item
					Random r = new Random();
					if (y2 < -Main.canvas.height / 6) {
						y2 = Main.canvas.height / 6;
					} else if (y2 < Main.canvas.height / 6) {
						x2 += Math.abs(r.nextInt()) % 3 - 1;
						y2 = Main.canvas.height / 6 + Math.abs(r.nextInt()) % 3 - 1;
					}
				}
				if (x2 >= Main.canvas.width || x2 < -level4Frames[frame][2]) {
					continue;
				}
				g.setClip(x2, y2, level4Frames[frame][2], level4Frames[frame][3]);
				g.drawImage(tiles, x2 - level4Frames[frame][0], y2
						- level4Frames[frame][1], Graphics.TOP | Graphics.LEFT);
				if (itemType[i] == 7) {
					// second part alternates every second
					int frame2 = frame + (int) (System.currentTimeMillis() / 1000 % 2) + 1;
					int x3 = itemX[i] + level4Frames[frame2][4] - cameraX;
					int y3 = Main.canvas.height - 26 - 13 - itemY[i] + level4Frames[frame2][5];
					g.setClip(x3, y3, level4Frames[frame2][2],
							level4Frames[frame2][3]);
					g.drawImage(tiles, x3 - level4Frames[frame2][0], y3
							- level4Frames[frame2][1], Graphics.TOP | Graphics.LEFT);
				}
			}
			// draw checkpoints
			for (int i = 0; i < checkpointX.length; i++) {
				// Level 4 checkpoints are drawn at a fixed height, 49 pixels above the screen
				// bottom.
				int x2 = checkpointX[i] * 26 - cameraX;
				int y2 = Main.canvas.height - 13 - 36;
				if (x2 < Main.canvas.width && x2 >= -26) {
					g.setClip(x2, y2, 26, 26);
					g.drawImage(
							saveSprite,
							x2,
							checkpointTimer < 30 && checkpointIndex == i ? y2
									- ((checkpointTimer / 3) % 3) * 26 : y2,
									Graphics.TOP | Graphics.LEFT);
				}
				// advance if not finished
				if (checkpointTimer < 30 && i == checkpointIndex) {
					checkpointTimer++;
				}
			}
			g.setClip(0, 0, Main.canvas.width, Main.canvas.height);
			// draw enemies
			for (int i = 0; i < enemyX.length; i++) {
				int x2 = enemyX[i] - enemyWidths[enemyType[i]] / 2 - cameraX;
				if (x2 >= Main.canvas.width || x2 < -enemyWidths[enemyType[i]]) {
					continue;
				}
				// The enemy row counts 26-pixel steps above the ground; the two cells alternate
				// every 3 ticks.
				int y2 = Main.canvas.height - 13 - enemyY[i] * 26 - enemyHeights[enemyType[i]];
				g.drawRegion(enemySprites[enemyType[i]], enemyWidths[enemyType[i]]
						* (enemyFrame[i] / 3 % 2), 0, enemyWidths[enemyType[i]],
						enemyHeights[enemyType[i]],
						enemyDir[i] < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x2, y2,
						Graphics.TOP | Graphics.LEFT);
			}
			// player frame
			int playerFrame = 0;
			// Frames on the 38 x 40 sheet: 0 to 7 walking, 8 holding fire, 9 and 10 jumping. Death
			// frames are 0, -1 and -2.
			if (playerState == PLAYER_JUMP) {
				playerFrame = (animTick % 6) / 3 + 9;
			} else if (state == STATE_DEAD) {
				playerFrame = -(stateTimer > 8 ? 8 : stateTimer) / 3;
			} else if (playerState == PLAYER_GROUND) {
				playerFrame = animTick % 8;
				if (fireHeld) {
					playerFrame = 8;
				}
			}
			// negative frames are taken from the second sprite
			if (playerFrame >= 0) {
				g.drawRegion(playerSprite, playerFrame % 3 * 38,
						playerFrame / 3 * 40, 38, 40,
						facingLeft ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
						playerX - 19 - cameraX,
						Main.canvas.height - 40 - 13 - playerY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawRegion(playerLeftSprite, -playerFrame % 3 * 38,
						-playerFrame / 3 * 40, 38, 40,
						facingLeft ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
						playerX - 19 - cameraX,
						Main.canvas.height - 40 - 13 - playerY, Graphics.TOP | Graphics.LEFT);
			}
			// draw boss
			g.drawRegion(enemySprites[2], 0, 0, enemyWidths[2],
					enemyHeights[2], bossVelX > 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, bossX
							- cameraX - enemyWidths[2] / 2,
					Main.canvas.height - 13 - enemyHeights[2], Graphics.TOP | Graphics.LEFT);
			// draw boss shot (position kept in tenths of pixels)
			if (hitVisible) {
				g.setClip(hitX / 10 - cameraX - 2,
						Main.canvas.height - 13 - hitY / 10 - 2,
						5, 5);
				g.drawImage(enemySprites[2], hitX / 10 - cameraX - 2,
						Main.canvas.height - 13 - hitY / 10 - 28 - 2, Graphics.TOP | Graphics.LEFT);
			}
		} else if (levelId == 5) {
			// Level 5: a half-speed backdrop and a strip of 24-pixel road pieces at mid-screen.
			g.drawImage(backdrop, -(cameraX / 2) % backdrop.getWidth(),
					(Main.canvas.height - backdrop.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			g.drawImage(backdrop, backdrop.getWidth() - cameraX / 2
					% backdrop.getWidth(), (Main.canvas.height - backdrop.getHeight())
					/ 2, Graphics.TOP | Graphics.LEFT);

			for (int i = -cameraX % 24; i < Main.canvas.width; i += 24) {
				g.setClip(i, Main.canvas.height / 2, 24, 12);
				g.drawImage(tiles, i - 72, Main.canvas.height / 2 - 24,
						Graphics.TOP | Graphics.LEFT);
			}
			// clouds wrap around
			for (int j = 0; j < cloudX.length; j++) {
				// Clouds stay in a window from one screen width left of the camera to two widths
				// right, jumping three widths when they leave it. The first half are 28 x 20 and
				// the rest 44 x 32, each lowered by j * 8 / count pixels.
				if (cloudX[j] < cameraX - Main.canvas.width) {
					cloudX[j] += Main.canvas.width * 3;
				} else if (cloudX[j] > cameraX + Main.canvas.width * 2) {
					cloudX[j] -= Main.canvas.width * 3;
				}
				if (j < cloudX.length / 2) {
					g.setClip(cloudX[j] - cameraX - 14, Main.canvas.height / 2
							- 12 + j * 4 * 2 / cloudX.length, 28, 20);
					g.drawImage(tiles, cloudX[j] - cameraX - 14 -
							72, Main.canvas.height / 2 - 12 -
							36 + j *
							4 * 2 / cloudX.length, Graphics.TOP | Graphics.LEFT);
				} else {
					g.setClip(cloudX[j] - cameraX - 22, Main.canvas.height / 2
							- 20 + j * 4 * 2 / cloudX.length, 44, 32);
					g.drawImage(tiles, cloudX[j] - cameraX - 22, Main.canvas.height / 2
							- 20 - 24 + j * 4 * 2 / cloudX.length, Graphics.TOP | Graphics.LEFT);
				}
			}
			// The vehicle, then over it the chargeLevel cell of a 24-pixel gauge strip, then the
			// 100 x 80 target centred on bossX.
			g.setClip(playerX - cameraX, Main.canvas.height / 2 - 8, 28, 32);
			g.drawImage(tiles, playerX - cameraX - 44, Main.canvas.height / 2
					- 8 - 24, Graphics.TOP | Graphics.LEFT);
			g.setClip(playerX - cameraX + 8, Main.canvas.height / 2 - 8, 24,
					24);
			g.drawImage(tiles, playerX - cameraX + 8 - 24 * chargeLevel,
					Main.canvas.height / 2 - 8, Graphics.TOP | Graphics.LEFT);
			g.setClip(bossX - 50 - cameraX, Main.canvas.height / 2 - 56, 100, 80);
			g.drawImage(tiles, bossX - 50 - cameraX, Main.canvas.height / 2 - 56 - 56,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, Main.canvas.width, Main.canvas.height);
			if (hitVisible) {
				// Moving forward, the object is drawn hitY above the road with its shadow on the
				// road. Moving back, it is a rolling 16-pixel picture that alternates every 12
				// pixels.
				if (hitVelX > 0) {
					g.setClip(hitX - cameraX - 14, Main.canvas.height / 2 - hitY -
							playerSprite.getHeight() / 2, 28, playerSprite
							.getHeight());
					g.drawImage(playerSprite, hitX - cameraX - 14, Main.canvas.height / 2 -
							hitY - playerSprite.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
					// shadow
					g.setClip(hitX - cameraX - 14, Main.canvas.height / 2 + 16, 28,
							playerSprite.getHeight());
					g.drawImage(playerSprite,
							hitX - cameraX - 14 - 28,
							Main.canvas.height / 2 + 16, Graphics.TOP | Graphics.LEFT);
				} else {
					g.setClip(hitX - cameraX - 8, Main.canvas.height / 2 + 16, 16,
							playerSprite.getHeight());
					g.drawImage(playerSprite, hitX - cameraX - 8 - 56
							- 16 * (hitX / 4 / 3 % 2), Main.canvas.height / 2
							+ 16, Graphics.TOP | Graphics.LEFT);
				}
			}
			// The strength bar is 5 pixels per point, shading from green toward red: strength 10
			// gives width 50 and colour (127, 128, 0). Since hitVisible is false here, the number
			// shown is bossX - playerX.
			if (!hitVisible) {
				// strength bar and distance to target
				g.setColor(
						strength * 255 / 20,
						255 - strength * 255 / 20,
						0);
				g.fillRoundRect(0, 0, strength * 100 / 20, 10, 8, 8);
				g.setColor(255, 255, 255);
				g.drawString(
						"" + (bossX - (hitVisible ? hitX : playerX)),
						Main.canvas.width, 0, Graphics.TOP | Graphics.RIGHT);
				g.drawRoundRect(0, 0, 100, 10, 8, 8);
			}
		}
		g.setClip(0, 0, Main.canvas.width, Main.canvas.height); // clear clip
		g.setColor(0, 0, 0);

		// Intro box over the loaded level: level number levelId + 1 and the text picked by
		// introTextIndex.
		if (state == STATE_INTRO) {
			g.setColor(255, 255, 255);
			// The box is hudWidth + 4 wide and two text lines tall. The return keeps the other
			// notices off the intro.
			g.fillRoundRect(5, 5, hudWidth + 4,
					Main.canvas.font.getHeight() * 2 + 2, 10, 10);
			g.setColor(0, 0, 0);
			g.drawRoundRect(5, 5, hudWidth + 4,
					Main.canvas.font.getHeight() * 2 + 2, 10, 10);
			g.drawString(Main.texts[8] + " " + (levelId + 1), (10 + hudWidth + 4) / 2, 7,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString(Main.texts[introTextIndex], (10 + hudWidth + 4) / 2,
					7 + Main.canvas.font.getHeight(), Graphics.TOP | Graphics.HCENTER);
			return;
		}
		String notice;
		int x;
		// Only one notice shows at a time. Death (after 25 ticks) and completion appear in a box
		// at the top right; otherwise the checkpoint notice appears at the top left while
		// checkpointTimer is below 30.
		if (state == STATE_DEAD && stateTimer > 25) {
			g.setColor(255, 255, 255);
			g.fillRoundRect(Main.canvas.width - hudWidth - 5, 5, hudWidth,
					Main.canvas.font.getHeight() + 2, 10, 10);
			g.setColor(0, 0, 0);
			g.drawRoundRect(Main.canvas.width - hudWidth - 5, 5, hudWidth,
					Main.canvas.font.getHeight() + 2, 10, 10);
			notice = Main.texts[deathTextIndex + 4];
			x = Main.canvas.width - (10 + hudWidth + 4) / 2;
		} else if (state == STATE_COMPLETED) {
			g.setColor(255, 255, 255);
			g.fillRoundRect(Main.canvas.width - hudWidth - 5, 5, hudWidth,
					Main.canvas.font.getHeight() + 2, 10, 10);
			g.setColor(0, 0, 0);
			g.drawRoundRect(Main.canvas.width - hudWidth - 5, 5, hudWidth,
					Main.canvas.font.getHeight() + 2, 10, 10);
			notice = Main.texts[19];
			x = Main.canvas.width - (10 + hudWidth + 4) / 2;
		} else {
			if (checkpointTimer >= 30) {
				return;
			}
			// checkpoint reached
			g.setColor(255, 255, 255);
			g.fillRoundRect(5, 5, hudWidth + 4,
					Main.canvas.font.getHeight() + 2, 10, 10);
			g.setColor(0, 0, 0);
			g.drawRoundRect(5, 5, hudWidth + 4,
					Main.canvas.font.getHeight() + 2, 10, 10);
			notice = Main.texts[22];
			x = (10 + hudWidth + 4) / 2;
		}
		g.drawString(notice, x, 7, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Advances the player by one tick for the current levelId, reading the held-key flags and
	 * writing position, state and checkpoint fields. The walking levels share the horizontal
	 * acceleration step first, and each level returns at the end of its own branch.
	 */
	private void updatePlayer() {
		if (state == STATE_DEAD) {
			// if dead ignore inputs
			jumpHeld = false;
			leftHeld = false;
			rightHeld = false;
			shotActive = false;
		}
		if (levelId <= 1 || levelId == 3 || levelId == 4 || levelId == 7
				|| levelId == 8) {
			// Holding a direction accelerates by 1 per tick up to 7, so full speed takes 7 ticks;
			// with no direction held, friction removes 1 per tick.
			if (leftHeld && velocityX > -7) {
				velocityX--;
			} else if (rightHeld && velocityX < 7) {
				velocityX++;
			} else if (velocityX > 0) {
				velocityX--;
			} else if (velocityX < 0) {
				velocityX++;
			}

			// check direction of movement
			if (velocityX < 0) {
				facingLeft = true;
			} else if (velocityX > 0) {
				facingLeft = false;
			}

			playerX += velocityX;

			// set up animation
			if (playerState == PLAYER_GROUND) {
				if (velocityX != 0) {
					animTick++;
				}
				if (animTick >= 8 || velocityX == 0) {
					animTick = 0;
				}
			} else if (playerState == PLAYER_JUMP) {
				animTick++;
				if (animTick >= 6) {
					animTick = 0;
				}
			}
		}

		if (levelId == 0) {
			// enter a pit from its top or bottom
			if ((jumpHeld || downHeld)
					&& (playerState == PLAYER_GROUND || (playerState == PLAYER_BOUNCE && bouncing))) {
				int pit;
				// Search for a pit in the player's tile column that fits the key held. With DOWN
				// held the player must stand on the pit's top floor; with jump held, on its bottom
				// floor. pit == pitColumn.length means none.
				if (playerState == PLAYER_GROUND) {
					for (pit = 0; pit < pitColumn.length
							&& (playerX / 26 != pitColumn[pit]
									|| (playerY != pitTopY[pit] || !downHeld)
									&& (!jumpHeld || playerY != pitTopY[pit]
											+ (columnHeights[pitSegment[pit]] + 1) * 26)); pit++) {
					}
				} else {
					// Already in a pit, the pit index is the one held in playerSegment.
					pit = playerSegment;
				}
				if (pit < pitColumn.length) {
					leftHeld = false;
					rightHeld = false;
					// The player walks at 3 pixels per tick until within 1 pixel of the pit
					// column's centre, and only then enters. Held directions are cleared so they
					// do not fight this walk.
					int dir = pitColumn[pit] * 26 + 13 - playerX;
					if (dir >= -1 && dir <= 1) {
						// From here until the pit is left, playerSegment holds the pit index.
						playerState = PLAYER_BOUNCE;
						bouncing = false;
						playerSegment = pit;
					} else if (dir < 0) {
						// move sideways to pit
						velocityX = -3;
					} else if (dir > 0) {
						velocityX = 3;
					}
				} else if (jumpHeld) {
					// A jump starts at -7 and gains 1 per tick, rising 7 + 6 + ... + 1 = 28 pixels
					// before falling.
					playerState = PLAYER_JUMP;
					jumpSpeed = -7;
					// allow subsequent jump
					jumpHeld = false;
				}
			}

			if (playerState == PLAYER_JUMP) {
				// find the floor to land on
				int floor = -13;
				int index;
				for (index = 0; index < columnHeights.length
						&& (floor += 26 + 26 * columnHeights[index]) <= playerY; index++) {
				}
				if (index < columnHeights.length && playerY + jumpSpeed >= floor) {
					playerSegment = index;
					playerY = floor;
					playerState = PLAYER_GROUND;
				} else {
					playerY += jumpSpeed;
					jumpSpeed++;
				}
			} else if (playerState == PLAYER_BOUNCE) {
				// Climbing in the pit: UP pushes jumpSpeed toward -5 and DOWN toward +5; otherwise
				// it decays by 1 toward 0. Within 26 pixels of the top, any movement already under
				// way keeps accelerating, so the player either climbs out or drops back in.
				if (!bouncing) {
					if (!jumpHeld && (jumpSpeed >= 0 || playerY > pitTopY[playerSegment] + 26)
							|| jumpSpeed <= -5) {
						if (!downHeld && (jumpSpeed <= 0 || playerY > pitTopY[playerSegment] + 26)
								|| jumpSpeed >= 5) {
							if (jumpSpeed > 0) {
								jumpSpeed--;
							} else if (jumpSpeed < 0) {
								jumpSpeed++;
							}
						} else {
							jumpSpeed++;
						}
					} else {
						jumpSpeed--;
					}
					if (jumpSpeed != 0) {
						playerY += jumpSpeed;
						animTick++;
						if (animTick >= 6) {
							animTick = 0;
						}
						if (jumpSpeed < 0
								&& playerY <= pitTopY[playerSegment]) {
							// left the pit at the top
							playerY = pitTopY[playerSegment];
							// Leaving at the top puts the player on the upper segment, pitSegment
							// - 1; leaving at the bottom puts it on the pit's own segment.
							playerSegment = pitSegment[playerSegment] - 1;
							playerState = PLAYER_GROUND;
							animTick = 0;
							jumpSpeed = 0;
							jumpHeld = false;
						} else if (jumpSpeed > 0
								&& playerY >= pitTopY[playerSegment]
										+ (columnHeights[pitSegment[playerSegment]] + 1)
										* 26) {
							// left the pit at the bottom
							playerY = pitTopY[playerSegment]
									+ (columnHeights[pitSegment[playerSegment]] + 1)
									* 26;
							playerSegment = pitSegment[playerSegment];
							playerState = PLAYER_GROUND;
							animTick = 0;
							jumpSpeed = 0;
							downHeld = false;
						}
					}
					if (velocityX != 0) {
						bouncing = true;
					}
				}
				if (bouncing) {
					if (velocityX != 0) {
						animTick++;
						if (animTick >= 8) {
							animTick = 0;
						}
					} else {
						animTick = 0;
					}
				}
				// no longer above the pit
				if (playerState == PLAYER_BOUNCE
						&& playerX / 26 != pitColumn[playerSegment]) {
					playerState = PLAYER_JUMP;
				}
			}

			// keep the player inside the level
			if (playerX < 7) {
				playerX = 7;
				velocityX = 0;
			} else if (playerX > levelWidth - 26 - 7) {
				playerX = levelWidth - 26 - 7;
				velocityX = 0;
			}

			// blocked by leading type 0 items
			for (int i = 0; i < itemX.length && itemType[i] == 0; i++) {
				// The loop stops at the first item of another type, so blocking items must come
				// first in the level file. It tests the player's 14 x 32 box against the item's 13
				// x 26 box and pushes the player back to the side it came from.
				if (playerY > itemY[i]
						&& playerY - 32 < itemY[i] + 26
						&& playerX + 7 > itemX[i] + 6
						&& playerX - 7 < itemX[i] + 19) {
					playerX = velocityX > 0 ? itemX[i] + 6 - 7
							: itemX[i] + 19 + 7;
					velocityX = 0;
				}
			}
			// A checkpoint counts only while standing, within one 26-pixel tile each way, and only
			// if it differs from the current one. The early return ends the tick.
			for (int i = 0; i < checkpointX.length && playerState == PLAYER_GROUND; i++) {
				if (checkpointIndex != i
						&& Math.abs(playerX / 26 - checkpointX[i] / 26) < 2
						&& Math.abs(playerY / 26 - checkpointY[i] / 26) < 2) {
					checkpointIndex = i;
					// prepare animation
					checkpointTimer = 0;
					return;
				}
			}
			return;
		}
		if (levelId == 1 || levelId == 3 || levelId == 7
				|| levelId == 8) {
			// collect ammo
			for (int i = 0; i < itemX.length; i++) {
				// Ammo is picked up when the player's 13-pixel column equals the item's and the
				// player's 32-pixel height spans its row.
				if (itemType[i] == 1 && playerX / 13 == itemX[i]
						&& playerY / 13 >= itemY[i]
						&& (playerY - 32) / 13 <= itemY[i]) {
					itemType[i] = -1;
					ammo++;
					Main.sound.play(6);
				}
			}

			// keep the player inside the level
			if (playerX < 7) {
				playerX = 7;
				velocityX = 0;
			} else if (playerX > levelWidth - 7) {
				playerX = levelWidth - 7;
				velocityX = 0;
			}

			// move and jump
			if (playerState == PLAYER_GROUND) {
				if (jumpHeld) {
					playerState = PLAYER_JUMP;
					jumpSpeed = -7;
					// allow subsequent jump
					jumpHeld = false;
				}
				// walked off the platform
				if (playerX < platformStartCol[playerSegment] * 13
						|| playerX >= 13 * (platformStartCol[playerSegment] + platformLength[playerSegment])) {
					playerState = PLAYER_JUMP;
				}
			} else if (playerState == PLAYER_JUMP) {
				int i;
				// Lands on the first platform that spans playerX, whose surface is at or below the
				// feet and would be crossed by this tick's step. Platforms above the feet are
				// ignored, so the player jumps up through them.
				for (i = 0; i < platformStartCol.length
						&& (playerX < platformStartCol[i] * 13
								|| playerX >= 13 * (platformStartCol[i] + platformLength[i])
								|| playerY > platformRow[i] * 13
								|| playerY + jumpSpeed <= platformRow[i] * 13); i++) {
				}
				if (i < platformStartCol.length) {
					playerY = platformRow[i] * 13;
					playerState = PLAYER_GROUND;
					jumpSpeed = 0;
					playerSegment = i;
				} else {
					playerY += jumpSpeed;
					jumpSpeed++;
				}
			}
			// advance the companion along the recorded track
			int lastHead = (trackHead + trackXs.length - 1) % trackXs.length;
			for (int i = lastHead; i != trackIndex; i = (i + trackXs.length - 1) % trackXs.length) {
				if ((trackX == trackXs[trackIndex] || trackStates[(trackIndex + 1)
						% trackXs.length] == PLAYER_GROUND)
						&& Math.abs(playerX - trackXs[i]) >= 26
						&& trackStates[i] == PLAYER_GROUND
						|| (trackHead + trackXs.length - trackIndex)
								% trackXs.length == trackXs.length - 1
						|| trackStates[trackIndex] == PLAYER_JUMP) {
					trackIndex = (trackIndex + 1) % trackXs.length;
					break;
				}
			}
			if (trackStates[trackIndex] == PLAYER_GROUND) {
				// The braking distance is 1 + 2 + ... + |trackVelocity|, the distance covered
				// while slowing by 1 per tick; at speed 4 it is 10. The companion accelerates, up
				// to 7, while more than 10 pixels short of its target, and slows once it would
				// overshoot.
				int brakingDistance = 0;
				for (int j = 1; j <= Math.abs(trackVelocity); j++) {
					brakingDistance += j;
				}
				if (trackX < trackXs[trackIndex]) {
					if (trackX + brakingDistance < trackXs[trackIndex]) {
						if (trackVelocity < 7) {
							trackVelocity++;
						}
					} else if (trackVelocity > 0
							&& trackX + brakingDistance > trackXs[trackIndex]) {
						trackVelocity--;
					}
					trackX += trackVelocity;
				} else if (trackX > trackXs[trackIndex]) {
					if (trackX - brakingDistance > trackXs[trackIndex]) {
						if (trackVelocity > -7) {
							trackVelocity--;
						}
					} else if (trackVelocity < 0
							&& trackX - brakingDistance < trackXs[trackIndex]) {
						trackVelocity++;
					}
					trackX += trackVelocity;
				} else {
					trackVelocity = 0;
				}
				// animation
				trackFrame = trackVelocity != 0 ? (trackFrame + 1) % 8 : 0;
			} else {
				// At a jump entry the companion snaps to the recorded x; trackVelocity keeps the
				// step only to set the facing.
				trackVelocity = trackXs[trackIndex] - trackX;
				trackX = trackXs[trackIndex];
				trackFrame = (trackFrame + 1) % 2;
			}
			if (trackVelocity > 0) {
				trackFacingLeft = false;
			} else if (trackVelocity < 0) {
				trackFacingLeft = true;
			}

			// record the player position when it changed
			if (playerX != trackXs[lastHead] || playerY != trackYs[lastHead]) {
				trackXs[trackHead] = playerX;
				trackYs[trackHead] = playerY;
				trackStates[trackHead] = playerState;
				trackHead = (trackHead + 1) % trackXs.length;
			}

			// Firing needs fire held, no shot in flight and ammo left. The shot starts 16 pixels
			// above the feet, moving up and right.
			if (fireHeld && !shotActive && ammo > 0) {
				ammo--;
				shotActive = true;
				bulletX = playerX;
				bulletY = playerY - 16;
				bulletVelX = 2;
				bulletVelY = -2;
				Main.sound.play(7);
			} else if (shotActive) {
				// accelerate towards the boss
				bulletVelX += (bulletX > bossX) ? -1 : 1;
				bulletVelY += (bulletY > bossY) ? -1 : 1;
				bulletX += bulletVelX;
				bulletY += bulletVelY;
				// The shot ends when it leaves the screen. Within 13 pixels of the boss it sets
				// shieldTimer to 275 plus a remainder of -99 to 99, giving 176 to 374 ticks.
				if (bulletX - cameraX >= 0 && bulletX - cameraX < Main.canvas.width
						&& bulletY - cameraY >= 0
						&& bulletY - cameraY < Main.canvas.height) {
					if (Math.abs(bulletX - bossX) < 13
							&& Math.abs(bulletY - bossY) < 13) {
						shieldTimer = 275 + new Random().nextInt() % 100;
						shotActive = false;
					}
				} else {
					shotActive = false;
				}
			}
			// Same checkpoint rule as level 0, on 13-pixel cells within 1 each way.
			for (int i = 0; i < checkpointX.length
					&& playerState == PLAYER_GROUND; i++) {
				if (checkpointIndex != i
						&& Math.abs(playerX / 13 - checkpointX[i]) < 2
						&& Math.abs(playerY / 13 - checkpointY[i]) < 2) {
					checkpointIndex = i;
					// prepare animation
					checkpointTimer = 0;
					return;
				}
			}
			return;
		}
		if (levelId == 2 || levelId == 6) {
			// velocityX is in tenths of a pixel per tick. RIGHT adds 4 up to 80 (8 pixels per
			// tick), LEFT subtracts 4 while above 20, and with neither held it drifts back to 40
			// by 1 per tick. The camera, and so the road, advances velocityX / 10 per tick.
			if (leftHeld && velocityX > 20) {
				velocityX -= 4;
			} else if (rightHeld && velocityX < 80) {
				velocityX += 4;
			} else if (velocityX > 40) {
				velocityX--;
			} else if (velocityX < 40) {
				velocityX++;
			}
			cameraX += velocityX / 10;

			// The -8 is applied on the same tick; gravity then adds 1 before each later step, so
			// the peak is 8 + 7 + ... + 1 = 36 pixels above the road.
			if (jumpHeld && playerState == PLAYER_GROUND) {
				jumpSpeed = -8;
				playerState = PLAYER_JUMP;
				// allow subsequent jump
				jumpHeld = false;
			} else if (playerState == PLAYER_JUMP) {
				jumpSpeed++;
				if (playerY >= 0) {
					// back on the ground
					playerY = 0;
					playerState = PLAYER_GROUND;
					jumpSpeed = 0;
				}
			}
			playerY += jumpSpeed;

			// The shot starts 38 pixels into the view at the vehicle's speed in tenths. From its
			// second step it falls 4 pixels per tick, while its forward speed drops by 1 tenth per
			// tick.
			if (fireHeld && !shotActive) {
				shotActive = true;
				bulletX = cameraX + 38;
				bulletY = playerY - 12;
				bulletVelX = velocityX;
				bulletVelY = 0;
			} else if (shotActive) {
				bulletY += bulletVelY;
				bulletX += bulletVelX / 10;
				while (bulletVelY < 4) {
					bulletVelY++;
				}
				bulletVelX--;
				// The shot ends off screen or at the road line. Within 13 pixels of the boss it
				// sets shieldTimer to 175 plus -24 to 24, giving 151 to 199 ticks.
				if (bulletX - cameraX >= 0 && bulletX - cameraX < Main.canvas.width
						&& bulletY < Main.canvas.height / 2) {
					if (Math.abs(bulletX - bossX) < 13
							&& Math.abs(bulletY - bossY) < 13) {
						shieldTimer = 175 + new Random().nextInt() % 25;
						shotActive = false;
						Main.sound.play(5);
					}
				} else {
					shotActive = false;
				}
			}
			if (state == STATE_DEAD && velocityX > 0) {
				// slow down after crashing
				velocityX -= velocityX > 2 ? 4 : 1;
			}
			// Checkpoints here are distances: coming within 40 pixels of one sets it. The timer is
			// advanced here because paint draws no checkpoints for these levels.
			for (int i = 0; i < checkpointX.length && playerState == PLAYER_GROUND; i++) {
				if (checkpointIndex != i
						&& Math.abs(cameraX - checkpointX[i]) < 40) {
					checkpointIndex = i;
					// prepare animation
					checkpointTimer = 0;
					break;
				}
			}
			if (checkpointTimer < 30) {
				checkpointTimer++;
			}
			return;
		}
		if (levelId == 4) {
			// Level 4 height is positive upward. A jump starts at +7 and loses 1 per tick, peaking
			// at 7 + 6 + ... + 1 = 28, and lands when the next step would go below the ground.
			if (playerState == PLAYER_GROUND) {
				if (jumpHeld) {
					playerState = PLAYER_JUMP;
					jumpSpeed = 7;
					jumpHeld = false;
				}
			} else if (playerState == PLAYER_JUMP) {
				if (playerY + jumpSpeed < 0) {
					playerState = PLAYER_GROUND;
					playerY = 0;
					jumpSpeed = 0;
				} else {
					playerY += jumpSpeed;
					jumpSpeed--;
				}
			}
			// keep the player inside the left edge
			if (playerX < 15) {
				playerX = 15;
				velocityX = 0;
			}
			// A checkpoint column must be within 1 of the player's 26-pixel column.
			for (int i = 0; i < checkpointX.length && playerState == PLAYER_GROUND; i++) {
				if (checkpointIndex != i
						&& Math.abs(playerX / 26 - checkpointX[i]) < 2) {
					checkpointIndex = i;
					// prepare animation
					checkpointTimer = 0;
					return;
				}
			}
			return;
		}
		if (levelId == 5) {
			// After completion the camera centres on the target and the vehicle no longer moves.
			if (state == STATE_COMPLETED) {
				cameraX = bossX - Main.canvas.width / 2;
				return;
			}
			// The vehicle speeds up by 1 per tick to 4 pixels per tick. The camera follows it
			// unless a thrown object has pulled the view further ahead.
			if (velocityX < 4) {
				velocityX++;
			}
			playerX += velocityX;
			if (!hitVisible || cameraX < playerX) {
				cameraX = playerX;
			}
			// Each flag is cleared here, so every press acts once. DOWN and UP step chargeLevel
			// within 0 to 4; RIGHT and LEFT step strength within 1 to 20.
			if (downHeld) {
				downHeld = false;
				if (chargeLevel > 0) {
					chargeLevel--;
				}
			}
			if (jumpHeld) {
				jumpHeld = false;
				if (chargeLevel < 4) {
					chargeLevel++;
				}
			}
			if (rightHeld) {
				rightHeld = false;
				if (strength < 20) {
					strength++;
				}
			}
			if (leftHeld) {
				leftHeld = false;
				if (strength > 1) {
					strength--;
				}
			}
			// Launch speed is the weaponTable row scaled by strength / 5, plus the vehicle speed
			// for x. Charge 2 and strength 10 at speed 4 give hitVelX 4 + 14 * 10 / 5 = 32 and
			// hitVelY 6 * 10 / 5 = 12.
			if (fireHeld && !hitVisible) {
				fireHeld = false;
				hitX = playerX + 20;
				hitY = 0;
				hitVisible = true;
				Main.sound.play(5);
				hitVelX = velocityX
						+ weaponTable[chargeLevel][0] * strength / 5;
				hitVelY = weaponTable[chargeLevel][1] * strength / 5;
			}
		}
	}

	/**
	 * Moves enemies and the boss one tick. In levels 1 to 4, 6, 7 and 8 it also tests contact with
	 * the player, and each of those tests requires state GAME before switching to DEAD.
	 */
	private void updateEnemies() {
		if (levelId == 0) {
			for (int j = 0; j < enemyX.length; j++) {
				// After firing, an enemy stands still for 20 ticks.
				if (enemyHitTimer[j] > 0) {
					enemyHitTimer[j]--;
					continue;
				}
				// shoot when the player is in front of the enemy
				if (state == STATE_GAME
						&& playerY >= enemyY[j] - 31
						&& playerY - 28 <= enemyY[j]
						&& (playerX < enemyX[j]
								&& playerX >= enemyX[j] - Main.canvas.width / 2 && enemyDir[j] < 0
								|| playerX > enemyX[j]
										&& playerX <= enemyX[j] + Main.canvas.width / 2 && enemyDir[j] > 0)) {
					enemyHitTimer[j] = 20;
					enemyFrame[j] = 6;
					if (!hitVisible) {
						hitVisible = true;
						Main.sound.play(5);
						int k = playerX < enemyX[j] ? -1 : 1;
						hitX = enemyX[j] + 38 * k / 2;
						hitY = enemyY[j] - 20;
						hitVelX = 6 * k;
						hitDone = false;
					}
					continue;
				}
				// Enemies patrol at 2 pixels per tick, clamped and turned at each end; walk frames
				// cycle 0 to 5.
				enemyX[j] += enemyDir[j];
				if (enemyX[j] > enemyMaxX[j]) {
					enemyX[j] = enemyMaxX[j];
					enemyDir[j] = -enemyDir[j];
				} else if (enemyX[j] < enemyMinX[j]) {
					enemyX[j] = enemyMinX[j];
					enemyDir[j] = -enemyDir[j];
				}
				enemyFrame[j]++;
				if (enemyFrame[j] >= 6) {
					enemyFrame[j] = 0;
				}
			}
			return;
		}
		if (levelId == 1 || levelId == 3 || levelId == 7
				|| levelId == 8) {
			for (int j = 0; j < enemyX.length; j++) {
				// Direction flips at enemyMaxX or below enemyMinX without clamping, so an enemy
				// turns one step past its end.
				enemyX[j] += enemyDir[j];
				if (enemyX[j] >= enemyMaxX[j] || enemyX[j] < enemyMinX[j]) {
					enemyDir[j] = -enemyDir[j];
				}
				// Contact is tested only within 39 pixels horizontally (|dx| / 13 at most 2). It
				// compares the player's 14-pixel width with the enemy's width and needs the feet
				// below the point two thirds up the enemy.
				if (Math.abs(playerX - enemyX[j]) / 13 <= 2 && state == STATE_GAME) {
					if (playerX + 7 >= enemyX[j]
							- enemyWidths[enemyType[j]] / 2
							&& playerX - 7 <= enemyX[j]
									+ enemyWidths[enemyType[j]] / 2
							&& playerY >= enemyY[j]
									- enemyHeights[enemyType[j]] * 2 / 3
							&& playerY - 32 <= enemyY[j]) {
						// type 1 enemies only push the player aside
						if (enemyType[j] == 1
								&& playerY >= enemyY[j]
										- enemyHeights[enemyType[j]] * 2 / 3
								&& jumpSpeed <= 0) {
							// The push moves the player to the enemy's half-width plus 7, on the
							// side the player is already on.
							if (playerX > enemyX[j]) {
								playerX = enemyX[j]
										+ enemyWidths[enemyType[j]] / 2
										+ 7;
								continue;
							}
							playerX = enemyX[j]
									- enemyWidths[enemyType[j]] / 2
									- 7;
							continue;
						}
						state = STATE_DEAD;
						stateTimer = 0;
					}
					// animation
					if (enemyFrameCount[enemyType[j]] > 1) {
						// Multi-frame types count up to their frame count and loop back to 3, so
						// frames 0 to 2 play once when the player first comes near. Type 4 also
						// steps its own 9-count cycle.
						enemyFrame[j]++;
						if (enemyFrame[j] >= enemyFrameCount[enemyType[j]]) {
							enemyFrame[j] = 3;
						}
					}
					if (enemyType[j] == 4) {
						enemyFrame[j] = (enemyFrame[j] + 1) % (enemyType[j] == 2 ? 6 : 9);
					}
				} else if (enemyType[j] != 2 && enemyType[j] != 4) {
					enemyFrame[j] = 0;
				} else {
					enemyFrame[j] = (enemyFrame[j] + 1) % (enemyType[j] == 2 ? 6 : 9);
				}
			}
			// bossPhase runs 0, 1, 2, so the boss steers only on every third tick.
			bossPhase = (bossPhase + 1) % 3;

			if (shieldTimer > 0) {
				// drift away after being hit
				shieldTimer--;
				// While shielded, the boss drifts by a quarter of the last shot's velocity plus -3
				// to 3 pixels per tick, and skips steering and bombing.
				Random r = new Random();
				bossX += bulletVelX / 4 + r.nextInt() % 4;
				bossY += bulletVelY / 4 + r.nextInt() % 4;
				return;
			}
			if (bossPhase == 0) {
				// follow the player
				if (bossX <= playerX + 13 || bossVelX <= -7) {
					if (bossX < playerX && bossVelX < 0) {
						bossVelX++;
					} else if (bossX < playerX - 13 && bossVelX < 7) {
						bossVelX++;
					} else if (bossX > playerX && bossVelX > 0) {
						bossVelX--;
					}
				} else {
					bossVelX--;
				}

				int bossGoalY = cameraY + 16;
				if (bossY <= bossGoalY + 13 || bossVelY <= -3) {
					if (bossY < bossGoalY && bossVelY < 0) {
						bossVelY++;
					} else if (bossY < bossGoalY - 13 && bossVelY < 3) {
						bossVelY++;
					} else if (bossY > bossGoalY && bossVelY > 0) {
						bossVelY--;
					}
				} else {
					bossVelY--;
				}

				if (bossY < bossGoalY) {
					bossY++;
				} else if (bossY > bossGoalY) {
					bossY--;
				}
				if (bossX < playerX) {
					bossX++;
				} else if (bossX > playerX) {
					bossX--;
				}
			}
			// drop a bomb
			if (bossTimer == 30) {
				// The bomb starts at the boss; hitVelX serves as its falling speed.
				hitVisible = true;
				hitFrame = 0;
				hitX = bossX;
				hitY = bossY;
				hitVelX = 0;
			} else if (bossTimer == 0) {
				bossTimer = 150;
			}
			// bossTimer holds at 50 and above while a bomb is live, and otherwise runs down. From
			// 150 the next bomb drops 120 ticks later, at 30, and the cycle restarts at 0.
			if (bossTimer < 50 || bossTimer >= 50 && !hitVisible) {
				bossTimer--;
			}
			bossX += bossVelX;
			bossY += bossVelY;
			return;
		}
		if (levelId == 2 || levelId == 6) {
			// obstacles hit a jumping player
			for (int i = 0; i < itemX.length; i++) {
				if (itemType[i] != 0) {
					int frame = 0;
					if (itemType[i] == 1) {
						frame = 6;
					} else if (itemType[i] == 2) {
						frame = 7;
					}
					// Types 1 and 2 kill when they overlap screen x 12 to 28 while the vehicle is
					// too low. Clearing row 6 needs playerY below -16, and row 7 needs it below
					// -28.
					int x2 = itemX[i] * 4 * 10 - cameraX;
					if (x2 + vehicleFrames[frame][2] >= 12
							&& x2 < 28
							&& playerY + 20 >= vehicleFrames[frame][4]
									- vehicleFrames[frame][3]
							&& state == STATE_GAME) {
						stateTimer = 0;
						state = STATE_DEAD;
					}
				}
			}
			// An enemy kills when it is within the first 40 pixels of the view and its height band
			// reaches within 4 pixels of playerY.
			for (int i = 0; i < enemyX.length; i++) {
				int width = enemyType[i] == 0 ? 14 : 25;
				int height = enemyType[i] == 0 ? 14 : 32;
				if (enemyX[i] + width / 2 >= cameraX
						&& enemyX[i] - width / 2 < cameraX + 40
						&& playerY + 4 >= enemyY[i] - height / 2
						&& playerY - 4 < enemyY[i] + height / 2
						&& state == STATE_GAME) {
					state = STATE_DEAD;
					stateTimer = 0;
				}
				// Enemies act only once within one width past the right edge. Type 1 drives left 1
				// pixel per tick on a 15-count frame cycle. The others bob: at frame 0 they rise 4
				// pixels per tick to 40 above rest, frames 5 to 9 hold for 5 ticks, and at frame
				// 10 they fall back to rest.
				if (enemyX[i] < cameraX + Main.canvas.width + width) {
					if (enemyType[i] == 1) {
						enemyX[i]--;
						enemyFrame[i] = (enemyFrame[i] + 1) % 15;
					} else if (enemyFrame[i] == 0) {
						// rising
						enemyY[i] -= 4;
						if (enemyY[i] < enemyMaxX[i] - 40) {
							enemyFrame[i] = 5;
						}
					} else if (enemyFrame[i] < 10) {
						enemyFrame[i]++;
					} else {
						// falling
						enemyY[i] += 4;
						if (enemyY[i] >= enemyMaxX[i]) {
							enemyFrame[i] = 0;
						}
					}
				}
			}
			// Hit by the player's shot, the boss coasts on its speed, losing 1 tenth per tick,
			// while dropping ever faster.
			if (shieldTimer > 0) {
				// thrown back after being hit
				shieldTimer--;
				bossX += bossVelX / 10;
				bossY += bossVelY / 10;
				bossVelY += 5;
				bossVelX--;
			} else {
				Random r = new Random();
				// On one tick in three the boss steers toward a quarter screen into the view,
				// using the same swing rule as the level 1 boss but in tenths (step 4, cap 400).
				// It adds random changes of -2 to 2, pulls y toward a quarter screen, and matches
				// the vehicle's speed when more than 24 pixels out of view on either side.
				if (Math.abs(r.nextInt()) % 3 == 0) {
					if (bossX <= cameraX + Main.canvas.width / 4 || bossVelX <= -400) {
						if (bossX < cameraX + Main.canvas.width / 4 && bossVelX < 0) {
							bossVelX += 4;
						} else if (bossX < cameraX + Main.canvas.width / 4 && bossVelX < 400) {
							bossVelX += 4;
						} else if (bossX > cameraX + Main.canvas.width / 4 && bossVelX > 0) {
							bossVelX -= 4;
						}
					} else {
						bossVelX -= 4;
					}
					if (bossX < cameraX + Main.canvas.width / 4) {
						bossX++;
					} else if (bossX > cameraX + Main.canvas.width / 4) {
						bossX--;
					}
					if (bossY < Main.canvas.height / 4) {
						bossVelY++;
					} else {
						bossVelY--;
					}
					bossVelX += Math.abs(r.nextInt()) % 5 - 2;
					bossVelY += Math.abs(r.nextInt()) % 5 - 2;
					if (bossX < cameraX - 24 && bossVelX < velocityX) {
						bossVelX = velocityX;
					}
					if (bossX > cameraX + Main.canvas.width + 24
							&& bossVelX > velocityX) {
						bossVelX = velocityX;
					}
				}
				// keep on screen
				if (bossY < 24) {
					bossY = 24;
				} else if (bossY > Main.canvas.height / 2) {
					bossY = Main.canvas.height / 2;
					bossVelY = -10;
				}
				// Velocities are in tenths: 40 moves 4 pixels per tick. When bossTimer runs out
				// with no bomb live, the boss drops one that carries its horizontal speed, and the
				// next comes 100 ticks later.
				bossX += bossVelX / 10;
				bossY += bossVelY / 10;
				bossTimer--;
				if (bossTimer <= 0 && !hitVisible) {
					hitVisible = true;
					Main.sound.play(5);
					hitX = bossX;
					hitY = bossY;
					hitVelX = bossVelX;
					bossTimer = 100;
				}
			}
			// The boss is kept no more than a fifth of the screen behind the view.
			if (bossX < -Main.canvas.width / 5 + cameraX) {
				bossX = -Main.canvas.width / 5 + cameraX;
			}
			return;
		}
		if (levelId == 4) {
			// A type 3 item moves by -4 per tick and wraps to twice the screen height after
			// passing -45, the 32-pixel height of vehicleFrames row 5 plus 13. It kills when in
			// the player's column and overlapping the player's height. Type 0 kills a player
			// standing in its 26-pixel column.
			for (int i = 0; i < itemX.length; i++) {
				if (itemType[i] == 3) {
					// rising item
					itemY[i] -= 4;
					if (itemY[i] < -vehicleFrames[5][3] - 13) {
						itemY[i] = Main.canvas.height * 2;
					}
					if (playerX / 26 != itemX[i] / 26
							|| playerY + 32 < itemY[i] + 13
							|| playerY >= itemY[i] || state != STATE_GAME) {
						continue;
					}
				} else if (itemType[i] != 0 || playerX / 26 != itemX[i] / 26
						|| playerState != PLAYER_GROUND
						|| state != STATE_GAME) {
					continue;
				}
				state = STATE_DEAD;
				stateTimer = 0;
			}
			for (int i = 0; i < enemyX.length; i++) {
				// Enemies patrol at 2 pixels per tick, clamped at both ends. Contact uses the
				// player's 30-pixel width and 32-pixel height against the enemy's row height,
				// enemyY * 26.
				enemyX[i] += enemyDir[i];
				if (enemyX[i] > enemyMaxX[i]) {
					enemyX[i] = enemyMaxX[i];
					enemyDir[i] = -enemyDir[i];
				} else if (enemyX[i] < enemyMinX[i]) {
					enemyX[i] = enemyMinX[i];
					enemyDir[i] = -enemyDir[i];
				}
				enemyFrame[i]++;
				if (playerX + 15 >= enemyX[i] - enemyWidths[enemyType[i]] / 2
						&& playerX - 15 <= enemyX[i] + enemyWidths[enemyType[i]] / 2
						&& playerY <= enemyY[i] * 26
						&& playerY + 32 >= enemyY[i] * 26
						&& state == STATE_GAME) {
					state = STATE_DEAD;
					stateTimer = 0;
				}
			}
			if (bossVelX > 0) {
				// boss leaving
				bossX += bossVelX;
				bossVelX += 2;
			}
			// Once on screen the boss counts ticks in bossPhase. After more than 10, it fires one
			// shot from its position, in tenths: from 12 pixels high, moving 40 tenths left and 4
			// tenths up per tick. It then leaves to the right, speeding up by 2 per tick.
			if (bossX - cameraX <= Main.canvas.width - 4) {
				if (!hitVisible && bossPhase > 10) {
					hitX = bossX * 10;
					hitY = 120;
					hitVelX = -40;
					hitVelY = 4;
					hitVisible = true;
					hitFrame = 0;
					bossVelX = 1;
				}
				bossPhase++;
			}
			// boss went off screen, wait at the next waypoint
			if (bossVelX > 0 && bossX - cameraX >= Main.canvas.width + 8) {
				waypointIndex++;
				bossX = waypointIndex >= waypointColumns.length ? -100
						: waypointColumns[waypointIndex] * 26;
				bossPhase = 0;
				bossVelX = 0;
			}
			return;
		}
		if (levelId == 5) {
			// The target drifts at bossVelX / 10 pixels per tick with random nudges. It is kept
			// 360 to 1000 pixels ahead of the vehicle, and its speed is reset whenever it is
			// pushed to either limit.
			Random r = new Random();
			bossX += bossVelX / 10;
			if (r.nextInt() % 3 == 0) {
				bossVelX += Math.abs(r.nextInt()) % 3 - 1;
			}
			if (bossX - playerX < 360) {
				bossX = 360 + playerX;
				bossVelX = 48;
			} else if (bossX - playerX > 1000) {
				bossX = 1000 + playerX;
				bossVelX = 32;
			}

			// About one tick in ten, a random cloud's speed changes by -1 to 1; speeds at or below
			// 0 are raised to 1 after moving.
			if (Math.abs(r.nextInt()) % 10 == 0) {
				cloudSpeed[Math.abs(r.nextInt()) % cloudX.length] += Math
						.abs(r.nextInt()) % 3 - 1;
			}
			for (int j = 0; j < cloudX.length; j++) {
				cloudX[j] += cloudSpeed[j];
				if (cloudSpeed[j] <= 0) {
					cloudSpeed[j] = 1;
				}
			}
		}
	}

	/**
	 * Moves the single live projectile for the current level and resolves what it touches: level
	 * ends, platforms, items, the player or, in level 5, the target.
	 */
	private void updateProjectile() {
		if (!hitVisible) {
			return;
		}

		if (levelId == 0) {
			// Level 0 shot: hidden once it leaves the screen on the side it travels toward. At
			// either end of the level it is marked done so paint shows its impact cell.
			hitX += hitVelX;
			int x2 = hitX + 13 - cameraX;
			if (hitVelX < 0 && x2 < 0 || hitVelX > 0 && x2 >= Main.canvas.width) {
				// left the screen
				hitVisible = false;
				return;
			}
			if (hitX <= 0 || hitX >= levelWidth - 26) {
				hitDone = true;
				return;
			}
			// Nothing happens unless the shot is inside the player's 30 x 32 box. With fire held,
			// a shot travelling the same way the player faces returns here unharmed; one
			// travelling against the facing is blocked below. Without fire held, the player dies.
			if (hitX < playerX - 15 || hitX >= playerX + 15
					|| hitY >= playerY || hitY < playerY - 32
					|| fireHeld && (!fireHeld || !facingLeft || hitVelX <= 0)
							&& (!fireHeld || facingLeft || hitVelX >= 0)) {
				return;
			}
			if (fireHeld) {
				// blocked by the shield
				hitDone = true;
				return;
			}
			state = STATE_DEAD;
			stateTimer = 0;
			hitVisible = false;
			return;
		}
		if (levelId == 1 || levelId == 3 || levelId == 7
				|| levelId == 8) {
			// Level 1 group bomb: removed below the view. After landing it explodes through frames
			// 1 to 7 and disappears at 8.
			if (hitY >= cameraY + Main.canvas.height) {
				hitVisible = false;
				return;
			}
			if (hitFrame > 0) {
				// explode
				hitFrame++;
				if (hitFrame == 8) {
					hitVisible = false;
				}
				return;
			}
			// fall
			if (hitVelX < 4) {
				hitVelX++;
			}
			for (int j = 0; j < platformStartCol.length; j++) {
				if (hitX >= platformStartCol[j] * 13
						&& hitX < 13 * (platformStartCol[j] + platformLength[j])
						&& hitY <= platformRow[j] * 13
						&& hitY + hitVelX > platformRow[j] * 13) {
					hitFrame = 1;
					hitY = platformRow[j] * 13;
					Main.sound.play(5);
					return;
				}
			}
			hitY += hitVelX;
			if (hitX >= playerX - 15 && hitX < playerX + 15
					&& hitY >= playerY - 32 && hitY < playerY
					&& state == STATE_GAME) {
				// player hit
				hitFrame = 1;
				hitY = playerY - 16;
				stateTimer = 0;
				state = STATE_DEAD;
			}
			return;
		}
		if (levelId == 2 || levelId == 6) {
			// Levels 2 and 6 bomb: it moves 4 pixels up the screen per tick and forward at its
			// speed in tenths, which shrinks by 3 per tick while positive. It kills inside the
			// vehicle's first 40 pixels and the 20 pixels below playerY.
			hitY -= 4;
			if (hitVelX > 0) {
				hitVelX -= 3;
			}
			hitX += hitVelX / 10;
			if (hitX >= cameraX && hitX < cameraX + 40 && hitY >= playerY
					&& hitY < playerY + 20 && state == STATE_GAME) {
				// player hit
				hitVisible = false;
				stateTimer = 0;
				state = STATE_DEAD;
			}
			if (hitY < -Main.canvas.height / 2) {
				hitVisible = false;
			}
			return;
		}
		if (levelId == 4) {
			// Level 4 shot: position and speed are in tenths, so hitX / 10 is pixels. It is
			// removed 52 pixels beyond either side of the view.
			hitX += hitVelX;
			hitY += hitVelY;
			hitFrame++;
			if (hitX / 10 < cameraX - 52
					|| hitX / 10 - cameraX >= Main.canvas.width + 52) {
				hitVisible = false;
			}
			// bounce off items
			for (int j = 0; j < itemX.length; j++) {
				// Item boxes use the level4Frames rows paint() draws them with. On contact the
				// larger velocity component reverses and the other gets a random change.
				int frame;
				if (itemType[j] == 0) {
					frame = 0;
				} else if (itemType[j] == 1) {
					frame = 3;
				} else if (itemType[j] == 2) {
					frame = 4;
				} else if (itemType[j] == 3) {
					frame = 5;
				} else if (itemType[j] == 4) {
					frame = 6;
				} else {
					continue;
				}
				// Item box in height-above-ground pixels: left at itemX plus the row's x offset,
				// bottom at 26 + itemY minus its y offset. The random change is 4 * (-10 to 8),
				// that is -40 to 32 tenths.
				int left = itemX[j] + level4Frames[frame][4];
				int bottom = 26 + itemY[j] - level4Frames[frame][5];
				if (hitX / 10 >= left
						&& hitY / 10 >= bottom - level4Frames[frame][3]
						&& hitX / 10 <= left + level4Frames[frame][2]
						&& hitY / 10 <= bottom) {
					Random r = new Random();
					if (Math.abs(hitVelX) >= Math.abs(hitVelY)) {
						hitVelX = -hitVelX;
						hitVelY += 4 * (Math.abs(r.nextInt()) % 19 - 10);
					} else {
						hitVelY = -hitVelY;
						hitVelX += 4 * (Math.abs(r.nextInt()) % 19 - 10);
					}
				}
			}
			// The shot bounces vertically at the ground and at width - 26 pixels, the ceiling's
			// height above the ground.
			if (hitY < 0 || hitY / 10 >= Main.canvas.width - 13 - 13) {
				hitVelY = -hitVelY;
			}

			// Only a shot inside the player's 30-pixel width and 32-pixel height counts.
			if (hitX / 10 < playerX - 15 || hitX / 10 > playerX + 15
					|| hitY / 10 < playerY || hitY / 10 > playerY + 32) {
				return;
			}
			// Fire held while facing right sends back a leftward shot whose vertical speed is
			// under 20 tenths, adding -32 to 32 tenths of vertical speed.
			if (fireHeld && !facingLeft && hitVelX < 0
					&& Math.abs(hitVelY) < 20) {
				// hit back
				hitVelX = -hitVelX;
				Random r = new Random();
				hitVelY += 16 * (Math.abs(r.nextInt()) % 5 - 2);
				return;
			}
			// A shot that touches a player who is already dead or finished passes through.
			if (state != STATE_GAME) {
				return;
			}
			// player hit
			state = STATE_DEAD;
			stateTimer = 0;
			hitVisible = false;
			return;
		}
		if (levelId == 5) {
			// Level 5 throw: moving forward, it advances hitVelX / 2 per tick and rises by hitVelY
			// / 2 as hitVelY loses 1 per tick. It lands when hitY drops below 0: within 54 pixels
			// of bossX this completes the level, otherwise it rolls back at 4 pixels per tick.
			hitX += hitVelX / 2;
			if (hitVelX > 0) {
				hitY += hitVelY / 2;
				hitVelY--;
				if (cameraX < hitX - Main.canvas.width / 2) {
					cameraX = hitX - Main.canvas.width / 2;
				}
				if (hitY < 0) {
					// landed, check the target
					if (hitX >= bossX - 54 && hitX <= bossX + 54) {
						state = STATE_COMPLETED;
						Main.sound.play(2);
						stateTimer = 0;
						hitVisible = false;
					}
					hitVelX = -8;
				}
				return;
			}
			// On the way back the camera follows the object until it is within half a screen of
			// the vehicle. The object disappears once it reaches the vehicle, which allows another
			// throw.
			if (hitX - Main.canvas.width / 2 > playerX) {
				cameraX = hitX - Main.canvas.width / 2;
			}
			if (hitX >= playerX) {
				return;
			}
			hitVisible = false;
		}
	}

	/**
	 * Keeps the view inside the level: cameraX between 0 and levelWidth minus the screen width,
	 * and cameraY between 0 and levelHeight minus the screen height.
	 */
	private void clampCamera() {
		if (cameraX < 0) {
			cameraX = 0;
		} else if (cameraX > levelWidth - Main.canvas.width) {
			cameraX = levelWidth - Main.canvas.width;
		}
		if (cameraY < 0) {
			cameraY = 0;
		} else if (cameraY > levelHeight - Main.canvas.height) {
			cameraY = levelHeight - Main.canvas.height;
		}
	}

	/**
	 * Turns a key press into held flags for the coming ticks. In WIN any key opens the credits.
	 * During the intro, a key before tick 60 skips the text by loading images and data at once;
	 * later intro ticks ignore keys. Apart from the soft keys, keys act only during GAME.
	 */
	public final void keyPressed(int keyCode) {
		if (state == STATE_WIN) {
			state = STATE_CREDITS;
			Screens.open(4);
			return;
		}
		if (state == STATE_INTRO) {
			if (stateTimer < 60) {
				// skip intro
				loadLevelImages();
				loadLevelData();
				stateTimer = 60;
			}
			return;
		}
		if (keyCode == -6 || keyCode == -7) {
			// soft keys open the menu
			Main.menu.show(1);
			Main.sound.stop();
			jumpHeld = false;
			downHeld = false;
			leftHeld = false;
			rightHeld = false;
			fireHeld = false;
			return;
		}
		if (state != STATE_GAME) {
			return;
		}
		// Takes the game action from the canvas and maps the number pad too: 2, 4, 6, 8 and 5 act
		// as the arrows and fire, and 1 and 3 act as a jump that also holds left or right.
		int gameAction = -1;
		try {
			gameAction = Main.canvas.getGameAction(keyCode);
		} catch (Exception e) {
		}
		if (keyCode == Canvas.KEY_NUM2) {
			gameAction = Canvas.UP;
		}
		if (keyCode == Canvas.KEY_NUM4) {
			gameAction = Canvas.LEFT;
		}
		if (keyCode == Canvas.KEY_NUM6) {
			gameAction = Canvas.RIGHT;
		}
		if (keyCode == Canvas.KEY_NUM8) {
			gameAction = Canvas.DOWN;
		}
		if (keyCode == Canvas.KEY_NUM5) {
			gameAction = Canvas.FIRE;
		}
		if (keyCode == Canvas.KEY_NUM1) {
			// jump to the left
			leftHeld = true;
			gameAction = Canvas.UP;
		}
		if (keyCode == Canvas.KEY_NUM3) {
			// jump to the right
			rightHeld = true;
			gameAction = Canvas.UP;
		}
		switch (gameAction) {
		// While fire is held, jump, direction and down presses are ignored. Pressing fire clears
		// both directions, so walking speed decays while shooting or blocking.
		case Canvas.UP:
			if (!fireHeld) {
				jumpHeld = true;
			}
			return;
		// Left and right cancel each other, so only the latest direction is held.
		case Canvas.LEFT:
			rightHeld = false;
			if (!fireHeld) {
				leftHeld = true;
			}
			return;
		case Canvas.RIGHT:
			leftHeld = false;
			if (!fireHeld) {
				rightHeld = true;
			}
			return;
		case Canvas.DOWN:
			if (!fireHeld) {
				downHeld = true;
			}
			return;
		case Canvas.FIRE:
			fireHeld = true;
			leftHeld = false;
			rightHeld = false;
			return;
		default:
			return;
		}
	}

	/**
	 * Any key release clears every held flag, so with two keys down, releasing one stops both.
	 */
	public final void keyReleased(int keyCode) {
		// release any pressed keys
		fireHeld = false;
		leftHeld = false;
		rightHeld = false;
		jumpHeld = false;
		downHeld = false;
	}

}
