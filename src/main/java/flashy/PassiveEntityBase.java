/*
 * Abstract base entity that never reports itself as aggressive and never targets any player.
 */
package flashy;

public abstract class PassiveEntityBase extends Entity2 implements Base
{
    public PassiveEntityBase(final World world) {
        super(world);
    }
    
    @Override
    public boolean isAggressive() {
        return false;
    }
    
    @Override
    protected boolean canTarget(final Player2 player) {
        return false;
    }
}
