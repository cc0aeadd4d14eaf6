// Stand-in for the host game's set-compression packet: the size from which packets are compressed.
package flashy;

import java.io.IOException;

public class CompressionPacket implements Message {
	private int threshold;

	public CompressionPacket() {
	}

	public CompressionPacket(int threshold) {
		this.threshold = threshold;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		threshold = buf.readVarInt();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeVarInt(threshold);
	}

	@Override
	public void accept(Visitable handler) {
		((HandshakePacketHandler) handler).visit(this);
	}
}
