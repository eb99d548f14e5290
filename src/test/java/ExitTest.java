import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/**
 * Exit ends the MIDlet, so it runs in a JVM of its own.
 */
public class ExitTest {

	@Test
	public void exitEndsTheMidlet() {
		MidletTest.start();
		assertSame(Main.midlet, MIDletBridge.getCurrentMIDlet());
		MidletTest.select(4);
		assertFalse(MIDletBridge.getCurrentMIDlet() == Main.midlet);
	}
}
