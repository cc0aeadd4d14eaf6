package flashy;

import java.util.Random;

public class RoomStart extends Container2 {
	
	public static boolean assertionsDisabled;
	
	public RoomStart() { }

	public RoomStart(World world, Random random, int chunkX, int chunkZ) {
		super(chunkX, chunkZ);
		// Chunk to block coordinates: chunk 3 gives 3*16+2 = 50.
		var noback = new RoomPartition(0, random, (chunkX << 4) + 2, (chunkZ << 4) + 2);
		children.add(noback);
		noback.distribute(noback, children, random);
		initLayout();
		placeAt(world, random, 10);
	}
	
}
