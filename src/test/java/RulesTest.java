/*
 * Tries one rule of play at a time: each test loads a level through Play.load, sets fields of the
 * game directly to stage a case, steps it with tick(), and asserts whether the state stays GAME or
 * turns DEAD or COMPLETED. shoot() stages the one shared projectile, the hit fields, at a chosen
 * place and speed. Positions are given in the level's own units: columns of 26 px and rows of 13
 * px on the walking levels, items at 40 px per column on the ride levels, and tenths of a pixel
 * for level 4's shots.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that play in each mode rests on, tried one by one on the shipped levels.
 */
public class RulesTest extends Play {

	/**
	 * Resets hitDone and hitFrame so that nothing from an earlier shot carries over; hitVelY is
	 * left as it is, so tests that need it set it afterwards.
	 */
	static void shoot(int x, int y, int velX) {
		game.hitVisible = true;
		game.hitDone = false;
		game.hitFrame = 0;
		game.hitX = x;
		game.hitY = y;
		game.hitVelX = velX;
	}

	static void tickUntilGround() throws Exception {
		// The i == 0 clause forces one tick, so a jump still marked GROUND gets to start; at most
		// 40 ticks.
		for (int i = 0; i < 40 && (i == 0 || game.playerState != GROUND); i++) {
			tick();
		}
	}

	@Test
	public void levelZeroItemsBlockAndShaftsTakeDownFromAboveAndUpFromBelow() throws Exception {
		load(0);
		// Holding DOWN at the start column is expected to leave the player on segment 0.
		hold(DOWN);
		ticks(10);
		assertEquals(0, game.playerSegment);
		assertEquals(GROUND, game.playerState);
		walkTo(10);
		hold(RIGHT);
		ticks(20);
		// Walking right from column 10 is expected to stop at 11 * 26 + 6 - 7 = 285, blocked by
		// the item there.
		assertEquals(11 * 26 + 6 - 7, game.playerX);
		walkTo(10);
		hold(UP);
		tick();
		assertEquals(JUMP, game.playerState);
		game.keyReleased(0);
		tickUntilGround();
		assertEquals(0, game.playerSegment);
		climb(DOWN, 1);
		assertEquals(195, game.playerY);
		climb(UP, 0);
		assertEquals(91, game.playerY);
	}

	@Test
	public void levelZeroShieldFacingAShotBlocksIt() throws Exception {
		load(0);
		hold(LEFT);
		tick();
		hold(FIRE);
		// The player faces left, and the shot comes from 30 px on that side, moving right at 6 per
		// tick.
		shoot(game.playerX - 30, game.playerY - 20, 6);
		ticks(8);
		assertEquals(GAME, game.state);
		assertFalse(game.hitVisible);
		game.keyReleased(0);
		shoot(game.playerX - 30, game.playerY - 20, 6);
		ticks(8);
		assertEquals(DEAD, game.state);
	}

	@Test
	public void platformsAreLandedOnFromAboveAndLeftByWalkingOff() throws Exception {
		load(1);
		game.playerX = 245;
		game.keyPressed(UP);
		tickUntilGround();
		assertEquals(1, game.playerSegment);
		// Platform top is row 15, 15 * 13 = 195; the ground below is row 17, 221.
		assertEquals(15 * 13, game.playerY);
		hold(LEFT);
		ticks(6);
		game.keyReleased(0);
		tickUntilGround();
		assertEquals(0, game.playerSegment);
		assertEquals(17 * 13, game.playerY);
		assertEquals(GAME, game.state);
	}

	@Test
	public void pusherPushesAsideAndOtherEnemiesKill() throws Exception {
		load(1);
		game.playerX = game.enemyX[0] - 24;
		hold(RIGHT);
		ticks(10);
		assertEquals(GAME, game.state);
		assertTrue(game.playerX < game.enemyX[0]);
		game.keyReleased(0);
		game.playerX = game.enemyX[1];
		tick();
		assertEquals(DEAD, game.state);
	}

