// Stand-in for the host game's remove-entity-effect packet: the entity and the effect taken off it.
package flashy;

import java.io.IOException;

public class EntitySettingsPacket implements Message {
	private int entityId;
	private int effectId;

	public EntitySettingsPacket() {
	}

	public EntitySettingsPacket(int entityId, PotionEffect effect) {
		this.entityId = entityId;
		this.effectId = effect.getPotionId();
	}

	@Override
	public void read(DataStream buf) throws IOException {
		entityId = buf.readVarInt();
		effectId = buf.readUnsignedByte();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeVarInt(entityId);
		buf.writeByte(effectId);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
