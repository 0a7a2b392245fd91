/*
 * Wraps the support library's runtime permission request so that callers need no API-level branch;
 * the user's answer comes back later, asynchronously.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class PermissionHelper {

    /**
     * Asks for the permissions; the answer arrives in the activity's onRequestPermissionsResult
     * with the same request code.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
