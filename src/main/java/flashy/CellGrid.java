/*
 * Takes a fixed snapshot of a World's chunks over a box padded by a margin and answers block, tile
 * and level queries from that snapshot. The constructor fills a two-dimensional chunk array
 * indexed relative to the padded area's lowest chunk coordinates, and each lookup turns a position
 * into those indices. Heights outside 0 to 255 get default answers. packedLevel builds on
 * computeLevel, which reads levelAt and stateAt. Biome and profile queries go straight to the
 * parent world.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class CellGrid implements BlockAccess {

	private static final long key = CachedNode.combine(0XD8C71B7897745206L ^ 0X8EDE39D97C612DEDL, 0XA473BD6389E9B55FL ^ 0XACF15A3B664F5AF7L, MethodHandles.lookup().lookupClass()).findNext(0X440AACB8F3B74D36L ^ 0X440A9C030275BE11L);
	// When set, every lookup fails with a NullPointerException.
	public static boolean checksDisabled;
	/**
	 * Indexed as [chunk x minus originX][chunk z minus originY]; an entry may be null, which
	 * stateAt treats as empty.
	 */
	protected Chunk[][] cells;
	protected int originX;
	/**
	 * Holds the lowest chunk z coordinate, not a y.
	 */
	protected int originY;
	protected boolean valid;
	protected World parent;

	/**
	 * A position maps to a cell by shifting x and z right by 4 and subtracting the origin: x 37
	 * with originX 1 gives 2 minus 1, so index 1. An out-of-range height, a cell outside the grid
	 * or a null cell all give the empty block's default state.
	 */
	@Override
	public BindingState stateAt(Vector32 p) {
		final long seed = (0X6ABB70851228CF1EL ^ 0X6ABB566BA87F8610L) ^ key;
		boolean inRange;
		try {
			inRange = p.getY() >= 0 && p.getY() < 256;
		} catch (FlashyException rx) {
			// passThrough returns its argument, so the exception is rethrown unchanged.
			throw CellGrid.passThrough(rx);
		}
		if (inRange) {
			if (CellGrid.checksDisabled)
				throw null;
			final int ix = (p.getX() >> 4) - originX;
			final int iz = (p.getZ() >> 4) - originY;

			try {
				if (ix >= 0 && ix < cells.length && iz >= 0 && iz < cells[ix].length) {
					final Chunk c = cells[ix][iz];
					if ((c != null))
						return c.getState(p);
				}
			} catch (FlashyException rx) {
				throw CellGrid.passThrough(rx);
			}
		}
		return Blocks.EMPTY.getDefaultState();
	}

	/**
	 * No bounds or null check here, so the position must fall in a non-null cell of the grid.
	 */
	@Override
	public TileEntity getTile(Vector32 p) {
		int ix = (p.getX() >> (0X88B9C415 ^ 0X88B9C411)) - originX;
		int iz = ((p.getZ() >> 4) - originY);
		return cells[ix][iz].getTile(p, TileQuery.DEFAULT);
	}

	/**
	 * Unlike stateAt, the indices go straight into the array, so positions in range of height must
	 * lie inside the grid.
	 */
	public int levelAt(final BlockProperties type, final Vector32 p) {
		final long seed = (0X95E2B9A20C63E3D2L ^ 0X95E2E84170EA3D3FL) ^ key;
		boolean inRange;
		try {
			inRange = p.getY() >= 0 && p.getY() < 256;
		} catch (FlashyException rx) {
			throw CellGrid.passThrough(rx);
		}
		if (inRange) {
			if (CellGrid.checksDisabled)
				throw null;
			final int ix = (p.getX() >> (0X88B7C649 ^ 0X88B7C64D)) - originX;
			final int iz = (p.getZ() >> (0X3299E26F ^ 0X3299E26B)) - originY;
			return cells[ix][iz].getLevel(type, p);
		}
		return type.defaultLevel;
	}

	private int computeLevel(final BlockProperties type, final Vector32 p) {
		final long seed = (0XE2B6E7EA90D3F8EAL ^ 0XE2B6E3CA7ECEF375L) ^ key;
		try {
			// When the environment suppresses it, the block level is zero (a value XORed with
			// itself).
			if (type == BlockProperties.typeBlock && parent.environment.suppressesLevel()) {
				if (CellGrid.checksDisabled)
					throw null;
				return (0X4BB5AD23 ^ 0X4BB5AD23);
			}
		} catch (FlashyException rx) {
			throw CellGrid.passThrough(rx);
		}
		boolean inRange;
		try {
			inRange = p.getY() >= 0 && p.getY() < 256;
		} catch (FlashyException rx) {
			throw CellGrid.passThrough(rx);
		}
		if (inRange) {
			if (CellGrid.checksDisabled)
				throw null;
			// For such blocks the level is the highest neighbour level via levelAt, which does not
			// recurse.
			if (stateAt(p).getType().usesNeighborLevel()) {
				// Take the highest level among the neighbours, stopping at the maximum of 15.
				int m = 0X9CAB49FB ^ 0X9CAB49FB;
				final Direction2[] dirs = Direction2.values();
				for (int k = 0; k < dirs.length; ++k) {
					final Direction2 f = dirs[k];
					int i = levelAt(type, p.stepBy(f));
					if (i > m) {
						m = i;
					}
					if (m >= 15) {
						break;
					}
				}
				return m;
			}
			final int ix = (p.getX() >> (0XAC960F8D ^ 0XAC960F89)) - originX;
			final int iz = (p.getZ() >> (0XAA60C355 ^ 0XAA60C351)) - originY;
			return cells[ix][iz].getLevel(type, p);
		}
		return type.defaultLevel;
	}

	private static FlashyException passThrough(FlashyException rx) {
		return rx;
	}

	/**
	 * Packs the block level shifted left by 20 with the sky level at a smaller shift; the sky
	 * level is raised to at least amt first.
	 */
	@Override
	public int packedLevel(final Vector32 p, final int amt) {
		final long seed = (0X91775B4C515E6857L ^ 0X917749F0B0B4BE8AL) ^ key;
		int b = computeLevel(BlockProperties.typeBlock, p);
		int s = computeLevel(BlockProperties.typeSky, p);
		if (s < amt) {
			s = amt;
		}
		return b << 20 | s << (0X573B4A10 ^ 0X573B4A14);
	}

	public CellGrid(final World source, final Vector32 min, final Vector32 max, final int size) {
		final long seed = (0XFD5AE16767B61C34L ^ 0XFD5AB1A43893D490L) ^ key;
		parent = source;
		// Subtraction binds tighter than the shift, so min x 100 with size 20 gives 80 >> 4 = 5;
		// the arithmetic shift rounds negatives down.
		originX = min.getX() - size >> 4;
		originY = min.getZ() - size >> (0X212E8A28 ^ 0X212E8A2C);
		final int lastX = max.getX() + size >> 4;
		final int lastY = max.getZ() + size >> 4;
		// Both ends are inclusive, hence the plus one.
		cells = new Chunk[lastX - originX + 1][lastY - originY + 1];
		valid = true;
		// Fetch every chunk of the padded area.
		for (int c1 = originX; c1 <= lastX; ++c1) {
			if (CellGrid.checksDisabled)
				throw null;
			for (int c2 = originY; c2 <= lastY; ++c2) {
				cells[c1 - originX][c2 - originY] = source.chunkAt(c1, c2);
			}
		}
		// The grid stays valid only if every loaded chunk of the unpadded area is empty between the two heights.
		for (int c1 = min.getX() >> (0XA416EE9F ^ 0XA416EE9B); c1 <= max.getX() >> (0XA550B6C7 ^ 0XA550B6C3); ++c1) {
			for (int c2a = min.getZ() >> (0X1BB830B0 ^ 0X1BB830B4); c2a <= max.getZ() >> (0X46ADAEFD ^ 0X46ADAEF9); ++c2a) {
				final Chunk cell = cells[c1 - originX][c2a - originY];
				if (cell != null && !cell.isEmptyBetween(min.getY(), max.getY())) {
					valid = false;
					if (CellGrid.checksDisabled)
						throw null;
				}
			}
		}
	}

	/**
	 * Reads the block's signal with this grid as its view of the world.
	 */
	@Override
	public int applyRule(final Vector32 pos, final Direction2 fc) {
		final BindingState st = stateAt(pos);
		final Block block = st.getType();
		return block.getDirectSignal(this, pos, st, fc);
	}

	@Override
	public boolean isFull(final Vector32 p) {
		final long seed = (0XC2BB965DC7C56B09L ^ 0XC2BBAE60C358A260L) ^ key;
		// True only when the block's kind is STATE_17; the XOR expressions evaluate to true and
		// false.
		if (stateAt(p).getType().getKind() == BlockState2.STATE_17) {
			return (0X68DD5F50 ^ 0X68DD5F51) != 0;
		}
		return (0X358BEB61 ^ 0X358BEB61) != 0;
	}

	@Override
	public Biome shapeAt(final Vector32 pp2) {
		return parent.shapeAt(pp2);
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public Tier getProfile() {
		return parent.getProfile();
	}

}
