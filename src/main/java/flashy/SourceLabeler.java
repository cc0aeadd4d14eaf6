/*
 * Callable returning CrashCategory.formatPosition of the stored Vector32 source on every call.
 */
package flashy;

import java.util.concurrent.Callable;

class SourceLabeler implements Callable
{
   private final Vector32 source;

   @Override
   public String call() throws Exception { return CrashCategory.formatPosition(source); }

   SourceLabeler(final Vector32 source) { this.source = source; }
}
