// Stand-in for the host game's multi-part entity interface: the body that owns the parts (CustomAttackEntity) gives their world and decides the damage a part takes.
package flashy;

public interface Steerable {
	World getSteering();

	boolean accept(CustomAttackEntity part, Attribute2 source, float amount);
}
