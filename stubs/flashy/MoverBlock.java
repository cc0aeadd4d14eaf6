// Stand-in for a host game block class that EntityChecks leaves out of its test beside the gravity block; no block of the project is of it.
package flashy;

public class MoverBlock extends Block {
	public MoverBlock(BlockState2 material) {
		super(material);
	}
}
