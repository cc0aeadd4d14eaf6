// Stand-in for the host game's wolf (registry id 95): sitting, angry and begging state.
package flashy;

import java.util.Random;

public class EntityAnimal extends ObfuscatedCipherBase {
	public EntityAnimal(Flags world) {
		super(world);
	}

	@Override
	public AirBreathingEntity findTarget(AirBreathingEntity target) {
		return new EntityAnimal(this.world);
	}

	public double getDistanceSq(Entity a0) {
		return 0;
	}

	public Random getRandom() {
		return null;
	}

	public boolean isAngry() {
		return false;
	}

	public boolean isBreedingItem(ItemStack2 a0) {
		return false;
	}

	public boolean isInLove() {
		return false;
	}

	public boolean isSitting() {
		return false;
	}

	public void setSitting(boolean a0) {
	}
}
