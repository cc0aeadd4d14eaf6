// Stand-in for the host game's encryption response packet: the shared secret and the verify token, both under the server's public key.
package flashy;

import java.io.IOException;
import java.security.PrivateKey;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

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
		return new SecretKeySpec(decrypt(key, secretKeyEncrypted), "AES");
	}

	public byte[] decryptVerifyToken(PrivateKey key) {
		return decrypt(key, verifyTokenEncrypted);
	}

	private static byte[] decrypt(PrivateKey key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(key.getAlgorithm());
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
