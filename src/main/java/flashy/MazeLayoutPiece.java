/*
 * Lays out and builds a large multi-room structure piece. The constructor sizes the bounds from
 * the orientation, builds a three-level grid of linked cells, closes random openings while a
 * reachability check still passes, and turns the remaining free cells into child pieces. Unmarked
 * cells that are not large get a piece from the first factory whose matches accepts them; all
 * child boxes are then shifted into place before three more rule pieces are appended. tryPlace
 * draws the fixed shell, the carve helpers and a pillar grid into the given box, then hands that
 * box to every child piece whose bounds intersect it. pieces, entryCell and exitCell carry state
 * from construction to placement, so the four-argument constructor must run before tryPlace. Any
 * throwable is rethrown unchanged, checked or not.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Relies on inherited members it never declares: bounds, orientation, the block fields baseBlock,
 * brickBlock, detailBlock, highlightBlock and accentBlock, the cell index fields, and the fill,
 * place, check and map helpers.
 */
public class MazeLayoutPiece extends AbstractStructurePiece
{
	/**
	 * Child pieces in insertion order: the spawn and generator pieces, then one piece per cell a
	 * factory accepted, then two FlagRules and a SeedRoutine. The constructor fills it and
	 * tryPlace only reads it, so an instance built with the no-argument constructor places no
	 * children.
	 */
	private List pieces = Lists.newArrayList();
	/**
	 * A lowest-level cell chosen at random by buildCells. It and seven cells around it are marked
	 * so the factory loop skips them, and the constructor gives it to GeneratorPiece.
	 */
	private Cell entryCell;
	/**
	 * Grid cell taken from exitCellIndex in buildCells. It is set active there and marked later in
	 * the constructor, which keeps factory pieces off it; the constructor then hands it to
	 * SpawnRule.
	 */
	private Cell exitCell;
	/**
	 * While true, every guarded throw null in this class raises a NullPointerException and aborts
	 * the method. This class never assigns it, so it keeps its default of false unless other code
	 * sets it.
	 */
	public static boolean assertionsDisabled;
	/**
	 * Computed once during class initialisation from a KeyTable built for this class, followed by
	 * a resolve call. Methods combine it with a constant of their own into a local key.
	 */
	private static final long KEY_SEED = KeyTable.forClass(0x6be103436b5c48deL ^ 0x4167dce9a0a9366eL,
			0xe40c46d175444fb1L ^ 0x13c516b110e370c6L, MethodHandles.lookup().lookupClass())
			.resolve(0xa5627bcc9c9a625eL ^ 0xa5624b7f015c2d1bL);
	/**
	 * Lookup from a Direction2 ordinal to a small case number, shared by all instances. It stays
	 * null until ordinalMap first runs.
	 */
	private static int[] ordinalCache;

	/**
	 * Leaves bounds, orientation and both cell fields unset. pieces still starts as an empty list
	 * from its initializer.
	 */
	public MazeLayoutPiece()
	{
	}

