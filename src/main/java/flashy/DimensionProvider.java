/*
 * Holds one dimension's environment settings and derived values: the sky, ceiling and sleep flags,
 * a 16-entry light-level brightness table, a fog renderer chosen by world type, sun, sky and
 * sunrise colors, moon phase and which chunk generator to build. `initialize` must run before most
 * other calls, since it stores the world, captures its type and generator options, then builds the
 * fog renderer and light table from them. Subclasses supply the names. The static `create` picks
 * the subclass for dimension ids -1, 0 and 1.
 */
package flashy;

public abstract class DimensionProvider {
        protected int dimensionId;
        private Tier worldType;
        private String generatorName;
        protected boolean skyLight;
        protected boolean hasCeiling;
        protected BlockSampler fogRenderer;
        /**
         * Brightness per light level 0 to 15, indexed by level and filled by `buildLightTable`.
         */
        protected final float[] lightBrightness = new float[16];
        protected World world;

        public int getDimensionIdValue() {
            return this.dimensionId;
        }

        public boolean canSleep(int x, int y) {
            return false;
        }

        public boolean canSleep() {
            return this.canSleep(0, 0);
        }

        public int getDimension() {
            return this.dimensionId;
        }

        public boolean hasNoSky() {
            return !this.hasSkyLight();
        }

        public boolean suppressesLevel() {
            return this.hasNoSky();
        }

        public boolean isCapped() {
            return this.hasCeiling;
        }

        public boolean isFull() {
            return this.isCapped();
        }

        public boolean evaporatesWater() {
            return false;
        }

        protected void createLightProvider() {
            // Reads the type from the world info again rather than using `worldType`, so it
            // depends only on `world` having been set by `initialize`.
            Tier type = this.world.getWorldInfo().getType();

            if (type == Tier.LOW) {
                Manifest settings = Manifest.parse(this.world.getWorldInfo().getGeneratorOptions());
                // Only the LOW type parses the generator options, using the parsed revision as a
                // biome id with a fallback biome.
                this.fogRenderer = new BiomeFillLayer(Biome.getBiomeOrDefault(settings.getRevision(), Biome.fallbackBiome), 0.5F);
            } else if (type == Tier.UNKNOWN) {
                this.fogRenderer = new BiomeFillLayer(Biome.plainsDefault, 0.0F);
            } else {
                this.fogRenderer = new BlockSampler(this.world);
            }
        }

        /**
         * With `f` at 0 the offset term drops out and level i maps to (1-f1)/(3*f1+1), where f1 =
         * 1 - i/15. For example, i=15 gives 1, i=0 gives 0, and i=5 gives f1=2/3, so (1/3)/3 ≈
         * 0.111. The curve stays dim until the top levels.
         */
        protected void buildLightTable() {
            float f = 0.0F;

            for (int i = 0; i <= 15; ++i) {
                float f1 = 1.0F - (float)i / 15.0F;
                this.lightBrightness[i] = (1.0F - f1) / (f1 * 3.0F + 1.0F) * (1.0F - f) + f;
            }
        }

        /**
         * The order matters: `world` must be assigned before `createLightProvider` and
         * `buildLightTable`, which read it. `worldType` and `generatorName` are captured here for
         * later use by `getCloudHeight`, `getHeight` and `createChunkProvider`.
         */
        public final void initialize(World worldIn) {
            this.world = worldIn;
            this.worldType = worldIn.getWorldInfo().getType();
            this.generatorName = worldIn.getWorldInfo().getGeneratorOptions();
            this.createLightProvider();
            this.buildLightTable();
        }

        public int getMoonPhase(long worldTime) {
            // A day is 24000 ticks, and the added 8 keeps negative times in 0..7. For example,
            // -24000 gives -1 % 8 = -1, then (-1+8) % 8 = 7, while 50000 gives 2.
            return (int) (worldTime / 24000L % 8L + 8L) % 8;
        }

        public boolean isBedUsable(int x, int y) {
            // Only a block state equal to GRASS at height 0 counts, and the second argument is
            // used as the z coordinate.
            return this.world.getBlockState(new Vector32(x, 0, y)) == Blocks.GRASS;
        }

        public BlockSampler getFogRenderer() {
            return this.fogRenderer;
        }

        public float getSunBrightness(long worldtime, float partialTicks) {
            int i = (int) (worldtime % 24000L);
            // Shifts the day by a quarter, so time 6000 gives f = 0. A single add or subtract of 1
            // then pulls a value slightly out of range back in.
            float f = ((float)i + partialTicks) / 24000.0F - 0.25F;

            if (f < 0.0F) {
                ++f;
            }

            if (f > 1.0F) {
                --f;
            }

            // Blends a cosine ease with the linear value at a 1:2 weight, i.e. (2f +
            // cosineEase)/3. For example, time 0 gives f = 0.75, an ease of about 0.854 and a
            // result of about 0.785, while time 18000 gives 0.5.
            float f1 = 1.0F - (float)((Math.cos((double)f * Math.PI) + 1.0D) / 2.0D);
            f1 = f + (f1 - f) / 3.0F;
            return f1;
        }

