package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class Chamber extends GeneratedPiece2 {
    /**
     * This constructor stores the orientation and the box exactly as given. The box is not checked
     * or copied here, so create must have validated it already.
     */
    public Chamber(StructureStart start, int i, Random random, BoundingBox bb, Direction2 dir) {
        super(start, i);
        this.orientation = dir;
        this.bounds = bb;
    }

    static {
        long l = 0xd59c909d4e85393L ^ 0x27484157a5262d40L;
        long l1 = 0xe9b1b3c7d7c5f4e5L ^ 0xaacb6751356b725dL;
        key = KeyDeriver.forClass(l, l1, MethodHandles.lookup().lookupClass()).derive(0x886087f6ed5f4f89L ^ 0x8860fcb8dcac2b0eL);
    }

    /**
     * This no-argument constructor leaves orientation and bounds as GeneratedPiece2 sets them.
     */
    public Chamber() {
        super();
    }

    @Override
    protected int transformValue(int i, int i1) {
        long l = key ^ (0x5510fded19628e07L ^ 0x5510c8b25e47bacfL);
        // For i == 0 this returns a fixed value and never defers to the parent. Every other i goes
        // to GeneratedPiece2.
        if (i == 0) return (int) ((long) -235143692 ^ -235143696);
        return super.transformValue(i, i1);
    }

    @Override
    public boolean tryPlace(World world, Random rand, BoundingBox box) {
        long l = key ^ (0x39f55e1c1d0c90daL ^ 0x39f52017906cc614L);
        // A negative slot means no ground height has been found yet. It is computed once here and
        // stored, so later calls reuse the same height and do not move the box again.
        if (this.slot < 0) {
            this.slot = this.countAvailable(world, box);
            // If no height can be found, this returns true without placing any block.
            if (this.slot < 0) return (int) ((long) 579874213 ^ 579874212) != 0;
            // The box is lifted so its top sits six above the found height. The box is 7 tall, so
            // its bottom lands on that height. For example, a slot of 64 gives maxY 70 and minY
            // 64. The x and z shifts are zero.
            this.bounds.offset((int) ((long) -978352288 ^ -978352288), this.slot - this.bounds.maxY + (int) ((long) -119530311 ^ -119530306) - (int) ((long) 1206985144 ^ 1206985145), (int) ((long) 256656001 ^ 256656001));
        }
        // The inside is filled with air before any wall or floor goes in. Later calls then
        // overwrite only the shell, and nothing left in the area stays inside the rooms.
        this.fillShellWithEdges(world, box, (int) ((long) 384174683 ^ 384174682), (int) ((long) 1956954874 ^ 1956954875), (int) ((long) 1054987753 ^ 1054987752), (int) ((long) 1810899400 ^ 1810899407), (int) ((long) -1912364266 ^ -1912364270), (int) ((long) -784225912 ^ -784225908), Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), (int) ((long) 1855095876 ^ 1855095876) != 0);
        this.fillShellWithEdges(world, box, (int) ((long) 1782084594 ^ 1782084592), (int) ((long) -1686798895 ^ -1686798896), (int) ((long) -586244809 ^ -586244815), (int) ((long) 254090872 ^ 254090864), (int) ((long) 1478490105 ^ 1478490109), (int) ((long) 556192310 ^ 556192316), Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), (int) ((long) -2124950185 ^ -2124950185) != 0);
        // The last argument is false in every fill here, so each call writes its blocks whether or
        // not something is already there.
        this.fillShellWithEdges(world, box, (int) ((long) 1577338603 ^ 1577338601), (int) ((long) -1566907954 ^ -1566907954), (int) ((long) 347392980 ^ 347392978), (int) ((long) -1354705502 ^ -1354705494), (int) ((long) 1612907626 ^ 1612907626), (int) ((long) -596969000 ^ -596969006), Blocks.Stone.getDefaultState(), Blocks.Stone.getDefaultState(), (int) ((long) -854558526 ^ -854558526) != 0);
        this.placeBlock(world, Blocks.COBBLESTONE.getDefaultState(), (int) ((long) -1463326115 ^ -1463326117), (int) ((long) 2114598927 ^ 2114598927), (int) ((long) -2040952610 ^ -2040952616), box);
        this.fillShellWithEdges(world, box, (int) ((long) 1893754323 ^ 1893754321), (int) ((long) 1384594511 ^ 1384594510), (int) ((long) 849609441 ^ 849609447), (int) ((long) -345498526 ^ -345498528), (int) ((long) 1680398409 ^ 1680398408), (int) ((long) -1900793064 ^ -1900793070), Blocks.FENCE.getDefaultState(), Blocks.FENCE.getDefaultState(), (int) ((long) -1549648951 ^ -1549648951) != 0);
        this.fillShellWithEdges(world, box, (int) ((long) 582093785 ^ 582093777), (int) ((long) 186016907 ^ 186016906), (int) ((long) -1149046495 ^ -1149046489), (int) ((long) 907353974 ^ 907353982), (int) ((long) 2140223599 ^ 2140223598), (int) ((long) 813687555 ^ 813687561), Blocks.FENCE.getDefaultState(), Blocks.FENCE.getDefaultState(), (int) ((long) 1298833076 ^ 1298833076) != 0);
        this.fillShellWithEdges(world, box, (int) ((long) -1471378489 ^ -1471378492), (int) ((long) 850137588 ^ 850137589), (int) ((long) 1057321730 ^ 1057321736), (int) ((long) -1533428043 ^ -1533428046), (int) ((long) 566072795 ^ 566072794), (int) ((long) 1086141695 ^ 1086141685), Blocks.FENCE.getDefaultState(), Blocks.FENCE.getDefaultState(), (int) ((long) -1838867584 ^ -1838867584) != 0);
        this.fillShellWithEdges(world, box, (int) ((long) 1996035908 ^ 1996035909), (int) ((long) 172798290 ^ 172798290), (int) ((long) 867176180 ^ 867176181), (int) ((long) -234290763 ^ -234290766), (int) ((long) 1055819825 ^ 1055819825), (int) ((long) 1539963506 ^ 1539963510), Blocks.PLANKS.getDefaultState(), Blocks.PLANKS.getDefaultState(), (int) ((long) -158952941 ^ -158952941) != 0);
        this.fillShellWithEdges(world, box, (int) ((long) -191128515 ^ -191128515), (int) ((long) -640375507 ^ -640375507), (int) ((long) 2066566024 ^ 2066566024), (int) ((long) 899994817 ^ 899994817), (int) ((long) -1204792968 ^ -1204792965), (int) ((long) 865735973 ^ 865735968), Blocks.COBBLESTONE.getDefaultState(), Blocks.COBBLESTONE.getDefaultState(), (int) ((long) 1414254044 ^ 1414254044) != 0);
        this.fillShellWithEdges(world, box, (int) ((long) 649034570 ^ 649034562), (int) ((long) 679758596 ^ 679758596), (int) ((long) 427659206 ^ 427659206), (int) ((long) 187976134 ^ 187976142), (int) ((long) -454457162 ^ -454457163), (int) ((long) -1083325971 ^ -1083325976), Blocks.COBBLESTONE.getDefaultState(), Blocks.COBBLESTONE.getDefaultState(), (int) ((long) 29492877 ^ 29492877) != 0);
        this.fillShellWithEdges(world, box, (int) ((long) -468171623 ^ -468171624), (int) ((long) -672364757 ^ -672364757), (int) ((long) 1169729923 ^ 1169729923), (int) ((long) -1725098858 ^ -1725098863), (int) ((long) -773936514 ^ -773936513), (int) ((long) 407806478 ^ 407806478), Blocks.COBBLESTONE.getDefaultState(), Blocks.COBBLESTONE.getDefaultState(), (int) ((long) -1508453896 ^ -1508453896) != 0);
        this.fillShellWithEdges(world, box, (int) ((long) 1785698354 ^ 1785698355), (int) ((long) 1107126778 ^ 1107126778), (int) ((long) -2146722258 ^ -2146722261), (int) ((long) -455440711 ^ -455440706), (int) ((long) -191778469 ^ -191778470), (int) ((long) 47339873 ^ 47339876), Blocks.COBBLESTONE.getDefaultState(), Blocks.COBBLESTONE.getDefaultState(), (int) ((long) 733889478 ^ 733889478) != 0);
        this.fillShellWithEdges(world, box, (int) ((long) 486907600 ^ 486907601), (int) ((long) -56321294 ^ -56321296), (int) ((long) -1946941084 ^ -1946941084), (int) ((long) -1725557720 ^ -1725557713), (int) ((long) 886414973 ^ 886414974), (int) ((long) -1786601069 ^ -1786601069), Blocks.PLANKS.getDefaultState(), Blocks.PLANKS.getDefaultState(), (int) ((long) 841021139 ^ 841021139) != 0);
        this.fillShellWithEdges(world, box, (int) ((long) -1317058265 ^ -1317058266), (int) ((long) -951420738 ^ -951420740), (int) ((long) 1363463485 ^ 1363463480), (int) ((long) 208900182 ^ 208900177), (int) ((long) -524835230 ^ -524835231), (int) ((long) -1117671032 ^ -1117671027), Blocks.PLANKS.getDefaultState(), Blocks.PLANKS.getDefaultState(), (int) ((long) 1525786491 ^ 1525786491) != 0);
        this.fillShellWithEdges(world, box, (int) ((long) 729445484 ^ 729445484), (int) ((long) 940196573 ^ 940196569), (int) ((long) 1685506666 ^ 1685506667), (int) ((long) 847472235 ^ 847472227), (int) ((long) 259779490 ^ 259779494), (int) ((long) -1588457803 ^ -1588457804), Blocks.PLANKS.getDefaultState(), Blocks.PLANKS.getDefaultState(), (int) ((long) 1575306051 ^ 1575306051) != 0);
        this.fillShellWithEdges(world, box, (int) ((long) 1197674283 ^ 1197674283), (int) ((long) -1689856548 ^ -1689856552), (int) ((long) -816366208 ^ -816366204), (int) ((long) -893891075 ^ -893891083), (int) ((long) 1287993079 ^ 1287993075), (int) ((long) 564324131 ^ 564324135), Blocks.PLANKS.getDefaultState(), Blocks.PLANKS.getDefaultState(), (int) ((long) -1979799075 ^ -1979799075) != 0);
        this.fillShellWithEdges(world, box, (int) ((long) -1444811974 ^ -1444811974), (int) ((long) -2069256232 ^ -2069256227), (int) ((long) -1002396514 ^ -1002396516), (int) ((long) -1024000004 ^ -1024000012), (int) ((long) 322697729 ^ 322697732), (int) ((long) -1857200812 ^ -1857200809), Blocks.PLANKS.getDefaultState(), Blocks.PLANKS.getDefaultState(), (int) ((long) -210139147 ^ -210139147) != 0);
        this.placeBlock(world, Blocks.PLANKS.getDefaultState(), (int) ((long) -1386257361 ^ -1386257361), (int) ((long) -162925391 ^ -162925387), (int) ((long) 1636690733 ^ 1636690735), box);
        this.placeBlock(world, Blocks.PLANKS.getDefaultState(), (int) ((long) 358114571 ^ 358114571), (int) ((long) 471571080 ^ 471571084), (int) ((long) -1016940209 ^ -1016940212), box);
        this.placeBlock(world, Blocks.PLANKS.getDefaultState(), (int) ((long) -374464125 ^ -374464117), (int) ((long) 2009663086 ^ 2009663082), (int) ((long) -54249023 ^ -54249021), box);
        this.placeBlock(world, Blocks.PLANKS.getDefaultState(), (int) ((long) 1196137043 ^ 1196137051), (int) ((long) -2000290455 ^ -2000290451), (int) ((long) -211074934 ^ -211074935), box);
        // The two stair states are resolved once, before the loops. Each is turned to face the
        // orientation and is used for every block of one slope.
        int i = this.resolveState(Blocks.OAK_STAIRS, (int) ((long) 628414794 ^ 628414793));
        int j = this.resolveState(Blocks.OAK_STAIRS, (int) ((long) -266447331 ^ -266447329));
        // Both roof slopes are laid in one pass, with k running from -1 to 2 and x from 0 to 8.
        // One row sits at z = k and the other at z = 5 - k. Both rise with y = 4 + k, so they
        // climb toward each other and meet in a ridge between z = 2 and z = 3.
        for (int k = (int) ((long) 189084480 ^ -189084481); k <= (int) ((long) 1643523544 ^ 1643523546); ++k) {
            for (int l2 = (int) ((long) -522951321 ^ -522951321); l2 <= (int) ((long) -823043544 ^ -823043552); ++l2) {
                this.placeBlock(world, Blocks.OAK_STAIRS.getStateFromMeta(i), l2, (int) ((long) -242716819 ^ -242716823) + k, k, box);
                this.placeBlock(world, Blocks.OAK_STAIRS.getStateFromMeta(j), l2, (int) ((long) -620743519 ^ -620743515) + k, (int) ((long) -743985186 ^ -743985189) - k, box);
            }
        }
        this.placeBlock(world, Blocks.LOG.getDefaultState(), (int) ((long) -1248818739 ^ -1248818739), (int) ((long) -96146989 ^ -96146991), (int) ((long) -471839853 ^ -471839854), box);
        this.placeBlock(world, Blocks.LOG.getDefaultState(), (int) ((long) 495691054 ^ 495691054), (int) ((long) -1003657581 ^ -1003657583), (int) ((long) 429049800 ^ 429049804), box);
        this.placeBlock(world, Blocks.LOG.getDefaultState(), (int) ((long) -236077452 ^ -236077444), (int) ((long) 2077599004 ^ 2077599006), (int) ((long) -2005011252 ^ -2005011251), box);
        this.placeBlock(world, Blocks.LOG.getDefaultState(), (int) ((long) -141607386 ^ -141607378), (int) ((long) -190515074 ^ -190515076), (int) ((long) -488171194 ^ -488171198), box);
        this.placeBlock(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) 1072154885 ^ 1072154885), (int) ((long) 1364214501 ^ 1364214503), (int) ((long) -17939383 ^ -17939381), box);
        this.placeBlock(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) -440984233 ^ -440984233), (int) ((long) 1184611197 ^ 1184611199), (int) ((long) 858604662 ^ 858604661), box);
        this.placeBlock(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) -1883671148 ^ -1883671140), (int) ((long) 733350218 ^ 733350216), (int) ((long) 388053238 ^ 388053236), box);
        this.placeBlock(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) 1006025192 ^ 1006025184), (int) ((long) -745560639 ^ -745560637), (int) ((long) 1336764709 ^ 1336764710), box);
        this.placeBlock(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) 399327806 ^ 399327804), (int) ((long) 1578856197 ^ 1578856199), (int) ((long) -1300125765 ^ -1300125762), box);
        this.placeBlock(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) -1545979620 ^ -1545979617), (int) ((long) 733859328 ^ 733859330), (int) ((long) -1224836412 ^ -1224836415), box);
        this.placeBlock(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) 1217067433 ^ 1217067436), (int) ((long) -281935734 ^ -281935736), (int) ((long) 1185766751 ^ 1185766751), box);
        this.placeBlock(world, Blocks.GLASS_PANE.getDefaultState(), (int) ((long) -791970352 ^ -791970346), (int) ((long) 36532043 ^ 36532041), (int) ((long) -640106851 ^ -640106856), box);
        this.placeBlock(world, Blocks.FENCE.getDefaultState(), (int) ((long) 291425638 ^ 291425636), (int) ((long) 203115845 ^ 203115844), (int) ((long) -1338414487 ^ -1338414486), box);
        this.placeBlock(world, Blocks.PRESSURE_PLATE.getDefaultState(), (int) ((long) 415785367 ^ 415785365), (int) ((long) 607198018 ^ 607198016), (int) ((long) -1045176438 ^ -1045176439), box);
        this.placeBlock(world, Blocks.PLANKS.getDefaultState(), (int) ((long) 1734706397 ^ 1734706396), (int) ((long) -1563138931 ^ -1563138932), (int) ((long) -1136173867 ^ -1136173871), box);
        // The two stair blocks take their own resolveState values rather than i and j. That gives
        // them a different facing from the roof rows.
        this.placeBlock(world, Blocks.OAK_STAIRS.getStateFromMeta(this.resolveState(Blocks.OAK_STAIRS, (int) ((long) 235312340 ^ 235312343))), (int) ((long) -1585511957 ^ -1585511959), (int) ((long) 1653425060 ^ 1653425061), (int) ((long) 563500078 ^ 563500074), box);
        this.placeBlock(world, Blocks.OAK_STAIRS.getStateFromMeta(this.resolveState(Blocks.OAK_STAIRS, (int) ((long) -1503821893 ^ -1503821894))), (int) ((long) -1503582780 ^ -1503582779), (int) ((long) 1253253631 ^ 1253253630), (int) ((long) 1548791205 ^ 1548791206), box);
        this.fillShellWithEdges(world, box, (int) ((long) 1209790352 ^ 1209790357), (int) ((long) -681754408 ^ -681754408), (int) ((long) 338638005 ^ 338638004), (int) ((long) 504954480 ^ 504954487), (int) ((long) 410186892 ^ 410186892), (int) ((long) 68948683 ^ 68948680), Blocks.DOUBLE_SLAB.getDefaultState(), Blocks.DOUBLE_SLAB.getDefaultState(), (int) ((long) -1645240188 ^ -1645240188) != 0);
        this.placeBlock(world, Blocks.DOUBLE_SLAB.getDefaultState(), (int) ((long) 993968358 ^ 993968352), (int) ((long) 914621851 ^ 914621850), (int) ((long) -1527685618 ^ -1527685617), box);
        this.placeBlock(world, Blocks.DOUBLE_SLAB.getDefaultState(), (int) ((long) 315401389 ^ 315401387), (int) ((long) 1426076960 ^ 1426076961), (int) ((long) -1402595738 ^ -1402595740), box);
        // These two air blocks are placed after the slab and wall fills, so they cut the front
        // opening through them. They must stay after those fills or the opening would be walled
        // over.
        this.placeBlock(world, Blocks.AIR.getDefaultState(), (int) ((long) 769311147 ^ 769311145), (int) ((long) 1420354882 ^ 1420354883), (int) ((long) -1537498664 ^ -1537498664), box);
        this.placeBlock(world, Blocks.AIR.getDefaultState(), (int) ((long) -276599559 ^ -276599557), (int) ((long) -174838196 ^ -174838194), (int) ((long) 1180580751 ^ 1180580751), box);
        // This torch faces the piece's orientation. The one by the back opening faces the opposite
        // way.
        this.placeBlock(world, Blocks.TORCH.getDefaultState().withValue(WireBlock3.SIDE_PROPERTY, this.orientation), (int) ((long) -1333331515 ^ -1333331513), (int) ((long) -1300866313 ^ -1300866316), (int) ((long) -391082393 ^ -391082394), box);
        // The door is placed only after its opening has been cleared. Its facing comes from
        // resolveState for DOOR, so it turns with the piece.
        this.placeOriented(world, box, rand, (int) ((long) -426117755 ^ -426117753), (int) ((long) 786955872 ^ 786955873), (int) ((long) -684590246 ^ -684590246), Direction2.fromIndex(this.resolveState(Blocks.DOOR, (int) ((long) 1148190507 ^ 1148190506))));
        // Step in front of the entrance: only where the spot is open but the ground below is solid
        if (this.getBlockAt(world, (int) ((long) 559045822 ^ 559045820), (int) ((long) 1520052047 ^ 1520052047), (int) ((long) 1469247413 ^ -1469247414), box).getType().getMaterial() == BlockState2.STATE_17
                && this.getBlockAt(world, (int) ((long) -1830241052 ^ -1830241050), (int) ((long) 408851338 ^ -408851339), (int) ((long) 524786577 ^ -524786578), box).getType().getMaterial() != BlockState2.STATE_17) {
            this.placeBlock(world, Blocks.STONE_STAIRS.getStateFromMeta(this.resolveState(Blocks.STONE_STAIRS, (int) ((long) -1248947882 ^ -1248947883))), (int) ((long) -1943934058 ^ -1943934060), (int) ((long) -955589310 ^ -955589310), (int) ((long) 1718423175 ^ -1718423176), box);
        }
        // This clears the back doorway. It has to come before the door at line 101 and after the
        // wall fills above.
        this.placeBlock(world, Blocks.AIR.getDefaultState(), (int) ((long) -244736981 ^ -244736979), (int) ((long) -1446688871 ^ -1446688872), (int) ((long) 2047860051 ^ 2047860054), box);
        this.placeBlock(world, Blocks.AIR.getDefaultState(), (int) ((long) 158675244 ^ 158675242), (int) ((long) 1061422702 ^ 1061422700), (int) ((long) 651171611 ^ 651171614), box);
        // This torch uses the opposite side of the orientation, so it faces the other way from the
        // front torch.
        this.placeBlock(world, Blocks.TORCH.getDefaultState().withValue(WireBlock3.SIDE_PROPERTY, this.orientation.opposite()), (int) ((long) 740085428 ^ 740085426), (int) ((long) 1586316431 ^ 1586316428), (int) ((long) -703747399 ^ -703747395), box);
        this.placeOriented(world, box, rand, (int) ((long) 935932696 ^ 935932702), (int) ((long) -1450930169 ^ -1450930170), (int) ((long) 2144757480 ^ 2144757485), Direction2.fromIndex(this.resolveState(Blocks.DOOR, (int) ((long) 652108005 ^ 652108004))));
        // This runs over x 0..8 and z 0..4, which is only the front part of the depth. It runs
        // after everything else, so it works on the finished shell.
        for (int l2 = (int) ((long) 1643308001 ^ 1643308001); l2 < (int) ((long) 300414874 ^ 300414879); ++l2) {
            for (int i1 = (int) ((long) -246710277 ^ -246710277); i1 < (int) ((long) 707672039 ^ 707672046); ++i1) {
                this.fillColumnUp(world, i1, (int) ((long) -1610592991 ^ -1610592986), l2, box);
                // This starts at y = -1, one level below the floor, under each cell.
                this.fillColumn(world, Blocks.COBBLESTONE.getDefaultState(), i1, (int) ((long) -1981088110 ^ 1981088109), l2, box);
            }
        }
        // This fill runs last, after the support columns. It sees the finished walls and floor.
        this.fillRow(world, box, (int) ((long) -516380336 ^ -516380332), (int) ((long) 1743190248 ^ 1743190249), (int) ((long) -265677893 ^ -265677895), (int) ((long) -240990909 ^ -240990911));
        // On every path that reaches here this returns true, the same answer as the early exit
        // when no height is found.
        return (int) ((long) -1781910184 ^ -1781910183) != 0;
    }

    public static Chamber create(StructureStart start, List list, Random random, int i, int j, int k, Direction2 orientation, int pos) {
        long l = key ^ (0xd31388c727fc9478L ^ 0xd313d772f6fc983dL);
        // The box is 9 wide, 7 high and 11 deep, with no offset from (i, j, k). It is turned by
        // the orientation, so all local coordinates below are relative to this box.
        BoundingBox boundingBox = BoundingBox.fromRotation(i, j, k, (int) ((long) -1087086148 ^ -1087086148), (int) ((long) 142969150 ^ 142969150), (int) ((long) -485694416 ^ -485694416), (int) ((long) 1921378366 ^ 1921378359), (int) ((long) 2043259661 ^ 2043259658), (int) ((long) -490946199 ^ -490946206), orientation);
        // A box is accepted only when isExhausted returns true for it. Otherwise no piece is made.
        if (!Chamber.isExhausted(boundingBox)) return null;
        // The box is rejected if it overlaps any piece already in the list, so pieces never share
        // space.
        if (ShapeFeature.findIntersecting(list, boundingBox) != null) return null;
        return new Chamber(start, pos, random, boundingBox, orientation);
    }

    private static final long key;
}
