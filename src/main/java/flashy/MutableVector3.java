/*
 * Holds a block position whose coordinates can be overwritten in place, so one instance can be
 * reused across many steps.
 */
package flashy;

public final class MutableVector3 extends Vector32
{
	public static boolean assertionsDisabled;
	private int x;

	/**
	 * Package-level static setters let the box iterator, which sits outside this class, overwrite
	 * the private fields.
	 */
	static void setX(MutableVector3 set, int x)
	{
		set.x = x;
	}

	private int y;

	static void setY(MutableVector3 set, int y)
	{
		set.y = y;
	}

	private int z;

	static void setZ(MutableVector3 set, int z)
	{
		set.z = z;
	}

	public MutableVector3()
	{
		this(0, 0, 0);
	}

	public MutableVector3(final int x_in, final int y_in, final int z_in)
	{
		// The superclass gets zeros, and the overridden getters return these fields instead.
		super(0, 0, 0);
		this.x = x_in;
		this.y = y_in;
		this.z = z_in;
	}

	@Override
	public int getX()
	{
		return this.x;
	}

	@Override
	public int getY()
	{
		return this.y;
	}

	@Override
	public int getZ()
	{
		return this.z;
	}

	public MutableVector3 set(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}
}
