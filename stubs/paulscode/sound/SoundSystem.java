// Stand-in for the sound library's sound system: keeps the sources it is given and the listener state, plays nothing.
package paulscode.sound;

import java.net.URL;

public class SoundSystem {
    protected Library soundLibrary = new Library();
    private float masterVolume = 1.0F;
    private final float[] listenerPosition = new float[3];
    private final float[] listenerOrientation = new float[6];

    public SoundSystem() {
    }

    public void newSource(boolean priority, String name, URL url, String identifier, boolean loop, float x, float y, float z, int attenuation, float distance) {
        this.soundLibrary.getSources().put(name, new Source(name, url, loop));
    }

    public void newStreamingSource(boolean priority, String name, URL url, String identifier, boolean loop, float x, float y, float z, int attenuation, float distance) {
        this.newSource(priority, name, url, identifier, loop, x, y, z, attenuation, distance);
    }

    public void removeSource(String name) {
        this.soundLibrary.getSources().remove(name);
    }

    public void play(String name) {
    }

    public void pause(String name) {
    }

    public void stop(String name) {
    }

    public boolean playing(String name) {
        return false;
    }

    public void setVolume(String name, float volume) {
        Source source = this.soundLibrary.getSources().get(name);
        if (source != null) {
            source.volume = volume;
        }
    }

    public void setPitch(String name, float pitch) {
        Source source = this.soundLibrary.getSources().get(name);
        if (source != null) {
            source.pitch = pitch;
        }
    }

    public void setPosition(String name, float x, float y, float z) {
        Source source = this.soundLibrary.getSources().get(name);
        if (source != null) {
            source.x = x;
            source.y = y;
            source.z = z;
        }
    }

    public void setMasterVolume(float volume) {
        this.masterVolume = volume;
    }

    public float getMasterVolume() {
        return this.masterVolume;
    }

    public void setListenerPosition(float x, float y, float z) {
        this.listenerPosition[0] = x;
        this.listenerPosition[1] = y;
        this.listenerPosition[2] = z;
    }

    public void setListenerOrientation(float lookX, float lookY, float lookZ, float upX, float upY, float upZ) {
        this.listenerOrientation[0] = lookX;
        this.listenerOrientation[1] = lookY;
        this.listenerOrientation[2] = lookZ;
        this.listenerOrientation[3] = upX;
        this.listenerOrientation[4] = upY;
        this.listenerOrientation[5] = upZ;
    }

    public void cleanup() {
        this.soundLibrary.getSources().clear();
    }
}
