// Stand-in for the host game's server handshake handler interface.
package flashy;

public interface MessageHandler extends Visitable {

	void handle(HandshakePacket packet);
}
