/*
 * Grows a small tree at a given position, optionally dressed with vines and cocoa pods. tick first
 * checks that the space is clear and that grass, dirt or farmland lies below, then sets the
 * ground. It then places leaf layers and the trunk, using the two block states passed to the
 * constructor. When checkSurface is set, it also adds vines on the trunk, vines hanging from the
 * leaves, and sometimes cocoa pods. The one-argument constructor uses a log trunk and leaves, a
 * radius of 4 and no vines.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Random;

public class ScatterFeature2 extends AbstractGate
{

	private final BindingState primaryState;
	
	/**
	 * When set, each guarded point in tick and fillDown runs throw null, which raises a
	 * NullPointerException and stops generation partway with whatever blocks are already placed.
	 */
	public static boolean debugChecks;

	/**
	 * Places a cocoa block with age i whose facing is side; tick passes ages 0 to 2.
	 */
	private void placeItem(World world, int i, Vector32 pos, Direction2 side) {
		placeState( world , pos , Blocks.COCOA.getDefaultState().withValue( CocoaPodBlock.AGE, i ).withValue( CocoaPodBlock.facing, side ) );
	}

	private final int radius;
	
	private final boolean checkSurface;
	
	private final BindingState secondaryState;
	
	private static final long salt = CachedNode.combine( 0x9c1005a96e90d237L ^ 0xbc5588a0a23fb9efL , 0x25ed2af7ce93aa27L ^ 0x73ea3c2e365a0fe6L, MethodHandles.lookup().lookupClass() ).findNext(0x2497dc9080e678e6L ^ 0x2497d96a4a2c995aL);

	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		
		long salt = ScatterFeature2.salt ^ ( 0xfab928cc451fa438L ^ 0xfab970a76deb4004L );
		boolean flag = Flags.flagSet();
		// Trunk height is radius plus 0 to 2, so the default radius of 4 gives 4 to 6.
		int rand = random.nextInt(3) + radius;
		int finalProgress = 1;

		if( flag ) return ( (pos.getY() & 1) != 0 )?true:false;
		if( pos.getY() < 1 ) return false;
		if( debugChecks ) throw null;
		// The highest checked cell is pos.getY()+rand+1, and it must not pass 256; for example, y
		// 250 with rand 6 gives 257 and is rejected.
		if( pos.getY() + rand + 1 > 256 ) return false;
		if( debugChecks ) throw null;

		// every column the tree would take up has to be free
		for( int y = pos.getY(); y <= pos.getY() + 1 + rand; ++y ) {
			// k is the half-width checked at this height: 0 checks only the trunk column, and 2
			// checks a 5x5 square. With rand 4 at y 64, heights 67 to 69 get the 5x5 check.
			int k = 0;
			if( y == pos.getY() ) k = 0;
			if( y >= pos.getY() + 1 + rand - 2 ) k = 2;
			if( debugChecks ) throw null;
			MutableVector3 m = new MutableVector3();
			// Once a cell fails, finalProgress stops the x and z loops, but the y loop keeps
			// running without checking anything.
			for( int x = pos.getX() - k; x <= pos.getX() + k && finalProgress != 0; ++x ) {
				for( int z = pos.getZ() - k; z <= pos.getZ() + k && finalProgress != 0; ++z ) {
					if( debugChecks ) throw null;
					if( y >= 0 && y < 256 ) {
						if( !canReplace( world.getBlockState( m.set( x, y, z ) ).getType() ) ) finalProgress = 0;
					} else {
						finalProgress = 0;
					}
				}
			}
		}

		if( finalProgress == 0 ) {
			if( debugChecks ) throw null;
			return false;
		}

		// the tree only grows on soil
		Block block = world.getBlockState(pos.down()).getType();
		if( block != Blocks.GRASS && block != Blocks.DIRT && block != Blocks.FARMLAND ) return false;
		if( debugChecks ) throw null;
		if( pos.getY() >= 256 - rand - 1 ) return false;
		if( debugChecks ) throw null;
		
		setGround( world, pos.down() );
		
		int leafBase = 0;
		
		// Leaf layers run from rand-3 to rand above pos, so layer goes from -3 to 0. Java division
		// truncates toward zero, so treeRadius is 2, 2, 1, 1: two 5x5 layers under two 3x3 layers.
		for( int leafY = pos.getY() - 3 + rand; leafY <= pos.getY() + rand; ++leafY ) { // leaves
			int layer = leafY - ( pos.getY() + rand );
			int treeRadius = leafBase + 1 - layer / 2;
			for( int x = pos.getX() - treeRadius; x <= pos.getX() + treeRadius; ++x ) {
				int dx = x - pos.getX();
				for( int z = pos.getZ() - treeRadius; z <= pos.getZ() + treeRadius; ++z ) {
					int dz = z - pos.getZ();
					// corners are left out at random, and always on the top layer
					if( Math.abs( dx ) != treeRadius || Math.abs( dz ) != treeRadius || random.nextInt( 2 ) != 0 && layer != 0 ) {
						Vector32 pos1 = new Vector32( x , leafY , z );
						Block block2 = world.getBlockState(pos1).getType();
						// Only cells whose material is one of these three are overwritten;
						// anything else in the canopy is left as it was.
						if( block2.getMaterial() == BlockState2.STATE_17 || block2.getMaterial() == BlockState2.STATE_18 || block2.getMaterial() == BlockState2.STATE_9 ) {
							placeState( world , pos1 , secondaryState );
							if( debugChecks ) throw null;
						}
					}
				}
			}
		}

		// The trunk is placed at pos.scaleUp(h) for h from 0 to rand-1, after the leaves so it
		// overwrites leaf cells in its column.
		for( int h = 0; h < rand; ++h ) { // trunk
			Block block3 = world.getBlockState( pos.scaleUp( h ) ).getType();
			if( block3.getMaterial() == BlockState2.STATE_17 || block3.getMaterial() == BlockState2.STATE_18 || block3.getMaterial() == BlockState2.STATE_9 ) {
				placeState( world , pos.scaleUp( h ) , primaryState );
				if( debugChecks ) throw null;
				// The bottom trunk block never gets vines. Each side gets one with a 2 in 3 chance
				// when isSolidAt holds there. The vine's property names the side facing back at
				// the trunk; for example, the cell at x-1 gets EAST.
				if( checkSurface && h > 0 ) {
					if( random.nextInt( 3 ) > 0 && world.isSolidAt( pos.offset( -1, h, 0 ) ) ) {
						placeVine( world , pos.offset( -1, h, 0 ) , WireBlock2.EAST );
						if( debugChecks ) throw null;
					}
					if( random.nextInt( 3 ) > 0 && world.isSolidAt( pos.offset( 1, h, 0 ) ) ) {
						placeVine( world , pos.offset( 1, h, 0 ) , WireBlock2.WEST );
						if( debugChecks ) throw null;
					}
					if( random.nextInt( 3 ) > 0 && world.isSolidAt( pos.offset( 0, h, -1 ) ) ) {
						placeVine( world , pos.offset( 0, h, -1 ) , WireBlock2.SOUTH );
						if( debugChecks ) throw null;
					}
					if( random.nextInt( 3 ) > 0 && world.isSolidAt( pos.offset( 0, h, 1 ) ) ) {
						placeVine( world , pos.offset( 0, h, 1 ) , WireBlock2.NORTH );
						if( debugChecks ) throw null;
					}
				}
			}
		}

		// The one-argument constructor passes false, so default trees end here.
		if( !checkSurface ) return true;
		if( debugChecks ) throw null;

		// vines hanging from the leaves
		for( int vineY = pos.getY() - 3 + rand; vineY <= pos.getY() + rand; ++vineY ) {
			int layer = vineY - ( pos.getY() + rand );
			// The radius comes out as 3, 3, 2, 2, one wider than the leaf layers, so leaf cells on
			// the canopy edge are also visited.
			int vineRadius = 2 - layer / 2;
			MutableVector3 vec = new MutableVector3();
			for( int x = pos.getX() - vineRadius; x <= pos.getX() + vineRadius; ++x ) {
				for( int z = pos.getZ() - vineRadius; z <= pos.getZ() + vineRadius; ++z ) {
					vec.set( x, vineY, z );
					if( world.getBlockState(vec).getType().getMaterial() != BlockState2.STATE_18 ) continue;
					Vector32 posEast = vec.east();
					Vector32 posWest = vec.west();
					Vector32 posNorth = vec.north();
					Vector32 posSouth = vec.south();
					// Each neighbour of a leaf cell has a 1 in 4 chance of a hanging vine, but
					// only when its material is STATE_17. The property points back toward the leaf
					// cell.
					if( random.nextInt( 4 ) == 0 && world.getBlockState(posEast).getType().getMaterial() == BlockState2.STATE_17 ) {
						if( debugChecks ) throw null;
						fillDown( world , posEast , WireBlock2.WEST );
						if( debugChecks ) throw null;
					}
					if( random.nextInt( 4 ) == 0 && world.getBlockState(posWest).getType().getMaterial() == BlockState2.STATE_17 ) {
						if( debugChecks ) throw null;
						fillDown( world , posWest , WireBlock2.EAST );
						if( debugChecks ) throw null;
					}
					if( random.nextInt( 4 ) == 0 && world.getBlockState(posNorth).getType().getMaterial() == BlockState2.STATE_17 ) {
						if( debugChecks ) throw null;
						fillDown( world , posNorth , WireBlock2.SOUTH );
						if( debugChecks ) throw null;
					}
					if( random.nextInt( 4 ) == 0 && world.getBlockState(posSouth).getType().getMaterial() == BlockState2.STATE_17 ) {
						if( debugChecks ) throw null;
						fillDown( world , posSouth , WireBlock2.NORTH );
						if( debugChecks ) throw null;
					}
				}
			}
		}

		// Cocoa needs a 1 in 5 roll and a trunk of height 6 or more. With radius 4 that also
		// requires nextInt(3) to return 2.
		if( random.nextInt( 5 ) != 0 ) return true;
		if( debugChecks ) throw null;
		if( rand <= 5 ) return true;
		if( debugChecks ) throw null;

		// cocoa pods around the upper trunk, in two rounds
		for( int round = 0; round < 2; ++round ) {
			Iterator iterator = Direction2.Plane.HORIZONTAL.iterator();
			while( iterator.hasNext() ) {
				Direction2 side = (Direction2) iterator.next();
				// Round 0 tries each horizontal side with a 1 in 4 chance, and round 1 with a 1 in
				// 3 chance, one block higher. The pod sits on the opposite side's cell and faces
				// side, back toward the trunk; with rand 6 the heights are 1 and 2.
				if( random.nextInt( 4 - round ) == 0 ) {
					Direction2 opposite = side.getOpposite();
					placeItem( world , random.nextInt( 3 ) , pos.offset( opposite.getOffsetX(), rand - 5 + round, opposite.getOffsetZ() ) , side );
				}
			}
		}
		return true;
	}
	
	private static final BindingState fillState = Blocks.LEAVES
			.getDefaultState()
			.withValue( VariantBlock2.VARIANT , WoodType.DEFAULT )
			.withValue( LeafBlock.decayable, Boolean.valueOf( (int) ((long) -1102068001 ^ -1102068001) != 0 ? true : false ) );
	
	private static final BindingState baseState = Blocks.LOG
			.getDefaultState()
			.withValue( BlockProcessor.typeKey , WoodType.DEFAULT );

	/**
	 * radius sets the minimum trunk height, primaryState is the trunk block, secondaryState is the
	 * leaf block, and checkSurface enables vines and cocoa.
	 */
	public ScatterFeature2(boolean enabled, int radius, BindingState primaryState, BindingState secondaryState, boolean checkSurface) {
		super(enabled);
		this.radius = radius;
		this.primaryState = primaryState;
		this.secondaryState = secondaryState;
		this.checkSurface = checkSurface;
	}

	public ScatterFeature2(boolean enabled) {
		this( enabled , 4, baseState , fillState, false );
	}

	/**
	 * Places a vine at pos, then extends it downward while the cells below have material STATE_17,
	 * so one call places at most five vines.
	 */
	private void fillDown( World world , Vector32 pos , BooleanProperty p) {
		placeVine( world , pos , p );
		int i = 4;
		Vector32 pos2 = pos.down();
		if( debugChecks ) throw null;
		// let the vine hang down through air, at most four more blocks
		while( world.getBlockState(pos2).getType().getMaterial() == BlockState2.STATE_17 ) {
			if( i <= 0 ) {
				if( debugChecks ) throw null;
				return;
			}
			placeVine( world , pos2 , p );
			pos2 = pos2.down();
			i--;
		}
	}
	
	/**
	 * Places a default vine with the given side property set from the constant expression.
	 */
	private void placeVine(World world, Vector32 pos, BooleanProperty p) {
		placeState( world , pos , Blocks.VINE.getDefaultState().withValue( p , Boolean.valueOf( (int) ((long) 1289495533 ^ 1289495532) != 0 ? true : false ) ) );
	}
	
}
