/*
 * Holds one static dispatcher wrapping a DispatcherPool(2), shared by all users.
 */
package unnamed;

public abstract class UpdateDispatchers {
    public static final CoroutineDispatcherWrapper dispatcher = new CoroutineDispatcherWrapper(new DispatcherPool(2));
}
