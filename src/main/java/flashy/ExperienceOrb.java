/*
 * Models an experience orb that falls, bounces and steers toward the nearest player within 8
 * blocks, then gives its xpValue to the player who touches it or dies once its age runs out. The
 * tag keys and sound names it uses are kept as DES-encrypted strings. The static initializer
 * decrypts a first layer into encodedStrings, and decodeString decrypts a slot again, on demand,
 * with a key taken from the caller's seed. Each string accessor such as writeHealthKey links its
 * own MutableCallSite through bootstrap. The first call on that site runs resolve, which decodes
 * the string and rebinds the site to a constant. Linkage keeps the linked handles and sites in
 * shared atomic cells.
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

public class ExperienceOrb
extends Entity {
    /**
     * Decrypted strings by slot, filled lazily by decodeString; a null entry means that slot has
     * not been decrypted yet.
     */
    private static final String[] decodedStrings;
    public int age;
    /**
     * Player the orb pulls toward; tick refreshes it on a throttled schedule and clears it when
     * that player is a spectator.
     */
    private Player2 target;
    /**
     * First-layer plaintexts from the static initializer, used by decodeString as the ciphertext
     * it decrypts again with a per-call key.
     */
    private static final String[] encodedStrings;
    /**
     * Maps a thread id to that thread's [Cipher, SecretKeyFactory, IvParameterSpec] triple,
     * because a Cipher holds state between init and doFinal.
     */
    private static final Map keyCache;
    public static boolean assertionsDisabled;
    /**
     * Computed once at class init; every method XORs it with its own constants, so the seeds
     * passed to the string accessors depend on it.
     */
    private static final long cipherSeed = KeyDeriver.create(0x401717aa2c49b52fL ^ 0x264ee98cc2c5a25fL,
            0xb346e22946242f49L ^ 0x6711e5046ffe7b82L, MethodHandles.lookup().lookupClass())
            .derive(0x9dcc19101b91d1afL ^ 0x9dcc802da72856d6L);
    public int tickCount;
    private int xpValue;
    /**
     * Starts at 5 and is lowered by damage; writeAdditional stores only its low 8 bits.
     */
    private int health = 5;
    /**
     * Value of tickCount at the last nearest-player search, used to throttle searches.
     */
    private int lastSearchTick;
    /**
     * Counted down once per active tick; onPlayerTouch refuses pickup while it is nonzero.
     */
    public int pickupDelay;

    // Decrypts the encoded string table with a DES key derived from the class seed.
    static {
        // Any failure here (missing DES provider, bad padding, bad key) is rethrown unchecked, so
        // class initialization fails as a whole.
        try {
            keyCache = new HashMap<>(13);
            long key = cipherSeed ^ 0x6624fe067d40e888L ^ 0x6624b6043fe7fff8L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Key bytes are laid out big-endian: byte i is (key << 8i) >>> 56. For example,
            // 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte) (key >>> 56);
            int index = 1;
            while (index < 8) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
                ++index;
            }
            // Uses an 8-byte zero IV, the same IV decodeString builds, so both decryption layers
            // use CBC with the same starting block.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decoded = new String[8];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            // The first chunk has a fixed length of 16; each later chunk length is read from the
            // char just before that chunk.
            int chunkLength = 16;
            int offset = -1;
            // Two data segments are parsed in turn: the first with stage -1 (the default branch),
            // the second with stage 0, and the results go into one array of 8.
            outer:
            while (true) {
                ++offset;
                // The offset is advanced before substring, so the length char is skipped and not
                // decrypted.
                String chunk = data.substring(offset, offset + chunkLength);
                int stage = -1;
                while (true) {
                    // ISO-8859-1 turns each char into one byte for the cipher; the plaintext is
                    // rebuilt as chars and interned.
                    String plain = ExperienceOrb.bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0: {
                            decoded[count++] = plain;
                            // More data remains, so the next length char is read and the inner
                            // loop fetches that chunk.
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                break;
                            }
                            // The second segment is exhausted, so both tables are published;
                            // decodedStrings starts all null with the same 8 slots.
                            encodedStrings = decoded;
                            decodedStrings = new String[8];
                            break outer;
                        }
                        default: {
                            decoded[count++] = plain;
                            // In the first segment, continue outer resets stage to -1 for the next
                            // chunk.
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                continue outer;
                            }
                            // The first segment is done, so the parse state is reset for the
                            // second segment, which the inner loop then reads with stage 0.
                            data = "";
                            dataLength = "".length();
                            chunkLength = 16;
                            offset = -1;
                            break;
                        }
                    }
                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    stage = 0;
                }
            }
        } catch (Throwable throwable) {
            throw ExperienceOrb.sneakyThrow(throwable);
        }
    }

    /**
     * Returns its argument unchanged, so callers can write throw relay(e).
     */
    private static GameException relay(GameException exception) {
        return exception;
    }

    @Override
    protected void initData() {
    }

    @Override
    public int getPackedLight(float partialTicks) {
        // Reads the light value from the superclass, raises its low field by brightness × 15 × 16,
        // caps that field and packs it back with the unchanged high field.
        long key = ExperienceOrb.cipherSeed ^ 0x28a980234628d9a3L ^ 0x28a9f3f3e4173ccfL;
        float brightness = FastMath.clampFloat(0.5f, 0.0f, 1.0f);
        int packed = super.getPackedLight(partialTicks);
        // Low field of the packed light, isolated by a mask.
        int blockLight = packed & (1255339539 ^ 1255339756);
        // High field of the packed light, found by shifting down and masking.
        int skyLight = packed >> (-2070617354 ^ -2070617370) & (1753971831 ^ 1753971848);
        int light = blockLight + (int)(brightness * 15.0f * 16.0f);
        // Caps the raised low field so it cannot spill into the high field's bits.
        if (light > (1967651772 ^ 1967651660)) {
            light = -1424303176 ^ -1424303288;
        }
        return light | skyLight << (-505510284 ^ -505510300);
    }

    @Override
    protected boolean isPushedByFluids() {
        return false;
    }

    /**
     * Static mapping from an amount to a tier. The thresholds are checked from highest to lowest
     * and the first match returns, so an amount below every threshold falls through to the last
     * constant.
     */
    public static int getValueTier(int n) {
        long key = ExperienceOrb.cipherSeed ^ 0x8b920744b3a8e263L ^ 0x8b92730f5854cf03L;
        try {
            if (n >= (-889709157 ^ -889711562)) {
                return 1247964321 ^ 1247962380;
            }
            if (n >= (-28265955 ^ -28264760)) {
                return 241659941 ^ 241661168;
            }
            if (n >= (1881187172 ^ 1881186573)) {
                return 375429375 ^ 375429782;
            }
            if (n >= (-1744538795 ^ -1744539034)) {
                return -409685928 ^ -409685653;
            }
            if (n >= (1155288382 ^ 1155288491)) {
                return 1773771429 ^ 1773771312;
            }
            if (n >= (-43640660 ^ -43640603)) {
                return -1666874405 ^ -1666874478;
            }
            if (n >= (-478957383 ^ -478957412)) {
                return -14328139 ^ -14328176;
            }
            if (n >= (-1703802252 ^ -1703802267)) {
                return -1131311563 ^ -1131311580;
            }
            if (n >= (-1952734588 ^ -1952734589)) {
                return -234690282 ^ -234690287;
            }
            if (n >= (1258230815 ^ 1258230812)) {
                return 2096459530 ^ 2096459529;
            }
            return -1162005617 ^ -1162005618;
        }
        catch (GameException exception) {
            throw ExperienceOrb.relay(exception);
        }
    }

    // Call site bootstrap: every string lookup is routed through resolve().
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // A MutableCallSite lets resolve swap in a constant target after the first call.
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the site's call arguments (int id, long seed) into the Object[]
            // that resolve takes last.
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] prefix = new Object[3];
            prefix[0] = lookup;
            prefix[1] = site;
            prefix[2] = name;
            // Binds lookup, site and name as the leading arguments. explicitCastArguments then
            // adapts the handle to the site type (int,long)String, boxing the primitives and
            // casting the Object result.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, prefix), type));
        } catch (Exception e) {
            // The message carries the site name and type so a failed link can be traced.
            throw new RuntimeException(new StringBuilder().append("flashy/qZ").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    // Decodes the requested string once and binds the call site to it as a constant.
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args holds the boxed id and seed collected by bootstrap's asCollector.
        String value = decodeString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // dropArguments gives the constant handle the (int,long) shape the site needs, so later
        // calls ignore their arguments and return value without decrypting.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    /**
     * Sets a quarter-size box; health keeps its field initializer of 5.
     */
    public ExperienceOrb(World world) {
        super(world);
        this.setSize(0.25f, 0.25f);
    }

    public ExperienceOrb(World world, double x, double y, double z, int value) {
        super(world);
        this.health = 5;
        this.setSize(0.5f, 0.5f);
        this.setPosition(x, y, z);
        this.rotationYaw = (float)(Math.random() * 360.0);
        // Each horizontal velocity is uniform in about [-0.2, 0.2) after the ×2, and vertical
        // velocity is in [0, 0.4).
        this.motionX = (float)(Math.random() * 0.20000000298023224 - 0.10000000149011612) * 2.0f;
        this.motionY = (float)(Math.random() * 0.2) * 2.0f;
        this.motionZ = (float)(Math.random() * 0.20000000298023224 - 0.10000000149011612) * 2.0f;
        this.xpValue = value;
    }

    @Override
    public boolean canBeAttacked() {
        return false;
    }

    /**
     * Rebuilds chars from a modified-UTF-8-style byte sequence. count can end below length,
     * because a multi-byte group yields a single char.
     */
    private static String bytesToString(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            // The byte is masked to its unsigned value and compared with two thresholds to choose
            // a one-, two- or three-byte form.
            if ((value = (1101303459 ^ 1101303388) & bytes[index]) < (-895368704 ^ -895368512)) {
                chars[count++] = (char) value;
            } else if (value < (-391598571 ^ -391598347)) {
                // Two-byte form: the lead byte's payload bits are shifted up and joined with the
                // masked payload of the next byte.
                char high = (char) ((char) (value & (-703411114 ^ -703411127)) << (1578669361 ^ 1578669367));
                ++index;
                char combined = (char) (high | (char) (bytes[index] & (1346496758 ^ 1346496713)));
                chars[count++] = combined;
            } else if (index < length - (1723057164 ^ 1723057166)) {
                char high = (char) ((char) (value & (-944202751 ^ -944202738)) << (-1934433625 ^ -1934433621));
                ++index;
                char middle = (char) (high
                        | (char) (bytes[index] & (127989584 ^ 127989615)) << (896940084 ^ 896940082));
                ++index;
                char combined = (char) (middle | (char) (bytes[index] & (-324476203 ^ -324476182)));
                chars[count++] = combined;
            }
            ++index;
        }
        return new String(chars, 0, count);
    }

    @Override
    public void tick() {
        // When Flags.isActive() is false, the orb still takes super.tick and the push out of
        // blocks, and still moves if it has no target, but skips gravity, seeking, friction and
        // aging.
        long key = ExperienceOrb.cipherSeed ^ 0xef3130f9afbd0d39L ^ 0xef31423ad0208a5eL;
        boolean active = Flags.isActive();
        super.tick();
        if (active) {
            if (this.pickupDelay > 0) {
                this.pickupDelay -= 1;
            }
            this.prevPosX = this.posX;
            this.prevPosY = this.posY;
            this.prevPosZ = this.posZ;
            // Gravity for one tick.
            this.motionY -= 0.029999999329447746;
            // Inside a block whose material is STATE_8, the orb is flung up at 0.2 with horizontal
            // jitter in (-0.2, 0.2) and plays the lavaSound string at pitch 2.0 to 2.4.
            if (this.world.getBlockState(new Vector32(this)).getType().getMaterial() == BlockState2.STATE_8) {
                this.motionY = 0.20000000298023224;
                this.motionX = (this.random.nextFloat() - this.random.nextFloat()) * 0.2f;
                this.motionZ = (this.random.nextFloat() - this.random.nextFloat()) * 0.2f;
                // The seed mixes in key, so changing cipherSeed or either constant changes which
                // slot and DES key decodeString uses.
                this.playSound(ExperienceOrb.lavaSound(857798158 ^ 857774467, 0x6689a29d125df823L ^ 0xc5b267e9c857493L ^ key),
                        0.4f, 2.0f + this.random.nextFloat() * 0.4f);
            }
        }
        this.pushOutOfBlocks(this.posX, (this.getBoundingBox().minY + this.getBoundingBox().maxY) / 2.0, this.posZ);
        double range = 8.0;
        if (active) {
            // Throttles the nearest-player search; adding getEntityId() modulo a constant gives
            // each orb a different offset, so searches are spread across ticks.
            if (this.lastSearchTick < this.tickCount - (1601934753 ^ 1601934773)
                    + this.getEntityId() % (-336993956 ^ -336993992)) {
                // Keeps the current target unless it is missing or farther than 8 blocks (squared
                // distance over 64).
                if (this.target == null || this.target.distanceSqTo(this) > range * range) {
                    this.target = this.world.getClosestPlayer(this, range);
                }
                this.lastSearchTick = this.tickCount;
            }
            if (this.target != null && this.target.isSpectator()) {
                this.target = null;
            }
        }
        movement: {
            if (this.target != null) {
                // Offsets are divided by range, so distance is in units of 8 blocks and strength =
                // 1 - distance is positive only within 8 blocks.
                double dx = (this.target.posX - this.posX) / range;
                double dy = (this.target.posY + this.target.getEyeHeight() - this.posY) / range;
                double dz = (this.target.posZ - this.posZ) / range;
                double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                double strength = 1.0 - distance;
                // When inactive with a target, the movement block is left before move, so the orb
                // does not move.
                if (!active) {
                    break movement;
                }
                // Example: a player 4 blocks away along x at eye level gives dx 0.5, distance 0.5,
                // strength 0.5 and strengthSq 0.25, so motionX grows by 0.025 toward the player.
                if (strength > 0.0) {
                    double strengthSq = strength * strength;
                    this.motionX += dx / distance * strengthSq * 0.1;
                    this.motionY += dy / distance * strengthSq * 0.1;
                    this.motionZ += dz / distance * strengthSq * 0.1;
                }
            }
            this.move(this.motionX, this.motionY, this.motionZ);
        }
        if (!active) {
            return;
        }
        float friction = 0.98f;
        if (this.onGround) {
            // On the ground, friction is the slipperiness of the block under the bounding box
            // bottom times 0.98; in the air it stays at 0.98.
            friction = this.world.getBlockState(new Vector32(FastMath.floorDouble2(this.posX),
                    FastMath.floorDouble2(this.getBoundingBox().minY) - 1, FastMath.floorDouble2(this.posZ)))
                    .getType().slipperiness * 0.98f;
        }
        this.motionX *= (double)friction;
        this.motionY *= 0.9800000190734863;
        this.motionZ *= (double)friction;
        if (this.onGround) {
            // On the ground, vertical velocity is reversed and scaled by 0.9, so the orb bounces.
            this.motionY *= -0.8999999761581421;
        }
        ++this.tickCount;
        ++this.age;
        // Dies once age reaches a fixed limit.
        if (this.age >= (-1267686943 ^ -1267681647)) {
            this.setDead();
        }
    }

    @Override
    public boolean damage(Attribute2 attribute2, float f) {
        // Health is cut in float and then truncated: health 5 hit for 2.5 becomes 2. Returns false
        // even when damage is applied.
        long key = ExperienceOrb.cipherSeed ^ 0x1fe693d493b66bfcL ^ 0x1fe686234b541961L;
        if (this.isInvulnerableTo(attribute2)) {
            return false;
        }
        this.setBeenAttacked();
        this.health = (int)((float)this.health - f);
        if (this.health <= 0) {
            this.setDead();
        }
        return false;
    }

    @Override
    public void writeAdditional(CompoundTag tag) {
        long key = ExperienceOrb.cipherSeed ^ 0x2213360d29ea1742L ^ 0x22131f0a9271af52L;
        // Health is cast to byte before short, so values above 127 are stored negative;
        // readAdditional masks them back to 0..255.
        tag.putShort(ExperienceOrb.writeHealthKey(-1979627722 ^ -1979613944, 0x5642134b66fa3029L ^ 0x1455b0d89585d65fL ^ key),
                (short)(byte)this.health);
        tag.putShort(ExperienceOrb.writeAgeKey(1985731482 ^ 1985712444, 0xe65f054b1c132be6L ^ 0xf77aaf4a1fa6bd09L ^ key),
                (short)this.age);
        tag.putShort(ExperienceOrb.writeValueKey(661171504 ^ 661176115, 0x940c4b5a5f5b5d3eL ^ 0xededd83544ca1371L ^ key),
                (short)this.xpValue);
    }

    @Override
    public void readAdditional(CompoundTag tag) {
        long key = ExperienceOrb.cipherSeed ^ 0x2efbde613dd76f64L ^ 0x2efbe0cd5dad6de1L;
        // The & 255 undoes the byte cast done in writeAdditional. Age and value are read as
        // sign-extended shorts.
        this.health = tag.getShort(ExperienceOrb.readHealthKey(764533415 ^ 764518865,
                0x576e79de830a645dL ^ 0x379ef5683f6479f1L ^ key)) & 255;
        this.age = tag.getShort(ExperienceOrb.readAgeKey(743678648 ^ 743674668,
                0xe67584a99cefd6daL ^ 0xf164e5c431dd0196L ^ key));
        this.xpValue = tag.getShort(ExperienceOrb.readValueKey(-658679780 ^ -658688689,
                0xe2bf2057059af321L ^ 0x8bea36fee54178a9L ^ key));
    }

    @Override
    public void onPlayerTouch(Player2 player) {
        long key = ExperienceOrb.cipherSeed ^ 0x9701b4bdd919b620L ^ 0x9701e909e8ef0415L;
        try {
            // Only the server side grants pickups. A nonzero orb delay or player cooldown makes
            // the touch do nothing.
            if (this.world.isRemote) {
                return;
            }
            if (this.pickupDelay != 0) {
                return;
            }
            if (player.xpCooldown != 0) {
                return;
            }
            // The cooldown is set before the experience is granted, so a second orb touching in
            // the same tick is refused.
            player.xpCooldown = 2;
            // The random term lies in (-0.7, 0.7), so pitch falls between 0.55 and 1.25.
            this.world.playSoundAtEntity((Entity) player,
                    ExperienceOrb.pickupSound(-540100750 ^ -540096054, 0x6c9cbd383b37bb80L ^ 0x1c6dbf04c2729356L ^ key),
                    0.1f, 0.5f * ((this.random.nextFloat() - this.random.nextFloat()) * 0.7f + 1.8f));
            player.onPickup(this, 1);
            player.addExperience(this.xpValue);
            this.setDead();
        }
        catch (GameException exception) {
            throw ExperienceOrb.relay(exception);
        }
    }

    public int getValue() {
        return this.xpValue;
    }

    @Override
    public boolean isInWater() {
        // The result comes from the world's material test for STATE_16 over the bounding box.
        return this.world.handleMaterialAcceleration(this.getBoundingBox(), BlockState2.STATE_16, this);
    }

    @Override
    protected void applyFallDamage(int n) {
        // The fall amount goes through damage as a float, so a long fall can kill the orb.
        this.damage(Attribute2.rootSelector, n);
    }

    /**
     * Maps xpValue to an icon by the same highest-first threshold chain as getValueTier, and
     * returns 0 below the lowest threshold.
     */
    public int getIconIndex() {
        try {
            long key = ExperienceOrb.cipherSeed ^ 0xa9484ae4e6229970L ^ 0xa9484dc7ccfe8672L;
            if (this.xpValue >= (-1033308310 ^ -1033306425)) {
                return -1001933295 ^ -1001933285;
            }
            if (this.xpValue >= (1555249291 ^ 1555250270)) {
                return -1019095405 ^ -1019095398;
            }
            if (this.xpValue >= (-1356439937 ^ -1356440554)) {
                return -1263228502 ^ -1263228510;
            }
            if (this.xpValue >= (2049914634 ^ 2049914425)) {
                return -1001946255 ^ -1001946250;
            }
            if (this.xpValue >= (319794139 ^ 319793998)) {
                return -1229366095 ^ -1229366089;
            }
            if (this.xpValue >= (-84696537 ^ -84696466)) {
                return -1164234548 ^ -1164234551;
            }
            if (this.xpValue >= (1600503689 ^ 1600503724)) {
                return 48398827 ^ 48398831;
            }
            if (this.xpValue >= (1518321589 ^ 1518321572)) {
                return -1896399003 ^ -1896399002;
            }
            if (this.xpValue >= (-1484777096 ^ -1484777089)) {
                return -1634755747 ^ -1634755745;
            }
            if (this.xpValue >= (-410689322 ^ -410689323)) {
                return 176801701 ^ 176801700;
            }
            return 0;
        }
        catch (GameException exception) {
            throw ExperienceOrb.relay(exception);
        }
    }

    // Decrypts one entry of the string table on first use, with a per-thread cipher.
    private static String decodeString(int n, long l) {
        try {
            // The slot mixes n with the low bits of l picked out by a mask, so both arguments must
            // match what the table was built for.
            int slot = n ^ (int)(l & (0x10e8a5379f320f3dL ^ 0x10e8a5379f3270c2L)) ^ (-580939869 ^ -580928677);
            // A slot is decrypted at most once per cache fill and then served from decodedStrings.
            if (decodedStrings[slot] == null) {
                Object[] objectArray;
                try {
                    // Cipher state is per thread: each thread gets its own triple on first use.
                    Long threadId = Thread.currentThread().getId();
                    objectArray = (Object[]) keyCache.get(threadId);
                    if (objectArray == null) {
                        objectArray = new Object[3];
                        objectArray[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[1] = SecretKeyFactory.getInstance("DES");
                        objectArray[2] = new IvParameterSpec(new byte[8]);
                        keyCache.put(threadId, objectArray);
                    }
                } catch (Exception exception) {
                    throw new RuntimeException("flashy/qZ", exception);
                }
                // l itself is the DES key material, laid out big-endian as in the static
                // initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(l >>> 56);
                int index = 1;
                while (index < 8) {
                    keyBytes[index] = (byte)(l << index * 8 >>> 56);
                    ++index;
                }
                DESKeySpec dESKeySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)objectArray[1]).generateSecret(dESKeySpec);
                ((Cipher)objectArray[0]).init(2, secretKey, (IvParameterSpec)objectArray[2]);
                // Each char of the first-layer string is turned back into a byte before the second
                // decryption.
                byte[] encoded = encodedStrings[slot].getBytes("ISO-8859-1");
                decodedStrings[slot] = ExperienceOrb.bytesToString(((Cipher)objectArray[0]).doFinal(encoded));
            }
            return decodedStrings[slot];
        }
        catch (Throwable throwable) {
            throw ExperienceOrb.sneakyThrow(throwable);
        }
    }

    /**
     * The cast to T is erased, so any Throwable propagates without a throws clause. The
     * RuntimeException return type lets callers write throw sneakyThrow(t); the method never
     * returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static MethodHandle resolverHandle() {
        // Cell 0 caches the handle to the resolver, the static method of resolverType in this
        // class.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, MethodHandles.lookup().findStatic(ExperienceOrb.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                // A failed lookup is stored as a LinkageError, so every later call rethrows the
                // same error.
                linked = Linkage.keep(0, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolverType() {
        // Must match resolve's parameters exactly, or findStatic fails.
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String writeHealthKey(int id, long seed) {
        // Cell 1 holds this accessor's own call site. The first call links it through bootstrap
        // and resolve, and later calls reach the constant target.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (int,long)String, which bootstrap's
            // explicitCastArguments provides.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 2 caches the handle to bootstrap, which every accessor shares.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(ExperienceOrb.class, "", bootstrapType()), null);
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
        // Type of every string call site: it takes (id, seed) and returns the string.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String writeAgeKey(int id, long seed) {
        // Same pattern as writeHealthKey, using cell 3.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String writeValueKey(int id, long seed) {
        // Same pattern, using cell 4.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readHealthKey(int id, long seed) {
        // Same pattern, using cell 5.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readAgeKey(int id, long seed) {
        // Same pattern, using cell 6.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readValueKey(int id, long seed) {
        // Same pattern, using cell 7.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String lavaSound(int id, long seed) {
        // Same pattern, using cell 8.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String pickupSound(int id, long seed) {
        // Same pattern, using cell 9, the last index the array of 10 allows.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked method handles and call sites, one cell each.
    private static final class Linkage {
        /**
         * Cell 0 is the resolver handle, cell 2 the bootstrap handle, and cells 1 and 3 to 9 hold
         * one call site per string accessor.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        /**
         * Each entry carries either a value or an error; keep is called with one of them null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first entry stored; reading the cell back hands a losing
            // thread the winner's entry, so all threads share one site per cell.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Applies invokedynamic-style checks: the result must be a CallSite whose target type
         * equals the requested type in arguments[2]. Errors pass through unchanged; other
         * throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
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
                // Requires a bootstrap that takes a Lookup first and at least two parameters. Its
                // result is passed through identity on the type in arguments[2].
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
            // A LinkageError cause is returned as is. Otherwise the exception kind picks the error
            // subclass, with IncompatibleClassChangeError as the default.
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
            // The cause is the reflective exception itself, or its own cause when it has one.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as sneakyThrow, for use inside Linkage.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
