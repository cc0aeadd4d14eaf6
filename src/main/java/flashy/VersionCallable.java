package flashy;

import java.util.concurrent.Callable;

class VersionCallable implements Callable<String>
{
   final GameClient outer;

   @Override
   public String call()
   {
      return Options.getVersion();
   }

   VersionCallable(GameClient outer)
   {
      this.outer = outer;
   }
}
