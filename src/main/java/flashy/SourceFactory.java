package flashy;

public class SourceFactory implements SourceFactoryApi
{

    @Override
    public Runner create(Flags worldAccess, Source3 source, Vector32 toSource, int range)
    {
        return new IndexedSource(worldAccess, source, toSource, range);
    }

}
