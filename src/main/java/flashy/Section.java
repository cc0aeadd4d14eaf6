/*
 * Pairs a key with a list of entries; SectionMapAdapter builds each one from a JSON member and
 * SectionMap indexes it through keyOf.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class Section {

    private static boolean assertionsOff;

    /**
     * Lets SectionMap read the private key when it indexes sections by name.
     */
    static String keyOf(Section section) {
        return section.key;
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + entries.hashCode();
    }

    /**
     * With Flags.flagTwo() true, identity, type, key and entries are checked in turn; otherwise
     * the argument is cast directly and only entries are compared, though hashCode still mixes in
     * the key.
     */
    @Override
    public boolean equals(Object obj) {
        long l = seed ^ (0xc0a38b46c24964feL ^ 0xc0a3fdf69aed6764L);
        boolean flag = Flags.flagTwo();
        Object target = this;
        if (flag) {
            if (target == obj) {
                if (assertionsOff) {
                    throw null;
                }
                return true;
            }
            target = obj;
            if (!(target instanceof Section)) {
                if (assertionsOff) {
                    throw null;
                }
                return false;
            }
        }
        Section other = (Section) target;
        if (flag && !key.equals(other.key)) {
            if (assertionsOff) {
                throw null;
            }
            return false;
        }
        return entries.equals(other.entries);
    }

    public List getEntries() {
        return entries;
    }

    /**
     * Keeps the given list itself, so later changes to that list show through getEntries.
     */
    public Section(String key, List entries) {
        this.key = key;
        this.entries = entries;
    }

    private static FlashyException passThrough(FlashyException exception) {
        return exception;
    }

    private static final long seed = CachedNode.open(0xb29471140e5154cbL ^ 0xdb553bd0529b7c9L, 0xdd5491a76f50a8aL ^ 0x9a706f70547a4845L, MethodHandles.lookup().lookupClass()).derive(0x4d8fae42a4ac42dbL ^ 0x4d8f65ca215e082bL);
    private final String key;
    private final List entries;

}
