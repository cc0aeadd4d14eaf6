/*
 * Abstract base for moving entities that track an air level on the server and mirror only its sign
 * to clients through data watcher slot 12. Each server tick moves a positive level down by one and
 * a negative level up by one, and while the level is negative the entity is shown at half size.
 * changeAir moves the level in steps of 20, can add each change to fallDistance, and puts
 * fallDistance back as the level whenever the level lands on zero. Saving and loading store the
 * level and fallDistance under keys decrypted at run time through lazily built call sites. Any
 * path guarded by the static tripwire flag throws when it is set.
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

public abstract class AirBreathingEntity extends MovingEntity {

    /**
     * Set to 40 by changeAir with accumulation when it is zero; on the client tickEntity lowers it
     * by one per tick and spawns a sparkle on every value divisible by 4, so 40 gives ten sparkles
     * (40, 36, ... 4).
     */
    protected int airCounter;

    /**
     * The air level as kept on this side; negative while suffocating.
     */
    protected int airLevel;

    /**
     * Height at 100% scale, stored by setSize and multiplied in applySizeScale.
     */
    private float baseHeight;



    /**
     * Sum of the air changes made by changeAir with accumulation enabled. It becomes the air level again
     * whenever the air level reaches zero there.
     */
    protected int fallDistance;
    /**
     * 64-bit seed that each use site XORs with its own constant to form a DES key for the string
     * table.
     */
    private static final long stringKey4 = CachedNode.forClass(0x92ab79ebc523ad4cL ^ 0x8ffef6b874d9ca0dL, 0x5f057b4e6ce02cdeL ^ 0xc8a0beebefcbda7aL, MethodHandles.lookup().lookupClass()).key(0x75958d0548e89334L ^ 0x75955a8400ebb16fL);
    /**
     * Decrypted strings by table index, filled lazily by decodeString; a null slot means not
     * decrypted yet.
     */
    private static final String[] decodedCache;
    /**
     * Ciphertext of each table entry as an ISO-8859-1 string, one per index, set once by the
     * static initializer.
     */
    private static final String[] encodedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, so decodeString
     * builds them once per thread.
     */
    private static final Map cipherCache = new HashMap<>(13);

    // When set, the guarded code paths throw a NullPointerException.
    public static boolean tripwire;

    /**
     * -1 marks that setSize has not stored a size yet; setSize treats any positive value as
     * already set.
     */
    private float baseWidth = -1.0F;

    /**
     * Whether the air level is negative.
     */
    @Override
    public boolean isSuffocating() {
        // Goes through getAirLevel, so a client compares the watcher byte (-1, 0 or 1) and the
        // server compares the full value.
        return getAirLevel() < 0;
    }

    // Decrypts the string table.
    static {
        try {
            // Key bytes are taken most significant first: byte 0 is bits 63..56.
            long key = stringKey4 ^ (0xdb197582c658f5f4L ^ 0xdb191e3e609c571fL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int k = 1;
            while (k < 8) {
                // Shifting left by k*8 and then right by 56 isolates the k-th byte from the top; k
                // = 1 gives bits 55..48.
                keyBytes[k] = (byte) (key << k * 8 >>> 56);
                k++;
                if (tripwire) {
                    throw null;
                }
            }
            // CBC with an all-zero IV, the same setup decodeString uses per thread.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[4];
            int count = 0;
            String data = "";
            int length = ""
                    .length();
            // The first piece is 16 chars long; after each piece, the char at the next position
            // gives the length of the following piece.
            int chunk = 16;
            int pos = -1;
            segments: while (true) {
                pos++;
                String part = data.substring(pos, pos + chunk);
                int segment = -1;
                if (tripwire) {
                    throw null;
                }
                do {
                    // Each piece is decrypted, turned into text by decodeUtf8 and interned before
                    // it is stored in order.
                    String decoded = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    // segment is -1 while reading the first data block and 0 for the second; the
                    // default branch moves on to the second block, and case 0 publishes the table
                    // once that block is used up.
                    switch (segment) {
                        case 0:
                            strings[count++] = decoded;
                            if ((pos += chunk) < length) {
                                chunk = data.charAt(pos);
                                if (tripwire) {
                                    throw null;
                                }
                                break;
                            }
                            // The table and an empty cache of the same size are published
                            // together, just before leaving the loop.
                            encodedStrings = strings;
                            decodedCache = new String[4];
                            if (tripwire) {
                                throw null;
                            }
                            break segments;
                        default:
                            strings[count++] = decoded;
                            if ((pos += chunk) < length) {
                                chunk = data.charAt(pos);
                                if (tripwire) {
                                    throw null;
                                }
                                continue segments;
                            }
                            data = "";
                            length = ""
                                    .length();
                            chunk = 16;
                            pos = -1;
                            break;
                    }
                    pos++;
                    part = data.substring(pos, pos + chunk);
                    segment = 0;
                } while (!tripwire);
                throw null;
            }
        }
        catch (Throwable t) {
            // Passes any throwable, checked ones included, out of the initializer unchanged.
            throw rethrow(t);
        }
    }

    /**
     * Scales both stored base dimensions by n; with a base of 0.6 by 1.8, n = 0.5 gives 0.3 by
     * 0.9.
     */
    protected final void applySizeScale(final float n) {
        super.setSize(this.baseWidth * n, this.baseHeight * n);
    }

    private static FlashyException passThrough(final FlashyException ex) {
        return ex;
    }

    /**
     * Same as changeAir(n, false): the level moves by n * 20, capped at zero, without touching
     * fallDistance or airCounter.
     */
    public void reduceAir(final int n) {
        this.changeAir(n, false);
    }

    /**
     * Converts UTF-8 bytes to a String.
     */
    private static String decodeUtf8(final byte[] array) {
        final char[] array2 = new char[array.length];
        int n = 0;
        for (int i = 0; i < array.length; ++i) {
            final int n2 = 0xFF & array[i];
            if (n2 < 192) {
                array2[n] = (char)n2;
                ++n;
                if (tripwire) {
                    throw null;
                }
            }
            else if (n2 < 224) {
                array2[n] = (char)((n2 & 0x1F) << 6 | (char)(array[++i] & 0x3F));
                ++n;
                if (tripwire) {
                    throw null;
                }
            }
            else if (i < array.length - 2) {
                array2[n] = (char)((n2 & 0x0F) << 12 | (char)(array[++i] & 0x3F) << 6 | (char)(array[++i] & 0x3F));
                ++n;
            }
            if (tripwire) {
                throw null;
            }
        }
        return new String(array2, 0, n);
    }

    /**
     * Set the mob's size. This is the mob's size at 100% scale
     * @param width
     * @param height
     */
    @Override
    protected final void setSize(final float width, final float height) {
        // b is true once a positive width is stored. Only the first call applies scale 1; later
        // calls just record the new base, and the next applySizeScale call (for example from
        // setCrouching) applies it.
        final boolean b = this.baseWidth > 0.0f;
        if (b && tripwire) {
            throw null;
        }
        this.baseWidth = width;
        this.baseHeight = height;
        if (!b) {
            this.applySizeScale(1.0f);
            if (tripwire) {
                throw null;
            }
        }
    }

    @Override
    public boolean tryRefillAir(Player2 player) {
        final ItemStack2 stack = player.inventory.getCurrentItem();

        if (stack == null || stack.getItem() != Items.spawnItem) {
            return false;
        }
        if (tripwire) {
            throw null;
        }
        if (this.world.isRemote) {
            return true;
        }
        if (tripwire) {
            throw null;
        }

        // The item damage selects an entity class, and spawning happens only when it is exactly
        // this entity's runtime class.
        final Class classOf = ModuleRegistry2.classOf(stack.getDamage());


        if (classOf == null || this.getClass() != classOf) {
            return true;
        }
        if (tripwire) {
            throw null;
        }

        // Subclasses supply the entity to spawn; null means there is nothing to spawn, but the use
        // still counts as handled.
        AirBreathingEntity airBreathingEntity = this.findTarget(this);

        if (airBreathingEntity == null) {
            return true;
        }


        // At -24000 the server tick raises the level by one per tick, so the new entity stays
        // suffocating and at half size for 24000 ticks before onAirDepleted runs.
        airBreathingEntity.setAirLevel(-24000);
        airBreathingEntity.setPositionAndRotation(this.posX, this.posY, this.posZ, 0.0f, 0.0f);
        this.world.spawnEntity(airBreathingEntity);

        if (stack.hasDisplayName()) {
            if (tripwire) {
                throw null;
            }
            airBreathingEntity.setCustomName(stack.getDisplayName());
            if (tripwire) {
                throw null;
            }
        }

        // Use up one item of the held stack.
        if (player.capabilities.isCreativeMode) {
            return true;
        }

        // Creative players have already returned above, so only they keep the item; when the count
        // drops to zero the selected slot is emptied.
        stack.count -= 1;
        if (stack.count <= 0) {
            if (tripwire) {
                throw null;
            }
            player.inventory.setInventorySlotContents(player.inventory.currentItem, null);
            if (tripwire) {
                throw null;
            }
        }

        return true;
    }

    @Override
    public void readEntityData(final CompoundTag compoundTag) {
        // Each of these calls XORs the seed with its own constant, which stringAt0 and stringAt1
        // use to decrypt the tag keys.
        final long key = stringKey4 ^ (0x828bd25df84d3040L ^ 0x828bf16f45a1017eL);
        super.readEntityData(compoundTag);
        // Goes through setAirLevel, so the watcher byte and the size also follow the loaded level.
        this.setAirLevel(compoundTag.getInteger(stringAt0(854609712 ^ 854593945, 0x21746845b74ba681L ^ 0x56a000963490ec24L ^ key)));
        this.fallDistance = compoundTag.getInteger(stringAt1(-1424036148 ^ -1424035668, 0x7a0b6d188913ca81L ^ 0x297aa191d140c0eeL ^ key));
    }

    @Override
    protected void initDataWatchers() {
        super.initDataWatchers();
        // Registers slot 12, which setAirLevel writes and client reads of getAirLevel return.
        this.dataWatcher.putValue(12, (byte)0);
    }

    /**
     * Changes the air level by n * 20, capped at zero. When b is set, the change is also added to fallDistance
     * and the air counter is started.
     * @param n
     * @param b
     */
    public void changeAir(final int n, final boolean b) {
        // Worked cases: level -100 with n = 3 gives -40 and a change of 60; level -30 with n = 3
        // gives 30, capped to 0, calls onAirDepleted and has a change of 30; level 50 with n = 1
        // gives 70, capped to 0, a change of -50 and no callback.
        final int airLevel = this.getAirLevel();
        int clampInt = airLevel + n * 20;
        if (clampInt > 0) {
            clampInt = 0;

            if (airLevel < 0) {
                this.onAirDepleted();
                if (tripwire) {
                    throw null;
                }
            }
        }

        // The change actually applied after the cap, which is what accumulates into fallDistance.
        final int n2 = clampInt - airLevel;

        this.setAirLevel(clampInt);

        if (b) {
            this.fallDistance += n2;
            if (this.airCounter == 0) {
                if (tripwire) {
                    throw null;
                }
                this.airCounter = 40;
                if (tripwire) {
                    throw null;
                }
            }
        }
        // Runs whether or not b is set, so any call that ends at zero sets the level to
        // fallDistance; a positive fallDistance is then counted down by the server tick.
        if (this.getAirLevel() == 0) {
            this.setAirLevel(this.fallDistance);
            if (tripwire) {
                throw null;
            }
        }
    }

    /**
     * Called when a negative air level is brought back up to zero.
     */
    protected void onAirDepleted() {
    }

    public void setAirLevel(final int n) {
        // Only the sign crosses to clients: -24000 is stored as -1, 5 as 1 and 0 as 0.
        this.dataWatcher.setValue(12, (byte)FastMath.clampInt(n, -1, 1));
        // The field is assigned before the size update, so on the server isSuffocating sees the
        // new value.
        this.airLevel = n;
        this.setCrouching(this.isSuffocating());
    }

    @Override
    public void writeEntityData(final CompoundTag compoundTag) {
        // Each write XORs the seed with its own constant; stringAt2 and stringAt3 decrypt the same
        // tag keys that the read uses.
        final long key = stringKey4 ^ (0x9dd6185b3985b053L ^ 0x9dd62cc25f883bf8L);
        super.writeEntityData(compoundTag);
        compoundTag.setInteger(stringAt2(-190906938 ^ -190930859, 0xb6f82f72a51e648L ^ 0x9482e0c7fbd9540L ^ key), this.getAirLevel());
        compoundTag.setInteger(stringAt3(-447555609 ^ -447562783, 0xec5384679151dd9bL ^ 0x90d105e06ce21f05L ^ key), this.fallDistance);
    }

    /**
     * Scales the size to half when b is set, to full size otherwise.
     * @param b
     */
    public void setCrouching(final boolean b) {
        if (b && tripwire) {
            throw null;
        }
        // Size follows the current stored base dimensions, so a setSize call while at half size
        // takes effect here.
        this.applySizeScale(b ? 0.5f : 1.0f);
    }

    /**
     * Returns the entity that tryRefillAir positions, spawns and names, or null to spawn nothing.
     */
    public abstract AirBreathingEntity findTarget(AirBreathingEntity target);

    @Override
    public void tickEntity() {
        // When Flags.flowFlag() is true the normal logic is skipped: a client gets its level set
        // to 0 through the final decrement, and a server returns with no change.
        final boolean diverted = Flags.flowFlag();
        super.tickEntity();
        int airLevel;
        if (diverted) {
            // The client value 1 passes the final check and drops to 0; the server value 0 returns
            // straight away.
            airLevel = this.world.isRemote ? 1 : 0;
        }
        else if (this.world.isRemote) {
            if (tripwire) {
                throw null;
            }
            if (this.airCounter > 0) {
                if (tripwire) {
                    throw null;
                }
                if (this.airCounter % 4 == 0) {
                    if (tripwire) {
                        throw null;
                    }
                    // x and z fall anywhere within one width on either side of the entity, and y
                    // from half a block above posY up to height above that.
                    this.world.spawnParticle(ParticleType.sparkle, this.posX + this.rand.nextFloat() * this.width * 2.0f - this.width, this.posY + 0.5 + this.rand.nextFloat() * this.height, this.posZ + this.rand.nextFloat() * this.width * 2.0f - this.width, 0.0, 0.0, 0.0, new int[0]);
                    if (tripwire) {
                        throw null;
                    }
                }
                this.airCounter -= 1;
            }
            this.setCrouching(this.isSuffocating());
            return;
        }
        else {
            // The server counts the full stored value, which a client never sees.
            airLevel = this.getAirLevel();
            if (tripwire) {
                throw null;
            }
        }
        if (!diverted) {
            if (airLevel < 0) {
                if (tripwire) {
                    throw null;
                }
                // A negative level rises by one per tick; onAirDepleted runs only on the tick it
                // reaches exactly 0, and fallDistance is not put back on this path.
                ++airLevel;
                this.setAirLevel(airLevel);
                if (tripwire) {
                    throw null;
                }
                if (airLevel != 0) {
                    return;
                }
                this.onAirDepleted();
                if (tripwire) {
                    throw null;
                }
                return;
            }
            if (tripwire) {
                throw null;
            }
        }
        if (airLevel <= 0) {
            return;
        }
        // A positive level drops by one per tick and stops at 0; for example 3 goes to 2.
        --airLevel;
        this.setAirLevel(airLevel);
        if (tripwire) {
            throw null;
        }
    }



    public AirBreathingEntity(final World world) {
        super(world);
    }

    /**
     * On its first run, decrypts the string and rebinds the call site to a constant that drops the
     * (int, long) arguments, so later calls return the same String without decrypting.
     */
    private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String s2 = decodeString((Integer)array[0], (Long)array[1]);
        final MethodHandle handle = MethodHandles.constant(String.class, s2);
        mutableCallSite.setTarget(MethodHandles.dropArguments(handle, 0, int.class, long.class));
        return s2;
    }

    /**
     * A client can only read -1, 0 or 1 from the watcher; the server returns the full value, for
     * example -24000.
     */
    public int getAirLevel() {
        if (this.world.isRemote) {
            final int airLevel = this.dataWatcher.getByte(12);
            if (tripwire) {
                throw null;
            }
            return airLevel;
        }
        return this.airLevel;
    }

    /**
     * The unchecked generic cast lets a checked throwable leave without being declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Looks up the string bootstrap once and keeps it in cell 0; a failed lookup is stored as a
     * LinkageError, which get rethrows on every later call.
     */
    private static MethodHandle bootstrapStringHandle() {
        CallLinkage callLinkage = CallLinkage.cells.get(0);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(0, MethodHandles.lookup().findStatic(AirBreathingEntity.class, "", bootstrapStringType()), null);
            }
            catch (ReflectiveOperationException initializationError) {
                callLinkage = CallLinkage.keep(0, null, CallLinkage.failure(initializationError));
            }
            catch (LinkageError initializationError2) {
                callLinkage = CallLinkage.keep(0, null, initializationError2);
            }
        }
        return (MethodHandle)callLinkage.get();
    }

    private static MethodType bootstrapStringType() {
        final Class<?>[] array = new Class[4];
        array[0] = MethodHandles.Lookup.class;
        array[1] = MutableCallSite.class;
        array[2] = String.class;
        array[3] = Object[].class;
        return MethodType.methodType(Object.class, array);
    }

    /**
     * Builds the call site once through bootstrapCall and caches it in cell 1, then calls the
     * current target with (n, n2); stringAt1 to stringAt3 do the same with cells 3, 4 and 5.
     */
    private static String stringAt0(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(1);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(1, CallLinkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(1, null, linkageError);
            }
        }
        try {
            // invokeExact needs the (int, long)String type that decodeStringType gives and that
            // CallLinkage.site checks.
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodHandle bootstrapCallHandle() {
        CallLinkage callLinkage = CallLinkage.cells.get(2);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(2, MethodHandles.lookup().findStatic(AirBreathingEntity.class, "", bootstrapCallType()), null);
            }
            catch (ReflectiveOperationException initializationError) {
                callLinkage = CallLinkage.keep(2, null, CallLinkage.failure(initializationError));
            }
            catch (LinkageError initializationError2) {
                callLinkage = CallLinkage.keep(2, null, initializationError2);
            }
        }
        return (MethodHandle)callLinkage.get();
    }

    private static MethodType bootstrapCallType() {
        final Class<?>[] array = new Class[3];
        array[0] = MethodHandles.Lookup.class;
        array[1] = String.class;
        array[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    private static MethodType decodeStringType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * The first target of the new site gathers the (int, long) arguments into an Object[] and puts
     * the lookup, the site itself and the name in front, so the first call runs bootstrapString,
     * which replaces this target.
     */
    private static CallSite bootstrapCall(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapStringHandle().asCollector(Object[].class, methodType.parameterCount()), 0, new Object[] { lookup, mutableCallSite, s }), methodType));
        }
        catch (Exception ex) {
            throw new RuntimeException("flashy/oN : " + s + " : " + methodType.toString(), ex);
        }
        if (tripwire) {
            throw null;
        }
        return mutableCallSite;
    }

    // Decrypts a string of the table with a per-thread cipher and caches the result.
    private static String decodeString(final int n, final long n2) {
        try {
            // The table index comes from n XORed with the low bits of n2 and a fixed constant, so
            // the same index can be reached from different argument pairs.
            final int n3 = n ^ (int)(n2 & (0x3917e64598517520L ^ 0x3917e64598510adfL)) ^ (457991896 ^ 457974003);
            if (AirBreathingEntity.decodedCache[n3] == null) {
                Object[] array;
                lookup: {
                    try {
                        final Long n4 = Thread.currentThread().getId();
                        array = (Object[])AirBreathingEntity.cipherCache.get(n4);
                        if (array != null) {
                            break lookup;
                        }
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        AirBreathingEntity.cipherCache.put(n4, array);
                    }
                    catch (Exception cause) {
                        throw new RuntimeException("flashy/oN", cause);
                    }
                    if (tripwire) {
                        throw null;
                    }
                }
                // The DES key is n2 split into bytes most significant first, as in the static
                // initializer.
                final byte[] array2 = new byte[8];
                array2[0] = (byte)(n2 >>> 56);
                for (int i = 1; i < 8; ++i) {
                    array2[i] = (byte)(n2 << i * 8 >>> 56);
                    if (tripwire) {
                        throw null;
                    }
                }
                final DESKeySpec desKeySpec = new DESKeySpec(array2);
                final SecretKey secret = ((SecretKeyFactory)array[1]).generateSecret(desKeySpec);
                ((Cipher)array[0]).init(2, secret, (IvParameterSpec)array[2]);
                final byte[] bytes = AirBreathingEntity.encodedStrings[n3].getBytes("ISO-8859-1");
                AirBreathingEntity.decodedCache[n3] = decodeUtf8(((Cipher)array[0]).doFinal(bytes));
            }
            return AirBreathingEntity.decodedCache[n3];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static String stringAt1(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(3);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(3, CallLinkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static String stringAt2(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(4);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(4, CallLinkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static String stringAt3(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(5);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(5, CallLinkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Holds either a resolved value or the LinkageError from resolving it for one slot of cells,
     * so a failure is remembered and rethrown rather than retried.
     */
    private static final class CallLinkage
    {
        static final AtomicReferenceArray<CallLinkage> cells;
        final Object value;
        final LinkageError error;
        
        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            // The first record stored wins; a thread that loses the race reads and returns the
            // winner's record, so all threads use one result.
            CallLinkage.cells.compareAndSet(n, null, new CallLinkage(o, linkageError));
            return CallLinkage.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes a bootstrap handle and accepts the result only if it is a CallSite whose target
         * type equals the requested type in array[2]. Errors pass through unchanged and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Requires a handle with at least two parameters and a Lookup first, invokes it, and
         * passes the result through an identity conversion to the class in array[2].
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Turns a reflective exception into the matching LinkageError, for example
         * NoSuchMethodException into NoSuchMethodError, with IncompatibleClassChangeError for any
         * other kind, and keeps the underlying cause.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            // Six slots, used by index: 0 bootstrapStringHandle, 2 bootstrapCallHandle, and 1, 3,
            // 4 and 5 stringAt0 to stringAt3.
            cells = new AtomicReferenceArray(6);
        }
    }
}
