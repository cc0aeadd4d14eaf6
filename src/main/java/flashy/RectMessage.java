/*
 * Holds a kind, a position, an angle, flags and an ItemStack2 for a handshake message. The wire
 * order is kind, x, y, angle, flags, then the stack, which differs from the constructor's argument
 * order. read must keep mirroring write, and accept passes the message to a
 * HandshakePacketHandler.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class RectMessage implements Message {
	private int x, y, kind, flags;

	private short angle;

	private ItemStack2 target;

	private static final long seed = CachedNode.combine(
			0x9e2681fdd0e22dc9L ^ 0x32c7c63441f73788L, 0x94b7a0ad33d7f472L ^ 0xf2e690c99e2f1b6aL,
			MethodHandles.lookup().lookupClass()).findNext(0xa8b3f779a24ab584L ^ 0xa8b3ba9409160376L);

	public int getFlags() {
		return flags;
	}

	@Override
	public void write(final DataStream target) throws IOException {
		target.writeByte(kind);
		// x goes out through writeShort but y through writeByte, so the two coordinates travel in
		// different widths.
		target.writeShort(x);
		target.writeByte(y);
		target.writeShort(angle);
		target.writeByte(flags);
		target.writeItemStack(this.target);
	}

	public int getKind() {
		return kind;
	}

	public RectMessage(final int kind, final int x, final int y, final int flags, final ItemStack2 target,
			final short angle) {
		super();
		final long key = seed
				^ (0x645c459f89fea1f5L ^ 0x645c76fdb684a718L);
		final boolean passName = Flags.isClear();
		this.kind = kind;
		this.x = x;
		this.y = y;
		// The stack is copied unless the flag is set.
		this.target = passName ? target : target == null ? null : target.copy();
		this.angle = angle;
		this.flags = flags;
	}

	@Override
	public void accept(final Visitable visitable) {
		accept((HandshakePacketHandler) visitable);
	}

	public RectMessage() {
		super();
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public void read(final DataStream source) throws IOException {
		kind = source.readByte();
		x = source.readShort();
		y = source.readByte();
		angle = source.readShort();
		flags = source.readByte();
		target = source.readItemStack();
	}

	public void accept(final HandshakePacketHandler packetHandler) {
		packetHandler.visit(this);
	}

	public short getAngle() {
		return angle;
	}

	public ItemStack2 getTarget() {
		return target;
	}

	public static boolean assertionsDisabled;
}
