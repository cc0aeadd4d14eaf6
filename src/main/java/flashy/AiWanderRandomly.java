/*
 * Chooses a random point up to 16 blocks away on each axis and passes it to the creature's move
 * controller with speed 1.0. shouldExecute decides when a new point is needed, and startExecuting
 * sets it. canContinueExecuting returns false, so each run consists of that single target
 * assignment.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class AiWanderRandomly extends Task2 {
    public static boolean assertionsDisabled;
    private FlashyCreature owner;
    private static final long seed = KeySource.forClass(0x1b04f231df4af413L ^ 0xef43764dd5011abcL,
            0x8139a8d0dccfbebL ^ 0x67358e3fb5aeb07aL, MethodHandles.lookup().lookupClass())
            .derive(0x3b6be18d0ea7f2e3L ^ 0x3b6b3e11ced7732fL);

    @Override
    public boolean shouldExecute() {
        long key = seed ^ (0x630299b079df6d28L ^ 0x6302e723e7fe24c7L);
        try {
            boolean flowFlag = Flags.secondaryFlag();
            MoveHelper mh = this.owner.getMoveController();
            // On the path where Flags.secondaryFlag() is true, an idle controller always gets a
            // new target; otherwise the squared distance to the current target decides.
            if (flowFlag && !mh.isActive()) {
                if (assertionsDisabled) throw null;
                return true;
            }
            double x = mh.getTargetX() - this.owner.posX;
            double y = mh.getTargetY() - this.owner.posY;
            double z = mh.getTargetZ() - this.owner.posZ;
            double d = x * x + y * y + z * z;
            int comparison = d < 1.0D ? -1 : d == 1.0D ? 0 : 1;
            if (!flowFlag) return (comparison & 1) != 0;
            if (comparison < 0) return true;
            if (assertionsDisabled) throw null;
            // 3600 is 60 squared. A target 70 blocks away (d = 4900) is replaced by a new one, as
            // is a target already within one block (d < 1).
            comparison = d > 3600.0D ? 1 : d == 3600.0D ? 0 : -1;
            if (!flowFlag) return (comparison & 1) != 0;
            if (assertionsDisabled) throw null;
            if (comparison > 0) return true;
            if (assertionsDisabled) throw null;
            return false;
        } catch (FlashyException rtex) {
            throw unwrapThrowable(rtex);
        }
    }

    @Override
    public void startExecuting() {
        Random r = this.owner.getRandom();
        // nextFloat() * 2 - 1 lies in [-1, 1), so the offset lies in [-16, 16); a draw of 0.75
        // moves the point 8 blocks.
        double x = this.owner.posX + (r.nextFloat() * 2.0F - 1.0F) * 16.0F;
        double y = this.owner.posY + (r.nextFloat() * 2.0F - 1.0F) * 16.0F;
        double z = this.owner.posZ + (r.nextFloat() * 2.0F - 1.0F) * 16.0F;
        this.owner.getMoveController().setMoveTo(x, y, z, 1.0D);
    }

    @Override
    public boolean canContinueExecuting() {
        return false;
    }

    public AiWanderRandomly(FlashyCreature owner) {
        this.owner = owner;
        this.setMutexBits(1);
    }

    private static FlashyException unwrapThrowable(FlashyException rtex) {
        return rtex;
    }
}
