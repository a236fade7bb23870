/*
 * Drives the filter screen for both PS crop/variety reports. onCreate inflates the layout returned
 * by layout(), and setupScreen wires every view against it. The crop and variety spinners start
 * with a single "ALL" entry and are refilled by server calls that share the session's mobile,
 * device id and company code. Picking a crop triggers the variety call. The chosen filters reach
 * the report screen through the session object rather than the intent, so the report reads
 * "ps_sel_obj" only after this screen has saved it.
 */
package in.renmeza.renmeza_retail.psviewer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.api.ApiCallback;
import app.api.ApiRequest;
import app.core.lib.model.CropSelection;
import app.listener.DateSelectListener;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Filter screen for the PS crop/variety daily report: one date, crop, variety and the report type
 * ("Qty Wise" or "Descriptive"). Submit stores a CropSelection with an empty end date (which makes
 * the report a daily one) under "ps_sel_obj" and opens PSCropVarietyQtyWiseReportActivity; this
 * screen stays below it. The periodical report's screen is this one with a second date (its layout
 * has text_todate).
 */
public class PSCropVarietyDailySelectionActivity extends AppCompatActivity {
    /**
     * toDateText stays null when the layout has no text_todate; every use checks for that.
     */
    private TextView fromDateText, toDateText;
    private Spinner cropSpinner, varietySpinner;
    private RadioGroup reportTypeGroup;
    private Button submitButton;
    private ImageButton homeButton, backButton;
    private UserPrefs session;
    /**
     * Read once in setupScreen and sent with every request through baseParams.
     */
    private String mobile, deviceId, companyCode;
    /**
     * One dialog is shared by both loaders; each success or error callback cancels it.
     */
    private ProgressDialog progressDialog;

