/*
 * The start: runs MainActivity under Robolectric and reads lines from standard input.
 *   <channel> <method> [key=value ...]   a call from the Flutter side (digits alone become integers)
 *   intent <uri>                         a browser or another app opening uri
 *   broadcast session=<id> status=<n> [intent=<uri>]   an install status for UpdateInstallReceiver
 *   place <file> <folder>                a downloaded update copied to <cache>/updates/<folder>/update.apk;
 *                                        {placed} in later lines stands for that path
 *   grant <permission>                   the user grants a permission
 *   chosen <package/class>               the user picks a share target
 * It prints each answer, each message to the Flutter side and each activity the app starts.
 */
package ru.brisatia.brisatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

public final class Launcher {
    /**
     * Runs Session as one JUnit test so that Robolectric's runner builds the Android sandbox. The
     * exit code is 0 only when it passes, and a failing command does not fail it because run
     * catches those.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Session {
        private AppHost host;
        /**
         * Path of the last placed update; each later line has {placed} replaced by it.
         */
        private String placed = "";

        @Test
        public void run() throws Exception {
            // Makes every Answer print as it arrives, since the commands below ignore what call
            // returns.
            AppHost.echo = true;
            host = new AppHost(new Intent(Intent.ACTION_MAIN));
            // Android then reports the installed app as version 41, signed by the test keystore's
            // certificate.
            host.installedAs(41);
            // Prints what startup produced before the first command is read.
            print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // Stops at end of input; blank lines are skipped without printing anything.
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank()) {
                    continue;
                }
                try {
                    // {placed} is substituted before the line is split on runs of whitespace, e.g.
                    // "a  b c" gives three words.
                    handle(line.replace("{placed}", placed).trim().split("\\s+"));
                } catch (Exception e) {
                    System.out.println("failed " + e);
                }
                // After each command, failed ones included, pending messages and started
                // activities are printed.
                print();
            }
            // Takes the activity through its normal teardown once input ends.
            host.controller.pause().stop().destroy();
        }

        private void handle(String[] words) throws Exception {
            MainActivity activity = host.activity;
            // The first word picks the command; any other first word is taken as a channel name.
            switch (words[0]) {
                case "intent":
                    host.openUri(words[1]);
                    return;
                case "broadcast": {
                    // session and status must be digit strings, since only those become Integer in
                    // arguments and the casts fail otherwise.
                    Map<String, Object> extras = arguments(words, 1);
                    Intent intent = new Intent(activity, UpdateInstallReceiver.class)
                            .putExtra(PackageInstaller.EXTRA_SESSION_ID, (Integer) extras.get("session"))
                            .putExtra(PackageInstaller.EXTRA_STATUS, (Integer) extras.get("status"));
                    // The optional intent= value travels as EXTRA_INTENT, a VIEW intent for that
                    // URI.
                    if (extras.get("intent") != null) {
                        intent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse((String) extras.get("intent"))));
                    }
                    activity.sendBroadcast(intent);
                    host.settle();
                    // After the receiver and any work it queued have run, the whole
                    // BrisatiaUpdateSession preference file is printed, e.g. {session=5}.
                    System.out.println("result " + activity.getSharedPreferences("BrisatiaUpdateSession", 0).getAll());
                    return;
                }
                case "place": {
                    // words[1] is a host file read whole; words[2] names the folder under
                    // <cache>/updates.
                    placed = host.place(words[2], Files.readAllBytes(new File(words[1]).toPath())).getPath();
                    System.out.println("placed " + placed);
                    return;
                }
                case "grant":
                    // Installing unknown apps is not a runtime grant, so it is switched on through
                    // the package manager shadow; any other name is granted to the application.
                    if (words[1].equals("android.permission.REQUEST_INSTALL_PACKAGES")) {
                        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
                    } else {
                        shadowOf(activity.getApplication()).grantPermissions(words[1]);
                    }
                    return;
                case "chosen":
                    // Plays the chooser broadcasting the picked component, then returns from the
                    // chooser with request code 22643, as the share tests do.
                    activity.sendBroadcast(new Intent(activity, SharePlusPendingIntent.class)
                            .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName.unflattenFromString(words[1])));
                    host.settle();
                    shadowOf(activity).callOnActivityResult(22643, Activity.RESULT_OK, null);
                    return;
                default:
                    // words[1] is the method, empty when missing, and the rest are key=value
                    // arguments. A pending permission dialog is then answered with the current
                    // grant state, and background work is allowed to finish.
                    host.call(words[0], words.length > 1 ? words[1] : "", arguments(words, 2));
                    host.answerPermissionRequest();
                    host.settle();
            }
        }

        /**
         * Splits each word at its first '=' only, so values may contain '='. A word without '='
         * maps to an empty string. Digits with an optional leading minus become Integer, e.g.
         * build=42 gives 42 while sha=00ab stays text, and digits beyond int range make
         * Integer.valueOf throw, which run prints as failed.
         */
        private static Map<String, Object> arguments(String[] words, int from) {
            Map<String, Object> arguments = new LinkedHashMap<>();
            for (int i = from; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                String value = pair.length > 1 ? pair[1] : "";
                arguments.put(pair[0], value.matches("-?\\d+") ? (Object) Integer.valueOf(value) : value);
            }
            return arguments;
        }

        /**
         * Clears the activity's outgoing messages after printing them, so each prints once, then
         * pops every started activity from the application's queue.
         */
        private void print() {
            host.activity.messages.forEach(m -> System.out.println("message " + m));
            host.activity.messages.clear();
            for (Intent started; (started = shadowOf(host.activity.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("started " + started.getAction() + " " + started.getData());
            }
        }
    }
}
