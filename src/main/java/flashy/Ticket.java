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
	private Kind kind;
	public int getCount() {
		return count;
	}
	public Ticket(final Entity entity, final Kind kind, final int count) {
		super();
		id = entity.getId();
		this.kind = kind;
		this.count = count;
	}
	public Ticket(final Entity entity, final Kind kind) {
		this(entity, kind, (int) ((long) -1106201059 ^ -1106201059));
	}
	public Ticket() {
		super();
	}
	@Override
	public void read(final DataStream source) throws IOException {
		id = source.readVarInt();
		kind = (Kind) source.readEnum(Kind.class);
		count = source.readVarInt();
	}
	@Override
	public void accept(final PacketHandler visitable) {
		accept((HandshakePacketHandler) visitable);
	}
	public void accept(final HandshakePacketHandler packetHandler) {
		packetHandler.visit(this);
	}
	public Kind getKind() {
		return kind;
	}

	public static boolean assertionsDisabled;

}
