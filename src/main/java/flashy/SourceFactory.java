/*
 * Implements SourceFactoryApi by passing every argument straight to a new IndexedSource, so each
 * call reserves a fresh range of render-type indices.
 */
package flashy;

public class SourceFactory implements SourceFactoryApi
{

    @Override
    public Runner create(World worldAccess, Source3 source, Vector32 toSource, int range)
    {
        return new IndexedSource(worldAccess, source, toSource, range);
    }

}
