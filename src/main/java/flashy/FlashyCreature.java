/*
 * Defines a creature that the constructor sizes 4 by 4 and makes fire-immune. It gets
 * AiApproachTarget as its move controller, plus wandering, looking and shooting tasks and a
 * nearest-target task. Data slot 16 holds a byte flag set by setSitting and read by
 * isBreathingUnderwater, and variant2 is saved to and loaded from NBT. Sound names, a
 * damage-source name and NBT keys come from a six-entry encrypted string table that the static
 * initializer fills. Each stringSiteN links a mutable call site once through CallLinkage; its
 * first call decrypts the entry via decryptString, and the site is then rebound to return that
 * string as a constant.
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

public class FlashyCreature extends MovingEntity2 implements EntitySelectors {
    /**
     * Per-class value from KeySource. Methods XOR it with their own constants to form keys, and
     * the static initializer uses one such key as the DES key for the string table.
     */
    private static final long cipherKey = KeySource.forClass(0x7bc79eeb5a9b0063L ^ 0x74672cf673fd3c98L,
            0x4ad77254850f7a0eL ^ 0x6e6c63f25520ecdaL, MethodHandles.lookup().lookupClass())
            .derive(0x16867bbebcc5a52cL ^ 0x1686db58706060bfL);
    public static boolean assertionsDisabled;
    /**
     * Plaintext cache, index-matched with encodedStrings; a null entry means decryptString has not
     * yet handled that index.
     */
    private static final String[] decodedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV. This keeps each Cipher,
     * which holds state between init and doFinal, inside a single thread.
     */
    private static final Map threadCipherCache = new HashMap<>(13);
    /**
     * Filled by the static initializer. Each entry is still ciphertext, held as an ISO-8859-1
     * string, until decryptString decrypts it with its caller's key.
     */
    private static final String[] encodedStrings;
    /**
     * Defaults to 1 and keeps that value when loaded data lacks the key; it is written back on
     * every save.
     */
    private int variant2 = 1;

    @Override
    public boolean isSubmerged() {
        long key = cipherKey ^ (0xba5a1c00039b6b20L ^ 0xba5a2587bf4e09c4L);
        try {
            // The random draw comes first, so at most about one call in 20 can return true. The
            // random source also advances on every call, even when the later checks would fail.
            if (this.random.nextInt(20) != 0) return false;
            if (!super.isSubmerged()) return false;
            if (assertionsDisabled) throw null;
            if (world.getDifficulty() == Difficulty.PEACEFUL) return false;
            if (assertionsDisabled) throw null;
            return true;
        } catch (FlashyException rtex) {
            throw passThrough(rtex);
        }
    }

    public boolean isBreathingUnderwater() {
        long key = cipherKey ^ (0x96ad7a5cefbc2ffaL ^ 0x96ad0cee5988baddL);
        try {
            // Reads the byte in data slot 16, which entityInit registers and setSitting writes;
            // any nonzero value counts as true.
            return this.dataValues.getByte(16) != 0;
        } catch (FlashyException rtex) {
            throw passThrough(rtex);
        }
    }

    @Override
    public int getMaxSpawnedInChunk() {
        return 1;
    }

    @Override
    public float getEyeHeight() {
        return 2.6F;
    }

    @Override
    protected String getLivingSound() {
        // Resolves the sound name through stringSite0. The first call decrypts the entry, and
        // later calls return the stored string.
        return stringSite0(-2118315526 ^ -2118296415,
                0x7c8f7e744b67dbccL ^ 0x5bd1587820ccf5dfL ^ (cipherKey ^ (0x43f0200d0ae78c49L ^ 0x43f06818afed1682L)));
    }

    @Override
    protected ItemStack getDropItem() {
        return Items.mainDrop;
    }

    @Override
    protected String getHurtSound() {
        return stringSite2(2063119425 ^ 2063129794,
                0x2d1fb4a65245422fL ^ 0x7e359bb4247acc62L ^ (cipherKey ^ (0xb22483a056a87b6cL ^ 0xb224ae990751e422L)));
    }

    private static FlashyException passThrough(FlashyException rtex) {
        return rtex;
    }

    @Override
    protected float getFollowRange() {
        return 10.0F;
    }

    @Override
    public void updateMovement() {
        long key = cipherKey ^ (0x6a6fe948214d750L ^ 0x6a6eb3f43bce791L);
        try {
            super.updateMovement();
            // Removal happens only in the non-remote world and only at peaceful difficulty, after
            // the normal movement update has run.
            if (world.isRemote) return;
            if (world.getDifficulty() != Difficulty.PEACEFUL) return;
            if (assertionsDisabled) throw null;
            setDead();
        } catch (FlashyException rtex) {
            throw passThrough(rtex);
        }
        if (assertionsDisabled) throw null;
    }

    @Override
    public boolean attackEntityFrom(Attribute2 source, float amount) {
        long key = cipherKey ^ (0x65f552408d15177aL ^ 0x65f520dfebc2d241L);
        try {
            if (isInvulnerableTo(source)) return false;
            // A source whose name matches the decrypted string and whose direct source is a
            // Player2 deals a fixed 1000 damage, ignoring amount. It also awards the player the
            // flashyKill stat, and this branch reports true whatever the parent call returns.
            if (stringSite1(75213008 ^ 75205496, 0x73ccccd638972523L ^ 0x155958d3e384ba31L ^ key)
                    .equals(source.getName()) && source.getSource() instanceof Player2) {
                if (assertionsDisabled) throw null;
                super.attackEntityFrom(source, 1000.0F);
                ((Player2) source.getSource()).addStat(Message2.flashyKill);
                return true;
            }
        } catch (FlashyException rtex) {
            throw passThrough(rtex);
        }
        // Every other source, including a matching name with no player behind it, takes the normal
        // damage path.
        return super.attackEntityFrom(source, amount);
    }

    public int getVariant() {
        return variant2;
    }

    public FlashyCreature(World world) {
        super(world);
        this.setSize(4.0F, 4.0F);
        this.fireImmune = true;
        this.baseDamage = 5;
        // Installs AiApproachTarget as moveHelper; its updateRotation steers toward the stored
        // target.
        moveHelper = new AiApproachTarget(this);
        tasks.add(5, new AiWanderRandomly(this));
        tasks.add(7, new AiLookAtTarget(this));
        tasks.add(7, new AiShootTarget(this));
        targetTasks.add(1, new NearestTargetTask2(this));
    }

    public void setSitting(boolean sitting) {
        long key = cipherKey ^ (0x76d37f934992f483L ^ 0x76d3795be5bf8dadL);
        int value;
        try {
            if (sitting) {
                value = 1;
                if (assertionsDisabled) throw null;
            } else {
                value = 0;
            }
        } catch (FlashyException rtex) {
            throw passThrough(rtex);
        }
        // Stores 1 or 0 as a Byte in slot 16, which entityInit must have registered;
        // isBreathingUnderwater reads it back.
        this.dataValues.setValue(16, Byte.valueOf((byte) value));
    }

    @Override
    public void writeEntityToNBT(CompoundTag compound) {
        long key = cipherKey ^ (0x11bc53815d8dd3d9L ^ 0x11bc1dee5823dc6fL);
        try {
            super.writeEntityToNBT(compound);
            compound.setInteger(stringSite3(1833105509 ^ 1833091987, 0xf0371389b58e1361L ^ 0xc471a0b88358dea3L ^ key), variant2);
        } catch (FlashyException rtex) {
            throw passThrough(rtex);
        }
    }

    @Override
    protected void applyEntityAttributes() {
        super.applyEntityAttributes();
        this.getAttribute(AttributeSerializer.maxHealth).setScale(10.0D);
        this.getAttribute(AttributeSerializer.followRange).setScale(100.0D);
    }

    @Override
    protected void performIdleActions(boolean b, int i) {
        long key = cipherKey ^ (0x249d75d167a06dddL ^ 0x249d5a221a3930caL);
        // Drops 0 to 1 + i bonus items first (nextInt(2) + nextInt(1 + i)), then 0 to 2 + i main
        // drops; with i = 2 that is up to 3 bonus and up to 4 main items. Each loop alternates a
        // count check with one dropItem call.
        int count = this.random.nextInt(2) + this.random.nextInt(1 + i);
        boolean flowFlag = Flags.primaryFlag();
        int dropped = 0;
        boolean checking = !flowFlag;
        while (true) {
            if (checking) {
                if (dropped < count) {
                    checking = false;
                    continue;
                }
                // The counter restarts at zero so the second loop counts only main drops.
                count = this.random.nextInt(3) + this.random.nextInt(1 + i);
                dropped = 0;
                if (!flowFlag) {
                    boolean checkingSecond = !flowFlag;
                    while (true) {
                        if (checkingSecond) {
                            if (dropped < count) {
                                checkingSecond = false;
                                continue;
                            }
                            if (!flowFlag) return;
                        } else {
                            dropItem(Items.mainDrop, 1);
                            if (assertionsDisabled) throw null;
                        }
                        dropped++;
                        checkingSecond = true;
                    }
                }
            } else {
                dropItem(Items.bonusDrop, 1);
                if (assertionsDisabled) throw null;
            }
            dropped++;
            checking = true;
        }
    }

    @Override
    protected String getDeathSound() {
        return stringSite4(-1582344554 ^ -1582336697,
                0x3ae01e667e6aead7L ^ 0x71d97aac4dd74bb9L ^ (cipherKey ^ (0x4ed741b84a818f2eL ^ 0x4ed77b27000ef417L)));
    }

    // Decrypts one entry of the string table on first use, with a cipher cached per thread
    private static String decryptString(int id, long dec) {
        try {
            // Derives the table index from id and the low bits of dec; dec also supplies all eight
            // DES key bytes below.
            int index = id ^ (int) (dec & (0x614811a6e8ab0e44L ^ 0x614811a6e8ab71bbL)) ^ (-923388780 ^ -923391472);
            if (decodedStrings[index] == null) {
                Object[] objects;
                cached: {
                    try {
                        // The boxed thread id keys the per-thread cache, so the first call on a
                        // thread builds the cipher objects once.
                        Long threadId = Thread.currentThread().getId();
                        objects = (Object[]) threadCipherCache.get(threadId);
                        if (objects != null) break cached;
                        objects = new Object[3];
                        objects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objects[1] = SecretKeyFactory.getInstance("DES");
                        objects[2] = new IvParameterSpec(new byte[8]);
                        threadCipherCache.put(threadId, objects);
                    } catch (Exception exception) {
                        throw new RuntimeException("flashy/rf", exception);
                    }
                    if (assertionsDisabled) throw null;
                }
                byte[] decryptionKey = new byte[8];
                // Splits dec into big-endian bytes, where byte k is (dec << 8k) >>> 56; dec
                // 0x0102030405060708 yields bytes 01 through 08.
                decryptionKey[0] = (byte) (int) (dec >>> 56);
                int position = 1;
                while (position < 8) {
                    decryptionKey[position] = (byte) (int) (dec << position * 8 >>> 56);
                    ++position;
                    if (assertionsDisabled) throw null;
                }
                // The eight bytes become a DES key. Init mode 2 is Cipher.DECRYPT_MODE, and
                // re-initialising the thread's cipher with this key resets it for the doFinal
                // below.
                DESKeySpec dksKey = new DESKeySpec(decryptionKey);
                SecretKey key = ((SecretKeyFactory) objects[1]).generateSecret(dksKey);
                ((Cipher) objects[0]).init(2, key, (IvParameterSpec) objects[2]);
                // ISO-8859-1 maps each char from 0 to 255 to one byte, turning the stored string
                // back into the exact ciphertext bytes.
                byte[] origBytes = encodedStrings[index].getBytes("ISO-8859-1");
                // The result is cached, so later requests for this index return it without
                // touching the cipher, whatever dec they pass.
                decodedStrings[index] = FlashyCreature.decodeBytes(((Cipher) objects[0]).doFinal(origBytes));
            }
            return decodedStrings[index];
        } catch (Throwable e) {
            // Rethrows any failure, checked ones included, without wrapping.
            throw FlashyCreature.rethrowUnchecked(e);
        }
    }

    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        // The call site starts with a handle that runs bootstrapConstant on its first invocation;
        // bootstrapConstant then swaps in a constant target.
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // asCollector gathers the call's (int, long) arguments into an Object[] after the
            // three bound values. explicitCastArguments then adapts the handle to the requested
            // (int, long) String type, so invokeExact matches.
            MethodHandle methodHandle = FlashyCreature.bootstrapConstantHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] bound = new Object[3];
            bound[0] = lookup;
            bound[1] = mutableCallSite;
            bound[2] = name;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, bound), methodType));
        } catch (Exception exception) {
            throw new RuntimeException(new StringBuilder().append("flashy/rf").append(" : ").append(name).append(" : ").append(methodType.toString()).toString(), exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }

    @Override
    protected void entityInit() {
        super.entityInit();
        // Registers slot 16 with byte 0 before setSitting or isBreathingUnderwater can use it.
        this.dataValues.putValue(16, Byte.valueOf((byte) 0));
    }

    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] arguments) {
        // arguments holds the boxed int id and long key passed by the stringSite caller.
        String value = FlashyCreature.decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // dropArguments makes the constant accept and ignore (int, long), so every later call
        // through this site returns value without decrypting.
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, 0, dropped));
        return value;
    }

    @Override
    public void readEntityFromNBT(CompoundTag compound) {
        long key = cipherKey ^ (0x3ab84a326fd4ecfL ^ 0x3abdd67f8b2fbecL);
        try {
            super.readEntityFromNBT(compound);
            // A missing key leaves variant2 unchanged, keeping the default 1 for data saved
            // without it.
            if (!compound.hasKey(stringSite5(945996499 ^ 945995673, 0xd46cbe4478e88017L ^ 0x9d135a7e56b231f9L ^ key), 99)) return;
            variant2 = compound.getInteger(stringSite6(1389513136 ^ 1389507834, 0xe0f78be546ab96e8L ^ 0xa9886fdf68f12706L ^ key));
        } catch (FlashyException rtex) {
            throw passThrough(rtex);
        }
        if (assertionsDisabled) throw null;
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        // T is inferred as an unchecked type at each call site, so checked throwables escape
        // without a throws clause. The RuntimeException return type lets callers write throw.
        throw (T) throwable;
    }

    private static String stringSite0(int id, long key) {
        // Slot 0 of CallLinkage.cells caches this accessor's call site, and the first call links
        // it through CallLinkage.site. If linking throws a LinkageError, that error is cached
        // instead, so every later call rethrows it.
        CallLinkage callLinkage = CallLinkage.cells.get(0);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(0, CallLinkage.site(FlashyCreature.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", FlashyCreature.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String type that stringSiteType supplies.
            // The first invocation decrypts, and later ones return the constant.
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapCallSiteHandle() {
        // Slot 1 caches the handle for bootstrapCallSite. A reflective failure is converted by
        // CallLinkage.failure into the matching LinkageError and cached.
        CallLinkage callLinkage = CallLinkage.cells.get(1);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(1, MethodHandles.lookup().findStatic(FlashyCreature.class, "", FlashyCreature.bootstrapCallSiteType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                callLinkage = CallLinkage.keep(1, null, CallLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callLinkage.get();
    }

    private static MethodType bootstrapCallSiteType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String stringSite1(int id, long key) {
        // Same linking scheme as stringSite0, using slot 2. stringSite2 through stringSite6 use
        // slots 3, 4, 5, 7 and 8, and slots 1 and 6 hold the two bootstrap handles.
        CallLinkage callLinkage = CallLinkage.cells.get(2);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(2, CallLinkage.site(FlashyCreature.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", FlashyCreature.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String stringSite2(int id, long key) {
        CallLinkage callLinkage = CallLinkage.cells.get(3);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(3, CallLinkage.site(FlashyCreature.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", FlashyCreature.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String stringSite3(int id, long key) {
        CallLinkage callLinkage = CallLinkage.cells.get(4);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(4, CallLinkage.site(FlashyCreature.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", FlashyCreature.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String stringSite4(int id, long key) {
        CallLinkage callLinkage = CallLinkage.cells.get(5);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(5, CallLinkage.site(FlashyCreature.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", FlashyCreature.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapConstantHandle() {
        // Slot 6 caches the handle for bootstrapConstant, with the same failure handling as
        // bootstrapCallSiteHandle.
        CallLinkage callLinkage = CallLinkage.cells.get(6);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(6, MethodHandles.lookup().findStatic(FlashyCreature.class, "", FlashyCreature.bootstrapConstantType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                callLinkage = CallLinkage.keep(6, null, CallLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(6, null, linkageError);
            }
        }
        return (MethodHandle) callLinkage.get();
    }

    private static MethodType bootstrapConstantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String stringSite5(int id, long key) {
        CallLinkage callLinkage = CallLinkage.cells.get(7);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(7, CallLinkage.site(FlashyCreature.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", FlashyCreature.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String stringSite6(int id, long key) {
        CallLinkage callLinkage = CallLinkage.cells.get(8);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(8, CallLinkage.site(FlashyCreature.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", FlashyCreature.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    // Decodes modified UTF-8 style bytes into a string
    private static String decodeBytes(byte[] bytes) {
        int count = 0;
        int length;
        // The output never has more chars than the input has bytes, so bytes.length bounds the
        // array and count trims it.
        char[] chars = new char[length = bytes.length];
        int position = 0;
        while (position < length) {
            int value;
            // Bytes below 0xC0 become one char directly, including continuation bytes 0x80 to 0xBF
            // met out of place.
            if ((value = 255 & bytes[position]) < 192) {
                chars[count++] = (char) value;
                if (assertionsDisabled) throw null;
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                position++;
                char combined = (char) (high | (char) (bytes[position] & 63));
                chars[count++] = combined;
                if (assertionsDisabled) throw null;
            } else if (position < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                position++;
                char middle = (char) (high | (char) (bytes[position] & 63) << 6);
                position++;
                char combined = (char) (middle | (char) (bytes[position] & 63));
                chars[count++] = combined;
            }
            position++;
            if (assertionsDisabled) throw null;
        }
        return new String(chars, 0, count);
    }

    static {
        try {
            // Builds a DES/CBC decrypting cipher from a key derived from cipherKey, then decrypts
            // every chunk of the packed table once. Each result is still an encrypted entry, which
            // decryptString later decrypts again with the key its caller passes.
            long key = cipherKey ^ (0xd8c94eebaee266fL ^ 0xd8cd785af008002L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 2;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            int j = 1;
            while (j < 8) {
                keyBytes[j] = (byte) (int) (key << j * 8 >>> 56);
                j++;
                if (assertionsDisabled) throw null;
            }
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] strings = new String[6];
            int stored = 0;
            String packed = "";
            int packedLength = "".length();
            int chunkLength = 24;
            int offset = -1;
            // Walks the packed table: each chunk after the first is prefixed by its length
            decode: while (true) {
                offset++;
                // The first chunk starts at offset 0 with length 24. After a chunk at 0..23, the
                // char at 24 gives the next length, say 16, and that chunk spans 25..40.
                String chunk = packed.substring(offset, offset + chunkLength);
                int phase = -1;
                if (assertionsDisabled) throw null;
                do {
                    // intern() makes equal entries share one String instance.
                    String decoded = FlashyCreature.decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (phase) {
                        case 0:
                            strings[stored++] = decoded;
                            if ((offset += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsDisabled) throw null;
                                break;
                            }
                            if (assertionsDisabled) throw null;
                            break decode;
                        default:
                            strings[stored++] = decoded;
                            if ((offset += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsDisabled) throw null;
                                continue decode;
                            }
                            // When the first source is exhausted, the walk restarts on a second
                            // packed source whose first chunk is 32 chars. Phase 0 marks that the
                            // next exhaustion ends the walk.
                            packed = "";
                            packedLength = "".length();
                            chunkLength = 32;
                            offset = -1;
                            break;
                    }
                    offset++;
                    chunk = packed.substring(offset, offset + chunkLength);
                    phase = 0;
                } while (!assertionsDisabled);
                throw null;
            }
            // decodedStrings starts empty so each entry is decrypted on first use.
            encodedStrings = strings;
            decodedStrings = new String[6];
        } catch (Throwable throwable) {
            throw FlashyCreature.rethrowUnchecked(throwable);
        }
    }

    private static final class CallLinkage {
        /**
         * Nine slots, one per accessor index used in FlashyCreature; a slot, once set, never
         * changes.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        CallLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static CallLinkage keep(int n, Object object, LinkageError linkageError) {
            // compareAndSet installs only into an empty slot, so when threads race, every caller
            // returns the first stored result.
            cells.compareAndSet(n, null, new CallLinkage(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            // A stored error is thrown again on each call, making a failed link permanent for that
            // slot.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object object = bootstrap.invokeWithArguments(arguments);
                // Rejects a bootstrap result that is not a CallSite or whose target type differs
                // from arguments[2], the MethodType requested by the accessor.
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) object).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap taking at least two parameters with Lookup first. identity
                // on arguments[2], read as a Class, then casts the bootstrap result to that type.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError cause is returned as is. Otherwise the exception type picks the
            // error: IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or
            // IncompatibleClassChangeError by default.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the original cause when present, otherwise the reflective
            // exception itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Same unchecked rethrow as FlashyCreature.rethrowUnchecked.
            throw (T) throwable;
        }
    }
}
