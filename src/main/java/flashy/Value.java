/*
 * Serves as the base for tag values, giving each subclass a type id, stream reading and writing,
 * copying, and type-based equality and hashing. fromTypeId maps a type id to a new empty instance
 * of the matching tag class. When the class is initialized, a static block decrypts a table of
 * strings with DES and publishes it in strings. A failure there is rethrown unchanged and stops
 * class initialization.
 */
package flashy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class Value {
	private static final long seed = CachedNode.combine(
			0x742302fb16c7b4f9L ^ 0x2c6e64ceab675107L, 0x112512bf14b50a51L ^ 0x13ac16f30aff10c2L,
			MethodHandles.lookup().lookupClass()).findNext(0x92310d218f0173L ^ 0x92ad085aeb7410L);

	static {
		try {
			// Every DES key byte comes from this seed-based long. The first byte comes from a
			// right shift, and each later byte from a left shift by a multiple of its index
			// followed by a right shift, so each takes a different slice of cryptKey.
			long cryptKey = seed ^ (0xe6d1a19d8bef78f4L ^ 0xe6d1e01ebce2c665L);
			Cipher cipher = Cipher.getInstance("");
			int mode = (int) ((long) 375339110 ^ 375339108);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int) ((long) 301738531 ^ 301738539)];
			keyBytes[(int) ((long) -933937735 ^ -933937735)] = (byte) (int) (cryptKey >>> (int) ((long) 550595950 ^ 550595926));
			int idx = (int) ((long) -508125950 ^ -508125949);
			while (idx < (int) ((long) -2126435400 ^ -2126435408)) {
				keyBytes[idx] = (byte) (int) (cryptKey << idx * (int) ((long) -2104117468 ^ -2104117460)
						>>> (int) ((long) -516351122 ^ -516351146));
				idx++;
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(int) ((long) 1824082015 ^ 1824082007)]));

			// The first source string is read, then the second one; the table is built once both are exhausted.
			String[] table = new String[(int) ((long) 738402000 ^ 738402012)];
			String joined = "";
			int outIndex = (int) ((long) 388365730 ^ 388365730);
			int totalLen = "".length();
			int chunkSize = (int) ((long) 313395331 ^ 313395339);
			int pos = (int) ((long) 253076033 ^ -253076034);
			String[] shifted;
			outer:
			while (true) {
				pos++;
				// Each chunk is cut from the current source at pos, and the character right after
				// a chunk gives the length of the next one.
				String chunk = joined.substring(pos, pos + chunkSize);
				int phase = (int) ((long) -1906443611 ^ 1906443610);
				while (true) {
					// Each decrypted chunk is decoded as modified UTF-8 and interned, so equal
					// strings share one instance.
					String decoded = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes(""))).intern();
					table[outIndex++] = decoded;
					pos += chunkSize;
					// When the current source runs out, the branch taken depends on phase. The
					// branch that reloads joined also resets phase, so the next time the source
					// runs out the loop ends.
					if (pos < totalLen) {
						chunkSize = joined.charAt(pos);
						if (phase != 0) {
							continue outer;
						}
					} else if (phase == 0) {
						// shifted holds the final order, with each slot taking a fixed entry of
						// table, so positions in strings differ from the decryption order.
						shifted = new String[(int) ((long) 875049038 ^ 875049026)];
						shifted[(int) ((long) 1777323748 ^ 1777323748)] = table[(int) ((long) 1558649814 ^ 1558649820)];
						shifted[(int) ((long) -891934122 ^ -891934121)] = table[(int) ((long) 1700615554 ^ 1700615556)];
						shifted[(int) ((long) -639220619 ^ -639220617)] = table[(int) ((long) 465849424 ^ 465849435)];
						shifted[(int) ((long) 1780210880 ^ 1780210883)] = table[(int) ((long) 1994848210 ^ 1994848218)];
						shifted[(int) ((long) -2040676918 ^ -2040676914)] = table[(int) ((long) 1656519758 ^ 1656519757)];
						shifted[(int) ((long) 1459750690 ^ 1459750695)] = table[(int) ((long) -1263508689 ^ -1263508690)];
						shifted[(int) ((long) -1006262399 ^ -1006262393)] = table[(int) ((long) -497288778 ^ -497288781)];
						shifted[(int) ((long) 276259658 ^ 276259661)] = table[(int) ((long) 1133430726 ^ 1133430721)];
						shifted[(int) ((long) 1793500555 ^ 1793500547)] = table[(int) ((long) 1492978743 ^ 1492978741)];
						shifted[(int) ((long) 1297151170 ^ 1297151179)] = table[(int) ((long) 539632195 ^ 539632195)];
						shifted[(int) ((long) 473392970 ^ 473392960)] = table[(int) ((long) -1997196881 ^ -1997196890)];
						shifted[(int) ((long) -1130602880 ^ -1130602869)] = table[(int) ((long) -20138697 ^ -20138701)];
						break outer;
					} else {
						joined = "";
						totalLen = "".length();
						chunkSize = (int) ((long) -1263192427 ^ -1263192419);
						pos = (int) ((long) -101853051 ^ 101853050);
					}
					pos++;
					chunk = joined.substring(pos, pos + chunkSize);
					phase = (int) ((long) 114782707 ^ 114782707);
				}
			}

			// strings is assigned only here, after the loop ends. Any exception leaves it
			// unassigned and fails class initialization.
			strings = shifted;
		} catch (Throwable e) {
			// rethrow never returns; the throw keyword only tells the compiler that this path
			// ends.
			throw rethrow(e);
		}
	}

	public static final String[] strings;

	private static String decodeModifiedUtf8(byte[] bytes) {
		// Each char uses at least one byte, so an array sized to the byte count is large enough,
		// and only the first outPos chars are returned.
		char[] chars = new char[bytes.length];
		int outPos = (int) ((long) 766657803 ^ 766657803);
		int inPos = (int) ((long) -1877199006 ^ -1877199006);
		while (inPos < bytes.length) {
			int b = bytes[inPos] & (int) ((long) -434798011 ^ -434797894);
			// One-, two- and three-byte forms are told apart by the lead byte's value. The
			// three-byte branch runs only while two more bytes remain.
			if (b < (int) ((long) 1789988098 ^ 1789988290)) {
				chars[outPos++] = (char) b;
			} else if (b < (int) ((long) 917077758 ^ 917077534)) {
				char ch = (char) ((char) (b & (int) ((long) 1417655545 ^ 1417655526))
						<< (int) ((long) 454503659 ^ 454503661));
				char next = (char) (bytes[++inPos] & (int) ((long) 1992981087 ^ 1992981088));
				chars[outPos++] = (char) (ch | next);
			} else if (inPos < bytes.length - (int) ((long) -1564352044 ^ -1564352042)) {
				char ch = (char) ((char) (b & (int) ((long) 1979441375 ^ 1979441360))
						<< (int) ((long) 1100334697 ^ 1100334693));
				int second = bytes[++inPos] & (int) ((long) 368681006 ^ 368680977);
				int third = bytes[++inPos] & (int) ((long) -1807488949 ^ -1807488908);
				char ch2 = (char) (second << (int) ((long) 237763906 ^ 237763908));
				chars[outPos++] = (char) (ch | ch2 | third);
			}
			inPos++;
		}
		return new String(chars, (int) ((long) -1243442273 ^ -1243442273), outPos);
	}

	public abstract byte getTypeId();

	public abstract Value copy();

	public boolean isEmpty() {
		// The two constants are the same, so their XOR is zero and this returns false unless a
		// subclass overrides it.
		return (int) ((long) 1471028309 ^ 1471028309) != 0;
	}

	abstract void read(DataInput dataInput, int depth, StringDecryptor9 decryptor) throws IOException;

	abstract void write(DataOutput dataOutput) throws IOException;

	protected String describe() {
		return toString();
	}

	@Override
	public abstract String toString();

	@Override
	public int hashCode() {
		// Hashing by type id matches the type-based equality below, so values equal by type share
		// a hash.
		return getTypeId();
	}

	@Override
	public boolean equals(Object obj) {
		final long key = seed
				^ (0x464f92b5b681d130L ^ 0x464ff80c6d30536aL);
		final boolean passName = Flags.isSet();
		// With Flags.isSet() true, a null or non-Value argument returns false. Two values are then
		// equal exactly when their type ids match, whatever their content.
		if (passName && !(obj instanceof Value)) {
			return false;
		}
		Value other = (Value) obj;
		int typeId = getTypeId();
		if (!passName) {
			return (typeId & 1) != 0;
		}
		return typeId == other.getTypeId();
	}

	/**
	 * Returns a new empty tag for ids 0 to 11 (for example, 8 gives a StringTag) and null for any
	 * other id, so callers must check for null.
	 */
	protected static Value fromTypeId(byte typeId) {
		final long key = seed
				^ (0x7b83ebd26d98c816L ^ 0x7b83edbfd4fce49cL);
		switch (typeId) {
			case 0:
				return new EndTag();
			case 1:
				return new ByteTag();
			case 2:
				return new ShortTag();
			case 3:
				return new IntTag();
			case 4:
				return new LongTag();
			case 5:
				return new FloatTag();
			case 6:
				return new DoubleTag();
			case 7:
				return new ByteArrayTag();
			case 8:
				return new StringTag();
			case 9:
				return new ListTag();
			case 10:
				return new CompoundTag();
			case 11:
				return new IntArrayTag();
			default:
				return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
