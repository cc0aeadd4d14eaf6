/*
 * Reworks a grid of biome ids by checking each cell's four orthogonal neighbours. getRegion asks
 * the parent layer for an area one cell larger on every side, then writes one value per inner
 * cell. Most rules keep the centre id unless a neighbour passes a test (oceanic, equal to
 * defaultBiome, or failing isTransparent or isTileEntity), and then write a fixed replacement id
 * instead. putPixel holds the shared rule "keep unless a neighbour is oceanic", and the two
 * predicates classify ids through Biome.getById. The constructor sets the parent layer, which
 * getRegion needs.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class RegionGenerator extends AreaLayer {
   public static boolean assertionsDisabled;
   private static final long seed = KeyDeriver.create(0xd2f9d977b21c04cL ^ 0x385dd8df959419f0L,
           0xe23366830d56b34L ^ 0x7c2f84cd2b44e594L, MethodHandles.lookup().lookupClass())
           .derive(0xc651e27a6bf4cef3L ^ 0xc651165747c633c4L);

   /**
    * Writes output cell (i, i2) of a row i3 wide. An oceanic centre i4 is kept. Otherwise i4 is
    * kept only when none of the four neighbours is oceanic, and any oceanic neighbour makes the
    * cell i5. The input array `is` is the padded parent area, (i3 + 2) wide.
    */
   private void putPixel(int[] is, int[] is2, int i, int i2, int i3, int i4, int i5) {
      long l = seed ^ (0x3ac6bc81a08e58f9L ^ 0x3ac6e9b29c27a949L);
      try {
         if (this.isOceanic(i4)) {
            is2[i + i2 * i3] = i4;
            if (assertionsDisabled) {
               throw null;
            }
            return;
         }
      } catch (GameException gameException) {
         throw RegionGenerator.propagate(gameException);
      }
      // These are the north, east, west and south neighbours. The cell is shifted by one in each
      // axis to skip the border. For example, with i3 = 4, cell (0,0) reads indices 1, 8, 6 and 13
      // around centre 7.
      int i6 = is[i + 1 + (i2 + 1 - 1) * (i3 + 2)];
      int i7 = is[i + 1 + 1 + (i2 + 1) * (i3 + 2)];
      int i8 = is[i + 1 - 1 + (i2 + 1) * (i3 + 2)];
      int i9 = is[i + 1 + (i2 + 1 + 1) * (i3 + 2)];
      try {
         if (!this.isOceanic(i6) && !this.isOceanic(i7)) {
            if (assertionsDisabled) {
               throw null;
            }
            if (!this.isOceanic(i8) && !this.isOceanic(i9)) {
               is2[i + i2 * i3] = i4;
               return;
            }
         }
         // at least one neighbour is oceanic
         is2[i + i2 * i3] = i5;
      } catch (GameException gameException) {
         throw RegionGenerator.propagate(gameException);
      }
   }

   /**
    * Because getById can return null and null is never an instance, an unknown id gives false
    * here.
    */
   private boolean isTileEntity(int biomeId) {
      return Biome.getById(biomeId) instanceof TerrainFeatureGenerator;
   }

   /**
    * This is true for jungle-class biomes, for iceRiver, mesaPlateau, woodedPlateau, savannaRock
    * and jungleEdge, and for any oceanic id. The class check tests for null first because getById
    * can return null.
    */
   private boolean isTransparent(int biomeId) {
      long l = seed ^ (0x960e824af7d9715fL ^ 0x960e97789cc06acaL);
      try {
         if (Biome.getById(biomeId) != null && Biome.getById(biomeId).getBiomeClass() == JungleBiome.class) {
            if (assertionsDisabled) {
               throw null;
            }
            return true;
         }
         if (biomeId == Biome.iceRiver.biomeId || biomeId == Biome.mesaPlateau.biomeId) {
            return true;
         }
         if (assertionsDisabled) {
            throw null;
         }
         return biomeId == Biome.woodedPlateau.biomeId || biomeId == Biome.savannaRock.biomeId
                 || biomeId == Biome.jungleEdge.biomeId || this.isOceanic(biomeId);
      } catch (GameException gameException) {
         throw RegionGenerator.propagate(gameException);
      }
   }

   /**
    * This returns the same exception unchanged, so callers rethrow it with `throw propagate(e)`.
    */
   private static GameException propagate(GameException gameException) {
      return gameException;
   }

   /**
    * Returns an i3-by-i4 grid for the area that starts at (i, i2). The parent is read at (i - 1,
    * i2 - 1) with size (i3 + 2) by (i4 + 2), so every output cell has all four neighbours in `is`.
    */
   @Override
   public int[] getRegion(int i, int i2, int i3, int i4) {
      long l = seed ^ (0x15d7a62e7cb0d9eaL ^ 0x15d7af9725859ba8L);
      boolean bl = Flags.isEnabled();
      // the parent area has a one-cell border on every side
      int[] is = this.parent.getRegion(i - 1, i2 - 1, i3 + 2, i4 + 2);
      // The output is indexed n3 + n * i3 with no border, while the parent is indexed with the
      // padded width.
      int[] is2 = IntArrays.allocate(i3 * i4);
      int n = 0;
      boolean rowDone = bl;
      while (true) {
         if (rowDone) {
            if (n >= i4) {
               return is2;
            }
            rowDone = false;
            continue;
         }
         int n3 = 0;
         boolean cellDone = bl;
         while (true) {
            if (cellDone) {
               if (n3 < i3) {
                  cellDone = false;
                  continue;
               }
               if (bl) {
                  ++n;
                  rowDone = true;
                  break;
               }
            } else {
               // This seeds the per-cell random state from world coordinates, so a cell gets the
               // same seed whatever region contains it.
               this.initChunkSeed((long) (n3 + i), (long) (n + i2));
            }
            // This is the centre cell, at padded position (n3 + 1, n + 1).
            int n4 = is[n3 + 1 + (n + 1) * (i3 + 2)];
            Biome biome = Biome.getById(n4);
            if (assertionsDisabled) {
               throw null;
            }
            try {
               // A tundraPlateau cell becomes stoneBeach when any neighbour is defaultBiome.
               if (n4 == Biome.tundraPlateau.biomeId) {
                  int n5 = is[n3 + 1 + (n + 1 - 1) * (i3 + 2)];
                  int n6 = is[n3 + 1 + 1 + (n + 1) * (i3 + 2)];
                  int n7 = is[n3 + 1 - 1 + (n + 1) * (i3 + 2)];
                  int n8 = is[n3 + 1 + (n + 1 + 1) * (i3 + 2)];
                  if (n5 == Biome.defaultBiome.biomeId || n6 == Biome.defaultBiome.biomeId
                          || n7 == Biome.defaultBiome.biomeId || n8 == Biome.defaultBiome.biomeId) {
                     is2[n3 + n * i3] = Biome.stoneBeach.biomeId;
                  } else {
                     is2[n3 + n * i3] = n4;
                  }
               } else if (biome != null && biome.getBiomeClass() == JungleBiome.class) {
                  // For jungle-class cells, a neighbour that fails isTransparent turns the cell
                  // into iceRiver. When all neighbours pass, an oceanic neighbour gives
                  // plainsHills, and otherwise the id is kept.
                  int n5 = is[n3 + 1 + (n + 1 - 1) * (i3 + 2)];
                  int n6 = is[n3 + 1 + 1 + (n + 1) * (i3 + 2)];
                  int n7 = is[n3 + 1 - 1 + (n + 1) * (i3 + 2)];
                  int n8 = is[n3 + 1 + (n + 1 + 1) * (i3 + 2)];
                  if (this.isTransparent(n5) && this.isTransparent(n6) && this.isTransparent(n7) && this.isTransparent(n8)) {
                     if (this.isOceanic(n5) || this.isOceanic(n6) || this.isOceanic(n7) || this.isOceanic(n8)) {
                        is2[n3 + n * i3] = Biome.plainsHills.biomeId;
                     } else {
                        is2[n3 + n * i3] = n4;
                     }
                  } else {
                     is2[n3 + n * i3] = Biome.iceRiver.biomeId;
                  }
               } else if (n4 == Biome.dryHills.biomeId || n4 == Biome.shallowOcean.biomeId
                       || n4 == Biome.birchForestHills.biomeId) {
                  // dryHills, shallowOcean and birchForestHills become swampMarsh next to an
                  // oceanic neighbour.
                  this.putPixel(is, is2, n3, n, i3, n4, Biome.swampMarsh.biomeId);
               } else if (biome != null && biome.isSnowy()) {
                  // Snowy biomes that reach this branch become deepOceanVariant next to an oceanic
                  // neighbour. The branches above are tested first.
                  this.putPixel(is, is2, n3, n, i3, n4, Biome.deepOceanVariant.biomeId);
               } else if (n4 == Biome.iceFlatsMutated2.biomeId || n4 == Biome.sandHills2.biomeId) {
                  // iceFlatsMutated2 and sandHills2 are kept when any neighbour is oceanic, or
                  // when every neighbour's biome is a TerrainFeatureGenerator. Otherwise they
                  // become desertLakes.
                  int n5 = is[n3 + 1 + (n + 1 - 1) * (i3 + 2)];
                  int n6 = is[n3 + 1 + 1 + (n + 1) * (i3 + 2)];
                  int n7 = is[n3 + 1 - 1 + (n + 1) * (i3 + 2)];
                  int n8 = is[n3 + 1 + (n + 1 + 1) * (i3 + 2)];
                  if (this.isOceanic(n5) || this.isOceanic(n6) || this.isOceanic(n7) || this.isOceanic(n8)) {
                     is2[n3 + n * i3] = n4;
                  } else if (this.isTileEntity(n5) && this.isTileEntity(n6) && this.isTileEntity(n7) && this.isTileEntity(n8)) {
                     is2[n3 + n * i3] = n4;
                  } else {
                     is2[n3 + n * i3] = Biome.desertLakes.biomeId;
                  }
               } else if (n4 == Biome.defaultBiome.biomeId || n4 == Biome.hellTundra.biomeId
                       || n4 == Biome.iceFlatsMutated.biomeId || n4 == Biome.plainsMutated.biomeId) {
                  // These four ids are copied through without any neighbour check.
                  is2[n3 + n * i3] = n4;
               } else {
                  // This is the fallback for every other id: any oceanic neighbour turns the cell
                  // into plainsHills.
                  int n5 = is[n3 + 1 + (n + 1 - 1) * (i3 + 2)];
                  int n6 = is[n3 + 1 + 1 + (n + 1) * (i3 + 2)];
                  int n7 = is[n3 + 1 - 1 + (n + 1) * (i3 + 2)];
                  int n8 = is[n3 + 1 + (n + 1 + 1) * (i3 + 2)];
                  if (this.isOceanic(n5) || this.isOceanic(n6) || this.isOceanic(n7) || this.isOceanic(n8)) {
                     is2[n3 + n * i3] = Biome.plainsHills.biomeId;
                  } else {
                     is2[n3 + n * i3] = n4;
                  }
               }
            } catch (GameException gameException) {
               throw RegionGenerator.propagate(gameException);
            }
            ++n3;
            cellDone = true;
         }
      }
   }

   /**
    * The value l is passed on to AreaLayer, and areaLayer becomes the source grid that getRegion
    * reads.
    */
   public RegionGenerator(long l, AreaLayer areaLayer) {
      super(l);
      this.parent = areaLayer;
   }
}
