/*
 * Callable that returns the version string from Options each time it is called.
 */
package flashy;

import java.util.concurrent.Callable;

class VersionCallable implements Callable<String>
{
   final GameClient2 outer;

   @Override
   public String call()
   {
      return Options.getVersion();
   }

   VersionCallable(GameClient2 outer)
   {
      this.outer = outer;
   }
}
