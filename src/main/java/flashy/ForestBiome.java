/*
 * Defines a forest biome whose constructor flag both enables extra feature placement and switches
 * the top surface to podzol, and whose creature spawn list is emptied. When features are on and
 * the shared skip flag is clear, decorate scatters two reusable feature instances at random
 * offsets from the chunk corner, snapped to surface height, and then hands off to the base
 * decoration. createMutation builds a shifted-climate copy whose name gets a suffix. The suffix is
 * produced once, when the class loads, by DES/CBC decryption with a key derived from decodeKey.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ForestBiome extends Biome {

	 /**
	  * The two direct field assignments after the builder chain come last, so they replace
	  * whatever the chained setters stored in minTemperature and minDownfall.
	  */
	 @Override
	    protected Biome createMutation(int uniqueID) {
	        Biome forest = new ForestBiome(uniqueID, (int) ((long) 2050902218 ^ 2050902219) != 0)
	                .setIndexWithFlag((int) ((long) -1524093105 ^ -1510289232), (int) ((long) 260991209 ^ 260991208) != 0)
	                .setName(this.name + nameSuffix).setSnowy().setTemperatureDownfall(0.0F, 0.5F).setClimate(new BiomeConfig(this.minTemperature + 0.1F, this.minDownfall + 0.1F));
	        forest.minTemperature = this.minTemperature + 0.3F;
	        forest.minDownfall = this.minDownfall + 0.4F;
	        return forest;
	    }
		 
	 /**
	  * Builds a fresh ScatterPlacer on every call and never reads rand.
	  */
	 @Override
	    public TickAction getRandomFeatureGenerator(Random rand) {
	     return new ScatterPlacer((int) ((long) -886665488 ^ -886665488) != 0);
	    }
	    
	    /**
	     * Both placer instances are shared by every decorate call on this biome.
	     */
	    private DiscFeature treePlacer = new DiscFeature();
	    private LeafSpreadRule flowerPlacer = new LeafSpreadRule((int) ((long) 1778139731 ^ 1778139735));

	    /**
	     * Instance field initializers run after super(i) and before this body, so the value of
	     * rare replaces the false initializer of withFeatures.
	     */
	    public ForestBiome(int i, boolean rare) 
	    {
	        super(i);
	        this.withFeatures = rare;

	        if (rare) 
	        {
	            this.topSurfaceConfig = Blocks.podzol.getDefaultState();
	        }
	        this.creatureSpawns.clear();

	    }

	    /**
	     * Any nonzero kind counts as true.
	     */
	    public ForestBiome(int i, int kind) {
	        this(i, kind != 0);
	    }

	    @Override
	    public void decorate(World world, Random rand, Vector32 corner) 
	    {
	        // When the skip flag is set or features are off, both loops are skipped and only the
	        // base decoration below runs.
	        boolean skip = Flags.shouldSkip();
	        if (!skip && this.withFeatures) 
	        {
	            for (int i = 0; i < (int) ((long) -600196397 ^ -600196400); ++i) 
	            {
	                // nextInt(bound) plus an offset keeps each offset within a fixed window from
	                // the corner, and getHeight moves the chosen column to the surface.
	                int dx = rand.nextInt((int) ((long) 1301169188 ^ 1301169204)) + (int) ((long) -616940792 ^ -616940800);
	                int dz = rand.nextInt((int) ((long) -1489282814 ^ -1489282798)) + (int) ((long) 563393261 ^ 563393253);
	                this.treePlacer.tick(world, rand, world.getHeight(corner.offset(dx, (int) ((long) 1436005624 ^ 1436005624), dz)));
	            }

	            for (int i = (int) ((long) -705684631 ^ -705684631); i < (int) ((long) -676144920 ^ -676144918); ++i) 
	            {
	                int dx = rand.nextInt((int) ((long) -302253223 ^ -302253239)) + (int) ((long) 1052985297 ^ 1052985305);
	                int dz = rand.nextInt((int) ((long) 1032487366 ^ 1032487382)) + (int) ((long) 1629139584 ^ 1629139592);
	                this.flowerPlacer.tick(world, rand, world.getHeight(corner.offset(dx, (int) ((long) -1315590015 ^ -1315590015), dz)));
	            }
	        }
	        // Runs on every call, whether or not the loops above ran.
	        super.decorate(world, rand, corner);
	    }

	    // Decodes modified UTF-8 bytes into a string
	    private static String decodeUtf8(byte[] bytes) {
	        // count tracks decoded chars and can end up below length, because a multi-byte
	        // sequence yields one char.
	        int count = (int) ((long) -1851811163 ^ -1851811163);
	        int length = bytes.length;
	        char[] chars = new char[length];
	        for (int index = (int) ((long) 1264681013 ^ 1264681013); index < length; index++) {
	            // Masking removes sign extension, so the byte is read as an unsigned value.
	            int value = (int) ((long) 977312731 ^ 977312548) & bytes[index];
	            if (value < (int) ((long) -844038501 ^ -844038565)) {
	                chars[count++] = (char) value;
	            } else if (value < (int) ((long) 1119029027 ^ 1119029187)) {
	                char high = (char) ((char) (value & (int) ((long) -2056582585 ^ -2056582568))
	                        << (int) ((long) 1075185082 ^ 1075185084));
	                index++;
	                chars[count++] = (char) (high | (char) (bytes[index] & (int) ((long) -2056147177 ^ -2056147160)));
	            } else if (index < length - (int) ((long) 425556265 ^ 425556267)) {
	                char high = (char) ((char) (value & (int) ((long) 1799154230 ^ 1799154233))
	                        << (int) ((long) 929509693 ^ 929509681));
	                index++;
	                char middle = (char) (high | (char) (bytes[index] & (int) ((long) 1554604123 ^ 1554604132))
	                        << (int) ((long) -1559941382 ^ -1559941380));
	                index++;
	                chars[count++] = (char) (middle | (char) (bytes[index] & (int) ((long) -1082348496 ^ -1082348529)));
	            }
	        }
	        return new String(chars, (int) ((long) 774832968 ^ 774832968), count);
	    }

	    /**
	     * The unchecked cast lets any Throwable, including checked ones, leave the static
	     * initializer without being declared; the return type allows the caller to write throw.
	     */
	    @SuppressWarnings("unchecked")
	    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	        throw (T) thrown;
	    }

	    private boolean withFeatures = false;
	    private static final String nameSuffix;
	    /**
	     * Static fields initialize in textual order, so decodeKey exists before the static block
	     * reads it; the combine call also takes the class returned by lookupClass.
	     */
	    private static final long decodeKey = CachedNode.combine(
	                0x3e4f14882254afefL ^ 0x4946e329c48cb939L,
	                0x322a3f91376ce113L ^ 0x54977d2f6971d4e0L,
	                MethodHandles.lookup().lookupClass()
	        ).derive(0x1f67bb5f7a2dbefbL ^ 0x1f670864ee9e47e0L);
	        
	        static
	        {
	            try {
	                String text = "";
	                byte[] iv = new byte[(int) ((long) 481310536 ^ 481310528)];
	                long key = decodeKey ^ (0xbbe8c00012006289L ^ 0xbbe8ab55eadf13d6L);
	                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
	                // DESKeySpec uses the first eight bytes of this array as the key.
	                byte[] keyBytes = new byte[(int) ((long) 1226850048 ^ 1226850056)];
	                // The first byte comes from the top of key, and each later byte is isolated by
	                // shifting key left by a multiple of i and then unsigned-right.
	                keyBytes[0] = (byte) (key >>> (int) ((long) -808987020 ^ -808987060));
	                for (int i = 1; i < (int) ((long) 199597220 ^ 199597228); i++) {
	                    keyBytes[i] = (byte) (key << i * (int) ((long) -1959563216 ^ -1959563208)
	                            >>> (int) ((long) 2056019197 ^ 2056019141));
	                }
	                cipher.init((int) ((long) -585993272 ^ -585993270), 
	                            SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
	                            new IvParameterSpec(iv));
	                // ISO-8859-1 maps each char to one byte, so the string's chars become the
	                // ciphertext bytes unchanged; the plaintext goes through decodeUtf8 and is
	                // then interned.
	                text = decodeUtf8(cipher.doFinal(text.getBytes("ISO-8859-1"))).intern();
	                nameSuffix = text;
	            }
	            catch (Throwable $ex) {
	                // Any failure here escapes unchanged, and class initialization fails.
	                throw rethrow($ex);
	            }
	        }

	}
