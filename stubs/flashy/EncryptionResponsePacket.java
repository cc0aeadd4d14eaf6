// Stand-in for the host game's encryption response packet: the shared secret and the verify token, both under the server's public key.
package flashy;

import java.io.IOException;
import java.security.PrivateKey;
import javax.crypto.SecretKey;

public class EncryptionResponsePacket implements Message {
	private byte[] secretKeyEncrypted = new byte[0];
	private byte[] verifyTokenEncrypted = new byte[0];

	@Override
	public void read(DataStream buf) throws IOException {
		secretKeyEncrypted = buf.readByteArray();
		verifyTokenEncrypted = buf.readByteArray();
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeByteArray(secretKeyEncrypted);
		buf.writeByteArray(verifyTokenEncrypted);
	}

	@Override
	public void accept(Visitable handler) {
		((LoginPacketHandler) handler).handleEncryptionResponse(this);
	}

	public SecretKey decryptSharedSecret(PrivateKey key) {
		return CipherUtil.decryptSecretKey(key, secretKeyEncrypted);
	}

	public byte[] decryptVerifyToken(PrivateKey key) {
		return CipherUtil.decrypt(key, verifyTokenEncrypted);
	}
}
