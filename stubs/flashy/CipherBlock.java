// Stand-in for the host game's lever block: the metadata that stands for a facing (the facing's index; the project gives no other table).
package flashy;

public class CipherBlock {
	public static int metaForFacing(Direction2 facing) {
		return facing.getIndex();
	}
}
