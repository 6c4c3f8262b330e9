/* Stand-in for androidx.core's base WindowInsetsCompat implementation (no cutout support). */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;

public class WindowInsetsCompatBase {
    public final WindowInsetsCompat host;
    public final WindowInsets platformInsets;
    public Insets extraInsets;

    public WindowInsetsCompatBase(WindowInsetsCompat host, WindowInsets platformInsets) {
        this.host = host;
        this.platformInsets = platformInsets;
    }

    public WindowInsetsCompat consumeDisplayCutout() {
        return host;
    }

    public DisplayCutoutCompat getDisplayCutout() {
        return null;
    }

    public boolean sameFlags(int flags, int otherFlags) {
        return flags == otherFlags;
    }
}
