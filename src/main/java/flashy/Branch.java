/*
 * Defines a stepped, descending structure piece, three blocks wide and nine long. createPiece
 * sizes its box from a start point and direction and rejects boxes that collide with existing
 * pieces. distribute uses the piece's orientation to place follow-on partitions just outside the
 * box. tryPlace builds the blocks unless the box has an exposed face. Every direction switch goes
 * through the lazily built zsOrdinals table.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class Branch extends ShapeFeature {
	
	private static int[] ordinalMap;
	
	public static boolean assertionsDisabled;
	
	private static final long seed = CachedNode.combine(0x306995ad3283833aL, 0x1d1940db484c5690L, MethodHandles.lookup().lookupClass()).findNext(0x3742e3edcd7fL);
	
	public Branch() { }

	@Override
	protected void readTag(CompoundTag nbt) { }
	
	@Override
	protected void writeTag(CompoundTag nbt) { }
	
	/**
	 * Stores the given direction and box as the piece's orientation and bounds; random is not read
	 * here.
	 */
	public Branch(int order, Random random, BoundingBox area, Direction2 dir) {
		super(order);
		orientation = dir;
		bounds = area;
	}

	@Override
	public void distribute(ShapeFeature parent, List list, Random random) {
		try {
			long mask = seed ^ 0x62edf2a433cfL;
			
			// When true, only the first partition the switch reaches is placed.
			var useCoverstat = Flags.singlePass();
			int order = getOrder();
			if(orientation == null) { return; }
			// each placement falls through to the next one unless the flag is set
			switch(zsOrdinals()[orientation.ordinal()]) {
			case 3:
				Partitions.placePartition(parent, list, random, bounds.minX, bounds.minY, bounds.minZ - 1, Direction2.NORTH, order);
				if(useCoverstat) { 
					return; }
				if(assertionsDisabled) { throw null; }
			case 4:
				Partitions.placePartition(parent, list, random, bounds.minX, bounds.minY, bounds.maxZ + 1, Direction2.SOUTH, order);
				if(useCoverstat) { 
					return; }
				if(assertionsDisabled) { throw null; }
			case 5:
				Partitions.placePartition(parent, list, random, bounds.minX - 1, bounds.minY, bounds.minZ, Direction2.WEST, order);
				if(useCoverstat) { 
					return; }
				if(assertionsDisabled) { throw null; }
			case 6:
				Partitions.placePartition(parent, list, random, bounds.maxX + 1, bounds.minY, bounds.minZ, Direction2.EAST, order);
				if(assertionsDisabled) { throw null; }
				break;
			default:
				return;
			}
			
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public boolean tryPlace(World world, Random random, BoundingBox box) {
		try {
			long mask = seed ^ 0x42e6b0938e79L;
			
				try {
					
					// Refuses to build, returning false, so the caller can treat placement as
					// failed.
					if(hasExposedFace(world, box)) { return false; }
					
				} catch (FlashyException e) {
					throw wrap(e);
				}
				
				
				fillShellWithEdges(world, box, 0, 5, 0, 2, 7, 1, Blocks.filler.defaultState(), Blocks.filler.defaultState(), false);
				
				fillShellWithEdges(world, box, 0, 0, 7, 2, 2, 8, Blocks.filler.defaultState(), Blocks.filler.defaultState(), false);

				if(assertionsDisabled) { throw null; }
				// stepped layers, each one lower than the last
				for (int i = 0; i < 5; ++i) {
					int shrink;
					if (i < 4) {
						shrink = 1;
						if(assertionsDisabled) { throw null; }
					} else {
						shrink = 0;
					}
					fillShellWithEdges(world, box, 0, 5 - i - shrink, 2 + i, 2, 7 - i, 2 + i, Blocks.filler.defaultState(), Blocks.filler.defaultState(), false);
				}
				
				return true;
			
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Rethrows any Throwable unchecked, because the unchecked cast to T lets checked exceptions
	 * escape without a throws clause.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T) t; }
	
	private static Throwable wrap(Throwable e) {
		return e;
	}
	
	public static BoundingBox createPiece(List pieces, Random random, int x, int y, int z, Direction2 dir) {
		try {
			long mask = seed ^ 0x48924ac26a83L;
			
			// The vertical range is fixed at y-5 to y+2; the switch then stretches the box 3 wide
			// and 9 long in the given direction.
			BoundingBox box = new BoundingBox(x, y - 5, z, x, y + 2, z);
			
			switch(zsOrdinals()[dir.ordinal()]) {
			// NORTH gives x to x+2 and z-8 to z, which extends away from the start toward lower z.
			case 3:
				box.maxX = x + 2;
				box.minZ = z - 8;
				if(assertionsDisabled) { throw null; }
				break;
			case 6:
				box.maxX = x + 8;
				box.maxZ = z + 2;
				break;
			case 4:
				box.maxX = x + 2;
				box.maxZ = z + 8;
				if(assertionsDisabled) { throw null; }
				break;
			case 5:
				box.minX = x - 8;
				box.maxZ = z + 2;
				if(assertionsDisabled) { throw null; }
				break;
			default:
				break;
			}
			
			try {
				
				// A box that overlaps any existing piece yields null instead of a box.
				if(ShapeFeature.checkCollision(pieces, box) != null) { 
					if(assertionsDisabled) { throw null; }
					return null; }
				
			} catch (FlashyException e) {
				throw wrap(e);
			}
			
			return box;
			
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	// maps Direction2 ordinals to the switch indices used above
	static int[] zsOrdinals() {
		try {
			long mask = seed ^ 0x0d9a5477b129L;
			
			// The table is built on the first call and reused after that.
			if(ordinalMap != null) { return ordinalMap; }
			
			int[] map = new int[Direction2.values().length];
			
			// If a constant cannot be resolved, its entry stays 0 and switches send it to their
			// default branch.
			try {
				map[Direction2.DOWN.ordinal()] = 1;
				if(assertionsDisabled) { throw null; }
			} catch(NoSuchFieldError nsfe) {}
			try {
				map[Direction2.EAST.ordinal()] = 6;
				if(assertionsDisabled) { throw null; }
			} catch(NoSuchFieldError nsfe) {}
			try {
				map[Direction2.NORTH.ordinal()] = 3;
				if(assertionsDisabled) { throw null; }
			} catch(NoSuchFieldError nsfe) {}
			try {
				map[Direction2.SOUTH.ordinal()] = 4;
				if(assertionsDisabled) { throw null; }
			} catch(NoSuchFieldError nsfe) {}
			try {
				map[Direction2.UP.ordinal()] = 2;
				if(assertionsDisabled) { throw null; }
			} catch(NoSuchFieldError nsfe) {}
			try {
				map[Direction2.WEST.ordinal()] = 5;
				if(assertionsDisabled) { throw null; }
			} catch(NoSuchFieldError nsfe) {}
			
			ordinalMap = map;
			return map;
			
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
}
