package flashy;

/**
 * Mutable position. The coordinates live in these fields, and the getters read them rather than
 * the zeros passed to super.
 */
public final class BlockPos extends BlockPos2
{
	public static boolean assertionsDisabled;
	private int x;

	/**
	 * These package-level setters let Vector3BoxIterator move a single instance in place.
	 */
	static void setX(BlockPos set, int x)
	{
		set.x = x;
	}

	private int y;

	static void setY(BlockPos set, int y)
	{
		set.y = y;
	}

	private int z;

	static void setZ(BlockPos set, int z)
	{
		set.z = z;
	}

	public BlockPos()
	{
		this(0, 0, 0);
	}

	public BlockPos(final int x_in, final int y_in, final int z_in)
	{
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

	/**
	 * Returns this so that calls can be chained.
	 */
	public BlockPos set(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}
}
