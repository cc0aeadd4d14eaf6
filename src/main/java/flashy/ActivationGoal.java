/*
 * Steers a passive mob to farmland so it can harvest fully grown crops or plant seeds from its
 * inventory. When the inherited cooldown has run out and the game rule named by ruleKey is on,
 * shouldExecute clears the mode and records whether the owner can plant and harvest. During the
 * search, isValidTarget commits the goal to one mode in cooldown2. Once the mob arrives,
 * updateTask acts on the block above the target, resets the mode and starts a 10-tick cooldown.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ActivationGoal
extends MoveToBlockGoal {
    /**
     * The mob whose world, game rules, look helper and inventory the goal uses.
     */
    private final PassiveMobEntity owner;
    /**
     * Game rule name read in shouldExecute; it is set once, in the static initializer.
     */
    private static final String ruleKey;
    /**
     * Copied from owner.canHarvest(); only while it is true do grown crops count as targets.
     */
    private boolean hasTarget;
    /**
     * Copied from owner.canPlant(); only while it is true do empty spots count as targets.
     */
    private boolean wasActive;
    // 0 = harvesting, 1 = planting, -1 = nothing chosen yet
    private int cooldown2;
    // key material for decrypting ruleKey
    private static final long decodeKey = CachedNode.create(0x158d85769c1f313eL ^ 0x669fcfebfa47387bL, 0x7a892c49f55bb8f0L ^ 0xc3155f9fcb6c34ccL, MethodHandles.lookup().lookupClass()).resolve(0x5f6bfd78c8cf70a0L ^ 0x5f6b83c3bb017cf8L);

    @Override
    protected boolean isValidTarget(World iWorldReader, Vector32 blockPos) {
        if (iWorldReader.getBlockState(blockPos).getType() != Blocks.FARMLAND) return false;
        BindingState blockState = iWorldReader.getBlockState(blockPos.up());
        Block block = blockState.getType();
        // a fully grown crop can be harvested
        if (block instanceof CropBlock3) {
            // Only age exactly 7 qualifies.
            if ((Integer) blockState.getValue(CropBlock3.AGE) == 7) {
                if (this.hasTarget) {
                    if (this.cooldown2 == 0 || this.cooldown2 < 0) {
                        this.cooldown2 = 0;
                        return true;
                    }
                }
            }
        }
        // an empty spot above farmland can be planted
        if (block == Blocks.AIR) {
            if (this.wasActive) {
                if (this.cooldown2 == 1 || this.cooldown2 < 0) {
                    this.cooldown2 = 1;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean canContinueExecuting() {
        // A value of -1 means no target was chosen or the action already ran, so the goal ends.
        if (this.cooldown2 < 0) return false;
        if (!super.canContinueExecuting()) return false;
        return true;
    }

    public ActivationGoal(PassiveMobEntity creatureEntity, double d) {
        super(creatureEntity, d, 16);
        this.owner = creatureEntity;
    }

    @Override
    public boolean shouldExecute() {
        // While the cooldown runs, the flags and mode from the last refresh stay as they are.
        if (this.cooldown <= 0) {
            if (!this.owner.world.getGameRules().getBoolean(ruleKey)) {
                return false;
            }
            this.cooldown2 = -1;
            this.wasActive = this.owner.canPlant();
            this.hasTarget = this.owner.canHarvest();
        }
        return super.shouldExecute();
    }

    @Override
    public void updateTask() {
        super.updateTask();
        // The +0.5 offsets centre the gaze on the block, and +1 aims at the space above the
        // farmland.
        this.owner.getLookHelper().setTargetPos(this.target.getX() + 0.5, this.target.getY() + 1, this.target.getZ() + 0.5, 10.0F, this.owner.getVerticalFaceSpeed());
        if (!this.isFinished()) return;
        World world = this.owner.world;
        Vector32 blockPos = this.target.up();
        BindingState blockState = world.getBlockState(blockPos);
        Block block = blockState.getType();
        // The block is checked again because it may have changed while the mob walked, and it must
        // still match the locked mode.
        if (this.cooldown2 == 0 && block instanceof CropBlock3 && (Integer) blockState.getValue(CropBlock3.AGE) == 7) {
            world.destroyBlock(blockPos, true);
        } else if (this.cooldown2 == 1 && block == Blocks.AIR) {
            ItemSlots entityInventory = this.owner.getInventory();
            // Slots are scanned in order, and only the first slot holding wheat seeds, a carrot or
            // a potato is used.
            for (int i = 0; i < entityInventory.getSlotCount(); ++i) {
                ItemStack2 itemStack = entityInventory.getItem(i);
                boolean planted = false;
                if (itemStack != null) {
                    if (itemStack.getItem() == Items.WHEAT_SEEDS) {
                        world.setBlockState(blockPos, Blocks.WHEAT.getDefaultState(), 3);
                        planted = true;
                    } else if (itemStack.getItem() == Items.CARROT) {
                        world.setBlockState(blockPos, Blocks.CARROTS.getDefaultState(), 3);
                        planted = true;
                    } else if (itemStack.getItem() == Items.POTATO) {
                        world.setBlockState(blockPos, Blocks.POTATOES.getDefaultState(), 3);
                        planted = true;
                    }
                }
                // only one item is used per planting
                if (planted) {
                    --itemStack.count;
                    if (itemStack.count <= 0) {
                        // An emptied stack is replaced by null so that no zero-count stack stays
                        // in the slot.
                        entityInventory.setItem(i, null);
                    }
                    break;
                }
            }
        }
        // This runs whether or not anything was harvested or planted.
        this.cooldown2 = -1;
        this.cooldown = 10;
    }

    static {
        try {
            // The long is split big-endian: byte i is the long shifted left by i*8, then its top
            // eight bits; for i=1 that is bits 48-55.
            long key = decodeKey ^ (0xb3870f12ce9dc9aeL ^ 0xb38718c12c5e09d3L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            ruleKey = ActivationGoal.utf8Decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            // Lets a checked exception from cipher setup leave the initializer unwrapped; the
            // declared return type lets this compile as a throw.
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes sequences of up to three bytes. Bytes below 192 are copied as they are; for example
     * 0xC3 0xA9 gives (3<<6)|41 = 233. A three-byte lead without two following bytes is dropped.
     */
    private static String utf8Decode(byte[] bytes) {
        int count = 0;
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; ++i) {
            int value = bytes[i] & 255;
            if (value < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                char c = (char) ((value & 31) << 6);
                c = (char) (c | (bytes[++i] & 63));
                chars[count++] = c;
            } else if (i < bytes.length - 2) {
                char c = (char) ((value & 15) << 12);
                c = (char) (c | (bytes[++i] & 63) << 6);
                c = (char) (c | (bytes[++i] & 63));
                chars[count++] = c;
            }
        }
        // count can be smaller than the array, since each multibyte sequence yields one char.
        return new String(chars, 0, count);
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unchanged.
        throw (T) thrown;
    }
}
