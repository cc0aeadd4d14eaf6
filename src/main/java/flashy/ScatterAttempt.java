/*
 * Builds one structure layout for the chunk at x, z. A starting container is placed first. Pending
 * pieces are then taken in random order and expanded until none remain. Finally the layout is
 * fixed and placed in the world with 10 passed to placeAt.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class ScatterAttempt extends Container2 {
	private static final long classKey = KeyChain.forClass(0x6baa5d8812943eb9L ^ 0x118a08b03cac4ae7L,
			0x2118b833c5f3b9f7L ^ 0xc643dfc0ce023023L, MethodHandles.lookup().lookupClass()).derive(0x10e03998d7301415L
					^ 0x10e0174a05b21481L);

	public ScatterAttempt(World world, Random random, int x, int z) {
		super(x, z);
		long key = classKey ^ (0xcfb697518842dc9bL ^ 0xcfb6e3d9161dbc29L);
		StructureGenerator2.initCandidates();
		// Chunk coordinates times 16, plus 2, give the block position of the starting piece.
		PieceContainer c = new PieceContainer(0, random, (x << 4) + 2, (z << 4) + 2);
		this.children.add(c);
		c.distribute(c, this.children, random);
		List pieces = c.pieces;
		for (;;) {
			if (pieces.isEmpty())
				break;
			// Taking a random pending piece rather than the first makes the growth order depend on
			// the random source.
			ShapeFeature p = (ShapeFeature) pieces.remove(random.nextInt(pieces.size()));
			p.distribute(c, this.children, random);
		}
		this.initLayout();
		this.placeAt(world, random, 10);
	}

	public ScatterAttempt() {
	}
}
