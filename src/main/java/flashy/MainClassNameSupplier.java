/*
 * Callable that returns the canonical class name of the object in the static GameClient2.instance
 * field, not of the stored owner.
 */
package flashy;

import java.util.concurrent.Callable;

class MainClassNameSupplier
  implements Callable
{
  final GameClient2 owner;
  
  @Override
  public String call()
    throws Exception
  {
    return GameClient2.instance.getClass().getCanonicalName();
  }
  
  MainClassNameSupplier(GameClient2 paramGameClient2)
  {
    this.owner = paramGameClient2;
  }
}
