/*
 * Registry that groups subscriber handlers by the class each one is bound to, adding a map from
 * class to handler list on top of SubscriptionRegistry. dispatch walks the subscribers found for
 * an event and files each under its getType() in a CopyOnWriteArrayList, creating the list on
 * first use. A handler seen again is added again, so the lists can hold duplicates. getSubscribers
 * hands out the live map, so callers see later additions.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class HandlerRegistry extends SubscriptionRegistry {
   private final HashMap handlersByType = new HashMap();
   public static boolean assertionsDisabled;
   private static final long seed = CachedNode.combine(0xdecbe2a8221b3d0L ^ 0x9c56a36aebc2e73L, 0x3454a689d9063bb0L ^ 0x58e895787d568975L, MethodHandles.lookup().lookupClass()).findNext(0x10c7c0d0d86eb486L ^ 0x10c7106bb57ecb9cL);


   @Override
   public void dispatch(Object event) {
      long key = seed ^ (0xfd773cb57d414c57L ^ 0xfd772563ab401244L);
      // The starting value of needsCheck decides whether the loop tests hasNext before the first
      // next(). After each handler is filed, it always tests first.
      boolean checkFirst = Flags.isAssertionsOff();
      Iterator iterator = this.subscribersFor(event).iterator();
      boolean needsCheck = checkFirst;

      while(true) {
         if(needsCheck) {
            if(!iterator.hasNext()) {
               return;
            }
            needsCheck = false;
            continue;
         }

         ClassBoundHandler handler = (ClassBoundHandler)iterator.next();
         Class type = handler.getType();
         Function<Class, CopyOnWriteArrayList> factory = HandlerRegistry::newHandlerList;
         // computeIfAbsent creates a list only for a type not yet in the map. Later handlers of
         // that type join the existing list.
         CopyOnWriteArrayList handlers = (CopyOnWriteArrayList)this.handlersByType.computeIfAbsent(type, factory);
         handlers.add(handler);
         needsCheck = true;
      }
   }

   private static CopyOnWriteArrayList newHandlerList(Class type) {
      return new CopyOnWriteArrayList();
   }

   public HandlerRegistry(EntitySelector selector) {
      super(selector);
   }

   @Override
   public Map getSubscribers() {
      return this.handlersByType;
   }
}
