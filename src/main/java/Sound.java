import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays /snd/<id>.mid while sound is on in the menu's options. Ids: 1 level start, 2 level
 * completed, 3 death, 4 game won, 5 shot or bomb, 6 ammo taken, 7 player's shot.
 */
public final class Sound {

	public Player player;

	public synchronized void play(int id) {
		if (!Main.menu.options[0]) {
			return;
		}
		stop();
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/snd/" + id + ".mid"),
					"audio/midi");
			player.start();
		} catch (Exception e) {
		}
	}

	public synchronized void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
