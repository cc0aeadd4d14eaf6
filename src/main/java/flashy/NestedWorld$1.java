/*
 * Listener that NestedWorld attaches to its source world's boundary. Each callback passes the
 * values it receives on to the matching setter of the owner's own boundary, so the nested boundary
 * follows every change made to the source. The Tween argument is ignored.
 */
package flashy;

class NestedWorld$1 implements PlayerMoveListener
{
   /**
    * The boundary is fetched from this owner on every event rather than being held here.
    */
   final NestedWorld owner;
   
   public static boolean assertionsDisabled;
   
   @Override
   public void onWeight(Tween cl, double d)
   {
      this.owner.getBoundary().setSmoothing(d);
   }

   @Override
   public void onScale(Tween cl, double d)
   {
      this.owner.getBoundary().setScale(d);
   }

   @Override
   public void onMove(Tween cl, double d, double d2)
   {
      this.owner.getBoundary().setOrigin(d, d2);
   }

   @Override
   public void onTimedUpdate(Tween cl, double d, double d2, long info)
   {
      this.owner.getBoundary().animateTo(d, d2, info);
   }

   @Override
   public void onLevel(Tween cl, int l)
   {
      this.owner.getBoundary().setOrder(l);
   }

   @Override
   public void onCount(Tween cl, int c)
   {
      this.owner.getBoundary().setRate(c);
   }

   NestedWorld$1(NestedWorld world)
   {
      this.owner = world;
   }

   @Override
   public void onRotate(Tween cl, double r)
   {
      this.owner.getBoundary().start(r);
   }
}
