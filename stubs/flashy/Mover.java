// Stand-in for the host game's ranged-attack mob interface, as the witch implements it.
package flashy;

public interface Mover {
	void attackEntityWithRangedAttack(Entity2 target, float distanceFactor);
}
