// Stand-in for a host game item class that the client's sorting tells apart (nothing here creates one).
package flashy;

public class UtilityItem extends ItemStack {
}
