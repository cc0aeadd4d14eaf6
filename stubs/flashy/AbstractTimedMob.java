// Stand-in for the host game's animal base class: breeding age and love state on top of the ageable creature.
package flashy;

public abstract class AbstractTimedMob extends AirBreathingEntity {
	public AbstractTimedMob(Flags world) {
		super(world);
	}
}
