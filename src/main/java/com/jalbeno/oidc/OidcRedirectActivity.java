/*
 * Accepts a redirect URI delivered by intent and, when it matches the pending AuthSession's
 * expected redirect, passes the full URI string to that session as a successful result. Both
 * onCreate and onNewIntent feed their intent into handleRedirect, which reads the shared static
 * AuthSession.current and sets its handled flag so a redirect is consumed at most once. After
 * completing the session it brings the session's activity back to the front, and every path ends
 * by finishing this activity.
 */
package com.jalbeno.oidc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import unnamed.AuthSession;

public final class OidcRedirectActivity extends Activity {
    /**
     * Intents with no data URI are ignored, as are a missing current session, a session without
     * config, or one already handled; a scheme mismatch also falls through to finish without
     * consuming the session.
     */
    public final void handleRedirect(Intent intent) {
        Uri data;
        if (intent != null && (data = intent.getData()) != null) {
            AuthSession authSession = AuthSession.current;
            if (authSession != null && authSession.config != null && !authSession.handled) {
                Uri uri = authSession.redirectUri;
                if (uri != null) {
                    String scheme = data.getScheme();
                    String expectedScheme = uri.getScheme();
                    // Schemes match case-insensitively, so MyApp and myapp agree; two null schemes
                    // also count as a match.
                    if (scheme == null ? expectedScheme == null : scheme.equalsIgnoreCase(expectedScheme)) {
                        // The host is only checked when the expected redirect URI has one
                        String expectedHost = uri.getHost();
                        if (expectedHost != null && expectedHost.length() != 0) {
                            String host = data.getHost();
                            if (host == null ? expectedHost != null : !host.equalsIgnoreCase(expectedHost)) {
                                finish();
                                return;
                            }
                        }
                        // Marked handled before completing, so a second delivery of the same
                        // redirect through onNewIntent is ignored.
                        authSession.handled = true;
                        Pair schemeEntry = new Pair("scheme", data.getScheme());
                        Pair hostEntry = new Pair("host", data.getHost());
                        // Only whether code, state and error are present is logged, not their
                        // values.
                        Pair hasCodeEntry = new Pair("hasCode", Boolean.valueOf(data.getQueryParameter("code") != null));
                        Pair hasStateEntry = new Pair("hasState", Boolean.valueOf(data.getQueryParameter("state") != null));
                        Pair hasErrorEntry = new Pair("hasError", Boolean.valueOf(data.getQueryParameter("error") != null));
                        authSession.record("redirectReceived", MapsKt.mapOf(schemeEntry, hostEntry, hasCodeEntry, hasStateEntry, hasErrorEntry, new Pair("captureMode", "customTabsRedirectActivity")));
                        authSession.complete(data.toString());
                        Activity activity = authSession.activity;
                        if (activity != null) {
                            // Bring the launching activity back to the front
                            activity.startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        }
                    }
                }
            }
        }
        finish();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleRedirect(getIntent());
    }

    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleRedirect(intent);
    }
}
