/*
 * Stand-in for the share_plus plug-in's "share" call: starts a chooser for the text with request
 * code 22643 and leaves the answer to a SharePlusResultListener.
 */
package dev.fluttercommunity.plus.share;

import android.app.PendingIntent;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BaseActivity;
import unnamed.MethodCall;
import unnamed.MethodCallHandler;
import unnamed.MethodResult;
import unnamed.SharePlusResultListener;

public final class ShareCallHandler implements MethodCallHandler {
    private final BaseActivity activity;

    public ShareCallHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        if (!call.method.equals("share")) {
            result.notImplemented();
            return;
        }
        SharePlusResultListener listener = new SharePlusResultListener();
        listener.pendingCallback = result;
        listener.handled = new AtomicBoolean(false);
        activity.activityResultListeners.add(listener);
        // Only the "text" argument is read in this stub; the share_plus plug-in also passes
        // options such as "subject" to the share intent.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, (String) call.argument("text"));
        PendingIntent chosen = PendingIntent.getBroadcast(activity, 0, new Intent(activity, SharePlusPendingIntent.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        activity.startActivityForResult(Intent.createChooser(send, null, chosen.getIntentSender()), 22643);
    }
}
