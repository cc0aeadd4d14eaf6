package flashy;

public interface SourceFactoryApi {
	public abstract Runner create(Flags world, Source3 source, Vector32 toSource, int range);
}
