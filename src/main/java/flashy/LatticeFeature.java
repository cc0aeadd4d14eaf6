/*
 * Builds a square room piece that is nine wide and nine deep. create returns a piece only if its
 * rotated box passes isInside and overlaps no existing piece. distribute asks the parent registry
 * for two more attachments, at a lateral offset chosen by facing and with flags drawn from the
 * Random. tryPlace builds the room from nineteen box fills: a two-layer floor, a stone interior, a
 * ceiling, and walls with brick inserts. It then fills a column under part of the floor. The
 * orientation and box set by the four-argument constructor must exist before tryPlace runs.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class LatticeFeature extends RoomGenerator {

    private static final long key18 = KeyTable.lookup(0x3c28281f82f4b72L ^ 0x817b57e390f57b95L, 0xc9412e9a9af7324aL ^ 0x715a5fbe7658babbL, MethodHandles.lookup().lookupClass()).derive(0xe9ca71b8b470eb98L ^ 0xe9ca899b2f2158f0L);

    @Override
    public void distribute(ShapeFeature shapeFeature, List list, Random random) {
        long key = key18 ^ (0x72305fe51a83072aL ^ 0x72307c61c8097612L);
        // The offset is 1 by default and 5 when the piece faces WEST or NORTH. Both attachment
        // calls below use the same value.
        int offset = -2030908945 ^ -2030908946;

        if (this.orientation == Direction2.WEST || this.orientation == Direction2.NORTH) {
            offset = 1108557397 ^ 1108557392;
        }

        SlotRegistry stg = (SlotRegistry) shapeFeature;
        // nextInt(8) > 0 yields true for the values 1 to 7 and false only on 0, so the flag is
        // true with probability 7/8. The two draws run in this fixed order, so reordering them
        // changes what a seeded Random produces.
        this.attachOpposite(stg, list, random, -69665764 ^ -69665764, offset, random.nextInt(-1988764595 ^ -1988764603) > 0);
        // Recast from the same shapeFeature, so both calls target the same registry object.
        stg = (SlotRegistry) shapeFeature;
        // A second, independent nextInt(8) draw decides the flag for this call.
        this.attachDirectional(stg, list, random, 918467849 ^ 918467849, offset, random.nextInt(-1778477271 ^ -1778477279) > 0);
    }

    public static LatticeFeature create(List pieces, Random random, int x, int y, int z, Direction2 facing, int type) {
        long key = key18 ^ (0x76629461bf9dfa6dL ^ 0x7662844910d9a0c8L);
        // The six numbers after the origin evaluate to -3, 0, 0 and 9, 7, 9. These match the
        // extents tryPlace fills: x 0 to 8, y 0 to 6, z 0 to 8.
        BoundingBox box = BoundingBox.fromRotation(x, y, z, -1397667699 ^ 1397667696, -1461292548 ^ -1461292548, -1275605316 ^ -1275605316, -2044572026 ^ -2044572017, -623421388 ^ -623421389, 97829393 ^ 97829400, facing);
        // Returns null when isInside fails or an existing piece overlaps the box, so callers must
        // check for null.
        if (!isInside(box) || ShapeFeature.findCollision(pieces, box) != null) {
            return null;
        } else {
            return new LatticeFeature(type, random, box, facing);
        }
    }

    @Override
    public boolean tryPlace(World world, Random random, BoundingBox bounds) {
        long key = key18 ^ (0x9feafeecc3dc26b5L ^ 0x9feafd635361ea3bL);

        // The floor is Bounds from (0, 0, 0) to (8, 1, 8), two layers thick.
        fillShellWithEdges(world, bounds, (1613814378 ^ 1613814378), (-1101292675 ^ -1101292675), (680401353 ^ 680401353), (-489061772 ^ -489061764), (720095689 ^ 720095688), (678719059 ^ 678719067), Blocks.Bounds.defaultState(), Blocks.Bounds.defaultState(), (-2025074974 ^ -2025074974) != 0);
        // Stone fills y 2 to 5 over the whole x 0 to 8, z 0 to 8 square. The wall and brick fills
        // run after it and lay over its edges.
        fillShellWithEdges(world, bounds, (1648482851 ^ 1648482851), (1035785969 ^ 1035785971), (2010722066 ^ 2010722066), (1602771589 ^ 1602771597), (-1696497548 ^ -1696497551), (1510260636 ^ 1510260628), Blocks.Stone.defaultState(), Blocks.Stone.defaultState(), (-2058257205 ^ -2058257205) != 0);
        // The ceiling sits at y 6 across x 0 to 8, covering z 0 to 5 only.
        fillShellWithEdges(world, bounds, (575998114 ^ 575998114), (-513341 ^ -513339), (153475920 ^ 153475920), (-1855474424 ^ -1855474432), (-30444246 ^ -30444244), (1090317573 ^ 1090317568), Blocks.Bounds.defaultState(), Blocks.Bounds.defaultState(), (-1881383527 ^ -1881383527) != 0);
        // The z 0 wall is split into x 0 to 2 here and x 6 to 8 on the next line, both over y 2 to
        // 5. This leaves x 3 to 5 at z 0 without wall blocks.
        fillShellWithEdges(world, bounds, (-1719762532 ^ -1719762532), (1502200145 ^ 1502200147), (-1670682737 ^ -1670682737), (-1881777434 ^ -1881777436), (-672560566 ^ -672560561), (-1526691282 ^ -1526691282), Blocks.Bounds.defaultState(), Blocks.Bounds.defaultState(), (1679649898 ^ 1679649898) != 0);
        fillShellWithEdges(world, bounds, (1580777352 ^ 1580777358), (-197754948 ^ -197754946), (-1190577363 ^ -1190577363), (2088540977 ^ 2088540985), (-384349961 ^ -384349966), (1382313482 ^ 1382313482), Blocks.Bounds.defaultState(), Blocks.Bounds.defaultState(), (1483025831 ^ 1483025831) != 0);
        // Brick covers heights 3 to 4 on the z 0 face, at x 1 here and at x 7 on the next line.
        fillShellWithEdges(world, bounds, (1325088520 ^ 1325088521), (1372890245 ^ 1372890246), (212241573 ^ 212241573), (-1290213624 ^ -1290213623), (-923375900 ^ -923375904), (2084141136 ^ 2084141136), Blocks.Brick.defaultState(), Blocks.Brick.defaultState(), (-1790607939 ^ -1790607939) != 0);
        fillShellWithEdges(world, bounds, (-1434478355 ^ -1434478358), (1271796123 ^ 1271796120), (477074932 ^ 477074932), (-1287859767 ^ -1287859762), (340486451 ^ 340486455), (-1520184341 ^ -1520184341), Blocks.Brick.defaultState(), Blocks.Brick.defaultState(), (62569644 ^ 62569644) != 0);
        // Bounds at y 2 across x 0 to 8 and z 4 to 8 raise the rear half one layer above the main
        // floor.
        fillShellWithEdges(world, bounds, (191077136 ^ 191077136), (-1239979395 ^ -1239979393), (1496272959 ^ 1496272955), (1739834547 ^ 1739834555), (1613275598 ^ 1613275596), (1966275586 ^ 1966275594), Blocks.Bounds.defaultState(), Blocks.Bounds.defaultState(), (882461288 ^ 882461288) != 0);
        fillShellWithEdges(world, bounds, (1085910469 ^ 1085910468), (1392987386 ^ 1392987387), (95006244 ^ 95006240), (-1667751796 ^ -1667751794), (-741037250 ^ -741037252), (-142870708 ^ -142870712), Blocks.Stone.defaultState(), Blocks.Stone.defaultState(), (1779894667 ^ 1779894667) != 0);
        fillShellWithEdges(world, bounds, (-38324476 ^ -38324478), (-4971592 ^ -4971591), (-1149382456 ^ -1149382452), (318015683 ^ 318015684), (-1180625834 ^ -1180625836), (598103354 ^ 598103358), Blocks.Stone.defaultState(), Blocks.Stone.defaultState(), (-1566681115 ^ -1566681115) != 0);
        fillShellWithEdges(world, bounds, (-1912978913 ^ -1912978913), (-1058795450 ^ -1058795451), (-1979353446 ^ -1979353454), (245149554 ^ 245149562), (12220735 ^ 12220732), (-52656205 ^ -52656197), Blocks.Brick.defaultState(), Blocks.Brick.defaultState(), (-1844842185 ^ -1844842185) != 0);
        fillShellWithEdges(world, bounds, (150898935 ^ 150898935), (1248226680 ^ 1248226683), (-1092554082 ^ -1092554088), (-2048823051 ^ -2048823051), (1848647223 ^ 1848647220), (-794546476 ^ -794546477), Blocks.Brick.defaultState(), Blocks.Brick.defaultState(), (1904206652 ^ 1904206652) != 0);
        fillShellWithEdges(world, bounds, (-533340824 ^ -533340832), (880295893 ^ 880295894), (-404537065 ^ -404537071), (803893487 ^ 803893479), (-1182082578 ^ -1182082579), (491842034 ^ 491842037), Blocks.Brick.defaultState(), Blocks.Brick.defaultState(), (1530908470 ^ 1530908470) != 0);
        // Bounds pillars over y 3 to 5 and z 4 to 5 stand at x 0 here and at x 8 on the next line.
        fillShellWithEdges(world, bounds, (-187984410 ^ -187984410), (-279301113 ^ -279301116), (930472311 ^ 930472307), (1586373396 ^ 1586373396), (2103069513 ^ 2103069516), (439806073 ^ 439806076), Blocks.Bounds.defaultState(), Blocks.Bounds.defaultState(), (-2002173170 ^ -2002173170) != 0);
        fillShellWithEdges(world, bounds, (-1355896555 ^ -1355896547), (496079646 ^ 496079645), (-1657394333 ^ -1657394329), (-1644917508 ^ -1644917516), (-2128578602 ^ -2128578605), (-1793729957 ^ -1793729954), Blocks.Bounds.defaultState(), Blocks.Bounds.defaultState(), (1760760807 ^ 1760760807) != 0);
        fillShellWithEdges(world, bounds, (1185901762 ^ 1185901763), (373748295 ^ 373748292), (-570526492 ^ -570526495), (1495240821 ^ 1495240823), (-1855179840 ^ -1855179835), (1746719289 ^ 1746719292), Blocks.Bounds.defaultState(), Blocks.Bounds.defaultState(), (1562421467 ^ 1562421467) != 0);
        fillShellWithEdges(world, bounds, (-2130246130 ^ -2130246136), (-524182805 ^ -524182808), (-330675998 ^ -330675993), (1707330039 ^ 1707330032), (-1088005201 ^ -1088005206), (536885444 ^ 536885441), Blocks.Bounds.defaultState(), Blocks.Bounds.defaultState(), (1996125879 ^ 1996125879) != 0);
        fillShellWithEdges(world, bounds, (-1355360743 ^ -1355360744), (1310049421 ^ 1310049417), (-678010257 ^ -678010262), (576821203 ^ 576821202), (-1751816963 ^ -1751816968), (1048838761 ^ 1048838764), Blocks.Brick.defaultState(), Blocks.Brick.defaultState(), (-1774750999 ^ -1774750999) != 0);
        fillShellWithEdges(world, bounds, (-1872603181 ^ -1872603180), (-123517319 ^ -123517315), (1957979102 ^ 1957979099), (-1722850717 ^ -1722850716), (-1245393811 ^ -1245393816), (1122217488 ^ 1122217493), Blocks.Brick.defaultState(), Blocks.Brick.defaultState(), (-1977362838 ^ -1977362838) != 0);

        // extend the floor downwards
        for (int z = -148755667 ^ -148755667; z <= (-1669546209 ^ -1669546214); ++z) {
            for (int x = 320421444 ^ 320421444; x <= (-1161165752 ^ -1161165760); ++x) {
                // The y argument evaluates to -1. The loops above cover x 0 to 8 but only z 0 to
                // 5.
                fillColumn(world, Blocks.Bounds.defaultState(), x, (-76829485 ^ (76829484)), z, bounds);
            }
        }

        // Always reports success; no path above returns false.
        return 1 != 0;
    }

    /**
     * Leaves orientation and bounds unassigned, so tryPlace needs them set before it runs.
     */
    public LatticeFeature() {
    }

    public LatticeFeature(int type, Random random, BoundingBox box, Direction2 facing) {
        // type goes to the superclass; random is accepted but not stored here.
        super(type);
        this.orientation = facing;
        this.bounds = box;
    }
}
