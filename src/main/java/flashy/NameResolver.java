/*
 * Turns one string into another; RegistryNode.resolveName passes it the translated label.
 */
package flashy;

public interface NameResolver
{

    String resolve(String p0);
}
