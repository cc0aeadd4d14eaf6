// Stand-in for the streaming service SDK's native frame buffer; none is allocated here, so it is never valid.
package tv.twitch.broadcast;

public class FrameBuffer {
    public boolean getIsValid() {
        return false;
    }

    public void free() {
    }
}
