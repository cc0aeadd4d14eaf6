// Stand-in for the host game's status-query client handler interface: the server's answer to a status query and to a ping.
package flashy;

public interface PacketVisitor extends Visitable {

	void visit(IdPacket packet);

	void visit(JsonPacket packet);
}
