package flashy;

import java.util.concurrent.Callable;

class ToStringCallable implements Callable
{
   private final BindingState value;

   ToStringCallable(final BindingState stateIn) { value = stateIn; }

   @Override
   public String call() throws Exception { return value.toString(); }
}
