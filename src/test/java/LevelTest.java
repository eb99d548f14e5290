import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Each play mode's levels played from their start to their goal through the game's own rules,
 * as a player would: the keys are the only input, and the thread completes each level.
 */
public class LevelTest extends Play {

	/**
	 * Levels 1, 3, 7 and 8: over the pusher, onto both raised platforms above the killer, down
	 * past the checkpoint to the goal.
	 */
	static void runPlatforms() throws Exception {
		int[] jumps = { 70, 170, 270 };
		int next = 0;
		hold(RIGHT);
		for (int i = 0; i < 150 && game.playerX < 565; i++) {
			if (game.playerState == GROUND && next < jumps.length && game.playerX >= jumps[next]) {
				next++;
				game.keyPressed(Canvas.KEY_NUM3);
			}
			tick();
			assertEquals(GAME, game.state);
		}
		game.keyReleased(0);
		ticks(8);
		assertEquals(0, game.checkpointIndex);
		assertTrue(game.ammo > 0);
	}

	@Test
	public void levelZeroDownTheShaftsToTheGoal() throws Exception {
		load(0);
		walkTo(10);
		climb(DOWN, 1);
		assertEquals(0, game.checkpointIndex);
		walkTo(1);
		climb(DOWN, 2);
		walkTo(10);
		finish();
		assertEquals(1, game.levelId);
		assertEquals(INTRO, game.state);
		assertEquals(1, new Menu().maxLevel);
	}

	@Test
	public void platformLevelsToTheirGoals() throws Exception {
		int[] levels = { 1, 3, 7 };
		for (int i = 0; i < levels.length; i++) {
			load(levels[i]);
			runPlatforms();
			finish();
			assertEquals(levels[i] + 1, game.levelId);
			assertEquals(INTRO, game.state);
		}
	}

	/**
	 * Levels 2 and 6 at full speed, jumping each obstacle that kills. The boss's bombs come at
	 * random; the route holds its timer back, and the bomb has a test of its own.
	 */
	@Test
	public void rideLevelsPastTheirLength() throws Exception {
		for (int level = 2; level <= 6; level += 4) {
			load(level);
			hold(RIGHT);
			for (int i = 0; i < 900 && game.cameraX <= 6000; i++) {
				game.bossTimer = 100;
				for (int j = 0; j < game.itemX.length; j++) {
					int x = game.itemX[j] * 40 - game.cameraX;
					if (game.itemType[j] != 0 && x >= 56 && x <= 80 && game.playerState == GROUND) {
						game.keyPressed(UP);
					}
				}
				tick();
				assertEquals(GAME, game.state);
			}
			assertEquals(game.checkpointX.length - 1, game.checkpointIndex);
			finish();
			assertEquals(level + 1, game.levelId);
		}
	}

	/**
	 * Level 4: jumps the trap and the walker, waits shield up for each boss and hits its shot
	 * back, then lets the returned shot go ahead.
	 */
	@Test
	public void levelFourToItsEnd() throws Exception {
		load(4);
		for (int i = 0; i < 400 && game.playerX <= game.levelWidth - 52; i++) {
			int ahead = game.hitX / 10 - game.playerX;
			boolean shield = game.hitVisible ? game.hitVelX < 0 && ahead > -20 && ahead < 60
					: game.bossVelX == 0 && game.bossX > game.playerX && game.bossX - game.playerX < 100;
			boolean wait = game.hitVisible && game.hitVelX > 0 && ahead > -20 && ahead < 60
					&& game.hitY < 400;
			int key = shield ? FIRE : wait ? 0 : RIGHT;
			if (key != (game.fireHeld ? FIRE : game.rightHeld ? RIGHT : 0)) {
				hold(key);
			}
			boolean hazard = false;
			for (int j = 0; j < game.itemX.length; j++) {
				hazard |= game.itemType[j] == 0 && game.itemX[j] > game.playerX
						&& game.itemX[j] - game.playerX < 30;
			}
			for (int j = 0; j < game.enemyX.length; j++) {
				hazard |= game.enemyY[j] == 0 && game.enemyX[j] > game.playerX
						&& game.enemyX[j] - game.playerX < 40;
			}
			if (key == RIGHT && hazard && game.playerState == GROUND) {
				game.keyPressed(UP);
			}
			tick();
			assertEquals(GAME, game.state);
		}
		assertEquals(1, game.checkpointIndex);
		finish();
		assertEquals(5, game.levelId);
	}

