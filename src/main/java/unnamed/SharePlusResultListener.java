/*
 * Answers a pending share call when its activity result arrives, returning
 * SharePlusPendingIntent.result as the success value. A handled flag makes the answer happen at most
 * once.
 */
package unnamed;

import android.content.Intent;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SharePlusResultListener implements ActivityResultListener {
    public MethodResult pendingCallback;

    public AtomicBoolean handled;

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes return false so other listeners can handle them.
        if (requestCode != 22643) {
            return false;
        }
        String shareResult = SharePlusPendingIntent.result;
        // handled must be assigned before a result arrives; compareAndSet lets only the first
        // result answer, then the callback is dropped.
        if (this.handled.compareAndSet(false, true)) {
            MethodResult result = this.pendingCallback;
            if (result != null) {
                result.success(shareResult);
                this.pendingCallback = null;
            }
        }
        return true;
    }
}
