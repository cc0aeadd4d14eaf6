/*
 * Callable whose call() returns IntArrays.create(). Its static initializer separately builds the
 * interned text field by xoring each char of a literal with the seed and a mask chosen by the
 * char's position.
 */
package flashy;

import java.util.concurrent.Callable;

class ValueCallable implements Callable {
    private static final String text;
    private static boolean assertionsDisabled;
    final ErrorReport owner;

    static {
        // The mask comes from index % 7, so masks repeat every seven chars: at index 9, 9 % 7 is
        // 2, the mask is 64, and the char is xored with 43 ^ 64 = 107.
        int seed = 43;
        if (assertionsDisabled) {
            throw null;
        }
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean checkEnd = length > 1;

        // each char is xored with the seed and a mask chosen by its position
        while (true) {
            // The outer loop alternates two steps: xor the char at index and advance, then test
            // whether index has reached the length.
            if (!checkEnd) {
                int position = index;
                while (true) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 24;
                            if (assertionsDisabled) {
                                throw null;
                            }
                            break;
                        case 1:
                            mask = 60;
                            if (assertionsDisabled) {
                                throw null;
                            }
                            break;
                        case 2:
                            mask = 64;
                            if (assertionsDisabled) {
                                throw null;
                            }
                            break;
                        case 3:
                            mask = 17;
                            if (assertionsDisabled) {
                                throw null;
                            }
                            break;
                        case 4:
                            mask = 120;
                            if (assertionsDisabled) {
                                throw null;
                            }
                            break;
                        case 5:
                            mask = 38;
                            if (assertionsDisabled) {
                                throw null;
                            }
                            break;
                        default:
                            mask = 115;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ (seed ^ mask));
                    index++;
                    // seed stays 43, never zero, so this break always runs and each pass changes
                    // exactly one char.
                    if (seed != 0) {
                        break;
                    }
                    position = seed;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                checkEnd = true;
                continue;
            }
            if (length <= index) {
                // Interning makes text the same instance as any equal interned string.
                text = new String(chars).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                break;
            }
            checkEnd = false;
        }
    }

    @Override
    public Object call() throws Exception {
        return IntArrays.create();
    }

    ValueCallable(ErrorReport owner) {
        this.owner = owner;
    }
}
