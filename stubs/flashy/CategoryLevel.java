// Stand-in for the host's biome temperature category: the three kinds the project names.
package flashy;

public enum CategoryLevel {
	COLD, MEDIUM, WARM
}
