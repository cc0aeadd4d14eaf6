package flashy;

import java.util.List;
import java.util.Random;

/**
 * Structure piece whose blocks are all placed in tryPlace, at coordinates relative to its own
 * bounds and facing side. create is the checked way to build one.
 */
public class Gallery extends GeneratedPiece2 {

	/**
	 * Leaves side and bounds unset. Only the other constructor assigns them.
	 */
	public Gallery() {
	}

	/**
	 * random is not used here. i is handed to the superclass constructor; create passes its depth
	 * argument in this slot.
	 */
	public Gallery(StructureStart start, int i, Random random, BoundingBox boundingbox,
			Direction2 enumdirection) {
		super(start, i);
		orientation = enumdirection;
		bounds = boundingbox;
	}

	/**
	 * Returns null in two cases: the oriented box fails isPlaceable, or it overlaps a piece
	 * already in structurepieces. Callers must handle null. random is not read. The box size is
	 * fixed and only its origin (i, j, k) and facing vary.
	 */
	public static Gallery create(StructureStart start,
			List structurepieces, Random random, int i, int j, int k,
			Direction2 enumdirection, int depth) {
		// Both checks below use this same box, and it becomes the piece's bounds. Changing its
		// size changes which neighbours count as overlapping.
		BoundingBox boundingbox = BoundingBox.fromRotation(i, j, k, (int) ((long) -1189488438 ^ -1189488438), (int) ((long) -289003691 ^ -289003691), (int) ((long) 1263895481 ^ 1263895481), (int) ((long) -1489114686 ^ -1489114677), (int) ((long) 2004336865 ^ 2004336870), (int) ((long) 1177831927 ^ 1177831931),
				enumdirection);
		// Rejects the box without scanning structurepieces.
		if (!isPlaceable(boundingbox)) {
			return null;
		} else if (ShapeFeature.findIntersecting(structurepieces, boundingbox) != null) {
			return null;
		} else {
			return new Gallery(start, depth, random, boundingbox,
					enumdirection);
		}
	}

