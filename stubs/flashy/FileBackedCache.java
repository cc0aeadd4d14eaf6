// Stand-in for the host game's world save handler: the world's folder; it reads and writes nothing here.
package flashy;

import java.io.File;

public class FileBackedCache implements WorkspaceStore {
	private final File baseDir;
	private final String name;
	private final boolean flag;

	public FileBackedCache(File dir, String name, boolean flag) {
		this.baseDir = new File(dir, name);
		this.name = name;
		this.flag = flag;
	}

	@Override
	public CacheEntry getRoot() {
		return null;
	}

	@Override
	public ResourceAccessor getResources() {
		return null;
	}

	@Override
	public File getFileFor(String name) {
		return null;
	}

	@Override
	public File getBaseDir() {
		return this.baseDir;
	}

	@Override
	public void putEntry(CacheEntry entry) {
	}

	@Override
	public String getTag() {
		return this.name;
	}

	@Override
	public ChunkStorage getChild(DimensionProvider provider) {
		return null;
	}

	@Override
	public void sync() {
	}

	@Override
	public void reset() {
	}

	@Override
	public void setState(CacheEntry entry, CompoundTag tag) {
	}
}
