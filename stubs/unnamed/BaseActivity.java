/*
 * Stand-in for the Flutter engine's host activity (not served by any registry): it keeps the
 * method channels the app registers, passes calls from the Flutter side to them, keeps the
 * messages the app sends to the Flutter side, and hands activity results to its listeners.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends Activity {
    public final Map<String, MethodCallHandler> channels = new HashMap<>();
    /** Messages sent to the Flutter side, as "channel method arguments". */
    public final List<String> messages = new ArrayList<>();
    public final List<ActivityResultListener> activityResultListeners = new ArrayList<>();

    public final void registerChannel(String name, MethodCallHandler handler) {
        channels.put(name, handler);
    }

    /** A call from the Flutter side; a channel nobody registered is not implemented. */
    public final void invoke(String channel, MethodCall call, MethodResult result) {
        MethodCallHandler handler = channels.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    public final void sendToFlutter(String channel, String method, Object arguments) {
        messages.add(channel + " " + method + " " + arguments);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityResultListener listener : new ArrayList<>(activityResultListeners)) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }
}
