/*
 * Serves "flush": flushes the WebView cookie store to disk on the background executor (the call
 * blocks), then answers success(null) on the main thread.
 */
package unnamed;

import android.webkit.CookieManager;

import ru.brisatia.brisatia.MainActivity;

public final class UpdateTask implements Runnable {
    public final int type;
    public final MainActivity activity;
    public final MethodResult result;

    public UpdateTask(int type, MainActivity activity, MethodResult result) {
        this.type = type;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        CookieManager.getInstance().flush();
        activity.runOnUiThread(() -> result.success(null));
    }
}
