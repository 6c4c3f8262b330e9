/*
 * Drives the app under Robolectric as Android and the Flutter side would: starts MainActivity,
 * passes channel calls and records their answers, delivers intents and broadcasts, and lets the
 * executors and the main looper finish their work. Used by the tests and by the Launcher.
 */
package ru.brisatia.brisatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.jalbeno.oidc.OidcRedirectActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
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

    /** The system permission dialog, answered with the app's grant state as Android returns it. */
    void answerPermissionRequest() {
        ShadowActivity.IntentForResult asked = shadowOf(activity).peekNextStartedActivityForResult();
        if (asked == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
            return;
        }
        shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] grants = new int[names.length];
        for (int i = 0; i < grants.length; i++) {
            grants[i] = activity.checkSelfPermission(names[i]);
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants));
    }

    /** A browser or another app opening uri: the redirect activity when its filter takes it, else MainActivity. */
    OidcRedirectActivity openUri(String uri) throws Exception {
        OidcRedirectActivity redirect = null;
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        if (activity.getPackageManager().resolveActivity(view, 0) != null) {
            redirect = Robolectric.buildActivity(OidcRedirectActivity.class, view).setup().get();
            Intent back = shadowOf(redirect).getNextStartedActivity();
            if (back != null) {
                controller.newIntent(back);
            }
        } else {
            controller.newIntent(view);
        }
        settle();
        return redirect;
    }

    /** A downloaded update, as the Flutter side leaves it: <cache>/updates/<folder>/update.apk. */
    File place(String folder, byte[] bytes) throws IOException {
        File file = new File(activity.getCacheDir(), "updates/" + folder + "/update.apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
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
