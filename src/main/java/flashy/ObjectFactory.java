package flashy;

/**
 * Default implementation of SourceFactoryApi. Produces Runner objects.
 */
public class ObjectFactory implements SourceFactoryApi
{
  @Override
  public Runner create(World world, Source3 sphere,
      Vector32 point, int gen)
  {
    return new Runner(world, sphere, point, gen);
  }
}
