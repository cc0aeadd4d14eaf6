/*
 * Runnable that calls refresh on the enclosing GameClient2 each time it runs.
 */
package flashy;

class RefreshTask implements Runnable
{
   final GameClient2 outer;

   @Override
   public void run()
   {
      this.outer.refresh();
   }

   RefreshTask(GameClient2 outer)
   {
      this.outer = outer;
   }
}
