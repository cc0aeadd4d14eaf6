package flashy;

import java.lang.invoke.MethodHandles;

class LongKeyMap$Entry {
    final long key;
    Object value;
    LongKeyMap$Entry next;
    final int hash;
    private static final long decodeKey = KeyDecoder.forClass(0x6a97458f547285a5L ^ 0xa34f6cc42999838L,
            0x3139fa3e8158c3f7L ^ 0x89315cc6801beb86L, MethodHandles.lookup().lookupClass())
            .decode(0xdf5362877837a8efL ^ 0xdf5314ef694e0b8dL);
    private static boolean assertionsDisabled;
    private static final String decodedText;

    LongKeyMap$Entry(int h, long k, Object v, LongKeyMap$Entry n) {
        this.value = v;
        this.next = n;
        this.key = k;
        this.hash = h;
    }

    public final long getKey() {
        return this.key;
    }

    public final Object getValue() {
        return this.value;
    }

    public final int hashCode() {
        return LongKeyMap.hashOf(this.key);
    }

    public final String toString() {
        return new StringBuilder(String.valueOf(getKey())).append("").append(getValue()).toString();
    }

    private static FlashyException rethrow(FlashyException ex) {
        return ex;
    }

    public final boolean equals(Object o) {
        boolean alternate = Flags.alternate();
        if (!alternate && !(o instanceof LongKeyMap$Entry)) {
            return false;
        }
        LongKeyMap$Entry e = (LongKeyMap$Entry) o;
        Long k1 = getKey();
        Long k2 = e.getKey();
        if (alternate) {
            // With the flag set, this key is compared against the other entry's value.
            return k1.equals(e.getValue());
        }
        if (k1 != k2 && !k1.equals(k2)) {
            return false;
        }
        Object v1 = getValue();
        Object v2 = e.getValue();
        if (v1 == v2) {
            return true;
        }
        if (v1 == null || !v1.equals(v2)) {
            return false;
        }
        return true;
    }

    // Decodes the text constant character by character.
    static {
        if (assertionsDisabled) {
            throw null;
        }
        char[] chars = "".toCharArray();
        int pos = 0;
        do {
            int mix;
            switch (pos % 7) {
                case 0:
                    mix = 3;
                    break;
                case 1:
                    mix = 69;
                    break;
                case 2:
                    mix = 72;
                    break;
                case 3:
                    mix = 1;
                    break;
                case 4:
                    mix = 51;
                    break;
                case 5:
                    mix = 38;
                    break;
                default:
                    mix = 1;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (51 ^ mix));
            pos++;
        } while (pos < chars.length);
        decodedText = new String(chars).intern();
    }
}
