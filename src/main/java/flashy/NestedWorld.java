/*
 * World that shares its info, storage and shared state with a source WorldServer. The info is
 * wrapped in a DelegatingEntry. attach copies the storage and shared state from the source, then
 * loads the Handler stored under this dimension's key. If none exists, it creates and registers
 * one; otherwise it binds the loaded Handler to this world.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class NestedWorld extends WorldServer
{
   @Override
   public World attach()
   {
      boolean dbg = PeerFlags.debug();
      
      // Must come before the load below, because the Handler lookup reads this.storage.
      this.storage = this.source.getStorage();
      this.sharedState = this.source.getSharedState();
      
      String key = Handler.keyFor(this.dimension);
      Handler bd = (Handler)this.storage.load(Handler.class, key); 
   
      {
         if (bd == null)
         {
            if (assertionsDisabled)
               throw null;
            
            // With nothing stored, a new Handler is saved under the dimension key
            // so later loads find it.
            this.handler = new Handler(this);
            this.storage.register(key, this.handler);
            return this;
         }
         
         // A loaded Handler is bound to this world further down. The new-Handler branch returns
         // early because that Handler already received this through its constructor.
         this.handler = bd;
         
         if (assertionsDisabled)
            throw null;
      }
      
      bd.bind(this);
      return this;
   }
   
   @Override
   protected void setup()
      throws FlashException
   {
      // NOOP, overrides parent
   }
   
   private WorldServer source;
   
   public static boolean assertionsDisabled;
   
   public NestedWorld(Game base, WorkspaceStore store, int index, WorldServer src, Profiler profiler)
   {
      super(base, store, new DelegatingEntry(src.getInfo()), index, profiler);
      
      this.source = src;
      
      // From construction on, the source's boundary holds a listener that references this world.
      src.getBoundary().addListener(new NestedWorld$1(this));
   }

   private static final long key = KeySource.combine(0xF6B7FBFC005BF2B3L ^ 0xAF466E14A8D13497L, 0x26CACC32EC377086L ^ 0x74E1FAB90A672A40L, MethodHandles.lookup().lookupClass()).findNext(0x58C165D54DB5297FL ^ 0x58C1B9AF61E62F32L);
}
