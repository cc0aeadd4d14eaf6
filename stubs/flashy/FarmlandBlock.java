// Stand-in for the host game's farmland block: only its moisture property, which the crops read (CropBlock3); unset, as no block in the project registers it.
package flashy;

public final class FarmlandBlock {
	public static Property2 MOISTURE;

	private FarmlandBlock() {
	}
}
