import javax.microedition.lcdui.Alert;

/**
 * Text screens in front of the canvas: open(id) shows /text/screen<id>.txt until it is
 * dismissed, then the canvas returns. Only screen 4, the credits, ships.
 */
public final class Screens {

	public static void open(int id) {
		Alert alert = new Alert(null, Menu.readText("/text/screen" + id + ".txt"), null, null);
		alert.setTimeout(Alert.FOREVER);
		Main.display.setCurrent(alert, Main.canvas);
	}
}
