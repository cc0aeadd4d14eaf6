// Stand-in for the host game's spawn data marker interface (data handed between the spawn calls of a group of mobs).
package flashy;

public interface Marker4 {
}
