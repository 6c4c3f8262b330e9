/*
 * Drives the app under Robolectric as Android and the Flutter side would: starts MainActivity,
 * passes channel calls and records their answers, delivers intents and broadcasts, and lets the
 * executors and the main looper finish their work. Used by the tests and by the Launcher.
 */
package ru.brisatia.brisatia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.jalbeno.oidc.OidcRedirectActivity;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.MethodCall;
import unnamed.MethodResult;

final class AppHost {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    /** The Launcher prints each answer when it arrives. */
    static boolean echo;
    private ShadowActivity.PermissionsRequest answeredRequest;

    AppHost(Intent launch) {
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    /** The answers of one call, as the Flutter side would read them. */
    static final class Answer implements MethodResult {
        final List<String> answers = new ArrayList<>();

        @Override public void success(Object result) { record("success " + result); }
        @Override public void error(String code, String message, Object details) { record("error " + code + " " + message); }
        @Override public void notImplemented() { record("not implemented"); }

        private void record(String answer) {
            answers.add(answer);
            if (echo) {
                System.out.println("answer " + answer);
            }
        }
    }

    Answer call(String channel, String method, Object arguments) throws Exception {
        Answer answer = new Answer();
        activity.invoke(channel, new MethodCall(method, arguments), answer);
        settle();
        return answer;
    }

    /** Lets queued background work and the main looper run until nothing is left. */
    void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            if (!activity.cancelableExecutor.isShutdown()) {
                activity.cancelableExecutor.submit(() -> { }).get();
            }
            if (!activity.backgroundExecutor.isShutdown()) {
                activity.backgroundExecutor.submit(() -> { }).get();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The system permission dialog, answered with the app's grant state. */
    void answerPermissionRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answeredRequest) {
            return;
        }
        answeredRequest = request;
        int[] grants = new int[request.requestedPermissions.length];
        for (int i = 0; i < grants.length; i++) {
            grants[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
    }

    /** A browser or another app opening uri: the redirect activity when its filter takes it, else MainActivity. */
    void openUri(String uri) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        if (activity.getPackageManager().resolveActivity(view, 0) != null) {
            OidcRedirectActivity redirect = Robolectric.buildActivity(OidcRedirectActivity.class, view).setup().get();
            Intent back = shadowOf(redirect).getNextStartedActivity();
            if (back != null) {
                controller.newIntent(back);
            }
        } else {
            controller.newIntent(view);
        }
        settle();
    }

    /** The installed app as Android knows it: its version code and the build's test signing key. */
    void installedAs(long versionCode) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream input = new FileInputStream("target/test.keystore")) {
            keyStore.load(input, "testpass".toCharArray());
        }
        installedSignedBy(versionCode, new Signature(keyStore.getCertificate("test").getEncoded()));
    }

    void installedSignedBy(long versionCode, Signature signer) {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.setLongVersionCode(versionCode);
        info.signingInfo = new android.content.pm.SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[]{signer});
    }
}
