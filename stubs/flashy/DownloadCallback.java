// Stand-in for the host game's callback of a server resource pack download: installs the file, or passes the failure on.
package flashy;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;

class DownloadCallback implements FutureCallback {
	final FileCache owner;
	private final File file;
	private final SettableFuture result;

	DownloadCallback(FileCache owner, File file, SettableFuture result) {
		this.owner = owner;
		this.file = file;
		this.result = result;
	}

	public void onSuccess(Object value) {
		this.owner.installFile(this.file);
		this.result.set(null);
	}

	public void onFailure(Throwable thrown) {
		this.result.setException(thrown);
	}
}
