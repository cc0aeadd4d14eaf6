/*
 * Sums several layers of Perlin noise into one flat array of samples. The constructor builds the
 * layers in order from one shared Random, so each layer's shuffle and offsets depend on what
 * earlier layers drew from it. sampleOctaves3D first prepares the buffer. It then asks each layer
 * in turn to add its share through accumulateNoise, halving the frequency for each later layer.
 * sampleOctaves2D forwards to the 3D method with a single y sample.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class OctaveNoise extends GeneratorBase {
  private static final long lookupKey =
      CachedNode.combine(
          0xc4a143f83a9ff576L ^ 0xd8a4f5cde7f88ffdL,
          0x1c839b6c323e9283L ^ 0xad35ef58713f0a63L,
          MethodHandles.lookup().lookupClass())
          .findNext(0x16647b635ce4300bL ^ 0x1664b5d841dba2c5L);
  private PerlinNoise[] octaves;
  private int octaveCount;

  /**
   * The layer count fixes the array size, and the same count bounds the octave loop when sampling.
   */
  public OctaveNoise(Random noiseSeedSource, int octaveCount) {
    this.octaveCount = octaveCount;
    octaves = new PerlinNoise[octaveCount];
    for (int octaveIndex = 0; octaveIndex < octaveCount; octaveIndex++) {
      octaves[octaveIndex] = new PerlinNoise(noiseSeedSource);
    }
  }

  public double[] sampleOctaves3D(
      double[] output,
      int startX,
      int startY,
      int startZ,
      int xCount,
      int yCount,
      int zCount,
      double noiseScaleX,
      double noiseScaleY,
      double noiseScaleZ) {
    long cachedNode = lookupKey ^ (0x14cd49cb5984bda5L ^ 0x14cd602b6e48685cL);
    boolean cacheReady = Flags.isSet();
    double[] result = output;
    if (!cacheReady && result == null) {
      // An absent buffer is sized for every sample, for example 5 × 17 × 5 = 425 slots. A supplied
      // buffer is zeroed instead, because each octave adds into it with += and never overwrites
      // it.
      result = new double[xCount * yCount * zCount];
    } else {
      // With the flag set, the first slot is cleared without checking the length.
      for (int outputIndex = 0; cacheReady && outputIndex == 0 || outputIndex < result.length;
          outputIndex++) {
        result[outputIndex] = 0.0D;
      }
    }

    // Octave n uses scale 1/2^n. That scale shrinks the step between samples and is also passed as
    // blendFactor, which divides the contribution. So octave 0 counts ×1, octave 1 counts ×2 at
    // half the frequency, and octave 2 counts ×4.
    double octaveScale = 1.0D;
    for (int octaveIndex = 0; cacheReady && octaveIndex == 0 || octaveIndex < octaveCount;
        octaveIndex++) {
      double x = startX * octaveScale * noiseScaleX;
      double y = startY * octaveScale * noiseScaleY;
      double z = startZ * octaveScale * noiseScaleZ;
      // The x and z coordinates are split into a floor and a fraction so that only the integer
      // part gets wrapped.
      long baseX = FastMath.floorLong(x);
      long baseZ = FastMath.floorLong(z);
      x -= baseX;
      z -= baseZ;
      // Wrap the integer part of the horizontal coordinates.
      baseX %= 16777216L;
      // Java's % keeps the sign of the dividend, so negatives stay negative. Example: x =
      // 16777217.25 has floor 16777217, which wraps to 1, giving x = 1.25. The y coordinate is not
      // wrapped.
      baseZ %= 16777216L;
      x += baseX;
      z += baseZ;
      octaves[octaveIndex].accumulateNoise(
          result,
          x,
          y,
          z,
          xCount,
          yCount,
          zCount,
          noiseScaleX * octaveScale,
          noiseScaleY * octaveScale,
          noiseScaleZ * octaveScale,
          octaveScale);
      octaveScale /= 2D;
    }
    return result;
  }

  public double[] sampleOctaves2D(double[] output, int startX, int startZ, int xCount, int zCount,
      double noiseScaleX, double noiseScaleZ, double previousZScale) {
    // With yCount 1, PerlinNoise takes its flat branch when the flag is unset. That branch reads
    // neither startY nor the y scale.
    return sampleOctaves3D(
        output, startX, 10, startZ, xCount, 1, zCount, noiseScaleX, 1D, noiseScaleZ);
  }
}
