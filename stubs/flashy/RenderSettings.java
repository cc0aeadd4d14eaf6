// Stand-in for the host game's boss bar state: the share of health, name and colour flag of the last boss its renderer drew.
package flashy;

public class RenderSettings {
	public static float healthScale;
	public static Expression bossName;
	public static boolean hasColorModifier;

	public static void configure(Entity2 boss, boolean colorModifier) {
		healthScale = boss.getHealth() / boss.getMaxHealth();
		bossName = boss.getDisplayName();
		hasColorModifier = colorModifier;
	}
}
