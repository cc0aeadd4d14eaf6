// Stand-in for the host game's status response packet: the server's status as a JSON text.
package flashy;

import java.io.IOException;

public class JsonPacket implements Message {
	private PacketData payload;

	public JsonPacket() {
	}

	public PacketData getPayload() {
		return payload;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		payload = PacketData.fromJson(buf.readString(32767));
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeString(payload.toJson());
	}

	@Override
	public void accept(Visitable handler) {
		((PacketVisitor) handler).visit(this);
	}
}
