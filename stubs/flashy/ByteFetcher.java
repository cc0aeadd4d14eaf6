// Stand-in for the host library's download helper (the bytes behind a URL): downloads nothing; every fetch fails with an IOException, which ItemParser catches and logs.
package flashy;

import java.io.IOException;

public final class ByteFetcher {
	private ByteFetcher() {
	}

	public static byte[] fetch(String url) throws IOException {
		throw new IOException("no download: " + url);
	}
}
