// Stand-in for the host game's player-digging packet: the action, the block position and the face.
package flashy;

import java.io.IOException;

public class PacketPlayerDigging implements Message {
	private DiggingAction action;
	private Vector32 pos;
	private Direction2 side;

	public PacketPlayerDigging() {
	}

	public PacketPlayerDigging(DiggingAction action, Vector32 pos, Direction2 side) {
		this.action = action;
		this.pos = pos;
		this.side = side;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		action = buf.readEnum(DiggingAction.class);
		pos = buf.readPosition();
		side = Direction2.fromIndex(buf.readUnsignedByte());
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeEnum(action);
		buf.writePosition(pos);
		buf.writeByte(side.getIndex());
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
