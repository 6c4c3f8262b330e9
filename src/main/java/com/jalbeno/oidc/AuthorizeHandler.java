/*
 * The sign-in start on channel com.jalbeno.oidc: "authorize" (url, redirectUri) makes the current
 * AuthSession and opens url in the browser; OidcRedirectActivity answers the call.
 */
package com.jalbeno.oidc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import unnamed.AuthSession;
import unnamed.MethodCall;
import unnamed.MethodCallHandler;
import unnamed.MethodResult;

public final class AuthorizeHandler implements MethodCallHandler {
    private final Activity activity;

    public AuthorizeHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        if (!call.method.equals("authorize")) {
            result.notImplemented();
            return;
        }
        String redirectUri = call.argument("redirectUri");
        AuthSession.current = new AuthSession(activity, call.arguments, redirectUri == null ? null : Uri.parse(redirectUri), result);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(call.argument("url"))));
    }
}
