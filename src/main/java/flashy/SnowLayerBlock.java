/*
 * Defines a layered block whose LAYERS property holds 0 to 3. The property is stored directly as
 * metadata and reported as comparator output. A static initializer creates the property and
 * derives its name by DES-decrypting a constant with a key built from the class seed, then
 * decoding the bytes with decodeModifiedUtf. Layers rise by one on random rain ticks and fill to 3
 * from a full bucket. Burning entities, bottles and some held items each remove one layer through
 * setLayers, which clamps and notifies neighbors. Collision is a short floor plus four thin walls,
 * built by temporarily reshaping the shared bounds.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SnowLayerBlock extends Block
{
    /**
     * Layer count from 0 to 3, assigned once in the static block below, before any state container
     * is built from it.
     */
    public static final IntegerProperty LAYERS;

    /**
     * Seed computed by CachedNode from two constants and this class; the static block XORs it with
     * another constant to form the DES key.
     */
    private static final long key = CachedNode.combine(0xe51facf7d3950f2cL, 0xb62a65cbf0f3abefL, MethodHandles.lookup().lookupClass()).findNext(0xd249b41b58fL);
static
{
	try
	{
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		
		long keyBase = key ^ 0x29c54f89e8bbL;
	
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		{
			// DES key bytes come from the class key, most significant byte first
			byte[] keyBytes = new byte[8];
			{
				for (int i = 0; i < 8; i++) {
					// Shifting left by i*8 and then right by 56 isolates one byte: i=0 keeps the
					// top byte, and i=7 keeps the lowest byte.
					keyBytes[i] = (byte)(keyBase << (i * 8) >>> 56);
				}
			}
		
			// Decrypts in CBC mode with PKCS5 padding, using a fixed eight-byte IV.
			cipher.init(Cipher.DECRYPT_MODE, (javax.crypto.SecretKey)keyFactory.generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(new byte[8]));
		}

		// The plaintext is decoded as modified UTF-8 and interned, so the property name is a
		// canonical string.
		String name = decodeModifiedUtf(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         LAYERS = IntegerProperty.create(name, 0, 3);
	}
	catch (Throwable thrown)
	{
		// Any failure is rethrown unchecked, so class initialization fails instead of leaving
		// LAYERS unset; writing it as a throw also satisfies definite assignment of the final
		// field.
		throw sneakyThrow(thrown);
	}

}
    /**
     * Decodes one-, two- and three-byte modified UTF-8 sequences into chars.
     */
    private static String decodeModifiedUtf(byte[] modifiedUtf8) {

        int i = 0, j = 0, modifiedUtf8Length = modifiedUtf8.length;

        // Each char uses at least one byte, so the byte length is an upper bound; j trims the
        // result.
        char[] resultArray = new char[modifiedUtf8Length];


        while (i < modifiedUtf8Length) {

        int firstByte = 0x00FF & modifiedUtf8[i++];


        // Bytes below 0xC0, including stray continuation bytes, become a char of the same value.
        if (firstByte < 0xC0) {

            resultArray[j++] = (char) firstByte;


        } else if (firstByte < 0xE0) {

            // Two-byte form, e.g. 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
            resultArray[j++] = (char) (((firstByte & 0x1F) << 6) | (modifiedUtf8[i++] & 0x3F));


        } else if (i < modifiedUtf8Length - 1) {

            int secondByte = modifiedUtf8[i++];

            int thirdByte = modifiedUtf8[i++];

            resultArray[j++] = (char) (((firstByte & 0xF) << 12) | ((secondByte & 0x3F) << 6) | (thirdByte & 0x3F));

        }

        }

        return new String(resultArray, 0, j);

    }

    public SnowLayerBlock() {
        super(BlockState2.STATE_23, BlockType.KIND_12);
        // New blocks start with zero layers.
        setDefaultState(stateContainer.getDefaultState().withValue(SnowLayerBlock.LAYERS, 0));
    }
    
    public void setLayers(final World world, final Vector32 pos, final BindingState state, final int layers) {
        // Clamps to 0..3 before writing with flag 2, then notifies neighbors of the change.
        world.setBlockState(pos, state.withValue(SnowLayerBlock.LAYERS, FastMath.clampInt(layers, 0, 3)), 2);
        world.notifyNeighbors(pos, this);
    }
    
    @Override
    public ItemStack getPickItem(final World world, final Vector32 pos) {
        return Items.SNOW_LAYER;
    }
    @Override
    public ItemStack getDropItem(final BindingState state, final Random random, final int fortune) {
        return Items.SNOW_LAYER;
    }
    
    @Override
    public void onEntityCollision(final World world, final Vector32 pos, final BindingState state, final Entity entity) {

        final int layers = ((Integer)state.getValue(LAYERS));

        // Top of the layer in world units, e.g. 2 layers gives y + 12/16 = y + 0.75, and 0 layers
        // still gives y + 0.375.
        final float surface = pos.getY() + (6.0F + 3 * layers) / 16.0F;

        // Only the server changes state; the client returns before any check.
        if (world.isRemote) {

            return;

        }

        if (!entity.isBurning()) {

            return;

        }

        if (layers <= 0)

            return;

        // A burning entity whose bottom is at or below the surface is extinguished and costs one
        // layer.
        if (entity.getBoundingBox().minY <= surface) {
            entity.extinguish();
            this.setLayers(world, pos, state, layers - 1);
        }
    }
    
    @Override
    public void onRainTick(final World world, final Vector32 pos) {

        // Runs on about one rain tick in twenty, when the draw equals 1.
        if (world.random.nextInt(20) != 1) {
            return;
        }
        final BindingState state = world.getBlockState(pos);
        final int layers = ((Integer)state.getValue(SnowLayerBlock.LAYERS));
        if (layers >= 3) {
            return;
        }
        // Writes directly rather than through setLayers, so neighbors are not notified here; the
        // check above keeps the value at 3 or below.
        world.setBlockState(pos, state.withValue(SnowLayerBlock.LAYERS, layers + 1), 2);
    }
    
    @Override
    public boolean hasComparatorOutput() {
        return true;
    }
    
    @Override
    public boolean isOpaque() {
        return false;
    }
    
    @Override
    public boolean isFullCube() {
        return false;
    }
    
    @Override
    public void resetBounds() {
        this.setBounds(0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
    }
    
    @Override
    public BindingState stateFromMeta(final int meta) {
        // Metadata is passed straight into the property with no range check.
        return this.getDefaultState().withValue(SnowLayerBlock.LAYERS, meta);
    }
    
    @Override
    public int getComparatorOutput(final World world, final Vector32 pos) {
        // Comparator signal equals the layer count, 0 to 3.
        return (Integer)world.getBlockState(pos).getValue(SnowLayerBlock.LAYERS);
    }
    
    @Override
    protected BlockStateContainer createStateContainer() {
        return new BlockStateContainer(this, new Property2[] { SnowLayerBlock.LAYERS });
    }
    
    @Override
    public int metaFromState(final BindingState state) {
        return (Integer)state.getValue(SnowLayerBlock.LAYERS);
    }
    
    @Override
    public boolean onActivated(final World world, final Vector32 pos, final BindingState state, final Player2 player, final Direction2 side, final float hitX, final float hitY, final float hitZ) {

        // When interaction is disabled, the client still reports handled and the server reports
        // not handled.
        boolean enabled = Flags.canInteract();

        if (!enabled)
        {
            return world.isRemote;
        }
        if (world.isRemote)
        {
            return true;
        }

        final ItemStack2 held = player.inventory.getCurrentItem();
        // An empty hand consumes the click without changing the block.
        if (held == null) {
            return true;
        }
        final int layers = ((Integer)state.getValue(SnowLayerBlock.LAYERS));
        final ItemStack item = held.getItem();
        if (item == Items.FULL_BUCKET) {
            // A full bucket refills to 3 only when below 3; at 3 the click is still consumed.
            if (layers < 3) {
                if (!player.capabilities.creativeMode) {
                    player.inventory.setSlot(player.inventory.currentItem, new ItemStack2(Items.EMPTY_BUCKET));
                }
                player.addStat(Action3.BUCKET_EMPTIED);
                this.setLayers(world, pos, state, 3);
            }
            return true;
        }

        if (item == Items.EMPTY_BOTTLE) {
            if (layers > 0) {
                if (!player.capabilities.creativeMode) {
                    // In creative mode no bottle is given and the held item is kept, but a layer
                    // is still removed.
                    final ItemStack2 bottle = new ItemStack2(Items.FILLED_BOTTLE, 1, 0);
                    final boolean added = player.inventory.addItem(bottle);
                    if (!added) {
                        // When the inventory is full, the bottle is dropped half a block above the
                        // block's center.
                        world.spawnEntity(new Ticker(world, pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5, bottle));
                    }
                    else if (player instanceof ServerPlayerEntity) {
                        ((ServerPlayerEntity)player).sendInventory(player.container);
                    }
                    player.addStat(Action3.BOTTLE_FILLED);
                    --held.count;
                    if (held.count <= 0) {
                        player.inventory.setSlot(player.inventory.currentItem, null);
                    }
                }
                this.setLayers(world, pos, state, layers - 1);
            }
            return true;
        }

        if (layers > 0 && (item instanceof SlotAllocator)) {
            final SlotAllocator profile = (SlotAllocator)item;
            // Only a DEFAULT-mode SlotAllocator that canUse the held stack drains it for one
            // layer.
            if (profile.getMode() == PlacementMode.DEFAULT && profile.canUse(held)) {
                profile.drain(held);
                this.setLayers(world, pos, state, layers - 1);
                player.addStat(Action3.PROFILE_CLEARED);
                return true;
            }
        }

        if (layers > 0 && (item instanceof FacingBlockRule) && Weights.countEntries(held) > 0) {
            // A single copy has its last Weights entry removed, and the held stack keeps its
            // entries.
            final ItemStack2 single = held.copy();
            single.count = 1;
            Weights.removeLastEntry(single);

            if (held.count <= 1 && !player.capabilities.creativeMode) {
                // the last item is swapped for its cleaned copy
                player.inventory.setSlot(player.inventory.currentItem, single);
            }
            else {
                final boolean added = player.inventory.addItem(single);
                if (!added) {
                    world.spawnEntity(new Ticker(world, pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5, single));
                }
                else if (player instanceof ServerPlayerEntity) {
                    ((ServerPlayerEntity)player).sendInventory(player.container);
                }
                player.addStat(Action3.ENTRY_REMOVED);

                if (!player.capabilities.creativeMode) {
                    --held.count;
                }
            }
            // Creative players receive the cleaned copy without using up a layer.
            if (player.capabilities.creativeMode) {
                return true;
            }
            this.setLayers(world, pos, state, layers - 1);
            return true;
        }
        
        // Any other item is left for default handling.
        return false;
    }
    
    @Override
    public void addCollisionBoxes(final World world, final Vector32 pos, final BindingState state, final BoundingBox3 box, final List list, final Entity entity) {
        final float thickness = 0.125f;
        // floor, then the four walls
        this.setBounds(0, 0, 0, 1, 0.3125f, 1);
        // Each setBounds must come before its super call, because the parent reads the current
        // shared bounds.
        super.addCollisionBoxes(world, pos, state, box, list, entity);
        this.setBounds(0, 0, 0, thickness, 1, 1);
        super.addCollisionBoxes(world, pos, state, box, list, entity);
        this.setBounds(0, 0, 0, 1, 1, thickness);
        super.addCollisionBoxes(world, pos, state, box, list, entity);
        this.setBounds(1.0f - thickness, 0, 0, 1, 1, 1);
        super.addCollisionBoxes(world, pos, state, box, list, entity);
        this.setBounds(0, 0, 1.0f - thickness, 1, 1, 1);
        super.addCollisionBoxes(world, pos, state, box, list, entity);

        // Restores the full cube so that later bounds queries do not see the last wall.
        this.resetBounds();
    }

    /**
     * T is inferred as an unchecked type, so callers need no throws clause; the method never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
