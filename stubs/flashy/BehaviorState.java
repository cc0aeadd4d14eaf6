// Stand-in for the host game's rabbit jump kinds (the phases CreatureMob moves through). The project names the kinds but
// not their cooldowns, jump motions, speeds or durations: those stay unset (0) until the project says them.
package flashy;

public enum BehaviorState {
	NONE, HOP, SPRINT, ATTACK, ACTIVE;

	private int cooldown;
	private float jumpMotion;
	private double speed;
	private int duration;

	public int getCooldown() {
		return this.cooldown;
	}

	public float getJumpMotion() {
		return this.jumpMotion;
	}

	public double getSpeed() {
		return this.speed;
	}

	public int getDuration() {
		return this.duration;
	}
}
