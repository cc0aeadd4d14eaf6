/*
 * Builds one structure piece into a world from the inherited settings cell and that cell's north
 * neighbor, using the inherited wall, floor and air states. The constructor passes the side and
 * cell to AbstractStructurePiece. tryPlace then reads the neighbor and link arrays, indexed by
 * Direction2, to decide which steps to run. The steps run in a fixed order: an optional pair of
 * buildStructure calls, wall fills where a cell has no upper neighbor, a long run of floor and
 * wall region fills, single columns, and finally an opening for each linked side. A global flag
 * checked first can skip all of this and just report the cell's south link.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

/**
 * Declares no instance fields of its own. settings, wallState, floorState and airState, and the
 * fill, column and carve helpers, all come from AbstractStructurePiece.
 */
public class RuleEvaluator extends AbstractStructurePiece {
	// When set, placement aborts with a NullPointerException before and after each guarded step.
	public static boolean assertionsDisabled;

	/**
	 * Computed once, when the class is initialized, from two XOR-mixed longs and the Class
	 * returned by MethodHandles.lookup().lookupClass(), which is RuleEvaluator itself. The result
	 * of forClass is then reduced by derive with a third mixed long.
	 */
	private static final long key = KeyDeriver.forClass(0xcd815cd9fa0cf7ecL ^ 0x171c541169b2405eL, 0x8b024287063834f1L ^ 0xab2623ec78ab369L, MethodHandles.lookup().lookupClass()).derive(0xe8f2c545ce37f59cL ^ 0xe8f2128c335e94abL)
			;

	/**
	 * side and cell go straight to the superclass. Each of the four int arguments is the XOR of
	 * two distinct literals, so each is a nonzero constant that is the same for every instance.
	 */
	public RuleEvaluator(Direction2 side, Cell cell, Random random) {
		super((int) ((long) -393223693 ^ -393223694), side, cell, (int) ((long) 1618735279 ^ 1618735278), (int) ((long) -2041583964 ^ -2041583963), (int) ((long) 1678797073 ^ 1678797075));
	}

