// Stand-in for the host game's crash-report detail of the integrated server: the detail's text is not in the project, so it gives none.
package flashy;

import java.util.concurrent.Callable;

class StopListener implements Callable {
	final Game owner;

	StopListener(Game owner) {
		this.owner = owner;
	}

	public String call() {
		return null;
	}
}
