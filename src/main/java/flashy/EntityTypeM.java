/*
 * Models a block falling as an entity: it carries a block state, sinks under gravity each tick,
 * and on landing sets its block into the world, drops it as an item, or just disappears, while
 * spawnEffects hurts the entities it lands on. Every text key it uses for saved data, crash report
 * details and game rules is kept encrypted and fetched through a siteString method. That method
 * links a call site once through LinkageCells and bootstrapCallSite, then returns text that
 * decryptString produces from the names table. The static initializer must have filled names and
 * allocated stringTable before any such call, and readNbt and writeNbt handle the same set of
 * fields.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public
class
EntityTypeM extends Entity
{
    /**
     * Cache of decrypted text, indexed by the slot that decryptString computes; each slot stays
     * null until its first request and then keeps the decoded string for every later call.
     */
    private static final String[] stringTable;
    /**
     * When true, and the game rule named by the decrypted key is on, the entity drops its block as
     * an item where it cannot place it or where it has fallen too long; stored in and read back
     * from saved data.
     */
    public boolean canSpawn;
    /**
     * Static flag tested before each throw null in this class; while it is false those branches
     * never run and the method goes on normally.
     */
    public static boolean assertionsDisabled;
    /**
     * Class-wide base key computed once from KeySource with this class as input; each method xors
     * it with its own constant, and that local key travels with every string id to decryptString.
     */
    private static final long cipherKey = KeySource.create(0xc2d8802b741476faL ^ 0x36561232cbca5fabL,
            0x53c46fc308eaed94L ^ 0x59254e4cea51c177L, MethodHandles.lookup().lookupClass())
            .derive(0x57f75f856f17203fL ^ 0x57f76b6ce50c9f94L);
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so
     * decryptString never shares one Cipher object between threads.
     */
    private static final Map argCache = new HashMap<>((int) ((long) 2111716243 ^ 2111716254));
    /**
     * Block state the entity carries; it is what gets placed on landing, what readNbt rebuilds
     * from a name or id plus meta, and what spawnEffects may advance in age.
     */
    private BindingState state;
    /**
     * Upper bound on the damage each entity takes in spawnEffects, applied through Math.min; saved
     * and loaded with the other hurt settings.
     */
    private int ticks;
    /**
     * Damage per block of fall distance used in spawnEffects; 2.0 by default, overwritten by
     * readNbt when the hurt settings key is present.
     */
    private float speed;
    /**
     * Set by spawnEffects when the age value would pass its limit; once true, landing removes the
     * entity without placing the block or dropping an item.
     */
    private boolean finished;
    /**
     * Optional compound copied into the block entity's data when a chest block is placed on
     * landing; null means nothing is copied and writeNbt skips the key.
     */
    public CompoundTag tags;
    /**
     * Encrypted string entries decoded in the static initializer, one per slot; decryptString
     * decrypts an entry the first time its slot is requested.
     */
    private static final String[] names;
    /**
     * Enables fall damage in spawnEffects; readNbt sets it from saved data, or to true for an
     * anvil when no hurt settings were saved.
     */
    private boolean visible;
    /**
     * Ticks lived, advanced once per tickMovement call; the tick where it was zero clears the
     * source block, and large values end the fall with a drop or removal.
     */
    public int counter;
    
    // Decrypts the packed string table that the call sites below read from.
    static {
        try {
            // Local key for this initializer, derived from the class key with its own constant, so
            // it differs from the keys other methods pass along.
            final long key = EntityTypeM.cipherKey ^ (0x44a7247fc7055f6fL ^ 0x44a71b6d42659283L);
            final Cipher decryptor;
            // A single cipher instance decrypts every chunk in the loop below; it is initialised
            // once and reused for each doFinal call.
            final Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Cipher mode passed to init below; decryptString passes its own mode value when it
            // sets up each thread's cipher.
            final int mode = (int) ((long) -1639508499 ^ -1639508497);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key bytes are built from the 64-bit local key; DESKeySpec reads the first eight
            // bytes of this array.
            final byte[] keyBytes = new byte[(int) ((long) 377369585 ^ 377369593)];
            // The first key byte comes straight from an unsigned right shift of the local key,
            // while later bytes come from the loop.
            keyBytes[(int) ((long) -1358595596 ^ -1358595596)] = (byte) (int) (key >>> (int) ((long) 327615298 ^ 327615354));
            int index = (int) ((long) -724700526 ^ -724700525);
            // Each step shifts the key left by an amount that grows with the index before the
            // right shift, so each step takes a different byte of the long.
            while (index < (int) ((long) -734223220 ^ -734223228)) {
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) -806438005 ^ -806438013)
                        >>> (int) ((long) 1939898019 ^ 1939898011));
                ++index;
                // Guarded throw: only runs when the static flag is set, which leaves the loop and
                // the initializer with a NullPointerException.
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
            }
            // Key and IV are set up the same way decryptString does it, which keeps the lazy
            // per-slot decryption in step with the table built here.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 2077781714 ^ 2077781722)]));
            // Collects the decrypted entries in order; count is the next free index and grows by
            // one per chunk.
            final String[] decoded = new String[(int) ((long) 153414213 ^ 153414226)];
            int count = (int) ((long) 238500338 ^ 238500338);
            // Data holds length-prefixed chunks: each chunk is followed by one char whose value
            // gives the length of the next chunk.
            String data = "";
            int length = ""
                    .length();
            // Length of the first chunk in the current segment; later lengths are read from the
            // char that follows each chunk.
            int chunkLength = (int) ((long) 612435557 ^ 612435533);
            // Offset starts one before the first chunk because the loop increments it before each
            // substring.
            int offset = (int) ((long) 1682647462 ^ -1682647463);
        decode:
            while (true) {
                ++offset;
                // Cuts out the next encrypted chunk, chunkLength chars long, starting just after
                // the length char.
                String chunk = data.substring(offset, offset + chunkLength);
                // Pass picks the switch branch: any nonzero value for the first data segment, zero
                // for the final segment, whose end stops the decode loop.
                int pass = (int) ((long) -1851428906 ^ 1851428905);
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
                do {
                    // The chunk's chars go back to bytes through ISO-8859-1, which maps chars 0 to
                    // 255 one to one, then get decrypted, decoded by decodeBytes and interned.
                    final String value = decodeBytes(decryptor.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (pass) {
                        case 0:
                            decoded[count++] = value;
                            // Skipping past the chunk lands on its trailing length char; while
                            // that is still inside the segment it becomes the next chunk length.
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (EntityTypeM.assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // Final segment done: the collected entries become names, and
                            // stringTable is allocated empty so decryptString can fill it slot by
                            // slot.
                            names = decoded;
                            stringTable = new String[(int) ((long) -1934961030 ^ -1934961043)];
                            if (EntityTypeM.assertionsDisabled) {
                                throw null;
                            }
                            // Leaves both the do-while and the outer loop, which ends the
                            // initializer normally.
                            break decode;
                        default:
                            decoded[count++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (EntityTypeM.assertionsDisabled) {
                                    throw null;
                                }
                                // More chunks remain in this segment, so the outer loop runs again
                                // from its increment of offset.
                                continue decode;
                            }
                            // First segment exhausted: data, length, chunk length and offset are
                            // reset to read the second segment with the same chunk format.
                            data = "";
                            length = ""
                                    .length();
                            chunkLength = (int) ((long) 26462360 ^ 26462344);
                            offset = (int) ((long) -2114645371 ^ 2114645370);
                            break;
                    }
                    // The do-while repeats without returning to the outer loop's head, so the
                    // increment and substring are repeated here.
                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    // Zero sends the next chunk to case 0, so the end of this second segment ends
                    // decoding.
                    pass = (int) ((long) 1504312306 ^ 1504312306);
                } while (!EntityTypeM.assertionsDisabled);
                throw null;
            }
        }
        catch (Throwable thrown) {
            // Rethrows the original throwable unchanged; any non-Error then makes class
            // initialization fail with ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }
    
    public World getWorld() {
        return this.world;
    }
    
    // Decodes UTF-8 style encoded bytes into a string.
    private static String decodeBytes(final byte[] bytes) {
        // Number of chars written so far; it can stay below the byte count because a multi-byte
        // sequence yields only one char.
        int count = (int) ((long) -798191302 ^ -798191302);
        final int length;
        // The char buffer is as long as the input, the most chars the input could ever produce.
        final char[] chars = new char[length = bytes.length];
        int index = (int) ((long) 1033924235 ^ 1033924235);
        while (index < length) {
            final int value;
            // The byte is masked to its unsigned value; below the first threshold it is a
            // single-byte char and is copied as is.
            if ((value = (int) ((long) 1888419093 ^ 1888419306) & bytes[index]) < (int) ((long) 1020704945 ^ 1020704881)) {
                chars[count++] = (char) value;
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
            }
            else if (value < (int) ((long) 1264209405 ^ 1264209181)) {
                // Two-byte form: the lead byte's low bits move up and are joined with the low bits
                // of the following byte, which index now points at.
                final char high = (char) ((char) (value & (int) ((long) 515980900 ^ 515980923))
                        << (int) ((long) 1706581494 ^ 1706581488));
                ++index;
                chars[count++] = (char) (high | (char) (bytes[index] & (int) ((long) -1139143626 ^ -1139143671)));
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
            }
            else if (index < length - (int) ((long) 374388303 ^ 374388301)) {
                final char high = (char) ((char) (value & (int) ((long) 1671234766 ^ 1671234753))
                        << (int) ((long) -11211536 ^ -11211524));
                ++index;
                // The second byte's low bits fill the middle of the char, and the third byte's low
                // bits finish it below.
                final char middle = (char) (high
                        | (char) (bytes[index] & (int) ((long) 228220721 ^ 228220686)) << (int) ((long) 752201279 ^ 752201273));
                ++index;
                chars[count++] = (char) (middle | (char) (bytes[index] & (int) ((long) 997950341 ^ 997950394)));
            }
            // Steps past the last byte read by whichever branch ran, so each sequence is consumed
            // exactly once.
            ++index;
            if (EntityTypeM.assertionsDisabled) {
                throw null;
            }
        }
        // Only the first count chars are used, which trims the unused tail of the buffer.
        return new String(chars, (int) ((long) 848002946 ^ 848002946), count);
    }
    
    /**
     * Spawns the entity at an exact position with the given block state, as opposed to the
     * world-only constructor used before readNbt.
     */
    public EntityTypeM(final World world, final double x, final double y, final double z, final BindingState state) {
        super(world);
        // The constant is compared with zero, so canSpawn starts true or false according to it;
        // readNbt may overwrite it later.
        this.canSpawn = ((int) ((long) 2032156099 ^ 2032156098) != 0);
        this.ticks = (int) ((long) -1057038249 ^ -1057038209);
        this.speed = 2.0f;
        this.state = state;
        this.blocksPlacement = ((int) ((long) -2143535436 ^ -2143535435) != 0);
        // Sized just under one block, so the entity fits through one-block gaps while falling.
        this.setSize(0.98f, 0.98f);
        this.setPosition(x, y, z);
        // Velocity starts at zero, so the first tick only applies gravity to it.
        this.velocityX = 0.0;
        this.velocityY = 0.0;
        this.velocityZ = 0.0;
        // Previous position matches the current one, so the first frame does not interpolate from
        // an old location.
        this.prevX = x;
        this.prevY = y;
        this.prevZ = z;
    }
    
    /**
     * Builds a call site of the requested type whose target gathers all call arguments into an
     * Object array and hands them to the handle from bootstrapHandle0, preceded by the lookup, the
     * site itself and the name.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // The collector packs as many trailing arguments as the call site type declares, which
            // for the siteString sites are the int id and the long key.
            final MethodHandle asCollector = bootstrapHandle0().asCollector(Object[].class, methodType.parameterCount());
            // Holds the three leading arguments bound into the handle ahead of the collected
            // argument array.
            final Object[] array = new Object[(int) ((long) 791916380 ^ 791916383)];
            array[(int) ((long) 2024264440 ^ 2024264440)] = lookup;
            array[(int) ((long) 1176104493 ^ 1176104492)] = mutableCallSite;
            array[(int) ((long) -1450165591 ^ -1450165589)] = s;
            // insertArguments binds the three values at position zero, and explicitCastArguments
            // adapts the Object return to the site's declared type, such as String.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(asCollector,
                    (int) ((long) 1759177225 ^ 1759177225), array), methodType));
        }
        catch (Exception ex) {
            // Any linkage failure surfaces as a RuntimeException naming the site's name and type,
            // wrapping the original cause.
            throw new RuntimeException("flashy/qM" + " : " + s + " : " + methodType.toString(), ex);
        }
        if (EntityTypeM.assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }
    
    @Override
    protected void readNbt(final CompoundTag compoundTag) {
        // Local key for this method; each siteString call below passes its id together with a
        // constant xored with this key.
        final long key = EntityTypeM.cipherKey ^ (0x2994a4dc54750d0L ^ 0x2994e1ff8534b83L);
        // Meta is read first and masked because stored bytes are signed; it is applied to
        // whichever block the branches below resolve.
        final int meta = compoundTag.getByte(siteString0((int) ((long) -218795856 ^ -218799549), 0x524a259942a417d8L ^ 0x160e6a0df98c595dL ^ key))
                & (int) ((long) -2090174822 ^ -2090174875);
        try {
            // The block is looked up by registry name when the string entry exists, which is the
            // form writeNbt saves.
            if (compoundTag.hasKey(siteString1((int) ((long) -870594386 ^ -870591355), 0x212d05381bb25435L ^ 0x7263ff8e39bd1467L ^ key),
                    (int) ((long) -1209385654 ^ -1209385662))) {
                this.state = Block.byName(compoundTag.getString(siteString2((int) ((long) 317553299 ^ 317548216),
                        0x77d6a3aa732d22a7L ^ 0x2498591c512262f5L ^ key))).getStateFromMeta(meta);
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
            }
            else if (compoundTag.hasKey(siteString3((int) ((long) -718643638 ^ -718635998), 0xd93b61de866c8761L ^ 0xb801b86aa62d7973L ^ key),
                    (int) ((long) -744875384 ^ -744875285))) {
                this.state = Block.byId(compoundTag.getInt(siteString4((int) ((long) 1988713984 ^ 1988708881),
                        0x2f372ab892abe190L ^ 0xfc8f6c49f9ea9e8L ^ key))).getStateFromMeta(meta);
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
            }
            else {
                // The byte id is masked so values above 127 read back as positive ids rather than
                // negative ones.
                this.state = Block.byId(compoundTag.getByte(siteString5((int) ((long) 1079713772 ^ 1079724124), 0xa979875fc2d53bd4L ^ 0xa6ce7f9a16b63010L ^ key))
                        & (int) ((long) -246744639 ^ -246744770)).getStateFromMeta(meta);
            }
        }
        catch (GameException ex) {
            // rethrowChecked hands back the same exception, so it propagates unchanged out of
            // readNbt.
            throw rethrowChecked(ex);
        }
        // counter is restored as an unsigned byte, matching writeNbt's cast of counter to byte.
        this.counter = compoundTag.getByte(siteString6((int) ((long) 142446967 ^ 142443364), 0xb98852c11029d446L ^ 0xda2b8844076b1a2bL ^ key))
                & (int) ((long) 32514625 ^ 32514750);
        // The block of the state just loaded is taken here, before the fallback at the end can
        // replace it, so the anvil check sees the saved block.
        final Block block = this.state.getType();
        try {
            // When the hurt settings entry exists, visible, speed and ticks are all read from
            // saved data together.
            if (compoundTag.hasKey(siteString7((int) ((long) -20972739 ^ -20986915), 0x3de4b2d843f48f78L ^ 0x57341ff55c02ebe0L ^ key),
                    (int) ((long) 1986620430 ^ 1986620525))) {
                this.visible = compoundTag.getBoolean(siteString8((int) ((long) 593999752 ^ 593989480), 0x87919f91d0851374L ^ 0xed4132bccf7377ecL ^ key));
                this.speed = compoundTag.getFloat(siteString9((int) ((long) 1952100177 ^ 1952106156), 0x7c5714d23acf01cfL ^ 0x190a6fe2e7db445L ^ key));
                this.ticks = compoundTag.getInt(siteString10((int) ((long) -115328088 ^ -115327646),
                        0xaf6b2c5b729b71feL ^ 0xde2e5c9fb9fdab41L ^ key));
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
            }
            else if (block == Blocks.ANVIL) {
                this.visible = ((int) ((long) 978178688 ^ 978178689) != 0);
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
            }
        }
        catch (GameException ex) {
            throw rethrowChecked(ex);
        }
        try {
            // canSpawn is changed only when its entry exists, otherwise the constructor's value
            // stays.
            if (compoundTag.hasKey(siteString11((int) ((long) 806330321 ^ 806342475), 0xbb569a31a13f0030L ^ 0xf052c9c1601d8cd5L ^ key),
                    (int) ((long) 1977974707 ^ 1977974736))) {
                this.canSpawn = compoundTag.getBoolean(siteString12((int) ((long) -26862793 ^ -26850387), 0x6b7f716adeb230ebL ^ 0x207b229a1f90bc0eL ^ key));
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
            }
        }
        catch (GameException ex) {
            throw rethrowChecked(ex);
        }
        try {
            // tags is read only when its compound entry exists, so loading data without it leaves
            // tags as it was.
            if (compoundTag.hasKey(siteString13((int) ((long) 847637327 ^ 847612715), 0x4efe47c93ca456ccL ^ 0x72d3898bdea3eac5L ^ key),
                    (int) ((long) 1760699578 ^ 1760699568))) {
                this.tags = compoundTag.getCompound(siteString14((int) ((long) -1933696637 ^ -1933688345), 0xf3b57d71218e05ebL ^ 0xcf98b333c389b9e2L ^ key));
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
            }
        }
        catch (GameException ex) {
            throw rethrowChecked(ex);
        }
        // A missing block or one whose material is STATE_17 is replaced by the FALLBACK block's
        // default state, after all other fields have been read.
        if (block == null || block.getMaterial() == BlockState2.STATE_17) {
            if (EntityTypeM.assertionsDisabled) {
                throw null;
            }
            try {
                this.state = Blocks.FALLBACK.getDefaultState();
            }
            catch (GameException ex2) {
                throw rethrowChecked(ex2);
            }
            if (EntityTypeM.assertionsDisabled) {
                throw null;
            }
        }
    }
    
    /**
     * Reports whether the entity still takes part in ticking: false once it is dead, true
     * otherwise.
     */
    @Override
    public boolean canTick() {
        final long key = EntityTypeM.cipherKey ^ (0x5815bd001f024e28L ^ 0x5815bf6c83c0feccL);
        int result;
        try {
            if (this.dead) {
                // A number xored with itself is zero, so this branch returns false.
                result = (int) ((long) 568440793 ^ 568440793);
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
                return result != 0;
            }
        }
        catch (GameException ex) {
            throw rethrowChecked(ex);
        }
        // The two constants differ, so the xor is nonzero and a living entity returns true.
        result = (int) ((long) -277442522 ^ -277442521);
        return result != 0;
    }
    
    /**
     * Never pushable: the xor of a number with itself is zero, so this always returns false.
     */
    @Override
    public boolean isPushable() {
        return (int) ((long) -385593080 ^ -385593080) != 0;
    }
    
    /**
     * Adds the carried block's id and meta as crash report details after the base entity details;
     * nothing is added when state is null.
     */
    @Override
    public void writeSync(final CrashCategory crashReportCategory) {
        final long key = EntityTypeM.cipherKey ^ (0x9811bbb156da09c2L ^ 0x9811b33a3353825bL);
        super.writeSync(crashReportCategory);
        if (this.state != null) {
            final Block block = this.state.getType();
            crashReportCategory.addDetail(siteString15((int) ((long) 1710033658 ^ 1710037679), 0x54b7b2fa25516e46L ^ 0x27cc588a0d5632a5L ^ key),
                    Integer.valueOf(Block.getId(block)));
            crashReportCategory.addDetail(siteString16((int) ((long) -1864072685 ^ -1864069525), 0xbab207981094c2d6L ^ 0xe8d91dd3b963021fL ^ key),
                    Integer.valueOf(block.getMeta(this.state)));
        }
    }
    
    @Override
    public void tickMovement() {
        // Per-tick movement; when Flags.isActive() returns false the method only advances counter
        // and returns.
        final long key = EntityTypeM.cipherKey ^ (0xb422e702dcf79bfeL ^ 0xb422af3ffe04054fL);
        final boolean active = Flags.isActive();
        final Block block = this.state.getType();
        if (active) {
            // A block whose material is STATE_17 cannot fall, so the entity removes itself at
            // once.
            if (block.getMaterial() == BlockState2.STATE_17) {
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
                this.remove();
                return;
            }
            // Saving the position before moving lets rendering interpolate between the last and
            // the new position.
            this.prevX = this.posX;
            this.prevY = this.posY;
            this.prevZ = this.posZ;
            if (EntityTypeM.assertionsDisabled) {
                throw null;
            }
        }
        int result;
        // counter is advanced here while result keeps its old value, so result is zero only on the
        // entity's first tick.
        this.counter = (result = this.counter) + (int) ((long) -1074593718 ^ -1074593717);
        if (active) {
            if (result == 0) {
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
                final Vector32 start = new Vector32(this);
                // First tick: the source block at the entity's own position is cleared to air, so
                // the block is not left in place and copied.
                if (this.world.getBlockState(start).getType() == block) {
                    if (EntityTypeM.assertionsDisabled) {
                        throw null;
                    }
                    this.world.setBlockToAir(start);
                }
                else if (!this.world.isClient) {
                    if (EntityTypeM.assertionsDisabled) {
                        throw null;
                    }
                    this.remove();
                    return;
                }
            }
            // Gravity pulls 0.04 per tick, then move applies the velocity and every axis keeps
            // 0.98 of its speed as drag.
            this.velocityY -= 0.03999999910593033;
            this.move(this.velocityX, this.velocityY, this.velocityZ);
            this.velocityX *= 0.9800000190734863;
            this.velocityY *= 0.9800000190734863;
            this.velocityZ *= 0.9800000190734863;
            // result is reused as a side flag: one on the client, zero on the server, so the
            // landing and timeout logic below runs only on the server.
            result = this.world.isClient ? 1 : 0;
        }
        if (result == 0) {
            // Block position of the entity after this tick's move; it is where a landed block gets
            // placed.
            final Vector32 pos = new Vector32(this);
            if (!active) {
                return;
            }
            if (this.onGround) {
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
                // On the ground horizontal speed drops to 0.7 and vertical speed reverses at half
                // strength.
                this.velocityX *= 0.699999988079071;
                this.velocityZ *= 0.699999988079071;
                this.velocityY *= -0.5;
                // Over a MOVING_BLOCK the entity returns without being removed and tries again on
                // a later tick.
                if (this.world.getBlockState(pos).getType() == Blocks.MOVING_BLOCK) {
                    return;
                }
                // Removal comes before placement, so the entity is gone whether the block gets
                // placed, dropped or lost.
                this.remove();
                // A finished entity vanishes on landing with neither a placed block nor an item.
                if (this.finished) {
                    return;
                }
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
                // Placement needs canPlace to allow the block at pos facing up, Config.canFlowInto
                // to be false for the block below, and setBlockState to succeed, in that order.
                if (this.world.canPlace(block, pos, (int) ((long) 1275939151 ^ 1275939150) != 0, Direction2.UP, null, null)
                        && !Config.canFlowInto(this.world, pos.down())
                        && this.world.setBlockState(pos, this.state, (int) ((long) 689905806 ^ 689905805))) {
                    // Blocks of type Config are told through onFlowEnd that their fall has ended
                    // at pos.
                    if (block instanceof Config) {
                        ((Config) block).onFlowEnd(this.world, pos);
                    }
                    // Saved tags are merged only into chest blocks; any other placed block, or no
                    // tags, ends here.
                    if (this.tags == null || !(block instanceof ChestBlock)) {
                        return;
                    }
                    if (EntityTypeM.assertionsDisabled) {
                        throw null;
                    }
                    final TileEntity blockEntity = this.world.getBlockEntity(pos);
                    if (blockEntity != null) {
                        // The block entity's current data is written out, the saved entries are
                        // laid over it, and it is read back in, so entries that tags lacks keep
                        // their values.
                        final CompoundTag data = new CompoundTag();
                        blockEntity.writeToNBT(data);
                        final Iterator iterator = this.tags.getKeys().iterator();
                        while (iterator.hasNext()) {
                            final String name = (String) iterator.next();
                            final Value entry = this.tags.get(name);
                            if (!name.equals("") && !name.equals("") && !name.equals("")) {
                                // Each entry is copied, so the block entity never shares tag
                                // objects with this entity's tags.
                                data.setTag(name, entry.copy());
                            }
                        }
                        // Reloading the merged data and marking the block entity dirty makes the
                        // world save the change.
                        blockEntity.readFromNBT(data);
                        blockEntity.markDirty();
                    }
                    return;
                }
                // Placement failed: with canSpawn and the named game rule on, the block drops as
                // an item with its drop meta; otherwise it is lost.
                if (this.canSpawn && this.world.getGameRules().getBoolean(siteString17((int) ((long) -132581818 ^ -132584242),
                        0x2ff37dbdee42a279L ^ 0x53109e22003616eL ^ key))) {
                    this.dropItem(new ItemStack2(block, (int) ((long) -1660142700 ^ -1660142699), block.getDropMeta(this.state)), 0.0f);
                }
                return;
            }
            // In the air, result now holds the updated counter for the timeout test.
            result = this.counter;
            // The fall ends when counter passes one limit on the server with the block row outside
            // a height range, or passes a second limit anywhere.
            if (result > (int) ((long) 1643390817 ^ 1643390725) && !this.world.isClient
                    && (pos.getY() < (int) ((long) -730462190 ^ -730462189) || pos.getY() > (int) ((long) 510210988 ^ 510210732))
                    || this.counter > (int) ((long) 1073365932 ^ 1073365492)) {
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
                // A timed-out fall drops its block under the same canSpawn and game rule test as a
                // failed placement, then removes the entity.
                if (this.canSpawn && this.world.getGameRules().getBoolean(siteString18((int) ((long) -1728739496 ^ -1728725170),
                        0xc2ffe0e34ed60949L ^ 0xd6f6cd75b69fe8ccL ^ key))) {
                    this.dropItem(new ItemStack2(block, (int) ((long) 1288694391 ^ 1288694390), block.getDropMeta(this.state)), 0.0f);
                }
                this.remove();
            }
        }
    }
    
    public BindingState getState() {
        return this.state;
    }
    
    /**
     * Used before readNbt fills the state; until then state is null, and methods that call
     * state.getType() must not run.
     */
    public EntityTypeM(final World world) {
        super(world);
        this.canSpawn = ((int) ((long) 963533907 ^ 963533906) != 0);
        this.ticks = (int) ((long) -884249175 ^ -884249215);
        this.speed = 2.0f;
    }
    
    /**
     * Runs on the first call through a string call site: it decrypts the id and key from the
     * collected arguments and rebinds the site.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        // The collected array holds the call's own arguments, the boxed int id at its first slot
        // and the boxed long key at its second.
        final String decrypted = decryptString(((Integer) array[(int) ((long) 619835312 ^ 619835312)]).intValue(),
                ((Long) array[(int) ((long) -1897573114 ^ -1897573113)]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, decrypted);
        final Class[] parameterTypes = new Class[(int) ((long) -1698796660 ^ -1698796658)];
        parameterTypes[(int) ((long) 1223878167 ^ 1223878167)] = int.class;
        parameterTypes[(int) ((long) -138974270 ^ -138974269)] = long.class;
        // The new target ignores the int and long arguments and returns the decrypted string, so
        // later calls through this site skip decryption.
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, (int) ((long) 1530673156 ^ 1530673156), parameterTypes));
        // This first call gets the string directly, since the rebinding only affects later calls.
        return decrypted;
    }
    
    public void setVisible(final boolean visible) {
        this.visible = visible;
    }
    
    /**
     * Returning the exception lets callers write throw rethrowChecked(ex), which throws the same
     * object unchanged.
     */
    private static GameException rethrowChecked(final GameException ex) {
        return ex;
    }
    
    /**
     * Empty override: the base class behaviour for this hook is replaced by doing nothing.
     */
    @Override
    protected void shouldRemove() {
    }
    
    /**
     * Saves the carried block by registry name and meta together with counter, canSpawn, visible,
     * speed, ticks and, when present, tags.
     */
    @Override
    protected void writeNbt(final CompoundTag compoundTag) {
        final long key = EntityTypeM.cipherKey ^ (0xb99ce6cb4174a5a4L ^ 0xb99cf532a7810462L);
        Block current;
        try {
            // A null state is saved as air rather than failing on getType().
            if (this.state != null) {
                current = this.state.getType();
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
            }
            else {
                current = Blocks.AIR;
            }
        }
        catch (GameException ex2) {
            throw rethrowChecked(ex2);
        }
        final Block block = current;
        // The registry key gives the block's name; a block with no key is saved with an empty
        // name.
        final ResourceLocation resourceLocation = (ResourceLocation) Block.REGISTRY.getKey(block);
        try {
            compoundTag.setString(siteString19((int) ((long) 1818367569 ^ 1818377855), 0x254fa7855fe9fc72L ^ 0x6f71879ed04a32b9L ^ key),
                    resourceLocation == null ? "" : resourceLocation.toString());
            // The meta is truncated to a byte, the same width readNbt reads back.
            compoundTag.setByte(siteString20((int) ((long) -363131162 ^ -363107882), 0x975144cb5c54bb48L ^ 0x9b4b9936704e3a81L ^ key),
                    (byte) block.getMeta(this.state));
            // counter is stored as a byte, so values over the byte range wrap when saved.
            compoundTag.setByte(siteString21((int) ((long) 481102003 ^ 481118366), 0x363a40e228b79b2eL ^ 0x40fc5b743236bdfeL ^ key), (byte) this.counter);
            compoundTag.setBoolean(siteString22((int) ((long) -733256384 ^ -733280706), 0xdfe899a54d5db01fL ^ 0x9b86bc775ec63587L ^ key), this.canSpawn);
            compoundTag.setBoolean(siteString23((int) ((long) 314187741 ^ 314185496), 0x26a915fb9f3da774L ^ 0x5012392a9a77c94bL ^ key), this.visible);
            compoundTag.setFloat(siteString24((int) ((long) 1857076539 ^ 1857066885), 0x38340edf7d84ecdbL ^ 0x7507e84e69e2082L ^ key), this.speed);
            compoundTag.setInt(siteString25((int) ((long) 1269962309 ^ 1269958774), 0xd469764dca17577eL ^ 0xc2ed0c2a274dafb2L ^ key), this.ticks);
            // Without tags the method returns here, leaving the compound key absent, which makes
            // readNbt leave tags alone.
            if (this.tags == null) {
                return;
            }
            compoundTag.setTag(siteString26((int) ((long) -912430385 ^ -912457184), 0x5b2986031fe70c33L ^ 0x6274771522b28227L ^ key), this.tags);
        }
        catch (GameException ex) {
            throw rethrowChecked(ex);
        }
        if (EntityTypeM.assertionsDisabled) {
            throw null;
        }
    }
    
    // Decrypts one string table entry on first use, keeping one cipher set per thread.
    private static String decryptString(final int id, final long key) {
        try {
            // The slot is recovered from the id, the low bits of the key and a fixed constant, so
            // one id only reaches the right slot together with its matching key.
            final int slot = id ^ (int) (key & (0xafc73ad145b56ae5L ^ 0xafc73ad145b5151aL))
                    ^ (int) ((long) 1943406926 ^ 1943406359);
            if (EntityTypeM.stringTable[slot] == null) {
                Object[] cached;
            created:
                {
                    try {
                        // The thread id selects which cached cipher set to use; a thread's first
                        // request creates and stores a new set.
                        final Long threadId = Thread.currentThread().getId();
                        cached = (Object[]) EntityTypeM.argCache.get(threadId);
                        if (cached != null) {
                            break created;
                        }
                        // A new set gets a DES/CBC/PKCS5Padding cipher, a DES key factory and an
                        // IV spec built like the static initializer's IV.
                        cached = new Object[(int) ((long) -76492872 ^ -76492869)];
                        cached[(int) ((long) 633765874 ^ 633765874)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[(int) ((long) 989448560 ^ 989448561)] = SecretKeyFactory.getInstance("DES");
                        cached[(int) ((long) -1845425466 ^ -1845425468)] = new IvParameterSpec(new byte[(int) ((long) 537551115
                                ^ 537551107)]);
                        EntityTypeM.argCache.put(threadId, cached);
                    }
                    catch (Exception ex) {
                        // Failing to create the cipher set surfaces as a RuntimeException that
                        // wraps the original cause.
                        throw new RuntimeException("flashy/qM", ex);
                    }
                    if (EntityTypeM.assertionsDisabled) {
                        throw null;
                    }
                }
                // Key bytes are built from the passed key the same way the static initializer
                // builds its key, one byte per loop step.
                final byte[] keyBytes = new byte[(int) ((long) -1402400594 ^ -1402400602)];
                keyBytes[(int) ((long) 1227344909 ^ 1227344909)] = (byte) (int) (key
                        >>> (int) ((long) -1510135412 ^ -1510135372));
                int index = (int) ((long) -598153106 ^ -598153105);
                while (index < (int) ((long) 1173240666 ^ 1173240658)) {
                    keyBytes[index] = (byte) (int) (key << index * (int) ((long) 1092216693 ^ 1092216701)
                            >>> (int) ((long) -1468197714 ^ -1468197738));
                    ++index;
                    if (EntityTypeM.assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                // A fresh DES key is made for every miss, since each call may carry a different
                // key.
                final SecretKey secretKey = ((SecretKeyFactory) cached[(int) ((long) 1913836567 ^ 1913836566)]).generateSecret(desKeySpec);
                ((Cipher) cached[(int) ((long) 745908684 ^ 745908684)])
                        .init((int) ((long) 655576454 ^ 655576452), secretKey,
                        (IvParameterSpec) cached[(int) ((long) 1282802418 ^ 1282802416)]);
                // The stored entry goes back to bytes through ISO-8859-1, undoing the char per
                // byte mapping used when names was filled.
                final byte[] bytes = EntityTypeM.names[slot].getBytes("ISO-8859-1");
                EntityTypeM.stringTable[slot] = decodeBytes(((Cipher) cached[(int) ((long) -1498757300 ^ -1498757300)]).doFinal(bytes));
            }
            // Hits and freshly filled slots both return from the cache, so each slot is decrypted
            // on its first request and then reused.
            return EntityTypeM.stringTable[slot];
        }
        catch (Throwable thrown) {
            // Checked exceptions from crypto or encoding leave through rethrow unchanged instead
            // of being wrapped.
            throw rethrow(thrown);
        }
    }
    
    /**
     * Called with the fall distance on landing; when visible, it hurts overlapping entities and
     * may age an anvil.
     */
    @Override
    public void spawnEffects(final float distance, final float multiplier) {
        final long key = EntityTypeM.cipherKey ^ (0x30cb365a4aec685dL ^ 0x30cb2f6ba5b0bdfeL);
        final Block block = this.state.getType();
        if (this.visible) {
            // Damage counts whole blocks past the first: a distance of 4.5 gives ceil(3.5) = 4,
            // and a distance of one or less gives no damage.
            final int damage = FastMath.ceil(distance - 1.0f);
            if (damage > 0) {
                // Entities touching the bounding box, this one excepted, are copied into a new
                // list before any attack runs.
                final List list = Lists.newArrayList(this.world.getEntitiesExcept(this, this.getBoundingBox()));
                final int anvil;
                if (block == Blocks.ANVIL) {
                    anvil = (int) ((long) -1022740560 ^ -1022740559);
                    if (EntityTypeM.assertionsDisabled) {
                        throw null;
                    }
                }
                else {
                    anvil = (int) ((long) 1913708902 ^ 1913708902);
                }
                // The damage source names the anvil for anvils and the falling block for
                // everything else.
                final Attribute2 source = anvil != 0 ? Attribute2.ANVIL : Attribute2.FALLING_BLOCK;
                final Iterator iterator = list.iterator();
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
                // Each entity takes floor(damage times speed), capped by ticks: damage 4 with
                // speed 2.0 gives 8, or ticks if that is smaller.
                while (iterator.hasNext()) {
                    ((Entity) iterator.next()).attack(source, Math.min(FastMath.floor(damage * this.speed), this.ticks));
                }
                // Only anvils go on to the wear check below.
                if (anvil == 0) {
                    return;
                }
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
                // Wear chance is 0.05 plus 0.05 per damage point: damage 4 gives 0.25, and damage
                // 19 or more always passes.
                if (!(this.random.nextFloat() < 0.05000000074505806 + damage * 0.05)) {
                    return;
                }
                if (EntityTypeM.assertionsDisabled) {
                    throw null;
                }
                // Reads the age value from the state and adds one as the candidate next level.
                int level = (Integer) this.state.getValue(PaneBlock.age);
                ++level;
                // Past the limit the state stays as it is but finished is set, so the next landing
                // places nothing.
                if (level > (int) ((long) 1570450845 ^ 1570450847)) {
                    this.finished = (int) ((long) 1993542353 ^ 1993542352) != 0;
                    if (EntityTypeM.assertionsDisabled) {
                        throw null;
                    }
                    return;
                }
                // Otherwise the state moves to the next age, and that is the state placed or saved
                // later.
                this.state = this.state.withValue(PaneBlock.age, Integer.valueOf(level));
            }
        }
    }
    
    /**
     * Always false, because the xor of a number with itself is zero.
     */
    @Override
    protected boolean clearTags() {
        return (int) ((long) 1327834685 ^ 1327834685) != 0;
    }
    
    /**
     * Generic rethrow: the unchecked cast lets any throwable leave without a throws clause, and
     * the declared return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * Resolves and remembers, in cell zero, a static method of this class with the type from
     * bootstrapType0; bootstrapCallSite calls whatever this returns.
     */
    private static MethodHandle bootstrapHandle0() {
        LinkageCells linkageCells = LinkageCells.cells.get(0);
        if (linkageCells == null) {
            try {
                // The first result stored wins through compareAndSet, so a racing thread gets the
                // same handle or error back.
                linkageCells = LinkageCells.keep(0, MethodHandles.lookup().findStatic(EntityTypeM.class, "", bootstrapType0()), null);
            }
            catch (ReflectiveOperationException ex) {
                // A failed lookup is stored as a LinkageError, and get throws that same error on
                // this and every later call.
                linkageCells = LinkageCells.keep(0, null, LinkageCells.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(0, null, linkageError);
            }
        }
        return (MethodHandle) linkageCells.get();
    }
    
    /**
     * The type matches bootstrapConstant's parameters: lookup, mutable call site, name and
     * collected argument array, returning Object.
     */
    private static MethodType bootstrapType0() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }
    
    /**
     * First string site, cell one, used by readNbt for the meta entry; the first call links a call
     * site and every call invokes its target with the id and key.
     */
    private static String siteString0(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(1);
        if (linkageCells == null) {
            try {
                // Linking passes the lookup, the name and decryptType to the handle from
                // bootstrapHandle1, and site checks that the resulting target has exactly that
                // type.
                linkageCells = LinkageCells.keep(1, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(1, null, linkageError);
            }
        }
        try {
            // invokeExact needs the (int, long) String shape, which decryptType guarantees for the
            // linked target.
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            // Any throwable from the target passes through unchanged, including errors from the
            // first decryption.
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Resolves, in cell two, a static method of this class with the type from bootstrapType1;
     * every siteString method links its call site through this handle.
     */
    private static MethodHandle bootstrapHandle1() {
        LinkageCells linkageCells = LinkageCells.cells.get(2);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(2, MethodHandles.lookup().findStatic(EntityTypeM.class, "", bootstrapType1()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkageCells = LinkageCells.keep(2, null, LinkageCells.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(2, null, linkageError);
            }
        }
        return (MethodHandle) linkageCells.get();
    }
    
    private static MethodType bootstrapType1() {
        // Same parameter shape as bootstrapCallSite: lookup, name and method type, returning a
        // CallSite.
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    private static MethodType decryptType() {
        // Type every string call site must have: an int id and a long key in, a String out.
        final Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }
    
    /**
     * Cell three; readNbt uses it to test for the block name entry.
     */
    private static String siteString1(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(3);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(3, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell four; readNbt uses it to read the block name.
     */
    private static String siteString2(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(4);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(4, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell five; readNbt uses it to test for the int block id entry.
     */
    private static String siteString3(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(5);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(5, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell six; readNbt uses it to read the int block id.
     */
    private static String siteString4(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(6);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(6, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell seven; readNbt uses it for the byte block id read when neither name nor int id is
     * present.
     */
    private static String siteString5(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(7);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(7, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell eight; readNbt uses it to read counter.
     */
    private static String siteString6(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(8);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(8, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell nine; readNbt uses it to test for the saved hurt settings.
     */
    private static String siteString7(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(9);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(9, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell ten; readNbt uses it to read visible.
     */
    private static String siteString8(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(10);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(10, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(10, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell eleven; readNbt uses it to read speed.
     */
    private static String siteString9(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(11);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(11, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(11, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell twelve; readNbt uses it to read ticks.
     */
    private static String siteString10(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(12);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(12, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(12, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell thirteen; readNbt uses it to test for the canSpawn entry.
     */
    private static String siteString11(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(13);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(13, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(13, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell fourteen; readNbt uses it to read canSpawn.
     */
    private static String siteString12(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(14);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(14, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(14, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell fifteen; readNbt uses it to test for the tags compound.
     */
    private static String siteString13(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(15);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(15, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(15, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell sixteen; readNbt uses it to read the tags compound.
     */
    private static String siteString14(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(16);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(16, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(16, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell seventeen; writeSync uses it to label the block id detail.
     */
    private static String siteString15(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(17);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(17, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(17, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell eighteen; writeSync uses it to label the meta detail.
     */
    private static String siteString16(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(18);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(18, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(18, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell nineteen; tickMovement uses it for the game rule checked when placement fails on
     * landing.
     */
    private static String siteString17(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(19);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(19, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(19, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell twenty; tickMovement uses it for the game rule checked when the fall times out.
     */
    private static String siteString18(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(20);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(20, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(20, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell twenty-one; writeNbt uses it for the block name entry.
     */
    private static String siteString19(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(21);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(21, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(21, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell twenty-two; writeNbt uses it for the meta entry.
     */
    private static String siteString20(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(22);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(22, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(22, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell twenty-three; writeNbt uses it for the counter entry.
     */
    private static String siteString21(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(23);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(23, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(23, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell twenty-four; writeNbt uses it for the canSpawn entry.
     */
    private static String siteString22(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(24);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(24, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(24, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell twenty-five; writeNbt uses it for the visible entry.
     */
    private static String siteString23(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(25);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(25, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(25, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell twenty-six; writeNbt uses it for the speed entry.
     */
    private static String siteString24(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(26);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(26, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(26, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell twenty-seven; writeNbt uses it for the ticks entry.
     */
    private static String siteString25(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(27);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(27, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(27, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    /**
     * Cell twenty-eight, the last of the twenty-nine; writeNbt uses it for the tags entry.
     */
    private static String siteString26(final int id, final long key) {
        LinkageCells linkageCells = LinkageCells.cells.get(28);
        if (linkageCells == null) {
            try {
                linkageCells = LinkageCells.keep(28, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCells = LinkageCells.keep(28, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkageCells.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw LinkageCells.pass(thrown);
        }
    }
    
    // Lazily linked handles and call sites, one cell each.
    private static final class LinkageCells
    {
        /**
         * One slot per lazily linked item, shared by all threads; a slot is written at most once,
         * through compareAndSet.
         */
        static final AtomicReferenceArray<LinkageCells> cells;
        /**
         * The linked handle or call site, or null when linking failed.
         */
        final Object value;
        /**
         * The linkage failure to throw on each access, or null when value is usable.
         */
        final LinkageError error;
        
        LinkageCells(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static LinkageCells keep(final int cell, final Object value, final LinkageError linkageError) {
            // Only an empty slot is filled, and reading it back afterwards returns whichever cell
            // was stored first.
            LinkageCells.cells.compareAndSet(cell, null, new LinkageCells(value, linkageError));
            return LinkageCells.cells.get(cell);
        }
        
        Object get() {
            // A stored failure is thrown again on each access, so a failed link never retries.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls a bootstrap handle with a lookup, name and type, requiring a CallSite whose target
         * type equals the requested type at index two.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Calls a bootstrap handle that takes a lookup first and at least two parameters, then
         * passes its result through the identity for the class at index two, which checks its
         * type.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Turns a reflective exception into the matching LinkageError: its own LinkageError cause
         * when it has one, else an error chosen by the exception's type.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below swap in the more
            // specific access, method or field error.
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(ex.getMessage());
            }
            // The new error keeps the exception's cause, or the exception itself when there is no
            // cause.
            incompatibleClassChangeError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return incompatibleClassChangeError;
        }
        
        /**
         * Same unchecked rethrow as rethrow, used by the siteString methods so call site failures
         * keep their original type.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
        
        static {
            // Twenty-nine slots: cell zero for the bootstrapHandle0 handle, cell two for the
            // bootstrapHandle1 handle, and the rest for the string call sites.
            cells = new AtomicReferenceArray<LinkageCells>(29);
        }
    }
}