	/**
	 * Passes pieceBoundingBox unchanged to every helper, which receives it as its bounding-box
	 * argument. The result is true after a full build, or the cell's south link flag when
	 * placement is skipped.
	 */
	@Override
	public boolean tryPlace(World world, Random random, BoundingBox pieceBoundingBox) {
		long keyPart = key ^ (0x2c2b080fe189bc74L ^ 0x2c2b2e9dcee75d41L);
		// Read once, before any world access, so a skipped call leaves the world untouched.
		boolean skipPlacement = Flags.shouldSkipPlacement();
	
		// Dereferenced further down with no null check, in the size-gated block and again before
		// the region fills. When placement is not skipped, this north neighbor must exist or a
		// NullPointerException follows.
		Cell moatCell = settings.neighbors[Direction2.NORTH.getIndex()];
	
		// When placement is skipped nothing is built and only this cell's south opening is reported.
		if (skipPlacement) {
			// Because this return comes before every write, the caller gets false here whenever
			// the south side is unlinked, while the full path below always returns true.
			return settings.linked[Direction2.SOUTH.getIndex()];
		}
	
		{
			Cell relevant = settings;
	
			// The divisor is the XOR of two negative ints, so its sign bit clears and it is a
			// positive constant. Integer division then yields a value above zero exactly when size
			// is at least that divisor. Smaller or negative sizes skip both buildStructure calls.
			if (relevant.size / (int) ((long) -2018914143 ^ -2018914120) > 0) {
				if (assertionsDisabled) {
					throw null;
				}
				// The first call takes the north neighbor's DOWN link and the second takes this
				// cell's DOWN link. Here the first coordinate is a literal XORed with itself, so
				// it is zero. In the second call both coordinates are zero the same way.
				buildStructure(world, pieceBoundingBox, (int) ((long) 1720233386 ^ 1720233386), (int) ((long) 2114092361 ^ 2114092353), moatCell.linked[Direction2.DOWN.getIndex()]);
				buildStructure(world, pieceBoundingBox, (int) ((long) 498936905 ^ 498936905), (int) ((long) -958796950 ^ -958796950), relevant.linked[Direction2.DOWN.getIndex()]);
				if (assertionsDisabled) {
					throw null;
				}
			}
		}
	
		{
			// Each braced block scopes its own cell2, so the name can be reused for the two
			// upward-neighbor checks without clashing.
			Cell cell2 = settings.neighbors[Direction2.UP.getIndex()];
	
			// The wall fill is made only when this cell has no neighbor above it. With an upper
			// neighbor present, this region gets no fill from this method.
			if (cell2 == null) {
				if (assertionsDisabled) {
					throw null;
				}
				fillRegion(world, pieceBoundingBox, (int) ((long) 908338175 ^ 908338174), (int) ((long) 1119532683 ^ 1119532687), (int) ((long) -373176759 ^ -373176760), (int) ((long) -1064924939 ^ -1064924941), (int) ((long) -826114268 ^ -826114272), (int) ((long) 252687347 ^ 252687348), wallState);
				if (assertionsDisabled) {
					throw null;
				}
			}
		}
	
		{
			// Repeats the upward check for the north neighbor with its own six-coordinate region.
			// That fill happens before the unconditional region fills in the rest of this block.
			Cell cell2 = moatCell.neighbors[Direction2.UP.getIndex()];
	
			if (cell2 == null) {
				if (assertionsDisabled) {
					throw null;
				}
				fillRegion(world, pieceBoundingBox, (int) ((long) -1437928557 ^ -1437928558), (int) ((long) 1144415749 ^ 1144415745), (int) ((long) -621816963 ^ -621816971), (int) ((long) -688354887 ^ -688354881), (int) ((long) -768212729 ^ -768212733), (int) ((long) 516944428 ^ 516944418), wallState);
				if (assertionsDisabled) {
					throw null;
				}
			}
	
			// The final argument of every fillRegionConditional call in this block is a literal
			// XORed with itself, which is zero, so the flag is false each time. Each call also
			// passes the same state twice.
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) 302976168 ^ 302976168), (int) ((long) 1768605249 ^ 1768605250), (int) ((long) 310376232 ^ 310376232), (int) ((long) -304170353 ^ -304170353), (int) ((long) 1819068920 ^ 1819068923), (int) ((long) 1342728441 ^ 1342728438), floorState, floorState, (int) ((long) 2112607288 ^ 2112607288) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) -310396092 ^ -310396093), (int) ((long) -772205440 ^ -772205437), (int) ((long) -1629627438 ^ -1629627438), (int) ((long) 345640316 ^ 345640315), (int) ((long) -694091608 ^ -694091605), (int) ((long) 1142754587 ^ 1142754580), floorState, floorState, (int) ((long) -1021500527 ^ -1021500527) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) 220071240 ^ 220071241), (int) ((long) 2110849966 ^ 2110849965), (int) ((long) 1909632970 ^ 1909632970), (int) ((long) -1342326716 ^ -1342326717), (int) ((long) 1278409112 ^ 1278409115), (int) ((long) -1148489297 ^ -1148489297), floorState, floorState, (int) ((long) -1981830186 ^ -1981830186) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) 1406738843 ^ 1406738842), (int) ((long) -924362467 ^ -924362466), (int) ((long) -1670624301 ^ -1670624292), (int) ((long) -954504277 ^ -954504275), (int) ((long) -1466628493 ^ -1466628496), (int) ((long) 1592438879 ^ 1592438864), floorState, floorState, (int) ((long) -1417724056 ^ -1417724056) != 0);
	
			// These four calls use wallState for both state arguments. The groups before and after
			// them use floorState.
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) 1119942360 ^ 1119942360), (int) ((long) 1772181395 ^ 1772181393), (int) ((long) 1049214823 ^ 1049214823), (int) ((long) -964146184 ^ -964146184), (int) ((long) 431011186 ^ 431011184), (int) ((long) -568834178 ^ -568834191), wallState, wallState, (int) ((long) 384371110 ^ 384371110) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) 2125327503 ^ 2125327496), (int) ((long) 1978794288 ^ 1978794290), (int) ((long) 1030392422 ^ 1030392422), (int) ((long) 1714891146 ^ 1714891149), (int) ((long) 246281317 ^ 246281319), (int) ((long) 753276995 ^ 753277004), wallState, wallState, (int) ((long) 1112779326 ^ 1112779326) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) -219823491 ^ -219823492), (int) ((long) 701018240 ^ 701018242), (int) ((long) -1134995750 ^ -1134995750), (int) ((long) 1664678256 ^ 1664678263), (int) ((long) -1746801738 ^ -1746801740), (int) ((long) 1710257002 ^ 1710257002), wallState, wallState, (int) ((long) 1442744857 ^ 1442744857) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) -77375526 ^ -77375525), (int) ((long) 1743876869 ^ 1743876871), (int) ((long) -2109415467 ^ -2109415462), (int) ((long) -47708457 ^ -47708463), (int) ((long) 917189818 ^ 917189816), (int) ((long) 18541561 ^ 18541558), wallState, wallState, (int) ((long) -1553525885 ^ -1553525885) != 0);
	
			// The calls run in source order. Where a later region overlaps an earlier one inside
			// the bounding box, the later call acts on those blocks after the earlier call has.
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) -366424048 ^ -366424048), (int) ((long) -941465303 ^ -941465304), (int) ((long) 685819272 ^ 685819272), (int) ((long) -1471749880 ^ -1471749880), (int) ((long) -493780630 ^ -493780629), (int) ((long) -1144313472 ^ -1144313457), floorState, floorState, (int) ((long) 803511000 ^ 803511000) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) -1723099927 ^ -1723099922), (int) ((long) -294704990 ^ -294704989), (int) ((long) 1597404066 ^ 1597404066), (int) ((long) 1807126217 ^ 1807126222), (int) ((long) 508773768 ^ 508773769), (int) ((long) 241285271 ^ 241285272), floorState, floorState, (int) ((long) -300503711 ^ -300503711) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) -1106372506 ^ -1106372505), (int) ((long) -2006545928 ^ -2006545927), (int) ((long) 553469038 ^ 553469038), (int) ((long) -677454758 ^ -677454755), (int) ((long) 1368140193 ^ 1368140192), (int) ((long) 654525729 ^ 654525729), floorState, floorState, (int) ((long) -2039725345 ^ -2039725345) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) -1140813674 ^ -1140813673), (int) ((long) 310486637 ^ 310486636), (int) ((long) -2106654253 ^ -2106654244), (int) ((long) -699854924 ^ -699854926), (int) ((long) -285489870 ^ -285489869), (int) ((long) -1278127561 ^ -1278127560), floorState, floorState, (int) ((long) 675168918 ^ 675168918) != 0);
	
			// A group of seven floorState calls with the same flag value as the rest, false.
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) 1000245273 ^ 1000245272), (int) ((long) 1153259371 ^ 1153259370), (int) ((long) 2145066002 ^ 2145066003), (int) ((long) 1015552532 ^ 1015552533), (int) ((long) -231817013 ^ -231817014), (int) ((long) 382129465 ^ 382129467), floorState, floorState, (int) ((long) -1284642325 ^ -1284642325) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) -1166540259 ^ -1166540261), (int) ((long) 1070106984 ^ 1070106985), (int) ((long) 543308564 ^ 543308565), (int) ((long) -332949759 ^ -332949753), (int) ((long) -1066309496 ^ -1066309495), (int) ((long) 1807711425 ^ 1807711427), floorState, floorState, (int) ((long) -1558710172 ^ -1558710172) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) 1662334192 ^ 1662334193), (int) ((long) 526163744 ^ 526163747), (int) ((long) -1377768988 ^ -1377768987), (int) ((long) -2074667381 ^ -2074667382), (int) ((long) 1620409929 ^ 1620409930), (int) ((long) 1478050748 ^ 1478050750), floorState, floorState, (int) ((long) -829063064 ^ -829063064) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) 2063527565 ^ 2063527563), (int) ((long) 1865033059 ^ 1865033056), (int) ((long) -1944602150 ^ -1944602149), (int) ((long) -1251754478 ^ -1251754476), (int) ((long) 486784607 ^ 486784604), (int) ((long) 923346868 ^ 923346870), floorState, floorState, (int) ((long) 1274133139 ^ 1274133139) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) 1782854004 ^ 1782854005), (int) ((long) 854759524 ^ 854759525), (int) ((long) 862693613 ^ 862693600), (int) ((long) -317548101 ^ -317548102), (int) ((long) -1581003145 ^ -1581003146), (int) ((long) 1975890907 ^ 1975890901), floorState, floorState, (int) ((long) 1105975718 ^ 1105975718) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) -716571948 ^ -716571950), (int) ((long) 1868582766 ^ 1868582767), (int) ((long) -1535112423 ^ -1535112428), (int) ((long) 1474548598 ^ 1474548592), (int) ((long) 687502083 ^ 687502082), (int) ((long) 156569532 ^ 156569522), floorState, floorState, (int) ((long) 432939324 ^ 432939324) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) 390466751 ^ 390466750), (int) ((long) -973841871 ^ -973841870), (int) ((long) -1924264532 ^ -1924264543), (int) ((long) 919070974 ^ 919070975), (int) ((long) 1572922264 ^ 1572922267), (int) ((long) -1840080853 ^ -1840080859), floorState, floorState, (int) ((long) -1383211144 ^ -1383211144) != 0);
	
			// Four more floorState regions follow, each passing false as the last argument.
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) 118505895 ^ 118505889), (int) ((long) -1518171763 ^ -1518171762), (int) ((long) 48369647 ^ 48369634), (int) ((long) -2125315676 ^ -2125315678), (int) ((long) 1531620006 ^ 1531620005), (int) ((long) 1549177359 ^ 1549177345), floorState, floorState, (int) ((long) -500788459 ^ -500788459) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) -532957605 ^ -532957607), (int) ((long) -311376113 ^ -311376114), (int) ((long) -1905552684 ^ -1905552686), (int) ((long) -1909825806 ^ -1909825808), (int) ((long) -1066315671 ^ -1066315670), (int) ((long) -211218307 ^ -211218309), floorState, floorState, (int) ((long) -1489009314 ^ -1489009314) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) -41980851 ^ -41980856), (int) ((long) -803599217 ^ -803599218), (int) ((long) -326477997 ^ -326477995), (int) ((long) 992181099 ^ 992181102), (int) ((long) 547996652 ^ 547996655), (int) ((long) 726898529 ^ 726898535), floorState, floorState, (int) ((long) 2063228135 ^ 2063228135) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) 1887662113 ^ 1887662115), (int) ((long) 960172533 ^ 960172532), (int) ((long) -2007256304 ^ -2007256295), (int) ((long) -1584553396 ^ -1584553394), (int) ((long) 1932670936 ^ 1932670939), (int) ((long) 454912074 ^ 454912067), floorState, floorState, (int) ((long) -508846622 ^ -508846622) != 0);
	
			// The last five region fills use floorState as well, and they finish before any
			// fillColumn call.
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) -957039464 ^ -957039459), (int) ((long) 1270979312 ^ 1270979313), (int) ((long) 78339224 ^ 78339217), (int) ((long) 921740520 ^ 921740525), (int) ((long) -1601724025 ^ -1601724028), (int) ((long) -484265806 ^ -484265797), floorState, floorState, (int) ((long) -290291109 ^ -290291109) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) 448496022 ^ 448496021), (int) ((long) 465802288 ^ 465802290), (int) ((long) -1272243219 ^ -1272243221), (int) ((long) -821697377 ^ -821697381), (int) ((long) 572353082 ^ 572353080), (int) ((long) 1416554556 ^ 1416554554), floorState, floorState, (int) ((long) 806283331 ^ 806283331) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) -549129124 ^ -549129121), (int) ((long) 107751710 ^ 107751708), (int) ((long) 1927118852 ^ 1927118861), (int) ((long) 1292666323 ^ 1292666327), (int) ((long) -279937538 ^ -279937540), (int) ((long) -2105296970 ^ -2105296961), floorState, floorState, (int) ((long) 89262710 ^ 89262710) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) 1001222223 ^ 1001222221), (int) ((long) -2075556953 ^ -2075556955), (int) ((long) 1534134478 ^ 1534134473), (int) ((long) 1271480288 ^ 1271480290), (int) ((long) 1808786518 ^ 1808786516), (int) ((long) -749012708 ^ -749012716), floorState, floorState, (int) ((long) 1007585279 ^ 1007585279) != 0);
			fillRegionConditional(world, pieceBoundingBox, (int) ((long) -1169881281 ^ -1169881286), (int) ((long) 1902761870 ^ 1902761868), (int) ((long) -1857646301 ^ -1857646300), (int) ((long) 1539410821 ^ 1539410816), (int) ((long) -87420547 ^ -87420545), (int) ((long) 936659630 ^ 936659622), floorState, floorState, (int) ((long) -1300764630 ^ -1300764630) != 0);
	
			// fillColumn takes the state before its three ints and the box last, the reverse of
			// the region helpers. The first four calls place airState and the next four place
			// floorState. All eight run after every region fill above.
			fillColumn(world, airState, (int) ((long) 64627972 ^ 64627974), (int) ((long) -913513321 ^ -913513323), (int) ((long) 525388259 ^ 525388262), pieceBoundingBox);
			fillColumn(world, airState, (int) ((long) 1013450681 ^ 1013450684), (int) ((long) 341005843 ^ 341005841), (int) ((long) -1154584169 ^ -1154584174), pieceBoundingBox);
			fillColumn(world, airState, (int) ((long) 372395241 ^ 372395243), (int) ((long) 677024066 ^ 677024064), (int) ((long) 1131359352 ^ 1131359346), pieceBoundingBox);
			fillColumn(world, airState, (int) ((long) 2107902849 ^ 2107902852), (int) ((long) 1381704654 ^ 1381704652), (int) ((long) -1387519141 ^ -1387519151), pieceBoundingBox);
			// The floor columns run after the air columns. Where a floor column shares a position
			// with an air column, the floor call acts last.
			fillColumn(world, floorState, (int) ((long) -800726926 ^ -800726928), (int) ((long) -1998467476 ^ -1998467473), (int) ((long) 1035464834 ^ 1035464839), pieceBoundingBox);
			fillColumn(world, floorState, (int) ((long) -422232065 ^ -422232070), (int) ((long) 1640795381 ^ 1640795382), (int) ((long) 346501270 ^ 346501267), pieceBoundingBox);
			fillColumn(world, floorState, (int) ((long) -763227420 ^ -763227418), (int) ((long) 685686641 ^ 685686642), (int) ((long) 25289213 ^ 25289207), pieceBoundingBox);
			fillColumn(world, floorState, (int) ((long) -304335582 ^ -304335577), (int) ((long) -155668501 ^ -155668504), (int) ((long) 801412454 ^ 801412460), pieceBoundingBox);
		}
	
		// The opening checks read this cell's SOUTH, EAST and WEST links first, then the north
		// neighbor's NORTH, WEST and EAST links. Each carve runs after all fills and columns, so
		// no later write in this method covers it.
		if (settings.linked[Direction2.SOUTH.getIndex()]) {
			if (assertionsDisabled) {
				throw null;
			}
			// The final boolean here is a literal XORed with itself compared to zero, so it is
			// false. The same holds for all six carveOpening calls.
			carveOpening(world, pieceBoundingBox, (int) ((long) -1826262047 ^ -1826262046), (int) ((long) 1046722987 ^ 1046722986), (int) ((long) -786908226 ^ -786908226), (int) ((long) 75390930 ^ 75390934), (int) ((long) -2033612792 ^ -2033612790), (int) ((long) 1672137004 ^ 1672137004), (int) ((long) 836970798 ^ 836970798) != 0);
			if (assertionsDisabled) {
				throw null;
			}
		}
	
		// Same flow for the east link, with its own six coordinates and the same false flag.
		if (settings.linked[Direction2.EAST.getIndex()]) {
			if (assertionsDisabled) {
				throw null;
			}
			carveOpening(world, pieceBoundingBox, (int) ((long) 1097952681 ^ 1097952686), (int) ((long) 1715928470 ^ 1715928471), (int) ((long) 1333948549 ^ 1333948550), (int) ((long) 2114544169 ^ 2114544174), (int) ((long) 1457650820 ^ 1457650822), (int) ((long) 1323523079 ^ 1323523075), (int) ((long) -9776709 ^ -9776709) != 0);
			if (assertionsDisabled) {
				throw null;
			}
		}
	
		// Same flow for the west link. Two of its coordinates are a literal XORed with itself, so
		// they are zero.
		if (settings.linked[Direction2.WEST.getIndex()]) {
			if (assertionsDisabled) {
				throw null;
			}
			carveOpening(world, pieceBoundingBox, (int) ((long) -1920977798 ^ -1920977798), (int) ((long) -1418640240 ^ -1418640239), (int) ((long) 105230268 ^ 105230271), (int) ((long) 1410341534 ^ 1410341534), (int) ((long) -1768869338 ^ -1768869340), (int) ((long) 943058634 ^ 943058638), (int) ((long) -828813268 ^ -828813268) != 0);
			if (assertionsDisabled) {
				throw null;
			}
		}
	
		// From here on the links come from moatCell rather than settings. This piece therefore
		// also carves openings for the north neighbor's NORTH, WEST and EAST links.
		if (moatCell.linked[Direction2.NORTH.getIndex()]) {
			if (assertionsDisabled) {
				throw null;
			}
			carveOpening(world, pieceBoundingBox, (int) ((long) -54189438 ^ -54189439), (int) ((long) -1110383733 ^ -1110383734), (int) ((long) -173206331 ^ -173206326), (int) ((long) -609112210 ^ -609112214), (int) ((long) 908830438 ^ 908830436), (int) ((long) -1245965432 ^ -1245965433), (int) ((long) 1338080266 ^ 1338080266) != 0);
			if (assertionsDisabled) {
				throw null;
			}
		}
	
		// The west link of the north neighbor. The first coordinate is a literal XORed with
		// itself, so it is zero, like the first coordinate of this cell's west opening.
		if (moatCell.linked[Direction2.WEST.getIndex()]) {
			if (assertionsDisabled) {
				throw null;
			}
			carveOpening(world, pieceBoundingBox, (int) ((long) 72928639 ^ 72928639), (int) ((long) -431952976 ^ -431952975), (int) ((long) 2039018185 ^ 2039018178), (int) ((long) -1430194126 ^ -1430194126), (int) ((long) -82265981 ^ -82265983), (int) ((long) 382533364 ^ 382533368), (int) ((long) 645932726 ^ 645932726) != 0);
			if (assertionsDisabled) {
				throw null;
			}
		}
	
		// The last check uses the north neighbor's east link. After it runs, the method has no
		// further writes.
		if (moatCell.linked[Direction2.EAST.getIndex()]) {
			if (assertionsDisabled) {
				throw null;
			}
			carveOpening(world, pieceBoundingBox, (int) ((long) -43529608 ^ -43529601), (int) ((long) -1548320318 ^ -1548320317), (int) ((long) -1446669861 ^ -1446669872), (int) ((long) 174414689 ^ 174414694), (int) ((long) -890233065 ^ -890233067), (int) ((long) -938250078 ^ -938250066), (int) ((long) -616293981 ^ -616293981) != 0);
			if (assertionsDisabled) {
				throw null;
			}
		}
	
		// The two literals differ, so their XOR is nonzero and the comparison is true. Every path
		// that reaches this line returns true.
		return (int) ((long) -803327789 ^ -803327790) != 0;
	}

	/**
	 * Takes no side, cell or random and makes no explicit super call, so the superclass's
	 * no-argument constructor runs and no settings are passed in.
	 */
	public RuleEvaluator() {
	}
}
