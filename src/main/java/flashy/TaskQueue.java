package flashy;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Accepts Runnables and returns a Guava ListenableFuture, and reports whether it is closed.
 */
public interface TaskQueue {

    public ListenableFuture submit(Runnable task);

    public boolean isClosed();
}
