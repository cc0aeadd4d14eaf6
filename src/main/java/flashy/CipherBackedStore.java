/*
 * Tile entity that hands its spawning work to an embedded SpawnerLogic: each update ticks it, NBT
 * reads and writes go through it, and block events reach it before the base class. When the class
 * loads, a static initializer decrypts a string with DES, and createUpdatePacket adds that string
 * to every update tag.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CipherBackedStore extends TileEntity implements Updatable {
	private static final String cipherKey;
	// Seed for the DES key that decrypts cipherKey.
	private static final long keySeed = KeyProvider.forClass(0x8b6500c544d30950L ^ 0x903c735c2e9db9d1L,
			0x5a3b64455b4b6ed0L ^ 0x999a80909530b17eL, MethodHandles.lookup().lookupClass())
			.derive(0x6b5a856f85924033L ^ 0x6b5a9bdba0d3421fL);

	static {
		try {
			// The derived seed is masked once more to form the 64 bits of DES key material.
			long key = keySeed ^ (0x54fb99865b1f4863L ^ 0x54fba241aded65a2L);
			Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBuf = new byte[8];

			// Splits the long into eight bytes, most significant first, because DESKeySpec needs
			// them in that order; byte 0 is key >>> 56.
			for (int i = 0, b = 56; b >= 0; b -= 8, ++i) {
				keyBuf[i] = (byte)(key >>> b);
			}

			des.init(
					Cipher.DECRYPT_MODE,
					keyFactory.generateSecret(new DESKeySpec(keyBuf)),
					new IvParameterSpec(new byte[8])
			);

			// decodeUtf8 turns the plaintext into text, and the result is interned.
			cipherKey = decodeUtf8(des.doFinal("".getBytes("ISO-8859-1"))).intern();
		} catch (Throwable ex) {
			// A failure here escapes the static initializer, so the class fails to load.
			throw rethrow(ex);
		}
	}

	/**
	 * Reads pos and world on each call, so it always reflects the tile's current values.
	 */
	private final SpawnerLogic handler = new SpawnerLogic() {
		@Override
		public Vector32 getSpawnPos() {
			return pos;
		}

		@Override
		public World getWorld() {
			return world;
		}

		@Override
		public void broadcastEvent(int event) {
			world.addBlockEvent(pos, Blocks.spawner, event, 0);
		}

		@Override
		public void setSpawnData(SpawnEntry entry) {
			super.setSpawnData(entry);

			// When no world is attached, the block update is skipped.
			if (getWorld() != null) {
				getWorld().markBlockForUpdate(pos);
			}
		}
	};

	/**
	 * Picks the decoding by lead byte: a value below 0xC0 is copied as is, one below 0xE0 joins
	 * 5+6 bits, and anything else joins 4+6+6 bits. For bytes C3 A9, (0x03<<6)|0x29 gives 0xE9.
	 */
	private static String decodeUtf8(byte[] bytes) {
		char[] chars = new char[bytes.length];
		int i = 0;
		int j = 0;

		while (i < chars.length) {
			int c = bytes[i] & 0xff;
			if (c < 0xc0) {
				chars[j++] = (char)c;
			} else if (c < 0xe0) {
				char ch = (char)((c & 0x1f) << 6);
				ch |= bytes[++i] & 0x3f;
				chars[j++] = ch;
			} else if (i < chars.length - 2) {
				char ch = (char)((c & 0x0f) << 12);
				ch |= (bytes[++i] & 0x3f) << 6;
				ch |= bytes[++i] & 0x3f;
				chars[j++] = ch;
			}
			++i;
		}

		return new String(chars, 0, j);
	}

	@Override
	public boolean handleEvent(int id, int value) {
		// The base class sees the event only when the spawner logic does not handle it.
		return handler.triggerEvent(id) || super.handleEvent(id, value);
	}

	@Override
	public boolean isRestricted() {
		return true;
	}

	public SpawnerLogic getHandler() {
		return handler;
	}

	@Override
	public void writeToNBT(CompoundTag tag) {
		super.writeToNBT(tag);
		handler.writeToNBT(tag);
	}

	@Override
	public void update() {
		handler.updateSpawner();
	}

	@Override
	public Message createUpdatePacket() {
		CompoundTag tag = new CompoundTag();
		writeToNBT(tag);
		tag.putString(cipherKey);

		return new SlotEntry2(pos, 1, tag);
	}

	@Override
	public void readFromNBT(CompoundTag tag) {
		super.readFromNBT(tag);
		handler.readFromNBT(tag);
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unchanged, and the
		// RuntimeException return type lets callers write throw rethrow(ex).
		throw (T) thrown;
	}
}
