// Stand-in for the host game's client status/login packet handler interface.
package flashy;

public interface HandshakePacketHandler extends Visitable {

	void visit(ByteMessage packet);

	void visit(DeltaMessage packet);

	void visit(PointMessage packet);

	void visit(RectMessage packet);

	void visit(TargetMessage packet);

	void visit(Ticket packet);


	void visit(DisconnectPacket packet);

	void visit(EncryptionRequestPacket packet);

	void visit(CompressionPacket packet);

	void visit(LoginSuccessPacket packet);
}
