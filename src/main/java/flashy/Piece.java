/*
 * Builds one room-shaped structure piece out of nether brick and air. create computes a rotated
 * box beside a given side and rejects it if isInside fails or any listed piece already intersects
 * it; otherwise it wraps the box in a new Piece. The protected random constructor instead picks
 * its own orientation and a fixed box. tryPlace writes the blocks, passing the caller's box to
 * every fill and placeBlock call, and distribute asks the start piece, cast to SlotRegistry, to
 * attach neighbours. The constructor's switch maps orientations to cases through a table that
 * buildOrdinalMap builds lazily and caches.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

/**
 * A RoomGenerator whose orientation and bounds are set by its constructors and whose layout is
 * fixed in tryPlace.
 */
public class Piece extends RoomGenerator {

   /**
    * Computed once during class initialization by a KeyDeriver bound to this exact class through
    * MethodHandles.lookup().lookupClass().
    */
   private static final long seedKey = KeyDeriver.forClass(0x5e124af96c32190fL ^ 0xf8a6d535c4679e7cL,
         0xeb7b2f23c6129c68L ^ 0xd9c2390d7fcb5b87L, MethodHandles.lookup().lookupClass())
         .derive(0x4d6810d4dc626477L ^ 0x4d6855532a60e9a5L);

   /**
    * Runs only the superclass no-arg constructor; orientation and bounds are not assigned here.
    */
   public Piece() {}

   protected Piece(Random random, int x, int z) {
      // The argument XORs a number with itself, so the superclass receives 0.
      super(1674954675 ^ 1674954675);
      long seed = seedKey ^ (0xa10d8f7a49e914b0L ^ 0xa10d8fa4a38c8ba6L);
      // The orientation comes from the caller's Random, so the same seed gives the same choice.
      this.orientation = Direction2.Plane.ALL.random(random);
      // buildOrdinalMap sends NORTH to 3 and SOUTH to 4, so only those two take the first branch;
      // every other orientation falls to default.
      switch(buildOrdinalMap()[this.orientation.ordinal()]) {
      case 3:
      case 4:
         // Evaluated, the extents are x to x+18 (19 minus 1), y 64 to 73, and z to z+18; the
         // default branch's constants give the same numbers.
         this.bounds = new BoundingBox(x, 908212014 ^ 908212078, z,
               x + (420028074 ^ 420028089) - (-662177020 ^ -662177019),
               -1235819983 ^ -1235819912,
               z + (785392205 ^ 785392222) - (-1904899456 ^ -1904899455));
         if (disabledFlag)throw null;
         break;
      default:
         this.bounds = new BoundingBox(x, -749306993 ^ -749306929, z,
               x + (-925030253 ^ -925030272) - (1902819681 ^ 1902819680),
               -371650898 ^ -371650841,
               z + (-748711225 ^ -748711212) - (-1915345158 ^ -1915345157));
      }

   }

   /**
    * Returns null when the candidate box cannot be used, so callers must handle a null piece.
    */
   public static Piece create(List pieces, Random random, int x, int y, int z, Direction2 side, int depth) {
      long seed = seedKey ^ (0xa7925b1e10744bd7L ^ 0xa79238198f338a0bL);
      // The six XOR pairs evaluate to -8, -3, 0, 19, 10 and 19; the result depends on side, so the
      // same inputs give a different box for each direction.
      BoundingBox box = BoundingBox.fromRotation(x, y, z,
            -178964286 ^ 178964282, -527558270 ^ 527558271,
            301175469 ^ 301175469, 90978054 ^ 90978069,
            -1658126504 ^ -1658126510, -1561235059 ^ -1561235042, side);
      // Both tests must pass: isInside on the box, and findIntersecting returning null, meaning no
      // piece already in the list overlaps it.
      boolean escapePoint=isInside(box)&&ShapeFeature.findIntersecting(pieces, box) == null;
      if (escapePoint) {
         if (disabledFlag)throw null;
         // The new piece keeps the caller's depth and side, and uses the already checked box
         // rather than computing one of its own.
         Piece piece = new Piece(depth, random, box, side);
         if (disabledFlag)throw null;
         return piece;
      }else return null;
   }

