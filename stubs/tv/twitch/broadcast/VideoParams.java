// Stand-in for the streaming service SDK's video settings record.
package tv.twitch.broadcast;

public class VideoParams {
    public int outputWidth;
    public int outputHeight;
    public PixelFormat pixelFormat;
    public int maxKbps;
    public int targetFps;
    public EncodingCpuUsage encodingCpuUsage;
    public boolean disableAdaptiveBitrate;
    public boolean verticalFlip;

    public VideoParams clone() {
        VideoParams copy = new VideoParams();
        copy.outputWidth = outputWidth;
        copy.outputHeight = outputHeight;
        copy.pixelFormat = pixelFormat;
        copy.maxKbps = maxKbps;
        copy.targetFps = targetFps;
        copy.encodingCpuUsage = encodingCpuUsage;
        copy.disableAdaptiveBitrate = disableAdaptiveBitrate;
        copy.verticalFlip = verticalFlip;
        return copy;
    }
}
