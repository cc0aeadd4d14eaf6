/*
 * Interface for a named store whose entries are addressed by string name. Entries can be listed,
 * loaded, saved, deleted, opened as a WorkspaceStore, and queried for state.
 */
package flashy;

import java.util.List;

public interface ProfileStore {

   void putValue(String key, String value);

    WorkspaceStore openEntry(String name, boolean create);

   String getName();

   boolean exists(String name);

    CacheEntry loadEntry(String name);

    List listEntries() throws MessageException;

   boolean saveEntry(String name, JsonWriter2 writer);

   boolean deleteEntry(String name);

   boolean isLocked(String name);

   boolean isValid(String name);

   boolean isEmpty(String name);

   void flush();
}
