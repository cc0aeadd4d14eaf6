/*
 * Keeps named entries as subdirectories of one base directory and reads or rewrites their NBT data
 * files through NbtIo and CompoundTag. Literal texts such as data file names, compound keys and
 * log messages are kept as an encrypted table. Each decryptStringN method reaches that text
 * through its own call site linked by IndyLinkage; the site's first call runs decrypt, which
 * derives a DES key from the seed it is given and caches the plain text in decoded. loadEntry and
 * putValue open one entry's data file, listEntries probes a numbered run of names through
 * loadEntry, and isValid removes an entry's directory with deleteRecursively. The static
 * initializer must finish first, because it fills encoded, decoded and log.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements ProfileStore on top of the directory in dir. exists, saveEntry and deleteEntry answer
 * with a fixed false without touching disk, and flush does nothing.
 */
public class FileStorage implements ProfileStore {
    /**
     * Cache of plain texts, indexed like encoded; a slot stays null until decrypt fills it, after
     * which it is returned without decrypting again.
     */
    private static final String[] decoded;
    /**
     * Base directory; every entry name is resolved as a child of it, so a name containing
     * separators reaches deeper paths.
     */
    protected final File dir;
    public static boolean assertionsDisabled;
    /**
     * Assigned only at the end of the static initializer, so any logging call depends on the
     * string table having been built first.
     */
    private static final Logger log;
    /**
     * Base secret for all string lookups: each method XORs it with its own constant into a local
     * l, and that l is XORed again into the seed passed to a decryptStringN call, so changing key
     * or any constant changes every derived DES key.
     */
    private static final long key = KeySeed.combine(0x66025dcf6c309126L ^ 0xbf000c179bdfc9b7L,
            0x450ccce674478d21L ^ 0xe75e7dd559491555L, MethodHandles.lookup().lookupClass())
            .findNext(0xc8c99f1d974c9e04L ^ 0xc8c9abc62651addaL);
    /**
     * Maps a thread id to that thread's Object[] of Cipher, SecretKeyFactory and IvParameterSpec,
     * so each thread reuses its own stateful Cipher instead of building a new one per string.
     */
    private static final Map sessions = new HashMap<>((int) ((long) -461834625 ^ -461834638));
    /**
     * Encrypted texts, one per index, stored as ISO-8859-1 strings so that every char maps back to
     * exactly one byte.
     */
    private static final String[] encoded;

