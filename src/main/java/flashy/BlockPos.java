/*
 * Immutable integer 3D position with value equality, a hash built from the three coordinates,
 * ordering by y, then z, then x, squared distances to a point or from the block centre, and an
 * integer cross product. The double constructor converts each value with MathUtil.toInt before
 * storing it. Equality depends on Flags.isFlagSet: two distinct positions with the same
 * coordinates are equal only while that call returns false.
 */
package flashy;

import com.google.common.base.Objects;

import java.lang.invoke.MethodHandles;

public class BlockPos implements Comparable {

    /**
     * Shared position at 0,0,0, built in the static block right after cipherKey is computed.
     */
    public static final BlockPos ORIGIN;
    private static final long cipherKey;
    private static boolean assertionsOff;

    static {
        cipherKey = CachedNode.combine(0xda5b4d2039bf3d5aL ^ 0xfef909fe51104a8cL, 0x344616121073f89dL ^ 0x510025bcc3dae131L, MethodHandles.lookup().lookupClass()).findNext(0x82041c42a7246b7fL ^ 0x82045de24ea45e82L);
        ORIGIN = new BlockPos(0, 0, 0);
    }

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int n, int n2, int n3) {
        this.x = n;
        this.y = n2;
        this.z = n3;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getZ() {
        return this.z;
    }

    /**
     * Each coordinate goes through MathUtil.toInt, and the int constructor then stores the
     * results.
     */
    public BlockPos(double d, double d2, double d3) {
        this(MathUtil.toInt(d), MathUtil.toInt(d2), MathUtil.toInt(d3));
    }

    @Override
    public boolean equals(Object object) {
        long l = cipherKey ^ (0x7db2e3e89e463ef3L ^ 0x7db29dd3a93a4ccaL);
        boolean bl = Flags.isFlagSet();
        // with the flag set the position is only compared with itself
        if (bl) {
            return this == object;
        }
        try {
            if (this == object) {
                return true;
            }
            if (!(object instanceof BlockPos)) {
                return false;
            }
        } catch (FlashyException flashyException) {
            throw BlockPos.rethrow(flashyException);
        }
        if (assertionsOff) {
            throw null;
        }
        // The instanceof check above ran first, so this cast cannot fail.
        BlockPos blockPos = (BlockPos) object;
        return this.getX() == blockPos.getX() && this.getY() == blockPos.getY() && this.getZ() == blockPos.getZ();
    }

    @Override
    public int hashCode() {
        // Uses only the coordinates, so equal positions hash alike; for example, (x=1, y=2, z=3)
        // gives (2 + 3*31)*31 + 1 = 2946.
        return (this.getY() + this.getZ() * 31) * 31 + this.getX();
    }

    public double distanceSq(BlockPos blockPos) {
        return this.distanceSqTo(blockPos.getX(), blockPos.getY(), blockPos.getZ());
    }

    /**
     * Squared Euclidean distance from the block corner, with no square root taken; for example,
     * from (0,0,0) to (3,4,0) it is 25.
     */
    public double distanceSqTo(double d, double d2, double d3) {
        double d4 = this.getX() - d;
        double d5 = this.getY() - d2;
        double d6 = this.getZ() - d3;
        return d4 * d4 + d5 * d5 + d6 * d6;
    }

    /**
     * Measures from the block centre by adding 0.5 to each coordinate; for example, from (0,0,0)
     * to (0.5,0.5,2.5) it is 0 + 0 + 4 = 4.
     */
    public double distanceSqToCenter(double d, double d2, double d3) {
        double d4 = this.getX() + 0.5 - d;
        double d5 = this.getY() + 0.5 - d2;
        double d6 = this.getZ() + 0.5 - d3;
        return d4 * d4 + d5 * d5 + d6 * d6;
    }

    @Override
    public int compareTo(Object object) {
        // A non-BlockPos argument throws ClassCastException here.
        return this.compareCoords((BlockPos) object);
    }

    /**
     * Returns the first non-zero difference in the order y, z, x; for example, (5,1,0) against
     * (2,1,0) gives 3, and any difference in y decides the result before z or x are looked at.
     */
    public int compareCoords(BlockPos blockPos) {
        long l = cipherKey ^ (0x1732625b0b4dcf1dL ^ 0x173211a916ff890bL);
        return this.getY() == blockPos.getY() ?
               this.getZ() == blockPos.getZ() ?
               this.getX() - blockPos.getX() :
               this.getZ() - blockPos.getZ() :
               this.getY() - blockPos.getY();
    }

    /**
     * Treats both positions as integer vectors; for example, (1,0,0) cross (0,1,0) gives (0,0,1).
     */
    public BlockPos cross(BlockPos blockPos) {
        return new BlockPos(this.getY() * blockPos.getZ() - this.getZ() * blockPos.getY(), this.getZ() * blockPos.getX() - this.getX() * blockPos.getZ(), this.getX() * blockPos.getY() - this.getY() * blockPos.getX());
    }

    @Override
    public String toString() {
        // Produces Guava helper text such as BlockPos{x=1, y=2, z=3}.
        return Objects.toStringHelper(this).add("x", this.getX()).add("y", this.getY()).add("z", this.getZ()).toString();
    }

    /**
     * Returns the exception unchanged so callers can write throw rethrow(e).
     */
    private static FlashyException rethrow(FlashyException flashyException) {
        return flashyException;
    }
}
