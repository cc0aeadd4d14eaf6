/*
 * Merges two area layers cell by cell over the same rectangle. The result keeps the first layer's
 * id, except where the second layer holds the plainsHills id, where the first layer's biome picks
 * the output id. setSeed passes one seed to both inputs and then to this layer itself.
 */
package flashy;

public class LayerMerge extends AreaLayer
{
	private AreaLayer first;
	private AreaLayer second;

	public LayerMerge(long seed, AreaLayer first, AreaLayer second)
	{
		super(seed);
		this.first = first;
		this.second = second;
	}

	@Override
	public void setSeed(long seed)
	{
		// Both inputs get the same seed as this layer.
		this.first.setSeed(seed);
		this.second.setSeed(seed);
		super.setSeed(seed);
	}

	@Override
	public int[] generateBlended(int areaX, int areaY, int width, int length)
    {
        int[] ints = this.first.generateBlended(areaX, areaY, width, length);
        int[] ints2 = this.second.generateBlended(areaX, areaY, width, length);
        // All three arrays are indexed by the same i, up to width * length.
        int[] ints3 = IntArrays.allocate(width * length);

        for (int i = 0; i < width * length; ++i)
        {
            // These two ids from the first layer win even over a marked cell in the second layer.
            if (ints[i] == Biome.defaultBiome.biomeId || ints[i] == Biome.hellTundra.biomeId)
            {
                ints3[i] = ints[i];
            }
            else if (ints2[i] == Biome.plainsHills.biomeId)
            {
                // The second layer marks this cell; pick the id from the first layer's biome
                if (ints[i] == Biome.mesaSpan.biomeId)
                {
                    ints3[i] = Biome.tundraPlateau.biomeId;
                }
                else if (ints[i] == Biome.coldOcean.biomeId || ints[i] == Biome.stoneBeach.biomeId)
                {
                    ints3[i] = Biome.stoneBeach.biomeId;
                }
                else
                {
                    // ints2[i] is the plainsHills id here, so only its low eight bits are written.
                    ints3[i] = ints2[i] & 255;
                }
            }
            else
            {
                ints3[i] = ints[i];
            }
        }

        return ints3;
    }
}
