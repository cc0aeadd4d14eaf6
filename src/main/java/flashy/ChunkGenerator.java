/*
 * Builds and decorates terrain chunks from seeded octave noise. generate reseeds the shared Random
 * from the chunk coordinates. fillBlocks then interpolates a coarse density grid from
 * buildNoiseField into the primer, buildSurface reworks the upper layers of each column, the cave
 * carver and optional structures run, and biome ids are copied into the chunk. populateChunk
 * places features later with the same Random, so the order of calls changes the result. The noise
 * arrays are reused as buffers across calls.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChunkGenerator implements TileContainer {
   /**
    * Output buffer of mountainNoise, reused on each buildNoiseField call as the upper bound of the
    * blend.
    */
   double[] densityField;
   /**
    * Seeds every noise generator in the constructor, then is reseeded per chunk in generate and
    * read again by populateChunk and buildSurface.
    */
   private final Random random;
   public final OctaveNoise terrainNoise;
   public final OctaveNoise gravelNoise;
   private final OctaveNoise sandNoise;
   private final OctaveNoise cliffNoise;
   private final OctaveNoise forestNoise;
   private final OctaveNoise mountainNoise;
   private final OctaveNoise sedimentNoise;
   /**
    * Three 16x16 buffers of 256 samples each, one value per column of a chunk, filled by
    * buildSurface.
    */
   private double[] lowerNoiseField = new double[256];
   private double[] upperNoiseField = new double[256];
   private double[] depthNoiseField = new double[256];
   /**
    * Output buffer of forestNoise, used as the lower bound of the blend in buildNoiseField.
    */
   double[] heightField;
   /**
    * Coarse density grid of 5*17*5 = 425 values, with y varying fastest.
    */
   private double[] blockField;
   /**
    * Output buffer of cliffNoise; it chooses how far each sample sits between heightField and
    * densityField.
    */
   double[] temperatureField;
   double[] humidityField;
   double[] windField;
   private final World world;
   private final SurfaceBlockFeature plantSpawner = new SurfaceBlockFeature();
   private final SurfacePatch dungeonSpawner = new SurfacePatch();
   private final SurfaceScatter treeSpawner = new SurfaceScatter();
   private final TickAction boulderSpawner;
   private final ConditionalPlacer grassSpawner;
   private final ConditionalPlacer oreSpawner;
   private final ScatterFeature lakeSpawnerB;
   private final ScatterFeature lakeSpawnerA;
   private final MazeGenerator structures;
   private final SeededAreaGenerator caveCarver;
   private final boolean generateStructures;
   public static boolean assertionsDisabled;
   private static final String chunkName;
   private static final long CLASS_KEY = KeyRegistry.forClass(0xe0b0325344881c12L, 0x8a4f2670dc26461dL,
         MethodHandles.lookup().lookupClass()).derive(0x70766477aeb3L);


   // Decrypts the generator name with a DES key taken from the class key
   static {
      try {
         // The DES key is the class key XORed with a fixed constant.
         long key = CLASS_KEY ^ 0x34aecdcb2826L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         // Byte i takes bits 63-8i down to 56-8i, so the eight bytes are the key in big-endian
         // order.
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
         }

         // CBC mode with an all-zero IV.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         chunkName = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // The throwable is rethrown without wrapping, and the JVM reports it as a failure of
         // class initialisation.
         throw rethrow(thrown);
      }
   }


   /**
    * Each chunk is 4x4 cells across and 16 cells tall, each cell 4x8x4 blocks, giving 16x128x16
    * blocks.
    */
   public void fillBlocks(int chunkX, int chunkZ, BlockAccess2 primer) {
      int cells = 4;
      // With the sea level of 63 set in the constructor, this is 63/2+1 = 32, so empty blocks
      // below y=32 get fillBlock.
      int fluidLevel = this.world.getSeaLevel() / 2 + 1;
      int sizeX = cells + 1;
      int sizeY = 17;
      int sizeZ = cells + 1;
      // The grid origin is in cell units, so neighbouring chunks share their edge samples.
      this.blockField = this.buildNoiseField(this.blockField, chunkX * cells, 0, chunkZ * cells, sizeX, sizeY, sizeZ);

      for (int cellX = 0; cellX < cells; cellX++) {
         for (int cellZ = 0; cellZ < cells; cellZ++) {
            for (int cellY = 0; cellY < 16; cellY++) {
               double stepY = 0.125;
               // The grid is laid out as (x*sizeZ + z)*sizeY + y, the same order in which
               // buildNoiseField writes it.
               double corner00 = this.blockField[(cellX * sizeZ + cellZ) * sizeY + cellY];
               double corner01 = this.blockField[(cellX * sizeZ + cellZ + 1) * sizeY + cellY];
               double corner10 = this.blockField[((cellX + 1) * sizeZ + cellZ) * sizeY + cellY];
               double corner11 = this.blockField[((cellX + 1) * sizeZ + cellZ + 1) * sizeY + cellY];
               // The vertical change per block is one eighth of the gap to the next level, because
               // a cell is 8 blocks tall.
               double step00 = (this.blockField[(cellX * sizeZ + cellZ) * sizeY + cellY + 1] - corner00) * stepY;
               double step01 = (this.blockField[(cellX * sizeZ + cellZ + 1) * sizeY + cellY + 1] - corner01) * stepY;
               double step10 = (this.blockField[((cellX + 1) * sizeZ + cellZ) * sizeY + cellY + 1] - corner10) * stepY;
               double step11 = (this.blockField[((cellX + 1) * sizeZ + cellZ + 1) * sizeY + cellY + 1] - corner11) * stepY;

               for (int subY = 0; subY < 8; subY++) {
                  double stepX = 0.25;
                  double rowStart = corner00;
                  double rowEnd = corner01;
                  // The density is interpolated along x at the z=cellZ and z=cellZ+1 edges, and
                  // then along z between them.
                  double rowStartStep = (corner10 - corner00) * stepX;
                  double rowEndStep = (corner11 - corner01) * stepX;

                  for (int subX = 0; subX < 4; subX++) {
                     double stepZ = 0.25;
                     double density = rowStart;
                     double densityStep = (rowEnd - rowStart) * stepZ;

                     for (int subZ = 0; subZ < 4; subZ++) {
                        BindingState state = null;
                        // Fluid is set first so that a positive density below fluidLevel overrides
                        // it; with neither, the state stays null.
                        if (cellY * 8 + subY < fluidLevel) {
                           state = Blocks.fillBlock.getDefaultState();
                        }

                        if (density > 0.0D) {
                           state = Blocks.topBlock.getDefaultState();
                        }

                        primer.setState(subX + cellX * 4, subY + cellY * 8, subZ + cellZ * 4, state);
                        density += densityStep;
                     }

                     rowStart += rowStartStep;
                     rowEnd += rowEndStep;
                  }

                  // Moves the four corners up one block for the next subY.
                  corner00 += step00;
                  corner01 += step01;
                  corner10 += step10;
                  corner11 += step11;
               }
            }
         }
      }
   }

   @Override
   public String getName() {
      // Returns the name decrypted in the static initialiser.
      return chunkName;
   }

   @Override
   public boolean shouldSkip(TileContainer provider, Chunk chunk, int chunkX, int chunkZ) {
      return false;
   }

   @Override
   public void populateChunk(TileContainer provider, int chunkX, int chunkZ) {
      // The flag is set true while features are placed and cleared at the end.
      Config.flag = true;
      boolean decorate = !Flags.isSet();
      Vector32 origin = new Vector32(chunkX * 16, 0, chunkZ * 16);
      TextCipher chunkPos = new TextCipher(chunkX, chunkZ);
      this.structures.randomTick(this.world, this.random, chunkPos);

      // Without the flag this first pass repeats without end
      do {
         for (int i = 0; i < 8; i++) {
            // x and z fall in 8..23 from the chunk origin, so placements reach into the next
            // chunks; y falls in 4..123.
            this.oreSpawner.tick(this.world, this.random, origin.offset(this.random.nextInt(16) + 8, this.random.nextInt(120) + 4, this.random.nextInt(16) + 8));
         }
      } while (!decorate);

      // The bound is recomputed on every check, so each test draws fresh random numbers and the
      // count is not fixed in advance. It runs at least once, because the first check compares 0
      // with at least 1.
      for (int i = 0; i < this.random.nextInt(this.random.nextInt(10) + 1) + 1; i++) {
         this.plantSpawner.tick(this.world, this.random, origin.offset(this.random.nextInt(16) + 8, this.random.nextInt(120) + 4, this.random.nextInt(16) + 8));
      }

      // Unlike the loop above, this one has no +1, so it can run zero times.
      for (int i = 0; i < this.random.nextInt(this.random.nextInt(10) + 1); i++) {
         this.dungeonSpawner.tick(this.world, this.random, origin.offset(this.random.nextInt(16) + 8, this.random.nextInt(120) + 4, this.random.nextInt(16) + 8));
      }

      for (int i = 0; i < 10; i++) {
         this.treeSpawner.tick(this.world, this.random, origin.offset(this.random.nextInt(16) + 8, this.random.nextInt(128), this.random.nextInt(16) + 8));
      }

      // Each of the two scatter features runs with a chance of one half.
      if (this.random.nextBoolean()) {
         this.lakeSpawnerB.tick(this.world, this.random, origin.offset(this.random.nextInt(16) + 8, this.random.nextInt(128), this.random.nextInt(16) + 8));
      }

      if (this.random.nextBoolean()) {
         this.lakeSpawnerA.tick(this.world, this.random, origin.offset(this.random.nextInt(16) + 8, this.random.nextInt(128), this.random.nextInt(16) + 8));
      }

      for (int i = 0; i < 16; i++) {
         // These placements stay inside the chunk, with x and z in 0..15 and y in 10..117.
         this.boulderSpawner.tick(this.world, this.random, origin.offset(this.random.nextInt(16), this.random.nextInt(108) + 10, this.random.nextInt(16)));
      }

      for (int i = 0; i < 16; i++) {
         this.grassSpawner.tick(this.world, this.random, origin.offset(this.random.nextInt(16), this.random.nextInt(108) + 10, this.random.nextInt(16)));
      }

      Config.flag = false;
   }

   /**
    * A non-null field is reused and must hold at least sizeX*sizeY*sizeZ values.
    */
   private double[] buildNoiseField(double[] field, int x, int y, int z, int sizeX, int sizeY, int sizeZ) {
      if (field == null) {
         field = new double[sizeX * sizeY * sizeZ];
      }

      double horizontalScale = 684.412;
      double verticalScale = 2053.236;
      this.windField = this.terrainNoise.sampleOctaves3D(this.windField, x, y, z, sizeX, 1, sizeZ, 1.0D, 0.0D, 1.0D);
      this.humidityField = this.gravelNoise.sampleOctaves3D(this.humidityField, x, y, z, sizeX, 1, sizeZ, 100.0D, 0.0D, 100.0D);
      // This sampling uses coordinate scales of about 8.56 horizontally and 34.2 vertically.
      this.temperatureField = this.cliffNoise.sampleOctaves3D(this.temperatureField, x, y, z, sizeX, sizeY, sizeZ, horizontalScale / 80.0D, verticalScale / 60.0D, horizontalScale / 80.0D);
      this.heightField = this.forestNoise.sampleOctaves3D(this.heightField, x, y, z, sizeX, sizeY, sizeZ, horizontalScale, verticalScale, horizontalScale);
      this.densityField = this.mountainNoise.sampleOctaves3D(this.densityField, x, y, z, sizeX, sizeY, sizeZ, horizontalScale, verticalScale, horizontalScale);
      int index = 0;
      double[] offsets = new double[sizeY];

      for (int level = 0; level < sizeY; level++) {
         // The cosine makes three full cycles over the column; at level 0 it gives cos(0)*2 = 2.
         offsets[level] = Math.cos(level * Math.PI * 6.0D / sizeY) * 2.0D;
         double distance = level;
         // distance is the number of levels to the nearer end; with sizeY 17, level 9 gives 17-1-9
         // = 7.
         if (level > sizeY / 2) {
            distance = sizeY - 1 - level;
         }

         // Push density down near the top and bottom of the column
         if (distance < 4.0D) {
            double falloff = 4.0D - distance;
            // At level 0 the falloff is 4, so the offset becomes 2 - 640 = -638. At level 3 the
            // falloff is 1, so only 10 is subtracted.
            offsets[level] -= falloff * falloff * falloff * 10.0D;
         }
      }

      for (int column = 0; column < sizeX; column++) {
         for (int row = 0; row < sizeZ; row++) {
            double minHeight = 0.0D;

            for (int level = 0; level < sizeY; level++) {
               double offset = offsets[level];
               double low = this.heightField[index] / 512.0D;
               double high = this.densityField[index] / 512.0D;
               // A temperature of 0 gives a blend of 0.5. Values at or below -10 take only low,
               // and values at or above 10 take only high.
               double blend = (this.temperatureField[index] / 10.0D + 1.0D) / 2.0D;
               double value;
               if (blend < 0.0D) {
                  value = low;
               } else if (blend > 1.0D) {
                  value = high;
               } else {
                  value = low + (high - low) * blend;
               }

               // Subtracting a very negative offset raises the value; level 0 gains 638 and ends
               // up well above zero.
               value -= offset;
               // Levels 14 to 16 move toward -10; at level 16 the fade is (16-13)/3 = 1, so the
               // value is exactly -10.
               if (level > sizeY - 4) {
                  double fade = (level - (sizeY - 4)) / 3.0F;
                  value = value * (1.0D - fade) + -10.0D * fade;
               }

               if (level < minHeight) {
                  double fade = FastMath.clampDouble((minHeight - level) / 4.0D, 0.0D, 1.0D);
                  value = value * (1.0D - fade) + -10.0D * fade;
               }

               // index counts y fastest within each (column, row), which matches the layout
               // fillBlocks reads.
               field[index] = value;
               index++;
            }
         }
      }

      return field;
   }

   @Override
   public Chunk getChunkAt(Vector32 pos) {
      // The arithmetic shift floors, so x = -1 maps to chunk -1 rather than 0.
      return this.generate(pos.getX() >> 4, pos.getZ() >> 4);
   }

   @Override
   public void postProcess(Chunk chunk, int chunkX, int chunkZ) {
      // Runs the structures pass without a primer.
      this.structures.generateArea(this, this.world, chunkX, chunkZ, null);
   }

   public void buildSurface(int chunkX, int chunkZ, BlockAccess2 primer) {
      // With a sea level of 63 this is 64, so the band at the surface covers y 60..65.
      int surfaceLevel = this.world.getSeaLevel() + 1;
      double scale = 0.03125;
      // Each buffer holds 16x16 samples, read at index z + x*16.
      this.lowerNoiseField = this.sedimentNoise.sampleOctaves3D(this.lowerNoiseField, chunkX * 16, chunkZ * 16, 0, 16, 16, 1, scale, scale, 1.0D);
      this.upperNoiseField = this.sedimentNoise.sampleOctaves3D(this.upperNoiseField, chunkX * 16, 109, chunkZ * 16, 16, 1, 16, scale, 1.0D, scale);
      this.depthNoiseField = this.sandNoise.sampleOctaves3D(this.depthNoiseField, chunkX * 16, chunkZ * 16, 0, 16, 16, 1, scale * 2.0D, scale * 2.0D, scale * 2.0D);

      for (int z = 0; z < 16; z++) {
         for (int x = 0; x < 16; x++) {
            boolean useAlternateTop = this.lowerNoiseField[z + x * 16] + this.random.nextDouble() * 0.2D > 0.0D;
            boolean useAlternate = this.upperNoiseField[z + x * 16] + this.random.nextDouble() * 0.2D > 0.0D;
            // The cast truncates toward zero: noise 0 gives depth 3, and noise -12 gives -4 + 3 +
            // at most 0.25, which is -0.75 or more and truncates to 0.
            int depth = (int) (this.depthNoiseField[z + x * 16] / 3.0D + 3.0D + this.random.nextDouble() * 0.25D);
            // -1 means no surface run is open; the next topBlock found from above starts one.
            int remaining = -1;
            BindingState top = Blocks.topBlock.getDefaultState();
            BindingState filler = Blocks.topBlock.getDefaultState();

            for (int y = 127; y >= 0; y--) {
               // Fresh draws are made for each y; y=127 and y=0 always fail the test and get
               // borderBlock, and the few layers next to them often do.
               if (y < 127 - this.random.nextInt(5) && y > this.random.nextInt(5)) {
                  BindingState state = primer.getState(x, y, z);
                  // Blocks with a null type or STATE_17 material close the run, so the next solid
                  // block below starts a new surface.
                  if (state.getType() == null || state.getType().getMaterial() == BlockState2.STATE_17) {
                     remaining = -1;
                  } else if (state.getType() == Blocks.topBlock) {
                     if (remaining == -1) {
                        // With no depth, top stays null until the check below, which may replace
                        // it with fillBlock.
                        if (depth <= 0) {
                           top = null;
                           filler = Blocks.topBlock.getDefaultState();
                        } else if (y >= surfaceLevel - 4 && y <= surfaceLevel + 1) {
                           top = Blocks.topBlock.getDefaultState();
                           filler = Blocks.topBlock.getDefaultState();
                           if (useAlternate) {
                              top = Blocks.alternateBlock.getDefaultState();
                              filler = Blocks.topBlock.getDefaultState();
                           }

                           // This check comes second, so alternateTopBlock wins when both noise
                           // tests pass.
                           if (useAlternateTop) {
                              top = Blocks.alternateTopBlock.getDefaultState();
                              filler = Blocks.alternateTopBlock.getDefaultState();
                           }
                        }

                        // top is checked for null first so that getType is never called on it.
                        if (y < surfaceLevel && (top == null || top.getType().getMaterial() == BlockState2.STATE_17)) {
                           top = Blocks.fillBlock.getDefaultState();
                        }

                        // The next depth topBlocks below this one become filler; top and filler
                        // carry over to later runs in the same column.
                        remaining = depth;
                        // At or above one below the surface level the top block is placed; deeper
                        // down the filler is placed.
                        if (y >= surfaceLevel - 1) {
                           primer.setState(x, y, z, top);
                        } else {
                           primer.setState(x, y, z, filler);
                        }
                     } else if (remaining > 0) {
                        remaining--;
                        primer.setState(x, y, z, filler);
                     }
                  }
               } else {
                  primer.setState(x, y, z, Blocks.borderBlock.getDefaultState());
               }
            }
         }
      }
   }

   @Override
   public void reset() {}

   @Override
   public boolean canSpawnAt(int chunkX, int chunkZ) {
      return true;
   }

   @Override
   public boolean isEnabled(boolean flag, JsonWriter2 writer) {
      return true;
   }

   @Override
   public boolean isFlat() {
      return false;
   }

   @Override
   public boolean isReusable() {
      return true;
   }

   /**
    * Each OctaveNoise draws from the same Random, so reordering these lines changes all terrain
    * for a given seed.
    */
   public ChunkGenerator(World world, boolean generateStructures, long seed) {
      this.boulderSpawner = new VeinFeature(Blocks.blobBlock.getDefaultState(), 14, TypePredicate.forType(Blocks.topBlock));
      this.grassSpawner = new ConditionalPlacer(Blocks.sandBlock, true);
      this.oreSpawner = new ConditionalPlacer(Blocks.sandBlock, false);
      this.lakeSpawnerB = new ScatterFeature(Blocks.scatterBlockA);
      this.lakeSpawnerA = new ScatterFeature(Blocks.scatterBlockB);
      this.structures = new MazeGenerator();
      this.caveCarver = new ParticleEffect();
      this.world = world;
      this.generateStructures = generateStructures;
      this.random = new Random(seed);
      this.forestNoise = new OctaveNoise(this.random, 16);
      this.mountainNoise = new OctaveNoise(this.random, 16);
      this.cliffNoise = new OctaveNoise(this.random, 8);
      this.sedimentNoise = new OctaveNoise(this.random, 4);
      this.sandNoise = new OctaveNoise(this.random, 4);
      this.terrainNoise = new OctaveNoise(this.random, 10);
      this.gravelNoise = new OctaveNoise(this.random, 16);
      // The world keeps 63 as its sea level, which fillBlocks and buildSurface read; this
      // generator's own getSeaLevel returns 0.
      world.setSeaLevel(63);
   }

   @Override
   public List getSpawns(SpawnPool type, Vector32 pos) {
      // For MONSTER, the structure list is used when structures contains pos, or when a matching
      // entry exists and the block below is Bounds; every other case uses the biome's list.
      return type == SpawnPool.MONSTER?(this.structures.contains(pos)?this.structures.getEntries():(this.structures.hasMatchingEntry(this.world, pos) && this.world.getBlockState(pos.down()).getType() == Blocks.Bounds?this.structures.getEntries():this.world.getBiome(pos).getSpawnList(type))):this.world.getBiome(pos).getSpawnList(type);
   }

   @Override
   public int getSeaLevel() {
      return 0;
   }

   @Override
   public Chunk generate(int chunkX, int chunkZ) {
      // The seed comes only from the chunk coordinates, so per-chunk draws repeat for any
      // generator seed; the terrain still differs through the noise generators seeded in the
      // constructor.
      this.random.setSeed((long) chunkX * 341873128712L + (long) chunkZ * 132897987541L);
      BlockAccess2 primer = new BlockAccess2();
      this.fillBlocks(chunkX, chunkZ, primer);
      this.buildSurface(chunkX, chunkZ, primer);
      // Carving runs after the surface pass, so cut walls keep the blocks placed before it.
      this.caveCarver.generateArea(this, this.world, chunkX, chunkZ, primer);
      if (this.generateStructures) {
         this.structures.generateArea(this, this.world, chunkX, chunkZ, primer);
      }

      Chunk chunk = new Chunk(this.world, primer, chunkX, chunkZ);
      // Biomes are requested for the 16x16 columns; the array must be at least as long as the
      // chunk's biome array.
      Biome[] biomes = this.world.getBiomeProvider().fillBlocksDefault(null, chunkX * 16, chunkZ * 16, 16, 16);
      byte[] biomeArray = chunk.getBiomeArray();

      for (int i = 0; i < biomeArray.length; i++) {
         // Each biome id is narrowed to a byte.
         biomeArray[i] = (byte) biomes[i].biomeId;
      }

      chunk.finish();
      return chunk;
   }

   // Decodes modified UTF-8 bytes
   private static String decodeBytes(byte[] bytes) {
      // chars is as long as bytes because no sequence yields more characters than it has bytes.
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 0;

      while (index < length) {
         int value = 255 & bytes[index];
         if (value < 192) {
            chars[count++] = (char) value;
         } else if (value < 224) {
            char high = (char) ((char) (value & 31) << 6);
            index++;
            chars[count++] = (char) (high | (char) (bytes[index] & 63));
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            chars[count++] = (char) (middle | (char) (bytes[index] & 63));
         }

         index++;
      }

      return new String(chars, 0, count);
   }

   @Override
   public Vector32 lookupEntry(World world, String name, Vector32 pos) {
      return null;
   }


   /**
    * The cast to T is erased, so checked throwables pass through undeclared. The return type lets
    * callers write "throw rethrow(...)" to end control flow.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
