/*
 * Listener that turns tween change events into BorderPacket frames on a PlayerList. Timed update,
 * level, count, move and rotate each add one frame tagged with the matching action. Weight and
 * scale changes add nothing. The numeric arguments are not put into the packet; only the tween is
 * passed along.
 */
package flashy;

class PlayerStatForwarder implements PlayerMoveListener {
   final PlayerList playerList;
   public static boolean assertionsDisabled;

   @Override
   public void onTimedUpdate(Tween tween, double x, double y, long time) {
      this.playerList.addFrame(new BorderPacket(tween, BorderPacket.Action.TIMED_UPDATE));
   }

   @Override
   public void onWeight(Tween tween, double weight) {
   }

   @Override
   public void onScale(Tween tween, double scale) {
   }

   @Override
   public void onLevel(Tween tween, int level) {
      this.playerList.addFrame(new BorderPacket(tween, BorderPacket.Action.LEVEL));
   }

   @Override
   public void onCount(Tween tween, int count) {
      this.playerList.addFrame(new BorderPacket(tween, BorderPacket.Action.COUNT));
   }

   @Override
   public void onMove(Tween tween, double x, double y) {
      this.playerList.addFrame(new BorderPacket(tween, BorderPacket.Action.MOVE));
   }

   @Override
   public void onRotate(Tween tween, double value) {
      this.playerList.addFrame(new BorderPacket(tween, BorderPacket.Action.ROTATE));
   }

   PlayerStatForwarder(PlayerList playerList) {
      this.playerList = playerList;
   }
}
