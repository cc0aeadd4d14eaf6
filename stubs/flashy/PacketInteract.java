// Stand-in for the host game's use-entity packet: the entity, the action and, for a use at a point, the hit point relative to the entity.
package flashy;

import java.io.IOException;

public class PacketInteract implements Message {
	private int entityId;
	private InteractAction action;
	private Vec32 hitVec;

	public PacketInteract() {
	}

	public PacketInteract(Entity entity, InteractAction action) {
		this.entityId = entity.getEntityId();
		this.action = action;
	}

	public PacketInteract(Entity entity, Vec32 hitVec) {
		this(entity, InteractAction.INTERACT);
		this.hitVec = hitVec;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		entityId = buf.readVarInt();
		action = buf.readEnum(InteractAction.class);
		if (buf.readBoolean()) {
			hitVec = new Vec32(buf.readFloat(), buf.readFloat(), buf.readFloat());
		}
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeVarInt(entityId);
		buf.writeEnum(action);
		buf.writeBoolean(hitVec != null);
		if (hitVec != null) {
			buf.writeFloat((float) hitVec.x);
			buf.writeFloat((float) hitVec.y);
			buf.writeFloat((float) hitVec.z);
		}
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
