/*
 * Callable that renders the stored Vector32 position through CrashCategory.formatPosition each
 * time it runs.
 */
package flashy;

import java.util.concurrent.Callable;

class SourceFormatter implements Callable
{
   private final Vector32 source;

   SourceFormatter(final Vector32 source) { this.source = source; }

   @Override
   public String call() throws Exception { return CrashCategory.formatPosition(source); }
}
