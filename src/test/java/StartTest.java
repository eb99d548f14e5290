import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * What a new user sees first, in a JVM of its own so that no other test has moved on.
 */
public class StartTest {

	@Test
	public void startShowsTheMainMenuOnTheCanvas() throws InterruptedException {
		MidletTest.start();
		for (int i = 0; i < 40 && !Main.canvas.isShown(); i++) {
			Thread.sleep(50);
		}
		assertSame(Main.canvas, Main.display.getCurrent());
		assertTrue(Main.canvas.state != 2);
		assertEquals(0, Main.menu.menuId);
		assertTrue(Main.canvas.isShown());
	}
}
