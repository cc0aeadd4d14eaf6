// Stand-in for the host game's set-slot packet: window, slot and the stack put there.
package flashy;

import java.io.IOException;

public class SetSlotPacket implements Message {
	private int windowId;
	private int slot;
	private ItemStack2 stack;

	public SetSlotPacket() {
	}

	public SetSlotPacket(int windowId, int slot, ItemStack2 stack) {
		this.windowId = windowId;
		this.slot = slot;
		this.stack = stack == null ? null : stack.copy();
	}

	@Override
	public void read(DataStream buf) throws IOException {
		windowId = buf.readByte();
		slot = buf.readShort();
		stack = buf.readItemStack();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeByte(windowId);
		buf.writeShort(slot);
		buf.writeItemStack(stack);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
