/*
 * Carries a single value in a handshake message. read and write move it through one byte of the
 * stream, and accept dispatches it to a HandshakePacketHandler.
 */
package flashy;

import java.io.IOException;

public class ByteMessage implements Message {
	@Override
	public void read(final DataStream source) throws IOException {
		value = source.readByte();
	}
	public ByteMessage() {
		super();
	}
	public ByteMessage(final int value) {
		super();
		this.value = value;
	}
	@Override
	public void accept(final Visitable visitable) {
		// A visitor that is not a HandshakePacketHandler fails here with a ClassCastException.
		accept((HandshakePacketHandler) visitable);
	}
	public void accept(final HandshakePacketHandler packetHandler) {
		packetHandler.visit(this);
	}
	@Override
	public void write(final DataStream target) throws IOException {
		target.writeByte(value);
	}
	private int value;

	public static boolean assertionsDisabled;

}
