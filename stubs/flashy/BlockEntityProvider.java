// Stand-in for the host game's marker interface of blocks that carry a block entity.
package flashy;

public interface BlockEntityProvider {
}
