/*
 * Routes incoming intents and permission results to an IntentRouter and verifies downloaded update
 * APKs. verifyDownloadedApk checks an APK in stages: its location under the cache's updates
 * directory, its SHA-256 against an expected hex digest, its package name and version code, and
 * finally that its signing certificates equal the installed app's. It returns the file only if
 * every stage passes. onDestroy cancels any install session and stops both executors.
 */
package ru.brisatia.brisatia;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.BaseActivity;
import unnamed.Digests;
import unnamed.HexFormatter;
import unnamed.InstallSession;
import unnamed.IntentRouter;
import unnamed.Checks;
import unnamed.CollectionUtils;
import unnamed.MethodResult;
import unnamed.ObjectsUtil;
import unnamed.UpdateInfo;
import unnamed.UpdateMethodHandler;
import com.jalbeno.oidc.AuthorizeHandler;
import dev.fluttercommunity.plus.share.ShareCallHandler;

public final class MainActivity extends BaseActivity {
    public static final int DEFAULT_STATE = 0;
    /**
     * onDestroy stops backgroundExecutor with shutdown, letting queued work finish, but stops
     * cancelableExecutor with shutdownNow, which interrupts a running task.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService cancelableExecutor = Executors.newSingleThreadExecutor();
    public IntentRouter intentRouter;
    public InstallSession installSession;
    public MethodResult permissionCallback;

    public Future<?> pendingVerification;
    public UpdateInfo updateInfo;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.intentRouter = new IntentRouter(this);
        registerChannel("ru.brisatia.brisatia/update", new UpdateMethodHandler(this, 0));
        registerChannel("ru.brisatia.brisatia/cookies", new UpdateMethodHandler(this, 1));
        registerChannel(IntentRouter.CHANNEL, this.intentRouter);
        registerChannel("com.jalbeno.oidc", new AuthorizeHandler(this));
        registerChannel("dev.fluttercommunity.plus/share", new ShareCallHandler(this));
        this.intentRouter.route(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it rather than the one that started
        // the activity.
        setIntent(intent);
        IntentRouter intentRouter = this.intentRouter;
        if (intentRouter != null) {
            intentRouter.route(intent);
        }
    }

    @Override
    public final void onDestroy() {
        InstallSession installSession = this.installSession;
        if (installSession != null) {
            installSession.cancel();
        }
        this.cancelableExecutor.shutdownNow();
        this.backgroundExecutor.shutdown();
        super.onDestroy();
    }


    public final File verifyDownloadedApk(int expectedVersionCode, String apkPath, String expectedSha256) throws PackageManager.NameNotFoundException, IOException, InterruptedException, NoSuchAlgorithmException {
        // Both paths are canonicalized so symlinks and .. segments are resolved before the
        // location checks compare real directories.
        File updatesDir = new File(getCacheDir(), "updates").getCanonicalFile();
        File apkFile = new File(apkPath).getCanonicalFile();
        File parent = apkFile.getParentFile();
        if (parent == null) {
            Checks.fail("Required value was null.");
            return null;
        }
        // The APK must be <cache>/updates/brisatia-update-*/update.apk
        if (!ObjectsUtil.equal(parent.getParentFile(), updatesDir) || !parent.getName().startsWith("brisatia-update-")
                || !ObjectsUtil.equal(apkFile.getName(), "update.apk") || !apkFile.isFile()) {
            Checks.fail("Failed requirement.");
            return null;
        }
        // The file is hashed in 64 KiB chunks, and the interrupt flag is checked before each read,
        // so an interrupted thread stops with InterruptedException instead of hashing the rest of
        // a large file.
        final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        FileInputStream input = new FileInputStream(apkFile);
        try {
            byte[] buffer = new byte[65536];
            while (true) {
                if (!Thread.currentThread().isInterrupted()) {
                    int read = input.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    messageDigest.update(buffer, 0, read);
                } else {
                    throw new InterruptedException("Проверка отменена");
                }
            }
        } catch (Throwable th) {
            // On any failure, including interruption, the stream is closed with the original
            // throwable kept and then rethrown; the success path closes it after the loop.
            ObjectsUtil.closeFinally(input, th);
            throw th;
        }
        input.close();

        // The hex digest is compared with String.equals, so expectedSha256 must match the
        // formatter's output exactly, letter case included.
        if (!Digests.toHex(messageDigest.digest(), new HexFormatter(1)).equals(expectedSha256)) {
            Checks.fail("Failed requirement.");
            return null;
        }
        PackageInfo downloadedApk = getPackageManager().getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNING_CERTIFICATES);
        if (downloadedApk == null) {
            Checks.fail("Не удалось прочитать APK");
            return null;
        }
        PackageInfo installedApp = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
        // The version must equal the one the caller expected and be strictly newer than the
        // installed one: with installed 41 and expected 42, an APK at 42 passes, while an APK at
        // 41 fails both tests.
        boolean requirementMet = ObjectsUtil.equal(downloadedApk.packageName, getPackageName()) && downloadedApk.getLongVersionCode() == ((long) expectedVersionCode) && downloadedApk.getLongVersionCode() > installedApp.getLongVersionCode();
        if (!requirementMet) {
            Checks.fail("Failed requirement.");
            return null;
        }

        // Each certificate is reduced to a string by Digests.hash and collected into a set, so
        // order and duplicates do not affect the comparison; a missing signingInfo or signer array
        // leaves the set null.
        Set<String> installedSigners = null;
        SigningInfo installedSigning = installedApp.signingInfo;
        if (installedSigning != null) {
            Signature[] apkContentsSigners = installedSigning.getApkContentsSigners();
            if (apkContentsSigners != null) {
                ArrayList arrayList = new ArrayList(apkContentsSigners.length);
                for (Signature signature : apkContentsSigners) {
                    arrayList.add(Digests.hash(signature.toByteArray()));
                }
                installedSigners = CollectionUtils.toSet(arrayList);
            }
        }
        Set<String> downloadedSigners = null;
        SigningInfo signingInfo = downloadedApk.signingInfo;
        if (signingInfo != null) {
            Signature[] apkContentsSigners2 = signingInfo.getApkContentsSigners();
            if (apkContentsSigners2 != null) {
                ArrayList arrayList3 = new ArrayList(apkContentsSigners2.length);
                int length2 = apkContentsSigners2.length;
                for (int i3 = 0; i3 < length2; i3++) {
                    Signature signature = apkContentsSigners2[i3];
                    arrayList3.add(Digests.hash(signature.toByteArray()));
                }
                downloadedSigners = CollectionUtils.toSet(arrayList3);
            }
        }

        // The update must be signed by exactly the same certificates as the installed app
        if (installedSigners != null && !installedSigners.isEmpty() && installedSigners.equals(downloadedSigners)) {
            return apkFile;
        }
        // Reached when either set is null, the installed set is empty, or the two sets differ by
        // any certificate.
        Checks.fail("Подпись APK не совпадает с установленным приложением");
        return null;
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final IntentRouter router = this.intentRouter;
        // Only request code 1102 is handled: the router's pending result gets true when at least
        // one grant result exists and the first is PERMISSION_GRANTED, then it is cleared so a
        // repeated callback finds nothing to answer.
        if (router != null && requestCode == 1102) {
            MethodResult result = router.pendingResult;
            if (result != null) {
                result.success(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            }
            router.pendingResult = null;
        }
    }
}
