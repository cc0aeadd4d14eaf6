// Stand-in for the host game's world event packet: the event's type, where it happens, its data and whether every player gets it; its wire format is not in the project, so it encodes nothing.
package flashy;

import java.io.IOException;

public class Teleporter implements Message {
	private int type;
	private Vector32 pos;
	private int data;
	private boolean global;

	public Teleporter() {
	}

	public Teleporter(int type, Vector32 pos, int data, boolean global) {
		this.type = type;
		this.pos = pos;
		this.data = data;
		this.global = global;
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
