// Stand-in for the host game's block variant kinds the first commit names Variants.Type (BetaKind shows Blocks.betaIcon
// in its BETA kind): the one kind named, its id unset (0).
package flashy;

public class Variants {
	public enum Type {
		BETA;

		public int getId() {
			return 0;
		}
	}
}
