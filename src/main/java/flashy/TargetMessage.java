/*
 * Pairs a kind with an ItemStack2. write emits the kind through writeShort and then the stack,
 * read takes them back in the same order, and accept forwards the message to a
 * HandshakePacketHandler.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class TargetMessage implements Message {
	private int kind;

	private ItemStack2 target;
	private static final long seed = CachedNode.combine(
			0xee055543f5095d17L ^ 0xffb1115b186c89fdL, 0x82b511a807dfc428L ^ 0x9cfee319852725e3L,
			MethodHandles.lookup().lookupClass()).findNext(0x465dfa50712c31e8L ^ 0x465db5404e626190L);

	public TargetMessage(final int kind, final ItemStack2 target) {
		super();
		final long key = seed
				^ (0x6df0e10bb2fcc631L ^ 0x6df0d22b293518e2L);
		final boolean passName = Flags.isSet();
		this.kind = kind;
		// The stack is copied only while the flag is set.
		this.target = passName ? (target == null ? null : target.copy()) : target;
	}

	@Override
	public void write(final DataStream target) throws IOException {
		target.writeShort(kind);
		target.writeItemStack(this.target);
	}
	public static boolean assertionsDisabled;

	@Override
	public void accept(final Visitable visitable) {
		accept((HandshakePacketHandler) visitable);
	}

	public int getKind() {
		return kind;
	}

	public TargetMessage() {
		super();
	}

	public void accept(final HandshakePacketHandler packetHandler) {
		packetHandler.visit(this);
	}

	public ItemStack2 getTarget() {
		return target;
	}

	@Override
	public void read(final DataStream source) throws IOException {
		kind = source.readShort();
		target = source.readItemStack();
	}
}
