/*
 * Common base for parsed JSON nodes; ObjectNode uses name as the key.
 */
package flashy;

abstract class JsonNode {
   protected String name;

   public abstract Value toValue() throws ActionException;
}
