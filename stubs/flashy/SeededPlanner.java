// Stand-in for the host game's enchanting-table menu: the offered levels and enchantment ids and the seed the screen reads, over the player inventory and world it is given; it holds no slots and enchants nothing.
package flashy;

public class SeededPlanner extends BlockAllocator {
	public int[] counts = new int[3];
	public int[] states = new int[3];
	public int seed;
	private final Context inventory;
	private final World world;
	private final Vector32 pos;

	public SeededPlanner(Context inventory, World world) {
		this(inventory, world, null);
	}

	public SeededPlanner(Context inventory, World world, Vector32 pos) {
		this.inventory = inventory;
		this.world = world;
		this.pos = pos;
	}

	public int getCount() {
		return 0;
	}

	public boolean enchantItem(Player2 player, int id) {
		return false;
	}

	@Override
	public boolean accepts(Player2 player) {
		return true;
	}
}
