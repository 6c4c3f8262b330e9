/*
 * Handles install-session status broadcasts, acting only when the intent's session ID matches the
 * one saved in the BrisatiaUpdateSession preferences.
 */
package ru.brisatia.brisatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;

public final class UpdateInstallReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // A missing session ID defaults to -1, and so does a missing saved session, so the
        // sessionId >= 0 check keeps two absent values from matching.
        final int sessionId = intent.getIntExtra("android.content.pm.extra.SESSION_ID", -1);

        final SharedPreferences preferences = context.getSharedPreferences("BrisatiaUpdateSession", Context.MODE_PRIVATE);
        if (sessionId >= 0 && preferences.getInt("session", -1) == sessionId) {
            int status = intent.getIntExtra("android.content.pm.extra.STATUS", Integer.MIN_VALUE);
            switch (status) {
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    // The installer needs user confirmation
                    Intent confirmationIntent = intent.getParcelableExtra("android.intent.extra.INTENT");
                    if (confirmationIntent != null) {
                        try {
                            // An exception from startActivity is caught, and the method returns
                            // without rethrowing it.
                            context.startActivity(confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            return;
                        } catch (Throwable th) {
                            return;
                        }
                    }
                    return;
                case PackageInstaller.STATUS_SUCCESS:
                case PackageInstaller.STATUS_FAILURE:
                case PackageInstaller.STATUS_FAILURE_BLOCKED:
                case PackageInstaller.STATUS_FAILURE_ABORTED:
                case PackageInstaller.STATUS_FAILURE_INVALID:
                case PackageInstaller.STATUS_FAILURE_CONFLICT:
                case PackageInstaller.STATUS_FAILURE_STORAGE:
                case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                    // These statuses (0 through 7) are stored under result with apply, which writes
                    // asynchronously; any other value, including the MIN_VALUE default for a
                    // missing status, is ignored.
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putInt("result", status).apply();
                    return;
                default:
                    return;
            }
        }
    }
}
