/*
 * Keeps a list of entries read from a local directory and fetches a single archive into a cache
 * directory, either reusing a cached copy or downloading it. The constructor creates the
 * directory, scans it into entries through reloadEntries, and then picks selected entries from the
 * names in the settings object. requestFile holds the lock while it calls reset, checks the cached
 * file's SHA-1, prunes the cache and starts the transfer through HttpUtil with a progress panel.
 * When a cached file is reused, installFile wraps it as the current entry and asks the client to
 * reload. Log text and the hash pattern come from an encrypted string table, which is decrypted
 * one slot at a time through mutable call sites cached in CallLinkage.cells.
 */
package flashy;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileCache
{
    /**
     * Assigned near the end of the static initializer, after the string table is built, so nothing
     * in that block can log.
     */
    private static final Logger logger;
    private static boolean assertionsOff;
    /**
     * Encrypted text for each slot, filled by the static initializer; decryptString reads each
     * entry as ISO-8859-1, so every char becomes exactly one byte.
     */
    private static final String[] cipherTexts;
    /**
     * Maps a thread id to an Object array holding that thread's Cipher, SecretKeyFactory and
     * IvParameterSpec; decryptString creates the array on a thread's first use.
     */
    private static final Map threadCiphers;
    /**
     * The folder scanned for entry files; ensureDirectory creates it if it is missing.
     */
    private final File directory;
    /**
     * Where downloads are written under a name taken from the hash; pruneOldFiles trims it.
     */
    private final File cacheDirectory;
    public final EntrySource source;
    /**
     * reloadEntries replaces this list with a new one instead of changing it, so callers get a
     * stable view through getEntries.
     */
    private List<FileEntry> entries;
    /**
     * The same list instance lasts for the object's lifetime; setSelectedEntries and the
     * constructor change its contents in place.
     */
    private List<FileEntry> selectedEntries;
    private static final FileFilter fileFilter;
    /**
     * Guards pendingFuture and currentEntry in requestFile and reset; because it is reentrant,
     * reset can lock again while requestFile already holds it.
     */
    private final ReentrantLock lock;
    public final CacheListener listener;
    /**
     * The transfer currently running; reset cancels it and clears it.
     */
    private ListenableFuture pendingFuture;
    /**
     * Set by installFile and cleared by reset; clearing it is what triggers a client reload.
     */
    private EntrySource currentEntry;
    /**
     * A per-class value from KeySource; each method XORs it with its own constant to form the seed
     * it passes with a string slot index.
     */
    private static final long key = KeySource.forClass(0x7cd90df4db5e253eL ^ 0xf0096b103a64a5e7L,
            0x1015526dce82dab8L ^ 0x84a50216b2a9f004L, MethodHandles.lookup().lookupClass())
            .derive(0x2a66c52a1f038acbL ^ 0x2a6651452d32b515L);
    /**
     * Plaintext cache indexed by slot; a slot stays null until decryptString first decodes it.
     */
    private static final String[] decryptedStrings;
    
    /**
     * Returns only files accepted by fileFilter; if the path is missing or not a directory, the
     * list is empty and reloadEntries will then close and drop every entry.
     */
    private List<File> listEntryFiles() {
        return this.directory.isDirectory() ? Arrays.asList(this.directory.listFiles(FileCache.fileFilter)) : Collections.emptyList();
    }
    
    /**
     * Handles three cases: the path is missing and is created; the path is a directory and is
     * kept; the path is a plain file and is deleted, then created again as a directory. Failures
     * are only logged.
     */
    private void ensureDirectory() {
        final long seed = key ^ (0xe6c346b35fc624a3L ^ 0xe6c349a648b485adL);
        if (!this.directory.exists()) {
            // A successful mkdirs returns early; otherwise it falls through to the warning with
            // the path appended.
            if (this.directory.mkdirs()) {
                return;
            }
            FileCache.logger.warn(new StringBuilder(linkedString1((int) ((long) 1716480937 ^ 1716471665),
                    0x523b3ca188f124e8L ^ 0x6d01e8981d1658b5L ^ seed)).append(this.directory).toString());
            return;
        }
        else if (this.directory.isDirectory()) {
            return;
        }
        else if (this.directory.delete() && this.directory.mkdirs()) {
            return;
        }
        // Only a warning: the constructor carries on, and listEntryFiles then finds nothing.
        FileCache.logger.warn(new StringBuilder(linkedString0((int) ((long) 879053993 ^ 879062222),
                0x413a758ca767bbe3L ^ 0x1d2131c0ef4f4b0fL ^ seed)).append(this.directory).toString());
    }
    
    // Decodes the modified UTF-8 produced by the string cipher
    private static String bytesToString(final byte[] array) {
        // count is the next free index in chars. Each byte sequence yields at most one char, so
        // array.length chars is always enough, and the result is cut to count at the end.
        int count = (int) ((long) -522817322 ^ -522817322);
        int length;
        final char[] chars = new char[length = array.length];
        int j = (int) ((long) -794171134 ^ -794171134);
        while (j < length) {
            int value;
            // The lead byte is masked, then compared with two thresholds that choose a one-, two-
            // or three-byte sequence, as in modified UTF-8.
            if ((value = (int) ((long) 671083762 ^ 671083533) & array[j]) < (int) ((long) 612957105 ^ 612957041)) {
                chars[count++] = (char) value;
            }
            else if (value < (int) ((long) -1031707022 ^ -1031706990)) {
                // Two-byte form: the low bits of the lead byte are shifted up and ORed with the
                // low bits of the next byte. j moves once here and again at the bottom of the
                // loop.
                final char high = (char) ((char) (value & (int) ((long) 681570113 ^ 681570142))
                        << (int) ((long) 1953111666 ^ 1953111668));
                j++;
                chars[count++] = (char) (high | (char) (array[j] & (int) ((long) 188011963 ^ 188011908)));
            }
            else if (j < length - (int) ((long) 930922061 ^ 930922063)) {
                final char high = (char) ((char) (value & (int) ((long) -659860448 ^ -659860433))
                        << (int) ((long) 824266698 ^ 824266694));
                j++;
                final char middle = (char) (high | (char) (array[j] & (int) ((long) -1261603604 ^ -1261603629))
                        << (int) ((long) -1692653458 ^ -1692653464));
                j++;
                chars[count++] = (char) (middle | (char) (array[j] & (int) ((long) -1193459217 ^ -1193459248)));
            }
            j++;
        }
        return new String(chars, (int) ((long) -825632730 ^ -825632730), count);
    }
    
    /**
     * Lists every file under cacheDirectory. Passing TrueFileFilter as the directory filter
     * recurses into subfolders, and null extensions accepts any name. Files are sorted newest
     * first and everything past a fixed count is deleted. Example: with a limit of K and K+2
     * files, only the two oldest are removed. deleteQuietly ignores failures.
     */
    private void pruneOldFiles() {
        final long seed = key ^ (0x1b419b695b6d1a45L ^ 0x1b41c9a60937330bL);
        final List<File> value = Lists.newArrayList(FileUtils.listFiles(this.cacheDirectory, TrueFileFilter.TRUE, null));
        Collections.sort(value, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        int n = 0;
        final Iterator<File> iterator = value.iterator();
        while (iterator.hasNext()) {
            final File file = iterator.next();
            // Because n is compared before it is incremented, positions 0 through limit-1, the
            // newest files, survive.
            if (n++ >= (int) ((long) -416211230 ^ -416211224)) {
                FileCache.logger.info(new StringBuilder(linkedString2((int) ((long) 1202216319 ^ 1202197525),
                        0xb6a719a06101f867L ^ 0xf961bf30c03969c4L ^ seed)).append(file.getName()).toString());
                FileUtils.deleteQuietly(file);
            }
        }
    }
    
    /**
     * Brings entries into line with the files on disk. A fresh FileEntry matches an existing one
     * only through FileEntry equality. Matched entries are reused without reloading, unmatched
     * ones are loaded, and a file whose load throws is left out with no log.
     */
    public void reloadEntries() {
        final List<FileEntry> arrayList = Lists.newArrayList();
        final Iterator<File> iterator = this.listEntryFiles().iterator();
        while (iterator.hasNext()) {
            final File file = iterator.next();
            final FileEntry fileEntry = new FileEntry(this, file);
            if (!this.entries.contains(fileEntry)) {
                try {
                    fileEntry.load();
                    arrayList.add(fileEntry);
                }
                catch (Exception ex) {
                    arrayList.remove(fileEntry);
                }
            }
            else {
                // Reuses the existing instance so whatever state it holds carries over; the index
                // bounds check guards the get.
                final int index = this.entries.indexOf(fileEntry);
                if (index > (int) ((long) 1672925091 ^ -1672925092) && index < this.entries.size()) {
                    arrayList.add(this.entries.get(index));
                }
            }
        }
        // After removeAll, the old list holds only entries whose files are gone, and those are
        // closed before the swap. Example: old [a, b] and disk [b, c] give the new list [old b,
        // new c], and a is closed.
        this.entries.removeAll(arrayList);
        final Iterator<FileEntry> iterator2 = this.entries.iterator();
        while (iterator2.hasNext()) {
            iterator2.next().close();
        }
        // A new list is assigned rather than the old one being mutated, so copies returned earlier
        // by getEntries stay as they were.
        this.entries = arrayList;
    }
    
    /**
     * The slot comes from index XOR the low bits of seed XOR a constant, so callers must pass the
     * matching pair. Each slot is decrypted once and cached; later calls just return the cached
     * string.
     */
    private static String decryptString(final int index, final long seed) {
        try {
            final int slot = index ^ (int) (seed & (0x13da6cc5572bd8d4L ^ 0x13da6cc5572ba72bL)) ^ (int) ((long) 656227398 ^ 656234611);
            if (FileCache.decryptedStrings[slot] == null) {
                Object[] ciphers;
                // Cipher objects are kept per thread
                try {
                    // Ciphers are keyed by thread id because a Cipher keeps state between init and
                    // doFinal and cannot be shared during a call.
                    final Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[]) FileCache.threadCiphers.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[(int) ((long) 2135821393 ^ 2135821394)];
                        ciphers[(int) ((long) 1144311256 ^ 1144311256)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[(int) ((long) 146499012 ^ 146499013)] = SecretKeyFactory.getInstance("DES");
                        ciphers[(int) ((long) -373770799 ^ -373770797)] = new IvParameterSpec(new byte[(int) ((long) 1336740693
                                ^ 1336740701)]);
                        FileCache.threadCiphers.put(threadId, ciphers);
                    }
                }
                catch (Exception ex) {
                    // Failures while setting up the algorithms surface as a RuntimeException
                    // carrying the class tag.
                    throw new RuntimeException("flashy/lJ", ex);
                }
                // The key bytes come from seed: the first from its top bits, and each later byte
                // from seed shifted left by a multiple of i and then down again, so successive
                // bytes take successive parts of seed.
                final byte[] keyBytes = new byte[(int) ((long) 840358944 ^ 840358952)];
                keyBytes[(int) ((long) -1043295652 ^ -1043295652)] = (byte) (int) (seed
                        >>> (int) ((long) -1141639409 ^ -1141639369));
                int i = (int) ((long) 852262021 ^ 852262020);
                while (i < (int) ((long) -23645470 ^ -23645462)) {
                    keyBytes[i] = (byte) (int) (seed << i * (int) ((long) -424249695 ^ -424249687)
                            >>> (int) ((long) -132685359 ^ -132685335));
                    i++;
                }
                // The cipher is initialised again on every cache miss because the key depends on
                // the caller's seed; DESKeySpec reads the first eight bytes.
                final SecretKey secretKey = ((SecretKeyFactory) ciphers[(int) ((long) 577957720 ^ 577957721)]).generateSecret(new DESKeySpec(keyBytes));
                ((Cipher) ciphers[(int) ((long) -1515895719 ^ -1515895719)])
                        .init((int) ((long) -242375401 ^ -242375403), secretKey,
                        (IvParameterSpec) ciphers[(int) ((long) -1417132956 ^ -1417132954)]);
                // The decrypted bytes are decoded by bytesToString, not by the platform charset,
                // then stored so this slot is never decrypted again.
                FileCache.decryptedStrings[slot] = bytesToString(((Cipher) ciphers[(int) ((long) -191895630 ^ -191895630)])
                        .doFinal(cipherTexts[slot].getBytes("ISO-8859-1")));
            }
            return FileCache.decryptedStrings[slot];
        }
        catch (Throwable t) {
            // Any failure, such as a padding error from a mismatched seed, passes to the caller
            // unchanged through rethrow.
            throw rethrow(t);
        }
    }
    
    /**
     * Returns a future for the transfer, or, when a verified cached file exists, the client reload
     * future from installFile.
     */
    public ListenableFuture requestFile(final String url, final String hash) {
        final long seed = key ^ (0x4e6092800c264ddaL ^ 0x4e60d55860b49dabL);
        // When set, the hash becomes the file name without checking it against the pattern, and
        // both the SHA-1 check and pruning are skipped.
        final boolean skipVerification = Flags.skipVerification();
        // The hash is used as the file name only if verification is off or it matches the
        // decrypted pattern; otherwise one fixed decrypted name is used, so a hash that fails the
        // pattern never becomes part of the path.
        final String fileName = (skipVerification || hash.matches(linkedString3((int) ((long) -165170588 ^ -165160485),
                0x554d7dc5bd1925f3L ^ 0x3171ad2dbf156fb2L ^ seed))) ? hash
                : linkedString4((int) ((long) -1177605483 ^ -1177586276), 0x7e372fa71f130863L ^ 0x706929b9719ef695L ^ seed);
        final File file = new File(this.cacheDirectory, fileName);
        // The lock is held across reset, the cache check and submitting the transfer, so two
        // requests cannot interleave; it is released in finally on every path, including the early
        // return.
        this.lock.lock();
        try {
            // Cancels any earlier transfer and drops the installed entry before choosing a new
            // one.
            this.reset();
            if (!skipVerification) {
                // A cached file is reused only if its SHA-1 matches the expected hash
                if (file.exists() && hash.length() == (int) ((long) 1376494698 ^ 1376494658)) {
                    try {
                        // Reads the whole file into memory. Guava's HashCode.toString gives
                        // lowercase hex, so an uppercase expected hash never matches.
                        final String actualHash = Hashing.sha1().hashBytes(Files.toByteArray(file)).toString();
                        if (actualHash.equals(hash)) {
                            // On a match no download starts; the client reload future is returned
                            // directly.
                            return this.installFile(file);
                        }
                        FileCache.logger.warn(new StringBuilder(linkedString8((int) ((long) -1550337895 ^ -1550333249),
                                0xffaf7c9ba722d9c0L ^ 0xb590fea2ea650a11L ^ seed)).append(file)
                                .append(linkedString7((int) ((long) 780729246 ^ 780727569),
                                0xd003754130f37819L ^ 0xfff72f5159f9576fL ^ seed)).append(hash)
                                .append(linkedString6((int) ((long) 440500572 ^ 440528477),
                                0x8366d75a89a986baL ^ 0x98ef80dec1f04840L ^ seed)).append(actualHash)
                                .append(linkedString5((int) ((long) 1283278206 ^ 1283268382),
                                0xc4095d6350daa08aL ^ 0xaaa001c4f5e1db1fL ^ seed)).toString());
                        // A file with a mismatched hash is deleted so the download starts from
                        // nothing.
                        FileUtils.deleteQuietly(file);
                    }
                    catch (IOException ex) {
                        FileCache.logger.warn(new StringBuilder(linkedString10((int) ((long) 128770853 ^ 128765676),
                                0xfe33124458b016a2L ^ 0xa1a4fd9efdb89a96L ^ seed)).append(file)
                                .append(linkedString9((int) ((long) 131759549 ^ 131758863),
                                0xa06798e690fb5c6dL ^ 0xd3e4c9d5da50fb23L ^ seed)).toString(), ex);
                        // A file that could not be read is also deleted, and the download then
                        // goes ahead.
                        FileUtils.deleteQuietly(file);
                    }
                }
                // Runs after the cached-file check, including when that file was just deleted; it
                // does not run on the early return.
                this.pruneOldFiles();
            }
            final ProgressPanel activePanel = new ProgressPanel();
            final Map requestProperties = GameClient2.getRequestProperties();
            final GameClient2 client = GameClient2.getInstance();
            // getUnchecked blocks until the client has run ShowProgressTask, so the panel exists
            // before the transfer starts; a failure in that task is rethrown unchecked.
            Futures.getUnchecked(client.submitTask(new ShowProgressTask(this, client, activePanel)));
            final SettableFuture resultFuture = SettableFuture.create();
            // The transfer writes to file through the client's proxy; the numeric argument is
            // passed to HttpUtil as is.
            this.pendingFuture = HttpUtil.submitUpload(file, url, requestProperties, (int) ((long) 1589888759 ^ 1575208695), activePanel, client.getProxy());
            // DownloadCallback receives the target file and resultFuture and handles the outcome
            // of the transfer.
            Futures.addCallback(this.pendingFuture, new DownloadCallback(this, file, resultFuture));
            // Returns the transfer future itself, the same one a later reset cancels.
            return this.pendingFuture;
        }
        finally {
            this.lock.unlock();
        }
    }
    
    /**
     * Replaces the contents of the existing list by copying the given elements, so later changes
     * to the caller's list have no effect here.
     */
    public void setSelectedEntries(final List<FileEntry> list) {
        this.selectedEntries.clear();
        this.selectedEntries.addAll(list);
    }
    
    public File getDirectory() {
        return this.directory;
    }
    
    /**
     * Returns a snapshot; ImmutableList.copyOf throws if any element is null.
     */
    public List<FileEntry> getEntries() {
        return ImmutableList.copyOf(this.entries);
    }
    
    /**
     * The lock and both lists are created before reloadEntries uses entries, and ensureDirectory
     * runs first so the scan sees the directory.
     */
    public FileCache(final File directory, final File cacheDirectory, final EntrySource source, final CacheListener listener, final ActionController debugSettings) {
        final long seed = key ^ (0x95bdbc961259692eL ^ 0x95bdc57c3f3ea758L);
        this.lock = new ReentrantLock();
        this.entries = Lists.newArrayList();
        this.selectedEntries = Lists.newArrayList();
        this.directory = directory;
        this.cacheDirectory = cacheDirectory;
        this.source = source;
        this.listener = listener;
        this.ensureDirectory();
        this.reloadEntries();
        // Goes through the configured names and may remove names from debugSettings.selectedNames,
        // which changes the settings object itself.
        final Iterator<String> iterator = debugSettings.selectedNames.iterator();
        while (iterator.hasNext()) {
            final String name = iterator.next();
            for (final FileEntry fileEntry : this.entries) {
                if (!fileEntry.getKind().equals(name)) {
                    continue;
                }
                // An entry is selected when its kind code equals a fixed value or its kind is in
                // forcedNames; the break means a name selects at most one entry.
                if (fileEntry.getKindCode() == (int) ((long) -1104901964 ^ -1104901963) || debugSettings.forcedNames.contains(fileEntry.getKind())) {
                    this.selectedEntries.add(fileEntry);
                    break;
                }
                // A matching entry that fails both tests removes its name from the settings and
                // logs a warning with the kind as the parameter.
                iterator.remove();
                FileCache.logger.warn(linkedString11((int) ((long) -181870653 ^ -181883023),
                        0xb9fac54c06065c40L ^ 0xb467ad61112b130dL ^ seed), new Object[] { fileEntry.getKind() });
            }
        }
    }
    
    public List<FileEntry> getSelectedEntries() {
        return ImmutableList.copyOf(this.selectedEntries);
    }
    
    /**
     * Can be called while the lock is already held, because ReentrantLock counts nested holds.
     */
    public void reset() {
        this.lock.lock();
        try {
            if (this.pendingFuture != null) {
                // cancel(true) lets the running transfer be interrupted.
                this.pendingFuture.cancel(true);
            }
            this.pendingFuture = null;
            // A reload is scheduled only when an entry was installed, so calling reset with
            // nothing installed does not reload the client.
            if (this.currentEntry != null) {
                this.currentEntry = null;
                GameClient2.getInstance().scheduleReload();
            }
        }
        finally {
            this.lock.unlock();
        }
    }
    
    /**
     * Takes no lock of its own; requestFile calls it while holding the lock. It returns the
     * client's reload future so callers can wait until the archive is applied.
     */
    public ListenableFuture installFile(final File file) {
        this.currentEntry = new ZipArchiveSource(file);
        return GameClient2.getInstance().scheduleReload();
    }
    
    /**
     * Read without taking the lock.
     */
    public EntrySource getCurrentEntry() {
        return this.currentEntry;
    }
    
    // Decrypts the string table with a DES key derived from the class key
    static {
        // Builds a DES cipher from key and decrypts a packed input of chunks, each preceded by a
        // length char. The results become cipherTexts, which decryptString decrypts again for each
        // slot with a seed-specific key. At the end it sets decryptedStrings, logger and
        // fileFilter.
        try {
            threadCiphers = new HashMap<>((int) ((long) 1521856273 ^ 1521856284));
            final long cipherKey = key ^ (0xe144f4bb21f32fd0L ^ 0xe144d0267bca2f4cL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = (int) ((long) -1982056955 ^ -1982056953);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[(int) ((long) 1620708615 ^ 1620708623)];
            // The key bytes are derived from cipherKey the same way decryptString derives them
            // from seed.
            keyBytes[(int) ((long) 1555912832 ^ 1555912832)] = (byte) (int) (cipherKey >>> (int) ((long) 1191385562 ^ 1191385570));
            int index = (int) ((long) -428123967 ^ -428123968);
            while (index < (int) ((long) 1233346262 ^ 1233346270)) {
                keyBytes[index] = (byte) (int) (cipherKey << index * (int) ((long) -2026269098 ^ -2026269090)
                        >>> (int) ((long) 827164988 ^ 827164932));
                index++;
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -848889039 ^ -848889031)]));
            final String[] decoded = new String[(int) ((long) -1865230581 ^ -1865230585)];
            int count = (int) ((long) 325065656 ^ 325065656);
            String packed = "";
            int packedLength = ""
                    .length();
            int chunkLength = (int) ((long) -1262652769 ^ -1262652785);
            int offset = (int) ((long) 645035903 ^ -645035904);
            decode: while (true) {
                // offset is incremented before each read so that it steps past the length char in
                // front of the chunk.
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                int segment = (int) ((long) 1078458768 ^ -1078458769);
                if (assertionsOff) {
                    throw null;
                }
                do {
                    // Each chunk is decrypted and decoded with bytesToString; intern shares equal
                    // strings.
                    final String text = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (segment) {
                        case 0:
                            decoded[count++] = text;
                            // After a chunk is stored, offset moves past it; if input remains, the
                            // next chunk's length is read from the char at that position.
                            if ((offset += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                break;
                            }
                            // Reached once the last chunk is done: the table is published and the
                            // remaining static fields are set.
                            cipherTexts = decoded;
                            decryptedStrings = new String[(int) ((long) -301611849 ^ -301611845)];
                            if (assertionsOff) {
                                throw null;
                            }
                            logger = LogManager.getLogger();
                            fileFilter = new EntryFileFilter();
                            break decode;
                        default:
                            decoded[count++] = text;
                            if ((offset += chunkLength) < packedLength) {
                                chunkLength = packed.charAt(offset);
                                if (assertionsOff) {
                                    throw null;
                                }
                                continue decode;
                            }
                            // When the current input runs out in this branch, the state switches
                            // to a second packed input, and the assignment below sends the
                            // following pass to case 0.
                            packed = "";
                            packedLength = ""
                                    .length();
                            chunkLength = (int) ((long) -1540879687 ^ -1540879711);
                            offset = (int) ((long) 1096060610 ^ -1096060611);
                            break;
                    }
                    offset++;
                    chunk = packed.substring(offset, offset + chunkLength);
                    segment = (int) ((long) -930019952 ^ -930019952);
                } while (!assertionsOff);
                throw null;
            }
        }
        catch (Throwable t) {
            // Any failure escapes the static initializer, and the JVM reports it as a failed class
            // initialisation.
            throw rethrow(t);
        }
    }

    /**
     * Runs on the first call through a string call site: it decrypts using the int and long
     * collected into array, then retargets the site to a constant that ignores both arguments, so
     * later calls return the string without calling decryptString.
     */
    private static Object bootstrapStringConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String decryptString = decryptString((int)array[0], (long)array[1]);
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, decryptString), 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return decryptString;
    }

    /**
     * Creates a MutableCallSite whose first target collects the call's arguments into an Object[]
     * and passes them, after lookup, the site and the name, to the constantHandle method.
     * explicitCastArguments adapts the Object result to the site's type.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType type) {
        final MutableCallSite callSite = new MutableCallSite(type);
        try {
            final MethodHandle collector = constantHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = callSite;
            arguments[2] = s;
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, arguments), type));
        }
        catch (Exception cause) {
            // The error message carries the name and the type to identify the failing site.
            throw new RuntimeException("flashy/lJ" + " : " + s + " : " + type.toString(), cause);
        }
        return callSite;
    }

    /**
     * Links slot 0 the first time it is called and then invokes it with (n, n2); ensureDirectory
     * uses it for its warning when replacing a file fails.
     */
    private static String linkedString0(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(0);
        if (callLinkage == null) {
            try {
                // Calls the shared bootstrap handle with a lookup, a name and the (int,
                // long)String type; CallLinkage.site rejects a result that is not a CallSite or
                // has a different type.
                final CallSite callSite = (CallSite) CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType());
                // If another thread stored a linkage first, keep returns that one and this result
                // is dropped.
                callLinkage = CallLinkage.keep(0, callSite, null);
            }
            catch (LinkageError linkageError) {
                // The linking error is cached so later calls rethrow it without trying to link
                // again.
                callLinkage = CallLinkage.keep(0, null, linkageError);
            }
        }
        final Object target = callLinkage.get();
        try {
            // invokeExact needs exactly (int, long)String, the same as siteMethodType; the
            // parameters already have those types.
            return (String) ((CallSite) target).getTarget().invokeExact(n, n2);
        }
        catch (Throwable throwable) {
            // pass rethrows the throwable unchanged, even when it is checked.
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 1, shared by every linkedString method to create its call site.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage callLinkage = CallLinkage.cells.get(1);
        if (callLinkage == null) {
            try {
                // Looks up a static method of FileCache with bootstrapMethodType; a reflective
                // failure is turned into a LinkageError and cached.
                final MethodHandle value = MethodHandles.lookup().findStatic(FileCache.class, "", bootstrapMethodType());
                callLinkage = CallLinkage.keep(1, value, null);
            }
            catch (ReflectiveOperationException ex) {
                callLinkage = CallLinkage.keep(1, null, CallLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)callLinkage.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite, the same shape as bootstrapCallSite.
     */
    private static MethodType bootstrapMethodType() {
        final Class[] ptypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, ptypes);
    }

    /**
     * (int, long) returning String, the shape every linkedString method invokes.
     */
    private static MethodType siteMethodType() {
        final Class[] ptypes = { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Slot 2; ensureDirectory uses it for its warning when mkdirs fails.
     */
    private static String linkedString1(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(2);
        if (callLinkage == null) {
            try {
                final CallSite callSite = (CallSite) CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType());
                callLinkage = CallLinkage.keep(2, callSite, null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(2, null, linkageError);
            }
        }
        final Object target = callLinkage.get();
        try {
            return (String) ((CallSite) target).getTarget().invokeExact(n, n2);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 3; supplies the log prefix before each file name that pruneOldFiles deletes.
     */
    private static String linkedString2(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(3);
        if (callLinkage == null) {
            try {
                final CallSite callSite = (CallSite) CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType());
                callLinkage = CallLinkage.keep(3, callSite, null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(3, null, linkageError);
            }
        }
        final Object target = callLinkage.get();
        try {
            return (String) ((CallSite) target).getTarget().invokeExact(n, n2);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 4; supplies the pattern that requestFile matches hashes against.
     */
    private static String linkedString3(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(4);
        if (callLinkage == null) {
            try {
                final CallSite callSite = (CallSite) CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType());
                callLinkage = CallLinkage.keep(4, callSite, null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(4, null, linkageError);
            }
        }
        final Object target = callLinkage.get();
        try {
            return (String) ((CallSite) target).getTarget().invokeExact(n, n2);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 5; supplies the fixed file name used when a hash fails the pattern.
     */
    private static String linkedString4(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(5);
        if (callLinkage == null) {
            try {
                final CallSite callSite = (CallSite) CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType());
                callLinkage = CallLinkage.keep(5, callSite, null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(5, null, linkageError);
            }
        }
        final Object target = callLinkage.get();
        try {
            return (String) ((CallSite) target).getTarget().invokeExact(n, n2);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slots 6 to 9 each supply one piece of the hash-mismatch warning in requestFile.
     */
    private static String linkedString5(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(6);
        if (callLinkage == null) {
            try {
                final CallSite callSite = (CallSite) CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType());
                callLinkage = CallLinkage.keep(6, callSite, null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(6, null, linkageError);
            }
        }
        final Object target = callLinkage.get();
        try {
            return (String) ((CallSite) target).getTarget().invokeExact(n, n2);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String linkedString6(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(7);
        if (callLinkage == null) {
            try {
                final CallSite callSite = (CallSite) CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType());
                callLinkage = CallLinkage.keep(7, callSite, null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(7, null, linkageError);
            }
        }
        final Object target = callLinkage.get();
        try {
            return (String) ((CallSite) target).getTarget().invokeExact(n, n2);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String linkedString7(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(8);
        if (callLinkage == null) {
            try {
                final CallSite callSite = (CallSite) CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType());
                callLinkage = CallLinkage.keep(8, callSite, null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(8, null, linkageError);
            }
        }
        final Object target = callLinkage.get();
        try {
            return (String) ((CallSite) target).getTarget().invokeExact(n, n2);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String linkedString8(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(9);
        if (callLinkage == null) {
            try {
                final CallSite callSite = (CallSite) CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType());
                callLinkage = CallLinkage.keep(9, callSite, null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(9, null, linkageError);
            }
        }
        final Object target = callLinkage.get();
        try {
            return (String) ((CallSite) target).getTarget().invokeExact(n, n2);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slots 10 and 11 supply the two pieces of the warning logged when reading a cached file
     * fails.
     */
    private static String linkedString9(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(10);
        if (callLinkage == null) {
            try {
                final CallSite callSite = (CallSite) CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType());
                callLinkage = CallLinkage.keep(10, callSite, null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(10, null, linkageError);
            }
        }
        final Object target = callLinkage.get();
        try {
            return (String) ((CallSite) target).getTarget().invokeExact(n, n2);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static String linkedString10(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(11);
        if (callLinkage == null) {
            try {
                final CallSite callSite = (CallSite) CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType());
                callLinkage = CallLinkage.keep(11, callSite, null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(11, null, linkageError);
            }
        }
        final Object target = callLinkage.get();
        try {
            return (String) ((CallSite) target).getTarget().invokeExact(n, n2);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Slot 12; looks up the static method with constantMethodType that bootstrapCallSite installs
     * as each site's first target.
     */
    private static MethodHandle constantHandle() {
        CallLinkage callLinkage = CallLinkage.cells.get(12);
        if (callLinkage == null) {
            try {
                final MethodHandle value = MethodHandles.lookup().findStatic(FileCache.class, "", constantMethodType());
                callLinkage = CallLinkage.keep(12, value, null);
            }
            catch (ReflectiveOperationException ex) {
                callLinkage = CallLinkage.keep(12, null, CallLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(12, null, linkageError);
            }
        }
        return (MethodHandle)callLinkage.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object, the same shape as
     * bootstrapStringConstant.
     */
    private static MethodType constantMethodType() {
        final Class[] ptypes = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, ptypes);
    }

    /**
     * Slot 13; supplies the constructor's warning for a rejected entry kind.
     */
    private static String linkedString11(final int n, final long n2) {
        CallLinkage callLinkage = CallLinkage.cells.get(13);
        if (callLinkage == null) {
            try {
                final CallSite callSite = (CallSite) CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType());
                callLinkage = CallLinkage.keep(13, callSite, null);
            }
            catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep(13, null, linkageError);
            }
        }
        final Object target = callLinkage.get();
        try {
            return (String) ((CallSite) target).getTarget().invokeExact(n, n2);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    private static Exception passThrough(final Exception ex) {
        return ex;
    }

    /**
     * T is inferred as an unchecked type, so any Throwable can leave without a throws clause. The
     * method never returns; its return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * A set-once cell for each slot that holds either the linked object or the LinkageError raised
     * while linking it.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells;
        final Object value;
        final LinkageError error;

        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(final int n, final Object o, final LinkageError e) {
            final CallLinkage e2 = new CallLinkage(o, e);
            // compareAndSet from null means the first writer wins; reading back returns the stored
            // winner to every caller.
            CallLinkage.cells.compareAndSet(n, null, e2);
            return CallLinkage.cells.get(n);
        }

        /**
         * Throws the stored error on every call, so a failed slot keeps failing the same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * array must hold the lookup, the name and the expected type, in that order; the returned
         * site's target type is compared with array[2].
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is; otherwise the error subtype
         * matches the exception. Example: a NoSuchMethodException becomes a NoSuchMethodError with
         * the same message and with the exception as its cause.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() != null) ? ex.getCause() : ex);
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }

        static {
            // Fourteen slots: 0, 2 to 11 and 13 for linkedString0 to 11, 1 for bootstrapHandle, 12
            // for constantHandle.
            cells = new AtomicReferenceArray<>(14);
        }
    }
}
