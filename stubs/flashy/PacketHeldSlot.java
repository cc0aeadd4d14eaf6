// Stand-in for the host game's held-item-change packet: the hotbar slot chosen.
package flashy;

import java.io.IOException;

public class PacketHeldSlot implements Message {
	private int slot;

	public PacketHeldSlot() {
	}

	public PacketHeldSlot(int slot) {
		this.slot = slot;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		slot = buf.readShort();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeShort(slot);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