	/**
	 * Draws three separately guarded areas. Each area runs only when checkRectangle accepts box
	 * together with that area's four bounds, so a box that misses an area skips all of its writes.
	 * Within an area the order is a base fill, then the shell, then another base fill, and the
	 * brick and detail steps come last.
	 */
	private void carveFloor(World world, Random random, BoundingBox box)
	{
		try
		{
			long key = KEY_SEED ^ (0x50cc72d04efdee4L ^ 0x50cdcf43f494f2cL);
			if (checkRectangle(box, (int) ((long) -611797405 ^ -611797405), (int) ((long) 287327937 ^ 287327956),
					(int) ((long) 2028426661 ^ 2028426659), (int) ((long) -40842331 ^ -40842337)))
			{
				// Uses baseBlock for both block arguments. The trailing flag is built from two
				// equal numbers, so it is false.
				fillRegion(world, box, (int) ((long) -1074933782 ^ -1074933782), (int) ((long) -109325124 ^ -109325124),
						(int) ((long) -329328353 ^ -329328374), (int) ((long) -633030132 ^ -633030134),
						(int) ((long) 390890978 ^ 390890978), (int) ((long) -1702229262 ^ -1702229301), baseBlock, baseBlock,
						(int) ((long) 1344978377 ^ 1344978377) != 0);
				// The shell goes on top of the fresh base fill. fillShell takes six coordinates
				// and a flag but no block arguments, so the blocks it writes come from fillShell
				// itself.
				fillShell(world, box, (int) ((long) 673251494 ^ 673251494), (int) ((long) -116910184 ^ -116910183),
						(int) ((long) -944407982 ^ -944407993), (int) ((long) 515383525 ^ 515383523),
						(int) ((long) -1580801540 ^ -1580801541), (int) ((long) -76395496 ^ -76395487),
						(int) ((long) 1473115018 ^ 1473115018) != 0);
				fillRegion(world, box, (int) ((long) -676193569 ^ -676193573), (int) ((long) 989029611 ^ 989029615),
						(int) ((long) -1236652527 ^ -1236652540), (int) ((long) 2108884971 ^ 2108884973),
						(int) ((long) 551209040 ^ 551209044), (int) ((long) 210038110 ^ 210038123), baseBlock, baseBlock,
						(int) ((long) -2118596211 ^ -2118596211) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
				// Staircase. On each step the slice moves one block along x and one block up,
				// while its far z edge pulls back by one. With i = 0, 1, 2 the slices sit at x
				// offsets 0, 1 and 2, and each is one block shorter in z than the one before.
				for (int i = (int) ((long) 1197039006 ^ 1197039006); i < (int) ((long) -2106188037 ^ -2106188033); i++)
				{
					fillRegion(world, box, i, i + (int) ((long) -1223746215 ^ -1223746216),
							(int) ((long) -1554050717 ^ -1554050698), i, i + (int) ((long) -298519488 ^ -298519487),
							(int) ((long) -958866481 ^ -958866442) - i, brickBlock, brickBlock,
							(int) ((long) 782280813 ^ 782280813) != 0);
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				// Places detailBlock at every third z along one fixed x and y line. The strict <
				// means a limit that falls exactly on the stride is not reached.
				for (int z = (int) ((long) -1084733778 ^ -1084733767); z < (int) ((long) -754786033 ^ -754785990); z += 3)
				{
					placeBlock(world, detailBlock, (int) ((long) -2106885 ^ -2106882), (int) ((long) -462455828 ^ -462455831), z, box);
				}
				// One extra detailBlock placed after the row, at a z of its own.
				placeBlock(world, detailBlock, (int) ((long) -1111657825 ^ -1111657830), (int) ((long) 658677612 ^ 658677609),
						(int) ((long) -1185147240 ^ -1185147220), box);
				if (assertionsDisabled)
				{
					throw null;
				}
				// A second staircase of the same shape as the first: x and y rise together and the
				// far z edge shrinks, starting from its own z.
				for (int i = (int) ((long) -1103036059 ^ -1103036059); i < (int) ((long) -1394364601 ^ -1394364605); i++)
				{
					fillRegion(world, box, i, i + (int) ((long) -1291105277 ^ -1291105278),
							(int) ((long) -2113683327 ^ -2113683308), i, i + (int) ((long) 1227962998 ^ 1227962999),
							(int) ((long) 1907442001 ^ 1907442024) - i, brickBlock, brickBlock,
							(int) ((long) -1282248782 ^ -1282248782) != 0);
				}
				// These two base fills run after the stairs. Moving them earlier would change
				// which block wins wherever the areas overlap.
				fillRegion(world, box, (int) ((long) -1385730920 ^ -1385730916), (int) ((long) 1208799836 ^ 1208799837),
						(int) ((long) 159407261 ^ 159407273), (int) ((long) 570883630 ^ 570883624),
						(int) ((long) -885197431 ^ -885197430), (int) ((long) 1301461017 ^ 1301461037), baseBlock,
						baseBlock, (int) ((long) 2137379064 ^ 2137379064) != 0);
				fillRegion(world, box, (int) ((long) 217720704 ^ 217720709), (int) ((long) -16660519 ^ -16660520),
						(int) ((long) 1560900281 ^ 1560900234), (int) ((long) -1948565578 ^ -1948565581),
						(int) ((long) -660636386 ^ -660636387), (int) ((long) -1450728652 ^ -1450728703), baseBlock,
						baseBlock, (int) ((long) 1978581590 ^ 1978581590) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			// Second guarded area. It repeats the first area's order of base fill, shell, base
			// fill, stairs, detail row and closing fills.
			if (checkRectangle(box, (int) ((long) 1606177322 ^ 1606177305), (int) ((long) -1953546489 ^ -1953546478),
					(int) ((long) 1788018367 ^ 1788018309), (int) ((long) 662183393 ^ 662183387)))
			{
				fillRegion(world, box, (int) ((long) -159211182 ^ -159211167), (int) ((long) -558762497 ^ -558762497),
						(int) ((long) -1962519145 ^ -1962519166), (int) ((long) 998918334 ^ 998918279),
						(int) ((long) -1682602139 ^ -1682602139), (int) ((long) 1918560213 ^ 1918560236), baseBlock, baseBlock,
						(int) ((long) -1573967617 ^ -1573967617) != 0);
				fillShell(world, box, (int) ((long) 2088528389 ^ 2088528438), (int) ((long) 1177062090 ^ 1177062091),
						(int) ((long) -732313574 ^ -732313585), (int) ((long) -1979057419 ^ -1979057460),
						(int) ((long) -1931621089 ^ -1931621096), (int) ((long) 2051791370 ^ 2051791411),
						(int) ((long) 513827037 ^ 513827037) != 0);
				fillRegion(world, box, (int) ((long) -414151224 ^ -414151173), (int) ((long) 1227897513 ^ 1227897517),
						(int) ((long) -1340809209 ^ -1340809198), (int) ((long) 1608208835 ^ 1608208886),
						(int) ((long) 1023881699 ^ 1023881703), (int) ((long) -1421549519 ^ -1421549564), baseBlock, baseBlock,
						(int) ((long) 808038468 ^ 808038468) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
				// This staircase runs the other way along x. Both x bounds start at a constant and
				// drop by one per step while y still rises by one, so the flight descends in x
				// where the first area's climbs.
				for (int i = (int) ((long) -1099534055 ^ -1099534055); i < (int) ((long) 1244377957 ^ 1244377953); i++)
				{
					fillRegion(world, box, (int) ((long) 2021402702 ^ 2021402743) - i,
							i + (int) ((long) -1921599507 ^ -1921599508), (int) ((long) 371768113 ^ 371768100),
							(int) ((long) 2090040816 ^ 2090040777) - i, i + (int) ((long) 887605181 ^ 887605180),
							(int) ((long) -1258692412 ^ -1258692355) - i, brickBlock, brickBlock,
							(int) ((long) -312057464 ^ -312057464) != 0);
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				for (int z = (int) ((long) -1868997469 ^ -1868997452); z < (int) ((long) -606532214 ^ -606532161); z += 3)
				{
					placeBlock(world, detailBlock, (int) ((long) 1470312460 ^ 1470312504), (int) ((long) 1208937161 ^ 1208937164), z, box);
				}
				placeBlock(world, detailBlock, (int) ((long) 1369883384 ^ 1369883340), (int) ((long) 1589101588 ^ 1589101585),
						(int) ((long) -298303298 ^ -298303350), box);
				fillRegion(world, box, (int) ((long) 856775073 ^ 856775058), (int) ((long) 1622281307 ^ 1622281306),
						(int) ((long) 470610004 ^ 470610016), (int) ((long) -1178702087 ^ -1178702132),
						(int) ((long) -508455509 ^ -508455512), (int) ((long) 199556684 ^ 199556728), baseBlock, baseBlock,
						(int) ((long) -1793731056 ^ -1793731056) != 0);
				fillRegion(world, box, (int) ((long) -1590952453 ^ -1590952497), (int) ((long) 1454333145 ^ 1454333144),
						(int) ((long) 587439837 ^ 587439854), (int) ((long) 975492842 ^ 975492830),
						(int) ((long) 50379233 ^ 50379234), (int) ((long) -1742080731 ^ -1742080752), baseBlock, baseBlock,
						(int) ((long) 1345462262 ^ 1345462262) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			// Third area, with no detail row and no closing fills.
			if (checkRectangle(box, (int) ((long) 442378240 ^ 442378240), (int) ((long) -1930861481 ^ -1930861468),
					(int) ((long) 1428678679 ^ 1428678702), (int) ((long) -668708563 ^ -668708588)))
			{
				fillRegion(world, box, (int) ((long) -513867751 ^ -513867746), (int) ((long) 770337238 ^ 770337238),
						(int) ((long) -244189381 ^ -244189432), (int) ((long) 1520540212 ^ 1520540166),
						(int) ((long) -226244233 ^ -226244233), (int) ((long) 1859771864 ^ 1859771873), baseBlock, baseBlock,
						(int) ((long) -1329902671 ^ -1329902671) != 0);
				fillShell(world, box, (int) ((long) 1682277848 ^ 1682277855), (int) ((long) -24146672 ^ -24146671),
						(int) ((long) 1229081328 ^ 1229081283), (int) ((long) 1580019864 ^ 1580019882),
						(int) ((long) 1009542274 ^ 1009542280), (int) ((long) 833089125 ^ 833089116),
						(int) ((long) -433052126 ^ -433052126) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
				for (int i = (int) ((long) -1497884450 ^ -1497884450); i < (int) ((long) -1697837952 ^ -1697837948); i++)
				{
					// The x range narrows by one from both sides on each step, y rises by one, and
					// both z bounds pull back by one. Each layer is therefore a smaller, higher
					// slab than the one below.
					fillRegion(world, box, i + (int) ((long) -1313738215 ^ -1313738216), i + (int) ((long) 77275577 ^ 77275576),
							(int) ((long) -1393553550 ^ -1393553589) - i,
							(int) ((long) -1257079754 ^ -1257079794) - i,
							i + (int) ((long) -2131558363 ^ -2131558364), (int) ((long) -476743758 ^ -476743797) - i,
							brickBlock, brickBlock, (int) ((long) 2041003094 ^ 2041003094) != 0);
				}
			}
		}
		catch (Throwable thrown)
		{
			// Passes the original throwable to the caller through rethrow, without wrapping it.
			throw rethrow(thrown);
		}
	}

	/**
	 * Draws the whole structure into box, then delegates to the children. The order is: base
	 * shell, two carveSection passes, the six carve helpers, a grid of brick pillars, four stepped
	 * shells per loop step, and finally every child whose bounds intersect box. Later steps can
	 * write over earlier ones, so reordering these calls changes the result where areas overlap.
	 */
	@Override
	public boolean tryPlace(World world, Random random, BoundingBox box)
	{
		try
		{
			// Outer shell from the local origin up to a height taken from the world. The height is
			// the larger of sea level and a fixed level, minus bounds.minY to make it local. For
			// example, minY 40 with 63 as the larger value gives a local top of 23; a minY above
			// that level makes the height negative.
			fillShell(world, box, (int) ((long) -903494192 ^ -903494192), (int) ((long) -2002343138 ^ -2002343138),
					(int) ((long) 1768960029 ^ 1768960029), (int) ((long) 1762484388 ^ 1762484382),
					Math.max(world.getSeaLevel(), (int) ((long) -1219222562 ^ -1219222626)) - bounds.minY,
					(int) ((long) -8830562 ^ -8830556), (int) ((long) -1789300977 ^ -1789300977) != 0);
			// The first section call passes false and an offset of zero, so it draws at the
			// piece's own x origin.
			carveSection((int) ((long) 1270107278 ^ 1270107278) != 0, (int) ((long) -470669083 ^ -470669083), world, random, box);
			// The second call flips the mirrored flag and adds an x offset. It draws the matching
			// section with its column positions and its short detail run reversed.
			carveSection((int) ((long) 1017570134 ^ 1017570135) != 0, (int) ((long) -1931465552 ^ -1931465583), world, random, box);
			carveRoof(world, random, box);
			carveColumns(world, random, box);
			carveWalls(world, random, box);
			carveFloor(world, random, box);
			carveCeiling(world, random, box);
			carveStairs(world, random, box);
			// Pillar grid. gridX and gridZ count grid slots, not blocks; a fixed stride converts
			// them to block positions below.
			int gridX = (int) ((long) -1369121475 ^ -1369121475);
			if (assertionsDisabled)
			{
				throw null;
			}
			while (gridX < (int) ((long) 2035824956 ^ 2035824955))
			{
				int gridZ = (int) ((long) -1279703681 ^ -1279703681);
				if (assertionsDisabled)
				{
					throw null;
				}
				while (gridZ < (int) ((long) -1417464215 ^ -1417464210))
				{
					// For one particular column, the first slot is skipped by jumping gridZ
					// straight to a later value, so that column gets no pillar at its start.
					if (gridZ == 0 && gridX == (int) ((long) -33619784 ^ -33619781))
					{
						if (assertionsDisabled)
						{
							throw null;
						}
						gridZ = (int) ((long) 31037060 ^ 31037058);
					}
					// Converts a slot to a block position by multiplying the slot number by the
					// stride. For example, slot 2 starts at twice the stride along that axis.
					int baseX = gridX * (int) ((long) -1099092803 ^ -1099092812);
					int baseZ = gridZ * (int) ((long) 292083185 ^ 292083192);
					int dx = (int) ((long) -1981479634 ^ -1981479634);
					if (assertionsDisabled)
					{
						throw null;
					}
					// Each pillar covers a small square. dx and dz count up from 0 to fixed limits
					// and are added to baseX and baseZ.
					while (dx < (int) ((long) 2108780860 ^ 2108780856))
					{
						int dz = (int) ((long) 1988242740 ^ 1988242740);
						if (assertionsDisabled)
						{
							throw null;
						}
						while (dz < (int) ((long) -1218478426 ^ -1218478430))
						{
							// placeBlock puts one brick at the base y. fillColumn then gets the
							// same x and z with another y, so the rest of the pillar follows
							// fillColumn's own rule.
							placeBlock(world, brickBlock, baseX + dx, (int) ((long) -677479324 ^ -677479324), baseZ + dz, box);
							fillColumn(world, brickBlock, baseX + dx, (int) ((long) 872967288 ^ -872967289), baseZ + dz, box);
							dz++;
						}
						dx++;
						if (assertionsDisabled)
						{
							throw null;
						}
					}
					// Row step. The first column and one other fixed column advance one slot at a
					// time, so they get a pillar in every row. Every other column jumps six slots,
					// so its pillars are widely spaced.
					if (gridX == 0)
					{
						gridZ++;
					}
					else
					{
						if (assertionsDisabled)
						{
							throw null;
						}
						if (gridX == (int) ((long) 1463423238 ^ 1463423232))
						{
							gridZ++;
						}
						else
						{
							if (assertionsDisabled)
							{
								throw null;
							}
							gridZ += 6;
							if (assertionsDisabled)
							{
								throw null;
							}
						}
					}
				}
				gridX++;
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			if (assertionsDisabled)
			{
				throw null;
			}
			// Four stepped shells per pass. On each step the x or z bounds move out or in by one
			// block, and the lower y rises by a fixed multiple of i while the top y stays put.
			// Successive shells therefore form tiers, each shorter than the one below.
			for (int i = (int) ((long) 50832787 ^ 50832787); i < (int) ((long) 1607183168 ^ 1607183173); i++)
			{
				fillShell(world, box, (int) ((long) -1807841687 ^ 1807841686) - i,
						(int) ((long) 1558230201 ^ 1558230201) + i * (int) ((long) -1994519279 ^ -1994519277),
						(int) ((long) -276359878 ^ 276359877) - i, (int) ((long) -1468242331 ^ 1468242330) - i,
						(int) ((long) 738677627 ^ 738677612), (int) ((long) 1272203604 ^ 1272203630) + i,
						(int) ((long) -911322388 ^ -911322388) != 0);
				fillShell(world, box, (int) ((long) -833542780 ^ -833542722) + i,
						(int) ((long) -1798591979 ^ -1798591979) + i * (int) ((long) 1412990429 ^ 1412990431),
						(int) ((long) 1587940895 ^ -1587940896) - i, (int) ((long) 413735620 ^ 413735678) + i,
						(int) ((long) 908287458 ^ 908287477), (int) ((long) 1206512129 ^ 1206512187) + i,
						(int) ((long) -835767169 ^ -835767169) != 0);
				fillShell(world, box, (int) ((long) -2029732507 ^ -2029732507) - i,
						(int) ((long) -72948078 ^ -72948078) + i * (int) ((long) 224957929 ^ 224957931),
						(int) ((long) -818814454 ^ 818814453) - i, (int) ((long) -792575040 ^ -792574983) + i,
						(int) ((long) -834455048 ^ -834455057), (int) ((long) 1258863227 ^ -1258863228) - i,
						(int) ((long) -1894874252 ^ -1894874252) != 0);
				fillShell(world, box, (int) ((long) -1003340206 ^ -1003340206) - i,
						(int) ((long) 2005951068 ^ 2005951068) + i * (int) ((long) 1626458837 ^ 1626458839),
						(int) ((long) -816063538 ^ -816063500) + i, (int) ((long) 355327756 ^ 355327797) + i,
						(int) ((long) -2053993837 ^ -2053993852), (int) ((long) 1218061093 ^ 1218061087) + i,
						(int) ((long) -681302938 ^ -681302938) != 0);
			}
			// Children are placed after all of this piece's own blocks. A child whose bounds do
			// not intersect box is skipped for this box.
			Iterator iterator = pieces.iterator();
			if (assertionsDisabled)
			{
				throw null;
			}
			while (iterator.hasNext())
			{
				AbstractStructurePiece piece = (AbstractStructurePiece) iterator.next();
				if (!piece.getBounds().intersects(box))
				{
					continue;
				}
				piece.tryPlace(world, random, box);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			// Constant result: no path through this method returns anything else.
			return (int) ((long) -808136639 ^ -808136640) != 0;
		}
		catch (Throwable thrown)
		{
			// Errors from the helpers or from any child's tryPlace leave here unchanged.
			throw rethrow(thrown);
		}
	}

	/**
	 * Draws one guarded area: a shell, then a module repeated along z. Both z bounds of every call
	 * in the module add the loop index times a fixed spacing, so the copies sit at evenly spaced
	 * positions. Each copy places brick runs, single bricks and a highlightBlock at two x
	 * positions, then a closing baseBlock fill.
	 */
	private void carveRoof(World world, Random random, BoundingBox box)
	{
		try
		{
			long key = KEY_SEED ^ (0x7ba41dabe2f35ea5L ^ 0x7ba44f17e78394a7L);
			if (checkRectangle(box, (int) ((long) 233053559 ^ 233053537), (int) ((long) -362105363 ^ -362105368),
					(int) ((long) -548536955 ^ -548536922), (int) ((long) 1325593592 ^ 1325593577)))
			{
				fillShell(world, box, (int) ((long) 1221469249 ^ 1221469272), (int) ((long) 2144056069 ^ 2144056069),
						(int) ((long) -1048960798 ^ -1048960798), (int) ((long) 1411794625 ^ 1411794657),
						(int) ((long) 2005395153 ^ 2005395161), (int) ((long) 1356753091 ^ 1356753111),
						(int) ((long) 719095492 ^ 719095492) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
				// With spacing s, copy i starts at the base z plus i times s, so copies 0, 1 and 2
				// start s blocks apart. The strict < sets how many copies there are.
				for (int i = (int) ((long) -801364936 ^ -801364936); i < (int) ((long) -532634119 ^ -532634115); i++)
				{
					fillRegion(world, box, (int) ((long) -834012239 ^ -834012247), (int) ((long) 312446822 ^ 312446820),
							(int) ((long) 1512702180 ^ 1512702177) + i * (int) ((long) -2090561276 ^ -2090561280),
							(int) ((long) 1590817615 ^ 1590817623), (int) ((long) 1373522009 ^ 1373522013),
							(int) ((long) 1469785488 ^ 1469785493) + i * (int) ((long) -1918788707 ^ -1918788711), brickBlock,
							brickBlock, (int) ((long) 797817572 ^ 797817572) != 0);
					fillRegion(world, box, (int) ((long) 2025866657 ^ 2025866679), (int) ((long) -1209331510 ^ -1209331506),
							(int) ((long) -1581014050 ^ -1581014053) + i * (int) ((long) -2140791458 ^ -2140791462),
							(int) ((long) -527750939 ^ -527750926), (int) ((long) 331803323 ^ 331803327),
							(int) ((long) 1171060494 ^ 1171060491) + i * (int) ((long) -1037690365 ^ -1037690361), brickBlock,
							brickBlock, (int) ((long) -1933996290 ^ -1933996290) != 0);
					placeBlock(world, brickBlock, (int) ((long) 205954383 ^ 205954390), (int) ((long) 202499461 ^ 202499456),
							(int) ((long) 2069529002 ^ 2069529007) + i * (int) ((long) 1005602435 ^ 1005602439), box);
					placeBlock(world, brickBlock, (int) ((long) -984808352 ^ -984808326), (int) ((long) 872392144 ^ 872392150),
							(int) ((long) 1948465482 ^ 1948465487) + i * (int) ((long) 117377729 ^ 117377733), box);
					// The highlightBlock follows the two bricks placed just before it in the same
					// copy, at an x of its own.
					placeBlock(world, highlightBlock, (int) ((long) 1769455159 ^ 1769455149), (int) ((long) 1341464123 ^ 1341464126),
							(int) ((long) 1521013947 ^ 1521013950) + i * (int) ((long) 1090725464 ^ 1090725468), box);
					fillRegion(world, box, (int) ((long) -976725478 ^ -976725445), (int) ((long) -427479669 ^ -427479671),
							(int) ((long) -582903867 ^ -582903872) + i * (int) ((long) 831831836 ^ 831831832),
							(int) ((long) 1776251401 ^ 1776251432), (int) ((long) -1896492735 ^ -1896492731),
							(int) ((long) -1339118221 ^ -1339118218) + i * (int) ((long) -443410097 ^ -443410101), brickBlock,
							brickBlock, (int) ((long) -1177566976 ^ -1177566976) != 0);
					fillRegion(world, box, (int) ((long) 261029116 ^ 261029086), (int) ((long) -435434162 ^ -435434166),
							(int) ((long) -2137289567 ^ -2137289564) + i * (int) ((long) -198318001 ^ -198318005),
							(int) ((long) 1592135421 ^ 1592135390), (int) ((long) 1702699445 ^ 1702699441),
							(int) ((long) 1425847662 ^ 1425847659) + i * (int) ((long) 806811748 ^ 806811744), brickBlock,
							brickBlock, (int) ((long) -980506869 ^ -980506869) != 0);
					placeBlock(world, brickBlock, (int) ((long) -1884229811 ^ -1884229779), (int) ((long) 1758175044 ^ 1758175041),
							(int) ((long) -1824837639 ^ -1824837636) + i * (int) ((long) 1993578658 ^ 1993578662), box);
					placeBlock(world, brickBlock, (int) ((long) 329068563 ^ 329068556), (int) ((long) 1522763350 ^ 1522763344),
							(int) ((long) 1690256862 ^ 1690256859) + i * (int) ((long) -120578507 ^ -120578511), box);
					placeBlock(world, highlightBlock, (int) ((long) 1303983970 ^ 1303983997), (int) ((long) 1337696082 ^ 1337696087),
							(int) ((long) 1033645300 ^ 1033645297) + i * (int) ((long) 392455150 ^ 392455146), box);
					// The baseBlock fill closes each copy and runs after that copy's bricks, so it
					// is the last write in the copy.
					fillRegion(world, box, (int) ((long) -1884311305 ^ -1884311316), (int) ((long) 2104558777 ^ 2104558783),
							(int) ((long) 2063972877 ^ 2063972872) + i * (int) ((long) 1939767251 ^ 1939767255),
							(int) ((long) 59383331 ^ 59383357), (int) ((long) -799129458 ^ -799129464),
							(int) ((long) -1784031211 ^ -1784031216) + i * (int) ((long) -1800754671 ^ -1800754667), baseBlock,
							baseBlock, (int) ((long) -804279501 ^ -804279501) != 0);
				}
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Draws three guarded areas, each built from fills, a shell, a stepped brick loop and, in some
	 * areas, a row of detailBlocks. The first two areas step in opposite x directions and run
	 * their detail rows along z. The third runs its detail row along x at a fixed z.
	 */
	private void carveStairs(World world, Random random, BoundingBox box)
	{
		try
		{
			long key = KEY_SEED ^ (0x2d2f9b9755550021L ^ 0x2d2fc3042d5838b6L);
			if (checkRectangle(box, (int) ((long) 632620228 ^ 632620234), (int) ((long) 1798731473 ^ 1798731460),
					(int) ((long) -724546889 ^ -724546909), (int) ((long) -487767458 ^ -487767435)))
			{
				fillRegion(world, box, (int) ((long) -99109416 ^ -99109418), (int) ((long) 947430006 ^ 947430006),
						(int) ((long) 1536029614 ^ 1536029627), (int) ((long) 1071352942 ^ 1071352954),
						(int) ((long) 286326435 ^ 286326435), (int) ((long) 1209870152 ^ 1209870179), baseBlock, baseBlock,
						(int) ((long) 721534194 ^ 721534194) != 0);
				fillShell(world, box, (int) ((long) 1836585889 ^ 1836585903), (int) ((long) 1646679037 ^ 1646679036),
						(int) ((long) -1568346661 ^ -1568346675), (int) ((long) -1744670702 ^ -1744670714),
						(int) ((long) 332805451 ^ 332805445), (int) ((long) 1865686884 ^ 1865686863),
						(int) ((long) -1638745227 ^ -1638745227) != 0);
				fillRegion(world, box, (int) ((long) 1088930916 ^ 1088930934), (int) ((long) -816225221 ^ -816225225),
						(int) ((long) 1824483543 ^ 1824483521), (int) ((long) 981101179 ^ 981101167),
						(int) ((long) 1593183516 ^ 1593183504), (int) ((long) -1471491182 ^ -1471491147), baseBlock, baseBlock,
						(int) ((long) 854394699 ^ 854394699) != 0);
				fillRegion(world, box, (int) ((long) -158022123 ^ -158022137), (int) ((long) 552611308 ^ 552611296),
						(int) ((long) -1103349334 ^ -1103349313), (int) ((long) 1624820839 ^ 1624820851),
						(int) ((long) -1214776661 ^ -1214776665), (int) ((long) 624837227 ^ 624837246), brickBlock, brickBlock,
						(int) ((long) 711048812 ^ 711048812) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
				// Both x bounds and both y bounds rise by one per step while the far z edge falls
				// by one. The flight climbs in x and gets shorter in z.
				for (int i = (int) ((long) 2120487116 ^ 2120487116); i < (int) ((long) -2091205641 ^ -2091205645); i++)
				{
					fillRegion(world, box, i + (int) ((long) 833204358 ^ 833204360), i + (int) ((long) -2023542235 ^ -2023542228),
							(int) ((long) 114398021 ^ 114398032), i + (int) ((long) 1652295428 ^ 1652295434),
							i + (int) ((long) -419450453 ^ -419450462), (int) ((long) 1519176535 ^ 1519176572) - i, brickBlock,
							brickBlock, (int) ((long) -260015420 ^ -260015420) != 0);
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				// Inclusive bound: positions run start, start + 3 and so on, including the limit
				// itself when it lands on the stride.
				for (int z = (int) ((long) 1874335400 ^ 1874335423); z <= (int) ((long) -253217715 ^ -253217686); z += 3)
				{
					placeBlock(world, detailBlock, (int) ((long) 2102553352 ^ 2102553371), (int) ((long) 1323761735 ^ 1323761738), z, box);
				}
			}
			// Second area: the same fill order as the first, with the brick flight mirrored in x.
			if (checkRectangle(box, (int) ((long) 1961096159 ^ 1961096186), (int) ((long) 704752963 ^ 704752982),
					(int) ((long) 1673999090 ^ 1673999065), (int) ((long) 1353954060 ^ 1353954087)))
			{
				if (assertionsDisabled)
				{
					throw null;
				}
				fillRegion(world, box, (int) ((long) -493232385 ^ -493232422), (int) ((long) 1263251469 ^ 1263251469),
						(int) ((long) 1554620648 ^ 1554620669), (int) ((long) 1417377216 ^ 1417377259),
						(int) ((long) 151277608 ^ 151277608), (int) ((long) -2020196556 ^ -2020196577), baseBlock, baseBlock,
						(int) ((long) -1257895929 ^ -1257895929) != 0);
				fillShell(world, box, (int) ((long) -2090594887 ^ -2090594916), (int) ((long) -630927593 ^ -630927594),
						(int) ((long) -644877866 ^ -644877888), (int) ((long) -659191136 ^ -659191157),
						(int) ((long) 448052646 ^ 448052648), (int) ((long) -1578750942 ^ -1578750967),
						(int) ((long) 1663644578 ^ 1663644578) != 0);
				fillRegion(world, box, (int) ((long) 627868640 ^ 627868613), (int) ((long) 1918171219 ^ 1918171231),
						(int) ((long) -283290935 ^ -283290913), (int) ((long) -33665065 ^ -33665040),
						(int) ((long) -1531683801 ^ -1531683797), (int) ((long) 403284843 ^ 403284812), baseBlock, baseBlock,
						(int) ((long) -1768418275 ^ -1768418275) != 0);
				fillRegion(world, box, (int) ((long) 1688063689 ^ 1688063724), (int) ((long) 1556506354 ^ 1556506366),
						(int) ((long) -1572679732 ^ -1572679719), (int) ((long) 1706819753 ^ 1706819726),
						(int) ((long) -748500224 ^ -748500212), (int) ((long) -747701293 ^ -747701306), brickBlock, brickBlock,
						(int) ((long) 1246835340 ^ 1246835340) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
				// Mirror of the first flight. The x bounds fall by one per step while y still
				// rises, so this flight climbs toward smaller x.
				for (int i = (int) ((long) -578390882 ^ -578390882); i < (int) ((long) -483322882 ^ -483322886); i++)
				{
					fillRegion(world, box, (int) ((long) -1130698637 ^ -1130698664) - i,
							i + (int) ((long) -2123425255 ^ -2123425264), (int) ((long) 728653765 ^ 728653776),
							(int) ((long) 498351452 ^ 498351479) - i, i + (int) ((long) -792616910 ^ -792616901),
							(int) ((long) 1082698972 ^ 1082698999) - i, brickBlock, brickBlock,
							(int) ((long) -2068067485 ^ -2068067485) != 0);
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				for (int z = (int) ((long) 1722468176 ^ 1722468167); z <= (int) ((long) -1394588969 ^ -1394588944); z += 3)
				{
					placeBlock(world, detailBlock, (int) ((long) 1997221732 ^ 1997221698), (int) ((long) 325530006 ^ 325530011), z, box);
				}
			}
			// Third area: base fill, shell and base fill, then a narrowing brick loop. Unlike the
			// first two areas, it has no separate brick fill before the loop.
			if (checkRectangle(box, (int) ((long) 1144957118 ^ 1144957105), (int) ((long) -410612958 ^ -410612985),
					(int) ((long) -1622414052 ^ -1622414026), (int) ((long) -900528151 ^ -900528190)))
			{
				if (assertionsDisabled)
				{
					throw null;
				}
				fillRegion(world, box, (int) ((long) 2104284895 ^ 2104284874), (int) ((long) 404826945 ^ 404826945),
						(int) ((long) 955087241 ^ 955087276), (int) ((long) -1242547539 ^ -1242547575),
						(int) ((long) 893908955 ^ 893908955), (int) ((long) -1454154781 ^ -1454154808), baseBlock, baseBlock,
						(int) ((long) 209363813 ^ 209363813) != 0);
				fillShell(world, box, (int) ((long) -231029905 ^ -231029894), (int) ((long) 1508204922 ^ 1508204923),
						(int) ((long) -82074711 ^ -82074740), (int) ((long) -793811066 ^ -793811038),
						(int) ((long) -1996963089 ^ -1996963103), (int) ((long) -1117930012 ^ -1117930033),
						(int) ((long) -1409170026 ^ -1409170026) != 0);
				fillRegion(world, box, (int) ((long) -368817377 ^ -368817398), (int) ((long) -1220214317 ^ -1220214305),
						(int) ((long) 400175737 ^ 400175708), (int) ((long) -255407087 ^ -255407051),
						(int) ((long) -1026745630 ^ -1026745618), (int) ((long) 929796456 ^ 929796431), baseBlock, baseBlock,
						(int) ((long) 369759519 ^ 369759519) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
				for (int i = (int) ((long) 1308175889 ^ 1308175889); i < (int) ((long) 679076090 ^ 679076094); i++)
				{
					// Here the first x bound rises and the second falls, while the first z bound
					// and the far z edge both fall. Each layer is narrower in x and set back in z.
					fillRegion(world, box, (int) ((long) 2076745181 ^ 2076745170) + i,
							i + (int) ((long) -1957864383 ^ -1957864376), (int) ((long) 299047468 ^ 299047431) - i,
							(int) ((long) 1995238969 ^ 1995238931) - i, i + (int) ((long) -1227322362 ^ -1227322353),
							(int) ((long) -1881746680 ^ -1881746653) - i, brickBlock, brickBlock,
							(int) ((long) 1821523426 ^ 1821523426) != 0);
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				// Detail row along x at one fixed y and z: every third x, including the limit when
				// it lands on the stride.
				for (int x = (int) ((long) 1051613744 ^ 1051613733); x <= (int) ((long) 1416199324 ^ 1416199352); x += 3)
				{
					placeBlock(world, detailBlock, x, (int) ((long) 1182542733 ^ 1182542720), (int) ((long) 2134617481 ^ 2134617519), box);
				}
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns the cached table when one exists. Otherwise it builds one slot per Direction2
	 * constant, gives each of the six named directions a case number, stores the table and returns
	 * it. Slots left unassigned stay 0, which no switch case in this class matches, so they take
	 * the default branch.
	 */
	static int[] ordinalMap()
	{
		try
		{
			long key = KEY_SEED ^ (0x72136cc6f37bbcfdL ^ 0x7213641303456ea4L);
			int[] cached = ordinalCache;
			if (cached != null)
			{
				return cached;
			}
			int[] map = new int[Direction2.values().length];
			// Each assignment sits in its own try. A direction constant missing at run time
			// (NoSuchFieldError) then leaves only its own slot at 0 instead of failing the whole
			// table.
			try
			{
				map[Direction2.DOWN.ordinal()] = (int) ((long) 450811892 ^ 450811893);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			catch (NoSuchFieldError noSuchFieldError)
			{
			}
			try
			{
				map[Direction2.EAST.ordinal()] = (int) ((long) 76975777 ^ 76975783);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			catch (NoSuchFieldError noSuchFieldError)
			{
			}
			try
			{
				map[Direction2.NORTH.ordinal()] = (int) ((long) 523224711 ^ 523224708);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			catch (NoSuchFieldError noSuchFieldError)
			{
			}
			try
			{
				map[Direction2.SOUTH.ordinal()] = (int) ((long) -1042698069 ^ -1042698065);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			catch (NoSuchFieldError noSuchFieldError)
			{
			}
			try
			{
				map[Direction2.UP.ordinal()] = (int) ((long) 318756543 ^ 318756541);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			catch (NoSuchFieldError noSuchFieldError)
			{
			}
			try
			{
				map[Direction2.WEST.ordinal()] = (int) ((long) -1870101741 ^ -1870101738);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			catch (NoSuchFieldError noSuchFieldError)
			{
			}
			// Cached only after all slots are filled, so later calls skip the build.
			ordinalCache = map;
			return map;
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Draws three guarded areas. The first two follow the pattern of base fill, shell, base fill,
	 * a brick loop and a detail row along z. The third draws a detail grid along x with extra rows
	 * at selected x values, then narrowing base fills and two closing fills.
	 */
	private void carveCeiling(World world, Random random, BoundingBox box)
	{
		try
		{
			long key = KEY_SEED ^ (0xbf9613e70e27f552L ^ 0xbf964b297e3c88e6L);
			if (checkRectangle(box, (int) ((long) -96273394 ^ -96273399), (int) ((long) -1405960189 ^ -1405960170),
					(int) ((long) 884193975 ^ 884193978), (int) ((long) 16317388 ^ 16317438)))
			{
				fillRegion(world, box, (int) ((long) 102890126 ^ 102890121), (int) ((long) 651495388 ^ 651495388),
						(int) ((long) 369199152 ^ 369199141), (int) ((long) 270578285 ^ 270578272),
						(int) ((long) -698482064 ^ -698482064), (int) ((long) 1851077464 ^ 1851077482), baseBlock, baseBlock,
						(int) ((long) -1833192614 ^ -1833192614) != 0);
				fillShell(world, box, (int) ((long) 658706625 ^ 658706630), (int) ((long) 648260975 ^ 648260974),
						(int) ((long) -1964068141 ^ -1964068154), (int) ((long) -745604931 ^ -745604944),
						(int) ((long) -782716828 ^ -782716818), (int) ((long) -1675131530 ^ -1675131580),
						(int) ((long) 2110000449 ^ 2110000449) != 0);
				fillRegion(world, box, (int) ((long) 900928159 ^ 900928148), (int) ((long) 1065172406 ^ 1065172414),
						(int) ((long) 82087080 ^ 82087101), (int) ((long) 1359575921 ^ 1359575932),
						(int) ((long) 1467498856 ^ 1467498848), (int) ((long) 1362014027 ^ 1362014078), baseBlock, baseBlock,
						(int) ((long) -963784995 ^ -963784995) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
				// The x and y bounds rise by one per step while the z range stays fixed, so each
				// brick slab shifts one block over and one block up.
				for (int i = (int) ((long) -1600611265 ^ -1600611265); i < (int) ((long) 1525640339 ^ 1525640343); i++)
				{
					fillRegion(world, box, i + (int) ((long) 1227694006 ^ 1227694001),
							i + (int) ((long) -2063017534 ^ -2063017529), (int) ((long) -863198157 ^ -863198170),
							i + (int) ((long) -1229461390 ^ -1229461387), i + (int) ((long) 1522720035 ^ 1522720038),
							(int) ((long) -1225027194 ^ -1225027152), brickBlock, brickBlock,
							(int) ((long) 148417544 ^ 148417544) != 0);
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				for (int z = (int) ((long) -109359402 ^ -109359421); z <= (int) ((long) -1381487152 ^ -1381487107); z += 3)
				{
					placeBlock(world, detailBlock, (int) ((long) -347192088 ^ -347192092), (int) ((long) -556378721 ^ -556378730), z, box);
				}
			}
			// The second area mirrors the first: its slabs move toward smaller x instead of
			// larger.
			if (checkRectangle(box, (int) ((long) -1499286203 ^ -1499286167), (int) ((long) -1872176999 ^ -1872177012),
					(int) ((long) -1390992156 ^ -1390992170), (int) ((long) 254640294 ^ 254640272)))
			{
				if (assertionsDisabled)
				{
					throw null;
				}
				fillRegion(world, box, (int) ((long) -1483268353 ^ -1483268397), (int) ((long) 1498365400 ^ 1498365400),
						(int) ((long) 761214233 ^ 761214220), (int) ((long) 1791392014 ^ 1791392060),
						(int) ((long) 454973967 ^ 454973967), (int) ((long) -584310811 ^ -584310825), baseBlock, baseBlock,
						(int) ((long) -588512284 ^ -588512284) != 0);
				fillShell(world, box, (int) ((long) -1888617354 ^ -1888617382), (int) ((long) -436402360 ^ -436402359),
						(int) ((long) -1140535624 ^ -1140535635), (int) ((long) -121022753 ^ -121022739),
						(int) ((long) -1977613634 ^ -1977613644), (int) ((long) 426528456 ^ 426528506),
						(int) ((long) -793498881 ^ -793498881) != 0);
				fillRegion(world, box, (int) ((long) -1984430367 ^ -1984430387), (int) ((long) -245645643 ^ -245645635),
						(int) ((long) -732362108 ^ -732362095), (int) ((long) -229726860 ^ -229726886),
						(int) ((long) -1426590470 ^ -1426590478), (int) ((long) 1316544384 ^ 1316544437), baseBlock, baseBlock,
						(int) ((long) -993755315 ^ -993755315) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
				// The same diagonal slab, but moving toward smaller x: both x bounds drop by one
				// while y rises by one.
				for (int i = (int) ((long) -519526694 ^ -519526694); i < (int) ((long) -1375160489 ^ -1375160493); i++)
				{
					fillRegion(world, box, (int) ((long) -319647972 ^ -319647954) - i, i + (int) ((long) 1549131319 ^ 1549131314),
							(int) ((long) -291948862 ^ -291948841), (int) ((long) -1729915750 ^ -1729915736) - i,
							i + (int) ((long) 1551613172 ^ 1551613169), (int) ((long) -1123841729 ^ -1123841783), brickBlock,
							brickBlock, (int) ((long) 668195931 ^ 668195931) != 0);
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				for (int z = (int) ((long) -1917715769 ^ -1917715758); z <= (int) ((long) -1695696185 ^ -1695696150); z += 3)
				{
					placeBlock(world, detailBlock, (int) ((long) -1322535110 ^ -1322535145), (int) ((long) 1255006726 ^ 1255006735), z, box);
				}
			}
			// Third area: a base fill and a shell only, then the selective detail grid.
			if (checkRectangle(box, (int) ((long) -796830219 ^ -796830211), (int) ((long) 1355735513 ^ 1355735541),
					(int) ((long) 277426885 ^ 277426932), (int) ((long) 1036965559 ^ 1036965505)))
			{
				if (assertionsDisabled)
				{
					throw null;
				}
				fillRegion(world, box, (int) ((long) -1174074916 ^ -1174074926), (int) ((long) -185734048 ^ -185734048),
						(int) ((long) 1742530740 ^ 1742530712), (int) ((long) -556861759 ^ -556861718),
						(int) ((long) -1571549981 ^ -1571549981), (int) ((long) -1668592949 ^ -1668592903), baseBlock, baseBlock,
						(int) ((long) 2069945511 ^ 2069945511) != 0);
				fillShell(world, box, (int) ((long) -1277699846 ^ -1277699852), (int) ((long) -237652000 ^ -237651999),
						(int) ((long) -1151773877 ^ -1151773849), (int) ((long) 195408374 ^ 195408349),
						(int) ((long) -1347610468 ^ -1347610474), (int) ((long) 1935726905 ^ 1935726859),
						(int) ((long) 1428133514 ^ 1428133514) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
				// Every third x from the start to the limit, inclusive, gets two detailBlocks at
				// fixed y and z.
				for (int x = (int) ((long) -77195820 ^ -77195816); x <= (int) ((long) -92957549 ^ -92957506); x += 3)
				{
					placeBlock(world, detailBlock, x, (int) ((long) -311026612 ^ -311026619), (int) ((long) 617287277 ^ 617287232), box);
					placeBlock(world, detailBlock, x, (int) ((long) -580429403 ^ -580429396), (int) ((long) 522091385 ^ 522091341), box);
					// only some columns get the full set of blocks below
					if (x != (int) ((long) -663049589 ^ -663049593) && x != (int) ((long) -1629077207 ^ -1629077189))
					{
						if (assertionsDisabled)
						{
							throw null;
						}
						if (x != (int) ((long) 26470157 ^ 26470165))
						{
							if (assertionsDisabled)
							{
								throw null;
							}
							if (x != (int) ((long) -1933975750 ^ -1933975781))
							{
								if (assertionsDisabled)
								{
									throw null;
								}
								if (x != (int) ((long) -272137590 ^ -272137555))
								{
									if (assertionsDisabled)
									{
										throw null;
									}
									// Six x values pass this chain: two are tested together in the
									// outer condition and four one at a time. Any other x reaches
									// continue and skips the ten placements that follow.
									if (x != (int) ((long) 1109089104 ^ 1109089149))
									{
										continue;
									}
									if (assertionsDisabled)
									{
										throw null;
									}
								}
							}
						}
					}
					// These ten placements share the current column x, each with its own fixed y
					// and z.
					placeBlock(world, detailBlock, x, (int) ((long) -1686392014 ^ -1686392005), (int) ((long) -1620490277 ^ -1620490252), box);
					placeBlock(world, detailBlock, x, (int) ((long) 393733776 ^ 393733785), (int) ((long) -618813079 ^ -618813093), box);
					placeBlock(world, detailBlock, x, (int) ((long) 1575912630 ^ 1575912636), (int) ((long) -1706110707 ^ -1706110688), box);
					placeBlock(world, detailBlock, x, (int) ((long) -43357336 ^ -43357342), (int) ((long) 100306814 ^ 100306768), box);
					placeBlock(world, detailBlock, x, (int) ((long) -906227817 ^ -906227811), (int) ((long) 1554902207 ^ 1554902156), box);
					placeBlock(world, detailBlock, x, (int) ((long) -1692606759 ^ -1692606765), (int) ((long) -556477924 ^ -556477912), box);
					placeBlock(world, detailBlock, x, (int) ((long) 1959013883 ^ 1959013872), (int) ((long) 1258716871 ^ 1258716904), box);
					placeBlock(world, detailBlock, x, (int) ((long) 1343685362 ^ 1343685369), (int) ((long) 92079572 ^ 92079590), box);
					placeBlock(world, detailBlock, x, (int) ((long) 292492466 ^ 292492478), (int) ((long) 1109858233 ^ 1109858185), box);
					placeBlock(world, detailBlock, x, (int) ((long) 491373654 ^ 491373658), (int) ((long) 1479058516 ^ 1479058533), box);
					if (assertionsDisabled)
					{
						throw null;
					}
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				// Base fills that tighten on each step: the low x rises by one and the high x
				// falls by one, both y bounds rise by one, and z stays fixed.
				for (int i = (int) ((long) 1886516201 ^ 1886516201); i < (int) ((long) -124011370 ^ -124011371); i++)
				{
					fillRegion(world, box, (int) ((long) 207988628 ^ 207988636) + i, (int) ((long) -596530622 ^ -596530617) + i,
							(int) ((long) -1321875308 ^ -1321875294), (int) ((long) -1913553234 ^ -1913553249) - i,
							(int) ((long) 1299279662 ^ 1299279659) + i, (int) ((long) -1079966108 ^ -1079966126), baseBlock,
							baseBlock, (int) ((long) 1006243957 ^ 1006243957) != 0);
				}
				// A brick fill and then a base fill close the area. The base fill runs last, so it
				// wins wherever the two overlap.
				fillRegion(world, box, (int) ((long) 431569929 ^ 431569922), (int) ((long) -835148895 ^ -835148887),
						(int) ((long) -16476430 ^ -16476476), (int) ((long) 401401981 ^ 401401939),
						(int) ((long) -1984157187 ^ -1984157195), (int) ((long) -61824279 ^ -61824289), brickBlock, brickBlock,
						(int) ((long) 749007488 ^ 749007488) != 0);
				fillRegion(world, box, (int) ((long) -1574072207 ^ -1574072193), (int) ((long) 310445960 ^ 310445952),
						(int) ((long) -1019964833 ^ -1019964813), (int) ((long) 832836444 ^ 832836471),
						(int) ((long) -122731682 ^ -122731690), (int) ((long) 1853470156 ^ 1853470201), baseBlock, baseBlock,
						(int) ((long) -886833903 ^ -886833903) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Builds the cell graph and returns it in shuffled order, with three extra cells at the end.
	 * Cells exist only at the grid slots of three levels that have different x and z ranges.
	 * Neighbours inside the grid are linked, an eight-cell entry corner and the extra cells are
	 * marked, and random openings are then closed as long as reachesGroup still succeeds from both
	 * sides of the opening.
	 */
	private List buildCells(Random random)
	{
		try
		{
			long key = KEY_SEED ^ (0x28c8551217f4e9dbL ^ 0x28c80e155ce1d2c3L);
			// One slot per encodeIndex value. Slots that no level fills stay null and are skipped
			// by the linking and listing loops.
			Cell[] cells = new Cell[(int) ((long) 172525137 ^ 172525082)];
			// cells of the lowest level
			for (int x = (int) ((long) 1700481986 ^ 1700481986); x < (int) ((long) -1634254086 ^ -1634254081); x++)
			{
				if (assertionsDisabled)
				{
					throw null;
				}
				for (int z = (int) ((long) 737752101 ^ 737752101); z < (int) ((long) -155014799 ^ -155014795); z++)
				{
					// encodeIndex turns (x, level, z) into an array slot, and the new Cell is
					// given that same number.
					int index = encodeIndex(x, (int) ((long) 1664877770 ^ 1664877770), z);
					cells[index] = new Cell(index);
				}
			}
			// cells of the middle level
			for (int x = (int) ((long) -1594359827 ^ -1594359827); x < (int) ((long) -1004963704 ^ -1004963699); x++)
			{
				if (assertionsDisabled)
				{
					throw null;
				}
				for (int z = (int) ((long) -454746296 ^ -454746296); z < (int) ((long) 1163121108 ^ 1163121104); z++)
				{
					int index = encodeIndex(x, (int) ((long) 257513054 ^ 257513055), z);
					cells[index] = new Cell(index);
				}
			}
			// cells of the top level
			for (int x = (int) ((long) 228803562 ^ 228803563); x < (int) ((long) -979944016 ^ -979944012); x++)
			{
				if (assertionsDisabled)
				{
					throw null;
				}
				for (int z = (int) ((long) 1427300046 ^ 1427300046); z < (int) ((long) -2122522113 ^ -2122522115); z++)
				{
					int index = encodeIndex(x, (int) ((long) -273635399 ^ -273635397), z);
					cells[index] = new Cell(index);
				}
			}
			// exitCellIndex must name a filled slot; otherwise setting exitCell.active below
			// throws a NullPointerException.
			this.exitCell = cells[exitCellIndex];
			// link neighbouring cells; a neighbour in another z row is linked through the opposite side
			for (int x = (int) ((long) -757090643 ^ -757090643); x < (int) ((long) -1396712950 ^ -1396712945); x++)
			{
				for (int z = (int) ((long) 871810999 ^ 871810999); z < (int) ((long) -1802274627 ^ -1802274632); z++)
				{
					// Visits every (x, y, z) inside the outer grid bounds, including positions
					// that belong to no level; the null check then skips those.
					for (int y = (int) ((long) 470380944 ^ 470380944); y < (int) ((long) -458178264 ^ -458178261); y++)
					{
						int index = encodeIndex(x, y, z);
						if (cells[index] == null)
						{
							continue;
						}
						for (Direction2 direction : Direction2.values())
						{
							// The neighbour position is this slot plus the direction's unit
							// offsets. Positions outside any grid bound are rejected one bound at
							// a time before the array is read.
							int nx = x + direction.offsetX();
							int ny = y + direction.offsetY();
							int nz = z + direction.offsetZ();
							if (nx < 0)
							{
								continue;
							}
							if (nx >= (int) ((long) 865940965 ^ 865940960))
							{
								continue;
							}
							if (assertionsDisabled)
							{
								throw null;
							}
							if (nz < 0)
							{
								continue;
							}
							if (assertionsDisabled)
							{
								throw null;
							}
							if (nz >= (int) ((long) -626694748 ^ -626694751))
							{
								continue;
							}
							if (assertionsDisabled)
							{
								throw null;
							}
							if (ny < 0)
							{
								continue;
							}
							if (assertionsDisabled)
							{
								throw null;
							}
							if (ny >= (int) ((long) -72422780 ^ -72422777))
							{
								continue;
							}
							if (assertionsDisabled)
							{
								throw null;
							}
							int neighborIndex = encodeIndex(nx, ny, nz);
							if (cells[neighborIndex] == null)
							{
								continue;
							}
							// A step whose offsetZ is nonzero is filed under the reversed
							// direction. Steps that keep z the same are filed under their own
							// direction.
							if (nz == z)
							{
								cells[index].connect(direction, cells[neighborIndex]);
								if (assertionsDisabled)
								{
									throw null;
								}
							}
							else
							{
								if (assertionsDisabled)
								{
									throw null;
								}
								cells[index].connect(direction.opposite(), cells[neighborIndex]);
							}
						}
					}
				}
			}
			Cell topCell;
			// Three cells outside the grid, with ids taken from fixed numbers, are attached: one
			// above the slot at topLinkIndex, and one to the south of each of the two wing link
			// slots.
			cells[topLinkIndex].connect(Direction2.UP,
					topCell = new Cell((int) ((long) 1487222424 ^ 1487222131)));
			Cell firstWingCell;
			cells[firstWingLinkIndex].connect(Direction2.SOUTH,
					firstWingCell = new Cell((int) ((long) -58016255 ^ -58016280)));
			Cell secondWingCell;
			cells[secondWingLinkIndex].connect(Direction2.SOUTH,
					secondWingCell = new Cell((int) ((long) -1126733441 ^ -1126733163)));
			// The three extra cells are marked so that the constructor's factory loop gives them
			// no piece.
			topCell.marked = (int) ((long) 2082482326 ^ 2082482327) != 0;
			firstWingCell.marked = (int) ((long) -1513525476 ^ -1513525475) != 0;
			secondWingCell.marked = (int) ((long) -1059235502 ^ -1059235501) != 0;
			// Only the exit cell is set active here.
			this.exitCell.active = (int) ((long) 2054151631 ^ 2054151630) != 0;
			// Picks a random x in [0, bound), level 0 and a fixed z. The marking below reads the
			// east, north and up neighbours of this cell and chains through them, so each of those
			// neighbours must exist or the lookups throw a NullPointerException.
			entryCell = cells[encodeIndex(random.nextInt((int) ((long) 1105983943 ^ 1105983939)),
					(int) ((long) -1570749460 ^ -1570749460), (int) ((long) -503129582 ^ -503129584))];
			entryCell.marked = (int) ((long) 1790333345 ^ 1790333344) != 0;
			// Marks a two-by-two-by-two block: the entry cell, its east and north neighbours, the
			// corner cell they share, and the cells above all four.
			entryCell.neighbors[Direction2.EAST.index()].marked = (int) ((long) -1734193589 ^ -1734193590) != 0;
			entryCell.neighbors[Direction2.NORTH.index()].marked = (int) ((long) -2087262434 ^ -2087262433) != 0;
			entryCell.neighbors[Direction2.EAST.index()].neighbors[Direction2.NORTH.index()].marked =
					(int) ((long) 441501162 ^ 441501163) != 0;
			entryCell.neighbors[Direction2.UP.index()].marked = (int) ((long) -1609126140 ^ -1609126139) != 0;
			entryCell.neighbors[Direction2.EAST.index()].neighbors[Direction2.UP.index()].marked =
					(int) ((long) -1358363384 ^ -1358363383) != 0;
			entryCell.neighbors[Direction2.NORTH.index()].neighbors[Direction2.UP.index()].marked =
					(int) ((long) 1617605558 ^ 1617605559) != 0;
			entryCell.neighbors[Direction2.EAST.index()].neighbors[Direction2.NORTH.index()].neighbors[Direction2.UP.index()].marked =
					(int) ((long) 273867061 ^ 273867060) != 0;
			// Only non-null grid cells are refreshed and listed. topCell is refreshed separately,
			// and the two wing cells are not refreshed here.
			List list = Lists.newArrayList();
			for (Cell cell : cells)
			{
				if (assertionsDisabled)
				{
					throw null;
				}
				if (cell != null)
				{
					cell.updateLinks();
					list.add(cell);
				}
			}
			topCell.updateLinks();
			// Shuffling with the given Random makes the closing order, and so the final maze,
			// depend only on that Random's state.
			Collections.shuffle(list, random);
			// Each reachesGroup call gets a fresh id, so the marks from one search are not reused
			// by the next. The id grows by one or two per side that was actually unlinked.
			int searchId = (int) ((long) -1759006926 ^ -1759006925);
			Iterator iterator = list.iterator();
			// close up to two random openings per cell, undoing a close when a check fails
			while (iterator.hasNext())
			{
				Cell cell = (Cell) iterator.next();
				if (assertionsDisabled)
				{
					throw null;
				}
				int closed = (int) ((long) 397795204 ^ 397795204);
				int attempts = (int) ((long) -999117920 ^ -999117920);
				// At most two closings per cell and a fixed cap on tries. A pick that lands on an
				// unlinked side still uses up a try, so a cell with few links may end with fewer
				// than two closings.
				while (closed < (int) ((long) -363416942 ^ -363416944) && attempts < (int) ((long) 622357618 ^ 622357623))
				{
					attempts++;
					int side = random.nextInt((int) ((long) 131725551 ^ 131725545));
					if (!cell.linked[side])
					{
						continue;
					}
					// A link is held on both sides: the cell's linked flag for this side and the
					// neighbour's flag for the opposite side. Both are cleared together here and
					// restored together below.
					int opposite = Direction2.byIndex(side).opposite().index();
					cell.linked[side] = (int) ((long) -1579005914 ^ -1579005914) != 0;
					cell.neighbors[side].linked[opposite] = (int) ((long) -416097332 ^ -416097332) != 0;
					// The closing is kept only if the cell, and then the neighbour, both still
					// reach their group after removal. A failing cell check skips the neighbour
					// search and uses up only one id.
					if (cell.reachesGroup(searchId++))
					{
						if (assertionsDisabled)
						{
							throw null;
						}
						Cell neighbor = cell.neighbors[side];
						if (assertionsDisabled)
						{
							throw null;
						}
						if (neighbor.reachesGroup(searchId++))
						{
							if (assertionsDisabled)
							{
								throw null;
							}
							closed++;
							continue;
						}
					}
					// One of the checks failed, so both sides are relinked and the graph is
					// exactly as it was before this try.
					cell.linked[side] = (int) ((long) -2114211013 ^ -2114211014) != 0;
					Cell neighbor = cell.neighbors[side];
					if (assertionsDisabled)
					{
						throw null;
					}
					neighbor.linked[opposite] = (int) ((long) 1006345026 ^ 1006345027) != 0;
				}
			}
			// The extra cells are appended after the shuffle and the closing pass, so they keep
			// their links and always come last in the returned list.
			list.add(topCell);
			list.add(firstWingCell);
			list.add(secondWingCell);
			return list;
		}
		catch (Throwable thrown)
		{
			// Exceptions from this method, such as a NullPointerException from a missing
			// neighbour, pass out unchanged.
			throw rethrow(thrown);
		}
	}

	/**
	 * Builds the layout for one orientation. It sets bounds, builds the cells, creates the spawn
	 * and generator children and the factory pieces, shifts their boxes into place, then adds two
	 * FlagRules and a SeedRoutine. rand2 and n are the first and third BoundingBox arguments in
	 * both size branches, so they fix the starting corner whatever the orientation.
	 */
	public MazeLayoutPiece(Random random, int rand2, int n, Direction2 orientation)
	{
		super((int) ((long) -1403539608 ^ -1403539608));
		long key = KEY_SEED ^ (0x3cd1526a9d54e4e6L ^ 0x3cd1558c8cbe6345L);
		try
		{
			this.orientation = orientation;
			// Orientations mapped to case 3 or 4 share one box size. Every other direction,
			// including any slot left at 0, takes the default size.
			switch (ordinalMap()[this.orientation.ordinal()])
			{
				case 3:
				case 4:
					// The far corner is the start plus an extent minus one, making the box
					// inclusive. For example, a start of 100 with an extent of 58 gives 100 to
					// 157.
					bounds = new BoundingBox(rand2, (int) ((long) 1359435810 ^ 1359435781), n,
							rand2 + (int) ((long) -1184780867 ^ -1184780921) - (int) ((long) 604748433 ^ 604748432),
							(int) ((long) 16796921 ^ 16796868),
							n + (int) ((long) 1193764551 ^ 1193764605) - (int) ((long) -1043328875 ^ -1043328876));
					if (assertionsDisabled)
					{
						throw null;
					}
					break;
				default:
					bounds = new BoundingBox(rand2, (int) ((long) -1195597112 ^ -1195597073), n,
							rand2 + (int) ((long) -206180217 ^ -206180163) - (int) ((long) -1266333241 ^ -1266333242),
							(int) ((long) 1210541064 ^ 1210541109),
							n + (int) ((long) -78318243 ^ -78318233) - (int) ((long) -1200985290 ^ -1200985289));
					break;
			}
			// buildCells sets entryCell and exitCell, which the next lines read, so it must run
			// before them.
			List cells = buildCells(random);
			// Marking exitCell after buildCells keeps the factory loop below from giving it a
			// piece.
			exitCell.marked = (int) ((long) -1089458605 ^ -1089458606) != 0;
			// SpawnRule and GeneratorPiece are added first, so they are shifted together with the
			// factory pieces and come before them when tryPlace walks the list.
			pieces.add(new SpawnRule(this.orientation, exitCell));
			pieces.add(new GeneratorPiece(this.orientation, entryCell, random));
			// Factories are tried in list order and the first whose matches accepts a cell wins.
			// Moving a factory earlier changes which piece a cell gets.
			List fromArray = Lists.newArrayList();
			fromArray.add(new BranchingStrategy());
			fromArray.add(new DoubleBranchStrategy());
			fromArray.add(new GuardedStrategy());
			fromArray.add(new ForwardStrategy());
			fromArray.add(new ReverseStrategy());
			fromArray.add(new ActiveRuleFactory());
			fromArray.add(new PassiveRuleFactory());
			Iterator iterator = cells.iterator();
			if (assertionsDisabled)
			{
				throw null;
			}
			cellLoop:
			while (iterator.hasNext())
			{
				Cell cell = (Cell) iterator.next();
				// Marked cells, which include the entry block, the exit and the extra cells, and
				// large cells get no factory piece here.
				if (cell.marked || cell.isLarge())
				{
					continue;
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				Iterator iterator2 = fromArray.iterator();
				PieceFactory pieceFactory;
				do
				{
					// No factory matched, so the cell is left without a piece and the outer loop
					// moves on to the next cell.
					if (!iterator2.hasNext())
					{
						if (assertionsDisabled)
						{
							throw null;
						}
						continue cellLoop;
					}
					pieceFactory = (PieceFactory) iterator2.next();
				}
				while (!pieceFactory.matches(cell));
				// Pieces are appended in the order the cells were listed, which is the shuffled
				// order from buildCells followed by the three extra cells.
				pieces.add(pieceFactory.create(this.orientation, cell, random));
			}
			// Child boxes are built in layout coordinates. This shifts each one by mapX and mapZ
			// of a fixed point and by bounds.minY, placing it relative to this piece.
			int minY = bounds.minY;
			int mapX = mapX((int) ((long) 1307802479 ^ 1307802470), (int) ((long) 1612320930 ^ 1612320948));
			int mapZ = mapZ((int) ((long) -415984167 ^ -415984176), (int) ((long) -1497112436 ^ -1497112422));
			Iterator pieceIterator = pieces.iterator();
			if (assertionsDisabled)
			{
				throw null;
			}
			while (pieceIterator.hasNext())
			{
				((AbstractStructurePiece) pieceIterator.next()).getBounds().offset(mapX, minY, mapZ);
			}
			// The three boxes below are built directly with mapX, mapY and mapZ, and their pieces
			// are added after the shift loop, so they are not shifted a second time.
			BoundingBox corners = BoundingBox.fromCorners(
					mapX((int) ((long) -1445205645 ^ -1445205646), (int) ((long) 1421562087 ^ 1421562086)),
					mapY((int) ((long) -78371913 ^ -78371914)),
					mapZ((int) ((long) 500890581 ^ 500890580), (int) ((long) -1538043774 ^ -1538043773)),
					mapX((int) ((long) 1035148476 ^ 1035148459), (int) ((long) -750251967 ^ -750251948)),
					mapY((int) ((long) -1308159374 ^ -1308159366)),
					mapZ((int) ((long) -1789724901 ^ -1789724916), (int) ((long) 2020148512 ^ 2020148533)));
			BoundingBox corners2 = BoundingBox.fromCorners(
					mapX((int) ((long) -486022878 ^ -486022912), (int) ((long) 1106396352 ^ 1106396353)),
					mapY((int) ((long) -1474194041 ^ -1474194042)),
					mapZ((int) ((long) -504541375 ^ -504541341), (int) ((long) 1007761071 ^ 1007761070)),
					mapX((int) ((long) -1791682057 ^ -1791682097), (int) ((long) -1909375730 ^ -1909375717)),
					mapY((int) ((long) 1833035842 ^ 1833035850)),
					mapZ((int) ((long) 129769357 ^ 129769397), (int) ((long) 99082019 ^ 99082038)));
			BoundingBox corners3 = BoundingBox.fromCorners(
					mapX((int) ((long) -1514613671 ^ -1514613681), (int) ((long) -1350890899 ^ -1350890885)),
					mapY((int) ((long) 1067100562 ^ 1067100575)),
					mapZ((int) ((long) -1189226708 ^ -1189226694), (int) ((long) 2108782602 ^ 2108782620)),
					mapX((int) ((long) 1330698651 ^ 1330698680), (int) ((long) -53088988 ^ -53089017)),
					mapY((int) ((long) -1883741460 ^ -1883741443)),
					mapZ((int) ((long) -1411907432 ^ -1411907397), (int) ((long) 1583957583 ^ 1583957612)));
			// The two FlagRules get consecutive values from one random int: n2, then n2 + 1.
			// Integer overflow wraps, so Integer.MAX_VALUE is followed by Integer.MIN_VALUE.
			int n2 = random.nextInt();
			pieces.add(new FlagRule(this.orientation, corners, n2++));
			pieces.add(new FlagRule(this.orientation, corners2, n2++));
			// SeedRoutine receives no random value, unlike the two FlagRules.
			pieces.add(new SeedRoutine(this.orientation, corners3));
		}
		catch (Throwable thrown)
		{
			// A failure anywhere here propagates the original throwable and can leave pieces
			// partly filled.
			throw rethrow(thrown);
		}
	}

	/**
	 * Draws one guarded area. It starts with a base fill and a shell, then a loop of four brick
	 * fills whose bounds shift with the step, four more brick fills, a row of single brick and
	 * highlight placements, and four baseBlock fills last.
	 */
	private void carveWalls(World world, Random random, BoundingBox box)
	{
		try
		{
			long key = KEY_SEED ^ (0x313edc15a4221d52L ^ 0x313eabb5280168c3L);
			if (checkRectangle(box, (int) ((long) 708684983 ^ 708684962), (int) ((long) 1688378172 ^ 1688378153),
					(int) ((long) 1442174126 ^ 1442174090), (int) ((long) -29876230 ^ -29876258)))
			{
				fillRegion(world, box, (int) ((long) 955217723 ^ 955217710), (int) ((long) -1564654073 ^ -1564654073),
						(int) ((long) -1832064585 ^ -1832064607), (int) ((long) 232912298 ^ 232912270),
						(int) ((long) -1780524353 ^ -1780524353), (int) ((long) -574907766 ^ -574907730), baseBlock, baseBlock,
						(int) ((long) -2032931284 ^ -2032931284) != 0);
				fillShell(world, box, (int) ((long) 1299677227 ^ 1299677246), (int) ((long) 1370039799 ^ 1370039798),
						(int) ((long) 1067180381 ^ 1067180363), (int) ((long) -1552382891 ^ -1552382863),
						(int) ((long) -147660126 ^ -147660107), (int) ((long) 216487781 ^ 216487745),
						(int) ((long) -499491736 ^ -499491736) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
				// All four fills rise one block per step. Their x and z bounds move by one in
				// directions that differ from fill to fill, so the runs slope inward from
				// different sides.
				for (int i = (int) ((long) -995874917 ^ -995874917); i < (int) ((long) 930024491 ^ 930024495); i++)
				{
					fillRegion(world, box, (int) ((long) 2026083567 ^ 2026083578) + i, (int) ((long) -349115317 ^ -349115322) + i,
							(int) ((long) -2003045912 ^ -2003045891) + i, (int) ((long) 329102479 ^ 329102507) - i,
							(int) ((long) -1306052842 ^ -1306052837) + i,
							(int) ((long) -1662664915 ^ -1662664904) + i, brickBlock, brickBlock,
							(int) ((long) 2070995293 ^ 2070995293) != 0);
					fillRegion(world, box, (int) ((long) -345929326 ^ -345929337) + i, (int) ((long) 29930381 ^ 29930368) + i,
							(int) ((long) -1097036978 ^ -1097036950) - i, (int) ((long) -856715028 ^ -856715064) - i,
							(int) ((long) -259085405 ^ -259085394) + i, (int) ((long) 1139005540 ^ 1139005504) - i, brickBlock,
							brickBlock, (int) ((long) -208003428 ^ -208003428) != 0);
					fillRegion(world, box, (int) ((long) -797756427 ^ -797756448) + i, (int) ((long) 1195997578 ^ 1195997575) + i,
							(int) ((long) -321961849 ^ -321961839) + i, (int) ((long) 949541119 ^ 949541098) + i,
							(int) ((long) 823760646 ^ 823760651) + i, (int) ((long) 963539594 ^ 963539625) - i, brickBlock,
							brickBlock, (int) ((long) 720507807 ^ 720507807) != 0);
					fillRegion(world, box, (int) ((long) 399286 ^ 399250) - i, (int) ((long) 530370587 ^ 530370582) + i,
							(int) ((long) 367835854 ^ 367835864) + i, (int) ((long) -1982257391 ^ -1982257355) - i,
							(int) ((long) -637329058 ^ -637329069) + i, (int) ((long) -1523809584 ^ -1523809549) - i,
							brickBlock, brickBlock, (int) ((long) -853822733 ^ -853822733) != 0);
				}
				// One base fill between the stepped runs and the four following brick fills.
				fillRegion(world, box, (int) ((long) -386488429 ^ -386488438), (int) ((long) 1719839846 ^ 1719839862),
						(int) ((long) 929916888 ^ 929916865), (int) ((long) 1205922916 ^ 1205922884),
						(int) ((long) 927657563 ^ 927657547), (int) ((long) 2134893263 ^ 2134893295), baseBlock, baseBlock,
						(int) ((long) -1890545061 ^ -1890545061) != 0);
				fillRegion(world, box, (int) ((long) 689934918 ^ 689934943), (int) ((long) 337719650 ^ 337719667),
						(int) ((long) -1729657424 ^ -1729657431), (int) ((long) -1062176218 ^ -1062176193),
						(int) ((long) -1119102389 ^ -1119102376), (int) ((long) -333309724 ^ -333309699), brickBlock,
						brickBlock, (int) ((long) 439136775 ^ 439136775) != 0);
				fillRegion(world, box, (int) ((long) 1963733142 ^ 1963733174), (int) ((long) 640748191 ^ 640748174),
						(int) ((long) 218035250 ^ 218035243), (int) ((long) -749657981 ^ -749657949),
						(int) ((long) -659389553 ^ -659389540), (int) ((long) -1191575561 ^ -1191575570), brickBlock,
						brickBlock, (int) ((long) -364839797 ^ -364839797) != 0);
				fillRegion(world, box, (int) ((long) 2042514729 ^ 2042514736), (int) ((long) 1186783208 ^ 1186783225),
						(int) ((long) -1155585480 ^ -1155585512), (int) ((long) -2058941078 ^ -2058941069),
						(int) ((long) 1608904908 ^ 1608904927), (int) ((long) -1846523059 ^ -1846523027), brickBlock,
						brickBlock, (int) ((long) -1331517092 ^ -1331517092) != 0);
				fillRegion(world, box, (int) ((long) 1772581594 ^ 1772581626), (int) ((long) -456470306 ^ -456470321),
						(int) ((long) -706960816 ^ -706960784), (int) ((long) -1377049713 ^ -1377049681),
						(int) ((long) 912381241 ^ 912381226), (int) ((long) 1521273792 ^ 1521273824), brickBlock, brickBlock,
						(int) ((long) 625193710 ^ 625193710) != 0);
				// Twelve single placements in a repeating pattern of brick, brick, highlightBlock,
				// four times over.
				placeBlock(world, brickBlock, (int) ((long) -1544862014 ^ -1544861992), (int) ((long) 737736716 ^ 737736728),
						(int) ((long) -1742030245 ^ -1742030271), box);
				placeBlock(world, brickBlock, (int) ((long) -1710449965 ^ -1710449976), (int) ((long) -690595430 ^ -690595441),
						(int) ((long) 2062263242 ^ 2062263249), box);
				placeBlock(world, highlightBlock, (int) ((long) -618959506 ^ -618959499), (int) ((long) 897410618 ^ 897410606),
						(int) ((long) -568437797 ^ -568437824), box);
				placeBlock(world, brickBlock, (int) ((long) -1456811926 ^ -1456811920), (int) ((long) -2043659301 ^ -2043659313),
						(int) ((long) 1980359016 ^ 1980359031), box);
				placeBlock(world, brickBlock, (int) ((long) -801074111 ^ -801074086), (int) ((long) -12119401 ^ -12119422),
						(int) ((long) -545978812 ^ -545978790), box);
				placeBlock(world, highlightBlock, (int) ((long) 2081065822 ^ 2081065797), (int) ((long) -1459388458 ^ -1459388478),
						(int) ((long) -946415687 ^ -946415705), box);
				placeBlock(world, brickBlock, (int) ((long) -1539453711 ^ -1539453714), (int) ((long) 1598624010 ^ 1598624030),
						(int) ((long) 430508465 ^ 430508462), box);
				placeBlock(world, brickBlock, (int) ((long) -1528652634 ^ -1528652616), (int) ((long) -1701539867 ^ -1701539856),
						(int) ((long) -2112821476 ^ -2112821502), box);
				placeBlock(world, highlightBlock, (int) ((long) 1647126561 ^ 1647126591), (int) ((long) -723929480 ^ -723929492),
						(int) ((long) 244330839 ^ 244330825), box);
				placeBlock(world, brickBlock, (int) ((long) 461353424 ^ 461353423), (int) ((long) 732553108 ^ 732553088),
						(int) ((long) 1660938359 ^ 1660938349), box);
				placeBlock(world, brickBlock, (int) ((long) 425533510 ^ 425533528), (int) ((long) 1845062986 ^ 1845063007),
						(int) ((long) -1570050495 ^ -1570050470), box);
				placeBlock(world, highlightBlock, (int) ((long) -955740297 ^ -955740311), (int) ((long) -269214443 ^ -269214463),
						(int) ((long) 1622998366 ^ 1622998341), box);
				// Four baseBlock fills finish the area and run after all the brick and highlight
				// work.
				fillRegion(world, box, (int) ((long) -1663254169 ^ -1663254149), (int) ((long) -516091388 ^ -516091375),
						(int) ((long) -1299900888 ^ -1299900877), (int) ((long) -612664203 ^ -612664216),
						(int) ((long) 940493963 ^ 940493982), (int) ((long) 1782744970 ^ 1782744977), baseBlock, baseBlock,
						(int) ((long) -1714637703 ^ -1714637703) != 0);
				fillRegion(world, box, (int) ((long) 1181311836 ^ 1181311815), (int) ((long) 500838434 ^ 500838455),
						(int) ((long) -771584966 ^ -771584986), (int) ((long) -376581884 ^ -376581857),
						(int) ((long) -2025993649 ^ -2025993638), (int) ((long) -263303523 ^ -263303552), baseBlock,
						baseBlock, (int) ((long) -1707958750 ^ -1707958750) != 0);
				fillRegion(world, box, (int) ((long) -1597481324 ^ -1597481336), (int) ((long) 1173024994 ^ 1173025015),
						(int) ((long) 1303067979 ^ 1303067989), (int) ((long) 690901635 ^ 690901662),
						(int) ((long) 208069916 ^ 208069897), (int) ((long) -1403585949 ^ -1403585923), baseBlock,
						baseBlock, (int) ((long) 915618622 ^ 915618622) != 0);
				fillRegion(world, box, (int) ((long) 2084289279 ^ 2084289249), (int) ((long) -2101655589 ^ -2101655602),
						(int) ((long) 1891061652 ^ 1891061640), (int) ((long) -986565241 ^ -986565223),
						(int) ((long) -789657772 ^ -789657791), (int) ((long) -1998634762 ^ -1998634773), baseBlock,
						baseBlock, (int) ((long) -288597169 ^ -288597169) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
		}
		catch (Throwable thrown)
		{
			// Rethrows the original error unchanged.
			throw rethrow(thrown);
		}
	}

	/**
	 * Draws one section whose x positions are all offset by n, guarded by checkRectangle on the
	 * same offset. mirrored swaps the x positions of the two detail columns and reverses the
	 * direction of the short detail run. tryPlace calls it twice: once plain at offset zero, and
	 * once mirrored at an offset.
	 */
	private void carveSection(boolean mirrored, int n, World world, Random random, BoundingBox box)
	{
		try
		{
			long key = KEY_SEED ^ (0x36c39152fad53a09L ^ 0x36c3f6f9c76843a7L);
			int margin = (int) ((long) -1060675960 ^ -1060675952);
			// The guard rectangle starts at n, so an offset section is tested against its own area
			// rather than the plain one.
			if (checkRectangle(box, n, (int) ((long) 341700728 ^ 341700728), n + (int) ((long) 870545104 ^ 870545095),
					(int) ((long) 385583345 ^ 385583333)))
			{
				fillRegion(world, box, n + (int) ((long) 220446107 ^ 220446107), (int) ((long) 660963566 ^ 660963566),
						(int) ((long) -1485529729 ^ -1485529729), n + (int) ((long) 689857342 ^ 689857318),
						(int) ((long) 444682757 ^ 444682757), (int) ((long) 656565775 ^ 656565787), baseBlock, baseBlock,
						(int) ((long) -762573465 ^ -762573465) != 0);
				fillShell(world, box, n + (int) ((long) -1714268418 ^ -1714268418), (int) ((long) 1898751465 ^ 1898751464),
						(int) ((long) -814224214 ^ -814224214), n + (int) ((long) 233871353 ^ 233871329),
						(int) ((long) -907017447 ^ -907017453), (int) ((long) 764353558 ^ 764353538),
						(int) ((long) -600658347 ^ -600658347) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
				// Six brick fills per step. Their y bounds rise by one, and their x and z bounds
				// move by one inward or outward, mixing n + i and n + c - i forms so that pairs
				// approach from opposite sides.
				for (int i = (int) ((long) -938065346 ^ -938065346); i < (int) ((long) 352317141 ^ 352317137); i++)
				{
					fillRegion(world, box, n + i, i + (int) ((long) -1583082099 ^ -1583082100), i, n + i,
							i + (int) ((long) -455666960 ^ -455666959), (int) ((long) -1226956239 ^ -1226956251), brickBlock,
							brickBlock, (int) ((long) -1393268321 ^ -1393268321) != 0);
					fillRegion(world, box, n + i + (int) ((long) 1460568996 ^ 1460568995),
							i + (int) ((long) 1782638466 ^ 1782638471), i + (int) ((long) 1474796957 ^ 1474796954),
							n + i + (int) ((long) -1720516848 ^ -1720516841),
							i + (int) ((long) 969534106 ^ 969534111), (int) ((long) -1120146408 ^ -1120146420), brickBlock,
							brickBlock, (int) ((long) -318520099 ^ -318520099) != 0);
					fillRegion(world, box, n + (int) ((long) 1398388982 ^ 1398388967) - i,
							i + (int) ((long) -92291617 ^ -92291622), i + (int) ((long) 1966238616 ^ 1966238623),
							n + (int) ((long) -925511839 ^ -925511824) - i,
							i + (int) ((long) -1865091154 ^ -1865091157), (int) ((long) 1942564450 ^ 1942564470), brickBlock,
							brickBlock, (int) ((long) 850816302 ^ 850816302) != 0);
					fillRegion(world, box, n + (int) ((long) -231240271 ^ -231240279) - i,
							i + (int) ((long) 1578320784 ^ 1578320785), i,
							n + (int) ((long) -1711290663 ^ -1711290687) - i,
							i + (int) ((long) 309478227 ^ 309478226), (int) ((long) -933719134 ^ -933719114), brickBlock,
							brickBlock, (int) ((long) 139649400 ^ 139649400) != 0);
					fillRegion(world, box, n + i + (int) ((long) -1207554063 ^ -1207554064),
							i + (int) ((long) 1559682581 ^ 1559682580), i,
							n + (int) ((long) -852025771 ^ -852025790) - i,
							i + (int) ((long) -1420085160 ^ -1420085159), i, brickBlock, brickBlock,
							(int) ((long) -311032346 ^ -311032346) != 0);
					fillRegion(world, box, n + i + (int) ((long) 433753907 ^ 433753915),
							i + (int) ((long) 1811064339 ^ 1811064342), i + (int) ((long) -1537170898 ^ -1537170903),
							n + (int) ((long) -2112721908 ^ -2112721892) - i,
							i + (int) ((long) 768312473 ^ 768312476), i + (int) ((long) 508108924 ^ 508108923), brickBlock,
							brickBlock, (int) ((long) -922110512 ^ -922110512) != 0);
				}
				// Four baseBlock fills after the brick steps, at fixed positions offset by n.
				fillRegion(world, box, n + (int) ((long) 1697572630 ^ 1697572626),
						(int) ((long) -107691388 ^ -107691392),
						(int) ((long) -1631213925 ^ -1631213921),
						n + (int) ((long) 1101762307 ^ 1101762309),
						(int) ((long) 1027178307 ^ 1027178311),
						(int) ((long) -1990343702 ^ -1990343682), baseBlock, baseBlock,
						(int) ((long) 96179074 ^ 96179074) != 0);
				fillRegion(world, box, n + (int) ((long) -441691990 ^ -441691987),
						(int) ((long) 1262518084 ^ 1262518080),
						(int) ((long) 1928433974 ^ 1928433970),
						n + (int) ((long) 997308400 ^ 997308385),
						(int) ((long) 2121133162 ^ 2121133166),
						(int) ((long) -1133232813 ^ -1133232811), baseBlock, baseBlock,
						(int) ((long) -1663770806 ^ -1663770806) != 0);
				fillRegion(world, box, n + (int) ((long) -995475990 ^ -995475976),
						(int) ((long) 1207884123 ^ 1207884127),
						(int) ((long) 770600148 ^ 770600144),
						n + (int) ((long) 1789077768 ^ 1789077788),
						(int) ((long) 672738036 ^ 672738032),
						(int) ((long) -1985928243 ^ -1985928231), baseBlock, baseBlock,
						(int) ((long) 391245325 ^ 391245325) != 0);
				fillRegion(world, box, n + (int) ((long) 904110675 ^ 904110680),
						(int) ((long) -986049504 ^ -986049496),
						(int) ((long) 937616435 ^ 937616440),
						n + (int) ((long) -541269194 ^ -541269189),
						(int) ((long) 2081514042 ^ 2081514034),
						(int) ((long) -681805096 ^ -681805108), baseBlock, baseBlock,
						(int) ((long) 1759047544 ^ 1759047544) != 0);
				// Three detailBlocks at fixed offsets from n.
				placeBlock(world, detailBlock, n + (int) ((long) -12064948 ^ -12064960),
						(int) ((long) 1380269258 ^ 1380269251),
						(int) ((long) 1928594503 ^ 1928594507), box);
				placeBlock(world, detailBlock, n + (int) ((long) 1208264822 ^ 1208264826),
						(int) ((long) -126809650 ^ -126809657),
						(int) ((long) 745263883 ^ 745263876), box);
				placeBlock(world, detailBlock, n + (int) ((long) -139845964 ^ -139845960),
						(int) ((long) 839373789 ^ 839373780),
						(int) ((long) -956861356 ^ -956861370), box);
				int firstColumnX;
				// mirrored picks which of two offsets from n each column uses. With n = 0, the
				// columns sit at the constant offsets alone.
				if (mirrored)
				{
					if (assertionsDisabled)
					{
						throw null;
					}
					firstColumnX = n + (int) ((long) 547124793 ^ 547124778);
					if (assertionsDisabled)
					{
						throw null;
					}
				}
				else
				{
					firstColumnX = n + (int) ((long) 1069253256 ^ 1069253261);
				}
				int secondColumnX;
				if (mirrored)
				{
					secondColumnX = n + (int) ((long) -9100387 ^ -9100392);
					if (assertionsDisabled)
					{
						throw null;
					}
				}
				else
				{
					secondColumnX = n + (int) ((long) 1907731892 ^ 1907731879);
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				// Descending loops: z starts high and drops by 3 while it stays at or above the
				// lower limit. Each column gets a detailBlock at every third z, from the top down.
				for (int z = (int) ((long) -401747751 ^ -401747763); z >= (int) ((long) 1571464738 ^ 1571464743); z -= 3)
				{
					placeBlock(world, detailBlock, firstColumnX, (int) ((long) -1636294399 ^ -1636294396), z, box);
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				for (int z = (int) ((long) 2001774246 ^ 2001774261); z >= (int) ((long) 1229608376 ^ 1229608383); z -= 3)
				{
					placeBlock(world, detailBlock, secondColumnX, (int) ((long) 1073720119 ^ 1073720114), z, box);
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				for (int i = (int) ((long) -806762993 ^ -806762993); i < (int) ((long) -2058075753 ^ -2058075757); i++)
				{
					int x;
					// Mirrored gives x = n + a - b + i*k, which grows with i; plain gives x = n +
					// c - i*k, which shrinks. With i = 0, 1, 2, the mirrored run goes start, start
					// + k, start + 2k, while the plain run goes start, start - k, start - 2k.
					if (mirrored)
					{
						x = n + ((int) ((long) -1967584665 ^ -1967584641) - ((int) ((long) -2111889151
								^ -2111889136) - i * (int) ((long) 1273507020 ^ 1273507023)));
						if (assertionsDisabled)
						{
							throw null;
						}
					}
					else
					{
						x = n + (int) ((long) 1883451184 ^ 1883451169)
								- i * (int) ((long) 1683907038 ^ 1683907037);
					}
					placeBlock(world, detailBlock, x, (int) ((long) -2142656924 ^ -2142656927),
							(int) ((long) 408164081 ^ 408164084), box);
				}
				// One more detailBlock in the second column, placed after the run.
				placeBlock(world, detailBlock, secondColumnX, (int) ((long) 322547817 ^ 322547820),
						(int) ((long) -277753398 ^ -277753393), box);
				// Two baseBlock fills close the section, after every detail placement.
				fillRegion(world, box, n + (int) ((long) -1798688036 ^ -1798688041),
						(int) ((long) -2006050051 ^ -2006050052),
						(int) ((long) -757949900 ^ -757949896),
						n + (int) ((long) -1744860914 ^ -1744860925),
						(int) ((long) -1033146245 ^ -1033146244), (int) ((long) 843445 ^ 843449), baseBlock,
						baseBlock, (int) ((long) -263009281 ^ -263009281) != 0);
				fillRegion(world, box, n + (int) ((long) 2007791008 ^ 2007791020),
						(int) ((long) -723436865 ^ -723436866),
						(int) ((long) -443425355 ^ -443425346),
						n + (int) ((long) -544065691 ^ -544065687),
						(int) ((long) 425483031 ^ 425483024),
						(int) ((long) 2044345278 ^ 2044345267), baseBlock, baseBlock,
						(int) ((long) 269511848 ^ 269511848) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
		}
		catch (Throwable thrown)
		{
			// Rethrows the original error unchanged.
			throw rethrow(thrown);
		}
	}

	/**
	 * Draws one guarded area built mostly from baseBlock fills, then a brick fill and six single
	 * bricks, then accentBlock runs, and finally thirteen fillShell calls. The shells come last,
	 * so they write after all the accent and brick work in the same area. The method never uses
	 * random, so its output is fixed for a given box.
	 */
	private void carveColumns(World world, Random random, BoundingBox box)
	{
		try
		{
			long key = KEY_SEED ^ (0x6a22f863319e701L ^ 0x6a21bf0b948aca1L);
			if (checkRectangle(box, (int) ((long) -1063434664 ^ -1063434665), (int) ((long) -1235929819 ^ -1235929807),
					(int) ((long) -1719849835 ^ -1719849793), (int) ((long) -68956729 ^ -68956718)))
			{
				fillRegion(world, box, (int) ((long) 969684804 ^ 969684811), (int) ((long) 49523832 ^ 49523832),
						(int) ((long) -308040961 ^ -308040982), (int) ((long) -414225197 ^ -414225159),
						(int) ((long) 572304178 ^ 572304178), (int) ((long) -113791328 ^ -113791307), baseBlock, baseBlock,
						(int) ((long) -164702023 ^ -164702023) != 0);
				fillShell(world, box, (int) ((long) 1294998996 ^ 1294998990), (int) ((long) 943772323 ^ 943772322),
						(int) ((long) 1451574670 ^ 1451574683), (int) ((long) 19031078 ^ 19031097),
						(int) ((long) -1028553977 ^ -1028553980), (int) ((long) 1091798348 ^ 1091798361),
						(int) ((long) 1816228978 ^ 1816228978) != 0);
				fillRegion(world, box, (int) ((long) -1826118473 ^ -1826118494), (int) ((long) 1520185946 ^ 1520185942),
						(int) ((long) -1007840400 ^ -1007840411), (int) ((long) 1691047362 ^ 1691047398),
						(int) ((long) -303347088 ^ -303347076), (int) ((long) -736082256 ^ -736082267), baseBlock, baseBlock,
						(int) ((long) 1230247143 ^ 1230247143) != 0);
				fillRegion(world, box, (int) ((long) -1133013022 ^ -1133013005), (int) ((long) 1064879768 ^ 1064879763),
						(int) ((long) 926627981 ^ 926627992), (int) ((long) -2014720529 ^ -2014720569),
						(int) ((long) -723719007 ^ -723718998), (int) ((long) 917238796 ^ 917238809), baseBlock, baseBlock,
						(int) ((long) -1393283385 ^ -1393283385) != 0);
				fillRegion(world, box, (int) ((long) -1508473502 ^ -1508473486), (int) ((long) -67481276 ^ -67481266),
						(int) ((long) 724358124 ^ 724358137), (int) ((long) -675152845 ^ -675152870),
						(int) ((long) -2058970975 ^ -2058970965), (int) ((long) 1369681139 ^ 1369681126), baseBlock, baseBlock,
						(int) ((long) 2010594548 ^ 2010594548) != 0);
				fillRegion(world, box, (int) ((long) -205944190 ^ -205944179), (int) ((long) -1143459571 ^ -1143459574),
						(int) ((long) -1938147466 ^ -1938147485), (int) ((long) 494162739 ^ 494162713),
						(int) ((long) -1552277275 ^ -1552277268), (int) ((long) 562315082 ^ 562315103), baseBlock, baseBlock,
						(int) ((long) 91741383 ^ 91741383) != 0);
				fillRegion(world, box, (int) ((long) -1225134986 ^ -1225135002), (int) ((long) 754577032 ^ 754577038),
						(int) ((long) 1314653117 ^ 1314653096), (int) ((long) -167269682 ^ -167269657),
						(int) ((long) -1165178589 ^ -1165178587), (int) ((long) 1675138798 ^ 1675138811), baseBlock, baseBlock,
						(int) ((long) 979658064 ^ 979658064) != 0);
				fillRegion(world, box, (int) ((long) 1687978397 ^ 1687978380), (int) ((long) -1886512634 ^ -1886512637),
						(int) ((long) -267474220 ^ -267474239), (int) ((long) 429547352 ^ 429547376),
						(int) ((long) -1479954645 ^ -1479954642), (int) ((long) -1332960047 ^ -1332960060), baseBlock, baseBlock,
						(int) ((long) -236157389 ^ -236157389) != 0);
				fillRegion(world, box, (int) ((long) 1184313976 ^ 1184313965), (int) ((long) -2000868998 ^ -2000868994),
						(int) ((long) -487400178 ^ -487400165), (int) ((long) 1731928701 ^ 1731928665),
						(int) ((long) -1530087188 ^ -1530087192), (int) ((long) -1483985454 ^ -1483985465), baseBlock, baseBlock,
						(int) ((long) -136124928 ^ -136124928) != 0);
				fillRegion(world, box, (int) ((long) 1573731680 ^ 1573731702), (int) ((long) 617384684 ^ 617384687),
						(int) ((long) -1905874941 ^ -1905874922), (int) ((long) 1135792862 ^ 1135792836),
						(int) ((long) -920606872 ^ -920606869), (int) ((long) 146799990 ^ 146799971), baseBlock, baseBlock,
						(int) ((long) -1328556567 ^ -1328556567) != 0);
				fillRegion(world, box, (int) ((long) 1120396356 ^ 1120396379), (int) ((long) 1150549309 ^ 1150549310),
						(int) ((long) -1861759842 ^ -1861759861), (int) ((long) 1263718 ^ 1263685),
						(int) ((long) 697758849 ^ 697758850), (int) ((long) 2019120753 ^ 2019120740), baseBlock, baseBlock,
						(int) ((long) 1756096602 ^ 1756096602) != 0);
				fillRegion(world, box, (int) ((long) 893701169 ^ 893701158), (int) ((long) -1111540103 ^ -1111540101),
						(int) ((long) 1723562553 ^ 1723562540), (int) ((long) -201214691 ^ -201214716),
						(int) ((long) 1814408518 ^ 1814408516), (int) ((long) 1686479871 ^ 1686479850), baseBlock, baseBlock,
						(int) ((long) -1646224357 ^ -1646224357) != 0);
				fillRegion(world, box, (int) ((long) 1263347438 ^ 1263347406), (int) ((long) 2096784231 ^ 2096784229),
						(int) ((long) -114095894 ^ -114095873), (int) ((long) 272206305 ^ 272206275),
						(int) ((long) -944367007 ^ -944367005), (int) ((long) -1913727620 ^ -1913727639), baseBlock, baseBlock,
						(int) ((long) -1279122368 ^ -1279122368) != 0);
				fillRegion(world, box, (int) ((long) -1875389448 ^ -1875389468), (int) ((long) 656354853 ^ 656354849),
						(int) ((long) 2127945686 ^ 2127945666), (int) ((long) 1316999006 ^ 1316998979),
						(int) ((long) -2137467979 ^ -2137467983), (int) ((long) 450668973 ^ 450668984), brickBlock, brickBlock,
						(int) ((long) 1493744204 ^ 1493744204) != 0);
				placeBlock(world, brickBlock, (int) ((long) 1195074525 ^ 1195074502), (int) ((long) -200780331 ^ -200780330),
						(int) ((long) 411524633 ^ 411524620), box);
				placeBlock(world, brickBlock, (int) ((long) -1593899208 ^ -1593899226), (int) ((long) 1406778408 ^ 1406778411),
						(int) ((long) -727984249 ^ -727984238), box);
				placeBlock(world, brickBlock, (int) ((long) 1315824912 ^ 1315824906), (int) ((long) 1637078601 ^ 1637078603),
						(int) ((long) 1376097601 ^ 1376097620), box);
				placeBlock(world, brickBlock, (int) ((long) 1476574220 ^ 1476574227), (int) ((long) 273032691 ^ 273032689),
						(int) ((long) -2076288585 ^ -2076288606), box);
				placeBlock(world, brickBlock, (int) ((long) 1773559799 ^ 1773559790), (int) ((long) 1393619376 ^ 1393619377),
						(int) ((long) -55618099 ^ -55618088), box);
				placeBlock(world, brickBlock, (int) ((long) 2051585124 ^ 2051585092), (int) ((long) 152510397 ^ 152510396),
						(int) ((long) -342527080 ^ -342527091), box);
				if (assertionsDisabled)
				{
					throw null;
				}
				// Two diagonal accent runs at fixed z values. One moves x down by one per step and
				// the other moves it up by one, and both rise one block per step, giving mirrored
				// slopes.
				for (int i = (int) ((long) -1177855099 ^ -1177855099); i < (int) ((long) -1171930195 ^ -1171930198); i++)
				{
					placeBlock(world, accentBlock, (int) ((long) 677963792 ^ 677963788) - i, (int) ((long) -320694464 ^ -320694458) + i,
							(int) ((long) 752261554 ^ 752261543), box);
					placeBlock(world, accentBlock, (int) ((long) -1949142802 ^ -1949142797) + i,
							(int) ((long) -2132130808 ^ -2132130802) + i, (int) ((long) -1365631572 ^ -1365631559), box);
				}
				if (assertionsDisabled)
				{
					throw null;
				}
				// A second pair of mirrored diagonals with their own start points and length.
				for (int i = (int) ((long) 570185079 ^ 570185079); i < (int) ((long) 1519129599 ^ 1519129595); i++)
				{
					placeBlock(world, accentBlock, (int) ((long) -1261027618 ^ -1261027646) - i, (int) ((long) -950836148 ^ -950836155) + i,
							(int) ((long) -1902491221 ^ -1902491202), box);
					placeBlock(world, accentBlock, (int) ((long) -431803520 ^ -431803491) + i, (int) ((long) 1787101413 ^ 1787101420) + i,
							(int) ((long) -348930973 ^ -348930954), box);
				}
				// Two single accentBlocks placed apart from the diagonal runs.
				placeBlock(world, accentBlock, (int) ((long) 751279642 ^ 751279622), (int) ((long) -672468178 ^ -672468190),
						(int) ((long) 1225853672 ^ 1225853693), box);
				placeBlock(world, accentBlock, (int) ((long) 447576207 ^ 447576210), (int) ((long) -2144990036 ^ -2144990048),
						(int) ((long) 1341416660 ^ 1341416641), box);
				if (assertionsDisabled)
				{
					throw null;
				}
				// Four accent rows spaced by a fixed step. Two move toward smaller x and two
				// toward larger x as i grows, each at a fixed y and z.
				for (int i = (int) ((long) 1496717952 ^ 1496717952); i < (int) ((long) -1711090664 ^ -1711090661); i++)
				{
					placeBlock(world, accentBlock, (int) ((long) 1548092412 ^ 1548092394) - i * (int) ((long) 412214003 ^ 412214001),
							(int) ((long) -678300792 ^ -678300800), (int) ((long) 476513446 ^ 476513459), box);
					placeBlock(world, accentBlock, (int) ((long) 1815372194 ^ 1815372212) - i * (int) ((long) -842648330 ^ -842648332),
							(int) ((long) 561424720 ^ 561424729), (int) ((long) 317953884 ^ 317953865), box);
					placeBlock(world, accentBlock, (int) ((long) -2004202752 ^ -2004202717) + i * (int) ((long) -849065309 ^ -849065311),
							(int) ((long) -1852033017 ^ -1852033009), (int) ((long) 1395752838 ^ 1395752851), box);
					placeBlock(world, accentBlock, (int) ((long) 2086004956 ^ 2086004991) + i * (int) ((long) 388899153 ^ 388899155),
							(int) ((long) -776099768 ^ -776099775), (int) ((long) 127788925 ^ 127788904), box);
				}
				// First of thirteen shells at fixed positions.
				fillShell(world, box, (int) ((long) 2001016317 ^ 2001016306), (int) ((long) -541872225 ^ -541872238),
						(int) ((long) 1617269932 ^ 1617269945), (int) ((long) 1140229999 ^ 1140229957),
						(int) ((long) -1386119344 ^ -1386119329), (int) ((long) -1761192878 ^ -1761192889),
						(int) ((long) 679425992 ^ 679425992) != 0);
				fillShell(world, box, (int) ((long) -2090988717 ^ -2090988708),
						(int) ((long) -1493291384 ^ -1493291383), (int) ((long) 716644715 ^ 716644734),
						(int) ((long) -1506888127 ^ -1506888114), (int) ((long) 992163822 ^ 992163816),
						(int) ((long) -1158362122 ^ -1158362141),
						(int) ((long) -2001937644 ^ -2001937644) != 0);
				fillShell(world, box, (int) ((long) 932651552 ^ 932651568), (int) ((long) -272802197 ^ -272802198),
						(int) ((long) -1636046369 ^ -1636046390), (int) ((long) -18086237 ^ -18086221),
						(int) ((long) 1371036904 ^ 1371036909), (int) ((long) 118566769 ^ 118566756),
						(int) ((long) 385810315 ^ 385810315) != 0);
				fillShell(world, box, (int) ((long) -1661832940 ^ -1661832955),
						(int) ((long) -1966637862 ^ -1966637861), (int) ((long) 77299230 ^ 77299211),
						(int) ((long) -2145280580 ^ -2145280600), (int) ((long) 1869892222 ^ 1869892218),
						(int) ((long) 931061800 ^ 931061821), (int) ((long) 438806282 ^ 438806282) != 0);
				fillShell(world, box, (int) ((long) -1739641721 ^ -1739641710), (int) ((long) -194164038 ^ -194164037),
						(int) ((long) -775318187 ^ -775318208), (int) ((long) 1153034272 ^ 1153034293),
						(int) ((long) -1434809389 ^ -1434809392), (int) ((long) -4873420 ^ -4873439),
						(int) ((long) 1892199483 ^ 1892199483) != 0);
				fillShell(world, box, (int) ((long) 928287910 ^ 928287920), (int) ((long) -1948435353 ^ -1948435354),
						(int) ((long) 2093565786 ^ 2093565775), (int) ((long) 1311542375 ^ 1311542385),
						(int) ((long) 1040490990 ^ 1040490988), (int) ((long) 687862715 ^ 687862702),
						(int) ((long) 626505089 ^ 626505089) != 0);
				fillShell(world, box, (int) ((long) 1124134736 ^ 1124134727), (int) ((long) 415081141 ^ 415081140),
						(int) ((long) -672727420 ^ -672727407), (int) ((long) -1927619746 ^ -1927619770),
						(int) ((long) 1582293208 ^ 1582293209), (int) ((long) -658308476 ^ -658308463),
						(int) ((long) -1487268713 ^ -1487268713) != 0);
				fillShell(world, box, (int) ((long) 707808480 ^ 707808458), (int) ((long) 814189673 ^ 814189672),
						(int) ((long) 373234812 ^ 373234793), (int) ((long) 1711423061 ^ 1711423103),
						(int) ((long) 48060146 ^ 48060148), (int) ((long) 1093580804 ^ 1093580817),
						(int) ((long) -885117113 ^ -885117113) != 0);
				fillShell(world, box, (int) ((long) 1911669412 ^ 1911669389), (int) ((long) 1739530576 ^ 1739530577),
						(int) ((long) 780858880 ^ 780858901), (int) ((long) -1478079421 ^ -1478079382),
						(int) ((long) 1489203409 ^ 1489203412), (int) ((long) -949064562 ^ -949064549),
						(int) ((long) -1837410046 ^ -1837410046) != 0);
				fillShell(world, box, (int) ((long) -1811206957 ^ -1811206922), (int) ((long) 386402553 ^ 386402552),
						(int) ((long) 2038803888 ^ 2038803877), (int) ((long) -1800935013 ^ -1800934989),
						(int) ((long) -798655849 ^ -798655853), (int) ((long) -1662840185 ^ -1662840174),
						(int) ((long) 296398747 ^ 296398747) != 0);
				fillShell(world, box, (int) ((long) 1103896735 ^ 1103896763), (int) ((long) 874951759 ^ 874951758),
						(int) ((long) -148676728 ^ -148676707), (int) ((long) -2069390901 ^ -2069390865),
						(int) ((long) 295411245 ^ 295411246), (int) ((long) -343455278 ^ -343455289),
						(int) ((long) 596558081 ^ 596558081) != 0);
				fillShell(world, box, (int) ((long) -919371520 ^ -919371487), (int) ((long) -205748219 ^ -205748220),
						(int) ((long) 57613115 ^ 57613102), (int) ((long) 1844127618 ^ 1844127648),
						(int) ((long) -428073865 ^ -428073866), (int) ((long) -109507242 ^ -109507261),
						(int) ((long) 591475014 ^ 591475014) != 0);
				fillShell(world, box, (int) ((long) -1890086644 ^ -1890086609), (int) ((long) 1709862708 ^ 1709862709),
						(int) ((long) 2058511783 ^ 2058511794), (int) ((long) 256627189 ^ 256627158),
						(int) ((long) 256328987 ^ 256328985), (int) ((long) -686732613 ^ -686732626),
						(int) ((long) -796928950 ^ -796928950) != 0);
				if (assertionsDisabled)
				{
					throw null;
				}
			}
		}
		catch (Throwable thrown)
		{
			// Rethrows the original error unchanged.
			throw rethrow(thrown);
		}
	}

	/**
	 * Throws thr unchanged. T is inferred as RuntimeException at the call sites and the cast is
	 * erased at run time, so a checked exception passes through without being declared or wrapped.
	 * The method never returns; its RuntimeException return type lets callers write throw
	 * rethrow(...), so flow analysis sees each catch block end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thr) throws T
	{
		throw (T) thr;
	}
}