   @Override
   public boolean tryPlace(World world, Random random, BoundingBox box) {
      long seed = seedKey ^ (0x2d0d2868f38c7b34L ^ 0x2d0d307252dbae54L);
      // Every fill here ends with an XOR of a number with itself compared against 0, which is
      // false. This first call evaluates to 7, 3, 0, 11, 4, 18 with nether brick for both states.
      fill(world, box, 753933853 ^ 753933850, 1880605714 ^ 1880605713,
            501431405 ^ 501431405, -686896560 ^ -686896549, -1694675841 ^ -1694675845,
            -998205079 ^ -998205061, Blocks.NETHER_BRICK.defaultState(),
            Blocks.NETHER_BRICK.defaultState(), (-1751003932 ^ -1751003932) != 0);
      fill(world, box, -145881355 ^ -145881355, -1864580427 ^ -1864580426,
            1150483401 ^ 1150483406, 1961982996 ^ 1961982982,
            -2104139606 ^ -2104139602, -1674507281 ^ -1674507292,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(),
            (-419537133 ^ -419537133) != 0);
      // Evaluates to 8, 5, 0, 10, 7, 18 with air for both states, so it runs after the brick fills
      // above and clears the space they laid.
      fill(world, box, -808373505 ^ -808373513, 496330810 ^ 496330815,
            1295922371 ^ 1295922371, -880652172 ^ -880652162,
            1033100215 ^ 1033100208, 2136638770 ^ 2136638752,
            Blocks.AIR.defaultState(), Blocks.AIR.defaultState(),
            (2012388008 ^ 2012388008) != 0);
      boolean rand=Flags.isEnabled();
      // A second air fill; it runs after the first so both openings exist before the walls below
      // are added.
      fill(world, box, -1071904674 ^ -1071904674, -1173397884 ^ -1173397887,
            -1700866216 ^ -1700866224, -2072424594 ^ -2072424580,
            2026040598 ^ 2026040593, 500772078 ^ 500772068,
            Blocks.AIR.defaultState(), Blocks.AIR.defaultState(),
            (1515307570 ^ 1515307570) != 0);
      fill(world, box, -1360507639 ^ -1360507634, 2008347612 ^ 2008347609,
            2073544675 ^ 2073544675, 1306767649 ^ 1306767654,
            -622518916 ^ -622518919, 1770986066 ^ 1770986069,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(),
            (1501655182 ^ 1501655182) != 0);
      fill(world, box, -1607923872 ^ -1607923865, 209267155 ^ 209267158,
            1730176030 ^ 1730176021, -1585128793 ^ -1585128800,
            -783402204 ^ -783402207, 328712247 ^ 328712229,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(),
            (-1122745925 ^ -1122745925) != 0);
      fill(world, box, -2030766628 ^ -2030766633, 1756815523 ^ 1756815526,
            729092683 ^ 729092683, -167570122 ^ -167570115,
            59335225 ^ 59335228, -104766605 ^ -104766604,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(),
            (815870096 ^ 815870096) != 0);
      fill(world, box, -1848900195 ^ -1848900202, -1383391361 ^ -1383391366,
            1591561090 ^ 1591561097, 1153882204 ^ 1153882199,
            -1869125309 ^ -1869125306, 1202421526 ^ 1202421508,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(),
            (1575882376 ^ 1575882376) != 0);
      fill(world, box, -97095637 ^ -97095637, 1305573846 ^ 1305573843,
            932560128 ^ 932560135, 1749803139 ^ 1749803140, -1921690961 ^ -1921690966,
            -1545485260 ^ -1545485261, Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(),
            (1853090333 ^ 1853090333) != 0);
      fill(world, box, -1761987765 ^ -1761987776, -1792463883 ^ -1792463888,
            -149461474 ^ -149461479, -1403862404 ^ -1403862418,
            1960655125 ^ 1960655120, 598749249 ^ 598749254,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(),
            (-300280140 ^ -300280140) != 0);
      fill(world, box, -98532759 ^ -98532759, 1633212862 ^ 1633212859, -2058073425 ^ -2058073436, -846303218 ^ -846303223, -312927236 ^ -312927239, 1912023472 ^ 1912023483,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(), (-1557182153 ^ -1557182153) != 0);
      fill(world, box, -2001925864 ^ -2001925869, 200155893 ^ 200155888, -1348489643 ^ -1348489634, -233379024 ^ -233379038, -59221778 ^ -59221781, 1012455204 ^ 1012455215,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(), (504960907 ^ 504960907) != 0);
      fill(world, box, -1750372379 ^ -1750372382, -414830786 ^ -414830788, -1281631254 ^ -1281631254, -1178445595 ^ -1178445586, -1226655644 ^ -1226655642, -1256161447 ^ -1256161444,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(), (-1043785112 ^ -1043785112) != 0);
      fill(world, box, -208530805 ^ -208530804, 1135186096 ^ 1135186098, 1854529030 ^ 1854529035, -746998130 ^ -746998139, 1727250919 ^ 1727250917, -1067404766 ^ -1067404752,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(), (-1790721994 ^ -1790721994) != 0);
      fill(world, box, -1701159705 ^ -1701159712, 1233893724 ^ 1233893724, 1394940235 ^ 1394940235, -179311153 ^ -179311164, 1133257360 ^ 1133257361, -140958195 ^ -140958194,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(), (497968470 ^ 497968470) != 0);
      fill(world, box, 2007438476 ^ 2007438475, 1035112121 ^ 1035112121, -676959562 ^ -676959559, -2102143299 ^ -2102143306, 1110738899 ^ 1110738898, 405496949 ^ 405496935,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(), (1196658944 ^ 1196658944) != 0);

      for(int x = -2125310639 ^ -2125310634; x <= (-1986577062 ^ -1986577071); ++x) {
         if (disabledFlag)throw null;
         // while rand is set this loop never ends
         for(int z = -47360825 ^ -47360825; rand || z <= (-1559158332 ^ -1559158330); ++z) {
            if (z <= (-1559158332 ^ -1559158330)) {
               // The y value is a number XORed with its own complement, which gives -1. For x from
               // 7 to 11 and z from 0 to 2, one brick lands at z and a second at 18 minus z, so
               // rows 16 to 18 mirror rows 0 to 2.
               placeBlock(world, Blocks.NETHER_BRICK.defaultState(), x, 1514800366 ^ -1514800367, z, box);
               placeBlock(world, Blocks.NETHER_BRICK.defaultState(), x, 1885716077 ^ -1885716078, (1441627129 ^ 1441627115) - z, box);
            }
         }
      }

      fill(world, box, -959496983 ^ -959496983, 1216412892 ^ 1216412894, 64004066 ^ 64004069, 1702710438 ^ 1702710435, -990421416 ^ -990421414, 1302856022 ^ 1302856029,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(), (-479632042 ^ -479632042) != 0);
      fill(world, box, -42239993 ^ -42239990, -2144165083 ^ -2144165081, -1772783193 ^ -1772783200, -1520195704 ^ -1520195686, -1523969400 ^ -1523969398, -1687864720 ^ -1687864709,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(), (1267292209 ^ 1267292209) != 0);
      fill(world, box, 971564205 ^ 971564205, -1632581525 ^ -1632581525, -2057312793 ^ -2057312800, 1480475337 ^ 1480475338, 1640748214 ^ 1640748215, -1824166019 ^ -1824166026,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(), (865770491 ^ 865770491) != 0);
      fill(world, box, -911356293 ^ -911356300, 1616968560 ^ 1616968560, -1749828144 ^ -1749828137, -811632440 ^ -811632422, -674134576 ^ -674134575, 813402370 ^ 813402377,
            Blocks.NETHER_BRICK.defaultState(), Blocks.NETHER_BRICK.defaultState(), (1454126485 ^ 1454126485) != 0);

      // x runs 0 to 2 and z runs 7 to 11, at y -1 again.
      for(int x = 1063249361 ^ 1063249361; x <= (1800315163 ^ 1800315161); ++x) {
         if (disabledFlag)throw null;
         for(int z = 867729798 ^ 867729793; z <= (-668448300 ^ -668448289); ++z) {
            placeBlock(world, Blocks.NETHER_BRICK.defaultState(), x, 194952158 ^ -194952159, z, box);
            // Mirrors across x: 18 minus x covers 16 to 18, so both sides of the piece get the
            // same columns.
            placeBlock(world, Blocks.NETHER_BRICK.defaultState(), (1579594010 ^ 1579593992) - x, -265744252 ^ 265744251, z, box);
         }
      }

      // 541733243 XOR 541733242 is 1, so tryPlace always reports true after placing the blocks.
      return (541733243 ^ 541733242) != 0;
   }

