package flashy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Proxy;

import org.junit.Test;

/** A key pressed in game, with no screen open, toggles the modules bound to it. */
public class GameKeyTest {
	@Test
	public void aKeyPressedInGameTogglesTheModuleBoundToIt() {
		GameClient2 previous = GameClient2.instance;
		try {
			ModuleRegistry registry = new ModuleRegistry();
			ModuleKeyTest.Probe probe = new ModuleKeyTest.Probe("probe-game-key", 205);
			registry.register(probe);
			GameClient2 game = new GameClient2(new File("."), null, Proxy.NO_PROXY, 0, 0);

			game.keyPressed(206);
			assertFalse(probe.isActive());
			game.keyPressed(205);
			assertTrue(probe.isActive());
		} finally {
			GameClient2.instance = previous;
		}
	}
}
