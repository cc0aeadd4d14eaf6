/*
 * Contract for types that convert themselves to and from Gson JsonElement trees.
 */
package flashy;

import com.google.gson.JsonElement;

public interface JsonSerializable {

    public JsonElement toJson();

    public void fromJson(JsonElement json);
}
