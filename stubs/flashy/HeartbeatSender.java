// Stand-in for the host game's LAN announcement thread: it would announce the server's name and port on the local network; the stand-in announces nothing (no networking is rebuilt).
package flashy;

public class HeartbeatSender extends Thread {
	private final String motd;
	private final String address;

	public HeartbeatSender(String motd, String address) {
		this.motd = motd;
		this.address = address;
	}

	@Override
	public void run() {
	}
}
