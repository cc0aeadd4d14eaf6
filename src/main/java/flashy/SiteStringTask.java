/*
 * Returns a string chosen by the task's index and Flags.isEnabled(), with the strings held as DES
 * ciphertext and decoded on first use. The static initializer decrypts length-prefixed chunks into
 * the strings table and then sets label. call() branches to one of the decryptSite methods. Each
 * of these links its own MutableCallSite through CallSiteCell on first use, using a bootstrap
 * handle found by signature. The site's first target passes the (int, long) pair to bootstrap,
 * which decrypts through decrypt and then rebinds the site to a constant. decrypt caches results
 * in decodedStrings by slot and keeps one cipher set per thread.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class SiteStringTask
implements Callable<String> {
    /**
     * Encrypted strings built by the static initializer, in chunk order, indexed by the slot
     * decrypt computes.
     */
    private static final String[] strings;
    /**
     * Plain-text cache parallel to strings; a null entry means that slot has not been decrypted
     * yet.
     */
    private static final String[] decodedStrings;
    // Per-thread cipher, key factory and IV, keyed by thread id.
    private static final Map ciphersByThread;
    /**
     * Assigned once, at the end of the static initializer, from decryptSite0.
     */
    private static final String label;
    final Host owner;
    /**
     * Compared in call() against zero and two constant candidates to pick which string is
     * returned.
     */
    private final int index;
    /**
     * Derived once at class load by KeyDeriver from masked constants and this class; call() and
     * the static initializer XOR it with further constants to form their seeds.
     */
    private static final long key = KeyDeriver.combine(0xfedbababc17ffb7fL ^ 0x50879fa85b6cd3e5L,
            0x839dc2bef93c522L ^ 0xc57a3fc2c3a94800L, MethodHandles.lookup().lookupClass())
            .findNext(0x2b06004e1fa480b2L ^ 0x2b06363688d61039L);
    /**
     * While false, each "if (assertionsOff) throw null" check falls through; when true, each such
     * check throws NullPointerException.
     */
    private static boolean assertionsOff;

    /**
     * With the flag enabled, index zero, the second candidate and the third candidate each map to
     * their own site, and any other index gets the site-5 string plus the index. With the flag
     * disabled, only the second candidate is tested, and it leads to site 4 instead.
     */
    @Override
    public String call() throws Exception {
        // Base seed for this call; each site call XORs it with another constant pair, so every
        // site gets its own long argument.
        long seed = key ^ (0x29760c3360b796f9L ^ 0x29767b2dfd091a18L);
        boolean enabled = Flags.isEnabled();
        int current;
        String result;
        first: {
            checkFirst: {
                Exception failure;
                try {
                    current = this.index;
                    // Disabled: both labeled blocks are left early, so only the final comparison
                    // and the fallback run.
                    if (!enabled) {
                        break first;
                    }
                    // A non-zero index leaves checkFirst and goes on to the second comparison with
                    // current reloaded from index.
                    if (current != 0) {
                        break checkFirst;
                    }
                } catch (Exception caught) {
                    try {
                        throw unwrap(caught);
                    } catch (Exception rethrown) {
                        failure = rethrown;
                        throw unwrap(failure);
                    }
                }
                try {
                    if (assertionsOff) {
                        throw null;
                    }
                    // Index zero with the flag enabled returns the string linked through cell slot
                    // 2.
                    result = decryptSite1((int) ((long) -560889767 ^ -560870039), 0x8108dcd9357084fbL ^ 0xb2133fa50890bc35L ^ seed);
                    if (assertionsOff) {
                        throw null;
                    }
                    return result;
                } catch (Exception caught) {
                    failure = caught;
                }
                throw unwrap(failure);
            }
            current = this.index;
        }
        int expected;
        second: {
            checkSecond: {
                Exception failure;
                try {
                    // Set before the flag check so that, when disabled, expected already holds the
                    // value the final comparison uses.
                    expected = (int) ((long) 1293814363 ^ 1293814362);
                    if (!enabled) {
                        break second;
                    }
                    if (current != expected) {
                        break checkSecond;
                    }
                } catch (Exception caught) {
                    try {
                        throw unwrap(caught);
                    } catch (Exception rethrown) {
                        failure = rethrown;
                        throw unwrap(failure);
                    }
                }
                try {
                    if (assertionsOff) {
                        throw null;
                    }
                    // Second candidate index with the flag enabled returns the string linked
                    // through cell slot 3.
                    result = decryptSite2((int) ((long) 1354576371 ^ 1354583973), 0x642bd50e8b0373f5L ^ 0x65bc16391da6785bL ^ seed);
                    if (assertionsOff) {
                        throw null;
                    }
                    return result;
                } catch (Exception caught) {
                    failure = caught;
                }
                throw unwrap(failure);
            }
            current = this.index;
            // Third candidate index, used only on the enabled path.
            expected = (int) ((long) -1037864135 ^ -1037864134);
        }
        try {
            // If disabled, expected still holds the second-check value here, so that index reaches
            // slot 4 rather than slot 3.
            if (current == expected) {
                result = decryptSite3((int) ((long) 442540908 ^ 442557275), 0xf4655a3ffe182fd7L ^ 0xba68d18abfa51a1bL ^ seed);
                if (assertionsOff) {
                    throw null;
                }
                return result;
            }
        } catch (Exception caught) {
            throw unwrap(caught);
        }
        // Fallback: the slot-5 string followed by the index in decimal, so index 7 gives that
        // string with "7" appended.
        result = new StringBuilder(decryptSite4((int) ((long) -1576718526 ^ -1576711408),
                0x76a32edd50d7bfcaL ^ 0x4981d1898d562e62L ^ seed)).append(this.index).toString();
        return result;
    }

    /**
     * Maps a site's id and seed to a table slot and returns that slot's plain text, decrypting and
     * caching it on the first request.
     */
    private static String decrypt(int id, long seed) {
        try {
            // The slot mixes id, the low bits of seed and a constant, so an id only reaches its
            // intended slot when paired with the seed its call site passes.
            int slot = id ^ (int) (seed & (0x50e0a127e82d7110L ^ 0x50e0a127e82d0eefL))
                    ^ (int) ((long) -2041894082 ^ -2041874883);
            // Each slot is normally decrypted once; two threads missing at the same time would
            // both decrypt it and store equal text.
            if (decodedStrings[slot] == null) {
                Object[] state;
                cached: {
                    try {
                        // Cipher objects carry init state, so each thread gets its own cipher, key
                        // factory and IV set, created on first use and reused afterwards.
                        Long threadId = Thread.currentThread().getId();
                        state = (Object[]) ciphersByThread.get(threadId);
                        if (state != null) {
                            break cached;
                        }
                        state = new Object[(int) ((long) 22087204 ^ 22087207)];
                        state[(int) ((long) -1808806621 ^ -1808806621)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[(int) ((long) 797022520 ^ 797022521)] = SecretKeyFactory.getInstance("DES");
                        state[(int) ((long) -186514152 ^ -186514150)] = new IvParameterSpec(new byte[(int) ((long) -270449966
                                ^ -270449958)]);
                        ciphersByThread.put(threadId, state);
                    } catch (Exception exception) {
                        // Failure to create the JCE objects is wrapped with a fixed message that
                        // does not carry the slot.
                        throw new RuntimeException("flashy/hb$4", exception);
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // Key bytes are cut from seed: the first by an unsigned right shift, the rest by
                // shifting left by a multiple of the index and then right, with each cast keeping
                // the low eight bits.
                byte[] keyBytes = new byte[(int) ((long) 759800282 ^ 759800274)];
                keyBytes[(int) ((long) -1797203901 ^ -1797203901)] = (byte) (int) (seed
                        >>> (int) ((long) 1463450976 ^ 1463450968));
                int keyIndex = (int) ((long) 493452925 ^ 493452924);
                while (keyIndex < (int) ((long) -888809912 ^ -888809920)) {
                    keyBytes[keyIndex] = (byte) (int) (seed << keyIndex * (int) ((long) 397841927 ^ 397841935)
                            >>> (int) ((long) -1643717492 ^ -1643717452));
                    keyIndex++;
                    if (assertionsOff) {
                        throw null;
                    }
                }
                // The key is rebuilt on every cache miss, because seeds differ between call sites.
                DESKeySpec dESKeySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) state[(int) ((long) 1748546381 ^ 1748546380)]).generateSecret(dESKeySpec);
                ((Cipher) state[(int) ((long) 1528195125 ^ 1528195125)])
                        .init((int) ((long) -244114934 ^ -244114936), secretKey,
                        (IvParameterSpec) state[(int) ((long) -498047985 ^ -498047987)]);
                // ISO-8859-1 maps each char to one byte, turning the stored text back into the
                // original ciphertext bytes.
                byte[] encrypted = strings[slot].getBytes("ISO-8859-1");
                // The cipher output is modified UTF-8, decoded by decodeBytes before caching.
                decodedStrings[slot] = decodeBytes(((Cipher) state[(int) ((long) 2106647392 ^ 2106647392)]).doFinal(encrypted));
            }
            return decodedStrings[slot];
        } catch (Throwable throwable) {
            // Any failure, including checked crypto and encoding exceptions, leaves through
            // rethrow without being wrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Receives the call site's original int and long packed into arguments. It decrypts the string
     * and retargets the site to a constant handle that ignores both parameters, then returns the
     * value for this first call.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String string, Object[] arguments) {
        String value = decrypt(((Integer) arguments[(int) ((long) 1363818603 ^ 1363818603)]).intValue(),
                ((Long) arguments[(int) ((long) 1338540666 ^ 1338540667)]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, value);
        // dropArguments needs the ignored types in order, int then long, so the new target keeps
        // decryptType.
        Class[] dropped = new Class[(int) ((long) 78668547 ^ 78668545)];
        dropped[(int) ((long) 242211535 ^ 242211535)] = int.class;
        dropped[(int) ((long) 1599396688 ^ 1599396689)] = long.class;
        // Later calls return the decrypted value directly.
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, (int) ((long) -1243934709 ^ -1243934709), dropped));
        return value;
    }

    SiteStringTask(Host host, int n) {
        this.owner = host;
        this.index = n;
    }

    /**
     * Returns its argument unchanged; callers use it only to rethrow.
     */
    private static Exception unwrap(Exception exception) {
        return exception;
    }

    /**
     * Builds a MutableCallSite whose first target collects the call's arguments into an Object[].
     * It passes them, after the lookup, the site itself and the name, to the handle from
     * constantBootstrapHandle. explicitCastArguments then adapts the Object result to methodType's
     * return type.
     */
    private static CallSite createCallSite(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle methodHandle = constantBootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] prefix = new Object[(int) ((long) 1912971435 ^ 1912971432)];
            prefix[(int) ((long) -1191860076 ^ -1191860076)] = lookup;
            prefix[(int) ((long) -2056586053 ^ -2056586054)] = mutableCallSite;
            prefix[(int) ((long) 769244831 ^ 769244829)] = string;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle,
                    (int) ((long) -1509796373 ^ -1509796373), prefix), methodType));
        } catch (Exception exception) {
            // The message includes the requested name and type, which helps identify which link
            // request failed.
            throw new RuntimeException(new StringBuilder().append("flashy/hb$4").append(" : ").append(string).append(" : ")
                    .append(methodType.toString()).toString(), exception);
        }
        if (assertionsOff) {
            throw null;
        }
        return mutableCallSite;
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decodeBytes(byte[] bytes) {
        int count = (int) ((long) -1844510379 ^ -1844510379);
        int length;
        // chars is sized to the byte count, an upper bound because every decoded char consumes at
        // least one byte.
        char[] chars = new char[length = bytes.length];
        int pos = (int) ((long) -293083203 ^ -293083203);
        while (pos < length) {
            int value;
            // The masked lead byte picks the form; below the first bound it is a char on its own.
            if ((value = (int) ((long) 1433840360 ^ 1433840151) & bytes[pos]) < (int) ((long) -329558466 ^ -329558274)) {
                chars[count++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < (int) ((long) -499279516 ^ -499279484)) {
                char high = (char) ((char) (value & (int) ((long) -1875050114 ^ -1875050143))
                        << (int) ((long) -207686991 ^ -207686985));
                pos++;
                char combined = (char) (high | (char) (bytes[pos] & (int) ((long) -1178498751 ^ -1178498690)));
                chars[count++] = combined;
                if (assertionsOff) {
                    throw null;
                }
            } else if (pos < length - (int) ((long) -1653642428 ^ -1653642426)) {
                char high = (char) ((char) (value & (int) ((long) 748963309 ^ 748963298))
                        << (int) ((long) -1829562001 ^ -1829562013));
                pos++;
                char middle = (char) (high | (char) (bytes[pos] & (int) ((long) -561240047 ^ -561240018))
                        << (int) ((long) -2138481659 ^ -2138481661));
                pos++;
                char combined = (char) (middle | (char) (bytes[pos] & (int) ((long) -1017813110 ^ -1017813067)));
                chars[count++] = combined;
            }
            pos++;
            if (assertionsOff) {
                throw null;
            }
        }
        // Only the first count chars are used, since multi-byte sequences leave the tail of chars
        // unfilled.
        return new String(chars, (int) ((long) 2100749378 ^ 2100749378), count);
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, escapes undeclared. The
     * RuntimeException return type lets callers write throw rethrow(t) to end a path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Uses cell slot 0 and serves the static initializer. It links on first use, and a
     * LinkageError is stored instead, so every later call rethrows that same error.
     */
    private static String decryptSite0(int n, long l) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(0);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteCell = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the target to be exactly (int, long)String, which
            // CallSiteCell.site checks at link time.
            return (String) ((CallSite) callSiteCell.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 1: a static method of this class found by bootstrapType's signature. A reflective
     * failure becomes the matching LinkageError, which is stored and rethrown like any linkage
     * failure.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(1);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(SiteStringTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                callSiteCell = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                callSiteCell = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle) callSiteCell.get();
    }

    /**
     * Lookup, name and MethodType in, CallSite out: the shape CallSiteCell.site invokes with.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type every decryptSite call site must have, and which bootstrap keeps when it rebinds.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * As decryptSite0, but with cell slot 2; used for index zero when the flag is enabled.
     */
    private static String decryptSite1(int n, long l) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(2);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteCell = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCell.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * As decryptSite0, but with cell slot 3; used for the second candidate index when enabled.
     */
    private static String decryptSite2(int n, long l) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(3);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteCell = CallSiteCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCell.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * As decryptSite0, but with cell slot 4; used when the final comparison matches.
     */
    private static String decryptSite3(int n, long l) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(4);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteCell = CallSiteCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCell.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * As decryptSite0, but with cell slot 5; its string is the fallback prefix.
     */
    private static String decryptSite4(int n, long l) {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(5);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteCell = CallSiteCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCell.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 6: a static method found by constantBootstrapType's signature, cached or failed the
     * same way as slot 1.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteCell callSiteCell = CallSiteCell.cells.get(6);
        if (callSiteCell == null) {
            try {
                callSiteCell = CallSiteCell.keep(6, MethodHandles.lookup().findStatic(SiteStringTask.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                callSiteCell = CallSiteCell.keep(6, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                callSiteCell = CallSiteCell.keep(6, null, error);
            }
        }
        return (MethodHandle) callSiteCell.get();
    }

    /**
     * Lookup, the site to rebind, the name and the packed arguments in, Object out, matching
     * bootstrap.
     */
    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Builds the string table and the first decrypted value.
    static {
        try {
            // Created first, because decryptSite0 at the end of this block reaches decrypt, which
            // reads this map.
            ciphersByThread = new HashMap<>((int) ((long) -423269240 ^ -423269243));
            long seed = key ^ (0xc0df94756064fe8eL ^ 0xc0dfaa9681a90131L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 1058000634 ^ 1058000632);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // Same key derivation as decrypt, applied to this block's seed.
            byte[] keyBytes = new byte[(int) ((long) -79574341 ^ -79574349)];
            keyBytes[(int) ((long) -2022590100 ^ -2022590100)] = (byte) (int) (seed >>> (int) ((long) 499680649 ^ 499680689));
            int keyIndex = (int) ((long) -807096078 ^ -807096077);
            while (keyIndex < (int) ((long) 1597969543 ^ 1597969551)) {
                keyBytes[keyIndex] = (byte) (int) (seed << keyIndex * (int) ((long) 49526118 ^ 49526126)
                        >>> (int) ((long) -349385553 ^ -349385577));
                keyIndex++;
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 710399163 ^ 710399155)]));
            String[] loaded = new String[(int) ((long) -1301575150 ^ -1301575145)];
            int count = (int) ((long) -184304076 ^ -184304076);
            String data = "";
            int length = ""
                    .length();
            int chunkLength = (int) ((long) 742711896 ^ 742711872);
            // offset is incremented before each substring, so its starting value sits one before
            // the first chunk.
            int offset = (int) ((long) -633681647 ^ 633681646);
            // Data holds chunks, each after a char giving its length. After a chunk, offset moves
            // past it, the char there becomes the next length, and offset++ steps over that char.
            outer: while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                // The first block runs under the default case, continuing outer chunk by chunk.
                // The last block runs under case 0, which publishes the table.
                int phase = (int) ((long) 217463656 ^ -217463657);
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // Each chunk is decrypted, decoded and interned, then appended to loaded; this
                    // order is what decrypt's slots index.
                    String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (phase) {
                        case 0:
                            loaded[count++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // The table is published only after the last chunk, and decryptSite0
                            // reads it through decrypt, so label must be set after this.
                            strings = loaded;
                            decodedStrings = new String[(int) ((long) 1439418948 ^ 1439418945)];
                            label = decryptSite0((int) ((long) 1103186426 ^ 1103189788),
                                    0xe24e711e0029019cL ^ 0xdfe8aa2c013e19ddL ^ seed);
                            if (assertionsOff) {
                                throw null;
                            }
                            break outer;
                        default:
                            loaded[count++] = value;
                            if ((offset += chunkLength) < length) {
                                chunkLength = data.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // Switches to the second block, resetting data, length, chunk length
                            // and offset. The do-loop then reads its first chunk with phase 0.
                            data = "";
                            length = ""
                                    .length();
                            chunkLength = (int) ((long) 1625283489 ^ 1625283457);
                            offset = (int) ((long) -913434918 ^ 913434917);
                            break;
                    }
                    offset++;
                    chunk = data.substring(offset, offset + chunkLength);
                    phase = (int) ((long) -733601082 ^ -733601082);
                } while (!assertionsOff);
                throw null;
            }
        } catch (Throwable throwable) {
            // Failures escape the static initializer unwrapped, so loading the class fails.
            throw rethrow(throwable);
        }
    }

    // Lazily linked call sites and method handles, one per cell.
    private static final class CallSiteCell {
        /**
         * Seven slots: 0 and 2 to 5 hold call sites, while 1 and 6 hold bootstrap method handles.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * First writer wins: compareAndSet stores only into an empty slot, and the stored cell is
         * returned, so racing threads all use the same value or error.
         */
        static CallSiteCell keep(int x, Object value, LinkageError error) {
            CallSiteCell.cells.compareAndSet(x, null, new CallSiteCell(value, error));
            return CallSiteCell.cells.get(x);
        }

        /**
         * A stored error is thrown on every access, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with args and rejects a result that is not a CallSite. Errors pass
         * through as they are, and other throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object cs = bootstrap.invokeWithArguments(args);
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType; the linked target must match it exactly for
                // invokeExact.
                if (!((CallSite)cs).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Invokes a bootstrap whose first parameter is a Lookup and casts the result to the Class
         * in args[2] through an identity handle, failing on a mismatched type.
         */
        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError, using an existing LinkageError cause as is.
         * Otherwise it picks the subclass matching the exception kind, defaulting to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // The cause is the underlying cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as the outer rethrow, so checked throwables leave the call
         * paths unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable x0) throws T {
            throw (T) x0;
        }
    }

}
