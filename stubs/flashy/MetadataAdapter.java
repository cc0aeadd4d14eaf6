// Stand-in for the host game's chat style JSON adapter: the style's flags, its formatting code and its font name.
package flashy;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import java.lang.reflect.Type;

public class MetadataAdapter implements JsonSerializer<EntryInfo>, JsonDeserializer<EntryInfo> {

	@Override
	public JsonElement serialize(EntryInfo style, Type type, JsonSerializationContext context) {
		if (style.isEmpty()) {
			return null;
		}
		JsonObject json = new JsonObject();
		if (style.isBold()) {
			json.addProperty("bold", true);
		}
		if (style.isItalic()) {
			json.addProperty("italic", true);
		}
		if (style.isUnderline()) {
			json.addProperty("underline", true);
		}
		if (style.isStrike()) {
			json.addProperty("strike", true);
		}
		if (style.isSmallCaps()) {
			json.addProperty("smallCaps", true);
		}
		if (style.getAlign() != null) {
			json.addProperty("align", style.getAlign().name());
		}
		if (style.getFontName() != null) {
			json.addProperty("fontName", style.getFontName());
		}
		return json;
	}

	@Override
	public EntryInfo deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
		if (!element.isJsonObject()) {
			return null;
		}
		JsonObject json = element.getAsJsonObject();
		EntryInfo style = new EntryInfo();
		if (json.has("bold")) {
			style.setBold(json.get("bold").getAsBoolean());
		}
		if (json.has("italic")) {
			style.setItalic(json.get("italic").getAsBoolean());
		}
		if (json.has("underline")) {
			style.setUnderline(json.get("underline").getAsBoolean());
		}
		if (json.has("strike")) {
			style.setStrike(json.get("strike").getAsBoolean());
		}
		if (json.has("smallCaps")) {
			style.setSmallCaps(json.get("smallCaps").getAsBoolean());
		}
		if (json.has("align")) {
			style.setAlign(Alignment.byName(json.get("align").getAsString()));
		}
		if (json.has("fontName")) {
			style.setFontName(json.get("fontName").getAsString());
		}
		return style;
	}
}
