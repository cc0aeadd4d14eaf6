/*
 * Gives full redstone strength when the block's shape holds at least one entity that is not
 * excluded, and stores this as an on/off boolean block-state property. The Mode passed to the
 * constructor picks which entity query getSignalStrength runs, through a table from enum ordinal
 * to case number that modeSwitchTable builds lazily. withStrength and makeFlag set the property,
 * and getPowerLevel and isSatisfied read it. The property's name comes from the static block,
 * which decrypts it under a key taken from seed, so seed must be initialised first.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EmptyCheck extends RedstoneBlock {
	// When set, the guarded code paths throw a NullPointerException
	public static boolean halt;

	/**
	 * Chooses the query: ALL maps to case 1 (every entity) and TYPED maps to case 2 (only
	 * Entity2).
	 */
	private final Mode mode;
	public static final BooleanProperty key;

	/**
	 * Cache for modeSwitchTable; it stays null until that method first runs.
	 */
	private static int[] switchMap;

	private static final long seed = CachedNode.combine(0x656200ae83b7a99fL ^ 0x407c9bfd55d87f83L,
			0x30a764ad17e92e97L ^ 0xadec307f20a80d5aL, MethodHandles.lookup().lookupClass())
			.findNext(0xe32f9ffe9a76d1fL ^ 0xe322a25e46397a9L);

	@Override
	protected BlockStateContainer buildBindings() {
		return new BlockStateContainer(this, new Property2[] { key });
	}

	@Override
	public int isSatisfied(BindingState state) {
		if ((Boolean) state.getValue(key)) {
			if (halt) {
				throw null;
			}
			// This evaluates to 1, so isSatisfied reports 1 when the block is on and 0 when it is
			// off.
			return 15 ^ 14;
		} else {
			return 405 & 824 & 987 & 0;
		}
	}

	@Override
	protected BindingState withStrength(BindingState state, int i) {

		BooleanProperty property;
		boolean value;

		property = key;
		// Any positive strength turns the property on, and zero or a negative value turns it off.
		if (i > 0) {
			value = true;
			if (halt) {
				throw null;
			}
		} else {
			value = false;
		}

		return state.withValue(property, Boolean.valueOf(value));
	}

	@Override
	public BindingState makeFlag(int i) {
		BindingState blockState;
		BooleanProperty property;
		boolean value;

		blockState = getDefaultState();
		property = key;
		// Unlike withStrength, only an input of exactly 1 turns the property on; for example, 15
		// gives false.
		if (i == 1) {
			value = true;
			if (halt) {
				throw null;
			}
		} else {
			value = false;
		}

		return blockState.withValue(property, Boolean.valueOf(value));
	}

	protected EmptyCheck(BlockState2 control, Mode side) {
		super(control);
		// The expression is false, so a new block starts off.
		setDefaultState(this.blockState.getDefaultState().withValue(key, Boolean.valueOf((6 ^ 6) != 0)));

		this.mode = side;
	}

	@Override
	protected int getSignalStrength(World worldInfo, Vector32 vec3i) {
		boolean ready = Flags.isReady();

		BoundingBox3 box = getShape(vec3i);

		List list;

		int index = modeSwitchTable()[mode.ordinal()];
		// While Flags is not ready, the case number itself is returned instead of a signal: 1 or
		// 2, or 0 for a mode with no table entry.
		if (!ready) {
			return index;
		}

		// Both cases break because ready is known to be true here, so list is always assigned
		// before it is used; a case number of 0 falls through to default and returns 0.
		switch (index) {
		case 1:
			// Passing null excludes nothing, so every entity in the box counts.
			list = worldInfo.getEntitiesExcluding(null, box);
			if (ready) {
				break;
			}

		case 2:
			list = worldInfo.getEntitiesOfType(Entity2.class, box);
			if (ready) {
				break;
			}

		default:
			if (halt) {
				throw null;
			}
			return 0;
		}

		if (list.isEmpty()) {
			return 0;
		}

		if (halt) {
			throw null;
		}

		Iterator i = list.iterator();
		// Returns 15 at the first entity that is not excluded; a list made up only of excluded
		// entities gives 0.
		while (i.hasNext()) {
			Entity entity = (Entity) i.next();
			if (!entity.isExcluded()) {
				return 15;
			}
		}

		return 0;
	}

	/**
	 * Builds the table on the first call and reuses it after that; a mode that is not set in the
	 * try blocks keeps entry 0, which getSignalStrength handles as its default case.
	 */
	static int[] modeSwitchTable() {
		if (switchMap != null) {
			return switchMap;
		}

		int[] table = new int[Mode.values().length];

		try {
			table[Mode.ALL.ordinal()] = 1;
			if (halt) {
				throw null;
			}
		} catch (NoSuchFieldError nosuchfielderror) {
		}

		try {
			table[Mode.TYPED.ordinal()] = 2;
			if (halt) {
				throw null;
			}
		} catch (NoSuchFieldError nosuchfielderror) {
		}

		return switchMap = table;
	}

	static {
		try {
			long keySeed = seed ^ (0xf1537620fdf654faL ^ 0xf1534d49819939f4L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory skFactory = SecretKeyFactory.getInstance("DES");
			byte[] ks = new byte[8];
			ks[0] = (byte) (keySeed >>> 56);
			int i = 1;
			while (i < 8) {
				// Fills the key with seed's bytes in order from high to low; for example, i = 1
				// isolates the second-highest byte.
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
			key = BooleanProperty.of(str2);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	protected int getPowerLevel(BindingState state) {
		if ((Boolean) state.getValue(key)) {
			if (halt) {
				throw null;
			}
			return 15;
		} else {
			return 0;
		}
	}

	// Decodes a UTF-8 style byte sequence into a string
	private static String decodeString(byte[] bytes) {
		int count = 0;
		int length;
		// The buffer matches the input length because each byte yields at most one char; a
		// multi-byte sequence yields fewer, so only count entries are returned.
		char[] chars = new char[length = bytes.length];
		int pos = 0;
		while (pos < length) {
			int b;
			if ((b = 0xFF & bytes[pos]) < 0xC0) {
				chars[count++] = (char) b;
				if (halt) {
					throw null;
				}
			} else if (b < 0xE0) {
				// A two-byte sequence such as 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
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
	 * Lets the static block rethrow checked failures from the crypto calls without declaring them.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	enum Mode { ALL, TYPED }
}
