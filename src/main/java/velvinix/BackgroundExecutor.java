package velvinix;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread on one worker thread until shutdownExecutor is called.
 */
public class BackgroundExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void executeInBackground(Runnable task) {
        executor.execute(task);
    }

    public void shutdownExecutor() {
        executor.shutdown();
    }
}
