import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertEquals;

/**
 * Plays a level by hand: the game thread is held by keeping Main.canvas.state off 2 while the
 * test steps the game's own update methods and paint(), as one pass of run() does in play.
 */
public class Play {

	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	static final int INTRO = 0;
	static final int GAME = 1;
	static final int DEAD = 2;
	static final int COMPLETED = 3;
	static final int WIN = 4;
	static final int GROUND = 0;
	static final int JUMP = 1;
	static final int BOUNCE = 2;

	static GameCanvas game;
	static Graphics screen;

	/**
	 * Starts the level through the menu's Continue, skips its intro and holds the thread.
	 */
	static void load(int level) throws Exception {
		MidletTest.start();
		game = Main.game;
		screen = Image.createImage(Main.canvas.width, Main.canvas.height).getGraphics();
		Main.menu.options[0] = false;
		Main.menu.maxLevel = level;
		Main.menu.show(0);
		MidletTest.select(1);
		Main.canvas.state = 0;
		Thread.sleep(200);
		assertEquals(level, game.levelId);
		game.keyPressed(FIRE);
		game.keyReleased(FIRE);
		game.state = GAME;
	}

	static void call(String method) throws Exception {
		Method m = GameCanvas.class.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(game);
	}

	/**
	 * One tick of play. The camera is placed where loadLevelData() puts it, centred on the
	 * player with the lead of its facing; levels 2, 5 and 6 move it themselves.
	 */
	static void tick() throws Exception {
		call("updatePlayer");
		call("updateEnemies");
		call("updateProjectile");
		int id = game.levelId;
		if (id != 2 && id != 5 && id != 6) {
			game.cameraX = game.playerX - Main.canvas.width / 2 + (id == 0 ? 13 : 0)
					+ Main.canvas.width / 6 * (game.facingLeft ? -1 : 1);
			game.cameraY = game.playerY - Main.canvas.height / 2 - 32;
			call("clampCamera");
		}
		game.paint(screen);
	}

	static void ticks(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			tick();
		}
	}

	static void press(int keyCode) throws Exception {
		game.keyPressed(keyCode);
		tick();
		game.keyReleased(keyCode);
	}

	/**
	 * Releases every key, then presses keyCode, as a player switching keys does.
	 */
	static void hold(int keyCode) {
		game.keyReleased(keyCode);
		game.keyPressed(keyCode);
	}

	/**
	 * Hands the level back to the game thread, which must see the goal reached and, once the
	 * completed notice is cut short, start the next level's intro.
	 */
	static void finish() throws Exception {
		game.keyReleased(0);
		Main.canvas.state = 2;
		for (int i = 0; i < 60 && game.state != COMPLETED; i++) {
			Thread.sleep(50);
		}
		assertEquals(COMPLETED, game.state);
		game.stateTimer = 60;
		for (int i = 0; i < 60 && game.state == COMPLETED; i++) {
			Thread.sleep(50);
		}
		Main.canvas.state = 0;
	}

	/**
	 * Walks to a column of level 0, holding the shield up against any shot on its way.
	 */
	static void walkTo(int column) throws Exception {
		for (int i = 0; i < 200 && (game.playerX / 26 != column || game.velocityX != 0); i++) {
			if (game.hitVisible && !game.hitDone && Math.abs(game.hitX - game.playerX) < 60) {
				if (!game.fireHeld) {
					hold(FIRE);
				}
			} else if (game.playerX / 26 != column) {
				hold(game.playerX / 26 < column ? RIGHT : LEFT);
			} else {
				game.keyReleased(0);
			}
			tick();
			assertEquals(GAME, game.state);
		}
	}

	static void climb(int key, int segment) throws Exception {
		hold(key);
		for (int i = 0; i < 100 && (game.playerSegment != segment || game.playerState != GROUND); i++) {
			tick();
		}
		assertEquals(segment, game.playerSegment);
	}
}
