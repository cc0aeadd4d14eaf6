/*
 * A mob that shoots snowball projectiles at targets, drops the ammo item and reacts to water and
 * light on each living update. The static block builds its shooting sound name once, by
 * DES-decrypting a byte sequence with a key expanded from cipherKey; field order puts cipherKey
 * first, so it is ready when that block runs. The constructor sets up navigation and the goal
 * lists. apply aims and spawns a shot, and onLivingUpdate deals damage and places trail blocks.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RangedMob extends BaseMob implements RangedAttackMob
{
    /**
     * Built once by a KeyDeriver that is given this class's own Class object; each per-use key
     * below is this value XORed with a constant.
     */
    private static final long cipherKey = KeyDeriver.derive(
        0x357169f4887d4255L ^ 0x1ee1bd3c41b96edbL,
        0xd58d331755df3f88L ^ 0xf30ae14d1c94d63fL,
        MethodHandles.lookup().lookupClass()).decrypt(
        0x1de13cd5dc46647cL ^ 0x1de1201609462f4bL
    );
    
    /**
     * Assigned only in the static block, and interned so that later uses share one String
     * instance.
     */
    private static final String shootSound;
    
    static {
        try {
            final long key = RangedMob.cipherKey ^ (0xbbcd19435f174f29L ^ 0xbbcd18d74b60c5faL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Splits the long into eight big-endian bytes: byte 0 holds bits 63..56, and byte i
            // moves its byte to the top and back down, so i=1 yields bits 55..48.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Uses DES in CBC mode with PKCS5 padding; the plaintext is decoded by decodeString
            // rather than by a standard charset.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(new byte[8]));
            shootSound = decodeString(cipher.doFinal(""
                .getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            // Writing this as a throw lets the compiler treat the block as ending here, so the
            // final field counts as assigned.
            throw sneakyThrow(thrown);
        }
    }
    
    public RangedMob(final World world) {
        super(world);
        // The collision box is 0.7 wide and 1.9 tall; the eye height of 1.7 lies within it.
        this.setSize(0.7F, 1.9F);
        ((PathFollower) this.getNavigator()).setLiquidAllowed(true);
        this.tasks.add(1, new MoveController(this, 1.25, 20, 10.0F));
        this.tasks.add(2, new MoveToTargetGoal(this, 1.0));
        this.tasks.add(3, new NearestTargetGoal2(this, Player2.class, 6.0F));
        this.tasks.add(4, new IdleParticleGoal(this));
        // Only Entity2 instances that rangedSelector accepts, meaning those implementing
        // EntitySelectors, can be chosen as targets.
        this.targetTasks.add(1, new NearestAttackableTargetGoal(
            this, Entity2.class,
            10,
            true,
            false, EntitySelectors.rangedSelector));
    }
    
    @Override
    public void apply(final Entity2 target,
                      final float distanceFactor) {
        final long key = RangedMob.cipherKey
            ^ (0xe365957adbd3bc71L ^ 0xe365b7cf0fbe6a96L);
        final Snowball projectile = new Snowball(this.world, this);
        // Aims 1.1 below the target's eye, measured from the projectile's Y, and adds a fifth of
        // the horizontal distance as lift: dx 3 and dz 4 give distance 5, so adjustedY grows by
        // 1.0.
        final double targetY = target.posY
            + target.getEyeHeight() - 1.100000023841858;
        final double deltaX = target.posX
            - this.posX;
        final double deltaY = targetY - projectile.posY;
        final double deltaZ = target.posZ
            - this.posZ;
        final double adjustedY = deltaY
            + FastMath.sqrt(deltaX * deltaX
            + deltaZ * deltaZ) * 0.2f;
        projectile.onMove(deltaX, adjustedY,
            deltaZ, 1.6F, 12.0F);
        // r lies in [0,1), so the pitch 1/(r*0.4+0.8) falls in (0.833, 1.25].
        this.playSound(RangedMob.shootSound, 1.0F, 1.0F
            / (this.getRandom().nextFloat() * 0.4F + 0.8F));
        this.world.spawnEntity(projectile);
    }
    
    @Override
    protected ItemStack getSoundType() {
        return Items.ammo;
    }
    
    @Override
    protected void dropFewItems(final boolean recentlyHit, final int lootingLevel) {
        // nextInt(16) yields 0 to 15 drops of one ammo item each.
        for (int count = this.rand.nextInt(16), i = 0; i < count; ++i) {
            this.dropItem(Items.ammo, 1);
        }
    }
    
    @Override
    public float getEyeHeight() {
        return 1.7F;
    }
    
    @Override
    protected void applyAttributes() {
        // Runs first so that the 4.0 max health and 0.2 movement speed below override the parent's
        // values.
        super.applyAttributes();
        this.getAttributeInstance(AttributeSerializer.maxHealth).setScale(4.0);
        this.getAttributeInstance(AttributeSerializer.movementSpeed).setScale(0.20000000298023224);
    }
    
    @Override
    public void onLivingUpdate() {
        final long key = RangedMob.cipherKey
            ^ (0x9ec108cd5d1431a5L ^ 0x9ec14809423b97a3L);
        // The flag comes from Flags.isServerSide(); when it is true on a remote world, the method
        // stops right after the parent update.
        final boolean clientSide = Flags.isServerSide();
        super.onLivingUpdate();
        if (clientSide && this.world.isRemote) {
            return;
        }
        final int integerX = FastMath.floorDouble(this.posX);
        final int integerY = FastMath.floorDouble(this.posY);
        final int integerZ = FastMath.floorDouble(this.posZ);
        final boolean inWater = this.isInWater();
        int start = 0;
        // With the flag set, being in water and light above 1.0 each deal 1.0 damage, and both can
        // happen in the same tick.
        if (clientSide) {
            if (inWater) {
                this.applyDamage(Attribute2.ambientSound, 1.0F);
            }
            final float floatBrightness = this.world.getChunkAt(new Vector32(integerX, 0, integerZ)).getLightAt(new Vector32(integerX, integerY, integerZ));
            if (floatBrightness > 1.0F) {
                this.applyDamage(Attribute2.hurtSound, 1.0F);
            }
        }
        else {
            // Without the flag no damage is dealt, and being in water skips corner 0 in the loop
            // below.
            start = inWater ? 1 : 0;
        }
        // probe the four corners around the mob's feet
        for (int index = start; index < 4; ++index) {
            // index 0 gives (-0.25,-0.25), 1 gives (+,-), 2 gives (-,+) and 3 gives (+,+).
            final int blockX = FastMath.floorDouble(this.posX + (index % 2 * 2 - 1) * 0.25F);
            final int blockY = FastMath.floorDouble(this.posY);
            final int blockZ = FastMath.floorDouble(this.posZ + (index / 2 % 2 * 2 - 1) * 0.25F);
            final Vector32 blockPos = new Vector32(blockX, blockY, blockZ);
            if (!clientSide) {
                // The light value is read but not used, so this branch changes nothing.
                this.world.getChunkAt(blockPos).getLightAt(blockPos);
            }
            else if (this.world.getBlockState(blockPos).getType().getMaterial() == BlockState2.STATE_17
                && this.world.getChunkAt(new Vector32(blockX, 0, blockZ)).getLightAt(blockPos) < 0.8F
                && Blocks.trailBlock.canPlace(this.world, blockPos)) {
                // Placed only where the material is STATE_17, the light is below 0.8 and canPlace
                // agrees.
                this.world.setBlockState(blockPos, Blocks.trailBlock.getDefaultState());
            }
        }
    }
    
    // Decodes bytes of a UTF-8 like encoding into a string.
    private static String decodeString(final byte[] array) {
        // Every decoded char uses at least one byte, so one slot per byte is enough; charCount
        // counts the filled slots.
        final char[] value = new char[array.length];
        int charCount = 0;
        for (int i = 0; i < value.length; ++i) {
            final int current = array[i] & 255;
            if (current < 192) {
                value[charCount++] = (char)current;
            }
            else if (current < 224) {
                // Two-byte form: 0xC3 0xA9 gives (3<<6)|0x29 = 233.
                value[charCount++] = (char)(((char)(current & 31) << 6) | (char)(array[++i] & 63));
            }
            else {
                // A three-byte lead with fewer than two bytes after it is dropped.
                if (i >= value.length - 2) {
                    continue;
                }
                value[charCount++] = (char)(((char)(current & 15) << 12) | (char)((array[++i] & 63) << 6) | (char)(array[++i] & 63));
            }
        }
        return new String(value, 0, charCount);
    }
    
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable escape with no throws clause; this method
        // never returns normally.
        throw (T) thrown;
    }
}