    // Decrypts the encoded string table once when the class is loaded
    static {
        try {
            // Derives the table key from key and a constant; the DES key bytes below are cut from
            // this value.
            long l = key ^ (0xaa7f34a8347c7a8aL ^ 0xaa7f7514fc86929eL);
            Cipher cipher;
            // DES in CBC mode with PKCS5 padding; the same transformation is requested again in
            // decrypt for the lazy lookups.
            Cipher keyedCipher = cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1264324629 ^ -1264324631);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Builds the 8-byte DES key from l: slot 0 takes its top bits through an unsigned
            // right shift, and the loop fills each later slot by shifting l left by a multiple of
            // j and then right again, so each slot holds a different byte of l.
            byte[] keyBytes = new byte[(int) ((long) -395449301 ^ -395449309)];
            keyBytes[(int) ((long) -1425259570 ^ -1425259570)] = (byte) (int) (l >>> (int) ((long) 1329415347 ^ 1329415307));
            int j = (int) ((long) -1599551699 ^ -1599551700);
            while (j < (int) ((long) 1195820204 ^ 1195820196)) {
                keyBytes[j] = (byte) (int) (l << j * (int) ((long) -951682480 ^ -951682472)
                        >>> (int) ((long) 1428768091 ^ 1428768099));
                j++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            keyedCipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 667440802 ^ 667440810)]));
            // Walks the packed text s segment by segment: each segment is decrypted, decoded from
            // modified UTF-8, interned and stored at the next free index of strings.
            String[] strings = new String[(int) ((long) 1500566333 ^ 1500566319)];
            int count = (int) ((long) -569508958 ^ -569508958);
            String s = "";
            int length = s.length();
            int chunk = (int) ((long) 1621908366 ^ 1621908390);
            int offset = (int) ((long) -912539352 ^ 912539351);
            outer:
            while (true) {
                offset++;
                // The char just before each segment gives the segment's length, which is why
                // offset is advanced by one before each substring is taken.
                String part = s.substring(offset, offset + chunk);
                int pass = (int) ((long) -1545030343 ^ 1545030342);
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // ISO-8859-1 turns each char back into one byte, so the cipher sees the
                    // original encrypted bytes unchanged.
                    String value = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    switch (pass) {
                        case 0:
                            strings[count++] = value;
                            // After a segment, offset moves past it; if text remains, the char
                            // found there becomes the next segment length, otherwise the loop
                            // ends.
                            if ((offset += chunk) < length) {
                                chunk = s.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            break outer;

                        // In this branch, once the current text is used up, the state is reset to
                        // a second packed text and decoding carries on with it before the loop can
                        // end.
                        default:
                            strings[count++] = value;
                            if ((offset += chunk) < length) {
                                chunk = s.charAt(offset);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }
                            s = "";
                            length = s.length();
                            chunk = (int) ((long) 1083777394 ^ 1083777370);
                            offset = (int) ((long) 1239191419 ^ -1239191420);
                            break;
                    }
                    offset++;
                    part = s.substring(offset, offset + chunk);
                    pass = (int) ((long) 828569881 ^ 828569881);
                } while (!assertionsDisabled);
                throw null;
            }
            // Publishes the filled table; decoded starts with every slot null and is filled on
            // demand by decrypt.
            encoded = strings;
            decoded = new String[(int) ((long) -146922394 ^ -146922380)];
            if (assertionsDisabled) {
                throw null;
            }
            log = LogManager.getLogger();
        } catch (Throwable thrown) {
            // sneakyThrow rethrows any checked exception unchanged, so a failure anywhere above
            // makes class initialization fail instead of leaving a partly filled table.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Bootstrap for the string call sites: it returns a MutableCallSite whose first target
     * collects the caller's (int, long) arguments into an Object[] and passes them, behind lookup,
     * site and name, to the handle from bootstrapHandle0, whose type has the same shape as
     * bootstrapString.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the site's parameters, here the id and the seed, into a single
            // Object[] matching the last parameter of bootstrapType0.
            MethodHandle handle = bootstrapHandle0().asCollector(Object[].class, type.parameterCount());
            // Holds the three leading arguments that insertArguments binds in front of the
            // collected call arguments.
            Object[] args = new Object[(int) ((long) 1616486221 ^ 1616486222)];
            args[(int) ((long) -1513236305 ^ -1513236305)] = lookup;
            args[(int) ((long) 648299500 ^ 648299501)] = site;
            args[(int) ((long) -508415772 ^ -508415770)] = name;
            // explicitCastArguments narrows the Object result to the String return type of the
            // site, so invokeExact in the decryptStringN methods sees the exact type it needs.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) 1335961538 ^ 1335961538), args), type));
        } catch (Exception exception) {
            // Wraps any linking failure with the site name and type so the failing lookup can be
            // identified from the message.
            throw new RuntimeException(new StringBuilder().append("flashy/EK").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), exception);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    /**
     * Runs on the first call through a site: it decrypts the text for the given id and seed, then
     * retargets the site to a constant handle, so later calls return the same String without
     * calling decrypt.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decrypt(((Integer) args[(int) ((long) -251686653 ^ -251686653)]).intValue(),
                ((Long) args[(int) ((long) 1334428094 ^ 1334428095)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[(int) ((long) 1280967649 ^ 1280967651)];
        types[(int) ((long) 909986270 ^ 909986270)] = int.class;
        types[(int) ((long) -926674543 ^ -926674544)] = long.class;
        // dropArguments makes the constant handle accept and ignore the int and long arguments,
        // keeping the site's (int, long)String type unchanged.
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 1534387719 ^ 1534387719), types));
        return value;
    }

    // Decrypts one entry of the string table on first use, with a DES cipher kept per thread
    private static String decrypt(int id, long seed) {
        try {
            // Turns the caller's id and the low bits of seed into a table index; both values must
            // come from the same call for the index to land on the intended entry.
            int index = id ^ (int) (seed & (0x9dc6f45b0845e4e0L ^ 0x9dc6f45b08459b1fL)) ^ (int) ((long) 925258371 ^ 925252534);
            if (decoded[index] == null) {
                Object[] session;
                cached:
                {
                    try {
                        // Looks up this thread's cipher set by thread id, creating and registering
                        // one on that thread's first lookup.
                        Long threadId = Thread.currentThread().getId();
                        session = (Object[]) sessions.get(threadId);
                        if (session != null) {
                            break cached;
                        }
                        // Slot 0 holds the Cipher, slot 1 the SecretKeyFactory and slot 2 the
                        // IvParameterSpec; the reads below depend on this order.
                        session = new Object[(int) ((long) 883527994 ^ 883527993)];
                        session[(int) ((long) 1015412571 ^ 1015412571)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        session[(int) ((long) 1325267875 ^ 1325267874)] = SecretKeyFactory.getInstance("DES");
                        session[(int) ((long) 502763302 ^ 502763300)] = new IvParameterSpec(new byte[(int) ((long) -231315417
                                ^ -231315409)]);
                        sessions.put(threadId, session);
                    } catch (Exception exception) {
                        // A missing cipher or key factory is reported as a RuntimeException
                        // wrapping the original exception.
                        throw new RuntimeException("flashy/EK", exception);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // Same key-byte scheme as the static initializer, but cut from seed, so each
                // string can be encrypted under its own key.
                byte[] keyBytes = new byte[(int) ((long) 418630058 ^ 418630050)];
                keyBytes[(int) ((long) -1271972978 ^ -1271972978)] = (byte) (int) (seed
                        >>> (int) ((long) 2130962203 ^ 2130962211));
                int k = (int) ((long) 1635391550 ^ 1635391551);
                while (k < (int) ((long) 1231230266 ^ 1231230258)) {
                    keyBytes[k] = (byte) (int) (seed << k * (int) ((long) 82049140 ^ 82049148)
                            >>> (int) ((long) 1676521712 ^ 1676521672));
                    k++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                // The key is rebuilt on every lookup because it depends on the seed of this call,
                // while the Cipher object itself is reused.
                SecretKey secretKey = ((SecretKeyFactory) session[(int) ((long) -803221730 ^ -803221729)]).generateSecret(keySpec);
                ((Cipher) session[(int) ((long) -1703805572 ^ -1703805572)])
                        .init((int) ((long) 298628791 ^ 298628789), secretKey,
                        (IvParameterSpec) session[(int) ((long) 191711422 ^ 191711420)]);
                byte[] bytes = encoded[index].getBytes("ISO-8859-1");
                // The result is stored before returning, so later lookups of the same index skip
                // the cipher work.
                decoded[index] = decodeUtf8(((Cipher) session[(int) ((long) 1761467439 ^ 1761467439)]).doFinal(bytes));
            }
            return decoded[index];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes value under one string key inside one compound of the entry's data file, then writes
     * the whole root tag back. Nothing happens when the entry directory or its data file is
     * missing, and any read or write failure is printed and ends the call without rethrowing.
     */
    @Override
    public void putValue(String name, String value) {
        long l = key ^ (0xcdb02bde71166946L ^ 0xcdb05e5798d682c3L);
        File file = new File(dir, name);
        if (file.exists()) {
            File dataFile = new File(file,
                    decryptString0((int) ((long) -1768381154 ^ -1768385407), 0x1c9729b6c0e57cd4L ^ 0x1b74c7469d14dcf8L ^ l));
            if (dataFile.exists()) {
                try {
                    CompoundTag root = NbtIo.read(new FileInputStream(dataFile));
                    // The compound is read, changed and written back under the same root, so tags
                    // other than the one changed keep their values.
                    CompoundTag section = root.getCompound(decryptString2((int) ((long) 61653730 ^ 61662991), 0x7f1d518d3bbb3dcdL ^ 0x1e8199ddcd6098bL ^ l));
                    section.putString(decryptString1((int) ((long) -1224359761 ^ -1224348307), 0xf336b1fcba7b2fd1L ^ 0x8edc1e57d4d693b5L ^ l), value);
                    NbtIo.write(root, new FileOutputStream(dataFile));
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
        }
    }

    @Override
    public boolean isLocked(String name) {
        return (new File(dir, name)).isDirectory();
    }

    @Override
    public List listEntries() throws MessageException {
        long l = key ^ (0xba07fa0480e4651bL ^ 0xba0799b9b6374506L);
        List list = Lists.newArrayList();
        int i = (int) ((long) 1442257593 ^ 1442257593);
        if (assertionsDisabled) {
            throw null;
        }
        while (i < (int) ((long) -747649077 ^ -747649074)) {
            // Each probed name is the decrypted prefix followed by the loop counter plus a fixed
            // offset.
            String name = (new StringBuilder(decryptString3((int) ((long) -1115305754 ^ -1115321369), 0x4cf950a55d3f6df1L ^ 0x624540743af774c6L ^ l))).append(i + (int) ((long) -1397021497 ^ -1397021498)).toString();
            CacheEntry entry = loadEntry(name);
            if (entry != null) {
                // Modification time, length, kind, read-only state and lookup key are copied from
                // the loaded CacheEntry; the sixth argument is the XOR of two equal literals, so
                // it is always false.
                list.add(new TimestampedRecord(name, "", entry.getModified(), entry.getLength(), entry.getKind(), (int) ((long) 513133705 ^ 513133705) != 0, entry.isReadOnly(), entry.getLookupKey()));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            i++;
        }
        return list;
    }

    @Override
    public CacheEntry loadEntry(String name) {
        long l = key ^ (0xc00203a20c877d10L ^ 0xc00239886c48836cL);
        boolean flag = Flags.isDevelopment();
        File file = new File(dir, name);
        File target;
        // In development mode the entry path itself is read as the data file, and the directory
        // check and fallback are skipped.
        if (flag) {
            target = file;
        } else {
            if (!file.exists()) {
                if (assertionsDisabled) {
                    throw null;
                }
                return null;
            }
            target = new File(file, decryptString4((int) ((long) 2061134787 ^ 2061138596), 0xcb97f24a300d566dL ^ 0xe1ca680f72bfc353L ^ l));
        }
        File source = target;
        if (!flag) {
            if (source.exists()) {
                if (assertionsDisabled) {
                    throw null;
                }
                try {
                    CompoundTag root = NbtIo.read(new FileInputStream(source));
                    CompoundTag section = root.getCompound(decryptString5((int) ((long) 975112792 ^ 975138638), 0xdbfce2959401daa6L ^ 0xea89a8311a103be5L ^ l));
                    return new CacheEntry(section);
                } catch (Exception exception) {
                    // A failed read of the primary file is logged with its path and does not end
                    // the method, so the fallback file is still tried.
                    log.error((new StringBuilder(decryptString6((int) ((long) 497389980 ^ 497401476), 0xf5caabbc4be3f022L ^ 0xb8046c64e0875b71L ^ l))).append(source).toString(), exception);
                }
            }
            // Fall back to the second data file
            source = new File(file, decryptString7((int) ((long) -938218644 ^ -938244289), 0xa8b26eb1d2b4c3e3L ^ 0xd923d9aff226abe4L ^ l));
        }
        if (source.exists()) {
            try {
                CompoundTag root = NbtIo.read(new FileInputStream(source));
                CompoundTag section = root.getCompound(decryptString8((int) ((long) -2028992766 ^ -2028969452), 0x3b273771a2260f5dL ^ 0xa527dd52c37ee1eL ^ l));
                return new CacheEntry(section);
            } catch (Exception exception) {
                // Failure on the last candidate is logged and gives null, the same result as a
                // missing file.
                log.error((new StringBuilder(decryptString9((int) ((long) -1460424294 ^ -1460405432), 0xbb1ad34e671a6819L ^ 0x8fc6835ab8182693L ^ l))).append(source).toString(), exception);
            }
            return null;
        } else {
            return null;
        }
    }

    // Decodes modified UTF-8 bytes into a string
    private static String decodeUtf8(byte[] bytes) {
        int count = (int) ((long) 996668206 ^ 996668206);
        int length;
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) -1849671724 ^ -1849671724);
        while (index < length) {
            int b;
            // Each byte is masked to its unsigned value before the comparisons, so negative byte
            // values are classified as lead bytes, not as single chars.
            if ((b = (int) ((long) -1284271552 ^ -1284271425) & bytes[index]) < (int) ((long) -2124962207 ^ -2124962143)) {
                chars[count++] = (char) b;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (b < (int) ((long) 552479227 ^ 552479003)) {
                // Two-byte case: the low bits of the lead byte become the high part and six bits
                // of the next byte the low part; for example 0xC3 0xA9 gives (3 << 6) | 0x29 =
                // 0xE9, the char é.
                char high = (char) ((char) (b & (int) ((long) 523892192 ^ 523892223))
                        << (int) ((long) 1942763583 ^ 1942763577));
                index++;
                char value = (char) (high | (char) (bytes[index] & (int) ((long) -623373947 ^ -623373894)));
                chars[count++] = value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - (int) ((long) -1319567585 ^ -1319567587)) {
                char high = (char) ((char) (b & (int) ((long) -1014658567 ^ -1014658570))
                        << (int) ((long) -2102629936 ^ -2102629924));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (int) ((long) -1035585342 ^ -1035585283))
                        << (int) ((long) 492068918 ^ 492068912));
                index++;
                char value = (char) (middle | (char) (bytes[index] & (int) ((long) -1850895893 ^ -1850895916)));
                chars[count++] = value;
            }
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, (int) ((long) -1374471929 ^ -1374471929), count);
    }

    /**
     * Deletes each file in the array, emptying a directory by recursion before deleting the
     * directory itself. It stops at the first failure with false, leaving the remaining files in
     * place, and returns true when every file is gone, including for an empty array.
     */
    protected static boolean deleteRecursively(File[] files) {
        long l = key ^ (0xfc909252ef3ba4e2L ^ 0xfc90d8869ab3829eL);
        int i = (int) ((long) -773410157 ^ -773410157);
        if (assertionsDisabled) {
            throw null;
        }
        while (i < files.length) {
            File file = files[i];
            log.debug((new StringBuilder(decryptString10((int) ((long) -1616321085 ^ -1616340840), 0x2946477e5ad5bf3bL ^ 0x77191ac3048f9e3aL ^ l))).append(file).toString());
            // A directory must be emptied first because File.delete does not remove a directory
            // that still has children.
            if (file.isDirectory() && !deleteRecursively(file.listFiles())) {
                if (assertionsDisabled) {
                    throw null;
                }
                log.warn((new StringBuilder(decryptString11((int) ((long) -994469438 ^ -994448582), 0x9c10f6d046f304fdL ^ 0xdedd3bf8aee72a53L ^ l))).append(file).toString());
                return (int) ((long) -1012841106 ^ -1012841106) != 0;
            }
            if (!file.delete()) {
                log.warn((new StringBuilder(decryptString12((int) ((long) -1871108240 ^ -1871104479), 0xf6868baba3a6ecbbL ^ 0xedc9516e687521b1L ^ l))).append(file).toString());
                return (int) ((long) 196763899 ^ 196763899) != 0;
            }
            i++;
        }

        return (int) ((long) -1442753533 ^ -1442753534) != 0;
    }

    @Override
    public String getName() {
        long l = key ^ (0xb7abbcc095f63072L ^ 0xb7abfcafb7a2ecc2L);
        return decryptString13((int) ((long) -886604092 ^ -886612796), 0x2e1feb67c3c2aa69L ^ 0x50fed8acd4f2ef5L ^ l);
    }

    // Deletes the entry's directory, retrying the recursive delete with a pause between attempts
    @Override
    public boolean isValid(String name) {
        // Outside development mode the method returns true when the entry directory does not
        // exist, since there is nothing to remove.
        long l = key ^ (0x36b2cd1fb2fe23fL ^ 0x36b158db9567eccL);
        boolean flag = Flags.isDevelopment();
        File file = new File(dir, name);
        int attempt = file.exists() ? 1 : 0;
        if (!flag) {
            if (attempt == 0) {
                if (assertionsDisabled) {
                    throw null;
                }
                return (int) ((long) -50040088 ^ -50040087) != 0;
            }
            log.info((new StringBuilder(decryptString14((int) ((long) -375447306 ^ -375428932), 0x1710a7c9a55369ceL ^ 0x28a3ff66c493475aL ^ l))).append(name).toString());
            // Counting starts at one for the retry loop below; each round logs its attempt number
            // before deleting.
            attempt = (int) ((long) 2103288716 ^ 2103288717);
        }
        boolean checkAttempts = !flag;
        while (true) {
            int result = 0;
            boolean deleteNow;
            if (checkAttempts) {
                // While attempt is within the limit, the loop tries one more recursive delete of
                // the directory's contents; past the limit it goes straight to deleting the
                // directory itself and returns that result.
                if (attempt <= (int) ((long) 970067784 ^ 970067789)) {
                    checkAttempts = false;
                    continue;
                }
                deleteNow = true;
            } else {
                log.info((new StringBuilder(decryptString16((int) ((long) -1318701550 ^ -1318698835), 0xdca9184701b9f78bL ^ 0x8996b04b75b067e6L ^ l))).append(attempt).append(decryptString15((int) ((long) 1380834924 ^ 1380840652), 0x42d9cb05fce12b63L ^ 0x7ee5dc6c8153671fL ^ l)).toString());
                // Only the children are deleted here; the directory is removed separately through
                // deleteNow once its contents are gone.
                result = deleteRecursively(file.listFiles()) ? 1 : 0;
                if (assertionsDisabled) {
                    throw null;
                }
                deleteNow = false;
            }
            while (true) {
                // Outside development mode, deleting the directory itself always ends the method
                // with the File.delete result.
                if (deleteNow) {
                    result = file.delete() ? 1 : 0;
                    if (!flag) {
                        return result != 0;
                    }
                    deleteNow = false;
                    continue;
                }
                // When the children were removed the directory delete follows at once; otherwise
                // the failure is logged and the attempt number decides between one more round and
                // the final direct delete.
                if (!flag) {
                    if (result != 0) {
                        deleteNow = true;
                        continue;
                    }
                    log.warn(decryptString17((int) ((long) 2137523265 ^ 2137529727), 0x9a2be7c34c30732aL ^ 0xf4a09448e4b68cc7L ^ l));
                    if (assertionsDisabled) {
                        throw null;
                    }
                    result = attempt;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // Once the attempt number reaches the limit the pause is skipped, so the next
                // round goes straight to the final delete.
                if (result >= (int) ((long) 75680414 ^ 75680411)) {
                    break;
                }
                try {
                    // Pauses between failed rounds so that files still held open elsewhere get a
                    // chance to be released; an interrupt skips the pause but does not stop the
                    // retries.
                    Thread.sleep(0x1c2f59181be9358L ^ 0x1c2f59181be92acL);
                } catch (InterruptedException e) {
                    break;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                break;
            }
            attempt++;
            checkAttempts = true;
        }
    }

    @Override
    public WorkspaceStore openEntry(String name, boolean flag) {
        return new FileBackedCache(dir, name, flag);
    }

    @Override
    public boolean exists(String name) {
        return (int) ((long) 756343984 ^ 756343984) != 0;
    }

    @Override
    public boolean isEmpty(String name) {
        long l = key ^ (0x3c0b31d9fe56cb88L ^ 0x3c0b2f30292e89f5L);
        File file = new File(dir, name);
        if (file.exists()) {
            return (int) ((long) 1985634124 ^ 1985634124) != 0;
        }
        try {
            file.mkdir();
            file.delete();
        } catch (Throwable throwable) {
            log.warn(decryptString18((int) ((long) 719440563 ^ 719446064), 0x710b882e6374b5f0L ^ 0x3f8ded80cc48272cL ^ l), throwable);
            return (int) ((long) 2071730527 ^ 2071730527) != 0;
        }
        return (int) ((long) -1081809603 ^ -1081809604) != 0;
    }

    /**
     * Creates the base directory and any missing parents before use; mkdirs failing does not stop
     * construction, and dir is set in every case.
     */
    public FileStorage(File file) {
        long l = key ^ (0x83160ecd74714c8aL ^ 0x8316748a63522a02L);
        if (!file.exists()) {
            file.mkdirs();
        }
        dir = file;
    }

    @Override
    public boolean saveEntry(String name, JsonWriter2 writer) {
        return (int) ((long) -1913376382 ^ -1913376382) != 0;
    }

    @Override
    public void flush() {
    }

    @Override
    public boolean deleteEntry(String name) {
        return (int) ((long) -807390491 ^ -807390491) != 0;
    }

    /**
     * Returns its argument unchanged.
     */
    private static Throwable rethrow(Throwable throwable) {
        return throwable;
    }

    /**
     * The unchecked generic cast lets a checked Throwable be thrown from methods that do not
     * declare it; the declared RuntimeException return type only lets callers write throw
     * sneakyThrow(x), because the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Resolves the handle that the string call sites call on their first use, once, and keeps it
     * in cell 0. A lookup failure is stored too, turned into a LinkageError, so every later call
     * throws that same error instead of searching again.
     */
    private static MethodHandle bootstrapHandle0() {
        IndyLinkage linked = IndyLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(0, MethodHandles.lookup().findStatic(FileStorage.class, "", bootstrapType0()), null);
            } catch (ReflectiveOperationException error) {
                linked = IndyLinkage.keep(0, null, IndyLinkage.failure(error));
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType0() {
        // This shape, (Lookup, MutableCallSite, String, Object[]) returning Object, matches
        // bootstrapString and the handle that bootstrap collects its arguments into.
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Each decryptStringN has its own cell and therefore its own call site: the first call links
     * the site through the bootstrap handle with type (int, long)String, and each call then runs
     * the site's current target, which decrypts once and afterwards returns a constant.
     */
    private static String decryptString0(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(1, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(1, null, error);
            }
        }
        try {
            // invokeExact needs the argument and return types to match (int, long)String exactly,
            // which is why the id and seed are passed as primitives and the result is cast
            // straight to String.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            // Any Throwable from the target, checked or not, is rethrown unchanged.
            throw IndyLinkage.pass(thrown);
        }
    }

    /**
     * Finds a static handle with bootstrap's CallSite-returning shape and keeps it in cell 2,
     * shared by every decryptStringN method.
     */
    private static MethodHandle bootstrapHandle1() {
        IndyLinkage linked = IndyLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(2, MethodHandles.lookup().findStatic(FileStorage.class, "", bootstrapType1()), null);
            } catch (ReflectiveOperationException error) {
                linked = IndyLinkage.keep(2, null, IndyLinkage.failure(error));
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType1() {
        // Matches the standard invokedynamic bootstrap signature of bootstrap above: lookup, call
        // name and call type, returning a CallSite.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType bootstrapType2() {
        // The type every string call site has: an int id and a long seed in, the text out;
        // IndyLinkage.site checks the target of each new site against it.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 3; from here on each decryptStringN uses cell N + 2, so decryptString18 takes cell
     * 20, the last slot.
     */
    private static String decryptString1(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(3, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString2(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(4, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString3(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(5, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString4(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(6, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString5(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(7, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString6(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(8, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString7(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(9, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString8(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(10, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString9(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(11, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString10(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(12, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString11(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(13, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString12(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(14, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString13(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(15, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString14(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(16, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString15(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(17, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString16(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(18, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    private static String decryptString17(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(19, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    /**
     * Last of the string accessors, holding its own call site in cell 20 like the others.
     */
    private static String decryptString18(int id, long seed) {
        IndyLinkage linked = IndyLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(20, IndyLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", bootstrapType2()), null);
            } catch (LinkageError error) {
                linked = IndyLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw IndyLinkage.pass(thrown);
        }
    }

    /**
     * Holds a value or a LinkageError for each lazily linked handle or call site, so linking
     * happens once per cell and a failure is remembered and rethrown, not retried.
     */
    private static final class IndyLinkage {

        /**
         * Twenty-one cells: 0 for bootstrapHandle0, 2 for bootstrapHandle1, and 1 and 3 to 20 for
         * decryptString0 to decryptString18.
         */
        static final AtomicReferenceArray<IndyLinkage> cells = new AtomicReferenceArray<>(21);
        final Object value;
        final LinkageError error;

        static IndyLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty cell, and the cell is then read back, so
            // threads that link the same cell at once all end up using the first stored result.
            cells.compareAndSet(cell, null, new IndyLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown on every access, so a failed link fails each later use the
            // same way.
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Invokes a bootstrap with (lookup, name, type) and accepts the result only when it is a
         * CallSite whose target type equals the requested type, arguments[2]. Errors pass through
         * unchanged and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError: an existing
         * LinkageError cause is returned as it is, otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError for other types.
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
            // Keeps the underlying cause, or the exception itself when it has none, so the stack
            // trace of the real lookup failure is not lost.
            error.initCause(thrown.getCause() != null ? thrown.getCause() : thrown);
            return error;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used for failures raised by a call site's target.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        IndyLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
    }

}
