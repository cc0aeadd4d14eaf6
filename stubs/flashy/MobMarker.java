// Stand-in for the host game's hostile-mob marker interface, as the slime implements it.
package flashy;

public interface MobMarker {
}
