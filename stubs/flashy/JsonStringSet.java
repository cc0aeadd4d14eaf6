// Stand-in for the host game's JSON-serializable string set (progress of an achievement that collects names).
package flashy;

import com.google.common.collect.ForwardingSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.util.HashSet;
import java.util.Set;

public class JsonStringSet extends ForwardingSet<String> implements JsonSerializable {
	private final Set<String> values = new HashSet<>();

	@Override
	protected Set<String> delegate() {
		return values;
	}

	@Override
	public JsonElement toJson() {
		JsonArray array = new JsonArray();
		for (String value : values) {
			array.add(new JsonPrimitive(value));
		}
		return array;
	}

	@Override
	public void fromJson(JsonElement json) {
		if (json.isJsonArray()) {
			for (JsonElement element : json.getAsJsonArray()) {
				values.add(element.getAsString());
			}
		}
	}
}
