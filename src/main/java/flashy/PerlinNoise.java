/*
 * Adds improved-Perlin gradient noise, sampled on a regular grid, into a buffer the caller
 * provides. The constructor draws three random offsets in [0, 256) and shuffles the numbers 0–255
 * into a permutation, copying it into a second half so that index + 1 lookups need no wrapping.
 * accumulateNoise hashes each sample's lattice corners through that table. It dots the gradient
 * picked by the low four bits of each hash with the offset from that corner. It then blends along
 * x, then y, then z using a fade curve, and finally adds the result divided by blendFactor.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class PerlinNoise extends GeneratorBase {
  /**
   * Each index picks one gradient from the matching entries of gradX3, gradY3 and gradZ3. For
   * example, index 0 gives (1, 1, 0) and index 4 gives (1, 0, 1).
   */
  private static final double[] gradZ3 =
      new double[]{
          0D,
          0D,
          0D,
          0D,
          1D,
          1D,
          -1D,
          -1D,
          1D,
          1D,
          -1D,
          -1D,
          0D,
          1D,
          0D,
          -1D
      };
  private static final double[] gradX3 =
      new double[]{
          1D, -1D, 1D, -1D, 1D, -1D, 1D, -1D, 0.0D, 0.0D, 0.0D, 0.0D,
          1D, 0.0D, -1D, 0.0D
      };
  private static final double[] gradY3 =
      new double[]{
          1.0D,
          1.0D,
          -1.0D,
          -1.0D,
          0.0D,
          0.0D,
          0.0D,
          0.0D,
          1.0D,
          -1.0D,
          1.0D,
          -1.0D,
          1.0D,
          -1.0D,
          1.0D,
          -1.0D
      };
  private static final long cacheKey =
      CachedNode.combine(
          0x3665256517cfe3f8L ^ 0xe781c4c96eb1cffeL,
          0xdd18653aa80efbedL ^ 0xf267d566f0c0fe37L,
          MethodHandles.lookup().lookupClass())
          .findNext(0x8d4a03a7e62ec5e3L ^ 0x8d4addc73b75e16bL);
  /**
   * This table matches gradX3, and gradY2 matches gradZ3, so dotGradient2(i, x, z) equals
   * dotGradient3(i, x, 0, z).
   */
  private static final double[] gradX2 =
      new double[]{
          1D, -1D, 1D, -1D, 1D, -1D, 1D, -1D, 0.0D, 0.0D, 0.0D, 0.0D,
          1.0D, 0.0D, -1.0D, 0.0D
      };
  // Second component of the flat gradients; it is paired with the z fraction.
  private static final double[] gradY2 =
      new double[]{
          0.0D,
          0.0D,
          0.0D,
          0.0D,
          1.0D,
          1.0D,
          -1.0D,
          -1.0D,
          1.0D,
          1.0D,
          -1.0D,
          -1.0D,
          0.0D,
          1.0D,
          0.0D,
          -1.0D
      };
  /**
   * The three offsets are added to every sample coordinate, which shifts where each instance reads
   * the lattice.
   */
  public double offsetX;
  public double offsetY;
  public double offsetZ;
  /**
   * The table has 512 entries, and entry i + 256 mirrors entry i. Hashes reach at most 510, and
   * their + 1 neighbours reach at most 511.
   */
  private int[] permutation;

  public PerlinNoise() {
    // An unseeded Random gives a different lattice for each instance.
    this(new Random());
  }

  public PerlinNoise(Random nextGenerator) {
    permutation = new int[512];
    offsetX = nextGenerator.nextDouble() * 256D;
    offsetY = nextGenerator.nextDouble() * 256D;
    offsetZ = nextGenerator.nextDouble() * 256D;
    // The update assigns permutation[i] = i and then increments i, because the index is evaluated
    // before slotIndex++ returns its old value.
    for (int slotIndex = 0; slotIndex < 256; permutation[slotIndex] = slotIndex++) {
    }
    for (int slotIndex = 0; slotIndex < 256; slotIndex++) {
      int remainingSlots = 256 - slotIndex;
      // This is a forward Fisher–Yates shuffle, picking from slotIndex to 255. For example, at
      // slotIndex 250 there are 6 slots left and the pick falls in 250–255. A slot's value is
      // final after its step, which is why the mirror copy can be made at once.
      int pickOffset = nextGenerator.nextInt(remainingSlots) + slotIndex;
      int swapValue = permutation[slotIndex];
      permutation[slotIndex] = permutation[pickOffset];
      permutation[pickOffset] = swapValue;
      permutation[slotIndex + 256] = permutation[slotIndex];
    }
  }

  public final double dotGradient2(int gradientIndex, double xFraction, double zFraction) {
    // Masking maps any int, including a negative one, to 0–15. For example, 37 becomes 5, which
    // selects the gradient (-1, 1).
    int wrappedIndex = gradientIndex & 0xf;
    return gradX2[wrappedIndex] * xFraction + gradY2[wrappedIndex] * zFraction;
  }

  public final double dotGradient3(int gradientIndex, double xFraction, double yFraction,
      double zFraction) {
    int wrappedIndex = gradientIndex & 0xf;
    return gradX3[wrappedIndex] * xFraction + gradY3[wrappedIndex] * yFraction
        + gradZ3[wrappedIndex] * zFraction;
  }

  public final double lerp(double progress, double lowValue, double highValue) {
    // A progress of 0 yields lowValue and 1 yields highValue; for example, lerp(0.25, 2, 6) = 3.
    return lowValue + progress * (highValue - lowValue);
  }

  public void accumulateNoise(
      double[] output,
      double startX,
      double startY,
      double startZ,
      int xCount,
      int yCount,
      int zCount,
      double noiseScaleX,
      double noiseScaleY,
      double noiseScaleZ,
      double blendFactor) {
    long cachedNode = cacheKey ^ (0xc7d034b700cb1268L ^ 0xc7d0195103dfd8f3L);
    boolean cacheReady = Flags.isSet();
    // Flat branch: y is ignored, and the output advances with z fastest, so sample (x, z) lands at
    // x * zCount + z.
    if (!cacheReady && yCount == 1) {
      int outputIndex = 0;
      double blendScale = 1.0D / blendFactor;
      for (int sampleX = 0; sampleX < xCount; sampleX++) {
        double sampleWorldX = (startX + (double) sampleX * noiseScaleX) + offsetX;
        // Casting truncates toward zero, so negatives are stepped down. For example, -1.5 casts to
        // -1, which is then corrected to -2, leaving a fraction of 0.5.
        int xFloor = (int) sampleWorldX;
        if (sampleWorldX < xFloor) {
          xFloor--;
        }
        // The mask wraps even negative cells into 0–255; for example, -2 & 255 = 254.
        int xIndex = xFloor & 255;
        double fractionX = sampleWorldX - (double) xFloor;
        // The fade is 6t⁵ - 15t⁴ + 10t³. It is 0 at t = 0, 1 at t = 1, and 0.5 at t = 0.5, and its
        // slope is flat at both ends.
        double fadeX = fractionX * fractionX * fractionX * (fractionX * (fractionX * 6D - 15D) + 10D);
        for (int sampleZ = 0; sampleZ < zCount; sampleZ++) {
          double sampleWorldZ = (startZ + (double) sampleZ * noiseScaleZ) + offsetZ;
          int zFloor = (int) sampleWorldZ;
          if (sampleWorldZ < zFloor) {
            zFloor--;
          }
          int zIndex = zFloor & 255;
          double fractionZ = sampleWorldZ - (double) zFloor;
          double fadeZ = fractionZ * fractionZ * fractionZ * (fractionZ * (fractionZ * 6D - 15D) + 10D);
          int cornerA00 = permutation[permutation[xIndex]] + zIndex;
          int cornerAB0 = permutation[permutation[xIndex + 1]] + zIndex;
          // Far corners use fraction - 1, so each gradient is dotted with the offset measured from
          // its own corner. The results are blended along x at the near z edge here and at the far
          // z edge next.
          double interpolatedX0 = lerp(fadeX,
              dotGradient2(permutation[cornerA00], fractionX, fractionZ),
              dotGradient3(permutation[cornerAB0], fractionX - 1.0D, 0.0D, fractionZ));
          double interpolatedX1 = lerp(fadeX,
              dotGradient3(permutation[cornerA00 + 1], fractionX, 0.0D, fractionZ - 1.0D),
              dotGradient3(permutation[cornerAB0 + 1], fractionX - 1.0D, 0.0D, fractionZ - 1.0D));
          double blendedZ = lerp(fadeZ, interpolatedX0, interpolatedX1);
          // Dividing by blendFactor scales this layer; with a blendFactor of 0.25, each value is
          // multiplied by 4.
          output[outputIndex++] += blendedZ * blendScale;
        }
      }
    } else {
      // With the flag unset, the output is laid out as (x * zCount + z) * yCount + y, with y
      // varying fastest.
      int outputIndex = cacheReady ? yCount : 0;
      double blendScale = 1.0D / blendFactor;
      // -1 can never equal a masked cell index (0–255), so the first y cell is treated as a new
      // cell.
      int lastYIndex = -1;
      // Corner hashes and the four x-blended edges persist across y samples so they can be reused
      // within one y cell.
      int cornerA00 = 0;
      int cornerA01 = 0;
      int cornerAB0 = 0;
      double interpolatedX0 = 0.0D;
      double interpolatedX1 = 0.0D;
      double interpolatedX2 = 0.0D;
      double interpolatedX3 = 0.0D;
      // With the flag set, every loop makes its first pass without checking its bound.
      for (int sampleX = 0; cacheReady && sampleX == 0 || sampleX < xCount; sampleX++) {
        double sampleWorldX = (startX + (double) sampleX * noiseScaleX) + this.offsetX;
        int xFloor = (int) sampleWorldX;
        // The comparison yields -1 when truncation rounded upward. When the flag is unset, that
        // case triggers the decrement and the value is replaced by the wrapped cell.
        int xIndex = sampleWorldX < xFloor ? -1 : sampleWorldX == xFloor ? 0 : 1;
        if (!cacheReady) {
          if (xIndex < 0) {
            xFloor--;
          }
          xIndex = xFloor & 255;
        }

        double fractionX = sampleWorldX - (double) xFloor;
        double fadeX = fractionX * fractionX * fractionX * (fractionX * (fractionX * 6D - 15D) + 10D);
        for (int sampleZ = 0; cacheReady && sampleZ == 0 || sampleZ < zCount; sampleZ++) {
          double sampleWorldZ = (startZ + (double) sampleZ * noiseScaleZ) + offsetZ;
          int zFloor = (int) sampleWorldZ;
          int zIndex = sampleWorldZ < zFloor ? -1 : sampleWorldZ == zFloor ? 0 : 1;
          if (!cacheReady) {
            if (zIndex < 0) {
              zFloor--;
            }
            zIndex = zFloor & 255;
          }

          double fractionZ = sampleWorldZ - (double) zFloor;
          double fadeZ = fractionZ * fractionZ * fractionZ * (fractionZ * (fractionZ * 6D - 15D) + 10D);
          for (int sampleY = 0; cacheReady && sampleY == 0 || sampleY < yCount; sampleY++) {
            double sampleWorldY = (startY + (double) sampleY * noiseScaleY) + offsetY;
            int yFloor = (int) sampleWorldY;
            int yIndex = sampleWorldY < yFloor ? -1 : sampleWorldY == yFloor ? 0 : 1;
            if (!cacheReady) {
              if (yIndex < 0) {
                yFloor--;
              }
              yIndex = yFloor & 255;
            }

            double fractionY = sampleWorldY - (double) yFloor;
            double fadeY =
                fractionY * fractionY * fractionY * (fractionY * (fractionY * 6D - 15D) + 10D);
            // The corner values are only recomputed when the y cell changes.
            if (cacheReady || sampleY == 0 || yIndex != lastYIndex) {
              int cornerAB1 = sampleY;
              if (!cacheReady) {
                lastYIndex = yIndex;
                // Both baseCorner and each corner hash are at most 510, so the + 1 lookups stay
                // inside the 512-entry table.
                int baseCorner = permutation[xIndex] + yIndex;
                cornerA00 = permutation[baseCorner] + zIndex;
                cornerA01 = permutation[baseCorner + 1] + zIndex;
                int nextCorner = permutation[xIndex + 1] + yIndex;
                cornerAB0 = permutation[nextCorner] + zIndex;
                cornerAB1 = permutation[nextCorner + 1] + zIndex;
              }

              // The four edges are the cell's (y0, z0), (y1, z0), (y0, z1) and (y1, z1) edges,
              // each blended along x. One is subtracted from the fraction on every far side.
              interpolatedX0 = lerp(fadeX,
                  dotGradient3(permutation[cornerA00], fractionX, fractionY, fractionZ),
                  dotGradient3(permutation[cornerAB0], fractionX - 1.0D, fractionY, fractionZ));
              interpolatedX1 = lerp(fadeX,
                  dotGradient3(permutation[cornerA01], fractionX, fractionY - 1.0D, fractionZ),
                  dotGradient3(permutation[cornerAB1], fractionX - 1.0D, fractionY - 1.0D, fractionZ));
              interpolatedX2 = lerp(fadeX,
                  dotGradient3(permutation[cornerA00 + 1], fractionX, fractionY, fractionZ - 1.0D),
                  dotGradient3(permutation[cornerAB0 + 1], fractionX - 1.0D, fractionY,
                      fractionZ - 1.0D));
              interpolatedX3 = lerp(fadeX,
                  dotGradient3(permutation[cornerA01 + 1], fractionX, fractionY - 1.0D,
                      fractionZ - 1.0D),
                  dotGradient3(permutation[cornerAB1 + 1], fractionX - 1.0D, fractionY - 1.0D,
                      fractionZ - 1.0D));
            }

            // The edges are blended along y at both z edges, and then along z, to give one
            // trilinear value.
            double blendedY0 = lerp(fadeY, interpolatedX0, interpolatedX1);
            double blendedY1 = lerp(fadeY, interpolatedX2, interpolatedX3);
            double blendedZ = lerp(fadeZ, blendedY0, blendedY1);
            output[outputIndex++] += blendedZ * blendScale;
          }
        }
      }
    }
  }
}
