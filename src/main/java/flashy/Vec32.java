/*
 * Immutable three-component double vector offering arithmetic, distances, rotations about the X
 * and Y axes, an angle-to-direction conversion and segment crossings with axis-aligned planes;
 * operations return new instances rather than mutating fields. The constructor turns negative zero
 * into positive zero, which keeps equals and hashCode consistent. The separators in toString come
 * from string lookups routed through a CallLinkage slot cache, a bootstrap method that builds a
 * MutableCallSite, and decryptString, which runs DES in CBC mode over strings prepared by the
 * static initializer. That initializer must finish first, because key, encryptedStrings and
 * decryptedCache feed every lookup.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Vec32 {
    /**
     * Produced once in the static initializer from CachedNode, then XORed with constants to form
     * the DES seed there and the per-separator values in toString.
     */
    private static final long key;
    public final double z;
    /**
     * Filled lazily by decryptString; it shares its index with encryptedStrings, so both arrays
     * must keep the same length.
     */
    private static final String[] decryptedCache;
    /**
     * Maps a thread id to a triple of Cipher, SecretKeyFactory and zero IV, so each thread reuses
     * its own Cipher, whose init state would otherwise be shared between decryptions.
     */
    private static final Map argsCache;
    private static final String[] encryptedStrings;
    /**
     * The zero vector, which normalize also returns when the length is too small to divide by.
     */
    public static final Vec32 ORIGIN;
    public final double x;
    public final double y;

    /**
     * Euclidean distance; for example, (0,0,0) to (3,4,0) gives sqrt(9+16) = 5.
     */
    public double distanceTo(final Vec32 target) {
        final double dx = target.x - this.x;
        final double dy = target.y - this.y;
        final double dz = target.z - this.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Finds the point on the segment from this to other where y equals level, using t = (level -
     * this.y) / dy; for example, y going from 0 to 10 with level 5 gives t = 0.5, the midpoint.
     * With the flag active, a nearly flat segment (dy squared below about 1e-7) or a t outside
     * [0,1] yields null.
     */
    public Vec32 intersectY(final Vec32 other, final double level) {
        final boolean checked = Flags.isActive();
        final double dx = other.x - this.x;
        final double dy = other.y - this.y;
        final double dz = other.z - this.z;
        try {
            double numerator;
            double denominator;
            if (checked) {
                if (dy * dy < 1.0000000116860974E-7D) {
                    return null;
                }
                numerator = level - this.y;
                denominator = dy;
            }
            else {
                // without the flag the segment parameter comes from the squared delta
                numerator = dy * dy;
                denominator = 1.0000000116860974E-7D;
            }
            final double t = numerator / denominator;
            // Sign of t as 1, 0 or -1; a NaN t fails both tests and lands on -1.
            int cmp = t > 0.0 ? 1 : t == 0.0 ? 0 : -1;
            if (checked) {
                if (cmp < 0) {
                    return null;
                }
                // The meaning of cmp changes here to t compared with 1, so the later cmp <= 0 test
                // accepts only t <= 1, and the earlier return has already ruled out negative t.
                cmp = t < 1.0 ? -1 : t == 1.0 ? 0 : 1;
            }
            if (cmp <= 0) {
                return new Vec32(this.x + dx * t, this.y + dy * t, this.z + dz * t);
            }
            return null;
        }

        catch (FlashyException f) {
            // unwrap hands back the same instance, so the exception propagates unchanged.
            throw unwrap(f);
        }
    }

    static {
        // The lookup class is Vec32 itself; it is combined with two constants to reach the node
        // that yields key.
        final Class lookupClass = MethodHandles.lookup().lookupClass();
        final CachedNode node = CachedNode.combine(0x79f7f3456240289cL ^ 0xce3751531692f262L,
                0x8a14eece1e42b60bL ^ 0x694c3d18f5a0669dL, lookupClass);
        key = node.findNext(0x7be86eb5b0680569L ^ 0x7be8ed0505e99c65L);
        try {
            // The 64-bit seed becomes the eight-byte DES key, most significant byte first.
            final long seed = key ^ (0x67b246d420a532e3L ^ 0x67b251a2445cb08fL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(seed >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Shifting left by i*8 and then right by 56 isolates byte i from the top; for
                // example, i = 1 picks bits 48 to 55.
                keyBytes[i] = (byte)(seed << i * 8 >>> 56);
            }
            final DESKeySpec keySpec = new DESKeySpec(keyBytes);
            final SecretKey secretKey = skf.generateSecret(keySpec);
            // Zero IV, the same value decryptString uses for the second decryption.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            final String packed = "";
            final int length = packed.length();
            final String[] strings = new String[2];
            int count = 0;
            int chunk = 16;
            int offset = -1;
            // each chunk's length is stored in the character that follows the previous chunk
            while (true) {
                // offset starts at -1, so the first chunk begins at 0; on later passes the
                // increment skips the length character read at the end of the previous pass.
                ++offset;
                final String part = packed.substring(offset, offset + chunk);
                // Chunk text is turned back into bytes with ISO-8859-1, one byte per char, then
                // decrypted and decoded; the result is stored and later decrypted once more by
                // decryptString under a per-call key.
                strings[count++] = fromModifiedUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = packed.charAt(offset);
            }
            encryptedStrings = strings;
            // Same length as the strings array, so a slot index computed in decryptString must
            // fall in 0..1.
            decryptedCache = new String[2];
        }

        catch (Throwable t) {
            // rethrow lets checked exceptions leave the initializer undeclared; the JVM then
            // reports anything other than an Error as ExceptionInInitializerError.
            throw rethrow(t);
        }
        // Created only after the strings are prepared; decryptString reads it, so no lookup may
        // run before class initialization completes.
        argsCache = new HashMap<>(13);
        ORIGIN = new Vec32(0.0, 0.0, 0.0);
    }

    /**
     * Same plane crossing as intersectY but along x and without a flag: it always rejects nearly
     * parallel segments and always checks the range.
     */
    public Vec32 intersectX(final Vec32 other, final double level) {
        final double dx = other.x - this.x;
        final double dy = other.y - this.y;
        final double dz = other.z - this.z;
        try {
            if (dx * dx < 1.0000000116860974E-7D) {
                return null;
            }
            final double t = (level - this.x) / dx;
            // Both bounds are inclusive, so a crossing exactly at either endpoint is returned.
            if (t >= 0.0 && t <= 1.0) {
                return new Vec32(this.x + dx * t, this.y + dy * t, this.z + dz * t);
            }
            return null;
        }

        catch (FlashyException f) {
            throw unwrap(f);
        }
    }

    public Vec32 normalize() {
        try {
            final double length = Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
            // Lengths below 1e-4 would make the division blow up the components, so the shared
            // zero vector is returned instead.
            if (length < 1.0E-4D) {
                return Vec32.ORIGIN;
            }
            return new Vec32(this.x / length, this.y / length, this.z / length);
        }

        catch (FlashyException f) {
            throw unwrap(f);
        }
    }

    /**
     * Double.compare treats NaN as equal to NaN and would separate -0.0 from 0.0, but the
     * constructor never stores -0.0, so equal-looking zeros compare equal.
     */
    @Override
    public boolean equals(final Object o) {
        try {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Vec32)) {
                return false;
            }
            final Vec32 vec34 = (Vec32)o;
            try {
                if (Double.compare(vec34.x, this.x) != 0) {
                    return false;
                }
                if (Double.compare(vec34.y, this.y) != 0) {
                    return false;
                }
                if (Double.compare(vec34.z, this.z) != 0) {
                    return false;
                }
            }

            catch (FlashyException f) {
                throw unwrap(f);
            }
            return true;
        }

        catch (FlashyException f2) {
            throw unwrap(f2);
        }
    }

    /**
     * Converts degree angles to radians with 0.017453292 (pi/180); pitch is also offset by -pi.
     * With yaw = 0 and pitch = 0, cos(-pi) = -1 and sin(-pi) = 0, so the result is about (0, 0,
     * 1), within FastMath accuracy.
     */
    public static Vec32 fromAngles(final float yaw, final float pitch) {
        final float cosPitch = FastMath.fastCos(-pitch * 0.017453292f - 3.1415927f);
        final float sinPitch = FastMath.fastSin(-pitch * 0.017453292f - 3.1415927f);
        final float negCosYaw = -FastMath.fastCos(-yaw * 0.017453292f);
        final float sinYaw = FastMath.fastSin(-yaw * 0.017453292f);
        // The yaw argument sets the y component and scales x and z by its cosine, so the result
        // has unit length up to FastMath error.
        return new Vec32(sinPitch * negCosYaw, sinYaw, cosPitch * negCosYaw);
    }

    /**
     * Mirror of intersectY along z: with the flag active, t = (level - this.z) / dz must lie in
     * [0,1], and a nearly flat segment yields null.
     */
    public Vec32 intersectZ(final Vec32 other, final double level) {
        final boolean checked = Flags.isActive();
        final double dx = other.x - this.x;
        final double dy = other.y - this.y;
        final double dz = other.z - this.z;
        try {
            double numerator;
            double denominator;
            if (checked) {
                if (dz * dz < 1.0000000116860974E-7D) {
                    return null;
                }
                numerator = level - this.z;
                denominator = dz;
            }
            else {
                // without the flag the segment parameter comes from the squared delta
                numerator = dz * dz;
                denominator = 1.0000000116860974E-7D;
            }
            final double t = numerator / denominator;
            // Sign of t; NaN falls to -1.
            int cmp = t > 0.0 ? 1 : t == 0.0 ? 0 : -1;
            if (checked) {
                if (cmp < 0) {
                    return null;
                }
                // From here cmp compares t with 1, so cmp <= 0 below means t <= 1.
                cmp = t < 1.0 ? -1 : t == 1.0 ? 0 : 1;
            }
            if (cmp <= 0) {
                return new Vec32(this.x + dx * t, this.y + dy * t, this.z + dz * t);
            }
            return null;
        }

        catch (FlashyException f) {
            throw unwrap(f);
        }
    }

    /**
     * The == test is true for both 0.0 and -0.0, so either is stored as 0.0; NaN is never equal to
     * -0.0 and passes through unchanged.
     */
    public Vec32(final double x, final double y, final double z) {
        if (x == -0.0) {
            this.x = 0.0;
        }
        else {
            this.x = x;
        }
        if (y == -0.0) {
            this.y = 0.0;
        }
        else {
            this.y = y;
        }
        if (z == -0.0) {
            this.z = 0.0;
        }
        else {
            this.z = z;
        }
    }

    @Override
    public int hashCode() {
        // Each component's bits are folded as bits ^ (bits >>> 32), the same fold Double.hashCode
        // uses, and the three are combined with multiplier 31; >>> binds tighter than ^, so no
        // parentheses are needed.
        int result = (int)(Double.doubleToLongBits(this.x) ^ Double.doubleToLongBits(this.x) >>> 32);
        result = 31 * result + (int)(Double.doubleToLongBits(this.y) ^ Double.doubleToLongBits(this.y) >>> 32);
        result = 31 * result + (int)(Double.doubleToLongBits(this.z) ^ Double.doubleToLongBits(this.z) >>> 32);
        return result;
    }

    public Vec32 translate(final double x, final double y, final double z) {
        return new Vec32(this.x + x, this.y + y, this.z + z);
    }

    /**
     * Delegates to translate with negated arguments, so (5,5,5).subtract(1,2,3) gives (4,3,2).
     */
    public Vec32 subtract(final double x, final double y, final double z) {
        return this.translate(-x, -y, -z);
    }

    public Vec32 scale(final double factor) {
        return new Vec32(this.x * factor, this.y * factor, this.z * factor);
    }

    public double length() {
        return Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    }

    public double distanceSquaredTo(final Vec32 other) {
        final double dx = other.x - this.x;
        final double dy = other.y - this.y;
        final double dz = other.z - this.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double lengthSquared() {
        return this.x * this.x + this.y * this.y + this.z * this.z;
    }

    public Vec32 plus(final Vec32 other) {
        return this.translate(other.x, other.y, other.z);
    }

    /**
     * Right-handed cross product; for example, (1,0,0) crossed with (0,1,0) gives (0*0-0*1,
     * 0*0-1*0, 1*1-0*0) = (0,0,1).
     */
    public Vec32 cross(final Vec32 other) {
        return new Vec32(this.y * other.z - this.z * other.y, this.z * other.x - this.x * other.z, this.x * other.y - this.y * other.x);
    }

    @Override
    public String toString() {
        // Each separator call receives an id and a long built from s and constants; both pass
        // through the linked call site to decryptString.
        final long s = key ^ (0xca69aa7e47cd478dL ^ 0xca69f310d533c8ceL);
        return new StringBuilder("(").append(this.x)
                .append(firstSeparator(-629732584 ^ -629728461, 0x81e7f7ea32dd5b4cL ^ 0xa50546b4ce2aec7bL ^ s))
                .append(this.y)
                .append(secondSeparator(-1531736615 ^ -1531715358, 0x4d4223aaf31898L ^ 0x6c63ea1d4495d2beL ^ s))
                .append(this.z).append(")").toString();
    }

    public Vec32 subtract(final Vec32 other) {
        return this.subtract(other.x, other.y, other.z);
    }

    /**
     * Rotation about the y axis with the angle passed straight to FastMath; with an angle of pi/2,
     * (1,0,0) becomes about (0,0,-1).
     */
    public Vec32 rotateY(final float yaw) {
        final float cos = FastMath.fastCos(yaw);
        final float sin = FastMath.fastSin(yaw);
        final double newX = this.x * cos + this.z * sin;
        final double newY = this.y;
        final double newZ = this.z * cos - this.x * sin;
        return new Vec32(newX, newY, newZ);
    }

    public double dot(final Vec32 other) {
        return this.x * other.x + this.y * other.y + this.z * other.z;
    }

    /**
     * Returns other minus this, the reverse of subtract(Vec32): (1,1,1).minus((3,3,3)) gives
     * (2,2,2).
     */
    public Vec32 minus(final Vec32 other) {
        return new Vec32(other.x - this.x, other.y - this.y, other.z - this.z);
    }

    /**
     * Rotation about the x axis; with an angle of pi/2, (0,1,0) becomes about (0,0,-1).
     */
    public Vec32 rotateX(final float pitch) {
        final float cos = FastMath.fastCos(pitch);
        final float sin = FastMath.fastSin(pitch);
        final double newX = this.x;
        final double newY = this.y * cos + this.z * sin;
        final double newZ = this.z * cos - this.y * sin;
        return new Vec32(newX, newY, newZ);
    }

    /**
     * Squared distance to a raw coordinate triple, which avoids building a Vec32 or taking a
     * square root.
     */
    public double distanceSquaredToPoint(final double x, final double y, final double z) {
        final double dx = x - this.x;
        final double dy = y - this.y;
        final double dz = z - this.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Runs on the first call through a site: array holds the int id and long key given by the
     * caller. After decrypting, it swaps the site target for a constant handle that ignores those
     * two arguments, so later calls return the same string without decrypting again.
     */
    private static Object stringConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] array) {
        final String s = decryptString(((Integer)array[0]).intValue(), ((Long)array[1]).longValue());
        final MethodHandle target = MethodHandles.constant(String.class, s);
        final Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // The dropped types int and long must match siteType, or the new target would not fit the
        // call site.
        site.setTarget(MethodHandles.dropArguments(target, 0, dropped));
        return s;
    }

    /**
     * Builds a MutableCallSite whose first target is stringConstant with lookup, site and name
     * bound in front and the caller's arguments gathered into an Object[], then cast to the site's
     * type, here (int,long)String.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = stringConstantHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] args = new Object[3];
            args[0] = lookup;
            args[1] = site;
            args[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
        }

        catch (Exception e) {
            // The message carries the requested name and type, so a failed link can be traced to
            // its call site.
            throw new RuntimeException(new StringBuilder().append("flashy/KN").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    // decrypts the pooled string at the slot derived from poolId and key, caching the result
    private static String decryptString(final int poolId, final long key) {
        try {
            // Mixes poolId, the low 15 bits of key and a constant into the slot index, which must
            // land within the two-entry arrays.
            final int idx = poolId ^ (int)(key & 0x7FFFL) ^ 0x7429;
            if (Vec32.decryptedCache[idx] == null) {
                Object[] args;
                try {
                    // Keying by thread id gives each thread its own Cipher, since init leaves
                    // state on the instance for the doFinal that follows.
                    final Long tid = Thread.currentThread().getId();
                    args = (Object[])Vec32.argsCache.get(tid);
                    if (args == null) {
                        args = new Object[3];
                        args[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        args[1] = SecretKeyFactory.getInstance("DES");
                        args[2] = new IvParameterSpec(new byte[8]);
                        Vec32.argsCache.put(tid, args);
                    }
                }

                catch (Exception e) {
                    throw new RuntimeException("flashy/KN", e);
                }
                // Same big-endian byte layout as the static initializer, here applied to the
                // per-call key.
                final byte[] keyData = new byte[8];
                keyData[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyData[i] = (byte)(key << i * 8 >>> 56);
                }
                final DESKeySpec keySpec = new DESKeySpec(keyData);
                final SecretKey secretKey = ((SecretKeyFactory)args[1]).generateSecret(keySpec);
                ((Cipher)args[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)args[2]);
                final byte[] input = Vec32.encryptedStrings[idx].getBytes("ISO-8859-1");
                // Only a slot that is still null is decrypted, so each slot is usually decrypted
                // once and then served from decryptedCache.
                Vec32.decryptedCache[idx] = fromModifiedUtf8(((Cipher)args[0]).doFinal(input));
            }
            return Vec32.decryptedCache[idx];
        }

        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Decodes Java modified UTF-8: lead bytes below 0xC0 map straight to a char, 0xC0 to 0xDF
     * start a two-byte form, and higher ones a three-byte form. For example, 0xC3 0xA9 gives (0x03
     * << 6) | 0x29 = 0xE9.
     */
    private static String fromModifiedUtf8(final byte[] bytes) {
        int count = 0;
        final int len = bytes.length;
        // Each char consumes at least one byte, so len chars always suffice and count trims the
        // result.
        final char[] out = new char[len];
        int s = 0;
        while (s < len) {
            final int b = 0xFF & bytes[s];
            if (b < 0xC0) {
                out[count++] = (char)b;
            }
            else if (b < 0xE0) {
                final char high = (char)((char)(b & 0x1F) << 6);
                ++s;
                out[count++] = (char)(high | (char)(bytes[s] & 0x3F));
            }
            else if (s < len - 2) {
                final char high = (char)((char)(b & 0x0F) << 12);
                ++s;
                final char middle = (char)(high | (char)(bytes[s] & 0x3F) << 6);
                ++s;
                out[count++] = (char)(middle | (char)(bytes[s] & 0x3F));
            }
            ++s;
        }
        return new String(out, 0, count);
    }

    /**
     * Copies the three coordinates from the Positioned source through the main constructor, so
     * negative zeros are normalized here too.
     */
    public Vec32(final Positioned accessHelper) {
        this(accessHelper.getX(), accessHelper.getY(), accessHelper.getZ());
    }

    /**
     * T is inferred as an unchecked type, so any throwable escapes without a throws clause; the
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    private static FlashyException unwrap(final FlashyException incoming) {
        return incoming;
    }

    /**
     * Resolves the stringConstant handle at most once into slot 0; a lookup failure is stored as a
     * LinkageError and thrown again from every later get.
     */
    private static MethodHandle stringConstantHandle() {
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0, MethodHandles.lookup().findStatic(Vec32.class, "", stringConstantType()), null);
            }

            catch (ReflectiveOperationException error) {
                // failure turns the reflective exception into the matching LinkageError before it
                // is stored.
                linked = CallLinkage.keep(0, null, CallLinkage.failure(error));
            }

            catch (LinkageError error) {
                linked = CallLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType stringConstantType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Links a call site into slot 1 on first use, then calls it with invokeExact, which needs
     * (int,long)String exactly as declared by siteType.
     */
    private static String secondSeparator(final int id, final long seed) {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }

            catch (LinkageError error) {
                linked = CallLinkage.keep(1, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        }

        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Caches the handle of bootstrap in slot 2; both separator methods share it to build their own
     * call sites.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, MethodHandles.lookup().findStatic(Vec32.class, "", bootstrapType()), null);
            }

            catch (ReflectiveOperationException error) {
                linked = CallLinkage.keep(2, null, CallLinkage.failure(error));
            }

            catch (LinkageError error) {
                linked = CallLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Call-site signature (int,long)String, matching the arguments stringConstant later drops.
     */
    private static MethodType siteType() {
        final Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as secondSeparator but in slot 3, so the two separators get separate call sites
     * and separate cached strings.
     */
    private static String firstSeparator(final int id, final long seed) {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }

            catch (LinkageError error) {
                linked = CallLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
        }

        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Holds either a resolved value or the LinkageError from resolving it; cells stores one per
     * slot and publishes it once.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells;
        final Object value;
        final LinkageError error;

        CallLinkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(final int idx, final Object value, final LinkageError error) {
            // compareAndSet lets only the first writer fill a slot; reading the slot back makes
            // racing threads use the stored winner rather than their own result.
            CallLinkage.cells.compareAndSet(idx, null, new CallLinkage(value, error));
            return CallLinkage.cells.get(idx);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes a bootstrap handle with (lookup, name, type) and checks that it returns a
         * CallSite whose target type equals args[2]; an Error propagates as is, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle h, final Object... args) {
            try {
                final Object made = h.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }

            catch (Error e) {
                throw e;
            }

            catch (Throwable a) {
                throw new BootstrapMethodError(a);
            }
        }

        /**
         * Requires a bootstrap handle whose first of at least two parameters is Lookup, then
         * passes the result through an identity handle of the class in args[2], which casts it to
         * that type.
         */
        static Object constant(final MethodHandle bsm, final Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bsm.invokeWithArguments(args));
            }

            catch (Error e) {
                throw e;
            }

            catch (Throwable a) {
                throw new BootstrapMethodError(a);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError of the same kind, for example
         * NoSuchMethodException to NoSuchMethodError; an existing LinkageError cause is returned
         * directly, and other cases become IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                le = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(e.getMessage());
            }
            le.initCause(e.getCause() == null ? e : e.getCause());
            return le;
        }

        /**
         * Same unchecked rethrow as rethrow in the outer class, used when invoking a linked call
         * site fails.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable a) throws T {
            throw (T)a;
        }

        static {
            // Four slots, indexed 0 to 3 by stringConstantHandle, secondSeparator, bootstrapHandle
            // and firstSeparator.
            cells = new AtomicReferenceArray<>(4);
        }
    }
}