	/**
	 * Level 5: a steeper throw, then one step of strength after each miss, toward the target.
	 */
	@Test
	public void levelFiveThrowsUntilTheTargetIsHit() throws Exception {
		load(5);
		press(UP);
		press(UP);
		for (int n = 0; n < 30 && game.state == GAME; n++) {
			press(FIRE);
			for (int i = 0; i < 300 && game.hitVisible && game.hitVelX > 0; i++) {
				tick();
			}
			if (game.state == GAME) {
				press(game.hitX < game.bossX ? RIGHT : LEFT);
				for (int i = 0; i < 500 && game.hitVisible; i++) {
					tick();
				}
			}
		}
		assertEquals(COMPLETED, game.state);
		finish();
		assertEquals(6, game.levelId);
	}

	@Test
	public void deathRestartsAtTheLastCheckpoint() throws Exception {
		load(0);
		walkTo(10);
		climb(DOWN, 1);
		hold(LEFT);
		for (int i = 0; i < 300 && game.state == GAME; i++) {
			if (game.playerX < 240) {
				game.keyReleased(0);
			}
			tick();
		}
		restart();
		assertEquals(0, game.checkpointIndex);
		assertEquals(9 * 26 + 13, game.playerX);
		assertEquals(1, game.playerSegment);
		// Level 4 beyond its last boss: the walkers and the camera are placed afresh.
		load(4);
		game.playerX = game.checkpointX[1] * 26;
		tick();
		assertEquals(1, game.checkpointIndex);
		game.playerX = game.itemX[0] + 10;
		tick();
		restart();
		assertEquals(game.checkpointX[1] * 26 + 13, game.playerX);
		assertEquals(game.enemyMinX[0], game.enemyX[0]);
		assertEquals(game.levelWidth - Main.canvas.width, game.cameraX);
	}

	/**
	 * Hands a death to the game thread and holds it again once the level has reloaded.
	 */
	static void restart() throws Exception {
		assertEquals(DEAD, game.state);
		Main.canvas.state = 2;
		for (int i = 0; i < 120 && (game.state != INTRO || game.stateTimer < 60); i++) {
			Thread.sleep(50);
		}
		Main.canvas.state = 0;
		assertEquals(INTRO, game.state);
	}

	@Test
	public void lastLevelEndsWithTheFinalImageAndTheCredits() throws Exception {
		load(8);
		runPlatforms();
		finish();
		assertEquals(WIN, game.state);
		for (int i = 0; i < 20 && game.finalImage == null; i++) {
			Thread.sleep(50);
		}
		assertTrue(game.finalImage != null);
		Main.canvas.state = 2;
		Main.canvas.keyPressed(FIRE);
		for (int i = 0; i < 60 && !(Main.display.getCurrent() instanceof Alert && Main.canvas.state != 2); i++) {
			Thread.sleep(50);
		}
		Alert credits = (Alert) Main.display.getCurrent();
		assertEquals(Menu.readText("/text/screen4.txt"), credits.getString());
		assertEquals(0, Main.menu.menuId);
		assertFalse(Main.canvas.state == 2);
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		((CommandListener) listener.invoke(credits)).commandAction(Alert.DISMISS_COMMAND, credits);
		for (int i = 0; i < 40 && Main.display.getCurrent() != Main.canvas; i++) {
			Thread.sleep(50);
		}
		assertSame(Main.canvas, Main.display.getCurrent());
	}
}
