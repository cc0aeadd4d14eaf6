/*
 * A block whose state holds one PowerLevel under the STATE property. Weak and strong power both
 * report that level. Metadata becomes a state through PowerLevel.byMeta. The creative list gets
 * one stack per level. STATE is created in the static initializer from a property name that is
 * decrypted with DES and turned into text by decode, so every other member depends on that
 * initializer succeeding.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PowerMeter extends Block {
	public static final EnumLookup STATE;
	public static boolean assertionsDisabled;
	private static final long key = Decoder
			.create(0x7d6c17dc219b85b2L,
					0xb23dc761f11d5ec2L,
					MethodHandles.lookup().lookupClass())
			.findNext(0xffb99de08bceL);

	/**
	 * Weak and strong output are the same number: the level of the PowerLevel stored under STATE.
	 */
	@Override
	public int getWeakPower(BindingState state) {
		return ((PowerLevel) state.getValue(STATE)).getLevel();
	}

	@Override
	public int getStrongPower(BindingState state) {
		return ((PowerLevel) state.getValue(STATE)).getLevel();
	}

	/**
	 * Adds one single-count stack per PowerLevel, in declaration order, passing the constant's
	 * level as the stack's third constructor argument.
	 */
	@Override
	public void addSubItems(ItemStack item, Kind kind, List items) {
		long localKey = key ^ 0x6fac70c408c5L;
		boolean checkFirst = Flags.isClientSide();
		PowerLevel[] levels;
		int length = (levels = PowerLevel.values()).length;
		int index = 0;
		// the bounds check before the first entry only happens when the flag is set
		if (checkFirst && index >= length) {
			return;
		}
		do {
			PowerLevel value = levels[index];
			items.add(new ItemStack2(item, 1, value.getLevel()));
			++index;
		} while (index < length);
	}

	public PowerMeter() {
		super(BlockState2.STATE_19, SandVariant.DEFAULT.getVariant());
		// Starts every placed block at PowerLevel.OFF.
		this.setDefaultState(this.blockState.getDefaultState().withValue(STATE, PowerLevel.OFF));
		this.setCreativeTab(Kind.ALPHA);
	}

	@Override
	protected BlockStateContainer createBlockState() {
		return new BlockStateContainer(this, new Property2[] {STATE});
	}

	/**
	 * Converts bytes to chars using the one-, two- and three-byte layouts of UTF-8. For example,
	 * bytes 0xC3 0xA9 give ((195 & 31) << 6) | (169 & 63) = 192 | 41 = 233.
	 */
	private static String decode(byte[] bytes) {
		int count = 0;
		int length;
		// The array is sized to the byte count, the most chars possible since each char takes at
		// least one byte, and count records how many are filled for the String built at the end.
		char[] chars = new char[length = bytes.length];
		int index = 0;

		while (index < length) {
			int value;
			if ((value = 255 & bytes[index]) < 192) {
				chars[count++] = (char) value;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (value < 224) {
				char high = (char) ((char) (value & 31) << 6);
				index++;
				chars[count++] = (char) (high | (char) (bytes[index] & 63));
				if (assertionsDisabled) {
					throw null;
				}
			} else if (index < length - 2) {
				char high = (char) ((char) (value & 15) << 12);
				index++;
				char middle = (char) (high | (char) (bytes[index] & 63) << 6);
				index++;
				chars[count++] = (char) (middle | (char) (bytes[index] & 63));
			}

			++index;
			if (assertionsDisabled) {
				throw null;
			}
		}

		return new String(chars, 0, count);
	}

	@Override
	public BindingState getStateFor(int meta) {
		return this.getDefaultState().withValue(STATE, PowerLevel.byMeta(meta));
	}

	static {
		try {
			long localKey = key ^ 0x3339bc74c06L;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// The 64-bit value is split big-endian into the 8 DES key bytes: byte 0 is the top 8
			// bits, and byte i shifts left by 8*i before taking the top 8 bits, so i = 1 yields
			// bits 48 to 55.
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (localKey >>> 56);

			for (int i = 1; i < 8; ++i) {
				keyBytes[i] = (byte) (localKey << i * 8 >>> 56);
				if (assertionsDisabled) {
					throw null;
				}
			}

			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			if (assertionsDisabled) {
				throw null;
			}
			// The decrypted bytes are decoded and interned to form the name given to STATE.
			String name = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			if (assertionsDisabled) {
				throw null;
			}
			if (assertionsDisabled) {
				throw null;
			}
			STATE = EnumLookup.ofAll(name, PowerLevel.class);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Throws any Throwable, checked ones included, unchanged through an unchecked generic cast, so
	 * the static initializer needs no throws clause and class initialization fails with the
	 * original cause.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable e)
			throws T {
		throw (T) e;
	}
}
