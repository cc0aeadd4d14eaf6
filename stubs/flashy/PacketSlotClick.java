// Stand-in for the host game's window-button packet: the window and the button pressed in it.
package flashy;

import java.io.IOException;

public class PacketSlotClick implements Message {
	private int windowId;
	private int button;

	public PacketSlotClick() {
	}

	public PacketSlotClick(int windowId, int button) {
		this.windowId = windowId;
		this.button = button;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		windowId = buf.readByte();
		button = buf.readByte();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeByte(windowId);
		buf.writeByte(button);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
