// Stand-in for the host game's camera packet: the entity the client views from.
package flashy;

import java.io.IOException;

public class CameraPacket implements Message {
	private int entityId;

	public CameraPacket() {
	}

	public CameraPacket(Entity entity) {
		this.entityId = entity.getEntityId();
	}

	@Override
	public void read(DataStream buf) throws IOException {
		entityId = buf.readVarInt();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeVarInt(entityId);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
