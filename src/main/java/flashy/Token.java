/*
 * An empty class with no members, meaningful only as a type or instance.
 */
package flashy;

public class Token {}
