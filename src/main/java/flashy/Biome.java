/*
 * Defines the base biome type and its static registry: a 256-slot array filled as each biome's
 * constructor runs, a name map, and a set of biomes with ids below 128. All three are built in the
 * static initializer together with the named biome constants and their variants at id plus 128.
 * Each instance carries climate values, surface block states, spawn lists and feature generators.
 * It answers queries such as the temperature at a height, grass and foliage color, rain and spawn
 * lists, and buildSurface fills one column of a chunk from top to bottom. Each literal string is
 * stored encrypted: a per-site call site asks decryptStatic for a DES-decrypted table entry on
 * first use and then keeps returning that text. The static initializer must run its steps in
 * order, because the constructor writes into biomeArray and reads defaultClimate, and name
 * decryption needs the string tables.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subclasses choose the surface, decorator and spawn behaviour. Every instance is registered by
 * the constructor into the shared static array, so creating a biome anywhere, not only in the
 * static initializer, replaces whatever held its id.
 */
public abstract class Biome {
	private static final Logger logger;
	protected static final RandomPatchFeature emptyConfig;
	public static final Biome woodedPlateau;
	/**
	 * Refers to the same instance as defaultBiome; it is assigned only after every named biome
	 * exists.
	 */
	public static final Biome fallbackBiome;
	public static final Biome mesaPlateau;
	public static final Biome dryHills;
	public static final Biome jungleEdge;
	public static final Biome savannaRock;
	/**
	 * Filler state that buildSurface lays under the top block; the constructor starts it as the
	 * stone default state.
	 */
	public BindingState surfaceConfig;
	public static final Biome mushroomShore;
	public static final Biome iceRiver;
	protected static final BiomeConfig aridClimate;
	public static final Biome birchForestHills;
	/**
	 * Returned by getRandomFeatureGenerator on about one call in ten; randomFeatureGen covers the
	 * other calls.
	 */
	protected TreeGenerator featureGen;
	protected static final BiomeConfig dryClimate;
	public static final Biome deepOceanVariant;
	/**
	 * Set only through setSnowy; while true, isRainy reports false whatever rainy holds.
	 */
	protected boolean snowy;
	/**
	 * Per-class key computed once during class initialization. Methods XOR it with their own
	 * constants to get a local key l, and the static block XORs l again to form the key for each
	 * decryptSite call. Its declaration must stay above the static block, which reads it.
	 */
	private static final long decryptionKey = CallLinkage.of(
			0x98ead95545103d31L ^ 0x8ca1a5d821714e1L, 0x275d8228d71d49f0L ^ 0xeae74013d43d067L,
			MethodHandles.lookup().lookupClass()).key(0xa8edab6f21d31e19L ^ 0xa8ed8a52cc0c7910L);
	/**
	 * Maps each registered biome's name to the biome. The registration loop throws an Error on a
	 * repeated name, so each name appears once.
	 */
	public static final Map biomesByName;
	public static final Biome swampMarsh;
	public static final Biome tundraPlateau;
	protected static final BiomeConfig lowClimate;
	public static final Biome desertLakes;
	/**
	 * Set by setName; the registration loop uses it as the key in biomesByName.
	 */
	public String name;
	public static final Biome iceFlatsMutated;
	public static final Biome roofedForestMutated;
	public static final Biome taigaVariant;
	/**
	 * Lazily built table from SpawnPool ordinal to switch case for getSpawnList; null until the
	 * first spawnPoolSwitchMap call.
	 */
	private static int[] enumOrdinalMap;
	protected List waterSpawns;
	/**
	 * The constructor sets it to true; disableRain clears it.
	 */
	protected boolean rainy;
	protected List ambientSpawns;
	public static final Biome extremeHillsEdge;
	public static final Biome stoneBeach;
	public static final Biome shallowOcean;
	public static final Biome frozenShore;
	protected static final BiomeConfig flatClimate;
	protected static final BiomeConfig lushClimate;
	protected List creatureSpawns;
	public int heightVariation;
	/**
	 * getBiomeOrDefault returns this for any out-of-range id, so it must be assigned before any
	 * lookup can run.
	 */
	public static final Biome defaultBiome;
	public static final Biome mesaBryce2;
	public static final Biome sandHills;
	protected static final BiomeConfig wetClimate;
	/**
	 * Output of the first decryption pass in the static initializer; decryptStatic decrypts one of
	 * its entries a second time on demand.
	 */
	private static final String[] decryptedStrings;
	public static final Biome forestVariant;
	public static final Biome birchForest;
	public static final Biome plainsHills;
	protected static final BiomeConfig defaultClimate;
	public final int biomeId;
	/**
	 * setTemperatureDownfall refuses values strictly between 0.1 and 0.2; getTemperatureCategory
	 * splits at 0.2 and 1.0; getTemperatureAt lowers it above height 64.
	 */
	public float temperature;
	public static final Biome plainsMutated;
	/**
	 * Holds every registered biome whose id is below 128, minus four biomes that are removed by
	 * reference after the registration loop.
	 */
	public static final Set nonMutatedBiomes;
	public static final Biome iceFlatsMutated2;
	public static final Biome mesaForest;
	public static final Biome taigaMutated;
	public static final Biome savannaMutated;
	protected ScatterFeature2 randomFeatureGen;
	/**
	 * Created by createDecorator during construction; decorate passes this biome to it.
	 */
	public PuzzleGenerator decorator;
	public int depth;
	protected List monsterSpawns;
	protected WorldFeature decoratorHelper;
	/**
	 * Written by setIndex and setColorValue. setIndexWithFlag with halve set stores a per-channel
	 * halved copy instead.
	 */
	public int colorValue;
	protected static final BiomeConfig rockyClimate;
	private static boolean assertionsOff;
	public static final Biome forestMountains;
	public static final Biome sandyOcean;
	/**
	 * Lazy cache of fully decrypted strings, parallel to decryptedStrings; a null slot means the
	 * entry has not been decrypted yet.
	 */
	private static final String[] decryptedCache;
	public float minDownfall;
	/**
	 * Top layer that buildSurface places first in a run; it starts as the grass default state.
	 */
	public BindingState topSurfaceConfig = Blocks.GRASS.defaultState();
	public static final Biome plainsDefault;
	/**
	 * Indexed by biome id, with 256 slots. Each constructor stores its instance here, and ids no
	 * biome claimed stay null.
	 */
	private static final Biome[] biomeArray;
	/**
	 * Per-thread cipher objects for decryptStatic, keyed by Thread id. Each value is a
	 * three-element array holding a Cipher, a SecretKeyFactory and an IvParameterSpec.
	 */
	private static final Map cipherMap;
	protected static final OctaveNoise2 detailNoise;
	protected static final BiomeConfig highClimate;
	public float minTemperature;
	protected static final BiomeConfig mountainClimate;
	protected static final BiomeConfig hotClimate;
	public static final Biome coldOcean;
	public static final Biome extremeHillsMutated;
	public static final Biome hellTundra;
	/**
	 * Read by getDownfall, isWet, biomeID and the two color lookups.
	 */
	public float downfall;
	public static final Biome forestHills;
	/**
	 * Noise that getTemperatureAt reads above height 64. It is built near the end of the static
	 * initializer, so temperature queries above that height must not run before then.
	 */
	protected static final OctaveNoise2 altitudeNoise;
	public static final Biome sandHills2;
	/**
	 * Set by setIndex together with colorValue.
	 */
	public int index;
	public static final Biome mesaSpan;
	protected static final BiomeConfig sparseClimate;
	public static final Biome mesaBryce;
	protected static final BiomeConfig steepClimate;

