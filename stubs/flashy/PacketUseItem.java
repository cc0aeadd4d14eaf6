// Stand-in for the host game's creative-inventory packet: the slot and the stack put in it.
package flashy;

import java.io.IOException;

public class PacketUseItem implements Message {
	private int slot;
	private ItemStack2 stack;

	public PacketUseItem() {
	}

	public PacketUseItem(int slot, ItemStack2 stack) {
		this.slot = slot;
		this.stack = stack == null ? null : stack.copy();
	}

	@Override
	public void read(DataStream buf) throws IOException {
		slot = buf.readShort();
		stack = buf.readItemStack();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeShort(slot);
		buf.writeItemStack(stack);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
