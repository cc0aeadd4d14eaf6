package flashy;

class RefreshTask implements Runnable
{
   final GameClient outer;

   @Override
   public void run()
   {
      this.outer.refresh();
   }

   RefreshTask(GameClient outer)
   {
      this.outer = outer;
   }
}
