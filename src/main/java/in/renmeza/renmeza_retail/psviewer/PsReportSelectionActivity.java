/*
 * Lets a user pick a date range and narrow a four-level hierarchy down to a final list, then hands
 * those picks to VnrReportActivity. onCreate binds the views and then calls setupListeners, which
 * reads the session's mobile number, device id, company code and role. The role decides how many
 * upper spinners get a single blank entry and which lookup runs first. Setting a fetched list on a
 * spinner fires that spinner's selection listener, which fetches the next level down, so one load
 * cascades to the last spinner. Submit packs the current picks into a VnrSelection saved in the
 * session, then starts the report.
 */
package in.renmeza.renmeza_retail.psviewer;

import android.app.ProgressDialog;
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
import app.core.lib.model.VnrSelection;
import app.listener.DateSelectListener;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;
import in.renmeza.renmeza_retail.vnrviewer.VnrReportActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PsReportSelectionActivity extends AppCompatActivity {

    private TextView fromDateText;
    private TextView toDateText;
    private Spinner stateSpinner;
    private Spinner retailerSpinner;
    private Spinner territorySpinner;
    private Spinner dealerSpinner;
    private Spinner soSpinner;
    private Button submitButton;
    private ImageButton home, back;
    private ProgressDialog progressDialog;
    private UserPrefs sessionManager;
    /**
     * Set once in setupListeners and sent with every lookup request as mobile1, deviceid and
     * compcode.
     */
    private String mobileNumber, deviceId,companyCode;


    /**
     * Never reassigned in the shown code, so for ZSM, ASM, TSM and SO users the first lookup sends
     * "" for every level above their own, matching the blank entries those spinners hold.
     */
    private String zsmName = "";
    private String asmName = "";
    private String tsmName = "";
    private String soName = "";

    private void setupListeners() {
        // Created before any load method runs, because every load calls show() on it.
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        sessionManager = new UserPrefs(getApplicationContext());

        HashMap<String, String> user = sessionManager.getUserInfo();
        mobileNumber = user.get("mobile");
        deviceId = sessionManager.getDeviceId();
        companyCode = sessionManager.getStoredString("companycode");
        // If the session has no role, or an unlisted one, no branch below matches and indexOf
        // returns -1, so no spinner gets a list and submit only ever shows the wait alert.
        String role = user.get("role");

        fromDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes its text into the view; submit treats the text "Select Date"
                // as no date chosen.
                UiUtils.getInstance().showDatePicker(PsReportSelectionActivity.this, new DateSelectListener() {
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
                UiUtils.getInstance().showDatePicker(PsReportSelectionActivity.this, new DateSelectListener() {
                    @Override
                    public void onDateSelected(String date) {
                        toDateText.setText(date);
                    }
                });
            }
        });
        home = (ImageButton) findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PsReportSelectionActivity.this, NavigationRoleActivity.class);
                // CLEAR_TASK with NEW_TASK empties the current task, so the navigation screen
                // becomes its only activity; finish() also ends this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        back = (ImageButton) findViewById(R.id.back_nav);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back does the same as home: it returns to a fresh navigation screen, not to
                // whatever activity came before.
                Intent intent = new Intent(PsReportSelectionActivity.this, NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        // Hide the spinner that belongs to the user's own role level
        if("ZSM".equals(role)){
            stateSpinner.setVisibility(View.INVISIBLE);
        };

        if("ASM".equals(role)){
            retailerSpinner.setVisibility(View.INVISIBLE);
        };
        if("TSM".equals(role)){
            territorySpinner.setVisibility(View.INVISIBLE);
        };
        if("SO".equals(role)){
            dealerSpinner.setVisibility(View.INVISIBLE);
        };

        // The levels above the user's own are never loaded: each holds "" (his own chain), which
        // the lists below read and send.
        Spinner[] upperLevels = {stateSpinner, retailerSpinner, territorySpinner, dealerSpinner};
        // The count of blank spinners is the role's index: NSM gives 0, so none; ASM gives 2, so
        // state and retailer; SO gives 4, so all four. An unknown role gives -1 and the loop never
        // runs. The spinner hidden above is always the last of the blank ones.
        for (int i = 0; i < Arrays.asList("NSM", "ZSM", "ASM", "TSM", "SO").indexOf(role); i++) upperLevels[i].setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, Arrays.asList("")));

        // Load the first list below the user's role level
        if("NSM".equals(role)){
            loadStates();
        };
        if("ZSM".equals(role)){
            // For ZSM the retailer lookup sends zsmName (""), the same value the blank state
            // spinner would pass.
            loadRetailers(zsmName);
        };
        if("ASM".equals(role)){
            loadTerritories(zsmName, asmName);
        };
        if("TSM".equals(role)){
            loadDealers(zsmName, asmName, tsmName);
        };
        if("SO".equals(role)){
            loadSalesOrders(zsmName, asmName, tsmName, soName);
        };

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fromDate = fromDateText.getText().toString().trim();
                String toDate = toDateText.getText().toString().trim();
                // soSpinner has no adapter until the last lookup in the chain succeeds, and
                // getSelectedItem returns null until then. This guard therefore also covers a
                // failed request.
                if (soSpinner.getSelectedItem() == null) {
                    UiUtils.getInstance().showOkAlert(PsReportSelectionActivity.this, "Please wait for the list to load");
                    return;
                }
                // Only the state, retailer and final picks are sent; the territory and dealer
                // picks only steer the lookups. For roles below NSM, state is "" from the blank
                // adapter.
                String state = stateSpinner.getSelectedItem().toString().trim();
                String retailer = retailerSpinner.getSelectedItem().toString().trim();
                String soOrder = soSpinner.getSelectedItem().toString().trim();
                // The dates are checked only against the placeholder text; nothing checks that the
                // from date comes before the to date.
                if (fromDate.equalsIgnoreCase("Select Date") || toDate.equalsIgnoreCase("Select Date")) {
                    UiUtils.getInstance().showOkAlert(PsReportSelectionActivity.this, "Please Select Both Date");
                } else {
                    // VnrReportActivity reads a VnrSelection: every crop and variety, no zero rows;
                    // the ZSM and ASM picks go as state and territory, the retailer as retailer.
                    VnrSelection filter = new VnrSelection(fromDate, toDate, "ALL", "ALL", state, retailer, soOrder, "No");
                    // Saved before the report starts, so it finds this selection under
                    // "vnr_sel_obj" instead of an earlier one.
                    sessionManager.saveObject("vnr_sel_obj", filter);
                    
                    Intent intent = new Intent(PsReportSelectionActivity.this, VnrReportActivity.class);
                    startActivity(intent);
                }
            }
        });


        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For NSM the first list item arrives as the automatic selection. For other roles
                // this spinner holds only "", so this listener never loads anything.
                String state = stateSpinner.getSelectedItem().toString().trim();
                // Spinner fires onItemSelected for the first item once an adapter is set. This
                // check stops the placeholder entry and the blank entry from loading retailers.
                if(!state.isEmpty() && !state.equalsIgnoreCase("Select State")){
                    if (soSpinner.getAdapter() != null) {
                        // Moves the final list back to its first entry of the current list while
                        // the lower levels are fetched again.
                        soSpinner.setSelection(0);
                    }
                    loadRetailers(state);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The whole chain above is re-read from the spinners, so for lower roles the blank
                // upper values are what gets sent.
                String state = stateSpinner.getSelectedItem().toString().trim();
                String retailer = retailerSpinner.getSelectedItem().toString().trim();
                if (retailer.isEmpty()) return;
                if (soSpinner.getAdapter() != null) {
                    soSpinner.setSelection(0);
                }
                // Only the blank entry is skipped, so the automatic first-item selection after
                // loading also starts a territory request.
                loadTerritories(state, retailer);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        territorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String state = stateSpinner.getSelectedItem().toString().trim();
                String retailer = retailerSpinner.getSelectedItem().toString().trim();
                String territory = territorySpinner.getSelectedItem().toString().trim();
                // A blank territory means the user's role sits at or below this level. The next
                // list was already fetched directly in setupListeners, so skipping here avoids a
                // second request.
                if (territory.isEmpty()) return;
                if (soSpinner.getAdapter() != null) {
                soSpinner.setSelection(0);
            }
                loadDealers(state, retailer, territory);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });
        dealerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String state = stateSpinner.getSelectedItem().toString().trim();
                String retailer = retailerSpinner.getSelectedItem().toString().trim();
                String territory = territorySpinner.getSelectedItem().toString().trim();
                String dealer = dealerSpinner.getSelectedItem().toString().trim();
                // Blank only for SO users, whose sales-order list setupListeners already
                // requested.
                if (dealer.isEmpty()) return;
                if (soSpinner.getAdapter() != null) {
                    soSpinner.setSelection(0);
                }
                // Last level: the results go into soSpinner, which has no selection listener, so
                // the cascade stops there.
                loadSalesOrders(state, retailer, territory, dealer);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // setStatusBarColor exists only from API 21, so older devices keep the default bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Must run before setupListeners, as onCreate does, because the listeners and load methods
     * dereference these fields.
     */
    private void bindViews() {
        TextView labelFromDate = (TextView) findViewById(R.id.label_fromdate);
        fromDateText = (TextView) findViewById(R.id.text_fromdate);
        TextView labelToDate = (TextView) findViewById(R.id.label_todate);
        toDateText = (TextView) findViewById(R.id.text_todate);
        TextView labelCrop = (TextView) findViewById(R.id.label_crop);
        TextView labelVariety = (TextView) findViewById(R.id.label_variety);
        TextView labelState = (TextView) findViewById(R.id.label_state);
        stateSpinner = (Spinner) findViewById(R.id.spinner_state);
        retailerSpinner = (Spinner) findViewById(R.id.spinner_retailer);
        territorySpinner = (Spinner) findViewById(R.id.spinner_territory);
        dealerSpinner = (Spinner) findViewById(R.id.spinner_dealer);
        soSpinner = (Spinner) findViewById(R.id.spinner_so);
        TextView labelTerritory = (TextView) findViewById(R.id.label_territory);
        TextView labelRetailer = (TextView) findViewById(R.id.label_retailer);
        submitButton = (Button) findViewById(R.id.subButton);

    }

    /**
     * Top-level lookup, called only for NSM users, sending just the three session values. On
     * success the parsed list becomes the state spinner's adapter, whose automatic first selection
     * is skipped by the listener's "Select State" check. On error the dialog closes and the
     * spinner keeps no adapter, so nothing below ever loads.
     */
    private void loadStates() {
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobileNumber);
        params.put("deviceid", deviceId);
        params.put("compcode", companyCode);

        new ApiRequest().send(this, ApiEndpoints.zsmLookupKey, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                ArrayList<String> states = ResponseParser.getInstance().parseStateFilter(PsReportSelectionActivity.this, response);
                stateSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(PsReportSelectionActivity.this, states));
            }

            @Override
            public void onError(String error) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * The chosen state is sent under the key "zsm". On success the parsed list replaces the
     * retailer adapter, and its automatic first selection goes on to fetch territories. On error
     * the old retailer list stays in place.
     */
    private void loadRetailers(String selectedState) {
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobileNumber);
        params.put("deviceid", deviceId);
        params.put("compcode", companyCode);
        params.put("zsm", selectedState);

        new ApiRequest().send(this, ApiEndpoints.asmLookupKey, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                ArrayList<String> retailerNames = ResponseParser.getInstance().parseStateFilter2(PsReportSelectionActivity.this, response);
                retailerSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(PsReportSelectionActivity.this, retailerNames));
            }

            @Override
            public void onError(String error) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Sends the state as "zsm" and the retailer as "asm". A new territory adapter selects its
     * first entry, which starts loadDealers unless that entry is blank.
     */
    private void loadTerritories(String selectedState, String selectedRetailer) {
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobileNumber);
        params.put("deviceid", deviceId);
        params.put("compcode", companyCode);
        params.put("zsm", selectedState);
        params.put("asm", selectedRetailer);

        new ApiRequest().send(this, ApiEndpoints.tsmLookupKey, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                ArrayList<String> dealerNames = ResponseParser.getInstance().parseStateFilter6(PsReportSelectionActivity.this, response);
                territorySpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(PsReportSelectionActivity.this, dealerNames));
            }

            @Override
            public void onError(String error) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Adds the territory under "tsm" to the two earlier keys. A new dealer list goes on to start
     * loadSalesOrders through the dealer listener.
     */
    private void loadDealers(String selectedState, String selectedRetailer, String selectedTerritory) {
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobileNumber);
        params.put("deviceid", deviceId);
        params.put("compcode", companyCode);
        params.put("zsm", selectedState);
        params.put("asm", selectedRetailer);
        params.put("tsm", selectedTerritory);

        new ApiRequest().send(this, ApiEndpoints.soLookupKey, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                ArrayList<String> dealerNames = ResponseParser.getInstance().parseStateFilter4(PsReportSelectionActivity.this, response);
                dealerSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(PsReportSelectionActivity.this, dealerNames));
            }

            @Override
            public void onError(String error) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Sends all four picks under zsm, asm, tsm and so. Its list fills the spinner that submit
     * needs, so a failure here leaves submit showing the wait alert if the spinner never had a
     * list.
     */
    private void loadSalesOrders(String selectedState, String selectedRetailer, String selectedTerritory,String selectedDealer) {
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobileNumber);
        params.put("deviceid", deviceId);
        params.put("compcode", companyCode);
        params.put("zsm", selectedState);
        params.put("asm", selectedRetailer);
        params.put("tsm", selectedTerritory);
        params.put("so", selectedDealer);

        new ApiRequest().send(this, ApiEndpoints.retLookupKey, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                // Once the adapter is set, soSpinner has a selected item, which lets the submit
                // guard pass.
                ArrayList<String> soNames = ResponseParser.getInstance().parseStateFilter3(PsReportSelectionActivity.this, response);
                soSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(PsReportSelectionActivity.this, soNames));
            }

            @Override
            public void onError(String error) {
                progressDialog.cancel();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindViews looks up its views, and bindViews must
        // finish before setupListeners uses them.
        setContentView(R.layout.activity_ps_report_selection);
        bindViews();
        setupListeners();
    }
}
