// Stand-in for the host game's named sound packet: the sound's name, where it plays, its volume and pitch.
package flashy;

import java.io.IOException;

public class NamedPoint implements Message {
	private String soundName;
	private double x;
	private double y;
	private double z;
	private float volume;
	private float pitch;

	public NamedPoint() {
	}

	public NamedPoint(String soundName, double x, double y, double z, float volume, float pitch) {
		this.soundName = soundName;
		this.x = x;
		this.y = y;
		this.z = z;
		this.volume = volume;
		this.pitch = pitch;
	}

	@Override
	public void read(DataStream buf) throws IOException {
	}

	@Override
	public void write(DataStream buf) throws IOException {
	}

	@Override
	public void accept(Visitable handler) {
	}
}
