/*
 * Starts the MIDlet once per JVM through the headless emulator, then drives Main.canvas with raw
 * key codes, much as a handset would. Main's static fields carry over between the tests of a
 * class, so each test first calls Menu.show() to reset the menu id, the selection and the canvas
 * state. select() turns a menu position into presses: after show() the selection is 0, so DOWN
 * pressed n times reaches entry n and FIRE picks it. Saved options are checked by building a new
 * Menu, which reads the RecordStore back.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in-process, as the emulator does, and drives Main.canvas with key codes.
 * Each test class runs in its own JVM, so this is one fresh start per class.
 */
public class MidletTest {

	/**
	 * Menu.keyPressed tests UP, DOWN and FIRE only through getGameAction, so these codes must map
	 * to those actions in the emulator's key mapping.
	 */
	static final int UP = -1;
	static final int DOWN = -2;
	static final int FIRE = -5;
	static final int SOFT = -6;

	@BeforeClass
	public static void start() {
		// startApp() sets Main.midlet, so a second call in the same JVM starts nothing.
		if (Main.midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"Main" });
		}
	}

	/**
	 * The release reaches only the game, since MainCanvas forwards keyReleased only while its
	 * state is 2.
	 */
	static void press(int keyCode) {
		Main.canvas.keyPressed(keyCode);
		Main.canvas.keyReleased(keyCode);
	}

	/**
	 * select(4) on menu 0 reaches ENTRIES[0][4], label 15, which is Exit.
	 */
	static void select(int entry) {
		Main.menu.show(Main.menu.menuId);
		for (int i = 0; i < entry; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/**
	 * Polls for up to 100 times 50 ms, about five seconds, before asserting.
	 */
	static void waitForGameState(int state) throws InterruptedException {
		for (int i = 0; i < 100 && Main.game.state != state; i++) {
			Thread.sleep(50);
		}
		assertEquals(state, Main.game.state);
	}

	static String joined(Vector lines) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			text.append(i > 0 ? " " : "").append(lines.elementAt(i));
		}
		return text.toString();
	}

	/**
	 * Collapses every run of whitespace to one space, as loadText does when it splits on any
	 * character up to ' '.
	 */
	static String words(String text) {
		return text.trim().replaceAll("\\s+", " ");
	}

	@Test
	public void newGameStartsTheIntroOfLevelZero() {
		Main.menu.show(0);
		select(0);
		assertEquals(2, Main.canvas.state);
		assertEquals(0, Main.game.levelId);
		assertEquals(words(Menu.readText("/text/level0.txt")), joined(Main.menu.textLines));
		for (int i = 0; i < Main.menu.textLines.size(); i++) {
			// The level intro is expected to be wrapped to the canvas width less 10 pixels.
			assertTrue(Main.canvas.font.stringWidth((String) Main.menu.textLines.elementAt(i))
					<= Main.canvas.width - 10);
		}
	}

	@Test
	public void softKeyPausesAndResumeReturnsToPlay() throws InterruptedException {
		Main.menu.show(0);
		select(0);
		press(FIRE); // skips the intro
		waitForGameState(1);
		// SOFT is expected to open the pause menu, id 1; FIRE then picks its entry 0, label 16,
		// Resume.
		press(SOFT);
		assertEquals(1, Main.menu.menuId);
		assertTrue(Main.canvas.state != 2);
		press(FIRE);
		assertEquals(2, Main.canvas.state);
		assertEquals(1, Main.game.state);
	}

	@Test
	public void pauseMenuLeadsBackToTheMainMenu() {
		Main.menu.show(1);
		// Position 3 of menu 1 is label 17, Main menu, which calls show(0).
		select(3);
		assertEquals(0, Main.menu.menuId);
		assertTrue(Main.canvas.state != 2);
	}

	@Test
	public void togglesAreSavedAndReadBack() {
		Main.menu.show(0);
		boolean sound = Main.menu.options[0];
		boolean vibration = Main.menu.options[1];
		// Positions 2 and 3 of menu 0 are labels 11 and 13; each toggle calls save(), so a new
		// Menu sees it.
		select(2);
		select(3);
		assertEquals(!sound, new Menu().options[0]);
		assertEquals(!vibration, new Menu().options[1]);
		Main.menu.show(1);
		// Position 1 of menu 1 is label 11 again, which turns sound back.
		select(1);
		assertEquals(sound, new Menu().options[0]);
	}

	@Test
	public void continueStartsTheSavedLevel() {
		Main.menu.maxLevel = 3;
		Main.menu.save();
		Main.menu = new Menu();
		Main.menu.show(0);
		select(1);
		assertEquals(2, Main.canvas.state);
		assertEquals(3, Main.game.levelId);
		assertEquals(words(Menu.readText("/text/level3.txt")), joined(Main.menu.textLines));
	}

	@Test
	public void selectionStaysWithinTheMenu() {
		Main.menu.show(0);
		press(UP);
		assertEquals(0, Main.menu.selected);
		// Nine presses overrun menu 0's five entries, but selected stops at 4; menu 1 has four
		// entries, so it stops at 3.
		for (int i = 0; i < 9; i++) {
			press(Canvas.KEY_NUM8);
		}
		assertEquals(4, Main.menu.selected);
		press(Canvas.KEY_NUM2);
		assertEquals(3, Main.menu.selected);
		Main.menu.show(1);
		for (int i = 0; i < 9; i++) {
			press(DOWN);
		}
		assertEquals(3, Main.menu.selected);
	}

	@Test
	public void textWrapsGreedilyWithinTheWidth() {
		// The width of twelve w's is narrow enough that level 2's text wraps into more than three
		// lines.
		int width = Main.canvas.font.stringWidth("wwwwwwwwwwww");
		Main.menu.loadText("/text/level2.txt", width);
		Vector lines = Main.menu.textLines;
		assertTrue(lines.size() > 3);
		assertEquals(words(Menu.readText("/text/level2.txt")), joined(lines));
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			assertTrue(Main.canvas.font.stringWidth(line) <= width);
			if (i + 1 < lines.size()) {
				String next = (String) lines.elementAt(i + 1);
				String word = next.indexOf(' ') < 0 ? next : next.substring(0, next.indexOf(' '));
				// Wrapping is greedy: the next line's first word would not have fit on this one.
				assertFalse(Main.canvas.font.stringWidth(line + " " + word) <= width);
			}
		}
	}
}
