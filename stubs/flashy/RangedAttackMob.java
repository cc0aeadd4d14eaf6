// Stand-in for the host game's ranged-attack mob interface, as the snow golem implements it.
package flashy;

public interface RangedAttackMob {
	void apply(Entity2 target, float distanceFactor);
}
