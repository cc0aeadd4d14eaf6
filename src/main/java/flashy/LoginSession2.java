/*
 * Runs one client's login handshake on the server. The start packet stores the profile and either
 * moves to READY or, in online mode on a remote channel, sends an encryption request holding the
 * random verifyToken; the response must return that token before the shared secret is installed
 * and a worker thread starts. Each update call then advances the state: READY runs joinSession,
 * which rejects or admits the player, and WAITING polls until an older entry with the same UUID
 * leaves. Log and disconnect texts come from an encrypted string table, decrypted on first use
 * through lazily linked mutable call sites.
 */
package flashy;

import com.google.common.base.Charsets;
import com.mojang.authlib.GameProfile;

import io.netty.util.concurrent.GenericFutureListener;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.Validate;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements Updatable for per-tick polling and LoginPacketHandler for the two inbound login
 * packets. Per-client login data lives in instance fields, while the string tables, the cipher
 * cache and the linkage cells are static and shared by every session.
 */
public class LoginSession2 implements Updatable, LoginPacketHandler {

    /**
     * Four bytes filled once in the constructor, sent in the encryption request and compared byte
     * for byte with the token the client returns, so a session accepts only a response made for
     * its own request.
     */
    private final byte[] verifyToken = new byte[4];

    /**
     * Maps a thread id to that thread's cipher, key factory and IV, so each thread calling
     * decryptString reuses its own Cipher rather than one another thread is using.
     */
    private static final Map cipherCache;
    /**
     * The server whose player list, key pair, online mode and compression threshold this login
     * uses.
     */
    private final Game session;
    /**
     * Set from the start packet and possibly replaced by an offline profile in joinSession; null
     * before that, which describe checks.
     */
    private GameProfile profile;
    /**
     * Login phase: the handlers require INITIAL for the start packet and KEY_REQUESTED for the
     * encryption response, and update acts only on READY and WAITING.
     */
    private LoginState state;

    {
        state = LoginState.INITIAL;
    }

    /**
     * First field of the encryption request; it starts empty.
     */
    private String serverId;

    {
        serverId = "";
    }

    public static boolean assertionsDisabled;
    /**
     * Counts update calls; when the value before incrementing equals a fixed limit, the session is
     * disconnected with a stored message whatever its state.
     */
    private int pendingTicks;
    /**
     * Player entry built while an older entry with the same UUID is still online; update registers
     * it and clears the field once that entry is gone.
     */
    private ServerPlayerEntity pendingEntry;
    /**
     * Network channel for this client; every login packet, the compression switch, encryption and
     * the disconnect go through it.
     */
    public final ChannelContext connection;
    /**
     * Lazily filled cache parallel to encryptedStrings; a null slot means that string has not been
     * decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * SecureRandom source for each session's verifyToken.
     */
    private static final Random random;
    /**
     * Base value each method XORs with its own constant to form the key it passes to its
     * decryptSite calls.
     */
    private static final long seed = CachedNode.combine(0x4df108e4d4f2fae7L ^ 0x8d0ebdada6775678L, 0xade693935ec4d67cL ^ 0x18a685314a694072L, MethodHandles.lookup().lookupClass())
            .findNext(0x4a231eace89004ffL ^ 0x4a23123e3fff1a63L);

    /**
     * Cipher text for each string, one entry per chunk read in the static initializer, held as
     * ISO-8859-1 text so each char maps back to exactly one byte.
     */
    private static final String[] encryptedStrings;
    /**
     * Numbers the worker threads started in handleEncryptionResponse; incrementAndGet gives each
     * thread a distinct suffix in its name.
     */
    private static final AtomicInteger threadCounter;
    private static final Logger logger;
    /**
     * Secret decrypted from the encryption response; installed on the connection and readable
     * through getSharedSecret.
     */
    private SecretKey sharedSecret;

