// Stand-in for the host game's spawn list entry of a biome or structure: the creature class, its weight and its group size.
package flashy;

public class BiomeEntry {
	public final Class entityClass;
	public final int weight;
	public final int minGroupCount;
	public final int maxGroupCount;

	public BiomeEntry(Class entityClass, int weight, int minGroupCount, int maxGroupCount) {
		this.entityClass = entityClass;
		this.weight = weight;
		this.minGroupCount = minGroupCount;
		this.maxGroupCount = maxGroupCount;
	}
}
