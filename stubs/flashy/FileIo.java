// Stand-in for the host library's remote file transfer (a path read, or written with header fields): transfers nothing, every call fails with an IOException that the calling threads hand to their callbacks.
package flashy;

import java.io.IOException;
import java.util.Map;

public final class FileIo {
	private FileIo() {
	}

	public static byte[] readFile(String path) throws IOException {
		throw new IOException("no file transfer: " + path);
	}

	public static void writeFile(String path, Map headers, byte[] data) throws IOException {
		throw new IOException("no file transfer: " + path);
	}
}
