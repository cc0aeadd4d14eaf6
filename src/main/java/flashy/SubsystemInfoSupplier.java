/*
 * Callable whose result is GameClient2.describe applied to the client instance passed to the
 * constructor.
 */
package flashy;

import java.util.concurrent.Callable;

class SubsystemInfoSupplier
  implements Callable
{
  final GameClient2 owner;
  
  @Override
  public String call()
    throws Exception
  {
    return GameClient2.describe(this.owner);
  }
  
  SubsystemInfoSupplier(GameClient2 paramGameClient2)
  {
    this.owner = paramGameClient2;
  }
}
