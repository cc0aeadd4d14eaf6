/*
 * Rewrites each cell of the parent grid as a biome id, choosing by the cell's base value (1 to 4),
 * the variant marker in bits 8-11 and a seeded random pick from one of four palettes. The
 * constructor fixes the palettes and, for the CRITICAL tier only, a settings buffer. generate
 * reads a parent grid of the same size and reseeds for each cell before writing it into a new
 * array. Preserved ids and mushroomIsland pass through unchanged.
 */
package flashy;

public class DitheringFilter extends AreaLayer {
	private Biome[] midPalette;
	private Biome[] lightPalette;
	private Biome[] darkPalette;
	private Biome[] edgePalette;
	/**
	 * Non-null only for the CRITICAL tier; when its fanout is zero or more, generate writes that
	 * one value to every cell and skips all palette logic.
	 */
	private final GenerationConfig buffer;

	public DitheringFilter(long seed, AreaLayer baseLayer, Tier tier, String prefsJson) {
		super(seed);
		midPalette = new Biome[] { Biome.savannaRock, Biome.extremeHillsEdge, Biome.dryHills, Biome.plainsDefault, Biome.taigaVariant, Biome.forestHills};
		lightPalette = new Biome[] { Biome.savannaRock, Biome.dryHills, Biome.jungleEdge, Biome.plainsDefault};
		darkPalette = new Biome[] { Biome.mesaSpan, Biome.mesaSpan, Biome.mesaSpan, Biome.mesaForest};
		edgePalette = new Biome[] { Biome.desertLakes, Biome.desertLakes, Biome.desertLakes, Biome.frozenShore, Biome.frozenShore, Biome.plainsDefault};
		parent = baseLayer;

		// MAXIMUM uses an edgePalette with six different entries, so each is picked with odds 1/6;
		// the default palette gives desertLakes 3/6 and frozenShore 2/6.
		if(tier == Tier.MAXIMUM) {
			edgePalette = new Biome[] { Biome.desertLakes, Biome.savannaRock, Biome.dryHills, Biome.forestHills, Biome.plainsDefault, Biome.jungleEdge};
			buffer = null;
		} else {
			if(tier == Tier.CRITICAL) buffer = SettingsData.parse(prefsJson).copy();
			else buffer = null;
		}

	}

	@Override
	public int[] generate(int areaX, int areaZ, int width, int height) {
		final int[] predecessorBiomes = parent.generate(areaX, areaZ, width, height);

		final int[] biomes = IntArrays.allocate(width * height);

		for(int row = 0; row < height; row++)
		{
			for(int column = 0; column < width; column++)
			{
				// Seeding from world coordinates makes the nextInt draws below give the same
				// result for a cell whatever area is requested.
				setPositionSeed((long) (column + areaX), (long) (row + areaZ));

				int biome = predecessorBiomes[column + row * width];
				// bits 8-11 carry a variant marker, the rest is the base value
				int noiseValue = (biome & 0xF00) >> 8;
				// Clearing the marker bits lets the base value be compared directly; for example,
				// 0x102 gives noiseValue 1 and biome 2.
				biome = biome & ~0xF00;

				if(buffer != null && buffer.fanout >= 0)
				{
					biomes[column + row * width] = buffer.fanout;
					continue;
				}

				if(isPreserved(biome))
				{
					biomes[column + row * width] = biome;
					continue;
				}

				if(biome == Biome.mushroomIsland.biomeId)
				{
					biomes[column + row * width] = biome;
					continue;
				}

				if(biome == 1)
				{
					if(noiseValue > 0) {
						// Marked cells become mesaPlateau with odds 1/3 and mesaPlateauVariant
						// otherwise.
						if(nextInt(3) == 0)
						{
							biomes[column + row * width] = Biome.mesaPlateau.biomeId;
							continue;
						}

						biomes[column + row * width] = Biome.mesaPlateauVariant.biomeId;
						continue;
					}

					biomes[column + row * width] = edgePalette[nextInt(edgePalette.length)].biomeId;
					continue;
				}

				if(biome == 2)
				{
					if(noiseValue > 0) {
						biomes[column + row * width] = Biome.jungle.biomeId;
						continue;
					}

					biomes[column + row * width] = midPalette[nextInt(midPalette.length)].biomeId;
					continue;
				}

				if(biome == 3)
				{
					if(noiseValue > 0) {
						biomes[column + row * width] = Biome.megaTaigaHills.biomeId;
						continue;
					}

					biomes[column + row * width] = lightPalette[nextInt(lightPalette.length)].biomeId;
					continue;
				}

				if(biome == 4)
				{
					biomes[column + row * width] = darkPalette[nextInt(darkPalette.length)].biomeId;
					continue;
				}

				// Reached by any base value that no branch above handled.
				biomes[column + row * width] = Biome.mushroomIsland.biomeId;
			}
		}

		return biomes;
	}


}
