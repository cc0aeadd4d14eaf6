/*
 * Writes a fixed block layout for a two-by-two group of cells: the base cell held in settings, its
 * east neighbour, and the cell above each of them. Writes go through the superclass's fill, place
 * and carve helpers, each bounded by the given box. tryPlace first adds optional structures and
 * wall-state layers based on cell size and upper neighbours, then lays walled rings, floor runs
 * and single blocks in a fixed order, and last carves an opening on each outward side whose link
 * flag is set. A value read once from Flags.isSet() decides whether the upper-cell checks, the
 * second wall level and the carving run at all, and what is returned.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

/**
 * Works through the inherited settings cell and the inherited floorState, wallState and airState
 * block states; tryPlace holds all of this piece's behaviour.
 */
public class PatternValidator extends AbstractStructurePiece {
   /**
    * Public and mutable, and checked many times inside tryPlace; while it is true, the first check
    * reached throws a NullPointerException through throw null.
    */
   public static boolean assertionsDisabled;
   /**
    * Derived once when the class is initialised, from KeyDeriver scoped to this exact class
    * through the lookup class, then reduced by derive with a constant.
    */
   private static final long key = KeyDeriver.forClass(0x3c4059d785a7b5a3L ^ 0x93023db324b8ad18L, 0x25a852779fd593ebL ^ 0xbe88e21bd79a095cL, MethodHandles.lookup().lookupClass()).derive(0x4cde6ea086cca464L ^ 0x4cde2910a8572245L);

   /**
    * Hands back the same exception object without throwing it, so the caller chooses whether and
    * where to throw it.
    */
   private static GameException rethrow(GameException exception) {
      return exception;
   }

   /**
    * The superclass receives 1, side, cell, 2, 2 and 1, so instances differ only in side and cell.
    */
   public PatternValidator(Direction2 side, Cell cell, Random random) {
      super(
         (int)((long)-1301068705 ^ -1301068706),
         side,
         cell,
         (int)((long)-1786130675 ^ -1786130673),
         (int)((long)111828377 ^ 111828379),
         (int)((long)-1396887966 ^ -1396887965)
      );
   }