	static {
		try {
			// Local key for the static block; it feeds the DES key below and every name decryption
			// in the initializer.
			long l = decryptionKey ^ (0xc4003a3b982560dbL ^ 0xc400207d11f97a85L);
			cipherMap = new HashMap<>((int) ((long) -1922429498 ^ -1922429493));
			// Strings pass through two DES decryptions: one here over the stored chunks, and a
			// second per entry later in decryptStatic.
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// Evaluates to 2, the value of Cipher.DECRYPT_MODE.
			int mode = (int) ((long) 914827067 ^ 914827065);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// The DES key is the eight bytes of l, most significant first: byte 0 is l >>> 56 and
			// byte n is (l << 8n) >>> 56. For example, l = 0x0102030405060708 gives the bytes 1
			// through 8.
			byte[] keyBytes = new byte[(int) ((long) 1833504739 ^ 1833504747)];
			keyBytes[(int) ((long) 152726730 ^ 152726730)] = (byte) (l
					>>> (int) ((long) -1595764641 ^ -1595764633));
			int n = (int) ((long) 1325716369 ^ 1325716368);
			while (n < (int) ((long) 1881225977 ^ 1881225969)) {
				keyBytes[n] = (byte) (l << n * (int) ((long) 1780093784 ^ 1780093776)
						>>> (int) ((long) 1151323560 ^ 1151323536));
				n++;
				if (assertionsOff)
					throw null;
			}
			// DES in CBC mode needs an eight-byte IV. decryptStatic repeats the same key and IV
			// construction, so the two passes must change together.
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(int) ((long) 1469536360 ^ 1469536352)]));
			// Decrypt the string table in length-prefixed chunks.
			String[] strings = new String[(int) ((long) 626732918 ^ 626732889)];
			// Each chunk's length is read from the char just after the previous chunk. offset
			// starts at -1 so that the first increment lands on 0.
			int index = (int) ((long) -801394218 ^ -801394218);
			String encrypted = "";
			int length = "".length();
			int chunkLimit = (int) ((long) -2040663717 ^ -2040663741);
			int offset = (int) ((long) 1593053418 ^ -1593053419);
			// The default branch consumes the first source. When that source runs out, the
			// variables are reset and pass becomes 0, and case 0 leaves the whole loop with break
			// decrypt once its source is used up.
			decrypt: while (true) {
				offset++;
				String chunk = encrypted.substring(offset, offset + chunkLimit);
				int pass = (int) ((long) 1535323411 ^ -1535323412);
				if (assertionsOff)
					throw null;
				do {
					// Reading the chunk back as ISO-8859-1 turns each char into exactly one byte
					// before decryption; the decoded text is interned.
					String decryptedChunk = decodeBytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1")))
							.intern();
					switch (pass) {
					case 0:
						strings[index++] = decryptedChunk;
						if ((offset += chunkLimit) < length) {
							chunkLimit = encrypted.charAt(offset);
							if (assertionsOff)
								throw null;
							break;
						}
						break decrypt;
					default:
						strings[index++] = decryptedChunk;
						if ((offset += chunkLimit) < length) {
							chunkLimit = encrypted.charAt(offset);
							if (assertionsOff)
								throw null;
							continue decrypt;
						}
						encrypted = "";
						length = "".length();
						chunkLimit = (int) ((long) -1361943746 ^ -1361943762);
						offset = (int) ((long) 702035324 ^ -702035325);
						break;
					}
					offset++;
					chunk = encrypted.substring(offset, offset + chunkLimit);
					pass = (int) ((long) 1581570145 ^ 1581570145);
				} while (!assertionsOff);
				throw null;
			}
			// Both tables must be assigned before the first decryptSite call below, because
			// decryptStatic reads them.
			decryptedStrings = strings;
			decryptedCache = new String[(int) ((long) -1081528831 ^ -1081528786)];
			if (assertionsOff)
				throw null;
			// Created before any biome, because getBiomeOrDefault logs through it.
			logger = LogManager.getLogger();
			// Climate presets shared by all biomes. setClimate copies their two floats into the
			// biome instead of keeping a reference to the preset.
			defaultClimate = new BiomeConfig(0.1F, 0.2F);
			dryClimate = new BiomeConfig(-0.5F, 0.0F);
			lowClimate = new BiomeConfig(-1.0F, 0.1F);
			hotClimate = new BiomeConfig(-1.8F, 0.1F);
			lushClimate = new BiomeConfig(0.125F, 0.05F);
			flatClimate = new BiomeConfig(0.2F, 0.2F);
			mountainClimate = new BiomeConfig(0.45F, 0.3F);
			highClimate = new BiomeConfig(1.5F, 0.025F);
			steepClimate = new BiomeConfig(1.0F, 0.5F);
			sparseClimate = new BiomeConfig(0.0F, 0.025F);
			rockyClimate = new BiomeConfig(0.1F, 0.8F);
			wetClimate = new BiomeConfig(0.2F, 0.3F);
			aridClimate = new BiomeConfig(-0.2F, 0.1F);
			// Must exist before the first constructor call, because Biome(int) writes into it.
			biomeArray = new Biome[(int) ((long) -2116569965 ^ -2116569709)];
			nonMutatedBiomes = Sets.newHashSet();
			biomesByName = Maps.newHashMap();
			// Each biome is built by a chain of setters that return this. setIndex also sets
			// colorValue, and each name comes from its own decryptSite method, given an index
			// constant and a key mixed with l.
			defaultBiome = new HillBiome((int) ((long) -1674083243 ^ -1674083243))
					.setIndex((int) ((long) -567984301 ^ -567984349))
					.setName(decryptSite0((int) ((long) -1619797996 ^ -1619807069),
							0x32325dfde8fc261bL ^ 0x63ee3584aa5497d5L ^ l))
					.setClimate(lowClimate);
			plainsDefault = new PlainsBiome((int) ((long) -154991984 ^ -154991983))
					.setIndex((int) ((long) -561761794 ^ -569802082))
					.setName(decryptSite1((int) ((long) -1475556417 ^ -1475556106),
							0x1147c82ce8cfb314L ^ 0x23953e372d0e6920L ^ l));
			// setTemperatureDownfall throws for any temperature strictly between 0.1 and 0.2, so
			// any value added in these chains must stay outside that band.
			desertLakes = new MesaBiome((int) ((long) -1483050390 ^ -1483050392))
					.setIndex((int) ((long) 1609121476 ^ 1595124444))
					.setName(decryptSite2((int) ((long) -601106598 ^ -601111329),
							0x923ce4f41dacd0d9L ^ 0xa9dc47444cf69e2fL ^ l))
					.disableRain().setTemperatureDownfall(2.0F, 0.0F).setClimate(lushClimate);
			dryHills = new MountainBiome((int) ((long) -9246426 ^ -9246427),
					(int) ((long) -776203208 ^ -776203208) != 0)
					.setIndex((int) ((long) -175073260 ^ -168757132))
					.setName(decryptSite3((int) ((long) 1117802406 ^ 1117783536),
							0x630248884bdc229aL ^ 0x7f2571ae495a35b3L ^ l))
					.setClimate(steepClimate).setTemperatureDownfall(0.2F, 0.3F);
			savannaRock = new ScatteredBiome((int) ((long) 1979197218 ^ 1979197222),
					(int) ((long) -1925931438 ^ -1925931438))
					.setIndex((int) ((long) -727559877 ^ -727238886))
					.setName(decryptSite4((int) ((long) 2028967718 ^ 2028972018),
							0xb955f679738d1d95L ^ 0xf6f72ffa8820701eL ^ l));
			jungleEdge = new ForestBiome((int) ((long) -1981866155 ^ -1981866160), (int) ((long) 72554891 ^ 72554891))
					.setIndex((int) ((long) -656023406 ^ -655456565))
					.setName(decryptSite5((int) ((long) 849411228 ^ 849405115),
							0x9a578b3e6ce13147L ^ 0x9618e59bcb627415L ^ l))
					.setDepth((int) ((long) -66764861 ^ -62159374)).setTemperatureDownfall(0.25F, 0.8F)
					.setClimate(flatClimate);
			plainsMutated = new SwampBiome((int) ((long) 499819781 ^ 499819779))
					.setIndex((int) ((long) 394061286 ^ 393944148))
					.setName(decryptSite6((int) ((long) 1676063796 ^ 1676069215),
							0x40e61b1be7684f99L ^ 0x6004e083ab286f9bL ^ l))
					.setDepth((int) ((long) -462093665 ^ -453071401)).setClimate(aridClimate)
					.setTemperatureDownfall(0.8F, 0.9F);
			iceFlatsMutated = new RiverBiome((int) ((long) 2110875566 ^ 2110875561))
					.setIndex((int) ((long) -124045686 ^ -124045707))
					.setName(decryptSite7((int) ((long) 1631318282 ^ 1631291571),
							0xeecec5bdd84f1cccL ^ 0xb31a16f40872b822L ^ l))
					.setClimate(dryClimate);
			forestVariant = new HellBiome((int) ((long) -331317547 ^ -331317539))
					.setIndex((int) ((long) -367458253 ^ -354023373))
					.setName(decryptSite8((int) ((long) -517105384 ^ -517106970),
							0xfd0172d16fff1cfL ^ 0x7fae3aa95adda762L ^ l))
					.disableRain().setTemperatureDownfall(2.0F, 0.0F);
			birchForest = new EndBiome((int) ((long) -856657830 ^ -856657837))
					.setIndex((int) ((long) -266493974 ^ -258138347))
					.setName(decryptSite9((int) ((long) 513075593 ^ 513073491),
							0x8880bf6afe587d9fL ^ 0x87e5f225f86a2823L ^ l))
					.disableRain();
			mesaBryce2 = new HillBiome((int) ((long) -968432547 ^ -968432553))
					.setIndex((int) ((long) 1165007922 ^ 1172311186))
					.setName(decryptSite10((int) ((long) -1477179508 ^ -1477180551),
							0x4630c2e768ea6ff4L ^ 0x9f807d5be89b676L ^ l))
					.setSnowy().setClimate(lowClimate).setTemperatureDownfall(0.0F, 0.5F);
			mesaSpan = new RiverBiome((int) ((long) 1753432904 ^ 1753432899))
					.setIndex((int) ((long) -1465042958 ^ -1475504371))
					.setName(decryptSite11((int) ((long) -1125112096 ^ -1125091969),
							0x86340abe71bb9826L ^ 0x98c11d27827a16e7L ^ l))
					.setSnowy().setClimate(dryClimate).setTemperatureDownfall(0.0F, 0.5F);
			mesaBryce = new SnowBiome((int) ((long) -1849123683 ^ -1849123695),
					(int) ((long) 1777226210 ^ 1777226210) != 0)
					.setIndex((int) ((long) -673126570 ^ -685827927))
					.setName(decryptSite12((int) ((long) -115597153 ^ -115588889),
							0xac4400298df10708L ^ 0xc9a7cf27ceb13a1fL ^ l))
					.setSnowy().setTemperatureDownfall(0.0F, 0.5F).setClimate(lushClimate);
			coldOcean = new SnowBiome((int) ((long) -77106084 ^ -77106095),
					(int) ((long) -2074220485 ^ -2074220485) != 0)
					.setIndex((int) ((long) 1066574934 ^ 1060242678))
					.setName(decryptSite13((int) ((long) 2201375 ^ 2223250),
							0xd232f3c6ad3c3acL ^ 0x54d7ee3c070d6544L ^ l))
					.setSnowy().setClimate(mountainClimate).setTemperatureDownfall(0.0F, 0.5F);
			tundraPlateau = new EmptyFeature((int) ((long) 1100306048 ^ 1100306062))
					.setIndex((int) ((long) -2069617299 ^ -2074401390))
					.setName(decryptSite14((int) ((long) -1740083377 ^ -1740093355),
							0x9982c82e37eed1ceL ^ 0xb8a1157399612baaL ^ l))
					.setTemperatureDownfall(0.9F, 1.0F).setClimate(wetClimate);
			stoneBeach = new EmptyFeature((int) ((long) -2040263768 ^ -2040263769))
					.setIndex((int) ((long) -998150546 ^ -1004441967))
					.setName(decryptSite15((int) ((long) -1201351139 ^ -1201351448),
							0x9e02d44eb5e29d62L ^ 0x8ef710d969aec2ccL ^ l))
					.setTemperatureDownfall(0.9F, 1.0F).setClimate(sparseClimate);
			plainsHills = new BeachBiome((int) ((long) -1780180737 ^ -1780180753))
					.setIndex((int) ((long) 961445565 ^ 968138984))
					.setName(decryptSite16((int) ((long) -241654325 ^ -241635417),
							0x99c0b9c8b3804b20L ^ 0xefa2dac33ce45c19L ^ l))
					.setTemperatureDownfall(0.8F, 0.4F).setClimate(sparseClimate);
			mesaForest = new MesaBiome((int) ((long) -929309705 ^ -929309722))
					.setIndex((int) ((long) 1089889022 ^ 1076116972))
					.setName(decryptSite17((int) ((long) -1842147477 ^ -1842126429),
							0xbf2f430c9dc471aL ^ 0x4cf0c739188df486L ^ l))
					.disableRain().setTemperatureDownfall(2.0F, 0.0F).setClimate(mountainClimate);
			forestHills = new ScatteredBiome((int) ((long) 1711167132 ^ 1711167118), (int) ((long) 264542523 ^ 264542523))
					.setIndex((int) ((long) -904131586 ^ -901882142))
					.setName(decryptSite18((int) ((long) -225739047 ^ -225740693),
							0x8d9ad91f9003ca3cL ^ 0xb49e58d5ec5991feL ^ l))
					.setClimate(mountainClimate);
			forestMountains = new ForestBiome((int) ((long) 648047247 ^ 648047260),
					(int) ((long) 1886204677 ^ 1886204677))
					.setIndex((int) ((long) -1012942575 ^ -1014398942))
					.setName(decryptSite19((int) ((long) 1780445411 ^ 1780431799),
							0xd130bcbf13bb11edL ^ 0xbd3dd9cb943187d4L ^ l))
					.setDepth((int) ((long) -640426013 ^ -643996206)).setTemperatureDownfall(0.25F, 0.8F)
					.setClimate(mountainClimate);
			// Its climate is the value returned by steepClimate.scaled(), not the preset itself.
			birchForestHills = new MountainBiome((int) ((long) -1399548407 ^ -1399548387),
					(int) ((long) -1629370064 ^ -1629370063) != 0)
					.setIndex((int) ((long) 291431749 ^ 288136671))
					.setName(decryptSite20((int) ((long) -1447201916 ^ -1447229011),
							0xf285b391ef32745fL ^ 0xa693a7804803531dL ^ l))
					.setClimate(steepClimate.scaled()).setTemperatureDownfall(0.2F, 0.3F);
			mesaPlateau = new JungleBiome((int) ((long) -76916969 ^ -76916990),
					(int) ((long) 1124459062 ^ 1124459062) != 0)
					.setIndex((int) ((long) 25425078 ^ 30445503))
					.setName(decryptSite21((int) ((long) 889187678 ^ 889177345),
							0x8e835d2451bb6310L ^ 0x8ab46112b50b162fL ^ l))
					.setDepth((int) ((long) 942621044 ^ 947665533)).setTemperatureDownfall(0.95F, 0.9F);
			woodedPlateau = new JungleBiome((int) ((long) -1467577439 ^ -1467577417),
					(int) ((long) -47720591 ^ -47720591) != 0)
					.setIndex((int) ((long) -878788262 ^ -877493409))
					.setName(decryptSite22((int) ((long) -782097109 ^ -782077292),
							0x1aea3b34ba68b8aeL ^ 0x1bfe43d2250eb27fL ^ l))
					.setDepth((int) ((long) 669581220 ^ 666600621)).setTemperatureDownfall(0.95F, 0.9F)
					.setClimate(mountainClimate);
			iceRiver = new JungleBiome((int) ((long) 1181064026 ^ 1181064013),
					(int) ((long) 1043215212 ^ 1043215213) != 0)
					.setIndex((int) ((long) -2118908352 ^ -2116645545))
					.setName(decryptSite23((int) ((long) 957761134 ^ 957746269),
							0x8b4e0b77b754d571L ^ 0xc4e8241fc41ac21aL ^ l))
					.setDepth((int) ((long) 519468292 ^ 514133517)).setTemperatureDownfall(0.95F, 0.8F);
			hellTundra = new HillBiome((int) ((long) 807439079 ^ 807439103))
					.setIndex((int) ((long) -1954026342 ^ -1954026326))
					.setName(decryptSite24((int) ((long) 533134638 ^ 533124237),
							0x40a0286cbb95a56bL ^ 0x2a7833438ba1d1a9L ^ l))
					.setClimate(hotClimate);
			swampMarsh = new WetlandBiome((int) ((long) -299443511 ^ -299443504))
					.setIndex((int) ((long) -963340411 ^ -969526015))
					.setName(decryptSite25((int) ((long) -551856857 ^ -551864913),
							0x7e82aa9f3cbf3b8cL ^ 0x568f4a9440fa065eL ^ l))
					.setTemperatureDownfall(0.2F, 0.3F).setClimate(rockyClimate);
			deepOceanVariant = new BeachBiome((int) ((long) -162878438 ^ -162878464))
					.setIndex((int) ((long) -2054933690 ^ -2055289978))
					.setName(decryptSite26((int) ((long) -1552082647 ^ -1552081446),
							0xbacd2d6eaaa75835L ^ 0xdf119593e8c3819aL ^ l))
					.setTemperatureDownfall(0.05F, 0.3F).setClimate(sparseClimate).setSnowy();
			// Here setName runs before setIndex; the two setters write different fields, so their
			// order does not matter.
			taigaVariant = new ScatteredBiome((int) ((long) 422575917 ^ 422575926), (int) ((long) -656890998
					^ -656891000))
					.setName(decryptSite27((int) ((long) -11190952 ^ -11193947),
							0x19be206c9919b9d3L ^ 0x1fa2823a8927e849L ^ l))
					.setIndex((int) ((long) 1229162192 ^ 1232335508));
			sandHills = new ScatteredBiome((int) ((long) 83189471 ^ 83189443), (int) ((long) -1677314759 ^ -1677314757))
					.setName(decryptSite28((int) ((long) -1145219924 ^ -1145211139),
							0xc17b61fa0eaef840L ^ 0xf17145c99c4a8769L ^ l))
					.setIndex((int) ((long) 417791846 ^ 419012692)).setClimate(mountainClimate);
			extremeHillsEdge = new ScatteredBiome((int) ((long) -2067369511 ^ -2067369532),
					(int) ((long) 1807211194 ^ 1807211193))
					.setIndex((int) ((long) -1417607860 ^ -1413393322))
					.setName(decryptSite29((int) ((long) 1752177021 ^ 1752182580),
							0xaf97559220c40479L ^ 0xe661418d7aa4ef44L ^ l));
			extremeHillsMutated = new ForestBiome((int) ((long) -1854927811 ^ -1854927837),
					(int) ((long) 1409539549 ^ 1409539549))
					.setIndex((int) ((long) -2027319857 ^ -2028414843))
					.setName(decryptSite30((int) ((long) -660355874 ^ -660354032),
							0x7bf615c81a995548L ^ 0x4d15cd4705f800d4L ^ l))
					.setDepth((int) ((long) 902238730 ^ 898213947)).setSnowy().setTemperatureDownfall(-0.5F, 0.4F)
					.setClimate(flatClimate)
					.setColorValue((int) ((long) 821268666 ^ 806121285));
			sandyOcean = new ForestBiome((int) ((long) -2065018882 ^ -2065018911),
					(int) ((long) -1063621106 ^ -1063621106))
					.setIndex((int) ((long) -224948166 ^ -223105268))
					.setName(decryptSite31((int) ((long) 813511935 ^ 813504383),
							0x3ae9878e6d8f7651L ^ 0x161c271fc92f08aaL ^ l))
					.setDepth((int) ((long) -1393022317 ^ -1397321566)).setSnowy()
					.setTemperatureDownfall(-0.5F, 0.4F).setClimate(mountainClimate)
					.setColorValue((int) ((long) 2102113214 ^ 2108968001));
			roofedForestMutated = new ForestBiome((int) ((long) 9774539 ^ 9774571),
					(int) ((long) 2052354925 ^ 2052354924))
					.setIndex((int) ((long) -941341947 ^ -943905452))
					.setName(decryptSite32((int) ((long) 803476193 ^ 803495365),
							0xd2fd3ad51e15b764L ^ 0x8cf4bc44c81c2522L ^ l))
					.setDepth((int) ((long) -300846919 ^ -295712120)).setTemperatureDownfall(0.3F, 0.8F)
					.setClimate(flatClimate);
			savannaMutated = new ForestBiome((int) ((long) 956803569 ^ 956803536),
					(int) ((long) -1678326308 ^ -1678326307))
					.setIndex((int) ((long) -2028682428 ^ -2024698758))
					.setName(decryptSite33((int) ((long) -1477688895 ^ -1477695016),
							0x7951bcc3bfbcf58dL ^ 0x9b27debda9ac0fcL ^ l))
					.setDepth((int) ((long) -2117031983 ^ -2120344096)).setTemperatureDownfall(0.3F, 0.8F)
					.setClimate(mountainClimate);
			shallowOcean = new MountainBiome((int) ((long) -143370111 ^ -143370077),
					(int) ((long) 895250220 ^ 895250221) != 0)
					.setIndex((int) ((long) -1942009940 ^ -1938868228))
					.setName(decryptSite34((int) ((long) -1371105877 ^ -1371109901),
							0x1c8855fddd72695aL ^ 0x6462b6c370b2461L ^ l))
					.setClimate(steepClimate).setTemperatureDownfall(0.2F, 0.3F);
			frozenShore = new SavannaBiome((int) ((long) 330127760 ^ 330127795))
					.setIndex((int) ((long) 273570281 ^ 284421046))
					.setName(decryptSite35((int) ((long) 456350785 ^ 456350147),
							0x653ffec918e98e9cL ^ 0x2691f92e71c0d647L ^ l))
					.setTemperatureDownfall(1.2F, 0.0F).disableRain().setClimate(lushClimate);
			taigaMutated = new SavannaBiome((int) ((long) -1121605440 ^ -1121605404))
					.setIndex((int) ((long) 1105310915 ^ 1095117223))
					.setName(decryptSite36((int) ((long) -203434089 ^ -203430080),
							0xd84e41c3a99f8ad3L ^ 0xee6b9aa88ae5e772L ^ l))
					.setTemperatureDownfall(1.0F, 0.0F).disableRain().setClimate(highClimate);
			iceFlatsMutated2 = new TerrainFeatureGenerator((int) ((long) -1807032715 ^ -1807032752),
					(int) ((long) -1305259697 ^ -1305259697) != 0,
					(int) ((long) 2102877072 ^ 2102877072) != 0)
					.setIndex((int) ((long) 713799866 ^ 710081967))
					.setName(decryptSite37((int) ((long) 798825386 ^ 798831378),
							0x1a096921207a3d69L ^ 0x585dd46738b9c8bdL ^ l));
			mushroomShore = new TerrainFeatureGenerator((int) ((long) 2043565182 ^ 2043565144),
					(int) ((long) 1821349841 ^ 1821349841) != 0,
					(int) ((long) 123460614 ^ 123460615) != 0)
					.setIndex((int) ((long) -593898161 ^ -601275862))
					.setName(decryptSite38((int) ((long) 747038655 ^ 747018281),
							0xba94cf7d94b1a397L ^ 0xd09e8e4b059c8165L ^ l))
					.setClimate(highClimate);
			sandHills2 = new TerrainFeatureGenerator((int) ((long) -884636376 ^ -884636401),
					(int) ((long) 1151097992 ^ 1151097992) != 0,
					(int) ((long) -1864858240 ^ -1864858240) != 0)
					.setIndex((int) ((long) -1919905090 ^ -1923473701))
					.setName(decryptSite39((int) ((long) 1444593088 ^ 1444580214),
							0xafde170d87bd8fddL ^ 0xa6a002cbf2e9643bL ^ l))
					.setClimate(highClimate);
			fallbackBiome = defaultBiome;
			// Each mutate() call passes this biome's id plus 128 to createMutation. Because every
			// Biome constructor registers itself, each variant is already in biomeArray when the
			// registration loop below reads it.
			plainsDefault.mutate();
			desertLakes.mutate();
			savannaRock.mutate();
			jungleEdge.mutate();
			plainsMutated.mutate();
			mesaBryce.mutate();
			mesaPlateau.mutate();
			iceRiver.mutate();
			extremeHillsMutated.mutate();
			frozenShore.mutate();
			taigaMutated.mutate();
			iceFlatsMutated2.mutate();
			mushroomShore.mutate();
			sandHills2.mutate();
			taigaVariant.mutate();
			sandHills.mutate();
			extremeHillsEdge.mutate();
			roofedForestMutated.mutate();
			dryHills.mutate();
			shallowOcean.mutate();
			// Builds a variant of roofedForestMutated under savannaMutated's id plus 128 and names
			// it. roofedForestMutated.mutate() above already made one under its own id plus 128.
			roofedForestMutated.createMutation(savannaMutated.biomeId + (int) ((long) -449206036 ^ -449206164))
					.setName(decryptSite40((int) ((long) 530259331 ^ 530263989),
							0x9dd181c565da4367L ^ 0xc7350312fa0bac2bL ^ l));
			// Registration pass over all 256 slots: null slots are skipped, every biome goes into
			// biomesByName, and only ids below 128 join nonMutatedBiomes.
			Biome[] biomes;
			int count = (biomes = biomeArray).length;
			int slot = (int) ((long) -2009213699 ^ -2009213699);
			if (assertionsOff)
				throw null;
			for (; slot < count; slot++) {
				Biome biome = biomes[slot];
				if (biome == null)
					continue;
				// A repeated name stops class initialization with an Error whose message holds the
				// name and both ids. Two biomes that never had setName called share the null key
				// and also trigger it.
				if (biomesByName.containsKey(biome.name)) {
					if (assertionsOff)
						throw null;
					throw new Error(new StringBuilder(decryptSite43((int) ((long) 1733895443 ^ 1733908620),
							0x29460a719009159eL ^ 0x34c5e3723c543570L ^ l))
									.append(biome.name)
									.append(decryptSite42((int) ((long) 614813208 ^ 614813085),
											0x80d5bd2aaac59f77L ^ 0xd40b639c31b2c198L ^ l))
									.append(((Biome) biomesByName.get(biome.name)).biomeId)
									.append(decryptSite41((int) ((long) -1772204582 ^ -1772219082),
											0x4d5a66c25c70feefL ^ 0x31ca36d45b39fb5eL ^ l))
									.append(biome.biomeId).toString());
				}
				biomesByName.put(biome.name, biome);
				// Evaluates to 128. Variants created at a base id plus 128 land at or above it
				// when their base id is below 128.
				if (biome.biomeId >= (int) ((long) -459490427 ^ -459490555))
					continue;
				nonMutatedBiomes.add(biome);
				if (assertionsOff)
					throw null;
			}
			// These four are removed after the loop, so they stay in biomesByName and biomeArray
			// but leave nonMutatedBiomes.
			nonMutatedBiomes.remove(forestVariant);
			nonMutatedBiomes.remove(birchForest);
			nonMutatedBiomes.remove(mesaBryce2);
			nonMutatedBiomes.remove(birchForestHills);
			// Fixed seeds make the altitude and detail noise identical on every run, so
			// temperatures above height 64 repeat between worlds.
			altitudeNoise = new OctaveNoise2(new Random(0x9afe98fb1791ea48L ^ 0x9afe98fb1791ee9aL),
					(int) ((long) -654871760 ^ -654871759));
			detailNoise = new OctaveNoise2(new Random(0x2f49cdf00309e738L ^ 0x2f49cdf00309ee11L),
					(int) ((long) 1266729013 ^ 1266729012));
			emptyConfig = new RandomPatchFeature();
		} catch (Throwable throwable) {
			// rethrow passes any failure on unchanged, checked exceptions included. The JVM wraps
			// non-Error throwables from a static initializer in ExceptionInInitializerError, and
			// the class cannot be used afterwards.
			throw rethrow(throwable);
		}
	}

	/**
	 * Scales downfall by 65536 and truncates toward zero: a downfall of 0.5 gives 32768, and 0.3F
	 * gives 19660.
	 */
	public final int biomeID() {
		return (int) (downfall * 65536.0F);
	}

	/**
	 * Overridable factory used by mutate and by the static initializer. The base version wraps
	 * this biome in a DelegatingFeature under the given id.
	 */
	protected Biome createMutation(int i) {
		return new DelegatingFeature(i, this);
	}

	/**
	 * Bootstrap for the string call sites. It builds a MutableCallSite of the requested type whose
	 * first target packs the call's arguments into an Object[] and hands them to the resolver
	 * handle, after the lookup, the site and the name.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			// asCollector gathers the site's own parameters, the int and the long, into one
			// Object[], which matches the resolver's last parameter.
			MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
			Object[] os = new Object[(int) ((long) 1584112607 ^ 1584112604)];
			os[(int) ((long) 941548814 ^ 941548814)] = lookup;
			os[(int) ((long) 173407092 ^ 173407093)] = site;
			os[(int) ((long) -720303279 ^ -720303277)] = s;
			// insertArguments binds the lookup, the site and the name as the first three resolver
			// arguments. explicitCastArguments then adapts the boxed parameters and the Object
			// result to the site's (int, long) to String type.
			site.setTarget(MethodHandles.explicitCastArguments(
					MethodHandles.insertArguments(handle, (int) ((long) 1146032023 ^ 1146032023), os), type));
		} catch (Exception e) {
			// Any setup failure is wrapped, with the name and the type in the message.
			throw new RuntimeException(new StringBuilder().append("flashy/BO").append(" : ").append(s).append(" : ")
					.append(type.toString()).toString(), e);
		}
		if (assertionsOff)
			throw null;
		return site;
	}

	/**
	 * random.nextInt(3) gives 0, 1 or 2: the results 1 and 2 return COMMON and 0 returns RARE, so
	 * about two calls in three are COMMON.
	 */
	public ModeSlot chooseVariant(Random random, Vector32 blockposition) {
		try {
			long l = decryptionKey ^ (0x550ca5fe94294040L ^ 0x550c807fc5108a28L);
			try {
				if (random.nextInt((int) ((long) -730949466 ^ -730949467)) > 0)
					return ModeSlot.COMMON;
			} catch (IllegalArgumentException illegalargumentexception) {
				// nextInt throws IllegalArgumentException only for a bound of zero or less;
				// passThrough hands it back unchanged, so it is rethrown as it is.
				throw passThrough(illegalargumentexception);
			}
			return ModeSlot.RARE;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * The default variant id is this biome's id plus 128, so id 3 becomes 131. The registration
	 * loop keeps such ids out of nonMutatedBiomes.
	 */
	protected Biome mutate() {
		return createMutation(biomeId + (int) ((long) 520784426 ^ 520784554));
	}

	/**
	 * The first call through a string site lands here. It decrypts the entry named by the boxed
	 * int and long, then retargets the site to a constant handle that ignores both arguments.
	 * Later calls on that site return this first string without decrypting again, whatever
	 * arguments they pass.
	 */
	private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String s, Object[] os) {
		// os holds the site's arguments in call order: the Integer index first and the Long key
		// second.
		String s1 = decryptStatic(((Integer) os[(int) ((long) 220737366 ^ 220737366)]).intValue(),
				((Long) os[(int) ((long) 1434486069 ^ 1434486068)]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, s1);
		Class[] cs = new Class[(int) ((long) -1192109290 ^ -1192109292)];
		cs[(int) ((long) -1141981472 ^ -1141981472)] = int.class;
		cs[(int) ((long) 934411734 ^ 934411735)] = long.class;
		// dropArguments keeps the (int, long) to String type that the site was created with, which
		// MutableCallSite.setTarget requires.
		site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 1730120347 ^ 1730120347), cs));
		return s1;
	}

	/**
	 * Delegates to whatever decorator createDecorator returned during construction, passing this
	 * biome along with the region, random source and position.
	 */
	public void decorate(World worldgenregion, Random random, Vector32 blockposition) {
		decorator.decorate(worldgenregion, random, this, blockposition);
	}

	/**
	 * Maps f to an HSV sky color. f1 is f/3 clamped to -1..1; as f1 grows, the hue falls and the
	 * saturation rises. For f = 1.5, f1 is 0.5, the hue is about 0.597 and the saturation 0.55;
	 * any f of 3 or more gives the same color.
	 */
	public int getSkyColor(float f) {
		float f1 = FastMath.clampFloat(f / 3.0F, -1.0F, 1.0F);
		return FastMath.hsvToRgb(0.62222224F - f1 * 0.05F, 0.5F + f1 * 0.1F, 1.0F);
	}

	/**
	 * Reports the same value as isSnowy, so an override of isSnowy changes this result as well.
	 */
	public boolean isSnowing() {
		return isSnowy();
	}

	/**
	 * Fills one column from height 255 down in the chunk-local buffer. Bedrock is placed first;
	 * then, while Flags.isActive() holds, the run counter l1 tracks where the top and filler
	 * layers start. The counter resets to -1 at STATE_17 material and counts down over replaced
	 * blocks. Apart from bedrock, only blocks equal to Blocks.Water are replaced.
	 */
	public final void buildSurface(World world, Random random, BlockAccess2 blocksfilter, int i, int j, double d0) {
		try {
			long l = decryptionKey ^ (0x36b530f4999f2806L ^ 0x36b57c67b48bbc37L);
			// Read once per column; every replacement step after the bedrock rows runs only while
			// it is true.
			boolean flag = Flags.isActive();
			int k = world.getSeaLevel();
			BindingState iblockdata = topSurfaceConfig;
			BindingState iblockdata1 = surfaceConfig;
			// -1 means no surface run has started; a positive value counts the filler blocks still
			// to place in the current run.
			int l1 = (int) ((long) -642917361 ^ 642917360);
			// Run length from the noise value d0. For d0 = 3 and nextDouble 0.5 it is (int)(1 + 3
			// + 0.125) = 4, so the block that starts a run plus the next four replaced blocks get
			// surface states.
			int i2 = (int) (d0 / 3.0D + 3.0D + random.nextDouble() * 0.25D);
			// Both masks keep 0..15, so i = 37 gives j2 = 5. j2 comes from i and k2 from j, and
			// every buffer call passes k2 first and j2 last.
			int j2 = i & (int) ((long) -697885991 ^ -697885994);
			int k2 = j & (int) ((long) 264571065 ^ 264571062);
			MutableVector3 blockposition = new MutableVector3();
			// The loop has no exit test of its own; with the flag set, it returns once l2 drops
			// below 0.
			for (int l2 = (int) ((long) 1634980478 ^ 1634980481);; l2--) {
				if (l2 < 0) {
					if (flag)
						return;
				} else if (l2 <= random.nextInt((int) ((long) -1608047680 ^ -1608047675))) {
					// A new draw is made for each row, so row 0 always gets bedrock and row 4 gets
					// it only when the draw is 4, one chance in five.
					blocksfilter.set(k2, l2, j2, Blocks.Bedrock.defaultState());
					if (flag)
						continue;
				}
				BindingState iblockdata2 = blocksfilter.get(k2, l2, j2);
				Block block = iblockdata2.getType();
				if (!flag)
					continue;
				// A STATE_17 block ends the current run, so the next qualifying block below it
				// starts a new one.
				if (block.getMaterial() == BlockState2.STATE_17) {
					l1 = (int) ((long) -840038232 ^ 840038231);
					continue;
				}
				block = iblockdata2.getType();
				if (block != Blocks.Water)
					continue;
				// An i2 of 0 or less gives an empty top with a water filler. Between k-4 and k+1
				// the configured top and filler are restored; elsewhere the states left from the
				// previous run stay in use.
				if (l1 == (int) ((long) 1288641049 ^ -1288641050)) {
					// First solid block below an open column: pick the surface layers.
					if (i2 <= 0) {
						iblockdata = null;
						iblockdata1 = Blocks.Water.defaultState();
					} else if (l2 >= k - (int) ((long) -1538248925 ^ -1538248921)
							&& l2 <= k + (int) ((long) 612760882 ^ 612760883)) {
						iblockdata = topSurfaceConfig;
						iblockdata1 = surfaceConfig;
					}
					// Below sea level, with no top or a STATE_17 top, the top becomes Gravel where
					// the local temperature is under 0.15 and StillWater otherwise.
					// getTemperatureAt lowers the temperature only above height 64.
					if (l2 < k && (iblockdata == null || iblockdata.getType().getMaterial() == BlockState2.STATE_17)) {
						if (getTemperatureAt(blockposition.set(i, l2, j)) < 0.15F)
							iblockdata = Blocks.Gravel.defaultState();
						else
							iblockdata = Blocks.StillWater.defaultState();
					}
					// The run length is fixed here; later changes to i2 do not affect the current
					// run.
					l1 = i2;
					// The top state goes only where l2 >= k-1. Deeper than k-7-i2 the block
					// becomes Ice and the rest of the run gets the water filler; in between, the
					// filler is used. With k = 63 and i2 = 4, l2 = 62 gets the top and l2 = 51
					// gets Ice.
					if (l2 >= k - (int) ((long) 1406753700 ^ 1406753701)) {
						blocksfilter.set(k2, l2, j2, iblockdata);
					} else if (l2 < k - (int) ((long) -1942487559 ^ -1942487554) - i2) {
						iblockdata = null;
						iblockdata1 = Blocks.Water.defaultState();
						blocksfilter.set(k2, l2, j2, Blocks.Ice.defaultState());
					} else {
						blocksfilter.set(k2, l2, j2, iblockdata1);
					}
				} else if (l1 > 0) {
					l1--;
					blocksfilter.set(k2, l2, j2, iblockdata1);
					// When a run of Sand filler ends, a new run of nextInt(4) + max(0, l2 - 63)
					// blocks starts, using Podzol for the ALTERNATE variant and Sandstone
					// otherwise. At l2 = 70 that gives 7 to 10 more blocks.
					if (l1 == 0 && iblockdata1.getType() == Blocks.Sand) {
						l1 = random.nextInt((int) ((long) 1032946341 ^ 1032946337))
								+ Math.max((int) ((long) 888254161 ^ 888254161),
										l2 - (int) ((long) 685947846 ^ 685947897));
						if (iblockdata1.getValue(SandBlock.VARIANT) == SandVariant.ALTERNATE)
							iblockdata1 = Blocks.Podzol.defaultState();
						else
							iblockdata1 = Blocks.Sandstone.defaultState();
					}
				}
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * The float field is widened to double before comparison: below 0.2 is COLD, below 1.0 is
	 * MEDIUM, and anything else is WARM. A field value of 0.2F widens to slightly above 0.2 and is
	 * MEDIUM, and NaN fails both tests and is WARM.
	 */
	public CategoryLevel getTemperatureCategory() {
		try {
			long l = decryptionKey ^ (0x25e088e15c3d98beL ^ 0x25e0d01c33a0cd13L);
			if (temperature < 0.2D)
				return CategoryLevel.COLD;
			if (temperature < 1.0D)
				return CategoryLevel.MEDIUM;
			return CategoryLevel.WARM;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Passes null as the fallback, so an empty slot in range gives null while an out-of-range id
	 * still gives defaultBiome.
	 */
	public static Biome getById(int i) {
		return getBiomeOrDefault(i, (Biome) null);
	}

	/**
	 * Sets colorValue directly, without the halving that setIndexWithFlag can apply.
	 */
	protected Biome setColorValue(int ai) {
		colorValue = ai;
		return this;
	}

	/**
	 * Looks up the case number for the pool's ordinal: MONSTER, CREATURE, AMBIENT and
	 * WATER_CREATURE reach their lists, and any other pool gets an immutable empty list. The
	 * biome's own list is returned, not a copy, so a caller that changes it changes this biome.
	 */
	public List getSpawnList(SpawnPool enumcreaturetype) {
		try {
			long l = decryptionKey ^ (0xa959d4a65264ddeaL ^ 0xa959cdbc5e68b3d4L);
			switch (spawnPoolSwitchMap()[enumcreaturetype.ordinal()]) {
			case 1:
				return monsterSpawns;
			case 2:
				return creatureSpawns;
			case 3:
				return ambientSpawns;
			case 4:
				return waterSpawns;
			default:
				return Collections.emptyList();
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * The same constant for every biome unless a subclass overrides it.
	 */
	public float getBaseWeight() {
		return 0.1F;
	}

	/**
	 * Marks the biome snowy, which also makes isRainy report false.
	 */
	protected Biome setSnowy() {
		snowy = (int) ((long) 523542451 ^ 523542450) != 0;
		return this;
	}

	/**
	 * Overridable entry point; the base version only runs buildSurface, which is final.
	 */
	public void generate(World world, Random random, BlockAccess2 blocksfilter, int i, int j, double d0) {
		buildSurface(world, random, blocksfilter, i, j, d0);
	}

	/**
	 * Returns the registry array itself, so a caller writing into it changes what getById and
	 * getBiomeOrDefault return.
	 */
	public static Biome[] getAllBiomes() {
		return biomeArray;
	}

	/**
	 * Returns its argument, so a caller can write throw passThrough(e) and keep the original
	 * exception type.
	 */
	private static Throwable passThrough(Throwable throwable) {
		return throwable;
	}

	/**
	 * Builds a new SurfaceSearcher for PlantStage.GRASS on every call.
	 */
	public TickAction createConfig(Random random) {
		return new SurfaceSearcher(PlantStage.GRASS);
	}

	/**
	 * At or below height 64 the stored temperature is returned unchanged. Above it, noise sampled
	 * at x/8 and z/8 and scaled by 4 is added to the height, and each 30 blocks above 64 take 0.05
	 * off. At y = 94 with zero noise, 0.8 becomes 0.75.
	 */
	public final float getTemperatureAt(Vector32 blockposition) {
		long l = decryptionKey ^ (0x7d19618d1ca83851L ^ 0x7d193c5105066149L);
		if (blockposition.getY() > (int) ((long) 1062095038 ^ 1062095102)) {
			float f = (float) (altitudeNoise.noise(blockposition.getX() * 1.0D / 8.0D,
					blockposition.getZ() * 1.0D / 8.0D) * 4.0D);
			return temperature - (f + blockposition.getY() - 64.0F) * 0.05F / 30.0F;
		}
		return temperature;
	}

	/**
	 * Returns this for chaining. A null name is accepted and becomes a null key in biomesByName.
	 */
	protected Biome setName(String s) {
		name = s;
		return this;
	}

	/**
	 * Clamps the height-adjusted temperature and the downfall into 0..1 before the lookup, so
	 * values outside that range give the same color as 0 or 1.
	 */
	public int getGrassColorAt(Vector32 blockposition) {
		return ColorTableFallback.lookup(FastMath.clampFloat(getTemperatureAt(blockposition), 0.0F, 1.0F),
				FastMath.clampFloat(getDownfall(), 0.0F, 1.0F));
	}

	/**
	 * Checks identity first, then null, then equality of getBiomeClass(). A null argument gives
	 * false, and an override of getBiomeClass can make different classes count as the same type.
	 */
	public boolean isSameType(Biome biomebase) {
		try {
			long l = decryptionKey ^ (0xb80b26dc16c29b10L ^ 0xb80b223fd2b56f66L);
			if (biomebase == this)
				return (int) ((long) 1458193955 ^ 1458193954) != 0;
			if (biomebase == null)
				return (int) ((long) -2034664968 ^ -2034664968) != 0;
			if (getBiomeClass() == biomebase.getBiomeClass())
				return (int) ((long) 1425409164 ^ 1425409165) != 0;
			return (int) ((long) -638646162 ^ -638646162) != 0;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * nextInt(10) == 0 picks featureGen on about one call in ten; every other draw returns
	 * randomFeatureGen.
	 */
	public TickAction getRandomFeatureGenerator(Random random) {
		try {
			long l = decryptionKey ^ (0x3902385c2525ed30L ^ 0x39024015e0bf3556L);
			if (random.nextInt((int) ((long) 84030527 ^ 84030517)) == 0)
				return featureGen;
			return randomFeatureGen;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Registers the new instance into biomeArray at biomeId, replacing any biome already there; an
	 * id outside 0..255 throws ArrayIndexOutOfBoundsException. Climate values start from
	 * defaultClimate.
	 */
	protected Biome(int biomeId) {
		surfaceConfig = Blocks.Stone.defaultState();
		depth = (int) ((long) 37116632 ^ 41466601);
		minTemperature = defaultClimate.minTemperature;
		minDownfall = defaultClimate.minDownfall;
		temperature = 0.5F;
		downfall = 0.5F;
		heightVariation = (int) ((long) -407184417 ^ -414899168);
		monsterSpawns = Lists.newArrayList();
		creatureSpawns = Lists.newArrayList();
		waterSpawns = Lists.newArrayList();
		ambientSpawns = Lists.newArrayList();
		// Rain is on by default; disableRain and setSnowy change what isRainy reports.
		rainy = (int) ((long) -2006021594 ^ -2006021593) != 0;
		randomFeatureGen = new ScatterFeature2((int) ((long) 1766803782 ^ 1766803782) != 0);
		featureGen = new TreeGenerator((int) ((long) 507784949 ^ 507784949) != 0);
		decoratorHelper = new WorldFeature();
		this.biomeId = biomeId;
		// Registration happens before createDecorator and the spawn lists are filled, so a
		// constructor that fails after this line leaves a partly built biome in the array.
		biomeArray[biomeId] = this;
		// createDecorator runs inside the base constructor, before any subclass field
		// initializers, so an override must not depend on them.
		decorator = createDecorator();
		// Each BiomeEntry takes an entity class and three ints. Every biome starts with five
		// creature entries, seven monster entries, one water entry and one ambient entry.
		creatureSpawns.add(new BiomeEntry(Entity3.class,
				(int) ((long) 415062500 ^ 415062504), (int) ((long) 581294757 ^ 581294753),
				(int) ((long) -405642444 ^ -405642448)));
		creatureSpawns.add(new BiomeEntry(CreatureMob.class,
				(int) ((long) -592630413 ^ -592630407), (int) ((long) -1449895906 ^ -1449895907),
				(int) ((long) -1498276053 ^ -1498276056)));
		creatureSpawns.add(new BiomeEntry(ItemCarrierMob.class,
				(int) ((long) -1901073217 ^ -1901073227), (int) ((long) 92339491 ^ 92339495),
				(int) ((long) 795636499 ^ 795636503)));
		creatureSpawns.add(new BiomeEntry(EntityChicken.class,
				(int) ((long) 1547674281 ^ 1547674275), (int) ((long) -1718284492 ^ -1718284496),
				(int) ((long) 1642808913 ^ 1642808917)));
		creatureSpawns.add(new BiomeEntry(Player2.class,
				(int) ((long) -457495235 ^ -457495243), (int) ((long) 1072064994 ^ 1072064998),
				(int) ((long) -1008987989 ^ -1008987985)));
		monsterSpawns.add(new BiomeEntry(HostileMob.class,
				(int) ((long) -1097906826 ^ -1097906926), (int) ((long) -1482064661 ^ -1482064657),
				(int) ((long) 1361908439 ^ 1361908435)));
		monsterSpawns.add(new BiomeEntry(Animal.class,
				(int) ((long) 1503151860 ^ 1503151760), (int) ((long) -1659379153 ^ -1659379157),
				(int) ((long) 1164301211 ^ 1164301215)));
		monsterSpawns.add(new BiomeEntry(DoorTile.class,
				(int) ((long) -1269401765 ^ -1269401793), (int) ((long) 295911125 ^ 295911121),
				(int) ((long) -131675890 ^ -131675894)));
		monsterSpawns.add(new BiomeEntry(ArcherEntity.class,
				(int) ((long) -746029639 ^ -746029603), (int) ((long) -327203444 ^ -327203448),
				(int) ((long) 1106790233 ^ 1106790237)));
		monsterSpawns.add(new BiomeEntry(SizedJumpingMob.class,
				(int) ((long) 1531811164 ^ 1531811128), (int) ((long) -1496163798 ^ -1496163794),
				(int) ((long) -2011109771 ^ -2011109775)));
		monsterSpawns.add(new BiomeEntry(TeleportingMonster.class,
				(int) ((long) 1095881629 ^ 1095881623), (int) ((long) 1323658353 ^ 1323658352),
				(int) ((long) -1055872957 ^ -1055872953)));
		monsterSpawns.add(new BiomeEntry(SpitterMob.class,
				(int) ((long) -440937969 ^ -440937974), (int) ((long) 1986151494 ^ 1986151495),
				(int) ((long) -668882744 ^ -668882743)));
		waterSpawns.add(new BiomeEntry(Squid.class,
				(int) ((long) 1542123753 ^ 1542123747), (int) ((long) -1784199303 ^ -1784199299),
				(int) ((long) 1800999522 ^ 1800999526)));
		ambientSpawns.add(new BiomeEntry(BatEntity.class,
				(int) ((long) 423705511 ^ 423705517), (int) ((long) -1206309507 ^ -1206309515),
				(int) ((long) -1575950124 ^ -1575950116)));
	}

	/**
	 * True only for a downfall strictly above 0.85; a downfall of exactly 0.85 is not wet.
	 */
	public boolean isWet() {
		try {
			long l = decryptionKey ^ (0x1e70fd624383bf23L ^ 0x1e7094258b2524ceL);
			if (downfall > 0.85F)
				return (int) ((long) -49100164 ^ -49100163) != 0;
			return (int) ((long) -552356792 ^ -552356792) != 0;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Always passes false, so colorValue receives the value unchanged.
	 */
	protected Biome setIndex(int i) {
		setIndexWithFlag(i, (int) ((long) -220157864 ^ -220157864) != 0);
		return this;
	}

	public boolean isSnowy() {
		return snowy;
	}

	/**
	 * A snowy biome never counts as rainy; otherwise the rainy flag decides.
	 */
	public boolean isRainy() {
		try {
			long l = decryptionKey ^ (0x483c4c9a56b679b5L ^ 0x483c3e88270f33fdL);
			if (isSnowy())
				return (int) ((long) 928834938 ^ 928834938) != 0;
			return rainy;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	protected Biome setDepth(int i) {
		depth = i;
		return this;
	}

	/**
	 * Default decorator factory, called from the constructor; a subclass overrides it to supply
	 * another decorator.
	 */
	protected PuzzleGenerator createDecorator() {
		return new PuzzleGenerator();
	}

	// Decrypts one entry of the string table on first use and caches it.
	private static String decryptStatic(int i, long l) {
		try {
			// The slot is i XORed with the low 15 bits of l and a fixed constant, so each (i, l)
			// pair maps to one slot. A slot outside 0..46 throws ArrayIndexOutOfBoundsException.
			int slot = i ^ (int) (l & (0xe7fdaf56022dbe77L ^ 0xe7fdaf56022dc188L))
					^ (int) ((long) 1446434917 ^ 1446425252);
			if (decryptedCache[slot] == null) {
				Object[] array;
				fetch: {
					try {
						// Cipher objects are kept per thread id in cipherMap, because a Cipher
						// holds state between init and doFinal. Each thread builds its array on
						// first use.
						Long threadId = Thread.currentThread().getId();
						array = (Object[]) cipherMap.get(threadId);
						if (array != null)
							break fetch;
						// Slots 0, 1 and 2 hold the Cipher, the SecretKeyFactory and the
						// IvParameterSpec, in that order, and the reads below rely on that order.
						array = new Object[(int) ((long) -1322744965 ^ -1322744968)];
						array[(int) ((long) 760812810 ^ 760812810)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						array[(int) ((long) 1795109940 ^ 1795109941)] = SecretKeyFactory.getInstance("DES");
						array[(int) ((long) 1763948870 ^ 1763948868)] = new IvParameterSpec(
								new byte[(int) ((long) -1922802656 ^ -1922802648)]);
						cipherMap.put(threadId, array);
					} catch (Exception e) {
						throw new RuntimeException("flashy/BO", e);
					}
					if (assertionsOff)
						throw null;
				}
				// Same big-endian layout of l into eight key bytes as in the static initializer,
				// so the caller's key fixes the DES key.
				byte[] keyBytes = new byte[(int) ((long) -1413372168 ^ -1413372176)];
				keyBytes[(int) ((long) 488750623 ^ 488750623)] = (byte) (l
						>>> (int) ((long) 2138132877 ^ 2138132917));
				int k = (int) ((long) -1657349919 ^ -1657349920);
				while (k < (int) ((long) 1878422309 ^ 1878422317)) {
					keyBytes[k] = (byte) (l << k * (int) ((long) 1519237203 ^ 1519237211)
							>>> (int) ((long) -1205442776 ^ -1205442800));
					k++;
					if (assertionsOff)
						throw null;
				}
				// The cipher is initialized again on each cache miss, because each call can bring
				// a different key.
				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) array[(int) ((long) -1183593919 ^ -1183593920)])
						.generateSecret(keySpec);
				((Cipher) array[(int) ((long) -533875300 ^ -533875300)])
						.init((int) ((long) -1981227445 ^ -1981227447), secretKey,
								(IvParameterSpec) array[(int) ((long) 413251096 ^ 413251098)]);
				// ISO-8859-1 turns each char of the stored entry back into exactly one byte.
				byte[] encryptedBytes = decryptedStrings[slot].getBytes("ISO-8859-1");
				decryptedCache[slot] = decodeBytesToString(
						((Cipher) array[(int) ((long) -601632044 ^ -601632044)]).doFinal(encryptedBytes));
			}
			// Later calls for the same slot return the cached text and skip the cipher entirely.
			return decryptedCache[slot];
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Copies the preset's two values and keeps no reference to it; because the method is final,
	 * subclasses cannot change this step.
	 */
	protected final Biome setClimate(BiomeConfig nc_biomebaseheight) {
		minTemperature = nc_biomebaseheight.minTemperature;
		minDownfall = nc_biomebaseheight.minDownfall;
		return this;
	}

	/**
	 * Same clamping as getGrassColorAt, but the color comes from ColorTable.
	 */
	public int getFoliageColorAt(Vector32 blockposition) {
		return ColorTable.lookup(FastMath.clampFloat(getTemperatureAt(blockposition), 0.0F, 1.0F),
				FastMath.clampFloat(getDownfall(), 0.0F, 1.0F));
	}

	/**
	 * Decodes bytes into chars in a modified UTF-8 style. Lead values below 192 become one char
	 * directly; 192 to 223 keep five bits, shift them left by 6 and add the low six bits of the
	 * next byte. Values of 224 and up combine four bits shifted by 12 with two six-bit pieces, but
	 * only when at least two bytes follow; otherwise the lead is dropped. For example, 0xC3 0xA9
	 * gives (3 << 6) | 0x29 = 0xE9.
	 */
	private static String decodeBytesToString(byte[] bytes) {
		int pos = (int) ((long) -406673560 ^ -406673560);
		int i = bytes.length;
		char[] result = new char[i];
		for (int index = (int) ((long) -1625580370 ^ -1625580370); index < i; index++) {
			// Masking to 0..255 makes negative Java bytes compare as unsigned values.
			int b = bytes[index] & (int) ((long) 1917229509 ^ 1917229370);
			if (b < (int) ((long) -341496493 ^ -341496429))
				result[pos++] = (char) b;
			else if (b < (int) ((long) -1378133758 ^ -1378133534)) {
				// A two-byte lead in the last position reads past the array and throws
				// ArrayIndexOutOfBoundsException.
				result[pos++] = (char) (((char) (b & (int) ((long) 864718722
						^ 864718749)) << (int) ((long) 771791082 ^ 771791084))
						| (char) (bytes[++index]
								& (int) ((long) 1537807649 ^ 1537807646)));
			} else if (index < i - (int) ((long) -886746827 ^ -886746825)) {
				result[pos++] = (char) (((char) (b & (int) ((long) -1891803088
						^ -1891803073)) << (int) ((long) -81483278 ^ -81483266))
						| (char) ((char) (bytes[++index]
								& (int) ((long) 1981707483 ^ 1981707492))
								<< (int) ((long) 2081948964 ^ 2081948962))
						| (char) (bytes[++index]
								& (int) ((long) 702875785 ^ 702875830)));
			}
		}
		// Only the first pos chars are used, because multi-byte sequences and dropped leads leave
		// the buffer longer than the decoded text.
		return new String(result, (int) ((long) 1133326099 ^ 1133326099), pos);
	}

	/**
	 * Built on the first call and cached in enumOrdinalMap: MONSTER maps to 1, CREATURE to 2,
	 * AMBIENT to 3 and WATER_CREATURE to 4, and every other ordinal stays 0. Threads that race
	 * here each build the same table, and the last write is kept.
	 */
	static int[] spawnPoolSwitchMap() {
		try {
			long l = decryptionKey ^ (0x4a132638137f3c9bL ^ 0x4a13344b9b024160L);
			int[] biomes = Biome.enumOrdinalMap;
			if (biomes != null)
				return biomes;
			biomes = new int[SpawnPool.values().length];
			// Each constant is guarded by NoSuchFieldError, so a SpawnPool lacking one leaves that
			// case unmapped.
			try {
				biomes[SpawnPool.AMBIENT.ordinal()] = (int) ((long) -1432629047 ^ -1432629046);
			} catch (NoSuchFieldError noSuchFieldError) {
			}
			try {
				biomes[SpawnPool.CREATURE.ordinal()] = (int) ((long) 149814500 ^ 149814502);
			} catch (NoSuchFieldError noSuchFieldError) {
			}
			try {
				biomes[SpawnPool.MONSTER.ordinal()] = (int) ((long) 1668517779 ^ 1668517778);
			} catch (NoSuchFieldError noSuchFieldError) {
			}
			try {
				biomes[SpawnPool.WATER_CREATURE.ordinal()] = (int) ((long) 498264531 ^ 498264535);
			} catch (NoSuchFieldError noSuchFieldError) {
			}
			Biome.enumOrdinalMap = biomes;
			return biomes;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * In range, an empty slot gives the caller's fallback. Out of range, a warning with the id is
	 * logged and defaultBiome is returned, not the caller's fallback; both -1 and 256 take that
	 * path.
	 */
	public static Biome getBiomeOrDefault(int i, Biome biomebase) {
		try {
			long l = decryptionKey ^ (0x3f19d0453add5952L ^ 0x3f19cbc8edba5ebcL);
			if (i >= 0 && i < biomeArray.length) {
				if (assertionsOff)
					throw null;
				Biome biomebase1 = biomeArray[i];
				if (biomebase1 == null)
					return biomebase;
				return biomebase1;
			}
			// The warning text is two decrypted pieces around the requested id.
			logger.warn(new StringBuilder(decryptSite45((int) ((long) -1480168643 ^ -1480189509),
					0x241c4a2ec53eee5fL ^ 0x2b41ebaed0c65c15L ^ l)).append(i)
							.append(decryptSite44((int) ((long) -55535358 ^ -55523907),
									0x10c4248ba937a5acL ^ 0x4bf6b394ffadb9f5L ^ l))
							.toString());
			return defaultBiome;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Rejects a temperature strictly between 0.1 and 0.2 with an IllegalArgumentException whose
	 * message comes from decryptSite46; 0.1 and 0.2 themselves pass, and the downfall is not
	 * checked.
	 */
	protected Biome setTemperatureDownfall(float f, float f1) {
		try {
			long l = decryptionKey ^ (0x9b53fd805c5ec7d7L ^ 0x9b53d3d2bd591e87L);
			if (f > 0.1F && f < 0.2F) {
				if (assertionsOff)
					throw null;
				throw new IllegalArgumentException(decryptSite46((int) ((long) -1953999467 ^ -1953996692),
						0xde6c25c2d90d4d2bL ^ 0xcadac95ffa3166aeL ^ l));
			}
			temperature = f;
			downfall = f1;
			return this;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Clears rainy; isRainy can already be false through setSnowy.
	 */
	protected Biome disableRain() {
		rainy = (int) ((long) -1409767926 ^ -1409767926) != 0;
		return this;
	}

	public final float getDownfall() {
		return downfall;
	}

	/**
	 * Defaults to the runtime class; isSameType compares these values.
	 */
	public Class getBiomeClass() {
		return getClass();
	}

	/**
	 * Stores the index, then stores colorValue either as given or halved per channel.
	 */
	protected Biome setIndexWithFlag(int value, boolean halve) {
		try {
			long l = decryptionKey ^ (0x6f5480554d14e73bL ^ 0x6f54cafcde62981cL);
			index = value;
			if (halve) {
				// The mask keeps the bits 0xFEFEFE, so shifting right by one halves each of the
				// three bytes separately: 0xFFFFFF becomes 0x7F7F7F, and 0x20A040 becomes
				// 0x105020.
				colorValue = (value & (int) ((long) -1997097626 ^ -2012722280))
						>> (int) ((long) -2071213662 ^ -2071213661);
				if (assertionsOff)
					throw null;
				return this;
			}
			colorValue = value;
			return this;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Throws its argument without wrapping it: the cast to T is erased, so checked exceptions pass
	 * without a throws clause, and the RuntimeException return type lets callers write throw
	 * rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Each decryptSite method owns one Linkage cell that holds its call site. The first caller
	 * links it through Linkage.site with the shared bootstrap handle and siteType(). A
	 * LinkageError during linking is stored instead, and get() rethrows it on every later call.
	 * invokeExact needs the target type to be exactly (int, long) to String, which Linkage.site
	 * checks while linking.
	 */
	private static String decryptSite0(int index, long key) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// Racing threads may both link, but keep stores only the first result and returns
				// the stored one, so every caller uses the same site.
				linked = Linkage.keep(0, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			// Linkage.pass rethrows whatever the target threw, checked exceptions included,
			// without wrapping.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 1 caches the handle of a static method of bootstrapType's shape. Lookup failures are
	 * turned into a LinkageError by Linkage.failure and stored, so each later call throws the same
	 * error.
	 */
	private static MethodHandle siteBootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Biome.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * (Lookup, String, MethodType) to CallSite, the same shape as bootstrap above.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * (int, long) to String, the type of every decryptSite method and of each string call site.
	 */
	private static MethodType siteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same pattern as decryptSite0, using cell 2; sites 0 to 43 each use the cell one above their
	 * own number.
	 */
	private static String decryptSite1(int index, long key) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite2(int index, long key) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite3(int index, long key) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite4(int index, long key) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite5(int index, long key) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite6(int index, long key) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite7(int index, long key) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite8(int index, long key) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite9(int index, long key) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite10(int index, long key) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite11(int index, long key) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite12(int index, long key) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite13(int index, long key) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite14(int index, long key) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite15(int index, long key) {
		Linkage linked = Linkage.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage.keep(16, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(16, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite16(int index, long key) {
		Linkage linked = Linkage.cells.get(17);
		if (linked == null) {
			try {
				linked = Linkage.keep(17, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(17, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite17(int index, long key) {
		Linkage linked = Linkage.cells.get(18);
		if (linked == null) {
			try {
				linked = Linkage.keep(18, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(18, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite18(int index, long key) {
		Linkage linked = Linkage.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage.keep(19, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(19, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite19(int index, long key) {
		Linkage linked = Linkage.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage.keep(20, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(20, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite20(int index, long key) {
		Linkage linked = Linkage.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage.keep(21, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(21, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite21(int index, long key) {
		Linkage linked = Linkage.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage.keep(22, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(22, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite22(int index, long key) {
		Linkage linked = Linkage.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage.keep(23, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(23, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite23(int index, long key) {
		Linkage linked = Linkage.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage.keep(24, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(24, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite24(int index, long key) {
		Linkage linked = Linkage.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage.keep(25, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(25, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite25(int index, long key) {
		Linkage linked = Linkage.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage.keep(26, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(26, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite26(int index, long key) {
		Linkage linked = Linkage.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage.keep(27, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(27, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite27(int index, long key) {
		Linkage linked = Linkage.cells.get(28);
		if (linked == null) {
			try {
				linked = Linkage.keep(28, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(28, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite28(int index, long key) {
		Linkage linked = Linkage.cells.get(29);
		if (linked == null) {
			try {
				linked = Linkage.keep(29, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(29, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite29(int index, long key) {
		Linkage linked = Linkage.cells.get(30);
		if (linked == null) {
			try {
				linked = Linkage.keep(30, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(30, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite30(int index, long key) {
		Linkage linked = Linkage.cells.get(31);
		if (linked == null) {
			try {
				linked = Linkage.keep(31, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(31, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite31(int index, long key) {
		Linkage linked = Linkage.cells.get(32);
		if (linked == null) {
			try {
				linked = Linkage.keep(32, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(32, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite32(int index, long key) {
		Linkage linked = Linkage.cells.get(33);
		if (linked == null) {
			try {
				linked = Linkage.keep(33, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(33, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite33(int index, long key) {
		Linkage linked = Linkage.cells.get(34);
		if (linked == null) {
			try {
				linked = Linkage.keep(34, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(34, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite34(int index, long key) {
		Linkage linked = Linkage.cells.get(35);
		if (linked == null) {
			try {
				linked = Linkage.keep(35, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(35, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite35(int index, long key) {
		Linkage linked = Linkage.cells.get(36);
		if (linked == null) {
			try {
				linked = Linkage.keep(36, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(36, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite36(int index, long key) {
		Linkage linked = Linkage.cells.get(37);
		if (linked == null) {
			try {
				linked = Linkage.keep(37, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(37, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite37(int index, long key) {
		Linkage linked = Linkage.cells.get(38);
		if (linked == null) {
			try {
				linked = Linkage.keep(38, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(38, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite38(int index, long key) {
		Linkage linked = Linkage.cells.get(39);
		if (linked == null) {
			try {
				linked = Linkage.keep(39, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(39, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite39(int index, long key) {
		Linkage linked = Linkage.cells.get(40);
		if (linked == null) {
			try {
				linked = Linkage.keep(40, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(40, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite40(int index, long key) {
		Linkage linked = Linkage.cells.get(41);
		if (linked == null) {
			try {
				linked = Linkage.keep(41, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(41, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite41(int index, long key) {
		Linkage linked = Linkage.cells.get(42);
		if (linked == null) {
			try {
				linked = Linkage.keep(42, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(42, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite42(int index, long key) {
		Linkage linked = Linkage.cells.get(43);
		if (linked == null) {
			try {
				linked = Linkage.keep(43, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(43, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite43(int index, long key) {
		Linkage linked = Linkage.cells.get(44);
		if (linked == null) {
			try {
				linked = Linkage.keep(44, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(44, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 45 caches a static handle of resolverType's shape; failures are stored and rethrown as
	 * in siteBootstrapHandle.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(45);
		if (linked == null) {
			try {
				linked = Linkage.keep(45, MethodHandles.lookup().findStatic(Biome.class, "", resolverType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(45, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(45, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * (Lookup, MutableCallSite, String, Object[]) to Object, the same shape as resolveString,
	 * which bootstrap reaches through asCollector.
	 */
	private static MethodType resolverType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Cell 45 is taken by bootstrapHandle, so from here on sites use their number plus 2: site 44
	 * uses cell 46, through site 46 in cell 48, the last of the 49 cells.
	 */
	private static String decryptSite44(int index, long key) {
		Linkage linked = Linkage.cells.get(46);
		if (linked == null) {
			try {
				linked = Linkage.keep(46, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(46, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decryptSite45(int index, long key) {
		Linkage linked = Linkage.cells.get(47);
		if (linked == null) {
			try {
				linked = Linkage.keep(47, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(47, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the message for setTemperatureDownfall's rejection.
	 */
	private static String decryptSite46(int index, long key) {
		Linkage linked = Linkage.cells.get(48);
		if (linked == null) {
			try {
				linked = Linkage.keep(48, Linkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(48, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Write-once holder for either a linked value or the LinkageError that stopped linking.
	 */
	private static final class Linkage {
		/**
		 * 49 cells: 47 string sites plus the two bootstrap handles in cells 1 and 45.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(49);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps the first value stored in a cell; a later caller's value is
		 * discarded, and that caller gets the stored one back.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A stored error is thrown on every call, so a failed link fails the same way each time
		 * instead of being retried.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Invokes a bootstrap with (lookup, name, type) and checks that the result is a CallSite
		 * whose target type equals the requested type in arguments[2].
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Invokes a bootstrap for a constant after checking that it takes at least two parameters,
		 * the first being Lookup. The result is passed through an identity handle of the class in
		 * arguments[2]; a type mismatch raises ClassCastException, which is wrapped like other
		 * failures.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Maps reflective failures to linkage errors. A LinkageError cause is returned as it is;
		 * otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException become
		 * the matching Error, and anything else becomes IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			// The new error's cause is the original cause when there is one, and otherwise the
			// exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Same unwrapped rethrow as Biome.rethrow, for use inside the linkage code.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
