// Stand-in for the host game's chat packet sent to a client: the message and a byte saying where it is shown.
package flashy;

import java.io.IOException;

public class HandlePacket implements Message {
	private Expression payload;
	private byte type;

	public HandlePacket() {
	}

	public HandlePacket(Expression payload) {
		this(payload, (byte) 0);
	}

	public HandlePacket(Expression payload, byte type) {
		this.payload = payload;
		this.type = type;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		payload = buf.readExpression();
		type = buf.readByte();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeExpression(payload);
		buf.writeByte(type);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}

	public Expression getPayload() {
		return payload;
	}
}
