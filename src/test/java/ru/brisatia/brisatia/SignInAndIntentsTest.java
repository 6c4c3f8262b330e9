/*
 * Drives sign-in, incoming intents, permission requests and sharing through AppHost, as Android
 * and the Flutter side would. A sign-in call is answered by the first redirect to its redirect
 * URI: an upper-case host still matches, another host does not. Intents with data reach the
 * Flutter side as newIntent messages. A permission request is answered once with the grant state.
 * A share is answered with the chosen component once the chooser returns with request code 22643.
 */
package ru.brisatia.brisatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.jalbeno.oidc.OidcRedirectActivity;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AuthSession;

@RunWith(RobolectricTestRunner.class)
public class SignInAndIntentsTest {
    private static final String INTENTS = "ru.brisatia.brisatia/intents";
    private AppHost host;

    @Before
    public void start() {
        // AuthSession.current is static and outlives a test, so it is cleared before each one.
        AuthSession.current = null;
        host = new AppHost(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Starts a sign-in and checks that it opened the authorization URL with ACTION_VIEW; the
     * returned Answer stays empty until a redirect arrives.
     */
    private AppHost.Answer authorize(String redirectUri) throws Exception {
        AppHost.Answer answer = host.call("com.jalbeno.oidc", "authorize", Map.of("url", "https://id.brisatia.test/auth", "redirectUri", redirectUri));
        Intent browser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://id.brisatia.test/auth", browser.getDataString());
        return answer;
    }

    @Test
    public void signInRedirectAnswersAuthorizeAndBringsTheAppBack() throws Exception {
        AppHost.Answer answer = authorize("ru.brisatia.brisatia://callback");
        assertEquals(List.of(), answer.answers);
        // The host differs only in case and still completes the call; the answer is the redirect
        // URI exactly as received, query included.
        OidcRedirectActivity redirect = host.openUri("ru.brisatia.brisatia://CALLBACK?code=1&state=2");
        assertEquals(List.of("success ru.brisatia.brisatia://CALLBACK?code=1&state=2"), answer.answers);
        assertTrue(AuthSession.current.handled);
        assertTrue(redirect.isFinishing());
        Intent back = host.activity.getIntent();
        assertEquals(new ComponentName(host.activity, MainActivity.class), back.getComponent());
        // MainActivity comes back with CLEAR_TOP and SINGLE_TOP, so the running instance receives
        // the intent instead of a second instance starting.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
    }

    @Test
    public void signInRedirectsThatAreNotAnswered() throws Exception {
        AppHost.Answer answer = authorize("ru.brisatia.brisatia://callback");
        // A redirect to another host and a redirect activity started with an empty intent both
        // just finish, leaving the call unanswered and handled false.
        assertTrue(host.openUri("ru.brisatia.brisatia://other?code=1").isFinishing());
        assertTrue(Robolectric.buildActivity(OidcRedirectActivity.class, new Intent()).setup().get().isFinishing());
        assertEquals(List.of(), answer.answers);
        assertFalse(AuthSession.current.handled);
        host.openUri("ru.brisatia.brisatia://callback?code=1");
        // Only the first matching redirect answers; complete drops the waiting result, so code=2
        // adds nothing.
        host.openUri("ru.brisatia.brisatia://callback?code=2");
        assertEquals(List.of("success ru.brisatia.brisatia://callback?code=1"), answer.answers);
    }

    @Test
    public void intentsWithDataReachTheFlutterSide() throws Exception {
        host = new AppHost(new Intent(Intent.ACTION_VIEW, Uri.parse("https://brisatia.ru/news/1")));
        // Both the launch intent and the later one carry data and are forwarded; the MAIN intent
        // has no data and sends nothing.
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://brisatia.ru/news/2")));
        host.controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(List.of(INTENTS + " newIntent https://brisatia.ru/news/1", INTENTS + " newIntent https://brisatia.ru/news/2"), host.activity.messages);
    }

    @Test
    public void requestPermissionAnswersTheGrantOnce() throws Exception {
        // Granted beforehand, so the simulated dialog reports the permission as granted.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppHost.Answer granted = host.call(INTENTS, "requestPermission", Map.of("permission", Manifest.permission.CAMERA));
        assertEquals(1102, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        host.answerPermissionRequest();
        assertEquals(List.of("success true"), granted.answers);
        // A second result for 1102 adds nothing, because the call has already been answered.
        host.activity.onRequestPermissionsResult(1102, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(List.of("success true"), granted.answers);
    }

    @Test
    public void requestPermissionErrors() throws Exception {
        AppHost.Answer denied = host.call(INTENTS, "requestPermission", Map.of("permission", Manifest.permission.RECORD_AUDIO));
        // A result under another request code is ignored, so the call stays open until the
        // dialog's own result, which reports the ungranted permission as false.
        host.activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertEquals(List.of(), denied.answers);
        host.answerPermissionRequest();
        assertEquals(List.of("success false"), denied.answers);
        // Any other method on the intents channel is not implemented.
        assertEquals(List.of("not implemented"), host.call(INTENTS, "other", null).answers);
    }

    @Test
    public void shareAnswersTheChosenTargetOnce() throws Exception {
        // The chosen component arrives by broadcast, but the call is answered only when the result
        // for code 22643 comes back, as package/class.
        AppHost.Answer shared = host.call("dev.fluttercommunity.plus/share", "share", Map.of("text", "Брисатия"));
        Intent chooser = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        host.activity.sendBroadcast(new Intent(host.activity, SharePlusPendingIntent.class)
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("org.telegram", "org.telegram.Share")));
        host.settle();
        shadowOf(host.activity).receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(host.activity).callOnActivityResult(22643, Activity.RESULT_OK, null);
        assertEquals(List.of("success org.telegram/org.telegram.Share"), shared.answers);
    }

    @Test
    public void shareIgnoresOtherRequestCodes() throws Exception {
        AppHost.Answer shared = host.call("dev.fluttercommunity.plus/share", "share", Map.of("text", "Брисатия"));
        // Request code 1 is ignored; 22643 answers even when cancelled, with whatever
        // SharePlusPendingIntent.result holds at that point.
        shadowOf(host.activity).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(List.of(), shared.answers);
        shadowOf(host.activity).callOnActivityResult(22643, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("success " + SharePlusPendingIntent.result), shared.answers);
    }
}
