/*
 * Builds a room two cells long and two storeys high: a floor and roof where neighbours allow,
 * banded outer walls, a centre pillar, then doorways wherever a cell is linked. The current cell
 * covers z 0 to 7, its north neighbour z 8 to 15, and each one's upper neighbour the storey above.
 * When Flags reports active, only floor, roof and walls are built, and the result is the current
 * cell's south link.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class BoardPainter extends AbstractStructurePiece {
	/**
	 * Computed once, when the class loads, from this class's lookup.
	 */
	private static final long seed = CachedNode.combine(0x917bf4698cf918f9L ^ 0x2f882bb95139b3e0L, 0x8ab145788bef0e3fL ^ 0xd06fa2a72ffe0d5bL, MethodHandles.lookup().lookupClass()).findNext(0x844b298a286ec5ebL ^ 0x844bd89b458cf5abL);
	// When set, placement aborts with a NullPointerException
	public static boolean guardTripped;
	
	public BoardPainter(Direction2 direction_, Cell refCell_, Random rand_) {
		super(1, direction_, refCell_, 1, 2, 2);
	}
	
	@Override
	public boolean tryPlace(World world, Random rand, BoundingBox box) {
		long key = seed ^ (0xf2acf55c9a435201L ^ 0xf2acdc497ce7cd0bL);

		// These reads assume the north and up neighbours exist; a missing one ends in a
		// NullPointerException at its first use.
		Cell qAdj = settings.neighbors[Direction2.NORTH.index()];
		boolean skip = Flags.isActive();
		Cell qAdj2 = qAdj.neighbors[Direction2.UP.index()];
		Cell adj = settings.neighbors[Direction2.UP.index()];
		
		//floor and roof
		Cell above = settings;
		if(!skip) {
			// A non-negative size below 25 gives 0 here, so the floor pieces are built only from
			// size 25 upward.
			if((settings.size / 25) > 0) {
				if(guardTripped) throw null;
				// Floor for the north half at z 8, driven by that cell's down link.
				buildStructure(world,box, 0 ,8,qAdj.linked[Direction2.DOWN.index()]);
				buildStructure(world,box, 0 ,0,settings.linked[Direction2.DOWN.index()]);
				if(guardTripped) throw null;
			}
			above = adj.neighbors[Direction2.UP.index()];
			// No cell above the upper south cell means the roof at y 8 is closed over z 1 to 7.
			if(above == null) {
				if(guardTripped) throw null;
				fillRegion(world,box,1,8,1,6,8,7,wallState);
				if(guardTripped) throw null;
			}
			above = qAdj2.neighbors[Direction2.UP.index()];
		}
		// When skip is set, above still holds settings, which is not null, so this roof half is
		// never filled on that path.
		if(above == null) {
			fillRegion(world,box,1,8,8,6,8,14,wallState);
			if(guardTripped) throw null;
		}
		
		//outer walls
		for(int i = 1 ; i <= 7 ; i++) {
			// Layers default to body blocks. Layer 2 is always a wall band, while layer 6 gets one
			// only when skip is off.
			BindingState wallLayer = bodyState;
			if(i == 2) {
				wallLayer = wallState;
			} else if(!skip) {
				if(guardTripped) throw null;
				if(i == 6) wallLayer = wallState;
			}
			// The four fills are the x 0 and x 7 sides, over z 0 to 15, and the z 0 and z 15 ends,
			// over x 1 to 6.
			fillShellWithEdges(world,box,0,i,0,0,i,15,wallLayer,wallLayer,false);
			fillShellWithEdges(world,box,7,i,0,7,i,15,wallLayer,wallLayer,false);
			fillShellWithEdges(world,box,1,i,0,6,i,0,wallLayer,wallLayer,false);
			fillShellWithEdges(world,box,1,i,15,6,i,15,wallLayer,wallLayer,false);
		}
		
		//centre pillar
		for(int j = 1 ; j <= 7 ; j++) {
			BindingState pillarLayer = pillarState;
			if(j == 2) {
				pillarLayer = pillarBandState;
			} else if(!skip) {
				if(guardTripped) throw null;
				if(j == 6) pillarLayer = pillarBandState;
			}
			// A 2 by 2 pillar at x 3 to 4, z 7 to 8, banded like the walls.
			fillShellWithEdges(world,box,3,j,7,4,j,8,pillarLayer,pillarLayer,false);
		}
		
		if(skip) {
			// Returns the south link, having carved no openings.
			return settings.linked[Direction2.SOUTH.index()];
		}
		
		//openings
		if(settings.linked[Direction2.SOUTH.index()]) {
			if(guardTripped) throw null;
			// Lower-storey doors span y 1 to 2 and upper-storey doors y 5 to 6. On the sides they
			// sit at z 3 to 4 in the south half and z 11 to 12 in the north half.
			carveOpening(world,box,3,1,0,4,2,0,false);
			if(guardTripped) throw null;
		}
		if(settings.linked[Direction2.EAST.index()]) {
			if(guardTripped) throw null;
			carveOpening(world,box,7,1,3,7,2,4,false);
			if(guardTripped) throw null;
		}
		if(settings.linked[Direction2.WEST.index()]) {
			if(guardTripped) throw null;
			carveOpening(world,box,0,1,3,0,2,4,false);
			if(guardTripped) throw null;
		}
		if(qAdj.linked[Direction2.NORTH.index()]) {
			if(guardTripped) throw null;
			carveOpening(world,box,3,1,15,4,2,15,false);
			if(guardTripped) throw null;
		}
		if(qAdj.linked[Direction2.WEST.index()]) {
			if(guardTripped) throw null;
			carveOpening(world,box,0,1,11,0,2,12,false);
			if(guardTripped) throw null;
		}
		if(qAdj.linked[Direction2.EAST.index()]) {
			if(guardTripped) throw null;
			carveOpening(world,box,7,1,11,7,2,12,false);
			if(guardTripped) throw null;
		}
		if(adj.linked[Direction2.SOUTH.index()]) {
			if(guardTripped) throw null;
			carveOpening(world,box,3,5,0,4,6,0,false);
			if(guardTripped) throw null;
		}
		if(adj.linked[Direction2.EAST.index()]) {
			if(guardTripped) throw null;
			carveOpening(world,box,7,5,3,7,6,4,false);
			// An upper east door also gets a ledge at y 4, x 5 to 6, with two supports below it at
			// z 2 and z 5; the other upper side doors mirror this.
			fillShellWithEdges(world,box,5,4,2,6,4,5,bodyState,bodyState,false);
			fillShellWithEdges(world,box,6,1,2,6,3,2,bodyState,bodyState,false);
			fillShellWithEdges(world,box,6,1,5,6,3,5,bodyState,bodyState,false);
			if(guardTripped) throw null;
		}
		if(adj.linked[Direction2.WEST.index()]) {
			if(guardTripped) throw null;
			carveOpening(world,box,0,5,3,0,6,4,false);
			fillShellWithEdges(world,box,1,4,2,2,4,5,bodyState,bodyState,false);
			fillShellWithEdges(world,box,1,1,2,1,3,2,bodyState,bodyState,false);
			fillShellWithEdges(world,box,1,1,5,1,3,5,bodyState,bodyState,false);
			if(guardTripped) throw null;
		}
		if(qAdj2.linked[Direction2.NORTH.index()]) {
			if(guardTripped) throw null;
			carveOpening(world,box,3,5,15,4,6,15,false);
			if(guardTripped) throw null;
		}
		if(qAdj2.linked[Direction2.WEST.index()]) {
			if(guardTripped) throw null;
			carveOpening(world,box,0,5,11,0,6,12,false);
			fillShellWithEdges(world,box,1,4,10,2,4,13,bodyState,bodyState,false);
			fillShellWithEdges(world,box,1,1,10,1,3,10,bodyState,bodyState,false);
			fillShellWithEdges(world,box,1,1,13,1,3,13,bodyState,bodyState,false);
			if(guardTripped) throw null;
		}
		if(qAdj2.linked[Direction2.EAST.index()]) {
			if(guardTripped) throw null;
			carveOpening(world,box,7,5,11,7,6,12,false);
			fillShellWithEdges(world,box,5,4,10,6,4,13,bodyState,bodyState,false);
			fillShellWithEdges(world,box,6,1,10,6,3,10,bodyState,bodyState,false);
			fillShellWithEdges(world,box,6,1,13,6,3,13,bodyState,bodyState,false);
			if(guardTripped) throw null;
		}
				
		// A full build always reports success.
		return true;
	}

	public BoardPainter() {}

}
