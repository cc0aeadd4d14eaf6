package flashy;

import java.util.concurrent.CompletableFuture;

public class AsyncWrapper {

    private GameClient2 owner;

    public AsyncWrapper(GameClient2 owner) {
        this.owner = owner;
    }

    /**
     * Exceptions from the loader complete the raw future exceptionally, and callers must cast its
     * result.
     */
    public CompletableFuture loadAsync() {
        // Runs the owner's no-arg loader on the common pool.
        return CompletableFuture.supplyAsync(owner::load);
    }

    public CompletableFuture loadAsync(String i) {
        // Runs the owner's single-arg loader on the common pool.
        return CompletableFuture.supplyAsync(() -> load(i));
    }

    public CompletableFuture startAsync(String i) {
        // Starts asynchronously with the provided argument.
        return CompletableFuture.supplyAsync(() -> start(i));
    }

    public CompletableFuture startAsync() {
        // Starts asynchronously without arguments.
        return CompletableFuture.supplyAsync(owner::start);
    }

    /**
     * Gives the startAsync lambda a Boolean result; load(String) does the same for loadAsync.
     */
    private Boolean start(String i) {
        return owner.start(i);
    }

    private Boolean load(String i) {
        return owner.load(i);
    }
}
