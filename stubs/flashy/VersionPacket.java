// Stand-in for the host game's keep-alive packet: a key the other side sends back.
package flashy;

import java.io.IOException;

public class VersionPacket implements Message {
	private int key;

	public VersionPacket() {
	}

	public VersionPacket(int key) {
		this.key = key;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		key = buf.readVarInt();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeVarInt(key);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
