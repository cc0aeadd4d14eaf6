// Stand-in for the host game's packet buffer: reads and writes packet fields over a netty ByteBuf.
package flashy;

import io.netty.buffer.ByteBuf;

public class DataStream {
	private final ByteBuf buf;

	public DataStream(ByteBuf buf) {
		this.buf = buf;
	}
}
