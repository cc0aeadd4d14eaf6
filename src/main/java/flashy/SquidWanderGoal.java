package flashy;

import java.util.Random;

class SquidWanderGoal extends Task2
{
    private Squid squid;
    
    public SquidWanderGoal(final Squid par1EntitySquid) {
        this.squid = par1EntitySquid;
    }
    
    @Override
    public boolean shouldExecute() {
        // Always runs, so a thrust is chosen on every update that passes the checks.
        return true;
    }
    
    @Override
    public void updateTask() {
        // without the idle checks a new random thrust is picked on every update
        final boolean checkIdle = Flags.checkIdleState();
        final int age = this.squid.getAge();
        if (checkIdle) {
            if (age > 100) {
                this.squid.setThrust(0.0f, 0.0f, 0.0f);
                return;
            }
            // Keeps the current thrust unless a 1-in-50 roll hits, the squid is out of water, or no
            // thrust is set.
            if (this.squid.getRNG().nextInt(50) != 0 && this.squid.isInWater() && this.squid.hasThrust()) {
                return;
            }
        }
        final Random random = this.squid.getRNG();
        // Random heading in [0, 2π): horizontal thrust of 0.2, vertical in [-0.1, 0.1).
        final float n10 = random.nextFloat() * 3.1415927f * 2.0f;
        final float x = FastMath.fastCos(n10) * 0.2f;
        final float y = -0.1f + this.squid.getRNG().nextFloat() * 0.2f;
        final float z = FastMath.fastSin(n10) * 0.2f;
        this.squid.setThrust(x, y, z);
    }
}
