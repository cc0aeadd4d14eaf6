// Stand-in for the host game's spectate packet: the player the spectator moves to.
package flashy;

import java.io.IOException;
import java.util.UUID;

public class SpectatePlayerPacket implements Message {
	private UUID id;

	public SpectatePlayerPacket() {
	}

	public SpectatePlayerPacket(UUID id) {
		this.id = id;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		id = buf.readUuid();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeUuid(id);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
