/*
 * Keeps the module manager's list of named entries in a JSON array file under the client data
 * directory, and gets each JSON key and the file name from an encrypted string table. load
 * replaces the list with the objects read from the file, while save rewrites the file from the
 * list. Each key comes from a stringSite method that links a call site once through bootstrap; its
 * first call decrypts the string with DES and then relinks the site to return that string as a
 * constant. The static initializer fills the tables and storeFile, and it must finish before
 * either public method can run.
 */
package flashy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.FileUtils;

public class EntryStore
{
    /**
     * Maps a thread id to an Object array of Cipher, SecretKeyFactory and zero IV, so each thread
     * reuses its own cipher instead of sharing one Cipher instance, whose init call changes its
     * state.
     */
    private static final Map threadCiphers;
    /**
     * Ciphertext strings indexed by slot; each is turned back into raw bytes with ISO-8859-1
     * before decryption.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled cache with the same slots as encryptedStrings; a null slot means that string
     * has not been decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Set once by the static initializer to a file inside Client.dataDir; load and save both read
     * and write through it.
     */
    private static File storeFile;
    /**
     * Base key built from CachedNode calls with this class; each method XORs it with its own
     * constant to get the key it passes to the string sites.
     */
    private static final long key = CachedNode.combine(0x84b58d4ed8c4d163L ^ 0x6b490cee8c952bdeL, 0xab3549820a8f0a71L ^ 0x1fb98a5d8f849710L, MethodHandles.lookup().lookupClass()).findNext(0xac32bea44150d662L ^ 0xac3219088ce27aa8L);

    /**
     * Returns the plain text for one slot, decrypting at most once per slot and caching the
     * result. The slot is nameIndex ^ (low 15 bits of callSiteKey) ^ 2725; for example, nameIndex
     * 5 with low bits 2720 gives 5 ^ 2720 ^ 2725 = 0. The same callSiteKey also supplies all eight
     * DES key bytes, so an index and a key only work as a matched pair.
     */
    private static String decryptString(int nameIndex, long callSiteKey) {
        try {
            if (EntryStore.decryptedStrings[nameIndex ^ (int)(callSiteKey & 32767L) ^ 2725] == null) {
                Cipher ciph;
                SecretKeyFactory keyFactory;
                Object[] curThreadCipherInfo = (Object[])threadCiphers.get(Thread.currentThread().getId());
                // The cipher set is created on the calling thread's first call and stored under
                // that thread's id.
                if (curThreadCipherInfo == null) {
                    try {
                        ciph = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        keyFactory = SecretKeyFactory.getInstance("DES");
                        IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
                        curThreadCipherInfo = new Object[]{ciph, keyFactory, ivSpec};
                        threadCiphers.put(Thread.currentThread().getId(), curThreadCipherInfo);
                    }
                    catch (Exception e) {
                        throw new RuntimeException("flashy/Gn", e);
                    }
                }
                // Key bytes are taken big-endian: byte i holds bits 63-8i down to 56-8i, so
                // 0x0102030405060708 yields 01, 02, up to 08.
                byte[] keyAsBytes = new byte[8];
                keyAsBytes[0] = (byte)(callSiteKey >>> 56);
                for (int i = 1; i < 8; ++i) {
                    byte byteVal = (byte)(callSiteKey << i * 8 >>> 56);
                    keyAsBytes[i] = byteVal;
                }
                DESKeySpec desKeySpec = new DESKeySpec(keyAsBytes);
                keyFactory = (SecretKeyFactory)curThreadCipherInfo[1];
                SecretKey key = keyFactory.generateSecret(desKeySpec);
                ciph = (Cipher)curThreadCipherInfo[0];
                // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes, the same as in
                // the static initializer.
                ciph.init(2, key, (IvParameterSpec)curThreadCipherInfo[2]);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the stored
                // string gives back the raw ciphertext bytes unchanged.
                byte[] resultBytes = encryptedStrings[nameIndex ^ (int)(callSiteKey & 32767L) ^ 2725].getBytes("ISO-8859-1");
                EntryStore.decryptedStrings[nameIndex ^ (int)(callSiteKey & 32767L) ^ 2725] = EntryStore.decodeModifiedUtf8(ciph.doFinal(resultBytes));
            }
            return EntryStore.decryptedStrings[nameIndex ^ (int)(callSiteKey & 32767L) ^ 2725];
        }
        catch (Throwable undeclared) {
            // Any throwable, checked ones included, leaves unwrapped through rethrow.
            throw EntryStore.rethrow(undeclared);
        }
    }

