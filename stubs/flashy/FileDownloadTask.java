// Stand-in for the host game's file download job: nothing is downloaded here, so the job fails.
package flashy;

import java.io.File;
import java.net.Proxy;
import java.util.Map;

class FileDownloadTask implements Runnable {
	private final JsonWriter2 progress;
	private final String url;
	private final Proxy proxy;
	private final Map headers;
	private final File file;
	private final int maxSize;

	FileDownloadTask(JsonWriter2 progress, String url, Proxy proxy, Map headers, File file, int maxSize) {
		this.progress = progress;
		this.url = url;
		this.proxy = proxy;
		this.headers = headers;
		this.file = file;
		this.maxSize = maxSize;
	}

	public void run() {
		throw new UnsupportedOperationException();
	}
}
