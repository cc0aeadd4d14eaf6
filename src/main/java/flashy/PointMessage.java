/*
 * Carries an x and y pair that read and write move as two bytes, x first, with accept handing it
 * to a HandshakePacketHandler.
 */
package flashy;

import java.io.IOException;

public class PointMessage implements Message {

	public static boolean assertionsDisabled;

	private int x, y;

	public int getY() {
		return y;
	}

	public int getX() {
		return x;
	}

	public PointMessage() {
		super();
	}

	public PointMessage(final int x, final int y) {
		super();
		this.x = x;
		this.y = y;
	}

	public void accept(final HandshakePacketHandler packetHandler) {
		packetHandler.visit(this);
	}

	@Override
	public void write(final DataStream target) throws IOException {
		target.writeByte(x);
		target.writeByte(y);
	}

	@Override
	public void accept(final Visitable visitable) {
		accept((HandshakePacketHandler) visitable);
	}

	@Override
	public void read(final DataStream source) throws IOException {
		// The order must match write; swapping these lines would exchange x and y on the receiving
		// side.
		x = source.readByte();
		y = source.readByte();
	}
}
