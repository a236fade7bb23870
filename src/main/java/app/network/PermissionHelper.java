/*
 * One call both checks and, when needed, requests a single runtime permission. The system's answer
 * comes back later to the activity's onRequestPermissionsResult with request code 1, not to this
 * method.
 */
package app.network;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission check: true when the permission is already granted; otherwise the system
 * prompt is shown and false is returned, so the caller stops and the user taps again after granting.
 */
public class PermissionHelper {

    private static final int PERMISSION_REQUEST_CODE = 1;

    public boolean checkAndRequestPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The system prompt is asynchronous, so false only means the permission is not granted
        // yet.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
        return false;
    }
}
