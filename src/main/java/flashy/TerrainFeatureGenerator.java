/*
 * Generates layered clay terrain for a biome column, and resolves the biome's display-name
 * suffixes through a string-decryption and call-site linking chain. The static block builds a DES
 * cipher from a key derived from stringKeyBase and splits a packed string into encryptedStrings;
 * decryptString later decrypts one slot on demand and caches it in decryptedStrings2.
 * linkedString0 and linkedString1 obtain a CallSite through bootstrapHandle1 and cache it in
 * LinkageCells; a target shaped like bootstrapConstant2 decrypts once and then pins the site to a
 * constant handle. generate rebuilds the band table (seedNoise) and the pillar noise whenever the
 * world seed differs from lastSeed, then walks one column from the top down to y 0.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TerrainFeatureGenerator extends Biome {
	// per-thread cipher state: {Cipher, SecretKeyFactory, IvParameterSpec}
	private static final Map threadCipherCache;
	/**
	 * Ciphertexts in the order their chunks appear in the packed string; decryptString indexes
	 * this array by slot.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Every other key in the class (keySeed, keyMix and the ks values) is this value XORed with a
	 * constant. Static initialisers run in textual order, so it is set before the static block
	 * reads it.
	 */
	private static final long stringKeyBase = KeyDerivation.forClass(0xd2a148e34e94e01aL ^ 0x5de44899e1f31db9L,
			0xfec7a98ac6e78d85L ^ 0x78b80e2fc4bd8928L, MethodHandles.lookup().lookupClass())
			.derive(0x8198e2da6d76dfb2L ^ 0x8198c77bf7b0d5b3L);
	/**
	 * Plaintext cache with the same slots as encryptedStrings; null means the slot has not been
	 * decrypted yet.
	 */
	private static final String[] decryptedStrings2;
	/**
	 * Clay state for each height band, built by seedNoise and read by sampleBlock modulo its
	 * length.
	 */
	private BindingState[] blockGrid;
	/**
	 * When true, generate raises stone pillars from the noise values.
	 */
	private boolean largeFeatures;
	/**
	 * When true, the constructor lowers the decorator depth limit, and high surfaces in generate
	 * get coarse dirt or grass.
	 */
	private boolean shallowWater;
	/**
	 * Seed behind the current blockGrid and noise. generate compares it with the world seed to
	 * decide whether to rebuild them.
	 */
	private long lastSeed;
	/**
	 * Offsets the band lookup in sampleBlock so that bands undulate.
	 */
	private OctaveNoise2 baseNoise;
	/**
	 * Together with secondaryNoise, drives the pillar height in generate.
	 */
	private OctaveNoise2 primaryNoise;
	private OctaveNoise2 secondaryNoise;

	static {
		try {
			threadCipherCache = new HashMap<>((int) ((long) -390053293 ^ -390053282));
			long keySeed = stringKeyBase ^ (0x1f05f028fd2f26a8L ^ 0x1f05d3d2a662b222L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) -613005479 ^ -613005477);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int) ((long) -915721242 ^ -915721234)];
			// The first key byte comes from a single shift of keySeed. The loop below takes the
			// following bytes by shifting left in byte-sized steps and then back right, which
			// leaves the next byte of the long. decryptString builds its key the same way.
			keyBytes[(int) ((long) -1365942526 ^ -1365942526)] = (byte) (int) (keySeed >>> (int) ((long) -894350722 ^ -894350778));
			for(int i = (int) ((long) -1801273306 ^ -1801273305); i < (int) ((long) 579437266 ^ 579437274); ++i) {
				keyBytes[i] = (byte) (int) (keySeed << i * (int) ((long) -1896668048 ^ -1896668040)
						>>> (int) ((long) -2052501453 ^ -2052501493));
			}

			// The cipher must be initialised before the loop calls doFinal on it.
			cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(int) ((long) -1226226514 ^ -1226226522)]));
			String[] decoded = new String[(int) ((long) -1907948418 ^ -1907948420)];
			int count = (int) ((long) 869205147 ^ 869205147);
			String packed = "";
			int packedLength = "".length();
			int chunkLength = (int) ((long) 820041146 ^ 820041114);
			// Each later chunk is preceded by one character that holds its length. Because offset
			// is pre-incremented, the read at the bottom of the loop lands on that character, and
			// the next pass steps past it.
			int offset = (int) ((long) 412674012 ^ -412674013);

			// the packed string holds length-prefixed encrypted chunks
			while(true) {
				++offset;
				String chunk = packed.substring(offset, offset + chunkLength);
				// ISO-8859-1 maps each char to exactly one byte, which recovers the raw ciphertext
				// bytes. intern makes equal plaintexts share one instance.
				decoded[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				// The loop stops once offset reaches the end of the packed data. Otherwise the
				// next chunk's length is read.
				if((offset += chunkLength) >= packedLength) {
					break;
				}

				chunkLength = packed.charAt(offset);
			}

			encryptedStrings = decoded;
			decryptedStrings2 = new String[(int) ((long) 1859772732 ^ 1859772734)];
		} catch (Throwable thrown) {
			// rethrow lets checked crypto exceptions leave the static block without being wrapped.
			// A non-Error throwable still surfaces as ExceptionInInitializerError when the class
			// initialises.
			throw rethrow(thrown);
		}
	}

	@Override
	public int getFoliageColorAt(Vector32 pos) {
		// Fixed colour; the position is ignored.
		return (int) ((long) -53013323 ^ -62417416);
	}

	/**
	 * Builds the band table from the seed alone. All draws come from one Random in a fixed order,
	 * so the same seed always gives the same table, and reordering any draw changes every band.
	 * Layers are written in this order: plain clay, scattered orange, yellow, brown and red bands,
	 * then white bands with silver neighbours. Each later layer overwrites the earlier ones.
	 */
	private void seedNoise(long seed) {
		this.blockGrid = new BindingState[(int) ((long) -1216643604 ^ -1216643668)];
		Arrays.fill(this.blockGrid, Blocks.hardenedClay.getDefaultState());
		Random random = new Random(seed);
		// baseNoise consumes its draws before the band draws. Moving this line would shift every
		// band.
		this.baseNoise = new OctaveNoise2(random, (int) ((long) 2080027047 ^ 2080027046));

		for(int i = (int) ((long) -1702857269 ^ -1702857269); i < (int) ((long) 738024140 ^ 738024076); ++i) {
			// On top of ++i, i jumps by a random gap, so the orange cells are spaced irregularly.
			// The jump can pass the table end, which is why the next line checks the bound.
			i += random.nextInt((int) ((long) -1124517959 ^ -1124517956)) + (int) ((long) -356760510 ^ -356760509);
			if(i < (int) ((long) 1228178154 ^ 1228178090)) {
				this.blockGrid[i] = Blocks.stainedHardenedClay.getDefaultState().withValue(EnumStateBlock.FACING, ActivationCheck.ORANGE);
			}
		}

		int yellowBands = random.nextInt((int) ((long) 1715702669 ^ 1715702665)) + (int) ((long) 489526888 ^ 489526890);

		for(int band = (int) ((long) -1531629972 ^ -1531629972); band < yellowBands; ++band) {
			int width = random.nextInt((int) ((long) -2052127011 ^ -2052127010)) + (int) ((long) -673110834 ^ -673110833);
			int start = random.nextInt((int) ((long) -966712946 ^ -966712882));

			// A band that starts near the top is clipped by the start + j bound rather than
			// wrapping around.
			for(int j = (int) ((long) 1434368611 ^ 1434368611); start + j < (int) ((long) 1444411904 ^ 1444411968) && j < width; ++j) {
				this.blockGrid[start + j] = Blocks.stainedHardenedClay.getDefaultState().withValue(EnumStateBlock.FACING, ActivationCheck.YELLOW);
			}
		}

		int brownBands = random.nextInt((int) ((long) 1601147982 ^ 1601147978)) + (int) ((long) 6950072 ^ 6950074);

		for(int band = (int) ((long) 104549724 ^ 104549724); band < brownBands; ++band) {
			int width = random.nextInt((int) ((long) 2042924651 ^ 2042924648)) + (int) ((long) 322897014 ^ 322897012);
			int start = random.nextInt((int) ((long) -710343294 ^ -710343230));

			for(int j = (int) ((long) 2075268966 ^ 2075268966); start + j < (int) ((long) 2063365122 ^ 2063365186) && j < width; ++j) {
				this.blockGrid[start + j] = Blocks.stainedHardenedClay.getDefaultState().withValue(EnumStateBlock.FACING, ActivationCheck.BROWN);
			}
		}

		int redBands = random.nextInt((int) ((long) 123605430 ^ 123605426)) + (int) ((long) -342924563 ^ -342924561);

		for(int band = (int) ((long) -569746440 ^ -569746440); band < redBands; ++band) {
			int width = random.nextInt((int) ((long) 1100669430 ^ 1100669429)) + (int) ((long) 1660794186 ^ 1660794187);
			int start = random.nextInt((int) ((long) -1140663334 ^ -1140663398));

			for(int j = (int) ((long) 1204153028 ^ 1204153028); start + j < (int) ((long) 1723921023 ^ 1723920959) && j < width; ++j) {
				this.blockGrid[start + j] = Blocks.stainedHardenedClay.getDefaultState().withValue(EnumStateBlock.FACING, ActivationCheck.RED);
			}
		}

		int whiteBands = random.nextInt((int) ((long) 51165812 ^ 51165815)) + (int) ((long) 611424822 ^ 611424821);
		int position = (int) ((long) 829339208 ^ 829339208);

		for(int band = (int) ((long) -997130402 ^ -997130402); band < whiteBands; ++band) {
			int width = (int) ((long) 653389330 ^ 653389331);
			// position only increases, so the white bands stack upward and the loop stops writing
			// once they pass the table end.
			position += random.nextInt((int) ((long) 1253856422 ^ 1253856438)) + (int) ((long) -2070300611 ^ -2070300615);

			for(int j = (int) ((long) -190737254 ^ -190737254); position + j < (int) ((long) -58462250 ^ -58462314) && j < width; ++j) {
				this.blockGrid[position + j] = Blocks.stainedHardenedClay.getDefaultState().withValue(EnumStateBlock.FACING, ActivationCheck.WHITE);
				// Randomly turns the cell below a white cell silver. The guard keeps that index
				// inside the table.
				if(position + j > (int) ((long) -1672012151 ^ -1672012152) && random.nextBoolean()) {
					this.blockGrid[position + j - (int) ((long) -313874308 ^ -313874307)] = Blocks.stainedHardenedClay.getDefaultState().withValue(EnumStateBlock.FACING, ActivationCheck.SILVER);
				}

				// Randomly turns the cell above a white cell silver. The guard keeps index + 1
				// inside the table.
				if(position + j < (int) ((long) 319520591 ^ 319520624) && random.nextBoolean()) {
					this.blockGrid[position + j + (int) ((long) 237278795 ^ 237278794)] = Blocks.stainedHardenedClay.getDefaultState().withValue(EnumStateBlock.FACING, ActivationCheck.SILVER);
				}
			}
		}

	}

	@Override
	public AbstractGate getRandomFeatureGenerator(Random random) {
		// Always returns the shared featureGen; the random argument is not used.
		return featureGen;
	}

	/**
	 * The slot is the index XORed with the low bits of ks and a constant, so a caller must pass
	 * the index and key that belong together. The first request for a slot decrypts it and later
	 * requests return the cached string. Cipher objects are kept per thread id, so that concurrent
	 * threads never init and use one Cipher instance at the same time.
	 */
	private static String decryptString(int index, long ks) {
		try {
			int slot = index ^ (int) (ks & (0xe67859af56822f23L ^ 0xe67859af568250dcL))
					^ (int) ((long) 2056505401 ^ 2056496839);
			if(decryptedStrings2[slot] == null) {
				Object[] state;
				try {
					Long threadId = Thread.currentThread().getId();
					state = (Object[]) threadCipherCache.get(threadId);
					if(state == null) {
						state = new Object[(int) ((long) -1215057254 ^ -1215057255)];
						state[(int) ((long) -468966600 ^ -468966600)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						state[(int) ((long) -1273151930 ^ -1273151929)] = SecretKeyFactory.getInstance("DES");
						state[(int) ((long) 384275630 ^ 384275628)] = new IvParameterSpec(new byte[(int) ((long) -532227829 ^ -532227837)]);
						threadCipherCache.put(threadId, state);
					}
				} catch (Exception e) {
					// Crypto provider lookup failures are wrapped with the class tag as the
					// message.
					throw new RuntimeException("flashy/BW", e);
				}

				// Rebuilds the key from ks using the same byte extraction as the static block.
				byte[] keyBytes = new byte[(int) ((long) 1133614894 ^ 1133614886)];
				keyBytes[(int) ((long) -666597493 ^ -666597493)] = (byte) (int) (ks >>> (int) ((long) 1777388533 ^ 1777388493));

				for(int i = (int) ((long) 1526370459 ^ 1526370458); i < (int) ((long) -539150508 ^ -539150500); ++i) {
					keyBytes[i] = (byte) (int) (ks << i * (int) ((long) 1025204183 ^ 1025204191)
							>>> (int) ((long) 921492494 ^ 921492534));
				}

				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey key = ((SecretKeyFactory) state[(int) ((long) -1939647639 ^ -1939647640)]).generateSecret(spec);
				((Cipher) state[(int) ((long) 1715279688 ^ 1715279688)]).init((int) ((long) 153340070 ^ 153340068), key,
						(IvParameterSpec) state[(int) ((long) 2037493491 ^ 2037493489)]);
				// ISO-8859-1 turns the stored chars back into the ciphertext bytes one-to-one.
				byte[] b = encryptedStrings[slot].getBytes("ISO-8859-1");
				decryptedStrings2[slot] = decodeUtf8(((Cipher) state[(int) ((long) 900089092 ^ 900089092)]).doFinal(b));
			}

			return decryptedStrings2[slot];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public int getGrassColorAt(Vector32 pos) {
		// Fixed colour; the position is ignored.
		return (int) ((long) 1182038824 ^ 1189804645);
	}

	/**
	 * Builds a MutableCallSite of the requested type. Its target is the bootstrapHandle0 handle,
	 * whose type matches bootstrapConstant2, with lookup, site and name bound in front. A target
	 * of that shape receives the site itself, so it can replace the site's target after the first
	 * call.
	 */
	private static CallSite bootstrapCallSite(Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);

		try {
			// Packs all call arguments into the trailing Object[] parameter that bootstrapType0
			// declares.
			MethodHandle handle = bootstrapHandle0().asCollector(Object[].class, type.parameterCount());
			handle = MethodHandles.insertArguments(handle, (int) ((long) 199704196 ^ 199704196), new Object[]{lookup, site, name});
			// explicitCastArguments adapts the Object return and the parameter types to the exact
			// type the site was created with.
			site.setTarget(MethodHandles.explicitCastArguments(handle, type));
			return site;
		} catch (Exception e) {
			// The message includes the name and type to identify which site failed.
			throw new RuntimeException("flashy/BW" + " : " + name + " : " + type.toString(), e);
		}
	}

	@Override
	protected Biome createMutation(int id) {
		// Combined with the constants below, keyMix gives the ks values that pair with each name
		// index.
		long keyMix = stringKeyBase ^ (0x878183bc8154c006L ^ 0x87819d17b5c059c3L);
		// The variant gets largeFeatures only when this biome's id equals the id of
		// iceFlatsMutated. It always inherits shallowWater.
		boolean mutated = this.biomeId == Biome.iceFlatsMutated.biomeId;
		TerrainFeatureGenerator variant = new TerrainFeatureGenerator(id, mutated, this.shallowWater);
		if(!mutated) {
			variant.setClimate(mountainClimate);
			// Only the non-mutated branch changes the climate. The two branches take their name
			// suffixes from separate linked sites.
			variant.setName(this.name + linkedString0((int) ((long) -1776980058 ^ -1777001237), 0x91403dcec43f9881L ^ 0x9ec5c95bcdde095fL ^ keyMix));
		} else {
			variant.setName(this.name + linkedString1((int) ((long) 954633916 ^ 954644984), 0xbc9b03409c3b1304L ^ 0xf637edb69868c6d2L ^ keyMix));
		}

		variant.setIndexWithFlag(this.index, (int) ((long) -363725154 ^ -363725153) != 0);
		return variant;
	}

	/**
	 * Turns bytes into chars by one-, two- or three-byte sequences, chosen by the lead byte's
	 * range. Continuation bytes contribute their masked low bits, shifted into place. The
	 * three-byte branch runs only when its guard sees enough bytes remaining; otherwise that lead
	 * byte produces no char.
	 */
	private static String decodeUtf8(byte[] bs) {
		int cid = (int) ((long) -655146585 ^ -655146585);
		int len;
		char[] chars = new char[len = bs.length];
		int off = (int) ((long) 1516228303 ^ 1516228303);

		while(off < len) {
			int c1;
			if((c1 = (int) ((long) -267897139 ^ -267897294) & bs[off]) < (int) ((long) -479102501 ^ -479102693)) {
				chars[cid++] = (char)c1;
			} else if(c1 < (int) ((long) -698386802 ^ -698386834)) {
				char high = (char) ((char) (c1 & (int) ((long) -427365908 ^ -427365901))
						<< (int) ((long) 1110559946 ^ 1110559948));
				++off;
				chars[cid++] = (char) (high | (char) (bs[off] & (int) ((long) 1626047574 ^ 1626047593)));
			} else if(off < len - (int) ((long) 624867102 ^ 624867100)) {
				char high = (char) ((char) (c1 & (int) ((long) -998955075 ^ -998955086))
						<< (int) ((long) -356822502 ^ -356822506));
				++off;
				char middle = (char) (high | (char) (bs[off] & (int) ((long) -2125782786 ^ -2125782847))
						<< (int) ((long) 1636236009 ^ 1636236015));
				++off;
				chars[cid++] = (char) (middle | (char) (bs[off] & (int) ((long) 1817613900 ^ 1817613939)));
			}

			++off;
		}

		// Multi-byte sequences give one char each, so only the first cid chars are filled and
		// returned.
		return new String(chars, (int) ((long) -1317444816 ^ -1317444816), cid);
	}

	/**
	 * Picks a band for height y. y is shifted by the base noise (scaled by 2 and rounded) plus a
	 * constant, then wrapped by the table length. The noise varies along x, so a given height maps
	 * to different bands across the terrain.
	 */
	private BindingState sampleBlock(int x, int y, int z) {
		int noise = (int)Math.round(this.baseNoise.noise((double)x * 1.0D / 512.0D, (double)x * 1.0D / 512.0D) * 2.0D);
		return this.blockGrid[(y + noise + (int) ((long) 2004832216 ^ 2004832152)) % (int) ((long) -766430549 ^ -766430485)];
	}

	/**
	 * Decrypts the string named by the first call's int and long arguments. It then points the
	 * site at a constant handle, so later calls return the same string without running the cipher
	 * again. The first call receives s directly.
	 */
	private static Object bootstrapConstant2(Lookup lk, MutableCallSite site, String key, Object[] args) {
		String s = decryptString(((Integer)args[(int) ((long) 877860545 ^ 877860545)]).intValue(), ((Long)args[(int) ((long) 1100739155 ^ 1100739154)]).longValue());
		MethodHandle lookup = MethodHandles.constant(String.class, s);
		Class[] params = new Class[(int) ((long) 1044225157 ^ 1044225159)];
		params[(int) ((long) 2010865106 ^ 2010865106)] = Integer.TYPE;
		params[(int) ((long) -187760220 ^ -187760219)] = Long.TYPE;
		// Dropping leading int and long parameters gives the constant handle the type
		// (int,long)String, which the site and invokeExact require.
		lookup = MethodHandles.dropArguments(lookup, (int) ((long) -1918557272 ^ -1918557272), params);
		site.setTarget(lookup);
		return s;
	}

	/**
	 * Sets up a hot, dry biome with sand topping and stained clay fill. shallowWater overrides
	 * maxDepthLimit at the end, so that check has to stay after the default assignment.
	 */
	public TerrainFeatureGenerator(int id, boolean largeFeatures, boolean shallowWater) {
		super(id);
		this.largeFeatures = largeFeatures;
		this.shallowWater = shallowWater;
		// Rain is disabled, with temperature 2.0 and downfall 0.0.
		this.disableRain();
		this.setTemperatureDownfall(2.0F, 0.0F);
		this.creatureSpawns.clear();
		this.topSurfaceConfig = Blocks.sand.getDefaultState().withValue(SandBlock.VARIANT, SandVariant.ALTERNATE);
		this.surfaceConfig = Blocks.stainedHardenedClay.getDefaultState();
		this.decorator.maxDepthLimit = (int) ((long) 787338031 ^ -787337418);
		this.decorator.deadBushCount = (int) ((long) -1797639918 ^ -1797639930);
		this.decorator.reedCount = (int) ((long) 1910285522 ^ 1910285521);
		this.decorator.cactusCount = (int) ((long) -883403016 ^ -883403011);
		this.decorator.minRows = (int) ((long) 1855921435 ^ 1855921435);
		this.creatureSpawns.clear();
		if(shallowWater) {
			this.decorator.maxDepthLimit = (int) ((long) 1427676127 ^ 1427676122);
		}

	}

	/**
	 * Fills one column from the top down. Air below pillarHeight becomes stone. A ragged bedrock
	 * floor is rolled per y. The first stone below each air gap starts a new surface, and
	 * `remaining` counts the layer blocks still to place beneath it.
	 */
	@Override
	public void generate(World world, Random random, BlockAccess2 chunk, int x, int z, double noise) {
		// The band table is rebuilt when it is missing or when the world seed has changed since
		// the last call.
		if(this.blockGrid == null || this.lastSeed != world.getSeed()) {
			this.seedNoise(world.getSeed());
		}

		if(this.primaryNoise == null || this.secondaryNoise == null || this.lastSeed != world.getSeed()) {
			// Both noise generators draw from one Random, so secondaryNoise depends on
			// primaryNoise having been built first.
			Random noiseRandom = new Random(this.lastSeed);
			this.primaryNoise = new OctaveNoise2(noiseRandom, (int) ((long) -141212622 ^ -141212618));
			this.secondaryNoise = new OctaveNoise2(noiseRandom, (int) ((long) 573901243 ^ 573901242));
		}

		// Recorded after the rebuild checks, so a different seed on the next call triggers a
		// rebuild.
		this.lastSeed = world.getSeed();
		double pillarHeight = 0.0D;
		if(this.largeFeatures) {
			int noiseX = (x & (int) ((long) -277703540 ^ 277703548)) + (z & (int) ((long) -804862998 ^ -804863003));
			int noiseZ = (z & (int) ((long) 787545801 ^ -787545799)) + (x & (int) ((long) 63236746 ^ 63236741));
			// Strength is the smaller of |noise| and the primary noise at quarter scale. Only
			// positive strength raises a pillar.
			double strength = Math.min(Math.abs(noise), this.primaryNoise.noise((double)noiseX * 0.25D, (double)noiseZ * 0.25D));
			if(strength > 0.0D) {
				double scale = 0.001953125D;
				double ceilingNoise = Math.abs(this.secondaryNoise.noise((double)noiseX * scale, (double)noiseZ * scale));
				// Example: strength 4 gives 4·4·2.5 = 40. With ceilingNoise 0.3, the limit is
				// ceil(15) + 14 = 29, so the height is capped to 29 and becomes 93 after the +64
				// below.
				pillarHeight = strength * strength * 2.5D;
				double limit = Math.ceil(ceilingNoise * 50.0D) + 14.0D;
				if(pillarHeight > limit) {
					pillarHeight = limit;
				}

				// The pillar is measured from y 64, and the result is the exclusive top used by
				// the stone fill in the loop.
				pillarHeight += 64.0D;
			}
		}

		// Local coordinates within the chunk. Every chunk call passes them as (localZ, y, localX).
		int localX = x & (int) ((long) -1929484172 ^ -1929484165);
		int localZ = z & (int) ((long) 1698805655 ^ 1698805656);
		int seaLevel = world.getSeaLevel();
		BindingState topState = Blocks.stainedHardenedClay.getDefaultState();
		BindingState fillerState = this.surfaceConfig;
		// Example: noise 6 gives 2 + 3 + up to 0.25, so depth 5. Noise -12 gives about -0.9, which
		// truncates to 0 and takes the stone-only branch below.
		int depth = (int)(noise / 3.0D + 3.0D + random.nextDouble() * 0.25D);
		// Example: noise 0 gives cos 0 = 1, so plainClay is true. Noise 3 gives cos π = -1, so it
		// is false.
		boolean plainClay = Math.cos(noise / 3.0D * Math.PI) > 0.0D;
		// Reset whenever STATE_17 material is met. The stone branch starts a new surface only when
		// remaining holds the value it compares against.
		int remaining = (int) ((long) 1052536482 ^ -1052536483);
		boolean orangeTop = false;

		for(int y = (int) ((long) -1076988368 ^ -1076988209); y >= 0; --y) {
			// This runs before the block is read again below, so air turned to stone here is
			// layered by the stone branch in the same pass.
			if(chunk.getBlockState(localZ, y, localX).getType().getMaterial() == BlockState2.STATE_17 && y < (int)pillarHeight) {
				chunk.setBlockState(localZ, y, localX, Blocks.stone.getDefaultState());
			}

			// A fresh roll for each y makes the bedrock floor uneven from column to column.
			if(y <= random.nextInt((int) ((long) 1642117623 ^ 1642117618))) {
				chunk.setBlockState(localZ, y, localX, Blocks.bedrock.getDefaultState());
			} else {
				BindingState current = chunk.getBlockState(localZ, y, localX);
				if(current.getType().getMaterial() == BlockState2.STATE_17) {
					remaining = (int) ((long) -761044549 ^ 761044548);
				} else if(current.getType() == Blocks.stone) {
					if(remaining == (int) ((long) 423208466 ^ -423208467)) {
						orangeTop = false;
						// With no depth there is no top, and the filler falls back to plain stone.
						if(depth <= 0) {
							topState = null;
							fillerState = Blocks.stone.getDefaultState();
						} else if(y >= seaLevel - (int) ((long) 176573858 ^ 176573862) && y <= seaLevel + (int) ((long) 858370066 ^ 858370067)) {
							topState = Blocks.stainedHardenedClay.getDefaultState();
							fillerState = this.surfaceConfig;
						}

						// Below sea level, an empty top or a top of STATE_17 material becomes
						// water.
						if(y < seaLevel && (topState == null || topState.getType().getMaterial() == BlockState2.STATE_17)) {
							topState = Blocks.water.getDefaultState();
						}

						// Depth plus a Math.max term on y - seaLevel, so surfaces higher above the
						// sea get a thicker layer.
						remaining = depth + Math.max((int) ((long) 1945030425 ^ 1945030425), y - seaLevel);
						// Deep below sea level the block takes the filler. A stained-clay filler
						// is switched to its orange value.
						if(y < seaLevel - (int) ((long) 2005290028 ^ 2005290029)) {
							chunk.setBlockState(localZ, y, localX, fillerState);
							if(fillerState.getType() == Blocks.stainedHardenedClay) {
								chunk.setBlockState(localZ, y, localX, fillerState.getType().getDefaultState().withValue(EnumStateBlock.FACING, ActivationCheck.ORANGE));
							}
						} else if(this.shallowWater && y > (int) ((long) -581199382 ^ -581199428) + depth * (int) ((long) 1007869391 ^ 1007869389)) {
							if(plainClay) {
								chunk.setBlockState(localZ, y, localX, Blocks.dirt.getDefaultState().withValue(DataWatcher.VARIANT, DataWatcher.Mode.COARSE_DIRT));
							} else {
								chunk.setBlockState(localZ, y, localX, Blocks.grass.getDefaultState());
							}
						} else if(y <= seaLevel + (int) ((long) -1935101022 ^ -1935101023) + depth) {
							chunk.setBlockState(localZ, y, localX, this.topSurfaceConfig);
							orangeTop = true;
						} else {
							BindingState layer;
							// Inside this height range the layer is plain clay or a sampled band.
							// Outside it, it is orange.
							if(y >= (int) ((long) 1839339553 ^ 1839339617) && y <= (int) ((long) -594027931 ^ -594028006)) {
								if(plainClay) {
									layer = Blocks.hardenedClay.getDefaultState();
								} else {
									layer = this.sampleBlock(x, y, z);
								}
							} else {
								layer = Blocks.stainedHardenedClay.getDefaultState().withValue(EnumStateBlock.FACING, ActivationCheck.ORANGE);
							}

							chunk.setBlockState(localZ, y, localX, layer);
						}
					} else if(remaining > 0) {
						--remaining;
						if(orangeTop) {
							chunk.setBlockState(localZ, y, localX, Blocks.stainedHardenedClay.getDefaultState().withValue(EnumStateBlock.FACING, ActivationCheck.ORANGE));
						} else {
							chunk.setBlockState(localZ, y, localX, this.sampleBlock(x, y, z));
						}
					}
				}
			}
		}

	}

	/**
	 * The unchecked cast to T lets any Throwable propagate without a throws clause. The
	 * RuntimeException return type lets callers write throw rethrow(t), so the compiler sees the
	 * path ending. It never returns.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Resolves the handle once and stores it in cell 0. A failure is stored as a LinkageError, so
	 * every later call rethrows that same error instead of retrying.
	 */
	private static MethodHandle bootstrapHandle0() {
		LinkageCells linked = LinkageCells.cells.get(0);
		if(linked == null) {
			try {
				linked = LinkageCells.keep(0, MethodHandles.lookup().findStatic(TerrainFeatureGenerator.class, "", bootstrapType0()), null);
			} catch (ReflectiveOperationException error) {
				linked = LinkageCells.keep(0, null, LinkageCells.failure(error));
			} catch (LinkageError error) {
				linked = LinkageCells.keep(0, null, error);
			}
		}

		return (MethodHandle)linked.get();
	}

	/**
	 * (Lookup, MutableCallSite, String, Object[])Object, the same parameter list as
	 * bootstrapConstant2.
	 */
	private static MethodType bootstrapType0() {
		Class<?>[] params = {Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, params);
	}

	/**
	 * Cell 1 holds a CallSite made by invoking bootstrapHandle1 with this lookup and
	 * linkedStringType. site() has already checked the target type, so invokeExact with (int,long)
	 * returning String matches it.
	 */
	private static String linkedString0(int index, long ks) {
		LinkageCells linked = LinkageCells.cells.get(1);
		if(linked == null) {
			try {
				linked = LinkageCells.keep(1, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkedStringType()), null);
			} catch (LinkageError error) {
				linked = LinkageCells.keep(1, null, error);
			}
		}

		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, ks);
		} catch (Throwable thrown) {
			// Rethrows unchanged, so a failing target's exception reaches the caller as thrown.
			throw LinkageCells.pass(thrown);
		}
	}

	/**
	 * Cell 2. Its type, (Lookup, String, MethodType)CallSite, matches bootstrapCallSite.
	 */
	private static MethodHandle bootstrapHandle1() {
		LinkageCells linked = LinkageCells.cells.get(2);
		if(linked == null) {
			try {
				linked = LinkageCells.keep(2, MethodHandles.lookup().findStatic(TerrainFeatureGenerator.class, "", bootstrapType1()), null);
			} catch (ReflectiveOperationException error) {
				linked = LinkageCells.keep(2, null, LinkageCells.failure(error));
			} catch (LinkageError error) {
				linked = LinkageCells.keep(2, null, error);
			}
		}

		return (MethodHandle)linked.get();
	}

	private static MethodType bootstrapType1() {
		Class<?>[] params = {Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, params);
	}

	/**
	 * Every linked string site must have exactly this type, or site() rejects it.
	 */
	private static MethodType linkedStringType() {
		Class<?>[] params = {int.class, long.class};
		return MethodType.methodType(String.class, params);
	}

	/**
	 * Uses its own cell 3 and its own site, so the constant cached for this site is kept apart
	 * from linkedString0's.
	 */
	private static String linkedString1(int index, long ks) {
		LinkageCells linked = LinkageCells.cells.get(3);
		if(linked == null) {
			try {
				linked = LinkageCells.keep(3, LinkageCells.site(bootstrapHandle1(), MethodHandles.lookup(), "", linkedStringType()), null);
			} catch (LinkageError error) {
				linked = LinkageCells.keep(3, null, error);
			}
		}

		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(index, ks);
		} catch (Throwable thrown) {
			throw LinkageCells.pass(thrown);
		}
	}

	/**
	 * Each of the four slots holds one immutable result: a value or a LinkageError. Once a slot is
	 * set it never changes.
	 */
	private static final class LinkageCells {
		static final AtomicReferenceArray<LinkageCells> cells = new AtomicReferenceArray<>(4);
		final Object value;
		final LinkageError error;

		LinkageCells(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * Requires a bootstrap whose first parameter is Lookup and that has at least two
		 * parameters. The result passes through an identity handle for the class in arguments[2].
		 * Errors pass through; other throwables become BootstrapMethodError.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != Lookup.class) {
					throw new BootstrapMethodError();
				} else {
					return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Rejects a result that is not a CallSite, or whose target type differs from the
		 * MethodType in arguments[2].
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if(!(made instanceof CallSite)) {
					throw new ClassCastException();
				} else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				} else {
					return made;
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * compareAndSet writes only into an empty slot. When two threads race, both get the first
		 * stored cell.
		 */
		static LinkageCells keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new LinkageCells(value, error));
			return cells.get(cell);
		}

		Object get() {
			if(this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		/**
		 * Maps reflective failures to linkage errors. A LinkageError cause is returned as is.
		 * IllegalAccessException becomes IllegalAccessError, NoSuchMethodException becomes
		 * NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything else
		 * becomes IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			LinkageError error;
			if(thrown.getCause() instanceof LinkageError) {
				error = (LinkageError)thrown.getCause();
			} else {
				error = new IncompatibleClassChangeError(thrown.getMessage());
				if(thrown instanceof IllegalAccessException) {
					error = new IllegalAccessError(thrown.getMessage());
				}

				if(thrown instanceof NoSuchMethodException) {
					error = new NoSuchMethodError(thrown.getMessage());
				}

				if(thrown instanceof NoSuchFieldException) {
					error = new NoSuchFieldError(thrown.getMessage());
				}

				// Keeps the underlying cause when there is one, and otherwise the reflective
				// exception itself.
				error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			}

			return error;
		}

		/**
		 * Throws the given throwable unchanged, using the same unchecked-cast approach as rethrow.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T)thrown;
		}
	}
}
