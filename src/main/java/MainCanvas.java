import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen Canvas. While state is 2 the game draws and takes the keys; any other
 * state leaves them to the menu.
 */
public final class MainCanvas extends Canvas {

	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public int width;
	public int height;
	public int state;

	public MainCanvas() {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
	}

	protected void paint(Graphics g) {
		if (state == 2) {
			Main.game.paint(g);
		} else {
			Main.menu.paint(g);
		}
	}

	protected void keyPressed(int keyCode) {
		if (state == 2) {
			Main.game.keyPressed(keyCode);
		} else {
			Main.menu.keyPressed(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		if (state == 2) {
			Main.game.keyReleased(keyCode);
		}
	}
}
