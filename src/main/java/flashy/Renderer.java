package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class Renderer {
    private static final long key = CachedNode.combine(0x6F2FDAE158CF9F26L ^ 0x9103AD39D45FF121L, 0xC08838973AE1CD1EL ^ 0x53C7AD69DA380622L, MethodHandles.lookup().lookupClass()).findNext(0x7B59FD03AA2CA08FL ^ 0x7B593363B3F013EDL);
    protected static final ResourceLocation[] handles;
    protected RenderContext context;
    
    // Decrypts the packed string table and builds the resource locations from it.
    static {
        try {
            final long desKey = key ^ (0x7D4A5256A990B261L ^ 0x7D4A5C834A974D01L);
            final Cipher cipher = Cipher.getInstance("");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(desKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(desKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] array = new String[10];
            int count = 0;
            String s = "";
            int length = "".length();
            int chunkLength = 40;
            int offset = -1;
            boolean lastBlock = false;
            while (true) {
                offset++;
                final String chunk = s.substring(offset, offset + chunkLength);
                array[count++] = decode(cipher.doFinal(chunk.getBytes(""))).intern();
                if ((offset += chunkLength) < length) {
                    chunkLength = s.charAt(offset);
                    continue;
                }
                if (lastBlock) {
                    break;
                }
                s = "";
                length = "".length();
                chunkLength = 40;
                offset = -1;
                lastBlock = true;
            }
            final ResourceLocation[] locations = new ResourceLocation[10];
            locations[0] = new ResourceLocation(array[4]);
            locations[1] = new ResourceLocation(array[2]);
            locations[2] = new ResourceLocation(array[0]);
            locations[3] = new ResourceLocation(array[6]);
            locations[4] = new ResourceLocation(array[3]);
            locations[5] = new ResourceLocation(array[9]);
            locations[6] = new ResourceLocation(array[7]);
            locations[7] = new ResourceLocation(array[8]);
            locations[8] = new ResourceLocation(array[1]);
            locations[9] = new ResourceLocation(array[5]);
            handles = locations;
        }
        catch (Throwable t) {
            throw sneakyThrow0(t);
        }
    }
    
    public boolean isActive() {
        return false;
    }
    
    public void setContext(final RenderContext context) {
        this.context = context;
    }
    
    public FontRenderer getSettings() {
        return this.context.getFontRenderer();
    }
    
    public abstract void render(final TileEntity p0, final double p1, final double p2, final double p3, final float p4, final int p5);
    
    protected World getState() {
        return this.context.world;
    }
    
    protected void enqueue(final ResourceLocation resourceLocation) {
        final boolean forced = Flags.isSet();
        final TextureManager textureManager = this.context.textureManager;
        if (!forced && textureManager == null) {
            return;
        }
        textureManager.register(resourceLocation);
    }
    
    // Turns UTF-8 style encoded bytes back into a string.
    private static String decode(final byte[] bytes) {
        int count = 0;
        final int length;
        final char[] chars = new char[length = bytes.length];
        int i = 0;
        while (i < length) {
            final int value;
            if ((value = 0xFF & bytes[i]) < 0xC0) {
                chars[count++] = (char)value;
            } else if (value < 0xE0) {
                final char high = (char)((char)(value & 0x1F) << 6);
                i++;
                chars[count++] = (char)(high | (char)(bytes[i] & 0x3F));
            } else if (i < length - 2) {
                final char high = (char)((char)(value & 0x0F) << 12);
                i++;
                final char middle = (char)(high | (char)(bytes[i] & 0x3F) << 6);
                i++;
                chars[count++] = (char)(middle | (char)(bytes[i] & 0x3F));
            }
            i++;
        }
        return new String(chars, 0, count);
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow0(final Throwable t) throws T {
        throw (T) t;
    }
}
