package flashy;

import java.util.concurrent.Callable;

class NameProvider implements Callable {

    private static boolean assertionsOff;

    private static final String label;

    final Raycast owner;

    static {
        if (assertionsOff) {
            throw null;
        }
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // Each character is XORed with a fixed key and one of seven rotating masks
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 65;
                    if (assertionsOff) {
                        throw null;
                    }
                    break;
                case 1:
                    mask = 53;
                    if (assertionsOff) {
                        throw null;
                    }
                    break;
                case 2:
                    mask = 30;
                    if (assertionsOff) {
                        throw null;
                    }
                    break;
                case 3:
                    mask = 1;
                    if (assertionsOff) {
                        throw null;
                    }
                    break;
                case 4:
                    mask = 29;
                    if (assertionsOff) {
                        throw null;
                    }
                    break;
                case 5:
                    mask = 7;
                    if (assertionsOff) {
                        throw null;
                    }
                    break;
                default:
                    mask = 71;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (20 ^ mask));
            index++;
        } while (index < length);
        String decoded = new String(chars).intern();
        if (assertionsOff) {
            throw null;
        }
        label = decoded;
        if (assertionsOff) {
            throw null;
        }
    }

    @Override public String call() throws Exception {
        return Raycast.state(owner).source.describe();
    }

    NameProvider(Raycast raycast) {
        owner = raycast;
    }
}
