package flashy;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import java.lang.reflect.Type;

/**
 * Writes a SettingsData as a JSON object of its fields by name and reads it back; a field the JSON
 * lacks keeps its default.
 */
public class SettingsTypeAdapter implements JsonSerializer, JsonDeserializer {
	// Without this adapter registered, so that it maps the fields itself.
	private static final Gson fields = new Gson();

	@Override
	public JsonElement serialize(Object settings, Type type, JsonSerializationContext context) {
		return fields.toJsonTree(settings, SettingsData.class);
	}

	@Override
	public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
		return fields.fromJson(json, SettingsData.class);
	}
}
