/*
 * Handles install-session status broadcasts, acting only when the intent's session ID matches the
 * one saved in the BrisatiaUpdateSession preferences.
 */
package ru.brisatia.brisatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class UpdateInstallReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // A missing session ID defaults to -1, and so does a missing saved session, so the
        // sessionId >= 0 check keeps two absent values from matching.
        final int sessionId = intent.getIntExtra("android.content.pm.extra.SESSION_ID", -1);

        final SharedPreferences preferences = context.getSharedPreferences("BrisatiaUpdateSession", 0);
        if (sessionId >= 0 && preferences.getInt("session", -1) == sessionId) {
            int status = intent.getIntExtra("android.content.pm.extra.STATUS", Integer.MIN_VALUE);
            switch (status) {
                case -1:
                    // The installer needs user confirmation
                    Intent confirmationIntent = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
                    if (confirmationIntent != null) {
                        try {
                            // An exception from startActivity is caught, and the method returns
                            // without rethrowing it.
                            context.startActivity(confirmationIntent.addFlags(268435456));
                            return;
                        } catch (Throwable th) {
                            return;
                        }
                    }
                    return;
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // Statuses 0 through 7 are stored under result with apply, which writes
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
