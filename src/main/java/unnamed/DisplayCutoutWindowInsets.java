/*
 * Adds display-cutout support to WindowInsetsCompatBase by delegating to the platform WindowInsets
 * held in platformInsets. Cutout queries wrap the platform results in compat types. Equality
 * compares the platform insets and extraInsets, and hashing uses only platformInsets.
 */
package unnamed;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

public class DisplayCutoutWindowInsets extends WindowInsetsCompatBase {
    public DisplayCutoutWindowInsets(WindowInsetsCompat windowInsetsCompat, WindowInsets windowInsets) {
        super(windowInsetsCompat, windowInsets);
    }

    @Override
    public WindowInsetsCompat consumeDisplayCutout() {
        // Wraps the platform insets returned with the cutout consumed in a new compat object; this
        // instance is left unchanged.
        return WindowInsetsCompat.toWindowInsetsCompat(this.platformInsets.consumeDisplayCutout());
    }

    @Override
    public DisplayCutoutCompat getDisplayCutout() {
        DisplayCutout displayCutout = this.platformInsets.getDisplayCutout();
        DisplayCutoutCompat displayCutoutCompat = null;
        // Yields null when the platform reports no cutout.
        if (displayCutout != null) {
            displayCutoutCompat = new DisplayCutoutCompat(displayCutout);
        }
        return displayCutoutCompat;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof DisplayCutoutWindowInsets)) {
            return false;
        }
        DisplayCutoutWindowInsets other = (DisplayCutoutWindowInsets) object;
        return Objects.equals(this.platformInsets, other.platformInsets) && Objects.equals(this.extraInsets, other.extraInsets) && sameFlags(0, 0);
    }

    @Override
    public int hashCode() {
        // Hashes only platformInsets, which equals also requires to match, so equal objects hash
        // alike.
        return this.platformInsets.hashCode();
    }
}
