// Stand-in for the host game's metadata-section serializer: turns a section of a pack's JSON metadata into a section object. The stand-in registers no section types, so no section is made.
package flashy;

import com.google.gson.JsonObject;

public class CacheListener {

	public Resource parse(String sectionName, JsonObject json) {
		return null;
	}

	public Resource create(String sectionName, JsonObject json) {
		return parse(sectionName, json);
	}
}
