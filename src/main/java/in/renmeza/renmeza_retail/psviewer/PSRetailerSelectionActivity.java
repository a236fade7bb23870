/*
 * Lets the user pick a date range, crop, variety and retailer, then stores them as a
 * RetailerSelection in the session under "ps_ret_selection_obj" and opens
 * PSRetailerReportActivity, which reads that key. onCreate binds and styles the views in initViews
 * before calling setupListeners. setupListeners reads the user's mobile, device id and company
 * code from the session, starts the crop and retailer requests, and wires every listener. The
 * spinners fill asynchronously: picking a crop triggers a variety request, and the retailer
 * response fills a map from shown name to retailer id that the submit handler reads.
 */
package in.renmeza.renmeza_retail.psviewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiCallback;
import app.api.ApiRequest;
import app.listener.DateSelectListener;
import app.adapter.RetailerEntry;
import app.core.lib.model.RetailerSelection;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PSRetailerSelectionActivity extends AppCompatActivity {
    /**
     * Mobile, device id and company code are set once in setupListeners before any request and are
     * sent with every list request on this screen.
     */
    private String mobile;
    private TextView fromDateText;
    private ImageButton homeButton;
    /**
     * Maps each retailer name shown in the spinner to its id as a string, so submit can send the
     * id while the spinner shows only names.
     */
    private HashMap<String, String> retailerCodes;
    private Spinner cropSpinner, varietySpinner, retailerSpinner;
    private UserPrefs session;
    private String companyCode;
    private String deviceId;
    private Button submitButton;
    private ImageButton backButton;
    private TextView toDateText;
    private ProgressDialog progressDialog;

    /**
     * Requests the crop names for the user and company and shows them in the crop spinner. Setting
     * that adapter makes the spinner report its first selection, which runs the crop listener.
     */
    private void loadCrops() {
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobile);
        params.put("deviceid", deviceId);
        params.put("compcode", companyCode);
        new ApiRequest().send(this, ApiEndpoints.cropListPage, params, new ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                progressDialog.cancel();
                ArrayList<String> cropNames = ResponseParser.getInstance().parseCropNames(PSRetailerSelectionActivity.this, responseBody);
                cropSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(PSRetailerSelectionActivity.this, cropNames));
            }

            @Override
            public void onError(String errorCode) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Requests the retailer list and builds both the spinner names and the name-to-id map from the
     * same entries, keeping the two in step.
     */
    private void loadRetailers() {
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobile);
        params.put("deviceid", deviceId);
        params.put("compcode", companyCode);
        new ApiRequest().send(this, ApiEndpoints.repRetailerListPage, params, new ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                progressDialog.cancel();
                ArrayList<RetailerEntry> entries = ResponseParser.getInstance().parseRetailerList(PSRetailerSelectionActivity.this, responseBody);
                ArrayList<String> names = new ArrayList<>();
                // If two entries share a name, the later id replaces the earlier one in the map,
                // so both spinner rows resolve to the last id.
                for (RetailerEntry entry : entries) {
                    names.add(entry.getBankName());
                    retailerCodes.put(entry.getBankName(), String.valueOf(entry.getRetailerId()));
                }
                retailerSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(PSRetailerSelectionActivity.this, names));
            }

            @Override
            public void onError(String errorCode) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Requests the varieties of the given crop. Each response replaces the variety spinner's
     * adapter, so the list shows the crop of the most recent response.
     */
    private void loadVarieties(String cropName) {
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobile);
        params.put("deviceid", deviceId);
        params.put("compcode", companyCode);
        params.put("cropname", cropName);
        new ApiRequest().send(this, ApiEndpoints.varietyListPage, params, new ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                progressDialog.cancel();
                ArrayList<String> varieties = ResponseParser.getInstance().parseVarietyNames(PSRetailerSelectionActivity.this, responseBody);
                varietySpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(PSRetailerSelectionActivity.this, varieties));
            }

            @Override
            public void onError(String errorCode) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Reads the session values before calling loadCrops and loadRetailers, since both requests
     * send them; the listeners are wired afterwards and receive the responses through callbacks.
     */
    private void setupListeners() {
        retailerCodes = new HashMap<>();
        session = new UserPrefs(getApplicationContext());
        HashMap<String, String> userInfo = session.getUserInfo();
        mobile = userInfo.get("mobile");
        deviceId = session.getDeviceId();
        companyCode = session.getStoredString("companycode");
        loadCrops();
        loadRetailers();
        fromDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker callback writes the chosen date string into the text view as given,
                // and submit later reads it back from there.
                UiUtils.getInstance().showDatePicker(PSRetailerSelectionActivity.this, new DateSelectListener() {
                    @Override
                    public void onDateSelected(String date) {
                        fromDateText.setText(date);
                    }
                });
            }
        });
        toDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.getInstance().showDatePicker(PSRetailerSelectionActivity.this, new DateSelectListener() {
                    @Override
                    public void onDateSelected(String date) {
                        toDateText.setText(date);
                    }
                });
            }
        });
        // Each crop selection loads that crop's varieties, including the first selection the
        // spinner reports when its adapter is set. A row reading "Select Crop", in any case, loads
        // nothing and leaves any earlier variety list in place.
        cropSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String crop = cropSpinner.getSelectedItem().toString().trim();
                if (!crop.equalsIgnoreCase("Select Crop")) {
                    loadVarieties(crop);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dates are read exactly as the text views show them when submit is pressed.
                String fromDate = fromDateText.getText().toString().trim();
                String toDate = toDateText.getText().toString().trim();
                // Submitting does nothing while either spinner has no selected item, for instance
                // before its list has arrived or when the list is empty.
                if (retailerSpinner.getSelectedItem() == null || cropSpinner.getSelectedItem() == null) {
                    return;
                }
                String retailerName = retailerSpinner.getSelectedItem().toString().trim();
                // The id is looked up by the trimmed shown name; a name with no map entry gives
                // null.
                String retailerCode = retailerCodes.get(retailerName);
                String selectedCrop = cropSpinner.getSelectedItem().toString().trim();
                String selectedVariety = "";
                // The variety adapter exists only after a variety response, so with no crop chosen
                // yet the variety goes out as an empty string.
                if (varietySpinner.getAdapter() != null) {
                    selectedVariety = varietySpinner.getSelectedItem().toString().trim();
                }
                RetailerSelection selection = new RetailerSelection(fromDate, toDate, retailerCode, selectedCrop, selectedVariety);
                // Saving under this key before startActivity is what passes the choice to the
                // report screen, which reads the same key in its setup.
                session.saveObject("ps_ret_selection_obj", selection);
                Intent intent = new Intent(PSRetailerSelectionActivity.this, PSRetailerReportActivity.class);
                // This screen is not finished, so system back from the report returns here with
                // the choices still in place.
                startActivity(intent);
            }
        });
        homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PSRetailerSelectionActivity.this, NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                PSRetailerSelectionActivity.this.finish();
            }
        });
        backButton = findViewById(R.id.back_nav);
        // Back goes to the navigation screen just like home, clearing the task.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PSRetailerSelectionActivity.this, NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                PSRetailerSelectionActivity.this.finish();
            }
        });
    }

    /**
     * Binds the inputs kept as fields and applies the green style to the date fields and labels;
     * the labels are looked up only for styling and are not kept.
     */
    private void initViews(Context context) {
        fromDateText = findViewById(R.id.text_fromdate);
        toDateText = findViewById(R.id.text_todate);
        TextView fromDateLabel = findViewById(R.id.label_fromdate);
        TextView toDateLabel = findViewById(R.id.label_todate);
        TextView cropLabel = findViewById(R.id.label_crop);
        TextView varietyLabel = findViewById(R.id.label_variety);
        TextView retailerLabel = findViewById(R.id.label_retailer);
        cropSpinner = findViewById(R.id.spinner_crop);
        varietySpinner = findViewById(R.id.spinner_variety);
        retailerSpinner = findViewById(R.id.spinner_retailer);
        submitButton = findViewById(R.id.subButton);
        UiUtils.getInstance().styleTextViewGreen(context, fromDateText);
        UiUtils.getInstance().styleTextViewGreen(context, toDateText);
        UiUtils.getInstance().styleTextViewGreen(context, fromDateLabel);
        UiUtils.getInstance().styleTextViewGreen(context, toDateLabel);
        UiUtils.getInstance().styleTextViewGreen(context, cropLabel);
        UiUtils.getInstance().styleTextViewGreen(context, varietyLabel);
        UiUtils.getInstance().styleTextViewGreen(context, retailerLabel);
        UiUtils.getInstance().applyButtonColor(context, submitButton);
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        // setStatusBarColor needs API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psretailer_selection);
        initViews(this);
        setupListeners();
    }
}
