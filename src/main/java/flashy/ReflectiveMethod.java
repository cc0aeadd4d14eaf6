/*
 * Finds a method declared directly on a lazily loaded class by name, optionally filtered by
 * parameter types, makes it accessible and caches the outcome, a miss included. The constructor
 * resolves at once, so lookup cost and any miss log happen at construction; reset clears the cache
 * so the next getMethod or isAvailable call searches again. A shared log prefix is prepared once
 * in the static initializer by DES-decrypting bytes with a key derived from the class key and
 * decoding the result with decodeBytes.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ReflectiveMethod {
    private static final long key = ClassKeys.forClass(0x63969757505e8b84L, 0xaf4e71fa8291c488L,
            MethodHandles.lookup().lookupClass()).derive(0x76e0ccf699beL);
    private static final String logPrefix;
    private String methodName;
    private Class[] paramTypes;
    private boolean resolved;
    private Method method;
    private LazyClassRef owner;

    static {
        try {
            // The eight key bytes come from this long in big-endian order: byte i is the value
            // shifted left by 8*i with only the top 8 bits kept.
            long keyBits = key ^ 0x1b44a1d94743L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyBits >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (keyBits << i * 8 >>> 56);
                ++i;
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            logPrefix = ReflectiveMethod.decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            // Any failure propagates unchanged and so fails initialization of the class.
            throw sneakyThrow(thrown);
        }
    }

    public ReflectiveMethod(LazyClassRef type, String name) {
        this(type, name, null);
    }

    public Method getMethod() {
        if (this.resolved) {
            return this.method;
        }
        // Set before searching so a miss is cached too: later calls return null without searching
        // or logging again.
        this.resolved = true;
        Class clazz = this.owner.loadClass();
        // A class that cannot be loaded yields null without logging, and stays null until reset.
        if (clazz == null) {
            return null;
        }
        // Inherited methods are not included and the array order is unspecified, so with null
        // paramTypes whichever same-named overload comes first wins.
        Method[] methods = clazz.getDeclaredMethods();
        int i = 0;
        while (i < methods.length) {
            Method m = methods[i];
            if (m.getName().equals(this.methodName)) {
                if (this.paramTypes == null || HookRegistry.matchesParameters(this.paramTypes, m.getParameterTypes())) {
                    this.method = m;
                    if (!this.method.isAccessible()) {
                        this.method.setAccessible(true);
                    }
                    return this.method;
                }
            }
            i++;
        }
        // Logged once per resolution when the class loaded but no method matched.
        GameContext.log(new StringBuilder(logPrefix).append(clazz.getName()).append(".").append(this.methodName).toString());
        return null;
    }

    public boolean isAvailable() {
        return Flags.isActive() ? (this.resolved ? this.method != null : this.getMethod() != null) : this.getMethod() != null;
    }

    public void reset() {
        this.resolved = false;
        this.method = null;
    }

    public Class getReturnType() {
        boolean active = Flags.isActive();
        Method m = this.getMethod();
        return active ? (m != null ? m.getReturnType() : null) : m.getReturnType();
    }

    public ReflectiveMethod(LazyClassRef type, String name, Class[] paramTypes) {
        this.methodName = null;
        this.paramTypes = null;
        this.resolved = false;
        this.method = null;
        this.owner = type;
        this.methodName = name;
        this.paramTypes = paramTypes;
        this.getMethod();
    }

    /** Decodes bytes in a UTF-8-like encoding of one, two or three bytes per char. */
    private static String decodeBytes(byte[] bytes) {
        int j = 0;
        int length = bytes.length;
        // Every char takes at least one byte, so the byte count bounds the char count; j counts
        // the chars actually filled.
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            int i2;
            if ((i2 = 255 & bytes[i]) < 192) {
                chars[j++] = (char) i2;
            } else if (i2 < 224) {
                // Two-byte form: bytes C3 A9 give (3 << 6) | 0x29 = 0xE9.
                chars[j++] = (char) ((char) (31 & i2) << 6 | (char) (63 & bytes[++i]));
            } else if (i < length - 2) {
                chars[j++] = (char) ((char) (15 & i2) << 12 | (char) (63 & bytes[++i]) << 6 | (char) (63 & bytes[++i]));
            }
            i++;
        }
        return new String(chars, 0, j);
    }

    /** Rethrows any throwable unchanged, checked or not. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the throwable escapes without being declared; the return type
        // only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
