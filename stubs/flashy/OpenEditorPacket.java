// Stand-in for the host game's open-sign-editor packet: the position of the sign.
package flashy;

import java.io.IOException;

public class OpenEditorPacket implements Message {
	private Vector32 pos;

	public OpenEditorPacket() {
	}

	public OpenEditorPacket(Vector32 pos) {
		this.pos = pos;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		pos = buf.readPosition();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writePosition(pos);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
