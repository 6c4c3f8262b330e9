/*
 * Verifies a downloaded update on the cancelable executor, installs it through an InstallSession
 * and answers the call on the main thread: the session id, or update_not_started with the
 * failure's message. The in-progress claim (activity.permissionCallback) is always released.
 */
package unnamed;

import java.io.File;

import ru.brisatia.brisatia.MainActivity;

public final class InstallTask implements Runnable {
    private final MainActivity activity;
    private final String path;
    private final String sha256;
    private final int build;
    private final MethodResult result;

    public InstallTask(MainActivity activity, String path, String sha256, int build, MethodResult result) {
        this.activity = activity;
        this.path = path;
        this.sha256 = sha256;
        this.build = build;
        this.result = result;
    }

    @Override
    public void run() {
        Runnable answer;
        try {
            File apk = activity.verifyDownloadedApk(build, path, sha256);
            InstallSession session = new InstallSession(activity, apk);
            activity.installSession = session;
            int sessionId = session.commit();
            answer = () -> result.success(sessionId);
        } catch (Exception e) {
            String message = e.getMessage();
            answer = () -> result.error("update_not_started", message == null ? "Не удалось открыть установщик" : message, null);
        }
        Runnable reply = answer;
        activity.runOnUiThread(() -> {
            activity.permissionCallback = null;
            reply.run();
        });
    }
}
