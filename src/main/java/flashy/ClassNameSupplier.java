/*
 * Callable that returns the canonical class name of the object held in the static
 * GameClient2.instance field.
 */
package flashy;

import java.util.concurrent.Callable;

class ClassNameSupplier
  implements Callable
{
  final GameClient2 owner;
  
  ClassNameSupplier(GameClient2 paramGameClient2)
  {
    this.owner = paramGameClient2;
  }
  
  @Override
  public String call()
    throws Exception
  {
    return GameClient2.instance.getClass().getCanonicalName();
  }
}
