// Stand-in for the host game's use-bed packet: the player and the bed's position.
package flashy;

import java.io.IOException;

public class UseBedPacket implements Message {
	private int playerId;
	private Vector32 pos;

	public UseBedPacket() {
	}

	public UseBedPacket(Player2 player, Vector32 pos) {
		this.playerId = player.getEntityId();
		this.pos = pos;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		playerId = buf.readVarInt();
		pos = buf.readPosition();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeVarInt(playerId);
		buf.writePosition(pos);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
