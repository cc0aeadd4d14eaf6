/*
 * Keeps a fixed grid of Runner cells, each 16 blocks on a side, in one array indexed (z * sizeY +
 * y) * sizeX + x. X and Z wrap modulo the grid size. The constructor sets the size and then
 * creates the cells through a factory. markAround moves cell positions so the grid follows a
 * point, markRange flags the cells over a block range visible, and getCell maps a block position
 * back to its cell.
 */
package flashy;

public class VoxelGrid {
	
	public Runner[] cells;
	protected int sizeX;
	protected int sizeZ;
	protected int sizeY;
	protected final World context;
	protected final Source3 cellFactory;

	// Marks every cell covering the given block range (16 blocks per cell) as visible
	public void markRange(int minX, int minY, int minZ, int maxX, int maxY, int maxZ)
	{
		int fromX = FastMath.floorDiv(minX, 16);
		int fromY = FastMath.floorDiv(minY, 16);
		int fromZ = FastMath.floorDiv(minZ, 16);
		int toX = FastMath.floorDiv(maxX, 16);
		int toY = FastMath.floorDiv(maxY, 16);
		int toZ = FastMath.floorDiv(maxZ, 16);
		for (int cellX = fromX; cellX <= toX; cellX++) {
			// Java's % keeps the dividend's sign, so negative results are shifted up; for example,
			// cellX -1 with sizeX 5 becomes 4.
			int x = cellX % sizeX;
			if (x < 0) {
				x += sizeX;
			}
			for (int cellY = fromY; cellY <= toY; cellY++) {
				int y = cellY % sizeY;
				if (y < 0) {
					y += sizeY;
				}
				for (int cellZ = fromZ; cellZ <= toZ; cellZ++) {
					int z = cellZ % sizeZ;
					if (z < 0) {
						z += sizeZ;
					}
					cells[(z * sizeY + y) * sizeX + x].setVisible(true);
				}
			}
		}
	}
	
	public void markAround(double px, double pz) {
		// Subtracting 8, half a cell, centers the grid on the point.
		int x = FastMath.floorDouble(px) - 8;
		int z = FastMath.floorDouble(pz) - 8;
		// The grid's width in blocks; it also serves for Z because sizeZ equals sizeX.
		int modX = this.sizeX * 16;
		for (int gridX = 0; gridX < this.sizeX; gridX++) {
			int wx = this.wrap(x, modX, gridX);
			for(int gridZ = 0; gridZ < this.sizeZ; gridZ++) {
				int wz = this.wrap(z, modX, gridZ);
				for(int gridY = 0; gridY < this.sizeY; gridY++) {
					int rx = gridY * 16;
					Runner tile = cells[(gridZ * sizeY + gridY) * this.sizeX + gridX];
					Vector32 target = new Vector32(wx, rx, wz);
					// The position is set only when it differs, so unchanged cells are left alone.
					if(!target.equals(tile.getPos()))
						tile.setPos(target);
				}
			}
		}
	}

	// Shifts the cell at the given index by whole spans so that it lies within half a span of origin
	private int wrap(int origin, int span, int index) {
		int pos = index * 16;
		int offset = pos - origin + span / 2;
		// Integer division truncates toward zero, so lowering a negative offset by span - 1 makes
		// the next division act as floor division.
		if (offset < 0) {
			offset -= span - 1;
		}
		// With span 80, origin 0 and index 4: pos 64, offset 104, 104 / 80 = 1, result 64 - 80 =
		// -16.
		return pos - offset / span * span;
	}

	protected void setSize(int s)
	{
		// For example, s = 2 gives 5 cells across X and Z, while the height is fixed at 16 cells.
		sizeX = (s * 2 + 1);
		sizeY = 16;
		sizeZ = sizeX;
	}

	public void updateCells()
	{
		Runner[] arr = cells;
		int length = arr.length;
		for (int i = 0;; i++)
		{
			if (i >= length) {
				return;
			}
			arr[i].update();
		}
	}

	protected Runner getCell(Vector32 pos)
	{
		int x = FastMath.floorDiv(pos.getX(), 16);
		int y = FastMath.floorDiv(pos.getY(), 16);
		int z = FastMath.floorDiv(pos.getZ(), 16);
		// Y does not wrap, so positions above or below the grid give null.
		if ((y < 0) || (y >= sizeY)) {
			return null;
		}
		x %= sizeX;
		if (x < 0) {
			x += sizeX;
		}
		z %= sizeZ;
		if (z < 0) {
			z += sizeZ;
		}
		return cells[((z * sizeY + y) * sizeX + x)];
	}

	public VoxelGrid(World world, int size, Source3 cellFactory, SourceFactoryApi factory) {
		this.cellFactory = cellFactory;
		this.context = world;
		setSize(size);
		createCells(factory);
	}

	protected void createCells(SourceFactoryApi factory)
	{
		cells = new Runner[sizeX * sizeY * sizeZ];
		int index = 0;
		for (int x = 0; x < sizeX; x++)
		{
			for (int y = 0; y < sizeY; y++)
			{
				for (int z = 0; z < sizeZ; z++)
				{
					int i1 = (z * sizeY + y) * sizeX + x;
					Vector32 src = new Vector32(x * 16, y * 16, z * 16);
					this.cells[i1] = factory.create(context, cellFactory, src,
							index++);
				}
			}
		}
	}
}
