/*
 * Maps integer ids sampled from two AreaLayer generators into Biome arrays, downfall levels,
 * random positions and whole-area checks, with a RegionCache serving aligned areas and single
 * lookups. The layers come from AreaLayer.createLayers in the seeded constructor, which first runs
 * the no-argument constructor so the default valid list exists; the sampling methods read those
 * layer fields without a null check. Failures inside the sampling loops are wrapped in ErrorReport
 * frames and thrown as ReportedException, with labels fetched through the decryptSite methods.
 * Each of those links a MutableCallSite once, whose first call decrypts one entry of the static
 * string table and rebinds the site to return that string directly. LinkageCell slots record each
 * link result or error, so later calls repeat it.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BlockSampler {
    /**
     * Built with this sampler so the cache can call back into it; refresh advances it,
     * fillBlocksCached copies from it, and blockFor reads single entries from it.
     */
    private RegionCache helper = new RegionCache(this);
    private AreaLayer secondLayer;
    /**
     * Derived once per class from ClassKeys; each method XORs it with its own constant to get the
     * key it passes to its label sites, so a different seed changes every label key.
     */
    private static final long seed = ClassKeys.forClass(0x7f64c1a50d79ba3cL ^ 0x41420b0d2dbfaedL,
            0xbaada8bbd8dbb54bL ^ 0xb543afedbed7adbfL, MethodHandles.lookup().lookupClass())
            .derive(0x324a0a7c9b9809ccL ^ 0x324a00aa970226f2L);
    /**
     * Crypto objects for decryptString, keyed by thread id so each thread reuses its own Cipher,
     * key factory and IV instead of building them for every string.
     */
    private static final Map cipherByThread = new HashMap<>((int) ((long) -259419220 ^ -259419231));
    private AreaLayer firstLayer;
    /**
     * Default list built by the no-argument constructor; getValidBlocks hands out this same list
     * object, so a caller's changes show here.
     */
    private List validBlocks;
    /**
     * Plaintext cache with the same slots as encryptedStrings; a null entry means that slot has
     * not been decrypted yet.
     */
    private static final String[] decodedStrings;
    /**
     * Set to the constructor's third argument; stays empty for instances made by the protected
     * no-argument constructor.
     */
    private String worldName = "";
    /**
     * Table filled by the static initializer; decryptString reads each entry back as ISO-8859-1
     * bytes, one byte per char.
     */
    private static final String[] encryptedStrings;
    /**
     * When true, every `if (assertionsOff) throw null;` guard throws a NullPointerException;
     * inside a try that catches Throwable this turns into a crash report or an unchecked rethrow.
     */
    private static boolean assertionsOff;

    public void refresh() {
        // Only delegates; this class keeps no timing state of its own.
        helper.tickRegions();
    }

    /**
     * Fills biomes from the first layer for the sizeX by sizeZ area at x,z, in the order the layer
     * returns ids. A passed array is reused if long enough, otherwise a new one of exactly
     * sizeX*sizeZ is made, so callers must use the return value: a 4-entry array passed for a 4 by
     * 4 area is replaced by a 16-entry one.
     */
    public Biome[] fillBlocks(Biome[] biomes, int x, int z, int sizeX, int sizeZ) {
        try {
            // Key for this method's label sites; each method XORs the seed with its own constant.
            long key = seed ^ (0xf3b3837c683e1ca3L ^ 0xf3b3868a9c9a0239L);
            IntArrays.ensureLoaded();
            if (biomes == null || biomes.length < sizeX * sizeZ)
                biomes = new Biome[sizeX * sizeZ];
            // The layer must return at least sizeX*sizeZ ids; a shorter array fails inside the
            // loop below and becomes a crash report.
            int[] integs = firstLayer.sample(x, z, sizeX, sizeZ);
            try {
                int i = (int) ((long) -230039207 ^ -230039207);
                if (assertionsOff) throw null;
                for (; i < sizeX * sizeZ; i++) {
                    // Ids that getBiomeOrDefault cannot resolve become Biome.fallbackBiome.
                    biomes[i] = Biome.getBiomeOrDefault(integs[i], Biome.fallbackBiome);
                }
            } catch (Throwable throwable) {
                // Wraps the failure with a decrypted title, then adds a frame holding the array
                // length and the four area arguments; the x, z, sizeX and sizeZ details carry
                // empty labels.
                ErrorReport report = ErrorReport.wrap(throwable, (decryptSite0((int) ((long) 14041187 ^ 14049122), 0x7824b5be43f1222dL ^ 0x73a73310ee4750c0L ^ key)));
                CrashCategory category = report.addFrame(decryptSite1((int) ((long) -772342145 ^ -772354945), 0x25ad056e164564c3L ^ 0x4e5474bd3aef3b20L ^ key));
                category.addDetail((decryptSite2((int) ((long) 543234966 ^ 543247333), 0xdb225c1ad9c452efL ^ 0xe39edb3536baef7cL ^ key)), Integer.valueOf(biomes.length));
                category.addDetail("", Integer.valueOf(x));
                category.addDetail("", Integer.valueOf(z));
                category.addDetail("", Integer.valueOf(sizeX));
                category.addDetail("", Integer.valueOf(sizeZ));
                throw new ReportedException(report);
            }

            return biomes;
        } catch (Throwable throwable) {
            // rethrow throws the same throwable unchecked, so ReportedException and checked
            // exceptions leave unchanged; the throw keyword only tells the compiler the method
            // ends here.
            throw rethrow(throwable);
        }
    }

    // Resolves an encrypted string once and rebinds the call site to the plain constant.
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String s, Object[] object) {
        String string;
        // Reads the int and long the site was called with, which bootstrap collected into object,
        // and decrypts the table entry they select.
        string = decryptString(((Integer) (object[(int) ((long) 736970493 ^ 736970493)])).intValue(), (((Long) (object[(int) ((long) -488558172 ^ -488558171)])).longValue()));
        MethodHandle handle = MethodHandles.constant(String.class, string);
        Class[] parameterTypes = new Class[(int) ((long) 1697788196 ^ 1697788198)];
        parameterTypes[(int) ((long) 514459222 ^ 514459222)] = int.class;
        parameterTypes[(int) ((long) 944003808 ^ 944003809)] = long.class;
        // MutableCallSite.setTarget accepts only the site's exact type, (int, long) to String, so
        // the constant handle gets two leading parameters that it ignores.
        mutableCallSite.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -1304706840 ^ -1304706840), parameterTypes));
        // This first call still needs its result, so the decrypted string is returned here too.
        return string;
    }

    public BlockSampler(World world) {
        // Passes the world's generator options as the third argument, which the main constructor
        // stores as worldName.
        this(world.getSeed(), world.getWorldInfo().getTerrainType(), world.getWorldInfo().getGeneratorOptions());
    }

    /**
     * Creates the call site each decryptSite method links. Its first target collects the call's
     * arguments into an Object[] and prepends lookup, the site and the name, so a call with (i, l)
     * becomes bootstrapConstant(lookup, site, s, {i, l}).
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = (constantBootstrapHandle().asCollector(Object[].class, methodType.parameterCount()));
            Object[] leadingArguments = new Object[(int) ((long) -1925855525 ^ -1925855528)];
            leadingArguments[(int) ((long) -1603470101 ^ -1603470101)] = lookup;
            leadingArguments[(int) ((long) 64157730 ^ 64157731)] = mutableCallSite;
            leadingArguments[(int) ((long) 1439368165 ^ 1439368167)] = s;
            // explicitCastArguments adapts bootstrapConstant's Object return to the site's String
            // type; without it setTarget would reject the handle as the wrong type.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, (int) ((long) -583769106 ^ -583769106), leadingArguments), methodType));
        } catch (Exception e) {
            // Linking failures surface as RuntimeException carrying the site name and type for
            // diagnosis.
            throw new RuntimeException(new StringBuilder().append("flashy/Ch").append(" : ").append(s).append(" : ").append(methodType.toString()).toString(), e);
        }

        if (assertionsOff) throw null;
        return mutableCallSite;
    }

    /**
     * Returns x unchanged for every biomeId; the id is never read.
     */
    public float adjust(float x, int biomeId) {
        return x;
    }

    /**
     * Copies from the RegionCache when cached is true and the request is an area of the size the
     * constants require, with x and z having every bit under the masks clear; otherwise samples
     * the second layer.
     */
    public Biome[] fillBlocksCached(Biome[] biomes, int x, int z, int sizeX, int sizeZ, boolean cached) {
        try {
            long key = seed ^ (0x3b86644367870a01L ^ 0x3b86457a7d45c0e9L);
            IntArrays.ensureLoaded();
            if (biomes == null || biomes.length < sizeX * sizeZ)
                biomes = new Biome[sizeX * sizeZ];
            boolean copy;
            try {
                // All four tests must pass for copy to be true; each else branch compares a value
                // XORed with itself, which is zero, so copy is false.
                if (cached && sizeX == (int) ((long) 1691844180 ^ 1691844164)) {
                    if (assertionsOff) throw null;
                    if (sizeZ == (int) ((long) 234446159 ^ 234446175)) {
                        try {
                            if (assertionsOff) throw null;
                            if ((x & (int) ((long) -1049929258 ^ -1049929255)) == 0) {
                                if (assertionsOff) throw null;
                                copy = (z & (int) ((long) 218216720 ^ 218216735)) == 0;
                            } else {
                                copy = ( (int) ((long) 1548927829 ^ 1548927829) != 0);
                            }
                        } catch (ReportedException reportedException) {
                            // passThrough returns its argument, so a ReportedException is rethrown
                            // unchanged and reaches the outer rethrow.
                            throw passThrough(reportedException);
                        }
                        if (assertionsOff) throw null;
                    } else {
                        copy = (( (int) ((long) 1236387016 ^ 1236387016) != 0));
                    }
                } else {
                    copy = (( (int) ((long) -1164655475 ^ -1164655475) != 0));
                }
            } catch (ReportedException reportedException) {
                throw passThrough(reportedException);
            }
            if (copy) {
                // Copies sizeX*sizeZ entries straight from the cache's array for x,z; that array
                // must hold at least that many or arraycopy throws.
                System.arraycopy(helper.getBlocks(x, z), (int) ((long) -545460601 ^ -545460601), biomes, (int) ((long) 173684190 ^ 173684190), (sizeX * sizeZ));
            } else {
                // Unlike fillBlocks, this path samples the second layer.
                int[] integs = secondLayer.sample(x, z, sizeX, sizeZ);
                try {
                    int i = (int) ((long) 2022191227 ^ 2022191227);
                    if (assertionsOff) throw null;
                    for (; i < sizeX * sizeZ; i++) {
                        biomes[i] = Biome.getBiomeOrDefault(integs[i], Biome.fallbackBiome);
                    }
                } catch (ReportedException reportedException) {
                    throw passThrough(reportedException);
                }
            }

            return biomes;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns one downfall level per cell of the area, from the second layer's biomes. In client
     * mode the array is neither created nor written, so the caller's array comes back as passed,
     * even null.
     */
    public float[] fillLevels(float[] levels, int x, int z, int sizeX, int sizeZ) {
        try {
            long key = seed ^ (0xf839fcc0ebdc3bc6L ^ 0xf839c0e2e319c1d0L);
            boolean flag = Flags.isClientMode();
            IntArrays.ensureLoaded();
            if (!(flag)) {
                if (assertionsOff) throw null;
                // A null and a too-short array both get a new exact-size array; a long enough
                // array is reused and its extra entries stay untouched.
                if (levels == null) {
                    levels = new float[sizeX * sizeZ];
                } else if (levels.length < sizeX * sizeZ) {
                    levels = new float[sizeX * sizeZ];
                }
            }

            int[] integs = secondLayer.sample(x, z, sizeX, sizeZ);
            int i = (int) ((long) -681512676 ^ -681512676);
            // in client mode the first entry is sampled before the bound is checked
            boolean checkBound = !flag;
            // After each cell checkBound is set, so the next pass tests i against sizeX*sizeZ
            // before sampling again.
            while (true) {
                if (checkBound) {
                    if (i >= sizeX * sizeZ) {
                        return levels;
                    }
                    // Clearing the flag and continuing sends the next pass to the sampling step.
                    checkBound = false;
                    continue;
                }
                try {
                    Biome biome = Biome.getBiomeOrDefault(integs[i], Biome.fallbackBiome);
                    // Downfall divided by 65536, then capped at 1.0: 32768 gives 0.5, while 98304
                    // gives 1.5 and is clamped to 1.0. There is no lower cap, so a negative
                    // downfall stays negative.
                    float f = biome.getDownfall() / 65536.0F;
                    if (!(flag)) {
                        if (f > 1.0F)
                            f = 1.0F;
                        levels[i] = f;
                    }
                } catch (Throwable throwable) {
                    // The report records the failing index and the array length, then the area
                    // arguments under empty labels.
                    ErrorReport report = ErrorReport.wrap(throwable, (decryptSite3((int) ((long) -672355818 ^ -672353001), 0xa3c43c9bb38e4271L ^ 0xa84783e1e259d410L ^ key)));
                    CrashCategory category = report.addFrame((decryptSite4((int) ((long) 1834402548 ^ 1834394128), 0x1af1a6aadfdbd429L ^ 0x16384f80adf2bda0L ^ key)));
                    category.addDetail((decryptSite5((int) ((long) 1194768470 ^ 1194761992), 0x2455f52ea847ff65L ^ 0x7561824dbd8ed15fL ^ key)), Integer.valueOf(i));
                    category.addDetail((decryptSite6((int) ((long) -1544405818 ^ -1544413984), 0x8e48304ec6479467L ^ 0xc176af466fd5bd20L ^ key)), Integer.valueOf(levels.length));
                    category.addDetail("", Integer.valueOf(x));
                    category.addDetail("", Integer.valueOf(z));
                    category.addDetail("", Integer.valueOf(sizeX));
                    category.addDetail("", Integer.valueOf(sizeZ));
                    throw new ReportedException(report);
                }
                if (assertionsOff) throw null;
                i++;
                checkBound = true;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public Biome blockFor(Vector32 pos, Biome fallback) {
        // Only x and z of pos reach the cache; y is ignored.
        return helper.blockAtOr(pos.getX(), pos.getZ(), fallback);
    }

    public Biome[] fillBlocksDefault(Biome[] biomes, int x, int z, int sizeX, int sizeZ) {
        // Always passes cached as true: the two XORed values differ, so the result is non-zero.
        return fillBlocksCached(biomes, x, z, sizeX, sizeZ, ((int) ((long) -475817968 ^ -475817967) != 0));
    }

    /**
     * Identity function, so catch blocks can write throw passThrough(e) and rethrow the same
     * exception object.
     */
    private static Throwable passThrough(Throwable t) {return t;}

    /**
     * Scans the coarse cells covering the square of radius r around x,z and returns one cell whose
     * biome is in validBlocks, or null when none matches. The parameter shadows the field, so the
     * caller's list is the one used.
     */
    public Vector32 pickRandomPosition(int x, int z, int r, List validBlocks, Random rand) {
        try {
            IntArrays.ensureLoaded();
            // Block bounds are shifted right into cell coordinates; arithmetic shift rounds toward
            // negative infinity, so negative coordinates land on the cell that contains them.
            int minX = x - r >> (int) ((long) 303720735 ^ 303720733);
            int minZ = z - r >> (int) ((long) 208240470 ^ 208240468);
            int i = x + r >> (int) ((long) 1338890672 ^ 1338890674);
            int j = z + r >> (int) ((long) -1209982862 ^ -1209982864);
            // Cell counts across and down, with a constant added so that both edge cells are
            // included.
            int k = i - minX + (int) ((long) -869913344 ^ -869913343);
            int l = j - minZ + (int) ((long) -747048891 ^ -747048892);
            int[] integs = firstLayer.sample(minX, minZ, k, l);
            Vector32 BlockPos = null;
            int i1 = (int) ((long) 1085653838 ^ 1085653838);
            int j1 = (int) ((long) 842394741 ^ 842394741);
            if (assertionsOff) throw null;
            while (j1 < (k * l)) {
                // Cells are read row by row: j1 % k is the column and j1 / k the row, and the left
                // shift turns the cell back into the block coordinate of its corner.
                int k1 = minX + j1 % k << (int) ((long) -63147186 ^ -63147188);
                int l1 = minZ + j1 / k << (int) ((long) -1023154278 ^ -1023154280);
                // Unlike the fill methods, no fallback biome is substituted here before the list
                // test.
                Biome biome = Biome.getById(integs[j1]);
                boolean holds;
                try {
                    // Reservoir-style pick: the first match is always taken, and each later match
                    // replaces it only when rand.nextInt over the match count plus a constant
                    // returns zero, so each further match wins less often.
                    if (validBlocks.contains(biome)) {
                        if (BlockPos == null) {
                            holds = true;
                        } else {
                            if (assertionsOff) throw null;
                            holds = rand.nextInt((i1 + (int) ((long) -797271423 ^ -797271424))) == 0;
                        }
                    } else {
                        holds = false;
                    }
                } catch (ReportedException reportedException) {
                    throw passThrough(reportedException);
                }
                if (holds) {
                    // y is zero, a value XORed with itself; i1 counts matches for the next draw.
                    BlockPos = new Vector32(k1, (int) ((long) -95742911 ^ -95742911), l1);
                    i1++;
                }

                j1++;
            }
            // Null when no cell matched, which includes an empty validBlocks.
            return BlockPos;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }

    }

    /**
     * True only when every coarse cell covering the square of radius m around x,z has a biome in
     * goodBlocks; it stops at the first miss, and an area with no cells returns true.
     */
    public boolean allBlocksIn(int x, int z, int m, List goodBlocks) {
        long key = seed ^ (0xdd307aa98e1b430bL ^ 0xdd3079707474353aL);
        IntArrays.ensureLoaded();
        // Same bounds arithmetic as pickRandomPosition, so both methods agree on which cells a
        // radius covers.
        int minX = x - m >> (int) ((long) 1069440443 ^ 1069440441);
        int minZ = z - m >> (int) ((long) 204944023 ^ 204944021);
        int i = x + m >> (int) ((long) 10770001 ^ 10770003);
        int j = z + m >> (int) ((long) 1119511859 ^ 1119511857);
        int k = i - minX + (int) ((long) 948169473 ^ 948169472);
        int l = j - minZ + (int) ((long) 480936311 ^ 480936310);
        int[] integs = firstLayer.sample(minX, minZ, k, l);
        try {
            int i1 = (int) ((long) 501579490 ^ 501579490);
            if (assertionsOff) throw null;
            for (; i1 < k * l; ) {
                Biome biome = Biome.getById(integs[i1]);
                if (!(goodBlocks.contains(biome))) {
                    // False: a value XORed with itself is zero.
                    return ((int) ((long) 1136557332 ^ 1136557332) != 0);
                }

                i1++;
            }
        } catch (Throwable throwable) {
            // The report records the layer's toString, x, z, the radius m and the list itself.
            ErrorReport report = ErrorReport.wrap(throwable, (decryptSite7((int) ((long) 1917478826 ^ 1917475300), 0x4f5c926104642042L ^ 0x7aec8644b70c9b4dL
                    ^ key)));
            CrashCategory category = report.addFrame((decryptSite8((int) ((long) -626243161 ^ -626229762), 0x761ca76760ba41e3L ^ 0x48af33e66e1270f8L ^
                    key)));
            category.addDetail((decryptSite9((int) ((long) 241422517 ^ 241424732), 0xe992aa79f9df6c17L ^ 0x8206e59f9256e0bbL ^ key)),
                    firstLayer.toString());
            category.addDetail("", Integer.valueOf(x));
            category.addDetail("", Integer.valueOf(z));
            category.addDetail((decryptSite10((int) ((long) 261365896 ^ 261365213), 0x363d8850c25e2791L ^ 0x1a33bfc1e5c61f84L ^ key)),
                    Integer.valueOf(m));
            category.addDetail((decryptSite11((int) ((long) -767537192 ^ -767537692), 0xf76009c4291db4ddL ^ 0xfadddbb7ade9b3a5L ^ key)), goodBlocks);
            throw new ReportedException(report);
        }

        // True, since the two XORed values differ.
        return ((int) ((long) -1068066280 ^ -1068066279) != 0);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getValidBlocks() {return validBlocks;}

    /**
     * Fills the default list with seven biomes; the layers stay null, so sampling needs the seeded
     * constructor or a subclass that sets them.
     */
    protected BlockSampler() {
        validBlocks = Lists.newArrayList();
        validBlocks.add(Biome.savannaRock);
        validBlocks.add(Biome.plainsDefault);
        validBlocks.add(Biome.jungleEdge);
        validBlocks.add(Biome.forestHills);
        validBlocks.add(Biome.forestMountains);
        validBlocks.add(Biome.mesaPlateau);
        validBlocks.add(Biome.tundraPlateau);
    }

    public BlockSampler(long seed, Tier tier, String terrainType) {
        // this() must come first so validBlocks is filled before the layers are built.
        this();
        worldName = terrainType;
        // Both layers come from one createLayers call with the same seed, tier and string; the two
        // fields take two fixed entries of that array.
        AreaLayer[] layers = AreaLayer.createLayers(seed, tier, terrainType);
        firstLayer = layers[(int) ((long) -1654647923 ^ -1654647923)];
        secondLayer = layers[(int) ((long) -467557178 ^ -467557177)];
    }

    public Biome blockAt(Vector32 pos) {
        return blockFor(pos, null);
    }

    /**
     * Turns decrypted bytes into chars: the masked lead byte's range decides whether it stands
     * alone, combines with the next byte, or with the next two. The char buffer is sized to the
     * byte count, enough because every char uses at least one byte; i counts the chars actually
     * written.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int i = (int) ((long) 1808652228 ^ 1808652228);
        char[] c;
        int j = (c = new char[(bytes.length)]).length;
        int k = (int) ((long) 113008264 ^ 113008264);
        while (k < j) {
            int l;
            // Masking makes the signed byte non-negative before the range tests.
            if ((l = (int) ((long) 143007912 ^ 143007831) & bytes[k]) < (int) ((long) -1209549198 ^ -1209549134)) {
                c[i++] = (char) l;
                if (assertionsOff) throw null;
            } else if (l < (int) ((long) -17800857 ^ -17800825)) {
                c[i++] = (char) ((char) ((char) ((char) (l & (int) ((long) 1341141187 ^ 1341141212)) << (int) ((long) 1943562463 ^ 1943562457)) | ((char)
                        (bytes[++k] & (int) ((long) -879482364 ^ -879482309)))));
                if (assertionsOff) throw null;
            } else {
                // A lead byte that needs two more bytes near the end is dropped, producing no
                // char, instead of reading past the array.
                if (k < j - (int) ((long) 1872726492 ^ 1872726494)) {
                    c[i++] = (char) ((char) ((char) ((char) (l & (int) ((long) 463684789 ^ 463684794)) << (int) ((long) -36799974 ^ -36799978)) |
                            (((char) (bytes[++k] & (int) ((long) -2009967791 ^ -2009967762)) << (int) ((long) -564196489 ^ -564196495)))) |
                            (((char) (bytes[++k] & (int) ((long) -670146740 ^ -670146701)))));
                }
            }

            // Moves past the lead byte; the multi-byte branches already stepped over their
            // continuation bytes with ++k.
            k++;
            if (assertionsOff) throw null;
        }

        // Only the first i chars are used, since multi-byte sequences leave the tail of c empty.
        return new String(c, (int) ((long) -582037453 ^ -582037453), i);
    }

    // Decrypts one entry of the string table on first use, with a cipher kept per thread.
    private static String decryptString(int i, long l) {
        try {
            // The caller's i and the low bits of l together pick the table slot; the rest of l
            // supplies the key bytes below.
            int j = i ^ (int) (l & (0x1cf0a03928c9bbc6L ^ 0x1cf0a03928c9c439L)) ^ (int) ((long) -1836956545 ^ -1836947198);
            if (decodedStrings[j] == null) {
                Object[] crypto;
                try {
                    // The thread id is boxed as a Long to key the map; each thread builds its
                    // crypto objects once and reuses them.
                    Long threadId = Thread.currentThread().getId();
                    crypto = (Object[]) cipherByThread.get(threadId);
                    if (crypto == null) {
                        crypto = new Object[(int) ((long) -816348022 ^ -816348023)];
                        // Cipher objects keep state between init and doFinal, so each thread holds
                        // its own DES/CBC instance together with a key factory and an IV.
                        crypto[(int) ((long) -796048496 ^ -796048496)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        crypto[(int) ((long) -847466534 ^ -847466533)] = SecretKeyFactory.getInstance("DES");
                        crypto[(int) ((long) 1439009528 ^ 1439009530)] = new IvParameterSpec(new byte[(int) ((long) -978250870 ^ -978250878)]);
                        cipherByThread.put(threadId, crypto);
                        if (assertionsOff) throw null;
                    }
                } catch (Exception exception) {
                    // Any failure creating the crypto objects is wrapped in a RuntimeException
                    // with a fixed label.
                    throw new RuntimeException(("flashy/Ch"), exception);
                }

                byte[] bytes = new byte[(int) ((long) 550296960 ^ 550296968)];
                // DESKeySpec uses the first 8 bytes; each is a slice of l, the first by an
                // unsigned right shift and the rest by shifting l left by a multiple of k before
                // the same right shift.
                bytes[(int) ((long) 1641821835 ^ 1641821835)] = (byte) (int) (l >>> (int) ((long) -364260547 ^ -364260603));
                int k = (int) ((long) 1657529146 ^ 1657529147);
                for (; k < (int) ((long) 1783743850 ^ 1783743842); k++) {
                    bytes[k] = (byte) (int) (l << k * (int) ((long) 127592835 ^ 127592843) >>> (int) ((long) -1299866723 ^ -1299866715));
                    if (assertionsOff) throw null;
                }

                DESKeySpec keySpec = new DESKeySpec(bytes);
                SecretKey secretKey = ((SecretKeyFactory) (crypto[(int) ((long) 717004039 ^ 717004038)])).generateSecret(keySpec);
                ((Cipher) (crypto[(int) ((long) 1147665870 ^ 1147665870)])).init((int) ((long) 610640348 ^ 610640350), secretKey, (IvParameterSpec) (crypto[(int) ((long) 1316581531 ^ 1316581529)]));
                // ISO-8859-1 maps each char from 0 to 255 to one byte, restoring the ciphertext
                // bytes held in the string.
                byte[] encrypted = encryptedStrings[j].getBytes(("ISO-8859-1"));
                decodedStrings[j] = decodeModifiedUtf8(((Cipher) (crypto[(int) ((long) -1991853620 ^ -1991853620)])).doFinal(encrypted));
            }

            // Later calls for the same slot return the cached string without touching the cipher.
            return (decodedStrings[j]);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Decrypts the string table: two runs of encrypted chunks, each chunk prefixed by its length.
    static {
        String[] strings;
        try {
            // Table key: the seed XORed with a constant, turned into DES key bytes the same way as
            // in decryptString.
            long key = seed ^ (0xcc3c411089e9ae77L ^ 0xcc3c62d27a2340b6L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1205716532 ^ -1205716530);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) -1146195055 ^ -1146195047)];
            keyBytes[(int) ((long) -1170277057 ^ -1170277057)] = (byte) (int) (key >>> (int) ((long) 991637410 ^ 991637402));
            int b = (int) ((long) 209521883 ^ 209521882);
            while (b < (int) ((long) -1531933312 ^ -1531933304)) {
                keyBytes[b] = (byte) (int) (key << b * (int) ((long) 1569771554 ^ 1569771562)
                        >>> (int) ((long) 138021201 ^ 138021225));
                b++;
                if (assertionsOff) throw null;
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 1275018641 ^ 1275018649)]));
            // arrs must hold every entry of both runs; count is the next free slot.
            String[] arrs = new String[(int) ((long) -1298995433 ^ -1298995428)];
            int count = (int) ((long) 1675869285 ^ 1675869285);
            String data = "";
            int dataLength = "".length();
            int chunkLength = (int) ((long) 870755091 ^ 870755075);
            int pos = (int) ((long) -2090628753 ^ 2090628752);
            outer:
            while (true) {
                pos++;
                // pos is incremented before each substring, so a chunk starts right after its
                // length char.
                String chunk = data.substring(pos, pos + chunkLength);
                int run = (int) ((long) 526191966 ^ -526191967);
                if (assertionsOff) throw null;
                do {
                    // Decrypted, decoded and interned, so equal table entries share one String.
                    String decoded = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (run) {
                        case 0:
                            arrs[count++] = decoded;
                            // If data remains, the char at the new pos is the next chunk's length;
                            // otherwise this run is over.
                            if ((pos += chunkLength) < dataLength) {
                                chunkLength = data.charAt(pos);
                                if (assertionsOff) throw null;
                                break;
                            }
                            // End of the last run: the filled array becomes the table and the loop
                            // exits.
                            strings = arrs;
                            if (assertionsOff) throw null;
                            break outer;
                        default:
                            arrs[count++] = decoded;
                            if ((pos += chunkLength) < dataLength) {
                                chunkLength = data.charAt(pos);
                                if (assertionsOff) throw null;
                                continue outer;
                            }
                            // End of the first run: data, length and position are reset for the
                            // second run, and run is set to zero below so its chunks take case 0.
                            data = "";
                            dataLength = "".length();
                            chunkLength = (int) ((long) -1540058875 ^ -1540058843);
                            pos = (int) ((long) -531419306 ^ 531419305);
                            break;
                    }
                    pos++;
                    chunk = data.substring(pos, pos + chunkLength);
                    run = (int) ((long) 1761188416 ^ 1761188416);
                } while (!assertionsOff);
                throw null;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }

        // Set only after the loop, so both tables exist before any decryptString call.
        encryptedStrings = strings;
        // The plaintext cache starts empty; its length must cover every slot decryptString
        // computes.
        decodedStrings = new String[(int) ((long) 1009589891 ^ 1009589896)];
    }

    /**
     * T is inferred as an unchecked type at each call, so any throwable, checked or not, leaves
     * unchanged without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw ((T) throwable);
    }

    /**
     * Links slot 0 once: the bootstrap handle is invoked to create a site of type (int, long) to
     * String, and the site or the LinkageError is kept. Each call then invokes the site's current
     * target, which decrypts on first use and afterwards returns its bound constant.
     */
    private static String decryptSite0(int i, long l) {
        // Concurrent first calls may both link, but keep stores only the first result and both
        // threads use it.
        LinkageCell linkageCell = LinkageCell.cells.get(0);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            // pass rethrows without wrapping, so errors from the target reach the caller as
            // thrown.
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Resolves and caches in slot 1 a static method handle of this class with the bootstrapType
     * signature; a failure is cached as a LinkageError and thrown again on every get.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(1);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(BlockSampler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // failure converts the reflective exception into the matching LinkageError so it
                // fits the cell.
                linkageCell = LinkageCell.keep(1, null, LinkageCell.failure(reflectiveOperationException));
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linkageCell.get();
    }

    /**
     * Signature (Lookup, String, MethodType) to CallSite, matching bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] clsArr = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, clsArr);
    }

    /**
     * Type every decrypt site must have; LinkageCell.site rejects a site whose target type
     * differs.
     */
    private static MethodType decryptType() {
        Class<?>[] clsArr = {int.class, long.class};
        return MethodType.methodType(String.class, clsArr);
    }

    /**
     * Same linking as decryptSite0, for slot 2; each site caches its own string, so this one keeps
     * yielding the same label after its first call.
     */
    private static String decryptSite1(int i, long l) {
        LinkageCell linkageCell = LinkageCell.cells.get(2);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 3; supplies the array-length label in fillBlocks.
     */
    private static String decryptSite2(int i, long l) {
        LinkageCell linkageCell = LinkageCell.cells.get(3);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Caches in slot 4 the handle matching bootstrapConstant's signature; bootstrap wraps it as
     * the first target of each site.
     */
    private static MethodHandle constantBootstrapHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(4);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(4, MethodHandles.lookup().findStatic(BlockSampler.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkageCell = LinkageCell.keep(4, null, LinkageCell.failure(reflectiveOperationException));
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(4, null, error);
            }
        }
        return (MethodHandle) linkageCell.get();
    }

    /**
     * Signature (Lookup, MutableCallSite, String, Object[]) to Object, matching bootstrapConstant.
     */
    private static MethodType constantBootstrapType() {
        Class<?>[] clsArr = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, clsArr);
    }

    /**
     * Slot 5; supplies the title of fillLevels' crash report.
     */
    private static String decryptSite3(int i, long l) {
        LinkageCell linkageCell = LinkageCell.cells.get(5);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 6; supplies the frame name in fillLevels.
     */
    private static String decryptSite4(int i, long l) {
        LinkageCell linkageCell = LinkageCell.cells.get(6);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 7; supplies the label for the failing index.
     */
    private static String decryptSite5(int i, long l) {
        LinkageCell linkageCell = LinkageCell.cells.get(7);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 8; supplies the label for the levels array length.
     */
    private static String decryptSite6(int i, long l) {
        LinkageCell linkageCell = LinkageCell.cells.get(8);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 9; supplies the title of allBlocksIn's crash report.
     */
    private static String decryptSite7(int i, long l) {
        LinkageCell linkageCell = LinkageCell.cells.get(9);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 10; supplies the frame name in allBlocksIn.
     */
    private static String decryptSite8(int i, long l) {
        LinkageCell linkageCell = LinkageCell.cells.get(10);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(10, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 11; supplies the label for the layer description.
     */
    private static String decryptSite9(int i, long l) {
        LinkageCell linkageCell = LinkageCell.cells.get(11);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(11, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 12; supplies the label for the radius m.
     */
    private static String decryptSite10(int i, long l) {
        LinkageCell linkageCell = LinkageCell.cells.get(12);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(12, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Slot 13, the last of the fourteen cells; supplies the label for the goodBlocks list.
     */
    private static String decryptSite11(int i, long l) {
        LinkageCell linkageCell = LinkageCell.cells.get(13);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(13, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkageCell = LinkageCell.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkageCell.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Holds the outcome of one lazy link: a value, or the error to throw again. cells has fourteen
     * slots, and each index from 0 to 13 is used by exactly one linking method of the outer class.
     */
    private static final class LinkageCell {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        LinkageCell(Object object, LinkageError error) {
            this.value = object;
            this.error = error;
        }

        static LinkageCell keep(int i, Object object, LinkageError error) {
            // compareAndSet keeps the first stored result; a losing thread's cell is discarded and
            // it returns the stored one, so all threads share one site.
            cells.compareAndSet(i, null, new LinkageCell(object, error));
            return cells.get(i);
        }

        Object get() {
            // A cached failure is thrown again on every use instead of retrying the link.
            if (error != null) {
                throw error;
            }

            return value;
        }

        /**
         * Invokes a bootstrap handle with lookup, name and type, and accepts the result only when
         * it is a CallSite whose target type equals the requested type at objectArr[2].
         */
        static Object site(MethodHandle methodHandle, Object... objectArr) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArr);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) (object)).getTarget().type().equals(objectArr[2])) {
                    throw new WrongMethodTypeException();
                }

                return object;
            } catch (Error error) {
                // Errors pass unchanged; anything else, including the ClassCastException and
                // WrongMethodTypeException thrown above, becomes a BootstrapMethodError.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters and Lookup first, invokes it, and passes
         * the result through an identity handle of the class at objectArr[2], which casts it to
         * that class.
         */
        static Object constant(MethodHandle methodHandle, Object... objectArr) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) (objectArr[2])).invoke(methodHandle.invokeWithArguments(objectArr));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError: a LinkageError cause is returned as it
         * is; otherwise the error matches the exception kind, with IncompatibleClassChangeError as
         * the default.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            LinkageError linkageError;
            if ((reflectiveOperationException.getCause() instanceof LinkageError)) {
                return (LinkageError) (reflectiveOperationException.getCause());
            }

            linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());

            if ((reflectiveOperationException instanceof IllegalAccessException)) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }

            if ((reflectiveOperationException instanceof NoSuchMethodException)) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }

            if ((reflectiveOperationException instanceof NoSuchFieldException)) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }

            // The cause is the original cause when present, otherwise the reflective exception
            // itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * The same unchecked rethrow as the outer class's rethrow, for use by the decrypt sites.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw ((T) throwable);
        }
    }
}
