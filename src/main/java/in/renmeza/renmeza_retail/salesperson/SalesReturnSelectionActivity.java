/*
 * Lets a user narrow sales reconciliation by territory, district, location and retailer, then
 * opens a report screen or a list screen depending on the "trstring" extra. onCreate runs
 * initViews, which reads the saved session and binds views, and then setupViews, which seeds every
 * spinner with a placeholder, requests territories and districts, and wires the listeners. Choices
 * cascade through onItemSelected: a territory or district change refetches locations, and a
 * location change refetches retailers. All four POST requests share one progress dialog and the
 * same session fields. Each response replaces its list field wholesale and installs a fresh
 * adapter.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesReturnSelectionActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Session values filled once in initViews and reused as POST parameters by every loader;
     * transactionType decides the title, the back target and the submit target.
     */
    private  String transactionType,role,state,mobile,deviceId,companyCode;
    private EditText territoryInput;
    private Spinner territorySpinner,locationSpinner,retailerSpinner,districtSpinner;
    private Button submitButton;
    private ProgressDialog progressDialog;
    /**
     * Each list backs one spinner. Except for loaded territories, index 0 holds a placeholder
     * ("Select" for territory, "ALL" otherwise). Network callbacks swap in new list objects, so
     * the matching adapter is rebuilt each time instead of being updated in place.
     */
    private ArrayList<String> territoryList,retailerList,locationList,districtList;
    private ArrayAdapter<String> territoryAdapter,retailerAdapter,locationAdapter,districtAdapter;
    private ImageButton homeButton,backButton;


    /**
     * Must run before setupViews: it assigns the session fields that the request parameters use,
     * the view references that setupViews wires, and transactionType.
     */
    private void initViews() {
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        UserPrefs userPrefs = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = userPrefs.getUserInfo();
        mobile = user.get("mobile");
        deviceId = userPrefs.getDeviceId();
        companyCode = userPrefs.getStoredString("companycode");
        String name=user.get("name");
        role=user.get("role");
        String rolesh=user.get("rolesh");
        String territory=user.get("territory");
        String spoc=user.get("oprloc");
        state=user.get("oprstate");
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        TextView tv_title=findViewById(R.id.tv_txttitle);
        TextView tv_note=findViewById(R.id.tv_note);
        territoryInput=findViewById(R.id.et_territory);
        // Only a salesperson gets the territory in the title; for example name "A", rolesh "SP",
        // state "X" and territory "T" give "A\nSP, X - T", while other roles get "A\nSP, X".
        if(role.equals("salesperson")){
            getSupportActionBar().setTitle(name+"\n"+rolesh+", "+state+" - "+territory);
        }else {
            getSupportActionBar().setTitle(name+"\n"+rolesh+", "+state);
        }

        // The title set on the action bar is copied into the custom toolbar TextView, and the
        // built-in title is then hidden so it does not show twice.
        title.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        territorySpinner = findViewById(R.id.spinner_territory);
        districtSpinner = findViewById(R.id.spinner_district);
        locationSpinner = findViewById(R.id.spinner_loc);
        retailerSpinner = findViewById(R.id.spinner_retlist);
        LinearLayout llRetList = findViewById(R.id.ll_retlist);
        submitButton = findViewById(R.id.button_submit);
        homeButton = findViewById(R.id.home);
        backButton = findViewById(R.id.back_nav);
        // Read from the launching intent. Every later check compares it with "salesreturnreport"
        // ignoring case, so any other value, including a different spelling, is treated as the
        // reconciliation flow.
        transactionType = getIntent().getStringExtra("trstring");
        // Report mode hides the note
        if (transactionType.equalsIgnoreCase("salesreturnreport")) {
            tv_title.setText("Sales Reconciliation Report");
            tv_note.setVisibility(View.GONE);
        } else {
            tv_title.setText("Sales Reconciliation");
            tv_note.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent;
        if(transactionType.equalsIgnoreCase("salesreturnreport")) {
            intent = new Intent(this, SalesPReportHomeActivity.class);
        }else {
            intent = new Intent(this, HomeTransactionActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * POSTs the session's mobile, device id, company code, state and role. On a success flag it
     * fills the district spinner from user.districttarray, and on a failure flag it shows the
     * server's error_msg in a toast.
     */
    private void loadDistricts(){
        progressDialog.show();
        String userUrl = ApiEndpoints.loginBaseUrl +ApiEndpoints.districtListPage ;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, userUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Cancelled before parsing so the dialog also closes on error responses
                        // and on JSON failures.
                        progressDialog.cancel();
                        ArrayList<String> districtLists = new ArrayList<>();
                        try {
                            JSONObject result = new JSONObject(response);
                            boolean error = result.getBoolean("error");
                            if (!error) {
                                JSONObject user = result.getJSONObject("user");
                                JSONArray ja_district = user.getJSONArray("districttarray");
                                // getString throws when the key is absent, so a response without
                                // user.message is reported through the JSON error toast and the
                                // spinner is left unchanged.
                                String message=user.getString("message");
                                for (int i = 0; i < ja_district.length() ; i++) {
                                    districtLists.add(ja_district.getString(i));
                                }
                                districtList = districtLists;
                                // "ALL" is put first, so the spinner defaults to no district
                                // filter; onItemSelected treats "ALL" as the signal to reset
                                // locations instead of fetching them. For example, server
                                // ["D1","D2"] becomes ["ALL","D1","D2"].
                                districtList.add(0,"ALL");
                                districtAdapter = UiUtils.getInstance().createSpinnerAdapter(SalesReturnSelectionActivity.this, districtList);
                                districtSpinner.setAdapter(districtAdapter);
                                districtAdapter.notifyDataSetChanged();

                            } else {
                                //if any error then show it
                                String errorMsg = result.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        "Error : "+errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),
                                error.getMessage(), Toast.LENGTH_LONG).show();
                        // Runs for network and HTTP failures, which never reach the JSON branch,
                        // so the dialog has to be closed here too.
                        progressDialog.cancel();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("state", state);
                params.put("role", role);

                return params;
            }
        };
        VolleySingleton.getInstance(SalesReturnSelectionActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the same parameters as loadDistricts and fills the territory spinner from
     * user.territoryarray. No placeholder is added, so once loaded the first territory is selected
     * by default.
     */
    private void loadTerritories() {
        progressDialog.show();
        String userUrl = ApiEndpoints.loginBaseUrl +ApiEndpoints. territoryListNewPage;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, userUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.cancel();
                        ArrayList<String> territory=new ArrayList<>();
                        try {
                            JSONObject result = new JSONObject(response);
                            boolean error = result.getBoolean("error");
                            if (!error) {
                                JSONObject user = result.getJSONObject("user");
                                JSONArray ja_territory = user.getJSONArray("territoryarray");
                                String message=user.getString("message");
                                for (int i = 0; i < ja_territory.length() ; i++) {
                                    territory.add(ja_territory.getString(i));
                                    // Overwritten on each pass, so the text field ends up showing
                                    // the last territory; for ["T1","T2"] it shows "T2". With an
                                    // empty array it keeps its earlier text.
                                    territoryInput.setText(ja_territory.getString(i));
                                }
                                // An empty territoryarray leaves the spinner with no items, which
                                // is why the territory reads elsewhere guard against a null
                                // selection.
                                territoryList = territory;
                                territoryAdapter = UiUtils.getInstance().createSpinnerAdapter(SalesReturnSelectionActivity.this, territoryList);
                                territorySpinner.setAdapter(territoryAdapter);
                                territoryAdapter.notifyDataSetChanged();

                            } else {
                                //if any error then show it
                                String errorMsg = result.getString("error_msg");

                                Toast.makeText(getApplicationContext(),
                                        "Error : "+errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),
                                error.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.cancel();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("state", state);
                params.put("role", role);
                return params;
            }
        };
        VolleySingleton.getInstance(SalesReturnSelectionActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Unlike the other loaders, it sends the chosen territory and district instead of state and
     * role. The returned user.locarray gets "ALL" prepended, so the location spinner always has at
     * least one item.
     */
    private void loadLocations(final String territory,final String district){
        progressDialog.show();
        String userUrl = ApiEndpoints.loginBaseUrl +ApiEndpoints.territoryWiseLocPage ;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, userUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.cancel();
                        ArrayList<String> locationLists = new ArrayList<>();
                        try {
                            JSONObject result = new JSONObject(response);
                            boolean error = result.getBoolean("error");
                            if (!error) {
                                JSONObject user = result.getJSONObject("user");
                                JSONArray ja_location = user.getJSONArray("locarray");
                                String message=user.getString("message");
                                for (int i = 0; i < ja_location.length() ; i++) {
                                    locationLists.add(ja_location.getString(i));
                                }
                                locationList = locationLists;
                                locationList.add(0,"ALL");
                                locationAdapter = UiUtils.getInstance().createSpinnerAdapter(SalesReturnSelectionActivity.this, locationList);
                                locationSpinner.setAdapter(locationAdapter);
                                locationAdapter.notifyDataSetChanged();

                            } else {
                                //if any error then show it
                                String errorMsg = result.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        "Error : "+errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),
                                error.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.cancel();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("territory", territory);
                params.put("district", district);

                return params;
            }
        };
        VolleySingleton.getInstance(SalesReturnSelectionActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Gives every spinner a one-item list before any network data arrives, so getSelectedItem has
     * something to return right away. It then starts the territory and district requests and
     * registers the click and selection listeners.
     */
    private void setupViews() {
        territoryList=new ArrayList<>();
        territoryList.add(0,"Select");
        territoryAdapter = UiUtils.getInstance().createSpinnerAdapter(SalesReturnSelectionActivity.this, territoryList);
        territorySpinner.setAdapter(territoryAdapter);

        districtList =new ArrayList<>();
        districtList.add(0,"ALL");
        districtAdapter = UiUtils.getInstance().createSpinnerAdapter(SalesReturnSelectionActivity.this, districtList);
       districtSpinner.setAdapter(districtAdapter);

        locationList=new ArrayList<>();
        locationList.add(0,"ALL");
        locationAdapter = UiUtils.getInstance().createSpinnerAdapter(SalesReturnSelectionActivity.this, locationList);
        locationSpinner.setAdapter(locationAdapter);

        retailerList=new ArrayList<>();
        retailerList.add(0,"ALL");
        retailerAdapter = UiUtils.getInstance().createSpinnerAdapter(SalesReturnSelectionActivity.this, retailerList);
        retailerSpinner.setAdapter(retailerAdapter);


        // Both requests are in flight at once against the single progress dialog; the first
        // response or error to arrive cancels it, even if the other is still pending.
        loadTerritories();
        loadDistricts();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Territory and location must be selected
                String sel_territory,sel_location,sel_district,sel_retailer;
                // Only territory needs a null guard: the district, location and retailer lists
                // always keep at least their "ALL" entry, but the territory list can be empty
                // after a load.
                sel_territory= territorySpinner.getSelectedItem() == null ? "" : territorySpinner.getSelectedItem().toString().trim();
                sel_location= locationSpinner.getSelectedItem().toString().trim();
                sel_district= districtSpinner.getSelectedItem().toString().trim();
                sel_retailer= retailerSpinner.getSelectedItem().toString().trim();
                if (!sel_territory.equalsIgnoreCase("")) {
                    if (!sel_location.equalsIgnoreCase("")) {

                        // The report screen also receives the chosen retailer label (for example
                        // "ALL" or "name-mobile"); the list screen gets territory, district and
                        // location only.
                        if (transactionType.equalsIgnoreCase("salesreturnreport")) {
                            Intent intent = new Intent(SalesReturnSelectionActivity.this, SalesReturnRetReportActivity.class);
                            intent.putExtra("territory", sel_territory);
                            intent.putExtra("district", sel_district);
                            intent.putExtra("loc", sel_location);
                            intent.putExtra("selretailer", sel_retailer);

                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(SalesReturnSelectionActivity.this, SalesReturnRetListActivity.class);
                            intent.putExtra("territory", sel_territory);
                            intent.putExtra("district", sel_district);
                            intent.putExtra("loc", sel_location);

                            startActivity(intent);
                        }

                        // Finishing here means backing out of the next screen does not return to
                        // this selection screen.
                        finish();

                    } else {
                        Toast.makeText(getApplicationContext(), "Select Location", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Select Terrirtory", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Create on-click Listeners
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SalesReturnSelectionActivity.this, NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SalesReturnSelectionActivity.this, NavigationRoleActivity.class);
                startActivity(intent);
                finish();

            }
        });

        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the default
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
        // The retailer spinner gets no listener because its choice is only read when submitting;
        // the other three drive the cascade in onItemSelected.
        territorySpinner.setOnItemSelectedListener(this);
        districtSpinner.setOnItemSelectedListener(this);
        locationSpinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_return_selection);

        // The order matters: setupViews uses the views and session fields assigned in initViews.
        initViews();
        setupViews();

    }

    /**
     * Dispatches on the spinner's view id. Territory or district changes update the location list,
     * and location changes update the retailer list. Each level either fetches real entries or
     * collapses to a single "ALL" entry.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A territory change reloads the locations as a district change does; the districts stay.
        switch(parent.getId()) {
            case R.id.spinner_territory:
            case R.id.spinner_district:
                String  territory,district;
                territory= territorySpinner.getSelectedItem() == null ? "" : territorySpinner.getSelectedItem().toString().trim();
                district= districtSpinner.getSelectedItem().toString().trim();
                // A specific district such as "D1" triggers loadLocations(territory, "D1"). "ALL"
                // clears the shared location list in place down to ["ALL"] and binds a new
                // adapter, with no request.
                if (!district.equalsIgnoreCase("ALL")) {
                    loadLocations(territory,district);
                }else{
                    locationList.clear();
                    locationList.add("ALL");
                    // Rebinding a one-item adapter resets the location selection to "ALL", so a
                    // location picked earlier does not carry over.
                    locationAdapter = UiUtils.getInstance().createSpinnerAdapter(SalesReturnSelectionActivity.this, locationList);
                    locationSpinner.setAdapter(locationAdapter);
                    locationAdapter.notifyDataSetChanged();
                }

                break;
            case R.id.spinner_loc:
                String  sel_territory,sel_district,selLocation;
                sel_territory= territorySpinner.getSelectedItem() == null ? "" : territorySpinner.getSelectedItem().toString().trim();
                sel_district= districtSpinner.getSelectedItem().toString().trim();
                selLocation= locationSpinner.getSelectedItem().toString().trim();
                // A specific location fetches retailers for the current territory, district and
                // location. "ALL" collapses the retailer list to ["ALL"] with no request.
                if (!selLocation.equalsIgnoreCase("ALL")) {
                    loadRetailers(sel_territory,sel_district,selLocation);
                }else{
                    retailerList.clear();
                    retailerList.add("ALL");
                    retailerAdapter = UiUtils.getInstance().createSpinnerAdapter(SalesReturnSelectionActivity.this, retailerList);
                    retailerSpinner.setAdapter(retailerAdapter);
                    retailerAdapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }



    }

    /**
     * POSTs the session fields, the three chosen filters, and the fixed values type "ALL" and
     * srstatus "Complete". It rebuilds the retailer spinner from user.array, with "ALL" first.
     */
    private void loadRetailers(final String selTerritory,final String selDistrict,final String selLocation) {
        progressDialog.show();
        String userUrl = ApiEndpoints.loginBaseUrl +ApiEndpoints. retListSrDataPage;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, userUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.cancel();
                        ArrayList<String> sr=new ArrayList<>();
                        try {
                            JSONObject result = new JSONObject(response);
                            boolean error = result.getBoolean("error");
                            if (!error) {
                                JSONObject user = result.getJSONObject("user");
                                JSONArray ja_sr = user.getJSONArray("array");

                                for (int i = 0; i < ja_sr.length() ; i++) {
                                    JSONObject jo_data = ja_sr.getJSONObject(i);
                                    // Each entry becomes "oprname-oprmobile"; for example
                                    // {"oprname":"Shop","oprmobile":"123"} gives "Shop-123".
                                    // Submit passes this combined label to the report screen as
                                    // selretailer.
                                    sr.add(jo_data.getString("oprname")+"-"+jo_data.getString("oprmobile"));

                                }
                                retailerList = sr;
                                retailerList.add(0,"ALL");
                                retailerAdapter = UiUtils.getInstance().createSpinnerAdapter(SalesReturnSelectionActivity.this, retailerList);
                                retailerSpinner.setAdapter(retailerAdapter);
                                retailerAdapter.notifyDataSetChanged();

                            } else {
                                //if any error then show it
                                String errorMsg = result.getString("error_msg");

                                // Uses a short toast here, while the other loaders show their
                                // server error messages for longer.
                                Toast.makeText(getApplicationContext(),
                                        "Error : "+errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),
                                error.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.cancel();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("territory", selTerritory);
                params.put("district", selDistrict);
                params.put("location", selLocation);
                params.put("type", "ALL");
                params.put("srstatus", "Complete");

                return params;
            }
        };
        VolleySingleton.getInstance(SalesReturnSelectionActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Required by OnItemSelectedListener. An empty selection needs no handling because each
     * spinner's list is replaced instead of being left empty.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // DO Nothing here
    }
}