    /*
     * Decrypts the two packed string tables into the first-stage strings and
     * resolves the path of the store file.
     */
    static {
        try {
            // This key decrypts the table itself; XORed with one more constant, it is also the key
            // for the store file name.
            long siteKey = key ^ 0x84930801941L;
            threadCiphers = new HashMap(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyAsBytes = new byte[8];
            keyAsBytes[0] = (byte)(siteKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyAsBytes[i] = (byte)(siteKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyAsBytes)), new IvParameterSpec(new byte[8]));
            // Both parts together must yield at most eight chunks, the size of this array and of
            // decryptedStrings.
            String[] decoded = new String[8];
            int count = 0;
            String data = "";
            int dataLength = data.length();
            int chunkLength = 16;
            // position starts at -1 so that the ++position inside substring lands on index 0; on
            // later passes the increment steps over the length char.
            int position = -1;
            boolean secondPart = false;
            while (true) {
                // Each pass cuts chunkLength chars starting just after position; for example, a
                // first 16-char chunk spans 0 to 15, char 16 holds the next length L, and the next
                // chunk spans 17 to 16 + L.
                String encodedString = data.substring(++position, position + chunkLength);
                // Each chunk is decrypted on its own, since doFinal resets the cipher for the next
                // use; intern lets equal strings share one instance.
                decoded[count++] = EntryStore.decodeModifiedUtf8(cipher.doFinal(encodedString.getBytes("ISO-8859-1"))).intern();
                // each chunk is followed by the length of the next one
                if ((position += chunkLength) < dataLength) {
                    chunkLength = data.charAt(position);
                    continue;
                }
                // After the first part ends, the loop runs once more over the second part, whose
                // first chunk is 32 chars long, and then stops.
                if (secondPart) {
                    break;
                }
                data = "";
                dataLength = data.length();
                chunkLength = 32;
                position = -1;
                secondPart = true;
            }
            encryptedStrings = decoded;
            decryptedStrings = new String[8];
            // The file name is the first string resolved through a linked site, so this line
            // already runs bootstrap, bootstrapString and decryptString.
            EntryStore.storeFile = new File(Client.dataDir + File.separator + EntryStore.stringSite0(1400844777 ^ 1400840700, 0x7b0e0e1a83c7fe01L ^ 0xb2df0b9dee55a95L ^ siteKey));
        }
        catch (Throwable undeclared) {
            throw EntryStore.rethrow(undeclared);
        }
    }

    /**
     * Decodes bytes in the modified UTF-8 style: values below 192 become one char, 192 to 223
     * start a two-byte char, and higher values start a three-byte char. For example, 0xC3 0xA9
     * gives (3 << 6) | 0x29 = 0xE9. A three-byte lead with fewer than two bytes after it is
     * dropped, so the result can be shorter than the input.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int outLength = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        for (int i = 0; i < length; ++i) {
            int value = 255 & bytes[i];
            if (value < 192) {
                chars[outLength++] = (char)value;
            } else if (value < 224) {
                char high = (char)((char)(value & 31) << 6);
                ++i;
                chars[outLength++] = (char)(high | (char)(bytes[i] & 63));
            } else if (i < length - 2) {
                char high = (char)((char)(value & 15) << 12);
                ++i;
                char middle = (char)(high | (char)(bytes[i] & 63) << 6);
                ++i;
                chars[outLength++] = (char)(middle | (char)(bytes[i] & 63));
            }
        }
        return new String(chars, 0, outLength);
    }

    /**
     * Links a string site: the target gathers the call's own arguments into an Object[], puts
     * caller, the call site and the name in front of them and routes them to bootstrapString.
     * explicitCastArguments then fits the handle back to indyType, here (int, long) to String.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String indyString, MethodType indyType) {
        MutableCallSite callSite = new MutableCallSite(indyType);
        try {
            MethodHandle target = EntryStore.bootstrapStringHandle().asCollector(Object[].class, indyType.parameterCount());
            Object[] staticArgs = new Object[]{caller, callSite, indyString};
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(target, 0, staticArgs), indyType));
        }
        catch (Exception exc) {
            throw new RuntimeException("flashy/Gn" + " : " + indyString + " : " + indyType.toString(), exc);
        }
        return callSite;
    }

    /**
     * Runs only on a site's first call: it decrypts with the passed index and key, then relinks
     * the site to a constant handle that ignores both arguments. Later calls skip decryption and
     * return the same string whatever arguments they carry.
     */
    private static Object bootstrapString(MethodHandles.Lookup caller, MutableCallSite callSite, String indyString, Object[] indyArgs) {
        String resolvedValue = EntryStore.decryptString((Integer)indyArgs[0], (Long)indyArgs[1]);
        MethodHandle target = MethodHandles.constant(String.class, resolvedValue);
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        callSite.setTarget(MethodHandles.dropArguments(target, 0, parameters));
        return resolvedValue;
    }

