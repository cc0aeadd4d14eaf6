/*
 * Keeps a symmetric yes/no connection table between pairs of Direction2 values in one BitSet,
 * indexed by ordinal with nodeCount bits per row. setConnected, and connectAll through it, write
 * both (a,b) and (b,a), so isConnected gives the same answer in either order. toString prints the
 * table as a grid with separator on the diagonal. The static initializer runs before any instance
 * exists, and the bit capacity and every index depend on the nodeCount it sets; it also derives
 * separator by DES-decrypting bytes with a key built from seed.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EnumPairMatrix
{
  public void setAll(final boolean state)
  {
    // size() is the BitSet's allocated capacity, rounded up to whole 64-bit words, so bits beyond
    // nodeCount squared are set as well.
    this.bits.set(0, this.bits.size(), state);
  }

  public void connectAll(final Set directions)
  {
    final Iterator outer = directions.iterator();

    while(outer.hasNext())
    {
      Direction2 from = (Direction2) outer.next();

      final Iterator inner = directions.iterator();

      while(inner.hasNext())
      {
        // Every ordered pair is set, including each direction with itself, so diagonal bits are
        // switched on too.
        setConnected(from, (Direction2) inner.next(), true);
      }
    }
  }

  public boolean isConnected(Direction2 d1, Direction2 d2)
  {
    // The bit index is d1 + d2 * nodeCount; with four directions, ordinals 1 and 2 give bit 9.
    return this.bits.get(d1.ordinal() + d2.ordinal() * nodeCount);
  }

  @Override
  public String toString()
  {
    final boolean debug = Flags.isDebugMode();
    final StringBuilder s = new StringBuilder();

    // The leading space lines the header up with the one-letter row labels below.
    s.append(' ');

    for (Direction2 aD : Direction2.values())
    {
      s.append(' ').append(aD.toString().toUpperCase().charAt(0));
    }
    s.append('\n');

    if (debug)
    {
      // in debug mode the header loop reads one entry past the last direction
      throw new ArrayIndexOutOfBoundsException(Direction2.values().length);
    }

    for (Direction2 aD : Direction2.values())
    {
      s.append(aD.toString().toUpperCase().charAt(0));

      for (Direction2 bD : Direction2.values())
      {
        if(aD == bD)
        {
          // Diagonal cells show separator instead of Y or n.
          s.append(separator);
          continue;
        }

        s.append(' ').append(isConnected(aD, bD) ? 'Y' : 'n');
      }
      s.append('\n');
    }

    return s.toString();
  }

  public void setConnected(Direction2 d1, Direction2 d2, boolean connected)
  {
    this.bits.set(d1.ordinal() + d2.ordinal() * nodeCount, connected);
    // Writing the mirrored bit keeps the table symmetric; in the same example this also sets bit
    // 6, that is 2 + 1 * 4.
    this.bits.set(d2.ordinal() + d1.ordinal() * nodeCount, connected);
  }

  private final BitSet bits = new BitSet(nodeCount * nodeCount);

private static final int nodeCount;
  private static final String separator;
  private static final long seed = CachedNode.combine(0x4c35a73c863bed62L, 0xea43d27045315a0dL,
      MethodHandles.lookup().lookupClass()).resolve(0xd04da852878cL);
static {

	long num = seed ^ 0x3c151e26abaL;

	Cipher cipher;
	try {
		cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

		// Get a key.
		SecretKeyFactory keyFactory;

			keyFactory = SecretKeyFactory.getInstance("DES");

		byte[] key = new byte[8];
		// The key is the eight bytes of num, most significant first.
		key[0] = (byte) (num >>> 56);
		for (    int i = 1; i < 8; i++)
		  key[i] = (byte) ((num << 8 * i) >>> 56);

		DESKeySpec desKeySpec = new DESKeySpec(key);
		SecretKey generateSecret = keyFactory.generateSecret(desKeySpec);

		IvParameterSpec params = new IvParameterSpec(new byte[8]);
		cipher.init(Cipher.DECRYPT_MODE, generateSecret, params);

		// Decrypt the separator string
		byte[] doFinal = cipher.doFinal("".getBytes("ISO-8859-1"));
		separator = bytesToString(doFinal).intern();

		nodeCount = Direction2.values().length;
	}catch(Throwable r)
	{
		// The throw keyword ends the block for the compiler, so the final fields stay definitely
		// assigned; any failure aborts class initialization.
		throw rethrow(r);
	}

}

// Rethrows any throwable unchanged, checked ones included.
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
}

// Decodes modified UTF-8 bytes; an incomplete trailing 3-byte sequence is skipped.
private static String bytesToString(byte[] value) {
    char[] c = new char[value.length];
    int t = 0;
    int i = 0;
    while (i < value.length) {
        int v = value[i] & 0xff;
        if (v < 0xc0) {
            c[t++] = (char) (v);
        } else if (v < 0xe0) {
            char ch = (char) ((v & 0x1f) << 6);
            i++;
            // Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
            ch |= (char) (value[i] & 0x3f);
            c[t++] = ch;
        } else if (i < value.length - 2) {
            char ch = (char) ((v & 0x0f) << 12);
            i++;
            ch |= (char) ((value[i] & 0x3f) << 6);
            i++;
            ch |= (char) (value[i] & 0x3f);
            c[t++] = ch;
        }
        i++;
    }

    return new String(c, 0, t);
}
}
