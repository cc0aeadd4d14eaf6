// Stand-in for the host game's destroy-entities packet: the ids of the entities removed.
package flashy;

import java.io.IOException;

public class IntArrayPacket implements Message {
	private int[] ids;

	public IntArrayPacket() {
	}

	public IntArrayPacket(int[] ids) {
		this.ids = ids;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		ids = new int[buf.readVarInt()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = buf.readVarInt();
		}
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeVarInt(ids.length);
		for (int id : ids) {
			buf.writeVarInt(id);
		}
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
