// Stand-in for the streaming service SDK's broadcast stream: the service is out of reach, so every request fails and nothing is sent.
package tv.twitch.broadcast;

import tv.twitch.AuthToken;
import tv.twitch.ErrorCode;

public class Stream {
    private final DesktopStreamAPI api;
    private IStreamCallbacks streamCallbacks;
    private IStatCallbacks statCallbacks;

    public Stream(DesktopStreamAPI api) {
        this.api = api;
    }

    public IStreamCallbacks getStreamCallbacks() {
        return this.streamCallbacks;
    }

    public void setStreamCallbacks(IStreamCallbacks callbacks) {
        this.streamCallbacks = callbacks;
    }

    public IStatCallbacks getStatCallbacks() {
        return this.statCallbacks;
    }

    public void setStatCallbacks(IStatCallbacks callbacks) {
        this.statCallbacks = callbacks;
    }

    public ErrorCode login(AuthToken token) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode getIngestServers(AuthToken token) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode getUserInfo(AuthToken token) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode getStreamInfo(AuthToken token, String channel) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode setStreamInfo(AuthToken token, String channel, StreamInfoForSetting info) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode getArchivingState(AuthToken token) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode runCommercial(AuthToken token) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode sendActionMetaData(AuthToken token, String name, long streamTime, String humanDescription, String data) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    /** Answers the new span's id; -1: the service is out of reach. */
    public long sendStartSpanMetaData(AuthToken token, String name, long streamTime, String humanDescription, String data) {
        return -1L;
    }

    public ErrorCode sendEndSpanMetaData(AuthToken token, String name, long streamTime, long spanId, String humanDescription, String data) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode start(VideoParams video, AudioParams audio, IngestServer server, StartFlags flags, boolean async) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode stop(boolean async) {
        return ErrorCode.TTV_EC_STREAM_NOT_STARTED;
    }

    public ErrorCode pauseVideo() {
        return ErrorCode.TTV_EC_STREAM_NOT_STARTED;
    }

    public ErrorCode pollTasks() {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode pollStats() {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode setVolume(AudioDeviceType device, float volume) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode getDefaultParams(VideoParams params) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public int[] getMaxResolution(int maxKbps, int frameRate, float bitsPerPixel, float aspectRatio) {
        return new int[] {0, 0};
    }

    public long getStreamTime() {
        return 0L;
    }

    public FrameBuffer allocateFrameBuffer(int size) {
        return new FrameBuffer();
    }

    public ErrorCode randomizeFrameBuffer(FrameBuffer buffer) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode captureFrameBuffer_ReadPixels(FrameBuffer buffer) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode submitVideoFrame(FrameBuffer buffer) {
        return ErrorCode.TTV_EC_STREAM_NOT_STARTED;
    }
}
