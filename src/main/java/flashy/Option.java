package flashy;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * One saved configuration of the client: a file in the configuration directory holding the
 * modules' states, keys and settings. A marked configuration is shown highlighted in the list.
 */
public class Option {
	private final File file;
	private final boolean marked;

	public Option(File file, boolean marked) {
		this.file = file;
		this.marked = marked;
	}

	/** The file's name without its extension. */
	public String getName() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	public boolean isMarked() {
		return marked;
	}

	/** Writes the modules' current states, keys and settings to the file. */
	public void refresh() {
		try {
			Client.instance.saveConfig(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Deletes the file. */
	public void dispose() {
		file.delete();
	}
}
