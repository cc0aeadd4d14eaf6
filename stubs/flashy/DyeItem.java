// Stand-in for the host game's dye item: the RGB colour of each of the sixteen dyes, by dye damage.
package flashy;

public class DyeItem extends ItemStack {
    public static final int[] dyeColors = {
        1973019, 11743532, 3887386, 5320730, 2437522, 8073150, 2651799, 11250603,
        4408131, 14188952, 4312372, 14602026, 6719955, 12801229, 15435844, 15790320
    };
}
