// Stand-in for the host game's NPC marker interface, as the villager implements it.
package flashy;

public interface Tagged {
}
