/*
 * Stand-in for androidx.core's WindowInsetsCompat (not on Maven Central): wraps platform insets
 * with a DisplayCutoutWindowInsets as its implementation.
 */
package unnamed;

import android.view.WindowInsets;

public final class WindowInsetsCompat {
    private final WindowInsetsCompatBase impl;

    private WindowInsetsCompat(WindowInsets insets) {
        this.impl = new DisplayCutoutWindowInsets(this, insets);
    }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
        return new WindowInsetsCompat(insets);
    }

    public WindowInsetsCompat consumeDisplayCutout() {
        return impl.consumeDisplayCutout();
    }

    public DisplayCutoutCompat getDisplayCutout() {
        return impl.getDisplayCutout();
    }
}
