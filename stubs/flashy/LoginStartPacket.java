// Stand-in for the host game's login start packet: the name the client logs in with.
package flashy;

import com.mojang.authlib.GameProfile;
import java.io.IOException;

public class LoginStartPacket implements Message {
	private GameProfile profile;

	public LoginStartPacket() {
	}

	public LoginStartPacket(GameProfile profile) {
		this.profile = profile;
	}

	@Override
	public void read(DataStream buf) throws IOException {
		profile = new GameProfile(null, buf.readString(16));
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeString(profile.getName());
	}

	@Override
	public void accept(Visitable handler) {
		((LoginPacketHandler) handler).handleLoginSuccess(this);
	}

	public GameProfile getProfile() {
		return profile;
	}
}
