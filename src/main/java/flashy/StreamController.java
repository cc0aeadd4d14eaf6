/*
 * Wraps a tv.twitch Core and Stream in a broadcast controller whose State field moves from
 * UNINITIALIZED through initialize, login and repeated tick calls up to READY_TO_BROADCAST, then
 * on to startStream, frame submission, pause, resume and stop. tick polls the library's queued
 * tasks and, depending on the current state, issues the next request: login, ingest server list,
 * user info, archiving state or stream info. Every state change goes through setState, which
 * notifies the listener. Frames use three buffers allocated at start: acquireFrameBuffer takes one
 * from the pool, and captureFrame fills it before submitFrame sends it. Log and format strings
 * come from an encrypted table that static helpers decrypt lazily and bind into mutable call
 * sites.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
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

import tv.twitch.AuthToken;
import tv.twitch.Core;
import tv.twitch.ErrorCode;
import tv.twitch.MessageLevel;
import tv.twitch.StandardCoreAPI;
import tv.twitch.broadcast.ArchivingState;
import tv.twitch.broadcast.AudioDeviceType;
import tv.twitch.broadcast.AudioParams;
import tv.twitch.broadcast.ChannelInfo;
import tv.twitch.broadcast.DesktopStreamAPI;
import tv.twitch.broadcast.EncodingCpuUsage;
import tv.twitch.broadcast.FrameBuffer;
import tv.twitch.broadcast.IStatCallbacks;
import tv.twitch.broadcast.IStreamCallbacks;
import tv.twitch.broadcast.IngestList;
import tv.twitch.broadcast.IngestServer;
import tv.twitch.broadcast.PixelFormat;
import tv.twitch.broadcast.StartFlags;
import tv.twitch.broadcast.Stream;
import tv.twitch.broadcast.StreamInfo;
import tv.twitch.broadcast.StreamInfoForSetting;
import tv.twitch.broadcast.UserInfo;
import tv.twitch.broadcast.VideoParams;

public class StreamController
{
  /**
   * True only while release runs, so that the resetState call inside it does not fire
   * listener.onStopped for a shutdown the caller asked for.
   */
  protected boolean stopping;
  /**
   * The running bandwidth test. It is non-null only between openSession and the tick that sees it
   * finish, and pump waits on it becoming null.
   */
  protected BandwidthTest session;
  /**
   * Together with isSimulated, decides in startStream whether audio capture is enabled.
   */
  protected boolean autoRestart = true;
  protected IngestServer ingestServer;
  protected boolean initialized;
  protected AudioParams audioParams;
  protected ChannelInfo channelInfo;
  protected Stream stream;
  protected BroadcastListener listener;
  protected VideoParams videoParams;
  /**
   * System.nanoTime value of the last stream-info request, which pollStreamInfo uses to throttle
   * requests.
   */
  protected long lastInfoPollTime;
  /**
   * Holds the most recent log lines (capacity 50, set in the static block). captureFrame dumps it
   * into crash reports.
   */
  private static final RingBuffer logSink;
  private String lastErrorMessage = null;
  protected String clientId = "";
  protected String gameName = "";
  protected ArchivingState archivingState;
  /**
   * Number of frame buffers per stream. allocateBuffers loops to the same count of 3.
   */
  protected final int maxBufferCount = 3;
  /**
   * Per-slot cache for lookupString. An entry stays null until that slot is first decrypted.
   */
  private static final String[] decryptedStrings;
  /**
   * Every buffer allocated for the current stream, kept so freeFrameBuffers can free them all.
   * bufferPool holds only the ones not handed out.
   */
  protected List frameBuffers;
  protected boolean started;
  protected StreamInfo streamInfo;
  protected String streamKey;
  protected IStatCallbacks statCallbacks;
  private ErrorCode lastError;
  /**
   * Ciphertext per slot, filled by the static block. Each string's chars are bytes read back
   * through ISO-8859-1.
   */
  private static final String[] encryptedStrings;
  protected IngestList ingestList;
  /**
   * Lazily built table from State ordinal to the case labels used in tick; see stateOrdinals().
   */
  private static int[] stateOrdinals;
  protected UserInfo userInfo;
  protected String extraInfo = "";
  protected IStreamCallbacks streamCallbacks;
  protected AuthToken authToken;
  private static final Logger logger;
  /**
   * Base key for the string helpers. Each method XORs it with its own constant to get the key it
   * passes on. It is declared before the static block, so it is already set when that block runs.
   */
  private static final long KEY = ClassKeys.resolve(0x2a339076f9ca286bL ^ 0x9e0d738b7f2bd596L,
      0xfeeb98c6b6c15803L ^ 0xce950e1206199985L, MethodHandles.lookup().lookupClass())
      .derive(0xe2e3d697634e4cbcL ^ 0xe2e37795d204e93fL);
  /**
   * Buffers free to hand out. acquireFrameBuffer removes from the end and the caller returns
   * buffers through submitFrame.
   */
  protected List bufferPool;
  protected State state;
  /**
   * One Cipher, key factory and IV per thread id, created on first use by lookupString.
   */
  private static final Map cipherCache = new HashMap<>(13);
  protected Core core;
  protected final int flags = 30;
  
  /**
   * Returns a constant true, so audio in startStream depends only on autoRestart.
   */
  protected boolean isSimulated()
  {
    return 0 == 0;
  }
  
  /**
   * Sends end-of-span metadata for a span whose ids came from startSpan. A parent id of -1, which
   * is what startSpan returns on failure, is rejected and logged before anything is sent. Returns
   * false on that or on any library failure.
   */
  public boolean endSpan(String inName, long inSpanId, long inParentId, String inInstanceName, String inInstanceValue)
  {
    // The same derivation appears in each method that formats a message: XOR the class KEY with a
    // method constant and pass the result to the string helper.
    long key = KEY ^ (0xc064fa8e7018c0c4L ^ 0xc064a829157ce055L);
    if (inParentId == -1L)
    {
      logError(String.format(siteString0(1572514401 ^ 1572535982, 0x2260e11fa4d027d7L ^ 0x2af81bc2da03170L ^ key), new Object[] { Long.valueOf(inParentId) }));
      return 0 != 0;
    }
    ErrorCode err = stream.sendEndSpanMetaData(authToken, inName, inSpanId, inParentId, inInstanceName, inInstanceValue);
    if (ErrorCode.failed(err))
    {
      String errString = ErrorCode.getString(err);
      logError(String.format(siteString1(-70215233 ^ -70199316, 0x7759495de28f271eL ^ 0x746367bf192bab37L ^ key), new Object[] { errString }));
      return 0 != 0;
    }
    return true;
  }
  
  /**
   * Starts a bandwidth test. This only works in READY_TO_BROADCAST, with an ingest list present,
   * and when no test is already running. The test is prepared here but only advanced by tick; the
   * state becomes INGEST_TESTING until the test reports done.
   */
  public BandwidthTest openSession()
  {
    if (!isStreaming()) {
      return null;
    }
    if (ingestList == null) {
      return null;
    }
    if (isStopped()) {
      return null;
    }
    // The test gets the same Stream and the current ingest list, so the list should have been
    // filled by the FINDING_INGEST_SERVER step first.
    session = new BandwidthTest(stream, ingestList);
    session.prepare();
    setState(State.INGEST_TESTING);
    return session;
  }
  
  public IngestList getIngestList()
  {
    return ingestList;
  }
  
  /**
   * Delegates to the Stream. The value means something only while a stream has been started.
   */
  public long getStreamTime()
  {
    return stream.getStreamTime();
  }
  
  public boolean isStarted()
  {
    return started;
  }
  
  /**
   * Frees every buffer through frameBuffers, including ones still handed out, then empties both
   * lists so that later acquireFrameBuffer calls cannot return freed memory.
   */
  protected void freeFrameBuffers()
  {
    for (int i = 0; i < frameBuffers.size(); i++) {
      ((FrameBuffer)frameBuffers.get(i)).free();
    }
    bufferPool.clear();
    frameBuffers.clear();
  }
  
  /**
   * Called on each update. It first polls the Stream's queued tasks, which lets callbacks deliver
   * results, and then takes one step of the login and setup sequence based on state. At most one
   * request goes out per tick, so the sequence advances across several ticks as callbacks change
   * the state.
   */
  public void tick()
  {
    long key = KEY ^ (0x91db319d9684e151L ^ 0x91db133cb92b6b60L);
    // When this flag is set, a missing stream or an uninitialized core makes tick return without
    // polling.
    boolean enabled = Flags.isEnabled();
    if ((enabled) && (stream == null)) {
      return;
    }
    if ((enabled) && (!initialized)) {
      return;
    }
    ErrorCode result = stream.pollTasks();
    
    // Failures from pollTasks are logged but do not stop the rest of tick.
    handleResult(result);
    if (!enabled)
    {
      // Without the flag there is no state dispatch: only a running ingest test leads on to this fixed sequence.
      if (!isStopped()) {
        return;
      }
      String errString = ErrorCode.getString(result);
      logError(String.format(siteString2(1143739947 ^ 1143736849, 0x32f56d37d75490eeL ^ 0x4b8151b4e6f26401L ^ key), new Object[] { errString }));
      setState(State.FINDING_INGEST_SERVER);
      result = stream.getIngestServers(authToken);
      errString = ErrorCode.getString(result);
      logError(String.format(siteString3(1116144619 ^ 1116144930, 0x4bdb819e287fe802L ^ 0x2cd91c8a05e9060dL ^ key), new Object[] { errString }));
      setState(State.READY_TO_BROADCAST);
      result = stream.getUserInfo(authToken);
      if (!ErrorCode.failed(result)) {
        return;
      }
      errString = ErrorCode.getString(result);
      logError(String.format(siteString5(1662786373 ^ 1662803239, 0x3cd9a6491f8275b9L ^ 0x60b9d3cc664bdb10L ^ key), new Object[] { errString }));
      pollStreamInfo();
      return;
    }
    // In INGEST_TESTING the test advances one step per tick. Once it reports done, the session is
    // dropped and the controller goes back to READY_TO_BROADCAST.
    if (isStopped())
    {
      session.run();
      if (session.isDone())
      {
        session = null;
        setState(State.READY_TO_BROADCAST);
      }
    }
    // Case labels are the values from stateOrdinals(), not raw ordinals: 4 = AUTHENTICATED, 6 =
    // LOGGED_IN, 8 = RECEIVED_INGEST_SERVERS, 11 = BROADCASTING, 13 = PAUSED. Every other state
    // maps to a label not listed here, or to 0, and reaches default. For example, when state is
    // LOGGED_IN, the lookup gives 6, so the ingest-server request is sent.
    switch (stateOrdinals()[state.ordinal()])
    {
    case 4: 
      // State moves to LOGGING_IN before the request, so the next tick does not send login again
      // while the reply is pending.
      setState(State.LOGGING_IN);
      result = stream.login(authToken);
      if (ErrorCode.failed(result))
      {
        String errString = ErrorCode.getString(result);
        logError(String.format(siteString2(1143739947 ^ 1143736849, 0x32f56d37d75490eeL ^ 0x4b8151b4e6f26401L ^ key), new Object[] { errString }));
      }
      return;
    case 6: 
      setState(State.FINDING_INGEST_SERVER);
      result = stream.getIngestServers(authToken);
      if (ErrorCode.failed(result))
      {
        // On failure the state returns to LOGGED_IN, so the next tick retries the ingest-server
        // request.
        setState(State.LOGGED_IN);
        String errString = ErrorCode.getString(result);
        logError(String.format(siteString3(1116144619 ^ 1116144930, 0x4bdb819e287fe802L ^ 0x2cd91c8a05e9060dL ^ key), new Object[] { errString }));
      }
      return;
    case 8: 
      // READY_TO_BROADCAST is set before the follow-up requests. A failure of user info or
      // archiving state is logged but does not undo the state.
      setState(State.READY_TO_BROADCAST);
      
      result = stream.getUserInfo(authToken);
      if (ErrorCode.failed(result))
      {
        String errString = ErrorCode.getString(result);
        logError(String.format(siteString4(-2100365440 ^ -2100379369, 0x7ee26fbc83fe9a87L ^ 0x965f9895a16c4d3L ^ key), new Object[] { errString }));
      }
      // Throttled internally to one request every 30 seconds, so calling it here and on each
      // BROADCASTING or PAUSED tick is cheap.
      pollStreamInfo();
      
      result = stream.getArchivingState(authToken);
      if (ErrorCode.failed(result))
      {
        String errString = ErrorCode.getString(result);
        logError(String.format(siteString5(1662786373 ^ 1662803239, 0x3cd9a6491f8275b9L ^ 0x60b9d3cc664bdb10L ^ key), new Object[] { errString }));
      }
      return;
    case 11: 
    case 13: 
      pollStreamInfo();
      return;
    default: 
      return;
    }
  }
  
  /**
   * Returns the most recently returned free buffer (last in, first out), or null after logging
   * when all three are out or none were allocated.
   */
  public FrameBuffer acquireFrameBuffer()
  {
    long key = KEY ^ (0xf2d1607d5eb3c8dbL ^ 0xf2d175446b136ebdL);
    if (bufferPool.size() == 0)
    {
      logError(String.format(siteString6(-2056337872 ^ -2056348030, 0x10aff61158aad56bL ^ 0x6c1d96ec9c08c944L ^ key), new Object[0]));
      return null;
    }
    FrameBuffer frameBufferToRecycle = (FrameBuffer)bufferPool.get(bufferPool.size() - 1);
    bufferPool.remove(bufferPool.size() - 1);
    
    return frameBufferToRecycle;
  }
  
  public ErrorCode getLastError()
  {
    return lastError;
  }
  
  /**
   * Shuts the controller down: resets any stream, detaches both callback objects from the Stream,
   * and shuts the core down. Returns true at once when not initialized. Returns false, doing
   * nothing, while an ingest test runs; pump stops the test first for that reason.
   */
  public boolean release()
  {
    if (!initialized) {
      return 1 != 0;
    }
    if (isStopped()) {
      return 0 != 0;
    }
    // Set around resetState so the listener gets onStateChanged(INITIALIZED) and then
    // UNINITIALIZED, but not onStopped.
    stopping = (1 != 0);
    
    resetState();
    
    stream.setStreamCallbacks(null);
    stream.setStatCallbacks(null);
    handleResult(core.shutdown());
    
    initialized = (0 != 0);
    stopping = (0 != 0);
    setState(State.UNINITIALIZED);
    return true;
  }
  
  /**
   * Builds video settings for a bitrate and frame rate. The output size is whatever the Stream
   * reports as the largest resolution for those limits on the given screen size: output[0] is
   * width and output[1] is height. Pixel format comes from getPixelFormat, and adaptive bitrate
   * and vertical flip are turned off.
   */
  public VideoParams createVideoParams(int targetKbps, int fps, float screenWidth, float screenHeight)
  {
    int[] output = stream.getMaxResolution(targetKbps, fps, screenWidth, screenHeight);
    VideoParams videoParams = new VideoParams();
    videoParams.maxKbps = targetKbps;
    videoParams.encodingCpuUsage = EncodingCpuUsage.TTV_ECU_HIGH;
    videoParams.pixelFormat = getPixelFormat();
    videoParams.targetFps = fps;
    videoParams.outputWidth = output[0];
    videoParams.outputHeight = output[1];
    videoParams.disableAdaptiveBitrate = (0 != 0);
    videoParams.verticalFlip = (0 != 0);
    return videoParams;
  }
  
  public IngestServer getIngestServer()
  {
    return ingestServer;
  }
  
  public ChannelInfo getChannelInfo()
  {
    return channelInfo;
  }
  
  /**
   * Sends a filled buffer. A paused stream is resumed first, and any other inactive state returns
   * STREAM_NOT_STARTED without sending. A non-success code that still counts as succeeded is
   * logged as a warning. A failed code is logged as an error and stops the stream. The listener
   * hears about both cases through onUpdateFailed.
   */
  public ErrorCode submitFrame(FrameBuffer frameBufferToRecycle)
  {
    long key = KEY ^ (0x7a2025aacc359507L ^ 0x7a203f93914435afL);
    if (isPaused()) {
      resume();
    } else if (!isActive()) {
      return ErrorCode.TTV_EC_STREAM_NOT_STARTED;
    }
    ErrorCode result = stream.submitVideoFrame(frameBufferToRecycle);
    if (result != ErrorCode.TTV_EC_SUCCESS)
    {
      String errString = ErrorCode.getString(result);
      if (ErrorCode.succeeded(result))
      {
        logWarning(String.format(siteString7(-1002863470 ^ -1002847418, 0x451462e80c071abeL ^ 0x631dab6e37c79f32L ^ key), new Object[] { errString }));
      }
      else
      {
        logError(String.format(siteString8(-1442479669 ^ -1442451580, 0x711e3ae96b200787L ^ 0xe677099a87a2b94L ^ key), new Object[] { errString }));
        stopStream();
      }
      if (listener != null) {
        listener.onUpdateFailed(result);
      }
    }
    return result;
  }
  
  /**
   * Creates a MutableCallSite of the requested type whose first target collects its arguments into
   * an Object[]. It then calls bootstrapString with this lookup, the site itself and the name
   * prepended. A failure while building the handle is wrapped in a RuntimeException naming the
   * site and type.
   */
  private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type)
  {
    MutableCallSite site = new MutableCallSite(type);
    try
    {
      MethodHandle handle = stringBootstrap().asCollector(Object[].class, type.parameterCount());
      Object[] arguments = new Object[3];
      arguments[0] = lookup;
      arguments[1] = site;
      arguments[2] = name;
      site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
    }
    catch (Exception e)
    {
      throw new RuntimeException("flashy/mu" + " : " + name + " : " + type.toString(), e);
    }
    return site;
  }
  
  public StreamInfo getStreamInfo()
  {
    return streamInfo;
  }
  
  /**
   * Asks the Stream to stop, but only when BROADCASTING or PAUSED. On success the state becomes
   * STOPPING. On failure the message is logged, false is returned and the state is left unchanged.
   */
  public boolean stopStream()
  {
    long key = KEY ^ (0xe2e019c9c83758a1L ^ 0xe2e07e4dfcc0c991L);
    if (!isActive()) {
      return 0 != 0;
    }
    ErrorCode errorCode = stream.stop(true);
    if (ErrorCode.failed(errorCode))
    {
      String errString = ErrorCode.getString(errorCode);
      logError(String.format(siteString9(-1617170964 ^ -1617171883, 0xf2fb27bdaa2d6d54L ^ 0xeb58c3992502193dL ^ key), new Object[] { errString }));
      return 0 != 0;
    }
    setState(State.STOPPING);
    
    return ErrorCode.succeeded(errorCode);
  }
  
  /**
   * Runs on the first call through a string call site. It decrypts the string for the call's (int,
   * long) arguments, then retargets the site to a constant handle that ignores both arguments.
   * Every later call through that site returns the same String without decrypting again.
   */
  private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments)
  {
    String value = lookupString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
    MethodHandle handle = MethodHandles.constant(String.class, value);
    site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[] { int.class, long.class }));
    return value;
  }
  
  /**
   * Builds and caches a table from each State ordinal to a fixed label used by tick's switch. Each
   * assignment sits in its own try, so a constant missing from State only leaves its slot at 0,
   * which falls to default. Two threads racing here both build equal tables, and the last write
   * wins.
   */
  static int[] stateOrdinals()
  {
    if (stateOrdinals != null) {
      return stateOrdinals;
    }
    int[] ordinals = new int[State.values().length];
    try
    {
      ordinals[State.AUTHENTICATED.ordinal()] = 4;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      ordinals[State.AUTHENTICATING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      ordinals[State.BROADCASTING.ordinal()] = 11;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      ordinals[State.FINDING_INGEST_SERVER.ordinal()] = 7;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      ordinals[State.INGEST_TESTING.ordinal()] = 14;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      ordinals[State.INITIALIZED.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      ordinals[State.LOGGED_IN.ordinal()] = 6;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      ordinals[State.LOGGING_IN.ordinal()] = 5;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      ordinals[State.PAUSED.ordinal()] = 13;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      ordinals[State.READY_TO_BROADCAST.ordinal()] = 9;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      ordinals[State.RECEIVED_INGEST_SERVERS.ordinal()] = 8;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      ordinals[State.STARTING.ordinal()] = 10;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      ordinals[State.STOPPING.ordinal()] = 12;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      ordinals[State.UNINITIALIZED.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    stateOrdinals = ordinals;return ordinals;
  }
  
  /**
   * Stops any active stream without waiting (stop(false)) and replaces the stream key and auth
   * token. The remaining steps run only if a stream had been started: clear started, tell the
   * listener onStopped unless release is running, and move to INITIALIZED. Returns false while an
   * ingest test runs or when nothing had started, although in the second case the credentials are
   * still cleared.
   */
  public boolean resetState()
  {
    if (isStopped()) {
      return false;
    }
    if (isActive()) {
      stream.stop(0 != 0);
    }
    streamKey = "";
    authToken = new AuthToken();
    if (!started) {
      return 0 != 0;
    }
    started = (0 != 0);
    // Listener exceptions are logged, not thrown, so a faulty listener cannot leave started set
    // and the state unchanged.
    if ((!stopping) && (listener != null)) {
      try
      {
        listener.onStopped();
      }
      catch (Exception ex)
      {
        logError(ex.toString());
      }
    }
    setState(State.INITIALIZED);
    
    return 1 != 0;
  }
  
  public void setIngestServer(IngestServer ingestServer)
  {
    this.ingestServer = ingestServer;
  }
  
  /**
   * Blocking shutdown. It stops any bandwidth test, then sleeps 200 ms and ticks until tick clears
   * the session. After that it calls release. With no session it releases at once; in
   * UNINITIALIZED it does nothing.
   */
  public void pump()
  {
    if (state == State.UNINITIALIZED) {
      return;
    }
    if (session != null) {
      session.stop();
    }
    for (;;) {
      if (session == null)
      {
        release();
        break;
      }
      try
      {
        Thread.sleep(200L);
      }
      catch (Exception ex)
      {
        logError(ex.toString());
      }
      tick();
    }
  }
  
  public boolean isPaused()
  {
    if (state == State.PAUSED) {
      return true;
    }
    return 0 != 0;
  }
  
  /**
   * Registers the stream callbacks, then initializes the core with the client id and a system
   * property. After that it sets the core's trace level to errors only. Any failure detaches the
   * callbacks where this code set them, shuts the core down when initialization had already
   * passed, and stores the code in lastError. Calling it a second time returns false.
   */
  public boolean initialize()
  {
    long key = KEY ^ (0x645f798adfc87439L ^ 0x645f56f68f20b025L);
    if (initialized) {
      return false;
    }
    // Callbacks are attached before core.initialize, and every failure path below undoes this so
    // no callback stays attached to an uninitialized controller.
    stream.setStreamCallbacks(streamCallbacks);
    ErrorCode err = core.initialize(clientId, System.getProperty(siteString10(-636522169 ^ -636529830, 0x91063ee132f25a21L ^ 0x8cd67f890a705ed8L ^ key)));
    if (!handleResult(err))
    {
      stream.setStreamCallbacks(null);
      lastError = err;
      return 0 != 0;
    }
    err = core.setTraceLevel(MessageLevel.TTV_ML_ERROR);
    if (!handleResult(err))
    {
      stream.setStreamCallbacks(null);
      core.shutdown();
      lastError = err;
      return 0 != 0;
    }
    if (ErrorCode.succeeded(err))
    {
      initialized = true;
      setState(State.INITIALIZED);
      return true;
    }
    lastError = err;
    core.shutdown();
    return 0 != 0;
  }
  
  /**
   * RGBA, four bytes per pixel, which is why allocateBuffers multiplies width by height by 4.
   */
  protected PixelFormat getPixelFormat()
  {
    return PixelFormat.TTV_PF_RGBA;
  }
  
  /**
   * Pauses video on an active stream. When the library call fails, the stream is stopped and the
   * error logged, and false is returned. When it succeeds, the state becomes PAUSED.
   */
  public boolean pause()
  {
    long key = KEY ^ (0xa984911ab2091981L ^ 0xa9849c16ab13b9abL);
    if (!isActive()) {
      return 1 == 0;
    }
    ErrorCode result = stream.pauseVideo();
    if (ErrorCode.failed(result))
    {
      stopStream();
      String errString = ErrorCode.getString(result);
      logError(String.format(siteString11(-1841024592 ^ -1841008861, 0xc45f9fb18cb10fd0L ^ 0x9e0145a9cd611386L ^ key), new Object[] { errString }));
    }
    else
    {
      setState(State.PAUSED);
    }
    return ErrorCode.succeeded(result);
  }
  
  /**
   * Only changes the state back to BROADCASTING; no library call is made. submitFrame calls this
   * on the first frame after a pause.
   */
  public boolean resume()
  {
    if (!isPaused()) {
      return 0 != 0;
    }
    setState(State.BROADCASTING);
    return true;
  }
  
  /**
   * True only in INGEST_TESTING. Methods that must not run during a bandwidth test check this.
   */
  public boolean isStopped()
  {
    if (state == State.INGEST_TESTING) {
      return 1 != 0;
    }
    return 0 != 0;
  }
  
  /**
   * Starts UNINITIALIZED, with empty buffer lists, an empty ingest list and blank info objects.
   * Both callback objects are built around this instance. The Core is shared through
   * Core.getInstance when one exists; otherwise a new Core is made on the standard API. The Stream
   * always gets a new desktop API.
   */
  public StreamController()
  {
    frameBuffers = Lists.newArrayList();
    bufferPool = Lists.newArrayList();
    initialized = (0 != 0);
    started = (0 != 0);
    stopping = (0 != 0);
    state = State.UNINITIALIZED;
    streamKey = null;
    videoParams = null;
    audioParams = null;
    ingestList = new IngestList(new IngestServer[0]);
    ingestServer = null;
    authToken = new AuthToken();
    channelInfo = new ChannelInfo();
    userInfo = new UserInfo();
    streamInfo = new StreamInfo();
    archivingState = new ArchivingState();
    lastInfoPollTime = 0L;
    session = null;
    streamCallbacks = new StreamCallbacks2(this);
    
    statCallbacks = new StatCallbacks2(this);
    core = Core.getInstance();
    if (Core.getInstance() == null) {
      core = new Core(new StandardCoreAPI());
    }
    stream = new Stream(new DesktopStreamAPI());
  }
  
  /**
   * True only in READY_TO_BROADCAST. startStream and openSession require this.
   */
  public boolean isStreaming()
  {
    if (state == State.READY_TO_BROADCAST) {
      return 1 != 0;
    }
    return 0 != 0;
  }
  
  /**
   * Starts a broadcast from READY_TO_BROADCAST. It keeps a clone of the caller's video settings,
   * turns mic and playback capture on or off together, and allocates the three frame buffers. Then
   * it starts the Stream on the chosen ingest server. On any failure the buffers are freed (only
   * after start fails) and both parameter fields reset to null. On success the state becomes
   * STARTING.
   */
  public boolean startStream(VideoParams videoParams)
  {
    long key = KEY ^ (0xbc1fcb763c6b8fa7L ^ 0xbc1fe4d35cf1fd4dL);
    if ((videoParams == null) || (!isStreaming())) {
      return 0 != 0;
    }
    this.videoParams = videoParams.clone();
    
    audioParams = new AudioParams();
    audioParams.audioEnabled = ((autoRestart) && (isSimulated()));
    
    audioParams.enableMicCapture = audioParams.audioEnabled;
    audioParams.enablePlaybackCapture = audioParams.audioEnabled;
    audioParams.enablePassthroughAudio = (0 != 0);
    
    if (!allocateBuffers())
    {
      this.videoParams = null;
      audioParams = null;
      return 0 != 0;
    }
    // The caller's own VideoParams object is passed here, not the clone kept in this.videoParams.
    // ingestServer may still be null if setIngestServer was never called.
    ErrorCode result = stream.start(videoParams, audioParams, ingestServer, StartFlags.None, 0 == 0);
    if (ErrorCode.failed(result))
    {
      freeFrameBuffers();
      String errString = ErrorCode.getString(result);
      logError(String.format(siteString12(-1186527033 ^ -1186501459, 0xe0be3633c9aa5cf0L ^ 0xc3c40f6a2c4da897L ^ key), new Object[] { errString }));
      this.videoParams = null;
      audioParams = null;
      return 0 != 0;
    }
    setState(State.STARTING);
    
    return true;
  }
  
  public void setPlaybackVolume(float volume)
  {
    stream.setVolume(AudioDeviceType.TTV_PLAYBACK_DEVICE, volume);
  }
  
  /**
   * Reads the current frame into the given buffer. Any Throwable becomes a crash report with the
   * recent log lines, the buffer and the sizes of both buffer lists, and is thrown as
   * ReportedException.
   */
  public void captureFrame(FrameBuffer frameBufferToRecycle)
  {
    long key = KEY ^ (0x422a8083d34454dcL ^ 0x422a81eccce65d16L);
    try
    {
      stream.captureFrameBuffer_ReadPixels(frameBufferToRecycle);
    }
    catch (Throwable t)
    {
      ErrorReport crashReport = ErrorReport.wrap(t, siteString13(-1748884649 ^ -1748878793, 0xddeaf9531a1a2448L ^ 0xa3a9822a0676560cL ^ key));
      CrashCategory category = crashReport.addFrame(siteString14(-1105476706 ^ -1105467549, 0x15db50b277eec9d5L ^ 0xeda078ad21b8607L ^ key));
      category.addCrashSection(siteString15(-703488670 ^ -703475121, 0x17ef1eadb751f653L ^ 0x64443c9f2b40524aL ^ key), Arrays.toString(logSink.snapshot()));
      category.addCrashSection(siteString16(-779963893 ^ -779953134, 0xadfe055314bcfcd9L ^ 0xb1a44b9ce7a979ffL ^ key), frameBufferToRecycle);
      category.addCrashSection(siteString17(-634682231 ^ -634667255, 0xe08f47cae16d8f78L ^ 0xa2b89245b7f35fd4L ^ key), Integer.valueOf(bufferPool.size()));
      category.addCrashSection(siteString18(-1693097296 ^ -1693101511, 0xe956fc8d542c7ae8L ^ 0x85a1bbf612e92148L ^ key), Integer.valueOf(frameBuffers.size()));
      throw new ReportedException(crashReport);
    }
  }
  
  /**
   * Stores the credentials for the next tick. It is refused while an ingest test runs. The
   * previous stream and credentials are reset first, so a rejected call still leaves both cleared.
   * The state moves to AUTHENTICATED only if the core is initialized; tick then sends the actual
   * login request.
   */
  public boolean login(String streamKey, AuthToken authToken)
  {
    long key = KEY ^ (0x1686b92c5f2ddb0dL ^ 0x168688810aaf32cdL);
    if (isStopped()) {
      return 0 != 0;
    }
    resetState();
    if ((streamKey == null) || (streamKey.isEmpty()))
    {
      logError(siteString20(1927955387 ^ 1927951981, 0xd2518e578d34b836L ^ 0xffc860f4359cc6c9L ^ key));
      return 0 != 0;
    }
    if ((authToken == null) || (authToken.data == null) || (authToken.data.isEmpty()))
    {
      logError(siteString19(-437522397 ^ -437523963, 0xe9e19c3ed86fccafL ^ 0x9fc85a427ebe5dbfL ^ key));
      return 0 != 0;
    }
    this.streamKey = streamKey;
    this.authToken = authToken;
    if (isInitialized()) {
      setState(State.AUTHENTICATED);
    }
    return true;
  }
  
  /**
   * Adds the prefixed message to the ring buffer and logs it at warn level through log4j with the
   * shared marker. The message is passed as a format argument, not as the pattern.
   */
  protected void logWarning(String message)
  {
    long key = KEY ^ (0x75b4ea0fbd4e4f76L ^ 0x75b4f5d19d67c603L);
    String logLine = siteString21(422370014 ^ 422374843, 0xb297aa04a7847f37L ^ 0xc5daed6beb9323caL ^ key) + message;
    logSink.add(logLine);
    logger.warn(AuthManager.logMarker, siteString22(-125527852 ^ -125528090, 0x30faf72932bc59eaL ^ 0x324c11e66a11bd45L ^ key), new Object[] { message });
  }
  
  /**
   * Allocates three buffers of width × height × 4 bytes each. At 1280×720 that is 3,686,400 bytes
   * per buffer. Each valid buffer is added to both lists straight away. If one comes back invalid,
   * allocation stops and false is returned, with earlier buffers still in both lists.
   */
  protected boolean allocateBuffers()
  {
    long key = KEY ^ (0x46fd0d8ae5cc8849L ^ 0x46fd5efea10e079dL);
    for (int i = 0; i < 3; i++)
    {
      FrameBuffer frame = stream.allocateFrameBuffer(videoParams.outputWidth * videoParams.outputHeight * 4);
      if (!frame.getIsValid())
      {
        logError(String.format(siteString23(-359934622 ^ -359945710, 0xfd06b2891d2f4f76L ^ 0xa2dcd0645c5a5d23L ^ key), new Object[0]));
        return false;
      }
      frameBuffers.add(frame);
      bufferPool.add(frame);
    }
    return true;
  }
  
  /**
   * Logs a failed code's text and returns false. Any other code returns true with nothing logged.
   */
  protected boolean handleResult(ErrorCode err)
  {
    if (ErrorCode.failed(err))
    {
      logError(ErrorCode.getString(err));
      return 0 != 0;
    }
    return true;
  }
  
  public void setClientId(String clientId)
  {
    this.clientId = clientId;
  }
  
  /**
   * Decodes one-, two- and three-byte modified UTF-8 sequences into chars. The output can never
   * have more chars than there are input bytes, so a char array of the input length is enough.
   * Example: bytes C3 A9 give ((0xC3 & 0x1F) << 6) | (0xA9 & 0x3F) = 0xE9. A lead byte below 192
   * is copied as is. A three-byte lead with fewer than two bytes after it is skipped.
   */
  private static String decodeModifiedUtf8(byte[] bytes)
  {
    int count = 0;
    int length;
    char[] chars = new char[length = bytes.length];
    int i = 0;
    while (i < length)
    {
      int lead;
      if ((lead = 0xFF & bytes[i]) < 192)
      {
        chars[count++] = (char)lead;
      }
      else if (lead < 224)
      {
        char high = (char)((char)(lead & 0x1F) << 6);
        i++;
        chars[count++] = (char)(high | (char)(bytes[i] & 0x3F));
      }
      else if (i < length - 2)
      {
        char high = (char)((char)(lead & 0x0F) << 12);
        i++;
        char middle = (char)(high | (char)(bytes[i] & 0x3F) << 6);
        i++;
        chars[count++] = (char)(middle | (char)(bytes[i] & 0x3F));
      }
      i++;
    }
    return new String(chars, 0, count);
  }
  
  /**
   * Does nothing if the state is unchanged, so the listener never sees a repeated state. The field
   * is written before the listener runs, and any listener exception is logged and swallowed.
   */
  protected void setState(State newState)
  {
    if (newState != state)
    {
      state = newState;
      if (listener != null) {
        try
        {
          listener.onStateChanged(newState);
        }
        catch (Exception ex)
        {
          logError(ex.toString());
        }
      }
    }
  }
  
  public void setListener(BroadcastListener listener)
  {
    this.listener = listener;
  }
  
  /**
   * Requests an ad break on an active stream and returns whether the library reported success.
   * Failures are logged only.
   */
  public boolean runAd()
  {
    if (!isActive()) {
      return 0 != 0;
    }
    ErrorCode result = stream.runCommercial(authToken);
    handleResult(result);
    return ErrorCode.succeeded(result);
  }
  
  /**
   * Sends a title and game name once a stream has started. An empty or null channel name falls
   * back to the stream key. A null game or title becomes an empty string.
   */
  public boolean updateStreamInfo(String channelName, String gameName, String streamTitle)
  {
    if (!started) {
      return 0 != 0;
    }
    if ((channelName == null) || (channelName.equals(""))) {
      channelName = streamKey;
    }
    if (gameName == null) {
      gameName = "";
    }
    if (streamTitle == null) {
      streamTitle = "";
    }
    StreamInfoForSetting streamInfo = new StreamInfoForSetting();
    streamInfo.streamTitle = streamTitle;
    streamInfo.gameName = gameName;
    ErrorCode result = stream.setStreamInfo(authToken, channelName, streamInfo);
    handleResult(result);
    return ErrorCode.succeeded(result);
  }
  
  /**
   * Requests stream info at most once every 30 seconds. The elapsed time is truncated to whole
   * seconds, so a gap of 29.9 s does not qualify and a gap of 45,000,000,000 ns (45 s) does. The
   * time is recorded before the request, so a failure also waits 30 s before the next attempt.
   */
  protected void pollStreamInfo()
  {
    long key = KEY ^ (0xd00faf6490d3c9a5L ^ 0xd00fa8ab2dee2441L);
    long now = System.nanoTime();
    long delta = now - lastInfoPollTime;
    long seconds = delta / 1000000000L;
    if (seconds >= 30L)
    {
      lastInfoPollTime = now;
      ErrorCode result = stream.getStreamInfo(authToken, streamKey);
      if (ErrorCode.failed(result))
      {
        String errString = ErrorCode.getString(result);
        logError(String.format(siteString24(1753466687 ^ 1753449500, 0x6a95e92ad6f446d6L ^ 0x1988f7374a9c0af3L ^ key), new Object[] { errString }));
      }
    }
  }
  
  public BandwidthTest getSession()
  {
    return session;
  }
  
  public boolean isInitialized()
  {
    return initialized;
  }
  
  /**
   * Returns the span id from the library, or -1 after logging on failure. endSpan refuses -1 as a
   * parent id.
   */
  public long startSpan(String inName, long inSpanId, String inInstanceName, String inInstanceValue)
  {
    long key = KEY ^ (0x1dac46ae13634263L ^ 0x1dac0ad0528e9865L);
    long result = stream.sendStartSpanMetaData(authToken, inName, inSpanId, inInstanceName, inInstanceValue);
    if (result == -1L)
    {
      logError(String.format(siteString25(-1330154429 ^ -1330179903, 0xcc1f0fd8ffd96aeL ^ 0x3c22964eb3464ad9L ^ key), new Object[0]));
      return result;
    }
    return result;
  }
  
  public void setRecordingVolume(float volume)
  {
    stream.setVolume(AudioDeviceType.TTV_RECORDER_DEVICE, volume);
  }
  
  /**
   * Records the message as the last error, adds it with a prefix to the ring buffer, and logs it
   * at error level through log4j.
   */
  protected void logError(String message)
  {
    long key = KEY ^ (0x7b533ed27fd1044dL ^ 0x7b536b77c72e10fcL);
    lastErrorMessage = message;
    logSink.add(siteString26(-1957565010 ^ -1957566377, 0xa6b24487cf63a032L ^ 0xd0fa81ae47905396L ^ key) + message);
    logger.error(AuthManager.logMarker, siteString27(-1623708854 ^ -1623716682, 0x662effb648f72e75L ^ 0x2f7c0f0fde0affd9L ^ key), new Object[] { message });
  }
  
  /**
   * Sends one action-metadata event and returns false, after logging, when the library call fails.
   */
  public boolean sendAction(String inName, long inSpanId, String inInstanceName, String inInstanceValue)
  {
    long key = KEY ^ (0x16663b665849390dL ^ 0x166601c2c9b4cc01L);
    ErrorCode errorCode = stream.sendActionMetaData(authToken, inName, inSpanId, inInstanceName, inInstanceValue);
    if (ErrorCode.failed(errorCode))
    {
      String errString = ErrorCode.getString(errorCode);
      logError(String.format(siteString28(-472165707 ^ -472158031, 0xdd5eea5a0f69fc51L ^ 0x80e9e98029ed49b3L ^ key), new Object[] { errString }));
      return 0 != 0;
    }
    return 1 != 0;
  }
  
  /**
   * Picks the table slot by XORing the index with the low 15 bits of the key and a fixed constant.
   * On a miss it decrypts that slot with DES-CBC, a zero IV and PKCS5 padding, using the eight key
   * bytes from most to least significant, and caches the result. Example of the byte order: a key
   * of 0x0102030405060708 gives the bytes 01 02 … 08. Any error, checked or not, is thrown
   * unchanged through rethrow.
   */
  private static String lookupString(int index, long key)
  {
    try
    {
      int slot = index ^ (int)(key & 0x7FFF) ^ 22676;
      if (decryptedStrings[slot] == null)
      {
        Object[] cached;
        try
        {
          // Cipher objects carry state between init and doFinal, so each thread id gets its own
          // set instead of sharing one.
          Long threadId = Thread.currentThread().getId();
          cached = (Object[])cipherCache.get(threadId);
          if (cached == null)
          {
            cached = new Object[3];
            cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cached[1] = SecretKeyFactory.getInstance("DES");
            cached[2] = new IvParameterSpec(new byte[8]);
            cipherCache.put(threadId, cached);
          }
        }
        catch (Exception e)
        {
          throw new RuntimeException("flashy/mu", e);
        }
        byte[] keyBytes = new byte[8];
        keyBytes[0] = ((byte)(int)(key >>> 56));
        for (int i = 1; i < 8; i++) {
          keyBytes[i] = ((byte)(int)(key << i * 8 >>> 56));
        }
        DESKeySpec spec = new DESKeySpec(keyBytes);
        SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(spec);
        ((Cipher)cached[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cached[2]);
        byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");
        decryptedStrings[slot] = decodeModifiedUtf8(((Cipher)cached[0]).doFinal(encrypted));
      }
      return decryptedStrings[slot];
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }
  
  /**
   * BROADCASTING and PAUSED count as active. Pause, stop, ads and frame submission need one of
   * them.
   */
  public boolean isActive()
  {
    if (state == State.BROADCASTING) {
      return 1 != 0;
    }
    if (state == State.PAUSED) {
      return 1 != 0;
    }
    return 0 != 0;
  }
  
  /**
   * Throws any Throwable, checked ones included, without wrapping. The unchecked cast to T lets
   * the compiler accept it. The declared RuntimeException return only allows callers to write
   * "throw rethrow(t)".
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
    throws T
  {
    throw (T)thrown;
  }
  
  /**
   * Returns a decrypted string through call-site cell 0. On first use, cell 0 is linked by running
   * the bootstrap for the (int, long) to String type. A LinkageError during linking is stored in
   * the cell and thrown again on every later call. siteString1 to siteString28 repeat this on
   * their own cells.
   */
  private static String siteString0(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(0);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(0, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(0, null, error);
      }
    }
    try
    {
      // invokeExact needs the arguments to match (int, long) and the result to be cast to String
      // exactly, or it throws WrongMethodTypeException.
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Looks up the static call-site bootstrap once and keeps the handle or the lookup failure in
   * cell 1. A reflective failure is first turned into the matching LinkageError by failure().
   */
  private static MethodHandle callSiteBootstrap()
  {
    CallSiteCache linked = CallSiteCache.cells.get(1);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(StreamController.class, "", callSiteBootstrapType()), null);
      }
      catch (ReflectiveOperationException error)
      {
        linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(1, null, error);
      }
    }
    return (MethodHandle)linked.get();
  }
  
  /**
   * (Lookup, String, MethodType) returning CallSite, the shape of bootstrapCallSite.
   */
  private static MethodType callSiteBootstrapType()
  {
    Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(CallSite.class, parameters);
  }
  
  /**
   * Type of every string call site: an int index and a long key in, a String out.
   */
  private static MethodType stringSiteType()
  {
    Class<?>[] parameters = { int.class, long.class };
    return MethodType.methodType(String.class, parameters);
  }
  
  /**
   * Uses cell 2; cell 1 holds the bootstrap handle.
   */
  private static String siteString1(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(2);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(2, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(2, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 3, linked on first use in the same way.
   */
  private static String siteString2(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(3);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(3, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(3, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 4.
   */
  private static String siteString3(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(4);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(4, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(4, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 5.
   */
  private static String siteString4(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(5);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(5, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(5, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 6.
   */
  private static String siteString5(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(6);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(6, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(6, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 7.
   */
  private static String siteString6(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(7);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(7, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(7, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 8.
   */
  private static String siteString7(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(8);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(8, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(8, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 9; cell 10 holds the string bootstrap handle.
   */
  private static String siteString8(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(9);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(9, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(9, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Looks up the static string bootstrap once and keeps it in cell 10, the same way
   * callSiteBootstrap uses cell 1.
   */
  private static MethodHandle stringBootstrap()
  {
    CallSiteCache linked = CallSiteCache.cells.get(10);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(10, MethodHandles.lookup().findStatic(StreamController.class, "", stringBootstrapType()), null);
      }
      catch (ReflectiveOperationException error)
      {
        linked = CallSiteCache.keep(10, null, CallSiteCache.failure(error));
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(10, null, error);
      }
    }
    return (MethodHandle)linked.get();
  }
  
  /**
   * (Lookup, MutableCallSite, String, Object[]) returning Object, the shape of bootstrapString.
   * The trailing Object[] is what asCollector fills.
   */
  private static MethodType stringBootstrapType()
  {
    Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
    return MethodType.methodType(Object.class, parameters);
  }
  
  /**
   * Uses cell 11; cells 11 to 30 back siteString9 to siteString28 in order.
   */
  private static String siteString9(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(11);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(11, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(11, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 12.
   */
  private static String siteString10(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(12);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(12, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(12, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 13.
   */
  private static String siteString11(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(13);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(13, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(13, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 14.
   */
  private static String siteString12(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(14);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(14, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(14, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 15.
   */
  private static String siteString13(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(15);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(15, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(15, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 16.
   */
  private static String siteString14(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(16);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(16, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(16, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 17.
   */
  private static String siteString15(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(17);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(17, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(17, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 18.
   */
  private static String siteString16(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(18);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(18, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(18, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 19.
   */
  private static String siteString17(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(19);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(19, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(19, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 20.
   */
  private static String siteString18(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(20);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(20, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(20, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 21.
   */
  private static String siteString19(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(21);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(21, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(21, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 22.
   */
  private static String siteString20(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(22);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(22, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(22, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 23.
   */
  private static String siteString21(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(23);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(23, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(23, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 24.
   */
  private static String siteString22(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(24);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(24, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(24, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 25.
   */
  private static String siteString23(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(25);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(25, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(25, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 26.
   */
  private static String siteString24(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(26);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(26, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(26, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 27.
   */
  private static String siteString25(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(27);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(27, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(27, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 28.
   */
  private static String siteString26(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(28);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(28, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(28, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 29.
   */
  private static String siteString27(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(29);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(29, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(29, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * Uses cell 30, the last of the 31 cells.
   */
  private static String siteString28(int index, long key)
  {
    CallSiteCache linked = CallSiteCache.cells.get(30);
    if (linked == null) {
      try
      {
        linked = CallSiteCache.keep(30, CallSiteCache.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteCache.keep(30, null, error);
      }
    }
    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteCache.pass(thrown);
    }
  }
  
  /**
   * A write-once cell that holds either a linked value or the LinkageError from linking it. get()
   * returns the value or throws the stored error, so a failed link fails the same way on every
   * call.
   */
  private static final class CallSiteCache
  {
    /**
     * 31 cells: 29 for the string sites and two (1 and 10) for the bootstrap handles.
     */
    static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(31);
    final Object value;
    final LinkageError error;
    
    CallSiteCache(Object paramObject, LinkageError paramLinkageError)
    {
      value = paramObject;
      error = paramLinkageError;
    }
    
    /**
     * compareAndSet from null means the first thread to link a cell wins. Any thread that loses
     * the race returns the stored winner instead of its own result, so all callers share one call
     * site.
     */
    static CallSiteCache keep(int paramInt, Object paramObject, LinkageError paramLinkageError)
    {
      cells.compareAndSet(paramInt, null, new CallSiteCache(paramObject, paramLinkageError));
      return cells.get(paramInt);
    }
    
    Object get()
    {
      if (error != null) {
        throw error;
      }
      return value;
    }
    
    /**
     * Calls a bootstrap with (lookup, name, type). The result must be a CallSite whose target type
     * equals the requested type, here paramVarArgs[2]. Errors pass through unchanged; any other
     * Throwable is wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle paramMethodHandle, Object... paramVarArgs)
    {
      try
      {
        Object localObject = paramMethodHandle.invokeWithArguments(paramVarArgs);
        if (!(localObject instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite)localObject).getTarget().type().equals(paramVarArgs[2])) {
          throw new WrongMethodTypeException();
        }
        return localObject;
      }
      catch (Error localError)
      {
        throw localError;
      }
      catch (Throwable localThrowable)
      {
        throw new BootstrapMethodError(localThrowable);
      }
    }
    
    /**
     * Calls a handle whose first parameter is a Lookup and that takes at least two parameters. The
     * result is cast through an identity handle on the class given in paramVarArgs[2], so a value
     * of the wrong type fails right away.
     */
    static Object constant(MethodHandle paramMethodHandle, Object... paramVarArgs)
    {
      try
      {
        if ((paramMethodHandle.type().parameterCount() < 2) || (paramMethodHandle.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>)paramVarArgs[2]).invoke(paramMethodHandle.invokeWithArguments(paramVarArgs));
      }
      catch (Error localError)
      {
        throw localError;
      }
      catch (Throwable localThrowable)
      {
        throw new BootstrapMethodError(localThrowable);
      }
    }
    
    /**
     * Turns a reflective lookup failure into the LinkageError a normal link would raise. An
     * existing LinkageError cause is returned directly. Otherwise IllegalAccess, NoSuchMethod and
     * NoSuchField map to their Error counterparts, and anything else becomes
     * IncompatibleClassChangeError with the cause attached.
     */
    static java.lang.LinkageError failure(ReflectiveOperationException paramReflectiveOperationException)
    {
      if ((paramReflectiveOperationException.getCause() instanceof java.lang.LinkageError)) {
        return (java.lang.LinkageError)paramReflectiveOperationException.getCause();
      }
      Object localObject = new IncompatibleClassChangeError(paramReflectiveOperationException.getMessage());
      if ((paramReflectiveOperationException instanceof IllegalAccessException)) {
        localObject = new IllegalAccessError(paramReflectiveOperationException.getMessage());
      }
      if ((paramReflectiveOperationException instanceof NoSuchMethodException)) {
        localObject = new NoSuchMethodError(paramReflectiveOperationException.getMessage());
      }
      if ((paramReflectiveOperationException instanceof NoSuchFieldException)) {
        localObject = new NoSuchFieldError(paramReflectiveOperationException.getMessage());
      }
      ((java.lang.LinkageError)localObject).initCause(paramReflectiveOperationException.getCause() == null ? paramReflectiveOperationException : paramReflectiveOperationException.getCause());
      return (java.lang.LinkageError)localObject;
    }
    
    /**
     * Same unchecked rethrow as the outer rethrow, for use inside the nested class.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable paramThrowable)
      throws T
    {
      throw (T)paramThrowable;
    }
  }
  
  /**
   * Runs after the field initializers above it, so KEY and cipherCache exist by now. It decrypts
   * each chunk of two data runs with a DES key derived from KEY and stores the results, interned,
   * as the 29-entry table that lookupString reads. It then creates the logger and the 50-line ring
   * buffer. Any failure is thrown unchanged and fails class initialization.
   */
  static
  {
    try
    {
      long key = KEY ^ (0xc2dadb0944aed19dL ^ 0xc2dacf1f82ee74fdL);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)(int)(key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte)(int)(key << i * 8 >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // Two runs of encrypted chunks; after the first chunk of a run, each chunk length is read from the char at its offset.
      String[] table = new String[29];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      int chunkLength = 48;
      int offset = -1;
      boolean secondRun = false;
      while (true)
      {
        // offset starts at -1, so the first chunk begins at 0. After a chunk of length L that
        // starts at position p, offset points at p + L. The char there is the next length, and the
        // increment at the top of the loop skips it. Example: a first chunk at 0..47 puts offset
        // at 48; the char at 48 gives the next length, and that chunk starts at 49.
        offset++;
        String chunk = data.substring(offset, offset + chunkLength);
        table[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
        if ((offset += chunkLength) < dataLength)
        {
          chunkLength = data.charAt(offset);
          continue;
        }
        // When one run ends, the first pass switches to the second data run and resets the length
        // to 48 and the offset to -1. The second pass ends the loop.
        if (secondRun) {
          break;
        }
        data = "";
        dataLength = "".length();
        chunkLength = 48;
        offset = -1;
        secondRun = true;
      }
      // The table is kept under the ciphertext name, and lookupString decrypts its entries again
      // by slot into decryptedStrings.
      encryptedStrings = table;
      decryptedStrings = new String[29];
      logger = LogManager.getLogger();
      logSink = new RingBuffer(String.class, 50);
    }
    catch (Throwable t)
    {
      // Failures pass out of the static block unchanged through rethrow.
      throw rethrow(t);
    }
  }
}
