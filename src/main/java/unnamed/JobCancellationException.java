/*
 * A cancellation exception that carries the Job it refers to and an optional cause, and gives
 * value semantics over message, job and cause, so two equal cancellations compare and hash alike.
 * It skips capturing a stack trace. A null job is replaced by NonCancellable.INSTANCE in
 * equals, hashCode and toString, so null-job instances still compare, hash and print consistently.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.NonCancellable;

public final class JobCancellationException extends CancellationException {
    /**
     * Marked transient, so the job is not written if the exception is serialized.
     */
    public final transient Job job;

    public JobCancellationException(String message, Throwable cause, Job job) {
        super(message);
        this.job = job;
        // The cause is attached only when non-null, leaving getCause null otherwise.
        if (cause != null) {
            initCause(cause);
        }
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj != this) {
            return (obj instanceof JobCancellationException) && ObjectsUtil.equal(((JobCancellationException) obj).getMessage(), getMessage()) && ObjectsUtil.equal(((JobCancellationException) obj).job == null ? NonCancellable.INSTANCE : ((JobCancellationException) obj).job, this.job == null ? NonCancellable.INSTANCE : this.job) && ObjectsUtil.equal(((JobCancellationException) obj).getCause(), getCause());
        }
        return true;
    }

    @Override // java.lang.Throwable
    public final Throwable fillInStackTrace() {
        // Installs an empty stack instead of walking the thread's frames, which keeps construction
        // cheap.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        String message = getMessage();
        Object job = this.job;
        // Combines message, then job, then cause, matching the fields equals compares, so equal
        // exceptions get equal hashes.
        int hashCode = ((job == null ? NonCancellable.INSTANCE : job).hashCode() + (message.hashCode() * 31)) * 31;
        Throwable cause = getCause();
        return hashCode + (cause != null ? cause.hashCode() : 0);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder builder = new StringBuilder().append(super.toString());
        builder.append("; job=");
        Object job = this.job;
        if (job == null) {
            job = NonCancellable.INSTANCE;
        }
        builder.append(job);
        return builder.toString();
    }
}
