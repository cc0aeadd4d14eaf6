/*
 * Gson deserializer that also names the type it handles.
 */
package flashy;

import com.google.gson.JsonDeserializer;

public interface TypedDeserializer extends JsonDeserializer {
   String getTypeName();
}
