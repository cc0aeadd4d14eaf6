/*
 * Callable that returns the stored BindingState's toString on each call; the state must be
 * non-null.
 */
package flashy;

import java.util.concurrent.Callable;

class StateToStringCallable implements Callable
{
   private final BindingState value;

   StateToStringCallable(final BindingState stateIn) { value = stateIn; }

   @Override
   public String call() throws Exception { return value.toString(); }
}
