// Stand-in for the host game's ownable-entity interface: the owner's id and the owner itself.
package flashy;

public interface Describable {
	String getLabel();

	Entity2 getOwner();
}
