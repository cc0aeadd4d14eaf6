// Stand-in for the host game's step that shows the download progress screen while a server resource pack loads.
package flashy;

class ShowProgressTask implements Runnable {
	final FileCache owner;
	private final GameClient2 client;
	private final ProgressPanel panel;

	ShowProgressTask(FileCache owner, GameClient2 client, ProgressPanel panel) {
		this.owner = owner;
		this.client = client;
		this.panel = panel;
	}

	public void run() {
		this.client.showScreen(this.panel);
	}
}
