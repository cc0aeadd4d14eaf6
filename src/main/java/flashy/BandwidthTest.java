/*
 * Runs a timed bandwidth test against each server of an ingest list in turn and records a bitrate
 * on each server. prepare() swaps this object's stat and stream callbacks onto the Stream, builds
 * video and audio parameters and three random frame buffers, and moves to PREPARING. The caller
 * then calls run() repeatedly: each call, chosen by the current state, starts a stream on the next
 * server, submits one frame, or stops the current stream. StatCallbacks write RTMP state and byte
 * totals into fields that submitFrame turns into bitrateKbps, while StreamCallbacks change state
 * when starts and stops finish. Once the test ends, release() frees the buffers and puts the saved
 * callbacks back.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import tv.twitch.ErrorCode;
import tv.twitch.broadcast.AudioParams;
import tv.twitch.broadcast.EncodingCpuUsage;
import tv.twitch.broadcast.FrameBuffer;
import tv.twitch.broadcast.IStatCallbacks;
import tv.twitch.broadcast.IStreamCallbacks;
import tv.twitch.broadcast.IngestList;
import tv.twitch.broadcast.IngestServer;
import tv.twitch.broadcast.PixelFormat;
import tv.twitch.broadcast.RTMPState;
import tv.twitch.broadcast.StartFlags;
import tv.twitch.broadcast.Stream;
import tv.twitch.broadcast.VideoParams;

public class BandwidthTest {

    /**
     * Built when the class loads; its only use is as the source of the DES key that decrypts
     * logPrefix below.
     */
    private static final long stringKey = KeyDeriver.combine(0xe708e1c02b36108bL ^ 0x9242a49468af9fd0L,
            0x8aed56dc7ac55e5eL ^ 0x6e7d1754b625600eL, MethodHandles.lookup().lookupClass())
            .findNext(0x4a07e56c575a19fdL ^ 0x4a07d954adb76046L);
    /**
     * Assigned once in the static block; printed in front of the error when stream.stop fails in
     * stopStream.
     */
    private static final String logPrefix;
    /**
     * Lazily filled cache owned by getStateOrdinals; null until the first switch runs.
     */
    private static int[] stateOrdinals;
    protected long timeoutMs = 2000;
    /**
     * Sending window per server. submitFrame moves to FAILED once the elapsed time reaches it, and
     * updateProgress divides by it, so 4000 ms elapsed gives a serverFraction of 0.5.
     */
    protected long durationMs = 8000;

    protected TestState state = TestState.IDLE;
    protected Stream stream = null;
    protected IngestList ingestList = null;
    protected VideoParams videoParams = null;
    protected AudioParams audioParams = null;
    protected List frameBuffers = null;
    /**
     * Index into ingestList.getServers(). It is -1 until prepare sets it to 0, and run advances it
     * each time it leaves FAILED with no current server.
     */
    protected int serverIndex;
    /**
     * Rotates 0, 1, 2, 0 … over frameBuffers in submitFrame.
     */
    protected int frameIndex;
    protected boolean sending;
    /**
     * Set true when a server attempt begins and cleared when start, submitFrame or startCallback
     * fails. While it is false, run zeroes the server's bitrate before stopping.
     */
    protected boolean errored = false;
    /**
     * Cancellation request set by stop(). It makes submitFrame move to FAILED, and stopCallback
     * then moves on to STOPPED.
     */
    protected boolean failed;
    protected float progress;
    protected float serverFraction;
    protected StateListener listener = null;
    protected long startTimeMs;
    /**
     * Cumulative bytes sent, written by StatCallbacks. start resets it to 0 for each server.
     */
    protected long totalBytes = 0;
    /**
     * Byte total at the last bitrate update, so the bitrate is only recomputed when more data has
     * gone out.
     */
    protected long lastBytes = 0;
    /**
     * Written by StatCallbacks; submitFrame only computes a bitrate once this reaches SendVideo.
     */
    protected RTMPState rtmpState = RTMPState.Invalid;
    protected IngestServer currentServer = null;
    /**
     * Set by a successful startCallback and cleared by stopCallback. stopStream only calls
     * stream.stop while it is true.
     */
    protected boolean connected;
    /**
     * Set by start while the start result is pending and cleared by startCallback. While it is
     * true, run and submitFrame do nothing and stopStream only sets sending.
     */
    protected boolean stopping;
    /**
     * Set when stopStream calls stream.stop and cleared by stopCallback. While it is true, run and
     * submitFrame return at once.
     */
    protected boolean stopped;
    /**
     * The callbacks that were on the Stream before prepare; release restores them.
     */
    protected IStreamCallbacks savedStreamCallbacks = null;
    protected IStatCallbacks savedStatCallbacks = null;
    /**
     * Both callback objects receive this instance so they can write its fields and call setState
     * directly.
     */
    protected IStreamCallbacks streamCallbacks = new StreamCallbacks(this);
    protected IStatCallbacks statCallbacks = new StatCallbacks(this);

    static {
        try {
            long key = stringKey ^ (0x62cd52775b2663e5L ^ 0x62cd55639e399323L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Splits the 64-bit key into 8 bytes, most significant first: shifting left by i*8 and
            // then unsigned right by 56 isolates byte i, so 0x0102030405060708 gives 01 02 … 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // DES in CBC mode with PKCS5 padding and an all-zero 8-byte IV.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // ISO-8859-1 maps each char of the literal to exactly one byte, so the ciphertext
            // bytes pass through unchanged.
            logPrefix = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            // Throws the original throwable unchanged, so class initialization fails with it.
            throw rethrow(thrown);
        }
    }

    /**
     * Only stores the stream and server list; the state stays IDLE and nothing happens until
     * prepare.
     */
    public BandwidthTest(Stream stream, IngestList ingestList) {
        failed = false;
        sending = false;
        serverIndex = -1;
        frameIndex = 0;
        progress = 0.0f;
        serverFraction = 0.0f;
        connected = false;
        stopping = false;
        stopped = false;

        this.stream = stream;
        this.ingestList = ingestList;
    }

    protected long getElapsedMillis() {
        return System.currentTimeMillis() - startTimeMs;
    }

    /**
     * Overall progress is (serverIndex + serverFraction) / serverCount. With 4 servers,
     * serverIndex 1 and 4000 of 8000 ms elapsed, that is (1 + 0.5) / 4 = 0.375. FAILED counts the
     * current server as finished, and terminal states force 1.0.
     */
    protected void updateProgress() {
        float elapsedMs = getElapsedMillis();
        // The switch goes through getStateOrdinals, so the case labels are the numbers in that
        // table, not enum ordinals. Only SENDING (4) and STOPPED (7) reach the default branch.
        switch (getStateOrdinals()[state.ordinal()]) {
            case 1: // IDLE
            case 2: // PREPARING
            case 3: // CONNECTING
            case 6: // COMPLETE
            case 8: // STOPPING
            case 9: // TIMED_OUT
                serverFraction = 0.0f;
                break;
            case 5: // FAILED
                serverFraction = 1.0f;
                break;
            default:
                serverFraction = elapsedMs / durationMs;
                break;
        }
        switch (getStateOrdinals()[state.ordinal()]) {
            case 6: // COMPLETE
            case 8: // STOPPING
            case 9: // TIMED_OUT
                progress = 1.0f;
                return;
            default:
                break;
        }
        // The cast makes this float division; otherwise 1 / 4 would be 0.
        progress = (float) serverIndex / ingestList.getServers().length;
        progress += serverFraction / ingestList.getServers().length;
    }

    /**
     * Repeated states are ignored, so the listener only hears of real changes.
     */
    protected void setState(TestState state) {
        if (state == this.state) {
            return;
        }
        this.state = state;
        if (listener != null)
            listener.onStateChanged(this, state);
    }

    /**
     * These three states are terminal; run returns at once in any of them.
     */
    public boolean isDone() {
        return state == TestState.COMPLETE || state == TestState.STOPPING || state == TestState.TIMED_OUT;
    }

    /**
     * Advances the test by one step per call and is meant to be polled. It waits while IDLE and
     * while a start (stopping) or stop (stopped) result is still pending.
     */
    public void run() {
        if (isDone())
            return;
        if (state == TestState.IDLE)
            return;
        if (stopping)
            return;
        if (stopped)
            return;
        switch (getStateOrdinals()[state.ordinal()]) {
            case 2: // PREPARING
            case 5: // FAILED
                // With no server in progress, the next one is chosen. From PREPARING, serverIndex
                // stays 0, so the first server is tested; from FAILED, it moves on by one. Past
                // the last server, the test is COMPLETE.
                if (currentServer == null) {
                    startTimeMs = 0;
                    sending = false;
                    errored = true;
                    if (state != TestState.PREPARING)
                        serverIndex += 1;
                    if (serverIndex >= ingestList.getServers().length) {
                        setState(TestState.COMPLETE);
                    } else {
                        currentServer = ingestList.getServers()[serverIndex];
                        start(currentServer);
                    }
                } else {
                    // A server is still in progress, so it is stopped. stopCallback clears
                    // currentServer, which lets a later run call choose the next server.
                    if (sending || !errored) {
                        currentServer.bitrateKbps = 0.0f;
                    }
                    stopStream(currentServer);
                }
                break;
            case 3: // CONNECTING
            case 4: // SENDING
                // One frame per run call while connecting or sending.
                submitFrame(currentServer);
                break;
            case 7: // STOPPED
                // STOPPED is only reached after stop() was requested. STOPPING is terminal and
                // triggers release just below.
                setState(TestState.STOPPING);
                break;
            default:
                break;
        }
        // TIMED_OUT needs no release here because prepare has already released before setting it.
        updateProgress();
        if (state == TestState.STOPPING || state == TestState.COMPLETE)
            release();
    }

    /**
     * Works only from IDLE. The existing callbacks are read before this object's are installed, so
     * release can put them back.
     */
    public void prepare() {
        if (state != TestState.IDLE)
            return;
        serverIndex = 0;
        failed = false;
        sending = false;
        connected = false;
        stopping = false;
        stopped = false;

        savedStatCallbacks = stream.getStatCallbacks();
        stream.setStatCallbacks(statCallbacks);
        savedStreamCallbacks = stream.getStreamCallbacks();
        stream.setStreamCallbacks(streamCallbacks);

        videoParams = new VideoParams();
        videoParams.targetFps = 60;
        videoParams.maxKbps = 3500;
        videoParams.outputWidth = 1280;
        videoParams.outputHeight = 720;
        videoParams.pixelFormat = PixelFormat.TTV_PF_BGRA;
        videoParams.encodingCpuUsage = EncodingCpuUsage.TTV_ECU_HIGH;
        videoParams.disableAdaptiveBitrate = true;
        videoParams.verticalFlip = false;

        stream.getDefaultParams(videoParams);

        audioParams = new AudioParams();
        audioParams.audioEnabled = false;
        audioParams.enableMicCapture = false;
        audioParams.enablePlaybackCapture = false;
        audioParams.enablePassthroughAudio = false;

        frameBuffers = Lists.newArrayList();
        for (int i = 0; i < 3; ++i) {
            // 4 bytes per pixel for BGRA; at 1280 × 720 that is 3,686,400 bytes per buffer.
            FrameBuffer frameBuffer = stream.allocateFrameBuffer(videoParams.outputWidth * videoParams.outputHeight * 4);
            if (!frameBuffer.getIsValid()) {
                // release frees any buffers already allocated and restores the callbacks before
                // the terminal TIMED_OUT state is set.
                release();
                setState(TestState.TIMED_OUT);
                return;
            }
            frameBuffers.add(frameBuffer);
            stream.randomizeFrameBuffer(frameBuffer);
        }

        setState(TestState.PREPARING);
        startTimeMs = System.currentTimeMillis();
    }

    /**
     * Frees the buffers and restores the saved callbacks. The identity checks leave alone any
     * callbacks installed by someone else since prepare, and a second call finds nothing left to
     * undo.
     */
    protected void release() {
        currentServer = null;
        if (frameBuffers != null) {
            for (int i = 0; i < frameBuffers.size(); ++i) {
                ((FrameBuffer)frameBuffers.get(i)).free();
            }
            frameBuffers = null;
        }
        if (stream.getStatCallbacks() == statCallbacks) {
            stream.setStatCallbacks(savedStatCallbacks);
            savedStatCallbacks = null;
        }
        if (stream.getStreamCallbacks() == streamCallbacks) {
            stream.setStreamCallbacks(savedStreamCallbacks);
            savedStreamCallbacks = null;
        }
    }

    /**
     * Starts a bandwidth-test stream to one server and waits for startCallback, marking the wait
     * with stopping. If stream.start fails immediately, FAILED lets the next run call move on. run
     * ignores the return value.
     */
    protected boolean start(IngestServer server) {
        errored = true;
        totalBytes = 0;
        rtmpState = RTMPState.Idle;
        currentServer = server;
        stopping = true;

        setState(TestState.CONNECTING);
        ErrorCode error = stream.start(videoParams, audioParams, server,
                StartFlags.TTV_Start_BandwidthTest, true);
        if (ErrorCode.failed(error)) {
            stopping = false;
            errored = false;
            setState(TestState.FAILED);
            return false;
        }

        lastBytes = totalBytes;
        server.bitrateKbps = 0.0f;
        frameIndex = 0;
        return true;
    }

    /**
     * Called by run while in FAILED with a server still in progress. If the start result is still
     * pending, it only sets sending, so the next run call zeroes the bitrate and tries again.
     */
    protected void stopStream(IngestServer server) {
        if (stopping) {
            sending = true;
            return;
        }
        // Connected: calls stream.stop and waits for stopCallback (stopped). If stop fails, or
        // there was never a connection, stopCallback is called directly with success so the state
        // machine still advances.
        if (connected) {
            stopped = true;
            ErrorCode error = stream.stop(true);
            if (ErrorCode.failed(error)) {
                streamCallbacks.stopCallback(ErrorCode.TTV_EC_SUCCESS);
                System.out.println(logPrefix + error.toString());
            }
            stream.pollStats();
        } else {
            streamCallbacks.stopCallback(ErrorCode.TTV_EC_SUCCESS);
        }
    }

    /**
     * FAILED is how a server attempt ends, whether normally or not. Cancellation, the sending
     * flag, or the end of the duration each send run on to stopStream.
     */
    protected boolean submitFrame(IngestServer server) {
        if (sending || failed) {
            setState(TestState.FAILED);
            return true;
        }
        if (getElapsedMillis() >= durationMs) {
            setState(TestState.FAILED);
            return true;
        }
        if (stopping)
            return true;
        if (stopped)
            return true;

        FrameBuffer frame = (FrameBuffer)frameBuffers.get(frameIndex);
        ErrorCode error = stream.submitVideoFrame(frame);
        if (ErrorCode.failed(error)) {
            errored = false;
            setState(TestState.FAILED);
            return false;
        }
        frameIndex = (frameIndex + 1) % frameBuffers.size();
        stream.pollStats();

        // Only compute bitrate once RTMPState has moved to sending.
        if (rtmpState == RTMPState.SendVideo) {
            setState(TestState.SENDING);
            long elapsedTime = getElapsedMillis();
            // bytes × 8 / ms is bits per ms, which equals kilobits per second. For example,
            // 2,000,000 bytes after 4000 ms gives 16,000,000 / 4000 = 4000 kbps. It is an average
            // since startTimeMs, which startCallback resets on connect.
            if (elapsedTime > 0 && totalBytes > lastBytes) {
                server.bitrateKbps = (float) (totalBytes * 8) / getElapsedMillis();
                lastBytes = totalBytes;
            }
        }
        return true;
    }

    /**
     * Only requests cancellation and zeroes the current bitrate. The next run calls go on to
     * FAILED, stopStream, stopCallback, STOPPED, STOPPING, and finally release.
     */
    public void stop() {
        if (isDone())
            return;
        if (failed)
            return;
        failed = true;

        if (currentServer == null) {
            return;
        } else {
            currentServer.bitrateKbps = 0.0f;
        }
    }

    /**
     * Holds a single listener, replacing the previous one; null turns notification off.
     */
    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public float getServerFraction() {
        return serverFraction;
    }

    public int getServerIndex() {
        return serverIndex;
    }

    public IngestServer getServer() {
        return currentServer;
    }

    // Maps each state's ordinal to the case number used by the switches above.
    static int[] getStateOrdinals() {
        // Not synchronized: threads that race here may each build an identical array, and either
        // one is kept.
        int[] ordinals = stateOrdinals;
        if (ordinals != null)
            return ordinals;
        // A constant missing at runtime throws NoSuchFieldError, which is ignored. Its slot stays
        // 0 and falls to each switch's default branch.
        ordinals = new int[TestState.values().length];
        try { ordinals[TestState.STOPPING.ordinal()] = 8; } catch (NoSuchFieldError e) { }
        try { ordinals[TestState.STOPPED.ordinal()] = 7; } catch (NoSuchFieldError e) { }
        try { ordinals[TestState.CONNECTING.ordinal()] = 3; } catch (NoSuchFieldError e) { }
        try { ordinals[TestState.FAILED.ordinal()] = 5; } catch (NoSuchFieldError e) { }
        try { ordinals[TestState.TIMED_OUT.ordinal()] = 9; } catch (NoSuchFieldError e) { }
        try { ordinals[TestState.COMPLETE.ordinal()] = 6; } catch (NoSuchFieldError e) { }
        try { ordinals[TestState.PREPARING.ordinal()] = 2; } catch (NoSuchFieldError e) { }
        try { ordinals[TestState.SENDING.ordinal()] = 4; } catch (NoSuchFieldError e) { }
        try { ordinals[TestState.IDLE.ordinal()] = 1; } catch (NoSuchFieldError e) { }
        stateOrdinals = ordinals;
        return ordinals;
    }

    // Decodes a UTF-8-like byte sequence into a string.
    private static String bytesToString(byte[] bytes) {
        // The array is sized to the byte count, which is an upper bound because each char uses at
        // least one byte. Bytes below 0xC0, including 0x80–0xBF, become one char each. For a
        // two-byte form, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            int value = 0xFF & bytes[i];
            if (value < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                char high = (char) ((char) (value & 0x1F) << 6);
                i++;
                chars[count++] = (char) (high | (char) (bytes[i] & 0x3F));
            } else if (i < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                i++;
                char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
                i++;
                chars[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
            }
            i++;
        }
        return new String(chars, 0, count);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown as is without a checked-exception
        // declaration. The return type lets callers write throw rethrow(…).
        throw (T) thrown;
    }
}