	/**
	 * Every write goes through the caller's boundingbox, so cells outside it are skipped. Calls
	 * run in order and later ones overwrite the same cells, so reordering them changes the result.
	 */
	@Override
	public boolean tryPlace(World world, Random random,
			BoundingBox boundingbox) {
		// A negative slot means the ground level has not been found yet. Once slot is set, later
		// calls skip this block, so the piece is shifted vertically only once.
		if (slot < 0) {
			slot = countAvailable(world, boundingbox);
			// A negative average means no ground level was found in this area. The method returns
			// before placing anything, and slot stays negative, so a later call tries again.
			if (slot < 0) {
				return (int) ((long) -827738286 ^ -827738285) != 0;
			} else {
				// move the piece so that it stands on the average ground level
				bounds.offset((int) ((long) 2042493469 ^ 2042493469), (slot - bounds.maxY + (int) ((long) -305392717 ^ -305392716)) - (int) ((long) -1315698870 ^ -1315698869), (int) ((long) -1791642348 ^ -1791642348));
			}
		}
		// The two air fills come first and clear the interior. The plank and cobblestone fills
		// after them form floor and walls on top of that cleared space.
		fillWithBlocks(world, boundingbox, (int) ((long) -1815944067 ^ -1815944068), (int) ((long) 1545208616 ^ 1545208617), (int) ((long) 997096846 ^ 997096847), (int) ((long) 500498040 ^ 500498047), (int) ((long) 106801731 ^ 106801735), (int) ((long) -965003984 ^ -965003980), Blocks.AIR.getDefaultState(),
				Blocks.AIR.getDefaultState(), (int) ((long) 676465740 ^ 676465740) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) 400472382 ^ 400472380), (int) ((long) -1347663423 ^ -1347663424), (int) ((long) 2089183293 ^ 2089183291), (int) ((long) 1205668984 ^ 1205668976), (int) ((long) -1127135975 ^ -1127135971), (int) ((long) 935397962 ^ 935397952), Blocks.AIR.getDefaultState(),
				Blocks.AIR.getDefaultState(), (int) ((long) -1834289505 ^ -1834289505) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) 1689706715 ^ 1689706713), (int) ((long) 704638001 ^ 704638001), (int) ((long) -1698414705 ^ -1698414710), (int) ((long) -1278150659 ^ -1278150667), (int) ((long) -1366744372 ^ -1366744372), (int) ((long) 403204534 ^ 403204540), Blocks.PLANKS.getDefaultState(),
				Blocks.PLANKS.getDefaultState(), (int) ((long) -426130266 ^ -426130266) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) -642361938 ^ -642361937), (int) ((long) -708779773 ^ -708779773), (int) ((long) 226932227 ^ 226932226), (int) ((long) 1057659152 ^ 1057659159), (int) ((long) -124272704 ^ -124272704), (int) ((long) 261596159 ^ 261596155), Blocks.PLANKS.getDefaultState(),
				Blocks.PLANKS.getDefaultState(), (int) ((long) 1314572110 ^ 1314572110) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) -1333003438 ^ -1333003438), (int) ((long) -1237680260 ^ -1237680260), (int) ((long) -9788763 ^ -9788763), (int) ((long) -1605508976 ^ -1605508976), (int) ((long) 2003907586 ^ 2003907585), (int) ((long) -2140468446 ^ -2140468441), Blocks.COBBLESTONE.getDefaultState(),
				Blocks.COBBLESTONE.getDefaultState(), (int) ((long) 76354500 ^ 76354500) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) -747516560 ^ -747516552), (int) ((long) -1412686920 ^ -1412686920), (int) ((long) -2119410366 ^ -2119410366), (int) ((long) 876821497 ^ 876821489), (int) ((long) 432784902 ^ 432784901), (int) ((long) 1091613454 ^ 1091613444), Blocks.COBBLESTONE.getDefaultState(),
				Blocks.COBBLESTONE.getDefaultState(), (int) ((long) 1624825214 ^ 1624825214) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) -742986867 ^ -742986868), (int) ((long) 2063491021 ^ 2063491021), (int) ((long) 1122132347 ^ 1122132347), (int) ((long) 137908437 ^ 137908434), (int) ((long) 1201043490 ^ 1201043488), (int) ((long) -424387238 ^ -424387238), Blocks.COBBLESTONE.getDefaultState(),
				Blocks.COBBLESTONE.getDefaultState(), (int) ((long) -1327012833 ^ -1327012833) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) -1874450656 ^ -1874450655), (int) ((long) 958750038 ^ 958750038), (int) ((long) 950340760 ^ 950340765), (int) ((long) 613797515 ^ 613797513), (int) ((long) 78121264 ^ 78121265), (int) ((long) 2067848784 ^ 2067848789), Blocks.COBBLESTONE.getDefaultState(),
				Blocks.COBBLESTONE.getDefaultState(), (int) ((long) 708708977 ^ 708708977) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) -2128444692 ^ -2128444690), (int) ((long) 1947378385 ^ 1947378385), (int) ((long) -1869761561 ^ -1869761567), (int) ((long) 1767289478 ^ 1767289476), (int) ((long) -2062655315 ^ -2062655314), (int) ((long) 6924369 ^ 6924379), Blocks.COBBLESTONE.getDefaultState(),
				Blocks.COBBLESTONE.getDefaultState(), (int) ((long) 191693246 ^ 191693246) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) 1774102906 ^ 1774102905), (int) ((long) -1227275383 ^ -1227275383), (int) ((long) 1774225959 ^ 1774225965), (int) ((long) -359421260 ^ -359421261), (int) ((long) -1674391600 ^ -1674391597), (int) ((long) -1684886688 ^ -1684886678), Blocks.COBBLESTONE.getDefaultState(),
				Blocks.COBBLESTONE.getDefaultState(), (int) ((long) 1236484284 ^ 1236484284) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) -1223826224 ^ -1223826223), (int) ((long) -51038703 ^ -51038701), (int) ((long) -213510102 ^ -213510102), (int) ((long) -1231060208 ^ -1231060201), (int) ((long) -1436187040 ^ -1436187037), (int) ((long) -1608071411 ^ -1608071411), Blocks.PLANKS.getDefaultState(),
				Blocks.PLANKS.getDefaultState(), (int) ((long) 1373455967 ^ 1373455967) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) 1847449035 ^ 1847449034), (int) ((long) -2046562931 ^ -2046562929), (int) ((long) -1977837393 ^ -1977837398), (int) ((long) 1679710319 ^ 1679710317), (int) ((long) -757295080 ^ -757295077), (int) ((long) 879393536 ^ 879393541), Blocks.PLANKS.getDefaultState(),
				Blocks.PLANKS.getDefaultState(), (int) ((long) -61884215 ^ -61884215) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) -1995595807 ^ -1995595807), (int) ((long) 201379532 ^ 201379528), (int) ((long) -503358541 ^ -503358542), (int) ((long) 1931241959 ^ 1931241967), (int) ((long) -649880429 ^ -649880425), (int) ((long) -1013947261 ^ -1013947262), Blocks.PLANKS.getDefaultState(),
				Blocks.PLANKS.getDefaultState(), (int) ((long) 1825387922 ^ 1825387922) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) -1165172841 ^ -1165172841), (int) ((long) 170068603 ^ 170068607), (int) ((long) -1439101118 ^ -1439101114), (int) ((long) 228764728 ^ 228764731), (int) ((long) 340335562 ^ 340335566), (int) ((long) 742109199 ^ 742109195), Blocks.PLANKS.getDefaultState(),
				Blocks.PLANKS.getDefaultState(), (int) ((long) 792832185 ^ 792832185) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) -1082460478 ^ -1082460478), (int) ((long) -93235379 ^ -93235384), (int) ((long) -1467457420 ^ -1467457418), (int) ((long) 1170875668 ^ 1170875676), (int) ((long) -65000177 ^ -65000182), (int) ((long) 483357165 ^ 483357166), Blocks.PLANKS.getDefaultState(),
				Blocks.PLANKS.getDefaultState(), (int) ((long) -1190328291 ^ -1190328291) != 0);
		// Single plank cells placed after the wall fills, so they replace whatever those fills
		// left there.
		setBlockState(world, Blocks.PLANKS.getDefaultState(), (int) ((long) -230456936 ^ -230456936), (int) ((long) -1295336140 ^ -1295336144), (int) ((long) 1397170519 ^ 1397170517), boundingbox);
		setBlockState(world, Blocks.PLANKS.getDefaultState(), (int) ((long) 1822900935 ^ 1822900935), (int) ((long) -44558002 ^ -44558006), (int) ((long) -1899756678 ^ -1899756679), boundingbox);
		setBlockState(world, Blocks.PLANKS.getDefaultState(), (int) ((long) 1472527927 ^ 1472527935), (int) ((long) 1812873489 ^ 1812873493), (int) ((long) -1027809725 ^ -1027809727), boundingbox);
		setBlockState(world, Blocks.PLANKS.getDefaultState(), (int) ((long) 1527203088 ^ 1527203096), (int) ((long) -1601327273 ^ -1601327277), (int) ((long) -525997640 ^ -525997637), boundingbox);
		setBlockState(world, Blocks.PLANKS.getDefaultState(), (int) ((long) 130988875 ^ 130988867), (int) ((long) -1355984291 ^ -1355984295), (int) ((long) 363165061 ^ 363165057), boundingbox);
		// getMetadataWithOffset turns a facing into stair metadata for this piece's orientation. i
		// and j face opposite ways and serve the two roof slopes.
		int i = (getMetadataWithOffset(Blocks.OAK_STAIRS, (int) ((long) 340869658 ^ 340869657)));
		int j = (getMetadataWithOffset(Blocks.OAK_STAIRS, (int) ((long) 1620415613 ^ 1620415615)));
		// Each step of l raises both stair rows by one. One row moves inward from one side at z =
		// l and the other at a fixed offset minus l, so the two slopes meet at the ridge.
		for (int l = (int) ((long) -1703756207 ^ 1703756206); l <= (int) ((long) 538378735 ^ 538378733); l++) {
			for (int i1 = (int) ((long) -905672646 ^ -905672646); i1 <= (int) ((long) -1399383069 ^ -1399383061); i1++) {
				setBlockState(world, Blocks.OAK_STAIRS.getStateFromMeta(i), i1, (int) ((long) -1319783030 ^ -1319783026) + l, l, boundingbox);
				// the back roof side leaves a gap where the rear wing joins
				if ((l > (int) ((long) 2039966853 ^ -2039966854) || i1 <= (int) ((long) 1796629175 ^ 1796629174))
						&& (l > 0 || i1 <= (int) ((long) 2039889244 ^ 2039889247))
						&& (l > (int) ((long) -1624252185 ^ -1624252186) || i1 <= (int) ((long) -1882234254 ^ -1882234250)
								|| i1 >= (int) ((long) -291733105 ^ -291733111))) {
					setBlockState(world, Blocks.OAK_STAIRS.getStateFromMeta(j), i1, (int) ((long) -779855259 ^ -779855263) + l, (int) ((long) 1708064176 ^ 1708064181) - l, boundingbox);
				}
			}
		}

		fillWithBlocks(world, boundingbox, (int) ((long) -479353380 ^ -479353377), (int) ((long) -347787852 ^ -347787856), (int) ((long) 796001046 ^ 796001043), (int) ((long) -1928775186 ^ -1928775187), (int) ((long) -2093140426 ^ -2093140430), (int) ((long) -249524631 ^ -249524637), Blocks.PLANKS.getDefaultState(),
				Blocks.PLANKS.getDefaultState(), (int) ((long) 901364430 ^ 901364430) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) 837568910 ^ 837568905), (int) ((long) 1526088094 ^ 1526088090), (int) ((long) 2117844628 ^ 2117844630), (int) ((long) 937403745 ^ 937403750), (int) ((long) 1693512802 ^ 1693512806), (int) ((long) -2051214333 ^ -2051214327), Blocks.PLANKS.getDefaultState(),
				Blocks.PLANKS.getDefaultState(), (int) ((long) -1097286045 ^ -1097286045) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) 969659147 ^ 969659151), (int) ((long) -823729926 ^ -823729921), (int) ((long) -1158342244 ^ -1158342248), (int) ((long) -1503148640 ^ -1503148636), (int) ((long) -1600020324 ^ -1600020327), (int) ((long) 1346763221 ^ 1346763231), Blocks.PLANKS.getDefaultState(),
				Blocks.PLANKS.getDefaultState(), (int) ((long) -2024893244 ^ -2024893244) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) 1984078025 ^ 1984078031), (int) ((long) -1841571059 ^ -1841571064), (int) ((long) 1628683406 ^ 1628683402), (int) ((long) 694176358 ^ 694176352), (int) ((long) 229716551 ^ 229716546), (int) ((long) -217139071 ^ -217139061), Blocks.PLANKS.getDefaultState(),
				Blocks.PLANKS.getDefaultState(), (int) ((long) -631755636 ^ -631755636) != 0);
		fillWithBlocks(world, boundingbox, (int) ((long) 94727795 ^ 94727798), (int) ((long) -1689918976 ^ -1689918970), (int) ((long) -426667031 ^ -426667030), (int) ((long) 979481853 ^ 979481848), (int) ((long) -1367667494 ^ -1367667492), (int) ((long) -1168450780 ^ -1168450770), Blocks.PLANKS.getDefaultState(),
				Blocks.PLANKS.getDefaultState(), (int) ((long) -616038344 ^ -616038344) != 0);
		// k is the stair metadata for the wing roof. As j1 counts down, the plank end cell and the
		// stair row drop by one level each step, and the row starts one cell earlier, so it
		// lengthens.
		int k = (getMetadataWithOffset(Blocks.OAK_STAIRS, (int) ((long) -662550864 ^ -662550864)));
		for (int j1 = (int) ((long) 744092332 ^ 744092328); j1 >= (int) ((long) -2012431650 ^ -2012431649); j1--) {
			setBlockState(world, Blocks.PLANKS.getDefaultState(), j1, (int) ((long) 1074744270 ^ 1074744268) + j1, (int) ((long) -1690709003 ^ -1690709006) - j1, boundingbox);
			// The row end is fixed and the start depends on j1. Each lower step covers more cells
			// than the one above it.
			for (int k1 = (int) ((long) 1352497332 ^ 1352497340) - j1; k1 <= (int) ((long) -1197142492 ^ -1197142482); k1++) {
				setBlockState(world, Blocks.OAK_STAIRS.getStateFromMeta(k), j1, (int) ((long) -2106399540 ^ -2106399538) + j1, k1, boundingbox);
			}
		}

		// l1 is used both by the single stair below and by the loop at 119, so all of them face
		// the same way.
		int l1 = (getMetadataWithOffset(Blocks.OAK_STAIRS, (int) ((long) -1080540026 ^ -1080540025)));
		setBlockState(world, Blocks.PLANKS.getDefaultState(), (int) ((long) -1296700934 ^ -1296700932), (int) ((long) 352716964 ^ 352716962), (int) ((long) -1338352561 ^ -1338352564), boundingbox);
		setBlockState(world, Blocks.PLANKS.getDefaultState(), (int) ((long) -238310191 ^ -238310186), (int) ((long) -952239006 ^ -952239001), (int) ((long) 1938688998 ^ 1938688994), boundingbox);
		setBlockState(world, Blocks.OAK_STAIRS.getStateFromMeta(l1), (int) ((long) -1766865520 ^ -1766865514), (int) ((long) 1042080894 ^ 1042080888), (int) ((long) -1015572589 ^ -1015572585), boundingbox);

		// y is a constant minus i2, so this slope descends by one level per step along x.
		for (int i2 = (int) ((long) 609269088 ^ 609269094); i2 <= (int) ((long) 379157684 ^ 379157692); i2++) {
			for (int j2 = (int) ((long) 79111534 ^ 79111531); j2 <= (int) ((long) -815888957 ^ -815888951); j2++) {
				setBlockState(world, Blocks.OAK_STAIRS.getStateFromMeta(l1), i2, (int) ((long) 1428771304 ^ 1428771300) - i2, j2, boundingbox);
			}
		}

		// Logs and glass panes are set after the walls and replace wall cells, framing the
		// windows. Moving them before the wall fills would let the fills cover them.
		setBlockState(world, Blocks.LOG.getDefaultState(), (int) ((long) -1440203802 ^ -1440203802), (int) ((long) 1650768263 ^ 1650768261), (int) ((long) -557887555 ^ -557887556), boundingbox);
		setBlockState(world, Blocks.LOG.getDefaultState(), (int) ((long) 330942446 ^ 330942446), (int) ((long) -859956259 ^ -859956257), (int) ((long) -815701824 ^ -815701820), boundingbox);
		setBlockState(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) -707077786 ^ -707077786), (int) ((long) 750904023 ^ 750904021), (int) ((long) 680375023 ^ 680375021), boundingbox);
		setBlockState(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) 790029300 ^ 790029300), (int) ((long) -305066477 ^ -305066479), (int) ((long) 880479042 ^ 880479041), boundingbox);
		setBlockState(world, Blocks.LOG.getDefaultState(), (int) ((long) 1903784708 ^ 1903784704), (int) ((long) -1009730915 ^ -1009730913), (int) ((long) -1731197789 ^ -1731197789), boundingbox);
		setBlockState(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) -1987653280 ^ -1987653275), (int) ((long) -214763104 ^ -214763102), (int) ((long) -488282956 ^ -488282956), boundingbox);
		setBlockState(world, Blocks.LOG.getDefaultState(), (int) ((long) -1921282101 ^ -1921282099), (int) ((long) -348251558 ^ -348251560), (int) ((long) 1710047209 ^ 1710047209), boundingbox);
		setBlockState(world, Blocks.LOG.getDefaultState(), (int) ((long) 1262079077 ^ 1262079085), (int) ((long) 431852640 ^ 431852642), (int) ((long) 164453089 ^ 164453088), boundingbox);
		setBlockState(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) 591754907 ^ 591754899), (int) ((long) -1651801837 ^ -1651801839), (int) ((long) -2059832825 ^ -2059832827), boundingbox);
		setBlockState(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) -918473978 ^ -918473970), (int) ((long) 158932879 ^ 158932877), (int) ((long) -669554819 ^ -669554818), boundingbox);
		setBlockState(world, Blocks.LOG.getDefaultState(), (int) ((long) -15272944 ^ -15272936), (int) ((long) -1471594591 ^ -1471594589), (int) ((long) 2063164906 ^ 2063164910), boundingbox);
		setBlockState(world, Blocks.PLANKS.getDefaultState(), (int) ((long) -576377592 ^ -576377600), (int) ((long) -559393478 ^ -559393480), (int) ((long) 388702363 ^ 388702366), boundingbox);
		setBlockState(world, Blocks.LOG.getDefaultState(), (int) ((long) 1023641797 ^ 1023641805), (int) ((long) -1991375611 ^ -1991375609), (int) ((long) 1990026113 ^ 1990026119), boundingbox);
		setBlockState(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) 1195307856 ^ 1195307864), (int) ((long) -240237137 ^ -240237139), (int) ((long) 1748344346 ^ 1748344349), boundingbox);
		setBlockState(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) -684711260 ^ -684711252), (int) ((long) 1913361237 ^ 1913361239), (int) ((long) 1316063566 ^ 1316063558), boundingbox);
		setBlockState(world, Blocks.LOG.getDefaultState(), (int) ((long) 1425699480 ^ 1425699472), (int) ((long) 794047264 ^ 794047266), (int) ((long) 986197396 ^ 986197405), boundingbox);
		setBlockState(world, Blocks.LOG.getDefaultState(), (int) ((long) 1863159790 ^ 1863159788), (int) ((long) -2092492832 ^ -2092492830), (int) ((long) -1623859641 ^ -1623859647), boundingbox);
		setBlockState(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) 50929679 ^ 50929677), (int) ((long) -968519677 ^ -968519679), (int) ((long) 34958991 ^ 34958984), boundingbox);
		setBlockState(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) -742811164 ^ -742811162), (int) ((long) 1215621447 ^ 1215621445), (int) ((long) 1464484787 ^ 1464484795), boundingbox);
		setBlockState(world, Blocks.LOG.getDefaultState(), (int) ((long) 1386882541 ^ 1386882543), (int) ((long) 651277196 ^ 651277198), (int) ((long) -382982912 ^ -382982903), boundingbox);
		setBlockState(world, Blocks.LOG.getDefaultState(), (int) ((long) 1278399530 ^ 1278399534), (int) ((long) -793175619 ^ -793175623), (int) ((long) -232159416 ^ -232159422), boundingbox);
		setBlockState(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) 318053013 ^ 318053008), (int) ((long) 1836145264 ^ 1836145268), (int) ((long) -648228544 ^ -648228534), boundingbox);
		setBlockState(world, Blocks.LOG.getDefaultState(), (int) ((long) -1525002447 ^ -1525002441), (int) ((long) -1085117936 ^ -1085117932), (int) ((long) -1936314459 ^ -1936314449), boundingbox);
		setBlockState(world, Blocks.PLANKS.getDefaultState(), (int) ((long) 1872258216 ^ 1872258221), (int) ((long) 1536016743 ^ 1536016738), (int) ((long) -777852904 ^ -777852910), boundingbox);
		// These two air cells are cleared after the walls and before placeDoor, so the door goes
		// into an opening.
		setBlockState(world, Blocks.AIR.getDefaultState(), (int) ((long) 1656847423 ^ 1656847421), (int) ((long) 489833236 ^ 489833237), (int) ((long) 1645379797 ^ 1645379797), boundingbox);
		setBlockState(world, Blocks.AIR.getDefaultState(), (int) ((long) 666587555 ^ 666587553), (int) ((long) -1102060859 ^ -1102060857), (int) ((long) -1791379927 ^ -1791379927), boundingbox);
		// The torch takes this piece's side as its property value, so it turns with the piece.
		setBlockState(world, Blocks.TORCH.getDefaultState().withValue(WireBlock3.SIDE_PROPERTY, this.orientation),
				(int) ((long) 1682656990 ^ 1682656988), (int) ((long) 1119695819 ^ 1119695816), (int) ((long) -208098426 ^ -208098425), boundingbox);
		// The door direction comes from getMetadataWithOffset and is converted back to a Direction2 with
		// fromIndex, so it follows the piece's orientation like the stairs do.
		placeDoor(world, boundingbox, random, (int) ((long) 1086794036 ^ 1086794038), (int) ((long) 1909464276 ^ 1909464277), (int) ((long) -1139572113 ^ -1139572113), Direction2
				.fromIndex(getMetadataWithOffset(Blocks.OAK_DOOR,
						(int) ((long) -863329258 ^ -863329257))));
		// This air fill runs after the door and walls, so nothing placed later refills the region.
		fillWithBlocks(world, boundingbox, (int) ((long) 1558222448 ^ 1558222449), (int) ((long) -1114010202 ^ -1114010202), (int) ((long) -1454593859 ^ 1454593858), (int) ((long) -851096030 ^ -851096031), (int) ((long) -1859682074 ^ -1859682076), (int) ((long) -497001430 ^ 497001429),
				Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), (int) ((long) -189100434 ^ -189100434) != 0);
		// add a step in front of the door when the ground below it is lower
		if (getBlockStateFromPos(world, (int) ((long) -925477115 ^ -925477113), (int) ((long) -1459727960 ^ -1459727960), (int) ((long) 1671115960 ^ -1671115961), boundingbox).getType()
				.getMaterial() == BlockState2.STATE_17
				&& getBlockStateFromPos(world, (int) ((long) 391546288 ^ 391546290), (int) ((long) 1023134010 ^ -1023134011), (int) ((long) -903080332 ^ 903080331), boundingbox).getType()
						.getMaterial() != BlockState2.STATE_17) {
			// The step's stair metadata is also passed through getMetadataWithOffset, so it faces
			// the same way relative to the piece whatever the orientation.
			setBlockState(world, Blocks.STONE_STAIRS.getStateFromMeta(getMetadataWithOffset(Blocks.STONE_STAIRS,
					(int) ((long) 949795988 ^ 949795991))),
					(int) ((long) -1555658267 ^ -1555658265), (int) ((long) -699253679 ^ -699253679), (int) ((long) 1910867537 ^ -1910867538), boundingbox);
		}

		// For every column of the main footprint, clears upward from one height and fills
		// cobblestone downward from another. Run last among the block writes, it removes anything
		// left above and fills any gap below the floor on uneven ground.
		for (int k2 = (int) ((long) 941576850 ^ 941576850); k2 < (int) ((long) 323175822 ^ 323175819); k2++) {
			for (int l2 = (int) ((long) -1434472509 ^ -1434472509); l2 < (int) ((long) 812654058 ^ 812654051); l2++) {
				clearUpwards(world, l2, (int) ((long) -126011287 ^ -126011282), k2, boundingbox);
				fillDownwards(world, Blocks.COBBLESTONE.getDefaultState(), l2, (int) ((long) 1461471281 ^ -1461471282), k2, boundingbox);
			}
		}

		// Same column pass for the wing footprint, whose x and z ranges differ from the main
		// block.
		for (int i3 = (int) ((long) 1480305450 ^ 1480305455); i3 < (int) ((long) -2012695634 ^ -2012695643); i3++) {
			for (int j3 = (int) ((long) -1935914286 ^ -1935914288); j3 < (int) ((long) -1576238376 ^ -1576238383); j3++) {
				clearUpwards(world, j3, (int) ((long) 740310361 ^ 740310366), i3, boundingbox);
				fillDownwards(world, Blocks.COBBLESTONE.getDefaultState(), j3, (int) ((long) 1607908327 ^ -1607908328), i3, boundingbox);
			}
		}

		// Villagers are spawned only after every block write, so they appear in the finished
		// building. The trailing arguments are passed through unchanged.
		fillRow(world, boundingbox, (int) ((long) -2072714719 ^ -2072714715), (int) ((long) -1620933177 ^ -1620933178), (int) ((long) -6773614 ^ -6773616), (int) ((long) -706525677 ^ -706525679));
		// Reached only after the ground level is known and all blocks have been placed.
		return (int) ((long) -1844935752 ^ -1844935751) != 0;
	}
}
