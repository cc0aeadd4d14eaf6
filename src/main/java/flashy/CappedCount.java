/*
 * Computes a redstone signal from how many entities lie inside the block's shape, capped at a
 * limit set in the constructor, and keeps that signal in an integer block-state property ranging
 * over 0 to 15. getSignalStrength does the counting and scaling; withStrength and makeFlag write a
 * strength into the property, and getPowerLevel and isSatisfied read it back. The property's name
 * is made in the static block by DES-decrypting bytes under a key taken from seed, so seed has to
 * be set before that block runs.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CappedCount extends RedstoneBlock {
	// When set, the guarded code paths throw a NullPointerException
	public static boolean halt;

	/**
	 * Computed once at class load from CachedNode, with this class as an input; it is declared
	 * above the static block, so it is already set when that block reads it.
	 */
	private static final long seed = CachedNode.combine(0x4a391f4078536f51L ^ 0x7090290935d1efbcL,
			0x45a83b88218fe9c5L ^ 0xed38e83e23e099cbL, MethodHandles.lookup().lookupClass())
			.findNext(0x3bfe0a28f330b6ecL ^ 0x3bfe7bdf6a9ac30dL);

	public static final IntegerProperty key;
	/**
	 * Any entity count at or above this gives the full 15.
	 */
	private final int limit;

	@Override
	public int getTickDelay(World worldInfo) {
		return 10;
	}

	@Override
	protected BlockStateContainer buildBindings() {
		return new BlockStateContainer(this, new Property2[] { key });
	}

	@Override
	protected BindingState withStrength(BindingState state, int i) {
		return state.withValue(key, Integer.valueOf(i));
	}

	@Override
	public BindingState makeFlag(int i) {
		return this.getDefaultState().withValue(key, Integer.valueOf(i));
	}

	protected CappedCount(BlockState2 control, int count) {
		this(control, count, control.getType());
	}

	protected CappedCount(BlockState2 control, int count, BlockType materialIn) {
		super(control, materialIn);
		// The constant expression works out to 0, so a new block starts unpowered.
		setDefaultState(this.blockState.getDefaultState().withValue(key, Integer.valueOf((3 ^ 3) & (1 | 8) & (4 ^ 90)
				& (2 | 22))));
		limit = count;
	}

	@Override
	protected int getSignalStrength(World worldInfo, Vector32 vec3i) {
		boolean skipped = Flags.isSkipped();

		BoundingBox3 box = getShape(vec3i);

		List list = worldInfo.getEntitiesOfType(Entity.class, box);

		// Entities beyond limit are ignored; with a limit of 0 the count is always 0, so the
		// division below is never reached.
		int count = Math.min(list.size(), limit);
		// While Flags reports skipped, the raw capped count is returned, not a value scaled to 0
		// to 15.
		if (skipped) {
			return count;
		}
		if (count <= 0) {
			return 94 ^ 94 ^ 0;
		}

		if (halt) {
			throw null;
		}

		// Scales count/limit onto 15 and rounds up, so a single entity already gives at least 1;
		// for example, a limit of 10 with 3 entities gives 0.3 × 15 = 4.5, which becomes 5.
		return FastMath.ceil((float) Math.min(limit, count)
				/ (float) limit * 15.0F);
	}

	@Override
	protected int getPowerLevel(BindingState state) {
		return (Integer) state.getValue(key);
	}

	@Override
	public int isSatisfied(BindingState state) {
		return (Integer) state.getValue(key);
	}

	static {
		try {
			long keySeed = seed ^ (0x6003da2b822a4100L ^ 0x6003eb9a858b9ea7L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory skFactory = SecretKeyFactory.getInstance("DES");
			// The key bytes are seed's eight bytes, most significant first; shifting left by i*8
			// and then right by 56 isolates byte i.
			byte[] ks = new byte[8];
			ks[0] = (byte) (keySeed >>> 56);
			int i = 1;
			while (i < 8) {
				ks[i] = (byte) (keySeed << i * 8 >>> 56);
				++i;
				if (halt) {
					throw null;
				}
			}
			cipher.init(Cipher.DECRYPT_MODE, skFactory.generateSecret(new DESKeySpec(ks)),
					new IvParameterSpec(new byte[8]));
			if (halt) {
				throw null;
			}

			String str = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			if (halt) {
				throw null;
			}

			String str2 = str;
			if (halt) {
				throw null;
			}
			key = IntegerProperty.of(str2, 0, 15);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Decodes a UTF-8 style byte sequence into a string
	private static String decodeString(byte[] bytes) {
		int count = 0;
		int length;
		char[] chars = new char[length = bytes.length];
		int pos = 0;
		while (pos < length) {
			int b;
			// Bytes below 0xC0 map one to one to chars; a lead byte from 0xC0 to 0xDF joins its
			// low five bits with the next byte's low six bits; a higher lead byte is used only
			// when two more bytes follow it.
			if ((b = 0xFF & bytes[pos]) < 0xC0) {
				chars[count++] = (char) b;
				if (halt) {
					throw null;
				}
			} else if (b < 0xE0) {
				char c = (char) ((char) (b & 0x1F) << 6);
				pos++;
				char c1 = (char) (c | (char) (bytes[pos] & 0x3F));
				chars[count++] = c1;
				if (halt) {
					throw null;
				}
			} else if (pos < length - 2) {
				char c = (char) ((char) (b & 0x0F) << 12);
				pos++;
				char c1 = (char) (c | (char) (bytes[pos] & 0x3F) << 6);
				pos++;
				char c2 = (char) (c1 | (char) (bytes[pos] & 0x3F));
				chars[count++] = c2;
			}
			pos++;
			if (halt) {
				throw null;
			}
		}
		return new String(chars, 0, count);
	}

	/**
	 * Rethrows any Throwable without declaring it; the return type exists only so that callers can
	 * write throw sneakyThrow(e).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
