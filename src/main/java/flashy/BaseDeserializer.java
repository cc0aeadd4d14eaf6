/*
 * Abstract base for Gson deserializers that report a type name.
 */
package flashy;

public abstract class BaseDeserializer implements TypedDeserializer {
}
