/*
 * Stateless helpers reached through one lazily made shared instance, so every method works only
 * from its arguments, the app's resources and the stored preferences. Dialogs and toasts need a
 * context from the caller, and the date and confirm helpers hand their results back through
 * listeners rather than return values. The device id falls back from the system value to the
 * stored one to a fresh UUID. The orientation code combines the display rotation with the
 * configured orientation.
 */
package app.network;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.provider.Settings;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.listener.ConfirmListener;
import app.listener.DateSelectListener;
import app.session.UserPrefs;
import in.renmeza.renmeza_retail.R;

/**
 * Shared screen helpers: alerts, toasts, the progress dialog, spinner adapters, the date picker,
 * the confirm popup, today's date, the device id, the screen orientation and the green styling.
 */
public class UiUtils {

    /**
     * Created on the first getInstance call and then kept; it holds no state of its own.
     */
    private static UiUtils instance;

    /**
     * synchronized, so two threads calling at the same time get the same instance.
     */
    public static synchronized UiUtils getInstance() {
        if (instance == null) {
            instance = new UiUtils();
        }
        return instance;
    }

    /** A "Please wait..." dialog that only the code closes; the caller shows and cancels it. */
    public ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Back and outside taps don't close it, so the caller must dismiss or cancel it once its
        // work finishes, or it stays on screen.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /** Adapter over the caller's list itself, so later changes to the list show after notifyDataSetChanged. */
    public ArrayAdapter<String> createSpinnerAdapter(Context context, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        // The closed spinner uses the compact row layout, and its open list uses the dropdown
        // layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** The message with an OK button that closes it. */
    public void showOkAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** The question with Yes (onConfirm) and No (onCancel). */
    public void showConfirmPopup(Context context, String message, final ConfirmListener listener) {
        // setCancelable(false) ignores Back and outside taps, so the dialog closes only through
        // one of the two buttons.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    /**
     * A date picker opened on today, with no later date selectable. The picked date goes to the
     * listener as "d-M-yyyy" (no zero padding), as the report screens' own pickers write it.
     */
    public void showDatePicker(Context context, final DateSelectListener listener) {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based, hence the +1: day 5 of month index 2 gives
                // "5-3-" followed by the year.
                listener.onDateSelected(dayOfMonth + "-" + (month + 1) + "-" + year);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Later days are disabled from the moment the dialog is built; today itself stays
        // selectable.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /** Today as "dd-MM-yyyy". */
    public String getCurrentDate() {
        // Locale.US keeps the digits Western whatever the device language is, and the pattern pads
        // to two digits, so day 5 of month 3 reads "05-03-" and the year.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    /**
     * The phone's ANDROID_ID; where the phone gives none, the id stored at an earlier login; on a
     * first run without either, a new random id (the caller stores it). Never null, as every
     * request sends it.
     */
    public String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = new UserPrefs(context).getDeviceId();
        }
        if (deviceId == null) {
            // A random UUID is new on every call, so the same id comes back on a later run only if
            // the caller stored it.
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }

    /**
     * "P" portrait, "RP" reverse portrait, "L" landscape, "RL" reverse landscape. The report
     * screens pick their row layouts by it.
     */
    public String getScreenOrientation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Rotation tells which way the display is turned from its natural orientation; 180 and 270
        // count as reversed.
        boolean reverse = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // For example, rotation 270 with a landscape configuration gives "RL", and rotation 0 in
        // portrait gives "P".
        return (reverse ? "R" : "") + (landscape ? "L" : "P");
    }

    public void styleTextViewGreen(Context context, TextView textView) {
        // The colour comes from R.color.colorGreen, so changing that resource restyles every
        // caller of these helpers.
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
    }

    public void applyButtonColor(Context context, Button button) {
        button.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
    }

    /**
     * Tints the drawables green. A bitmap drawable keeps its paint in the state shared by every
     * use of the resource, so the filter set here reaches the views that show it.
     */
    public void applyColorFilter(Context context, int[] drawableIds) {
        int green = ContextCompat.getColor(context, R.color.colorGreen);
        for (int drawableId : drawableIds) {
            // SRC_ATOP paints green only over the drawable's opaque pixels, so its transparent
            // outline is kept.
            ContextCompat.getDrawable(context, drawableId).setColorFilter(green, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
