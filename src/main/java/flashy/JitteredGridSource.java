/*
 * Decides which chunk coordinates start a JitteredGridPiece. The world is split into square cells
 * cellSize units wide. Each cell draws one jittered target from a Random built from its cell
 * coordinates, and only the target passes, and then only if the biome sampled there and the biomes
 * around it qualify. createEntry builds the piece from this source's world and Random. cellSize
 * and margin have defaults that the Map constructor can override under two decoded option names.
 * Those names and getName's result come from an encrypted, lazily decoded string table like
 * JitteredGridPiece's, with this class's own key and table.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class JitteredGridSource extends RegionFeatureSource
{
    /**
     * Taken from cellSize to bound the jitter draws; cellSize - margin must stay positive, or
     * Random.nextInt throws IllegalArgumentException.
     */
    private int margin;
    /**
     * Base key computed once at class load; each method XORs it with its own constant before
     * calling decodeString.
     */
    private static final long cipherKey = KeySource.of(0x6706316bcfeb731eL ^ 0x39ab8069a9fc8134L,
            0x64c525607ec25781L ^ 0xda63a0ed32eb2361L, MethodHandles.lookup().lookupClass())
            .derive(0x9ee36b182edadd51L ^ 0x9ee356efa09e8228L);
    /**
     * Cache keyed by thread id holding each thread's own cipher, key factory and IV for
     * decodeString.
     */
    private static final Map pmap = new HashMap<>((int) ((long) -804977947 ^ -804977944));
    /**
     * shouldGenerate requires every biome in the area it checks to be one of these.
     */
    public static final List defaultPieceTypes;
    /**
     * While set, the checks throughout this class throw a NullPointerException.
     */
    public static boolean debugEnabled;
    /**
     * A null slot means that table index has not been decrypted yet.
     */
    private static final String[] decodedStrings;
    /**
     * Side of one grid cell in the coordinate units passed to shouldGenerate; each cell has one
     * target.
     */
    private int cellSize = (int) ((long) -1403198191 ^ -1403198159);
    /**
     * Ciphertext entries filled by the static block and decrypted on demand by decodeString.
     */
    private static final String[] encodedStrings;
    /**
     * Mutable list returned as-is by getPieceTypes, so every caller shares it.
     */
    private static final List registry;

    // Builds the encrypted string table and the default piece lists.
    static {
        try {
            long key = cipherKey ^ (0x24020b338375dafeL ^ 0x24023976367daa4dL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1331324435 ^ -1331324433);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) -757323360 ^ -757323352)];
            // The first key byte comes from an unsigned right shift, and each later byte from a
            // shift scaled by the loop index, so each takes its own slice of the key.
            keyBytes[(int) ((long) -114236145 ^ -114236145)] = (byte) (int) (key >>> (int) ((long) 782788752 ^ 782788776));
            int n = (int) ((long) -417935413 ^ -417935414);
            while (n < (int) ((long) -447976848 ^ -447976840)) {
                keyBytes[n] = (byte) (int) (key << n * (int) ((long) 1810239849 ^ 1810239841)
                        >>> (int) ((long) -1190140870 ^ -1190140926));
                n++;
                if (JitteredGridSource.debugEnabled) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -2015853464 ^ -2015853472)]));
            String[] strings = new String[(int) ((long) 1669175267 ^ 1669175264)];
            int count = (int) ((long) 916038638 ^ 916038638);
            String data = "";
            int length = ""
                    .length();
            // Records are a length character followed by that many ciphertext characters; only the
            // first length is fixed here.
            int chunkLength = (int) ((long) 540880472 ^ 540880456);
            int offset = (int) ((long) 1718103969 ^ -1718103970);
            while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                int marker = (int) ((long) -123545139 ^ 123545138);
                if (JitteredGridSource.debugEnabled) {
                    throw null;
                }
                // ISO-8859-1 turns each char back into one ciphertext byte; interning makes equal
                // plaintexts share one instance.
                String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (JitteredGridSource.debugEnabled) {
                    throw null;
                }
                strings[count++] = decoded;
                // Ends when the next record would start at or past the end; otherwise the char at
                // offset sets the next chunk's length.
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = data.charAt(offset);
                if (JitteredGridSource.debugEnabled) {
                    throw null;
                }
            }
            encodedStrings = strings;
            decodedStrings = new String[(int) ((long) 1068515587 ^ 1068515584)];
            if (JitteredGridSource.debugEnabled) {
                throw null;
            }
            // Arrays.asList wraps the biome array without copying it and gives a fixed-size list.
            Biome[] biomes = new Biome[(int) ((long) -475355914 ^ -475355917)];
            biomes[(int) ((long) 1635398841 ^ 1635398841)] = Biome.defaultBiome;
            biomes[(int) ((long) -1791233585 ^ -1791233586)] = Biome.hellTundra;
            biomes[(int) ((long) 1328630646 ^ 1328630644)] = Biome.plainsHills;
            biomes[(int) ((long) 1899806101 ^ 1899806102)] = Biome.woodedPlateau;
            biomes[(int) ((long) -886914298 ^ -886914302)] = Biome.tundraPlateau;
            defaultPieceTypes = Arrays.asList(biomes);
            // The registry begins with a single BiomeEntry for Entity4, built from three fixed
            // ints.
            registry = Lists.newArrayList();
            registry.add(new BiomeEntry(Entity4.class, (int) ((long) 509967648 ^ 509967649), (int) ((long) -1918574346 ^ -1918574348),
                    (int) ((long) -127395635 ^ -127395639)));
        } catch (Throwable thrown) {
            // Rethrows the failure unwrapped; the JVM reports it as a class initialization error.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns registry itself, not defaultPieceTypes and not a copy.
     */
    public List getPieceTypes() {
        return registry;
    }

    /**
     * Returns its argument unchanged.
     */
    private static FlashyException rethrown(FlashyException exception) {
        return exception;
    }

    @Override
    protected Container2 createEntry(final int n, final int n2) {
        // n and n2 become the coordinates that the new piece seeds its layout from.
        return new JitteredGridPiece(this.world, this.random, n, n2);
    }

    @Override
    public String getName() {
        // The name is one decoded table entry; its key mixes this call's constant with cipherKey.
        return decodeString((int) ((long) -2098572451 ^ -2098570891),
                0xc32bea8645200a19L ^ 0xf75fc3d75642f356L ^ (cipherKey ^ (0x8ed4bbd0dba935a9L ^ 0x8ed4a44accb64ad5L)));
    }

    /**
     * Starts from the defaults set by the no-arg constructor, then overrides cellSize or margin
     * for an entry whose key equals the matching decoded option name; any other key is ignored.
     * Keys and values must be Strings, or the casts throw ClassCastException.
     */
    public JitteredGridSource(final Map map) {
        this();
        long cipherKey = JitteredGridSource.cipherKey ^ (0x5159ca85e04f46a5L ^ 0x515985ca0a85a728L);
        Iterator iterator = map.entrySet().iterator();
        if (debugEnabled) {
            throw null;
        }
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // The option names are decoded on every iteration; decodeString's cache decrypts each
            // one only the first time.
            if (((String) entry.getKey()).equals(decodeString((int) ((long) 339776353 ^ 339794938),
                    0xdd6eed465982d377L ^ 0x8034e074d515f678L ^ cipherKey))) {
                // The value is passed to FastMath.parseIntClamped along with the current field
                // value and a constant.
                this.cellSize = FastMath.parseIntClamped((String) entry.getValue(), this.cellSize, (int) ((long) 125637801 ^ 125637800));
                if (debugEnabled) {
                    throw null;
                }
            }
            else if (((String) entry.getKey()).equals(decodeString((int) ((long) 348494048 ^ 348490079),
                    0xe253475d341d788aL ^ 0x9ad1ce028b4b84a0L ^ cipherKey))) {
                this.margin = FastMath.parseIntClamped((String) entry.getValue(), this.margin, (int) ((long) 1455580752 ^ 1455580753));
                if (debugEnabled) {
                    throw null;
                }
            }
        }
    }

    @Override
    protected boolean shouldGenerate(int n, int n2) {
        long cipherKey = JitteredGridSource.cipherKey ^ (0x40c1b9f50d15ec73L ^ 0x40c1f1d0be9dead1L);
        // With Flags disabled, the random draws still happen, but the result is only whether
        // chunkX is odd.
        final boolean enabled = Flags.isEnabled();
        final int chunkX = n;
        final int chunkZ = n2;
        final int cellX;
        if (enabled) {
            // Java's integer division rounds toward zero, so a negative coordinate is shifted down
            // before dividing. For example, with cellSize 32, coordinate -1 would otherwise give 0
            // and share cell 0 with coordinate 0.
            if (n < 0) {
                if (debugEnabled) {
                    throw null;
                }
                n -= this.cellSize - (int) ((long) -1297272629 ^ -1297272630);
            }
            if (n2 < 0) {
                if (debugEnabled) {
                    throw null;
                }
                n2 -= this.cellSize - (int) ((long) 1602907137 ^ 1602907136);
            }
            cellX = n / this.cellSize;
        }
        else {
            cellX = n;
        }
        final int cellZ = n2 / this.cellSize;
        // Built only from the cell coordinates and a constant, so every coordinate in one cell
        // asks for it with identical arguments.
        final Random cellRandom = this.world.createRandom(cellX, cellZ, (int) ((long) -297176167 ^ -287896344));
        final int originX = cellX * this.cellSize;
        final int originZ = cellZ * this.cellSize;
        // Each axis adds to the cell origin the sum of two draws in [0, cellSize - margin) divided
        // by a constant, so offsets near the middle of that range are likelier than ones at its
        // ends. For example, cellSize 32, margin 8 and cellX 2 give originX 64 with each draw in
        // 0..23.
        final int targetX = originX + (cellRandom.nextInt(this.cellSize - this.margin) + cellRandom.nextInt(this.cellSize - this.margin)) / (int) ((long) 1582235975 ^ 1582235973);
        final int targetZ = originZ + (cellRandom.nextInt(this.cellSize - this.margin) + cellRandom.nextInt(this.cellSize - this.margin)) / (int) ((long) 877846472 ^ 877846474);
        if (!enabled) {
            return (chunkX & 1) != 0;
        }
        // Only the coordinates equal to the cell's target continue; every other one in the cell is
        // rejected.
        if (chunkX != targetX) {
            return false;
        }
        if (debugEnabled) {
            throw null;
        }
        if (!enabled) {
            return (chunkZ & 1) != 0;
        }
        if (debugEnabled) {
            throw null;
        }
        if (chunkZ != targetZ) {
            return false;
        }
        if (debugEnabled) {
            throw null;
        }
        BlockSampler ch = this.world.getBlockSampler();
        if (enabled) {
            if (debugEnabled) {
                throw null;
            }
            // The sample point scales the coordinates by a constant and adds an offset at a fixed
            // height; any value other than Biome.hellTundra there rejects the chunk.
            if (ch.blockFor(new Vector32(chunkX * (int) ((long) -1247704392 ^ -1247704408)
                    + (int) ((long) 358243832 ^ 358243824), (int) ((long) 1092717826 ^ 1092717890),
                    chunkZ * (int) ((long) -1846842300 ^ -1846842284)
                    + (int) ((long) -1661463093 ^ -1661463101)), null) != Biome.hellTundra) {
                if (debugEnabled) {
                    throw null;
                }
                return false;
            }
            ch = this.world.getBlockSampler();
        }
        // Last, allBlocksIn must find only defaultPieceTypes biomes in the area of the given size
        // around that point.
        final boolean b = ch.allBlocksIn(chunkX * (int) ((long) 1372744491 ^ 1372744507) + (int) ((long) 878573956 ^ 878573964),
                chunkZ * (int) ((long) 1672318148 ^ 1672318164) + (int) ((long) -434542754 ^ -434542762),
                (int) ((long) -1709266070 ^ -1709266057), JitteredGridSource.defaultPieceTypes);
        if (!enabled) {
            return b;
        }
        if (!b) {
            return false;
        }
        if (debugEnabled) {
            throw null;
        }
        return true;
    }

    /**
     * Runs on a site's first call: it decodes the string from the Integer and Long arguments, then
     * rebinds the site to a constant handle that drops both, so later calls skip decryption.
     */
    private static Object bindConstant(final MethodHandles.Lookup lookup, final MutableCallSite callSite, final String s, final Object[] array) {
        final String b = decodeString(((Integer) array[(int) ((long) 447622325 ^ 447622325)]).intValue(),
                ((Long) array[(int) ((long) -1523307714 ^ -1523307713)]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, b);
        final Class[] types = new Class[(int) ((long) 721965497 ^ 721965499)];
        types[(int) ((long) 1561604354 ^ 1561604354)] = int.class;
        types[(int) ((long) 1461611453 ^ 1461611452)] = long.class;
        callSite.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 1287855273 ^ 1287855273), types));
        return b;
    }

    /**
     * Bootstrap for invokedynamic sites; the first target prepends the lookup, the site and the
     * name, collects the call's arguments into an Object[], and is adapted to the site's type.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite callSite = new MutableCallSite(methodType);
        try {
            final MethodHandle handle = bindConstantHandle().asCollector(Object[].class, methodType.parameterCount());
            final Object[] array = new Object[(int) ((long) 1929016858 ^ 1929016857)];
            array[(int) ((long) 342350202 ^ 342350202)] = lookup;
            array[(int) ((long) 2111838921 ^ 2111838920)] = callSite;
            array[(int) ((long) -1930548180 ^ -1930548178)] = s;
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) -1308994234 ^ -1308994234), array), methodType));
        }
        catch (Exception cause) {
            // The message names the site and its type so that the failing site can be found.
            throw new RuntimeException(new StringBuilder().append("flashy/Et").append(" : ").append(s).append(" : ").append(methodType.toString()).toString(), cause);
        }
        if (debugEnabled) {
            throw null;
        }
        return callSite;
    }

    /**
     * Finds a static method with bindConstant's parameter types and maps lookup failures to
     * linkage errors, keeping the cause.
     */
    private static MethodHandle bindConstantHandle() {
        try {
            return MethodHandles.lookup().findStatic(JitteredGridSource.class, "",
                    MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class));
        }
        catch (IllegalAccessException error) {
            throw (IllegalAccessError) new IllegalAccessError(error.getMessage()).initCause(error);
        }
        catch (NoSuchMethodException error) {
            throw (NoSuchMethodError) new NoSuchMethodError(error.getMessage()).initCause(error);
        }
    }

    // Turns the modified UTF-8 bytes of a decrypted entry back into text.
    private static String decodeBytes(final byte[] array) {
        int n = (int) ((long) 1049328784 ^ 1049328784);
        int length;
        // Output never exceeds the input length; n counts the chars actually written.
        final char[] value = new char[length = array.length];
        int n2 = (int) ((long) -1173474336 ^ -1173474336);
        while (n2 < length) {
            int lead;
            // A masked lead byte below the first threshold is a single-byte char.
            if ((lead = (int) ((long) 1768135588 ^ 1768135515) & array[n2]) < (int) ((long) 1763854835 ^ 1763854643)) {
                value[n++] = (char) lead;
                if (debugEnabled) {
                    throw null;
                }
            }
            else if (lead < (int) ((long) 945602717 ^ 945602685)) {
                // Below the second threshold it joins the low bits of the next byte as a two-byte
                // char.
                char c = (char) ((char) (lead & (int) ((long) 2016291948 ^ 2016291955))
                        << (int) ((long) -904188368 ^ -904188362));
                n2++;
                char c1 = (char) (c | (char) (array[n2] & (int) ((long) -729009584 ^ -729009553)));
                value[n++] = c1;
                if (debugEnabled) {
                    throw null;
                }
            }
            else if (n2 < length - (int) ((long) -949821066 ^ -949821068)) {
                // Otherwise three bytes form one char, but only if two more remain; a lead byte
                // with too few bytes after it adds no char.
                char c = (char) ((char) (lead & (int) ((long) 1329925910 ^ 1329925913))
                        << (int) ((long) 859006802 ^ 859006814));
                n2++;
                char c1 = (char) (c | (char) (array[n2] & (int) ((long) -1702908413 ^ -1702908356))
                        << (int) ((long) -2047269831 ^ -2047269825));
                n2++;
                char c2 = (char) (c1 | (char) (array[n2] & (int) ((long) -475986 ^ -476015)));
                value[n++] = c2;
            }
            n2++;
            if (debugEnabled) {
                throw null;
            }
        }
        return new String(value, (int) ((long) 885082225 ^ 885082225), n);
    }

    public JitteredGridSource() {
        // Only margin gets its default here; cellSize takes its default from the field
        // initializer.
        this.margin = (int) ((long) 1227504052 ^ 1227504049);
    }

    // Decrypts and caches one entry of the string table.
    private static String decodeString(final int n, final long n2) {
        try {
            // The index mixes n, the masked low bits of n2 and a constant; n2 also gives the DES
            // key.
            final int index = n ^ (int) (n2 & (0xf6dfcafc30343ac3L ^ 0xf6dfcafc3034453cL)) ^ (int) ((long) 703539529 ^ 703536299);
            if (JitteredGridSource.decodedStrings[index] == null) {
                Object[] o;
                try {
                    // Each thread lazily gets its own cipher, key factory and IV in pmap.
                    final Long threadId = Thread.currentThread().getId();
                    o = (Object[]) JitteredGridSource.pmap.get(threadId);
                    if (o == null) {
                        o = new Object[(int) ((long) -315158596 ^ -315158593)];
                        o[(int) ((long) 518145918 ^ 518145918)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        o[(int) ((long) -1001097608 ^ -1001097607)] = SecretKeyFactory.getInstance("DES");
                        o[(int) ((long) -460107296 ^ -460107294)] = new IvParameterSpec(new byte[(int) ((long) 239911133
                                ^ 239911125)]);
                        JitteredGridSource.pmap.put(threadId, o);
                        if (debugEnabled) {
                            throw null;
                        }
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("flashy/Et", ex);
                }
                // Key bytes are cut from n2 slice by slice, as in the static block.
                final byte[] array = new byte[(int) ((long) 1331356188 ^ 1331356180)];
                array[(int) ((long) -2078217152 ^ -2078217152)] = (byte) (int) (n2
                        >>> (int) ((long) -135295236 ^ -135295292));
                int i = (int) ((long) -1685573234 ^ -1685573233);
                while (i < (int) ((long) -41018071 ^ -41018079)) {
                    array[i] = (byte) (int) (n2 << i * (int) ((long) -1526242779 ^ -1526242771)
                            >>> (int) ((long) 1228056196 ^ 1228056252));
                    i++;
                    if (debugEnabled) {
                        throw null;
                    }
                }
                // DESKeySpec takes the first eight bytes as the key.
                final DESKeySpec dkspec = new DESKeySpec(array);
                final SecretKey key = ((SecretKeyFactory) o[(int) ((long) -331129689 ^ -331129690)]).generateSecret(dkspec);
                ((Cipher) o[(int) ((long) -1448997076 ^ -1448997076)])
                        .init((int) ((long) 1621204488 ^ 1621204490), key,
                        (IvParameterSpec) o[(int) ((long) 187856804 ^ 187856806)]);
                final byte[] bytes = JitteredGridSource.encodedStrings[index].getBytes("ISO-8859-1");
                // The decrypted text is cached, so later calls for this index return it without
                // decrypting again.
                JitteredGridSource.decodedStrings[index] = decodeBytes(((Cipher) o[(int) ((long) -498872076 ^ -498872076)]).doFinal(bytes));
            }
            return JitteredGridSource.decodedStrings[index];
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape without a throws clause; the return
     * type only allows throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
