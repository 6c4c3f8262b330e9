/*
 * The sign-in session of com.jalbeno.oidc: the activity that started it, the sign-in call's
 * arguments, the expected redirect URI and the call that waits for the redirect.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import java.util.Map;

import kotlin.Result;

public final class AuthSession {
    public static AuthSession current;
    public final Activity activity;
    public final Object config;
    public final Uri redirectUri;
    public boolean handled;
    private MethodResult result;

    public AuthSession(Activity activity, Object config, Uri redirectUri, MethodResult result) {
        this.activity = activity;
        this.config = config;
        this.redirectUri = redirectUri;
        this.result = result;
    }

    public void record(String event, Map<String, ?> fields) {
        Log.i("AuthSession", event + " " + fields);
    }

    /** Answers the waiting call once: an error for a kotlin.Result.Failure, else success. */
    public void complete(Object value) {
        MethodResult waiting = result;
        result = null;
        if (waiting == null) {
            return;
        }
        if (value instanceof Result.Failure) {
            waiting.error("authorize_failed", ((Result.Failure) value).exception.getMessage(), null);
        } else {
            waiting.success(value);
        }
    }
}
