// Stand-in for the host game's entity animation packet: the entity and the animation's number.
package flashy;

import java.io.IOException;

public class EntityEventPacket implements Message {
	private int entityId;
	private int type;

	public EntityEventPacket() {
	}

	public EntityEventPacket(Entity entity, int type) {
		this.entityId = entity.getEntityId();
		this.type = type;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		entityId = buf.readVarInt();
		type = buf.readUnsignedByte();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeVarInt(entityId);
		buf.writeByte(type);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
