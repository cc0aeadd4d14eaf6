package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class Stairway extends GeneratedPiece2 {
  public static boolean checksDisabled;
  /**
   * Computed once at class load from this class's own lookup; the per-call keys derived from it in
   * tryPlace and create are not read afterwards.
   */
  private static final long lookupKey = KeyDecoder.forClass(0x70e38e5a071521ffL ^ 0xb03451027bd236b5L,
      0xefd02690e65b5c7L ^ 0x7d21c0c8ef1a0628L, MethodHandles.lookup().lookupClass())
      .decode(0x6a1c922d6c651f6L ^ 0x6a1a63c6bd65a1eL);

  public Stairway() {
    super();
  }

  @Override
  protected int transformValue(int i, int i1) {
    // Ignores both arguments and always returns 2.
    return (int)((long)1552867392 ^ 1552867394l);
  }

  @Override
  public boolean tryPlace(World world, Random random, BoundingBox bounds) {
    long context = lookupKey ^ (0x8dc5d39b681f281eL ^ 0x8dc5fe7f27f594abl);
    boolean halted = false;
    if(Flags.isHalted()) halted=!halted;

    int i = this.slot;
    if (!halted) {
      if (i < 0) {
        if(checksDisabled)throw null;
        // A negative slot means the ground level is not known yet. It is looked up once, and the
        // box is then shifted so that later calls skip this step.
        this.slot = countAvailable(world, bounds);
        if(checksDisabled)throw null;
        // If no ground level is found, this reports success without building anything. slot stays
        // negative, so the next call looks it up again.
        if (this.slot < 0) {
          if(checksDisabled)throw null;
          return (int)((long)-408659570 ^ -408659569l) != 0;
        }
        // Moves the box vertically so its top lands 11 above the ground level (slot - maxY + 12 -
        // 1). For example, slot 64 and maxY 70 give a shift of +5, so maxY becomes 75.
        this.bounds.offset((int)((long)-279138106 ^ -279138106l), this.slot - this.bounds.maxY + (int)((long)1743803100 ^ 1743803088l) - (int)((long)30029864 ^ 30029865l), (int)((long)-1264815943 ^ -1264815943l));
      }
      // The first two fills write air so the interior is cleared before the walls are laid.
      // Reordering them would let the air fills erase wall blocks.
      this.fillShellWithEdges(world, bounds, (int)((long)580351799 ^ 580351798l), (int)((long)1367079896 ^ 1367079897l), (int)((long)364188754 ^ 364188755l), (int)((long)-846294526 ^ -846294527l), (int)((long)-1065499726 ^ -1065499727l), (int)((long)488851038 ^ 488851033l), Blocks.air.defaultState(), Blocks.air.defaultState(), (int)((long)144662608 ^ 144662608l) != 0);
      this.fillShellWithEdges(world, bounds, (int)((long)1847138645 ^ 1847138644l), (int)((long)-170974672 ^ -170974667l), (int)((long)1650624973 ^ 1650624972l), (int)((long)-1836205407 ^ -1836205406l), (int)((long)-1328917422 ^ -1328917413l), (int)((long)-1837028590 ^ -1837028591l), Blocks.air.defaultState(), Blocks.air.defaultState(), (int)((long)704084558 ^ 704084558l) != 0);
      this.fillShellWithEdges(world, bounds, (int)((long)817233171 ^ 817233170l), (int)((long)-364043761 ^ -364043761l), (int)((long)1883227153 ^ 1883227153l), (int)((long)1976925904 ^ 1976925907l), (int)((long)-2086985936 ^ -2086985936l), (int)((long)-1994481758 ^ -1994481750l), Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), (int)((long)2042043836 ^ 2042043836l) != 0);
      this.fillShellWithEdges(world, bounds, (int)((long)-1522367397 ^ -1522367398l), (int)((long)-1360746130 ^ -1360746129l), (int)((long)1463774389 ^ 1463774389l), (int)((long)779576799 ^ 779576796l), (int)((long)839690897 ^ 839690907l), (int)((long)218859512 ^ 218859512l), Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), (int)((long)1463175521 ^ 1463175521l) != 0);
      this.fillShellWithEdges(world, bounds, (int)((long)-1547808144 ^ -1547808144l), (int)((long)-1949296954 ^ -1949296953l), (int)((long)-1927476799 ^ -1927476800l), (int)((long)-364709284 ^ -364709284l), (int)((long)2109082322 ^ 2109082328l), (int)((long)-1432404714 ^ -1432404715l), Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), (int)((long)2023840465 ^ 2023840465l) != 0);
      this.fillShellWithEdges(world, bounds, (int)((long)1643647135 ^ 1643647131l), (int)((long)385146701 ^ 385146700l), (int)((long)294633423 ^ 294633422l), (int)((long)-507171435 ^ -507171439l), (int)((long)200742060 ^ 200742054l), (int)((long)2071737006 ^ 2071737005l), Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), (int)((long)1235792440 ^ 1235792440l) != 0);
      this.fillShellWithEdges(world, bounds, (int)((long)1409308508 ^ 1409308508l), (int)((long)-744946334 ^ -744946334l), (int)((long)321238546 ^ 321238550l), (int)((long)-1978892213 ^ -1978892213l), (int)((long)1230256419 ^ 1230256423l), (int)((long)221115937 ^ 221115942l), Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), (int)((long)-1543026921 ^ -1543026921l) != 0);
      this.fillShellWithEdges(world, bounds, (int)((long)13240106 ^ 13240110l), (int)((long)1664571643 ^ 1664571643l), (int)((long)52036001 ^ 52036005l), (int)((long)1757365449 ^ 1757365453l), (int)((long)-281364545 ^ -281364549l), (int)((long)2043503892 ^ 2043503891l), Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), (int)((long)1229425271 ^ 1229425271l) != 0);
      this.fillShellWithEdges(world, bounds, (int)((long)-654266477 ^ -654266478l), (int)((long)-1739915067 ^ -1739915068l), (int)((long)-1668056698 ^ -1668056690l), (int)((long)1720248756 ^ 1720248759l), (int)((long)-1915336254 ^ -1915336250l), (int)((long)1118020213 ^ 1118020221l), Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), (int)((long)1952914196 ^ 1952914196l) != 0);
      this.fillShellWithEdges(world, bounds, (int)((long)-718669992 ^ -718669991l), (int)((long)-493377131 ^ -493377136l), (int)((long)-323774393 ^ -323774397l), (int)((long)2075819009 ^ 2075819010l), (int)((long)-1515239275 ^ -1515239265l), (int)((long)157591174 ^ 157591170l), Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), (int)((long)1516411090 ^ 1516411090l) != 0);
      this.fillShellWithEdges(world, bounds, (int)((long)1506638263 ^ 1506638262l), (int)((long)-605899981 ^ -605899978l), (int)((long)872818544 ^ 872818549l), (int)((long)-1575547953 ^ -1575547956l), (int)((long)-816483233 ^ -816483238l), (int)((long)-238704448 ^ -238704441l), Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), (int)((long)-1152724169 ^ -1152724169l) != 0);
      this.fillShellWithEdges(world, bounds, (int)((long)402120509 ^ 402120509l), (int)((long)-24250391 ^ -24250400l), (int)((long)386436203 ^ 386436203l), (int)((long)2041840515 ^ 2041840519l), (int)((long)-1232617708 ^ -1232617699l), (int)((long)-1687530844 ^ -1687530848l), Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), (int)((long)-1248646590 ^ -1248646590l) != 0);
      this.fillShellWithEdges(world, bounds, (int)((long)632922529 ^ 632922529l), (int)((long)2073720638 ^ 2073720634l), (int)((long)-1671559629 ^ -1671559629l), (int)((long)-1360284941 ^ -1360284937l), (int)((long)1301023278 ^ 1301023274l), (int)((long)-544007349 ^ -544007345l), Blocks.wallBlock.defaultState(), Blocks.wallBlock.defaultState(), (int)((long)1701812104 ^ 1701812104l) != 0);
      // Single wall blocks placed after the shell fills, so they overwrite whatever the fills left
      // at those spots.
      this.placeBlock(world, Blocks.wallBlock.defaultState(), (int)((long)6063521 ^ 6063521l), (int)((long)1411029817 ^ 1411029810l), (int)((long)1673235223 ^ 1673235221l), bounds);
      this.placeBlock(world, Blocks.wallBlock.defaultState(), (int)((long)-671429265 ^ -671429269l), (int)((long)-2015878771 ^ -2015878778l), (int)((long)-1948506204 ^ -1948506202l), bounds);
      this.placeBlock(world, Blocks.wallBlock.defaultState(), (int)((long)100906010 ^ 100906008l), (int)((long)-1012054547 ^ -1012054554l), (int)((long)1665743173 ^ 1665743173l), bounds);
      this.placeBlock(world, Blocks.wallBlock.defaultState(), (int)((long)901780202 ^ 901780200l), (int)((long)-1476834832 ^ -1476834821l), (int)((long)-154585086 ^ -154585082l), bounds);
      this.placeBlock(world, Blocks.wallBlock.defaultState(), (int)((long)816292896 ^ 816292897l), (int)((long)1653898001 ^ 1653898000l), (int)((long)1416724557 ^ 1416724555l), bounds);
      this.placeBlock(world, Blocks.wallBlock.defaultState(), (int)((long)-1359203058 ^ -1359203057l), (int)((long)-833623547 ^ -833623548l), (int)((long)1112741891 ^ 1112741892l), bounds);
      this.placeBlock(world, Blocks.wallBlock.defaultState(), (int)((long)1129980904 ^ 1129980906l), (int)((long)-1633450631 ^ -1633450632l), (int)((long)1377865165 ^ 1377865162l), bounds);
      this.placeBlock(world, Blocks.wallBlock.defaultState(), (int)((long)-1203318076 ^ -1203318073l), (int)((long)-4014408 ^ -4014407l), (int)((long)-2067283576 ^ -2067283570l), bounds);
      this.placeBlock(world, Blocks.wallBlock.defaultState(), (int)((long)739803751 ^ 739803748l), (int)((long)-613811852 ^ -613811851l), (int)((long)19248864 ^ 19248871l), bounds);
      // Stair orientation comes from getMetaWithOffset, so it follows this piece's orientation
      // rather than a fixed direction.
      this.placeBlock(world, Blocks.stairBlock.stateFromMeta(this.getMetaWithOffset(Blocks.stairBlock, (int)((long)-1754957738 ^ -1754957739l))), (int)((long)1745865494 ^ 1745865495l), (int)((long)-1848485447 ^ -1848485448l), (int)((long)-726821111 ^ -726821108l), bounds);
      this.placeBlock(world, Blocks.stairBlock.stateFromMeta(this.getMetaWithOffset(Blocks.stairBlock, (int)((long)1960125648 ^ 1960125651l))), (int)((long)-1288872755 ^ -1288872753l), (int)((long)-57829415 ^ -57829416l), (int)((long)33568767 ^ 33568761l), bounds);
      this.placeBlock(world, Blocks.stairBlock.stateFromMeta(this.getMetaWithOffset(Blocks.stairBlock, (int)((long)864810516 ^ 864810519l))), (int)((long)1676290849 ^ 1676290850l), (int)((long)-49260767 ^ -49260768l), (int)((long)-488030059 ^ -488030064l), bounds);
      this.placeBlock(world, Blocks.stairBlock.stateFromMeta(this.getMetaWithOffset(Blocks.stairBlock, (int)((long)510248419 ^ 510248418l))), (int)((long)951612830 ^ 951612831l), (int)((long)445172051 ^ 445172049l), (int)((long)-2146255555 ^ -2146255558l), bounds);
      this.placeBlock(world, Blocks.stairBlock.stateFromMeta(this.getMetaWithOffset(Blocks.stairBlock, (int)((long)-1746386007 ^ -1746386007l))), (int)((long)460685776 ^ 460685779l), (int)((long)-74486406 ^ -74486408l), (int)((long)1767415938 ^ 1767415941l), bounds);
      // Pane blocks are set after the walls, replacing wall blocks at those positions.
      this.placeBlock(world, Blocks.paneBlock.defaultState(), (int)((long)-17249641 ^ -17249641l), (int)((long)1941138009 ^ 1941138011l), (int)((long)-428756508 ^ -428756506l), bounds);
      this.placeBlock(world, Blocks.paneBlock.defaultState(), (int)((long)-1948370427 ^ -1948370427l), (int)((long)678110696 ^ 678110699l), (int)((long)-1153647715 ^ -1153647713l), bounds);
      this.placeBlock(world, Blocks.paneBlock.defaultState(), (int)((long)-1350012500 ^ -1350012504l), (int)((long)1966898892 ^ 1966898894l), (int)((long)1537645646 ^ 1537645644l), bounds);
      this.placeBlock(world, Blocks.paneBlock.defaultState(), (int)((long)536324647 ^ 536324643l), (int)((long)1735365543 ^ 1735365540l), (int)((long)-181512946 ^ -181512948l), bounds);
      this.placeBlock(world, Blocks.paneBlock.defaultState(), (int)((long)28052497 ^ 28052497l), (int)((long)219732871 ^ 219732865l), (int)((long)848089490 ^ 848089488l), bounds);
      this.placeBlock(world, Blocks.paneBlock.defaultState(), (int)((long)1512498635 ^ 1512498635l), (int)((long)-2041267312 ^ -2041267305l), (int)((long)1021710703 ^ 1021710701l), bounds);
      this.placeBlock(world, Blocks.paneBlock.defaultState(), (int)((long)-1685323419 ^ -1685323423l), (int)((long)-1779557141 ^ -1779557139l), (int)((long)-2034429647 ^ -2034429645l), bounds);
      this.placeBlock(world, Blocks.paneBlock.defaultState(), (int)((long)-2069369824 ^ -2069369820l), (int)((long)1185823183 ^ 1185823176l), (int)((long)1959559746 ^ 1959559744l), bounds);
      this.placeBlock(world, Blocks.paneBlock.defaultState(), (int)((long)-1158517377 ^ -1158517379l), (int)((long)225458451 ^ 225458453l), (int)((long)976264832 ^ 976264832l), bounds);
      this.placeBlock(world, Blocks.paneBlock.defaultState(), (int)((long)-2039180048 ^ -2039180046l), (int)((long)10427115 ^ 10427116l), (int)((long)-728926680 ^ -728926680l), bounds);
      this.placeBlock(world, Blocks.paneBlock.defaultState(), (int)((long)-1696615303 ^ -1696615301l), (int)((long)318512719 ^ 318512713l), (int)((long)-2093268146 ^ -2093268150l), bounds);
      this.placeBlock(world, Blocks.paneBlock.defaultState(), (int)((long)1080851564 ^ 1080851566l), (int)((long)-846534918 ^ -846534915l), (int)((long)226181273 ^ 226181277l), bounds);
      this.placeBlock(world, Blocks.paneBlock.defaultState(), (int)((long)-1420635553 ^ -1420635553l), (int)((long)-444467469 ^ -444467472l), (int)((long)1029431538 ^ 1029431540l), bounds);
      this.placeBlock(world, Blocks.paneBlock.defaultState(), (int)((long)457316303 ^ 457316299l), (int)((long)-187134077 ^ -187134080l), (int)((long)1781012140 ^ 1781012138l), bounds);
      this.placeBlock(world, Blocks.paneBlock.defaultState(), (int)((long)-457645347 ^ -457645345l), (int)((long)-282817910 ^ -282817911l), (int)((long)1890550965 ^ 1890550973l), bounds);
      // The four wall-mounted blocks face right, left, reverse and straight along orientation,
      // each relative to the piece.
      this.placeBlock(world, Blocks.wallMountedBlock.defaultState().withValue(WireBlock3.SIDE_PROPERTY, this.orientation.turnRight()), (int)((long)-1194536012 ^ -1194536010l), (int)((long)-1073615198 ^ -1073615194l), (int)((long)-192391981 ^ -192391980l), bounds);
      this.placeBlock(world, Blocks.wallMountedBlock.defaultState().withValue(WireBlock3.SIDE_PROPERTY, this.orientation.turnLeft()), (int)((long)-1149681053 ^ -1149681054l), (int)((long)-1015895317 ^ -1015895313l), (int)((long)1745196427 ^ 1745196429l), bounds);
      this.placeBlock(world, Blocks.wallMountedBlock.defaultState().withValue(WireBlock3.SIDE_PROPERTY, this.orientation.reverse()), (int)((long)1778804122 ^ 1778804121l), (int)((long)-386251071 ^ -386251067l), (int)((long)-1442822430 ^ -1442822428l), bounds);
      this.placeBlock(world, Blocks.wallMountedBlock.defaultState().withValue(WireBlock3.SIDE_PROPERTY, this.orientation), (int)((long)-704378655 ^ -704378653l), (int)((long)1977006609 ^ 1977006613l), (int)((long)-1667180868 ^ -1667180871l), bounds);
      // i is reused here: before this line it holds the old slot, after it the ladder metadata
      // used in the loop below.
      i = this.getMetaWithOffset(Blocks.ladderBlock, (int)((long)1061943831 ^ 1061943827l));
    }

    // Ladder column at x 3, z 3, running from y 1 through 9 inclusive.
    int i1 = (int)((long)-1796937885 ^ -1796937886l);
    while (i1 <= (int)((long)-1329070753 ^ -1329070762l)) {
      if(checksDisabled)throw null;
      this.placeBlock(world, Blocks.ladderBlock.stateFromMeta(i), (int)((long)-821856661 ^ -821856664l), i1, (int)((long)1890612462 ^ 1890612461l), bounds);
      i1++;
    }

    // Clears (2,1,0) and (2,2,0) before fillRow places at (2,1,0). The facing for fillRow is
    // derived from the door metadata.
    this.placeBlock(world, Blocks.air.defaultState(), (int)((long)1890284554 ^ 1890284552l), (int)((long)-1388670569 ^ -1388670570l), (int)((long)921605199 ^ 921605199l), bounds);
    this.placeBlock(world, Blocks.air.defaultState(), (int)((long)-780926117 ^ -780926119l), (int)((long)2120142373 ^ 2120142375l), (int)((long)-1031904458 ^ -1031904458l), bounds);
    this.fillRow(world, bounds, random, (int)((long)-988281342 ^ -988281344l), (int)((long)748901213 ^ 748901212l), (int)((long)-1915930836 ^ -1915930836l), Direction2.fromIndex(this.getMetaWithOffset(Blocks.doorBlock, (int)((long)591035707 ^ 591035706l))));
    if (!halted) {
      if(checksDisabled)throw null;
      // Checks (2,0,-1), one block outside the front face, and the block under it at (2,-1,-1). A
      // stair is placed at (2,0,-1) only when the first is EMPTY and the second is not.
      if(this.getBlockAt(world, (int)((long)516622715 ^ 516622713l), (int)((long)98638010 ^ 98638010l), (int)((long)947869816 ^ -947869817l), bounds).getType().getMaterial() == BlockState2.STATE_17 && this.getBlockAt(world, (int)((long)-1619071947 ^ -1619071945l), (int)((long)-59612455 ^ 59612454l), (int)((long)1030022467 ^ -1030022468l), bounds).getType().getMaterial() != BlockState2.STATE_17) {
        if(checksDisabled)throw  null;
        this.placeBlock(world, Blocks.stairBlock.stateFromMeta(this.getMetaWithOffset(Blocks.stairBlock, (int)((long)1365340642 ^ 1365340641l))), (int)((long)-1025138685 ^ -1025138687l), (int)((long)-1644591919 ^ -1644591919l), (int)((long)-1597412725 ^ 1597412724l), bounds);
      }
      // Restarts the row counter at z 0 for the foundation pass.
      i1 = (int)((long)435939390 ^ 435939390l);
    }

    while (true) {
      // Rows run for z 0 through 8, matching the 9-deep box. Occupants are added only once every
      // row is done, and then the method reports success.
      if (!halted && i1 >= (int)((long)-357311599 ^ -357311592l)) {
        this.fillRow(world, bounds, (int)((long)-971390198 ^ -971390200l), (int)((long)1124962911 ^ 1124962910l), (int)((long)-527685313 ^ -527685315l), (int)((long)1842055971 ^ 1842055970l));
        return (int)((long)-804661562 ^ -804661561l) != 0;
      }
      if(checksDisabled)throw null;
      // For each x from 0 through 4 in the current row, fillColumnUp runs first, then fillColumn
      // writes wallBlock at the same x and z.
      for (int i3 = (int)((long)-314871435 ^ -314871435l); i3 < (int)((long)-95351327 ^ -95351324l); i3++) {
        this.fillColumnUp(world, i3, (int)((long)-778453320 ^ -778453324l), i1, bounds);
        this.fillColumn(world, Blocks.wallBlock.defaultState(), i3, (int)((long)-626017500 ^ 626017499l), i1, bounds);
      }
      // the halted path never finishes after its first row
      if (halted) {
        for (;;) {
        }
      }
      i1++;
    }
  }

  /**
   * Only orientation and bounds are set here. random is accepted but not stored.
   */
  public Stairway(StructureStart start, int i1, Random random, BoundingBox boundingbox, Direction2 side) {
    super(start, i1);
    this.orientation = side;
    this.bounds = boundingbox;
  }

  /**
   * Builds a box 5 wide, 12 tall and 9 deep from corner (i, j, k), turned by side. These sizes
   * match the x 0..4 and z 0..8 loops in tryPlace.
   */
  public static Stairway create(StructureStart start, List list, Random random, int i, int j, int k, Direction2 side, int i1) {
    long constKey = lookupKey ^ (0xcec1c16fddef0e68L ^ 0xcec1f30b9b6d69bcl);
    BoundingBox boundingbox = BoundingBox.fromRotation(i, j, k, (int)((long)1749191825 ^ 1749191825l), (int)((long)1467353673 ^ 1467353673l), (int)((long)-1075280371 ^ -1075280371l), (int)((long)275882683 ^ 275882686l), (int)((long)-1764538653 ^ -1764538641l), (int)((long)-569121183 ^ -569121176l), side);
    // Returns null unless isExhausted accepts the box and distribute returns null for it; only
    // then is a piece created.
    if (!isExhausted(boundingbox) || ShapeFeature.distribute(list, boundingbox) != null) return null;
    if(checksDisabled)throw null;
    return new Stairway(start, i1, random, boundingbox, side);
  }

}
