package flashy;

import com.mojang.authlib.GameProfile;
import com.mojang.util.UUIDTypeAdapter;

import java.lang.invoke.MethodHandles;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Session {

    private final String name;
    private final String uuid;
    private final String accessToken;
    private final SessionType type;
    private static final long seed = SeedProvider.forClass(0xafa52861c690c9f6L ^ 0xff6c095b036957fbL,
            0x79b245203bc9db38L ^ 0x69d724c507ba739dL, MethodHandles.lookup().lookupClass())
            .derive(0x511b769776cd06b7L ^ 0x511b2a2b15d1f68dL);

    private static final String sessionPrefix;

    public Session(String name, String uuid, String accessToken, String serverType) {
        this.name = name;
        this.uuid = uuid;
        this.accessToken = accessToken;
        this.type = SessionType.fromString(serverType);
    }

    public String getName() {
        return this.name;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public SessionType getType() {
        return this.type;
    }

    public String serialize() {
        long key =  seed ^ (0x2aa73b0953c6dd44L ^ 0x2aa74e6dc719d80bL);
        return sessionPrefix + this.accessToken + ":" + this.uuid;
    }

    public GameProfile toGameProfile() {
        try {
            UUID profileUUID = UUIDTypeAdapter.fromString(this.getUuid());
            return new GameProfile(profileUUID, this.getName());
        } catch (IllegalArgumentException e) {
            return new GameProfile(null, this.getName());
        }
    }


    private static String decodeUtf8(byte[] buf) {
        int out = 2128319800 ^ 2128319800;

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

        return new String(theOutput, (int) (51569822 ^ 51569822), out);
    }

    static {
        // the prefix is decrypted with a DES key derived from the seed
        try {
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            long key =  seed ^ (0x61393db5f3c7dbaaL ^ 0x6139047280279589L);
            c.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] {
                            (byte) (key >>> 7 * 8), (byte) (key << 1 * 8 >>> 7 * 8),
                            (byte) (key << 2 * 8 >>> 7 * 8), (byte) (key << 3 * 8 >>> 7 * 8),
                            (byte) (key << 4 * 8 >>> 7 * 8), (byte) (key << 5 * 8 >>> 7 * 8),
                            (byte) (key << 6 * 8 >>> 7 * 8), (byte) (key << 7 * 8 >>> 7 * 8)})),
                    new IvParameterSpec(new byte[8]));
            sessionPrefix = decodeUtf8(c.doFinal(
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
