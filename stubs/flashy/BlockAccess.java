// Stand-in for the host game's read access to blocks (world or render region): states, tiles, light, power, biome.
package flashy;

public interface BlockAccess {
	BindingState stateAt(Vector32 pos);

	default BindingState getBlockState(Vector32 pos) {
		return this.stateAt(pos);
	}

	default BindingState getState(Vector32 pos) {
		return this.stateAt(pos);
	}

	TileEntity getTile(Vector32 pos);

	default TileEntity getTileEntity(Vector32 pos) {
		return this.getTile(pos);
	}

	default TileEntity getTileEntityAt(Vector32 pos) {
		return this.getTile(pos);
	}

	int levelAt(BlockProperties type, Vector32 pos);

	int packedLevel(Vector32 pos, int amount);

	int applyRule(Vector32 pos, Direction2 side);

	default int getPowerAt(Vector32 pos, Direction2 side) {
		return this.applyRule(pos, side);
	}

	boolean isFull(Vector32 pos);

	Biome shapeAt(Vector32 pos);

	default Biome getBiome(Vector32 pos) {
		return this.shapeAt(pos);
	}

	default Biome biomeAt(Vector32 pos) {
		return this.shapeAt(pos);
	}

	boolean isValid();

	Tier getProfile();
}
