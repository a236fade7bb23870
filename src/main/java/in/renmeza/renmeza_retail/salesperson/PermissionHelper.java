/*
 * Reports whether READ_EXTERNAL_STORAGE can be used and asks for it when it cannot. A false return
 * only means a request has started. The caller handles the outcome in the activity's permission
 * callback, using request code 123.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionHelper {

    /**
     * Returns true below API 23, where the permission comes with install, or when it is already
     * held. The context is cast to Activity, so any other Context throws ClassCastException once
     * the permission is missing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean requestStoragePermission(final Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)

            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // When the system wants a rationale, the request goes out only from the dialog's
                // positive button. The dialog is cancelable, so dismissing it sends no request at
                // all.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("External storage permission is necessary");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                }
                // Returns false at once, before the user answers, on both the dialog path and the
                // direct path.
                return false;
            }

        return true;
    }

    }
