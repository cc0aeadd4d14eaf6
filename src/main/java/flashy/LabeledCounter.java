/*
 * Pairs a block state with a count, a multiplier and a display mode, and renders them as a text
 * label. Every constructor chains to the three-argument one, which takes the block's default
 * state; the four-argument form then swaps in the state for a metadata value. toString picks a
 * registry-name form or a numeric-id form by mode, prefixes the multiplier when it passes a
 * threshold, and appends positive metadata after a colon. A static initializer decrypts a fallback
 * label through decodeBytes, used when a block has no registry name.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LabeledCounter {
	private int count;
	/**
	 * Always overwritten, since every constructor reaches the one that assigns multiplier.
	 */
	private int multiplier = -1004792383 ^ -1004792384;
	/**
	 * Selects the toString format and is fixed once constructed.
	 */
	private final int mode;
	private static final long cipherSeed = CachedNode.combine(0x4fd09f175ce26480l ^ 0xe87a0aa7940c28bfl, 0x85fbade22b326a84l ^ 0x82cfe9aeb4c02f53l, MethodHandles.lookup().lookupClass()).findNext(0x6a40f2a90983eddfL ^ 0x6a40e5f23315dbd2L);
	/**
	 * Assigned once by the static initializer and read only by toString for blocks with no
	 * registry key.
	 */
	private static final String nullLabel;
	private static boolean assertionsOff;
	/**
	 * Block state whose type and metadata drive toString.
	 */
	private BindingState holder;
	static {
		// Derives a DES key from cipherSeed, fills keyBytes one byte per index by shifting that
		// key, initializes a DES/CBC cipher, then decrypts and decodes the label.
		try {
			long key = cipherSeed ^ 0x94509e4e7ee95a76l ^ 0x9450cf6b7e746160l;
			Cipher instance;
			Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int cipherMode = 851845000 ^ 851845002;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[1094154534 ^ 1094154542];
			keyBytes[68727565 ^ 68727565] = (byte) (key >>> (772500516 ^ 772500508));
			int index = -23840585 ^ -23840586;
			while (index < (1392917076 ^ 1392917084)) {
				keyBytes[index] = (byte) ((key << index * (70867106 ^ 70867114)) >>> (-261484495 ^ -261484535));
				++index;
				if (LabeledCounter.assertionsOff)
					throw null;
			}
			cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-217348325 ^ -217348333]));
			if (LabeledCounter.assertionsOff)
				throw null;
			String decoded = LabeledCounter.decodeBytes(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
			if (LabeledCounter.assertionsOff)
				throw null;
			nullLabel = decoded;
			if (LabeledCounter.assertionsOff)
				throw null;
		}
		catch (Throwable thrown) {
			// rethrow lets a checked cipher or encoding exception leave the initializer without a
			// throws clause.
			throw LabeledCounter.rethrow(thrown);
		}
	}
	/**
	 * block must be non-null because getDefaultState is called on it directly.
	 */
	public LabeledCounter(int mode, int multiplier, Block block) {
		super();
		this.mode = mode;
		this.multiplier = multiplier;
		this.holder = block.getDefaultState();
	}
	/**
	 * Delegates with a fixed mode constant.
	 */
	public LabeledCounter(int multiplier, Block block) {
		this(-1561695699 ^ -1561695698, multiplier, block);
	}
	public LabeledCounter(int mode, int multiplier, Block block, int meta) {
		this(mode, multiplier, block);
		this.holder = block.getStateFromMeta(meta);
	}
	public int getCount() {
		return this.count;
	}
	public int getMultiplier() {
		return this.multiplier;
	}
	public BindingState getHolder() {
		return this.holder;
	}
	/**
	 * Block type of the current state, used by toString for both the registry lookup and the
	 * numeric id.
	 */
	private Block getRegistry() {
		return this.holder.getType();
	}
	/**
	 * Metadata as computed by the state's own block.
	 */
	private int getSuffix() {
		return this.holder.getType().getMetaFromState(this.holder);
	}
	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the throwable passes through unchanged; the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
	public void setCount(int count) {
		this.count = count;
		return;
	}
	@Override public String toString() {
		long key = LabeledCounter.cipherSeed ^ 0x420ccf7c9f1d546aL ^ 0x420ca9e37f0e00abL;
		String label;
		if (this.mode >= (-1891801769 ^ -1891801772)) {
			ResourceLocation name = Block.registry.getKey(this.getRegistry());
			String text;
			try {
				// A missing registry key falls back to nullLabel instead of failing.
				if (name == null) {
					text = LabeledCounter.nullLabel;
					if (LabeledCounter.assertionsOff)
						throw null;
				}
				else {
					text = name.toString();
				}
			}
			catch (FlashyException e) {
				throw LabeledCounter.unwrap(e);
			}
			label = text;
			// Registry-name form: when the multiplier passes the check, a multiplier of 3 on name
			// N yields "3*N".
			if (this.multiplier > (670385300 ^ 670385301)) {
				label = String.valueOf(this.multiplier) + "*" + label;
				if (LabeledCounter.assertionsOff)
					throw null;
			}
		}
		else {
			// Numeric-id form: the multiplier is joined with no separator, so a multiplier of 3
			// before id 35 yields "335".
			label = Integer.toString(Block.getId(this.getRegistry()));
			if (this.multiplier > (1097404220 ^ 1097404221)) {
				label = String.valueOf(this.multiplier) + "" + label;
			}
		}
		int suffix = this.getSuffix();
		// Metadata is appended only when positive, so label L with metadata 4 becomes "L:4", while
		// 0 adds nothing.
		if (suffix > 0) {
			label = String.valueOf(label) + ":" + suffix;
		}
		return label;
	}
	/**
	 * Returns its argument unchanged.
	 */
	private static FlashyException unwrap(FlashyException exception) {
		return exception;
	}
	// Decodes modified UTF-8 bytes into a string.
	private static String decodeBytes(byte[] bytes) {
		int outLength = 767306993 ^ 767306993;
		int length;
		// One char per byte is an upper bound, since each decoded char consumes at least one byte;
		// outLength counts the chars actually written.
		char[] chars = new char[length = bytes.length];
		int index = -1437328044 ^ -1437328044;
		while (index < length) {
			int value;
			// The masked lead byte chooses the one-, two- or three-byte form.
			if ((value = (-1766158722 ^ -1766158719) & bytes[index]) < (221058732 ^ 221058668)) {
				chars[outLength++] = (char) value;
				if (LabeledCounter.assertionsOff)
					throw null;
			}
			else if (value < (-494107745 ^ -494107777)) {
				// Two-byte form: the lead's low bits are shifted up and joined with the low bits
				// of the following byte.
				char high = (char) ((char) (value & (-1538362747 ^ -1538362726)) << (-1517652591 ^ -1517652585));
				++index;
				char combined = (char) (high | (char) (bytes[index] & (396164958 ^ 396164961)));
				chars[outLength++] = combined;
				if (LabeledCounter.assertionsOff)
					throw null;
			}
			else if (index < length - (-449638931 ^ -449638929)) {
				char high = (char) ((char) (value & (-161393954 ^ -161393967)) << (1465779495 ^ 1465779499));
				++index;
				char middle = (char) (high | (char) (bytes[index] & (-811571391 ^ -811571330)) << (358989727 ^ 358989721));
				++index;
				char combined = (char) (middle | (char) (bytes[index] & (-878894101 ^ -878894124)));
				chars[outLength++] = combined;
			}
			++index;
			if (LabeledCounter.assertionsOff)
				throw null;
		}
		// Only the first outLength chars form the result, dropping unused array space.
		return new String(chars, 1496178835 ^ 1496178835, outLength);
	}
}
