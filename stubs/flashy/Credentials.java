// Stand-in for the host game's chat packet sent to a player: the text and its chat type.
package flashy;

import java.io.IOException;

public class Credentials implements Message {
	private String text;
	private String chatType;

	public Credentials() {
	}

	public Credentials(String text, String chatType) {
		this.text = text;
		this.chatType = chatType;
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
