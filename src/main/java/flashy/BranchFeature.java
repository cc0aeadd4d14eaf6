/*
 * Builds a sloping passage piece that is ten rows deep, with a floor that drops one block per row.
 * create fits a rotated box, rejects it on a failed isInside check or a collision, and otherwise
 * returns a new piece. distribute asks the parent registry to attach one further piece. tryPlace
 * carves the passage one z row at a time. Each row gets a floor, a stone interior, a ceiling and
 * walls, with stairs on the early rows and brick inserts on even rows. tryPlace relies on the
 * orientation and box that the four-argument constructor stores.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class BranchFeature extends RoomGenerator {

    private static final long key17 = KeyTable.lookup(0xc6b85309ef7c44f2L ^ 0x307bbf9326925166L, 0x9b06afafe8d8c4edL ^ 0xebd3bb6bdcd5853fL, MethodHandles.lookup().lookupClass()).derive(0xef7999e0f9b73b25L ^ 0xef790c7b873f5811L);

    @Override
    public void distribute(ShapeFeature shapeFeature, List list, Random random) {
        // The three trailing arguments evaluate to 1, 0 and true. The cast throws
        // ClassCastException if the piece passed in is not a SlotRegistry.
        this.attachInDirection((SlotRegistry) shapeFeature, list, random, -1961816387 ^ -1961816388, -1840326960 ^ -1840326960, (1974531094 ^ 1974531095) != 0);
    }

    @Override
    public boolean tryPlace(World world, Random random, BoundingBox bounds) {
        long key = key17 ^ (0x115d7374e306cd15L ^ 0x115d2bbe9417692cL);
        // Resolved once with the value 2 and reused for each stair block below.
        int stairMeta = resolveState(Blocks.Wood, -1447197350 ^ -1447197352);

        // Rows run from z 0 to 9 inclusive, matching the depth of 10 given to the box in create.
        for (int row = -316264062 ^ -316264062; row <= (726582770 ^ 726582779); ++row) {
            // Floor height is 7 - row, clamped to at least 1: row 0 gives 7, row 6 gives 1, and
            // rows 7 to 9 stay at 1.
            int floorY = Math.max(-1195569430 ^ -1195569429, (-1382949247 ^ -1382949242) - row);
            // Ceiling is the larger of floorY + 5 and 14 - row, capped at 13, so at least four
            // clear blocks always remain. Row 0 gives max(12, 14) capped to 13, and row 9 gives
            // max(6, 5) = 6.
            int ceilingY = Math.min(Math.max(floorY + (-1810059304 ^ -1810059299), (610583257 ^ 610583255) - row), -1334563166 ^ -1334563153);

            // Bounds blocks from y 0 up to floorY across x 0 to 4 form the floor of this row.
            fillShellWithEdges(world, bounds, -1316226872 ^ -1316226872, -336916305 ^ -336916305, row, -1907441339 ^ -1907441343, floorY, row, Blocks.Bounds.defaultState(), Blocks.Bounds.defaultState(), (-1895868438 ^ -1895868438) != 0);
            // Stone fills the interior, x 1 to 3 from floorY + 1 to ceilingY - 1. The stairs are
            // placed after this fill, so the stone does not cover them.
            fillShellWithEdges(world, bounds, -590971709 ^ -590971710, floorY + (171523924 ^ 171523925), row, -570600321 ^ -570600324, ceilingY - (1855240604 ^ 1855240605), row, Blocks.Stone.defaultState(), Blocks.Stone.defaultState(), (524442059 ^ 524442059) != 0);

            // stair steps only on the lower rows
            if (row <= (845642533 ^ 845642531)) {
                // Stairs go at x 1, 2 and 3, directly on the floor, for rows 0 to 6, which is
                // exactly the range where floorY is still falling.
                placeBlock(world, Blocks.Wood.stateFromMeta(stairMeta), -1045832362 ^ -1045832361, floorY + (-722397700 ^ -722397699), row, bounds);
                placeBlock(world, Blocks.Wood.stateFromMeta(stairMeta), -2053467523 ^ -2053467521, floorY + (1654865755 ^ 1654865754), row, bounds);
                placeBlock(world, Blocks.Wood.stateFromMeta(stairMeta), -241271755 ^ -241271754, floorY + (175440907 ^ 175440906), row, bounds);
            }

            // The ceiling layer at ceilingY spans x 0 to 4.
            fillShellWithEdges(world, bounds, -1236392786 ^ -1236392786, ceilingY, row, 446769333 ^ 446769329, ceilingY, row, Blocks.Bounds.defaultState(), Blocks.Bounds.defaultState(), (457896583 ^ 457896583) != 0);
            // Side walls at x 0 here and x 4 on the next line cover floorY + 1 to ceilingY - 1.
            fillShellWithEdges(world, bounds, 1231247857 ^ 1231247857, floorY + (-116862579 ^ -116862580), row, -443240837 ^ -443240837, ceilingY - (-2085877053 ^ -2085877054), row, Blocks.Bounds.defaultState(), Blocks.Bounds.defaultState(), (-1492954329 ^ -1492954329) != 0);
            fillShellWithEdges(world, bounds, -2040419157 ^ -2040419153, floorY + (-1491385357 ^ -1491385358), row, 1120505198 ^ 1120505194, ceilingY - (450911777 ^ 450911776), row, Blocks.Bounds.defaultState(), Blocks.Bounds.defaultState(), (2100523884 ^ 2100523884) != 0);

            // side openings get railings on every other row
            if ((row & (-13759 ^ -13760)) == 0) {
                // (row & 1) == 0 selects rows 0, 2, 4, 6 and 8. On those rows, Brick covers
                // heights floorY + 2 and floorY + 3 at x 0 here and at x 4 next.
                fillShellWithEdges(world, bounds, 1959298357 ^ 1959298357, floorY + (779542780 ^ 779542782), row, -1345460368 ^ -1345460368, floorY + (-665860438 ^ -665860439), row, Blocks.Brick.defaultState(), Blocks.Brick.defaultState(), (1007209960 ^ 1007209960) != 0);
                fillShellWithEdges(world, bounds, -1548847726 ^ -1548847722, floorY + (25706374 ^ 25706372), row, -2100254744 ^ -2100254740, floorY + (425793612 ^ 425793615), row, Blocks.Brick.defaultState(), Blocks.Brick.defaultState(), (-1985162181 ^ -1985162181) != 0);
            }

            // extend the floor downwards
            for (int x = 520513946 ^ 520513946; x <= (1751579684 ^ 1751579680); ++x) {
                // The y argument evaluates to -1, one below the box origin, for x 0 to 4 in the
                // current row.
                fillColumn(world, Blocks.Bounds.defaultState(), x, 1439074475 ^ -1439074476, row, bounds);
            }
        }

        // Always reports success; no path above returns false.
        return 1 != 0;
    }

    public static BranchFeature create(List pieces, Random random, int x, int y, int z, Direction2 facing, int type) {
        long key = key17 ^ (0x4734abbde8c661e1L ^ 0x47349ad81d61802bL);
        // The six numbers after the origin evaluate to -1, -7, 0 and 5, 14, 10. The last three
        // match what tryPlace fills: x 0 to 4, y up to 13, rows 0 to 9.
        BoundingBox box = BoundingBox.fromRotation(x, y, z,  -963103125 ^ 963103124, 1823212971 ^ -1823212974, 799459491 ^ 799459491,  -1068310373 ^ -1068310370, 1945373002 ^ 1945372996,1768264143 ^ 1768264133, facing);
        // Returns null when isInside fails or any existing piece overlaps the box, so callers must
        // handle null.
        if (!isInside(box) || ShapeFeature.findCollision(pieces, box) != null) {
            return null;
        } else {
            return new BranchFeature(type, random, box, facing);
        }
    }

    /**
     * Leaves orientation and bounds unassigned, so tryPlace needs them set before it runs.
     */
    public BranchFeature() {
    }

    public BranchFeature(int type, Random random, BoundingBox box, Direction2 facing) {
        // type goes to the superclass; random is accepted but not stored here.
        super(type);
        this.orientation = facing;
        this.bounds = box;
    }
}
