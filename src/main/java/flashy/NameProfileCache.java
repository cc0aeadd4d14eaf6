/*
 * Holds GameProfile values in a file-backed store built from NameEntry JSON objects, keyed by the
 * profile UUID string rather than the name, so name lookups scan every entry one by one.
 */
package flashy;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.io.File;

public class NameProfileCache extends ProfileStoreBase {
    
    public NameProfileCache(File file) {
        super(file);
    }
    
    @Override
    protected StoreEntry createEntry(JsonObject object) {
        return new NameEntry(object);
    }
    
    @Override
    protected String getKey(Object profile) {
        // Keyed on the id, not the name; a profile with no id makes toIdString throw.
        return this.toIdString((GameProfile) profile);
    }
    
    public GameProfile findByName(String name) {
        for (Object value : this.getEntries().values()) {
            NameEntry entry = (NameEntry) value;
            GameProfile profile = (GameProfile) entry.getValue();
            // Case-insensitive; returns the first match found, or null when none match.
            if (name.equalsIgnoreCase(profile.getName()))
                return profile;
        }
        return null;
    }
    
    @Override
    public String[] getNames() {
        String[] names = new String[this.getEntries().size()];
        int index = 0;
        for (Object value : this.getEntries().values()) {
            NameEntry entry = (NameEntry) value;
            GameProfile profile = (GameProfile) entry.getValue();
            names[index++] = profile.getName();
        }
        return names;
    }
    
    protected String toIdString(GameProfile profile) {
        return profile.getId().toString();
    }
}
