// Stand-in for the host game's world class: block and entity storage only (plus the obfuscator's static flow flags, always false).
package flashy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Flags {
	public final Map<Vector32, BindingState> blocks = new HashMap<>();
	public final List<Entity> entities = new ArrayList<>();
	public Random rand = new Random();
	public Random random = this.rand;
	public boolean isRemote;

	public Flags() {
	}
}
