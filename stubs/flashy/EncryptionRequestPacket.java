// Stand-in for the host game's encryption request packet: server id, the server's public key and a verify token.
package flashy;

import java.io.IOException;
import java.security.PublicKey;

public class EncryptionRequestPacket implements Message {
	private String serverId;
	private PublicKey publicKey;
	private byte[] verifyToken;

	public EncryptionRequestPacket() {
	}

	public EncryptionRequestPacket(String serverId, PublicKey publicKey, byte[] verifyToken) {
		this.serverId = serverId;
		this.publicKey = publicKey;
		this.verifyToken = verifyToken;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		serverId = buf.readString(32767);
		publicKey = CipherUtil.parsePublicKey(buf.readByteArray());
		verifyToken = buf.readByteArray();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeString(serverId);
		buf.writeByteArray(publicKey.getEncoded());
		buf.writeByteArray(verifyToken);
	}

	@Override
	public void accept(Visitable handler) {
		((HandshakePacketHandler) handler).visit(this);
	}
}
