/*
 * Checks single pieces apart from the channel flows. A SuspendGate suspends a coroutine until
 * another thread resumes the continuation it stored. JobCancellationException equality ignores a
 * null or NonCancellable job. The update dispatcher spreads work over two threads.
 * WindowInsetsCompat exposes and consumes a display cutout. Robolectric supplies the android.view
 * classes the last test needs.
 */
package ru.brisatia.brisatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.NonCancellable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DisplayCutoutWindowInsets;
import unnamed.JobCancellationException;
import unnamed.SuspendGate;
import unnamed.UpdateDispatchers;
import unnamed.WindowInsetsCompat;

@RunWith(RobolectricTestRunner.class)
public class PiecesTest {
    @Test
    public void suspendGateWaitsUntilResumed() throws Exception {
        SuspendGate gate = new SuspendGate();
        // The opener spins until await has stored a CancellableContinuation in waiter, then
        // resumes it with "opened".
        Thread opener = new Thread(() -> {
            while (!(gate.waiter.get() instanceof CancellableContinuation)) {
                Thread.onSpinWait();
            }
            ((CancellableContinuation<?>) gate.waiter.get()).resumeWith("opened");
        });
        // A daemon, so a spinning opener cannot keep the JVM running.
        opener.setDaemon(true);
        opener.start();
        // runBlocking suspends in await on the test thread; its value is whatever the continuation
        // was resumed with.
        assertEquals("opened", BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> gate.await(continuation)));
        opener.join();
    }

    @Test
    public void jobCancellationExceptionValueRules() {
        // A null job and NonCancellable give equal exceptions with equal hashes, while a different
        // message or a non-null cause breaks equality.
        JobCancellationException withoutJob = new JobCancellationException("stopped", null, null);
        JobCancellationException nonCancellable = new JobCancellationException("stopped", null, NonCancellable.INSTANCE);
        assertEquals(withoutJob, nonCancellable);
        assertEquals(withoutJob.hashCode(), nonCancellable.hashCode());
        assertNotEquals(withoutJob, new JobCancellationException("other", null, null));
        assertNotEquals(withoutJob, new JobCancellationException("stopped", new IllegalStateException(), null));
        assertNull(withoutJob.getCause());
        // The exception has no cause and an empty stack trace, and toString names NonCancellable
        // as the job even when it was built with null.
        assertEquals(0, withoutJob.getStackTrace().length);
        assertEquals(JobCancellationException.class.getName() + ": stopped; job=" + NonCancellable.INSTANCE, withoutJob.toString());
    }

    @Test
    public void updateDispatcherRunsOnTwoThreads() throws Exception {
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        // Six tasks on the dispatcher; the test expects all of them to finish within five seconds
        // and exactly two distinct threads to run them.
        CountDownLatch done = new CountDownLatch(6);
        for (int i = 0; i < 6; i++) {
            UpdateDispatchers.dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                threads.add(Thread.currentThread());
                done.countDown();
            });
        }
        done.await(5, TimeUnit.SECONDS);
        // await can time out without failing, so the count is asserted separately to tell a
        // timeout from a pass.
        assertEquals(0, done.getCount());
        assertEquals(2, threads.size());
    }

    @Test
    public void displayCutoutIsGivenAndConsumed() {
        // A cutout whose safe insets are 40 pixels at the top only; Insets.of takes left, top,
        // right, bottom.
        WindowInsets insets = new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 40, 0, 0), null, null, null, null)).build();
        WindowInsetsCompat compat = WindowInsetsCompat.toWindowInsetsCompat(insets);
        assertEquals(40, compat.getDisplayCutout().displayCutout.getSafeInsetTop());
        // Consuming gives insets without a cutout, while the original compat object still wraps
        // the same framework cutout.
        assertNull(compat.consumeDisplayCutout().getDisplayCutout());
        assertSame(insets.getDisplayCutout(), compat.getDisplayCutout().displayCutout);
        // Two wrappers over the same insets are equal whatever compat they hold, e.g. compat
        // versus null, but not when the insets' cutout was consumed.
        assertEquals(new DisplayCutoutWindowInsets(compat, insets), new DisplayCutoutWindowInsets(null, insets));
        assertNotEquals(new DisplayCutoutWindowInsets(compat, insets), new DisplayCutoutWindowInsets(compat, insets.consumeDisplayCutout()));
    }
}
