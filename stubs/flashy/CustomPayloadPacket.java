// Stand-in for the host game's plugin-channel packet: a channel name and its payload buffer.
package flashy;

import io.netty.buffer.Unpooled;
import java.io.IOException;

public class CustomPayloadPacket implements Message {
	private String channel;
	private DataStream data;

	public CustomPayloadPacket() {
	}

	public CustomPayloadPacket(String channel, DataStream data) {
		this.channel = channel;
		this.data = data;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		channel = buf.readString(32767);
		data = new DataStream(Unpooled.wrappedBuffer(buf.readByteArray()));
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeString(channel);
		buf.writeByteArray(data.toByteArray());
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
