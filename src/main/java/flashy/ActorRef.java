/*
 * A container item that holds one block in mode, where Blocks.AIR means empty. When used, resolve
 * traces the player's look at a block they may modify. An empty container picks up a level-0 block
 * whose material is STATE_16 or STATE_8 and hands back the matching filled item through consume. A
 * filled one places its block on the hit face through canExtinguish. soundName is decrypted once
 * when the class loads and is only played by canExtinguish.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ActorRef extends ItemStack {

    private static final String soundName;
    /**
     * Fixed at construction; comparing it with Blocks.AIR picks the pick-up or the placing branch
     * in resolve.
     */
    private Block mode;
    private static final long KEY = KeySource.of(0x65c11145bb649dedL ^ 0xf0de11d7ae150569L,
            0xa3612a9588b060e8L ^ 0xa1f61f64e7bb87f4L, MethodHandles.lookup().lookupClass())
            .derive(0x46055dca514440acL ^ 0x46052c91c23d94b1L);

    static {
        // Any decryption failure surfaces as ExceptionInInitializerError, so the class cannot be
        // used at all.
        try {
            long key = KEY ^ (0x44e5dda9bece583dL ^ 0x44e5eabdbce598f0L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // DES key bytes taken from the derived key, most significant byte first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            // For example, i = 1 shifts left by 8 and then right by 56, which leaves the
            // second-highest byte.
            for (int i = 1; i < 8; i++)
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The plaintext goes through decodeString rather than a charset decoder, and the
            // result is interned.
            soundName = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public ActorRef(Block mode) {
        // Not stackable, yet consume still decrements the count.
        maxStackSize = 1;
        this.mode = mode;
        setCreativeTab(CreativeTabs.MISC);
    }

    @Override
    public ItemStack2 resolve(ItemStack2 stack, World world, Player2 player) {
        long key = KEY ^ (0x89f56b2c1ac67fcdL ^ 0x89f572bbac2d4a7dL);
        // The same flag also goes to rayTrace, not just to the branch choice below.
        boolean empty = mode == Blocks.AIR;
        HitResult hit = rayTrace(world, player, empty);
        // A miss, a non-block hit or a protected position leaves the stack unchanged.
        if (hit == null)
            return stack;
        if (hit.type != RayTraceType.BLOCK)
            return stack;
        Vector32 pos = hit.getPos();
        if (!world.isBlockModifiable(player, pos))
            return stack;
        if (!empty) {
            if (mode == Blocks.AIR)
                return new ItemStack2(Items.BUCKET);
            // The block goes into the neighbouring position on the face that was hit, not into the
            // hit block.
            Vector32 target = pos.stepBy(hit.side);
            if (!player.canEdit(target, hit.side, stack))
                return stack;
            if (!canExtinguish(world, target))
                return stack;
            // Creative players keep the full item, while others get an empty bucket and a use
            // stat.
            if (player.abilities.creativeMode)
                return stack;
            player.addStat(Action3.USE_STATS[ItemStack.getId(this)]);
            return new ItemStack2(Items.BUCKET);
        }
        // Edit rights are checked on the neighbour even though the removal happens at pos.
        if (!player.canEdit(pos.stepBy(hit.side), hit.side, stack))
            return stack;
        BindingState state = world.getBlockState(pos);
        BlockState2 material = state.getType().getMaterial();
        // A STATE_16 block with a nonzero level falls through and fails the STATE_8 test, so
        // nothing is taken.
        if (material == BlockState2.STATE_16) {
            int level = (Integer) state.getValue(RedstoneWireBlock2.POWER);
            if (level == 0) {
                world.removeBlock(pos);
                player.addStat(Action3.USE_STATS[ItemStack.getId(this)]);
                return consume(stack, player, Items.WATER_BUCKET);
            }
        }
        if (material != BlockState2.STATE_8)
            return stack;
        int level = (Integer) state.getValue(RedstoneWireBlock2.POWER);
        if (level != 0)
            return stack;
        world.removeBlock(pos);
        player.addStat(Action3.USE_STATS[ItemStack.getId(this)]);
        return consume(stack, player, Items.LAVA_BUCKET);
    }

    // Decodes one-, two- and three-byte sequences into characters
    private static String decodeString(byte[] bytes) {
        int position = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        // A lead byte below 192 is copied as is, 192 to 223 takes six bits from one more byte, and
        // 224 or above takes two more bytes. Example: 0xC3 0xA9 gives (3<<6)|41 = 233. A
        // three-byte lead with fewer than two bytes after it is dropped.
        for (int i = 0; i < length; i++) {
            int value = 255 & bytes[i];
            if (value < 192) {
                chars[position++] = (char) value;
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                char low = (char) (high | (char) (bytes[++i] & 63));
                chars[position++] = low;
            } else if (i < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                char middle = (char) (high | (char) (bytes[++i] & 63) << 6);
                char low = (char) (middle | (char) (bytes[++i] & 63));
                chars[position++] = low;
            }
        }
        // Output is never longer than the input, so the array sized to the byte count is enough.
        return new String(chars, 0, position);
    }

    /**
     * Places mode's block at pos. Returns false for an empty container or a target that is neither
     * air nor non-solid.
     */
    public boolean canExtinguish(World world, Vector32 pos) {
        long key = KEY ^ (0x42af0cd248fc5800L ^ 0x42af4727d58efad8L);
        if (mode == Blocks.AIR)
            return false;
        BlockState2 material = world.getBlockState(pos).getType().getMaterial();
        boolean replaceable = !material.isSolid();
        if (!world.isAirBlock(pos) && !replaceable)
            return false;
        if (world.dimension.evaporatesWater() && mode == Blocks.WATER) {
            int x = pos.getX();
            int y = pos.getY();
            int z = pos.getZ();
            // The pitch is 2.6 plus a random difference in (-1, 1) times 0.8, so it lies between
            // 1.8 and 3.4. Eight smoke particles follow, and no block is placed.
            world.playSound(x + 0.5F, y + 0.5F, z + 0.5F, soundName, 0.5F,
                    2.6F + (world.random.nextFloat() - world.random.nextFloat()) * 0.8F);
            for (int i = 0; i < 8; i++) {
                world.spawnParticle(ParticleType.SMOKE, x + Math.random(), y + Math.random(), z + Math.random(),
                        0.0, 0.0, 0.0, new int[0]);
            }
        } else {
            // Only off the client is a non-solid, non-opaque block destroyed with drops before
            // being overwritten.
            if (!world.isRemote && replaceable && !material.isOpaque())
                world.destroyBlock(pos, true);
            world.setBlockState(pos, mode.getDefaultState(), 3);
        }
        return true;
    }

    private ItemStack2 consume(ItemStack2 stack, Player2 player, ItemStack filled) {
        long key = KEY ^ (0xad200eda0f0d9d20L ^ 0xad2011301e15c954L);
        // In creative mode nothing is used up. Otherwise a count of 1 drops to 0 and the filled
        // item replaces the stack, while a larger stack keeps the rest and the filled item goes to
        // the inventory, or is dropped if the inventory refuses it.
        if (player.abilities.creativeMode)
            return stack;
        if (--stack.count <= 0)
            return new ItemStack2(filled);
        if (!player.inventory.add(new ItemStack2(filled))) {
            player.drop(new ItemStack2(filled, 1, 0), false);
        }
        return stack;
    }
}
