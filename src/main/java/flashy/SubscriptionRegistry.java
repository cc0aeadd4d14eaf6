/*
 * Caches, per key object, the list an `EntitySelector` returns, and lets subclasses expose a map
 * from handler type to handler lists. `unregister` walks the cached list for an object and removes
 * each `ClassBoundHandler` from the list stored under its type. `dispatch` and the subscriber map
 * are left to subclasses.
 */
package flashy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class SubscriptionRegistry {
   /**
    * Lazily filled by `subscribersFor`, and entries are never removed here, so a key keeps its
    * first non-null selection.
    */
   private final HashMap subscribers = new HashMap<>();
   private final EntitySelector store;
   public void unregister(Object object) {
      boolean active = Flags.active();
      Iterator iterator = subscribersFor(object).iterator();

      // While the flag is set the loop keeps spinning without taking any element.
      while (iterator.hasNext() || active) {
         if (active) {
            continue;
         }

         ClassBoundHandler binder = (ClassBoundHandler) iterator.next();
         List list = (List) getSubscribers().get(binder.getType());

         if (list != null) {
            list.remove(binder);
         }
      }
   }

   private ArrayList listenersFor(Object targ, Object em) {
      // The second argument is ignored, so the result depends only on the key passed to the
      // selector.
      return store.select(targ);
   }

   public abstract void dispatch(Object object);

   protected final ArrayList subscribersFor(Object em) {
      // The selector runs only when a key has no stored value. Later calls, including those from
      // `unregister`, get the same list object.
      return (ArrayList) subscribers.computeIfAbsent(em, obj -> listenersFor(em, obj));
   }

   public abstract Map getSubscribers();

   public SubscriptionRegistry(EntitySelector isl) {
      store = isl;
   }

}
