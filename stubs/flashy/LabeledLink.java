// Stand-in for the host game's tab-complete request packet: the text typed so far and, when a block is looked at, its position.
package flashy;

import java.io.IOException;

public class LabeledLink implements Message {
	private String text;
	private Vector32 pos;

	public LabeledLink() {
	}

	public LabeledLink(String text, Vector32 pos) {
		this.text = text;
		this.pos = pos;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		text = buf.readString(32767);
		if (buf.readBoolean()) {
			pos = buf.readPosition();
		}
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeString(text);
		buf.writeBoolean(pos != null);
		if (pos != null) {
			buf.writePosition(pos);
		}
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
