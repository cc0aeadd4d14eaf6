/*
 * Makes a host entity walk after its owner and, if it falls far behind, move it next to the owner.
 * shouldExecute stores the owner as the shared target once it is at least minRange away.
 * startExecuting switches the PathFollower off and updateTask re-paths every 10 updates. If no
 * path is found, the host is not tethered and the target is at least 12 blocks away, the host is
 * placed on a free block near the target. canContinueExecuting ends the goal within maxRange, and
 * resetTask clears the target and path and switches the follower back on.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public
class WalkToTargetGoal extends Task2 {

    /**
     * Distance handed to navigateTo as how close the path must bring the host to the target.
     */
    private double reach;
    World world;
    private PathNavigator2 navigator;
    private Entity2 target;
    float maxRange;
    float minRange;
    private ObfuscatedCipherBase host;
    /**
     * Counts down once per non-silent update, so a new path request is made at most every 10
     * updates.
     */
    private int cooldown;
    private boolean active;
    private static final long key = KeyDeriver.forClass(0xDB5A17C89CD8F7B4L, 0xD80D5795A84215EDL,
            MethodHandles.lookup().lookupClass()).derive(0x3B1130E7FF9FL);
    private static final String failMessage;
    public static boolean assertionsDisabled;

    @Override
    public void startExecuting() {
        this.cooldown = 0;
        // Stores the follower's current flag before switching it off while this goal steers.
        this.active = ((PathFollower)this.host.getNavigator()).isActive();
        ((PathFollower)this.host.getNavigator()).setActive((boolean)false);
    }

    public WalkToTargetGoal(ObfuscatedCipherBase agent, double reach, float minRange, float maxRange) {
        this.host = agent;
        this.world = agent.world;
        this.reach = reach;
        this.navigator = agent.getNavigator();
        this.minRange = minRange;
        this.maxRange = maxRange;
        this.setMutexBits((int)3);
        // The start and reset methods cast the navigator to PathFollower, so any other navigator
        // is refused here rather than failing later with a ClassCastException.
        if (!(agent.getNavigator() instanceof PathFollower)) {
            throw new IllegalArgumentException(failMessage);
        }
    }

    @Override
    public void resetTask() {
        this.target = null;
        this.navigator.clearPath();
        ((PathFollower)this.host.getNavigator()).setActive((boolean)true);
    }

    @Override
    public void updateTask() {
        this.host.getLookControl().setTarget(this.target, 10.0f, this.host.getVerticalLookSpeed());
        if (this.host.isSilent()) {
            return;
        }
        --this.cooldown;
        if (this.cooldown > 0) {
            return;
        }
        this.cooldown = 10;
        // When the navigator accepts a path to the target, the host just walks it and no placement
        // is tried.
        if (this.navigator.navigateTo(this.target, this.reach)) {
            return;
        }
        if (this.host.isTethered()) {
            return;
        }
        // 144 is 12 squared, so placement is tried only when the target is at least 12 blocks
        // away.
        if (!(this.host.distanceSqTo((Entity)this.target) >= 144.0)) {
            return;
        }
        // Too far away and no path: look for a free spot in the ring around the target (the inner 3x3 is skipped)
        int baseX = MathUtil.floor(this.target.posX) - 2;
        int baseZ = MathUtil.floor(this.target.posZ) - 2;
        int baseY = MathUtil.floor(this.target.getBoundingBox().minY);
        // With target x 10.7, baseX is 8 and the loop covers columns 8 to 12; the continue below
        // skips 9 to 11 when z is also inner, leaving the 16 border cells.
        for (int dx = 0; dx <= 4; ++dx) {
            for (int dz = 0; dz <= 4; ++dz) {
                if (dx >= 1 && dz >= 1 && dx <= 3 && dz <= 3) {
                    continue;
                }
                // A cell qualifies only if the block below has a solid top and the feet and head
                // blocks are passable.
                if (!World.hasSolidTop(this.world, new Vector32(baseX + dx, baseY - 1, baseZ + dz))) {
                    continue;
                }
                if (!this.canStandAt(new Vector32(baseX + dx, baseY, baseZ + dz))) {
                    continue;
                }
                if (!this.canStandAt(new Vector32(baseX + dx, baseY + 1, baseZ + dz))) {
                    continue;
                }
                // Adding 0.5 puts the host at the block's centre, and the old path is cleared
                // because it no longer starts here.
                this.host.setPositionAndRotation(baseX + dx + 0.5F, baseY, baseZ + dz + 0.5F, this.host.yaw, this.host.pitch);
                this.navigator.clearPath();
                return;
            }
        }
    }

    @Override
    public boolean canContinueExecuting() {
        if (this.navigator.noPath()) return false;
        // Squared distances avoid a square root; with maxRange 2 the goal stops once the squared
        // distance is 4 or less.
        if (!(this.host.distanceSqTo((Entity)this.target) > (double)(this.maxRange * this.maxRange))) return false;
        if (this.host.isSilent()) return false;
        return true;
    }

    @Override
    public boolean shouldExecute() {
        Entity2 owner = this.host.getOwner();
        if (owner == null) {
            return false;
        }
        if (owner instanceof Player2 && ((Player2)owner).isSpectator()) {
            return false;
        }
        if (this.host.isSilent()) {
            return false;
        }
        // With minRange 10 the owner must be at least 10 blocks away (squared distance 100) before
        // following starts.
        if (this.host.distanceSqTo((Entity)owner) < (double)(this.minRange * this.minRange)) {
            return false;
        }
        this.target = owner;
        return true;
    }

    // True when the block is air or not solid
    private boolean canStandAt(Vector32 pos) {
        Block block = this.world.getBlockState(pos).getType();
        if (block == Blocks.AIR) {
            return true;
        }
        if (block.isSolid()) {
            return false;
        }
        return true;
    }

    static {
        try {
            long seed = key ^ 0x50F5869AF504L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(seed >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Shifting left by i*8 and then unsigned right by 56 keeps byte i counted from the
                // most significant, giving the key in big-endian order.
                keyBytes[i] = (byte)(seed << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            failMessage = fromModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static String fromModifiedUtf8(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int lead;
            // Bytes below 0xC0 become one char, leads below 0xE0 take one continuation byte and
            // higher leads take two, so 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9.
            if ((lead = 0xFF & bytes[index]) < 192) {
                chars[count++] = (char)lead;
            } else if (lead < 224) {
                char high = (char)((char)(lead & 0x1F) << 6);
                ++index;
                char combined = (char)(high | (char)(bytes[index] & 0x3F));
                chars[count++] = combined;
            } else if (index < length - 2) {
                char high = (char)((char)(lead & 0xF) << 12);
                ++index;
                char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
                ++index;
                char combined = (char)(middle | (char)(bytes[index] & 0x3F));
                chars[count++] = combined;
            }
            ++index;
        }
        return new String(chars, 0, count);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T)thrown;
    }
}
