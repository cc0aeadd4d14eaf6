package flashy;

import java.util.concurrent.Callable;

class CanonicalNameTask implements Callable {

	final Config2 owner;

	CanonicalNameTask(Config2 owner) {
		this.owner = owner;
	}

	@Override
	public String call() throws Exception {
		GameClient2.ensureLoaded();
		return GameClient2.player.getClass().getCanonicalName();
	}

}
