/*
 * Copies the parent grid except where a 0 cell has four adjacent neighbours that are also 0; such
 * a cell becomes hellTundra. It asks the parent for an area one cell larger on every side, so each
 * output cell has all four neighbours.
 */
package flashy;

public class NeighbourhoodFilter extends AreaLayer {
	public NeighbourhoodFilter(long seed, AreaLayer baseLayer) {
		super(seed);
		parent = baseLayer;
	}

	@Override
	public int[] generate(int areaX, int areaZ, int width, int height) {
		// Because of the border, output (column, row) sits at (column+1, row+1) in the predecessor
		// grid, whose rows are width+2 long.
		int predecessorX = areaX - 1;
		int predecessorZ = areaZ - 1;
		int predecessorWidth = width + 2;
		int predecessorHeight = height + 2;

		int[] predecessorBiomes = parent.generate(predecessorX, predecessorZ, predecessorWidth, predecessorHeight);

		int[] biomes = IntArrays.allocate(width * height);
		for(int row = 0; row < height; row++)
		{
			for(int column = 0; column < width; column++)
			{
				// These four read the cells above, right, left and below the centre; for width 3
				// (stride 5) at column 0, row 0 they are indices 1, 7, 5 and 11 around centre 6.
				int biomeUpLeft = predecessorBiomes[column + 1 + (row + 1 - 1) * predecessorWidth];
				int biomeUpRight = predecessorBiomes[column + 1 + 1 + (row + 1) * predecessorWidth];
				int biomeDownLeft = predecessorBiomes[column + 1 - 1 + (row + 1) * predecessorWidth];
				int biomeDownRight = predecessorBiomes[column + 1 + (row + 1 + 1) * predecessorWidth];
				int biomeCenter = predecessorBiomes[column + 1 + (row + 1) * predecessorWidth];

				// Counts the zero neighbours; only a count of 4 passes the test below.
				int changeSuccess = 0;
				if(biomeUpLeft == 0) {
					changeSuccess++;
				}

				if(biomeUpRight == 0) {
					changeSuccess++;
				}

				if(biomeDownLeft == 0) {
					changeSuccess++;
				}

				if(biomeDownRight == 0) {
					changeSuccess++;
				}

				// a zero cell whose four neighbours are all zero gets replaced
				if(biomeCenter == 0 && changeSuccess > 3) {
					biomes[column + row * width] = Biome.hellTundra.biomeId;
					continue;
				}

				biomes[column + row * width] = biomeCenter;
			}
		}

		return biomes;
	}


}
