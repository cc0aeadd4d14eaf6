/*
 * Builds a block structure upward from a start position once it passes several checks. tick picks
 * a random height and verifies that the column and its wider base and top layers hold only blocks
 * that accepts allows, and that the block below is SOIL or ALTERNATE_SOIL. It then writes a column
 * of alternateSettings blocks that may shift sideways along a random direction, and caps it with
 * defaultSettings blocks. A second random direction, when it differs from the first, adds a
 * slanted run with its own smaller cap.
 */
package flashy;

import java.util.Random;

public class ClusterFeature extends AbstractGate {
	public static boolean assertionsOff;
	/**
	 * State written for every column and side-run block through applyAlternatePattern.
	 */
	private static final BindingState alternateSettings = Blocks.ALTERNATE.defaultState()
			.withValue(CipheredBlock.kindKey, WoodType.ACACIA);
	/**
	 * State written for every cap block through applyPattern.
	 */
	private static final BindingState defaultSettings = Blocks.DEFAULT.defaultState().withValue(
			VariantBlock2.VARIANT, WoodType.ACACIA).withValue(LeafBlock.persistent,
			(int) ((long) -200705637 ^ -200705637) != 0);

	public ClusterFeature(boolean enabled) {
		super(enabled);
	}

	/**
	 * Returns false without writing anything when any check fails, and true once generation has
	 * run.
	 */
	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		boolean active = !Flags.isFlagged();
		// The height is the sum of two random draws plus a fixed offset, so middle heights come up
		// more often than the extremes.
		int height = random.nextInt((int) ((long) 229222145 ^ 229222146))
				+ random.nextInt(
						(int) ((long) 1759883105 ^ 1759883106))
				+ (int) ((long) -120360360 ^ -120360355);
		boolean clear = true;
		// With the global flag off, the result only reflects the parity of the height.
		if (!active) {
			return (pos.getY() & 1) != 0;
		}

		if (pos.getY() < (int) ((long) -720229153 ^ -720229154)) {
			return false;
		}

		if (pos.getY() + height + (int) ((long) -1163730312 ^ -1163730311) > (int) ((long) 97377782
				^ 97377526)) {
			return false;
		}

		// Make sure the column and the crown area are free.
		for (int y = pos.getY(); y <= pos.getY() + (int) ((long) -1661348701 ^ -1661348702)
				+ height; ++y) {
			// Middle layers keep radius 0, so only the column itself is checked; the base layer
			// and the top layers scan a square around it.
			int radius = 0;
			if (y == pos.getY()) {
				radius = (int) ((long) -2080427196 ^ -2080427196);
			}

			if (y >= pos.getY() + (int) ((long) 717371749 ^ 717371748) + height
					- (int) ((long) -850798421 ^ -850798423)) {
				radius = (int) ((long) -110174741 ^ -110174743);
			}

			MutableVector3 mut = new MutableVector3();
			for (int x = pos.getX() - radius; x <= pos.getX() + radius && clear; ++x) {
				for (int z = pos.getZ() - radius; z <= pos.getZ() + radius && clear; ++z) {
					// A position outside the vertical range counts as blocked rather than being
					// read.
					if (y >= 0 && y < (int) ((long) 1543924941 ^ 1543925197)) {
						// The clear condition in both inner loops stops scanning a layer at its
						// first blocked position, but the outer loop still steps through the
						// remaining layers.
						if (!accepts(world.getState(mut.set(x, y, z)).getType())) {
							clear = false;
						}
					} else {
						clear = false;
					}
				}
			}
		}

		if (!clear) {
			return false;
		}

		Block below = world.getState(pos.down()).getType();
		if (below != Blocks.SOIL && below != Blocks.ALTERNATE_SOIL) {
			return false;
		}

		if (pos.getY() >= (int) ((long) 1257270281 ^ 1257270537) - height
				- (int) ((long) 1309229674 ^ 1309229675)) {
			return false;
		}

		// The block below is changed only after every check has passed.
		assignDefault(world, pos.down());
		Direction2 trunkDir = Direction2.Plane.INSTANCE.pick(random);
		// From step bendStart on, each step moves x and z one unit along trunkDir until bendSteps
		// reaches zero. For example, with three steps left and bendSteps 2, the column shifts
		// twice and then rises straight.
		int bendStart = height
				- random.nextInt((int) ((long) 1816387265 ^ 1816387269))
				- (int) ((long) -1204565019 ^ -1204565020);
		int bendSteps = (int) ((long) -795103701 ^ -795103704)
				- random.nextInt((int) ((long) -479308773 ^ -479308776));
		int x = pos.getX();
		int z = pos.getZ();
		int topY = (int) ((long) -2040747679 ^ -2040747679);

		// Trunk, bending towards trunkDir from bendStart on.
		for (int step = (int) ((long) -88520818 ^ -88520818); step < height; ++step) {
			int y = pos.getY() + step;
			if (step >= bendStart && bendSteps > 0) {
				x += trunkDir.getX();
				z += trunkDir.getZ();
				--bendSteps;
			}

			Vector32 logPos = new Vector32(x, y, z);
			BlockState2 material = world.getState(logPos).getType().getMaterial();
			// Only positions of these two materials receive a block, and topY follows the highest
			// one written so the cap sits on it.
			if (material == BlockState2.STATE_17 || material == BlockState2.STATE_18) {
				applyAlternatePattern(world, logPos);
				topY = y;
			}
		}

