// Stand-in for the host game's resource pack file filter: which file names count as packs is not in the project, so every file and folder is offered and FileEntry.load refuses what is no pack.
package flashy;

import java.io.File;
import java.io.FileFilter;

class EntryFileFilter implements FileFilter {
	public boolean accept(File file) {
		return file.isFile() || file.isDirectory();
	}
}
