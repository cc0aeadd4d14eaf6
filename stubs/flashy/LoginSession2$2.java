// Stand-in for the host game's login authenticator thread. It would ask the sign-in service whether the player joined; the stand-in asks no service, so the session stays waiting for authentication.
package flashy;

class LoginSession2$2 extends Thread {
	final LoginSession2 owner;

	LoginSession2$2(LoginSession2 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void run() {
	}
}
