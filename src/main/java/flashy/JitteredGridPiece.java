/*
 * Holds the layout generated for one grid cell. It builds that layout from a world seed and two
 * coordinates, and it remembers which TextCipher positions it has already handled. The
 * four-argument constructor lays the layout out at once through reseed. The no-arg constructor
 * leaves the layout empty and unflagged, so the first updateChildren call rebuilds it. markHandled
 * adds positions to the pieces set, canHandle refuses any position already in that set, and onSave
 * and onLoad persist the set as a list of two-int compound tags. Tag keys come from an encrypted
 * string table: the static block fills it, and decodeString decrypts each entry on first use and
 * caches it.
 */
package flashy;

import com.google.common.collect.Sets;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class JitteredGridPiece extends Container2
{
    /**
     * Ciphertext entries, one per table index, filled by the static block; decodeString decrypts
     * entry i into decodedStrings[i].
     */
    private static final String[] encodedStrings;
    /**
     * Cache keyed by thread id; each thread gets its own DES cipher, key factory and IV, because a
     * Cipher keeps state between init and doFinal.
     */
    private static final Map pmap;
    /**
     * While set, the checks scattered through this class throw a NullPointerException through
     * throw null.
     */
    public static boolean debugEnabled;
    /**
     * Positions this piece has already handled: markHandled and onLoad add to it, and canHandle
     * and onSave read it.
     */
    private Set pieces;
    /**
     * Lazy cache parallel to encodedStrings; a null slot means that index has not been decrypted
     * yet.
     */
    private static final String[] decodedStrings;
    /**
     * Set by reseed; while it is false, updateChildren discards the children and rebuilds the
     * layout.
     */
    private boolean initialized;
    /**
     * Base key computed once at class load; each method XORs it with its own constant to form the
     * long that decodeString turns into a DES key.
     */
    private static final long cipherKey = KeySource.of(0x5efa660c4449252dL ^ 0x1987b29442a18c16L,
            0xcd003d8bd1799b60L ^ 0x775d6c0ef55741a2L, MethodHandles.lookup().lookupClass())
            .derive(0x46088c19deb57e3eL ^ 0x4608d60df8a1ddcbL);

    // Builds the encrypted string table.
    static {
        try {
            // The thread cache must exist before any decodeString call can run.
            pmap = new HashMap<>((int) ((long) -521272079 ^ -521272068));
            long key = cipherKey ^ (0x923c12dc6cd5b5dL ^ 0x923d8f0bef95780L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 1565463227 ^ 1565463225);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) 1475368502 ^ 1475368510)];
            // DES key bytes are cut from the 64-bit key: the first comes from an unsigned right
            // shift, and each later one from a left shift scaled by the loop index followed by an
            // unsigned right shift, so byte n takes its own slice.
            keyBytes[(int) ((long) -843213900 ^ -843213900)] = (byte) (int) (key >>> (int) ((long) -1826838289 ^ -1826838313));
            int n = (int) ((long) -150973841 ^ -150973842);
            while (n < (int) ((long) 568714594 ^ 568714602)) {
                keyBytes[n] = (byte) (int) (key << n * (int) ((long) -2130120924 ^ -2130120916)
                        >>> (int) ((long) 1408264800 ^ 1408264792));
                n++;
                if (JitteredGridPiece.debugEnabled) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 1583315678 ^ 1583315670)]));
            String[] strings = new String[(int) ((long) 268811501 ^ 268811503)];
            int count = (int) ((long) -441108527 ^ -441108527);
            String data = "";
            int length = ""
                    .length();
            // The table is read as records, each a length character followed by that many
            // ciphertext characters; the first length is fixed here instead of being read.
            int chunkLength = (int) ((long) 1761011837 ^ 1761011805);
            int offset = (int) ((long) -934407281 ^ 934407280);
            while (true) {
                // Steps past the length character before the chunk is cut.
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                int marker = (int) ((long) -849164031 ^ 849164030);
                if (JitteredGridPiece.debugEnabled) {
                    throw null;
                }
                // ISO-8859-1 maps each char back to exactly one byte, so the chunk round-trips to
                // raw ciphertext; interning makes equal plaintexts share one instance.
                String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (JitteredGridPiece.debugEnabled) {
                    throw null;
                }
                strings[count++] = decoded;
                // Stops once the next record would start at or past the end; otherwise the char at
                // offset gives the next chunk's length.
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = data.charAt(offset);
                if (JitteredGridPiece.debugEnabled) {
                    throw null;
                }
            }
            encodedStrings = strings;
            decodedStrings = new String[(int) ((long) -925935796 ^ -925935794)];
            if (JitteredGridPiece.debugEnabled) {
                throw null;
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable without wrapping it; the JVM then reports the class
            // as failing to initialize.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The layout is built here at once, so initialized is already set before the first
     * updateChildren call.
     */
    public JitteredGridPiece(final World world, final Random random, final int n, final int n2) {
        super(n, n2);
        this.pieces = Sets.newHashSet();
        this.reseed(world, random, n, n2);
    }

    /**
     * Bootstrap for invokedynamic sites. The first target prepends the lookup, the site and the
     * name, collects the call's own arguments into an Object[], and passes everything to the
     * handle from bindConstantHandle; explicitCastArguments fits that to the site's type. That
     * first call replaces the target, so this routing runs at most once per site.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite callSite = new MutableCallSite(methodType);
        try {
            final MethodHandle handle = bindConstantHandle().asCollector(Object[].class, methodType.parameterCount());
            final Object[] array = new Object[(int) ((long) -2068161111 ^ -2068161110)];
            array[(int) ((long) 258210455 ^ 258210455)] = lookup;
            array[(int) ((long) 1750046865 ^ 1750046864)] = callSite;
            array[(int) ((long) -176585833 ^ -176585835)] = s;
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) -967311301 ^ -967311301), array), methodType));
        }
        catch (Exception cause) {
            // The message carries the site's name and type so that a failing site can be
            // identified.
            throw new RuntimeException(new StringBuilder().append("flashy/Et$a").append(" : ").append(s).append(" : ").append(methodType.toString()).toString(), cause);
        }
        if (debugEnabled) {
            throw null;
        }
        return callSite;
    }

    @Override
    public void onSave(final CompoundTag compoundTag) {
        long cipherKey = JitteredGridPiece.cipherKey ^ (0x447d807ff1bf36aeL ^ 0x447dde97d74d8213L);
        final boolean enabled = Flags.isEnabled();
        super.onSave(compoundTag);
        final ListTag k = new ListTag();
        final Iterator iterator = this.pieces.iterator();
        // When Flags is enabled, checkNext makes the loop alternate between a hasNext test and the
        // handling of one element; once the iterator is empty, the list is stored under the
        // decoded key and the method returns.
        boolean checkNext = enabled;
        while (true) {
            Object item;
            if (checkNext) {
                if (iterator.hasNext()) {
                    checkNext = false;
                    continue;
                }
                item = compoundTag;
                if (enabled) {
                    compoundTag.put(decodeString((int) ((long) 589826331 ^ 589824641),
                            0xe250316509485d8eL ^ 0xb06a2dc77e783150L ^ cipherKey), k);
                    return;
                }
            }
            else {
                item = iterator.next();
                if (debugEnabled) {
                    throw null;
                }
            }
            // Each handled position becomes one compound holding originX and then originZ; onLoad
            // reads the two ints back in this same order.
            final TextCipher bh = (TextCipher) item;
            final CompoundTag e = new CompoundTag();
            e.putInt("", bh.originX);
            e.putInt("", bh.originZ);
            k.add(e);
            checkNext = true;
        }
    }

    /**
     * Nothing is laid out here and initialized stays false, so the first updateChildren call
     * builds the layout.
     */
    public JitteredGridPiece() {
        this.pieces = Sets.newHashSet();
    }

    // Turns the modified UTF-8 bytes of a decrypted entry back into text.
    private static String decodeBytes(final byte[] array) {
        int n = (int) ((long) 732985343 ^ 732985343);
        int length;
        // The output is never longer than the input, so the buffer gets array.length chars and n
        // counts how many are written.
        final char[] value = new char[length = array.length];
        int n2 = (int) ((long) -471757758 ^ -471757758);
        while (n2 < length) {
            int lead;
            // The lead byte is masked to an unsigned value; below the first threshold it stands
            // alone as one char.
            if ((lead = (int) ((long) -1512126214 ^ -1512126459) & array[n2]) < (int) ((long) -544619884 ^ -544619948)) {
                value[n++] = (char) lead;
                if (debugEnabled) {
                    throw null;
                }
            }
            else if (lead < (int) ((long) 1980032830 ^ 1980032990)) {
                // Below the second threshold it opens a two-byte sequence: its low bits shift up
                // and the next byte's low bits fill in beneath them.
                char c = (char) ((char) (lead & (int) ((long) 1058430635 ^ 1058430644))
                        << (int) ((long) -895088946 ^ -895088952));
                n2++;
                char c1 = (char) (c | (char) (array[n2] & (int) ((long) -1083939107 ^ -1083939102)));
                value[n++] = c1;
                if (debugEnabled) {
                    throw null;
                }
            }
            else if (n2 < length - (int) ((long) 2074823667 ^ 2074823665)) {
                // Otherwise it opens a three-byte sequence, taken only when two more bytes remain;
                // a lead byte too close to the end adds no char.
                char c = (char) ((char) (lead & (int) ((long) 2138767825 ^ 2138767838))
                        << (int) ((long) -826039807 ^ -826039795));
                n2++;
                char c1 = (char) (c
                        | (char) (array[n2] & (int) ((long) 24715605 ^ 24715626)) << (int) ((long) 128570910 ^ 128570904));
                n2++;
                char c2 = (char) (c1 | (char) (array[n2] & (int) ((long) 2094246746 ^ 2094246757)));
                value[n++] = c2;
            }
            n2++;
            if (debugEnabled) {
                throw null;
            }
        }
        // Keeps only the n chars written and drops the unused tail of the buffer.
        return new String(value, (int) ((long) -173863316 ^ -173863316), n);
    }

    @Override
    public boolean canHandle(final TextCipher bh) {
        long cipherKey = JitteredGridPiece.cipherKey ^ (0x6b7e153ac7bea17aL ^ 0x6b7e7ec7a95e6a98L);
        // A position already recorded is refused outright, even after a save and reload; any other
        // position is left to the parent to decide.
        if (this.pieces.contains(bh)) {
            if (debugEnabled) {
                throw null;
            }
            return false;
        }
        return super.canHandle(bh);
    }

    /**
     * Runs on the first call through a site. array holds that call's arguments, an Integer and a
     * Long, which go to decodeString. The site is then retargeted to a constant handle for the
     * result, and dropArguments discards the int and long, so later calls skip decryption.
     */
    private static Object bindConstant(final MethodHandles.Lookup lookup, final MutableCallSite callSite, final String s, final Object[] array) {
        final String b = decodeString(((Integer) array[(int) ((long) -401432105 ^ -401432105)]).intValue(),
                ((Long) array[(int) ((long) 1515618477 ^ 1515618476)]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, b);
        final Class[] types = new Class[(int) ((long) -1466115637 ^ -1466115639)];
        types[(int) ((long) 1989459393 ^ 1989459393)] = int.class;
        types[(int) ((long) -1595088429 ^ -1595088430)] = long.class;
        callSite.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -356576899 ^ -356576899), types));
        return b;
    }

    @Override
    public void onLoad(final CompoundTag compoundTag) {
        long cipherKey = JitteredGridPiece.cipherKey ^ (0xf1ea1d2fbc639c53L ^ 0xf1ea49dc929916bcL);
        final boolean enabled = Flags.isEnabled();
        // The parent state loads first, in the same order onSave writes it.
        super.onLoad(compoundTag);
        String key = decodeString((int) ((long) -1946167021 ^ -1946159466), 0x5d2a7d2c030cbaa8L ^ 0x618902d220a64c3aL ^ cipherKey);
        int type = (int) ((long) -1924172436 ^ -1924172443);
        // With Flags enabled, a tag with no entry of the expected type under the decoded key
        // leaves pieces untouched; otherwise a second key and the element type are decoded for
        // getList.
        if (enabled) {
            if (!compoundTag.contains(key, type)) {
                return;
            }
            if (debugEnabled) {
                throw null;
            }
            key = decodeString((int) ((long) 685300643 ^ 685297721), 0xd36251b503f4b6d6L ^ 0x8158470c7ccce45aL ^ cipherKey);
            type = (int) ((long) 2102719185 ^ 2102719195);
            if (debugEnabled) {
                throw null;
            }
        }
        final ListTag list = compoundTag.getList(key, type);
        int index = (int) ((long) 1775396185 ^ 1775396185);
        // The loop alternates a bounds check with reading one element; entries are added to the
        // existing set, so a duplicate has no effect.
        boolean checkBounds = enabled;
        while (true) {
            if (checkBounds) {
                if (index >= list.size()) {
                    break;
                }
                checkBounds = false;
            }
            else {
                final CompoundTag compoundTag2 = list.getCompound(index);
                this.pieces.add(new TextCipher(compoundTag2.getInt(""), compoundTag2.getInt("")));
                index++;
                checkBounds = true;
            }
        }
    }

    @Override
    public void markHandled(final TextCipher bh) {
        // The parent's bookkeeping runs first, then the position is recorded for canHandle and
        // onSave.
        super.markHandled(bh);
        this.pieces.add(bh);
    }

    private void reseed(final World world, final Random random, final int n, final int n2) {
        // setSeed resets the Random, so its earlier state has no effect. Two longs are drawn from
        // the world seed, and the Random is reseeded with n times the first draw, XOR n2 times the
        // second, XOR the world seed. For example, n = 0 and n2 = 0 give the world seed back
        // unchanged.
        random.setSeed(world.getSeed());
        random.setSeed(n * random.nextLong() ^ n2 * random.nextLong() ^ world.getSeed());
        // The root child is placed at coordinates scaled and offset from n and n2, facing a
        // direction drawn from the reseeded Random, so it is fixed by the seed as well.
        this.children.add(new MazeLayoutPiece(random, n * (int) ((long) -1629317770 ^ -1629317786) + (int) ((long) 969923162 ^ 969923154) - (int) ((long) 3654242 ^ 3654271), n2 * (int) ((long) 1668852407 ^ 1668852391) + (int) ((long) 428303527 ^ 428303535) - (int) ((long) -683942132 ^ -683942127), Direction2.Plane.ALL.pick(random)));
        this.initLayout();
        this.initialized = ((int) ((long) 1548048294 ^ 1548048295) != 0);
    }

    /**
     * Returns its argument unchanged.
     */
    private static FlashyException rethrown(final FlashyException exception) {
        return exception;
    }

    @Override
    public void updateChildren(final World world, final Random random, final BoundingBox eo) {
        long cipherKey = JitteredGridPiece.cipherKey ^ (0xbabf769ee81ff1b7L ^ 0xbabf10c73d18f8baL);
        // A piece built by the no-arg constructor has no layout yet. Clearing first stops children
        // from being duplicated, and reseed then takes getWidth and getHeight in the slots that
        // the main constructor fills with n and n2.
        if (!this.initialized) {
            this.children.clear();
            this.reseed(world, random, this.getWidth(), this.getHeight());
            if (debugEnabled) {
                throw null;
            }
        }
        super.updateChildren(world, random, eo);
    }

    // Decrypts and caches one entry of the string table.
    private static String decodeString(final int n, final long n2) {
        try {
            // The table index mixes n, the masked low bits of n2 and a constant; n2 also supplies
            // the DES key below.
            final int index = n ^ (int) (n2 & (0x65c756ecb42bd019L ^ 0x65c756ecb42bafe6L))
                    ^ (int) ((long) -298546211 ^ -298544003);
            if (JitteredGridPiece.decodedStrings[index] == null) {
                Object[] o;
                try {
                    // Each thread lazily creates its own cipher, key factory and IV in pmap and
                    // reuses them on later calls.
                    final Long threadId = Thread.currentThread().getId();
                    o = (Object[]) JitteredGridPiece.pmap.get(threadId);
                    if (o == null) {
                        o = new Object[(int) ((long) 1066826767 ^ 1066826764)];
                        o[(int) ((long) -755457845 ^ -755457845)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        o[(int) ((long) -1009143330 ^ -1009143329)] = SecretKeyFactory.getInstance("DES");
                        o[(int) ((long) -407540204 ^ -407540202)] = new IvParameterSpec(new byte[(int) ((long) 2081911281
                                ^ 2081911289)]);
                        JitteredGridPiece.pmap.put(threadId, o);
                        if (debugEnabled) {
                            throw null;
                        }
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("flashy/Et$a", ex);
                }
                // Key bytes are cut from n2 in the same way the static block cuts them from its
                // key.
                final byte[] array = new byte[(int) ((long) 180099703 ^ 180099711)];
                array[(int) ((long) -1263302163 ^ -1263302163)] = (byte) (int) (n2
                        >>> (int) ((long) -692717549 ^ -692717525));
                int i = (int) ((long) -216372524 ^ -216372523);
                while (i < (int) ((long) 58660100 ^ 58660108)) {
                    array[i] = (byte) (int) (n2 << i * (int) ((long) 1921835314 ^ 1921835322)
                            >>> (int) ((long) 408066944 ^ 408067000));
                    i++;
                    if (debugEnabled) {
                        throw null;
                    }
                }
                // DESKeySpec uses the first eight bytes of the array as the DES key.
                final DESKeySpec dkspec = new DESKeySpec(array);
                final SecretKey key = ((SecretKeyFactory) o[(int) ((long) 22298226 ^ 22298227)]).generateSecret(dkspec);
                ((Cipher) o[(int) ((long) -1639599329 ^ -1639599329)])
                        .init((int) ((long) -2111915205 ^ -2111915207), key,
                        (IvParameterSpec) o[(int) ((long) -1828081544 ^ -1828081542)]);
                // ISO-8859-1 turns each stored char back into one ciphertext byte.
                final byte[] bytes = JitteredGridPiece.encodedStrings[index].getBytes("ISO-8859-1");
                JitteredGridPiece.decodedStrings[index] = decodeBytes(((Cipher) o[(int) ((long) 1702379969 ^ 1702379969)]).doFinal(bytes));
            }
            return JitteredGridPiece.decodedStrings[index];
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to the inferred unchecked type T lets any Throwable, checked or not, leave a method
     * that has no throws clause. The RuntimeException return type is never produced; it only lets
     * callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Looks up a static method of this class with bindConstant's parameter types, and turns lookup
     * failures into the matching linkage errors while keeping the cause.
     */
    private static MethodHandle bindConstantHandle() {
        try {
            return MethodHandles.lookup().findStatic(JitteredGridPiece.class, "",
                    MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class));
        }
        catch (IllegalAccessException error) {
            throw (IllegalAccessError) new IllegalAccessError(error.getMessage()).initCause(error);
        }
        catch (NoSuchMethodException error) {
            throw (NoSuchMethodError) new NoSuchMethodError(error.getMessage()).initCause(error);
        }
    }
}
