/*
 * Callable that returns the LWJGL version string from Sys.getVersion(), keeping the GameClient2 it
 * was created for.
 */
package flashy;

import java.util.concurrent.Callable;

import org.lwjgl.Sys;

class LwjglVersionSupplier
  implements Callable
{
  final GameClient2 owner;
  
  LwjglVersionSupplier(GameClient2 paramGameClient2)
  {
    this.owner = paramGameClient2;
  }
  
  @Override
  public String call()
  {
    return Sys.getVersion();
  }
}
