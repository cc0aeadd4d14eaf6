// Stand-in for the host game's achievement list: every registered achievement and the bounds of their page, and the achievement fields the first commit reads. The stand-in creates no achievements: the first commit never says their names, icons or places, so those fields stay unset.
package flashy;

import java.util.ArrayList;
import java.util.List;

public class Message2 {
	/** Every registered achievement (RegistryNode.register adds to it). */
	public static final List nodes = new ArrayList();
	public static int minSlot;
	public static int minSequence;
	public static int maxSlot;
	public static int maxSequence;

	public static RegistryNode fallStat;
	public static RegistryNode fullBeacon;
	public static RegistryNode flashyKill;
	public static RegistryNode CARRIER_CHILD_BORN;
	public static RegistryNode EXPLORE_BIOMES;
	public static RegistryNode RETURN_JOURNEY;
	public static RegistryNode ONE_WAY_JOURNEY;
	public static RegistryNode PORTAL_TRAVEL;
	public static RegistryNode h;
	public static RegistryNode i;
	public static RegistryNode j;
	public static RegistryNode k;
	public static RegistryNode l;
	public static RegistryNode m;
	public static RegistryNode n;
	public static RegistryNode o;
	public static RegistryNode p;
	public static RegistryNode r;
	public static RegistryNode E;
	public static RegistryNode G;
	public static RegistryNode M;
}
