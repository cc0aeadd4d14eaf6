// Stand-in for the host game's server login packet handler interface.
package flashy;

public interface LoginPacketHandler extends Visitable {

	void handleLoginSuccess(LoginStartPacket packet);

	void handleEncryptionResponse(EncryptionResponsePacket packet);

	/** Called when the connection closes, with the reason. */
	void logPacket(Expression reason);

	@Override
	default void onDisconnect(Expression reason) {
		logPacket(reason);
	}
}
