package flashy;

import java.util.List;
import java.util.Random;

/**
 * A structure piece that DungeonGenerator weighs and builds (Vault.create); the project gives neither its box nor its
 * blocks, so none is made.
 */
public class Vault extends GeneratedPiece2 {
	public Vault() {
	}

	/** The piece whose entrance lies at (x, y, z): none, as nothing in the project says its box. */
	public static Vault create(StructureStart start, List pieces, Random random, int x, int y, int z, Direction2 orientation, int depth) {
		return null;
	}
}
