/*
 * Callable that returns the canonical class name of the static player held by GameClient2.
 */
package flashy;

import java.util.concurrent.Callable;

class CanonicalNameTask implements Callable {

	final GameClient2 owner;

	CanonicalNameTask(GameClient2 owner) {
		this.owner = owner;
	}

	@Override
	public String call() throws Exception {
		// Runs first so player is available before its class is read.
		GameClient2.ensureLoaded();
		return GameClient2.player.getClass().getCanonicalName();
	}

}
