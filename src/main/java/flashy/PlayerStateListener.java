/*
 * Clears the enclosing GameClient2's screen when toggled: nothing happens while paused, a true
 * toggle first closes the current screen, and then the screen is set to null for either value.
 */
package flashy;

import java.lang.invoke.MethodHandles;

class PlayerStateListener implements ToggleListener
{
   final GameClient2 outer;
   private static final long seed = KeyTable.forClass(0xcec915e74c9676ccL ^ 0x9f42445eece32523L,
         0xa1c311abf5b6fcd5L ^ 0x1080b5d8d0ee09f0L, MethodHandles.lookup().lookupClass())
         .get(0x16185afd20fcc8e0L ^ 0x1618c1bab4d5a6b5L);
   public static boolean assertionsDisabled;

   @Override
   public void onToggle(boolean on, int id)
   {
      long key = seed ^ (0x7bbe11c65cee019fL ^ 0x7bbe4f8af0cf1d05L);
      boolean paused = Flags.isPaused();
      if (paused)
      {
         return;
      }
      if (on)
      {
         if (assertionsDisabled)
         {
            throw null;
         }
         this.outer.getCurrentScreen().close();
         if (assertionsDisabled)
         {
            throw null;
         }
      }
      // This also runs when on is false, so the screen is cleared without close being called.
      this.outer.setScreen(null);
   }

   PlayerStateListener(GameClient2 outer)
   {
      this.outer = outer;
   }
}
