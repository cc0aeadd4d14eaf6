// Stand-in for the host game's animal/creature marker interface that the entity selectors extend.
package flashy;

public interface Base {
}
