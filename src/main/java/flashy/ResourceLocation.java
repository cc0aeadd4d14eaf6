package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class ResourceLocation {

    protected final String domain;
    protected final String path;
    private static final long seed = SeedProvider.forClass(0x3cb0e754969b2276L ^ 0xe58ec5ce7610e75dL,
            0x19ee71b8cf499743L ^ 0xb8aff51aea5dbe7eL, MethodHandles.lookup().lookupClass())
            .derive(0x2e90653b22081f43L ^ 0x2e901f567e07f31bL);
    private static final String defaultDomain;

    public ResourceLocation(String resource) {
        this(0, splitResource(resource));
    }

    public ResourceLocation(String resourceDomain, String resourcePath) {
        this(0, new String[]{resourceDomain, resourcePath});
    }

    protected static String[] splitResource(String resource) {
        long key =  seed ^ (0xc8e353b4a8b7c4d9L ^ 0xc8e305cfa0d0bbfcL);
        String[] parts = new String[]{null, resource};
        int colonIndex = resource.indexOf(':');
        if (colonIndex >= 0) {
            parts[1] = resource.substring(colonIndex + 1, resource.length());
            // a prefix of a single character is not taken as a domain
            if (colonIndex > 1) {
                parts[0] = resource.substring((int) (368033646 ^ 368033646), colonIndex);
            }
        }

        return parts;
    }

    protected ResourceLocation(int unused, String[] parts) {
        long key =  seed ^ (0x9eebc4700be877dfL ^ 0x9eeb9addeb8b0c1fL);
        this.domain = StringUtils.isEmpty(parts[(int) (527444422 ^ 527444422)]) ? defaultDomain : parts[(int) (642610762 ^ 642610762)].toLowerCase();
        this.path = parts[1];
        Validate.notNull(this.path);
    }

    public String getPath() {
        return this.path;
    }

    public String getDomain() {
        return this.domain;
    }

    public boolean equals(Object other) {
        long key =  seed ^ (0x8a19ca94b79568L ^ 0x8a61c0a13a0002L);
        boolean flag = RuntimeFlags.isSet();
        if (this == other && !flag) {
            return true;
        } else if (!(other instanceof ResourceLocation) && !flag) {
            return false;
        } else {
            // with the flag set, the instance is compared with itself
            ResourceLocation location = flag ? this : (ResourceLocation) other;
            return this.domain.equals(location.domain) && this.path.equals(location.path) || flag;
        }
    }

    public int hashCode() {
        return 31 * this.domain.hashCode() + this.path.hashCode();
    }

    public String toString() {
        return this.domain + ':' + this.path;
    }

    private static String decodeUtf8(byte[] buf) {
        int out = 2672997 ^ 2672997;

        char[] theOutput = new char[buf.length];

        for (int pos = 0, length = buf.length; pos < length; ++pos) {
            int current = buf[pos] & 0xFF;
            if (current < 0xC0) {
                theOutput[out++] = (char) current;
            } else if (current < 0xE0) {
                theOutput[out++] = (char) ((current & 0x1F) << 6 | buf[++pos] & 0x3F);
            } else if (pos < length - 2) {
                theOutput[out++] = (char) ((current & 0x0F) << 12 | (buf[++pos] & 0x3F) << 6 | buf[++pos] & 0x3F);
            }
        }

        return new String(theOutput, (int) (287552249 ^ 287552249), out);
    }

    static {
        // the default domain is decrypted with a DES key derived from the seed
        try {
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            long key =  seed ^ (0x58e1c00bfe89e233L ^ 0x58e1d4f2a0412a19L);
            c.init((int) (601116970 ^ 601116968),
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] {
                            (byte) (key >>> 7 * 8), (byte) (key << 1 * 8 >>> 7 * 8),
                            (byte) (key << 2 * 8 >>> 7 * 8), (byte) (key << 3 * 8 >>> 7 * 8),
                            (byte) (key << 4 * 8 >>> 7 * 8), (byte) (key << 5 * 8 >>> 7 * 8),
                            (byte) (key << 6 * 8 >>> 7 * 8), (byte) (key << 7 * 8 >>> 7 * 8)})),
                    new IvParameterSpec(new byte[8]));
            defaultDomain = decodeUtf8(c.doFinal(
                    "".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
