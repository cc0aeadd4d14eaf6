/*
 * Keeps an array of DecryptedTable ranges, answers whether a value falls in one of them, and
 * prints them in brackets joined by a separator string. The separator is decrypted once in the
 * static initializer with a DES key cut from the class key, using the same key slicing and byte
 * decoding as DecryptedTable. add replaces the array with the result of ArrayTools.append;
 * toString and contains read it and shape their loops by Flags.primaryFlag and
 * Flags.alternateFlag.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * FuCollection
 * A list of DecryptedTable ranges; contains checks whether any range holds a value.
 */
public class FuCollection {
	/**
	 * Replaced rather than resized on each add, so readers use whatever array is current.
	 */
	private DecryptedTable[] entries = new DecryptedTable[(int) ((long) -629693660 ^ -629693660)];
	/**
	 * Derived like DecryptedTable's key, but from this class's constants and class.
	 */
	private static final long key = CachedNode.combine(0x4af5f2ded24d244bL ^ 0xa940455c614f5af3L,
			0xfb4ce79ad7b57ab5L ^ 0x486446388a6cf885L, MethodHandles.lookup()
			.lookupClass()).findNext(0xaa3d61cd5a5417dcL ^ 0xaa3d03e366e96646L);
	private static boolean assertionsOff;
	/**
	 * Text put between entries by toString; set once during class initialization.
	 */
	private static final String sep;

	static {
		try {
			long keyNum = key ^ (0x42a37c7b2697a0eaL ^ 0x42a331d9f8a9a9ffL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) -1827660704 ^ -1827660702);
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			// The DES key bytes are taken from the derived long
			byte[] encoded = new byte[(int) ((long) 1958016035 ^ 1958016043)];
			encoded[(int) ((long) -1696674906 ^ -1696674906)] = (byte) (keyNum >>>
					(int) ((long) 662654792 ^ 662654832));
			int i = (int) ((long) 1753999313 ^ 1753999312);
			while (i < (int) ((long) -1722030926 ^ -1722030918)) {
				encoded[i] = (byte) (keyNum << i * (int) ((long) -293145246 ^ -293145238)
						>>> (int) ((long) 659811498 ^ 659811474));
				i++;
				if (assertionsOff) {
					throw null;
				}
			}
			cipher.init(mode, skf.generateSecret(new DESKeySpec(encoded)),
					new IvParameterSpec(new byte[(int) ((long) -457177253 ^ -457177261)]));
			int spare = (int) ((long) 1374555182 ^ -1374555183);
			if (assertionsOff) {
				throw null;
			}
			// ISO-8859-1 gives one byte per char of the literal; interning lets equal strings
			// share one instance.
			String decrypted = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			if (assertionsOff) {
				throw null;
			}
			sep = decrypted;
			if (assertionsOff) {
				throw null;
			}
		} catch (Throwable t) {
			// Lets a checked exception leave the initializer without being wrapped.
			throw rethrow(t);
		}
	}

	private static GameException unwrap(GameException ex) {
		return ex;
	}

	// Decodes modified UTF-8 bytes into a string
	private static String decodeChars(byte[] bytes) {
		int i = (int) ((long) 377676573 ^ 377676573);
		int length;
		char[] chars = new char[length = bytes.length];
		int j = (int) ((long) -1447065730 ^ -1447065730);
		// i counts chars written and j bytes read, so the char array sized by byte count always
		// suffices and the result is cut to i.
		while (j < length) {
			int c;
			if ((c = (int) ((long) -119994952 ^ -119995065) & bytes[j]) < (int) ((long) -1482251627 ^ -1482251691)) {
				chars[i++] = (char) c;
				if (assertionsOff) {
					throw null;
				}
			} else if (c < (int) ((long) 1802715380 ^ 1802715156)) {
				char high = (char) ((char) (c & (int) ((long) -1099225566 ^ -1099225539))
						<< (int) ((long) -1742962725 ^ -1742962723));
				j++;
				char ch = (char) (high | (char) (bytes[j] & (int) ((long) -234552543 ^ -234552546)));
				chars[i++] = ch;
				if (assertionsOff) {
					throw null;
				}
			} else if (j < length - (int) ((long) -994583239 ^ -994583237)) {
				char high = (char) ((char) (c & (int) ((long) -363166543 ^ -363166530))
						<< (int) ((long) -1533144588 ^ -1533144584));
				j++;
				char mid = (char) (high | (char) (bytes[j] & (int) ((long) 1861348937 ^ 1861348982))
						<< (int) ((long) 274272205 ^ 274272203));
				j++;
				char ch = (char) (mid | (char) (bytes[j] & (int) ((long) -1645922717 ^ -1645922724)));
				chars[i++] = ch;
			}
			j++;
			if (assertionsOff) {
				throw null;
			}
		}
		return new String(chars, (int) ((long) -62272552 ^ -62272552), i);
	}

	@Override
	public String toString() {
		// With primaryFlag true this yields "[" then each entry's text, sep before every entry
		// after the first, then "]"; two entries give "[" + first + sep + second + "]".
		long keyNum = key ^ (0x854af5d5f698cca2L ^ 0x854a9312fff72c96L);
		boolean c = Flags.primaryFlag();
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		int i = (int) ((long) 1508449993 ^ 1508449993);
		// Without the flag the first entry is read before the bound check
		boolean checkBound = c;
		while (true) {
			if (checkBound) {
				if (i >= entries.length) {
					buffer.append("]");
					return buffer.toString();
				}
			}
			DecryptedTable entry = entries[i];
			if (c) {
				try {
					// sep goes only before entries after the first, so n entries carry n - 1
					// separators.
					if (i > 0) {
						buffer.append(sep);
					}
				} catch (GameException ex) {
					throw unwrap(ex);
				}
				if (assertionsOff) {
					throw null;
				}
				buffer.append(entry.toString());
			}
			i++;
			checkBound = true;
		}
	}

	public void add(DecryptedTable tab) {
		// The cast expects ArrayTools.append to return a DecryptedTable array.
		entries = (DecryptedTable[]) ArrayTools.append(entries, tab);
	}

	/**
	 * With alternateFlag false, entries are scanned in order and the first one whose contains
	 * accepts tf ends the search with true; an empty array or no match returns false. If only the
	 * second entry accepts tf, index 0 is checked, then index 1, and the result is true.
	 */
	public boolean contains(int tf) {
		long keyNum = key ^ (0x7220841644004c2L ^ 0x722649c9032de91L);
		boolean c = Flags.alternateFlag();
		int i = (int) ((long) -1753738647 ^ -1753738647);
		// With the flag only the first entry is checked, without a bound check
		boolean checkBound = !c;
		while (true) {
			if (checkBound && i >= this.entries.length) {
				return (int) ((long) -279421875 ^ -279421875) != 0;
			}
			boolean found = this.entries[i].contains(tf);
			if (c) {
				return found;
			}
			if (found) {
				break;
			}
			i++;
			checkBound = true;
		}
		return (int) ((long) -490674770 ^ -490674769) != 0;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
		throw (T) exception;
	}
}
