// Stand-in for a host game block class that the client's path finder (Pathfinder) treats as not walkable; no block of the project is of it.
package flashy;

public class PowerSourceBlock extends Block {
	public PowerSourceBlock(BlockState2 material) {
		super(material);
	}
}
