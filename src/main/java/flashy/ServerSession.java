/*
 * Runs a game server inside a client session. It builds worlds from a save folder, binds a network
 * port, starts a heartbeat thread, and on each update either drains queued tasks while the client
 * is paused or runs the normal tick and copies view distance and difficulty from the client. Text
 * for logs, folder names, the message of the day and crash details is held as encrypted table
 * entries. The static initializer fills that table with a DES key derived from cryptKey. Each
 * decryptSite accessor links a MutableCallSite on first use; the site decrypts its entry once and
 * then rebinds itself to a constant. CallSiteLinkage keeps each linked handle, or the linkage
 * error, in a shared atomic array of slots, and the first stored result in a slot wins.
 */
package flashy;

import com.google.common.util.concurrent.Futures;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerSession extends Game {
    /**
     * Assigned last in the static initializer, after the string table is ready, so nothing in that
     * initializer can log through it.
     */
    private static final Logger logger;
    /**
     * Heartbeat thread started by startInstance and interrupted and cleared by halt and shutdown;
     * null whenever no thread has been started or it was already stopped.
     */
    private HeartbeatSender worker;
    /**
     * Owning client; supplies the data directory, settings, current world, statistics and crash
     * reporting that several overrides delegate to.
     */
    private final GameClient2 context;
    /**
     * Set only once startInstance has bound the port; a bind failure leaves it unchanged.
     */
    private boolean started;
    /**
     * Left null by the one-argument constructor, so isConfigured, getKind, initialize and connect
     * all need an instance built with the four-argument constructor.
     */
    private final BlockState options;
    /**
     * Holds the paused state seen by the previous update; update compares it with the new state to
     * detect the moment the client pauses.
     */
    private boolean active;
    /**
     * Cipher, key factory and IV objects per thread, keyed by thread id, so each thread reuses its
     * own Cipher instead of sharing one.
     */
    private static final Map<Long, Object[]> cipherCache;
    /**
     * Encrypted entries in ISO-8859-1 form; an entry's index is derived from the int and long pair
     * a caller passes to decryptString.
     */
    private static final String[] stringTable;
    /**
     * Lazily filled cache at the same indices as stringTable; a non-null slot means that entry has
     * already been decrypted.
     */
    private static final String[] decryptedStrings;
    /**
     * Base secret; each method XORs it with its own constant to get the per-method key n that it
     * passes to the decryptSite accessors.
     */
    private static final long cryptKey;
    private static final String label;

    static {
        // Resolved first because the DES key used for the table below is derived from it.
        cryptKey = CachedNode.create(0x6a80e4091b25fcb8L ^ 0x1d22588f9b03a935L, 0xfca41cbb9a78c5c9L ^ 0xac684f0256b2a305L, MethodHandles.lookup().lookupClass()).resolve(0x78ad5b3330b7e5a0L ^ 0x78ad296740aab4f3L);
        // Any failure here, including a checked crypto exception, is rethrown unchecked by
        // rethrow, so class initialization fails instead of leaving the fields half set.
        try {
            cipherCache = new HashMap<>((int)(((long)(108899599)) ^ ((long)(108899586))));
            final long key = ServerSession.cryptKey ^ (0xf33f30d5033c9209L ^ 0xf33f5997f83e3a95L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = (int)(((long)(-1110694982)) ^ ((long)(-1110694984)));
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // The key bytes come from the 64-bit key: the first byte is its top slice, and the
            // loop fills the rest from successive slices.
            final byte[] keyBytes = new byte[(int)(((long)(-1892647094)) ^ ((long)(-1892647102)))];
            keyBytes[(int)(((long)(-444140511)) ^ ((long)(-444140511)))] = (byte)(key >>> (int)(((long)(420217914)) ^ ((long)(420217858))));
            for (int i = (int)(((long)(-1538153150)) ^ ((long)(-1538153149))); i < (int)(((long)(-1844841912)) ^ ((long)(-1844841920))); ++i) {
                // Shifting left by i byte widths and then unsigned-right moves the wanted slice
                // into the low bits before the byte cast drops everything else.
                keyBytes[i] = (byte)(key << i * (int)(((long)(-988109467)) ^ ((long)(-988109459))) >>> (int)(((long)(-660710110)) ^ ((long)(-660710118))));
            }
            // One cipher is initialized once and reused for every table chunk, since all chunks
            // share this key and IV.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)(((long)(-1137386392)) ^ ((long)(-1137386400)))]));
            final String[] table = new String[(int)(((long)(2069334915)) ^ ((long)(2069334926)))];
            int count = (int)(((long)(450195160)) ^ ((long)(450195160)));
            String data = "";
            int length = "".length();
            // chunk is the length of the segment to read next; after each segment the character
            // that follows holds the length of the one after it.
            int chunk = (int)(((long)(-1374123137)) ^ ((long)(-1374123193)));
            int index = (int)(((long)(618148576)) ^ ((long)(-618148577)));
            boolean second = false;
            // Each chunk is prefixed with its length; the table is stored in two parts.
            while (true) {
                ++index;
                final String part = data.substring(index, index + chunk);
                // Each segment is decrypted and decoded separately, and interning makes equal
                // strings share one instance.
                table[count++] = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                // The index now sits on the next length prefix if one remains; reading it as a
                // char gives the next segment's length.
                if ((index += chunk) < length) {
                    chunk = data.charAt(index);
                    continue;
                }
                if (second) {
                    break;
                }
                second = true;
                data = "";
                length = "".length();
                chunk = (int)(((long)(-626587642)) ^ ((long)(-626587618)));
                index = (int)(((long)(-1920149032)) ^ ((long)(1920149031)));
            }
            // Both arrays must be assigned before any decryptSite call, because the call-site path
            // ends in decryptString, which reads them.
            stringTable = table;
            decryptedStrings = new String[(int)(((long)(276876937)) ^ ((long)(276876932)))];
            // label is the first value read through the call-site path; it works here only because
            // stringTable and decryptedStrings were set on the lines above.
            label = decryptSite0((int)(((long)(-590156590)) ^ ((long)(-590154809))), (0xddd35b04ceb56bc9L ^ 0xe431a85aa2e7e424L) ^ key);
            logger = LogManager.getLogger();
        }
        catch (Throwable t) {
            // rethrow lets the checked exceptions from Cipher and SecretKeyFactory leave a static
            // initializer without being declared.
            throw rethrow(t);
        }
    }

    // Decrypts the table entry picked by the given key and caches the result.
    private static String decryptString(final int n, final long n2) {
        try {
            // The slot index mixes the int with the low bits of the long and a constant, so only
            // the matching pair reaches a given entry.
            final int n4 = n ^ (int)(n2 & (0xcbe05290755aa197L ^ 0xcbe05290755ade68L)) ^ (int)(((long)(-1456550946)) ^ ((long)(-1456544789)));
            // Only the first request for an entry decrypts it; later requests return the cached
            // string without touching the cipher.
            if (ServerSession.decryptedStrings[n4] == null) {
                // The cache is looked up by the calling thread's id, so a thread builds its cipher
                // objects once and reuses them on later calls.
                Object[] array = ServerSession.cipherCache.get(Thread.currentThread().getId());
                if (array == null) {
                    try {
                        final Object[] array2 = new Object[3];
                        array2[(int)(((long)(-260654517)) ^ ((long)(-260654517)))] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array2[(int)(((long)(2062342706)) ^ ((long)(2062342707)))] = SecretKeyFactory.getInstance("DES");
                        array2[(int)(((long)(-2091981102)) ^ ((long)(-2091981104)))] = new IvParameterSpec(new byte[(int)(((long)(994678101)) ^ ((long)(994678109)))]);
                        ServerSession.cipherCache.put(Thread.currentThread().getId(), array2);
                        array = array2;
                    }
                    catch (Exception ex) {
                        // Any failure to create the JCE objects is wrapped with a fixed message
                        // and ends the call.
                        throw new RuntimeException("flashy/yr", ex);
                    }
                }
                // Each entry has its own key taken from n2, sliced into bytes the same way the
                // static initializer slices its key.
                final byte[] array3 = new byte[(int)(((long)(1942389737)) ^ ((long)(1942389729)))];
                array3[(int)(((long)(-959666285)) ^ ((long)(-959666285)))] = (byte)(n2 >>> (int)(((long)(497322705)) ^ ((long)(497322729))));
                for (int i = (int)(((long)(-1216628550)) ^ ((long)(-1216628549))); i < (int)(((long)(666461567)) ^ ((long)(666461559))); ++i) {
                    array3[i] = (byte)(n2 << i * (int)(((long)(1827141398)) ^ ((long)(1827141406))) >>> (int)(((long)(1299244593)) ^ ((long)(1299244553))));
                }
                final DESKeySpec desKeySpec = new DESKeySpec(array3);
                ((Cipher)array[(int)(((long)(215813231)) ^ ((long)(215813231)))]).init((int)(((long)(-777800253)) ^ ((long)(-777800255))), ((SecretKeyFactory)array[(int)(((long)(-1558813702)) ^ ((long)(-1558813701)))]).generateSecret(desKeySpec), (IvParameterSpec)array[(int)(((long)(-1566797047)) ^ ((long)(-1566797045)))]);
                // The result is stored before it is returned, so the next request for this index
                // takes the cached path.
                ServerSession.decryptedStrings[n4] = decodeBytes(((Cipher)array[(int)(((long)(1638471955)) ^ ((long)(1638471955)))]).doFinal(ServerSession.stringTable[n4].getBytes("ISO-8859-1")));
            }
            return ServerSession.decryptedStrings[n4];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Turns the decrypted bytes back into characters (one to three bytes per character).
    private static String decodeBytes(final byte[] array) {
        // n counts the characters written, which can be fewer than the bytes read.
        int n = (int)(((long)(-2014771823)) ^ ((long)(-2014771823)));
        final int length;
        final char[] array2 = new char[length = array.length];
        for (int i = (int)(((long)(-1017426076)) ^ ((long)(-1017426076))); i < length; ++i) {
            final int n2;
            // The byte is masked to its unsigned value; a value under the first threshold is a
            // whole character by itself.
            if ((n2 = (int)(((long)(-672631970)) ^ ((long)(-672631903))) & array[i]) < (int)(((long)(-311005253)) ^ ((long)(-311005317)))) {
                array2[n++] = (char)n2;
            }
            else if (n2 < (int)(((long)(243431592)) ^ ((long)(243431496)))) {
                final char c = (char)((char)(n2 & (int)(((long)(-267600029)) ^ ((long)(-267600004)))) << (int)(((long)(2096853548)) ^ ((long)(2096853546))));
                ++i;
                array2[n++] = (char)(c | (char)(array[i] & (int)(((long)(-6710276)) ^ ((long)(-6710333)))));
            }
            else if (i < length - (int)(((long)(1138834)) ^ ((long)(1138832)))) {
                final char c = (char)((char)(n2 & (int)(((long)(939006287)) ^ ((long)(939006272)))) << (int)(((long)(1115740904)) ^ ((long)(1115740900))));
                ++i;
                final char c2 = (char)(c | (char)(array[i] & (int)(((long)(1607393145)) ^ ((long)(1607393094)))) << (int)(((long)(1492327458)) ^ ((long)(1492327460))));
                ++i;
                array2[n++] = (char)(c2 | (char)(array[i] & (int)(((long)(-1517464956)) ^ ((long)(-1517464901)))));
            }
        }
        // Only the first n characters are kept, since multi-byte sequences leave the array's tail
        // unused.
        return new String(array2, (int)(((long)(1178855611)) ^ ((long)(1178855611))), n);
    }

    /**
     * T is inferred as an unchecked type at each call site, so any Throwable is thrown unchanged
     * without a throws clause; the RuntimeException return type only lets callers write throw
     * rethrow(t) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }

    /**
     * Minimal form that only sets the proxy and a save directory named after Game.level; options
     * stays null, so this form cannot be started or connected.
     */
    public ServerSession(final GameClient2 context) {
        super(context.getProxy(), new File(context.dataDirectory, Game.level.getName()));
        this.context = context;
        this.options = null;
    }

    public ServerSession(final GameClient2 context, final String s, final String s2, final BlockState blockState) {
        // The first argument is a directory under the client's data directory whose name comes
        // from an encrypted entry, built with this method's own derived key.
        super(new File(context.dataDirectory, decryptSite4((int)(((long)(-1113678028)) ^ ((long)(-1113681768))), (0x3e5dc357b46207e7L ^ 0x47d293175e20d675L) ^ (ServerSession.cryptKey ^ (0x5799b6aa5ad31027L ^ 0x5799da097343f670L)))), context.getProxy(), new File(context.dataDirectory, Game.level.getName()));
        // Owner, folder, world name, demo flag, bonus chest and build limit are set before the
        // session manager is created, so the manager sees a configured server.
        this.setOwnerName(context.getSession().getName());
        this.setFolderName(s);
        this.setWorldName(s2);
        this.setDemo(context.isDemo());
        this.setBonusChest(blockState.isPending());
        this.setBuildLimit((int)(((long)(401191611)) ^ ((long)(401191867))));
        this.setSessionManager(new ServerListener(this));
        this.context = context;
        BlockState options;
        // A demo session ignores the given settings and uses the shared demo defaults, but the
        // bonus-chest flag above is still read from blockState.
        if (this.isDemo()) {
            options = DecodedConfigGenerator.defaults;
        }
        else {
            options = blockState;
        }
        this.options = options;
        // The creation hook runs last, after context and options are assigned, so hook code sees a
        // fully built instance.
        HookRegistry.callStatic(HookRegistry.created, new Object[] { this });
    }

    @Override
    public void setKind(final GameMode blockKind) {
        // The default kind lives on the session manager, so new players get it from there.
        this.getSessionManager().setDefaultKind(blockKind);
    }

    @Override
    public File getDataDirectory() {
        return this.context.dataDirectory;
    }

    @Override
    public int getLimit() {
        return (int)(((long)(1411309989)) ^ ((long)(1411309985)));
    }

    @Override
    public String startInstance(final GameMode blockKind, final boolean b) {
        // Per-method key for the log message below.
        final long n = ServerSession.cryptKey ^ (0x784ecf2fbffc1b0eL ^ 0x784eb1ca9138ac95L);
        try {
            // Fallback port value, kept only when findFreePort throws; an IOException from it is
            // swallowed.
            int port = (int)(((long)(1201904386)) ^ ((long)(-1201904387)));
            try {
                port = HttpUtil.findFreePort();
            }
            catch (IOException ex) {}
            // A non-positive result falls back to a fixed port instead of failing.
            if (port <= 0) {
                port = (int)(((long)(-1562632180)) ^ ((long)(-1562623024)));
            }
            // A null address binds on all interfaces; if binding throws IOException the method
            // returns null, and started stays false and no heartbeat thread is created.
            this.getNetwork().bindAddress(null, port);
            ServerSession.logger.info(decryptSite11((int)(((long)(-854149179)) ^ ((long)(-854159573))), (0x24ad2e73719b1fbaL ^ 0x61f3ee3a94da8aeL) ^ n) + port);
            this.started = ((int)(((long)(81810333)) ^ ((long)(81810332))) != 0);
            (this.worker = new HeartbeatSender(this.getDisplayName(), "" + port)).start();
            this.getSessionManager().setDefaultKind(blockKind);
            this.getSessionManager().setCommandsAllowed(b);
            // The bound port is returned as a string, the same text handed to the heartbeat
            // thread.
            return "" + port;
        }
        catch (IOException ex2) {
            return null;
        }
    }

    public boolean isStarted() {
        return this.started;
    }

    @Override
    public boolean isHeadless() {
        return (int)(((long)(-1584889765)) ^ ((long)(-1584889765))) != 0;
    }

    @Override
    public boolean isConfigured() {
        // Needs options, so it throws on an instance made with the one-argument constructor.
        return this.options.isHidden();
    }

    @Override
    public boolean isIntegrated() {
        return (int)(((long)(1033163792)) ^ ((long)(1033163793))) != 0;
    }

    @Override
    protected boolean initialize() throws IOException {
        final long n = ServerSession.cryptKey ^ (0xf8e5ae8fc56b40c2L ^ 0xf8e5d92e48f4c6dcL);
        // Two progress messages are logged around the flag setup, both decrypted with this
        // method's derived key n.
        ServerSession.logger.info(decryptSite1((int)(((long)(1409968090)) ^ ((long)(1409943917))), (0xd7bcb283107606d9L ^ 0xb4bffc70c7dcd61bL) ^ n));
        this.setOnlineMode((int)(((long)(980912129)) ^ ((long)(980912128))) != 0);
        this.setSpawnAnimals((int)(((long)(1862932260)) ^ ((long)(1862932261))) != 0);
        this.setSpawnNpcs((int)(((long)(-1300230575)) ^ ((long)(-1300230576))) != 0);
        this.setPvp((int)(((long)(-740049809)) ^ ((long)(-740049810))) != 0);
        this.setAllowFlight((int)(((long)(-1660234919)) ^ ((long)(-1660234920))) != 0);
        ServerSession.logger.info(decryptSite2((int)(((long)(-1473643981)) ^ ((long)(-1473646769))), (0x563b8f91af6446deL ^ 0x17dbd05597c46dd3L) ^ n));
        // A fresh key pair is made on every start, before hooks or worlds see the server.
        this.setKeyPair(CipherUtil.generateKeyPair());
        // When a pre-start hook exists it is called on the instance returned by the getter hook,
        // and a false result stops start-up before any world is loaded.
        if (HookRegistry.preStart.isAvailable()) {
            final Object f = HookRegistry.call(HookRegistry.instanceGetter, new Object[(int)(((long)(-1027657552)) ^ ((long)(-1027657552)))]);
            if (!HookRegistry.callBoolean(f, HookRegistry.preStart, new Object[] { this })) {
                return (int)(((long)(88702186)) ^ ((long)(88702186))) != 0;
            }
        }
        // Worlds are built from the stored options; this must come before the message of the day,
        // which reads worlds[0].
        this.connect(this.getFolderName(), this.getWorldName(), this.options.getTicks(), this.options.getConfig(), this.options.getLabel());
        // The message of the day is the owner name, an encrypted separator and the first world's
        // name.
        this.setMotd(this.getOwnerName() + decryptSite3((int)(((long)(-1963488259)) ^ ((long)(-1963462144))), (0xad1df4d9025d6653L ^ 0xd247173bce3521d8L) ^ n) + this.worlds[(int)(((long)(-1297903012)) ^ ((long)(-1297903012)))].getInfo().getName());
        if (HookRegistry.postStart.isAvailable()) {
            final Object f2 = HookRegistry.call(HookRegistry.instanceGetter, new Object[(int)(((long)(931849875)) ^ ((long)(931849875)))]);
            // A post-start hook that returns boolean decides the result; one with another return
            // type is called only for its side effect, and the method then returns normally.
            if (HookRegistry.postStart.getReturnType() == Boolean.TYPE) {
                return HookRegistry.callBoolean(f2, HookRegistry.postStart, new Object[] { this });
            }
            HookRegistry.callOn(f2, HookRegistry.postStart, new Object[] { this });
        }
        return (int)(((long)(-1845822736)) ^ ((long)(-1845822735))) != 0;
    }

    /**
     * Slot 2 of CallSiteLinkage.cells; the first call links a call site through bootstrapHandle
     * and stores either it or the LinkageError raised while linking.
     */
    private static String decryptSite1(final int n, final long n2) {
        // Slot layout: 0 and 2 to 9 and 11 to 14 belong to the decryptSite accessors, 1 to
        // bootstrapHandle and 10 to constantHandle, which fills the fifteen-slot array exactly.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError site) {
                // A failed link is stored too, so every later call rethrows the same error from
                // get() instead of retrying.
                linked = CallSiteLinkage.keep(2, null, site);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type made by decryptSiteType;
            // after the first call the target ignores both arguments and returns the cached
            // string.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same linking pattern as decryptSite1, on slot 7; used for the view-distance message in
     * update.
     */
    private static String decryptSite6(final int n, final long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError site) {
                linked = CallSiteLinkage.keep(7, null, site);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 5; used for the directory name passed by the four-argument constructor.
     */
    private static String decryptSite4(final int n, final long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError site) {
                linked = CallSiteLinkage.keep(5, null, site);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 3; used for the second log line in initialize.
     */
    private static String decryptSite2(final int n, final long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError site) {
                linked = CallSiteLinkage.keep(3, null, site);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 4; supplies the separator in the message of the day.
     */
    private static String decryptSite3(final int n, final long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError site) {
                linked = CallSiteLinkage.keep(4, null, site);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 9; used when update copies a locked difficulty.
     */
    private static String decryptSite8(final int n, final long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError site) {
                linked = CallSiteLinkage.keep(9, null, site);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 8; used when update copies a changed difficulty.
     */
    private static String decryptSite7(final int n, final long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError site) {
                linked = CallSiteLinkage.keep(8, null, site);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 12; supplies the second crash-report detail label.
     */
    private static String decryptSite10(final int n, final long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError site) {
                linked = CallSiteLinkage.keep(12, null, site);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 13; supplies the prefix of the port log line in startInstance.
     */
    private static String decryptSite11(final int n, final long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError site) {
                linked = CallSiteLinkage.keep(13, null, site);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 14; supplies the usage-data key in addUsageData.
     */
    private static String decryptSite12(final int n, final long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError site) {
                linked = CallSiteLinkage.keep(14, null, site);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 11; supplies the first crash-report detail label.
     */
    private static String decryptSite9(final int n, final long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError site) {
                linked = CallSiteLinkage.keep(11, null, site);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 6; used for the message logged when the client pauses.
     */
    private static String decryptSite5(final int n, final long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError site) {
                linked = CallSiteLinkage.keep(6, null, site);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 0; first used by the static initializer for label.
     */
    private static String decryptSite0(final int n, final long n2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            }
            catch (LinkageError site) {
                linked = CallSiteLinkage.keep(0, null, site);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    @Override
    public void setLevel(final Difficulty difficulty) {
        // The server's own difficulty is set first; the client's world, when one is loaded, is
        // then given the same value so both agree.
        super.setLevel(difficulty);
        if (this.context.world == null) {
            return;
        }
        this.context.world.getInfo().setDifficulty(difficulty);
    }

    @Override
    public Difficulty getLevel() {
        // With no client world loaded, the client settings are the only source of a difficulty.
        if (this.context.world == null) {
            return this.context.settings.difficulty;
        }
        return this.context.world.getInfo().getDifficulty();
    }

    @Override
    public void update() {
        final long n = ServerSession.cryptKey ^ (0x753bca041c9288aaL ^ 0x753ba5bea360b69fL);
        final boolean active = this.active;
        int paused;
        // The server counts as paused only when a screen is open and the client reports itself
        // paused.
        if (GameClient2.getInstance().getScreen() != null && GameClient2.getInstance().isPaused()) {
            paused = (int)(((long)(1083633857)) ^ ((long)(1083633856)));
        }
        else {
            paused = (int)(((long)(-1970262431)) ^ ((long)(-1970262431)));
        }
        this.active = (paused != 0);
        // Saving happens only on the change from running to paused; for example, two paused
        // updates in a row save once, because on the second one the old value is already true.
        if (!active && this.active) {
            ServerSession.logger.info(decryptSite5((int)(((long)(1590910706)) ^ ((long)(1590907981))), (0x8613d13159c22f2aL ^ 0xf362c1246fe223ccL) ^ n));
            this.getSessionManager().saveAll();
            this.saveWorlds((int)(((long)(2038573082)) ^ ((long)(2038573082))) != 0);
        }
        // While paused, world ticks are skipped and only queued tasks run, drained under the
        // queue's lock so no task is added halfway through.
        if (this.active) {
            synchronized (this.tasks) {
                while (!this.tasks.isEmpty()) {
                    runTask((FutureTask)this.tasks.poll(), ServerSession.logger);
                }
            }
        }
        else {
            super.update();
            // The client's view distance wins; a difference is logged with both values and pushed
            // to the session manager.
            if (this.context.settings.viewDistance != this.getSessionManager().getViewDistance()) {
                ServerSession.logger.info(decryptSite6((int)(((long)(1267091837)) ^ ((long)(1267083077))), (0x22322b3edc391c3dL ^ 0x4ca374a379b8f45eL) ^ n), this.context.settings.viewDistance, this.getSessionManager().getViewDistance());
                this.getSessionManager().setViewDistance(this.context.settings.viewDistance);
            }
            if (this.context.world != null) {
                final CacheEntry c = this.worlds[(int)(((long)(-1889900798)) ^ ((long)(-1889900798)))].getInfo();
                final CacheEntry c2 = this.context.world.getInfo();
                // The server follows the client world's difficulty unless the server's own
                // difficulty is locked.
                if (!c.isDifficultyLocked() && c2.getDifficulty() != c.getDifficulty()) {
                    ServerSession.logger.info(decryptSite7((int)(((long)(-1602688939)) ^ ((long)(-1602696059))), (0x639dca8914bedbf8L ^ 0x87c481bf79af97aL) ^ n), c2.getDifficulty(), c.getDifficulty());
                    this.setLevel(c2.getDifficulty());
                }
                else if (c2.isDifficultyLocked() && !c.isDifficultyLocked()) {
                    ServerSession.logger.info(decryptSite8((int)(((long)(-1711070925)) ^ ((long)(-1711073657))), (0x44828f7f4c0e9999L ^ 0x99036db7248a875L) ^ n), c2.getDifficulty());
                    final WorldServer[] worlds;
                    for (int length = (worlds = this.worlds).length, i = (int)(((long)(170775161)) ^ ((long)(170775161))); i < length; ++i) {
                        final WorldServer worldServer = worlds[i];
                        if (worldServer != null) {
                            worldServer.getInfo().setDifficultyLocked((int)(((long)(1403488622)) ^ ((long)(1403488623))) != 0);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void connect(final String s, final String s2, final long n, final Tier tier, final String s3) {
        final long n2 = ServerSession.cryptKey ^ (0x47d4f8425c795c4dL ^ 0x47d4a2a87c9eafacL);
        // The bypass flag chooses a different world layout in all the steps below.
        final boolean al = Flags.isBypassed();
        // The save is converted before the entry is opened, so the loader reads the converted
        // layout.
        this.convertWorld(s);
        final WorkspaceStore store = this.getSaveLoader().openEntry(s, (((int)(((long)(-50678725)) ^ ((long)(-50678726)))) != 0));
        CacheEntry info = store.getRoot();
        if (!al) {
            // With the custom-worlds hook the dimension list comes from the hook instead of the
            // fixed array, and the method returns early.
            if (HookRegistry.customWorlds.isAvailable()) {
                WorldServer overworld;
                if (this.isDemo()) {
                    overworld = (WorldServer)new DecodedConfigGenerator(this, store, info, (int)(((long)(1096083182)) ^ ((long)(1096083182))), this.profiler).init();
                }
                else {
                    overworld = (WorldServer)new WorldServer(this, store, info, (int)(((long)(-752773868)) ^ ((long)(-752773868))), this.profiler).init();
                }
                // Settings are applied to the overworld before nested dimensions are built on top
                // of it.
                overworld.applySettings(this.options);
                final Integer[] ids = (Integer[])HookRegistry.call(HookRegistry.dimensionIds, new Object[(int)(((long)(1587165557)) ^ ((long)(1587165557)))]);
                for (final int id : ids) {
                    WorldServer world;
                    // Dimension id 0 reuses the overworld; every other id becomes a NestedWorld
                    // wrapping it.
                    if (id == 0) {
                        world = overworld;
                    }
                    else {
                        world = (WorldServer)new NestedWorld(this, store, id, overworld, this.profiler).init();
                    }
                    world.addListener(new WorldEventRenderer(this, world));
                    // Outside single-player, each world's game kind is set from this server's
                    // kind.
                    if (!this.isSinglePlayer()) {
                        world.getInfo().setKind(this.getKind());
                    }
                    if (HookRegistry.worldLoadedCheck.isAvailable()) {
                        HookRegistry.fire(HookRegistry.worldLoaded, new Object[] { world });
                    }
                }
                // On this path the session manager gets an array holding only the overworld, and
                // this.worlds is not reassigned.
                this.getSessionManager().setWorlds(new WorldServer[] { overworld });
                // A world with no stored difficulty takes it from the client settings.
                if (overworld.getInfo().getDifficulty() == null) {
                    this.setLevel(this.context.settings.difficulty);
                }
                this.prepareSpawn();
                return;
            }
            // Without the hook a fixed-size world array is used, and the tick-time table gets one
            // row per world.
            this.worlds = new WorldServer[(int)(((long)(-2102002924)) ^ ((long)(-2102002921)))];
            this.tickTimes = new long[this.worlds.length][(int)(((long)(1085878526)) ^ ((long)(1085878426)))];
            this.loadResources(this.getFolderName(), store);
        }
        // A missing root entry is created from the options and world name; an existing one only
        // gets the new name.
        if (info == null && !al) {
            info = new CacheEntry(this.options, s2);
        }
        else {
            info.setName(s2);
        }
        for (int i = (int)(((long)(1704995418)) ^ ((long)(1704995418))); i < this.worlds.length; ++i) {
            // Each index starts with the default dimension; when not bypassed, indices 1 and 2 get
            // their own values, and when bypassed only index 1 is changed.
            int dimension = (int)(((long)(-169566805)) ^ ((long)(-169566805)));
            if (!al) {
                if (i == (int)(((long)(811138399)) ^ ((long)(811138398)))) {
                    dimension = (int)(((long)(693807900)) ^ ((long)(-693807901)));
                }
                if (i == (int)(((long)(-2088843787)) ^ ((long)(-2088843785)))) {
                    dimension = (int)(((long)(-540809543)) ^ ((long)(-540809544)));
                }
            }
            else if (i == (int)(((long)(811138399)) ^ ((long)(811138398)))) {
                dimension = (int)(((long)(-540809543)) ^ ((long)(-540809544)));
            }
            // When not bypassed only index 0 is a primary world, demo or normal, and it gets the
            // options applied.
            if (al || i == 0) {
                final boolean demo = al ? i != 0 : this.isDemo();
                if (demo) {
                    this.worlds[i] = (WorldServer)new DecodedConfigGenerator(this, store, info, dimension, this.profiler).init();
                }
                if (al || !demo) {
                    this.worlds[i] = (WorldServer)new WorldServer(this, store, info, dimension, this.profiler).init();
                }
                this.worlds[i].applySettings(this.options);
            }
            // When not bypassed, indices other than 0 become NestedWorld instances wrapping
            // worlds[0], so index 0 must be built first, which the ascending loop ensures.
            if (al || i != 0) {
                this.worlds[i] = (WorldServer)new NestedWorld(this, store, dimension, this.worlds[(int)(((long)(-2033586109)) ^ ((long)(-2033586109)))], this.profiler).init();
            }
            // Every world gets a listener that reports its events back to this server.
            this.worlds[i].addListener(new WorldEventRenderer(this, this.worlds[i]));
        }
        this.getSessionManager().setWorlds(this.worlds);
        // The difficulty default from client settings is applied only after all worlds are
        // registered with the session manager.
        if (!al && this.worlds[(int)(((long)(1956588199)) ^ ((long)(1956588199)))].getInfo().getDifficulty() == null) {
            this.setLevel(this.context.settings.difficulty);
        }
        // Spawn preparation runs last, once worlds and difficulty are in place.
        this.prepareSpawn();
    }

    @Override
    public boolean isSilenced() {
        return (int)(((long)(846210701)) ^ ((long)(846210701))) != 0;
    }

    @Override
    protected CommandRegistry createHandler() {
        return new ServiceDefaults();
    }

    @Override
    public GameMode getKind() {
        return this.options.getKind();
    }

    @Override
    protected void reportCrash(final ErrorReport errorReport) {
        this.context.reportCrash(errorReport);
    }

    @Override
    public void halt() {
        // The base halt runs first; the null check makes a second halt, or one after shutdown, a
        // no-op for the heartbeat thread.
        super.halt();
        if (this.worker == null) {
            return;
        }
        this.worker.interrupt();
        this.worker = null;
    }

    public void restart() {
        this.requestStop();
    }

    @Override
    public void shutdown() {
        final long n = ServerSession.cryptKey ^ (0xb2ff4dae7dfe61dcL ^ 0xb2ff0b52d9243d16L);
        // The removal task is scheduled on the server and waited for; getUnchecked rethrows a task
        // failure unchecked, which then skips the base shutdown.
        Futures.getUnchecked(this.schedule(new EntryRemovalTask(this)));
        super.shutdown();
        if (this.worker == null) {
            return;
        }
        // The heartbeat thread is stopped only after the base shutdown completes.
        this.worker.interrupt();
        this.worker = null;
    }

    @Override
    public ErrorReport registerListeners(final ErrorReport errorReport) {
        final long n = ServerSession.cryptKey ^ (0x946f51d3695af2a1L ^ 0x946f28046bdd011cL);
        // The base report is extended with two details under encrypted labels, each built around
        // this server instance.
        final ErrorReport registerListeners = super.registerListeners(errorReport);
        registerListeners.getRootFrame().addDetail(decryptSite9((int)(((long)(1543182941)) ^ ((long)(1543188504))), (0xe946f6c2c461e462L ^ 0xb076d554ce1305ffL) ^ n), new EncryptedStringLoader(this));
        registerListeners.getRootFrame().addDetail(decryptSite10((int)(((long)(1473937217)) ^ ((long)(1473930698))), (0x670713ee567be372L ^ 0x6f70fd38d90a322eL) ^ n), new StopListener(this));
        return registerListeners;
    }

    @Override
    public boolean isInGame() {
        return GameClient2.getInstance().isInGame();
    }

    @Override
    public boolean isPaused() {
        return (int)(((long)(-1448270673)) ^ ((long)(-1448270674))) != 0;
    }

    @Override
    public boolean isSaved() {
        return (int)(((long)(1050689922)) ^ ((long)(1050689922))) != 0;
    }

    @Override
    public boolean isRemote() {
        return (int)(((long)(1171658897)) ^ ((long)(1171658896))) != 0;
    }

    @Override
    public void addUsageData(final TelemetryReporter telemetryReporter) {
        final long n = ServerSession.cryptKey ^ (0xd166df9d7f06e9c8L ^ 0xd166a2aa711b653dL);
        super.addUsageData(telemetryReporter);
        // The client's statistics summary is added after the base data, under an encrypted key.
        telemetryReporter.addData(decryptSite12((int)(((long)(702926334)) ^ ((long)(702927558))), (0x7255a455ceb4389fL ^ 0x40a5886774fb1334L) ^ n), this.context.getStatistics().getSummary());
    }

    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType explicitCastArguments) {
        // The call site starts with the requested (int, long) to String type, and its target is
        // replaced by bootstrapConstant on the first call.
        final MutableCallSite mutableCallSite = new MutableCallSite(explicitCastArguments);
        try {
            // The constant handle is wrapped to collect the call's arguments into an Object array,
            // with lookup, site and name bound in front; explicitCastArguments adapts its Object
            // result to the site's String return type.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(constantHandle().asCollector(Object[].class, explicitCastArguments.parameterCount()), (int)(((long)(87087861)) ^ ((long)(87087861))), new Object[] { lookup, mutableCallSite, s }), explicitCastArguments));
        }
        catch (Exception ex) {
            // A failure to build the target is wrapped with the name and type for context.
            throw new RuntimeException("flashy/yr" + " : " + s + " : " + explicitCastArguments.toString(), ex);
        }
        return mutableCallSite;
    }

    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        // Decrypts using the boxed int and long from the first call's collected arguments.
        final String value = decryptString(((Integer)array[(int)(((long)(-572188053)) ^ ((long)(-572188053)))]).intValue(), ((Long)array[(int)(((long)(176263366)) ^ ((long)(176263367)))]).longValue());
        // The site is then rebound to a constant that drops both arguments, so later calls return
        // this string without decrypting; for example, a second decryptSite3 call returns the
        // cached text whatever it passes.
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, value), (int)(((long)(-760300883)) ^ ((long)(-760300883))), new Class[] { Integer.TYPE, Long.TYPE }));
        return value;
    }

    private static MethodType bootstrapType() {
        // Matches bootstrapCallSite's parameter list, so bootstrapHandle can find it by type.
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType decryptSiteType() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }

    private static MethodType constantType() {
        // Matches bootstrapConstant's parameter list; constantHandle looks it up by this type.
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap handle; a failed lookup is stored as a LinkageError and
        // rethrown by get() on every later call.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ServerSession.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective lookup exceptions are turned into the matching LinkageError so they
                // are stored and rethrown like the other linking failures.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodHandle constantHandle() {
        // Slot 10 caches the constant handle the same way bootstrapHandle caches slot 1.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, MethodHandles.lookup().findStatic(ServerSession.class, "", constantType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = CallSiteLinkage.keep(10, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(10, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Holds either a linked value or the error from linking it, so a slot is resolved once and
     * later callers get the same outcome.
     */
    private static final class CallSiteLinkage
    {
        /**
         * Fifteen slots, one per accessor and handle getter; a null slot means that entry is not
         * yet resolved.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet keeps only the first result stored in a slot, and returning the slot's
            // current content makes racing threads all use that one.
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, linkageError));
            return CallSiteLinkage.cells.get(n);
        }
        
        Object get() {
            // A stored error is thrown again on each call, so a failed slot stays failed.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... array) {
            Object o;
            try {
                // The bootstrap is invoked with the lookup, name and type passed in, and its
                // result must be a CallSite whose target type equals the requested MethodType.
                o = methodHandle.invokeWithArguments(array);
                if (!(o instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)o).getTarget().type().equals(array[(int)(((long)(1558157377)) ^ ((long)(1558157379)))])) {
                    throw new WrongMethodTypeException();
                }
            }
            catch (Error ex) {
                throw ex;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return o;
        }
        
        static Object constant(final MethodHandle invoke, final Object... array) {
            try {
                // The handle must take at least two parameters with a Lookup first; otherwise it
                // is refused before being invoked.
                if (invoke.type().parameterCount() < 2 || invoke.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The result is passed through an identity handle for the class in array[2] before
                // it is returned.
                return MethodHandles.identity((Class<?>)array[2]).invoke(invoke.invokeWithArguments(array));
            }
            catch (Error ex) {
                throw ex;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as it is.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // The error type follows the exception type: illegal access, missing method and
            // missing field each get their own error, and any other exception gets
            // IncompatibleClassChangeError.
            LinkageError initCause = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                initCause = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                initCause = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                initCause = new NoSuchFieldError(ex.getMessage());
            }
            // The original cause, or the exception itself when it has none, is attached to the
            // error.
            initCause.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return initCause;
        }
        
        /**
         * Same unchecked rethrow as the outer rethrow, used by the accessors to pass along
         * whatever their call-site target throws.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            cells = new AtomicReferenceArray<CallSiteLinkage>(15);
        }
    }
}
