// Stand-in for the host game's client status/login packet handler interface. Each packet hands itself to the handler through one callback.
package flashy;

public interface HandshakePacketHandler extends Visitable {

	void visit(Message packet);
}
