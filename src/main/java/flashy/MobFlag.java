/*
 * Holds a one-shot jump request: reset raises it, and apply passes it to setJumping and clears it.
 */
package flashy;

public class MobFlag {

	public void apply() {
		mob.setJumping(active);
		active = false;
	}

	private LivingCreature mob;
	protected boolean active;

	public MobFlag(LivingCreature mob) {
		this.mob = mob;
	}

	public void reset() {
		active = true;
	}

}
