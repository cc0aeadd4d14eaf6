// Stand-in for the host game's default shader uniform: the entry a shader program answers for a name it does not hold (one float, no owner to notify).
package flashy;

public class EmptyEntry extends ModuleEntry {
	public EmptyEntry() {
		super("", 4, 1, null);
	}
}
