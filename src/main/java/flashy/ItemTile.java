/*
 * A fire-immune jumping mob that sets its own drops, despawn checks, jump heights, brightness and
 * sound names, and creates copies of itself when it splits. Sound names come from a two-layer
 * DES-encrypted table: the static initializer fills encryptedStrings, and decryptString decrypts
 * one entry on demand and caches it in decryptedStrings. getSquishSound reaches decryptString
 * through invokeSiteA or invokeSiteB, which link a MutableCallSite once through bootstrap and the
 * handle from resolveHandle. Linkage stores each linked handle or site, or the LinkageError raised
 * while linking it, in one of four shared cells.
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

public class ItemTile
extends SizedJumpingMob {
    /**
     * Plain strings, filled lazily by decryptString; a null entry means that slot has not been
     * decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Entries are still ciphertext after the static initializer runs and are decrypted a second
     * time in decryptString.
     */
    private static final String[] encryptedStrings;
    /**
     * Nothing shown sets this flag; when it is true, every guarded point throws a
     * NullPointerException through `throw null`.
     */
    public static boolean debugGuard;
    /**
     * Computed once at class load; every DES key in this class is this seed XORed with a constant.
     */
    private static final long seed = SeedSource.create(0x197a34299c3eb2cdL ^ 0x28f0e544c10f7b74L,
            0xbac727e7c35b74c8L ^ 0xa450749973b8836bL, MethodHandles.lookup().lookupClass())
            .derive(0xbec83818fb6b60e2L ^ 0xbec80b33d40607fdL);
    // Per-thread cipher, key factory and IV used for lazy string decryption
    private static final Map cipherCache = new HashMap<>(13);

    // Decrypts the encrypted string table with a DES key derived from the seed
    static {
        try {
            // The key bytes are laid out big-endian, so a key of 0x0102030405060708 gives the
            // bytes 01 02 03 04 05 06 07 08.
            long key = seed ^ (0x5f69ff865d41f737L ^ 0x5f69cf6128a2fde3L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                i++;
                if (debugGuard) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is all zero bytes, the same IV that
            // decryptString uses.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Holds two entries, the same count as decryptedStrings, so slot numbers match between
            // the two arrays.
            String[] strings = new String[2];
            int count = 0;
            String data = "";
            int length = "".length();
            // The first chunk has a fixed length of 40 characters; each later chunk's length is
            // read from the single character that comes before it.
            int chunk = 40;
            int offset = -1;
            while (true) {
                // Starting at -1 makes the first chunk begin at 0; on later passes the increment
                // skips the length character. For example, after the first chunk offset is 40,
                // chunk = charAt(40), and the next chunk covers [41, 41 + chunk).
                offset++;
                String part = data.substring(offset, offset + chunk);
                if (debugGuard) {
                    throw null;
                }
                // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes come back
                // unchanged from the packed string.
                String decoded = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (debugGuard) {
                    throw null;
                }
                strings[count++] = decoded;
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = data.charAt(offset);
                if (debugGuard) {
                    throw null;
                }
            }
            encryptedStrings = strings;
            decryptedStrings = new String[2];
            if (debugGuard) {
                throw null;
            }
        } catch (Throwable throwable) {
            // rethrow lets checked exceptions leave the initializer without wrapping; the JVM then
            // reports any non-Error as an ExceptionInInitializerError.
            throw rethrow(throwable);
        }
    }

    public ItemTile(World iworld) {
        super(iworld);
        isImmuneToFire = true;
    }

    @Override
    protected ItemStack getLootTable() {
        return Items.magmaCream;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public int getMaxSpawnCount() {
        // For example, a mob of size 4 allows up to 12 to spawn together.
        return this.getSize() * 3;
    }

    /**
     * Despawning is allowed only when no other entity overlaps the bounds, no block boxes collide,
     * and the bounds hold no liquid; each check returns false as soon as it fails.
     */
    @Override
    public boolean canDespawn() {
        if (!this.world.checkNoEntityCollision(this.getBounds(), this)) {
            return false;
        }
        if (!this.world.getCollidingBoxes(this, this.getBounds()).isEmpty()) {
            return false;
        }
        if (debugGuard) {
            throw null;
        }
        if (this.world.containsLiquid(this.getBounds())) {
            return false;
        }
        if (debugGuard) {
            throw null;
        }
        return true;
    }

    @Override
    protected void spawnMultiple(boolean generateFaces, int i) {
        int j;
        int k;
        // The flag switches between two drop rules, which differ in the base count, the use of
        // randomness and whether the first drop is unconditional.
        boolean bl = Flags.isActive();
        ItemStack itemstack = this.getLootTable();
        if (itemstack == null) {
            return;
        }
        k = this.getSize();
        int base = 1;
        if (bl) {
            if (debugGuard) {
                throw null;
            }
            // With the flag, a mob of size 1 or less drops nothing.
            if (k <= base) {
                return;
            }
            if (debugGuard) {
                throw null;
            }
            // k becomes 0 to 3 and base becomes 2, so j starts between -2 and 1.
            k = rand.nextInt(4);
            base = 2;
            if (debugGuard) {
                throw null;
            }
        }
        j = k - base;
        int dropped = i;
        if (bl) {
            if (i > 0) {
                if (debugGuard) {
                    throw null;
                }
                // Adds 0 to i extra drops; for example k=3, i=2 and a roll of 2 give j=3, so three
                // items drop.
                j += rand.nextInt(i + 1);
            }
            // With the flag, the count always starts from zero, so j alone decides the number of
            // drops and none happen when j <= 0.
            dropped = 0;
        }
        // Without the flag the first drop happens before the count is checked
        if (!bl) {
            this.dropItem(itemstack, 1);
            ++dropped;
            if (debugGuard) {
                throw null;
            }
        }
        // Without the flag, for example size 4 and i=0 give j=3: one drop before the loop and two
        // in it. With i=2, dropped reaches 3 after the first drop, so only one item drops.
        while (dropped < j) {
            this.dropItem(itemstack, 1);
            ++dropped;
            if (debugGuard) {
                throw null;
            }
        }
    }

    @Override
    protected String getSquishSound() {
        // The size decides which call site is used; each passes an index and key from which
        // decryptString picks its table slot.
        long key = seed ^ (0x2daefe5d136cbb9L ^ 0x2daf3960f10250cL);
        if (this.getSize() > 1) {
            String s = invokeSiteA(2626, 0xd254dd80314d9f71L ^ 0xb67ea69ee73e0f0aL ^ key);
            if (debugGuard) {
                throw null;
            }
            return s;
        }
        return invokeSiteB(27953, 0x1f2a12493b7e6c5aL ^ 0x345b3a16627d9b53L ^ key);
    }

    @Override
    protected ParticleType getParticleType() {
        return ParticleType.FLAME;
    }

    @Override
    public boolean isSubmerged() {
        // True for every difficulty except PEACEFUL.
        if (this.world.getDifficulty() != Difficulty.PEACEFUL) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean canAttackTarget() {
        return true;
    }

    @Override
    protected boolean isLarge() {
        return true;
    }

    @Override
    protected void setAttributes() {
        super.setAttributes();
        // The literal is the float 0.2 widened to double.
        this.getAttribute(AttributeSerializer.movementSpeed).setScale(0.20000000298023224);
    }

    @Override
    protected int pickRandomSize() {
        return super.pickRandomSize() * 4;
    }

    @Override
    public float getBrightness(float f) {
        return 1.0f;
    }

    @Override
    protected int getSizeCopy() {
        return super.getSizeCopy() + 2;
    }

    @Override
    public void onMove(float f2, float f3) {
    }

    @Override
    public int getSizeCost(float health) {
        return 15728880;
    }

    @Override
    protected void updateSizeSmall() {
        // For example, size 4 gives 0.22 + 0.2 = 0.42.
        motionY = 0.22f + (float)this.getSize() * 0.05f;
        airborne = true;
    }

    @Override
    protected void applyJumpStats() {
        // For example, size 4 gives 0.42 + 0.4 = 0.82.
        motionY = 0.42f + (float)this.getSize() * 0.1f;
        airborne = true;
    }

    @Override
    protected void shrinkSquish() {
        // Decays by 10% per call, so 1.0 becomes 0.9 and then 0.81.
        this.targetSquish *= 0.9f;
    }

    @Override
    protected SizedJumpingMob createSplitChild() {
        return new ItemTile(this.world);
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 forms into chars; the output can never be longer
     * than the input, so a char array of the input length is enough.
     */
    private static String decodeUtf8(byte[] arrby) {
        int count = 0;
        int length;
        char[] arrc = new char[length = arrby.length];
        int j = 0;
        while (j < length) {
            int n;
            // Bytes below 0xC0, including stray continuation bytes, become one char each.
            if ((n = 255 & arrby[j]) < 192) {
                arrc[count++] = (char) n;
                if (debugGuard) {
                    throw null;
                }
            } else if (n < 224) {
                // Two-byte form: for example 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
                char c = (char) ((char) (n & 31) << 6);
                j++;
                char c1 = (char) (c | (char) (arrby[j] & 63));
                arrc[count++] = c1;
                if (debugGuard) {
                    throw null;
                }
            } else if (j < length - 2) {
                char c = (char) ((char) (n & 15) << 12);
                j++;
                char c1 = (char) (c | (char) (arrby[j] & 63) << 6);
                j++;
                char c2 = (char) (c1 | (char) (arrby[j] & 63));
                arrc[count++] = c2;
            }
            j++;
            if (debugGuard) {
                throw null;
            }
        }
        return new String(arrc, 0, count);
    }

    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args holds the call-site arguments, a boxed int index and a boxed long key, gathered by
        // the asCollector step in bootstrap.
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        // After the first call, the site returns the decrypted string as a constant; the int and
        // long arguments are dropped so the target keeps the site's (int,long)String type.
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        return value;
    }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the call's arguments into the trailing Object[]; the first three
            // parameters are then bound to lookup, site and name.
            MethodHandle handle = resolveHandle().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[3];
            args[0] = lookup;
            args[1] = site;
            args[2] = name;
            // explicitCastArguments boxes the int and long and casts the Object result to String
            // to fit the site's type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("flashy/rk").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        if (debugGuard) {
            throw null;
        }
        return site;
    }

    private static String decryptString(int index, long key) {
        try {
            // The slot is recovered by XORing the index with the low 15 bits of the key and a
            // constant, so the same slot can be reached from different index/key pairs.
            int slot = index ^ (int) (key & 0x7FFFL) ^ 0x5B8F;
            if (decryptedStrings[slot] == null) {
                Object[] tools;
                lookup: {
                    try {
                        // Each thread keeps its own cipher, key factory and IV, because one Cipher
                        // instance holds per-init state.
                        Long threadId = Thread.currentThread().getId();
                        tools = (Object[]) cipherCache.get(threadId);
                        if (tools != null) {
                            break lookup;
                        }
                        tools = new Object[3];
                        tools[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        tools[1] = SecretKeyFactory.getInstance("DES");
                        tools[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, tools);
                    } catch (Exception e) {
                        throw new RuntimeException("flashy/rk", e);
                    }
                    if (debugGuard) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                int i = 1;
                while (i < 8) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                    i++;
                    if (debugGuard) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) tools[1]).generateSecret(spec);
                ((Cipher) tools[0]).init(2, secretKey, (IvParameterSpec) tools[2]);
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                decryptedStrings[slot] = decodeUtf8(((Cipher) tools[0]).doFinal(bytes));
            }
            return decryptedStrings[slot];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * T is inferred as an unchecked type at each call site, so checked throwables pass without
     * being declared; the method never returns, and `throw rethrow(x)` only satisfies the
     * compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static MethodHandle resolveHandle() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Looks up a static method of this class whose signature is given by resolveType,
                // the same shape as resolveString; the result is cached in cell 0.
                linked = Linkage.keep(0, MethodHandles.lookup().findStatic(ItemTile.class, "", resolveType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(0, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolveType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String invokeSiteA(int index, long key) {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Cell 1 holds the call site for the larger-size sound and cell 3 the one for the
                // other sound; both share the bootstrap handle in cell 2.
                linked = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int,long)String, which siteType
            // gives and Linkage.site checks.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(ItemTile.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String invokeSiteB(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked method handles and call sites, one cell each
    private static final class Linkage {
        /**
         * Cells 0 and 2 hold method handles, and cells 1 and 3 hold call sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first stored entry; threads that lose a race return the
            // winner's entry, so each cell is fixed once it is set.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A stored linkage failure is thrown again on every use instead of retrying the
                // link.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType; a site whose target type differs is
                // rejected.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap method with at least two parameters whose first parameter
                // is a Lookup; arguments[2] is treated as the expected result class, and identity
                // casts the bootstrap result to that class.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is; otherwise the exception is mapped to the
            // matching LinkageError, with IncompatibleClassChangeError as the default.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as rethrow, used to pass call-site failures out of the
         * invokeSite methods unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
