// Stand-in for a host game block class: the solid test SolidlessBlockA overrides (the base is solid).
package flashy;

public class AbstractBlockA {
	public boolean isSolid() {
		return true;
	}
}
