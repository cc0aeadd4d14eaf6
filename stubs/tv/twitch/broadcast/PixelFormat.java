// Stand-in for the streaming service SDK's pixel format.
package tv.twitch.broadcast;

public enum PixelFormat {
    TTV_PF_BGRA, TTV_PF_RGBA;
}
