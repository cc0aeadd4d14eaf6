// Stand-in for the host game's handshake packet: protocol version, server address and the state asked for next.
package flashy;

import java.io.IOException;

public class HandshakePacket implements Message {
	private int protocolVersion;
	private String host;
	private int port;
	private Channel2 nextState;

	public HandshakePacket() {
	}

	public HandshakePacket(int protocolVersion, String host, int port, Channel2 nextState) {
		this.protocolVersion = protocolVersion;
		this.host = host;
		this.port = port;
		this.nextState = nextState;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		protocolVersion = buf.readVarInt();
		host = buf.readString(255);
		port = buf.readShort() & 0xFFFF;
		nextState = Channel2.values()[buf.readVarInt()];
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeVarInt(protocolVersion);
		buf.writeString(host);
		buf.writeShort(port);
		buf.writeVarInt(nextState.ordinal());
	}

	@Override
	public void accept(Visitable handler) {
		((MessageHandler) handler).handle(this);
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}

	public Channel2 getNextState() {
		return nextState;
	}

	public Channel2 getRequestedState() {
		return nextState;
	}
}
