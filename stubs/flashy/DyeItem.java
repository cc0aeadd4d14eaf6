// Stand-in for the host game's dye item: a colour for each of the sixteen dye damages; nothing in the project gives the colours, so each is 0.
package flashy;

public class DyeItem extends ItemStack {
    public static final int[] dyeColors = new int[16];

    // (ConnectionUpdateBehavior) bone meal used on the block at pos: growing it is world simulation, so the stand-in grows nothing and answers false.
    public static boolean matches(ItemStack2 stack, World world, Vector32 pos) {
        return false;
    }
}
