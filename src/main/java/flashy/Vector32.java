/*
 * Immutable integer block position with offset, direction-step, add, subtract and cross-product
 * helpers. Each helper returns either this or a new instance. It can also pack into a single long
 * and unpack from one. rangeBetween and boxBetween first sort two corners per axis into low and
 * high corners. They then hand those to iterables that walk every position in the inclusive box,
 * with x fastest, then y, then z.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class Vector32 extends BlockPos {
	public static final Vector32 ZERO = new Vector32(0, 0, 0);

	public static boolean assertionsDisabled;

	private static final int xBits;
	private static final int zBits;
	private static final int yBits;

	private static final int yShift;
	private static final int xShift;

	private static final long xMask;
	private static final long yMask;
	private static final long zMask;
	private static final long key = KeyDeriver.derive(0x3ef9e5606da4b2bcL ^ 0xa3d1e0d466cc1deL, 0xc43f5c2e09a5c0f8L ^ 0xc7b86b9ef5ff84efL, MethodHandles.lookup().lookupClass()).derive(0x714817da5dc3f2a0L ^ 0x7148af59872638a6L);

	// Bit layout used by pack()/unpack(): x in the high bits, then y, then z in the low bits
	static
	{
		// If ceilPowerOfTwo rounds 30000000 up to 2^25 and log2 returns 25, then x and z get 26
		// bits each and y gets 12. That puts yShift at 26 and xShift at 38.
		xBits = 1 + MathUtil.log2(MathUtil.ceilPowerOfTwo(30000000));
		zBits = xBits;
		yBits = 64 - xBits - zBits;
		yShift = zBits;
		xShift = yShift + yBits;
		xMask = ((1L << xBits) - 1);
		yMask = ((1L << yBits) - 1);
		zMask = ((1L << zBits) - 1);
	}

	private static FlashyException propagate(FlashyException e)
	{
		return e;
	}

	public Vector32(final int x_in, final int y_in, final int z_in)
	{
		super(x_in, y_in, z_in);
	}

	public Vector32(final Vector3 vec)
	{
		this(vec.getX(), vec.getY(), vec.getZ());
	}

	public Vector32(final BlockPos other)
	{
		this(other.getX(), other.getY(), other.getZ());
	}

	public Vector32(final Entity entity)
	{
		this(entity.posX, entity.posY, entity.posZ);
	}

	public Vector32(double x_in, double y_in, double z_in)
	{
		super(x_in, y_in, z_in);
	}


	public Vector32(Vec32 vec)
	{
		this(vec.x, vec.y, vec.z);
	}

	public Vector32 offset(final int dx, final int dy, final int dz)
	{
		long mask = Vector32.key ^ 0xbf10ea0ffce6e0d5L ^ 0xbf10cba1d16c8360L;
		// An all-zero offset returns this rather than allocating an equal copy.
		if (dx == 0 && dy == 0)
		{
			if (assertionsDisabled) throw null;
			if (dz == 0)
			{
				if (assertionsDisabled) throw null;
				return this;
			}
		}
		return new Vector32(this.getX() + dx, this.getY() + dy, this.getZ() + dz);
	}

	public static Iterable<Vector32> rangeBetween(Vector32 min, Vector32 max)
	{
		// The corners are sorted per axis so the iterators can assume start is at or below end on
		// every axis. For example, (5,0,2) and (1,3,2) become lo (1,0,2) and hi (5,3,2).
		Vector32 lo = new Vector32(Math.min(min.getX(), max.getX()), Math.min(min.getY(), max.getY()), Math.min(min.getZ(), max.getZ()));
		Vector32 hi = new Vector32(Math.max(min.getX(), max.getX()), Math.max(min.getY(), max.getY()), Math.max(min.getZ(), max.getZ()));
		return new Vector3RangeIterable(lo, hi);
	}

	/**
	 * Same corner sorting as rangeBetween, but the returned iterable reuses one MutableVector3 for
	 * every step.
	 */
	public static Iterable<MutableVector3> boxBetween(Vector32 min, Vector32 max)
	{
		Vector32 lo = new Vector32(Math.min(min.getX(), max.getX()), Math.min(min.getY(), max.getY()), Math.min(min.getZ(), max.getZ()));
		Vector32 hi = new Vector32(Math.max(min.getX(), max.getX()), Math.max(min.getY(), max.getY()), Math.max(min.getZ(), max.getZ()));
		return new Vector3BoxIterable(lo, hi);
	}

	public Vector32 offset(final double dx, final double dy, final double dz)
	{
		long mask = Vector32.key ^ 0xa7f47c8f377c0c28L ^ 0xa7f471613297a9fdL;
		if (dx == 0.0 && dy == 0.0)
		{
			if (assertionsDisabled) throw null;
			if (dz == 0.0)
			{
				if (assertionsDisabled) throw null;
				return this;
			}
		}
		// Adding the double offsets to the int getters yields doubles, so this goes through the
		// double constructor.
		return new Vector32(this.getX() + dx, this.getY() + dy, this.getZ() + dz);
	}

	/**
	 * Each scale method delegates to stepBy with a fixed Direction2, and each single-step method
	 * passes a distance of 1.
	 */
	public Vector32 scaleUp(final int dist)
	{
		return this.stepBy(Direction2.UP, dist);
	}

	public Vector32 scaleDown(final int dist)
	{
		return this.stepBy(Direction2.DOWN, dist);
	}

	public Vector32 scaleNorth(final int dist)
	{
		return this.stepBy(Direction2.NORTH, dist);
	}

	public Vector32 scaleEast(final int dist)
	{
		return this.stepBy(Direction2.EAST, dist);
	}

	public Vector32 scaleSouth(final int dist)
	{
		return this.stepBy(Direction2.SOUTH, dist);
	}

	public Vector32 scaleWest(final int dist)
	{
		return this.stepBy(Direction2.WEST, dist);
	}

	public Vector32 up()
	{
		return this.scaleUp(1);
	}

	public Vector32 down()
	{
		return this.scaleDown(1);
	}

	public Vector32 north()
	{
		return this.scaleNorth(1);
	}

	public Vector32 east()
	{
		return this.scaleEast(1);
	}

	public Vector32 south()
	{
		return this.scaleSouth(1);
	}

	public Vector32 west()
	{
		return this.scaleWest(1);
	}

	public Vector32 stepBy(Direction2 dir)
	{
		return this.stepBy(dir, 1);
	}

	public Vector32 stepBy(Direction2 dir, int dist)
	{
		long mask = Vector32.key ^ 0x6a547f22b5476354L ^ 0x6a54157682ba3a37L;
		// A distance of zero returns this unchanged. Otherwise each axis moves by the direction's
		// unit offset times dist.
		if (dist == 0)
		{
			if (assertionsDisabled) throw null;
			return this;
		}
		return new Vector32(this.getX() + dir.getOffsetX() * dist, this.getY() + dir.getOffsetY() * dist, this.getZ() + dir.getOffsetZ() * dist);
	}

	public Vector32 subtract(BlockPos other)
	{
		long mask = Vector32.key ^ 0xdc8f566ce93a6aa3L ^ 0xdc8f668e9cf646aaL;
		boolean normal = Flags.isNormal();
		int component = other.getX();
		// When Flags.isNormal() holds, the checks fall through x, then y, then z. A zero vector
		// then ends with component zero and returns this without allocating.
		if (normal && component == 0)
		{
			if (assertionsDisabled) throw null;
			component = other.getY();
			if (assertionsDisabled) throw null;
			if (component == 0)
			{
				if (assertionsDisabled) throw null;
				component = other.getZ();
				if (assertionsDisabled) throw null;
			}
		}
		if (component == 0)
		{
			if (assertionsDisabled) throw null;
			return this;
		}
		return new Vector32(this.getX() - other.getX(), this.getY() - other.getY(), this.getZ() - other.getZ());
	}

	public Vector32 add2(BlockPos other)
	{
		long mask = Vector32.key ^ 0xcf99de93c39d7db5L ^ 0xcf99925ac1c5ae87L;
		boolean inverted = Flags.isInverted();
		int component = other.getX();
		// Mirrors subtract's zero check, but it is gated on Flags.isInverted() being false.
		if (!inverted && component == 0)
		{
			if (assertionsDisabled) throw null;
			component = other.getY();
			if (assertionsDisabled) throw null;
			if (component == 0)
			{
				if (assertionsDisabled) throw null;
				component = other.getZ();
				if (assertionsDisabled) throw null;
			}
		}
		if (component == 0)
		{
			if (assertionsDisabled) throw null;
			return this;
		}
		return new Vector32(this.getX() + other.getX(), this.getY() + other.getY(), this.getZ() + other.getZ());
	}

	@Override
	public Vector32 cross(BlockPos other)
	{
		// Components follow the usual cross-product formula in int arithmetic, so large values
		// wrap. For example, (1,0,0) × (0,1,0) gives (0,0,1).
		return new Vector32(this.getY() * other.getZ() - this.getZ() * other.getY(), this.getZ() * other.getX() - this.getX() * other.getZ(), this.getX() * other.getY() - this.getY() * other.getX());
	}

	public long pack()
	{
		// Masking keeps each component's low two's-complement bits before shifting it into its
		// field. A value outside its field's signed range therefore wraps.
		return ((getX() & xMask) << xShift) | ((getY() & yMask) << yShift) | ((getZ() & zMask) << 0);
	}

	public static Vector32 unpack(long packed)
	{
		// Shifting left puts the field's top bit at bit 63, and the arithmetic right shift then
		// sign-extends it. For example, y = -1 is stored as 12 one-bits and reads back as -1.
		int x = (int) (packed << (Long.SIZE - xShift - xBits) >> (Long.SIZE - xBits));
		int y = (int) (packed << (Long.SIZE - yShift - yBits) >> (Long.SIZE - yBits));
		int z = (int) (packed << (Long.SIZE - zBits) >> (Long.SIZE - zBits));
		return new Vector32(x, y, z);
	}
}
