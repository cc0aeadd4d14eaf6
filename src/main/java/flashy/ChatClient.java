/*
 * Wraps the Twitch SDK core and chat APIs behind a small status machine. The constructor obtains a
 * Core and builds a Chat, initialize() brings both up and moves the status from UNINITIALIZED
 * through INITIALIZING to INITIALIZED, and shutdown() tears chat down and leaves the status at
 * SHUTTING_DOWN. Channels are kept by name in a map of ChannelEntry objects, and most channel
 * calls return false unless the client is INITIALIZED. Status changes and emoticon data events go
 * to an optional listener, whose exceptions are logged rather than thrown. Log texts come from a
 * static table of DES-encrypted strings that is decrypted lazily and cached per slot.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tv.twitch.AuthToken;
import tv.twitch.Core;
import tv.twitch.ErrorCode;
import tv.twitch.StandardCoreAPI;
import tv.twitch.chat.Chat;
import tv.twitch.chat.ChatEmoticonData;
import tv.twitch.chat.ChatTokenizationOption;
import tv.twitch.chat.IChatAPIListener;
import tv.twitch.chat.StandardChatAPI;

public class ChatClient {

  /**
   * Throws any Throwable, checked or not, without declaring it: the cast to the type variable T is
   * erased, so the compiler sees nothing checked. The RuntimeException return type only lets
   * callers write throw rethrow(x) so the compiler knows that path ends.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T)thrown;
  }

  /**
   * Per-slot cache of decrypted strings, filled on demand by decodeString; a null slot means that
   * slot has not been decrypted yet.
   */
  private static final String[] decodedStrings;
  /**
   * Ciphertext for each slot, built once in the static initializer; decodeString turns it back
   * into bytes with ISO-8859-1 so each char maps to exactly one byte.
   */
  private static final String[] encryptedStrings;
  /**
   * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV.
   */
  private static final Map decryptCache;
  /**
   * Lazily built lookup from ConnectionPhase ordinal to the small code that initialize switches
   * on; see stateOrdinalMap.
   */
  private static int[] switchMap;
  /**
   * Base value that each method XORs with its own constants to form DES keys; it is fixed once by
   * the static initializer.
   */
  private static final long linkKey;
  private static final Logger logger;

  static {
    // Computed once by KeyDeriver from constants and this class; every key used later in this
    // class is an XOR of this value.
    linkKey =
        KeyDeriver.create(
                0x89f7874a9b84f422L ^ 0x258760ed53e42036L,
                0x22c56290ce146658L ^ 0x387b33d66344e85fL,
                MethodHandles.lookup().lookupClass())
            .derive(0x3d356efde8a1dc81L ^ 0x3d353c55f63b0b4aL);
    decryptCache = new HashMap(13);
    try {
      long key = linkKey ^ (0x2d6ef188f81d145eL ^ 0x2d6eff2494817b2eL);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      // Splits the 64-bit key into eight bytes, most significant first: shifting left by k*8 and
      // then right by 56 leaves byte k in the low eight bits. For example 0x0102030405060708 gives
      // the bytes 01 through 08.
      keyBytes[0] = (byte) (key >>> 56);
      for (int k = 1; k < 8; k++) {
        keyBytes[k] = (byte) (key << k * 8 >>> 56);
      }
      // An all-zero IV is used here and in decodeString, so both decryptions agree on it.
      cipher.init(
          Cipher.DECRYPT_MODE,
          keyFactory.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8]));
      // Eleven slots match the size of decodedStrings; the loop fills them in table order.
      String[] strings = new String[11];
      int count = 0;
      // Two packed tables: the first entry of each has a fixed length,
      // every later entry is preceded by a char holding its length.
      String table = "";
      int tableLength = table.length();
      int chunkLength = 40;
      int offset = -1;
      boolean lastTable = false;
      // Each pass decrypts one chunk. Offset starts at -1 so the increment at the top lands on 0
      // for the first chunk, and for every later chunk the same increment skips the length char
      // read below.
      while (true) {
        offset++;
        String chunk = table.substring(offset, offset + chunkLength);
        strings[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
        // After a chunk, offset points at the next length char if any text remains; when a table
        // is used up the second table is loaded, and after the second the loop stops.
        if ((offset += chunkLength) < tableLength) {
          chunkLength = table.charAt(offset);
          continue;
        }
        if (lastTable) {
          break;
        }
        lastTable = true;
        table = "";
        tableLength = table.length();
        chunkLength = 40;
        offset = -1;
      }
      encryptedStrings = strings;
      decodedStrings = new String[11];
      logger = LogManager.getLogger();
    } catch (Throwable thrown) {
      // Rethrown without wrapping by this code, so checked exceptions from the crypto calls also
      // escape the static initializer.
      throw rethrow(thrown);
    }
  }

  protected String username;
  protected String clientId;
  protected String unusedText;
  protected ChatClient$Listener listener;
  protected AuthToken authToken;
  protected Core core;
  protected Chat chat;
  protected ChatEmoticonData emoticonData;
  protected ClientStatus status;
  protected IChatAPIListener chatListener;
  protected HashMap channels;
  protected ConnectionPhase phase;
  protected ConnectionPhase emoticonPhase;
  protected int unusedCounterA;
  protected int unusedCounterB;
  protected int unusedCounterC;

  public ClientStatus getStatus() {
    return status;
  }

  /**
   * Does nothing when the status is unchanged, so the listener only hears real transitions; a
   * listener exception is logged and does not undo the change.
   */
  protected void setStatus(final ClientStatus status) {
    if (status == this.status) {
      return;
    }
    this.status = status;
    try {
      if (listener == null) return;
      listener.onStatusChanged(status);
    } catch (Exception ex) {
      logError(ex.toString());
    }
  }

  public void setListener(ChatClient$Listener listener) {
    this.listener = listener;
  }

  /**
   * Starts UNINITIALIZED with empty identity fields; it reuses the Core from Core.getInstance()
   * when there is one, else creates one, but always creates a fresh Chat.
   */
  public ChatClient() {
    listener = null;
    this.username = "";
    this.clientId = "";
    this.unusedText = "";
    this.core = null;
    this.chat = null;
    this.status = ClientStatus.UNINITIALIZED;
    this.authToken = new AuthToken();
    this.channels = new HashMap();
    this.unusedCounterA = 128;
    this.phase = ConnectionPhase.NONE;
    this.emoticonPhase = ConnectionPhase.NONE;
    this.emoticonData = null;
    this.unusedCounterB = 500;
    this.unusedCounterC = 2000;
    this.chatListener = new ChatClient$1(this);
    this.core = Core.getInstance();
    if (this.core == null) {
      this.core = new Core(new StandardCoreAPI());
    }

    this.chat = new Chat(new StandardChatAPI());
  }

  public void setUsername(final String username) {
    this.username = username;
  }

  public void setClientId(final String clientId) {
    this.clientId = clientId;
  }

  public void setAuthToken(final AuthToken authToken) {
    this.authToken = authToken;
  }

  /**
   * Logs s as the single parameter of a decrypted message pattern under AuthManager.MARKER.
   */
  protected void logError(String s) {
    long key = linkKey ^ (0x376d49c65c8b68fbL ^ 0x376d4a74620d1d08L);
    // Both the slot index and the key are XOR-masked; decodeString unmasks the index using the low
    // 15 bits of the key.
    String format =
        decodeString(-1746615335 ^ -1746621180, 0x2880f0167dd92e3L ^ 0x604ee2172d715c0bL ^ key);
    Object[] arguments = new Object[1];
    arguments[0] = s;

    logger.error(AuthManager.MARKER, format, arguments);
  }

  /**
   * Flags.isAvailable() decides the path: when false, the status check, status changes, Core error
   * handling and chat setup are all skipped, and the result is just whether the phase's code is
   * odd, which is true for codes 1 and 3.
   */
  public boolean initialize() {
    long key = linkKey ^ (0x97a756f4d3e5c41eL ^ 0x97a7348726236a52L);
    boolean available = Flags.isAvailable();
    if (available) {
      if (this.status != ClientStatus.UNINITIALIZED) {
        return false;
      }
      setStatus(ClientStatus.INITIALIZING);
    }

    ErrorCode errorCode;
    // Core is initialized with clientId and a null second argument whether or not Flags reports
    // available; a failure is acted on only when it does.
    errorCode = this.core.initialize(this.clientId, null);
    if (available) {
      if (ErrorCode.failed(errorCode)) {
        setStatus(ClientStatus.UNINITIALIZED);
        String error = ErrorCode.getString(errorCode);
        String format =
            decodeString(-1069104231 ^ -1069111796, 0x32acd7503e189b3L ^ 0x7048db07834e97adL ^ key);
        Object[] arguments = new Object[1];
        arguments[0] = error;
        logError(String.format(format, arguments));

        return false;
      }
      // Copies the current phase into emoticonPhase, which downloadEmoticons later checks.
      emoticonPhase = phase;
    }

    // Maps the phase to 1, 2 or 3 through stateOrdinalMap, or 0 for a phase the map does not set;
    // EMOTICON_URLS, for instance, gives 2.
    int mode = stateOrdinalMap()[this.phase.ordinal()];
    if (!available) {
      return (mode & 1) != 0;
    }
    // Code 0 leaves the option set empty; each other code adds exactly one tokenization option.
    HashSet options = new HashSet();

    switch (mode) {
      case 1:
        options.add(ChatTokenizationOption.TTV_CHAT_TOKENIZATION_OPTION_NONE);
        break;
      case 2:
        options.add(ChatTokenizationOption.TTV_CHAT_TOKENIZATION_OPTION_EMOTICON_URLS);
        break;
      case 3:
        options.add(ChatTokenizationOption.TTV_CHAT_TOKENIZATION_OPTION_EMOTICON_TEXTURES);
        break;
      default:
        break;
    }

    // A chat failure also shuts Core down and returns to UNINITIALIZED, so a later initialize
    // starts both again.
    errorCode = this.chat.initialize(options, this.chatListener);
    if (ErrorCode.failed(errorCode)) {
      this.core.shutdown();
      setStatus(ClientStatus.UNINITIALIZED);
      String error = ErrorCode.getString(errorCode);
      String format =
          decodeString(1525023548 ^ 1525024369, 0xf3b19ab7889cefafL ^ 0x9d5277e905f01162L ^ key);
      Object[] arguments = new Object[1];
      arguments[0] = error;
      logError(String.format(format, arguments));

      return false;
    } else {
      setStatus(ClientStatus.INITIALIZED);

      return true;
    }
  }

  /**
   * Only acts when INITIALIZED. On success it clears emoticon data and stops at SHUTTING_DOWN;
   * this method never moves the status to UNINITIALIZED itself.
   */
  public boolean shutdown() {
    long key = linkKey ^ (0x769df175a91057f8L ^ 0x769d99da8fe5e8bbL);
    if (this.status != ClientStatus.INITIALIZED) {
      return false;
    }

    ErrorCode errorCode;
    errorCode = this.chat.shutdown();
    if (ErrorCode.failed(errorCode)) {
      String s = ErrorCode.getString(errorCode);
      String format =
          decodeString(212122903 ^ 212114291, 0xcb028fcaaf805f02L ^ 0xaa39d446cfa093ecL ^ key);
      Object[] arguments = new Object[1];
      arguments[0] = s;
      logError(String.format(format, arguments));

      return false;
    } else {
      clearEmoticonData();

      setStatus(ClientStatus.SHUTTING_DOWN);

      return true;
    }
  }

  public boolean addChannel(final String s) {
    return addChannel(s, false);
  }

  /**
   * Checks run in this order: status, then duplicate name (logged), then null or empty name. The
   * entry is put into the map before connect runs and removed again if connect returns false, so a
   * failed connect leaves no entry behind.
   */
  protected boolean addChannel(final String s, final boolean b) {
    long key = linkKey ^ (0xfeaac3398b66b7f2L ^ 0xfeaab6dd4002cc26L);
    if (this.status != ClientStatus.INITIALIZED) {
      return false;
    }
    if (this.channels.containsKey(s)) {
      String message =
          decodeString(-506723357 ^ -506696739, 0xfb27d6be1a782e4eL ^ 0xe3884872f210686fL ^ key);

      logError(message + s);

      return false;
    }
    if (s == null || s.equals("")) {
      return false;
    }
    final ChannelEntry channelEntry = new ChannelEntry(this, s);
    this.channels.put(s, channelEntry);
    if (!channelEntry.connect(b)) {
      this.channels.remove(s);

      return false;
    }

    return true;
  }

  /**
   * Delegates to the ChannelEntry for s; an unknown channel is logged with its name appended and
   * yields false.
   */
  public boolean setChannelOption(final String s, final String s2) {
    long key = linkKey ^ (0xc8f71f54f67e1107L ^ 0xc8f75582ee0ac8e1L);
    if (this.status != ClientStatus.INITIALIZED) {
      return false;
    }
    if (!this.channels.containsKey(s)) {
      String message =
          decodeString(-1586379672 ^ -1586371525, 0xa48dfd6f8c449371L ^ 0xc44cec176a72bf01L ^ key)
              + s;

      logError(message);

      return false;
    }

    return ((ChannelEntry) this.channels.get(s)).setOption(s2);
  }

  /**
   * Unknown channels report DISCONNECTED rather than null, and this answers in any client status.
   */
  public ChannelState getChannelState(final String s) {
    if (!this.channels.containsKey(s)) {
      return ChannelState.DISCONNECTED;
    }

    return ((ChannelEntry) this.channels.get(s)).getState();
  }

  public boolean isEnabled(final String s) {
    long key = linkKey ^ (0x5edb72a033f1d33L ^ 0x5ed9e025a4817c9L);
    if (this.status != ClientStatus.INITIALIZED) {
      return false;
    }
    if (!this.channels.containsKey(s)) {
      String message =
          decodeString(-1723111572 ^ -1723126498, 0x2330fcedd491d39dL ^ 0x98b23baff4bc6daL ^ key);

      logError(message + s);

      return false;
    }

    return ((ChannelEntry) this.channels.get(s)).isEnabled();
  }

  /**
   * True only for a known channel whose state is CONNECTED; like getChannelState it ignores the
   * client status.
   */
  public boolean isReady(final String s) {
    if (!this.channels.containsKey(s)) {
      return false;
    }

    ChannelEntry entry = (ChannelEntry) this.channels.get(s);

    return entry.getState() == ChannelState.CONNECTED;
  }

  /**
   * Runs in every status except UNINITIALIZED, including SHUTTING_DOWN, which is what keeps
   * awaitShutdown's polling loop delivering events.
   */
  public void flushEvents() {
    long key = linkKey ^ (0x40ed8e36dffe5cbL ^ 0x40e8d687d8b5b18L);
    if (this.status == ClientStatus.UNINITIALIZED) return;
    final ErrorCode flushEvents = this.chat.flushEvents();
    if (ErrorCode.failed(flushEvents)) {
      String s = ErrorCode.getString(flushEvents);
      String format =
          decodeString(1877831472 ^ 1877829064, 0x68558d88d6dfbdd7L ^ 0x44d93f128b5bdc32L ^ key);
      Object[] arguments = new Object[1];
      arguments[0] = s;
      logError(String.format(format, arguments));
    }
  }

  /**
   * Returns at once when data is already held. The new ChatEmoticonData is stored before the SDK
   * call and stays set even when the call fails, so later calls also return early.
   */
  protected void loadEmoticonData() {
    long key = linkKey ^ (0xca4dabad40a54fb0L ^ 0xca4db65fe4698cd5L);
    if (this.emoticonData != null) return;
    this.emoticonData = new ChatEmoticonData();
    final ErrorCode emoticonData = this.chat.getEmoticonData(this.emoticonData);
    if (ErrorCode.succeeded(emoticonData)) {
      try {
        if (listener == null) return;
        listener.onEmoticonDataAvailable();
      } catch (Exception ex) {
        logError(ex.toString());

        return;
      }

      return;
    }
    final String s = ErrorCode.getString(emoticonData);
    final StringBuilder sb = new StringBuilder();
    final String s2 = sb.append(
            decodeString(1648343547 ^ 1648341671, 0x718d80e876ee9d86L ^ 0x5d83636c0ca00072L ^ key))
        .append(s)
        .toString();
    logError(s2);
  }

  /**
   * Only a successful clear drops the reference and tells the listener the data expired; on
   * failure the data is kept and the error text is logged.
   */
  protected void clearEmoticonData() {
    long key = linkKey ^ (0x7f258ab583d57df9L ^ 0x7f25aa8d3a241589L);
    if (this.emoticonData == null) return;
    final ErrorCode clearEmoticonData = this.chat.clearEmoticonData();
    if (ErrorCode.succeeded(clearEmoticonData)) {
      this.emoticonData = null;
      try {
        if (listener == null) {
          return;
        }

        listener.onEmoticonDataExpired();
      } catch (Exception ex) {
        logError(ex.toString());
      }

      return;
    }

    String s = ErrorCode.getString(clearEmoticonData);
    String message =
        decodeString(599865849 ^ 599864288, 0x8aef8f9407ce0f4bL ^ 0x8e612d778998b8e8L ^ key);

    logError(message + s);
  }

  /**
   * Skipped while emoticonPhase is still NONE or data is already loaded; only a failed request is
   * handled here, logged with the error text.
   */
  protected void downloadEmoticons() {
    long key = linkKey ^ (0x707e0da841ef903L ^ 0x70786e8589e399cL);
    if (this.emoticonPhase == ConnectionPhase.NONE || this.emoticonData != null) return;
    final ErrorCode downloadEmoticonData = this.chat.downloadEmoticonData();
    if (ErrorCode.failed(downloadEmoticonData)) {
      String s = ErrorCode.getString(downloadEmoticonData);
      String format =
          decodeString(656794703 ^ 656783953, 0x66f8b80218d54343L ^ 0x11cc3e7ca12b080aL ^ key);

      logError(String.format(format, s));
    }
  }

  /**
   * Calls shutdown and, if that reached SHUTTING_DOWN, polls every 200 ms, flushing events each
   * time, until the status becomes UNINITIALIZED; an interrupt is swallowed and the wait
   * continues.
   */
  public void awaitShutdown() {
    if (getStatus() != ClientStatus.UNINITIALIZED) {
      this.shutdown();
      if (getStatus() == ClientStatus.SHUTTING_DOWN) {
        while (getStatus() != ClientStatus.UNINITIALIZED) {
          try {
            Thread.sleep(200L);
            this.flushEvents();
          } catch (final InterruptedException ex) {
            // keep waiting until the status is reset
          }
        }
      }
    }
  }

  // Decrypts one entry of the string table and caches the result.
  private static String decodeString(int index, long key) {
    try {
      // The slot is the index XOR the key's low 15 bits XOR a constant; callers pass pre-masked
      // indexes so the result falls within the 11 slots.
      int slot = index ^ (int) (key & 0x7FFFL) ^ (-519021316 ^ -519021131);
      // Decryption happens at most once per slot on the normal path; later calls return the cached
      // text.
      if (decodedStrings[slot] == null) {
        Object[] cached;
        try {
          // A Cipher keeps state between init and doFinal, so each thread gets its own set, keyed
          // by its id.
          Long threadId = Thread.currentThread().getId();
          cached = (Object[]) decryptCache.get(threadId);
          if (cached == null) {
            cached = new Object[3];
            cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cached[1] = SecretKeyFactory.getInstance("DES");
            cached[2] = new IvParameterSpec(new byte[8]);
            decryptCache.put(threadId, cached);
          }
        } catch (Exception ex) {
          throw new RuntimeException("flashy/mv", ex);
        }
        // Same most-significant-first byte split as in the static initializer.
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (key >>> 56);
        for (int k = 1; k < 8; k++) {
          keyBytes[k] = (byte) (key << k * 8 >>> 56);
        }
        DESKeySpec spec = new DESKeySpec(keyBytes);
        SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
        ((Cipher) cached[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cached[2]);
        byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
        decodedStrings[slot] = decodeBytes(((Cipher) cached[0]).doFinal(bytes));
      }

      return decodedStrings[slot];
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // Turns decrypted bytes into text, reading one, two or three bytes per char.
  private static String decodeBytes(byte[] bytes) {
    int count = 0;
    int length;
    // chars is sized to the byte count because no form yields more chars than it consumes bytes;
    // count records how many are used.
    char[] chars = new char[length = bytes.length];
    int pos = 0;
    while (pos < length) {
      int value;
      // Bytes below 0xC0 become one char unchanged; 0xC0 to 0xDF start a two-byte form taking 5
      // and 6 bits, and 0xE0 and above a three-byte form taking 4, 6 and 6 bits. For example 0xC3
      // 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
      if ((value = 0xFF & bytes[pos]) < 0xC0) {
        chars[count++] = (char) value;
      } else if (value < 0xE0) {
        char high = (char) ((char) (value & 0x1F) << 6);
        pos++;
        char c = (char) (high | (char) (bytes[pos] & 0x3F));
        chars[count++] = c;
      } else if (pos < length - 2) {
        char high = (char) ((char) (value & 0x0F) << 12);
        pos++;
        char middle = (char) (high | (char) (bytes[pos] & 0x3F) << 6);
        pos++;
        char c = (char) (middle | (char) (bytes[pos] & 0x3F));
        chars[count++] = c;
      }
      pos++;
    }

    return new String(chars, 0, count);
  }

  /**
   * Builds the ordinal-to-code table once and caches it in switchMap. Each constant is set in its
   * own try, so a constant missing at run time leaves its code at 0 instead of failing the whole
   * table.
   */
  static int[] stateOrdinalMap() {
    if (ChatClient.switchMap != null) return ChatClient.switchMap;

    final int[] map = new int[ConnectionPhase.values().length];
    try {
      map[ConnectionPhase.NONE.ordinal()] = 1;
    } catch (final NoSuchFieldError noSuchFieldError) {
      // constant missing at run time
    }

    try {
      map[ConnectionPhase.EMOTICON_TEXTURES.ordinal()] = 3;
    } catch (final NoSuchFieldError noSuchFieldError) {
      // constant missing at run time
    }

    try {
      map[ConnectionPhase.EMOTICON_URLS.ordinal()] = 2;
    } catch (final NoSuchFieldError noSuchFieldError) {
      // constant missing at run time
    }
    return ChatClient.switchMap = map;
  }
}
