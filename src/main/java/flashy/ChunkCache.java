/*
 * Keeps a world's chunks in memory under a packed (x, z) key. Each chunk is loaded from a
 * ChunkStorage, or produced by a parent TileContainer when storage has none. chunkMap and
 * loadedChunks hold the same chunks and change together in loadChunk and tick. pendingUnloads
 * collects coordinates that tick() drains in batches, writing each chunk before dropping it, and
 * loadChunk removes a coordinate from that set when the chunk is requested again. Log and
 * crash-report texts come from a string table decoded in the static initializer and decrypted per
 * index on first use through method-handle call sites cached in CallLinkage cells.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChunkCache
implements TileContainer
{
    /**
     * When true, loadChunkAt loads a missing chunk instead of handing back emptyChunk.
     */
    public boolean keepLoaded = true;
    /**
     * Keyed by TextCipher.pack(x, z). chunkExists, loadChunkAt, loadChunk and getLoadedChunkCount
     * all look chunks up here.
     */
    private LongKeyMap chunkMap = new LongKeyMap();
    /**
     * Holds the same chunks as chunkMap, in load order. saveChunks iterates a copy of it and
     * queueAllUnloads iterates it directly.
     */
    private List loadedChunks = Lists.newArrayList();
    /**
     * A single placeholder built at (0, 0). loadChunkAt returns it for every coordinate it
     * declines to load, and loadChunk stores it under the requested key when there is no parent.
     */
    private Chunk emptyChunk;
    /**
     * Produces chunks that storage lacks and answers the delegated spawn, structure and populate
     * queries. The populate paths check it for null.
     */
    private TileContainer parentProvider;
    /**
     * May be null, in which case no chunk is read or written and flush returns at once.
     */
    private ChunkStorage chunkLoader;
    private WorldServer world;
    /**
     * A set view over a ConcurrentHashMap holding packed keys. queueUnload adds to it while tick
     * and loadChunk remove from it, and repeated adds of one key leave a single entry.
     */
    private Set pendingUnloads = Collections.newSetFromMap(new ConcurrentHashMap());
    /**
     * Computed once at class initialisation and XOR-ed into each method's local long, from which
     * the string-lookup seeds are formed.
     */
    private static final long cipherKey = KeyDeriver.combine(0xE94E53ABF81B8108L ^ 0xF0BD3EB32F41A80L, 0xC6A4E5717C8004B1L ^ 0xBD4AF620001D3539L, MethodHandles.lookup().lookupClass()).findNext(0x8427AA46BC94FCD7L ^ 0x8427E84F12C59CA7L);
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, so each thread
     * reuses its own stateful cipher objects.
     */
    private static final Map threadCiphers = new HashMap(13);
    /**
     * Filled by the static initializer with 12 ciphertext strings, indexed as decryptString
     * computes.
     */
    private static final String[] encryptedStrings;
    /**
     * Parallel cache to encryptedStrings. A slot stays null until decryptString fills it.
     */
    private static final String[] decryptedStrings;
    private static final Logger logger;

    // Decrypts the embedded string table in parts; the first byte after each part gives the next part's length.
    static {
        try {
            // The key for the table is this method-local long, so it depends on cipherKey.
            final long n = 0xE833EAF6911DBBBDL ^ 0xE833808C1045F552L ^ ChunkCache.cipherKey;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int opmode = 2;
            final SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
            // Unpacks the long big-endian, so array[i] is byte i counted from the most
            // significant. For example, 0x0102030405060708 gives {1, 2, 3, 4, 5, 6, 7, 8}.
            final byte[] array = new byte[8];
            array[0] = (byte)(n >>> 56);
            for (int i = 1; i < 8; ++i) {
                array[i] = (byte)(n << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes, matching what
            // decryptString uses.
            cipher.init(opmode, instance.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            // Twelve slots, the same size as decryptedStrings.
            final String[] strings = new String[12];
            int index = 0;
            String data = "";
            int length = "".length();
            int partLength = 40;
            // beginIndex starts at -1 so that the pre-increment in the first substring call lands
            // on 0.
            int beginIndex = -1;
        Label_parts:
            while (true) {
                // A part runs from just after the previous length char for partLength chars.
                String substring = data.substring(++beginIndex, beginIndex + partLength);
                int stage = -1;
                while (true) {
                    // ISO-8859-1 maps each char to exactly one byte, so the chars carry the
                    // ciphertext bytes unchanged.
                    final String decoded = ChunkCache.decodeUtf8(cipher.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                    // Stage -1 marks the first part taken from the current data string, and 0
                    // marks later parts of the second one.
                    switch (stage) {
                        case 0: {
                            strings[index++] = decoded;
                            if ((beginIndex += partLength) < length) {
                                // The char right after a part is read as the next part's length.
                                partLength = data.charAt(beginIndex);
                                break;
                            }
                            break Label_parts;
                        }
                        default: {
                            strings[index++] = decoded;
                            if ((beginIndex += partLength) < length) {
                                partLength = data.charAt(beginIndex);
                                continue Label_parts;
                            }
                            // When the first data string is used up, this switches to a second one
                            // whose first part is 56 chars long. Case 0 then ends the whole loop
                            // once that string runs out.
                            data = "";
                            length = "".length();
                            partLength = 56;
                            beginIndex = -1;
                            break;
                        }
                    }
                    substring = data.substring(++beginIndex, beginIndex + partLength);
                    stage = 0;
                }
            }
            encryptedStrings = strings;
            decryptedStrings = new String[12];
            logger = LogManager.getLogger();
        }
        catch (Throwable t) {
            // A failure escapes unwrapped through rethrow. Because this is a static initializer,
            // the JVM reports a non-Error throwable as ExceptionInInitializerError.
            throw rethrow(t);
        }
    }
    
    @Override
    public boolean tick() {
        try {
            final long n = 0xB2CD3A97FE41FEE1L ^ 0xB2CD2F6E93EC29ECL ^ ChunkCache.cipherKey;
            // Only a non-remote world unloads or flushes chunks here; a remote one goes straight
            // to the parent.
            if (!this.world.isRemote) {
                // At most 100 keys are handled per tick, one per iteration, which bounds the time
                // spent saving.
                for (int n2 = 0; n2 < 100; ++n2) {
                    if (!this.pendingUnloads.isEmpty()) {
                        // Takes an arbitrary key, because the set has no order.
                        final Long n3 = (Long)this.pendingUnloads.iterator().next();
                        final Chunk chunk = (Chunk)this.chunkMap.get(n3.longValue());
                        // A key whose chunk is no longer mapped is simply removed from the set
                        // below.
                        if (chunk != null) {
                            // Entities are unloaded first, then the chunk and its extra data are
                            // written while it is still mapped, and only then is it dropped from
                            // the loaded list.
                            chunk.unloadEntities();
                            this.writeChunk(chunk);
                            this.saveExtraChunkData(chunk);
                            this.chunkMap.getValue(n3);
                            this.loadedChunks.remove(chunk);
                        }
                        // Removing the key whether or not a chunk was found means each iteration
                        // shrinks the set by one, so the loop always advances.
                        this.pendingUnloads.remove(n3);
                    }
                }
                if (this.chunkLoader != null) {
                    // Storage is flushed once per tick, after the whole batch.
                    this.chunkLoader.flush();
                }
            }
            return this.parentProvider.tick();
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    @Override
    public boolean chunkExists(final int n, final int n2) {
        // Tests only the in-memory map; a chunk present in storage but not loaded gives false.
        return this.chunkMap.containsKey(TextCipher.pack(n, n2));
    }
    
    private void saveExtraChunkData(final Chunk chunk) {
        final long n = 0xD8BF3E3359D0B3B6L ^ 0xD8BF5FD790937882L ^ ChunkCache.cipherKey;
        if (this.chunkLoader != null) {
            try {
                // Failures are logged rather than thrown, so one chunk's error does not stop tick
                // or saveChunks from handling the rest.
                this.chunkLoader.writeChunkData(this.world, chunk);
            }
            catch (Exception ex) {
                ChunkCache.logger.error(extraDataErrorText(-608065576 ^ -608065979, 0x7A617E8C9786CC00L ^ 0x63EC5EEADED992AL ^ n), ex);
            }
        }
    }
    
    public void queueUnload(final int n, final int n2) {
        try {
            final long n3 = 0x1AD8EE92247A7BABL ^ 0x1AD89BE052C0A87EL ^ ChunkCache.cipherKey;
            // If loading is enabled in the settings and the world reports this chunk as pending,
            // the unload request is ignored.
            if (this.world.settings.isLoadingEnabled() && this.world.isChunkPending(n, n2)) {
                return;
            }
            // Adding a key that is already queued leaves a single entry.
            this.pendingUnloads.add(TextCipher.pack(n, n2));
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    // Decodes one- to three-byte UTF-8 style sequences; bytes below 0xC0 are taken as single chars.
    private static String decodeUtf8(final byte[] array) {
        // n counts chars written. Every branch consumes at least as many bytes as it emits chars,
        // so a char array of the input length is always large enough.
        int n = 0;
        final int length = array.length;
        final char[] array2 = new char[length];
        int i = 0;
        while (i < length) {
            final int n2 = 0xFF & array[i];
            // Bytes from 0x80 to 0xBF fall here as well and are copied straight through as chars.
            if (n2 < 0xC0) {
                array2[n++] = (char)n2;
            }
            else if (n2 < 0xE0) {
                // Example: bytes 0xC3 0xA9 give (0x03 << 6) | 0x29 = 0xE9.
                final char high = (char)((char)(n2 & 0x1F) << 6);
                // The continuation byte is read without a bounds check, so a two-byte lead in the
                // last position raises ArrayIndexOutOfBoundsException.
                ++i;
                array2[n++] = (char)(high | (char)(array[i] & 0x3F));
            }
            else if (i < length - 2) {
                // Example: bytes 0xE2 0x82 0xAC give 0x2000 | 0x80 | 0x2C = 0x20AC.
                final char high = (char)((char)(n2 & 0x0F) << 12);
                ++i;
                final char middle = (char)(high | (char)(array[i] & 0x3F) << 6);
                ++i;
                array2[n++] = (char)(middle | (char)(array[i] & 0x3F));
            }
            ++i;
        }
        return new String(array2, 0, n);
    }
    
    public ChunkCache(final WorldServer world, final ChunkStorage chunkLoader, final TileContainer parentProvider) {
        // The placeholder is built from the world argument before any field is assigned.
        this.emptyChunk = new SeededTile(world, 0, 0);
        this.world = world;
        this.chunkLoader = chunkLoader;
        this.parentProvider = parentProvider;
    }
    
    @Override
    public List findPossibleCreatures(final SpawnPool creatureType, final Vector32 vector32) {
        // Delegated to the parent without the null check that the populate paths make.
        return this.parentProvider.findPossibleCreatures(creatureType, vector32);
    }
    
    @Override
    public void flush() {
        try {
            final long n = 0x6384A9A24C0EF03CL ^ 0x63849D1EE695567FL ^ ChunkCache.cipherKey;
            try {
                // With no storage there is nothing to close.
                if (this.chunkLoader == null) {
                    return;
                }
                this.chunkLoader.close();
            }
            catch (ReportedException ex) {
                // passThrough returns the same exception object, so it is rethrown unchanged.
                throw passThrough(ex);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Returns its argument unchanged, which lets callers write "throw passThrough(ex)".
     */
    private static Throwable passThrough(final Throwable t) {
        return t;
    }
    
    @Override
    public Vector32 findNearestStructure(final World world, final String s, final Vector32 vector32) {
        return this.parentProvider.findNearestStructure(world, s, vector32);
    }
    
    @Override
    public void onChunkLoaded(final Chunk chunk, final int n, final int n2) {
    }
    
    @Override
    public int getLoadedChunkCount() {
        return this.chunkMap.size();
    }
    
    @Override
    public Chunk getChunkAtXZ(final Vector32 vector32) {
        // An arithmetic shift by 4 floors the division by 16. Block x = 31 maps to chunk 1, and x
        // = -1 maps to chunk -1, not 0.
        return this.loadChunkAt(vector32.getX() >> 4, vector32.getZ() >> 4);
    }
    
    @Override
    public boolean tryPopulate(final TileContainer tileContainer, final Chunk chunk, final int n, final int n2) {
        try {
            final long n3 = 0xF0E32DA57513DA41L ^ 0xF0E3733321CE0FAEL ^ ChunkCache.cipherKey;
            try {
                // Gives false when there is no parent or when the parent declines to populate.
                if (this.parentProvider == null || !this.parentProvider.tryPopulate(tileContainer, chunk, n, n2)) {
                    return false;
                }
            }
            catch (ReportedException ex) {
                throw passThrough(ex);
            }
            // loadChunkAt can return emptyChunk here when loading is not forced or kept, and then
            // endPopulate is called on that shared placeholder.
            this.loadChunkAt(n, n2).endPopulate();
            return true;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    public List getLoadedChunks() {
        // Returns the live list, not a copy, so a caller that changes it changes the cache's list.
        return this.loadedChunks;
    }
    
    public void queueAllUnloads() {
        try {
            // queueUnload only touches pendingUnloads, so iterating loadedChunks here is not
            // disturbed by the list changing.
            final Iterator<Chunk> iterator = (Iterator<Chunk>)this.loadedChunks.iterator();
            while (true) {
                try {
                    if (!iterator.hasNext()) {
                        return;
                    }
                }
                catch (ReportedException ex) {
                    throw passThrough(ex);
                }
                final Chunk chunk = iterator.next();
                // Each chunk goes through queueUnload, so the same pending-chunk exemption
                // applies.
                this.queueUnload(chunk.xPosition, chunk.zPosition);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    @Override
    public void populateChunk(final TileContainer tileContainer, final int n, final int n2) {
        try {
            final long n3 = 0x20BD3E2AE9E59628L ^ 0x20BD0432FE01B379L ^ ChunkCache.cipherKey;
            final Chunk chunk = this.loadChunkAt(n, n2);
            try {
                // An already populated chunk is left alone.
                if (!chunk.isPopulated()) {
                    // beginPopulate comes before the parent's work, and endPopulate runs only
                    // after the parent has populated.
                    chunk.beginPopulate();
                    if (this.parentProvider == null) {
                        return;
                    }
                    this.parentProvider.populateChunk(tileContainer, n, n2);
                    chunk.endPopulate();
                }
            }
            catch (ReportedException ex) {
                throw passThrough(ex);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    private Chunk loadChunkFromStorage(final int n, final int n2) {
        try {
            final long n3 = 0xBC0C56A6E232420BL ^ 0xBC0C398E25ECCADCL ^ ChunkCache.cipherKey;
            if (this.chunkLoader == null) {
                // A null result makes loadChunk fall back to the parent, as if the chunk were not
                // stored.
                return null;
            }
            try {
                final Chunk loadChunk = this.chunkLoader.loadChunk(this.world, n, n2);
                if (loadChunk != null) {
                    // A freshly read chunk counts as saved at the current world time.
                    loadChunk.setLastSaveTime(this.world.getTotalWorldTime());
                    if (this.parentProvider != null) {
                        // The parent is told about every chunk read from storage.
                        this.parentProvider.onChunkLoaded(loadChunk, n, n2);
                    }
                }
                return loadChunk;
            }
            catch (Exception ex) {
                // Any Exception during the read is logged and reported as an absent chunk, so
                // loadChunk moves on to the parent.
                ChunkCache.logger.error(loadErrorText(-2104463893 ^ -2104477182, 0xA20EBE21E6F50693L ^ 0xB052C39A985C4628L ^ n3), ex);
                return null;
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    @Override
    public Chunk loadChunkAt(final int n, final int n2) {
        try {
            final long n3 = 0x552E000870F7F713L ^ 0x552E336EF73A641CL ^ ChunkCache.cipherKey;
            // A chunk already in memory is returned whatever the flags say.
            final Chunk chunk = (Chunk)this.chunkMap.get(TextCipher.pack(n, n2));
            if (chunk != null) {
                return chunk;
            }
            // When the world's isLoadingBlocked reports true, a missing chunk is loaded.
            if (this.world.isLoadingBlocked()) {
                return this.loadChunk(n, n2);
            }
            if (this.keepLoaded) {
                return this.loadChunk(n, n2);
            }
            // The shared placeholder is returned without being stored in the map.
            return this.emptyChunk;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        // The site starts with a target that gathers its arguments and hands them to
        // bootstrapConstant, which on the first call replaces that target.
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // asCollector packs all of the site's parameters (int and long for the string sites)
            // into one Object[] trailing argument.
            final MethodHandle asCollector = constantHandle().asCollector(Object[].class, methodType.parameterCount());
            final Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = mutableCallSite;
            arguments[2] = s;
            // insertArguments fixes lookup, site and name as the leading arguments, and
            // explicitCastArguments adapts the result to the exact site type, such as (int,
            // long)String.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(asCollector, 0, arguments), methodType));
        }
        catch (Exception ex) {
            throw new RuntimeException("flashy/CH" + " : " + s + " : " + methodType.toString(), ex);
        }
        return mutableCallSite;
    }
    
    @Override
    public boolean saveChunks(final boolean b, final JsonWriter2 jsonWriter2) {
        try {
            int n = 0;
            // Iterates a snapshot of the loaded list.
            final List list = Lists.newArrayList((Iterable)this.loadedChunks);
            for (int i = 0; i < list.size(); ++i) {
                try {
                    final Chunk chunk = (Chunk)list.get(i);
                    // b selects a full save: extra chunk data is written only in that mode.
                    if (b) {
                        this.saveExtraChunkData(chunk);
                    }
                    // chunk.tryUnload(b) decides whether this chunk needs writing.
                    if (chunk.tryUnload(b)) {
                        this.writeChunk(chunk);
                        chunk.setDirty(false);
                        ++n;
                        // In a partial save, work stops after 24 writes and false signals that
                        // chunks may remain. With 30 such chunks, 24 are written and false is
                        // returned. A full save walks every chunk and returns true.
                        if (n == 24 && !b) {
                            return false;
                        }
                    }
                }
                catch (ReportedException ex) {
                    throw passThrough(ex);
                }
            }
            return true;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    // Builds a call site whose target returns the decrypted string for its (index, key) arguments.
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        // The site type is (int, long)String, so the collected array holds an Integer and then a
        // Long.
        final String decryptString = decryptString(((Integer)array[0]).intValue(), ((Long)array[1]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, decryptString);
        final Class[] array2 = new Class[2];
        array2[0] = int.class;
        array2[1] = long.class;
        // dropArguments discards both parameters, so every later call through the site returns the
        // cached string without decrypting again.
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, array2));
        return decryptString;
    }
    
    // Decrypts and caches a table string; the DES key is derived from the long argument.
    private static String decryptString(final int n, final long n2) {
        try {
            // The table index is n XOR the low 15 bits of n2 XOR 0x7030. For example, n = 0x7035
            // with the low bits of n2 all zero selects index 5. It must fall within 0 to 11.
            final int n3 = n ^ (int)(n2 & 0x7FFFL) ^ 0x7030;
            // Each slot is decrypted once and then served from decryptedStrings.
            if (ChunkCache.decryptedStrings[n3] == null) {
                Object[] ciphers;
                try {
                    // Cipher objects are stateful, so they are kept per thread in threadCiphers
                    // and created on that thread's first decryption.
                    final Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[])ChunkCache.threadCiphers.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        ChunkCache.threadCiphers.put(threadId, ciphers);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("flashy/CH", ex);
                }
                final byte[] array = new byte[8];
                // The same big-endian unpacking as the static initializer, here applied to n2.
                array[0] = (byte)(n2 >>> 56);
                for (int i = 1; i < 8; ++i) {
                    array[i] = (byte)(n2 << i * 8 >>> 56);
                }
                final SecretKey generateSecret = ((SecretKeyFactory)ciphers[1]).generateSecret(new DESKeySpec(array));
                ((Cipher)ciphers[0]).init(2, generateSecret, (IvParameterSpec)ciphers[2]);
                // ISO-8859-1 recovers the raw ciphertext bytes one per char.
                final byte[] bytes = ChunkCache.encryptedStrings[n3].getBytes("ISO-8859-1");
                ChunkCache.decryptedStrings[n3] = decodeUtf8(((Cipher)ciphers[0]).doFinal(bytes));
            }
            return ChunkCache.decryptedStrings[n3];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    private static String saveErrorText(final int key, final long seed) {
        // Cell 0 holds the linked site; writeChunk uses this text when it catches a
        // StorageException. On the first call the site is built through bootstrapHandle. A
        // LinkageError is stored in the cell as well, so every later call throws it again.
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, hence the cast to String and the
            // primitive arguments.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to the bootstrap method. Reflective failures are turned into
        // LinkageError by failure, so the cell only ever stores that error type.
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(ChunkCache.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = CallLinkage.keep(1, null, CallLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType bootstrapType() {
        // Matches the signature of bootstrap: (Lookup, String, MethodType) returning CallSite.
        final Class<?>[] array = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, array);
    }
    
    private static MethodType stringSiteType() {
        // Every string site takes an int index and a long seed and returns String.
        final Class<?>[] array = { int.class, long.class };
        return MethodType.methodType(String.class, array);
    }
    
    private static String saveIoErrorText(final int key, final long seed) {
        // Cell 2. writeChunk uses this text for an IOException.
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String extraDataErrorText(final int key, final long seed) {
        // Cell 3. saveExtraChunkData uses this text when logging.
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String debugSeparatorText(final int key, final long seed) {
        // Cell 4. getDebugString places this text between the loaded and pending counts.
        CallLinkage linked = CallLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String debugPrefixText(final int key, final long seed) {
        // Cell 5. getDebugString starts with this text.
        CallLinkage linked = CallLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String loadErrorText(final int key, final long seed) {
        // Cell 6. loadChunkFromStorage uses this text when a read fails.
        CallLinkage linked = CallLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String crashDescriptionText(final int key, final long seed) {
        // Cell 7. loadChunk uses this text to describe a parent failure in the crash report.
        CallLinkage linked = CallLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String crashCategoryText(final int key, final long seed) {
        // Cell 8. Names the crash-report frame that loadChunk adds.
        CallLinkage linked = CallLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String positionKeyText(final int key, final long seed) {
        // Cell 9. The key for the coordinate section of the crash report.
        CallLinkage linked = CallLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String positionFormatText(final int key, final long seed) {
        // Cell 10. Used as a String.format pattern filled with the chunk x and z.
        CallLinkage linked = CallLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(10, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String chunkIdKeyText(final int key, final long seed) {
        // Cell 11. The key for the packed-position section of the crash report.
        CallLinkage linked = CallLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static String parentKeyText(final int key, final long seed) {
        // Cell 12. The key for the parent debug-string section of the crash report.
        CallLinkage linked = CallLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(12, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(12, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    private static MethodHandle constantHandle() {
        // Cell 13 caches the handle that bootstrap wraps as each new site's first target.
        CallLinkage linked = CallLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(13, MethodHandles.lookup().findStatic(ChunkCache.class, "", constantType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = CallLinkage.keep(13, null, CallLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = CallLinkage.keep(13, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType constantType() {
        // Matches the signature of bootstrapConstant: (Lookup, MutableCallSite, String, Object[])
        // returning Object.
        final Class<?>[] array = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, array);
    }
    
    private void writeChunk(final Chunk chunk) {
        try {
            final long n = 0x21ED9A8940336EB8L ^ 0x21EDCBBADE4B345DL ^ ChunkCache.cipherKey;
            if (this.chunkLoader != null) {
                try {
                    // The save time is stamped before writing, so it is set even when the write
                    // then fails.
                    chunk.setLastSaveTime(this.world.getTotalWorldTime());
                    this.chunkLoader.writeChunkData(this.world, chunk);
                }
                catch (IOException ex) {
                    // IOException and StorageException are logged and swallowed; any other
                    // throwable propagates through rethrow.
                    ChunkCache.logger.error(saveIoErrorText(-1590658849 ^ -1590670690, 0xF73BB8B70451938BL ^ 0xAA9488B793F1E4A2L ^ n), ex);
                }
                catch (StorageException ex2) {
                    ChunkCache.logger.error(saveErrorText(-1641098127 ^ -1641106708, 0x1455E29EC6157166L ^ 0x16B1ECC293745292L ^ n), ex2);
                }
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    @Override
    public String getDebugString() {
        final long n = 0x373C53595B2DD74AL ^ 0x373C7C70CB368A1AL ^ ChunkCache.cipherKey;
        // Builds the prefix text, the count of chunks in the map, the separator text, and then the
        // count of queued unloads.
        return new StringBuilder(debugPrefixText(1176752323 ^ 1176754363, 0x88B5EC92B5A364F8L ^ 0x9BF217CF4F3A2E50L ^ n)).append(this.chunkMap.size()).append(debugSeparatorText(-2125484320 ^ -2125476052, 0x4C3EF5B8010CC1D4L ^ 0x453D1E2FF5AE62C9L ^ n)).append(this.pendingUnloads.size()).toString();
    }
    
    @Override
    public boolean isSavingDisabled() {
        try {
            final long n = 0x7BB1CE7FE90056AFL ^ 0x7BB19B8022201B0EL ^ ChunkCache.cipherKey;
            try {
                // Gives true exactly when the world is not remote.
                if (this.world.isRemote) {
                    return false;
                }
            }
            catch (ReportedException ex) {
                throw passThrough(ex);
            }
            return true;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    public Chunk loadChunk(final int n, final int n2) {
        try {
            final long n3 = 0x21F56E624CDDE675L ^ 0x21F53876C7EC12F5L ^ ChunkCache.cipherKey;
            // When Flags.isEnabled() is false, the method returns whatever is mapped, possibly
            // null, without loading anything.
            final boolean enabled = Flags.isEnabled();
            final long pack = TextCipher.pack(n, n2);
            // Removing the key first cancels any queued unload for a chunk that is being requested
            // again, and this happens even when loading is disabled.
            this.pendingUnloads.remove(pack);
            Chunk chunk = (Chunk)this.chunkMap.get(pack);
            if (!enabled) {
                return chunk;
            }
            if (chunk == null) {
                // Lookup order: storage first, then the parent, then emptyChunk when there is no
                // parent.
                chunk = this.loadChunkFromStorage(n, n2);
                if (chunk == null) {
                    if (this.parentProvider == null) {
                        chunk = this.emptyChunk;
                    }
                    else {
                        try {
                            chunk = this.parentProvider.loadChunkAt(n, n2);
                        }
                        catch (Throwable t2) {
                            // A parent failure becomes a crash report that records the
                            // coordinates, the packed key and the parent's debug string, and is
                            // thrown as ReportedException.
                            final ErrorReport report = ErrorReport.wrap(t2, crashDescriptionText(1424307445 ^ 1424294989, 0xA7B22864BE3B5BD8L ^ 0xF0DF40948231806FL ^ n3));
                            final CrashCategory category = report.addFrame(crashCategoryText(-216287792 ^ -216286288, 0xD609084A9E591344L ^ 0xAC38053C503F7622L ^ n3));
                            category.addCrashSection(positionKeyText(-561237101 ^ -561246940, 0x8475E88BE4B03C8EL ^ 0x96855C31896AE93EL ^ n3), String.format(positionFormatText(1346645528 ^ 1346656244, 0xEFB65C3BD9162538L ^ 0x82653AE4A066B7DAL ^ n3), n, n2));
                            category.addCrashSection(chunkIdKeyText(-284742563 ^ -284737534, 0xE1B871F6E5CF733BL ^ 0xFCC90906477BF460L ^ n3), Long.valueOf(pack));
                            category.addCrashSection(parentKeyText(-505083822 ^ -505062380, 0x6C77708BD345F9B3L ^ 0x1722D2C9C108C6F7L ^ n3), this.parentProvider.getDebugString());
                            throw new ReportedException(report);
                        }
                    }
                }
                // The chunk is mapped and listed before onLoad and populate run, so any lookup of
                // this coordinate made during those calls finds it in the map.
                this.chunkMap.put(pack, chunk);
                this.loadedChunks.add(chunk);
                chunk.onLoad();
                chunk.populate(this, this, n, n2);
            }
            return chunk;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * T is inferred as an unchecked type at each call site, so checked exceptions leave without a
     * throws clause. The method never returns; the RuntimeException return type only allows "throw
     * rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    /**
     * Holds for one cell either a linked value or the LinkageError raised while linking it.
     */
    private static final class CallLinkage
    {
        /**
         * Fourteen cells, indexes 0 to 13, matching the indexes used by the lookup methods above.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<CallLinkage>(14);
        
        final Object value;
        final LinkageError error;
        
        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallLinkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet installs only into an empty cell, so when threads race every caller
            // gets back the first stored entry.
            cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                // A stored error is thrown again on every access, so a failed link keeps failing
                // the same way.
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // The arguments are (lookup, name, type), so arguments[2] is the requested
                // MethodType checked below.
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The site's target must have exactly the requested type, or
                // WrongMethodTypeException is thrown.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors pass through as they are; any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // The bootstrap must take at least two parameters, the first a Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity on the Class in arguments[2] casts the bootstrap's result to that type.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as it is, without wrapping.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // The default is IncompatibleClassChangeError. Illegal-access, missing-method and
            // missing-field exceptions are replaced by the matching error type.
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
            // The cause is the exception's own cause when it has one, otherwise the exception
            // itself.
            linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * The same unchecked rethrow as the outer rethrow, used by the text-lookup methods.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
