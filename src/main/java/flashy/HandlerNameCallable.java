/*
 * Returns, when called, the fully qualified runtime class name of the image processor passed to
 * its constructor; TextureManager.attach hands an instance to a crash report category so the name
 * is produced on demand. A static initializer builds an interned string by xoring each character
 * with the fixed value combined with a mask picked by its position modulo seven.
 */
package flashy;

import java.util.concurrent.Callable;

class HandlerNameCallable implements Callable
{
    private final ImageProcessor handler;
    final TextureManager outer;
    private static final String decodedText;

    // Decodes the embedded text with a position dependent xor mask.
    static {
        final int magic = 80;
        final char[] chars = "".toCharArray();
        final int limit = chars.length;
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 21;
                    break;
                case 4:
                    mask = 42;
                    break;
                case 5:
                    mask = 127;
                    break;
                default:
                    mask = 76;
                    break;
            }
            // Each character is xored with magic ^ mask, so positions 1 and 8 (both 1 modulo 7)
            // use the same mask 45.
            chars[index] = (char) (chars[index] ^ (magic ^ mask));
            index++;
        } while (index < limit);
        decodedText = new String(chars).intern();
    }
    
    HandlerNameCallable(final TextureManager textureManager, final ImageProcessor handler) {
        this.outer = textureManager;
        this.handler = handler;
    }
    
    @Override
    public String call() throws Exception {
        // getClass() gives the concrete runtime type, so a subclass reports its own name rather
        // than the declared ImageProcessor type.
        return this.handler.getClass().getName();
    }
}
