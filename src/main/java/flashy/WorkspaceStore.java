/*
 * Interface for a workspace backing store. It exposes a root entry, resources, files by name, a
 * base directory, a tag, child chunk storage, and sync and reset.
 */
package flashy;

import java.io.File;

public interface WorkspaceStore {

    CacheEntry getRoot();

    ResourceAccessor getResources();

    File getFileFor(String name);

    File getBaseDir();

    void putEntry(CacheEntry entry);

    String getTag();

    ChunkStorage getChild(DimensionProvider provider);

    void sync() throws FlashException;

    void reset();

    void setState(CacheEntry entry, CompoundTag tag);
}
