// Stand-in for the host game's world border packet: the border and which of its values changed; its wire format is not in the project, so it encodes nothing.
package flashy;

import java.io.IOException;

public class BorderPacket implements Message {
	public enum Action {
		TIMED_UPDATE, LEVEL, COUNT, MOVE, ROTATE
	}

	private Tween border;
	private Action action;

	public BorderPacket() {
	}

	public BorderPacket(Tween border, Action action) {
		this.border = border;
		this.action = action;
	}

	@Override
	public void read(DataStream buf) throws IOException {
	}

	@Override
	public void write(DataStream buf) throws IOException {
	}

	@Override
	public void accept(Visitable handler) {
	}
}
