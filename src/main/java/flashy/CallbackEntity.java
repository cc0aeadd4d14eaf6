/*
 * A command sender that stands in for an entity at a chosen position and size while a command
 * runs. Entity queries (name, world, label, listener notifications) go to the wrapped entity,
 * while argument checks and state updates go to the parent sender. The static initializer decrypts
 * one label string with DES in CBC mode, using a key built from seed. isEnabled uses that label to
 * read a boolean game rule from the first world.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class CallbackEntity implements CommandSender {
	private final double dz;
	private final double dx;
	private final double dy;
	/**
	 * When this is true, each guarded step below throws a NullPointerException through throw null;
	 * nothing shown sets it.
	 */
	public static boolean assertionsDisabled;
	private final CommandSender parent;
	/**
	 * Class-wide key material from KeySource; each use XORs it with its own constant to get a
	 * 64-bit DES key.
	 */
	private static final long seed = KeySource.create(0x3d41d30e3edcf34cL ^ 0xe44797e98c8bb1faL,
			0x8e010469e249a7f5L ^ 0x3aaea584122dc152L, MethodHandles.lookup().lookupClass())
			.derive(0x6bb6d2d111de4c9aL ^ 0x6bb6ff630977a072L);
	/**
	 * Set once by the static initializer and read by isEnabled as a game rule name.
	 */
	private static final String label;
	final CipherStrings command;
	private final Vector32 position;
	private final Entity entity;

	static {
		try {
			long key = seed ^ (0x72faf58dbfbe19f5L ^ 0x72faa291dfcfe52bL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// 2 is Cipher.DECRYPT_MODE.
			int mode = 2;
			SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
			byte[] is = new byte[8];
			// The eight key bytes are the long in big-endian order, so 0x0102030405060708L gives
			// bytes 01, 02, ..., 08.
			is[0] = (byte) (key >>> 56);
			int keyIndex = 1;
			while (keyIndex < 8) {
				// Shifting left by keyIndex*8 and then right by 56 isolates byte keyIndex, counted
				// from the most significant end.
				is[keyIndex] = (byte) (key << keyIndex * 8 >>> 56);
				keyIndex++;
				if (CallbackEntity.assertionsDisabled) {
					throw null;
				}
			}
			// The IV is all zero bytes, so the first plaintext block depends only on the key and
			// the first ciphertext block.
			cipher.init(mode, secretkeyfactory.generateSecret(new DESKeySpec(is)),
					new IvParameterSpec(new byte[8]));
			int index = -1;
			if (CallbackEntity.assertionsDisabled) {
				throw null;
			}
			// ISO-8859-1 maps each char to exactly one byte, so char values 0-255 reach the cipher
			// unchanged; the result is turned back into chars by bytesToString and interned.
			String decoded = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			if (CallbackEntity.assertionsDisabled) {
				throw null;
			}
			label = decoded;
			if (CallbackEntity.assertionsDisabled) {
				throw null;
			}
		} catch (Throwable throwable) {
			// A failure here escapes class initialization, so the JVM reports it as an
			// ExceptionInInitializerError and later uses of the class fail.
			throw rethrow(throwable);
		}
	}

	@Override
	public void notifyListener(EntryKey entryKey, int value) {
		entity.notifyListener(entryKey, value);
	}

	/**
	 * The last three doubles become dx, dy and dz and are returned only through getBounds.
	 */
	CallbackEntity(CipherStrings command, Entity entity, CommandSender parent, Vector32 vector, double d,
			double d_420_, double d_421_) {
		this.command = command;
		this.entity = entity;
		this.parent = parent;
		position = vector;
		dx = d;
		dy = d_420_;
		dz = d_421_;
	}

	@Override
	public Entity getEntity() {
		return entity;
	}

	@Override
	public Vector32 getPosition() {
		return position;
	}

	@Override
	public Expression getState() {
		// The state is the entity's display name, while setState goes to the parent sender, so the
		// two are not symmetric.
		return entity.getDisplayName();
	}

	@Override
	public Vec32 getBounds() {
		// A new Vec32 is built on every call from the constructor's three doubles.
		return new Vec32(dx, dy, dz);
	}

	private static FlashyException unwrap(FlashyException flashyexception) {
		return flashyexception;
	}

	/**
	 * Decodes bytes in a UTF-8-like scheme where bytes below 0xC0 are one char each, a lead byte
	 * 0xC0-0xDF takes 5 bits plus 6 from the next byte, and a lead byte of 0xE0 or more takes 4
	 * bits plus 6 from each of the next two bytes.
	 */
	private static String bytesToString(byte[] bs) {
		int count = 0;
		int length;
		char[] cs = new char[length = bs.length];
		int index = 0;
		while (index < length) {
			int value;
			if ((value = 255 & bs[index]) < 192) {
				cs[count++] = (char) value;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (value < 224) {
				// Example: C3 A9 gives (0x03<<6)|0x29 = 0xE9.
				char c = (char) ((char) (value & 31) << 6);
				index++;
				char c1 = (char) (c | (char) (bs[index] & 63));
				cs[count++] = c1;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (index < length - 2) {
				// This branch runs only when two more bytes follow; otherwise the lead byte is
				// dropped and no char is written.
				char c = (char) ((char) (value & 15) << 12);
				index++;
				char c1 = (char) (c | (char) (bs[index] & 63) << 6);
				index++;
				char c2 = (char) (c1 | (char) (bs[index] & 63));
				cs[count++] = c2;
			}
			index++;
			if (assertionsDisabled) {
				throw null;
			}
		}
		// count can be smaller than the input length, because multi-byte sequences and dropped
		// lead bytes write fewer chars than they consume.
		return new String(cs, 0, count);
	}

	@Override
	public boolean isEnabled() {
		try {
			long key = seed ^ (0xe2f59115fc06a6b7L ^ 0xe2f5ea1fd212979fL);
			// With the secondary flag clear and no Game instance, the method answers true without
			// reading any rule; in every other case it returns the game rule value.
			boolean flag = Flags.secondary();
			Game game = Game.getInstance();
			if (!flag) {
				if (game == null) {
					return true;
				}
				if (assertionsDisabled) {
					throw null;
				}
			}
			// The rule is always read from worlds[0], whatever world the entity is in.
			boolean contains = game.worlds[0].getGameRules().getBoolean(CallbackEntity.label);
			if (flag) {
				return contains;
			}
			if (contains) {
				return true;
			}
			if (assertionsDisabled) {
				throw null;
			}
			return false;
		} catch (FlashyException flashyexception) {
			throw unwrap(flashyexception);
		}
	}

	@Override
	public String getLabel() {
		return entity.getLabel();
	}

	@Override
	public World getWorld() {
		return entity.world;
	}

	/**
	 * Permission-style checks are answered by the sender that started the command, not by the
	 * entity.
	 */
	@Override
	public boolean checkArg(int i, String string) {
		return parent.checkArg(i, string);
	}

	@Override
	public void setState(Expression e) {
		parent.setState(e);
	}

	/**
	 * The unchecked cast to T lets any Throwable, checked or not, leave without being declared;
	 * the RuntimeException return type only lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
