package flashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The server's player list hears the first world's border: a change of it goes out to every player. */
public class BorderBroadcastTest {

	@Test
	public void aMoveOfTheFirstWorldsBorderGoesToEveryPlayer() {
		final List<Message> sent = new ArrayList<>();
		PlayerList players = new PlayerList() {
			@Override
			public void broadcastToAll(Message message) {
				sent.add(message);
			}
		};
		WorldServer world = new WorldServer();
		players.setWorlds(new WorldServer[] { world });

		world.getWorldBorder().setOrigin(12.0, -3.0);

		assertEquals(1, sent.size());
		assertTrue(sent.get(0) instanceof BorderPacket);
	}
}
