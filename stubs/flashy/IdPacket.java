// Stand-in for the host game's status pong packet: the time the ping carried, sent back by the server.
package flashy;

import java.io.IOException;

public class IdPacket implements Message {
	private long time;

	public IdPacket() {
	}

	@Override
	public void read(DataStream buf) throws IOException {
		time = buf.readLong();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeLong(time);
	}

	@Override
	public void accept(Visitable handler) {
		((PacketVisitor) handler).visit(this);
	}
}
