package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class AimCalculator
{
    private float minX;
    
    private float minY;
    private float maxX;
    private float maxY;
    
    public float randomBetween(final float min, final float max) {
        return min + this.random.nextFloat() * (max - min);
    }
    
    private final Random random;
    private NormalizedAngle offset;
    private Vector3 delta;
    
    private float heightOffset;
    private static boolean assertionsDisabled;
    private static final long seed;
    
    static {
            seed = LerpFactory.parse(0x35795257b7c81808L ^ 0x38d893b0d6bf9537L, 0x628f0480cb812d15L ^ 0x8a89133c968e064fL, MethodHandles.lookup().lookupClass()).findNext(0x2427b221a3e49cedL ^ 0x2427107c5f0018ceL);
    }
    
    public AimCalculator(final float minX, final float maxX, final float minY, final float maxY) {
            this.heightOffset = RandomUtil.randomFloat(1.1f, 1.8f);
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
            this.random = new Random();
            this.delta = new Vector3(0.0f, 0.0f, 0.0f);
            this.offset = new NormalizedAngle(0.0f, 0.0f);
    }
    
    public NormalizedAngle calculateAngles(final Vector3 targetPos, final Vector3 myPos) {
            final NormalizedAngle orientation = new NormalizedAngle(0.0f, 0.0f);
            this.delta.setX(targetPos.getX() - myPos.getX()).setY(targetPos.getY() + this.heightOffset - (myPos.getY() + this.heightOffset)).setZ(targetPos.getZ() - myPos.getZ());
            final double dist = Math.hypot(this.delta.getX(), this.delta.getZ());
            final float yaw = (float) Math.atan2(this.delta.getZ(), this.delta.getX());
            final float pitch = (float) Math.atan2(this.delta.getY(), dist);
            final float toDegrees = 57.29578f;
            return orientation.setYaw(yaw * toDegrees - 90.0f).setPitch(-(pitch * toDegrees)).normalize();
    }
    
    public void setHeightOffset(final float heightOffset) {
            this.heightOffset = heightOffset;
    }
    
    public NormalizedAngle calculateAnglesWithOffset(final Vector3 targetPos, final Vector3 myPos) {
            final NormalizedAngle orientation = new NormalizedAngle(0.0f, 0.0f);
            this.delta.setX(targetPos.getX() - myPos.getX()).setY(targetPos.getY() + this.heightOffset - (myPos.getY() + this.heightOffset)).setZ(targetPos.getZ() - myPos.getZ());
            final double dist = Math.hypot(this.delta.getX(), this.delta.getZ());
            final float yaw = (float) Math.atan2(this.delta.getZ(), this.delta.getX());
            final float pitch = (float) Math.atan2(this.delta.getY(), dist);
            final float toDegrees = 57.29578f;
            return orientation.setYaw(yaw * toDegrees - 90.0f).setPitch(-(pitch * toDegrees)).normalize();
    }
    
    public NormalizedAngle computeNextOffset(final NormalizedAngle self, final NormalizedAngle target, final float pitchScale, final float yawScale) {
            final long key = AimCalculator.seed ^ 0x2C7B7E907211C5CL ^ 0x2C7C95223F437BCL;
            final boolean enabled = Flags.isEnabled();
            final NormalizedAngle angle = this.offset;
            final float rotationYaw = target.getYaw() - self.getYaw();
            float rotationDifference = Math.abs(target.getYaw() - self.getYaw());
            float divisor = 5.0f;
            final float timings;
            if (enabled && !(rotationDifference > divisor)) {
                    timings = 0.0f;
            }
            else {
                    if (enabled) {
                            if (assertionsDisabled) {
                                    throw null;
                            }
                            rotationDifference = Math.abs(target.getYaw() - self.getYaw()) / Math.abs(target.getYaw() - self.getYaw());
                            divisor = 2.0f;
                            if (assertionsDisabled) {
                                    throw null;
                            }
                    }
                    timings = rotationDifference / divisor;
                    if (assertionsDisabled) {
                            throw null;
                    }
            }
            return angle.setYaw((Float)(rotationYaw - timings)).setPitch((Float)(target.getPitch() - self.getPitch())).normalize().setYaw(target.getYaw() - this.offset.getYaw() / yawScale * this.randomBetween(this.minX, this.maxX)).normalize()
                    .setPitch(target.getPitch() - this.offset.getPitch() / pitchScale * this.randomBetween(this.minY, this.maxY)).normalize();
    }
    
    private static GameException passThrough(final GameException ex) {
            return ex;
    }
}
