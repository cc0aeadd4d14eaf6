/*
 * Builds one structure piece: the constructor picks a random horizontal orientation and sizes the
 * bounding box from x and z, and tryPlace then draws the piece's blocks at coordinates relative to
 * that box. On its first successful call tryPlace measures a height with countAvailable, stores it
 * in slot and moves bounds vertically once. Blocks go down in layers: a filled shell, hollow and
 * post blocks, a second all-shell layer, then an edging ring with the space above it cleared.
 * distribute asks DungeonGenerator to try to attach a room beyond each of the four sides of the
 * current bounds, all at this piece's depth.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class Annex extends GeneratedPiece2 {
    private static final long seedKey = (KeyDeriver.forClass(0x43376619d21b6924L ^ 0x710d9d880aa323c8L,
            0x71208f13714885edL ^ 0x864509d67afa2d64L,
            MethodHandles.lookup().lookupClass()).derive(0xbc453e9904cdc84cL ^ 0xbc45639abd47f062L));

    /**
     * The orientation must be drawn before the switch, because the switch chooses the box extents
     * from it; depth goes straight to the superclass.
     */
    public Annex(StructureStart start, int depth, Random random, int x, int z) {
        super(start, depth);
        this.orientation = Direction2.Plane.HORIZONTAL.random(random);

        // NORTH and SOUTH share one set of extents; every other orientation reaches the default
        // branch, which builds its box from its own constants.
        switch (this.orientation) {
            case NORTH:
            case SOUTH:
                // Both corners are anchored at x and z, and each max corner is the start plus one
                // constant minus another, so the footprint never depends on the Random beyond the
                // orientation choice.
                this.bounds = new BoundingBox(x, (int) ((long) -2037323243 ^ -2037323179), z, x + (int) ((long) -2064545542 ^ -2064545540) - (int) ((long) -1245112528 ^ -1245112527), (int) ((long) -867126121 ^ -867126055), z + (int) ((long) 1321131609 ^ 1321131615) - (int) ((long) -1071338275 ^ -1071338276));
                break;
            default:
                this.bounds = new BoundingBox(x, (int) ((long) 1734887498 ^ 1734887434), z, x + (int) ((long) 1249957347 ^ 1249957349) - (int) ((long) -1371336770 ^ -1371336769), (int) ((long) -843021427 ^ -843021373), z + (int) ((long) -339921822 ^ -339921820) - (int) ((long) 1664564390 ^ 1664564391));
        }
    }


    @Override
    public boolean tryPlace(World world, Random random, BoundingBox box) {
        // A negative slot marks the height as not yet measured; once it is stored, later calls
        // skip both the measurement and the vertical shift, so the piece moves only once.
        if (this.slot < 0) {
            this.slot = this.countAvailable(world, box);
            // When countAvailable still gives a negative value, the method returns before any
            // block is placed and bounds is left unshifted, so a later call measures again.
            if (this.slot < 0) {
                return (int) ((long) -1059054245 ^ -1059054246) != 0;
            }
            // Shift the piece vertically so its top sits relative to the measured level
            this.bounds.offset((int) ((long) 1656762636 ^ 1656762636), this.slot - this.bounds.maxY + (int) ((long) -333944725 ^ -333944728), (int) ((long) 76680275 ^ 76680275));
        }

        // The caller's box is passed to every placement call; SHELL and FILL are given as separate
        // states, so this layer can use different blocks for its boundary and its inside.
        fillShellWithEdges(world, box, (int) ((long) 696976478 ^ 696976479), (int) ((long) -37082074 ^ -37082074), (int) ((long) -812695350 ^ -812695349), (int) ((long) 600986083 ^ 600986087), (int) ((long) -1804793766 ^ -1804793770), (int) ((long) 1732388847 ^ 1732388843), Blocks.SHELL.defaultState(), Blocks.FILL.defaultState(), (int) ((long) -2039712608 ^ -2039712608) != 0);

        // The hollow blocks are written after the shell layer, so wherever they share a cell with
        // it, these later writes take its place.
        placeBlock(world, Blocks.HOLLOW.defaultState(), (int) ((long) -1284502215 ^ -1284502213), (int) ((long) 198427398 ^ 198427402), (int) ((long) 1765223124 ^ 1765223126), box);
        placeBlock(world, Blocks.HOLLOW.defaultState(), (int) ((long) -427220657 ^ -427220660), (int) ((long) -1826855501 ^ -1826855489), (int) ((long) -1724770026 ^ -1724770028), box);
        placeBlock(world, Blocks.HOLLOW.defaultState(), (int) ((long) 1535317564 ^ 1535317566), (int) ((long) 1405737811 ^ 1405737823), (int) ((long) 1322624759 ^ 1322624756), box);
        placeBlock(world, Blocks.HOLLOW.defaultState(), (int) ((long) 1220347499 ^ 1220347496), (int) ((long) -324560853 ^ -324560857), (int) ((long) -1788392124 ^ -1788392121), box);
        placeBlock(world, Blocks.POST.defaultState(), (int) ((long) 468031724 ^ 468031725), (int) ((long) 1753858155 ^ 1753858150), (int) ((long) -1780741835 ^ -1780741836), box);
        placeBlock(world, Blocks.POST.defaultState(), (int) ((long) 172005465 ^ 172005464), (int) ((long) 1559707674 ^ 1559707668), (int) ((long) -539776629 ^ -539776630), box);
        placeBlock(world, Blocks.POST.defaultState(), (int) ((long) -2072536102 ^ -2072536098), (int) ((long) -1989318663 ^ -1989318668), (int) ((long) -772719535 ^ -772719536), box);
        placeBlock(world, Blocks.POST.defaultState(), (int) ((long) -104145758 ^ -104145754), (int) ((long) 592095938 ^ 592095948), (int) ((long) 980022389 ^ 980022388), box);
        placeBlock(world, Blocks.POST.defaultState(), (int) ((long) -1519459669 ^ -1519459670), (int) ((long) 1430477146 ^ 1430477143), (int) ((long) -1450286436 ^ -1450286440), box);
        placeBlock(world, Blocks.POST.defaultState(), (int) ((long) 1713339798 ^ 1713339799), (int) ((long) 1672504712 ^ 1672504710), (int) ((long) -304815943 ^ -304815939), box);
        placeBlock(world, Blocks.POST.defaultState(), (int) ((long) 634051182 ^ 634051178), (int) ((long) 804322873 ^ 804322868), (int) ((long) 1136667831 ^ 1136667827), box);
        placeBlock(world, Blocks.POST.defaultState(), (int) ((long) 265744865 ^ 265744869), (int) ((long) -336389141 ^ -336389147), (int) ((long) -1085031458 ^ -1085031462), box);
        // This second layer passes SHELL for both states, so the boundary and the inside of this
        // region use the same block.
        fillShellWithEdges(world, box, (int) ((long) -674314382 ^ -674314381), (int) ((long) 1352639372 ^ 1352639363), (int) ((long) -53939574 ^ -53939573), (int) ((long) 1363799945 ^ 1363799949), (int) ((long) -1109746208 ^ -1109746193), (int) ((long) -669257012 ^ -669257016), Blocks.SHELL.defaultState(), Blocks.SHELL.defaultState(), (int) ((long) -182448788 ^ -182448788) != 0);
        // i walks the rows and goes in the z argument, while j walks the columns and goes in the x
        // argument; each cell gets the ring test below.
        int i = (int) ((long) -2128824526 ^ -2128824526);
        while (i <= (int) ((long) -1643991778 ^ -1643991781)) {
            for (int j = (int) ((long) -1430661202 ^ -1430661202); j <= (int) ((long) -2058204152 ^ -2058204147); j++) {
                // Only the outer ring of the footprint gets the edging block
                if (j == 0 || j == (int) ((long) -1335056635 ^ -1335056640) || i == 0 || i == (int) ((long) -1745842733 ^ -1745842730)) {
                    // The edging block goes in at one fixed relative height, then clearUpwards
                    // runs from another fixed height in the same column.
                    this.placeBlock(world, Blocks.EDGING.defaultState(), j, (int) ((long) 424384409 ^ 424384402), i, box);
                    this.clearUpwards(world, j, (int) ((long) 485636920 ^ 485636916), i, box);
                }
            }
            i++;
        }
        return (int) ((long) -1853631229 ^ -1853631230) != 0;
    }

    /**
     * This constructor assigns neither orientation nor bounds, so tryPlace and distribute rely on
     * those being set some other way before they run.
     */
    public Annex() {
        
    }

    @Override
    public void distribute(ShapeFeature randomGroupPortal, List list, Random random) {
        // The first argument is cast to StructureStart, so a ShapeFeature of any other type throws
        // ClassCastException. The west and east calls start from minX minus and maxX plus an
        // offset, and the north and south calls from minZ minus and maxZ plus an offset, which
        // puts each candidate just outside the matching face, below maxY.
        DungeonGenerator.tryPlaceRoom((StructureStart) randomGroupPortal, list, random, this.bounds.minX - (int) ((long) -1324499439 ^ -1324499440), this.bounds.maxY - (int) ((long) -1384856114 ^ -1384856118), this.bounds.minZ + (int) ((long) -1803338413 ^ -1803338414), Direction2.WEST, this.getDepth());
        DungeonGenerator.tryPlaceRoom((StructureStart) randomGroupPortal, list, random, this.bounds.maxX + (int) ((long) -1260702199 ^ -1260702200), this.bounds.maxY - (int) ((long) 359511480 ^ 359511484), this.bounds.minZ + (int) ((long) 1289930825 ^ 1289930824), Direction2.EAST, this.getDepth());
        DungeonGenerator.tryPlaceRoom((StructureStart) randomGroupPortal, list, random, this.bounds.minX + (int) ((long) -1481237825 ^ -1481237826), this.bounds.maxY - (int) ((long) -1479445560 ^ -1479445556), this.bounds.minZ - (int) ((long) -1034389636 ^ -1034389635), Direction2.NORTH, this.getDepth());
        DungeonGenerator.tryPlaceRoom((StructureStart) randomGroupPortal, list, random, this.bounds.minX + (int) ((long) 919524103 ^ 919524102), this.bounds.maxY - (int) ((long) 80649017 ^ 80649021), this.bounds.maxZ + (int) ((long) 866693179 ^ 866693178), Direction2.SOUTH, this.getDepth());
    }
}
