/*
 * Defines a directional block whose ActionQueue tile entity holds items, with a facing and a
 * powered flag packed into metadata. The static initializer decrypts the two property names,
 * builds both properties and the handler map, and must finish before any instance or state is
 * made. When scheduledUpdate sees power arrive, it schedules a tick. The tick takes a slot from
 * the tile, looks up a handler for its item, applies it and writes the result back. Placement sets
 * the facing from the placer, and onBlockAdded2 turns it away from solid neighbours.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PoweredBlock extends AbstractSlotBehavior {
	/**
	 * Static initializers run in textual order, so this is set before the static block below
	 * derives the DES key from it.
	 */
	private static final long decodeKey = CachedNode.combine(0x5b48e65934549ea8L ^ 0x47f422acec10153bL, 0xf6dec554fff5cb67L ^ 0xfbdc0e35ec9850bL, MethodHandles.lookup().lookupClass()).findNext(0xaf33e6b6c1304e56L ^ 0xaf33ca04c472a748L);
	/**
	 * getUseHandler looks this up by a stack's item, or by null for a null stack, and casts the
	 * result to ItemUseHandler.
	 */
	public static final FallbackMap handlerFactory;
	protected Random random = new Random();
	/**
	 * Facing, kept in the low three metadata bits.
	 */
	public static final EnumProperty modeProperty;
	/**
	 * Powered flag, kept in metadata bit value 8.
	 */
	public static final BooleanProperty poweredProperty;
	
	static {
		try {
			long key = decodeKey ^ (0xfcce39fada498eaaL ^ 0xfcce4c9badf1547bL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int cipherMode = Cipher.DECRYPT_MODE;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// The key bytes are big-endian: byte 0 is the top eight bits of key.
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				// Shifting left by i*8 and then right by 56 isolates byte i; for example, i=1
				// yields bits 48 to 55.
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			// The cipher is set up once, and each doFinal call below reuses these parameters for
			// its own chunk.
			cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// One slot per decrypted chunk: index 0 names the powered property and index 1 names
			// the facing property.
			String[] strings = new String[2];
			int stringIndex = 0;
			String encrypted = "";
			int length = "".length();
			int chunkLength = 16;
			// Starts at -1 because the loop increments before reading; on later passes that
			// increment skips the length character.
			int offset = -1;
			// The first chunk is 16 chars long; every following chunk is preceded by its length
			while (true) {
				offset++;
				String chunk = encrypted.substring(offset, offset + chunkLength);
				// ISO-8859-1 maps each char to exactly one byte, so the chunk's characters become
				// its ciphertext bytes unchanged.
				String decrypted = decodeModifiedUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				strings[stringIndex++] = decrypted;
				// The loop stops once offset reaches the total encoded length.
				if ((offset += chunkLength) >= length) {
					break;
				}
				// The numeric value of this character is the length of the next chunk.
				chunkLength = encrypted.charAt(offset);
			}
			String[] resolved = strings;
			// Both properties must exist before the constructor and createBlockState use them.
			modeProperty = EnumProperty.of(resolved[1]);
			poweredProperty = BooleanProperty.of(resolved[0]);
			handlerFactory = new FallbackMap(new ThrowableItem());
		} catch (Throwable thrown) {
			// Any failure is rethrown unchecked, so class initialization fails.
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * The default state faces north and is unpowered.
	 */
	protected PoweredBlock() {
		super(BlockState2.STATE_19);
	
		setDefaultState(blockStateContainer.getDefaultState().withValue(modeProperty, Direction2.NORTH)
				.withValue(poweredProperty, Boolean.valueOf(false)));
		setMaterial(CreativeTabs.REDSTONE);
	}
	
	@Override
	public void onBlockAdded2(World world, Vector32 pos, BindingState state) {
		super.onBlockAdded2(world, pos, state);
		// The facing is adjusted only after the superclass has handled the addition.
		updatePowerState(world, pos, state);
	}

	/**
	 * Runs on the server only. If the block faces north, the block to the north is solid and the
	 * one to the south is not, it turns south; south flips to north the same way. East and west
	 * are checked only when neither of those rules fired. The result is written back with powered
	 * cleared.
	 */
	private void updatePowerState(World world, Vector32 pos, BindingState state) {
		 long key = decodeKey ^ (0x90dbb30180d04018L ^ 0x90dbbdd42461cfdfL);
		boolean testing = Flags.isTesting();
		if (!world.isClient) {
			Direction2 side = (Direction2) state.getValue(modeProperty);
			boolean northPowered = world.getBlockState(pos.north()).getType().isSolid();
			boolean southPowered = world.getBlockState(pos.south()).getType().isSolid();
			if (side == Direction2.NORTH && northPowered && !southPowered) {
				side = Direction2.SOUTH;
			} else if (side == Direction2.SOUTH && southPowered && !northPowered) {
				side = Direction2.NORTH;
			} else {
				boolean eastPowered = world.getBlockState(pos.east()).getType().isSolid();
				boolean westPowered = world.getBlockState(pos.west()).getType().isSolid();
				if (side == Direction2.EAST && eastPowered && !westPowered) {
					side = Direction2.WEST;
				} else if (side == Direction2.WEST && westPowered && !eastPowered) {
					side = Direction2.EAST;
				}
			}
			world.setBlockState(pos,
					state.withValue(modeProperty, side).withValue(poweredProperty, Boolean.valueOf(false)),
					2);
		}
	}
	
	@Override
	public BindingState getStateFromMeta(int meta) {
		long key = decodeKey ^ (0x1d39a2dd1d9ffd6cL ^ 0x1d3990629b00b890L);
		// For example, meta 11 (8|3) gives facing index 3 with powered true.
		return getDefaultState().withValue(modeProperty, decodeState(meta)).withValue(poweredProperty,
				Boolean.valueOf((meta & 8) > 0));
	}
	
	@Override
	public BindingState getPlacementState(World world, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ, int meta, Entity2 placer) {
		return getDefaultState().withValue(modeProperty, PlacementRules.getSideFacing(world, pos, placer))
				.withValue(poweredProperty, Boolean.valueOf(false));
	}

	@Override
	public void onBlockAdded(World world, Vector32 pos, BindingState state) {
		 long key = decodeKey ^ (0x2f1e04d002d4d4f9L ^ 0x2f1e1e4b7b5ea854L);
		// If the tile is an ActionQueue, its inventory is dropped and neighbours are notified
		// before the superclass runs.
		TileEntity tile = world.getTileEntity(pos);
		if (tile instanceof ActionQueue) {
			InventoryDropper.dropInventory(world, pos, (ActionQueue) tile);
			world.notifyNeighbors(pos, this);
		}
		super.onBlockAdded(world, pos, state);
	}
	
	@Override
	protected BlockStateContainer createBlockState() {
		return new BlockStateContainer(this, new Property2[] { modeProperty, poweredProperty });
	}
	
	@Override
	public int getInvalidIndex() {
		return 3;
	}
	
	public static Direction2 decodeState(int meta) {
		// The mask limits the index to 0 to 7, which undoes the low bits written by
		// getMetaFromState.
		return Direction2.fromIndex(meta & 7);
	}
	
	public static Positioned getCenterVec(UseContext ctx) {
		// The slot index is read as metadata to get the facing.
		Direction2 side = PoweredBlock.decodeState(ctx.getSlotIndex());
		
		// Moves 0.7 along the facing; for example, x=10.5 with an X offset of 1 gives 11.2.
		double x = ctx.getX() + 0.7 * side.getOffsetX();
		double y = ctx.getY() + 0.7 * side.getOffsetY();
		double z = ctx.getZ() + 0.7 * side.getOffsetZ();
		
		return new OffsetPos(x, y, z);
	}

	@Override
	public int getRedstoneHandler(World world, Vector32 pos) {
		return BlockAllocator.measure(world.getTileEntity(pos));
	}
	
	// Decodes modified UTF-8 bytes into a string
	private static String decodeModifiedUtf(byte[] bytes) {
		int i = 0;
		char[] chars = new char[bytes.length];

		for (int index = 0, length = bytes.length; index < length; ++index) {
			int value;
			// Values below 192 become a single char.
			if ((value = bytes[index] & 255) < 192) {
				chars[i++] = (char) value;
			} else if (value < 224) {
				// A two-byte sequence takes five bits from the lead byte and six from the next
				// byte.
				char c = (char) ((char) (value & 31)
						<< 6);
				chars[i++] = (char) (c | (char) (bytes[++index] & 63));
			} else if (index < length - 2) {
				char c = (char) ((char) (value & 15)
						<< 12);
				c |= (char) (bytes[++index] & 63) << 6;
				chars[i++] = (char) (c | (char) (bytes[++index] & 63));
			}
		}
		// The output never has more chars than there are input bytes, so i counts the chars
		// actually filled.
		return new String(chars, 0, i);
	}
	
	@Override
	public boolean onBlockActivated(World world, Vector32 pos, BindingState state, Player2 player, Direction2 side, float hitX, float hitY, float hitZ) {
		long key = decodeKey ^ (0xa29edd98e227e9abL ^ 0xa29ea9c31e1d9a6aL);
		// On the client, the method returns a fixed constant without opening anything.
		if (world.isClient) return (int) (0xffffffffffffffffL ^ 0xd21c4424L) != 0;
		
		TileEntity tile = world.getTileEntity(pos);
		if (tile instanceof ActionQueue) {
			// On the server, an ActionQueue tile is opened for the player as ItemSlots.
			player.openScreen((ItemSlots) tile);
			
			if (tile instanceof ActionQueue) {
				player.sendAction(Action3.PIPE_OPENED);
			} else {
				player.sendAction(Action3.STORAGE_OPENED);
			}
		}
		
		return (int) (0xffffffffffffffffL ^ 0xbbcd2edaL) != 0;
	}
	
	@Override
	public int getMetaFromState(BindingState state) {
		long key = decodeKey ^ (0x91ceb82fab3247d5L ^ 0x91ce9ac8df7577dfL);
		// For example, facing index 2 with powered true gives 2|8 = 10; the round trip with
		// getStateFromMeta holds only while the index stays below 8.
		int meta = 0 | ((Direction2) state.getValue(modeProperty)).getIndex();
		if ((Boolean) state.getValue(poweredProperty)) {
			meta |= 8;
		}
		
		return meta;
	}
	
	@Override
	public TileEntity createTileEntity(World world, int meta) {
		return new ActionQueue();
	}
	
	@Override
	public boolean hasTileEntity() {
		return (int) (0xffffffffffffffffL ^ 0xb34c1c54L) != 0;
	}
	
	@Override
	public void onEntityPlaced(World world, Vector32 pos, BindingState state, Entity2 placer, ItemStack2 stack) {
		long key = decodeKey ^ (0xdd636a4040f2e05cL ^ 0xdd63786be819788dL);
		// Resets the facing from the placer, then loads saved slots into the tile when the stack
		// carries a tag.
		world.setBlockState(pos, state.withValue(modeProperty, PlacementRules.getSideFacing(world, pos, placer)),
				2);
		if (stack.hasTag()) {
			TileEntity tile = world.getTileEntity(pos);
			if (tile instanceof ActionQueue) {
				((ActionQueue) tile).readSlots(stack.getTag());
			}
		}
	}

	@Override
	public void scheduledUpdate(World world, Vector32 pos, BindingState state, Block block) {
		 long key = decodeKey ^ (0xb30efd4dfee58379L ^ 0xb30ee710cda2af2bL);
		// Power is checked both at this position and at the one above it.
		int powered = (world.isBlockPowered(pos) || world.isBlockPowered(pos.up()))
				? 1
				: 0;
		boolean booleanValue = (Boolean) state.getValue(poweredProperty);
		// Only a rising edge schedules a tick, after getTickDelay, so a steady signal triggers a
		// single tick; a falling edge just clears the flag.
		if (powered != 0 && !booleanValue) {
			world.scheduleUpdate(pos, this, getTickDelay(world));
			world.setBlockState(pos, state.withValue(poweredProperty, Boolean.valueOf((int) (0xffffffffffffffffL ^ 0xdfef4f20L) != 0)),
					4);
		} else if (powered == 0 && booleanValue) {
			world.setBlockState(pos, state.withValue(poweredProperty, Boolean.valueOf(false)),
					4);
		}
	}
	
	@Override
	public void tick(World world, Vector32 pos, BindingState state, Random random) {
		long key = decodeKey ^ (0x68416168d8efaaeaL ^ 0x68415de96e7d68ccL);
		if (world.isClient) return;
		
		updateSignal(world, pos);
	}
	
	protected void updateSignal(World world, Vector32 pos) {
		  long key = decodeKey ^ (0x93494406f594f029L ^ 0x9349009ddfe7eeb2L);
		  BlockPosContext context = new BlockPosContext(world, pos);
		  // The context yields the tile, and a null tile means nothing happens.
		  ActionQueue tile = (ActionQueue) context.getHeldItem();
		  
		if (tile != null) {
			int slot = tile.pickEmptySlot();
			// A negative slot means none was available: event 1001 is played and nothing else
			// happens.
			if (slot < 0) {
				world.playEvent(1001, pos, 0);
				return;
			}
			
			ItemStack2 stack = tile.getItem(slot);
			ItemUseHandler handler = getUseHandler(stack);
			
			if (handler != ItemUseHandler.NOOP) {
				ItemStack2 result = handler.use(context, stack);
				
				// A result with count zero or less empties the slot by storing null.
				tile.setItem(slot, result.count <= 0 ? null : result);
			}
		}
	}
	
	protected ItemUseHandler getUseHandler(ItemStack2 stack) {
		 long key = decodeKey ^ (0xee7911ae36af5362L ^ 0xee796c3ef18af04cL);
		return (ItemUseHandler) handlerFactory.get(stack == null ? null : stack.getItem());
	}
	
	@Override
	public BindingState withDefaultPower(BindingState state) {
		// Ignores the given state and returns the default state facing south.
		return getDefaultState().withValue(modeProperty, Direction2.SOUTH);
	}
	
	@Override
	public int getTickDelay(World world) {
		// Used by scheduledUpdate as the delay before tick runs.
		return 4;
	}
	
	// Rethrows any exception without having to declare it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so a checked exception escapes undeclared; the
		// return type lets callers write throw.
		throw (T) thrown;
	}
	
}