    /**
     * Builds a fresh map on each call, so the "cropname" that loadVarieties adds never leaks into
     * a later crop request.
     */
    private Map<String, String> baseParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobile);
        params.put("deviceid", deviceId);
        params.put("compcode", companyCode);
        return params;
    }

    /**
     * Replaces the placeholder "ALL" adapter with the parsed crop names. On error only the dialog
     * closes and the placeholder stays, so submit still reads "ALL".
     */
    private void loadCrops() {
        progressDialog.show();
        new ApiRequest().send(this, ApiEndpoints.cropListPage, baseParams(), new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                ArrayList<String> crops = ResponseParser.getInstance().parseCropNames(PSCropVarietyDailySelectionActivity.this, response);
                // Setting a new adapter resets the crop selection to its first entry, which
                // reaches the crop listener below.
                cropSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(PSCropVarietyDailySelectionActivity.this, crops));
            }

            @Override
            public void onError(String error) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Asks for the varieties of one crop. A failure leaves whatever variety list was shown before.
     */
    private void loadVarieties(String cropName) {
        progressDialog.show();
        Map<String, String> params = baseParams();
        params.put("cropname", cropName);
        new ApiRequest().send(this, ApiEndpoints.varietyListPage, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                ArrayList<String> varieties = ResponseParser.getInstance().parseVarietyNames(PSCropVarietyDailySelectionActivity.this, response);
                varietySpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(PSCropVarietyDailySelectionActivity.this, varieties));
            }

            @Override
            public void onError(String error) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Used for the initial state and whenever the crop is "ALL", so the variety spinner always has
     * an entry to read.
     */
    private void showAllVarieties() {
        ArrayList<String> varieties = new ArrayList<>();
        varieties.add("ALL");
        varietySpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, varieties));
    }

    /**
     * Must run after setContentView, because every view lookup here depends on the layout chosen
     * by layout().
     */
    private void setupScreen() {
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        session = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = session.getUserInfo();
        mobile = user.get("mobile");
        deviceId = session.getDeviceId();
        companyCode = session.getStoredString("companycode");

        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // Two lines: the user's name, then the short role and the operating state, separated by a
        // comma.
        getSupportActionBar().setTitle(user.get("name") + "\n" + user.get("rolesh") + ", " + user.get("oprstate"));
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        fromDateText = findViewById(R.id.text_fromdate);
        toDateText = findViewById(R.id.text_todate);
        cropSpinner = findViewById(R.id.spinner_crop);
        varietySpinner = findViewById(R.id.spinner_variety);
        reportTypeGroup = findViewById(R.id.radioGrpReportType);
        submitButton = findViewById(R.id.subButton);
        homeButton = findViewById(R.id.home);
        backButton = findViewById(R.id.back_nav);

        // "ALL" stands until the lists arrive, so submit always has a value to read.
        ArrayList<String> crops = new ArrayList<>();
        crops.add("ALL");
        cropSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, crops));
        showAllVarieties();
        // Started only after both placeholders are in place, so a late or failed response never
        // leaves a spinner without an adapter.
        loadCrops();

        pickDateInto(fromDateText);
        // Only a layout with text_todate gets a second date picker.
        if (toDateText != null) {
            pickDateInto(toDateText);
        }
        // A real crop loads its varieties; "ALL" leaves only "ALL" for the variety too.
        cropSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs for a user's pick and also when a newly set adapter selects its first
                // entry, so refilling the crops can fetch the varieties of the first crop at once.
                // The comparison ignores case, so "all" also counts as ALL.
                String crop = cropSpinner.getSelectedItem().toString().trim();
                if (!crop.equalsIgnoreCase("ALL")) {
                    loadVarieties(crop);
                } else {
                    showAllVarieties();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fromDate = fromDateText.getText().toString().trim();
                // An empty toDate marks the daily case; the check below then tests only fromDate,
                // since "" never equals "Select Date".
                String toDate = toDateText == null ? "" : toDateText.getText().toString().trim();
                // Example: on the periodical screen, a picked from date with the to date still
                // showing "Select Date" stops here with the "Both Date" message.
                if (fromDate.equalsIgnoreCase("Select Date") || toDate.equalsIgnoreCase("Select Date")) {
                    UiUtils.getInstance().showOkAlert(PSCropVarietyDailySelectionActivity.this,
                            toDateText == null ? "Please Select Date" : "Please Select Both Date");
                    return;
                }
                // The report type is the label of the checked button.
                RadioButton reportType = findViewById(reportTypeGroup.getCheckedRadioButtonId());
                // The spinner values are trimmed; the report type is passed exactly as labelled on
                // the checked button, which must exist.
                CropSelection selection = new CropSelection(fromDate, toDate,
                        cropSpinner.getSelectedItem().toString().trim(),
                        varietySpinner.getSelectedItem().toString().trim(),
                        reportType.getText().toString());
                // Saved under the key PSCropVarietyQtyWiseReportActivity reads.
                session.saveObject("ps_sel_obj", selection);
                // Each submit overwrites "ps_sel_obj", so the report always reads the latest
                // choice.
                startActivity(new Intent(PSCropVarietyDailySelectionActivity.this, PSCropVarietyQtyWiseReportActivity.class));
            }
        });
        // Home and back share one listener: it clears the task, makes NavigationRoleActivity its
        // only screen and finishes this one. The system Back key is not overridden and just
        // finishes this screen.
        View.OnClickListener toHome = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PSCropVarietyDailySelectionActivity.this, NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        };
        homeButton.setOnClickListener(toHome);
        backButton.setOnClickListener(toHome);
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /** A tap on the date field opens the date picker, which writes the picked date into it. */
    private void pickDateInto(final TextView dateField) {
        // The field's text doubles as its state: submit treats the text "Select Date" as not yet
        // picked.
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.getInstance().showDatePicker(PSCropVarietyDailySelectionActivity.this, new DateSelectListener() {
                    @Override
                    public void onDateSelected(String date) {
                        dateField.setText(date);
                    }
                });
            }
        });
    }

    /**
     * Hook for subclasses: the periodical screen returns its own layout, and setupScreen adapts to
     * whichever views that layout contains.
     */
    protected int layout() {
        return R.layout.activity_pscrop_variety_daily_selection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout() is called here, before setupScreen, so an override takes effect before any view
        // is looked up.
        setContentView(layout());
        setupScreen();
    }
}
