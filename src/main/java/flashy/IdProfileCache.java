/*
 * Stores GameProfile values in a file-backed store keyed by each profile's UUID string, building
 * IdEntry objects from JSON. Name lookups scan every entry, and contains reports whether the entry
 * under the profile's key exists and is still valid.
 */
package flashy;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.io.File;

public class IdProfileCache extends ProfileStoreBase {
    
    public IdProfileCache(File file) {
        super(file);
    }
    
    @Override
    protected StoreEntry createEntry(JsonObject object) {
        return new IdEntry(object);
    }
    
    @Override
    protected String getKey(Object profile) {
        // Keys are the UUID text from toIdString, so two profiles with the same id share one
        // entry.
        return this.toIdString((GameProfile) profile);
    }
    
    public GameProfile findByName(String name) {
        for (Object value : this.getEntries().values()) {
            IdEntry entry = (IdEntry) value;
            GameProfile profile = (GameProfile) entry.getValue();
            // Case-insensitive; the first match in map iteration order wins, and a null name
            // throws.
            if (name.equalsIgnoreCase(profile.getName()))
                return profile;
        }
        return null;
    }
    
    @Override
    public String[] getNames() {
        // Sized from the entry count, so each entry fills one slot in iteration order.
        String[] names = new String[this.getEntries().size()];
        int index = 0;
        for (Object value : this.getEntries().values()) {
            IdEntry entry = (IdEntry) value;
            GameProfile profile = (GameProfile) entry.getValue();
            names[index++] = profile.getName();
        }
        return names;
    }
    
    public boolean contains(GameProfile profile) {
        IdEntry entry = (IdEntry) this.getEntry((Object) profile);
        if (entry != null) {
            boolean valid = entry.isValid();
            return valid;
        }
        return false;
    }
    
    protected String toIdString(GameProfile profile) {
        return profile.getId().toString();
    }
}
