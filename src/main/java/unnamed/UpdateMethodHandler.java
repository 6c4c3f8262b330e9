/*
 * Answers platform-channel calls in one of two modes chosen by type. Mode 0 reports the device ABI
 * as "android-arm64" or "android-x64" and starts an update install. Any other mode serves "flush"
 * by running an UpdateTask on the activity's background executor. Starting an install stores the
 * result in activity.permissionCallback and hands it to an InstallTask, so only one install can be
 * in flight.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import ru.brisatia.brisatia.MainActivity;

public final class UpdateMethodHandler implements MethodCallHandler {
    /**
     * Selects the served method set: 0 for platform and installSession, any other value for flush.
     */
    public final int type;
    public final MainActivity activity;

    public UpdateMethodHandler(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodResult result) {
        switch (this.type) {
            case 0: {
                MainActivity activity = this.activity;
                try {
                    String method = methodCall.method;
                    if (method.equals("platform")) {
                        // Pick the first ABI that is arm64-v8a or x86_64
                        String[] abis = Build.SUPPORTED_ABIS;
                        String abi = null;
                        for (String candidate : abis) {
                            if (ObjectsUtil.equal(candidate, "arm64-v8a") || ObjectsUtil.equal(candidate, "x86_64")) {
                                abi = candidate;
                                break;
                            }
                        }
                        // The first matching ABI in device order wins; for SUPPORTED_ABIS of
                        // [armeabi-v7a, x86_64] the answer is "android-x64", and null if neither
                        // ABI is listed.
                        result.success(ObjectsUtil.equal(abi, "arm64-v8a") ? "android-arm64" : ObjectsUtil.equal(abi, "x86_64") ? "android-x64" : null);
                        return;
                    } else if (!method.equals("installSession")) {
                        result.notImplemented();
                        return;
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        throw new IllegalStateException("Для проверки подписи требуется Android 9 или новее");
                    } else {
                        // path, sha256 and build are all required; a missing one throws and
                        // becomes an update_not_started error.
                        String path = methodCall.argument("path");
                        if (path == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        String sha256 = methodCall.argument("sha256");
                        if (sha256 == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        Number num = methodCall.argument("build");
                        if (num == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        int intValue = num.intValue();
                        // A non-null permissionCallback marks an install already in progress, so a
                        // second call is refused instead of overwriting the pending result.
                        if (activity.permissionCallback != null) {
                            throw new IllegalStateException("Установка уже выполняется");
                        }
                        // Without install permission, the settings screen for this package is
                        // opened and the call fails so the user can grant it and retry.
                        if (!activity.getPackageManager().canRequestPackageInstalls()) {
                            activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName())));
                            throw new IllegalStateException("Разрешите установку обновлений и повторите попытку");
                        }
                        // Claimed before submitting so the in-progress guard above holds while the
                        // task runs; the task receives the same result to answer later.
                        activity.permissionCallback = result;
                        try {
                            activity.pendingVerification = activity.cancelableExecutor.submit(new InstallTask(activity, path, sha256, intValue, result));
                            return;
                        } catch (Exception e) {
                            // If submission fails, the claim is released so later installs are not
                            // blocked, and the exception goes on to the error report below.
                            activity.permissionCallback = null;
                            throw e;
                        }
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                    // Exceptions without a message fall back to a fixed text, so the error always
                    // carries a message.
                    result.error("update_not_started", message == null ? "Не удалось открыть установщик" : message, null);
                    return;
                }
            }
            default: {
                if (methodCall.method.equals("flush")) {
                    MainActivity activity = this.activity;
                    // The task gets the result and answers the call itself, so nothing is returned
                    // here.
                    activity.backgroundExecutor.execute(new UpdateTask(1, activity, result));
                    return;
                } else {
                    result.notImplemented();
                    return;
                }
            }
        }
    }
}