		// Crown on top of the trunk.
		Vector32 crown = new Vector32(x, topY, z);
		for (int dx = (int) ((long) -1728567937 ^ 1728567938); dx <= (int) ((long) -1067065823
				^ -1067065822); ++dx) {
			for (int dz = (int) ((long) 1043702519 ^ -1043702518); dz <= (int) ((long) 1702175037
					^ 1702175038); ++dz) {
				// Skips the four corners of the square, where both offsets reach the edge.
				if (Math.abs(dx) != (int) ((long) 1439414359 ^ 1439414356)
						|| Math.abs(dz) != (int) ((long) 900222156 ^ 900222159)) {
					applyPattern(world, crown.offset(dx, (int) ((long) -842102249 ^ -842102249), dz));
				}
			}
		}

		// The second layer sits one block higher and covers the full square, corners included.
		crown = crown.up();
		for (int dx = (int) ((long) -1600514844 ^ 1600514843); dx <= (int) ((long) -142802498
				^ -142802497); ++dx) {
			for (int dz = (int) ((long) 1288029246 ^ -1288029247); dz <= (int) ((long) 1293361715
					^ 1293361714); ++dz) {
				applyPattern(world, crown.offset(dx, (int) ((long) 1705679997 ^ 1705679997), dz));
			}
		}

		// Adds four single blocks around the upper layer, one on each side.
		applyPattern(world, crown.scaleWest(
				(int) ((long) 1355925866 ^ 1355925864)));
		applyPattern(world, crown.scaleEast(
				(int) ((long) -1568642032 ^ -1568642030)));
		applyPattern(world, crown.scaleSouth(
				(int) ((long) 1148134200 ^ 1148134202)));
		applyPattern(world, crown.scaleNorth(
				(int) ((long) -337841862 ^ -337841864)));

		// Optional side branch with its own smaller crown.
		int branchX = pos.getX();
		int branchZ = pos.getZ();
		Direction2 branchDir = Direction2.Plane.INSTANCE.pick(random);
		// No side run is made when both random picks give the same direction.
		if (branchDir != trunkDir) {
			int branchStart = bendStart
					- random.nextInt(
							(int) ((long) -1686854228 ^ -1686854226))
					- (int) ((long) -1027789633 ^ -1027789634);
			int branchLength = (int) ((long) 52098373 ^ 52098372)
					+ random.nextInt(
							(int) ((long) -1816513119 ^ -1816513118));
			int branchTop = (int) ((long) 1533069525 ^ 1533069525);
			// Each pass uses up one unit of branchLength and raises step by one, so the loop stops
			// at height or when the length runs out. Passes below the threshold use up length
			// without placing anything.
			for (int step = branchStart; step < height && branchLength > 0; --branchLength) {
				if (step >= (int) ((long) 1211379686 ^ 1211379687)) {
					int y = pos.getY() + step;
					// The run starts from the start position's x and z and moves one unit outward
					// per placed block, which makes a diagonal.
					branchX += branchDir.getX();
					branchZ += branchDir.getZ();
					Vector32 logPos = new Vector32(branchX, y, branchZ);
					BlockState2 material = world.getState(logPos).getType().getMaterial();
					if (material == BlockState2.STATE_17 || material == BlockState2.STATE_18) {
						applyAlternatePattern(world, logPos);
						branchTop = y;
					}
				}

				++step;
			}

			// branchTop keeps its initial value unless a side block was written; the cap is built
			// only when it is above zero.
			if (branchTop > 0) {
				Vector32 branchCrown = new Vector32(branchX, branchTop, branchZ);
				for (int dx = (int) ((long) -1976110746 ^ 1976110744); dx <= (int) ((long) -2125726023
						^ -2125726021); ++dx) {
					for (int dz = (int) ((long) -864279495 ^ 864279495); dz <= (int) ((long) -1902874566
							^ -1902874568); ++dz) {
						if (Math.abs(dx) != (int) ((long) -851202563 ^ -851202561)
								|| Math.abs(dz) != (int) ((long) -624913028 ^ -624913026)) {
							applyPattern(world, branchCrown.offset(dx,
									(int) ((long) 46289714 ^ 46289714), dz));
						}
					}
				}

				branchCrown = branchCrown.up();
				for (int dx = (int) ((long) 1558225376 ^ -1558225377); dx <= (int) ((long) 268925888
						^ 268925889); ++dx) {
					for (int dz = (int) ((long) -1074579920 ^ 1074579919); dz <= (int) ((long) -811953938
							^ -811953937); ++dz) {
						applyPattern(world, branchCrown.offset(dx,
								(int) ((long) -433146004 ^ -433146004), dz));
					}
				}
			}
		}

		return true;
	}

	private void applyAlternatePattern(World world, Vector32 pos) {
		basicGen(world, pos, alternateSettings);
	}

	/**
	 * Writes the cap state only over blocks of the same two materials, so other blocks are left
	 * unchanged.
	 */
	private void applyPattern(World world, Vector32 pos) {
		BlockState2 material = world.getState(pos).getType().getMaterial();
		if (material == BlockState2.STATE_17
				|| material == BlockState2.STATE_18) {
			basicGen(world, pos, defaultSettings);
		}
	}

}
