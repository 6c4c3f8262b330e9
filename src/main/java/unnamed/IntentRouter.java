/*
 * The channel ru.brisatia.brisatia/intents: hands an intent's data URI to the Flutter side as
 * "newIntent", and asks Android for a permission on "requestPermission" (request code 1102; the
 * answer comes through MainActivity.onRequestPermissionsResult).
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

public final class IntentRouter implements MethodCallHandler {
    public static final String CHANNEL = "ru.brisatia.brisatia/intents";
    private final BaseActivity activity;
    public MethodResult pendingResult;

    public IntentRouter(BaseActivity activity) {
        this.activity = activity;
    }

    public void route(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data != null) {
            activity.sendToFlutter(CHANNEL, "newIntent", data.toString());
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        if (!call.method.equals("requestPermission")) {
            result.notImplemented();
            return;
        }
        pendingResult = result;
        activity.requestPermissions(new String[]{call.argument("permission")}, 1102);
    }
}
