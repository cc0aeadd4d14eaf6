// Stand-in for the host game's client-status packet: the status the client reports.
package flashy;

import java.io.IOException;

public class EnvelopePacket implements Message {
	private Envelope status;

	public EnvelopePacket() {
	}

	public EnvelopePacket(Envelope status) {
		this.status = status;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		status = buf.readEnum(Envelope.class);
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeEnum(status);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}

	/** The statuses the first commit names. */
	public enum Envelope {
		RESPAWN
	}
}
