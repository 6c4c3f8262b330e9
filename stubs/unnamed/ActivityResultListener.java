/* Stand-in for Flutter's PluginRegistry.ActivityResultListener. */
package unnamed;

import android.content.Intent;

public interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
