/*
 * Suspends a coroutine until it is signalled through the waiter reference. await publishes a
 * cancellable continuation into waiter only while waiter holds NotSetMarker.INSTANCE. If waiter
 * holds another value, the continuation is resumed at once, so the caller does not suspend.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class SuspendGate {
    public final AtomicReference<Object> waiter = new AtomicReference<>(NotSetMarker.INSTANCE);

    public final Object await(Continuation continuation) {
        Continuation intercepted = IntrinsicsKt.intercepted(continuation);
        CancellableContinuationImpl cont = new CancellableContinuationImpl(intercepted, 1);
        cont.initCancellability();
        Object waiting = NotSetMarker.INSTANCE;
        // Retries while the swap fails but waiter still reads the marker; any other value ends the
        // loop through the immediate resume.
        while (!waiter.compareAndSet(waiting, cont)) {
            // The reference no longer holds the marker, so resume at once
            if (waiter.get() != waiting) {
                cont.resumeWith(Unit.INSTANCE);
                break;
            }
        }

        Object result = cont.getResult();
        Object coroutineSuspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Returning the suspended marker tells the caller to suspend; otherwise await already
        // completed and yields Unit.
        if (result == coroutineSuspended) {
            return result;
        }
        return Unit.INSTANCE;
    }

}
