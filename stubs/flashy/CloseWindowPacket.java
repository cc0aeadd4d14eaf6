// Stand-in for the host game's close-window packet: the window closed.
package flashy;

import java.io.IOException;

public class CloseWindowPacket implements Message {
	private int windowId;

	public CloseWindowPacket() {
	}

	public CloseWindowPacket(int windowId) {
		this.windowId = windowId;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		windowId = buf.readUnsignedByte();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeByte(windowId);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