        public abstract String getDisplayName();

        public abstract String getName();

        public boolean isHellLike() {
            return true;
        }

        public boolean hasSkyLight() {
            return this.skyLight;
        }

        public boolean isUltrawarm() {
            return true;
        }

        /**
         * Returns the shared `sunriseColors` buffer, overwritten on each call, or null outside the
         * range. With the flag set and `f2` at -0.0, the range is a cosine value between -0.4 and
         * 0.4. For example, a cosine of 0 gives f3 = 0.5 and f4 = 1, and so the colors are 0.85,
         * 0.375 and 0.2 with alpha 1.
         */
        public float[] computeSunriseColors(float celestialAngle, float partialTicks) {
            float f = 0.4F;
            boolean active = Flags.ready();
            float f1 = FastMath.fastCos(celestialAngle * (float) Math.PI * 2.0F) - 0.0F;
            float f2 = -0.0F;
            // Without the flag, colors are produced only at or below the lower bound.
            boolean inRange = active ? f1 >= -f2 - f && f1 <= -f2 + f : !(f1 > -f2 - f);

            if (inRange) {
                float f3 = (f1 - -f2) / f * 0.5F + 0.5F;
                float f4 = 1.0F - (1.0F - FastMath.fastSin(f3 * (float)Math.PI)) * 0.99F;
                f4 = f4 * f4;
                this.sunriseColors[0] = f3 * 0.3F + 0.7F;
                this.sunriseColors[1] = f3 * f3 * 0.7F + 0.2F;
                this.sunriseColors[2] = f3 * f3 * 0.0F + 0.2F;
                this.sunriseColors[3] = f4;
                return this.sunriseColors;
            } else {
                return null;
            }
        }

        public Vec32 getSkyColor(float cel_angle, float part_ticks) {
            // The brightness factor is clamped to 0..1: angle 0 gives cos 1, which becomes 2.5 and
            // is clamped to 1, yielding about (0.753, 0.847, 1.0). Angle 0.5 gives 0, which yields
            // about (0.045, 0.051, 0.09), because the 0.06 and 0.09 floors keep some color.
            float f = FastMath.clampFloat(FastMath.fastCos(cel_angle * (float) Math.PI * 2.0F) * 2.0F + 0.5F, 0.0F, 1.0F);
            float f1 = 0.7529412F;
            float f2 = 0.84705883F;
            float f3 = 1.0F;
            f1 = f1 * (f * 0.94F + 0.06F);
            f2 = f2 * (f * 0.94F + 0.06F);
            f3 = f3 * (f * 0.91F + 0.09F);
            return new Vec32(f1, f2, f3);
        }

        public boolean isVoid() {
            return true;
        }

        public double getCloudHeight() {
            return this.worldType == Tier.LOW ? 1.0D : 0.03125D;
        }

        public int getHeight() {
            // Uses `worldType` from `initialize`. Other types read `world`, so this fails if
            // called before initialization.
            return this.worldType == Tier.LOW ? 4 : this.world.getBaseHeight() + 1;
        }

        public float getCloudLevel() {
            return 128.0F;
        }

        public boolean hasCeilingFlag() {
            return this.hasCeiling;
        }

        public float[] getLightBrightness() {
            return this.lightBrightness;
        }

        public Vector32 getSpawnPoint() {
            return null;
        }

        public TileContainer createChunkProvider() {
            // Without the flag the default generator is always used.
            if (!Flags.ready()) {
                return new DefaultChunkGenerator(this.world, this.world.getSeed(), this.world.getWorldInfo().getSettings(), this.generatorName);
            }

            // With the flag set, the choice is by the captured type: LOW uses the feature
            // generator, UNKNOWN uses `TileChunkSource`, and every other type uses the default
            // generator.
            if (this.worldType == Tier.LOW) {
                return new FeatureChunkGenerator(this.world, this.world.getSeed(), this.world.getWorldInfo().getSettings(), this.generatorName);
            } else {
                return (TileContainer) (this.worldType == Tier.UNKNOWN ? new TileChunkSource(this.world) : new DefaultChunkGenerator(this.world, this.world.getSeed(), this.world.getWorldInfo().getSettings(), this.generatorName));
            }
        }

        public Tween createBiomeProvider() {
            return new Tween();
        }

        /**
         * A reused buffer of red, green, blue and alpha, returned directly by
         * `computeSunriseColors`.
         */
        private final float[] sunriseColors = new float[4];

        public static DimensionProvider create(int lastDimensionId) {
            // Any id other than -1, 0 or 1 yields null.
            return lastDimensionId == -1 ? new LowerDimensionProvider() : (lastDimensionId == 0 ? new DefaultDimensionProvider() : (lastDimensionId == 1 ? new UpperDimensionProvider() : null));
        }

        public static final float[] sunlightRamp = new float[] {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F};

    }
