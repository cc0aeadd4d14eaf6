// Stand-in for the host game's player-abilities packet: invulnerable, flying and creative flags, and the walk speed.
package flashy;

import java.io.IOException;

public class ChunkStatePacket implements Message {
	private boolean invulnerable;
	private boolean flying;
	private boolean creative;
	private float walkSpeed;

	public ChunkStatePacket() {
	}

	public ChunkStatePacket(Player2.Capabilities capabilities) {
		this.invulnerable = capabilities.invulnerable;
		this.flying = capabilities.flying;
		this.creative = capabilities.isCreativeMode;
		this.walkSpeed = capabilities.getWalkSpeed();
	}

	@Override
	public void read(DataStream buf) throws IOException {
		byte flags = buf.readByte();
		invulnerable = (flags & 1) != 0;
		flying = (flags & 2) != 0;
		creative = (flags & 4) != 0;
		walkSpeed = buf.readFloat();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeByte((invulnerable ? 1 : 0) | (flying ? 2 : 0) | (creative ? 4 : 0));
		buf.writeFloat(walkSpeed);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
