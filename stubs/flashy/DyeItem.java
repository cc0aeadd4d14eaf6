// Stand-in for the host game's dye item: a colour for each of the sixteen dye damages; nothing in the project gives the colours, so each is 0.
package flashy;

public class DyeItem extends ItemStack {
    public static final int[] dyeColors = new int[16];
}
