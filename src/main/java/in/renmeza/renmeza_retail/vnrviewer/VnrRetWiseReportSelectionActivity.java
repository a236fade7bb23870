/*
 * Collects a date range and a cascading state, territory and retailer choice, then saves them as a
 * ReportFilter in preferences and opens VnrRetWiseReportActivity. Each spinner starts with a
 * single "ALL" entry. States are fetched on start; picking a specific state fetches its
 * territories, and picking a specific territory fetches its retailers. Each fetch replaces that
 * spinner's adapter with the parsed list. The three loaders share the progress dialog and the
 * mobile, deviceId and companyCode fields, so setupUi must set those fields before it calls
 * loadStates. Submitting requires both date fields to have been changed from their "Select Date"
 * placeholder.
 */
package in.renmeza.renmeza_retail.vnrviewer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.network.UiUtils;
import app.session.UserPrefs;
import app.response.ResponseParser;
import app.network.ApiEndpoints;
import app.listener.DateSelectListener;
import app.core.lib.model.ReportFilter;
import app.api.ApiRequest;
import app.api.ApiCallback;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VnrRetWiseReportSelectionActivity extends AppCompatActivity {

    private Spinner stateSpinner,territorySpinner,retailerSpinner;
    private TextView fromDateText,toDateText;
    private Button submitButton;
    /**
     * Each list is replaced, not appended to, when its parsed network response arrives.
     */
    private ArrayList<String> stateItems, retailerItems, territoryItems;
    private UserPrefs sessionManager;
    /**
     * Sent as mobile1, deviceid and compcode in every list request made by the loaders below.
     */
    private String mobile, deviceId, companyCode;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vnr_ret_wise_report_selection);
        bindViews();
        setupUi();
    }

    /**
     * Binds view IDs from XML layout.
     */
    private void bindViews() {
        TextView labelFromDate = findViewById(R.id.label_fromdate);
        fromDateText = findViewById(R.id.text_fromdate);
        TextView labelToDate = findViewById(R.id.label_todate);
        toDateText = findViewById(R.id.text_todate);
        TextView labelCrop = findViewById(R.id.label_crop);
        TextView labelVariety = findViewById(R.id.label_variety);
        TextView labelState = findViewById(R.id.label_state);
        stateSpinner = findViewById(R.id.spinner_state);
        retailerSpinner = findViewById(R.id.spinner_retailer);
        territorySpinner = findViewById(R.id.spinner_territory);
        TextView labelTerritory = findViewById(R.id.label_territory);
        TextView labelRetailer = findViewById(R.id.label_retailer);
        submitButton = findViewById(R.id.subButton);
    }

    /**
     * Sets up spinners, listeners, and toolbar.
     */
    private void setupUi() {
        // Created before loadStates runs, because every loader shows this dialog at its start.
        progressDialog =  UiUtils.getInstance().createProgressDialog(VnrRetWiseReportSelectionActivity.this);

        sessionManager = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = sessionManager.getUserInfo();
        String name = user.get("name");
        String role = user.get("role");
        String rolesh = user.get("rolesh");
        String territory = user.get("territory");
        String oprloc = user.get("oprloc");
        String oprstate = user.get("oprstate");


        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);

        // The title is built as name, a line break, then "rolesh, oprstate". For example, name
        // "A", rolesh "TM" and oprstate "MH" give "A" over "TM, MH". The text is then copied into
        // the toolbar's own title TextView.
        getSupportActionBar().setTitle( name+"\n"+rolesh+", "+oprstate );
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);


        stateItems = new ArrayList<>();
        territoryItems = new ArrayList<>();
        retailerItems = new ArrayList<>();

        // Seeding "ALL" gives each spinner a selected item before any response arrives, so
        // getSelectedItem on submit has a value.
        stateItems.add("ALL");
        territoryItems.add("ALL");
        retailerItems.add("ALL");


        stateSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, stateItems));
        territorySpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, territoryItems));
        retailerSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, retailerItems));

        HashMap<String, String> userdetails = sessionManager.getUserInfo();

        mobile = userdetails.get("mobile");
        deviceId = sessionManager.getDeviceId();

        companyCode = sessionManager.getStoredString("companycode"); // compcode  passing to cloud api

        // Date picker setup
        fromDateText.setOnClickListener(v -> UiUtils.getInstance().showDatePicker(VnrRetWiseReportSelectionActivity.this, new DateSelectListener() {
            @Override
            public void onDateSelected(String date) {
                fromDateText.setText(date);
            }
        }));

        toDateText.setOnClickListener(v -> UiUtils.getInstance().showDatePicker(VnrRetWiseReportSelectionActivity.this, new DateSelectListener() {
            @Override
            public void onDateSelected(String date) {
                toDateText.setText(date);
            }
        }));

        // Called only after mobile, deviceId and companyCode are set above, because the request is
        // built from those fields.
        loadStates();

        submitButton.setOnClickListener(view -> {
            String fromdate = fromDateText.getText().toString().trim();
            String todate = toDateText.getText().toString().trim();
            String state = stateSpinner.getSelectedItem().toString().trim();
            String terr = territorySpinner.getSelectedItem().toString().trim();
            String retailer = retailerSpinner.getSelectedItem().toString().trim();

            // The date texts keep the placeholder "Select Date" until a picker sets them. If
            // either still shows it, in any case, an alert is shown instead of opening the report.
            if((!fromdate.equalsIgnoreCase("Select Date")) && (!todate.equalsIgnoreCase("Select Date"))){
                ReportFilter reportFilter = new ReportFilter(fromdate,todate,state,terr,retailer);
                // The filter reaches the report screen through stored preferences under
                // "vnr_ret_obj", not through Intent extras.
                sessionManager.saveObject("vnr_ret_obj",reportFilter);
                Intent i = new Intent(VnrRetWiseReportSelectionActivity.this, VnrRetWiseReportActivity.class);

                startActivity(i);
            }
            else{
                UiUtils.getInstance().showOkAlert(VnrRetWiseReportSelectionActivity.this,"Please Select Both Date");
            }

        });

        // Picking "ALL" does nothing, so the territory and retailer spinners keep whatever lists
        // they already hold. Picking a specific state resets the retailer selection to its first
        // entry, then loads that state's territories.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                String states = stateSpinner.getSelectedItem().toString().trim();

                if(!states.equalsIgnoreCase("ALL")){
                    if(retailerSpinner.getAdapter() != null){
                        retailerSpinner.setSelection(0);
                    }
                    loadTerritories(states);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Any territory selection resets the retailer spinner to its first entry. Only a specific
        // territory triggers a retailer load, which uses the state spinner's current item with it.
        territorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String states = stateSpinner.getSelectedItem().toString().trim();
                String selectedTer = territorySpinner.getSelectedItem().toString().trim();

                if(retailerSpinner.getAdapter() != null){
                    retailerSpinner.setSelection(0);
                }

                if(!selectedTer.equalsIgnoreCase("ALL")){
                    loadRetailers(states,selectedTer);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the default
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }

    }

    /**
     * On success, the state list is rebuilt from the parser and a new adapter is set. On error,
     * the dialog is only dismissed and the spinner keeps its current list, which is "ALL" on first
     * load.
     */
    private void loadStates(){
        progressDialog.show();

        final Map<String, String> params = new HashMap<>();

        params.put("mobile1", mobile);
        params.put("deviceid", deviceId);
        params.put("compcode", companyCode);

        // Initialize and send API request
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.send(this , ApiEndpoints.getStateListPage, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                stateItems = ResponseParser.getInstance().parseStateFilter5(VnrRetWiseReportSelectionActivity.this,response);

                stateSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(VnrRetWiseReportSelectionActivity.this, stateItems));

            }

            @Override
            public void onError(String error) {
                progressDialog.cancel();

            }
        });
    }

    /**
     * Sends the common session fields plus the chosen state. The parsed reply replaces the whole
     * territory list and adapter.
     */
    private void loadTerritories(String state){
        progressDialog.show();

        final Map<String, String> params = new HashMap<>();

        params.put("mobile1", mobile);
        params.put("deviceid", deviceId);
        params.put("compcode", companyCode);
         params.put("state", state);


        // Initialize and send API request
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.send(this , ApiEndpoints.getTerritoryListPage, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();

                territoryItems = ResponseParser.getInstance().parseTerritories(VnrRetWiseReportSelectionActivity.this,response);

                territorySpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(VnrRetWiseReportSelectionActivity.this, territoryItems));

            }

            @Override
            public void onError(String error) {
                progressDialog.cancel();

            }
        });
    }

    /**
     * Sends the common session fields plus the chosen state and territory. The parsed reply
     * replaces the whole retailer list and adapter.
     */
    private void loadRetailers(String state, String territory){
        progressDialog.show();

        final Map<String, String> params = new HashMap<>();

        params.put("mobile1", mobile);
        params.put("deviceid", deviceId);
        params.put("compcode", companyCode);
         params.put("state", state);
         params.put("territory", territory);
        // zone and area are sent as empty strings because this screen offers no zone or area
        // choice.
        params.put("zone", "");
        params.put("area", "");


        // Initialize and send API request
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.send(this , ApiEndpoints.getRetailerListPage, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();

                retailerItems = ResponseParser.getInstance().parseRetailerNames(VnrRetWiseReportSelectionActivity.this,response);

                retailerSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(VnrRetWiseReportSelectionActivity.this, retailerItems));

            }

            @Override
            public void onError(String error) {
                progressDialog.cancel();

            }
        });
    }

}
