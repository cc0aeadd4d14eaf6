/*
 * Defines a two-part block, a head and a foot joined along FACING, that a player can sleep in,
 * together with the machinery that supplies its user-visible strings. The block state holds
 * FACING, MODE (head or foot) and POWERED, which marks an occupied bed. Only the head's metadata
 * stores POWERED, and getActualState copies it onto the foot. Neighbor, harvest and drop handlers
 * keep the two halves alive or removed together, and they let only the foot drop an item. Messages
 * and property names are decrypted lazily from a static table through linked call sites, and the
 * static initializer must fill that table before MODE and POWERED are built.
 */
package flashy;
import flashy.Player2.SleepResult;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HalfBlock extends BlockBase {
	
	/**
	 * Encrypted table entries, one per string, filled in the static initializer from the packed
	 * blocks.
	 */
	private static final String[] texts;
    /**
     * Plain-text results of lookupText, indexed like texts; a null slot means the entry has not
     * been decrypted yet.
     */
    private static final String[] decodedCache;
    /**
     * Per-thread decryption objects keyed by thread id: a Cipher, a SecretKeyFactory and an IV, in
     * that slot order.
     */
    private static final Map<Long, Object[]> threadCache;
	
	/**
	 * Class-wide base key; each use site XORs it with its own constant before passing it on, so
	 * every lookup gets a different key.
	 */
	private static final long key = KeyDeriver.forClass(0x8CCB031D240CADE5L ^ 0xD91AB8E3ADF87DACL, 0x767F2BC9A822847L ^ 0xFBA39297186855E7L, MethodHandles.lookup().lookupClass()).derive(0x73AD3196B6D8E6A5L ^ 0x73AD0E09610F83D4L);
	
	// Decrypts the string table entry selected by the index and key, caching the result per index.
	private static String lookupText(int i, long key) {
		// The incoming index is XORed with bits of the key and then with two constants to give the
		// real table slot, so the same slot is reached only with the matching key.
		i ^= (int)(key & (0xF3473EFB44AEBBE0L ^ 0xF3473EFB44AEC41FL));
		i ^= 0xC7635074;
        i ^= 0xC7635EC1;
		try {
	        // Decrypts at most once per slot; later calls return the cached string without
	        // touching the cipher.
	        if(decodedCache[i] == null) {
	            Object[] consts = null;
	            
	            try {
		            long t = Thread.currentThread().getId();
		            consts = threadCache.get(t);
		
		            // Each thread builds its own cipher objects on first use, because one Cipher
		            // instance cannot be shared by concurrent init and doFinal calls.
		            if(consts == null) {
		                consts = new Object[3];
		                consts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
		                consts[1] = SecretKeyFactory.getInstance("DES");
		                consts[2] = new IvParameterSpec(new byte[8]);
		                
		                threadCache.put(t, consts);
		            }
	            }
	            catch(Exception e) {
	                throw new RuntimeException("flashy/U", e);
	            }
	
	            byte[] rawKey = new byte[8];
	
	            // Splits the 64-bit key into eight bytes, most significant first: a key of
	            // 0x0102030405060708 gives bytes 01, 02 … 08.
	            rawKey[0] = (byte)(key >>> 56);
	            for(int j = 1; j < 8; j++) {
	                rawKey[j] = (byte)((key << j*8) >>> 56);
	            }
	
	            DESKeySpec keySpec = new DESKeySpec(rawKey);
	            SecretKey secretKey = ((SecretKeyFactory)consts[1]).generateSecret(keySpec);
	            ((Cipher)consts[0]).init(2, secretKey, (IvParameterSpec)consts[2]);
	
	            // ISO-8859-1 maps each char 0–255 to one byte unchanged, so the string carries the
	            // raw ciphertext bytes.
	            byte[] cipher = texts[i].getBytes("ISO-8859-1");
	
	            decodedCache[i] = decode(((Cipher)consts[0]).doFinal(cipher));
	        }
		}
		catch(Throwable t) {
			// Rethrows any failure, checked or not, without wrapping it.
			throw rethrow(t);
		}

        return decodedCache[i];
	}
	
	// Decodes modified UTF-8 bytes into a string.
	private static String decode(byte[] b) {
        // Converts each one-, two- or three-byte sequence into one char; the output can never be
        // longer than the input, so raw sized to b.length is enough.
        char[] raw;
        int i1;
        int i2;

        raw = new char[b.length];
        i1 = 0x0;
        i2 = 0x0;
        while(i2 < raw.length) {
            int i3 = b[i2] & 0xFF;
            // Lead bytes below 0xC0 are copied as a single char.
            if(i3 < 0xC0) {
                raw[i1++] = (char)i3;
            }
            else if(i3 < 0xE0) {
                // Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                char c = (char)((i3 & 0x1F) << 0x6);
                i2++;

                c |= (char)(b[i2] & 0x3F);
                raw[i1++] = c;
            }
            else if(i2 < raw.length - 2) {
                // Three-byte form, only when two more bytes remain: 0xE2 0x82 0xAC gives 0x2000 |
                // 0x80 | 0x2C = 0x20AC.
                char c = (char)((i3 & 0xF) << 0xC);
                i2++;

                c |= (char)((b[i2] & 0x3F) << 0x6);
                i2++;

                c |= (char)(b[i2] & 0x3F);
                raw[i1++] = c;
            }
            i2++;
        }

        return new String(raw, 0x0, i1);
    }
	
	/**
	 * Throws any Throwable as an unchecked one through an unchecked generic cast; the
	 * RuntimeException return type lets callers write "throw rethrow(t)" so the compiler sees the
	 * branch end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T)thrown;
	}

	
	public static final EnumLookup MODE;
	public static final BooleanProperty POWERED;
	
	/**
	 * New blocks start as an unpowered foot.
	 */
	public HalfBlock() {
		super(BlockState2.STATE_33);
		this.setDefaultState(this.blockState.getDefaultState().withValue(MODE, BlockMode.FOOT).withValue(POWERED, Boolean.valueOf(false)));
		this.setShape();
	}
	
	/**
	 * The same fixed bounds are set here and on every updateBounds call, so the shape never
	 * depends on state.
	 */
	private void setShape() {
		setBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.5625F, 1.0F);
	}
	
	@Override
	public RenderType getRenderType() {
		return RenderType.MODEL;
	}
	
	@Override
	public boolean hasTileEntity() {
		return false;
	}
	
	@Override
	public boolean onActivated(World world, Vector32 pos, BindingState state, Player2 sender, Direction2 side, float hitX, float hitY, float hitZ) {
		// Per-site key from which the three message lookups below derive their own keys.
		long siteKey = key ^ (0x4204F8B010055E74L ^ 0x4204AA3F94D128ECL);
		
		// When Flags reports set, nothing happens; the return value only tells whether the client
		// side handled the click.
		if(Flags.isSet()) {
			return world.isRemote;
		}
		
		// The client only acknowledges the click; all changes happen on the server.
		if(world.isRemote) {
			return true;
		}
		
		BlockMode mode = (BlockMode)state.<BlockMode>getValue(MODE);
		
		// A click on the foot is redirected to the head one step along FACING; if the head is
		// missing, the click is consumed with no effect.
		if(mode != BlockMode.HEAD) {
			pos = pos.stepBy((Direction2)state.<Direction2>getValue(FACING));
			state = world.getState(pos);
			
			if(state.getType() != this) {
				return true;
			}
		}
		
		// Sleeping is attempted only where the world provider allows it and the biome is not
		// Biome.forestVariant; every other case falls through to the explosion below.
		if(world.provider.canSleep() && world.getBiome(pos) != Biome.forestVariant) {
			boolean powered = (Boolean)state.<Boolean>getValue(POWERED);
			Player2 sourcePlayer;
			
			// A powered head whose sleeper can no longer be found is treated as stale: POWERED is
			// cleared before a new attempt, so the new player can claim it.
			if(powered) {
				sourcePlayer = findEntityAt(world, pos);
				
				if(sourcePlayer != null) {
					sender.sendMessage(new ArrayCursor(useName(0x6604, siteKey ^ (0x9EC098EB094CB72BL ^ 0xC569B44F2DB92B2DL)), new Object[0]));
					return true;
				}
				
				state = state.withValue(POWERED, Boolean.valueOf(false));
				world.setState(pos, state, 4);
			}
			
			// Only an OK result marks the head as occupied; other results send a message, and
			// unlisted results send none, but the click is still consumed.
			SleepResult res = sender.trySleep(pos);
			
			if(res == SleepResult.OK) {
				world.setState(pos, state.withValue(POWERED, Boolean.valueOf(true)), 4);
				return true;
			}
			
			if(res == SleepResult.NOT_POSSIBLE_NOW) {
				sender.sendMessage(new ArrayCursor(pushName(0x036C, siteKey ^ (0xCCD83E049B55C814L ^ 0xD4C1BA642F1E3178L)), new Object[0]));
			}
			else if(res == SleepResult.NOT_SAFE) {
				sender.sendMessage(new ArrayCursor(pullName(0x15AD, siteKey ^ (0x9A5460C6C6519B12L ^ 0xA49267DEAF3874BAL)), new Object[0]));
			}
			
			return true;
		}
		
		// Sleeping is not allowed here: remove both halves and explode
		world.setAir(pos);
		
		// The other half lies opposite FACING from the head, and it is removed only if it is still
		// this block.
		Vector32 otherPos = pos.stepBy(((Direction2)state.<Direction2>getValue(FACING)).opposite());
		
		if(world.getState(otherPos).getType() == this) {
			world.setAir(otherPos);
		}
		
		// Explosion centred on the head block with strength 5.0; the two boolean flags are passed
		// through to World.explode unchanged.
		world.explode(null, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 5.0F, true, true);
		
		return true;
	}
	
	@Override
	protected BlockStateContainer createBlockState() {
		// Property order here is the order the container registers them; all three must be listed
		// for withValue calls on them to work.
		return new BlockStateContainer(this, new Property2[] {FACING, MODE, POWERED});
	}
	
	@Override
	public BindingState getActualState(BindingState state, BlockAccess access, Vector32 pos) {
		// The foot's metadata has no POWERED bit, so its actual state takes POWERED from the head
		// one step along FACING; with no head, the stored state is returned.
		if((BlockMode)state.<BlockMode>getValue(MODE) == BlockMode.FOOT) {
			BindingState stateB = access.getState(pos.stepBy((Direction2)state.<Direction2>getValue(FACING)));
			
			if(stateB.getType() == this) {
				return state.withValue(POWERED, (Boolean)stateB.<Boolean>getValue(POWERED));
			}
		}

		return state;
	}
	
	@Override
	public BindingState fromMeta(int meta) {
		// The direction comes from the whole meta value; the head and powered bits are read
		// separately below.
		Direction2 side = Direction2.fromIndex(meta);
		BindingState state;
		
		// Inverse of toMeta: bit 8 marks the head and bit 4 its POWERED flag; a foot keeps the
		// default unpowered value until getActualState fills it in.
		if((meta & 8) > 0) {
			state = getDefaultState().withValue(MODE, BlockMode.HEAD).withValue(FACING, side);
			state = state.withValue(POWERED, Boolean.valueOf((meta & 4) > 0));
		}
		else {
			state = getDefaultState().withValue(MODE, BlockMode.FOOT).withValue(FACING, side);
		}

		return state;
	}
	
	@Override
	public ItemStack getDroppedItem(BindingState state, Random rand, int fortune) {
		// Only the foot yields an item, so breaking a pair drops one item, not two.
		return (BlockMode)state.<BlockMode>getValue(MODE) == BlockMode.HEAD ? null : Items.HALF_BLOCK;
	}
	
	@Override
	public ItemStack getItemDrop(World world, Vector32 pos) {
		return Items.HALF_BLOCK;
	}
	
	@Override
	public int toMeta(BindingState state) {
		int meta = 0;
		
		// Example: facing index 2, head, powered gives 2 | 8 | 4 = 14, and fromMeta(14) restores
		// head and powered.
		meta |= ((Direction2)state.<Direction2>getValue(FACING)).getIndex();
		
		if((BlockMode)state.<BlockMode>getValue(MODE) == BlockMode.HEAD) {
			meta |= 8;
			
			if((Boolean)state.<Boolean>getValue(POWERED)) {
				meta |= 4;
			}
		}
		
		return meta;
	}
	
	@Override
	public void onNeighborChanged(World world, Vector32 pos, BindingState state, Block b) {
		Direction2 side = (Direction2)state.<Direction2>getValue(FACING);
		BlockMode mode = (BlockMode)state.<BlockMode>getValue(MODE);
		
		// Each half removes itself when its partner is gone, the head looking opposite FACING and
		// the foot along it; only the foot drops an item, and only on the server.
		if(mode == BlockMode.HEAD) {
			if(world.getState(pos.stepBy(side.opposite())).getType() != this) {
				world.setAir(pos);
			}
		}
		else {
			if(world.getState(pos.stepBy(side)).getType() != this) {
				world.setAir(pos);
				
				if(!world.isRemote) {
					dropAsItem(world, pos, state, 0);
				}
			}
		}
	}
	
	@Override
	public void dropWithChance(World world, Vector32 pos, BindingState state, float chance, int fortune) {
		// Drops go through the foot alone, with fortune forced to 0, matching getDroppedItem.
		if((BlockMode)state.<BlockMode>getValue(MODE) == BlockMode.FOOT) {
			super.dropWithChance(world, pos, state, chance, 0);
		}
	}
	
	@Override
	public RenderType getMobility() {
		return RenderType.CUTOUT;
	}
	
	@Override
	public void updateBounds(BlockAccess access, Vector32 pos) {
		this.setShape();
	}
	
	@Override
	public void onHarvested(World world, Vector32 pos, BindingState state, Player2 player) {
		// Applies only to a creative-mode player breaking the head; then the foot is cleared
		// directly so the pair disappears together.
		if(!player.abilities.creativeMode || (BlockMode)state.<BlockMode>getValue(MODE) != BlockMode.HEAD) {
			return;
		}
		
		Vector32 otherPos = pos.stepBy(((Direction2)state.<Direction2>getValue(FACING)).opposite());
		
		if(world.getState(otherPos).getType() != this) {
			return;
		}
		
		world.setAir(otherPos);
	}
	
	/**
	 * Linear scan of world.players returning the first sleeping player whose sleep position equals
	 * pos, or null when no one is found.
	 */
	private Player2 findEntityAt(World world, Vector32 pos) {
		for(Object o : world.players) {
			Player2 player = (Player2)o;

			if(player.isSleeping() && player.sleepPos.equals(pos)) {
				return player;
			}
		}
		
		return null;
	}
	
	@Override
	public boolean isFullCube() {
		return false;
	}

	/**
	 * Scans two 3×3 squares at the bed's height, the first centred on pos and the second shifted
	 * one step against FACING, and returns the (space+1)-th free spot in that order. A space of 0
	 * or less returns the first free spot, and null means too few were found. Spots where the
	 * squares overlap are counted once per square.
	 */
	public static Vector32 findValidPosition(World world, Vector32 pos, int space) {
		Direction2 side = (Direction2)world.getState(pos).getValue(FACING);
		int y = pos.getY();
		
		for(int xz = 0; xz <= 1; xz++) {
			int dx = pos.getX() - (side.getOffsetX() * xz) - 1;
			int dz = pos.getZ() - (side.getOffsetZ() * xz) - 1;
			int limitX = dx + 2;
			int limitZ = dz + 2;
			
			for(int x = dx; x <= limitX; x++) {
				for(int z = dz; z <= limitZ; z++) {
					Vector32 target = new Vector32(x, y, z);
					
					if(isFreeSpot(world, target)) {
						if(space <= 0) {
							return target;
						}
						
						space--;
					}
				}
			}
		}
		
		return null;
	}

	protected static boolean isFreeSpot(World world, Vector32 pos) {
		// A spot is free when the block below has a solid top and both the spot and the block
		// above it are non-solid, leaving two blocks of headroom.
		return (!World.hasSolidTop(world, pos.down())) ? false : (!world.getState(pos).getType().getMaterial().isSolid() && !world.getState(pos.up()).getType().getMaterial().isSolid());
	}

	/**
	 * Builds a mutable call site whose first target packs every call argument into an Object[] and
	 * passes it, after the lookup, the site and the name, to the collector handle. That target can
	 * then replace itself on the site.
	 */
	private static CallSite bootstrapCallSite(MethodHandles.Lookup l, String s, MethodType mt) {
		MutableCallSite mcs = new MutableCallSite(mt);
		try {
			// asCollector gathers as many trailing arguments as mt declares, and
			// explicitCastArguments adapts the result back to mt so invokeExact with mt succeeds.
			MethodHandle handle = collectorHandle().asCollector(Object[].class, mt.parameterCount());
			MethodHandle mh = MethodHandles.insertArguments(handle, 0, new Object[] {l, mcs, s});
			mcs.setTarget(MethodHandles.explicitCastArguments(mh, mt));
        }
        catch (Exception e) {
            throw new RuntimeException("flashy/U" + " : " + s + " : " + mt.toString(), e);
        }

        return mcs;
    }
	
	/**
	 * consts holds the call's (int, long) arguments; the text is decrypted once and the site is
	 * rebound to a constant handle that ignores them, so later calls skip decryption.
	 */
	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite cs, String s, Object[] consts) {
        String text = lookupText(((Integer)consts[0]).intValue(), ((Long)consts[1]).longValue());

        MethodHandle handle = MethodHandles.constant(String.class, text);
        MethodType type = MethodType.methodType(String.class, new Class<?>[] { int.class, long.class });
        handle = MethodHandles.dropArguments(handle, 0, type.parameterArray());
        cs.setTarget(handle);

        return text;
    }
	
	/**
	 * (Lookup, String, MethodType) -> CallSite, the shape of the handle linkHandle resolves.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] params = new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, params);
	}
	
	/**
	 * (int, long) -> String, the exact type each name method passes to invokeExact.
	 */
	private static MethodType stringType() {
		Class<?>[] params = new Class[] {int.class, long.class};
		return MethodType.methodType(String.class, params);
	}
	
	/**
	 * (Lookup, MutableCallSite, String, Object[]) -> Object, the shape of the handle
	 * collectorHandle resolves.
	 */
	private static MethodType collectorType() {
		Class<?>[] params = new Class[] {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, params);
	}
	
	/**
	 * Links its call site on the first call through cell 4 and then invokes it with exactly (int,
	 * long). A linkage failure is stored in the cell and rethrown on every later call.
	 */
	private static String useName(int i, long l) {
		CallSiteLink link = CallSiteLink.cells.get(4);
		
		if(link == null) {
			try {
				link = CallSiteLink.store(4, CallSiteLink.link(linkHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
			}
			catch(LinkageError error) {
				link = CallSiteLink.store(4, (Object)null, error);
			}
		}
		
		try {
			return (String)((CallSite)link.get()).getTarget().invokeExact(i, l);
		}
		catch(Throwable t) {
			throw CallSiteLink.sneakyThrow(t);
		}
	}

	/**
	 * Same scheme as useName, using cell 5.
	 */
	private static String pushName(int i, long l) {
		CallSiteLink link = CallSiteLink.cells.get(5);
		
		if(link == null) {
			try {
				link = CallSiteLink.store(5, CallSiteLink.link(linkHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
			}
			catch(LinkageError error) {
				link = CallSiteLink.store(5, (Object)null, error);
			}
		}
		
		try {
			return (String)((CallSite)link.get()).getTarget().invokeExact(i, l);
		}
		catch(Throwable t) {
			throw CallSiteLink.sneakyThrow(t);
		}
	}

	/**
	 * Same scheme as useName, using cell 6.
	 */
	private static String pullName(int i, long l) {
		CallSiteLink link = CallSiteLink.cells.get(6);
		
		if(link == null) {
			try {
				link = CallSiteLink.store(6, CallSiteLink.link(linkHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
			}
			catch(LinkageError error) {
				link = CallSiteLink.store(6, (Object)null, error);
			}
		}
		
		try {
			return (String)((CallSite)link.get()).getTarget().invokeExact(i, l);
		}
		catch(Throwable t) {
			throw CallSiteLink.sneakyThrow(t);
		}
	}

	/**
	 * Same scheme as useName, using cell 0; it is called from the static initializer to name MODE.
	 */
	private static String modeName(int i, long l) {
		CallSiteLink link = CallSiteLink.cells.get(0);
		
		if(link == null) {
			try {
				link = CallSiteLink.store(0, CallSiteLink.link(linkHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
			}
			catch(LinkageError error) {
				link = CallSiteLink.store(0, (Object)null, error);
			}
		}
		
		try {
			return (String)((CallSite)link.get()).getTarget().invokeExact(i, l);
		}
		catch(Throwable t) {
			throw CallSiteLink.sneakyThrow(t);
		}
	}
	
	/**
	 * Same scheme as useName, using cell 2; it is called from the static initializer to name
	 * POWERED.
	 */
	private static String poweredName(int i, long l) {
		CallSiteLink link = CallSiteLink.cells.get(2);
		
		if(link == null) {
			try {
				link = CallSiteLink.store(2, CallSiteLink.link(linkHandle(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
			}
			catch(LinkageError error) {
				link = CallSiteLink.store(2, (Object)null, error);
			}
		}
		
		try {
			return (String)((CallSite)link.get()).getTarget().invokeExact(i, l);
		}
		catch(Throwable t) {
			throw CallSiteLink.sneakyThrow(t);
		}
	}
	
	/**
	 * Resolves a static method of this class of type collectorType() and caches it, or the failure
	 * as a LinkageError, in cell 3.
	 */
	private static MethodHandle collectorHandle() {
		CallSiteLink link = CallSiteLink.cells.get(3);
		
		if(link == null) {
			try {
				link = CallSiteLink.store(3, MethodHandles.lookup().findStatic(HalfBlock.class, "", collectorType()), (LinkageError)null);
			}
			catch(ReflectiveOperationException e) {
				link = CallSiteLink.store(3, (Object)null, CallSiteLink.toError(e));
			}
			catch(LinkageError error) {
				link = CallSiteLink.store(3, (Object)null, error);
			}
		}
		
		return (MethodHandle)link.get();
	}
	
	/**
	 * Resolves a static method of this class of type bootstrapType() and caches it, or the
	 * failure, in cell 1.
	 */
	private static MethodHandle linkHandle() {
		CallSiteLink link = CallSiteLink.cells.get(1);
		
		if(link == null) {
			try {
				link = CallSiteLink.store(1, MethodHandles.lookup().findStatic(HalfBlock.class, "", bootstrapType()), (LinkageError)null);
			}
			catch(ReflectiveOperationException e) {
				link = CallSiteLink.store(1, (Object)null, CallSiteLink.toError(e));
			}
			catch(LinkageError error) {
				link = CallSiteLink.store(1, (Object)null, error);
			}
		}
		
		return (MethodHandle)link.get();
	}

	// Lazily linked call sites and method handles, one cell each.
	private static final class CallSiteLink {
		/**
		 * Seven slots, one per cached link; indices 0 to 6 are each used by exactly one method
		 * above.
		 */
		static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(7);
		final LinkageError error;
		final Object value;
		
		CallSiteLink(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		/**
		 * compareAndSet keeps only the first stored link, so threads racing here all end up with
		 * the same value, or the same error, from the cell.
		 */
		static CallSiteLink store(int i, Object value, LinkageError error) {
			cells.compareAndSet(i, null, new CallSiteLink(value, error));
			
			return cells.get(i);
		}
		
		Object get() {
			// A stored linkage error is thrown on every access, so a failed link fails the same
			// way each time it is used.
			if(error != null) {
				throw error;
			}
			
			return value;
		}
		
		static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
			throw (T)t;
		}
		
		/**
		 * Calls the bootstrap handle with (lookup, name, type) and accepts the result only if it
		 * is a CallSite whose target type equals the requested type in args[2]. Errors pass
		 * through unchanged, and any other throwable is wrapped in BootstrapMethodError.
		 */
		static Object link(MethodHandle handle, Object ...args) {
			try {
				Object result = handle.invokeWithArguments(args);
				
				if(!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				
				if(!((CallSite)result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				
				return result;
			}
			catch(Error e) {
				throw e;
			}
			catch(Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		static Object linkConstant(MethodHandle handle, Object ...args) {
			try {
				// The handle must take at least two parameters, the first a Lookup; the result is
				// then converted to the class given in args[2].
				if(handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				else {
					return MethodHandles.identity((Class<?>)args[2]).invoke(handle.invokeWithArguments(args));
				}
			}
			catch(Error e) {
				throw e;
			}
			catch(Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		/**
		 * Maps a reflective exception to the matching LinkageError: IllegalAccessError,
		 * NoSuchMethodError, NoSuchFieldError, or IncompatibleClassChangeError otherwise. A cause
		 * that is already a LinkageError is returned as is.
		 */
		static LinkageError toError(ReflectiveOperationException e) {
			if(e.getCause() instanceof LinkageError) {
				return (LinkageError)e.getCause();
			}
			
			LinkageError error = new IncompatibleClassChangeError(e.getMessage());
			
			if(e instanceof IllegalAccessException) {
				error = new IllegalAccessError(e.getMessage());
			}
			
			if(e instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(e.getMessage());
			}
			
			if(e instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(e.getMessage());
			}
			
			error.initCause(e.getCause() == null ? e : e.getCause());
			
			return error;
		}
	}

	static {
		try {
			// The static initializer derives its own key from the class key, in the same way the
			// use sites do.
			long key = HalfBlock.key ^ (0xA77DB4C8DB94BE57L ^ 0xA77DF01323DAA499L);
			
			threadCache = new HashMap<>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] rawKey = new byte[8];

            rawKey[0] = (byte)(key >>> 56);
            for(int i = 1; i < 8; i++) {
                rawKey[i] = (byte)((key << i*8) >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(rawKey);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            // A single cipher and key serve both blocks, since every chunk uses the same key and
            // IV.
            cipher.init(0x2, secretKey, new IvParameterSpec(new byte[8]));

            // Two packed blocks of length-prefixed encrypted strings, decoded in sequence
            String packed = "";
            String[] decoded = new String[5];
            int d = 0;
            int l = packed.length();
            // The first chunk is 16 chars long and starts at index 0 because w begins at -1 and is
            // pre-incremented. After each chunk, the char at w gives the next chunk's length, and
            // the following substring starts one past that length char.
            int q = 16;
            int w = -1;
            boolean lastBlock = false;
            while(true) {
                String chunk = packed.substring(++w, w + q);

                byte[] ciphertext = chunk.getBytes("ISO-8859-1");
                byte[] plaintext = cipher.doFinal(ciphertext);

                // Interning lets equal decoded strings share one instance.
                decoded[d++] = decode(plaintext).intern();

                if((w += q) < l) {
                    q = packed.charAt(w);
                    continue;
                }

                if(lastBlock) {
                    break;
                }

                // After the first block runs out, the loop restarts on the second block with an
                // initial chunk length of 40, and it stops when that block is exhausted too.
                lastBlock = true;
                packed = "";
                l = packed.length();
                q = 40;
                w = -1;
            }
			
			// texts and decodedCache must be set before MODE and POWERED below, because those name
			// lookups read both arrays through lookupText.
			texts = decoded;
			
			decodedCache = new String[5];
			
			MODE = EnumLookup.ofAll(modeName(0x3CB0, key ^ (0xEC1DE46F576E08B1L ^ 0xD6DDA6543AE52256L)), BlockMode.class);
			POWERED = BooleanProperty.of(poweredName(0x46A7, key ^ (0xBDAC0DB91AD39D75L ^ 0xE83C6B378945CD87L)));
		}
		catch(Throwable t) {
			// Any failure here escapes as-is and aborts class initialisation.
			throw rethrow(t);
		}
	}
	
}
