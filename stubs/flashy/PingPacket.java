// Stand-in for the host game's status ping packet: the client's clock time, which the server sends back.
package flashy;

import java.io.IOException;

public class PingPacket implements Message {
	private long time;

	public PingPacket() {
	}

	public PingPacket(long time) {
		this.time = time;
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
	}
}
