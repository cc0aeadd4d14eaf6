/*
 * Filters which track shapes the connection property accepts: curved shapes are excluded so the
 * block takes only straight and ascending shapes.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class ModeFilter implements Predicate
{
    private static final long KEY = KeySource.forClass(0x20b5df522efca2f6L ^ 0x20dc2d8dbd56b27bL,
            0x4e9f4e19206896e2L ^ 0x34e8fd5341aed54cL, MethodHandles.lookup().lookupClass())
            .derive(0x5dd8dbfeb098e31L ^ 0x5dd4a26eced2f41L);

    @Override
    public boolean apply(Object input)
    {
        // Input must be a RailShape; anything else fails the cast.
        return isAllowedState((RailShape) input);
    }
    public boolean isAllowedState(RailShape neighbor)
    {
        // When the secondary flag is set only NORTH_EAST is rejected; otherwise all four curves
        // are rejected.
        boolean debug = Flags.secondaryFlag();
        if (debug)
        {
            return neighbor != RailShape.NORTH_EAST;
        }
        return neighbor != RailShape.NORTH_EAST && neighbor != RailShape.NORTH_WEST && neighbor != RailShape.SOUTH_EAST
                && neighbor != RailShape.SOUTH_WEST;
    }
}
