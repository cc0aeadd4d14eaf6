// Stand-in for the host game's tile-entity block interface (blocks that hold a tile entity); the first commit calls nothing through it, only tests for it.
package flashy;

public interface ChestBlock {
}