   /**
    * Returns true after a full run; when Flags.isSet() is true it stops before carving and returns
    * the base cell's south link instead.
    */
   @Override
   public boolean tryPlace(World world, Random random, BoundingBox box) {
      long derivedKey = key ^ (0x86904fee75079b23L ^ 0x8690683835e63b12L);
      // The east cell is dereferenced on every path (its neighbours on the next lines, its links
      // in the floor-independent steps), so the base cell must have an east neighbour or a
      // NullPointerException follows.
      Cell eastCell = this.settings.neighbors[Direction2.EAST.index()];
      // The result is copied into active and read at each later branch, so Flags.isSet() is
      // consulted only once per call even though many steps depend on it.
      boolean enabled = !Flags.isSet();
      Cell cell = this.settings;
      // upperCell and upperEastCell are only dereferenced on the active path, so they may be null
      // only when the flag is set.
      Cell upperCell = cell.neighbors[Direction2.UP.index()];
      Cell upperEastCell = eastCell.neighbors[Direction2.UP.index()];
      boolean active = enabled;
      // next starts at the base cell, which is known to be non-null, so the null test after the
      // second active block can only pass after next has been moved to an upper neighbour; on the
      // inactive path it never passes.
      Cell next = this.settings;
      if (active) {
         // Integer division gives a quotient above zero only when size is at least the divisor,
         // for non-negative sizes, so smaller base cells skip both structures.
         if (next.size / (int)((long)-1781514203 ^ -1781514180) > 0) {
            // With the flag true, throw null raises a NullPointerException here, after any earlier
            // steps have already written to the world.
            if (assertionsDisabled) {
               throw null;
            }

            // The east cell gets the offset arguments 8 and 0, and the base cell 0 and 0; each
            // call passes whether that cell links downward.
            this.buildStructure(world, box, (int)((long)899154912 ^ 899154920), (int)((long)2067608223 ^ 2067608223), eastCell.linked[Direction2.DOWN.index()]);
            this.buildStructure(world, box, (int)((long)667815548 ^ 667815548), (int)((long)353268958 ^ 353268958), cell.linked[Direction2.DOWN.index()]);
            if (assertionsDisabled) {
               throw null;
            }
         }

         // Moves next to the cell two levels above the base cell; when there is none, the
         // following block fills the wall-state region.
         next = upperCell.neighbors[Direction2.UP.index()];
      }

      if (active) {
         if (next == null) {
            if (assertionsDisabled) {
               throw null;
            }

            // The arguments evaluate to 1, 8, 1 and 7, 8, 6: a single layer at 8 in the position
            // the loop below uses for y, one above its top level 7, over first-argument values 1
            // to 7.
            this.fillRegion(
               world,
               box,
               (int)((long)2052183262 ^ 2052183263),
               (int)((long)-522512708 ^ -522512716),
               (int)((long)1176303359 ^ 1176303358),
               (int)((long)-1264608433 ^ -1264608440),
               (int)((long)762648715 ^ 762648707),
               (int)((long)1513524808 ^ 1513524814),
               this.wallState
            );
            if (assertionsDisabled) {
               throw null;
            }
         }

         // Same test for the column above the east cell; reassigning next here is what makes the
         // unconditional check below refer to the upper east cell.
         next = upperEastCell.neighbors[Direction2.UP.index()];
      }

      // Not gated by active, but on the inactive path next is still the non-null base cell, so
      // this fill runs only when the flag is clear and nothing sits above the upper east cell.
      if (next == null) {
         // Evaluates to 8, 8, 1 and 14, 8, 6, the same layer at 8 over first-argument values 8 to
         // 14, pairing with the earlier 1 to 7 half.
         this.fillRegion(
            world,
            box,
            (int)((long)147733342 ^ 147733334),
            (int)((long)1117192679 ^ 1117192687),
            (int)((long)-1690036454 ^ -1690036453),
            (int)((long)-1725243373 ^ -1725243363),
            (int)((long)-2077893985 ^ -2077893993),
            (int)((long)-486983509 ^ -486983507),
            this.wallState
         );
         if (assertionsDisabled) {
            throw null;
         }
      }

      // y runs from 1 to 7 inclusive; the bound expression evaluates to 7.
      int y = (int)((long)-656546203 ^ -656546204);

      // one layer per level; levels 2 and 6 use the wall state
      while (y <= (int)((long)-1080284913 ^ -1080284920)) {
         BindingState state = this.floorState;
         int current = y;
         // target starts at 2 and is moved to 6 only on the active path when the level isn't 2.
         // With the flag set, y = 6 keeps target 2 and stays floor state, so only level 2 gets
         // walls.
         int target = (int)((long)2112914696 ^ 2112914698);
         if (active && current != target) {
            current = y;
            target = (int)((long)-619135068 ^ -619135070);
            if (assertionsDisabled) {
               throw null;
            }
         }

         // On the active path, level 2 matches the first target, and level 6 matches the moved
         // target. Any other level keeps floorState.
         if (current == target) {
            state = this.wallState;
         }

         // The four calls draw a one-block-thick ring at level y: edges at first-argument 0 and 15
         // spanning third-argument 0 to 7, plus edges at third-argument 0 (first 1 to 15) and 7
         // (first 1 to 14) between them. The ring has no overlaps, and the final flag is false in
         // every call.
         this.fillRegionConditional(
            world, box, (int)((long)1334023210 ^ 1334023210), y, (int)((long)-803272081 ^ -803272081), (int)((long)1298590899 ^ 1298590899), y, (int)((long)-160658559 ^ -160658554), state, state, (int)((long)429158884 ^ 429158884) != 0
         );
         this.fillRegionConditional(
            world,
            box,
            (int)((long)-1866608773 ^ -1866608780),
            y,
            (int)((long)-798898261 ^ -798898261),
            (int)((long)1759423873 ^ 1759423886),
            y,
            (int)((long)-1039134873 ^ -1039134880),
            state,
            state,
            (int)((long)-1598631725 ^ -1598631725) != 0
         );
         this.fillRegionConditional(
            world,
            box,
            (int)((long)-1976043188 ^ -1976043187),
            y,
            (int)((long)-568945133 ^ -568945133),
            (int)((long)121906772 ^ 121906779),
            y,
            (int)((long)-694186880 ^ -694186880),
            state,
            state,
            (int)((long)1507911824 ^ 1507911824) != 0
         );
         this.fillRegionConditional(
            world,
            box,
            (int)((long)349423269 ^ 349423268),
            y,
            (int)((long)-141189087 ^ -141189082),
            (int)((long)1911299872 ^ 1911299886),
            y,
            (int)((long)-1823465043 ^ -1823465046),
            state,
            state,
            (int)((long)557535142 ^ 557535142) != 0
         );
         y++;
      }

      // Each of the following fills passes floorState for both states and false for the flag, and
      // spans several levels rather than one; this first one runs from 2, 1, 3 to 2, 7, 4,
      // covering levels 1 to 7.
      this.fillRegionConditional(
         world,
         box,
         (int)((long)1366010057 ^ 1366010059),
         (int)((long)-3924441 ^ -3924442),
         (int)((long)1575239111 ^ 1575239108),
         (int)((long)916229162 ^ 916229160),
         (int)((long)-1213928129 ^ -1213928136),
         (int)((long)-530368423 ^ -530368419),
         this.floorState,
         this.floorState,
         (int)((long)1272863989 ^ 1272863989) != 0
      );
      this.fillRegionConditional(
         world,
         box,
         (int)((long)-941051168 ^ -941051165),
         (int)((long)-2072041613 ^ -2072041614),
         (int)((long)-975935351 ^ -975935349),
         (int)((long)260020246 ^ 260020242),
         (int)((long)-494175837 ^ -494175836),
         (int)((long)52281132 ^ 52281134),
         this.floorState,
         this.floorState,
         (int)((long)-1162399576 ^ -1162399576) != 0
      );
      this.fillRegionConditional(
         world,
         box,
         (int)((long)-1403148055 ^ -1403148054),
         (int)((long)1408541940 ^ 1408541941),
         (int)((long)-652559682 ^ -652559685),
         (int)((long)28416208 ^ 28416212),
         (int)((long)-702732407 ^ -702732402),
         (int)((long)1440803475 ^ 1440803478),
         this.floorState,
         this.floorState,
         (int)((long)-1418696641 ^ -1418696641) != 0
      );
      this.fillRegionConditional(
         world,
         box,
         (int)((long)-297909262 ^ -297909249),
         (int)((long)253517766 ^ 253517767),
         (int)((long)464089371 ^ 464089368),
         (int)((long)-2040728961 ^ -2040728974),
         (int)((long)-975314409 ^ -975314416),
         (int)((long)-1501356433 ^ -1501356437),
         this.floorState,
         this.floorState,
         (int)((long)-754415960 ^ -754415960) != 0
      );
      this.fillRegionConditional(
         world,
         box,
         (int)((long)1358386273 ^ 1358386282),
         (int)((long)-1280149962 ^ -1280149961),
         (int)((long)853487887 ^ 853487885),
         (int)((long)-326514791 ^ -326514795),
         (int)((long)-521582822 ^ -521582819),
         (int)((long)-299582613 ^ -299582615),
         this.floorState,
         this.floorState,
         (int)((long)954529740 ^ 954529740) != 0
      );
      this.fillRegionConditional(
         world,
         box,
         (int)((long)170452073 ^ 170452066),
         (int)((long)2069996599 ^ 2069996598),
         (int)((long)-412799250 ^ -412799253),
         (int)((long)-444917469 ^ -444917457),
         (int)((long)1030592134 ^ 1030592129),
         (int)((long)-386352115 ^ -386352120),
         this.floorState,
         this.floorState,
         (int)((long)703777651 ^ 703777651) != 0
      );
      this.fillRegionConditional(
         world,
         box,
         (int)((long)-130745724 ^ -130745727),
         (int)((long)-1588434415 ^ -1588434416),
         (int)((long)-2039348831 ^ -2039348830),
         (int)((long)2062958120 ^ 2062958125),
         (int)((long)-1835403739 ^ -1835403738),
         (int)((long)-187441362 ^ -187441366),
         this.floorState,
         this.floorState,
         (int)((long)-1318556379 ^ -1318556379) != 0
      );
      this.fillRegionConditional(
         world,
         box,
         (int)((long)923387526 ^ 923387532),
         (int)((long)1132534492 ^ 1132534493),
         (int)((long)-659918036 ^ -659918033),
         (int)((long)543153916 ^ 543153910),
         (int)((long)1430121077 ^ 1430121078),
         (int)((long)2093109137 ^ 2093109141),
         this.floorState,
         this.floorState,
         (int)((long)1847523228 ^ 1847523228) != 0
      );
      this.fillRegionConditional(
         world,
         box,
         (int)((long)1811219996 ^ 1811219993),
         (int)((long)-769703511 ^ -769703506),
         (int)((long)443455580 ^ 443455582),
         (int)((long)152494191 ^ 152494181),
         (int)((long)-37226369 ^ -37226376),
         (int)((long)1396139847 ^ 1396139842),
         this.floorState,
         this.floorState,
         (int)((long)-151381231 ^ -151381231) != 0
      );
      this.fillRegionConditional(
         world,
         box,
         (int)((long)1378567522 ^ 1378567527),
         (int)((long)1582858886 ^ 1582858883),
         (int)((long)-575944587 ^ -575944585),
         (int)((long)-92385492 ^ -92385495),
         (int)((long)1634743207 ^ 1634743200),
         (int)((long)2074576624 ^ 2074576626),
         this.floorState,
         this.floorState,
         (int)((long)-1164867262 ^ -1164867262) != 0
      );
      this.fillRegionConditional(
         world,
         box,
         (int)((long)-819496107 ^ -819496097),
         (int)((long)1564275666 ^ 1564275671),
         (int)((long)1448633312 ^ 1448633314),
         (int)((long)1372723900 ^ 1372723894),
         (int)((long)-1015975289 ^ -1015975296),
         (int)((long)1083880328 ^ 1083880330),
         this.floorState,
         this.floorState,
         (int)((long)799181632 ^ 799181632) != 0
      );
      this.fillRegionConditional(
         world,
         box,
         (int)((long)1334565726 ^ 1334565723),
         (int)((long)28809886 ^ 28809883),
         (int)((long)-1176060149 ^ -1176060146),
         (int)((long)-928341718 ^ -928341713),
         (int)((long)-1879817157 ^ -1879817156),
         (int)((long)-327442457 ^ -327442462),
         this.floorState,
         this.floorState,
         (int)((long)-1385972351 ^ -1385972351) != 0
      );
      this.fillRegionConditional(
         world,
         box,
         (int)((long)579796695 ^ 579796701),
         (int)((long)-671784204 ^ -671784207),
         (int)((long)664403581 ^ 664403576),
         (int)((long)1908267989 ^ 1908267999),
         (int)((long)764931971 ^ 764931972),
         (int)((long)-925543671 ^ -925543668),
         this.floorState,
         this.floorState,
         (int)((long)1611870763 ^ 1611870763) != 0
      );
      // Four single floor blocks follow; this first one lands at 6, 6, 2 in the same argument
      // order as the fills.
      this.placeBlock(
         world,
         this.floorState,
         (int)((long)1124535030 ^ 1124535024),
         (int)((long)-801232172 ^ -801232174),
         (int)((long)-1508567234 ^ -1508567236),
         box
      );
      this.placeBlock(
         world,
         this.floorState,
         (int)((long)-1738050529 ^ -1738050538),
         (int)((long)-2071983290 ^ -2071983296),
         (int)((long)-595261485 ^ -595261487),
         box
      );
      this.placeBlock(
         world,
         this.floorState,
         (int)((long)1524976434 ^ 1524976436),
         (int)((long)-537241689 ^ -537241695),
         (int)((long)-1692379147 ^ -1692379152),
         box
      );
      this.placeBlock(
         world,
         this.floorState,
         (int)((long)1767769165 ^ 1767769156),
         (int)((long)2112579805 ^ 2112579803),
         (int)((long)-983095090 ^ -983095093),
         box
      );
      this.fillRegionConditional(
         world,
         box,
         (int)((long)-1636534122 ^ -1636534125),
         (int)((long)-1351507671 ^ -1351507667),
         (int)((long)-812866211 ^ -812866210),
         (int)((long)1829664549 ^ 1829664547),
         (int)((long)-1859694708 ^ -1859694712),
         (int)((long)814713441 ^ 814713445),
         this.floorState,
         this.floorState,
         (int)((long)-725314407 ^ -725314407) != 0
      );
      this.fillRegionConditional(
         world,
         box,
         (int)((long)-308868121 ^ -308868114),
         (int)((long)1522780854 ^ 1522780850),
         (int)((long)-1796141382 ^ -1796141383),
         (int)((long)-1695596710 ^ -1695596720),
         (int)((long)1235336154 ^ 1235336158),
         (int)((long)1056479335 ^ 1056479331),
         this.floorState,
         this.floorState,
         (int)((long)415431981 ^ 415431981) != 0
      );
      // The four air placements come after every floor fill and floor block, so at any position a
      // floor write also touched, the air placement is the later write.
      this.placeBlock(
         world,
         this.airState,
         (int)((long)1815007011 ^ 1815007014),
         (int)((long)-812873655 ^ -812873651),
         (int)((long)-938482133 ^ -938482135),
         box
      );
      this.placeBlock(
         world,
         this.airState,
         (int)((long)-659365070 ^ -659365065),
         (int)((long)-1702072950 ^ -1702072946),
         (int)((long)1347180272 ^ 1347180277),
         box
      );
      this.placeBlock(
         world,
         this.airState,
         (int)((long)-1795513808 ^ -1795513798),
         (int)((long)-666100328 ^ -666100324),
         (int)((long)-1386218695 ^ -1386218693),
         box
      );
      this.placeBlock(
         world,
         this.airState,
         (int)((long)-1098305979 ^ -1098305969),
         (int)((long)-1021351692 ^ -1021351696),
         (int)((long)-673777934 ^ -673777929),
         box
      );

      // carve the openings of each of the four cells
      boolean open = cell.linked[Direction2.SOUTH.index()];
      // With the flag set, the method ends here, after all floor and air work and before any
      // opening, and reports the base cell's south link rather than success.
      if (!active) {
         return open;
      }

      // Only outward sides are carved: south, north and west for the base and upper cells, and
      // south, north and east for the two east cells. The faces these cells share are never opened
      // here.
      if (open) {
         if (assertionsDisabled) {
            throw null;
         }

         // Evaluates to 3, 1, 0 through 4, 2, 0: a two-by-two opening on the edge where the third
         // value is 0, covering levels 1 and 2, with false as the final flag.
         this.carveOpening(
            world,
            box,
            (int)((long)1989330900 ^ 1989330903),
            (int)((long)419832707 ^ 419832706),
            (int)((long)530677587 ^ 530677587),
            (int)((long)-747983597 ^ -747983593),
            (int)((long)1324409938 ^ 1324409936),
            (int)((long)2033653990 ^ 2033653990),
            (int)((long)-911828605 ^ -911828605) != 0
         );
         if (assertionsDisabled) {
            throw null;
         }
      }

      // The north opening mirrors the south one at third value 7, spanning 3, 1, 7 to 4, 2, 7.
      open = cell.linked[Direction2.NORTH.index()];
      if (open) {
         if (assertionsDisabled) {
            throw null;
         }

         this.carveOpening(
            world,
            box,
            (int)((long)1529067003 ^ 1529067000),
            (int)((long)-1044670003 ^ -1044670004),
            (int)((long)-1201992144 ^ -1201992137),
            (int)((long)788037903 ^ 788037899),
            (int)((long)-1485869892 ^ -1485869890),
            (int)((long)249353474 ^ 249353477),
            (int)((long)270060682 ^ 270060682) != 0
         );
         if (assertionsDisabled) {
            throw null;
         }
      }

      // The west opening sits at first value 0, spanning 3 to 4 in the third value and levels 1 to
      // 2.
      open = cell.linked[Direction2.WEST.index()];
      if (open) {
         if (assertionsDisabled) {
            throw null;
         }

         this.carveOpening(
            world,
            box,
            (int)((long)-146516199 ^ -146516199),
            (int)((long)45046299 ^ 45046298),
            (int)((long)512862385 ^ 512862386),
            (int)((long)-1298901099 ^ -1298901099),
            (int)((long)-1873317622 ^ -1873317624),
            (int)((long)-1975470526 ^ -1975470522),
            (int)((long)934260534 ^ 934260534) != 0
         );
         if (assertionsDisabled) {
            throw null;
         }
      }

      // East-cell openings use first values 11 and 12 for south and north, and 15 for east (3 to 4
      // in the third value), still on levels 1 and 2.
      open = eastCell.linked[Direction2.SOUTH.index()];
      if (open) {
         if (assertionsDisabled) {
            throw null;
         }

         this.carveOpening(
            world,
            box,
            (int)((long)468404614 ^ 468404621),
            (int)((long)862856384 ^ 862856385),
            (int)((long)-2083813069 ^ -2083813069),
            (int)((long)560284276 ^ 560284280),
            (int)((long)-1818739671 ^ -1818739669),
            (int)((long)-1937185040 ^ -1937185040),
            (int)((long)-1111342706 ^ -1111342706) != 0
         );
         if (assertionsDisabled) {
            throw null;
         }
      }

      open = eastCell.linked[Direction2.NORTH.index()];
      if (open) {
         if (assertionsDisabled) {
            throw null;
         }

         this.carveOpening(
            world,
            box,
            (int)((long)-1666638157 ^ -1666638152),
            (int)((long)439519224 ^ 439519225),
            (int)((long)1259224121 ^ 1259224126),
            (int)((long)-578148144 ^ -578148132),
            (int)((long)308187094 ^ 308187092),
            (int)((long)-1665761978 ^ -1665761983),
            (int)((long)1872181352 ^ 1872181352) != 0
         );
         if (assertionsDisabled) {
            throw null;
         }
      }

      open = eastCell.linked[Direction2.EAST.index()];
      if (open) {
         if (assertionsDisabled) {
            throw null;
         }

         this.carveOpening(
            world,
            box,
            (int)((long)-518045767 ^ -518045770),
            (int)((long)-1204941508 ^ -1204941507),
            (int)((long)719006322 ^ 719006321),
            (int)((long)-712387217 ^ -712387232),
            (int)((long)1418351578 ^ 1418351576),
            (int)((long)565617831 ^ 565617827),
            (int)((long)-493125361 ^ -493125361) != 0
         );
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Upper-cell openings repeat the lower pattern on levels 5 and 6; this south one spans 3, 5,
      // 0 to 4, 6, 0.
      open = upperCell.linked[Direction2.SOUTH.index()];
      if (open) {
         if (assertionsDisabled) {
            throw null;
         }

         this.carveOpening(
            world,
            box,
            (int)((long)1874529522 ^ 1874529521),
            (int)((long)1086853530 ^ 1086853535),
            (int)((long)1340937942 ^ 1340937942),
            (int)((long)234710165 ^ 234710161),
            (int)((long)-362256522 ^ -362256528),
            (int)((long)466391637 ^ 466391637),
            (int)((long)-1189742768 ^ -1189742768) != 0
         );
         if (assertionsDisabled) {
            throw null;
         }
      }

      open = upperCell.linked[Direction2.NORTH.index()];
      if (open) {
         if (assertionsDisabled) {
            throw null;
         }

         this.carveOpening(
            world,
            box,
            (int)((long)1547725943 ^ 1547725940),
            (int)((long)1108913847 ^ 1108913842),
            (int)((long)-1556283919 ^ -1556283914),
            (int)((long)984815738 ^ 984815742),
            (int)((long)-1712180466 ^ -1712180472),
            (int)((long)-623848369 ^ -623848376),
            (int)((long)-560573061 ^ -560573061) != 0
         );
         if (assertionsDisabled) {
            throw null;
         }
      }

      open = upperCell.linked[Direction2.WEST.index()];
      if (open) {
         if (assertionsDisabled) {
            throw null;
         }

         this.carveOpening(
            world,
            box,
            (int)((long)721543620 ^ 721543620),
            (int)((long)1259566738 ^ 1259566743),
            (int)((long)-1124861237 ^ -1124861240),
            (int)((long)-1151251089 ^ -1151251089),
            (int)((long)-455034137 ^ -455034143),
            (int)((long)-283916829 ^ -283916825),
            (int)((long)420631336 ^ 420631336) != 0
         );
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Same as the upper cell but for the upper east cell, with the east side in place of the
      // west one.
      open = upperEastCell.linked[Direction2.SOUTH.index()];
      if (open) {
         if (assertionsDisabled) {
            throw null;
         }

         this.carveOpening(
            world,
            box,
            (int)((long)1567769765 ^ 1567769774),
            (int)((long)1917322460 ^ 1917322457),
            (int)((long)-1687729028 ^ -1687729028),
            (int)((long)984357447 ^ 984357451),
            (int)((long)119779468 ^ 119779466),
            (int)((long)-2064005392 ^ -2064005392),
            (int)((long)1196286088 ^ 1196286088) != 0
         );
         if (assertionsDisabled) {
            throw null;
         }
      }

      open = upperEastCell.linked[Direction2.NORTH.index()];
      if (open) {
         if (assertionsDisabled) {
            throw null;
         }

         this.carveOpening(
            world,
            box,
            (int)((long)45299950 ^ 45299941),
            (int)((long)-1926679844 ^ -1926679847),
            (int)((long)642028071 ^ 642028064),
            (int)((long)-1532301749 ^ -1532301753),
            (int)((long)1403691363 ^ 1403691365),
            (int)((long)483481707 ^ 483481708),
            (int)((long)-420682534 ^ -420682534) != 0
         );
         if (assertionsDisabled) {
            throw null;
         }
      }

      open = upperEastCell.linked[Direction2.EAST.index()];
      if (open) {
         if (assertionsDisabled) {
            throw null;
         }

         this.carveOpening(
            world,
            box,
            (int)((long)-433920896 ^ -433920881),
            (int)((long)464200370 ^ 464200375),
            (int)((long)829257552 ^ 829257555),
            (int)((long)1344111151 ^ 1344111136),
            (int)((long)1520338242 ^ 1520338244),
            (int)((long)-1329826585 ^ -1329826589),
            (int)((long)-443161359 ^ -443161359) != 0
         );
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Evaluates to true, the result of every run that reaches the carving stage.
      return (int)((long)352941133 ^ 352941132) != 0;
   }

   public PatternValidator() {
   }
}
