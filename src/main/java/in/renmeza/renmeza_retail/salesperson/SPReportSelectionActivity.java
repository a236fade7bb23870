/*
 * Collects territory, district, location and retailer filters for a salesperson report and hands
 * them to the report screen. onCreate runs initViews, which reads session values, the title and
 * the report type, and then setupViews. setupViews seeds each spinner with a placeholder list,
 * starts the territory and district lookups and wires the controls. Selections cascade through
 * onItemSelected: a territory or district change reloads the locations through loadNames, and a
 * location change reloads the retailers through loadRetailers. The list fields are shared with the
 * network callbacks, which clear and refill them in place and set a new adapter each time.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Area and retailer filter for the two salesperson reports. The "trstring" extra picks the report:
 * "placement" opens RetPlacementReprtActivity, any other value ("targetsetting") opens
 * RetTargetSettingReportActivity, which is given the same value back. Both reports receive the
 * choices as selterritory, seldistrict, sellocation and selretailer (a retailer's mobile number or
 * "ALL").
 */
public class SPReportSelectionActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * reportType comes from the "trstring" extra and decides both the heading and the report
     * screen opened.
     */
    private String reportType, role, state, mobile, deviceId, companyCode;
    private Spinner territorySpinner, districtSpinner, locationSpinner, retailerSpinner;
    private Button submitButton;
    private ImageButton homeButton, backButton;
    private ProgressDialog progressDialog;
    /**
     * Created in setupViews, each list holds its placeholder ("Select" or "ALL") until a lookup
     * replaces its contents.
     */
    private ArrayList<String> territoryList, districtList, locationList, retailerList;
    /**
     * Mobile numbers in the same order as retailerList, "ALL" first, so a spinner position
     * indexes both.
     */
    private ArrayList<String> retailerMobiles;

    /**
     * Must run before setupViews, because the spinners, buttons and reportType assigned here are
     * used there.
     */
    private void initViews() {
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        UserPrefs userPrefs = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = userPrefs.getUserInfo();
        mobile = user.get("mobile");
        deviceId = userPrefs.getDeviceId();
        companyCode = userPrefs.getStoredString("companycode");
        String name = user.get("name");
        role = user.get("role");
        String rolesh = user.get("rolesh");
        String territory = user.get("territory");
        state = user.get("oprstate");
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        // role must be present in the session, and only a salesperson's title shows the territory.
        if (role.equals("salesperson")) {
            getSupportActionBar().setTitle(name + "\n" + rolesh + ", " + state + " - " + territory);
        } else {
            getSupportActionBar().setTitle(name + "\n" + rolesh + ", " + state);
        }
        title.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        territorySpinner = findViewById(R.id.spinner_territory);
        districtSpinner = findViewById(R.id.spinner_district);
        locationSpinner = findViewById(R.id.spinner_loc);
        retailerSpinner = findViewById(R.id.spinner_retlist);
        submitButton = findViewById(R.id.button_submit);
        homeButton = findViewById(R.id.home);
        backButton = findViewById(R.id.back_nav);

        reportType = getIntent().getStringExtra("trstring");
        TextView reportTitle = findViewById(R.id.tv_txttitle);
        // The "trstring" extra must be present. Any value other than "placement" shows the
        // target-setting heading.
        if (reportType.equals("placement")) {
            reportTitle.setText("Placement Report");
        } else {
            reportTitle.setText("Target Setting Report");
        }
    }

    /**
     * Posts one lookup and puts the strings of user.arrayKey into the given list, in place, after
     * the given first entry ("ALL"), or alone when first is null.
     */
    private void loadNames(String page, final Map<String, String> params, final String arrayKey,
                           final ArrayList<String> list, final Spinner spinner, final String first) {
        // Every call shows the same dialog. setupViews makes two calls at once, so the first
        // response to arrive cancels the dialog while the other may still be pending.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + page,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        try {
                            JSONObject result = new JSONObject(response);
                            if (!result.getBoolean("error")) {
                                JSONArray names = result.getJSONObject("user").getJSONArray(arrayKey);
                                // The list is cleared only after a successful parse. An error or
                                // bad JSON leaves the old entries and adapter in place.
                                list.clear();
                                if (first != null) {
                                    list.add(first);
                                }
                                for (int i = 0; i < names.length(); i++) {
                                    list.add(names.getString(i));
                                }
                                // A new adapter is built over the same list object, so the field
                                // and the spinner stay in step.
                                spinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(SPReportSelectionActivity.this, list));
                            } else {
                                Toast.makeText(getApplicationContext(), "Error : " + result.getString("error_msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.cancel();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the caller's map unchanged. The two calls in setupViews share one map,
                // so both send the same state and role fields.
                return params;
            }
        };
        VolleySingleton.getInstance(SPReportSelectionActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * A fresh map is returned on each call, so callers can add their own keys without affecting
     * other requests.
     */
    private Map<String, String> baseParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobile);
        params.put("deviceid", deviceId);
        params.put("compcode", companyCode);
        return params;
    }

    /**
     * Loads the retailers of one location as "name-mobile" entries, keeping each mobile number
     * for the report request.
     */
    private void loadRetailers(final String territory, final String district, final String location) {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.BASE_URL + ApiEndpoints.RETAILER_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        try {
                            JSONObject result = new JSONObject(response);
                            if (!result.getBoolean("error")) {
                                JSONArray array = result.getJSONObject("user").getJSONArray("array");
                                // Reset only on success, which keeps the two lists the same
                                // length. For example, retailers A (mobile m1) and B (mobile m2)
                                // give ["ALL", "A-m1", "B-m2"] and ["ALL", "m1", "m2"], so
                                // position 2 maps to m2.
                                resetRetailers();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject retailer = array.getJSONObject(i);
                                    retailerList.add(retailer.getString("oprname") + "-" + retailer.getString("oprmobile"));
                                    retailerMobiles.add(retailer.getString("oprmobile"));
                                }
                                retailerSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(SPReportSelectionActivity.this, retailerList));
                            } else {
                                Toast.makeText(getApplicationContext(), "Error : " + result.getString("error_msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.cancel();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = baseParams();
                // The role and all three chosen filters narrow the retailer list on the server.
                params.put("role", role);
                params.put("territory", territory);
                params.put("district", district);
                params.put("location", location);
                return params;
            }
        };
        VolleySingleton.getInstance(SPReportSelectionActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Both lists are cleared together and restarted with "ALL" at index 0, which keeps positions
     * aligned.
     */
    private void resetRetailers() {
        retailerList.clear();
        retailerList.add("ALL");
        retailerMobiles.clear();
        retailerMobiles.add("ALL");
    }

    private void setupViews() {
        territoryList = new ArrayList<>();
        // "Select" shows only until the territories load. The territory lookup passes no first
        // entry, so a loaded list holds only real territories.
        territoryList.add("Select");
        territorySpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, territoryList));
        districtList = new ArrayList<>();
        districtList.add("ALL");
        districtSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, districtList));
        locationList = new ArrayList<>();
        locationList.add("ALL");
        locationSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, locationList));
        retailerList = new ArrayList<>();
        retailerMobiles = new ArrayList<>();
        resetRetailers();
        retailerSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, retailerList));

        // Territories and districts of the user's state; the territory list has no "ALL".
        Map<String, String> params = baseParams();
        // The user's state and role narrow both the territory and the district lookups.
        params.put("state", state);
        params.put("role", role);
        loadNames(ApiEndpoints.territoryListNewPage, params, "territoryarray", territoryList, territorySpinner, null);
        // The district list keeps "ALL" first, so the district spinner always has a selection.
        loadNames(ApiEndpoints.districtListPage, params, "districttarray", districtList, districtSpinner, "ALL");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null selection happens when the territory list came back empty, and it is
                // treated like "Select".
                String territory = territorySpinner.getSelectedItem() == null ? "Select" : territorySpinner.getSelectedItem().toString().trim();
                if (territory.equalsIgnoreCase("Select")) {
                    Toast.makeText(getApplicationContext(), "Select Territory", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent;
                // Only "placement" opens the placement report. The report type is passed on only
                // to the target-setting screen.
                if (reportType.equals("placement")) {
                    intent = new Intent(SPReportSelectionActivity.this, RetPlacementReprtActivity.class);
                } else {
                    intent = new Intent(SPReportSelectionActivity.this, RetTargetSettingReportActivity.class);
                    intent.putExtra("trstring", reportType);
                }
                intent.putExtra("selterritory", territory);
                // The district and location lists always hold at least "ALL", so these selections
                // are never null.
                intent.putExtra("seldistrict", districtSpinner.getSelectedItem().toString().trim());
                intent.putExtra("sellocation", locationSpinner.getSelectedItem().toString().trim());
                // The retailer spinner's position indexes the parallel mobile list, so the first
                // entry sends "ALL" and any other entry sends that retailer's mobile number.
                intent.putExtra("selretailer", retailerMobiles.get(retailerSpinner.getSelectedItemPosition()));
                startActivity(intent);
                // The reports open a new selection screen when going back.
                finish();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SPReportSelectionActivity.this, NavigationRoleActivity.class);
                // These flags clear the task, leaving the role home screen as the only screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed, so the on-screen back and the system back go to
                // the same place.
                onBackPressed();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
        // The retailer spinner gets no listener, because its value is read only on submit.
        territorySpinner.setOnItemSelectedListener(this);
        districtSpinner.setOnItemSelectedListener(this);
        locationSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Back leads to the reports menu, also when a report screen opened this one.
     */
    @Override
    public void onBackPressed() {
        // super is not called, so back never just closes this screen. The flags also clear any
        // screens beneath it.
        Intent intent = new Intent(this, SalesPReportHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spreport_selection);
        // setupViews depends on the views and values that initViews assigns, so the order matters.
        initViews();
        setupViews();
    }

    /**
     * A territory or district change reloads the locations of the chosen territory ("ALL" district: just
     * "ALL"); a location change reloads the retailers ("ALL": just "ALL").
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A territory list that came back empty gives a null selection, which is treated like
        // "Select".
        String territory = territorySpinner.getSelectedItem() == null ? "Select" : territorySpinner.getSelectedItem().toString().trim();
        String district = districtSpinner.getSelectedItem().toString().trim();
        // The switch uses the spinner's view id, so all three spinners share this one listener.
        switch (parent.getId()) {
            case R.id.spinner_territory:
            case R.id.spinner_district:
                // Locations load only when both a real district and a loaded territory are chosen.
                // For example, territory T and district D fetch T/D's locations with "ALL" first,
                // while district "ALL" leaves just "ALL".
                if (!district.equalsIgnoreCase("ALL") && !territory.equalsIgnoreCase("Select")) {
                    Map<String, String> params = baseParams();
                    params.put("territory", territory);
                    params.put("district", district);
                    loadNames(ApiEndpoints.territoryWiseLocPage, params, "locarray", locationList, locationSpinner, "ALL");
                } else {
                    // The list is cleared in place and a new adapter set, without any request.
                    locationList.clear();
                    locationList.add("ALL");
                    locationSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, locationList));
                }
                break;
            case R.id.spinner_loc:
                String location = locationSpinner.getSelectedItem().toString().trim();
                if (!location.equalsIgnoreCase("ALL")) {
                    // The retailer lookup uses the territory and district selected at this moment.
                    loadRetailers(territory, district, location);
                } else {
                    // Location "ALL" resets the retailer names and mobile numbers together, so
                    // submit sends "ALL".
                    resetRetailers();
                    retailerSpinner.setAdapter(UiUtils.getInstance().createSpinnerAdapter(this, retailerList));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
