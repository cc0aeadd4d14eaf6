// Stand-in for the host game's chunk primer: the block states of one 16 x 256 x 16 chunk while it is generated.
package flashy;

public class BlockAccess2 {
	private final BindingState[] states = new BindingState[65536];

	private static int index(int x, int y, int z) {
		return x << 12 | z << 8 | y;
	}

	public BindingState getBlockState(int x, int y, int z) {
		BindingState state = this.states[index(x, y, z)];
		return state == null ? Blocks.AIR.getDefaultState() : state;
	}

	public void setBlockState(int x, int y, int z, BindingState state) {
		this.states[index(x, y, z)] = state;
	}

	public BindingState getState(int x, int y, int z) {
		return this.getBlockState(x, y, z);
	}

	public void setState(int x, int y, int z, BindingState state) {
		this.setBlockState(x, y, z, state);
	}

	public BindingState get(int x, int y, int z) {
		return this.getBlockState(x, y, z);
	}

	public void set(int x, int y, int z, BindingState state) {
		this.setBlockState(x, y, z, state);
	}
}
