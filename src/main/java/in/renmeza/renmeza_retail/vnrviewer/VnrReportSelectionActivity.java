/*
 * Collects the filter choices for a report (a date range, crop, variety, state, territory,
 * retailer and a yes/no option) and hands them to VnrReportActivity through the session store.
 * setupScreen first gives every spinner a single "ALL" entry and then requests the crop and state
 * lists from the server. Picking a crop fetches its varieties, picking a state fetches its
 * territories, and picking a territory fetches the retailers for that state and territory; each
 * reply replaces the spinner's adapter. All requests share one progress dialog and the mobile
 * number, device id and company code read from UserPrefs. Submit checks that both dates were
 * picked, saves a VnrSelection under "vnr_sel_obj" and starts the report screen.
 */
package in.renmeza.renmeza_retail.vnrviewer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.api.ApiCallback;
import app.api.ApiRequest;
import app.listener.DateSelectListener;
import app.core.lib.model.VnrSelection;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VnrReportSelectionActivity extends AppCompatActivity {

    private TextView fromDateText;
    private TextView toDateText;
    private Spinner cropSpinner, varietySpinner;
    private Spinner territorySpinner, retailerSpinner;
    private Spinner stateSpinner;
    private Button submitButton;
    private UserPrefs session;
    /**
     * Each list starts as a one-item "ALL" list and is replaced by the parser's result when its
     * request succeeds.
     */
    private ArrayList<String> varietyList, territoryList, retailerList, cropList, stateList;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private RadioGroup yesNoGroup;
    /**
     * Start empty and are filled in setupScreen before loadCrops and loadStates run, so every
     * request carries the session values and not these defaults.
     */
    private String mobileNumber = "", deviceId = "", companyCode = "";
    /**
     * One dialog is shared by all five loaders; each shows it before sending and cancels it in
     * both onSuccess and onError. When crops and states are loading together, the first reply to
     * arrive hides it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vnr_report_selection);

        // findViews must run first, because setupScreen sets adapters and listeners on the
        // spinner, text and button fields that findViews assigns.
        findViews();
        setupScreen();
    }

    private void setupScreen()
    {
        // The dialog is created before any request is sent, because loadCrops and loadStates call
        // show() on it further down in this method.
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        session = new UserPrefs(this.getApplicationContext());

        HashMap<String, String> userInfo = session.getUserInfo();
        String name     = userInfo.get("name");
        String role     = userInfo.get("role");
        String rolesh   = userInfo.get("rolesh");
        String territory= userInfo.get("territory");
        String oprloc   = userInfo.get("oprloc");
        String oprstate = userInfo.get("oprstate");

        toolbar             = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle        = toolbar.findViewById(R.id.toolbar_title);

        // The title puts the name on one line and the role and state on a second line, for example
        // name "A", rolesh "TM" and oprstate "X" give "A\nTM, X".
        getSupportActionBar().setTitle(name + "\n" + rolesh + ", " + oprstate);

        // The action bar title is copied into the custom toolbar TextView, and the built-in title
        // is then hidden, so only the custom view shows the two-line text.
        toolbarTitle.setText(toolbar.getTitle());

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        varietyList     = new ArrayList<>();
        territoryList   = new ArrayList<>();
        retailerList    = new ArrayList<>();
        cropList        = new ArrayList<>();
        stateList       = new ArrayList<>();

        // Seeding "ALL" gives each spinner a selectable item before the server answers. Submit
        // reads getSelectedItem() from all five spinners, and the listeners test for "ALL" to skip
        // a request.
        varietyList.add("ALL");
        territoryList.add("ALL");
        retailerList.add("ALL");
        cropList.add("ALL");
        stateList.add("ALL");

        varietySpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, varietyList));
        territorySpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, territoryList));
        retailerSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, retailerList));
        cropSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, cropList));
        stateSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, stateList));

        // The credentials are read once here and kept in fields, and every loader sends them as
        // mobile1, deviceid and compcode.
        mobileNumber    = (String) session.getUserInfo().get("mobile");
        deviceId        = session.getDeviceId();
        companyCode     = session.getStoredString("companycode");

        // The picker writes its date string straight into the text view. Submit later treats a
        // text still equal to "Select Date" as a date that was never picked.
        fromDateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UiUtils.getInstance().showDatePicker(VnrReportSelectionActivity.this, new DateSelectListener() {
                    @Override
                    public void onDateSelected(String selectedDate) {
                        fromDateText.setText(selectedDate);
                    }
                });
            }
        });

        toDateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                UiUtils.getInstance().showDatePicker(VnrReportSelectionActivity.this, new DateSelectListener() {
                    @Override
                    public void onDateSelected(String selectedDate) {
                        toDateText.setText(selectedDate);
                    }
                });
            }
        });

        // hit all available crop names from api server
        loadCrops();
        // The crop and state requests are sent back to back without waiting for each other, and
        // each fills only its own spinner.
        loadStates();

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // checking for valid date
                String fromDate  = fromDateText.getText().toString().trim();
                String toDate    = toDateText.getText().toString().trim();
                String crop      = cropSpinner.getSelectedItem().toString().trim();
                String variety   = varietySpinner.getSelectedItem().toString().trim();
                String state     = stateSpinner.getSelectedItem().toString().trim();
                String territory = territorySpinner.getSelectedItem().toString().trim();
                String retailer  = retailerSpinner.getSelectedItem().toString().trim();
                // The yes/no value sent on is the visible label of the checked radio button, not
                // its id.
                int selectedId   = yesNoGroup.getCheckedRadioButtonId();
                RadioButton yesNoButton = findViewById(selectedId);
                String yesNo       = yesNoButton.getText().toString();

                // The test ignores case, so "select date" also counts as not picked. Only an alert
                // is shown, and the form stays as it is.
                if (fromDate.equalsIgnoreCase("Select Date") || toDate.equalsIgnoreCase("Select Date"))
                {
                    UiUtils.getInstance().showOkAlert(VnrReportSelectionActivity.this, "Please Select Both Date");
                }
                else
                {
                    // Every spinner value is passed as its trimmed text, so an untouched filter is
                    // sent as the literal "ALL".
                    VnrSelection vnrSel = new VnrSelection(fromDate, toDate, crop, variety, state, territory, retailer, yesNo);
                    // No extras are put on the Intent, so the selection reaches the next screen
                    // only through the session store under this key.
                    session.saveObject("vnr_sel_obj", vnrSel);
                    Intent goToNextActivity = new Intent(VnrReportSelectionActivity.this, VnrReportActivity.class);
                    startActivity(goToNextActivity);

                }
            }
        });

        // Only a specific crop triggers loadVarieties, and its reply replaces the whole variety
        // spinner, which resets the chosen variety.
        cropSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedCrop = cropSpinner.getSelectedItem().toString().trim();
                // Choosing "ALL" sends no request, so the variety spinner keeps whatever list the
                // previous crop loaded.
                if (!selectedCrop.equalsIgnoreCase("ALL"))
                {
                    loadVarieties(selectedCrop);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedState = stateSpinner.getSelectedItem().toString().trim();
                if (!selectedState.equalsIgnoreCase("ALL"))
                {
                    // The retailer choice is reset to the first entry before territories reload,
                    // because a retailer picked under the old state would no longer match. The
                    // null check guards against a spinner that has no adapter.
                    if (retailerSpinner.getAdapter() != null)
                        retailerSpinner.setSelection(0);

                    // When the state is "ALL", nothing is reset or reloaded, and the territory and
                    // retailer lists from the last state stay in place.
                    loadTerritories(selectedState);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Retailers depend on both state and territory, so this listener reads the current state
        // spinner as well as the territory.
        territorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedState = stateSpinner.getSelectedItem().toString().trim();
                String selectedTerritory = territorySpinner.getSelectedItem().toString().trim();
                // The reset happens before the "ALL" check, so choosing "ALL" as territory still
                // moves the retailer spinner back to position 0 without reloading it.
                if (retailerSpinner.getAdapter() != null)
                    retailerSpinner.setSelection(0);
                if (!selectedTerritory.equalsIgnoreCase("ALL"))
                {
                    // The state passed here is whatever the state spinner shows at that moment,
                    // which may be "ALL".
                    loadRetailers(selectedState, selectedTerritory);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // setStatusBarColor exists only from API 21 (Lollipop) onward, so older devices keep their
        // default status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Only the spinners, date texts, submit button and radio group are kept in fields. The label
     * lookups stay local.
     */
    private void findViews() {
        TextView labelFromDate = findViewById(R.id.label_fromdate);
        fromDateText  = findViewById(R.id.text_fromdate);
        TextView labelToDate = findViewById(R.id.label_todate);
        toDateText    = findViewById(R.id.text_todate);

        TextView labelCrop = findViewById(R.id.label_crop);
        TextView labelVariety = findViewById(R.id.label_variety);
        TextView labelState = findViewById(R.id.label_state);

        cropSpinner= findViewById(R.id.spinner_crop);
        varietySpinner= findViewById(R.id.spinner_variety);
        stateSpinner= findViewById(R.id.spinner_state);
        retailerSpinner= findViewById(R.id.spinner_retailer);
        territorySpinner = findViewById(R.id.spinner_territory);
        TextView labelTerritory = findViewById(R.id.label_territory);
        TextView labelRetailer = findViewById(R.id.label_retailer);

        submitButton= findViewById(R.id.subButton);
        yesNoGroup = findViewById(R.id.radioGrpYesNo);
    }

    // get crop lists through api
    private void loadCrops()
    {
        // The crop list needs only the three session credentials and no filter value.
        Map<String, String> apiParams = new HashMap<>();
        apiParams.put("mobile1", mobileNumber);
        apiParams.put("deviceid", deviceId);
        apiParams.put("compcode", companyCode);

        progressDialog.show();
        new ApiRequest()
                .send(VnrReportSelectionActivity.this, ApiEndpoints.cropListPage, apiParams, new ApiCallback()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        progressDialog.cancel();
                        // The parsed list replaces cropList and a new adapter, so the "ALL" seed
                        // stays only if the parser's result includes it.
                        cropList = ResponseParser.getInstance().parseCropNames(VnrReportSelectionActivity.this, result);
                        cropSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(VnrReportSelectionActivity.this, cropList));
                    }

                    @Override
                    public void onError(String error)
                    {
                        // On failure the dialog is dismissed without a message, and the spinner
                        // keeps its previous list.
                        progressDialog.cancel();
                    }
                });
    }

    // get varieties lists through api
    private void loadVarieties(String selectedCrop)
    {
        Map<String, String> apiParams = new HashMap<>();
        apiParams.put("mobile1", mobileNumber);
        apiParams.put("deviceid", deviceId);
        apiParams.put("compcode", companyCode);
        // cropname is the exact trimmed text of the selected crop, as the crop list returned it.
        apiParams.put("cropname", selectedCrop);

        progressDialog.show();
        new ApiRequest()
                .send(VnrReportSelectionActivity.this, ApiEndpoints.varietyListPage, apiParams, new ApiCallback()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        progressDialog.cancel();
                        // A new adapter replaces the old one on each successful reply, so the
                        // variety selection starts over at the new list's first item.
                        varietyList = ResponseParser.getInstance().parseVarietyNames(VnrReportSelectionActivity.this, result);
                        varietySpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(VnrReportSelectionActivity.this, varietyList));
                    }

                    @Override
                    public void onError(String error)
                    {
                        progressDialog.cancel();
                    }
                });
    }

    // get retailers lists through api
    private void loadRetailers(String selectedState, String selectedTerritory)
    {
        Map<String, String> apiParams = new HashMap<>();
        apiParams.put("mobile1", mobileNumber);
        apiParams.put("deviceid", deviceId);
        apiParams.put("compcode", companyCode);
        apiParams.put("state", selectedState);
        apiParams.put("territory", selectedTerritory);
        // zone and area are always sent as empty strings. Only state and territory narrow the
        // retailer list.
        apiParams.put("zone", "");
        apiParams.put("area", "");

        progressDialog.show();
        new ApiRequest()
                .send(VnrReportSelectionActivity.this, ApiEndpoints.retailerListPage, apiParams, new ApiCallback()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        progressDialog.cancel();
                        // The retailer list is rebuilt on every territory change that is not
                        // "ALL", and a new adapter is installed each time.
                        retailerList = ResponseParser.getInstance().parseRetailerNames(VnrReportSelectionActivity.this, result);
                        retailerSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(VnrReportSelectionActivity.this, retailerList));
                    }

                    @Override
                    public void onError(String error)
                    {
                        progressDialog.cancel();
                    }
                });
    }

    // get state lists through api
    private void loadStates()
    {
        Map<String, String> apiParams = new HashMap<>();
        apiParams.put("mobile1", mobileNumber);
        apiParams.put("deviceid", deviceId);
        // States are requested with the credentials only. Territories are then requested per state
        // through loadTerritories.
        apiParams.put("compcode", companyCode);

        progressDialog.show();
        new ApiRequest()
                .send(VnrReportSelectionActivity.this, ApiEndpoints.stateListPage, apiParams, new ApiCallback()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        progressDialog.cancel();
                        stateList = ResponseParser.getInstance().parseStateFilter5(VnrReportSelectionActivity.this, result);
                        stateSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(VnrReportSelectionActivity.this, stateList));
                    }

                    @Override
                    public void onError(String error)
                    {
                        progressDialog.cancel();
                    }
                });
    }

    // get territroywise lists through api
    private void loadTerritories(String selectedState)
    {
        Map<String, String> apiParams = new HashMap<>();
        apiParams.put("mobile1", mobileNumber);
        apiParams.put("deviceid", deviceId);
        apiParams.put("compcode", companyCode);
        // The state parameter is the trimmed text of the selected state spinner item.
        apiParams.put("state", selectedState);

        progressDialog.show();
        new ApiRequest()
                .send(VnrReportSelectionActivity.this, ApiEndpoints.territoryListPage, apiParams, new ApiCallback()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        progressDialog.cancel();
                        // Replacing the territory adapter can fire the territory listener, which
                        // resets retailers and may load them for the first territory in the new
                        // list.
                        territoryList = ResponseParser.getInstance().parseTerritories(VnrReportSelectionActivity.this, result);
                        territorySpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(VnrReportSelectionActivity.this, territoryList));
                    }

                    @Override
                    public void onError(String error)
                    {
                        progressDialog.cancel();
                    }
                });
    }

}
