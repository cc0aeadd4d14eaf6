// Stand-in for the host game's click-window packet: window, slot, button, click mode, the stack the click gave and the transaction number.
package flashy;

import java.io.IOException;

public class PacketClickWindow implements Message {
	private int windowId;
	private int slotId;
	private int button;
	private int mode;
	private ItemStack2 stack;
	private short transactionId;

	public PacketClickWindow() {
	}

	public PacketClickWindow(int windowId, int slotId, int button, int mode, ItemStack2 stack, short transactionId) {
		this.windowId = windowId;
		this.slotId = slotId;
		this.button = button;
		this.mode = mode;
		this.stack = stack == null ? null : stack.copy();
		this.transactionId = transactionId;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		windowId = buf.readByte();
		slotId = buf.readShort();
		button = buf.readByte();
		transactionId = buf.readShort();
		mode = buf.readByte();
		stack = buf.readItemStack();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeByte(windowId);
		buf.writeShort(slotId);
		buf.writeByte(button);
		buf.writeShort(transactionId);
		buf.writeByte(mode);
		buf.writeItemStack(stack);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