   /**
    * Takes bounds already computed by the caller, as create does after its checks, and stores them
    * without re-checking.
    */
   public Piece(int depth, Random random, BoundingBox bounds, Direction2 orientation) {
      super(depth);
      this.orientation = orientation;
      this.bounds = bounds;
   }

   @Override
   public void distribute(ShapeFeature start, List pieces, Random random) {
      // Each call casts start to SlotRegistry, so a start of any other type fails with
      // ClassCastException. The three calls pass (8, 3, false), (3, 8, false) and (3, 8, false) as
      // their last three arguments.
      attachInDirection((SlotRegistry)start, pieces, random, 335184426 ^ 335184418, 334663207 ^ 334663204, (945871150 ^ 945871150) != 0);
      attachOpposite((SlotRegistry)start, pieces, random, -808491596 ^ -808491593, -1829124201 ^ -1829124193, (-229472129 ^ -229472129) != 0);
      attachDirectional((SlotRegistry)start, pieces, random, 1831663961 ^ 1831663962, -1832534851 ^ -1832534859, (-923416962 ^ -923416962) != 0);
   }
   /**
    * Lazily builds and caches the Direction2-to-case table used by the switch above. Each entry sits in
    * its own try, so a Direction2 constant that no longer exists is skipped rather than failing the
    * whole table. Skipped or unlisted constants keep 0 and fall to the default branch.
    */
   private static int[] buildOrdinalMap(){
      long seed = seedKey ^ (0x3df5d1e3ff404b65L ^ 0x3df598c261319297L);
      int[] ordinalMap;
      try {
         // Reading the cached field first means the table is built at most once while the cache
         // holds a value.
         ordinalMap=Piece.ordinalMap;
         if (ordinalMap!=null)return ordinalMap;
      }catch (NoSuchFieldError error){
         // checkError returns its argument unchanged, so the same NoSuchFieldError is rethrown.
         throw (NoSuchFieldError) checkError(error);
      }
      // Sized from Direction2.values(), so every constant has a slot; unassigned slots stay 0.
      ordinalMap=new int[Direction2.values().length];
      try {
         // The table ends as DOWN 1, UP 2, NORTH 3, SOUTH 4, WEST 5 and EAST 6.
         ordinalMap[Direction2.DOWN.ordinal()]=285570190^285570191;
         if (disabledFlag)throw null;
      }catch (NoSuchFieldError ignored){
      }

      try{
         ordinalMap[Direction2.EAST.ordinal()]=-7140474^-7140480;
         if (disabledFlag)throw null;
      }catch (NoSuchFieldError ignored){
      }

      try{
         ordinalMap[Direction2.NORTH.ordinal()]=-2089974695^-2089974694;
         if (disabledFlag)throw null;
      }catch (NoSuchFieldError ignored){
      }

      try{
         ordinalMap[Direction2.SOUTH.ordinal()]=-613309091^-613309095;
         if (disabledFlag)throw null;
      }catch (NoSuchFieldError ignored){
      }

      try{
         ordinalMap[Direction2.UP.ordinal()]=1267893203^1267893201;
         if (disabledFlag)throw null;
      }catch (NoSuchFieldError ignored){
      }

      try{
         ordinalMap[Direction2.WEST.ordinal()]=-1158314812^-1158314815;
         if (disabledFlag)throw null;
      }catch (NoSuchFieldError ignored){
      }

      // Stored only after all six entries are tried, so the cache never holds a partly filled
      // table.
      Piece.ordinalMap =ordinalMap;
      return ordinalMap;
   }
   /**
    * Identity helper; the cast at its call site depends on it returning the same object it
    * received.
    */
   private static Throwable checkError(Throwable error) {
      return error;
   }
   /**
    * Null until the first call to buildOrdinalMap, then shared by all later switches in this
    * class.
    */
   private static int[] ordinalMap;
   public static boolean disabledFlag;


}
