// Stand-in for the host game's open-window packet: window id, the kind of window, its title, its slot count and, for a horse's window, the entity.
package flashy;

import java.io.IOException;

public class OpenWindowPacket implements Message {
	private int windowId;
	private String type;
	private Expression title;
	private int slotCount;
	private int entityId;

	public OpenWindowPacket() {
	}

	public OpenWindowPacket(int windowId, String type, Expression title) {
		this(windowId, type, title, 0);
	}

	public OpenWindowPacket(int windowId, String type, Expression title, int slotCount) {
		this.windowId = windowId;
		this.type = type;
		this.title = title;
		this.slotCount = slotCount;
	}

	public OpenWindowPacket(int windowId, String type, Expression title, int slotCount, int entityId) {
		this(windowId, type, title, slotCount);
		this.entityId = entityId;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		windowId = buf.readUnsignedByte();
		type = buf.readString(32767);
		title = buf.readExpression();
		slotCount = buf.readUnsignedByte();
		if (buf.readBoolean()) {
			entityId = buf.readInt();
		}
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeByte(windowId);
		buf.writeString(type);
		buf.writeExpression(title);
		buf.writeByte(slotCount);
		buf.writeBoolean(entityId != 0);
		if (entityId != 0) {
			buf.writeInt(entityId);
		}
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
