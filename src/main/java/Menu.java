import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The menus drawn on Main.canvas while its state is not 2, the wrapped intro text of a level, and
 * the progress and options kept in a RecordStore.
 */
public final class Menu {

	// Entries are the Main.texts index of their label; 11 and 13 show the next text when off.
	private static final int[][] ENTRIES = { { 9, 10, 11, 13, 15 }, { 16, 11, 13, 17 } };

	public Vector textLines = new Vector();
	public int maxLevel;
	// 0 sound, 1 vibration
	public boolean[] options = { true, true };
	public int menuId;
	public int selected;

	/**
	 * Reads back what save() wrote, if anything was saved.
	 */
	public Menu() {
		try {
			RecordStore store = RecordStore.openRecordStore("save", false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			maxLevel = in.readInt();
			for (int i = 0; i < options.length; i++) {
				options[i] = in.readBoolean();
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(maxLevel);
			for (int i = 0; i < options.length; i++) {
				out.writeBoolean(options[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("save", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Shows menu 0, the main menu, or 1, the pause menu, on the canvas without changing the
	 * current Displayable.
	 */
	public void show(int id) {
		menuId = id;
		selected = 0;
		Main.canvas.state = 0;
		Main.canvas.repaint();
	}

	public static String readText(String path) {
		StringBuffer text = new StringBuffer();
		try {
			InputStreamReader in = new InputStreamReader(Main.class.getResourceAsStream(path),
					"UTF-8");
			for (int c = in.read(); c != -1; c = in.read()) {
				text.append((char) c);
			}
			in.close();
		} catch (Exception e) {
		}
		return text.toString();
	}

	/**
	 * Wraps the words of a text resource into textLines, each line as many words as fit in width
	 * pixels of the canvas font.
	 */
	public void loadText(String path, int width) {
		String text = readText(path);
		textLines.removeAllElements();
		String line = "";
		for (int i = 0; i < text.length(); i++) {
			int end = i;
			while (end < text.length() && text.charAt(end) > ' ') {
				end++;
			}
			if (end == i) {
				continue;
			}
			String word = text.substring(i, end);
			i = end;
			if (line.length() == 0) {
				line = word;
			} else if (Main.canvas.font.stringWidth(line + " " + word) <= width) {
				line += " " + word;
			} else {
				textLines.addElement(line);
				line = word;
			}
		}
		if (line.length() > 0) {
			textLines.addElement(line);
		}
	}

	private String label(int text) {
		return Main.texts[text + (text == 11 && !options[0] || text == 13 && !options[1] ? 1 : 0)];
	}

	public void paint(Graphics g) {
		int[] entries = ENTRIES[menuId];
		int lineHeight = Main.canvas.font.getHeight() + 4;
		int y = (Main.canvas.height - entries.length * lineHeight) / 2;
		g.setFont(Main.canvas.font);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, Main.canvas.width, Main.canvas.height);
		for (int i = 0; i < entries.length; i++) {
			if (i == selected) {
				g.setColor(255, 255, 255);
				g.fillRoundRect(10, y + i * lineHeight, Main.canvas.width - 20, lineHeight, 10, 10);
				g.setColor(0, 0, 0);
			} else {
				g.setColor(255, 255, 255);
			}
			g.drawString(label(entries[i]), Main.canvas.width / 2, y + i * lineHeight + 2,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * UP and DOWN, or 2 and 8, move the selection within the menu; FIRE or 5 selects.
	 */
	public void keyPressed(int keyCode) {
		int gameAction = -1;
		try {
			gameAction = Main.canvas.getGameAction(keyCode);
		} catch (Exception e) {
		}
		int[] entries = ENTRIES[menuId];
		if ((gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) && selected > 0) {
			selected--;
		} else if ((gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
				&& selected < entries.length - 1) {
			selected++;
		} else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			switch (entries[selected]) {
			case 9:
				Main.game.loadLevel(0);
				Main.sound.play(1);
				break;
			case 10:
				Main.game.loadLevel(maxLevel);
				Main.sound.play(1);
				break;
			case 11:
				options[0] = !options[0];
				save();
				break;
			case 13:
				options[1] = !options[1];
				save();
				break;
			case 15:
				Main.midlet.destroyApp(true);
				Main.midlet.notifyDestroyed();
				return;
			case 16:
				GameCanvas.resumeGame();
				break;
			case 17:
				show(0);
				return;
			}
		}
		Main.canvas.repaint();
	}
}
