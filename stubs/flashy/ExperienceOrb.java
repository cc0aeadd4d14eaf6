// Stand-in for the host game's experience orb entity: the experience it carries.
package flashy;

public class ExperienceOrb extends Entity {
	public ExperienceOrb(World world) {
		super(world);
	}
	public ExperienceOrb(World world, double x, double y, double z, int xpValue) {
		super(world); this.setPosition(x, y, z); this.xpValue = xpValue;
	}

	public int xpValue;

	public int getCount() {
		return this.xpValue;
	}

	public int getXpValue() {
		return this.xpValue;
	}

	/** The experience one orb takes out of the given amount. The project gives no orb sizes, so one orb carries it all. */
	public static int splitValue(int experience) {
		return experience;
	}

	public static int getValueTier(int experience) {
		return splitValue(experience);
	}
}
