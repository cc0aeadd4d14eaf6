/*
 * Callable that returns Options.summary() and keeps the ErrorReport passed in.
 */
package flashy;

import java.util.concurrent.Callable;

class StringCallable implements Callable {
    final ErrorReport owner;

    StringCallable(ErrorReport errorReport) {
        owner = errorReport;
    }

    @Override
    public String call() {
        return Options.summary();
    }
}
