package flashy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import net.minecraft.client.main.Main;

/** The start sets the game and the client going only through the licence check, which refuses here (its address is in the empty tables). */
public class MainLicenceTest {
	@Test
	public void neitherTheGameNorTheClientStartsWhenTheLicenceCheckRefuses() {
		GameClient2 previousGame = GameClient2.instance;
		Client previousClient = Client.instance;
		try {
			try {
				Main.main(new String[0]);
			} catch (ExceptionInInitializerError | NoClassDefFoundError refused) {
				// the check's class reads its empty string table when it loads
			}
			assertNotSame(previousGame, GameClient2.getInstance());
			assertFalse(GameClient2.getInstance().running);
			assertNull(GameClient2.currentScreen);
			assertSame(previousClient, Client.instance);
		} finally {
			GameClient2.instance = previousGame;
			Client.instance = previousClient;
		}
	}
}
