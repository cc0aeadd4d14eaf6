/*
 * Handles the handshake packet by first switching the shared channel context to the state the
 * packet requests, then passing later packets to a new LoginSession2; disconnects do nothing.
 */
package flashy;

public class ConnectionHandler
        implements MessageHandler {
    private final ChannelContext listener;
    public static boolean assertionsDisabled;
    private final Game server;

    public ConnectionHandler(Game minecraftServer, ChannelContext listener) {
        this.server = minecraftServer;
        this.listener = listener;
    }

    @Override
    public void handle(HandshakePacket handshakePacket) {
        this.listener.setConnectionState(handshakePacket.getRequestedState());
        this.listener.setPacketListener(new LoginSession2(this.server, this.listener));
    }

    @Override
    public void onDisconnect(Expression reason) {
    }
}
