/*
 * Provides static HTTP helpers (URL form encoding, a POST that returns the response text, a plain
 * GET fetch, task submission to a shared daemon thread pool, and free-port lookup). String
 * literals these helpers need come from decodeSite methods, each of which lazily links its own
 * MutableCallSite; the first call runs decryptString, and the site is then relinked to return that
 * string as a constant. The static initializer must finish first, because it fills the string
 * table, the per-index result cache, the executor and the logger. CallLinkage cells hold linked
 * handles and call sites shared across threads, and the first stored result wins.
 */
package flashy;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpUtil {
    /**
     * Holds the output of the first DES pass done in the static initializer; each entry is still
     * ciphertext, turned back into bytes with ISO-8859-1 and decrypted a second time by
     * decryptString.
     */
    private static final String[] encryptedStrings;
    /**
     * Maps a thread id to an array holding that thread's Cipher, SecretKeyFactory and IV spec, so
     * one Cipher instance is not re-initialized by two threads at once.
     */
    private static final Map decryptCache;
    private static final Logger log;
    /**
     * Lazily filled results of decryptString, indexed the same way as encryptedStrings.
     */
    private static final String[] decryptedStrings;
    private static final AtomicInteger threadCounter;
    /**
     * Derived once from this class through KeyDerivation; every method XORs it with its own
     * constant to get a local key, and the per-call hashes built from that key only select and
     * decrypt the right entries when this value is as derived here.
     */
    private static final long seed = KeyDerivation.forClass(0xa7b3f19ddda66387L ^ 0xb296d0c58a035d97L, 0x5a8a750952f6e3e9L ^ 0x755d4ed100b5683L, MethodHandles.lookup().lookupClass()).derive(0xec3398a5ec021d61L ^ 0xec33c96dad5607caL);
    /**
     * A cached thread pool with daemon threads, so pending work does not keep the JVM alive; its
     * thread name format is a decrypted string.
     */
    public static final ListeningExecutorService executor;

    static {
        try {
            // The initializer's key is a fixed XOR of seed, so the table decrypts correctly only
            // with the derived seed.
            final long key = HttpUtil.seed ^ (0x15c0c64cb69ac93fL ^ 0x15c0de29665d5e15L);
            decryptCache = new HashMap(226043357 ^ 226043344);
            // The cipher set up here decrypts every chunk of the table below; decryptString builds
            // its own per-thread ciphers later.
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = -1732532304 ^ -1732532302;
            final SecretKeyFactory keyFact = SecretKeyFactory.getInstance("DES");
            final byte[] desKey = new byte[-753256590 ^ -753256582];
            // The DES key bytes are slices of the 64-bit key: the first byte comes from a plain
            // right shift, and each later byte shifts the key left by a multiple of its index
            // before taking the top bits, so byte i holds a different part of the key.
            desKey[-1444229105 ^ -1444229105] = (byte)(key >>> (-1904515628 ^ -1904515604));
            for (int i = -514575501 ^ -514575502; i < (-598651190 ^ -598651198); ++i) {
                desKey[i] = (byte)(key << i * (-785665792 ^ -785665784) >>> (407130561 ^ 407130617));
            }
            cipher.init(mode, keyFact.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[1857464715 ^ 1857464707]));
            final String[] strings = new String[409263960 ^ 409263955];
            int count = -1636913139 ^ -1636913139;
            // The string table is stored in two parts of length-prefixed encrypted chunks.
            String data = "";
            int dataLength = data.length();
            int chunkLength = 2020793675 ^ 2020793691;
            // offset starts one before the first chunk and is pre-incremented at the top of the
            // loop, which steps over the length character that precedes each chunk.
            int offset = -209023819 ^ 209023818;
            boolean lastPart = false;
            while (true) {
                ++offset;
                final String chunk = data.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps each char to exactly one byte, so the chunk's chars give back
                // the raw ciphertext bytes; interning shares equal table entries.
                strings[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // After a chunk, the next char (if any) is read as the length of the following
                // chunk.
                if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    continue;
                }
                // Once the first part is exhausted the loop switches to the second part and sets
                // lastPart, so it ends after the second part's last chunk.
                if (lastPart) {
                    break;
                }
                data = "";
                dataLength = data.length();
                chunkLength = -942524028 ^ -942524012;
                offset = 732958987 ^ -732958988;
                lastPart = true;
            }
            encryptedStrings = strings;
            decryptedStrings = new String[-1050239659 ^ -1050239650];
            // The executor is built only after encryptedStrings and decryptedStrings are assigned,
            // because decodeSite0 reaches decryptString, which reads both arrays.
            executor = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(new ThreadFactoryBuilder().setDaemon((-1305237947 ^ -1305237948) != 0).setNameFormat(decodeSite0(89797058 ^ 89788189, 0x356d4473760b9db2L ^ 0x27fb6a9b69b08aa5L ^ key)).build()));
            threadCounter = new AtomicInteger(1187324150 ^ 1187324150);
            log = LogManager.getLogger();
        }
        catch (Throwable t) {
            // Any failure is rethrown unchecked; the JVM then reports it as a class initialization
            // failure, and later uses of the class fail as well.
            throw sneakyThrow(t);
        }
    }

    static Logger getLogger() {
        return log;
    }

    // Decrypts an entry of the string table on first use and keeps the result.
    private static String decryptString(final int stringId, final long hash) {
        try {
            // The table index is stringId XORed with low bits of hash and two constants; callers
            // pass matched id and hash pairs, so an unmatched pair selects a different slot or
            // goes out of bounds.
            final int index = stringId ^ (int)(hash & (0x80f3dd605549a646L ^ 0x80f3dd605549d9b9L)) ^ 1812637096 ^ 1812639659;
            // There is no lock around this check; two threads may both decrypt the same entry, and
            // each stores the same deterministic result.
            if (HttpUtil.decryptedStrings[index] == null) {
                Object[] cache;
                try {
                    // The per-thread cache array is created on a thread's first miss and reused
                    // for every later string on that thread.
                    final Long threadId = Thread.currentThread().getId();
                    cache = (Object[])HttpUtil.decryptCache.get(threadId);
                    if (cache == null) {
                        cache = new Object[-1395490094 ^ -1395490095];
                        cache[-1154957699 ^ -1154957699] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cache[1862529065 ^ 1862529064] = SecretKeyFactory.getInstance("DES");
                        cache[479950272 ^ 479950274] = new IvParameterSpec(new byte[-1442766444 ^ -1442766436]);
                        HttpUtil.decryptCache.put(threadId, cache);
                    }
                }
                catch (Exception e) {
                    // Provider lookup failures are wrapped with a fixed message and the original
                    // exception as cause.
                    throw new RuntimeException("flashy/zY", e);
                }
                // The key bytes are built from hash with the same shifting scheme as the static
                // initializer, so every string can use its own DES key.
                final byte[] desKey = new byte[419725084 ^ 419725076];
                desKey[1750162798 ^ 1750162798] = (byte)(hash >>> (939761819 ^ 939761827));
                for (int i = 1057859258 ^ 1057859259; i < (-2107090749 ^ -2107090741); ++i) {
                    desKey[i] = (byte)(hash << i * (-2138678000 ^ -2138677992) >>> (218432772 ^ 218432828));
                }
                final DESKeySpec desKeySpec = new DESKeySpec(desKey);
                final SecretKey key = ((SecretKeyFactory)cache[-5551431 ^ -5551432]).generateSecret(desKeySpec);
                ((Cipher)cache[1026691358 ^ 1026691358]).init(752703558 ^ 752703556, key, (IvParameterSpec)cache[7432503 ^ 7432501]);
                final byte[] bytes = HttpUtil.encryptedStrings[index].getBytes("ISO-8859-1");
                // Storing the decoded string means each index is decrypted at most once per thread
                // race, and later calls return the cached value.
                HttpUtil.decryptedStrings[index] = decodeBytes(((Cipher)cache[1928355445 ^ 1928355445]).doFinal(bytes));
            }
            return HttpUtil.decryptedStrings[index];
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    // Links a call site whose first call decrypts its string and later calls return it as a constant.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite callSite = new MutableCallSite(type);
        try {
            // The worker is bootstrapHandle1, whose type from bootstrapType2 takes a Lookup, a
            // MutableCallSite, a String and an Object[]; asCollector packs the call site's own
            // arguments into that trailing array.
            final MethodHandle worker = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
            // These three values are bound in front of the collected arguments, so the worker sees
            // the lookup, this very call site and its name on every call.
            final Object[] args = new Object[-1723955535 ^ -1723955534];
            args[1387529490 ^ 1387529490] = lookup;
            args[1168982304 ^ 1168982305] = callSite;
            args[-1551433104 ^ -1551433102] = name;
            // explicitCastArguments makes the bound handle match the site's declared type exactly,
            // which setTarget requires.
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(worker, 984391669 ^ 984391669, args), type));
        }
        catch (Exception e) {
            // The message names the site and its type, so a bad link can be traced to the failing
            // call.
            throw new RuntimeException("flashy/zY" + " : " + name + " : " + type.toString(), e);
        }
        return callSite;
    }
    
    /**
     * Decodes a byte stream into chars one sequence at a time: the lead byte's range chooses a
     * one-, two- or three-byte form, and the masked bits of each byte are shifted and ORed into a
     * single char. The three-byte branch runs only when enough bytes remain, so a short trailing
     * sequence is dropped; v1 counts the chars written, and the result can be shorter than buf.
     */
    private static String decodeBytes(final byte[] buf) {
        int v1 = 1737208277 ^ 1737208277;
        final char[] res = new char[buf.length];
        for (int s1 = -854420852 ^ -854420852; s1 < buf.length; ++s1) {
            final int v2 = (-1431837374 ^ -1431837251) & buf[s1];
            if (v2 < (-468112014 ^ -468111950)) {
                res[v1++] = (char)v2;
            }
            else if (v2 < (-2085378183 ^ -2085378151)) {
                char v3 = (char)((char)(v2 & (-1326367283 ^ -1326367278)) << (1953939407 ^ 1953939401));
                ++s1;
                v3 = (char)(v3 | (char)(buf[s1] & (2090973059 ^ 2090973116)));
                res[v1++] = v3;
            }
            else if (s1 < buf.length - (1078193017 ^ 1078193019)) {
                char v3 = (char)((char)(v2 & (1515706439 ^ 1515706440)) << (46574662 ^ 46574666));
                ++s1;
                v3 = (char)(v3 | (char)(buf[s1] & (-1833906268 ^ -1833906277)) << (2087402195 ^ 2087402197));
                ++s1;
                v3 = (char)(v3 | (char)(buf[s1] & (1339468227 ^ 1339468284)));
                res[v1++] = v3;
            }
        }
        return new String(res, 808099294 ^ 808099294, v1);
    }
    
    /**
     * Returns the response text, or an empty string on failure, as postBody decides.
     */
    public static String postForm(final URL url, final Map args, final boolean returnOnIOError) {
        final String encodedForm = encodeForm(args);
        return postBody(url, encodedForm, returnOnIOError);
    }
    
    /**
     * Joins the entries in the map's iteration order: a separator char goes before every entry
     * except the first, then the URL-encoded key, then, only for a non-null value, a second
     * separator and the URL-encoded toString of the value. For example {a→"x y", b→null} gives a,
     * separator, x+y (URLEncoder turns a space into '+'), separator, b. Keys must be Strings or
     * the cast throws ClassCastException, and a rejected charset name prints a stack trace and
     * drops that part.
     */
    public static String encodeForm(final Map args) {
        final long key = HttpUtil.seed ^ (0x9b2ce4d8f92ba553L ^ 0x9b2cf03b99b3c3eaL);
        final StringBuilder content = new StringBuilder();
        final Iterator iterator = args.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry entry = (Map.Entry)iterator.next();
            if (content.length() > 0) {
                content.append((char)(-1985876397 ^ -1985876363));
            }
            try {
                content.append(URLEncoder.encode((String)entry.getKey(), decodeSite1(-1542244253 ^ -1542247899, 0xc47892c7ae6431faL ^ 0xfaae5bcc56e6fbeaL ^ key)));
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (entry.getValue() != null) {
                content.append((char)(1195803569 ^ 1195803532));
                try {
                    content.append(URLEncoder.encode(entry.getValue().toString(), decodeSite2(-1061726250 ^ -1061739319, 0x7e9c9c729b52f5acL ^ 0x58bea4af34bd5eedL ^ key)));
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }
    
    private static String postBody(final URL url, final String body, final boolean returnOnIOError) {
        // Each method derives its own key from seed, and the decodeSite calls below pass hashes
        // built from it.
        final long key = HttpUtil.seed ^ (0x5cb3aae9e24ac3d7L ^ 0x5cb3f59c51df0e15L);
        // The flag read here decides both how the proxy is chosen and how the read loop ends.
        final boolean flag = Flags.isEnabled();
        try {
            final Game game = Game.getInstance();
            Proxy proxy;
            if (flag) {
                proxy = game.getProxy();
            }
            else if (game == null) {
                proxy = null;
            }
            else {
                proxy = Game.getInstance().getProxy();
            }
            if (!flag && proxy == null) {
                proxy = Proxy.NO_PROXY;
            }
            final HttpURLConnection cnx = (HttpURLConnection)url.openConnection(proxy);
            cnx.setRequestMethod(decodeSite3(-66240010 ^ -66255185, 0x49c953f56180fce2L ^ 0x74be851da8524898L ^ key));
            cnx.setRequestProperty(decodeSite4(-636521395 ^ -636543650, 0x750c6c5868c0998L ^ 0x6f90e7e2683293a9L ^ key), decodeSite5(1892613627 ^ 1892598554, 0x320f2780cdc311d8L ^ 0x342bb95d40e65c1eL ^ key));
            // This header's value is the body's length in bytes under the platform default
            // charset.
            cnx.setRequestProperty(decodeSite6(-51381684 ^ -51394323, 0x8007eea243466415L ^ 0xddddac69b6b4259aL ^ key), String.valueOf(body.getBytes().length));
            cnx.setRequestProperty(decodeSite7(-530714024 ^ -530734877, 0xdcc5da0801d7546dL ^ 0x895560feaaa3f5faL ^ key), decodeSite8(616417918 ^ 616408185, 0xd982ba4c17cb9113L ^ 0xa12cc54def260c30L ^ key));
            // These settings must be made before getOutputStream, because HttpURLConnection
            // rejects them once the connection is open.
            cnx.setUseCaches((1644927102 ^ 1644927102) != 0);
            cnx.setDoInput((230127103 ^ 230127102) != 0);
            cnx.setDoOutput((656797661 ^ 656797660) != 0);
            final OutputStream os = cnx.getOutputStream();
            final DataOutputStream out = new DataOutputStream(os);
            out.writeBytes(body);
            out.flush();
            // Closing the output stream ends the request body before the response is read.
            out.close();
            final InputStream inputStream = cnx.getInputStream();
            final BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
            final StringBuffer response = new StringBuffer();
            while (true) {
                final String line = rd.readLine();
                if (line == null) {
                    rd.close();
                    if (!flag) {
                        // With the flag off, each line is followed by a separator char, so
                        // non-empty text always ends with one.
                        return response.toString();
                    }
                    continue;
                }
                response.append(line);
                response.append((char)(-2045151082 ^ -2045151077));
            }
        }
        catch (Exception e) {
            // Every exception, including connection and read errors, yields an empty string; the
            // URL is logged only when returnOnIOError is false.
            if (returnOnIOError) {
                return "";
            }
            HttpUtil.log.error(decodeSite9(-1135812913 ^ -1135804578, 0x3342171bca62f68dL ^ 0x53a8ed8fb210243aL ^ key) + url, e);
            return "";
        }
    }
    
    /**
     * Runs on a call site's first invocation: it decrypts with that call's int and long arguments,
     * then relinks the site to a constant handle that ignores (int, long), so later calls return
     * the same string without decrypting. The first call still gets the value back directly.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args) {
        final String val = decryptString((int)args[2021371966 ^ 2021371966], (long)args[936665978 ^ 936665979]);
        final MethodHandle worker = MethodHandles.constant(String.class, val);
        site.setTarget(MethodHandles.dropArguments(worker, 331814636 ^ 331814636, int.class, long.class));
        return val;
    }
    
    /**
     * The request method is a decrypted string, and the connection uses the default proxy
     * selection. I/O errors propagate to the caller, unlike postBody.
     */
    public static String fetch(final URL url) throws IOException {
        final long key = HttpUtil.seed ^ (0x5834117682254388L ^ 0x5834604505cf5015L);
        final HttpURLConnection con = (HttpURLConnection)url.openConnection();
        con.setRequestMethod(decodeSite10(-1021860253 ^ -1021861385, 0x89ed8702a6ea9e13L ^ 0xb743cf188d0ab4f9L ^ key));
        final BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
        final StringBuilder response = new StringBuilder();
        String line;
        while ((line = rd.readLine()) != null) {
            response.append(line);
            // Each line gets a separator char appended, as in postBody.
            response.append((char)(2090314599 ^ 2090314602));
        }
        rd.close();
        return response.toString();
    }
    
    /**
     * The constructor takes the arguments in its own order (writer, fileName, proxy, headers,
     * baseFile, opcode), not this method's, so keep that mapping when editing either side. The
     * returned future completes when the task finishes on the shared executor.
     */
    public static ListenableFuture submitUpload(final File baseFile, final String fileName, final Map headers, final int opcode, final JsonWriter2 writer, final Proxy proxy) {
        return HttpUtil.executor.submit(new FileDownloadTask(writer, fileName, proxy, headers, baseFile, opcode));
    }
    
    /**
     * Binding port 0 lets the operating system choose a free ephemeral port; the socket is closed
     * before returning, and errors on close are ignored.
     */
    public static int findFreePort() throws IOException {
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(2069162239 ^ 2069162239);
            return socket.getLocalPort();
        }
        finally {
            if (socket != null) {
                try {
                    socket.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * Uses an unchecked generic cast to throw any Throwable without declaring it; it never
     * returns, and the RuntimeException return type only lets callers write "throw
     * sneakyThrow(t)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    /**
     * Cell 0 caches this site's CallSite, built once through bootstrapHandle0 with type (int,
     * long) returning String. A LinkageError is cached too, so every later call rethrows the same
     * error. invokeExact needs the exact int, long and String types used here.
     */
    private static String decodeSite0(final int stringId, final long key) {
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(0, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(stringId, key);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    
    /**
     * Cell 1 caches one handle whose type, from bootstrapType0, matches the bootstrap method's
     * (Lookup, String, MethodType) returning CallSite. Reflective exceptions are converted to
     * LinkageErrors by failure and cached like success.
     */
    private static MethodHandle bootstrapHandle0() {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(HttpUtil.class, "", bootstrapType0()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType bootstrapType0() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    /**
     * This is the type each decodeSite call site is checked against in CallLinkage.site and
     * invoked with.
     */
    private static MethodType bootstrapType1() {
        final Class<?>[] parameters = { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, parameters);
    }
    
    /**
     * Cell 2 caches the worker handle that bootstrap binds into each site; it follows the same
     * caching rules as bootstrapHandle0.
     */
    private static MethodHandle bootstrapHandle1() {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, MethodHandles.lookup().findStatic(HttpUtil.class, "", bootstrapType2()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallLinkage.keep(2, null, CallLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType bootstrapType2() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }
    
    /**
     * It differs from decodeSite0 only in its cell. Each site needs its own cell, because after
     * the first call a site is relinked to return one fixed string, and sharing a cell would
     * return that string for the other site's id as well.
     */
    private static String decodeSite1(final int stringId, final long key) {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(stringId, key);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    
    private static String decodeSite2(final int stringId, final long key) {
        CallLinkage linked = CallLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(stringId, key);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    
    private static String decodeSite3(final int stringId, final long key) {
        CallLinkage linked = CallLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(stringId, key);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    
    private static String decodeSite4(final int stringId, final long key) {
        CallLinkage linked = CallLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(stringId, key);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    
    private static String decodeSite5(final int stringId, final long key) {
        CallLinkage linked = CallLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(stringId, key);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    
    private static String decodeSite6(final int stringId, final long key) {
        CallLinkage linked = CallLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(stringId, key);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    
    private static String decodeSite7(final int stringId, final long key) {
        CallLinkage linked = CallLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(stringId, key);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    
    private static String decodeSite8(final int stringId, final long key) {
        CallLinkage linked = CallLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(10, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(stringId, key);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    
    private static String decodeSite9(final int stringId, final long key) {
        CallLinkage linked = CallLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(stringId, key);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    
    private static String decodeSite10(final int stringId, final long key) {
        CallLinkage linked = CallLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(12, CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1()), null);
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(12, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(stringId, key);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    
    /**
     * Stores either a linked object or the LinkageError from linking it. Each cell is written
     * once, and all readers see the first stored result.
     */
    private static final class CallLinkage
    {
        /**
         * Indexes 0 to 12 are all used: 0 and 3 to 12 by the decodeSite methods, 1 and 2 by the
         * bootstrap handle getters.
         */
        static final AtomicReferenceArray<CallLinkage> cells;
        final Object value;
        final LinkageError error;
        
        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallLinkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet only fills an empty cell, so when two threads link at once the loser's
            // result is discarded and both return the stored one.
            CallLinkage.cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return CallLinkage.cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes the bootstrap with the given arguments and requires a CallSite whose target type
         * equals arguments[2], the requested MethodType. Errors pass through unchanged, and any
         * other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first, then passes
         * its result through an identity handle for the class in arguments[2], which casts it to
         * that type or throws.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Maps a reflective exception to the matching LinkageError subtype, and reuses a
         * LinkageError cause directly when there is one. For example, a NoSuchMethodException
         * without a cause becomes a NoSuchMethodError with the same message and that exception as
         * its cause; types without a specific mapping become IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }
        
        /**
         * Rethrows without wrapping, using the same unchecked-cast technique as sneakyThrow.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
        
        static {
            cells = new AtomicReferenceArray<CallLinkage>(13);
        }
    }
}
