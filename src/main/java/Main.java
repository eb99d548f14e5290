import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The first startApp() creates the canvas, the menu, the sound and the game, in that
 * order since each reads the ones before, then shows the main menu on the canvas.
 */
public final class Main extends MIDlet {

	public static Main midlet;
	public static Display display;
	public static MainCanvas canvas;
	public static Menu menu;
	public static Sound sound;
	public static GameCanvas game;
	/**
	 * 0-3 intro phrases, 4-7 death notices, 8 the word before the level number, 9-17 menu
	 * entries, 19 level completed, 22 checkpoint reached, 23 the widest of them, which sizes every
	 * HUD box. 18, 20 and 21 are not used.
	 */
	public static String[] texts = { "Get ready!", "Here we go!", "Good luck!", "Let's go!",
			"Ouch!", "Oh no!", "Try again!", "Not this time!", "Level", "New game", "Continue",
			"Sound: on", "Sound: off", "Vibration: on", "Vibration: off", "Exit", "Resume",
			"Main menu", "", "Level completed!", "", "", "Checkpoint reached!",
			"Checkpoint reached!" };

	protected void startApp() {
		if (midlet != null) {
			return;
		}
		midlet = this;
		display = Display.getDisplay(this);
		canvas = new MainCanvas();
		menu = new Menu();
		sound = new Sound();
		game = new GameCanvas();
		menu.show(0);
		display.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		sound.stop();
	}
}
