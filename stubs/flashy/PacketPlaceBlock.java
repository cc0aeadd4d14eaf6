// Stand-in for the host game's block-placement packet: position and face (-1 for a use in the air), the held stack and the hit point on the face.
package flashy;

import java.io.IOException;

public class PacketPlaceBlock implements Message {
	private static final Vector32 NONE = new Vector32(-1, -1, -1);
	private Vector32 pos;
	private int side;
	private ItemStack2 stack;
	private float hitX;
	private float hitY;
	private float hitZ;

	public PacketPlaceBlock() {
	}

	public PacketPlaceBlock(ItemStack2 stack) {
		this(NONE, -1, stack, 0.0F, 0.0F, 0.0F);
	}

	public PacketPlaceBlock(Vector32 pos, int side, ItemStack2 stack, float hitX, float hitY, float hitZ) {
		this.pos = pos;
		this.side = side;
		this.stack = stack == null ? null : stack.copy();
		this.hitX = hitX;
		this.hitY = hitY;
		this.hitZ = hitZ;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		pos = buf.readPosition();
		side = buf.readByte();
		stack = buf.readItemStack();
		hitX = buf.readFloat();
		hitY = buf.readFloat();
		hitZ = buf.readFloat();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writePosition(pos);
		buf.writeByte(side);
		buf.writeItemStack(stack);
		buf.writeFloat(hitX);
		buf.writeFloat(hitY);
		buf.writeFloat(hitZ);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
