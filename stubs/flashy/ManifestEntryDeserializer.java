// Stand-in for the host game's sound list reader: the project does not tell the manifest's field names, so each entry is read as an empty list.
package flashy;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

public class ManifestEntryDeserializer implements JsonDeserializer<ManifestEntry> {
	@Override
	public ManifestEntry deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
		return new ManifestEntry();
	}
}
