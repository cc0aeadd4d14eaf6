// Stand-in for the host game's written book item (the first commit names it ObfuscatedStringDecoder; it decodes
// nothing): the item kind and the copy generation of a book stack, which is not kept here (0).
package flashy;

public class ObfuscatedStringDecoder extends ItemStack {
	public static int getGeneration(ItemStack2 stack) {
		return 0;
	}
}
