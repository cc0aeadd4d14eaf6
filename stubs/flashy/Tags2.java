// Stand-in for the host game's stained glass block: only its colour property, which the beacon's beam reads (Furnace); unset, as no block in the project registers it.
package flashy;

public class Tags2 extends Block {
	public static Property2 COLOR;

	public Tags2(BlockState2 material) {
		super(material);
	}
}
