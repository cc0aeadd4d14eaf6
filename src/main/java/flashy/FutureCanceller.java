/*
 * Runnable that cancels one listenable future without interrupting a thread already running it;
 * runTask registers it on the task through addTask.
 */
package flashy;

import com.google.common.util.concurrent.ListenableFuture;

class FutureCanceller implements Runnable {
    private final ListenableFuture future;
    final TaskRunner outer;

    FutureCanceller(TaskRunner runner, ListenableFuture future) {
        this.outer = runner;
        this.future = future;
    }

    @Override
    public void run() {
        this.future.cancel(false);
    }
}
