/*
 * A powered cart entity that burns coal for a timed push. When updateMovement is called with coal
 * in the player's selected slot, it adds idle ticks, and on every call it aims velocityX/velocityZ
 * from the player toward the cart. updateVehicle counts the ticks down and mirrors whether any
 * remain into bit 0 of data slot 16, while the drag and track hooks steer motion along the stored
 * push. The push and tick count go to and from NBT under key names that, like the game-rule name
 * checked in onInteract, are decrypted at runtime from a DES-encrypted table unpacked in the
 * static initializer. Each decryptSite method links its own MutableCallSite once through
 * CallSiteLinker; the first call decrypts via decryptString, and the site is then rebound to
 * return that string as a constant.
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

public class DriftingEntity extends Vehicle {
    public DriftingEntity(World world) {
        super(world);
    }

    public DriftingEntity(World world, double x, double y, double z) {
        super(world, x, y, z);
    }

    /**
     * Registers byte slot 16 with value 0; isDataFlagSet and setDataFlags read and write this
     * slot.
     */
    @Override
    protected void initDataWatcher() {
        super.initDataWatcher();
        this.dataWatcher.putValue(16, new Byte((byte) 0));
    }

    /**
     * Feeds fuel and aims the push. With coal selected, a non-creative player loses one coal and
     * 3600 ticks are added, so two coals give 7200. Whether or not coal is held,
     * velocityX/velocityZ are then set to the horizontal offset from the player to the cart: a
     * cart at x=10 with the player at x=8 gives velocityX = 2, pushing away from the player.
     * Always returns true.
     */
    @Override
    public boolean updateMovement(Player2 player2) {
        ItemStack2 itemStack = player2.inventory.getSelected();
        if (itemStack != null && itemStack.getItem() == Items.coal) {
            if (assertionsDisabled) {
                throw null;
            }
            if (!player2.abilities.creativeMode) {
                if (assertionsDisabled) {
                    throw null;
                }
                // Pre-decrement means a stack of 1 reaches 0 here, and the selected slot is
                // cleared rather than left holding an empty stack.
                if (--itemStack.count == 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    player2.inventory.setStack(player2.inventory.currentItem, null);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
            }
            this.idleTicks += 3600;
        }

        // The offset is not normalised here; applyGroundDrag and moveAlongTrack rescale it later.
        this.velocityX = this.posX - player2.posX;
        this.velocityZ = this.posZ - player2.posZ;

        return true;
    }

    /**
     * Runs the parent handling first, then drops one furnace item unless the selector reports
     * explosive or the world rule named by the decrypted string is false.
     */
    @Override
    public void onInteract(Attribute2 selector) {
        // Per-method key: cipherKey XOR a fixed mask, mixed into the decryptSite6 argument below
        // so the lookup depends on cipherKey.
        long key = cipherKey ^ (0x77d1b7c669aac2c2L ^ 0x77d1d71f76d50855L);
        super.onInteract(selector);
        if (selector.isExplosive()) {
            return;
        }
        if (!this.world.getRules().getBoolean(decryptSite6(23088, 0xd3ae876982bc8d44L ^ 0xc88bb939b99a23b5L ^ key))) {
            return;
        }
        if (assertionsDisabled) {
            throw null;
        }
        this.dropItem(new ItemStack2(Blocks.furnace, 1), 0.0F);
        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * Seven entries filled by the static initializer; each is still ciphertext, read back as
     * ISO-8859-1 bytes and decrypted again by decryptString.
     */
    private static final String[] encryptedStrings;
    /**
     * Plaintext cache parallel to encryptedStrings; a null slot means that entry has not been
     * decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Per-thread Cipher, SecretKeyFactory and IV keyed by thread id, so one Cipher instance is not
     * shared between threads while it is re-initialised.
     */
    private static final Map<Long, Object[]> decryptCache;
    /**
     * Base key for every string lookup here. It is declared above the static block because static
     * initialisers run in text order, and the block derives its DES key from this value.
     */
    private static final long cipherKey = KeyDerivation.create(0xb6e48464e9d43dd8L ^ 0x4ffefe45890c4156L,
            0x414f352e7f11881dL ^ 0xc79d34f5e6622ffaL, MethodHandles.lookup().lookupClass())
            .derive(0x540400e5490daa1cL ^ 0x5404f1bcc70716e8L);

    // Decrypts the packed string table into encryptedStrings.
    static {
        try {
            decryptCache = new HashMap<>(13);
            // The DES key for the table is cipherKey XOR a fixed mask; it does not depend on the
            // current thread.
            long threadSalt = cipherKey ^ (0x5f105d7363fa74b7L ^ 0x5f10040fdd0c32daL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the long into eight big-endian bytes: byte 0 is bits 63..56, and for i = 1
            // the left shift by 8 followed by an unsigned shift by 56 leaves bits 55..48, and so
            // on.
            keyBytes[0] = (byte) (threadSalt >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (threadSalt << (i * 8) >>> 56);
                if (DriftingEntity.assertionsDisabled) {
                    throw null;
                }
            }
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(desKeySpec);
            // Each block is decrypted by its own doFinal with the same key and IV, so blocks are
            // independent of each other.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

            // Room for exactly seven entries; count advances once per decrypted block.
            String[] result = new String[7];
            int count = 0;
            String data = "";
            int limit = "".length();
            // Blocks are length-prefixed. The first is 16 chars, and after each block the char at
            // the next offset gives the next block's length, which the offset++ at the top of the
            // loop then skips.
            int blockSize = 16;
            int offset = -1;
            decrypt:
            while (true) {
                offset++;
                String block = data.substring(offset, offset + blockSize);
                int pass = -1;
                if (DriftingEntity.assertionsDisabled) {
                    throw null;
                }
                do {
                    // The block's chars become bytes one-to-one via ISO-8859-1, then are
                    // decrypted, decoded and interned.
                    String decrypted = decodeModifiedUtf8(cipher.doFinal(block.getBytes("ISO-8859-1"))).intern();
                    // pass starts at -1, so the first segment's blocks go through the default
                    // branch. When that segment is used up, the loop moves to a second segment and
                    // sets pass to 0, after which reaching the end leaves the outer loop.
                    switch (pass) {
                        case 0:
                            result[count++] = decrypted;
                            if ((offset += blockSize) < limit) {
                                blockSize = data.charAt(offset);
                                if (DriftingEntity.assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            break decrypt;
                        default:
                            result[count++] = decrypted;
                            if ((offset += blockSize) < limit) {
                                blockSize = data.charAt(offset);
                                if (DriftingEntity.assertionsDisabled) {
                                    throw null;
                                }
                                continue decrypt;
                            }
                            data = "";
                            limit = "".length();
                            blockSize = 16;
                            offset = -1;
                            break;
                    }
                    offset++;
                    block = data.substring(offset, offset + blockSize);
                    pass = 0;
                } while (!DriftingEntity.assertionsDisabled);
                throw null;
            }
            // The tables are published only after every block is read; decryptedStrings has the
            // same length so indexes line up.
            encryptedStrings = result;
            decryptedStrings = new String[7];
            if (DriftingEntity.assertionsDisabled) {
                throw null;
            }
        } catch (Throwable t) {
            // Checked exceptions pass through rethrow unchanged; the JVM then wraps any non-Error
            // thrown from a static initialiser in ExceptionInInitializerError.
            throw rethrow(t);
        }
    }

    /**
     * Decodes one-, two- and three-byte sequences in the style of Java's modified UTF-8. A char
     * array the size of the input is always large enough, because each char consumes at least one
     * byte.
     */
    private static String decodeModifiedUtf8(byte[] data) {
        int length = 0;
        char[] result = new char[data.length];

        for (int i = 0, limit = data.length; i < limit; i++) {
            int b = (data[i] & 255);

            // Bytes below 192 (0xC0) are copied as chars, including 0x80 to 0xBF, which are not
            // treated as continuation bytes here.
            if (b < 192) {
                result[length++] = (char) b;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (b < 224) {
                // Two-byte form: 0xC3 0xA9 gives (3 << 6) | 0x29 = 233, 'é'.
                char c = (char) ((b & 31) << 6);
                c |= (char) (data[++i] & 63);
                result[length++] = c;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < limit - 2) {
                char c = (char) ((b & 15) << 12);
                c |= (char) (data[++i] & 63) << 6;
                c |= (char) (data[++i] & 63);
                result[length++] = c;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }

        return new String(result, 0, length);
    }

    public static boolean assertionsDisabled;

    /**
     * Remaining ticks of push; each coal adds 3600 and updateVehicle takes one per call.
     */
    private int idleTicks;

    /**
     * Horizontal push vector. It is set from the player offset, normalised or scaled by the
     * movement hooks, and cleared when idleTicks runs out.
     */
    public double velocityX;

    public double velocityZ;


    /**
     * Divisor in moveAlongTrack's scaling: with 0.2, a magnitude of 0.4 doubles the push.
     */
    @Override
    protected double getMaxSpeed() {
        return 0.2D;
    }

    /**
     * With Flags.isShuffled() true and a push whose squared length exceeds 1.0E-4, the push is
     * normalised in place, horizontal motion is damped to 0.8 of itself, vertical motion is zeroed
     * and the unit push is added. Otherwise motion is damped by 0.98, with motionX and motionY
     * touched only when the flag is set. The parent's drag runs afterwards on the adjusted motion.
     */
    @Override
    protected void applyGroundDrag() {
        boolean shuffled = Flags.isShuffled();
        double magnitude = velocityX * velocityX + velocityZ * velocityZ;
        // The test is on the squared length: a push of (0.005, 0.005) gives 5.0E-5, below 1.0E-4,
        // so it takes the plain-damping branch.
        if (shuffled && magnitude > 1.0E-4D) {
            if (assertionsDisabled) {
                throw null;
            }
            magnitude = MathUtil.sqrt(magnitude);
            velocityX /= magnitude;
            velocityZ /= magnitude;
            // offX weights the added push; at 1.0 the normalised vector is added as is.
            double offX = 1.0D;
            motionX *= 0.800000011920929D;
            motionY *= 0.0D;
            motionZ *= 0.800000011920929D;
            motionX += velocityX * offX;
            motionZ += velocityZ * offX;
        } else {
            if (shuffled) {
                motionX *= 0.9800000190734863D;
                motionY *= 0.0D;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            motionZ *= 0.9800000190734863D;
        }

        super.applyGroundDrag();
    }

    /**
     * Runs the parent track movement first, then reshapes the push. With the flag, a weak push or
     * a nearly stationary cart (squared horizontal motion at most 0.001) leaves the push
     * untouched. A push that points against current motion, shown by a negative dot product, is
     * cleared.
     */
    @Override
    protected void moveAlongTrack(Vector32 blockPos, BindingState state) {
        boolean shuffled = Flags.isShuffled();
        super.moveAlongTrack(blockPos, state);
        double magnitude = velocityX * velocityX + velocityZ * velocityZ;
        if (shuffled) {
            if (!(magnitude > 1.0E-4D)) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            boolean moving = motionX * motionX + motionZ * motionZ > 0.001D;
            if (assertionsDisabled) {
                throw null;
            }
            if (!moving) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            // After this, magnitude holds the length rather than its square, so the scaling below
            // uses length / 0.2.
            magnitude = MathUtil.sqrt(magnitude);
            velocityX /= magnitude;
            velocityZ /= magnitude;
            double product = velocityX * motionX + velocityZ * motionZ;
            if (assertionsDisabled) {
                throw null;
            }
            if (product < 0.0D) {
                velocityX = 0.0D;
                velocityZ = 0.0D;
                return;
            }
        } else if (!(magnitude >= 1.0E-4D)) {
            // without the flag a weak push is cleared, then still scaled below
            velocityX = 0.0D;
            velocityZ = 0.0D;
            if (assertionsDisabled) {
                throw null;
            }
        }

        double maxSpeed = getMaxSpeed();
        if (assertionsDisabled) {
            throw null;
        }
        // ratio is magnitude over getMaxSpeed. Without the flag, magnitude is still the squared
        // length: a push of (0.3, 0.4) gives 0.25, ratio 1.25, and the push becomes (0.375, 0.5).
        double ratio = magnitude / maxSpeed;
        velocityX *= ratio;
        velocityZ *= ratio;
    }

    /**
     * The parent update runs first. Then one tick of fuel is spent, bit 0 of slot 16 is set to
     * whether ticks remain, and while that bit is set a smoke particle appears 0.8 above the cart
     * on about one call in four (nextInt(4) == 0).
     */
    @Override
    public void updateVehicle() {
        super.updateVehicle();
        if (this.idleTicks > 0) {
            this.idleTicks -= 1;
            if (assertionsDisabled) {
                throw null;
            }
        }

        // Checked after the decrement, so the push is cleared on the call that spends the last
        // tick, and again on every call while idleTicks is zero or below.
        if (this.idleTicks <= 0) {
            this.velocityZ = 0.0D;
            this.velocityX = 0.0D;
            if (assertionsDisabled) {
                throw null;
            }
        }

        boolean drifting = this.idleTicks > 0;
        if (drifting && assertionsDisabled) {
            throw null;
        }
        this.setDataFlags(drifting);

        if (this.isDataFlagSet() && this.random.nextInt(4) == 0) {
            if (assertionsDisabled) {
                throw null;
            }
            this.world.spawnParticle(ParticleType.SMOKE, this.posX, this.posY + 0.8D, this.posZ, 0.0D, 0.0D, 0.0D, new int[0]);
            if (assertionsDisabled) {
                throw null;
            }
        }
    }

    /**
     * True when bit 0 of the byte in slot 16 is set; other bits are ignored.
     */
    protected boolean isDataFlagSet() {
        if ((this.dataWatcher.getByte(16) & 1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets or clears only bit 0 of slot 16: OR with 1 sets it, and AND with -2 (every bit but the
     * lowest) clears it, so 0b0111 becomes 0b0110.
     */
    protected void setDataFlags(boolean flag) {
        if (flag) {
            this.dataWatcher.setValue(16, Byte.valueOf((byte) (this.dataWatcher.getByte(16) | 1)));
            if (assertionsDisabled) {
                throw null;
            }
            return;
        }
        this.dataWatcher.setValue(16, Byte.valueOf((byte) (this.dataWatcher.getByte(16) & -2)));
    }

    /**
     * Saves the push as two doubles and the tick count as a short, under names from decryptSite3,
     * 4 and 5. The cast keeps only the low 16 bits, so 43200 ticks (twelve coal) is written as
     * -22336.
     */
    @Override
    protected void writeNbt(CompoundTag tag) {
        long key = cipherKey ^ (0x790b90a83d8c2160L ^ 0x790bc44b81fd948aL);
        super.writeNbt(tag);
        tag.setDouble(decryptSite3(32247, 0x9298623a0b6ec2b0L ^ 0x8a0648d825ee34ffL ^ key), this.velocityX);
        tag.setDouble(decryptSite4(536, 0xe3692fff28bc62ebL ^ 0xc92f8c3ceebdeb4dL ^ key), this.velocityZ);
        tag.setShort(decryptSite5(8764, 0x48a98ac5785af29dL ^ 0x55b65f78982e5b18L ^ key), (short) this.idleTicks);
    }

    /**
     * Restores the fields after the parent's data, using names from decryptSite0, 1 and 2. A
     * negative short read into idleTicks makes updateVehicle clear the push on its next call.
     */
    @Override
    protected void readNbt(CompoundTag tag) {
        long key = cipherKey ^ (0xbea6f1332865666eL ^ 0xbea6b27b4ff56911L);
        super.readNbt(tag);
        this.velocityX = tag.getDouble(decryptSite0(19422, 0x4995d2b5ca384546L ^ 0x1683d504c16abfb2L ^ key));
        this.velocityZ = tag.getDouble(decryptSite1(507, 0xc147efbd992fbcbL ^ 0x93c19b9a0dc4b1fL ^ key));
        this.idleTicks = tag.getShort(decryptSite2(24433, 0x206331c13d97675dL ^ 0x503d4e781a5a0902L ^ key));
    }

    @Override
    public DriveState getDriveState() {
        return DriveState.POWERED;
    }


    /**
     * Shows a lit furnace while bit 0 of slot 16 is set and an unlit one otherwise, both with
     * FACING set to NORTH.
     */
    @Override
    public BindingState getDefaultBlock() {
        Block block;
        if (this.isDataFlagSet()) {
            block = Blocks.litFurnace;
            if (assertionsDisabled) {
                throw null;
            }
        } else {
            block = Blocks.furnace;
        }

        return block.getDefaultState().withValue(RedstoneComparatorBlock.FACING, Direction2.NORTH);
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to T is erased, so any Throwable, checked or not, propagates unchanged; callers
        // write throw rethrow(t) so the compiler sees the path end.
        throw (T) t;
    }

    // Decrypts one entry of the string table with a per-thread cipher.
    private static String decryptString(int index, long key) {
        try {
            // The caller's index is unmasked with the low 15 bits of its key and a fixed constant;
            // the result must land in 0..6, or the array access throws.
            int i = index ^ (int) (key & 0x7FFFL) ^ 25354;
            // Only the first call per slot decrypts; later calls return the cached plaintext.
            if (decryptedStrings[i] == null) {
                Object[] stuff;
                try {
                    // The cipher objects are reused per thread, but they are re-initialised with
                    // this call's key every time.
                    Long threadId = Thread.currentThread().getId();
                    stuff = decryptCache.get(threadId);

                    if (stuff == null) {
                        stuff = new Object[3];
                        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
                        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
                        stuff[0] = cipher;
                        stuff[1] = secretKeyFactory;
                        stuff[2] = iv;
                        decryptCache.put(threadId, stuff);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/qU", e);
                }
                if (assertionsDisabled) {
                    throw null;
                }

                Cipher cipher = (Cipher) stuff[0];
                SecretKeyFactory secretKeyFactory = (SecretKeyFactory) stuff[1];
                IvParameterSpec iv = (IvParameterSpec) stuff[2];

                // Same big-endian split of the long into eight key bytes as in the static
                // initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i1 = 1; i1 < 8; ++i1) {
                    keyBytes[i1] = (byte) (key << (i1 * 8) >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
                // Entries from the static step hold byte values as chars, so ISO-8859-1 recovers
                // them exactly.
                byte[] bytes = encryptedStrings[i].getBytes("ISO-8859-1");
                decryptedStrings[i] = decodeModifiedUtf8(cipher.doFinal(bytes));
            }
            return decryptedStrings[i];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Links cell 0 once: bootstrapHandle0 is invoked through CallSiteLinker.site to build a call
     * site of type (int, long) String. A LinkageError is stored instead, so later calls rethrow it
     * rather than retry. invokeExact needs the argument and cast types to match that type exactly.
     */
    private static String decryptSite0(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }

        try {
            return (java.lang.String) (((java.lang.invoke.CallSite) (linked.get())).getTarget()).invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Same scheme as decryptSite0 but with cell 2. Each decryptSite method owns a distinct cell
     * (0, 2, 3, 4, 5, 6, 8), so each keeps its own site and constant.
     */
    private static String decryptSite1(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }

        try {
            return (java.lang.String) (((java.lang.invoke.CallSite) (linked.get())).getTarget()).invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 3; readNbt uses it for the tick-count name.
     */
    private static String decryptSite2(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }

        try {
            return (java.lang.String) (((java.lang.invoke.CallSite) (linked.get())).getTarget()).invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 4; writeNbt uses it for the first double's name.
     */
    private static String decryptSite3(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }

        try {
            return (java.lang.String) (((java.lang.invoke.CallSite) (linked.get())).getTarget()).invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 5; writeNbt uses it for the second double's name.
     */
    private static String decryptSite4(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }

        try {
            return (java.lang.String) (((java.lang.invoke.CallSite) (linked.get())).getTarget()).invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 6; writeNbt uses it for the tick-count name.
     */
    private static String decryptSite5(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }

        try {
            return (java.lang.String) (((java.lang.invoke.CallSite) (linked.get())).getTarget()).invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 8; onInteract uses it for the game-rule name.
     */
    private static String decryptSite6(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }

        try {
            return (java.lang.String) (((java.lang.invoke.CallSite) (linked.get())).getTarget()).invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to a static method of this class with type (Lookup, String,
     * MethodType) CallSite, the shape of bootstrapSite. A failed lookup is turned into a
     * LinkageError by failure and cached as well.
     */
    private static MethodHandle bootstrapHandle0() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(DriftingEntity.class, "", bootstrapType0()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }

        return (java.lang.invoke.MethodHandle) (linked.get());
    }

    private static java.lang.invoke.MethodType bootstrapType0() {
        java.lang.Class<?>[] parameters = new java.lang.Class[3];
        parameters[0] = java.lang.invoke.MethodHandles.Lookup.class;
        parameters[1] = java.lang.String.class;
        parameters[2] = java.lang.invoke.MethodType.class;
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    /**
     * The type every string call site exposes: (int, long) returning String.
     */
    private static java.lang.invoke.MethodType bootstrapType1() {
        java.lang.Class<?>[] parameters = new java.lang.Class[2];
        parameters[0] = java.lang.Integer.TYPE;
        parameters[1] = java.lang.Long.TYPE;
        return java.lang.invoke.MethodType.methodType(java.lang.String.class, parameters);
    }

    /**
     * Cell 7 caches the handle that bootstrapSite binds; its type matches bootstrapConstant's
     * signature.
     */
    private static MethodHandle bootstrapHandle1() {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, MethodHandles.lookup().findStatic(DriftingEntity.class, "", bootstrapType2()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(7, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }

        return (java.lang.invoke.MethodHandle) (linked.get());
    }

    private static java.lang.invoke.MethodType bootstrapType2() {
        java.lang.Class<?>[] parameters = new java.lang.Class[4];
        parameters[0] = java.lang.invoke.MethodHandles.Lookup.class;
        parameters[1] = java.lang.invoke.MutableCallSite.class;
        parameters[2] = java.lang.String.class;
        parameters[3] = java.lang.Object[].class;
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
    }

    // Links a string call site to bootstrapConstant with the lookup, site and name bound in front.
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers the site's two arguments into an Object[], and the three
            // inserted values fill the leading parameters. explicitCastArguments then boxes the
            // int and long and casts the Object result to String, so the target has exactly the
            // site's type.
            MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException("flashy/qU" + " : " + name + " : " + type.toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    // Decrypts the string once, then rebinds the call site to a constant.
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args holds the boxed int and long from the first call through the site.
        int index = (int) args[0];
        long key = (long) args[1];
        String value = decryptString(index, key);
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class<?>[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        // From here on the site ignores both arguments and returns value, so later calls skip
        // decryption and get the same string whatever index and key they pass.
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        return value;
    }

    /**
     * Write-once cells that hold either a linked value or the LinkageError raised while linking
     * it; every decryptSite and bootstrapHandle method shares them.
     */
    private static final class CallSiteLinker {
        /**
         * Nine slots, indexed 0 to 8; each linker method uses a fixed one.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first record stored. A thread that loses the race gets the
         * winner's record back, so all threads see the same site or error.
         */
        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            CallSiteLinker record = new CallSiteLinker(value, error);
            cells.compareAndSet(cell, null, record);
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on each call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes a bootstrap handle with (lookup, name, type) and checks that the result is a
         * CallSite whose target type equals args[2]. A failed check or any other non-Error is
         * wrapped in BootstrapMethodError; Errors propagate unchanged.
         */
        static Object site(MethodHandle method, Object... args) {
            try {
                Object it = method.invokeWithArguments(args);
                if (!(it instanceof CallSite))
                    throw new ClassCastException();

                if (!((CallSite) it).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();

                return it;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires at least two parameters with Lookup first, invokes the handle, and passes the
         * result through an identity handle for the class in args[2], which casts it to that
         * class.
         */
        static Object constant(MethodHandle method, Object... args) {
            try {
                MethodType type = method.type();

                if (type.parameterCount() < 2 || type.parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();

                return MethodHandles.identity((Class<?>) args[2]).invoke(method.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError: IllegalAccessException to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError. A cause that is
         * already a LinkageError is returned as is; otherwise the new error's cause is the
         * original cause, or the exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException reflective) {
            LinkageError error;
            if (reflective.getCause() instanceof LinkageError)
                error = (LinkageError) reflective.getCause();
            else {
                error = new IncompatibleClassChangeError(reflective.getMessage());

                if (reflective instanceof IllegalAccessException)
                    error = new IllegalAccessError(reflective.getMessage());
                if (reflective instanceof NoSuchMethodException)
                    error = new NoSuchMethodError(reflective.getMessage());
                if (reflective instanceof NoSuchFieldException)
                    error = new NoSuchFieldError(reflective.getMessage());

                error.initCause(reflective.getCause() != null ? reflective.getCause() : reflective);
            }

            return error;
        }

        /**
         * Same erased-cast throw as rethrow; it lets invokeExact's Throwable reach callers without
         * a declared checked exception.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
