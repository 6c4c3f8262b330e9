/*
 * Holds one static dispatcher over a pool of two threads, shared by all users.
 */
package unnamed;

import java.util.concurrent.Executors;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public abstract class UpdateDispatchers {
    public static final ExecutorCoroutineDispatcher dispatcher = ExecutorsKt.from(Executors.newFixedThreadPool(2));
}
