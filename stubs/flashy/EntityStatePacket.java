// Stand-in for the host game's entity status packet: the entity and a status byte.
package flashy;

import java.io.IOException;

public class EntityStatePacket implements Message {
	private int entityId;
	private byte state;

	public EntityStatePacket() {
	}

	public EntityStatePacket(Entity entity, byte state) {
		this.entityId = entity.getEntityId();
		this.state = state;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		entityId = buf.readInt();
		state = buf.readByte();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeInt(entityId);
		buf.writeByte(state);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
