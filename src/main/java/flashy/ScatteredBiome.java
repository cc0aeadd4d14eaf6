/*
 * Implements a family of biomes whose behaviour depends on an integer variant fixed at
 * construction, which changes decorator settings, colours, climate, spawns, foliage and feature
 * choice. decorate plants a tree grid for variant 3 and flower clusters, then runs the base
 * decoration. createMutation returns either a variant-1 copy or one of two delegating wrappers.
 * The static initializer builds the shared feature instances and the mutation's label.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ScatteredBiome extends Biome {
   /**
    * Compared against 0 to 3 throughout; any other value takes the default branches.
    */
   private int variant;
   protected static final BoxRoomFeature sandSurface;
   protected static final DitherFeature plainsSurface;
   protected static final DitherFeature desertSurface;
   private static final String encodedLabel;
   /**
    * Static initializers run in textual order, so this is set before the static block that derives
    * its key from it.
    */
   private static final long seedKey = CachedNode.combine(0x2716504a8903e93cL ^ 0x68c663f6cecebcabL,
         0x314b65ef2f795108L ^ 0x7ab7e0e416e40511L, MethodHandles.lookup().lookupClass())
         .findNext(0x1ed711a48849cd66L ^ 0x1ed73881e05fa3c1L);
   public static boolean checksFailed;

   @Override
   protected Biome setIndexWithFlag(int index, boolean flag) {
      if (this.variant == 2) {
         this.colorValue = 353825;
         this.index = index;
         if (flag) {
            // Masking with 16711422 (0xFEFEFE) clears each channel's low bit, so the shift halves
            // R, G and B without bits crossing channels: 353825 (0x056621) becomes 0x023310.
            this.colorValue = (this.colorValue & 16711422) >> 1;
         }
         return this;
      } else {
         return super.setIndexWithFlag(index, flag);
      }
   }

   @Override
   public void decorate(World world, Random random, Vector32 pos) {
      if (this.variant == 3) {
         // Fixed 4x4 grid of trees, with an occasional special feature instead.
         for (int gridX = 0; gridX < 4; ++gridX) {
            for (int gridZ = 0; gridZ < 4; ++gridZ) {
               // Offsets stay within 9 to 23 on each axis: cell 0 gives 9 plus 0..2 and cell 3
               // gives 21 plus 0..2, so each tree lands in its own 4-block cell.
               Vector32 treePos = world.getTopPosition(pos.offset(gridX * 4 + 1 + 8 + random.nextInt(3), 0, gridZ * 4 + 1 + 8 + random.nextInt(3)));
               // One cell in 20 gets a TileSwapRule instead of a tree.
               if (random.nextInt(20) == 0) {
                  (new TileSwapRule()).tick(world, random, treePos);
               } else {
                  AbstractGate generator = this.getRandomFeatureGenerator(random);
                  // The generator can be one of the shared static instances, so it is reset before
                  // each use; tweak runs only after tick succeeds.
                  generator.reset();
                  if (generator.tick(world, random, treePos)) {
                     generator.tweak(world, random, treePos);
                  }
               }
            }
         }
      }

      // The count ranges from -3 to 1, so by default only a roll of 4 yields one cluster. Variant
      // 1 shifts the range to -1..3, and a count of zero or less skips the loop.
      int clusters = random.nextInt(5) - 3;
      if (this.variant == 1) {
         clusters += 2;
      }

      for (int cluster = 0; cluster < clusters; ++cluster) {
         // Retargets the shared emptyConfig, so the chosen plant applies to every attempt in this
         // cluster.
         int plantType = random.nextInt(3);
         if (plantType == 0) {
            emptyConfig.setTarget(ToggleState.LILAC);
         } else if (plantType == 1) {
            emptyConfig.setTarget(ToggleState.ROSE);
         } else if (plantType == 2) {
            emptyConfig.setTarget(ToggleState.PEONY);
         }

         // Up to five placement attempts per cluster.
         for (int attempt = 0; attempt < 5; ++attempt) {
            int offsetX = random.nextInt(16) + 8;
            int offsetZ = random.nextInt(16) + 8;
            // The height is drawn below the surface height plus 32.
            int y = random.nextInt(world.getTopPosition(pos.offset(offsetX, 0, offsetZ)).getY() + 32);
            if (emptyConfig.tick(world, random, new Vector32(pos.getX() + offsetX, y, pos.getZ() + offsetZ))) {
               break;
            }
         }
      }

      super.decorate(world, random, pos);
   }

   public ScatteredBiome(int id, int variant) {
      super(id);
      this.variant = variant;
      // These defaults apply to every variant; variant 1 overrides them, and variant 3 later
      // replaces maxDepthLimit with -999.
      this.decorator.maxDepthLimit = 10;
      this.decorator.minCols = 2;
      if (this.variant == 1) {
         this.decorator.maxDepthLimit = 6;
         this.decorator.minRows = 100;
         this.decorator.minCols = 1;
      }

      // Set first because the variant-2 block below overwrites colorValue and index directly.
      this.setColorValue(5159473);
      this.setTemperatureDownfall(0.7F, 0.8F);
      if (this.variant == 2) {
         this.colorValue = 353825;
         this.index = 3175492;
         this.setTemperatureDownfall(0.6F, 0.6F);
      }

      if (this.variant == 0) {
         this.creatureSpawns.add(new BiomeEntry(EntityAnimal.class, 5, 4, 4));
      }

      if (this.variant == 3) {
         this.decorator.maxDepthLimit = -999;
      }

   }

   @Override
   public ModeSlot chooseVariant(Random random, Vector32 pos) {
      if (this.variant == 1) {
         // Shifts and halves the sample, then clamps it to 0..0.9999 so the index stays below
         // values().length. A sample of 0 gives 0.5, which picks the middle entry.
         double noise = FastMath.clampDouble((1.0D + detailNoise.sample(pos.getX() / 48.0D, pos.getZ() / 48.0D)) / 2.0D, 0.0D, 0.9999D);
         ModeSlot slot = ModeSlot.values()[(int)(noise * ModeSlot.values().length)];
         // BLUE_ORCHID is never returned; it is swapped for POPPY.
         if (slot == ModeSlot.BLUE_ORCHID) {
            slot = ModeSlot.POPPY;
         }

         return slot;
      } else {
         return super.chooseVariant(random, pos);
      }
   }

   @Override
   protected Biome createMutation(int id) {
      // The copy keeps the temperature and adds 0.2 to the downfall. Its setIndexWithFlag call
      // takes the base path, because only variant 2 overrides it.
      if (this.biomeId == Biome.savannaRock.biomeId) {
         ScatteredBiome mutation = new ScatteredBiome(id, 1);
         mutation.setClimate(new BiomeConfig(this.minTemperature, this.minDownfall + 0.2F));
         mutation.setName(encodedLabel);
         mutation.setIndexWithFlag(6976549, true);
         mutation.setColorValue(8233509);
         return mutation;
      } else if (this.biomeId == Biome.birchForest.biomeId || this.biomeId == Biome.birchForestHills.biomeId) {
         return new ScatteredBiomeSurfaceBuilder(this, id, this);
      } else {
         return new ScatteredBiomeDecorator(this, id, this);
      }
   }

   @Override
   public int getFoliageColorAt(Vector32 pos) {
      int color = super.getFoliageColorAt(pos);
      if (this.variant == 3) {
         // Addition binds tighter than the shift, so each channel is averaged with 2634762
         // (0x28340A): a base colour of 0 becomes 0x141A05.
         color = (color & 16711422) + 2634762 >> 1;
      }

      return color;
   }

   @Override
   public AbstractGate getRandomFeatureGenerator(Random random) {
      // Variant 3 returns sandSurface two times in three. Otherwise variant 2 always gets
      // plainsSurface, and other variants get it one time in five and the inherited generator the
      // rest of the time.
      if (this.variant == 3 && random.nextInt(3) > 0) {
         return sandSurface;
      } else {
         return this.variant != 2 && random.nextInt(5) != 0 ? this.randomFeatureGen : plainsSurface;
      }
   }

   // UTF-8-like decoding; lead bytes below 192 are taken as single characters.
   private static String decodeString(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];

      for(int i = 0; i < length; ++i) {
         int lead = 255 & bytes[i];
         if (lead < 192) {
            chars[count++] = (char)lead;
         } else if (lead < 224) {
            char high = (char)((lead & 31) << 6);
            ++i;
            char value = (char)(high | bytes[i] & 63);
            chars[count++] = value;
         } else if (i < length - 2) {
            char value = (char)((lead & 15) << 12);
            ++i;
            value |= (char)((bytes[i] & 63) << 6);
            ++i;
            value |= (char)(bytes[i] & 63);
            chars[count++] = value;
         }
      }

      // Multi-byte sequences yield one char each, so count can be below length and only the filled
      // prefix is used.
      return new String(chars, 0, count);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      try {
         // Derive the DES key from the class key and decrypt the mutation's label.
         long keyBits = seedKey ^ (0xac94fd176557f9d3L ^ 0xac948e04e71ce815L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The key is keyBits in big-endian order; each later byte is shifted to the top before
         // the top 8 bits are taken.
         keyBytes[0] = (byte)((int)(keyBits >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(keyBits << i * 8 >>> 56));
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         encodedLabel = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         // ScatteredBiomeSurfaceBuilder also reads these shared instances.
         desertSurface = new DitherFeature(false, true);
         plainsSurface = new DitherFeature(false, false);
         sandSurface = new BoxRoomFeature(false);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }

   }
}
