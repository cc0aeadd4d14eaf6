/*
 * Maps a creature's resource location to a replacement, chosen either through configured routes or
 * from a fixed list of backends, and checks that configuration before use. One constructor reads
 * numbered route entries from Properties through SpecParser into PrefixHashTable routes; the other
 * takes the backend array directly. resolve tries the routes in order and otherwise picks a
 * backend from the creature's randomId, while validate checks routes and backend resources and
 * logs the first failure. Message texts and property-name prefixes come from an encrypted string
 * table, decrypted on first use through method-handle call sites cached in CallSiteLinkage, with
 * keys derived from the static seed.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RequestRouter {
    /**
     * Set to SpecParser.parentOf of the path given to either constructor.
     */
    public String secondary;
    /**
     * Set to SpecParser.baseName of the path given to either constructor.
     */
    public String primary;
    /**
     * Memo of decrypted strings, filled lazily by decodeString; an entry stays null until its
     * first lookup and uses the same index as table.
     */
    private static final String[] decoded;
    /**
     * Computed once at class load through CachedNode; every method XORs it with its own constant
     * to form a local key, and the decryption keys are derived from those, so changing it changes
     * every derived key.
     */
    private static final long seed = flashy.CachedNode.combine(0xfb4ddbb16088c0c7L ^ 0xba011d032aa5b5f1L,
            0x5a1ff6e6f1bae954L ^ 0xe7b801c736c97d13L, MethodHandles.lookup().lookupClass())
            .findNext(0xad7331f2d7e3a316L ^ 0xad73fcaa89dee59cL);
    /**
     * The guards throughout the class throw only when this flag is true; no shown code assigns it,
     * so it keeps Java's default false.
     */
    private static boolean assertionsOff;
    /**
     * Encrypted entries, one char per ciphertext byte, so getBytes("ISO-8859-1") in decodeString
     * gets the original bytes back.
     */
    private static final String[] table;
    /**
     * Fixed candidates used when no route applies; resolve indexes into them by randomId, and
     * validate requires each to exist as a resource.
     */
    public ResourceLocation[] backends;
    /**
     * Built by loadRoutes and consulted in array order; the first route that accepts a creature
     * decides the result.
     */
    public PrefixHashTable[] routes;
    /**
     * Maps a thread id to that thread's own Cipher, SecretKeyFactory and IvParameterSpec, so a
     * Cipher's init/doFinal state is never shared across threads.
     */
    private static final Map cipherCache = new HashMap<>((int) ((long) -243876649 ^ -243876646));

    // Decrypts the packed string table with a DES key derived from the seed.
    static {
        try {
            // The eight bytes of this long become the DES key, laid out by the loop below.
            long key = seed ^ (0xc7e54261d36c568fL ^ 0xc7e55fdf703b7420L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Evaluates to 2, which is Cipher.DECRYPT_MODE.
            int mode = (int) ((long) -1861068339 ^ -1861068337);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) 1215591681 ^ 1215591689)];
            // Byte 0 is the top byte of the key, taken by an unsigned shift of 56 bits.
            keyBytes[(int) ((long) 927870968 ^ 927870968)] = (byte) (int) (key >>> (int) ((long) 122013479 ^ 122013471));
            int index = (int) ((long) 900727956 ^ 900727957);
            // Each later byte shifts the key left by 8 times its index and then right by 56, so
            // index 1 takes bits 55 to 48 and index 7 takes the lowest byte: most significant byte
            // first.
            while (index < (int) ((long) -1861215741 ^ -1861215733)) {
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) -852261270 ^ -852261278)
                        >>> (int) ((long) -1993860130 ^ -1993860122));
                index++;
                if (assertionsOff) {
                    throw null;
                }
            }
            // The IV is a newly allocated byte array the length of a DES block, built the same way
            // as in decodeString, so both paths decrypt an entry identically.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -373757 ^ -373749)]));
            String[] strings = new String[(int) ((long) -1378973079 ^ -1378973081)];
            int count = (int) ((long) 91224413 ^ 91224413);
            // Layout is a chunk of ciphertext followed by one char that gives the length of the
            // next chunk; chunkLength holds the length of the first chunk.
            String packed = "";
            int length = "".length();
            int chunkLength = (int) ((long) 2140925637 ^ 2140925653);
            // Starts one before the first char, because each pass pre-increments offset before
            // taking the substring.
            int offset = (int) ((long) 61851185 ^ -61851186);
            outer: while (true) {
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                int state = (int) ((long) -2126978871 ^ 2126978870);
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // Each chunk is decrypted, decoded as modified UTF-8 and interned, then stored
                    // in order, so strings[n] is the n-th chunk across both segments.
                    String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // The default state handles the first segment; when it runs out, the code
                    // switches to a second segment and sets state 0, whose end completes the
                    // table.
                    switch (state) {
                        case 0:
                            strings[count++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // table and decoded are assigned only after the last chunk, so a
                            // failure part way leaves the class uninitialised instead of half
                            // filled.
                            table = strings;
                            decoded = new String[(int) ((long) -348879622 ^ -348879628)];
                            if (assertionsOff) {
                                throw null;
                            }
                            break outer;
                        default:
                            strings[count++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // Switches to the second segment: new text, new length, a fresh
                            // first-chunk length, and offset reset to one before the start.
                            packed = "";
                            length = "".length();
                            chunkLength = (int) ((long) 738558382 ^ 738558350);
                            offset = (int) ((long) 1818761138 ^ -1818761139);
                            break;
                    }
                    // Continues inside the second segment; state 0 makes its end publish the
                    // table.
                    offset++;
                    chunk = packed.substring(offset, offset + chunkLength);
                    state = (int) ((long) -1259846716 ^ -1259846716);
                } while (!assertionsOff);
                throw null;
            }
        } catch (Throwable thrown) {
            // rethrow lets checked cipher exceptions leave unchanged; an exception escaping a
            // static initializer surfaces as ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * Runs on the first invocation of a linked site: args holds that call's int id and long site
     * key, the string is decrypted once, and the site is relinked to a constant so later calls
     * skip decryption. It returns the value so the first call also gets its string.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decodeString(((Integer) args[(int) ((long) 784109295 ^ 784109295)]).intValue(),
                ((Long) args[(int) ((long) -1829501326 ^ -1829501325)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        // The int and long parameter types match stringType, so the constant handle keeps the
        // call-site type that MutableCallSite.setTarget requires.
        Class[] parameterTypes = new Class[(int) ((long) 325278531 ^ 325278529)];
        parameterTypes[(int) ((long) -1365725374 ^ -1365725374)] = int.class;
        parameterTypes[(int) ((long) -1258518671 ^ -1258518672)] = long.class;
        // dropArguments at position 0 makes the constant handle accept and ignore both arguments;
        // a different type here would make setTarget throw WrongMethodTypeException.
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 1253271922 ^ 1253271922), parameterTypes));
        return value;
    }

    /**
     * Picks the replacement location: the first route that accepts the creature wins; otherwise a
     * backend is chosen by randomId, and with neither set the input location is returned
     * unchanged.
     */
    public ResourceLocation resolve(ResourceLocation location, LivingCreature creature) {
        long key = seed ^ (0x739620ceed428165L ^ 0x73960c8bf03019e9L);
        if (routes != null) {
            int index = (int) ((long) 1233317167 ^ 1233317167);
            if (assertionsOff) {
                throw null;
            }
            while (true) {
                try {
                    if (index >= routes.length) {
                        break;
                    }
                } catch (FlashyException ex) {
                    throw wrapFault(ex);
                }
                PrefixHashTable route = routes[index];
                try {
                    // Later routes are not consulted once one accepts, so route order in the
                    // properties sets priority.
                    if (route.accepts(creature)) {
                        return route.findSlot(location, creature.randomId);
                    }
                } catch (FlashyException ex) {
                    throw wrapFault(ex);
                }
                index++;
            }
        }
        // Reached when routes is null or no route accepted the creature.
        try {
            if (backends == null) {
                return location;
            }
        } catch (FlashyException ex) {
            throw wrapFault(ex);
        }
        if (assertionsOff) {
            throw null;
        }
        // For example, randomId 7 with three backends gives 7 % 3 = 1, so backends[1]; an empty
        // backends array makes the remainder throw ArithmeticException.
        int slot = creature.randomId % backends.length;
        return backends[slot];
    }

    /**
     * Returns true only when at least one of routes or backends is set, every route's prepare
     * succeeds, and every backend exists; checks stop at the first failure.
     */
    public boolean validate(String path) {
        long key = seed ^ (0x8dadda3916010627L ^ 0x8dadd00b867c439fL);
        // Leaves this block as soon as either array is set; with neither set, the message plus
        // path is logged and false is returned.
        configured: {
            try {
                if (backends != null) {
                    break configured;
                }
                if (routes != null) {
                    break configured;
                }
            } catch (FlashyException ex) {
                try {
                    throw wrapFault(ex);
                } catch (FlashyException inner) {
                    throw wrapFault(inner);
                }
            }
            try {
                if (assertionsOff) {
                    throw null;
                }
                GameContext.log(new StringBuilder(decryptSite0((int) ((long) 1537982940 ^ 1537980803),
                        0x3e336c283316e542L ^ 0x10fad413544306bdL ^ key)).append(path).toString());
                // Evaluates to false, because a value XORed with itself is 0.
                return (int) ((long) -373362990 ^ -373362990) != 0;
            } catch (FlashyException ex) {
                throw wrapFault(ex);
            }
        }
        // Each route prepares itself for the path; the first refusal returns false without a log
        // entry here.
        if (routes != null) {
            int index = (int) ((long) -410401064 ^ -410401064);
            if (assertionsOff) {
                throw null;
            }
            while (true) {
                try {
                    if (index >= routes.length) {
                        break;
                    }
                } catch (FlashyException ex) {
                    throw wrapFault(ex);
                }
                PrefixHashTable route = routes[index];
                try {
                    if (!route.prepare(path)) {
                        return (int) ((long) 1925621669 ^ 1925621669) != 0;
                    }
                } catch (FlashyException ex) {
                    throw wrapFault(ex);
                }
                index++;
            }
        }
        // For example, with backends a and b where only a exists, the message with b's path is
        // logged and false is returned.
        noBackends: {
            try {
                if (backends == null) {
                    break noBackends;
                }
            } catch (FlashyException ex) {
                throw wrapFault(ex);
            }
            if (assertionsOff) {
                throw null;
            }
            int index = (int) ((long) 839316283 ^ 839316283);
            if (assertionsOff) {
                throw null;
            }
            while (true) {
                try {
                    if (index >= backends.length) {
                        break;
                    }
                } catch (FlashyException ex) {
                    throw wrapFault(ex);
                }
                ResourceLocation backend = backends[index];
                try {
                    if (!GameContext.hasResource(backend)) {
                        GameContext.log(new StringBuilder(decryptSite1((int) ((long) 49488469 ^ 49487325),
                                0x43f8653cc7d49c6aL ^ 0x67f1c1ec13e7384aL ^ key)).append(backend.getPath()).toString());
                        return (int) ((long) -791064388 ^ -791064388) != 0;
                    }
                } catch (FlashyException ex) {
                    throw wrapFault(ex);
                }
                index++;
            }
        }
        try {
            // Evaluates to true, because the two literals differ and their XOR is non-zero.
            return (int) ((long) -973021342 ^ -973021341) != 0;
        } catch (FlashyException ex) {
            throw wrapFault(ex);
        }
    }

    /**
     * Builds a route-based router: all four fields are cleared first, so backends stays null and
     * resolve falls back to returning baseLocation-relative results from routes or the input
     * location.
     */
    public RequestRouter(Properties properties, String path, ResourceLocation baseLocation) {
        long key = seed ^ (0xd44781cfe6f615bcL ^ 0xd447ded611654b7dL);
        this.primary = null;
        this.secondary = null;
        this.backends = null;
        this.routes = null;
        // The parser is built from a decrypted configuration string, then splits path into its
        // base name and parent.
        SpecParser parser = new SpecParser(decryptSite2((int) ((long) 839264372 ^ 839264549),
                0xb2761649ca0ce278L ^ 0xc74194e55a9be3f1L ^ key));
        this.primary = parser.baseName(path);
        this.secondary = parser.parentOf(path);
        // baseLocation becomes the default location of every route built from properties.
        this.routes = this.loadRoutes(properties, baseLocation, parser);
    }

    /**
     * Builds a backend-only router: routes stays null, so resolve goes straight to picking among
     * backends by randomId.
     */
    public RequestRouter(String path, ResourceLocation[] backends) {
        long key = seed ^ (0xc26806e1a7146af3L ^ 0xc2684d127931a6faL);
        this.primary = null;
        this.secondary = null;
        this.backends = null;
        this.routes = null;
        SpecParser parser = new SpecParser(decryptSite3((int) ((long) -1582687585 ^ -1582675374),
                0x127b7fd50c24e86L ^ 0x4d2012fa36208c55L ^ key));
        this.primary = parser.baseName(path);
        this.secondary = parser.parentOf(path);
        this.backends = backends;
    }

    /**
     * Creates a mutable site whose first target runs the handle from constantBootstrapHandle with
     * lookup, site and name prepended to the call's own arguments.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the call's parameters, the int id and long key for stringType,
            // into the trailing Object[] parameter that constantBootstrapType declares.
            MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[(int) ((long) 1902516093 ^ 1902516094)];
            args[(int) ((long) 571021714 ^ 571021714)] = lookup;
            args[(int) ((long) -906610167 ^ -906610168)] = site;
            args[(int) ((long) 709822624 ^ 709822626)] = name;
            // insertArguments binds lookup, site and name as the leading arguments, and
            // explicitCastArguments narrows the Object result to the site's String return type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) -1161486370 ^ -1161486370), args), type));
        } catch (Exception ex) {
            // Any failure while building the target is reported with the site name and type.
            throw new RuntimeException(new StringBuilder().append("flashy/FS").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), ex);
        }
        if (assertionsOff) {
            throw null;
        }
        return site;
    }

    // Lazily decrypts one table entry, caching the cipher objects per thread.
    private static String decodeString(int id, long siteKey) {
        try {
            // The table index is the id XORed with the low bits of siteKey and a constant, so a
            // caller must pass a matching id and key pair to reach its entry.
            int index = id ^ (int) (siteKey & (0x4c947a72f44259b1L ^ 0x4c947a72f442264eL))
                    ^ (int) ((long) 1439079638 ^ 1439080217);
            // Decrypts at most once per entry on each thread that sees a null slot; later calls
            // return the memoized string.
            if (decoded[index] == null) {
                Object[] ciphers;
                cached: {
                    try {
                        // The cache is keyed by thread id, so each thread builds its cipher
                        // objects once and reuses them.
                        Long threadId = Thread.currentThread().getId();
                        ciphers = (Object[]) cipherCache.get(threadId);
                        if (ciphers != null) {
                            break cached;
                        }
                        // Slot 0 holds the Cipher, slot 1 the SecretKeyFactory and slot 2 the
                        // IvParameterSpec, matching the casts below.
                        ciphers = new Object[(int) ((long) 1654494963 ^ 1654494960)];
                        ciphers[(int) ((long) -1382348122 ^ -1382348122)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[(int) ((long) 226390312 ^ 226390313)] = SecretKeyFactory.getInstance("DES");
                        ciphers[(int) ((long) 824233703 ^ 824233701)] = new IvParameterSpec(new byte[(int) ((long) -338690915
                                ^ -338690923)]);
                        cipherCache.put(threadId, ciphers);
                    } catch (Exception ex) {
                        throw new RuntimeException("flashy/FS", ex);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // Same byte layout as the class key, but taken from siteKey, so each call site can
                // decrypt with its own DES key.
                byte[] keyBytes = new byte[(int) ((long) 164257107 ^ 164257115)];
                keyBytes[(int) ((long) -1725331530 ^ -1725331530)] = (byte) (int) (siteKey
                        >>> (int) ((long) 1194247142 ^ 1194247134));
                int position = (int) ((long) -1912090487 ^ -1912090488);
                while (position < (int) ((long) -1945540508 ^ -1945540500)) {
                    keyBytes[position] = (byte) (int) (siteKey << position * (int) ((long) -1551664513 ^ -1551664521)
                            >>> (int) ((long) 912232231 ^ 912232223));
                    position++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[(int) ((long) 1215194542 ^ 1215194543)]).generateSecret(spec);
                ((Cipher) ciphers[(int) ((long) -1877297253 ^ -1877297253)])
                        .init((int) ((long) -2074797196 ^ -2074797194), secretKey,
                        (IvParameterSpec) ciphers[(int) ((long) 1852791829 ^ 1852791831)]);
                byte[] bytes = table[index].getBytes("ISO-8859-1");
                decoded[index] = decodeBytes(((Cipher) ciphers[(int) ((long) -396280405 ^ -396280405)]).doFinal(bytes));
            }
            return decoded[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reads the low and high bound properties for one shard and returns a one-element
     * FuCollection, or null after logging when a bound is missing or negative; the Flags.isEnabled
     * result changes which checks run.
     */
    private FuCollection loadBounds(Properties properties, int index) {
        long key = seed ^ (0xd48b207b8061c0b3L ^ 0xd48b6fd917c725d8L);
        // When enabled is true, missing texts and negative values skip the checks below; when
        // false, each bound is validated on its own.
        boolean enabled = Flags.isEnabled();
        String lowText = properties.getProperty(new StringBuilder(decryptSite4((int) ((long) 82470067 ^ 82474763),
                0x885043156291f4a0L ^ 0xcf2d0c9fac63dc6fL ^ key)).append(index).toString());
        String highText = properties.getProperty(new StringBuilder(decryptSite5((int) ((long) -1432486027 ^ -1432512510),
                0xd5bf3f5492f2543bL ^ 0x887f856bca12083cL ^ key)).append(index).toString());
        // With enabled false, null is returned only when both texts are missing; with enabled
        // true, a missing low text alone returns null.
        present: {
            String text;
            fallback: {
                try {
                    text = lowText;
                    if (enabled) {
                        break fallback;
                    }
                    if (text != null) {
                        break present;
                    }
                } catch (FlashyException ex) {
                    throw wrapFault(ex);
                }
                if (assertionsOff) {
                    throw null;
                }
                text = highText;
            }
            try {
                if (text == null) {
                    return null;
                }
            } catch (FlashyException ex) {
                throw wrapFault(ex);
            }
        }
        // Low stays 0 when the low text is absent on the checked path.
        int low = (int) ((long) 875355478 ^ 875355478);
        int upper;
        lowDone: {
            lowParsed: {
                String text;
                lowRead: {
                    try {
                        text = lowText;
                        if (enabled) {
                            break lowRead;
                        }
                        if (text == null) {
                            break lowParsed;
                        }
                    } catch (FlashyException ex) {
                        throw wrapFault(ex);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                    text = lowText;
                }
                // The default passed to parseIntOr is -1, so an unparsable text yields a negative
                // value and is caught by the check below on the checked path.
                low = GameContext.parseIntOr(text, (int) ((long) 260133924 ^ -260133925));
                try {
                    // With enabled true, the high bound defaults to low; on the checked path it
                    // defaults to 256, assigned just after this block.
                    upper = low;
                    if (enabled) {
                        break lowDone;
                    }
                    if (upper >= 0) {
                        break lowParsed;
                    }
                } catch (FlashyException ex) {
                    try {
                        throw wrapFault(ex);
                    } catch (FlashyException inner) {
                        throw wrapFault(inner);
                    }
                }
                try {
                    if (assertionsOff) {
                        throw null;
                    }
                    // A negative low bound is logged with the raw text and rejects the shard.
                    GameContext.log(new StringBuilder(decryptSite6((int) ((long) -132494371 ^ -132507288),
                            0xa29a0e46697cf9f3L ^ 0x96a622668c0e9030L ^ key)).append(lowText).toString());
                    return null;
                } catch (FlashyException ex) {
                    throw wrapFault(ex);
                }
            }
            upper = (int) ((long) -1258378242 ^ -1258378498);
        }
        // For example, on the checked path low text 5 with no high text gives bounds 5 to 256, and
        // no low text with high text 7 gives 0 to 7.
        int high = upper;
        int checkedHigh;
        highDone: {
            highParsed: {
                String text;
                highRead: {
                    try {
                        text = highText;
                        if (enabled) {
                            break highRead;
                        }
                        if (text == null) {
                            break highParsed;
                        }
                    } catch (FlashyException ex) {
                        throw wrapFault(ex);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                    text = highText;
                }
                // The high default is again -1, so a failed parse falls into the negative check.
                high = GameContext.parseIntOr(text, (int) ((long) -357628277 ^ 357628276));
                try {
                    checkedHigh = high;
                    if (enabled) {
                        break highDone;
                    }
                    if (checkedHigh >= 0) {
                        break highParsed;
                    }
                } catch (FlashyException ex) {
                    try {
                        throw wrapFault(ex);
                    } catch (FlashyException inner) {
                        throw wrapFault(inner);
                    }
                }
                try {
                    if (assertionsOff) {
                        throw null;
                    }
                    GameContext.log(new StringBuilder(decryptSite7((int) ((long) 1233753431 ^ 1233755084),
                            0x977741c43f1a4a5fL ^ 0x8c9650ca469e7fbcL ^ key)).append(highText).toString());
                    return null;
                } catch (FlashyException ex) {
                    throw wrapFault(ex);
                }
            }
            checkedHigh = high;
        }
        // The final check catches a negative high bound that got through the enabled path, logging
        // both raw texts.
        try {
            if (checkedHigh < 0) {
                GameContext.log(new StringBuilder(decryptSite9((int) ((long) -1108424564 ^ -1108438209),
                        0xcfb91deb6d26740eL ^ 0xc4445e5dcdc014c3L ^ key)).append(lowText)
                        .append(decryptSite8((int) ((long) 705475868 ^ 705471449),
                        0xee300dbfc300800bL ^ 0xdf3c3b76e491adb1L ^ key)).append(highText).toString());
                return null;
            }
        } catch (FlashyException ex) {
            throw wrapFault(ex);
        }
        // DecryptedTable receives low and high in that order, and low is not checked against high
        // here.
        FuCollection bounds = new FuCollection();
        bounds.add(new DecryptedTable(low, high));
        return bounds;
    }

    /**
     * Builds routes from numbered shard properties, starting at 1; each shard with a region
     * property yields one PrefixHashTable in shard order, and shards without it are skipped.
     */
    private PrefixHashTable[] loadRoutes(Properties p, ResourceLocation def, SpecParser parser) {
        long key = seed ^ (0x17c22c4df7ec9abbL ^ 0x17c253e1d60f2170L);
        boolean enabled = Flags.isEnabled();
        List list = new ArrayList<>();
        // The property count bounds the shard numbers scanned, so with five properties shards 1 to
        // 5 are tried, enough for any numbering without gaps.
        int size = p.size();
        int pos = (int) ((long) 586381076 ^ 586381076);
        int stop;
        // With enabled true, the first pass skips the bound check, so shard 1 is tried even for
        // empty properties before the loop returns.
        if (enabled) {
            stop = 0;
        } else {
            stop = 1;
        }
        while (true) {
            if (stop != 0) {
                if (pos >= size) {
                    return (PrefixHashTable[]) list.toArray(new PrefixHashTable[list.size()]);
                }
                stop = 0;
                continue;
            }
            // Evaluates to pos + 1, so the first shard number is 1.
            int shard = pos + (int) ((long) -1058347309 ^ -1058347310);
            String regionData = p.getProperty(new StringBuilder(decryptSite10((int) ((long) -811719450 ^ -811710740),
                    0x6e2f01a2d2f7269L ^ 0x6868e5909a2775beL ^ key)).append(shard).toString());
            // For example, properties defining regions for shards 1 and 3 give two routes, for
            // shard 1 then shard 3.
            if (regionData != null) {
                int[] regions = parser.parseIndices(regionData);
                int[] keys = parser.parseIndices(p.getProperty(new StringBuilder(decryptSite11((int) ((long) 608415034 ^ 608417288),
                        0xe19ea3635c2df907L ^ 0x81f0d49bc83b07ecL ^ key)).append(shard).toString()));
                Biome[] biomes = parser.parseBiomes(p.getProperty(new StringBuilder(decryptSite12((int) ((long) -351674742 ^ -351666463),
                        0xe5832c7396274b03L ^ 0xc0a103d4767b8eb2L ^ key)).append(shard).toString()));
                FuCollection bounds = parser.parseRangeSet(p.getProperty(new StringBuilder(decryptSite13((int) ((long) -1572295896 ^ -1572300039),
                        0x72ac81cbbb2e5e7cL ^ 0x6f89325553f60a7cL ^ key)).append(shard).toString()));
                // When parseRangeSet returns null on the checked path, the separate low and high
                // bound properties are read through loadBounds; with enabled true the parsed value
                // is kept as is, even when null.
                resolved: {
                    FuCollection found;
                    fallback: {
                        try {
                            found = bounds;
                            if (enabled) {
                                break fallback;
                            }
                            if (found != null) {
                                break resolved;
                            }
                        } catch (FlashyException ex) {
                            try {
                                throw wrapFault(ex);
                            } catch (FlashyException inner) {
                                throw wrapFault(inner);
                            }
                        }
                        try {
                            if (assertionsOff) {
                                throw null;
                            }
                            found = loadBounds(p, shard);
                        } catch (FlashyException ex) {
                            throw wrapFault(ex);
                        }
                        if (assertionsOff) {
                            throw null;
                        }
                    }
                    bounds = found;
                }
                // def is the default location passed into every route.
                list.add(new PrefixHashTable(def, regions, keys, biomes, bounds));
            }
            pos++;
            stop = 1;
        }
    }

    /**
     * Returns its argument, so each throw wrapFault(ex) rethrows the same FlashyException
     * unchanged.
     */
    private static FlashyException wrapFault(FlashyException ex) {
        return ex;
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeBytes(byte[] bytes) {
        int count = (int) ((long) 1828144537 ^ 1828144537);
        int length;
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) 273326578 ^ 273326578);
        while (index < length) {
            int lead;
            // The lead byte decides the form: one byte gives one char directly, and the other
            // branches combine it with the following one or two bytes.
            if ((lead = (int) ((long) 971224161 ^ 971224222) & bytes[index]) < (int) ((long) 94415041 ^ 94414849)) {
                chars[count++] = (char) lead;
                if (assertionsOff) {
                    throw null;
                }
            } else if (lead < (int) ((long) -1079722966 ^ -1079722806)) {
                char high = (char) ((char) (lead & (int) ((long) -1276391835 ^ -1276391814))
                        << (int) ((long) -873506936 ^ -873506930));
                index++;
                char value = (char) (high | (char) (bytes[index] & (int) ((long) -54386267 ^ -54386278)));
                chars[count++] = value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (index < length - (int) ((long) 1492797431 ^ 1492797429)) {
                char high = (char) ((char) (lead & (int) ((long) -1220904261 ^ -1220904268))
                        << (int) ((long) 450534047 ^ 450534035));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (int) ((long) 1387342949 ^ 1387342938))
                        << (int) ((long) 2108322914 ^ 2108322916));
                index++;
                char value = (char) (middle | (char) (bytes[index] & (int) ((long) -509724415 ^ -509724354)));
                chars[count++] = value;
            }
            index++;
            if (assertionsOff) {
                throw null;
            }
        }
        // count can be smaller than the byte length, because multi-byte sequences produce one char
        // each.
        return new String(chars, (int) ((long) -2098534905 ^ -2098534905), count);
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked ones included, is thrown
     * unchanged; the return type lets callers write throw rethrow(thrown).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Slot 0; links its call site on first use and then calls it with the exact int and long
     * arguments, as invokeExact requires. validate uses it for the message when no routes or
     * backends are configured.
     */
    private static String decryptSite0(int p0, long p1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(0);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                // A linkage failure is stored as well, so every later call throws the same error
                // instead of retrying.
                link = CallSiteLinkage.keep(0, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches a handle to a static method of this class with the bootstrapType shape, which
     * bootstrap has; reflective failures are turned into a LinkageError and cached.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(1);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(flashy.RequestRouter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError err) {
                link = CallSiteLinkage.keep(1, null, err);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * The type of bootstrap: lookup, name and site type in, CallSite out.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * The site type shared by every decryptSite method: an int id and a long key in, a String out.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    /**
     * Slot 2; gives the message validate logs before a missing backend's path.
     */
    private static String decryptSite1(int p0, long p1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(2);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                link = CallSiteLinkage.keep(2, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 3; gives the configuration string for the SpecParser of the properties constructor.
     */
    private static String decryptSite2(int p0, long p1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(3);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                link = CallSiteLinkage.keep(3, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 4; gives the configuration string for the SpecParser of the backend-list constructor.
     */
    private static String decryptSite3(int p0, long p1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(4);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                link = CallSiteLinkage.keep(4, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 5 caches a handle with the constantBootstrapType shape, which bootstrapConstant has;
     * bootstrap wraps it as each site's first target.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(5);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(5, MethodHandles.lookup().findStatic(flashy.RequestRouter.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                link = CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError err) {
                link = CallSiteLinkage.keep(5, null, err);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * The type of bootstrapConstant: lookup, site, name and the collected call arguments in, the
     * resolved value out.
     */
    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * Slot 6; gives the property prefix that loadBounds appends the shard number to for the low
     * bound.
     */
    private static String decryptSite4(int p0, long p1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(6);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                link = CallSiteLinkage.keep(6, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 7; gives the property prefix for the high bound in loadBounds.
     */
    private static String decryptSite5(int p0, long p1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(7);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                link = CallSiteLinkage.keep(7, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 8; gives the message logged before an invalid low bound text.
     */
    private static String decryptSite6(int p0, long p1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(8);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                link = CallSiteLinkage.keep(8, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 9; gives the message logged before an invalid high bound text.
     */
    private static String decryptSite7(int p0, long p1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(9);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                link = CallSiteLinkage.keep(9, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 10; gives the separator placed between the low and high texts in the final loadBounds
     * message.
     */
    private static String decryptSite8(int p0, long p1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(10);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                link = CallSiteLinkage.keep(10, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 11; gives the start of the final loadBounds message for a negative high bound.
     */
    private static String decryptSite9(int p0, long p1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(11);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                link = CallSiteLinkage.keep(11, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 12; gives the prefix of the region property that decides whether a shard exists in
     * loadRoutes.
     */
    private static String decryptSite10(int p0, long p1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(12);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                link = CallSiteLinkage.keep(12, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 13; gives the prefix of the keys property for each shard.
     */
    private static String decryptSite11(int p0, long p1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(13);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                link = CallSiteLinkage.keep(13, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 14; gives the prefix of the biome property for each shard.
     */
    private static String decryptSite12(int p0, long p1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(14);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                link = CallSiteLinkage.keep(14, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 15; gives the prefix of the range-set property for each shard.
     */
    private static String decryptSite13(int p0, long p1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(15);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError err) {
                link = CallSiteLinkage.keep(15, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Write-once cells holding either a linked value or the LinkageError met while linking it,
     * shared by all threads.
     */
    private static final class CallSiteLinkage {
        /**
         * The 16 slots cover the 14 decryptSite methods plus the two bootstrap handles in slots 1
         * and 5.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(16);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a slot; a thread that loses the race
         * returns the winner's cell, so concurrent first calls all use one site.
         */
        static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
            return cells.get(slot);
        }

        /**
         * Throws the stored error on each call, so a failed link fails the same way every time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes the bootstrap and accepts the result only if it is a CallSite whose target type
         * equals args[2], the expected site type; other throwables are wrapped in
         * BootstrapMethodError while Errors pass through.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (((CallSite) result).getTarget().type().equals(args[2])) {
                    return result;
                } else {
                    throw new WrongMethodTypeException();
                }
            } catch (Error err) {
                throw err;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup, then passes its result through
         * an identity handle of the class in args[2], which checks its type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error err) {
                throw err;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Keeps an existing LinkageError cause; otherwise it maps access, method and field lookup
         * failures to the matching Error and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            } else {
                LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
                if (ex instanceof IllegalAccessException) {
                    err = new IllegalAccessError(ex.getMessage());
                }

                if (ex instanceof NoSuchMethodException) {
                    err = new NoSuchMethodError(ex.getMessage());
                }

                if (ex instanceof NoSuchFieldException) {
                    err = new NoSuchFieldError(ex.getMessage());
                }

                // The cause is the original cause when there is one, else the reflective exception
                // itself, so the root failure stays in the chain.
                err.initCause(ex.getCause() == null ? ex : ex.getCause());
                return err;
            }
        }

        /**
         * Same erased-cast throw as rethrow, so errors from the site's target reach callers of the
         * decryptSite methods unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable err) throws T {
            throw (T) err;
        }
    }
}
