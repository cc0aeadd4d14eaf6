// Stand-in for the host game's attach-entity packet: the kind of link, the entity and the one it is linked to (-1 for none).
package flashy;

import java.io.IOException;

public class EntityLinkPacket implements Message {
	private int kind;
	private int entityId;
	private int vehicleId;

	public EntityLinkPacket() {
	}

	public EntityLinkPacket(int kind, Entity entity, Entity vehicle) {
		this.kind = kind;
		this.entityId = entity.getEntityId();
		this.vehicleId = vehicle == null ? -1 : vehicle.getEntityId();
	}

	@Override
	public void read(DataStream buf) throws IOException {
		entityId = buf.readInt();
		vehicleId = buf.readInt();
		kind = buf.readUnsignedByte();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeInt(entityId);
		buf.writeInt(vehicleId);
		buf.writeByte(kind);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
