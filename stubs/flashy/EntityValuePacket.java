// Stand-in for the host game's entity-effect packet: an effect put on an entity (effect id, amplifier, duration, particles hidden).
package flashy;

import java.io.IOException;

public class EntityValuePacket implements Message {
	private int entityId;
	private int effectId;
	private int amplifier;
	private int duration;
	private boolean hideParticles;

	public EntityValuePacket() {
	}

	public EntityValuePacket(int entityId, PotionEffect effect) {
		this.entityId = entityId;
		this.effectId = effect.getPotionId();
		this.amplifier = effect.getAmplifier();
		this.duration = effect.getDuration();
		this.hideParticles = !effect.shouldShowParticles();
	}

	@Override
	public void read(DataStream buf) throws IOException {
		entityId = buf.readVarInt();
		effectId = buf.readByte();
		amplifier = buf.readByte();
		duration = buf.readVarInt();
		hideParticles = buf.readByte() != 0;
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeVarInt(entityId);
		buf.writeByte(effectId);
		buf.writeByte(amplifier);
		buf.writeVarInt(duration);
		buf.writeByte(hideParticles ? 1 : 0);
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}
