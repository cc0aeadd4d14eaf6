/*
 * Callable that returns the string from Options.summary() on each call, keeping a reference to the
 * GameClient2 it was created for.
 */
package flashy;

import java.util.concurrent.Callable;

class ExtraInfoSupplier
  implements Callable
{
  final GameClient2 owner;
  
  ExtraInfoSupplier(GameClient2 paramGameClient2)
  {
    this.owner = paramGameClient2;
  }
  
  @Override
  public String call()
  {
    return Options.summary();
  }
}