    /**
     * The (int, long) to String type shared by every string site; site() checks each linked target
     * against it.
     */
    private static MethodType stringType() {
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        MethodType methodType2 = MethodType.methodType(String.class, parameters);
        return methodType2;
    }

    /**
     * Resolves the handle for the string bootstrap and caches it in cell 9. A lookup failure is
     * stored as well, so every later call rethrows the same LinkageError instead of trying again.
     */
    private static MethodHandle bootstrapStringHandle() {
        CallLinkage linkage = CallLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(9, MethodHandles.lookup().findStatic(EntryStore.class, "", EntryStore.bootstrapStringType()), null);
            }
            catch (ReflectiveOperationException fail) {
                linkage = CallLinkage.keep(9, null, CallLinkage.failure(fail));
            }
            catch (LinkageError fail) {
                linkage = CallLinkage.keep(9, null, fail);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Must match bootstrapString's parameters and return type for the findStatic lookup in
     * bootstrapStringHandle.
     */
    private static MethodType bootstrapStringType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        MethodType methodType2 = MethodType.methodType(Object.class, parameters);
        return methodType2;
    }

    /**
     * Throws t unchanged; T is inferred as RuntimeException at the call site, so checked
     * throwables need no throws clause, and the RuntimeException return type lets callers write
     * throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Must match bootstrap's three-argument signature for the lookup in bootstrapHandle.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        MethodType methodType2 = MethodType.methodType(CallSite.class, parameters);
        return methodType2;
    }

    /**
     * Same caching as bootstrapStringHandle, in cell 1, for the site bootstrap that all eight
     * string sites share.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linkage = CallLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(1, MethodHandles.lookup().findStatic(EntryStore.class, "", EntryStore.bootstrapType()), null);
            }
            catch (ReflectiveOperationException fail) {
                linkage = CallLinkage.keep(1, null, CallLinkage.failure(fail));
            }
            catch (LinkageError fail) {
                linkage = CallLinkage.keep(1, null, fail);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Links its site in cell 0 on first use, then invokes the site's current target; once
     * bootstrapString has relinked it, every call returns that cached constant. Because of this,
     * each site must always be called with the same index and key pair.
     */
    private static String stringSite0(int nameIndex, long indyKey) {
        CallLinkage linkage = CallLinkage.cells.get(0);
        if (linkage == null) {
            try {
                Object indySite = CallLinkage.site(EntryStore.bootstrapHandle(), MethodHandles.lookup(), "", EntryStore.stringType());
                linkage = CallLinkage.keep(0, indySite, null);
            }
            catch (LinkageError fail) {
                linkage = CallLinkage.keep(0, null, fail);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String signature, which the primitive
            // arguments and the String cast supply.
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(nameIndex, indyKey);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern as stringSite0 with its own cell 2; save uses it for the name key.
     */
    private static String stringSite1(int nameIndex, long indyKey) {
        CallLinkage linkage = CallLinkage.cells.get(2);
        if (linkage == null) {
            try {
                Object indySite = CallLinkage.site(EntryStore.bootstrapHandle(), MethodHandles.lookup(), "", EntryStore.stringType());
                linkage = CallLinkage.keep(2, indySite, null);
            }
            catch (LinkageError fail) {
                linkage = CallLinkage.keep(2, null, fail);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(nameIndex, indyKey);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 3; save uses it for the title key.
     */
    private static String stringSite2(int nameIndex, long indyKey) {
        CallLinkage linkage = CallLinkage.cells.get(3);
        if (linkage == null) {
            try {
                Object indySite = CallLinkage.site(EntryStore.bootstrapHandle(), MethodHandles.lookup(), "", EntryStore.stringType());
                linkage = CallLinkage.keep(3, indySite, null);
            }
            catch (LinkageError fail) {
                linkage = CallLinkage.keep(3, null, fail);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(nameIndex, indyKey);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 4; save uses it for the kind key.
     */
    private static String stringSite3(int nameIndex, long indyKey) {
        CallLinkage linkage = CallLinkage.cells.get(4);
        if (linkage == null) {
            try {
                Object indySite = CallLinkage.site(EntryStore.bootstrapHandle(), MethodHandles.lookup(), "", EntryStore.stringType());
                linkage = CallLinkage.keep(4, indySite, null);
            }
            catch (LinkageError fail) {
                linkage = CallLinkage.keep(4, null, fail);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(nameIndex, indyKey);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 5; load uses it for the name key.
     */
    private static String stringSite4(int nameIndex, long indyKey) {
        CallLinkage linkage = CallLinkage.cells.get(5);
        if (linkage == null) {
            try {
                Object indySite = CallLinkage.site(EntryStore.bootstrapHandle(), MethodHandles.lookup(), "", EntryStore.stringType());
                linkage = CallLinkage.keep(5, indySite, null);
            }
            catch (LinkageError fail) {
                linkage = CallLinkage.keep(5, null, fail);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(nameIndex, indyKey);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 6; load uses it for the title key.
     */
    private static String stringSite5(int nameIndex, long indyKey) {
        CallLinkage linkage = CallLinkage.cells.get(6);
        if (linkage == null) {
            try {
                Object indySite = CallLinkage.site(EntryStore.bootstrapHandle(), MethodHandles.lookup(), "", EntryStore.stringType());
                linkage = CallLinkage.keep(6, indySite, null);
            }
            catch (LinkageError fail) {
                linkage = CallLinkage.keep(6, null, fail);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(nameIndex, indyKey);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 7; load uses it for the value that selects ALTERNATE.
     */
    private static String stringSite6(int nameIndex, long indyKey) {
        CallLinkage linkage = CallLinkage.cells.get(7);
        if (linkage == null) {
            try {
                Object indySite = CallLinkage.site(EntryStore.bootstrapHandle(), MethodHandles.lookup(), "", EntryStore.stringType());
                linkage = CallLinkage.keep(7, indySite, null);
            }
            catch (LinkageError fail) {
                linkage = CallLinkage.keep(7, null, fail);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(nameIndex, indyKey);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Same pattern with cell 8; load uses it for the kind key.
     */
    private static String stringSite7(int nameIndex, long indyKey) {
        CallLinkage linkage = CallLinkage.cells.get(8);
        if (linkage == null) {
            try {
                Object indySite = CallLinkage.site(EntryStore.bootstrapHandle(), MethodHandles.lookup(), "", EntryStore.stringType());
                linkage = CallLinkage.keep(8, indySite, null);
            }
            catch (LinkageError fail) {
                linkage = CallLinkage.keep(8, null, fail);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(nameIndex, indyKey);
        }
        catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Replaces the entry list with the file contents. If the file is absent it returns before
     * clearing and leaves the list as it is; if reading fails, the list has already been cleared
     * and stays empty.
     */
    public static void load() {
        long siteKey = key ^ 0x4db4d7cdba79L;
        // The flag is read before the file check.
        boolean flashed = Flags.isFlagged();
        if (!EntryStore.storeFile.exists()) return;
        Client.instance.moduleManager.getEntries().clear();
        Iterator<JsonElement> iterator;
        try {
            // The whole file is parsed as one JsonArray, so its top-level value must be an array.
            iterator = new GsonBuilder().create().fromJson(FileUtils.readFileToString(EntryStore.storeFile), JsonArray.class).iterator();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (flashed) {
            // In this mode the elements are only stepped over, never loaded, and the loop has no exit.
            boolean advance = true;
            while (true) {
                advance = advance ? iterator.next() instanceof JsonObject : iterator.hasNext();
            }
        }
        while (iterator.hasNext()) {
            JsonElement entry2 = iterator.next();
            // Elements that are not objects are skipped, so a stray number or string does not stop
            // the load.
            if (!(entry2 instanceof JsonObject)) continue;
            JsonObject entry = (JsonObject)entry2;
            // Each object must carry the name, title and kind keys; for a missing key get returns
            // null and getAsString cannot be called on it.
            String name = entry.get(EntryStore.stringSite4(420472026 ^ 420453554, 0x4b39360510424325L ^ 0x29a2d62d7b95acf5L ^ siteKey)).getAsString();
            String title = entry.get(EntryStore.stringSite5(122689157 ^ 122708059, 0xc2f437f6efdcfab3L ^ 0xd37459c4dbba9bd0L ^ siteKey)).getAsString();
            // Kind is ALTERNATE only when the stored string equals the resolved comparison value;
            // any other value falls back to DEFAULT.
            CacheMode kind = CacheMode.DEFAULT;
            if (entry.get(EntryStore.stringSite7(-1844927452 ^ -1844919449, 0x901271912fad24fbL ^ 0x9668cc6864ddd402L ^ siteKey)).getAsString().equals(EntryStore.stringSite6(-1829445484 ^ -1829449777, 0xe61c9b1519871e7dL ^ 0xe7377eef3f0da69aL ^ siteKey))) {
                kind = CacheMode.ALTERNATE;
            }
            // Entries are added in file order, so a save followed by a load keeps the list order.
            Client.instance.moduleManager.getEntries().add(new NamedEntry(name, title, kind));
        }
    }

    /**
     * Rewrites the file from scratch: delete, create, then one object per entry in list order
     * holding name, title and the kind's enum name. A createNewFile failure is only printed, and
     * the write still runs because FileWriter opens the path itself.
     */
    public static void save() {
        long siteKey = key ^ 0x50113af9385L;
        if (EntryStore.storeFile.exists()) {
            EntryStore.storeFile.delete();
        }
        try {
            EntryStore.storeFile.createNewFile();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        JsonArray arr = new JsonArray();
        Iterator iterator = Client.instance.moduleManager.getEntries().iterator();
        while (iterator.hasNext()) {
            NamedEntry entry = (NamedEntry)iterator.next();
            JsonObject obj = new JsonObject();
            obj.addProperty(EntryStore.stringSite1(727666060 ^ 727673895, 0xc69e66fbdbc0a9f7L ^ 0xf8de42aafaf0361fL ^ siteKey), entry.getName());
            obj.addProperty(EntryStore.stringSite2(2057919919 ^ 2057916133, 0x8afa6b02a19ed14cL ^ 0xc37a9fdc47cffc41L ^ siteKey), entry.getTitle());
            // name() gives the enum constant's identifier, and load compares that stored text
            // against its resolved value.
            obj.addProperty(EntryStore.stringSite3(-1728115706 ^ -1728101654, 0x62fe28714b7c57c4L ^ 0x74ad192f386da76aL ^ siteKey), entry.getKind().name());
            arr.add(obj);
        }
        try {
            Gson gson = new GsonBuilder().create();
            FileWriter writer = new FileWriter(EntryStore.storeFile);
            String json = gson.toJson((JsonElement)arr);
            writer.write(json);
            writer.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds either a linked value or the linkage error for one cell. Each of the ten cells is set
     * at most once, by compareAndSet, so threads that race all use whichever linkage landed first.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells;
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static {
            cells = new AtomicReferenceArray(10);
        }

        /**
         * Returns whatever the cell holds rather than the new object, so a thread that loses the
         * race adopts the winner's value.
         */
        static CallLinkage keep(int index, Object value, LinkageError error) {
            CallLinkage.cells.compareAndSet(index, null, new CallLinkage(value, error));
            return CallLinkage.cells.get(index);
        }

        /**
         * A stored error is thrown on every call, which makes a failed link permanent for that
         * cell.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes a bootstrap handle with the given arguments and requires a CallSite whose target
         * type equals args[2], the requested MethodType. Errors pass through as they are; other
         * throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            }
            catch (Error cause) {
                throw cause;
            }
            catch (Throwable cause2) {
                throw new BootstrapMethodError(cause2);
            }
        }

        /**
         * Invokes a bootstrap handle whose first parameter must be a Lookup and passes the result
         * through an identity handle of class args[2], which converts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error cause) {
                throw cause;
            }
            catch (Throwable cause2) {
                throw new BootstrapMethodError(cause2);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError. A LinkageError cause is
         * returned as it is; otherwise IllegalAccess, NoSuchMethod and NoSuchField map to their
         * Error forms, and anything else becomes IncompatibleClassChangeError, with the cause
         * attached.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                err = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(e.getMessage());
            }
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        /**
         * Same unchecked rethrow as EntryStore.rethrow; the string sites use it to pass on
         * failures from invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
    }

}
