// Stand-in for the host game's change-game-state packet: a state number and its value.
package flashy;

import java.io.IOException;

public class GameStatePacket implements Message {
	private int state;
	private float value;

	public GameStatePacket() {
	}

	public GameStatePacket(int state, float value) {
		this.state = state;
		this.value = value;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		state = buf.readUnsignedByte();
		value = buf.readFloat();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeByte(state);
		buf.writeFloat(value);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
