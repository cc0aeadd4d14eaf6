// Stand-in for the host game's login disconnect packet: the reason shown to the client.
package flashy;

import java.io.IOException;

public class DisconnectPacket implements Message {
	private Expression reason;

	public DisconnectPacket() {
	}

	public DisconnectPacket(Expression reason) {
		this.reason = reason;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		reason = buf.readExpression();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeExpression(reason);
	}

	@Override
	public void accept(Visitable handler) {
		((HandshakePacketHandler) handler).visit(this);
	}
}