	@Test
	public void ammoIsTakenOnceAndEachShotSpendsOneOnTheBoss() throws Exception {
		load(1);
		game.ammo = 0;
		press(FIRE);
		assertFalse(game.shotActive);
		// 3 * 26 + 6 = 84 is on column 3, where the ammo is taken; the second tick shows it is not
		// taken again.
		game.playerX = 3 * 26 + 6;
		tick();
		assertEquals(1, game.ammo);
		tick();
		assertEquals(1, game.ammo);
		// The boss is placed 20 px ahead and 40 px up, close enough for the shot to reach it
		// within 20 ticks.
		game.bossX = game.playerX + 20;
		game.bossY = game.playerY - 40;
		press(FIRE);
		assertTrue(game.shotActive);
		assertEquals(0, game.ammo);
		for (int i = 0; i < 20 && game.shieldTimer == 0; i++) {
			tick();
		}
		assertTrue(game.shieldTimer > 0);
		assertFalse(game.shotActive);
	}

	@Test
	public void bombExplodesOnAPlatformOrOnThePlayer() throws Exception {
		load(1);
		shoot(270, 150, 0);
		for (int i = 0; i < 30 && game.hitFrame == 0; i++) {
			tick();
		}
		assertEquals(15 * 13, game.hitY);
		assertEquals(GAME, game.state);
		ticks(10);
		assertFalse(game.hitVisible);
		shoot(game.playerX, game.playerY - 50, 0);
		ticks(12);
		assertEquals(DEAD, game.state);
	}

	@Test
	public void rideCheckpointsAreTakenAndObstaclesKillOnTheGround() throws Exception {
		load(2);
		// Ride levels measure checkpoints against cameraX directly, and items at 40 px per column.
		game.cameraX = game.checkpointX[0] - 30;
		tick();
		assertEquals(0, game.checkpointIndex);
		game.cameraX = game.itemX[1] * 40 - 20;
		tick();
		assertEquals(DEAD, game.state);
	}

	@Test
	public void rideBombRisesIntoThePlayer() throws Exception {
		load(6);
		game.bossTimer = 100;
		shoot(game.cameraX + 20, 30, 0);
		ticks(5);
		assertEquals(DEAD, game.state);
	}

	@Test
	public void levelFourShotsAreHitBackOnlyWithTheShield() throws Exception {
		load(4);
		hold(FIRE);
		// hitX is in tenths of a pixel on level 4, so this puts the shot 30 px ahead, moving left.
		shoot((game.playerX + 30) * 10, 100, -40);
		game.hitVelY = 4;
		ticks(6);
		assertTrue(game.hitVelX > 0);
		game.keyReleased(0);
		shoot((game.playerX + 30) * 10, 100, -40);
		game.hitVelY = 4;
		ticks(6);
		assertEquals(DEAD, game.state);
	}

	@Test
	public void levelFourTrapsKillOnlyOnTheGround() throws Exception {
		load(4);
		game.playerX = game.itemX[0] + 10;
		// Airborne at y 20 with jumpSpeed 1 the trap spares the player; on the ground at y 0 it
		// kills.
		game.playerState = JUMP;
		game.playerY = 20;
		game.jumpSpeed = 1;
		tick();
		assertEquals(GAME, game.state);
		game.playerState = GROUND;
		game.playerY = 0;
		tick();
		assertEquals(DEAD, game.state);
	}

	@Test
	public void levelFiveThrowCompletesOnlyWithinReachOfTheTarget() throws Exception {
		load(5);
		// 200 px short of the target is a miss; 40 px short completes on the first tick.
		shoot(game.bossX - 200, 1, 2);
		game.hitVelY = -4;
		for (int i = 0; i < 100 && game.hitVisible; i++) {
			tick();
		}
		assertEquals(GAME, game.state);
		shoot(game.bossX - 40, 1, 2);
		game.hitVelY = -4;
		tick();
		assertEquals(COMPLETED, game.state);
	}
}
