// Stand-in for the host game's animal base class, on top of the ageable creature of the first commit.
package flashy;

public abstract class AbstractTimedMob extends AirBreathingEntity {
	public AbstractTimedMob(World world) {
		super(world);
	}

	/** Whether the two animals can breed; the first-commit animals override it. */
	public boolean isEquivalentTo(AbstractTimedMob other) {
		return false;
	}


	public void addGrowth(int ticks) {
		this.setGrowingAge(this.getAge() + ticks);
	}
}
