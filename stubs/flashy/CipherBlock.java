// Stand-in for the host game's lever block: the metadata that stands for a facing (the facing's index; the project gives no other table).
package flashy;

public class CipherBlock extends Block {
	/** The lever's orientation property (EntityChecks reads it); unset, as no block in the project registers it. */
	public static Property2 variant;

	/** The orientations the project names. */
	public enum Variant implements Named {
		PRIMARY, SECONDARY;

		public String getName() {
			return this.name().toLowerCase();
		}
	}

	public CipherBlock(BlockState2 material) {
		super(material);
	}

	public static int metaForFacing(Direction2 facing) {
		return facing.getIndex();
	}
}
