/*
 * Single-method factory contract that builds a Runner from a world, a source, an offset vector and
 * a range.
 */
package flashy;

public interface SourceFactoryApi {
	public abstract Runner create(World world, Source3 source, Vector32 toSource, int range);
}
