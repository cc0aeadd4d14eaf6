// Stand-in for a host game block class that the client's path finder (Pathfinder) treats as not walkable; no block of the project is of it.
package flashy;

public class ObstacleBlock extends Block {
	public ObstacleBlock(BlockState2 material) {
		super(material);
	}
}
