/*
 * A mob that teleports, carries a block and becomes hostile when a player looks at it, run by the
 * goal selectors set up in the constructor and by the per-tick hooks livingTick and updateAi.
 * tryTeleport is the one move routine: teleportRandomly, teleportTowards, hurt and updateAi pick a
 * target point and pass it in, and it either commits a spot on solid, dry, uncluttered ground or
 * restores the old position. Carried block and screaming state live in dataWatcher slots
 * registered by defineSynchedData, while the angry field decides whether screaming may lapse.
 * Sound names, save-tag keys and the modifier UUID come from numbered accessors: on first use each
 * one links a call site through bootstrapStringSite and resolveStringSite, DES-decrypts a string
 * table entry in decryptString, then rebinds the site to return that string as a constant. The
 * static initializer must finish first, because it fills stringTable and sizes stringCache before
 * modifierId and attributeModifier call their string sites.
 */
package flashy;

import com.google.common.collect.Sets;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Entity built on LivingBase; all static members below serve its string lookups, and the instance
 * members hold its behaviour.
 */
public class TeleportingMonster
    extends LivingBase
{
    /**
     * Parsed in the static block from a decrypted string and then used as the identity of
     * attributeModifier.
     */
    private static final UUID modifierId;
    /**
     * Holds the output of the first decryption pass in the static block; decryptString decrypts an
     * entry a second time with the key its call site supplies.
     */
    private static final String[] stringTable;
    /**
     * Built once in the static block with modifierId, a decrypted name and an amount of 0.15,
     * given as a float widened to double; handed out only through getAttributeModifier.
     */
    private static final AttributeModifier attributeModifier;
    /**
     * Identity set, so membership compares block objects by reference, not by equals; filled once
     * in the static block and handed out through getIgnoredTypes.
     */
    private static final Set ignoredTypes;
    /**
     * Decrypted strings indexed like stringTable; a null slot means the entry has not been
     * decrypted yet. No lock guards it, so two threads may both decrypt one entry, and each writes
     * the same string.
     */
    private static final String[] stringCache;
    // per-thread cipher, key factory and IV used by decryptString
    private static final Map cipherCache =
        new HashMap((int) ((long) 1608309913 ^ 1608309908));
    /**
     * Base key for every string lookup. Each method XORs it with its own constant pair into a
     * local key, and that local key is folded into each site's key argument, so a site decrypts
     * the right entry only if this value matches the one the table was built with.
     */
    private static final long stringKey =
            KeyProvider.forClass(0x5835da6915000016L ^ 0x99237d79d37fa7cfL,
            0x7d2e1cfde37fe77L ^ 0xf6be01a82d2ed814L, MethodHandles.lookup().lookupClass())
            .deriveKey(0x984abb6cef38e370L ^ 0x984a188ae5e68e04L);
    /**
     * While true, updateAi will not let screaming lapse at random; hurt and setAngry set it, and
     * the daylight branch of updateAi clears it.
     */
    private boolean angry;
    // when set, the guarded paths throw
    public static boolean assertionsDisabled;

    /**
     * Order matters here: the cipher must be ready before the table is filled, and stringTable and
     * stringCache must exist before the two string-site calls that build modifierId and
     * attributeModifier.
     */
    static
    {
        try {
            // Local key for this block; its bytes become the DES key below.
            long key = stringKey ^ (0xbe76aefc68ce75a5L ^ 0xbe76dfd4f44be71dL);
            // Cipher and factory are created here for the one-time table pass; decryptString keeps
            // its own per-thread set in cipherCache.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The first byte takes the top bits of key. Each later byte is key shifted left by i
            // times a fixed step and then shifted right, so successive bytes slice successive
            // parts of the 64-bit key.
            byte[] keyBytes = new byte[(int) ((long) -553681612 ^ -553681604)];
            keyBytes[(int) ((long) 182652063 ^ 182652063)] = (byte) (int) (key >>> (int) ((long) -318233837 ^ -318233813));
            for (int i = (int) ((long) 1892753570 ^ 1892753571); i < (int) ((long) -1134963795 ^ -1134963803); i++) {
                keyBytes[i] = (byte) (int) (key << i * (int) ((long) -120477918 ^ -120477910)
                        >>> (int) ((long) -22661610 ^ -22661586));
                if (assertionsDisabled)
                    throw null;
            }
            // DESKeySpec reads the first eight bytes of the array, and CBC mode needs the IV
            // passed alongside.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -818935799 ^ -818935807)]));

            // decrypt the string table: length-prefixed chunks in two segments
            String[] table = new String[(int) ((long) -215414945 ^ -215414957)];
            // Next free slot in table; it rises by one for each decoded chunk in either segment.
            int count = (int) ((long) -1645677093 ^ -1645677093);
            String data = "";
            int dataLength = ""
                    .length();
            // Length of the first chunk; each later chunk's length comes from the char just before
            // it in data.
            int chunkLength = (int) ((long) 1442829123 ^ 1442829155);
            // Starts one before the first chunk because the loop increments offset before every
            // substring.
            int offset = (int) ((long) -198080324 ^ 198080323);
            decode: while (true) {
                // Skips the length char, or moves off the start position on the first pass.
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                // Chooses which switch branch handles the end of the current segment's data.
                int segment = (int) ((long) -1957553013 ^ 1957553012);
                if (assertionsDisabled)
                    throw null;
                do {
                    // Chunk text is turned back into bytes with ISO-8859-1, which maps each char
                    // 0–255 to exactly one byte, so the cipher sees the original bytes.
                    String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (segment) {
                        case 0:
                            table[count++] = decoded;
                            // After the chunk, offset points at the next length char if any data
                            // remains, and the next iteration skips over it.
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (assertionsDisabled)
                                    throw null;
                                break;
                            }
                            break decode;
                        default:
                            table[count++] = decoded;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                if (assertionsDisabled)
                                    throw null;
                                continue decode;
                            }
                            data = "";
                            dataLength = ""
                                    .length();
                            chunkLength = (int) ((long) 954284119 ^ 954284103);
                            offset = (int) ((long) 387326379 ^ -387326380);
                            break;
                    }
                    // Same skip of the length char as at the top of the outer loop, for chunks
                    // reached from the inner do-while.
                    offset++;
                    chunk = data.substring(offset, offset + chunkLength);
                    segment = (int) ((long) -1048427059 ^ -1048427059);
                } while (!assertionsDisabled);
                throw null;
            }
            // Published only after every chunk has been decoded; decryptString indexes into this
            // array.
            stringTable = table;
            // Sized on its own because its indices come from decryptString's derived index, not
            // from the chunk count.
            stringCache = new String[(int) ((long) -1418510058 ^ -1418510054)];
            if (assertionsDisabled)
                throw null;
            // The long argument mixes two constants with key so that decryptString derives this
            // site's entry and DES key from it.
            modifierId = UUID.fromString(stringSite0((int) ((long) 766257462 ^ 766270731),
                    0x19e2c12a114c021dL ^ 0x601eb3fdf3633d31L ^ key));
            // Second argument is the modifier name, also decrypted through its own string site.
            attributeModifier = new AttributeModifier(modifierId,
                    stringSite1((int) ((long) 1162959284 ^ 1162966286),
                    0x2a7dbd82ef0b6ce2L ^ 0x4ee7c2c0a2bd0b47L ^ key), 0.15000000596046448,
                    (int) ((long) -1669892941 ^ -1669892941))
                    .setSaved((int) ((long) 804663894 ^ 804663894) != 0);
            // Block types kept in the identity set; nothing in this class reads it back except
            // getIgnoredTypes.
            ignoredTypes = Sets.newIdentityHashSet();
            ignoredTypes.add(Blocks.GRASS);
            ignoredTypes.add(Blocks.DIRT);
            ignoredTypes.add(Blocks.SAND);
            ignoredTypes.add(Blocks.GRAVEL);
            ignoredTypes.add(Blocks.YELLOW_FLOWER);
            ignoredTypes.add(Blocks.RED_FLOWER);
            ignoredTypes.add(Blocks.BROWN_MUSHROOM);
            ignoredTypes.add(Blocks.RED_MUSHROOM);
            ignoredTypes.add(Blocks.TNT);
            ignoredTypes.add(Blocks.CACTUS);
            ignoredTypes.add(Blocks.CLAY);
            ignoredTypes.add(Blocks.PUMPKIN);
            ignoredTypes.add(Blocks.MELON_BLOCK);
            ignoredTypes.add(Blocks.MYCELIUM);
        } catch (Throwable e) {
            // Passes checked crypto or encoding exceptions on unwrapped; because this runs in a
            // static initializer, the JVM reports them as ExceptionInInitializerError and the
            // class cannot be used afterwards.
            throw sneakyThrow(e);
        }
    }

    /**
     * Moves to (x, y, z), then lowers the entity until a normally solid block is beneath it; it
     * keeps the move only if the new bounding box has no collisions and no liquid, and otherwise
     * restores the old position. On success it draws a particle trail from the old spot and plays
     * two sounds.
     */
    protected boolean tryTeleport(double x, double y, double z)
    {
        // Local key folded into the two sound-name sites below.
        long key = stringKey ^ (0x9a9a8e37fe67470bL ^ 0x9a9af98baaf390baL);
        boolean enabled = Flags.enabled();
        // Old position is kept so a failed attempt can be undone and the particle trail can start
        // there.
        double xx = this.posX;
        double xy = this.posY;
        double xz = this.posZ;
        // Fields are overwritten before any check, so every failure path must call setLocation
        // with the saved values.
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        // Block position built from the requested point; world.isLoaded decides whether any ground
        // search happens.
        Vector32 blockpos = new Vector32(this.posX, this.posY, this.posZ);
        int result;
        try {
            result = world.isLoaded(blockpos) ? 1 : 0;
            if (enabled) {
                boolean done = false;
                if (result != 0) {
                    if (assertionsDisabled)
                        throw null;
                    // move down until standing on a block that blocks movement
                    boolean grounded = false;
                    // Drops one block per step. Example: a target at y=70 over air with the ground
                    // top at y=63 steps y 70→69→…→64, stops when the block below, at 63, is a
                    // normal cube, and leaves posY at 64. If y reaches 0 first, grounded stays
                    // false.
                    while (!grounded && blockpos.getY() > 0) {
                        Vector32 below = blockpos.down();
                        Block block = world.getBlockState(below).getType();
                        // Only the material's normal-cube flag counts as ground, so the search
                        // passes down through blocks whose material is not a normal cube.
                        if (block.getMaterial().isNormalCube()) {
                            grounded = true;
                        } else {
                            this.posY -= 1.0;
                            if (assertionsDisabled)
                                throw null;
                            blockpos = below;
                        }
                    }
                    if (grounded) {
                        if (assertionsDisabled)
                            throw null;
                        // Position is committed before the checks so getBoundingBox reflects the
                        // new spot.
                        super.setPosition(this.posX, this.posY, this.posZ);
                        // Any collision with the new box rejects the spot, and so does liquid in
                        // it below.
                        if (world.getCollisions(this, getBoundingBox()).isEmpty()) {
                            if (assertionsDisabled)
                                throw null;
                            if (!world.containsLiquid(getBoundingBox())) {
                                if (assertionsDisabled)
                                    throw null;
                                done = true;
                            }
                        }
                    }
                }
                // Reached when the world is not loaded at the point, no ground was found, or the
                // spot collides or holds liquid.
                if (!done) {
                    if (assertionsDisabled)
                        throw null;
                    // Restores the saved coordinates; the return value is false because the
                    // constant is a number XORed with itself.
                    setLocation(xx, xy, xz);
                    return (int) ((long) 1165262420 ^ 1165262420) != 0;
                }
                // From here on result is the number of trail particles, not the loaded flag.
                result = (int) ((long) -2054123882 ^ -2054124010);
            }
        } catch (GameException ex1) {
            throw passException(ex1);
        }

        // particle trail from the old to the new position, then the teleport sounds
        int count = result;
        // index counts particles already spawned along the trail.
        int index = (int) ((long) 1651698237 ^ 1651698237);
        boolean checking = enabled;
        while (true) {
            int step;
            // With checking set, the loop compares index with count: below count it spawns another
            // particle, and at count it plays the sounds and returns.
            if (checking) {
                if (index < count) {
                    checking = false;
                    continue;
                }
                // The first sound plays at the old position through the world and the second
                // through the entity at its new position.
                world.playSound(xx, xy, xz,
                        stringSite2((int) ((long) 1322833561 ^ 1322816355), 0x37e0116683021b1bL ^ 0x4f4e5fe38b3ed0fbL ^ key),
                        1.0F, 1.0F);
                playSound(stringSite3((int) ((long) -1208251609 ^ -1208222635), 0xc5281bcf6d4bd294L ^ 0xa4361d4973a3abf1L ^ key),
                        1.0F, 1.0F);
                step = (int) ((long) 1105883891 ^ 1105883890);
                if (enabled)
                    return step != 0;
            } else {
                // step is the particle's position along the trail, 0 to count-1.
                step = index;
                if (assertionsDisabled)
                    throw null;
            }
            // Fraction of the way from old to new position. With count particles, step 0 gives
            // s=0, the old spot, and step count-1 gives s=1, the new spot; halfway through count
            // the fraction is near 0.5.
            double s = step / (count - 1.0);
            // Each velocity component is random in [-0.1, 0.1): (nextFloat-0.5)*0.2.
            float f = (random.nextFloat() - 0.5F) * 0.2F;
            float f8 = (random.nextFloat() - 0.5F) * 0.2F;
            float f9 = (random.nextFloat() - 0.5F) * 0.2F;
            // Interpolated point plus jitter of up to ±width sideways and 0 to height upward, so
            // particles fill the body's volume along the path.
            double g = xx + (this.posX - xx) * s + (random.nextDouble() - 0.5) * width * 2.0;
            double g1 = xy + (this.posY - xy) * s + random.nextDouble() * height;
            double g2 = xz + (this.posZ - xz) * s + (random.nextDouble() - 0.5) * width * 2.0;
            world.spawnParticle(ParticleType.PORTAL, g, g1, g2, f, f8, f9, new int[(int) ((long) 142630035 ^ 142630035)]);
            index++;
            checking = true;
        }
    }

    /**
     * Reads a byte from a dataWatcher slot; any positive value counts as screaming, so
     * setScreaming's nonzero value must stay positive as a byte.
     */
    public boolean isScreaming()
    {
        long key = stringKey ^ (0x1e1f17627407faedL ^ 0x1e1f71ccac96b3aeL);
        try {
            // The slot read here must be one that defineSynchedData registered, or the watcher has
            // nothing to return.
            return this.dataWatcher.getByte((int) ((long) 988814060 ^ 988814078)) > 0;
        } catch (GameException ex) {
            throw passException(ex);
        }
    }

    /**
     * Reads a short from a dataWatcher slot, masks it and turns the result back into a block state
     * with Block.getStateById.
     */
    public BindingState getCarriedBlock()
    {
        return Block.getStateById(this.dataWatcher.getShort((int) ((long) -883666725 ^ -883666741))
                & (int) ((long) 64327010 ^ 64320157));
    }

    /**
     * Inverse of getCarriedBlock: the state id is masked and narrowed to a short before it is
     * stored in the watcher slot.
     */
    public void setCarriedBlock(BindingState state)
    {
        this.dataWatcher.setValue((int) ((long) 1962727333 ^ 1962727349),
                Short.valueOf((short) (Block.getStateId(state) & (int) ((long) 1826233696 ^ 1826284191))));
    }

    /**
     * Writes zero for false and a fixed nonzero byte for true into the slot that isScreaming
     * reads.
     */
    public void setScreaming(boolean screaming)
    {
        long key = stringKey ^ (0x2606897465b0f677L ^ 0x26069b8001b5d343L);
        int value;
        try {
            if (screaming) {
                value = (int) ((long) 1283550946 ^ 1283550947);
                if (assertionsDisabled)
                    throw null;
            } else {
                value = (int) ((long) 1560071343 ^ 1560071343);
            }
        } catch (GameException ex2) {
            throw passException(ex2);
        }
        // Written outside the try so the value chosen in either branch is stored.
        this.dataWatcher.setValue((int) ((long) -1451119399 ^ -1451119413), Byte.valueOf((byte) value));
    }

    /**
     * Sets size, step height and AI goals; goalSelector and targetSelector order goals by the
     * priority numbers passed as first arguments.
     */
    public TeleportingMonster(World worldIn)
    {
        super(worldIn);
        // Width 0.6 and height 2.9 set the bounding box that tryTeleport tests for collisions and
        // that the particle jitter uses.
        setSize(0.6F, 2.9F);
        this.stepHeight = 1.0F;
        // Movement goals: floating, melee attack, moving to target, nearest player within 8, plus
        // the idle-particle and block-related tasks.
        this.goalSelector.add((int) ((long) -2001250353 ^ -2001250353), new FloatGoal(this));
        this.goalSelector.add((int) ((long) 975453943 ^ 975453941),
                new MeleeAttackGoal2(this, 1.0, (int) ((long) 463215346 ^ 463215346) != 0));
        this.goalSelector.add((int) ((long) -1636693696 ^ -1636693689), new MoveToTargetGoal(this, 1.0));
        this.goalSelector.add((int) ((long) 626067972 ^ 626067980), new NearestTargetGoal2(this, Player2.class, 8.0F));
        this.goalSelector.add((int) ((long) 1729080367 ^ 1729080359), new IdleParticleGoal(this));
        this.goalSelector.add((int) ((long) 103710009 ^ 103710003), new SpreadTask(this));
        this.goalSelector.add((int) ((long) 2020244467 ^ 2020244472), new ClearTask(this));
        this.targetSelector.add((int) ((long) 761819063 ^ 761819062),
                new ThreatAvoidGoal(this, (int) ((long) 2043722110 ^ 2043722110) != 0,
                new Class[(int) ((long) 1870528464 ^ 1870528464)]));
        this.targetSelector.add((int) ((long) 308468980 ^ 308468982), new SeekTargetTask(this));
        // Last target goal is filtered by TeleportingMonster$1, which receives this entity.
        this.targetSelector.add((int) ((long) -87532707 ^ -87532706),
                new NearestAttackableTargetGoal(this, SpawnPacket.class, (int) ((long) -463480186 ^ -463480180),
                (int) ((long) 554444145 ^ 554444144) != 0, (int) ((long) -20234718 ^ -20234718) != 0,
                new TeleportingMonster$1(this)));
    }

    /**
     * Registers three synced slots, a short and two bytes, each starting at zero; the getters and
     * setters in this class read and write them through dataWatcher afterwards.
     */
    @Override
    protected void defineSynchedData()
    {
        super.defineSynchedData();
        // Short slot for the carried block; a zero state id means the carried-block getter starts
        // from id zero.
        this.dataWatcher.putValue((int) ((long) -455280477 ^ -455280461), new Short((short) (int) ((long) -1812675617 ^ -1812675617)));
        this.dataWatcher.putValue((int) ((long) -840103540 ^ -840103523), new Byte((byte) (int) ((long) 553291443 ^ 553291443)));
        this.dataWatcher.putValue((int) ((long) 822020525 ^ 822020543), new Byte((byte) (int) ((long) 1490723114 ^ 1490723114)));
    }

    /**
     * Base values: 40 health, 0.3 movement speed (a float widened to double), 7 attack damage and
     * a 64-block follow range.
     */
    @Override
    protected void setAttributes()
    {
        super.setAttributes();
        this.getAttribute(AttributeSerializer.maxHealth).setScale(40.0);
        this.getAttribute(AttributeSerializer.movementSpeed).setScale(0.30000001192092896);
        this.getAttribute(AttributeSerializer.attackDamage).setScale(7.0);
        this.getAttribute(AttributeSerializer.followRange).setScale(64.0);
    }

    /**
     * Static setter for the angry field of a given instance, available to code that cannot reach
     * the private field.
     */
    static void setAngry(TeleportingMonster rd1, boolean q) {
        rd1.angry = q;
    }

    /**
     * Sound name comes from a string site; the key is built inline from stringKey instead of a
     * local.
     */
    @Override
    protected String getHurtSound()
    {
        return stringSite4((int) ((long) -1180857482 ^ -1180855302),
                0x548592681eeb0b23L ^ 0x396b6e42238359f5L ^ (stringKey ^ (0x159f0f4906ebde0bL ^ 0x159f6c5222624df1L)));
    }

    /**
     * Screaming entities return one decrypted sound name and others another, each from its own
     * site.
     */
    @Override
    protected String getAmbientSound()
    {
        long key = stringKey ^ (0x463434d7943e8abaL ^ 0x463432e044441cc5L);
        String s;
        try {
            // A GameException from the watcher read is passed on unchanged through passException.
            if (isScreaming()) {
                s = stringSite5((int) ((long) 1882259840 ^ 1882264028), 0xa810fc29d6b39e14L ^ 0xebd2ea002ea44194L ^ key);
                if (assertionsDisabled)
                    throw null;
                return s;
            }
        } catch (GameException ex) {
            throw passException(ex);
        }
        s = stringSite6((int) ((long) -975258220 ^ -975251941), 0x6966adcf4ca98d3aL ^ 0x352a211cb1e8296bL ^ key);
        return s;
    }

    @Override
    protected String getDeathSound()
    {
        return stringSite7((int) ((long) 471662144 ^ 471632948),
                0xe543b4c31bdca1cfL ^ 0x9f6af0541259fd9cL ^ (stringKey ^ (0x3d24b27dc687ee67L ^ 0x3d24c6c0f97899eaL)));
    }

    /**
     * Picks a point within ±32 blocks on x and z and a random vertical offset, then lets
     * tryTeleport decide whether it is usable.
     */
    protected boolean teleportRandomly()
    {
        // Example: nextDouble 0.75 gives (0.75-0.5)*64 = +16 blocks on x.
        double d0 = this.posX + (random.nextDouble() - 0.5) * 64.0;
        // Vertical offset is a random integer from 0 below the nextInt bound, minus a fixed
        // amount, so it can fall below or above the current height.
        double d1 = this.posY + (random.nextInt((int) ((long) 2105999514 ^ 2105999578)) - (int) ((long) -474468332 ^ -474468300));
        double d2 = this.posZ + (random.nextDouble() - 0.5) * 64.0;
        return tryTeleport(d0, d1, d2);
    }

    /**
     * Moves about 16 blocks along the line from the target toward this entity, that is, closer to
     * the target, with up to ±4 blocks of sideways jitter.
     */
    protected boolean teleportTowards(Entity2 target)
    {
        // Offset from target to this entity, normalized to length 1 before it is scaled by d0.
        Vec32 vec3d = new Vec32(this.posX - target.posX,
                this.getBoundingBox().minY + this.height / 2.0F - target.posY + target.getEyeHeight(),
                this.posZ - target.posZ).normalize();
        double d0 = 16.0;
        // Example on one axis: this at x=20, target at x=0 with equal y and z gives vec x=1, so
        // the new x is 20 - 16 plus jitter, about 4.
        double d1 = this.posX + (random.nextDouble() - 0.5) * 8.0 - vec3d.x * d0;
        double d2 = this.posY + (random.nextInt((int) ((long) -1935289851 ^ -1935289835)) - (int) ((long) -756217717 ^ -756217725))
                - vec3d.y * d0;
        double d3 = this.posZ + (random.nextDouble() - 0.5) * 8.0 - vec3d.z * d0;
        return tryTeleport(d1, d2, d3);
    }

    /**
     * Gives out the shared set itself, so changes made through it affect every instance.
     */
    static Set getIgnoredTypes()
    {
        return ignoredTypes;
    }

    /**
     * Fixed eye height of 2.55, below the 2.9 body height; teleportTowards and shouldTarget use
     * eye heights for their vectors.
     */
    @Override
    public float getEyeHeight()
    {
        return 2.55F;
    }

    /**
     * Each tick on the client spawns portal particles around the body; on both sides it clears the
     * attacking flag before the base tick runs.
     */
    @Override
    public void livingTick()
    {
        long key = stringKey ^ (0xb2e4f0b4520ae15eL ^ 0xb2e48da3af5a0f89L);
        try {
            // Particles are only spawned where world.isClient is true.
            if (world.isClient) {
                if (assertionsDisabled)
                    throw null;
                for (int i = (int) ((long) -1698731669 ^ -1698731669); i < (int) ((long) 297585881 ^ 297585883); i++)
                    this.world.spawnParticle(ParticleType.PORTAL, this.posX + (random.nextDouble() - 0.5) * this.width,
                            this.posY + random.nextDouble() * this.height - 0.25,
                            this.posZ + (random.nextDouble() - 0.5) * this.width, (random.nextDouble() - 0.5) * 2.0,
                            -random.nextDouble(), (random.nextDouble() - 0.5) * 2.0,
                            new int[(int) ((long) 352115463 ^ 352115463)]);
            }
            // The constant is a number XORed with itself, so attacking is set to false on every
            // tick.
            this.attacking = (int) ((long) -2137657342 ^ -2137657342) != 0;
            super.livingTick();
        } catch (GameException ex) {
            throw passException(ex);
        }
    }

    /**
     * Routes damage by source: a source that tryPlacing takes is ignored, some player attacks make
     * the entity scream or grow angry, PairSelector sources lead to escape teleports instead of
     * damage, and other damage goes to the base class with a chance of a random teleport
     * afterwards.
     */
    @Override
    public boolean hurt(Attribute2 source, float amount)
    {
        long key = stringKey ^ (0xa4e8717ddc4dc22L ^ 0xa4ebbaace6315adL);
        try {
            // When tryPlacing accepts the source, hurt returns false and applies no damage.
            if (tryPlacing(source))
                return (int) ((long) -911271754 ^ -911271754) != 0;
            // Sources whose entity is a SpawnPacket skip the screaming and anger handling and go
            // straight to base damage.
            if (source.getSource() == null || !(source.getSource() instanceof SpawnPacket)) {
                if (!world.isClient) {
                    if (assertionsDisabled)
                        throw null;
                    setScreaming((int) ((long) 2138171635 ^ 2138171634) != 0);
                    if (assertionsDisabled)
                        throw null;
                }
                if (source instanceof SingleSelector && source.getSource() instanceof Player2) {
                    if (assertionsDisabled)
                        throw null;
                    if (source.getSource() instanceof ServerPlayerEntity
                            && ((ServerPlayerEntity) source.getSource()).abilities.isCreative()) {
                        setScreaming((int) ((long) -44957672 ^ -44957672) != 0);
                    } else {
                        angry = (int) ((long) 1987494458 ^ 1987494459) != 0;
                    }
                }
                // A PairSelector source never reaches super.hurt: the entity tries random
                // teleports up to the loop bound and returns true on the first success, or false
                // if all fail.
                if (source instanceof PairSelector) {
                    angry = (int) ((long) -1897506274 ^ -1897506274) != 0;
                    if (assertionsDisabled)
                        throw null;
                    // Each attempt calls teleportRandomly, so each failed attempt restores the
                    // position before the next one.
                    for (int i = (int) ((long) -317498366 ^ -317498366); i < (int) ((long) 1613587032 ^ 1613586968); i++) {
                        if (teleportRandomly())
                            return (int) ((long) 1370151180 ^ 1370151181) != 0;
                    }
                    return (int) ((long) -1909142063 ^ -1909142063) != 0;
                }
            }

            // Base damage is applied first, and its result is what hurt returns whether or not a
            // teleport follows.
            boolean b_2 = super.hurt(source, amount);
            // Only unblockable sources can trigger a teleport, and even then nextInt returning 0
            // skips it; nextInt is called only for unblockable sources, so other hits do not
            // advance the random generator here.
            if (!source.isUnblockable() || random.nextInt((int) ((long) -1796704708 ^ -1796704714)) == 0)
                return b_2;
            teleportRandomly();
            if (assertionsDisabled)
                throw null;
            return b_2;
        } catch (GameException ex) {
            throw passException(ex);
        }
    }

    /**
     * Stores the carried block's numeric id and its metadata as two shorts under keys from two
     * string sites.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag)
    {
        long key = stringKey ^ (0x71cbd0c0527219dcL ^ 0x71cbd08d22ac1adeL);
        super.addAdditionalSaveData(tag);
        BindingState ics = this.getCarriedBlock();
        // Key names are decrypted at call time; the write sites must match the read sites that
        // readAdditionalSaveData uses.
        tag.putShort(stringSite8((int) ((long) -1166201965 ^ -1166206704), 0x1277911069b218b8L ^ 0x70b4c9c79b0cf09dL ^ key),
                (short) Block.getId(ics.getType()));
        tag.putShort(stringSite9((int) ((long) 584797386 ^ 584803836), 0x94d19313fe4d6196L ^ 0xeef2159f21df9200L ^ key),
                (short) ics.getType().getMetaFromState(ics));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag)
    {
        long key = stringKey ^ (0x9193a2fd54e4ef10L ^ 0x9193b51bffdb5687L);
        super.readAdditionalSaveData(tag);
        BindingState ics;
        // tag.contains checks both the key and the tag type number passed as its second argument.
        if (tag.contains(stringSite10((int) ((long) 761773656 ^ 761765753), 0x6d0c878c5f3f37a9L ^ 0x10e98df7c705f6b7L ^ key),
                (int) ((long) -1608967865 ^ -1608967857)))
        {
            ics = Block.getByName(tag.getString(stringSite12((int) ((long) -1075986728 ^ -1075994631),
                    0x5e585f8ca7c4a5ceL ^ 0x23bd55f73ffe64d0L ^ key)))
                    .getStateFromMeta(tag.getShort(stringSite11((int) ((long) 98857408 ^ 98850609),
                    0x926f08ffb3fb4356L ^ 0xeb1ab35598e40595L ^ key)) & (int) ((long) -720000328 ^ -720022201));
            if (assertionsDisabled)
                throw null;
        } else
        {
            // Numeric-id branch; it pairs with the shorts addAdditionalSaveData writes.
            ics = Block.getById(tag.getShort(stringSite14((int) ((long) 103206307 ^ 103214210),
                    0xb6b2ef678eb8e47aL ^ 0xcb57e51c16822564L ^ key)))
                    .getStateFromMeta(tag.getShort(stringSite13((int) ((long) -1847857074 ^ -1847863617),
                    0x7b744c9027f9fa2L ^ 0x7ec2ff632960d961L ^ key)) & (int) ((long) 1423267972 ^ 1423288187));
        }
        // The carried block goes into the watcher only after both branches have produced a state.
        this.setCarriedBlock(ics);
    }

    /**
     * Static bridge to the private shouldTarget for code outside this instance.
     */
    static boolean canAttack(TeleportingMonster rd1, Player2 m)
    {
        return rd1.shouldTarget(m);
    }

    /**
     * A player becomes a target when not wearing the pumpkin-block item in the checked armor slot,
     * when looking almost straight at the body's centre, and when able to see this entity.
     */
    private boolean shouldTarget(Player2 m)
    {
        long key = stringKey ^ (0x6754c7b59357bb79L ^ 0x6754c86947462ef2L);
        ItemStack2 is = m.inventory.armor[(int) ((long) -1304615707 ^ -1304615706)];
        try {
            // Wearing the pumpkin item returns false before any look test.
            if (is != null && is.getItem() == ItemStack.fromBlock(Blocks.PUMPKIN)) {
                if (assertionsDisabled)
                    throw null;
                return (int) ((long) -2034146989 ^ -2034146989) != 0;
            }
        } catch (GameException ex) {
            throw passException(ex);
        }
        // Look direction and the vector from the player's eye to this entity's middle are compared
        // as unit vectors.
        Vec32 vec3d = m.getLook(1.0F).normalize();
        Vec32 vec3d1 = new Vec32(this.posX - m.posX,
                this.getBoundingBox().minY + this.height / 2.0F - (m.posY + m.getEyeHeight()), this.posZ - m.posZ);
        // Distance from eye to body centre; it sets how tight the gaze cone is.
        double d0 = vec3d1.length();
        double d1 = vec3d.dot(vec3d1.normalize());
        int i;
        try {
            // Threshold 1 - 0.025/d0 narrows with distance. At d0=1 the dot product must exceed
            // 0.975, about 12.8°; at d0=10 it must exceed 0.9975, about 4.1°.
            if (d1 > 1.0 - 0.025 / d0) {
                i = m.canSee(this) ? 1 : 0;
                if (assertionsDisabled)
                    throw null;
                return i != 0;
            }
        } catch (GameException ex) {
            throw passException(ex);
        }
        i = (int) ((long) 650571832 ^ 650571832);
        return i != 0;
    }

    /**
     * Drops a random number of copies of the default loot item, one per dropItem call; looting
     * raises the nextInt bound and so the maximum count.
     */
    @Override
    protected void dropDeathLoot(boolean wasRecentlyHit, int lootingModifier)
    {
        long key = stringKey ^ (0x2098d9c27283b96eL ^ 0x2098b8137a6ae8cdL);
        ItemStack is = getDefaultLootTable();

        if (is != null)
        {
            // nextInt returns 0 up to bound-1, so the count can be zero and nothing drops.
            int i = random.nextInt((int) ((long) -428640765 ^ -428640767) + lootingModifier);
            if (assertionsDisabled)
                throw null;

            for (int j = (int) ((long) -1248204106 ^ -1248204106); j < i; j++)
                this.dropItem(is, (int) ((long) 181506586 ^ 181506587));
        }
    }

    /**
     * Loot item that dropDeathLoot uses.
     */
    @Override
    protected ItemStack getDefaultLootTable()
    {
        return Items.ENDER_PEARL;
    }

    /**
     * Server-side AI step: water damages the entity, screaming may lapse when it is not angry, and
     * bright daylight under open sky may drop its target and teleport it away. The base AI runs
     * afterwards.
     */
    @Override
    protected void updateAi()
    {
        long key = stringKey ^ (0x3cf477f723f9e94fL ^ 0x3cf42389362e8083L);

        try {
            // Being wet applies 1.0 drowning damage through hurt on each call.
            if (this.isWet())
            {
                this.hurt(Attribute2.DROWN, 1.0F);
                if (assertionsDisabled)
                    throw null;
            }

            // Angry entities skip this, so their screaming continues until daylight or another
            // path clears it.
            if (this.isScreaming() && !this.angry) {
                if (assertionsDisabled)
                    throw null;
                // One chance in the nextInt bound per call of stopping the scream.
                if (random.nextInt((int) ((long) -874330596 ^ -874330504)) == 0) {
                    if (assertionsDisabled)
                        throw null;
                    setScreaming((int) ((long) -1011063929 ^ -1011063929) != 0);
                    if (assertionsDisabled)
                        throw null;
                }
            }

            // Daylight only has an effect when brightness exceeds 0.5 and the sky is visible from
            // the entity's block.
            if (world.isDaytime())
            {
                float f = this.getBrightness(1.0F);
                if (f > 0.5F && world.canSeeSky(new Vector32(this)))
                {
                    if (assertionsDisabled)
                        throw null;
                    // Probability per call is (f-0.4)*2/30. At full brightness f=1.0 that is
                    // 1.2/30, 4%; at f=0.6 it is 0.4/30, about 1.3%.
                    if (random.nextFloat() * 30.0F < (f - 0.4F) * 2.0F)
                    {
                        if (assertionsDisabled)
                            throw null;
                        setAttackTarget((Entity2) null);
                        setScreaming((int) ((long) -297481547 ^ -297481547) != 0);
                        this.angry = (int) ((long) -1154977656 ^ -1154977656) != 0;
                        teleportRandomly();
                        if (assertionsDisabled)
                            throw null;
                    }
                }
            }
        } catch (GameException ex1)
        {
            throw passException(ex1);
        }
        // Outside the try, so base AI runs whenever the code above finished without throwing.
        super.updateAi();
    }

    /**
     * Gives out the shared modifier built in the static initializer.
     */
    static AttributeModifier getAttributeModifier()
    {
        return attributeModifier;
    }

    // decrypts one entry of the string table with a key derived from the call site, caching the result
    private static String decryptString(int id, long key)
    {
        try {
            // Entry index mixes the site's id with low bits of its key and a constant, so both
            // arguments must come from the same site to land on the intended entry.
            int i = id ^ (int) (key & (0x710b73d8fb53349bL ^ 0x710b73d8fb534b64L))
                    ^ (int) ((long) -1205819997 ^ -1205823565);
            // Only the first call for an entry decrypts it; later calls return the cached string.
            if (stringCache[i] == null)
            {
                Long threadId;
                Object[] os;
                try {
                    // Cipher objects are kept per thread id because a Cipher holds mode and key
                    // state between init and doFinal and is not meant for concurrent use.
                    threadId = Thread.currentThread().getId();
                    os = (Object[]) cipherCache.get(threadId);
                } catch (Exception ex) {
                    throw new RuntimeException("flashy/rd", ex);
                }
                // First call on this thread creates a cipher, key factory and IV and stores them
                // for reuse.
                if (os == null)
                {
                    try {
                        os = new Object[(int) ((long) -218300495 ^ -218300494)];
                        os[(int) ((long) 202571419 ^ 202571419)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        os[(int) ((long) -789920883 ^ -789920884)] = SecretKeyFactory.getInstance("DES");
                        os[(int) ((long) 885668105 ^ 885668107)] = new IvParameterSpec(new byte[(int) ((long) 1722917421
                                ^ 1722917413)]);
                        cipherCache.put(threadId, os);
                    } catch (Exception ex) {
                        throw new RuntimeException("flashy/rd", ex);
                    }
                    if (assertionsDisabled)
                        throw null;
                }

                // Same key-byte layout as the static initializer, built from this call's key, so
                // every entry can use its own DES key.
                byte[] bytes = new byte[(int) ((long) 386429309 ^ 386429301)];
                bytes[(int) ((long) -1243283481 ^ -1243283481)] = (byte) (int) (key >>> (int) ((long) 245452703 ^ 245452711));
                for (int j = (int) ((long) 336797816 ^ 336797817); j < (int) ((long) 1065428101 ^ 1065428109); j++) {
                    bytes[j] = (byte) (int) (key << j * (int) ((long) 1402113235 ^ 1402113243)
                            >>> (int) ((long) -84151249 ^ -84151273));
                    if (assertionsDisabled)
                        throw null;
                }

                // Cipher is re-initialised on every miss because each entry may need a different
                // key.
                DESKeySpec spec = new DESKeySpec(bytes);
                SecretKey cipherKey = ((SecretKeyFactory) os[(int) ((long) 324339155 ^ 324339154)]).generateSecret(spec);
                ((Cipher) os[(int) ((long) -1173663551 ^ -1173663551)]).init(Cipher.DECRYPT_MODE, cipherKey,
                        (IvParameterSpec) os[(int) ((long) 1262683398 ^ 1262683396)]);
                // ISO-8859-1 maps each stored char back to one byte, undoing the first pass's
                // bytesToString output for chars up to 255.
                byte[] bytes2 = stringTable[i].getBytes("ISO-8859-1");
                // Result is written to the cache and returned through the same slot on every later
                // call.
                stringCache[i] = bytesToString(((Cipher) os[(int) ((long) 1743346712 ^ 1743346712)]).doFinal(bytes2));
            }
            return stringCache[i];
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // decodes one-, two- and three-byte sequences into chars
    private static String bytesToString(byte[] in) {
        // Output can only shrink, since each char takes at least one byte, so src is enough room
        // and dst is the true length.
        int src = in.length;
        int dst = 0;
        char[] out = new char[src];

        for (int i = 0; i < src; i++) {
            int j = in[i] & 0xff;
            // Bytes below 0xC0 become one char, so stray continuation bytes 0x80–0xBF pass through
            // as chars 0x80–0xBF.
            if (j < 0b11000000) {
                out[dst++] = (char) j;
                if (assertionsDisabled)
                    throw null;
            }
            else if (j < 0b11100000) {
                // Two-byte form: lead 0xC3 and next byte 0xA9 give ((0x03)<<6)|0x29 = 0xE9.
                out[dst++] = (char) (((j & 0x1F) << 6) | (in[++i] & 0x3F));
                if (assertionsDisabled)
                    throw null;
            }
            else if (i < src - 2) {
                // Three-byte form, taken only when two more bytes follow: 0xE2 0x82 0xAC give
                // (0x2<<12)|(0x02<<6)|0x2C = 0x20AC. A three-byte lead near the end is skipped and
                // produces no char.
                out[dst++] = (char) (((j & 0x0F) << 12) | ((in[++i] & 0x3F) << 6) | (in[++i] & 0x3F));
            }
            if (assertionsDisabled)
                throw null;
        }
        // Only the filled part of out becomes the string.
        return new String(out, 0, dst);
    }

    /**
     * Returns its argument so callers can write throw passException(ex) and the compiler sees
     * every branch end.
     */
    private static GameException passException(GameException ex)
    {
        return ex;
    }

    // links a string call site to a constant once its string is decrypted
    private static CallSite bootstrapStringSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The site starts pointing at the resolver; resolveStringSite later replaces its target
        // with a constant.
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the site's own arguments (the int id and long key) into an
            // Object[] as the resolver's last parameter.
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] os = new Object[(int) ((long) -2002460535 ^ -2002460534)];
            os[(int) ((long) -1616271274 ^ -1616271274)] = lookup;
            os[(int) ((long) -1715135277 ^ -1715135278)] = site;
            os[(int) ((long) -265256652 ^ -265256650)] = name;
            // Lookup, site and name are bound as the resolver's first three arguments, and
            // explicitCastArguments fits the result to the site type so invokeExact with (int,
            // long) matches.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) 1707619279 ^ 1707619279), os), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("flashy/rd").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsDisabled)
            throw null;
        return site;
    }

    /**
     * Runs on a site's first call only: it decrypts the string for the boxed id and key, then
     * rebinds the site.
     */
    private static Object resolveStringSite(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // arguments holds the boxed int and long in call order, as packed by asCollector.
        String s = decryptString(((Integer) arguments[(int) ((long) 781817041 ^ 781817041)]).intValue(),
                ((Long) arguments[(int) ((long) -658551099 ^ -658551100)]).longValue());
        // A constant handle returns the same String on every call.
        MethodHandle handle = MethodHandles.constant(String.class, s);
        Class[] cs = new Class[(int) ((long) 731483959 ^ 731483957)];
        cs[(int) ((long) -601376475 ^ -601376475)] = int.class;
        cs[(int) ((long) 448209717 ^ 448209716)] = long.class;
        // dropArguments lets the constant accept and ignore (int, long), so later calls skip
        // decryption; the first call returns s directly.
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 1764779010 ^ 1764779010), cs));
        return s;
    }

    /**
     * The cast to T is erased at runtime, so any Throwable, checked or not, leaves without a
     * throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each string site caches its linked call site in its own Linkage cell, here cell 0, and then
     * calls it with invokeExact, whose argument types must match siteType exactly.
     */
    private static String stringSite0(int i, long key)
    {
        // An empty cell means this site has not been linked yet; several threads may link at once,
        // and keep stores only the first result.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // A LinkageError during linking is stored, so every later call rethrows the same
                // error instead of trying again.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // Errors from the target, including a stored linkage error, leave unwrapped through
            // Linkage.pass.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looked up once and cached in cell 1; a reflective failure is converted to the matching
     * LinkageError and stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TeleportingMonster.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Type of a bootstrap method: lookup, name and call-site type in, CallSite out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Every string site has this type: (int, long) returns String.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking scheme as stringSite0, using cell 2; the other numbered sites differ only in
     * their cell.
     */
    private static String stringSite1(int i, long key)
    {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite2(int i, long key)
    {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite3(int i, long key)
    {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite4(int i, long key)
    {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same caching as bootstrapHandle, in cell 6, for the handle that bootstrapStringSite collects
     * arguments into.
     */
    private static MethodHandle resolverHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findStatic(TeleportingMonster.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches resolveStringSite's parameters, with the site's own arguments arriving as the
     * trailing Object[].
     */
    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String stringSite5(int i, long key)
    {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite6(int i, long key)
    {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite7(int i, long key)
    {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite8(int i, long key)
    {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite9(int i, long key)
    {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite10(int i, long key)
    {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite11(int i, long key)
    {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite12(int i, long key)
    {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite13(int i, long key)
    {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String stringSite14(int i, long key)
    {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // holds each linked call site or bootstrap handle, or the error its linking raised
    private static final class Linkage {
        /**
         * Seventeen cells: fifteen for stringSite0 to stringSite14, plus cell 1 for the bootstrap
         * handle and cell 6 for the resolver handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(17);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps whichever Linkage reached the cell first, and the method returns
         * that winner, so racing threads all use one call site or one error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on each access, which makes a failed link fail the same way
         * every time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with lookup, name and type, then checks that it produced a CallSite
         * whose target type equals the requested type at arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A type mismatch here would otherwise surface later, when invokeExact is called.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged and any other throwable is wrapped in
                // BootstrapMethodError, so callers only need to catch LinkageError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters; it invokes the bootstrap and passes the result through an identity handle
         * for the class at arguments[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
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

        /**
         * Turns a reflective exception into the LinkageError subclass for its kind:
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError for others. A LinkageError cause is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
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
            // The original cause, or the exception itself when it has none, is kept so the stack
            // trace shows where lookup failed.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as sneakyThrow, used by the string sites to let target errors
         * through unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
