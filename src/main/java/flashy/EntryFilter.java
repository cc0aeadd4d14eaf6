/*
 * Filters Binding entries for a Guava Predicate. An entry passes when its text is non-null and
 * fails a startsWith test against a literal prefix. apply casts each element to Binding and hands
 * it to accepts, so a non-Binding element raises ClassCastException. When Flags.isFlagged() is
 * true, accepts skips the null check and returns the raw prefix result instead. Separately, a
 * static initializer decodes a character array in place and stores the interned result in
 * decodedText when the class loads.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class EntryFilter implements Predicate
{
    final ed owner;
    /**
     * Computed once at class load by CachedNode.combine with this class's lookup, then findNext;
     * accepts mixes it into a local value.
     */
    private static final long decodeKey = CachedNode.combine(0xc63587b63ca7bacL ^ 0x9c21e2696a577179L, 0xead0381d2d4b075fL ^ 0x979d2cbdb86b2da1L, MethodHandles.lookup().lookupClass()).findNext(0x4daaeb697e323649L ^ 0x4daadadc2fa127c9L);
    private static final String decodedText;
    /**
     * Each guarded step below runs throw null while this is true, which raises
     * NullPointerException.
     */
    private static boolean assertionsOff;
    
    static {
        final int n = 1831651454 ^ 1831651377;
        final int n2 = 2023571023 ^ -2023571024;
        if (EntryFilter.assertionsOff) {
            throw null;
        }
        final char[] array = "".toCharArray();
        final int length = array.length;
        // The index starts at 0, since a value XORed with itself is zero.
        int i = 730333229 ^ 730333229;
        // a text of at most one character gets its first character decoded before the bounds check
        boolean decodeNext = length <= (916393460 ^ 916393461);
        while (true) {
            if (decodeNext) {
                final char c = array[i];
                int key;
                // The divisor works out to 7, so positions 0 to 5 take their own keys and position
                // 6 falls to default; index 9, for example, uses case 2.
                switch (i % (827980557 ^ 827980554)) {
                    case 0: {
                        key = 1252937455 ^ 1252937400;
                        if (EntryFilter.assertionsOff) {
                            throw null;
                        }
                        break;
                    }
                    case 1: {
                        key = -110547175 ^ -110547152;
                        if (EntryFilter.assertionsOff) {
                            throw null;
                        }
                        break;
                    }
                    case 2: {
                        key = -144771099 ^ -144771197;
                        if (EntryFilter.assertionsOff) {
                            throw null;
                        }
                        break;
                    }
                    case 3: {
                        key = -2002808197 ^ -2002808312;
                        if (EntryFilter.assertionsOff) {
                            throw null;
                        }
                        break;
                    }
                    case 4: {
                        key = 1764422867 ^ 1764422830;
                        if (EntryFilter.assertionsOff) {
                            throw null;
                        }
                        break;
                    }
                    case 5: {
                        key = 1739882057 ^ 1739882005;
                        if (EntryFilter.assertionsOff) {
                            throw null;
                        }
                        break;
                    }
                    default: {
                        key = 1650329750 ^ 1650329839;
                        break;
                    }
                }
                // Decoding is a plain XOR with n ^ key, so applying the same mask again would
                // restore the input character.
                array[i] = (char)(c ^ (n ^ key));
                ++i;
            }
            // The loop ends once every position is decoded; intern makes equal strings share one
            // instance.
            if (length <= i) {
                final String text = new String(array).intern();
                if (EntryFilter.assertionsOff) {
                    throw null;
                }
                decodedText = text;
                if (EntryFilter.assertionsOff) {
                    throw null;
                }
                break;
            }
            // After the first pass, each iteration decodes one character before the bounds check
            // runs.
            decodeNext = true;
        }
    }
    
    EntryFilter(final ed owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean apply(final Object o) {
        return this.accepts((Binding) o);
    }
    
    /**
     * Flags.isFlagged() is read once up front, and that one value decides the path for the whole
     * call.
     */
    public boolean accepts(final Binding binding) {
        final long n = EntryFilter.decodeKey ^ (0x331aa4dffaef2796L ^ 0x331aee0e22d30a00L);
        final boolean flagged = Flags.isFlagged();
        try {
            String text = binding.getText();
            if (!flagged) {
                // 0 != 0 is false, so a missing text rejects the entry on the unflagged path.
                if (text == null) {
                    return (-1733169595 ^ -1733169595) != 0;
                }
                if (EntryFilter.assertionsOff) {
                    throw null;
                }
                text = binding.getText();
                if (EntryFilter.assertionsOff) {
                    throw null;
                }
            }
            final boolean matches = text.startsWith("");
            if (flagged) {
                return matches;
            }
            if (matches) {
                return (-1733169595 ^ -1733169595) != 0;
            }
            if (EntryFilter.assertionsOff) {
                throw null;
            }
            return (-1956813539 ^ -1956813540) != 0;
        }
        catch (GameException ex) {
            throw rethrow(ex);
        }
    }
    
    /**
     * Returns the exception instead of throwing it, so callers write throw rethrow(ex) and the
     * compiler treats the catch branch as ending there.
     */
    private static GameException rethrow(final GameException ex) {
        return ex;
    }
}
