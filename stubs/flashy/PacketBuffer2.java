// Stand-in for the host game's tile-entity update packet: the block position, the kind of update and the tile entity's NBT.
package flashy;

import java.io.IOException;

public class PacketBuffer2 implements Message {
	private Vector32 pos;
	private int type;
	private CompoundTag tag;

	public PacketBuffer2() {
	}

	public PacketBuffer2(Vector32 pos, int type, CompoundTag tag) {
		this.pos = pos;
		this.type = type;
		this.tag = tag;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		pos = buf.readPosition();
		type = buf.readUnsignedByte();
		tag = buf.readCompound();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writePosition(pos);
		buf.writeByte((byte) type);
		buf.writeCompound(tag);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
