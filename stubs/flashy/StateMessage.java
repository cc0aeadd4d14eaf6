// Stand-in for the host game's combat packet: combat starts, or ends with its duration and the attacker that did the most (-1 for none).
package flashy;

import java.io.IOException;

public class StateMessage implements Message {
	private Mode mode;
	private int duration;
	private int entityId = -1;

	public StateMessage() {
	}

	public StateMessage(TargetTracker tracker, Mode mode) {
		this.mode = mode;
		if (mode == Mode.END) {
			this.duration = tracker.getCombatDuration();
			Entity2 attacker = tracker.getBestAttacker();
			this.entityId = attacker == null ? -1 : attacker.getEntityId();
		}
	}

	@Override
	public void read(DataStream buf) throws IOException {
		mode = buf.readEnum(Mode.class);
		if (mode == Mode.END) {
			duration = buf.readVarInt();
			entityId = buf.readInt();
		}
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeEnum(mode);
		if (mode == Mode.END) {
			buf.writeVarInt(duration);
			buf.writeInt(entityId);
		}
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}

	/** The combat events the first commit names. */
	public enum Mode {
		START,
		END
	}
}
