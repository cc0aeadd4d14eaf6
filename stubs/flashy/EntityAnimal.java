// Stand-in for the host game's wolf (registry id 95): angry and in-love state, head tilt and shake angle.
package flashy;

public class EntityAnimal extends ObfuscatedCipherBase {
	public EntityAnimal(World world) {
		super(world);
	}

	@Override
	public AirBreathingEntity findTarget(AirBreathingEntity target) {
		return new EntityAnimal(this.world);
	}

	public float getHeadTilt(float a0) {
		return 0;
	}

	public float getShakeAngle(float a0, float a1) {
		return 0;
	}

	public boolean isAngry() {
		return false;
	}

	public boolean isInLove() {
		return false;
	}
}
