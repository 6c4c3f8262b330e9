/*
 * Robolectric tests for the app's update and cookie method channels, driven through AppHost:
 * before each test the host activity appears installed at build 41, may request package installs
 * and has a sample APK placed as brisatia-update-42. Each test calls a channel method and checks
 * the answers the call produced. The tests cover the ABI-to-platform answer, each check that can
 * refuse an install session, the receiver that records a status only for the saved session id, the
 * provider that serves that APK read-only, and destroying the activity with an uncommitted session
 * and a flush still running.
 */
package ru.brisatia.brisatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import unnamed.Digests;
import unnamed.HexFormatter;
import unnamed.InstallSession;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    private static final String UPDATE = "ru.brisatia.brisatia/update";
    private AppHost host;
    private File apk;

    @Before
    public void start() throws Exception {
        host = new AppHost(new Intent(Intent.ACTION_MAIN));
        // Build 41 makes the placed update, meant for build 42, newer than what is installed.
        host.installedAs(41);
        // Installs are allowed here so that only installSessionRefusals reaches the permission
        // refusal, by switching this off.
        shadowOf(host.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        apk = host.place("brisatia-update-42", Files.readAllBytes(new File("target/test-classes/update.apk").toPath()));
    }

    private static String sha256(File file) throws Exception {
        // The upper-cased form of this digest is refused (see installSessionRefusals), so the case
        // produced here is the one the channel accepts.
        return Digests.toHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath())), new HexFormatter(1));
    }

    private List<String> install(File file, String sha256, int build) throws Exception {
        // Map.of takes no null values, so every call through here sends all three arguments; the
        // call with missing ones is built by hand.
        return host.call(UPDATE, "installSession", Map.of("path", file.getPath(), "sha256", sha256, "build", build)).answers;
    }

    private SharedPreferences session() {
        // Preferences file where the update code saves the committed "session" id and where the
        // receiver saves the install "result"; mode 0 is MODE_PRIVATE.
        return host.activity.getSharedPreferences("BrisatiaUpdateSession", 0);
    }

    @Test
    public void platformAnswersTheAbiFamily() throws Exception {
        // The family comes from any entry in the list, not only the first: arm64-v8a gives
        // android-arm64 and x86_64 gives android-x64, while armeabi-v7a with x86 matches neither
        // and answers null.
        ShadowBuild.setSupportedAbis(new String[]{"armeabi-v7a", "arm64-v8a"});
        assertEquals(List.of("success android-arm64"), host.call(UPDATE, "platform", null).answers);
        ShadowBuild.setSupportedAbis(new String[]{"armeabi-v7a", "x86_64"});
        assertEquals(List.of("success android-x64"), host.call(UPDATE, "platform", null).answers);
        ShadowBuild.setSupportedAbis(new String[]{"armeabi-v7a", "x86"});
        assertEquals(List.of("success null"), host.call(UPDATE, "platform", null).answers);
        assertEquals(List.of("not implemented"), host.call(UPDATE, "unknown", null).answers);
    }

    @Test
    public void installSessionCommitsTheVerifiedUpdate() throws Exception {
        // The right digest and build 42 start a session, and the answer carries the same id that
        // is saved under "session".
        List<String> answers = install(apk, sha256(apk), 42);
        int sessionId = session().getInt("session", -1);
        assertEquals(List.of("success " + sessionId), answers);
        // No permission request is left waiting, since installs are already allowed.
        assertNull(host.activity.permissionCallback);
        // FLAG_NO_CREATE returns only a PendingIntent the commit already made with request code
        // sessionId for UpdateInstallReceiver; if there is none it gives null and send fails.
        PendingIntent committed = PendingIntent.getBroadcast(host.activity, sessionId, new Intent(host.activity, UpdateInstallReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // Acts as the installer reporting status 0 (STATUS_SUCCESS) for that session.
        committed.send(host.activity, 0, new Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId).putExtra(PackageInstaller.EXTRA_STATUS, 0));
        host.settle();
        // The receiver saved that status under "result".
        assertEquals(0, session().getInt("result", -1));
    }

    @Test
    public void installSessionRefusals() throws Exception {
        String sha = sha256(apk);
        String refused = "error update_not_started ";
        // Refusals are checked in turn: missing arguments, then a pending permission request,
        // which means an install is already running.
        assertEquals(List.of(refused + "Required value was null."), host.call(UPDATE, "installSession", Map.of("path", apk.getPath())).answers);
        host.activity.permissionCallback = new AppHost.Answer();
        assertEquals(List.of(refused + "Установка уже выполняется"), install(apk, sha, 42));
        host.activity.permissionCallback = null;
        // A copy with the same digest outside the brisatia-update folder is still refused.
        File outside = new File(host.activity.getCacheDir(), "update.apk");
        Files.copy(apk.toPath(), outside.toPath());
        assertEquals(List.of(refused + "Failed requirement."), install(outside, sha, 42));
        assertEquals(List.of(refused + "Failed requirement."), install(apk, sha.toUpperCase(), 42));
        // Three bytes with their own correct digest pass the digest check but cannot be read as an
        // APK.
        File junk = host.place("brisatia-update-43", new byte[]{1, 2, 3});
        assertEquals(List.of(refused + "Не удалось прочитать APK"), install(junk, sha256(junk), 42));
        // The same APK is refused when the build argument is 43.
        assertEquals(List.of(refused + "Failed requirement."), install(apk, sha, 43));
        // An installed app with a different signer makes the APK's signature a mismatch.
        host.installedSignedBy(41, new Signature(new byte[]{1, 2, 3}));
        assertEquals(List.of(refused + "Подпись APK не совпадает с установленным приложением"), install(apk, sha, 42));
        // Without install permission the call is refused, the unknown-sources settings screen for
        // this package is opened, and no permission callback is left set.
        shadowOf(host.activity.getPackageManager()).setCanRequestPackageInstalls(false);
        assertEquals(List.of(refused + "Разрешите установку обновлений и повторите попытку"), install(apk, sha, 42));
        Intent settings = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:ru.brisatia.brisatia", settings.getDataString());
        assertNull(host.activity.permissionCallback);
    }

    @Test
    public void installReceiverKeepsStatusOfTheSavedSessionOnly() throws Exception {
        // Only broadcasts for session 5 may change the stored result.
        session().edit().putInt("session", 5).commit();
        // Status -1 is STATUS_PENDING_USER_ACTION; the receiver starts the installer's confirm
        // intent from the application context, which is why FLAG_ACTIVITY_NEW_TASK must be set.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        host.activity.sendBroadcast(new Intent(host.activity, UpdateInstallReceiver.class)
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, 5).putExtra(PackageInstaller.EXTRA_STATUS, -1)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        host.settle();
        Intent started = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals(confirm.getAction(), started.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Session 6 is not the saved one, so "result" stays unset and reads as the default -1.
        host.activity.sendBroadcast(new Intent(host.activity, UpdateInstallReceiver.class)
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, 6).putExtra(PackageInstaller.EXTRA_STATUS, 3));
        host.settle();
        assertEquals(-1, session().getInt("result", -1));
        host.activity.sendBroadcast(new Intent(host.activity, UpdateInstallReceiver.class)
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, 5).putExtra(PackageInstaller.EXTRA_STATUS, 3));
        host.settle();
        assertEquals(3, session().getInt("result", -1));
    }

    @Test
    public void fileProviderServesOnlyTheUpdateApk() throws Exception {
        ContentResolver resolver = host.activity.getContentResolver();
        // The path is the update folder name followed by the APK's file name.
        Uri uri = Uri.parse("content://ru.brisatia.brisatia.updates/brisatia-update-42/update.apk");
        try (InputStream input = resolver.openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), input.readAllBytes());
        }
        // The single row gives the display name in column 0 and the size in bytes in column 1.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("update.apk", cursor.getString(0));
            assertEquals(apk.length(), cursor.getLong(1));
        }
        // Only reading is allowed; asking for mode "w" or for any folder but the update one throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.openFileDescriptor(uri, "w"));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse("content://ru.brisatia.brisatia.updates/other/update.apk"), null, null, null, null));
        // Insert and delete are not supported at all.
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(uri, new ContentValues()));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(uri, null, null));
    }

    @Test
    public void flushAnswersOnTheMainThread() throws Exception {
        // flush answers success with null; any other cookies method answers not implemented.
        assertEquals(List.of("success null"), host.call("ru.brisatia.brisatia/cookies", "flush", null).answers);
        assertEquals(List.of("not implemented"), host.call("ru.brisatia.brisatia/cookies", "other", null).answers);
    }

    @Test
    public void destroyCancelsAnUncommittedSessionAndLetsFlushFinish() throws Exception {
        // Creating an InstallSession opens one installer session, asserted next, without
        // committing it.
        InstallSession pending = new InstallSession(host.activity, apk);
        host.activity.installSession = pending;
        PackageInstaller installer = host.activity.getPackageManager().getPackageInstaller();
        assertEquals(1, installer.getAllSessions().size());
        AppHost.Answer flush = new AppHost.Answer();
        // The flush is started before the activity is destroyed, to check that its answer still
        // arrives.
        host.activity.invoke("ru.brisatia.brisatia/cookies", new unnamed.MethodCall("flush", null), flush);
        host.controller.pause().stop().destroy();
        // Waiting for the background executor lets the flush finish before its answer is read.
        host.activity.backgroundExecutor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
        host.settle();
        assertEquals(List.of("success null"), flush.answers);
        // Destroying the activity abandoned the uncommitted session.
        assertEquals(0, installer.getAllSessions().size());
    }
}
