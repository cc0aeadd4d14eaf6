// Stand-in for the sound library's source: a named sound that is never playing.
package paulscode.sound;

import java.net.URL;

public class Source {
    public final String sourcename;
    public final URL filePath;
    public final boolean toLoop;
    public boolean preLoad;
    public float volume = 1.0F;
    public float pitch = 1.0F;
    public float x;
    public float y;
    public float z;

    public Source(String sourcename, URL filePath, boolean toLoop) {
        this.sourcename = sourcename;
        this.filePath = filePath;
        this.toLoop = toLoop;
    }

    public boolean playing() {
        return false;
    }

    public boolean paused() {
        return false;
    }
}
