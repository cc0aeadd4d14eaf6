/*
 * Records an entity's id, a Ticket$Kind and a count. write sends them in that order as var-int,
 * enum and var-int, read restores them the same way, and accept dispatches the message to a
 * HandshakePacketHandler.
 */
package flashy;

import java.io.IOException;

public class Ticket implements Message {
	private int count;
	@Override
	public void write(final DataStream target) throws IOException {
		target.writeVarInt(id);
		target.writeEnum(kind);
		target.writeVarInt(count);
	}
	private int id;
	private Ticket$Kind kind;
	public int getCount() {
		return count;
	}
	public Ticket(final Entity entity, final Ticket$Kind kind, final int count) {
		super();
		// Only the entity's id is kept, taken at construction, so the entity passed in must not be
		// null.
		id = entity.getId();
		this.kind = kind;
		this.count = count;
	}
	public Ticket(final Entity entity, final Ticket$Kind kind) {
		this(entity, kind, (int) ((long) -1106201059 ^ -1106201059));
	}
	public Ticket() {
		super();
	}
	@Override
	public void read(final DataStream source) throws IOException {
		id = source.readVarInt();
		kind = (Ticket$Kind) source.readEnum(Ticket$Kind.class);
		count = source.readVarInt();
	}
	@Override
	public void accept(final Visitable visitable) {
		accept((HandshakePacketHandler) visitable);
	}
	public void accept(final HandshakePacketHandler packetHandler) {
		packetHandler.visit(this);
	}
	public Ticket$Kind getKind() {
		return kind;
	}

	public static boolean assertionsDisabled;

}
