/*
 * Holds a raw byte array as a tag with type id 7, serialized as a four-byte big-endian length
 * followed by the bytes. The reader creates an instance through the package-private no-argument
 * constructor and read fills it, charging the decryptor before it allocates. A static initializer
 * derives a DES key from keySeed and decrypts typeName once at class load, and toString appends
 * that name after the length. copy and hashCode work on the array contents, and equals does too
 * unless RuntimeFlags.shortCircuit is set.
 */
package flashy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ByteArrayTag extends Value {
    /**
     * The public constructor stores the caller's array without copying it, and getData returns
     * that same array, so changes made through either reference show up in the tag.
     */
    private byte[] data;

    @Override
    public byte getTypeId() {
        return 7;
    }
    
    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    /**
     * Leaves data null until read runs, so write, toString and copy throw NullPointerException if
     * they are called before then.
     */
    ByteArrayTag() {
        
    }
    
    @Override
    void write(DataOutput output) throws IOException {
        // The length goes first so that read knows how many bytes to take, for example {1, 2, 3}
        // becomes 00 00 00 03 01 02 03.
        output.writeInt(this.data.length);
        output.write(this.data);
    }

    @Override
    void read(DataInput input, int layer, StringDecryptor9 decryptor) throws IOException {
        // A fixed 192 is charged for the tag itself, before the length is known.
        decryptor.tick(192L);
        int len = input.readInt();
        // A negative length would make the allocation throw NegativeArraySizeException, and
        // rejecting it here reports it as an IOException instead.
        if (len < 0) {
            throw new IOException("Negative byte array length: " + len);
        }
        // Adds 8 per byte, computed in long so a length near Integer.MAX_VALUE cannot overflow,
        // for example 1000 bytes adds 8000.
        decryptor.tick(8L * len);
        data = new byte[len];
        // readFully waits for exactly len bytes and throws EOFException if the stream ends first.
        input.readFully(this.data);
    }
    
    @Override
    public String toString() {
        // A 3-byte array prints as "[3" followed by the decrypted typeName.
        return "[" + this.data.length + typeName;
    }

    /**
     * Per-class seed: ClassKeys.forClass gets two constants and this class, derive narrows the
     * result, and the static block XORs in one more constant to form the DES key.
     */
    private static final long keySeed = ClassKeys.forClass(0xf2083d27e66dc5f8L ^ 0x3805fdedcdfd59feL,
            0x48cd78719e98d09eL ^ 0xf809effda3082a6aL, MethodHandles.lookup().lookupClass())
            .derive(0x9c226f1442e96acdL ^ 0x9c22572877354c3eL);

    /**
     * Assigned once by the static initializer and read only by toString.
     */
    private static final String typeName;

    public static boolean assertionsDisabled;

    // Decrypts the type name appended by toString
    static {
        try {
            final long key = keySeed ^ (0x3fefc02a7237bd6L ^ 0x3fea0846302f37aL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Splits the 64-bit key into eight bytes, most significant first, so key
            // 0x0102030405060708 gives 01 02 03 04 05 06 07 08.
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw new NullPointerException();
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            if (assertionsDisabled) {
                throw new NullPointerException();
            }
            // The plaintext goes through decodeString rather than a Charset, and intern makes
            // every toString share one String instance.
            final String decoded = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw new NullPointerException();
            }
            typeName = decoded;
            if (assertionsDisabled) {
                throw new NullPointerException();
            }
        } catch (Throwable thrown) {
            // rethrow passes the original throwable on unchanged, so class initialization fails
            // and the class cannot be used afterwards.
            throw rethrow(thrown);
        }
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public Value copy() {
        // Makes a deep copy, so the new tag's array is independent of this one.
        final byte[] newData = new byte[this.data.length];
        System.arraycopy(this.data, 0, newData, 0, this.data.length);
        return new ByteArrayTag(newData);
    }

    @Override
    public int hashCode() {
        // Hashes the array contents, so separate arrays holding the same bytes give the same hash.
        return super.hashCode() ^ Arrays.hashCode(this.data);
    }

    @Override
    public boolean equals(Object obj) {
        final boolean bypass = RuntimeFlags.shortCircuit();
        final boolean superEquals = super.equals(obj);
        // with the flag set only the base comparison counts
        if (bypass) {
            if (assertionsDisabled) {
                throw new NullPointerException();
            }
            return superEquals;
        }
        if (superEquals) {
            if (assertionsDisabled) {
                throw new NullPointerException();
            }
            // Arrays.equals compares the length and then each byte, so separate arrays with
            // identical bytes match.
            if (Arrays.equals(this.data, ((ByteArrayTag)obj).data)) {
                if (assertionsDisabled) {
                    throw new NullPointerException();
                }
                return true;
            }
            if (assertionsDisabled) {
                throw new NullPointerException();
            }
        }
        return false;
    }

    // Turns the decrypted bytes back into characters
    private static String decodeString(final byte[] in) {
        // Each char consumes at least one byte, so the output never needs more room than
        // in.length, and j counts the chars actually written.
        final char[] out = new char[in.length];
        int j = 0;
        for (int i = 0; i < out.length; ++i) {
            final int c = 0xFF & in[i];
            // A byte below 192 maps straight to the char with the same value, which includes stray
            // 0x80 to 0xBF bytes.
            if (c < 192) {
                out[j++] = (char)c;
                if (assertionsDisabled) {
                    throw new NullPointerException();
                }
            }
            else if (c < 224) {
                // 110x xxxx - 10xx xxxx
                ++i;
                // For example C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                out[j++] = (char)(((c & 0x1F) << 6) | (in[i] & 0x3F));
                if (assertionsDisabled) {
                    throw new NullPointerException();
                }
            }
            else if (i < out.length - 2) {
                // 1110 xxxx - 10xx xxxx - 10xx xxxx
                ++i;
                // For example E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                out[j++] = (char)(((c & 0xF) << 12) | ((in[i++] & 0x3F) << 6) | ((in[i] & 0x3F)));
            }
            if (assertionsDisabled) {
                throw new NullPointerException();
            }
        }
        return new String(out, 0, j);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is, and the
        // RuntimeException return type only lets callers write throw rethrow(x).
        throw (T) thrown;
    }
    
}
