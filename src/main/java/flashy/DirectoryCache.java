/*
 * Stores cached entries as subdirectories of dir and converts each entry's region page files into
 * a new layered form. saveEntry gathers page files from the entry's folder and two optional
 * subfolders. It runs them through convertFiles and convertFile, which read NBT per region, apply
 * a Converter rule and write the result while streaming percentages to a JsonWriter2, then marks
 * the entry's level and stores it through openEntry. Every literal string comes from a stringSite
 * method, whose first call bootstraps a MutableCallSite that decodes the string via decodeString
 * and then rebinds itself to a constant. LinkageCell keeps each linked handle or its linking
 * failure in one shared array.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * dir and loadEntry come from FileStorage; stateCode() decides which loaded state counts as this
 * store's own, and listEntries and deleteEntry both compare against it.
 */
public class DirectoryCache
extends FileStorage {
    /**
     * Lazily filled cache of plain strings, one slot per index of encodedStrings; a null slot
     * means that string has not been decoded yet.
     */
    private static final String[] decodedStrings;
    /**
     * Per-thread Cipher, SecretKeyFactory and IV, keyed by thread id, so each thread reuses its
     * own cipher objects across decodeString calls.
     */
    private static final Map<Long, Object[]> threadCiphers;
    /**
     * Base value from which every callKey and blobKey is derived by XOR with a per-method
     * constant.
     */
    private static final long seed = CachedNode.combine(0x4b6db38764ec684aL ^ 0x3ecccba64758d2a2L,
            0xa2cfa1372def55abL ^ 0xbe62209d13f9359bL, MethodHandles.lookup().lookupClass())
            .findNext(0xb5456ed29504028eL ^ 0xb54548493a5c230cL);
    /**
     * Output of the first decryption pass in the static block; its entries are still cipher text
     * that decodeString decrypts again with a key taken from each call's salt.
     */
    private static final String[] encodedStrings;
    private static final Logger logger;

    static {
        try {
            // Created first so decodeString can store per-thread entries later; 13 is only the
            // initial capacity.
            threadCiphers = new HashMap<>(13);
            // blobKey supplies the DES key for the table; its eight bytes go into keyBytes most
            // significant first.
            long blobKey = seed ^ (0xf0eb85a8c5fef89bL ^ 0xf0ebe777fd0ec8eeL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (blobKey >>> 56);
            for (int k = 1; k < 8; k++) {
                // A left shift by k*8 followed by an unsigned right shift by 56 isolates the k-th
                // byte from the top; for example, k = 1 keeps bits 55 to 48.
                keyBytes[k] = (byte) (blobKey << k * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The encrypted string table is stored as two blobs of length-prefixed chunks
            String[] decoded = new String[17];
            // ixDecode counts filled table slots; the table has room for 17.
            int ixDecode = 0;
            String blob = "";
            int blobLength = blob.length();
            int chunkLength = 16;
            // pos starts at -1 because it is pre-incremented before each chunk, which also steps
            // over the one-char length prefix of every chunk after a blob's first.
            int pos = -1;
            boolean lastBlob = false;
            while (true) {
                ++pos;
                // The first chunk of each blob has a fixed length of 16 and no length prefix.
                String chunk = blob.substring(pos, pos + chunkLength);
                decoded[ixDecode++] = bytesToString2(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // After a chunk, the char at the new pos, if any remains, gives the next chunk's
                // length; reaching the blob's end either moves to the second blob or stops.
                if ((pos += chunkLength) < blobLength) {
                    chunkLength = blob.charAt(pos);
                    continue;
                }
                if (lastBlob) {
                    break;
                }
                // Switches to the second blob with the same starting rules; lastBlob makes the end
                // of this blob terminate the loop.
                blob = "";
                blobLength = blob.length();
                chunkLength = 16;
                pos = -1;
                lastBlob = true;
            }
            // encodedStrings receives the once-decrypted table, while decodedStrings starts empty
            // and is filled slot by slot by decodeString.
            encodedStrings = decoded;
            decodedStrings = new String[17];
            logger = LogManager.getLogger();
        } catch (Throwable thrown) {
            // Any failure escapes unchanged through sneakyThrow and fails class initialization.
            throw sneakyThrow(thrown);
        }
    }

    public DirectoryCache(File dir_) {
        super(dir_);
    }

    @Override
    public List listEntries() throws MessageException {
        // callKey is XORed into each string salt in this method, so the strings used here depend
        // on seed.
        long callKey = seed ^ (0x38c3ba27ed35c7c5L ^ 0x38c38cdd67fe9a61L);
        // A null, missing or non-directory base fails the whole listing with a MessageException
        // rather than returning an empty list.
        if (this.dir == null || !this.dir.exists() || !this.dir.isDirectory()) {
            throw new MessageException(stringSite18(1716576456 ^ 1716559774,
                    0xbc80d0ae285bac7L ^ 0x697553b40e7b4f75L ^ callKey));
        }
        List out = Lists.newArrayList();
        File[] files = this.dir.listFiles();
        for (File file : files) {
            // Only subdirectories are considered; each one's name is the lookup key passed to
            // loadEntry.
            if (!file.isDirectory()) {
                continue;
            }
            String lookupKey = file.getName();
            CacheEntry entry = this.loadEntry(lookupKey);
            if (entry == null) {
                continue;
            }
            // Only states 19132 and 19133 are listed; any other loaded state is skipped.
            if (entry.getState() != 19132 && entry.getState() != 19133) {
                continue;
            }
            // With stateCode() at 19133, an entry in state 19132 is reported with isBlank true and
            // one in 19133 with false; a subclass overriding stateCode() changes which one is
            // flagged.
            boolean isBlank = entry.getState() != this.stateCode();
            String label = entry.getLabel();
            // An empty or null label falls back to the directory name, so every record carries a
            // label.
            if (StringUtils.isEmpty(label)) {
                label = lookupKey;
            }
            out.add(new TimestampedRecord(lookupKey, label, entry.getModified(), 0L, entry.isArchived(), isBlank, entry.isLink(), entry.getLookupKey()));
        }
        return out;
    }

    @Override
    public boolean exists(String storageKey) {
        // True only for an entry in state 19132; a missing entry or any other state yields false.
        CacheEntry entry = this.loadEntry(storageKey);
        if (entry == null || entry.getState() != 19132) {
            return false;
        }
        return true;
    }

    @Override
    public boolean deleteEntry(String storageKey) {
        // Returns false when there is no entry or it already has stateCode(), and true otherwise;
        // no files are touched here.
        CacheEntry entry = this.loadEntry(storageKey);
        if (entry == null || entry.getState() == this.stateCode()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean saveEntry(String storageKey, JsonWriter2 writer) {
        long callKey = seed ^ (0x21bd652265128496L ^ 0x21bd307b5dcf5000L);
        // slim, read from Flags, limits the run to the entry's own page files and skips the tier
        // reset and directory migration.
        boolean slim = Flags.isEnabled();
        // 5 ^ 5 is 0, so the stream starts with 0 before any progress value.
        int version = 5 ^ 5;
        writer.writeNumber(version);
        List dataFiles = Lists.newArrayList();
        List layer15Files = Lists.newArrayList();
        List layer63Files = Lists.newArrayList();
        // sourceDir is the entry's folder; metaDir and highDir are optional subfolders whose page
        // files are converted with their own samplers.
        File sourceDir = new File(this.dir, storageKey);
        File metaDir = new File(sourceDir, stringSite6(-1980988896 ^ -1980975473, 0xa279e9ab28db6348L ^ 0xa27e3f0907a4543aL ^ callKey));
        File highDir = new File(sourceDir, stringSite7(1538958622 ^ 1538978693, 0x45ff60494c4aed04L ^ 0x54b1b10cc639384fL ^ callKey));
        logger.info(stringSite8(1596673221 ^ 1596675623, 0x77b682b811efa778L ^ 0x275cc6b73fd4be4bL ^ callKey));
        this.collectFiles(sourceDir, dataFiles);
        int totalSteps;
        // In slim mode totalSteps is 1 if metaDir exists and 0 otherwise, whatever number of data
        // files was found; the two extra lists stay empty.
        if (slim) {
            totalSteps = metaDir.exists() ? 1 : 0;
        } else {
            if (metaDir.exists()) {
                this.collectFiles(metaDir, layer15Files);
            }
            if (highDir.exists()) {
                this.collectFiles(highDir, layer63Files);
            }
            // Otherwise every collected file counts as one step; for example, 3 data files plus 1
            // meta file plus 0 high files gives 4.
            totalSteps = dataFiles.size() + layer15Files.size() + layer63Files.size();
        }
        logger.info(new StringBuilder(stringSite9(434121455 ^ 434136362, 0x6bf7beec31e288b4L ^ 0x64c87e5e0364c4a2L ^ callKey)).append(totalSteps).toString());
        // The entry is loaded after the files are collected and supplies the tier, biome and
        // layers for the base sampler.
        CacheEntry entry = this.loadEntry(storageKey);
        // XOR of equal values, so step starts at 0.
        int step = -1540504791 ^ -1540504791;
        // LOW tier uses a fixed plains fill layer; any other tier builds a sampler from the
        // entry's own biome, tier and layers.
        BlockSampler baseOpts = entry.getTier() == Tier.LOW ? new BiomeFillLayer(Biome.plainsDefault, 0.5f) : new BlockSampler(entry.getBiome(), entry.getTier(), entry.getLayers());
        File dataInputDir = new File(sourceDir, stringSite10(-118589958 ^ -118589044, 0x8473be849433960L ^ 0x7329fc06a1f9b6d6L ^ callKey));
        this.convertFiles(dataInputDir, dataFiles, baseOpts, step, totalSteps, writer);
        // step advances by each group's size so the next group's percentages continue where this
        // one ended; with 4 total steps and 3 data files, meta progress starts at 3 of 4.
        step += dataFiles.size();
        File metaInputDir = new File(metaDir, stringSite11(1577610632 ^ 1577607678, 0x8c6e45a6a0447112L ^ 0xf700824848fefea4L ^ callKey));
        this.convertFiles(metaInputDir, layer15Files, new BiomeFillLayer(Biome.forestVariant, 0.0f), step, totalSteps, writer);
        step += layer15Files.size();
        File highInputDir = new File(highDir, stringSite12(-147796476 ^ -147799438, 0x9941083c9e956892L ^ 0xe22fcfd2762fe724L ^ callKey));
        this.convertFiles(highInputDir, layer63Files, new BiomeFillLayer(Biome.birchForest, 0.0f), step, totalSteps, writer);
        // Set before the store write, so the stored entry carries level 19133 in both slim and
        // full mode.
        entry.setLevel(19133);
        if (!slim) {
            // Outside slim mode a MAXIMUM tier is lowered to NONE before storing, and the old data
            // folder is then renamed by migrateDirectory.
            if (entry.getTier() == Tier.MAXIMUM) {
                entry.setTier(Tier.NONE);
            }
            this.migrateDirectory(storageKey);
        }
        // openEntry with create false opens the existing entry's store, the updated entry is
        // written there, and the method reports true.
        WorkspaceStore binaryStore = this.openEntry(storageKey, false);
        binaryStore.putEntry(entry);
        return true;
    }

    @Override
    public WorkspaceStore openEntry(String storageKey, boolean create) {
        // Each call builds a new FileBackedCache over dir and the key; no store is kept by this
        // class.
        return new FileBackedCache(this.dir, storageKey, create);
    }

    @Override
    public void flush() {
        // Delegates to BlockCache.closeAll; no state of this instance is involved.
        BlockCache.closeAll();
    }

    @Override
    public String getName() {
        // The display name is one of the table strings, linked through call-site cell 6.
        return stringSite5(2004258005 ^ 2004264873,
                0x5c8d659f6f7b899cL ^ 0x18ab071f4cf354a0L ^ (seed ^ (0x34cd7a4bbbed1092L ^ 0x34cd6f6325a1b19bL)));
    }

    protected int stateCode() {
        // Level this store treats as its own: listEntries flags entries not at it, and deleteEntry
        // returns false for entries already at it.
        return 19133;
    }

    private void collectFiles(File dir, Collection target) {
        // Lists files in a fixed subfolder of dir that pass the suffix filter of DirectoryCache$1
        // and appends them to target.
        long callKey = seed ^ (0xf0042b431567fd58L ^ 0xf0040089fd3c0d8fL);
        File[] files = new File(dir, stringSite19(530765539 ^ 530763138, 0x4ba8ba8fa9a90e87L ^ 0x2baf4820d757b27fL ^ callKey)).listFiles(new DirectoryCache$1(this));
        // listFiles returns null when the folder is missing or unreadable, and then target is left
        // unchanged.
        if (files == null) return;
        Collections.addAll(target, files);
    }

    /**
     * step is the number of files finished before this group; convertFile gets the same value so
     * per-row and per-file percentages share one scale.
     */
    private void convertFiles(File inputDir, Iterable pages, BlockSampler baseOpts, int step, int totalSteps, JsonWriter2 writer) {
        Iterator pageIterator = pages.iterator();
        while (pageIterator.hasNext()) {
            File page = (File)pageIterator.next();
            this.convertFile(inputDir, page, baseOpts, step, totalSteps, writer);
            // After each file this writes the overall percentage; with total 4 and step rising
            // from 1 to 2 it writes round(200 / 4) = 50, the same value convertFile wrote after
            // that file's last row.
            writer.writeNumber((int)Math.round((double)(100.0 * (double)(++step) / (double)totalSteps)));
        }
    }

    private void convertFile(File input, File pageFile, BlockSampler layout, int step, int totalSteps, JsonWriter2 writer) {
        long callKey = seed ^ (0x5e64a8787e2a3c96L ^ 0x5e64f9dde9612da8L);
        try {
            String fileName = pageFile.getName();
            // The output name drops a trailing part of the input name by length and appends
            // another string; substring throws if the name is shorter than the part removed.
            String layeredPath = fileName.substring(0, fileName.length() - stringSite14(-707085000 ^ -707070403, 0x427b07d782dea6e0L ^ 0x40001af1b3d9ab94L ^ callKey).length()) + stringSite13(854269247 ^ 854265068, 0x669b5eeb8d703743L ^ 0x620272584cdbe0edL ^ callKey);
            PageCache readCache = new PageCache(pageFile);
            // The output page lives in the group's input directory, not beside pageFile.
            PageCache writeCache = new PageCache(new File(input, layeredPath));
            // Walks all 32 by 32 region slots of the page.
            for (int regionX = 0; regionX < 32; regionX++) {
                for (int regionZ = 0; regionZ < 32; regionZ++) {
                    // Slots absent in the source or already present in the target are skipped, so
                    // a rerun neither redoes nor overwrites converted regions.
                    if (!readCache.hasEntry(regionX, regionZ) || writeCache.hasEntry(regionX, regionZ)) continue;
                    DataInputStream binaryHeader = readCache.getPageInputStream(regionX, regionZ);
                    // A present slot without a readable stream is logged and skipped.
                    if (binaryHeader == null) {
                        logger.warn(stringSite15(-1071396485 ^ -1071395558, 0xd9aa8d25d9bbc1b5L ^ 0xf98ebce922a283aeL ^ callKey));
                        continue;
                    }
                    CompoundTag sourceTag = NbtIo.read(binaryHeader);
                    binaryHeader.close();
                    // The conversion rule is chosen from a string field of the source tag.
                    Converter.ConverterRule spec = Converter.ruleFor(sourceTag.getString(stringSite16(-228143028 ^ -228138707, 0xb91b019944410738L ^ 0xf0318b4a2dbf702aL ^ callKey)));
                    CompoundTag levelTag = new CompoundTag();
                    CompoundTag convertedTag = new CompoundTag();
                    // convertedTag is attached to levelTag before Converter.convert fills it, so
                    // the written root holds the converted data under that key.
                    levelTag.put(stringSite17(-1773768817 ^ -1773779826, 0x63a7206fb32a3c67L ^ 0x597e8d2840e4511aL ^ callKey), convertedTag);
                    Converter.convert(spec, convertedTag, layout);
                    DataOutputStream binaryStream = writeCache.getPageOutputStream(regionX, regionZ);
                    // Writing and closing the stream stores the region into writeCache.
                    NbtIo.write(levelTag, (DataOutput) binaryStream);
                    binaryStream.close();
                }
                // Each file counts as 1024 regions; report once per finished row
                int prev = (int)Math.round(100.0 * (step * 1024) / (totalSteps * 1024));
                // Each row adds 32 slots; for example, step 0, totalSteps 2 and regionX 0 give
                // round(100 * 32 / 2048) = round(1.5625) = 2. prev is fixed per file, so every row
                // whose value exceeds it writes, including repeated values.
                int cur = (int)Math.round(100.0 * ((regionX + 1) * 32 + step * 1024) / (totalSteps * 1024));
                if (cur > prev) {
                    writer.writeNumber(cur);
                }
            }
            readCache.close();
            writeCache.close();
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void migrateDirectory(String lookupKey) {
        long callKey = seed ^ (0x77244c9698ba86f4L ^ 0x772453abd55a70caL);
        File oldBase = new File(this.dir, lookupKey);
        // A missing base or data folder only logs a warning, and the migration does nothing.
        if (!oldBase.exists()) {
            logger.warn(stringSite0(-897101449 ^ -897089845, 0x59391068a3b847fdL ^ 0x66600d03e1154933L ^ callKey));
            return;
        }
        File oldData = new File(oldBase, stringSite1(-1145846164 ^ -1145860543, 0x46c4c8b2a12c8a50L ^ 0x66cee1ab035c6302L ^ callKey));
        if (!oldData.exists()) {
            logger.warn(stringSite2(-406162214 ^ -406159519, 0x99435d893a435e0L ^ 0x10e8db90a7389f2dL ^ callKey));
            return;
        }
        File oldBackup = new File(oldBase, stringSite3(1069926256 ^ 1069908060, 0x59e410a4dd042196L ^ 0x6cdd12e736ce47ceL ^ callKey));
        // A failed rename is only logged; saveEntry still stores the entry afterwards.
        if (!oldData.renameTo(oldBackup)) {
            logger.warn(stringSite4(-1043355625 ^ -1043356756, 0xa570dd02faf9cf35L ^ 0xbc0c334ace6565f8L ^ callKey));
        }
    }

    private static String decodeString(int variant, long salt) {
        try {
            // slot must land in 0 to 16, the size of both string arrays; variant and the low 15
            // bits of salt together select it.
            int slot = variant ^ (int)(salt & 0x7FFFL) ^ 14829;
            // Decoding happens once per slot; later calls return the cached string.
            if (DirectoryCache.decodedStrings[slot] == null) {
                Object[] cipherSuite;
                try {
                    // Cipher objects are not shared between threads, so each thread creates its
                    // own set on first use and stores it under its id.
                    Long threadId = Thread.currentThread().getId();
                    cipherSuite = threadCiphers.get(threadId);
                    if (cipherSuite == null) {
                        cipherSuite = new Object[3];
                        cipherSuite[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherSuite[1] = SecretKeyFactory.getInstance("DES");
                        cipherSuite[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, cipherSuite);
                    }
                } catch (Exception e) {
                    // A failure creating the cipher objects is wrapped in a RuntimeException with
                    // a fixed message.
                    throw new RuntimeException("flashy/Cs", e);
                }
                byte[] keyBytes = new byte[8];
                // The DES key is the eight bytes of salt, most significant first, with the same
                // layout as in the static block.
                keyBytes[0] = (byte)(salt >>> 56);
                int keyIndex = 1;
                while (keyIndex < 8) {
                    keyBytes[keyIndex] = (byte)(salt << keyIndex * 8 >>> 56);
                    ++keyIndex;
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory)cipherSuite[1]).generateSecret(spec);
                ((Cipher)cipherSuite[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec)cipherSuite[2]);
                // The table entry is read back as ISO-8859-1 so each char maps to exactly one byte
                // of cipher text.
                byte[] encrypted = encodedStrings[slot].getBytes("ISO-8859-1");
                byte[] decrypted = ((Cipher)cipherSuite[0]).doFinal(encrypted);
                DirectoryCache.decodedStrings[slot] = DirectoryCache.bytesToString2(decrypted);
            }
            return DirectoryCache.decodedStrings[slot];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Bytes below 192 map to one char; a lead byte from 192 to 223 takes one continuation byte;
     * 224 and up take two only if two bytes remain, otherwise the lead byte yields no char.
     */
    private static String bytesToString2(byte[] byteData) {
        int charDataSize = 0;
        char[] charData = new char[byteData.length];
        int i = 0;
        while (i < charData.length) {
            int c = byteData[i] & 0xFF;
            if (c < 192) {
                charData[charDataSize++] = (char)c;
            } else if (c < 224) {
                char high = (char)((c & 31) << 6);
                ++i;
                charData[charDataSize++] = (char)(high | (byteData[i] & 63));
            } else if (i < charData.length - 2) {
                char high = (char)((c & 15) << 12);
                ++i;
                char mid = (char)(high | (byteData[i] & 63) << 6);
                ++i;
                charData[charDataSize++] = (char)(mid | (byteData[i] & 63));
            }
            ++i;
        }
        // charDataSize never exceeds the byte count, so the array is trimmed to the chars actually
        // produced.
        return new String(charData, 0, charDataSize);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Runs on the first call through a site: it decodes the string and rebinds the site to a
     * constant handle that ignores the int and long arguments, so later calls skip decoding; this
     * first call gets the string as its result.
     */
    private static Object linkStringConstant(MethodHandles.Lookup thisCaller, MutableCallSite site, String name, Object[] args) {
        String actualString = DirectoryCache.decodeString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
        MethodHandle lookupMH = MethodHandles.constant(String.class, actualString);
        Class[] params = new Class[2];
        params[0] = Integer.TYPE;
        params[1] = Long.TYPE;
        MethodHandle retarget = MethodHandles.dropArguments(lookupMH, 0, params);
        site.setTarget(retarget);
        return actualString;
    }

    /**
     * The initial target is linkStringConstant with caller, site and name bound in front and the
     * call's (int, long) collected into Object[]; explicitCastArguments adapts the Object result
     * to String so invokeExact with (int, long)String matches.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            MethodHandle initp = DirectoryCache.linkStringConstantHandle().asCollector(Object[].class, type.parameterCount());
            MethodHandle init = MethodHandles.insertArguments(initp, 0, new Object[]{caller, callSite, name});
            init = MethodHandles.explicitCastArguments(init, type);
            callSite.setTarget(init);
        }
        catch (Exception ex) {
            // Any failure while building the target is wrapped with the site name and call type in
            // its message.
            throw new RuntimeException(new StringBuilder().append("flashy/Cs").append(" : ").append(name).append(" : ").append(type.toString()).toString(), ex);
        }
        return callSite;
    }

    private static MethodHandle linkStringConstantHandle() {
        // The handle to linkStringConstant is looked up once and kept in cell 20; a lookup failure
        // is kept too and rethrown by get() on every later call.
        LinkageCell cell = LinkageCell.cells.get(20);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(20, MethodHandles.lookup().findStatic(DirectoryCache.class, "", DirectoryCache.linkStringConstantType()), null);
            }
            catch (ReflectiveOperationException ex) {
                cell = LinkageCell.keep(20, null, LinkageCell.failure(ex));
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(20, null, ex);
            }
        }
        return (MethodHandle)cell.get();
    }

    private static MethodHandle bootstrapCallSiteHandle() {
        // Same pattern in cell 1 for the bootstrap handle used by every stringSite method.
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(DirectoryCache.class, "", DirectoryCache.bootstrapCallSiteType()), null);
            }
            catch (ReflectiveOperationException ex) {
                cell = LinkageCell.keep(1, null, LinkageCell.failure(ex));
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(1, null, ex);
            }
        }
        return (MethodHandle)cell.get();
    }

    private static MethodType bootstrapCallSiteType() {
        // Bootstrap signature: lookup, name and call type in, CallSite out.
        MethodType mt = MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
        return mt;
    }

    private static MethodType linkStringConstantType() {
        // Signature of linkStringConstant; its Object[] carries the call's int and long.
        MethodType mt = MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
        return mt;
    }

    private static MethodType decodeStringType() {
        // Call type of every string site: (int, long) to String.
        MethodType mt = MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
        return mt;
    }

    /**
     * Cell 0: links on first use through the bootstrap handle, then calls the site's current
     * target with exactly (int, long); serves the missing-folder warning in migrateDirectory.
     */
    private static String stringSite0(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(0, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(0, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            // Any failure from the target, including a stored LinkageError, is rethrown unchanged.
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 2: the name of the data child renamed by migrateDirectory.
     */
    private static String stringSite1(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(2, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(2, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 3: the warning when that data child is missing.
     */
    private static String stringSite2(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(3, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 4: the name the data child is renamed to.
     */
    private static String stringSite3(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(4, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(4, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 5: the warning when the rename fails.
     */
    private static String stringSite4(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(5);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(5, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(5, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 6: the value returned by getName.
     */
    private static String stringSite5(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(6);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(6, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(6, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 7: the name of metaDir under the entry folder in saveEntry.
     */
    private static String stringSite6(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(7);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(7, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(7, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 8: the name of highDir under the entry folder.
     */
    private static String stringSite7(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(8);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(8, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(8, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 9: the first info message logged by saveEntry.
     */
    private static String stringSite8(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(9);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(9, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(9, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 10: the prefix of the logged totalSteps message.
     */
    private static String stringSite9(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(10);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(10, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(10, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 11: the input directory for the entry's own page files.
     */
    private static String stringSite10(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(11);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(11, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(11, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 12: the input directory inside metaDir.
     */
    private static String stringSite11(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(12);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(12, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(12, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 13: the input directory inside highDir.
     */
    private static String stringSite12(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(13);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(13, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(13, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 14: the text appended to output page names in convertFile.
     */
    private static String stringSite13(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(14);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(14, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(14, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 15: the text whose length is cut from input page names.
     */
    private static String stringSite14(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(15);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(15, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(15, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 16: the warning for a slot with no readable stream.
     */
    private static String stringSite15(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(16);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(16, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(16, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 17: the source tag field that selects the conversion rule.
     */
    private static String stringSite16(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(17);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(17, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(17, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 18: the key under which the converted tag is stored.
     */
    private static String stringSite17(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(18);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(18, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(18, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 19: the message of the MessageException thrown by listEntries.
     */
    private static String stringSite18(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(19);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(19, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(19, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cell 21, after the two handle cells: the subfolder listed by collectFiles.
     */
    private static String stringSite19(int event, long chain) {
        LinkageCell cell = LinkageCell.cells.get(21);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(21, LinkageCell.site(DirectoryCache.bootstrapCallSiteHandle(), MethodHandles.lookup(), "", DirectoryCache.decodeStringType()), null);
            }
            catch (LinkageError ex) {
                cell = LinkageCell.keep(21, null, ex);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(event, chain);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Holds either a linked value or the LinkageError that linking raised, one slot per site index
     * in cells.
     */
    private static final class LinkageCell {
        /**
         * 22 slots, indices 0 to 21; slots 1 and 20 hold method handles and the rest hold call
         * sites.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<LinkageCell>(22);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int site, Object value, LinkageError error) {
            // compareAndSet means the first cell stored for a slot wins when threads race, and the
            // cell returned is whichever one is stored.
            LinkageCell.cells.compareAndSet(site, null, new LinkageCell(value, error));
            return LinkageCell.cells.get(site);
        }

        Object get() {
            // A cell holding an error throws it on every call, so a failed link fails each later
            // use the same way.
            if (this.error == null) return this.value;
            throw this.error;
        }

        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType, and the site's target must match it
                // exactly.
                if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                // Requires a bootstrap with at least two parameters, the first a Lookup.
                if (bootstrap.type().parameterCount() < 2) throw new BootstrapMethodError();
                if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = bootstrap.invokeWithArguments(arguments);
                // identity on the class in arguments[2] casts the result to that type.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(value);
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // The default is IncompatibleClassChangeError, and a more specific type replaces it;
            // these exception classes don't extend one another, so at most one replacement
            // applies.
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is ex's own cause when it has one, otherwise ex itself.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