    // Decrypts the class's string table chunk by chunk
    static {
        // Any failure here, including checked cipher exceptions, is rethrown unchanged through
        // rethrow, so class initialization fails with the original exception.
        try {
            cipherCache = new HashMap((int) ((long) 813879934 ^ 813879923));
            // The table key is the seed mixed with a fixed constant; the key bytes below are cut
            // from it the same way decryptString cuts its per-call keys.
            long keyMaterial = seed ^ (0xf6f48c7306d008aaL ^ 0xf6f4895d69266f3fL);
            Cipher decryptCipher;
            Cipher cipher = decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1666111439 ^ -1666111437);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) 595371042 ^ 595371050)];
            // The first key byte comes from the top bits of keyMaterial via an unsigned right
            // shift; each later byte first shifts keyMaterial left by a multiple of its index, so
            // successive bytes come from successively lower bits.
            keyBytes[(int) ((long) -748663009 ^ -748663009)] = (byte) (int) (keyMaterial >>> (int) ((long) 1784620215 ^ 1784620175));
            int index = (int) ((long) 1772527746 ^ 1772527747);
            while (index < (int) ((long) -1206134344 ^ -1206134352)) {
                keyBytes[index] = (byte) (int) (keyMaterial << index * (int) ((long) -1451224291 ^ -1451224299) >>> (int) ((long) 604315090 ^ 604315114));
                ++index;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // The same fixed IV is used for every chunk, so each chunk decrypts on its own without
            // depending on the one before it.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 1105189596 ^ 1105189588)]));
            String[] strings = new String[(int) ((long) 1514040943 ^ 1514040932)];
            int count = (int) ((long) -1628558380 ^ -1628558380);
            String data = "";
            int dataLength = ""
                    .length();
            int chunkLength = (int) ((long) 2057430849 ^ 2057430881);
            int position = (int) ((long) -380093402 ^ 380093401);
            // Each pass reads one chunk; the char right after a chunk holds the next chunk's
            // length, so the data is a run of length-prefixed blocks read until position reaches
            // dataLength.
            loop:
            while (true) {
                ++position;
                String chunk = data.substring(position, position + chunkLength);
                int section = (int) ((long) -1115956551 ^ 1115956550);
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    // Each chunk is decrypted as a whole, decoded from its byte form, and interned
                    // so equal strings share one instance.
                    String decoded = decodeModifiedUtf8(decryptCipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // section decides what happens when a data block runs out: the default branch
                    // switches to a second block and resets length and position, while case 0,
                    // used for that second block, ends the table and creates the remaining
                    // statics.
                    switch (section) {
                        case 0:
                            strings[count++] = decoded;
                            if ((position += chunkLength) < dataLength) {
                                chunkLength = data.charAt(position);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // The remaining static finals are assigned here and only here, so the
                            // single exit through break loop is what completes class
                            // initialization.
                            encryptedStrings = strings;
                            decryptedStrings = new String[(int) ((long) -1939991669 ^ -1939991680)];
                            if (assertionsDisabled) {
                                throw null;
                            }
                            threadCounter = new AtomicInteger((int) ((long) 1755081615 ^ 1755081615));
                            logger = LogManager.getLogger();
                            random = new SecureRandom();
                            break loop;
                        default:
                            strings[count++] = decoded;
                            if ((position += chunkLength) < dataLength) {
                                chunkLength = data.charAt(position);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue loop;
                            }
                            data = "";
                            dataLength = ""
                                    .length();
                            chunkLength = (int) ((long) 702008613 ^ 702008629);
                            position = (int) ((long) 640541544 ^ -640541545);
                            break;
                    }
                    ++position;
                    chunk = data.substring(position, position + chunkLength);
                    section = (int) ((long) 232310570 ^ 232310570);
                } while (!assertionsDisabled);
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Runs once the login reaches READY. With Flags.isEnabled() true it completes an incomplete
     * profile offline, asks the player list whether this address and profile may join, disconnects
     * with the reason if not, otherwise marks ACCEPTED, may enable compression, sends the success
     * packet, and registers the player or parks it in WAITING if its UUID is online. With the flag
     * false those steps are skipped and the player is registered directly.
     */
    public void joinSession() {
        long key = seed ^ (0xbe5f6035444f88fdL ^ 0xbe5f6314ae1a2ac7L);
        boolean enabled = Flags.isEnabled();
        LoginSession2 self;
        resolveProfile:
        {
            profileReady:
            {
                try {
                    self = this;
                    if (!enabled) {
                        break resolveProfile;
                    }
                    // A complete profile is kept as is; otherwise an offline profile with a
                    // name-derived UUID replaces it before the login check.
                    if (self.profile.isComplete()) {
                        break profileReady;
                    }
                } catch (IllegalStateException e) {
                    try {
                        throw unwrap(e);
                    } catch (IllegalStateException rethrown) {
                        throw unwrap(rethrown);
                    }
                }
                if (assertionsDisabled) {
                    throw null;
                }
                profile = createOfflineProfile(profile);
                if (assertionsDisabled) {
                    throw null;
                }
                self = this;
            }
        }
        // checkLogin returns null to admit the player; any other value is the rejection reason
        // handed to sendServerHash, which disconnects.
        String rejection = self.session.getPlayerList().checkLogin(connection.getRemoteAddress(), profile);
        loginCheck:
        {
            loginAllowed:
            {
                try {
                    if (!enabled) {
                        break loginCheck;
                    }
                    if (rejection == null) {
                        break loginAllowed;
                    }
                } catch (IllegalStateException e) {
                    try {
                        throw unwrap(e);
                    } catch (IllegalStateException rethrown) {
                        throw unwrap(rethrown);
                    }
                }
                if (assertionsDisabled) {
                    throw null;
                }
                // With the flag on, a rejected login stops right after the disconnect, so no
                // success packet is sent and no player entry is made.
                sendServerHash(rejection);
                if (enabled) {
                    return;
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Reached only when the flag is on and checkLogin returned null.
            state = LoginState.ACCEPTED;
            if (assertionsDisabled) {
                throw null;
            }
        }
        Game server;
        sendSuccess:
        {
            ChannelContext channel;
            channelChosen:
            {
                compressionDone:
                {
                    try {
                        server = session;
                        if (!enabled) {
                            break sendSuccess;
                        }
                        // A negative threshold keeps compression off; local channels skip it as
                        // well, so only remote connections receive the CompressionPacket.
                        if (server.getCompressionThreshold() < 0) {
                            break compressionDone;
                        }
                    } catch (IllegalStateException e) {
                        try {
                            throw unwrap(e);
                        } catch (IllegalStateException rethrown) {
                            throw unwrap(rethrown);
                        }
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    channel = connection;
                    if (!enabled) {
                        break channelChosen;
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    if (channel.isLocalChannel()) {
                        break compressionDone;
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // The LoginSession2$1 object is passed as the send listener alongside an empty
                    // extra-listener array; what runs after the send is defined there.
                    connection.sendPacket(new CompressionPacket(session.getCompressionThreshold()), new LoginSession2$1(this),
                            new GenericFutureListener[(int) ((long) -820972343 ^ -820972343)]);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                channel = connection;
            }
            // The success packet follows the compression packet on the same connection, so the
            // client receives them in that order.
            channel.sendPacket(new LoginSuccessPacket(profile));
            server = session;
        }
        // A player already online with this UUID keeps the new entry from being registered now.
        ServerPlayerEntity existing = server.getPlayerList().getPlayerByUuid(profile.getId());
        placePlayer:
        {
            playerChecked:
            {
                try {
                    if (!enabled) {
                        break playerChecked;
                    }
                    if (existing == null) {
                        break placePlayer;
                    }
                } catch (IllegalStateException e) {
                    try {
                        throw unwrap(e);
                    } catch (IllegalStateException rethrown) {
                        throw unwrap(rethrown);
                    }
                }
                if (assertionsDisabled) {
                    throw null;
                }
                // The player is still online: wait until the old entry is gone
                state = LoginState.WAITING;
                // The entry is created now but registered later by update, once getPlayerByUuid
                // returns null for this UUID.
                pendingEntry = session.getPlayerList().createPlayer(profile);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            if (enabled) {
                return;
            }
        }
        // Registers the new player at once; reached with the flag on only when no player with this
        // UUID is online, and always when the flag is off.
        session.getPlayerList().initializeConnection(connection, session.getPlayerList().createPlayer(profile));
        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * Package-level read access to serverId.
     */
    static String getServerId(LoginSession2 target) {
        return target.serverId;
    }

    /**
     * Package-level read access to the current profile, which may still be null.
     */
    static GameProfile getProfile(LoginSession2 target) {
        return target.profile;
    }

    /**
     * Returns its argument unchanged, so the catch blocks rethrow the very IllegalStateException
     * they caught.
     */
    private static IllegalStateException unwrap(IllegalStateException target) {
        return target;
    }

    @Override
    public void update() {
        long key = seed ^ (0x9cde380822d21feaL ^ 0x9cde608dc851d9ebL);
        checkState:
        {
            try {
                if (state == LoginState.READY) {
                    joinSession();
                    if (assertionsDisabled) {
                        throw null;
                    }
                } else {
                    if (state == LoginState.WAITING) {
                        // pendingEntry is registered only after getPlayerByUuid stops finding the
                        // old player; until then the session stays WAITING and this check repeats
                        // each tick.
                        ServerPlayerEntity existing = session.getPlayerList().getPlayerByUuid(profile.getId());
                        if (existing != null) {
                            break checkState;
                        }
                        state = LoginState.READY;
                        session.getPlayerList().initializeConnection(connection, pendingEntry);
                        // Cleared so the same entry is not registered a second time.
                        pendingEntry = null;
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                }
            } catch (IllegalStateException e) {
                throw unwrap(e);
            }
        }
        try {
            // The old value is compared, so the disconnect fires on the one call where the count
            // before incrementing equals the limit; later calls see larger counts.
            int ticks = pendingTicks;
            pendingTicks = ticks + (int) ((long) -748233704 ^ -748233703);
            if (ticks == (int) ((long) -247922645 ^ -247922061)) {
                // Disconnects through sendServerHash with a stored message; state is left
                // unchanged here.
                sendServerHash(decryptSite0((int) ((long) -1690761666 ^ -1690756853), 0xf75050bc59c808adL ^ 0xcf761f13f300ec18L ^ key));
                if (assertionsDisabled) {
                    throw null;
                }
            }
        } catch (IllegalStateException e) {
            throw unwrap(e);
        }
    }

    /**
     * Package-level access to the server this session belongs to.
     */
    static Game getSession(LoginSession2 target) {
        return target.session;
    }

    // Decrypts the string at the given slot once and caches it
    private static String decryptString(int index, long key) {
        try {
            // The slot is recovered from index by XOR with the low bits of key and a fixed
            // constant, so a given slot is reached only by a matching index and key pair.
            int slot = index ^ (int) (key & (0x43e0ab60daacfc58L ^ 0x43e0ab60daac83a7L)) ^ (int) ((long) 1304779486 ^ 1304757514);
            // The decrypted text is stored in decryptedStrings, so each slot pays for DES only on
            // its first request; later requests return the stored string.
            if (decryptedStrings[slot] == null) {
                Object[] cached;
                cacheReady:
                {
                    try {
                        // The id is boxed to Long because the cache map is keyed by Long thread
                        // ids.
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[]) cipherCache.get(threadId);
                        if (cached != null) {
                            break cacheReady;
                        }
                        // A new holder has three cells, the cipher, the key factory and the IV, in
                        // the same layout read back below.
                        cached = new Object[(int) ((long) -2058755110 ^ -2058755111)];
                        cached[(int) ((long) 1641822791 ^ 1641822791)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[(int) ((long) -1727795742 ^ -1727795741)] = SecretKeyFactory.getInstance("DES");
                        cached[(int) ((long) 2023365814 ^ 2023365812)] = new IvParameterSpec(new byte[(int) ((long) -1580744439 ^ -1580744447)]);
                        cipherCache.put(threadId, cached);
                    } catch (Exception e) {
                        // Cipher setup failures are wrapped in a RuntimeException carrying a fixed
                        // message.
                        throw new RuntimeException("flashy/yL", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[(int) ((long) -2004991688 ^ -2004991696)];
                // Key bytes are cut from key exactly as in the static initializer, so a working
                // key depends on key being formed from the same seed-based formula the callers
                // use.
                keyBytes[(int) ((long) 1335654121 ^ 1335654121)] = (byte) (int) (key >>> (int) ((long) -2145431629 ^ -2145431669));
                int position = (int) ((long) 1750586338 ^ 1750586339);
                while (position < (int) ((long) 1487843268 ^ 1487843276)) {
                    keyBytes[position] = (byte) (int) (key << position * (int) ((long) 629734111 ^ 629734103) >>> (int) ((long) 1122033523 ^ 1122033483));
                    ++position;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                // The cached cipher is re-initialized for decryption on every miss with the new
                // key and the shared IV, since each slot may use a different key.
                SecretKey secretKey = ((SecretKeyFactory) cached[(int) ((long) -1636538534 ^ -1636538533)]).generateSecret(spec);
                ((Cipher) cached[(int) ((long) -893392867 ^ -893392867)]).init((int) ((long) -534069224 ^ -534069222), secretKey, (IvParameterSpec) cached[(int) ((long) 541090039 ^ 541090037)]);
                // ISO-8859-1 maps each stored char to one byte, recovering the original cipher
                // text bytes.
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                decryptedStrings[slot] = decodeModifiedUtf8(((Cipher) cached[(int) ((long) 746434105 ^ 746434105)]).doFinal(bytes));
            }
            return decryptedStrings[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static Logger getLogger() {
        return logger;
    }

    @Override
    public void logPacket(Expression expression) {
        long key = seed ^ (0xb14540aaf4d3616fL ^ 0xb145092b16faba7eL);

        logger.info(new StringBuilder(String.valueOf(describe())).append(decryptSite1((int) ((long) -1458438144 ^ -1458408302), 0x8ac4f32dd9b3a63dL ^ 0xb75b4e26d327343cL ^ key)).append(expression.getName()).toString());
    }

    /**
     * Package-level setter that moves this session to the given state.
     */
    static void setState(LoginSession2 target, LoginState state) {
        target.state = state;
    }

    /**
     * Keeps the server and connection and fills verifyToken with fresh random bytes, so every
     * session has its own token before any packet is handled.
     */
    public LoginSession2(Game minecraftServer, ChannelContext networkManager) {

        session = minecraftServer;
        connection = networkManager;
        random.nextBytes(verifyToken);
    }

    /**
     * The first call through a site built by bootstrapSite lands here with args holding that
     * call's index and key. The string is decrypted and the site is retargeted to a constant
     * handle that ignores an (int, long) pair, so later calls through the site return the string
     * without decrypting.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callsite, String name, Object[] args) {
        String s = decryptString(((Integer) args[(int) ((long) 1507242462 ^ 1507242462)]).intValue(), ((Long) args[(int) ((long) -452348155 ^ -452348156)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, s);


        Class[] classes = new Class[(int) ((long) -1206346441 ^ -1206346443)];
        classes[(int) ((long) 122088321 ^ 122088321)] = int.class;
        classes[(int) ((long) 1180804832 ^ 1180804833)] = long.class;
        callsite.setTarget(
                MethodHandles.dropArguments(
                        handle, (int) ((long) 747012141 ^ 747012141), classes
                )
        );
        return s;
    }

    /**
     * Before a profile is known this is the remote address alone; afterwards it is the profile
     * text, a stored separator, the address and a closing parenthesis.
     */
    public String describe() {
        long key = seed ^ (0x7ae0ae53f251b823L ^ 0x7ae0a96fdb4c6754L);
        String description;
        try {
            if (profile == null) {
                description = String.valueOf(connection.getRemoteAddress());
                return description;
            }
            description = new StringBuilder(String.valueOf(profile.toString())).append(decryptSite2((int) ((long) 522240190 ^ 522226747), 0x78414e13e9f10ecL ^ 0x213a7d5fb770be92L ^ key)).append(connection.getRemoteAddress().toString()).append(")").toString();
            if (assertionsDisabled) {
                throw null;
            }
        } catch (IllegalStateException e) {
            throw unwrap(e);
        }
        return description;
    }

    /**
     * Logs a line naming the session and the given text, then sends a disconnect packet built from
     * that text and closes the channel with it. Any exception along the way is logged and
     * swallowed, so callers such as update and joinSession carry on normally.
     */
    public void sendServerHash(String hash) {

        long key = seed ^ (0xb38002f47280e888L ^ 0xb3800da243de64ffL);
        try {
            logger.info(new StringBuilder(decryptSite4((int) ((long) 1145398283 ^ 1145394969), 0x7bf2ea3ca85fae1fL ^ 0x2347422d74f2acfcL ^ key)).append(describe()).append(decryptSite3((int) ((long) -630191259 ^ -630184079), 0x6a457c8f22e784ceL ^ 0x6382516396091922L ^ key)).append(hash).toString());
            // One message object serves as both the packet content and the close reason.
            KeyCursor message = new KeyCursor(hash);
            connection.sendPacket(new DisconnectPacket(message));
            connection.closeChannel(message);
        } catch (Exception e) {
            logger.error(decryptSite5((int) ((long) 351643684 ^ 351647246), 0x5fc3112d20d49a81L ^ 0x39f3fae4e7883558L ^ key), e);
            return;
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public void handleLoginSuccess(LoginStartPacket packet) {
        long key = seed ^ (0xc1c24bf9258a3110L ^ 0xc1c24d774c3727a5L);
        int expected;
        try {
            // expected is set to a nonzero value only in INITIAL; the other branch XORs a number
            // with itself, giving zero, which validState rejects.
            if (state == LoginState.INITIAL) {
                expected = (int) ((long) 233973446 ^ 233973447);
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                expected = (int) ((long) -1909066659 ^ -1909066659);
            }
        } catch (IllegalStateException e) {
            throw unwrap(e);
        }
        requestKey:
        {
            try {
                Validate.validState(expected != 0, decryptSite6((int) ((long) -447425618 ^ -447441436), 0x762db8a2c274d08cL ^ 0x3274ebc411a03df6L ^ key), new Object[(int) ((long) 1172221557 ^ 1172221557)]);
                // The profile is stored before the mode check, so describe can name the player in
                // any later log line.
                profile = packet.getProfile();
                if (session.isOnlineMode()) {
                    if (!connection.isLocalChannel()) {
                        break requestKey;
                    }
                }
                state = LoginState.READY;
                return;
            } catch (IllegalStateException e) {
                try {
                    throw unwrap(e);
                } catch (IllegalStateException rethrown) {
                    throw unwrap(rethrown);
                }
            }
        }
        if (assertionsDisabled) {
            throw null;
        }
        state = LoginState.KEY_REQUESTED;
        try {
            // The request carries serverId, the server's public key and verifyToken; the client's
            // answer arrives in handleEncryptionResponse.
            connection.sendPacket(new EncryptionRequestPacket(serverId, session.getKeyPair().getPublic(), verifyToken));
        } catch (IllegalStateException e) {
            throw unwrap(e);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * Builds a profile with the original name and a UUID from UUID.nameUUIDFromBytes over a stored
     * prefix plus the name in UTF-8; that method hashes the bytes, so the same name always yields
     * the same UUID, and the original UUID is dropped.
     */
    protected GameProfile createOfflineProfile(GameProfile original) {

        long key = seed ^ (0x28f3772632780e92L ^ 0x28f30de91f45ca2eL);
        UUID uuid = UUID.nameUUIDFromBytes(new StringBuilder(decryptSite7((int) ((long) -1351717090 ^ -1351716910), 0x57c69aa0ce78f6d4L ^ 0x165ebc5d54b60f2aL ^ key)).append(original.getName()).toString().getBytes(Charsets.UTF_8));

        return new GameProfile(uuid, original.getName());
    }

    /**
     * Package-level read access to the shared secret, null until the encryption response is
     * handled.
     */
    static SecretKey getSharedSecret(LoginSession2 target) {
        return target.sharedSecret;
    }

    @Override
    public void handleEncryptionResponse(EncryptionResponsePacket packet) {


        long key = seed ^ (0x747d2aa8d75bcb66L ^ 0x747d29f472c9a406L);
        int expected;
        try {
            if (state == LoginState.KEY_REQUESTED) {
                expected = (int) ((long) 857034203 ^ 857034202);
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                // XOR of a number with itself is zero, so any state other than KEY_REQUESTED fails
                // the validState check below.
                expected = (int) ((long) -1338206923 ^ -1338206923);
            }
        } catch (IllegalStateException e) {
            throw unwrap(e);
        }
        Validate.validState(expected != 0, decryptSite8((int) ((long) -922897877 ^ -922905387), 0x281be794fa3ad48eL ^ 0x4ad032dbb728a090L ^ key), new Object[(int) ((long) -11315239 ^ -11315239)]);
        PrivateKey privateKey = session.getKeyPair().getPrivate();
        try {
            // Arrays.equals compares length and every byte, so a token that is shorter, longer or
            // different in any byte is rejected.
            if (!Arrays.equals(verifyToken, packet.decryptVerifyToken(privateKey))) {
                throw new IllegalStateException(decryptSite9((int) ((long) 1793297931 ^ 1793320170), 0x3985d7487309b8c7L ^ 0x5a23a8c065f480c1L ^ key));
            }
        } catch (IllegalStateException e) {
            throw unwrap(e);
        }
        // State moves on before encryption is enabled and the thread starts, so a repeated
        // response packet fails the KEY_REQUESTED check.
        sharedSecret = packet.decryptSharedSecret(privateKey);
        state = LoginState.AUTHENTICATING;
        connection.enableEncryption(sharedSecret);
        // The thread name is a stored prefix plus the next counter value, so concurrent logins get
        // distinct names.
        new LoginSession2$2(this, new StringBuilder(decryptSite10((int) ((long) 1316110028 ^ 1316104556), 0x538e18f4eac0c76aL ^ 0x6c2ccb107bd20229L ^ key)).append(threadCounter.incrementAndGet()).toString()).start();
    }

    /**
     * Creates a mutable call site of the requested type whose first target collects the call's
     * arguments into an array and calls bootstrapConstant with lookup, the site itself and name
     * placed in front; bootstrapConstant later replaces that target. Failures are wrapped with the
     * name and type in the message.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite mutableCallSite = new MutableCallSite(type);
        try {
            // asCollector gathers the call's own parameters, index and key, into the trailing
            // Object[] parameter of bootstrapConstant.
            MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] objects = new Object[(int) ((long) 2009987839 ^ 2009987836)];
            objects[(int) ((long) 1300121080 ^ 1300121080)] = lookup;
            objects[(int) ((long) -1899204656 ^ -1899204655)] = mutableCallSite;
            objects[(int) ((long) 1467272325 ^ 1467272327)] = name;
            // explicitCastArguments adapts the Object result to the site's String return, because
            // a mutable call site's target must keep the site's type.
            mutableCallSite.setTarget(
                    MethodHandles.explicitCastArguments(
                            MethodHandles.insertArguments(handle, (int) ((long) 1381290750 ^ 1381290750), objects), type
                    )
            );
        } catch (Exception ex) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append("flashy/yL")
                            .append(" : ").append(name)
                            .append(" : ").append(type.toString()).toString(), ex);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }

    /**
     * Turns bytes into chars using one-, two- or three-byte forms chosen by the range of the lead
     * byte. Every char consumes at least one byte, so a char array as long as the input is always
     * enough, and the result is cut to count. A three-byte lead with fewer than two bytes after it
     * produces no char and is skipped.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int count = (int) ((long) 1768093518 ^ 1768093518);
        int length;
        char[] chars = new char[length = bytes.length];
        int position = (int) ((long) -955341428 ^ -955341428);
        while (position < length) {
            int value;
            if ((value = bytes[position] & (int) ((long) 130781334 ^ 130781289)) < (int) ((long) -735681013 ^ -735680821)) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < (int) ((long) 2387248 ^ 2387408)) {
                // The lead byte's payload bits become the high part, shifted left to make room for
                // the low bits of the following byte.
                char high = (char) ((char) (value & (int) ((long) 1929524784 ^ 1929524783)) << (int) ((long) -383086105 ^ -383086111));
                char combined = (char) (high | (char) (bytes[++position] & (int) ((long) 683198105 ^ 683198118)));
                chars[count++] = combined;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (position < length - (int) ((long) -1793528215 ^ -1793528213)) {
                char high = (char) ((char) (value & (int) ((long) -764809630 ^ -764809619)) << (int) ((long) -1543078696 ^ -1543078700));
                char combined = (char) (high | (char) (bytes[++position] & (int) ((long) -425149136 ^ -425149169)) << (int) ((long) -759968551 ^ -759968545));
                char full = (char) (combined | (char) (bytes[++position] & (int) ((long) 1641230614 ^ 1641230633)));
                chars[count++] = full;
            }
            ++position;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, (int) ((long) 290371801 ^ 290371801), count);
    }

    static void setProfile(LoginSession2 target, GameProfile profile) {
        target.profile = profile;
    }

    /**
     * Throws t unchanged, checked or not, by casting to an inferred type parameter; the
     * RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Cell 0 holds this site: on first use a call site is built through bootstrapSite and stored,
     * or the LinkageError is stored so later calls rethrow it. Each call invokes the site's
     * current target, which goes through bootstrapConstant the first time and returns the cached
     * constant afterwards.
     */
    private static String decryptSite0(int index, long key) {
        LoginSession2.CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);

        if (null == linkage) {
            try {
                linkage = CallSiteLinkage.keep(0, LoginSession2.CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }

        try {
            // invokeExact requires the exact (int, long) to String type, which decryptSiteType
            // gives every site.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Looks up and caches in cell 1 a static method of this class with bootstrapSiteType;
     * reflective failures become LinkageErrors via failure and are stored, so every later call
     * rethrows the same error.
     */
    private static MethodHandle bootstrapSiteHandle() {
        LoginSession2.CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);

        if (null == linkage) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(
                        LoginSession2.class, "", bootstrapSiteType()
                );
                linkage = CallSiteLinkage.keep(1, handle, null);
            } catch (ReflectiveOperationException reflex) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflex));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }

        return (MethodHandle) linkage.get();
    }

    /**
     * Mirrors bootstrapSite's signature: lookup, name and requested type, returning a CallSite.
     */
    private static MethodType bootstrapSiteType() {
        Class<?>[] parameterTypes = new Class[]{
                MethodHandles.Lookup.class, String.class, MethodType.class
        };
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    /**
     * Type carried by every decryptSite call site: an int and a long in, a String out.
     */
    private static MethodType decryptSiteType() {
        Class<?>[] parameterTypes = new Class[]{
                int.class, long.class
        };

        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Same linking as decryptSite0 on cell 2; each decryptSite method owns one cell, so each links
     * and caches its own string independently.
     */
    private static String decryptSite1(int index, long key) {
        LoginSession2.CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);

        if (null == linkage) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Same linking as decryptSite0, on cell 3.
     */
    private static String decryptSite2(int index, long key) {
        LoginSession2.CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);

        if (null == linkage) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Same linking as decryptSite0, on cell 4.
     */
    private static String decryptSite3(int index, long key) {
        LoginSession2.CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);

        if (null == linkage) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Same linking as decryptSite0, on cell 5.
     */
    private static String decryptSite4(int index, long key) {
        LoginSession2.CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);

        if (null == linkage) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(5, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Same linking as decryptSite0, on cell 6.
     */
    private static String decryptSite5(int index, long key) {
        LoginSession2.CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);

        if (null == linkage) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(6, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Same linking as decryptSite0, on cell 7.
     */
    private static String decryptSite6(int index, long key) {
        LoginSession2.CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);

        if (null == linkage) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(7, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Same linking as decryptSite0, on cell 8.
     */
    private static String decryptSite7(int index, long key) {
        LoginSession2.CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);

        if (null == linkage) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(8, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Same linking as decryptSite0, on cell 9.
     */
    private static String decryptSite8(int index, long key) {
        LoginSession2.CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);

        if (null == linkage) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(9, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Same linking as decryptSite0, on cell 10.
     */
    private static String decryptSite9(int index, long key) {
        LoginSession2.CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);

        if (null == linkage) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(10, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Same linking as decryptSite0, on cell 11.
     */
    private static String decryptSite10(int index, long key) {
        LoginSession2.CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);

        if (null == linkage) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(11, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Cell 12 caches the handle for a static method of type bootstrapConstantType, looked up and
     * error-mapped the same way as bootstrapSiteHandle.
     */
    private static MethodHandle bootstrapConstantHandle() {
        LoginSession2.CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);

        if (null == linkage) {
            try {
                MethodHandle handle = MethodHandles.lookup()
                        .findStatic(
                                LoginSession2.class,
                                "",
                                bootstrapConstantType()
                        );
                linkage = CallSiteLinkage.keep(12, handle, null);
            } catch (ReflectiveOperationException reflex) {
                linkage = CallSiteLinkage.keep(12, null, CallSiteLinkage.failure(reflex));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(12, null, e);
            }
        }

        return (MethodHandle) linkage.get();
    }

    /**
     * Mirrors bootstrapConstant's parameters: lookup, the site to retarget, name and the collected
     * call arguments.
     */
    private static MethodType bootstrapConstantType() {
        Class<?>[] parameterTypes = new Class[]{
                MethodHandles.Lookup.class,
                MutableCallSite.class,
                String.class,
                Object[].class
        };

        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * Holds either a linked value or the LinkageError raised while linking it; cells has one slot
     * per lazily linked item, indexed by the cell numbers used in the methods above.
     */
    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(13);

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores the new linkage only into an empty cell, and the cell's content is
         * returned, so when two threads link at once both end up using the first stored result.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            CallSiteLinkage linkage = new CallSiteLinkage(value, error);
            CallSiteLinkage.cells.compareAndSet(cell, null, linkage);
            return CallSiteLinkage.cells.get(cell);
        }

        /**
         * A stored error is rethrown on every get, so a failed link keeps failing instead of being
         * retried.
         */
        Object get() {
            if (null != error) {
                throw error;
            }
            return value;
        }


        /**
         * Invokes the bootstrap with lookup, name and type, then checks that the result is a
         * CallSite whose target type equals the requested type in arguments[2]; Errors pass
         * through, other throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object obj = bootstrap.invokeWithArguments(arguments);

                if (!(obj instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) obj).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return obj;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object invoke = MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                return invoke;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError: a LinkageError cause is returned as is,
         * otherwise the subclass follows the exception type, defaulting to
         * IncompatibleClassChangeError, with the cause, or the exception itself if it has none,
         * attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                LinkageError linkageError = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    linkageError = new IllegalAccessError(thrown.getMessage());
                }
                if (thrown instanceof NoSuchMethodException) {
                    linkageError = new NoSuchMethodError(thrown.getMessage());
                }
                if (thrown instanceof NoSuchFieldException) {
                    linkageError = new NoSuchFieldError(thrown.getMessage());
                }
                linkageError.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return linkageError;
            }
        }

        /**
         * Same unchecked rethrow as rethrow, used by the decryptSite methods to pass on whatever
         * the call site throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
