/*
 * Defines a horizontally facing block that opens the player's ender inventory through its
 * FilterListener entity. The facing lives in the single property resourceKey, which the static
 * initializer builds. Placement sets it to the opposite of the placer's horizontal facing, and it
 * maps to and from metadata through its Direction2 index. Activation runs a chain of checks before
 * binding the inventory to the entity and showing the GUI. Random display ticks emit portal
 * particles near the centre.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SwitchBlock extends AbstractSlotBehavior {
    public static final EnumProperty resourceKey;
    public static boolean assertionsDisabled;
    private static final long key = CachedNode.combine(0x3dc388151638ac00L ^ 0x9c27c3586d13b12cL, 0xc17dfa36c6459682L ^ 0x88731ec4d68d81ccL, MethodHandles.lookup().lookupClass()).findNext(0x508a2ce6d4fba244L ^ 0x508a131d70c2ff4dL);

    static {
        try {
            long mask = key ^ (0x930ba45ce8d19097L ^ 0x930bac2c130657a6L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // the DES key is the big-endian bytes of the mask
            byte[] bArr = new byte[8];
            bArr[0] = (byte) (mask >>> 56);
            // Shifting left by i*8 and then right by 56 isolates byte i, counting from the most
            // significant; for example i = 1 takes bits 48 to 55.
            for (int i = 1; i < 8; i++) {
                bArr[i] = (byte) (mask << i * 8 >>> 56);
            }
            // CBC decryption uses an all-zero eight-byte IV.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(bArr)), new IvParameterSpec(new byte[8]));
            // The decrypted bytes are turned into chars by decodeString and interned before use as
            // the property name.
            String value = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            // The property accepts only facings in the horizontal plane.
            resourceKey = EnumProperty.ofFiltered(value, Direction2.Plane.HORIZONTAL);
        } catch (Throwable e) {
            // Any failure, checked or not, is rethrown as-is, so class initialization fails and
            // resourceKey is never left unset.
            throw rethrowUnchecked(e);
        }
    }

    @Override
    protected BlockStateContainer createBlockState() {
        // The container holds exactly one property, the facing.
        Property2[] properties = new Property2[1];
        properties[0] = resourceKey;
        return new BlockStateContainer(this, properties);
    }

    @Override
    public void onBlockPlacedBy(World worldIn, Vector32 pos, BindingState state, Entity2 placer, ItemStack2 stack) {
        // Overwrites the placed state so the block faces opposite to the placer.
        worldIn.setBlockState(pos, state.withValue(resourceKey, placer.getHorizontalFacing().getOpposite()), 2);
    }

    @Override
    public int quantityDropped(Random random) {
        // The count goes with the obsidian item that getItemDropped returns.
        return 8;
    }

    @Override
    public boolean isFullCube() {
        return false;
    }

    @Override
    public void randomDisplayTick(World worldIn, Vector32 pos, BindingState state, Random rand) {
        long mask = key ^ (0xf283a6bea63fe532L ^ 0xf2839c827a665185L);
        boolean flag = Flags.isPrimaryFlag();
        for (int i = 0; i < 3; i++) {
            // nextInt(2) * 2 - 1 maps 0 to -1 and 1 to 1.
            int xOffset = rand.nextInt(2) * 2 - 1;
            int zOffset = rand.nextInt(2) * 2 - 1;
            // An offset of -1 puts x at 0.25 into the block and 1 puts it at 0.75, so particles
            // start at one of four points a quarter block from the centre.
            double xCoord = pos.getX() + 0.5d + (0.25d * xOffset);
            double yCoord = pos.getY() + rand.nextFloat();
            double zCoord = pos.getZ() + 0.5d + (0.25d * zOffset);
            // Horizontal speed has the sign of the offset, so it points away from the centre;
            // vertical speed stays within plus or minus 0.0625.
            double xSpeed = rand.nextFloat() * xOffset;
            double ySpeed = (rand.nextFloat() - 0.5d) * 0.125d;
            double zSpeed = rand.nextFloat() * zOffset;
            worldIn.spawnParticle(ParticleType.PORTAL, xCoord, yCoord, zCoord, xSpeed, ySpeed, zSpeed, new int[0]);
        }
    }

    protected SwitchBlock() {
        super(BlockState2.STATE_19);
        // The default facing is NORTH. The bounds below inset the block by 1/16 on each side and
        // make it 0.875 tall.
        setDefaultState(stateContainer.getDefaultState().withValue(resourceKey, Direction2.NORTH));
        setKind(Kind.BETA);
        setBlockBounds(0.0625f, 0.0f, 0.0625f, 0.9375f, 0.875f, 0.9375f);
    }

    @Override
    public ItemStack getItemDropped(BindingState state, Random rand, int fortune) {
        return ItemStack.fromBlock(Blocks.OBSIDIAN);
    }

    @Override
    public int getMetaFromState(BindingState state) {
        // Metadata is the facing's Direction2 index; getStateFromMeta reverses it.
        return ((Direction2) state.getValue(resourceKey)).getIndex();
    }

    @Override
    public boolean onBlockActivated(World worldIn, Vector32 pos, BindingState state, Player2 playerIn, Direction2 side, float hitX, float hitY, float hitZ) {
        long mask = key ^ (0xc41ae41e84d4b364L ^ 0xc41afda57dbe001eL);
        boolean flag = Flags.isSecondaryFlag();
        ItemListController inventoryfilter = playerIn.getEnderInventory();
        TileEntity tileEntity = worldIn.getTileEntity(pos);
        try {
            if (inventoryfilter == null) {
                return true;
            }
            boolean isListener = tileEntity instanceof FilterListener;
            // With the flag on, the result is simply whether the entity is a FilterListener, and
            // nothing opens.
            if (flag) {
                return isListener;
            }
            if (!isListener) {
                return true;
            }
            // a solid block on top keeps the chest shut
            if (worldIn.getBlockState(pos.up()).getType().isNormalCube()) {
                return true;
            }
            // The client returns before binding, so only the server opens the inventory.
            if (worldIn.isRemote) {
                return true;
            }
        } catch (FlashyException e) {
            throw rethrow(e);
        }
        // Reached only with a non-null inventory, a FilterListener entity, no normal cube above
        // and a non-remote world.
        inventoryfilter.setListener((FilterListener) tileEntity);
        playerIn.displayGui(inventoryfilter);
        playerIn.triggerAction(Action3.ENDER_CHEST_OPENED);
        return true;
    }

    @Override
    public boolean isOpaqueCube() {
        return false;
    }

    @Override
    public TileEntity createTileEntity(World world, int metadata) {
        return new FilterListener();
    }

    @Override
    public int getInvalidIndex() {
        return 2;
    }

    @Override
    public BindingState getStateFromMeta(int meta) {
        long mask = key ^ (0x3ffc809e28f8f7c4L ^ 0x3ffcdfc1ab377283L);
        Direction2 enumfacing = Direction2.fromIndex(meta);
        // Up and down indices are not valid horizontal facings, so either one falls back to NORTH.
        if (enumfacing.getAxis() == Direction2.Axis.Y) {
            enumfacing = Direction2.NORTH;
        }
        return getDefaultState().withValue(resourceKey, enumfacing);
    }

    @Override
    protected boolean canSilkHarvest() {
        return true;
    }

    @Override
    public BindingState onBlockPlaced(World worldIn, Vector32 pos, Direction2 facing, float hitX, float hitY, float hitZ, int meta, Entity2 placer) {
        // The facing chosen at placement matches the one onBlockPlacedBy writes.
        return getDefaultState().withValue(resourceKey, placer.getHorizontalFacing().getOpposite());
    }

    // modified UTF-8 style decoding of one-, two- and three-byte sequences
    private static String decodeString(byte[] srcBytes) {
        int length = 0;
        char[] buf = new char[srcBytes.length];
        int i = 0;
        while (i < srcBytes.length) {
            int i2 = 255 & srcBytes[i];
            // Bytes below 192 become a single char unchanged.
            if (i2 < 192) {
                buf[length++] = (char) i2;
            } else if (i2 < 224) {
                // A two-byte sequence joins the low five bits of the lead byte with the low six
                // bits of the next, e.g. 0xC3 0xA9 gives (3 << 6) | 0x29 = 233.
                char t1 = (char) ((char) (i2 & 31) << 6);
                i++;
                buf[length++] = (char) (t1 | (char) (srcBytes[i] & 63));
            } else if (i < srcBytes.length - 2) {
                // A three-byte sequence is decoded only when two more bytes remain, e.g. 0xE2 0x82
                // 0xAC gives (2 << 12) | (2 << 6) | 0x2C = 8364. Otherwise the lead byte is
                // skipped.
                char t1 = (char) ((char) (i2 & 15) << 12);
                i++;
                char t2 = (char) (t1 | (char) (srcBytes[i] & 63) << 6);
                i++;
                buf[length++] = (char) (t2 | (char) (srcBytes[i] & 63));
            }
            i++;
        }
        // length counts the chars written, which never exceeds the input's byte count.
        return new String(buf, 0, length);
    }

    private static FlashyException rethrow(FlashyException e) {
        return e;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
        // The unchecked generic cast lets a checked exception leave without a throws clause; the
        // method never returns normally.
        throw (T) exception;
    }
}
