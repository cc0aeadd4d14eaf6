// Stand-in for the host game's client status/login packet handler interface.
package flashy;

public interface HandshakePacketHandler extends Visitable {

	void visit(ByteMessage packet);

	void visit(DeltaMessage packet);

	void visit(PointMessage packet);

	void visit(RectMessage packet);

	void visit(TargetMessage packet);

	void visit(Ticket packet);
}
