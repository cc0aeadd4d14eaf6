// Stand-in for the host game's login success packet: the accepted profile's id and name.
package flashy;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.util.UUID;

public class LoginSuccessPacket implements Message {
	private GameProfile profile;

	public LoginSuccessPacket() {
	}

	public LoginSuccessPacket(GameProfile profile) {
		this.profile = profile;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		String id = buf.readString(36);
		String name = buf.readString(16);
		profile = new GameProfile(id.isEmpty() ? null : UUID.fromString(id), name);
	}

	@Override
	public void write(DataStream buf) throws IOException {
		UUID id = profile.getId();
		buf.writeString(id == null ? "" : id.toString());
		buf.writeString(profile.getName());
	}

	@Override
	public void accept(Visitable handler) {
		((HandshakePacketHandler) handler).visit(this);
	}
}
