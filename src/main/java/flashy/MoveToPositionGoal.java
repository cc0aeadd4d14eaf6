/*
 * Makes a moving entity walk, at random moments, to the anchor of a member of a nearby swarm.
 * shouldExecute chooses that member and stores it in holder. startExecuting sends the navigator
 * toward its anchor, and canContinueExecuting holds while a path remains. resetTask saves the
 * anchor's x and z so the next shouldExecute can refuse to start while the entity is still within
 * two blocks of that spot.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class MoveToPositionGoal extends Task2 {
    private int lastX;
    private int lastZ;
    private Stepper holder;
    private MovingEntity world;
    private static final long classKey = ClassKeys.of(0x90059e33f62f247dL ^ 0x65bf4ecff8e46e64L,
            0x1e5edc4cf8d54467L ^ 0x7d27bb218551bf42L, MethodHandles.lookup().lookupClass())
            .derive(0x4b42c4df354fd78eL ^ 0x4b42cfeb8f3af9b2L);

    public MoveToPositionGoal(MovingEntity entity) {
        // -1 in lastX means no earlier anchor has been recorded, which turns off the distance
        // check in shouldExecute.
        this.lastX=-1;
        this.lastZ=-1;
        this.world=entity;
        this.setMutexBits(1);
    }

    @Override
    public boolean canContinueExecuting() {
        long key=classKey^(0x2eef3363b94da1e0L ^ 0x2eef5c22a8c2e1dfL);
        boolean moving=!this.world.getNavigator().noPath();
        return moving;
    }

    @Override
    public void resetTask() {
        // The anchor is read before holder is cleared below.
        this.lastX=this.holder.getAnchor().getX();
        this.lastZ=this.holder.getAnchor().getZ();
        this.holder=null;
    }

    @Override
    public void startExecuting() {
        long key=classKey^(0x3252a9ea81c54c56L ^ 0x3252a62629e97b2bL);
        this.lastX=-1;
        Vector32 position=this.holder.getAnchor();
        int x=position.getX();
        int y=position.getY();
        int z=position.getZ();
        // Beyond 16 blocks (256 is 16 squared), TargetFinder2 is asked for a point, with 14 and 3
        // and the anchor block's centre. If it finds none, the entity does not move.
        if (this.world.distanceSqToPosition(position)>256.0) {
            Vec32 target=TargetFinder2.pickTargetFrom(this.world,14,3,new Vec32((double)x+0.5,(double)y,(double)z+0.5));
            if (target!=null) {
                this.world.getNavigator().tryMoveTo(target.x,target.y,target.z,1.0);
            }
        } else {
            // Adding 0.5 to x and z aims at the centre of the anchor block, not its corner.
            this.world.getNavigator().tryMoveTo((double)x+0.5,(double)y,(double)z+0.5,1.0);
        }
    }

    @Override
    public boolean shouldExecute() {
        long key=classKey^(0x479ec3988be30d34L ^ 0x479ecf6103634543L);
        boolean enabled=Flags.isEnabled();
        Vector32 position=new Vector32(this.world);
        boolean daytime=this.world.world.isDaytime();
        // With the flag off, only daytime decides. With it on, daytime passes only while it rains
        // in a biome whose isRainy is false, and night always passes.
        if (!enabled)return daytime;
        if (daytime) {
            if (!this.world.world.isRaining())return false;
            if (this.world.world.getBiome(position).isRainy())return false;
        }
        if (this.world.world.provider.hasNoSky())return false;
        // nextInt(50) is 0 about once in 50 calls.
        if (this.world.getRandom().nextInt(50)!=0)return false;
        // Below 4 means within two blocks. The entity's own posY is used, so only x and z count.
        if (this.lastX!=-1&&this.world.distanceSq((double)this.lastX,this.world.posY,(double)this.lastZ)<4.0)return false;
        Swarm swarm=this.world.world.getSwarms().findNearest(position,14);
        if (swarm==null)return false;
        this.holder=swarm.nearestMemberByCost(position);
        return this.holder!=null;
    }
}
