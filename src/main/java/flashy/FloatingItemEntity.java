/*
 * Flying item entity that carries an item stack in data-watcher slot 8, speeds up along its path
 * each tick, and ends its life once its age passes a stored lifetime. The constructor seeds motion
 * and the lifetime from the stack's nested tag, tick() moves the entity and eases its rotation,
 * and the server sends status 17 when the lifetime runs out, which handleStatusUpdate turns into
 * an effect on the remote side. Tag keys and the sound name come from ten stringSite methods. Each
 * one binds a mutable call site once, DES-decrypts a table entry on first use, and then returns
 * that string as a constant.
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

public class FloatingItemEntity extends Entity
{
    /**
     * Age in ticks. It starts at 0, is saved and loaded with the entity, rises by one per tick,
     * and is compared with maxTicks on the server.
     */
    private int tickCounter;
    /**
     * Decrypted strings, filled lazily one slot at a time by decryptString and indexed like
     * encryptedStrings.
     */
    private static final String[] decryptedCache;
    /**
     * Ciphertext table of ten entries, built in the static initializer and read by decryptString.
     */
    private static final String[] encryptedStrings;
    /**
     * Per-thread cipher, key factory and zero IV, keyed by thread id, so that each thread reuses
     * its own Cipher instance instead of sharing one.
     */
    private static final Map threadCipherCache;
    /**
     * Lifetime in ticks. Once tickCounter goes above it, the server ends the entity.
     */
    private int maxTicks;
    public static boolean assertionsDisabled;
    // Class-wide seed; each method mixes its own constant into it to build the string keys
    private static final long keySeed = KeyDerivation.create(0x5e544e5adada3546L ^ 0x61d9f8768f0d5b2eL,
            0xdf382a829ec24cf6L ^ 0xb3194bce9e817323L, MethodHandles.lookup().lookupClass())
            .derive(0x4480f066a96171bbL ^ 0x44801cd1540600c4L);
    
    @Override
    protected void configureSize() {
        // Registers slot 8 with type id 5. This is the slot every other method uses to hold the
        // item stack.
        this.dataWatcher.putType(8, 5);
    }
    
    public FloatingItemEntity(final World world) {
        super(world);
        // The 0.25 by 0.25 box matches the one set by the full constructor, so entities rebuilt
        // from a world load get the same size.
        this.setSize(0.25f, 0.25f);
    }
    
    @Override
    public boolean canBeCollidedWith() {
        // Other entities pass through it, so it never blocks movement.
        return false;
    }
    
    @Override
    public void readEntityFromNBT(final CompoundTag tag) {
        // Each method mixes its own constant into keySeed. That per-method key is then combined
        // with each call's constant to pick and unlock a string.
        final long methodKey = keySeed ^ (0xfd29afd346eec7b2L ^ 0xfd29c43d36c4b643L);
        this.tickCounter = tag.getInteger(stringSite0(402694200 ^ 402699047, 0x4516ec66a3a20e14L ^ 0xf1c3c3d709bb30cL ^ methodKey));
        this.maxTicks = tag.getInteger(stringSite1(-806783450 ^ -806802494, 0xd209a92a0259992eL ^ 0xa1a88045315feacfL ^ methodKey));
        // The stack goes back into slot 8 only when both the nested tag and the loaded stack are
        // non-null. Otherwise the slot keeps whatever it already holds.
        final CompoundTag itemTag = tag.getCompoundTag(stringSite2(1706661087 ^ 1706683318, 0xf3f2fc74e875d306L ^ 0xad7f95049ee18262L ^ methodKey));
        if (itemTag != null) {
            final ItemStack2 stack = ItemStack2.loadFromTag(itemTag);
            if (stack != null) {
                this.dataWatcher.setValue(8, stack);
                if (assertionsDisabled) {
                    throw null;
                }
            }
        }
    }
    
    /**
     * Returns its argument unchanged, so a catch block can rethrow through it.
     */
    private static GameException passThrough(final GameException ex) {
        return ex;
    }
    
    @Override
    public void writeEntityToNBT(final CompoundTag tag) {
        final long methodKey = keySeed ^ (0xf5b017051041d0bcL ^ 0xf5b06b40bb8a1bd8L);
        tag.setInteger(stringSite3(-251899728 ^ -251900389, 0x1e4986f8ff73ce63L ^ 0x227da9acb74bc45eL ^ methodKey), this.tickCounter);
        tag.setInteger(stringSite4(2126967802 ^ 2126958654, 0xf77b662229da6272L ^ 0xb08ff80704fbd521L ^ methodKey), this.maxTicks);
        // Writes the nested item tag only when slot 8 holds a stack. A missing stack is then read
        // back as "no tag", and readEntityFromNBT skips it.
        final ItemStack2 stack = this.dataWatcher.getResourceId(8);
        if (stack != null) {
            final CompoundTag itemTag = new CompoundTag();
            stack.writeToTag(itemTag);
            tag.setTag(stringSite5(-1148716104 ^ -1148717369, 0xbdc59ccccce67bceL ^ 0xe19f2cd975646225L ^ methodKey), itemTag);
        }
    }
    
    @Override
    public void setPositionAndRotation(final double velocityX, final double velocityY, final double velocityZ) {
        // Stores the given values as velocity. Rotation is only set from them when both previous
        // angles are exactly zero, which is the case for an entity that has never been aimed.
        final long methodKey = keySeed ^ (0xa076597ce84778baL ^ 0xa076770db758a8a2L);
        this.motionX = velocityX;
        this.motionY = velocityY;
        this.motionZ = velocityZ;
        if (this.prevRotationYaw == 0.0f && this.prevRotationPitch == 0.0f) {
            if (assertionsDisabled) {
                throw null;
            }
            final float horizontal = FastMath.sqrt(velocityX * velocityX + velocityZ * velocityZ);
            // Yaw is atan2(x, z) converted from radians to degrees. For velocity (0, 1, 1), yaw is
            // atan2(0, 1) = 0 degrees, horizontal speed is 1, and pitch is atan2(1, 1) = 45
            // degrees.
            this.prevRotationYaw = this.rotationYaw = (float)(FastMath.atan2(velocityX, velocityZ) * 180.0 / 3.141592653589793);
            // The previous angles are set to the same values so the first rendered frames do not
            // swing from zero.
            this.prevRotationPitch = this.rotationPitch = (float)(FastMath.atan2(velocityY, horizontal) * 180.0 / 3.141592653589793);
        }
    }
    
    @Override
    public void tick() {
        final long methodKey = keySeed ^ (0xfdb8e3e465c88e93L ^ 0xfdb8c4650a057a80L);
        // The previous position is captured before super.tick() and the move, so it describes the
        // last tick for interpolation.
        this.prevPosX = this.posX;
        final boolean flagState = Flags.isSet();
        this.prevPosY = this.posY;
        this.prevPosZ = this.posZ;
        super.tick();
        final boolean flag = flagState;
        // Horizontal speed grows 15% per tick and vertical speed gains 0.04, so the entity speeds
        // up as it rises. A motionY of 0.05 from the constructor becomes 0.09 after the first
        // tick.
        this.motionX *= 1.15;
        this.motionZ *= 1.15;
        this.motionY += 0.04;
        this.moveEntity(this.motionX, this.motionY, this.motionZ);
        // Rotation is recomputed from the new velocity each tick, using the same degree conversion
        // as setPositionAndRotation.
        final float horizontal = FastMath.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ);
        this.rotationYaw = (float)(FastMath.atan2(this.motionX, this.motionZ) * 180.0 / 3.141592653589793);
        this.rotationPitch = (float)(FastMath.atan2(this.motionY, horizontal) * 180.0 / 3.141592653589793);
        // While the flag is set, every wrap loop takes one step before its first test
        if (flag) {
            this.prevRotationPitch -= 360.0f;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // The wrap loops move the previous angle in steps of 360 until the difference lies in
        // [-180, 180). This makes the blend below take the short way round.
        while (this.rotationPitch - this.prevRotationPitch < -180.0f) {
            this.prevRotationPitch -= 360.0f;
            if (assertionsDisabled) {
                throw null;
            }
        }
        if (flag) {
            this.prevRotationPitch += 360.0f;
            if (assertionsDisabled) {
                throw null;
            }
        }
        while (this.rotationPitch - this.prevRotationPitch >= 180.0f) {
            this.prevRotationPitch += 360.0f;
            if (assertionsDisabled) {
                throw null;
            }
        }
        if (flag) {
            this.prevRotationYaw -= 360.0f;
            if (assertionsDisabled) {
                throw null;
            }
        }
        while (this.rotationYaw - this.prevRotationYaw < -180.0f) {
            this.prevRotationYaw -= 360.0f;
            if (assertionsDisabled) {
                throw null;
            }
        }
        if (flag) {
            if (assertionsDisabled) {
                throw null;
            }
            this.prevRotationYaw += 360.0f;
        }
        while (true) {
            // Example: yaw 170 and previous yaw -170 differ by 340. One step makes the previous
            // yaw 190, so the difference becomes -20 instead of +340.
            while (this.rotationYaw - this.prevRotationYaw >= 180.0f) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.prevRotationYaw += 360.0f;
            }
            // Moves each angle only 20% of the way from its previous value to the new target. With
            // yaw 170 and previous yaw 190, the result is 0.2 * -20 + 190 = 186.
            this.rotationPitch = 0.2f * (this.rotationPitch - this.prevRotationPitch) + this.prevRotationPitch;
            this.rotationYaw = 0.2f * (this.rotationYaw - this.prevRotationYaw) + this.prevRotationYaw;
            // With the flag clear the loop runs once. With it set, the previous yaw is stepped
            // again and the wrap and blend are repeated.
            if (!flag) {
                break;
            }
            this.prevRotationYaw += 360.0f;
        }
        // The sound plays only while the counter is still 0, before the increment below, so a
        // fresh entity plays it on its first tick unless it is silent.
        if (this.tickCounter == 0) {
            if (assertionsDisabled) {
                throw null;
            }
            final boolean silent = this.isSilent();
            if (assertionsDisabled) {
                throw null;
            }
            if (!silent) {
                if (assertionsDisabled) {
                    throw null;
                }
                // Volume 3.0 and pitch 1.0. The sound name comes from the string table like the
                // tag keys do.
                this.world.playSoundAtEntity(this, stringSite6(-1641879721 ^ -1641877523, 0xbe91c6edff548b88L ^ 0xd99397e0d44c28dcL ^ methodKey), 3.0f, 1.0f);
                if (assertionsDisabled) {
                    throw null;
                }
            }
        }
        ++this.tickCounter;
        // Particle trails are spawned only on the remote side. The downward particle speed is half
        // the current motionY, and the sideways spread is small Gaussian noise.
        if (this.world.isRemote) {
            if (assertionsDisabled) {
                throw null;
            }
            final int phase = this.tickCounter % 2;
            if (assertionsDisabled) {
                throw null;
            }
            if (phase < 2) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.world.spawnParticle(ParticleType.SPARK, this.posX, this.posY - 0.3, this.posZ, this.random.nextGaussian() * 0.05, -this.motionY * 0.5, this.random.nextGaussian() * 0.05, new int[0]);
                if (assertionsDisabled) {
                    throw null;
                }
            }
        }
        // Lifetime is decided only where isRemote is false, so a remote copy never ends the entity
        // by itself.
        if (this.world.isRemote) {
            return;
        }
        if (assertionsDisabled) {
            throw null;
        }
        if (assertionsDisabled) {
            throw null;
        }
        final int age = this.tickCounter;
        if (assertionsDisabled) {
            throw null;
        }
        // The strict comparison lets the entity live through the tick on which age equals
        // maxTicks. State 17 is the code that handleStatusUpdate handles before setDead removes
        // the entity.
        if (age > this.maxTicks) {
            this.world.setEntityState(this, (byte)17);
            if (assertionsDisabled) {
                throw null;
            }
            this.setDead();
        }
    }
    
    public FloatingItemEntity(final World world, final double x, final double y, final double z, final ItemStack2 itemStack) {
        super(world);
        final long methodKey = keySeed ^ (0x44ca052cd0f3c0b5L ^ 0x44ca20eafec0f290L);
        this.tickCounter = 0;
        this.setSize(0.25f, 0.25f);
        this.setPosition(x, y, z);
        // Base value of 1, raised by a byte read from a nested tag of the stack when that tag
        // exists.
        int flightMultiplier = 1;
        // The stack is stored in slot 8 only when it has a tag compound, so a stack without one
        // leaves the slot unset.
        if (itemStack != null && itemStack.hasTagCompound()) {
            if (assertionsDisabled) {
                throw null;
            }
            this.dataWatcher.setValue(8, itemStack);
            final CompoundTag itemTag = itemStack.getTagCompound().getCompoundTag(stringSite7(1781629987 ^ 1781652332, 0xd85f1da86dc36d72L ^ 0xeeb990164b205fedL ^ methodKey));
            if (itemTag != null) {
                flightMultiplier += itemTag.getByte(stringSite8(-1904368743 ^ -1904354340, 0xd9aac2cc7181f4fdL ^ 0xe66cdb3498c9e16aL ^ methodKey));
            }
        }
        // Near-zero Gaussian sideways drift plus a fixed upward speed of 0.05. Together with
        // tick(), this makes the entity climb almost straight up.
        this.motionX = this.random.nextGaussian() * 0.001;
        this.motionZ = this.random.nextGaussian() * 0.001;
        this.motionY = 0.05;
        // Example: a byte of 2 gives a multiplier of 3, so maxTicks = 30 + (0..5) + (0..6), a
        // lifetime of 30 to 41 ticks.
        this.maxTicks = 10 * flightMultiplier + this.random.nextInt(6) + this.random.nextInt(7);
    }
    
    @Override
    public void handleStatusUpdate(final byte status) {
        final long methodKey = keySeed ^ (0x30f91a98c2393692L ^ 0x30f94795d2637557L);
        // Reacts only to state 17 on the remote side. The effect gets the current position and
        // velocity plus a nested tag of the stack, or null when the slot is empty or the stack has
        // no tag.
        if (status == 17 && this.world.isRemote) {
            if (assertionsDisabled) {
                throw null;
            }
            final ItemStack2 stack = this.dataWatcher.getResourceId(8);
            CompoundTag effectTag = null;
            if (stack != null && stack.hasTagCompound()) {
                if (assertionsDisabled) {
                    throw null;
                }
                effectTag = stack.getTagCompound().getCompoundTag(stringSite9(258887279 ^ 258898648, 0x1ad8bc3a859a1861L ^ 0x79147bd0f54030e2L ^ methodKey));
            }
            this.world.spawnEffect(this.posX, this.posY, this.posZ, this.motionX, this.motionY, this.motionZ, effectTag);
        }
        // The superclass still gets every status, including 17, after the effect is spawned.
        super.handleStatusUpdate(status);
    }
    
    private static String decryptString(final int id, final long key) {
        try {
            // The slot is id XOR the low 15 bits of the key XOR a fixed mask. Each call site
            // therefore needs its own matching id and key pair to reach the right table entry.
            final int slot = id ^ (int)(key & 0x7FFFL) ^ 0x7C20;
            // An entry is decrypted only once. Later calls return the cached String without
            // touching the cipher.
            if (FloatingItemEntity.decryptedCache[slot] == null) {
                Object[] ciphers;
                lookup: {
                    try {
                        // Cipher objects are looked up per thread because a single Cipher instance
                        // carries state between init and doFinal.
                        final Long threadId = Thread.currentThread().getId();
                        ciphers = (Object[])FloatingItemEntity.threadCipherCache.get(threadId);
                        if (ciphers != null) {
                            break lookup;
                        }
                        (ciphers = new Object[3])[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        FloatingItemEntity.threadCipherCache.put(threadId, ciphers);
                    }
                    catch (Exception ex2) {
                        throw new RuntimeException("flashy/qN", ex2);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                final byte[] keyBytes = new byte[8];
                // The key is split into big-endian bytes. A key of 0x0102030405060708 gives the
                // bytes 01 through 08.
                keyBytes[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    // Shifting left by i*8 and then right by 56 leaves byte i of the key in the
                    // low eight bits.
                    keyBytes[i] = (byte)((key << i * 8) >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
                ((Cipher)ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)ciphers[2]);
                // ISO-8859-1 maps each char 0-255 to one byte, so the table strings stand for raw
                // ciphertext bytes.
                final byte[] encrypted = FloatingItemEntity.encryptedStrings[slot].getBytes("ISO-8859-1");
                FloatingItemEntity.decryptedCache[slot] = decodeModifiedUtf8(((Cipher)ciphers[0]).doFinal(encrypted));
            }
            return FloatingItemEntity.decryptedCache[slot];
        }
        catch (Throwable t) {
            // Rethrows any failure, checked or not, without wrapping it.
            throw rethrow(t);
        }
    }
    
    @Override
    public boolean isWithinRenderDistance(final double distanceSq) {
        final long methodKey = keySeed ^ (0xdd59b743e7221b47L ^ 0xdd59a44d0d8ed009L);
        try {
            // A squared distance under 4096 means a distance under 64 units.
            if (distanceSq < 4096.0) {
                return true;
            }
        }
        catch (GameException ex) {
            throw passThrough(ex);
        }
        return false;
    }
    
    /**
     * The generic cast lets a checked Throwable escape undeclared. The return type only lets
     * callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable obj) throws T {
        throw (T)obj;
    }
    
    static {
        try {
            // Created first, before any string can be requested, because decryptString reads this
            // map.
            threadCipherCache = new HashMap(13);
            // The table key comes from keySeed mixed with a constant, in the same way as each
            // method key.
            final long seed = keySeed ^ (0x2fab9bc4f3bda7bbL ^ 0x2fabcc9d74a01d2dL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Same big-endian byte split as in decryptString.
            keyBytes[0] = (byte)(seed >>> 56);
            int k = 1;
            while (k < 8) {
                keyBytes[k] = (byte)((seed << k * 8) >>> 56);
                k++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Holds exactly ten decrypted entries, which become encryptedStrings and are later
            // looked up through decryptString's slots.
            final String[] decoded = new String[10];
            int count = 0;
            String data = "";
            int length = "".length();
            int chunkLength = 32;
            int pos = -1;
            // Each chunk is prefixed by the length of the next one
        chunks:
            while (true) {
                pos++;
                String chunk = data.substring(pos, pos + chunkLength);
                int state = -1;
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // Each chunk is decrypted and decoded, then interned so that equal strings
                    // share one instance.
                    final String text = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (state) {
                        case 0:
                            decoded[count++] = text;
                            if ((pos += chunkLength) < length) {
                                chunkLength = data.charAt(pos);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            encryptedStrings = decoded;
                            decryptedCache = new String[10];
                            if (assertionsDisabled) {
                                throw null;
                            }
                            break chunks;
                        default:
                            decoded[count++] = text;
                            // The char right after a chunk gives the length of the next chunk.
                            // Reaching the end of the data switches to the next block with a chunk
                            // length of 24.
                            if ((pos += chunkLength) < length) {
                                chunkLength = data.charAt(pos);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue chunks;
                            }
                            data = "";
                            length = "".length();
                            chunkLength = 24;
                            pos = -1;
                            break;
                    }
                    pos++;
                    chunk = data.substring(pos, pos + chunkLength);
                    state = 0;
                } while (!assertionsDisabled);
                throw null;
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Decodes bytes in the one, two and three byte forms of Java's modified UTF-8. It does not
     * check continuation bytes.
     */
    private static String decodeModifiedUtf8(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        int pos = 0;
        while (pos < length) {
            final int value = 0xFF & bytes[pos];
            // Values below 192 are copied as single chars. This includes 0x80 to 0xBF, which are
            // not valid lead bytes.
            if (value < 192) {
                chars[count++] = (char)value;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (value < 224) {
                // Two-byte form: bytes C3 A9 give (3 << 6) | 0x29 = 0xE9.
                final int high = (value & 0x1F) << 6;
                ++pos;
                chars[count++] = (char)(high | (bytes[pos] & 0x3F));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (pos < length - 2) {
                final int high = (value & 0xF) << 12;
                ++pos;
                final int middle = high | (bytes[pos] & 0x3F) << 6;
                ++pos;
                chars[count++] = (char)(middle | (bytes[pos] & 0x3F));
            }
            ++pos;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the first count chars are used, since multi-byte forms produce fewer chars than
        // bytes.
        return new String(chars, 0, count);
    }
    
    /**
     * Runs on a site's first call. It decrypts the string, then replaces the site's target with a
     * constant that ignores the int and long arguments, so later calls skip decryption.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String name, final Object[] arguments) {
        final String decrypted = decryptString(((Integer)arguments[0]).intValue(), (long)arguments[1]);
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, decrypted), 0, new Class[] { int.class, long.class }));
        return decrypted;
    }
    
    /**
     * Builds a MutableCallSite whose first target gathers the call's int and long into an Object
     * array. It then calls the constant bootstrap with the lookup, the site itself and the name
     * already filled in.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) {
        final MutableCallSite callSite = new MutableCallSite(methodType);
        try {
            // explicitCastArguments adapts the collected Object-returning handle to the site's
            // (int, long)String type.
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(constantBootstrap().asCollector(Object[].class, methodType.parameterCount()), 0, new Object[] { lookup, callSite, name }), methodType));
        }
        catch (Exception ex) {
            throw new RuntimeException("flashy/qN : " + name + " : " + methodType.toString(), ex);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return callSite;
    }
    
    private static MethodHandle constantBootstrap() {
        // Cell 0 holds the resolved constant-bootstrap handle, or the linkage error from resolving
        // it. Either way, the result is kept for later calls.
        CallLinkage cl = CallLinkage.cells.get(0);
        if (cl == null) {
            try {
                cl = CallLinkage.keep(0, MethodHandles.lookup().findStatic(FloatingItemEntity.class, "", constantBootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective failures are turned into the matching LinkageError so that get() can
                // rethrow them as unchecked errors.
                cl = CallLinkage.keep(0, null, CallLinkage.failure(ex));
            }
            catch (LinkageError error) {
                cl = CallLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle)cl.get();
    }
    
    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }
    
    private static MethodHandle callSiteBootstrap() {
        // Cell 2 caches the call-site bootstrap handle in the same way that cell 0 caches the
        // constant one.
        CallLinkage cl = CallLinkage.cells.get(2);
        if (cl == null) {
            try {
                cl = CallLinkage.keep(2, MethodHandles.lookup().findStatic(FloatingItemEntity.class, "", callSiteBootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                cl = CallLinkage.keep(2, null, CallLinkage.failure(ex));
            }
            catch (LinkageError error) {
                cl = CallLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle)cl.get();
    }
    
    private static MethodType callSiteBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class[] { int.class, long.class });
    }
    
    private static String stringSite0(final int id, final long key) {
        // Cells 1 and 3 through 11 each hold one of the ten string sites, so each site is bound
        // once and then reused.
        CallLinkage cl = CallLinkage.cells.get(1);
        if (cl == null) {
            try {
                cl = CallLinkage.keep(1, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cl = CallLinkage.keep(1, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which is the type the site was
            // created with and checked against in site().
            return (String)((CallSite)cl.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            // Throws anything from the target unchanged and undeclared.
            throw CallLinkage.pass(t);
        }
    }
    
    private static String stringSite1(final int id, final long key) {
        CallLinkage cl = CallLinkage.cells.get(3);
        if (cl == null) {
            try {
                cl = CallLinkage.keep(3, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cl = CallLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)cl.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String stringSite2(final int id, final long key) {
        CallLinkage cl = CallLinkage.cells.get(4);
        if (cl == null) {
            try {
                cl = CallLinkage.keep(4, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cl = CallLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)cl.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String stringSite3(final int id, final long key) {
        CallLinkage cl = CallLinkage.cells.get(5);
        if (cl == null) {
            try {
                cl = CallLinkage.keep(5, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cl = CallLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)cl.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String stringSite4(final int id, final long key) {
        CallLinkage cl = CallLinkage.cells.get(6);
        if (cl == null) {
            try {
                cl = CallLinkage.keep(6, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cl = CallLinkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)cl.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String stringSite5(final int id, final long key) {
        CallLinkage cl = CallLinkage.cells.get(7);
        if (cl == null) {
            try {
                cl = CallLinkage.keep(7, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cl = CallLinkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)cl.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String stringSite6(final int id, final long key) {
        CallLinkage cl = CallLinkage.cells.get(8);
        if (cl == null) {
            try {
                cl = CallLinkage.keep(8, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cl = CallLinkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)cl.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String stringSite7(final int id, final long key) {
        CallLinkage cl = CallLinkage.cells.get(9);
        if (cl == null) {
            try {
                cl = CallLinkage.keep(9, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cl = CallLinkage.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)cl.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String stringSite8(final int id, final long key) {
        CallLinkage cl = CallLinkage.cells.get(10);
        if (cl == null) {
            try {
                cl = CallLinkage.keep(10, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cl = CallLinkage.keep(10, null, error);
            }
        }
        try {
            return (String)((CallSite)cl.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String stringSite9(final int id, final long key) {
        CallLinkage cl = CallLinkage.cells.get(11);
        if (cl == null) {
            try {
                cl = CallLinkage.keep(11, CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError error) {
                cl = CallLinkage.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)cl.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static final class CallLinkage
    {
        /**
         * Twelve lazily filled slots. Each slot holds either a linked value or the error that
         * linking it produced.
         */
        static final AtomicReferenceArray<CallLinkage> cells;
        final Object value;
        final LinkageError error;
        
        static {
            cells = new AtomicReferenceArray<CallLinkage>(12);
        }
        
        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallLinkage keep(final int cell, final Object value, final LinkageError linkageError) {
            // compareAndSet keeps the first result stored. A thread that loses a race gets the
            // winner's value from get(cell) instead of its own.
            cells.compareAndSet(cell, null, new CallLinkage(value, linkageError));
            return cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                // A failed link fails again on every later use with the same error, rather than
                // being retried.
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls a bootstrap handle with the lookup, name and type. The result must be a CallSite
         * whose target type equals the requested type at argument index 2.
         */
        static Object site(final MethodHandle handle, final Object... arguments) {
            Object invokeWithArguments;
            try {
                invokeWithArguments = handle.invokeWithArguments(arguments);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return invokeWithArguments;
        }
        
        static Object constant(final MethodHandle handle, final Object... arguments) {
            Object invoke;
            try {
                // The handle must take at least two parameters, the first a Lookup. Its result is
                // passed through an identity handle for the class given at argument index 2.
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                invoke = MethodHandles.identity((Class<?>)arguments[2]).invoke(handle.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return invoke;
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as it is. Otherwise the exception
            // type picks the error class, with IncompatibleClassChangeError as the default.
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
            // Keeps the original cause when there is one, and otherwise the reflective exception
            // itself, so the stack trace still shows what failed.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * Same unchecked rethrow as the outer rethrow, used by the string sites.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
