/*
 * Keeps Object values under long keys in a chained hash table whose bucket count is a power of
 * two. A lookup folds the key with hashOf, masks the result to pick a bucket, and walks that
 * bucket's chain comparing full keys. put either overwrites a matching entry or calls insertEntry,
 * which links a new entry at the chain head and calls resize once the prior size reaches
 * threshold. resize doubles the array, and transfer relinks every entry into it.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class LongKeyMap {

    private transient LongKeyMap$Entry[] table;

    private transient int size;

    /**
     * The next size value at which to resize (capacity * load factor).
     */
    private int threshold;

    /**
     * Always table.length - 1; because the length stays a power of two, ANDing with it gives the
     * hash modulo the length.
     */
    private int mask;

    /**
     * The load factor for the hash table.
     */
    private final float loadFactor;

    /**
     * Incremented when a new key is inserted and when an entry is removed, but not when a value is
     * overwritten.
     */
    private transient volatile int modCount;
    private static boolean assertionsDisabled;

    private static final long decodeKey = KeyDecoder.forClass(0x34dc6600cd095a5cL ^ 0x1b19b320359be96aL,
            0x2d9f1dc613a941a8L ^ 0xdba2b92b97e4ef35L, MethodHandles.lookup().lookupClass())
            .decode(0x1c462a34c20172a8L ^ 0x1c46df73727df0a9L);

    private static final String decodedText;

    /**
     * Folds bits 27 to 58 of the key onto the low bits before the int cast; for k = 1L << 27 the
     * result is 134217729, which lands in bucket 1 of a 4096-bucket table. Keys that differ only
     * in their top five bits hash alike but stay distinct, since chains compare the full long.
     */
    static int hashOf(long k) {
        return (int) (k ^ (k >>> 27));
    }

    private static FlashyException rethrow(FlashyException ex) {
        return ex;
    }

    /**
     * Removes the mapping for the key and returns its value, or null if there was none.
     */
    public Object getValue(long key) {
        LongKeyMap$Entry e = this.removeEntry(key);
        return e != null ? e.value : null;
    }

    /**
     * Returns null both for an absent key and for a key mapped to null; containsKey tells the two
     * apart.
     */
    public Object get(long key) {
        int hash = hashOf(key);
        LongKeyMap$Entry p = this.table[indexFor(hash, this.mask)];
        if (assertionsDisabled) {
            throw null;
        }
        do {
            if (p == null) {
                return null;
            }
            if (p.key == key) {
                return p.value;
            }
            p = p.next;
        } while (true);
    }

    private void transfer(LongKeyMap$Entry[] newTable) {
        LongKeyMap$Entry[] src = this.table;
        int newCapacity = newTable.length;
        int j = 0;
        if (assertionsDisabled) {
            throw null;
        }
        do {
            if (j >= src.length) {
                return;
            }
            LongKeyMap$Entry e = src[j];
            if (e != null) {
                src[j] = null;
                LongKeyMap$Entry next;
                do {
                    next = e.next;
                    // The mask comes from newCapacity because this.mask still belongs to the old
                    // table until resize updates it after this call.
                    int i = indexFor(e.hash, newCapacity - 1);
                    // Each entry is pushed onto the head of its new bucket, so entries that land
                    // in the same bucket end up in reverse order.
                    e.next = newTable[i];
                    newTable[i] = e;
                    e = next;
                } while (next != null);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            j++;
        } while (!assertionsDisabled);
        throw null;
    }

    public double fillRatio() {
        int used = 0;
        for (int i = 0; i < this.table.length; i++) {
            if (this.table[i] != null) {
                used++;
            }
        }
        // Divides occupied buckets by entries, so 1.0 means each occupied bucket holds exactly one
        // entry; an empty map gives 0.0 / 0.0, which is NaN.
        return (1.0d * ((double) used)) / ((double) this.size);
    }

    public int size() {
        return this.size;
    }

    private static int spread(int h) {
        h ^= (h >>> 20) ^ (h >>> 12);
        return h ^ (h >>> 7) ^ (h >>> 4);
    }

    final LongKeyMap$Entry getEntry(long key) {
        int hash = hashOf(key);
        for (LongKeyMap$Entry e = this.table[indexFor(hash, this.mask)]; e != null; e = e.next) {
            if (e.key == key) {
                return e;
            }
        }
        return null;
    }

    final LongKeyMap$Entry removeEntry(long key) {
        boolean enabled = Flags.enabled();
        int hash = hashOf(key);
        int i = indexFor(hash, this.mask);
        LongKeyMap$Entry prev = this.table[i];
        LongKeyMap$Entry e = prev;
        if (enabled) {
            while (e != null) {
                LongKeyMap$Entry next = e.next;
                if (e.key == key) {
                    this.modCount++;
                    this.size--;
                    // prev equals e only while the match is the chain head, and in that case the
                    // bucket slot itself must be repointed.
                    if (prev == e) {
                        this.table[i] = next;
                    } else {
                        prev.next = next;
                    }
                    return e;
                }
                prev = e;
                e = next;
            }
            return null;
        }
        // With the flag cleared the chain head is read again and again without advancing.
        while (true) {
            LongKeyMap$Entry next = e.next;
        }
    }

    public void put(long key, Object value) {
        int hash = hashOf(key);
        int i = indexFor(hash, this.mask);
        LongKeyMap$Entry e = this.table[i];
        if (assertionsDisabled) {
            throw null;
        }
        do {
            if (e != null) {
                if (e.key == key) {
                    // Overwriting leaves size and modCount unchanged.
                    e.value = value;
                    return;
                }
                e = e.next;
            } else {
                this.modCount++;
                insertEntry(hash, key, value, i);
                return;
            }
        } while (true);
    }

    private void insertEntry(int hash, long key, Object value, int i) {
        LongKeyMap$Entry e = this.table[i];
        // The new entry becomes the chain head and stores the computed hash, which transfer reuses
        // instead of rehashing.
        this.table[i] = new LongKeyMap$Entry(hash, key, value, e);
        int i2 = this.size;
        this.size = i2 + 1;
        // i2 is the size before this insertion; with the default threshold of 3072, the insert
        // that finds 3072 entries raises size to 3073 and doubles the table to 8192 buckets with
        // threshold 6144.
        if (i2 < this.threshold) {
            return;
        }
        resize(this.table.length * 2);
    }

    private static int indexFor(int hash, int mask) {
        return hash & mask;
    }

    public boolean containsKey(long key) {
        LongKeyMap$Entry e = getEntry(key);
        return e != null;
    }

    public LongKeyMap() {
        this.table = new LongKeyMap$Entry[4096];
        // 3072 is 4096 times the 0.75 load factor, the same formula resize uses for later
        // capacities.
        this.threshold = 3072;
        this.loadFactor = 0.75f;
        this.mask = this.table.length - 1;
    }

    private void resize(int newCapacity) {
        int oldCapacity = this.table.length;
        // At 1073741824 buckets the table stops growing, and the maximum threshold keeps
        // insertEntry from calling resize again.
        if (oldCapacity == 1073741824) {
            this.threshold = Integer.MAX_VALUE;
            return;
        }
        LongKeyMap$Entry[] newTable = new LongKeyMap$Entry[newCapacity];
        // transfer reads this.table as its source, so the array and mask can only be swapped in
        // after it returns.
        transfer(newTable);
        this.table = newTable;
        this.mask = this.table.length - 1;
        this.threshold = (int) (((float) newCapacity) * this.loadFactor);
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
                    mix = 96;
                    break;
                case 1:
                    mix = 31;
                    break;
                case 2:
                    mix = 113;
                    break;
                case 3:
                    mix = 105;
                    break;
                case 4:
                    mix = 45;
                    break;
                case 5:
                    mix = 58;
                    break;
                default:
                    mix = 105;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (97 ^ mix));
            pos++;
        } while (pos < chars.length);
        decodedText = new String(chars).intern();
    }
}
