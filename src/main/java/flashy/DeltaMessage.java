/*
 * Holds an id, a short delta and an enabled switch. read and write both handle them in the order
 * byte, short, byte, and accept routes the message to a HandshakePacketHandler.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class DeltaMessage implements Message {
	private int id;

	public short delta;

	private boolean enabled;

	public static boolean assertionsDisabled;

	private static final long seed = CachedNode.combine(
			0xf2de8277708d4d39L ^ 0xe4b4f2cfb2c39f2bL, 0x2639a1ab3f90a637L ^ 0xa74773c94eb94e71L,
			MethodHandles.lookup().lookupClass()).findNext(0x3ee47de13fbc1281L ^ 0x3ee4e56e9ac107ebL);

	public DeltaMessage() {
		super();
	}

	public short getDelta() {
		return delta;
	}

	public void accept(final HandshakePacketHandler packetHandler) {
		packetHandler.visit(this);
	}

	public DeltaMessage(final int id, final short delta, final boolean enabled) {
		super();
		this.id = id;
		this.delta = delta;
		this.enabled = enabled;
	}

	public int getId() {
		return id;
	}

	@Override
	public void read(final DataStream source) throws IOException {
		final long key = seed
				^ (0xeabfc695e079359fL ^ 0xeabff1fe85dd3f20L);
		final boolean passName = Flags.isSet();
		id = source.readByte();
		delta = source.readShort();
		int flag = source.readByte();
		// Without the flag only the lowest bit of the byte counts.
		if (passName) {
			// Example: a byte of 2 gives enabled true when Flags.isSet() holds, since it is first
			// mapped to 1. Otherwise it gives false, since bit 0 of 2 is clear.
			flag = flag == 0 ? 0 : 1;
		}
		enabled = (flag & 1) != 0;
	}

	@Override
	public void accept(final Visitable visitable) {
		accept((HandshakePacketHandler) visitable);
	}

	@Override
	public void write(final DataStream target) throws IOException {
		final long key = seed
				^ (0xb2e9b24d0f5f942eL ^ 0xb2e9bbce750771cdL);
		final boolean passName = Flags.isClear();
		target.writeByte(id);
		target.writeShort(delta);
		// Only 0 or 1 is written, so a message written by this class reads back with the same
		// enabled value under either flag state.
		target.writeByte(enabled ? 1 : 0);
	}
}
