/*
 * A PackageInstaller session for a verified update APK: writes the file, saves the session id
 * under "session" in the BrisatiaUpdateSession preferences and commits with a PendingIntent to
 * UpdateInstallReceiver. cancel abandons a session that is not yet committed.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.brisatia.brisatia.UpdateInstallReceiver;

public final class InstallSession {
    private final Context context;
    private final PackageInstaller installer;
    private final int sessionId;
    /**
     * Set by commit or cancel; it keeps cancel from abandoning a session that was already
     * committed or abandoned.
     */
    private boolean finished;

    /**
     * Creates a full-install session and streams the whole APK into its single entry, update.apk,
     * declaring the file's length as the entry size.
     */
    public InstallSession(Context context, File apk) throws IOException {
        this.context = context;
        this.installer = context.getPackageManager().getPackageInstaller();
        this.sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        // try-with-resources closes the output, the input and then the session, in reverse order
        // of opening.
        try (PackageInstaller.Session session = installer.openSession(sessionId);
             InputStream input = new FileInputStream(apk);
             OutputStream output = session.openWrite("update.apk", 0, apk.length())) {
            // Copies in 64 KiB chunks until read reports end of file with -1.
            byte[] buffer = new byte[65536];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }
        }
    }

    public synchronized int commit() throws IOException {
        // The id is stored before the commit, so it is already in the preferences when a status
        // broadcast can arrive.
        context.getSharedPreferences("BrisatiaUpdateSession", 0).edit().putInt("session", sessionId).apply();
        // The session id is the request code, so each session gets its own PendingIntent.
        // FLAG_MUTABLE lets the installer add its status extras, and FLAG_UPDATE_CURRENT refreshes
        // an existing intent with the same code.
        PendingIntent status = PendingIntent.getBroadcast(context, sessionId, new Intent(context, UpdateInstallReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            session.commit(status.getIntentSender());
        }
        // Set only after commit returns; if commit throws, cancel can still abandon the session.
        finished = true;
        return sessionId;
    }

    /**
     * Synchronized with commit, so the two never interleave on the same session.
     */
    public synchronized void cancel() {
        if (!finished) {
            finished = true;
            installer.abandonSession(sessionId);
        }
    }
}
