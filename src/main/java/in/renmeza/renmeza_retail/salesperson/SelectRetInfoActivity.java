/*
 * Shows a screen where a sales user picks a territory, district and location, then opens one of
 * several retailer screens chosen by the "trstring" intent extra. onCreate runs initViews, which
 * reads the stored user details and sets up the title, and then setupListeners, which fills each
 * spinner with a "Select" placeholder and sends the territory and district requests. Spinner
 * selections feed onItemSelected, which either requests locations for the chosen territory and
 * district or resets the location list. Submit checks the territory and location choices, then
 * passes all three values to the destination screen and closes this one.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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

public class SelectRetInfoActivity extends AppCompatActivity  implements AdapterView.OnItemSelectedListener{

    /**
     * Read only in initViews, for the stored user details, device id and company code that every
     * request sends.
     */
    private UserPrefs session;
    private ImageButton backButton, homeButton;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ProgressDialog progressDialog;
    /**
     * Territory and district choices drive the location request; all three selections go to the
     * destination screen on submit.
     */
    private Spinner territorySpinner,districtSpinner,locationSpinner;
    private ArrayList<String> territories;
    private ArrayAdapter<String> territoryAdapter;

    /**
     * Filled by loadTerritories with each returned territory in turn, so it ends up holding the
     * last one.
     */
    private EditText territoryField;

    /**
     * The user's own territory from the stored profile, used only in the title; onItemSelected and
     * loadLocations use their own local territory value instead.
     */
    private String territory;
    private ArrayList<String> districts;
    private ArrayAdapter<String> districtAdapter;

    private ArrayList<String> locations;
    private ArrayAdapter<String> locationAdapter;
    private Button submitButton;

    /**
     * Filled once in initViews; the getParams overrides read these fields when each request is
     * built.
     */
    private String mobile,deviceId,companyCode,screenType,userName,role,roleShort,operatorState;


    /**
     * Must run before setupListeners, which uses the spinners, the buttons and the session values
     * set here.
     */
    private void initViews(){
        progressDialog = UiUtils.getInstance().createProgressDialog(SelectRetInfoActivity.this);
        session = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = session.getUserInfo();
        mobile = user.get("mobile");
        deviceId = session.getDeviceId();
        companyCode = session.getStoredString("companycode");

        userName = user.get("name");
        role = user.get("role");
        roleShort = user.get("rolesh");
        territory = user.get("territory");
        // Read but not used anywhere else.
        String oenrloc = user.get("oprloc");
        operatorState = user.get("oprstate");

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        TextView textView = findViewById(R.id.tv_txttitle);
        territoryField =findViewById(R.id.et_territory);

        // Only a "salesperson" also gets the territory in the title. For example, name "N", short
        // role "SP", state "ST" and territory "T" give "N\nSP, ST - T".
        if (role.equals("salesperson")){
            getSupportActionBar().setTitle(userName+"\n"+roleShort+", "+operatorState +" - "+territory);
        }
        else {

            getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + operatorState);
        }

       // The title goes on the action bar and is then copied into the toolbar's own TextView.
       // Hiding the built-in title afterwards means only that copy is shown.
       toolbarTitle.setText(toolbar.getTitle());

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        territorySpinner = findViewById(R.id.spinner_territory);
        districtSpinner = findViewById(R.id.spinner_district);
        locationSpinner = findViewById(R.id.spinner_loc);
        submitButton = findViewById(R.id.button_submit);

        homeButton = findViewById(R.id.home);
        backButton = findViewById(R.id.back_nav);

        // Decides both the heading set below and which screen submit opens. "verify" and "target"
        // get no heading here but still have destinations on submit.
        screenType = getIntent().getStringExtra("trstring");

        if (screenType.equals("placement")){

            textView.setText("Placement");
        } else if (screenType.equals("salesreturn")){

            textView.setText("Sales Reconciliation");
        }
        else if (screenType.equals("redemptionreport")){

            textView.setText("Redemption Report");
        }
        else if (screenType.equals("editret")){

            textView.setText("Edit Retailer Information");
        }

    }
    /**
     * Posts the user's state and role and replaces the district spinner's adapter with the
     * returned names, with "Select" put first.
     */
    private void loadDistricts(){

        progressDialog.show();

        final StringRequest strReq = new StringRequest (Request.Method.POST,
                ApiEndpoints.BASE_URL+ApiEndpoints.DISTRICT_LIST_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response)
            {
                ArrayList<String> taskNos = new ArrayList<>();
                // The dialog is hidden before parsing, so it is already gone on the JSON error
                // path and when the server reports an error.
                progressDialog.cancel();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if(!error) {


                        JSONObject nameJsonObj = jObj.getJSONObject("user");
                        JSONArray taskNoArray = nameJsonObj.getJSONArray("districttarray");
                        // Only read, but a response without "message" throws JSONException and
                        // leads to the error toast instead of filling the list.
                        String task = nameJsonObj.getString("message");
                        for (int i = 0; i < taskNoArray.length(); i++) {

                            taskNos.add(taskNoArray.getString(i));

                        }

                        districts = taskNos;
                        // With "Select" at position 0 the new adapter starts on the placeholder,
                        // so no real district is chosen until the user picks one.
                        districts.add(0,"Select");
                        districtAdapter = UiUtils.getInstance().createSpinnerAdapter(SelectRetInfoActivity.this,districts);
                        // Setting the adapter can trigger onItemSelected for this spinner, which
                        // may start a location request.
                        districtSpinner.setAdapter(districtAdapter);
                        districtAdapter.notifyDataSetChanged();



                    }
                    else {
                        // Read but not shown; the user sees no message when the server reports an
                        // error.
                        String errorMsg = jObj.getString("error_msg");




                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast text comes from the VolleyError message.
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }

        }) {



            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("mobile1",mobile);
                params.put("deviceid",deviceId);
                params.put("compcode",companyCode);
                params.put("state",operatorState);
                params.put("role",role);



                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }
    /**
     * Same request shape as loadDistricts, but against the territory list URL.
     */
    private void loadTerritories(){

        progressDialog.show();

        final StringRequest strReq = new StringRequest (Request.Method.POST,
                ApiEndpoints.BASE_URL+ApiEndpoints.TERRITORY_LIST_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response)
            {
                ArrayList<String> taskNos = new ArrayList<>();
                progressDialog.cancel();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if(!error) {


                        JSONObject nameJsonObj = jObj.getJSONObject("user");
                        JSONArray taskNoArray = nameJsonObj.getJSONArray("territoryarray");
                        String task = nameJsonObj.getString("message");
                        for (int i = 0; i < taskNoArray.length(); i++) {

                            taskNos.add(taskNoArray.getString(i));
                            // Runs on every pass, so after the loop the field shows the last
                            // territory returned.
                            territoryField.setText(taskNoArray.getString(i));
                        }

                        // Unlike districts and locations, no "Select" is added here. After the
                        // response the spinner starts on the first real territory, which can
                        // trigger a location request on its own. For example, ["A","B"] shows A,
                        // sends a location request for A, and leaves the field holding "B".
                        territories = taskNos;
                        territoryAdapter = UiUtils.getInstance().createSpinnerAdapter(SelectRetInfoActivity.this,territories);
                        territorySpinner.setAdapter(territoryAdapter);
                        territoryAdapter.notifyDataSetChanged();



                    }
                    else {
                        String errorMsg = jObj.getString("error_msg");




                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }

        }) {



            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("mobile1",mobile);
                params.put("deviceid",deviceId);
                params.put("compcode",companyCode);
                params.put("state",operatorState);
                params.put("role",role);



                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }
    /**
     * Uses the territory and district passed in, not the fields. The district may still be
     * "Select" when the district list has not been picked from yet.
     */
    private void loadLocations(final String territory,final String dist){

        progressDialog.show();

        final StringRequest strReq = new StringRequest (Request.Method.POST,
                ApiEndpoints.BASE_URL+ApiEndpoints.LOCATION_LIST_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response)
            {
                ArrayList<String> taskNos = new ArrayList<>();
                progressDialog.cancel();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if(!error) {


                        JSONObject nameJsonObj = jObj.getJSONObject("user");
                        JSONArray taskNoArray = nameJsonObj.getJSONArray("locarray");
                        String task = nameJsonObj.getString("message");
                        for (int i = 0; i < taskNoArray.length(); i++) {

                            taskNos.add(taskNoArray.getString(i));

                        }

                        locations = taskNos;
                        // Put back at the front so submit refuses to continue until a real
                        // location is chosen.
                        locations.add(0,"Select");
                        locationAdapter = UiUtils.getInstance().createSpinnerAdapter(SelectRetInfoActivity.this,locations);
                        locationSpinner.setAdapter(locationAdapter);
                        locationAdapter.notifyDataSetChanged();



                    }
                    else {
                        String errorMsg = jObj.getString("error_msg");




                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }

        }) {



            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("mobile1",mobile);
                params.put("deviceid",deviceId);
                params.put("compcode",companyCode);
                // The territory parameter and the district parameter come from the spinners, not
                // from the stored profile.
                params.put("territory",territory);
                params.put("district",dist);



                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }
    /**
     * Each spinner starts with a single "Select" entry, so the selection checks work before any
     * response arrives.
     */
    private void setupListeners(){

        territories = new ArrayList<>();
        territories.add(0,"Select");
        territoryAdapter = UiUtils.getInstance().createSpinnerAdapter(SelectRetInfoActivity.this,territories);
        territorySpinner.setAdapter(territoryAdapter);

        districts = new ArrayList<>();
        districts.add(0,"Select");
        districtAdapter = UiUtils.getInstance().createSpinnerAdapter(SelectRetInfoActivity.this,districts);
        districtSpinner.setAdapter(districtAdapter);

        locations = new ArrayList<>();
        locations.add(0,"Select");
        locationAdapter = UiUtils.getInstance().createSpinnerAdapter(SelectRetInfoActivity.this,locations);
        locationSpinner.setAdapter(locationAdapter);

        // Both requests go out together and use the same dialog, so the first response to arrive
        // hides it while the other is still pending.
        loadTerritories();
        loadDistricts();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A null selection counts as "Select". The location and district spinners get no
                // such guard because they always hold at least "Select".
                String item = territorySpinner.getSelectedItem() == null ? "Select" : territorySpinner.getSelectedItem().toString().trim();
                String loc = locationSpinner.getSelectedItem().toString().trim();
                String dist = districtSpinner.getSelectedItem().toString().trim();


                // Territory and location must be real choices. The district is forwarded as
                // selected, even if it is still "Select".
                if (!item.equalsIgnoreCase("Select")){
                    if (!loc.equalsIgnoreCase("Select")){


                        Intent intent = null;
                        if (screenType.equalsIgnoreCase("verify")) {

                            intent = new Intent(SelectRetInfoActivity.this, ExistingRetailerVerificationActivity.class);

                        }
                        else if (screenType.equalsIgnoreCase("placement")) {

                            intent = new Intent(SelectRetInfoActivity.this, PlacementRetListActivity.class);

                        }
                        else if (screenType.equalsIgnoreCase("target")) {

                            intent = new Intent(SelectRetInfoActivity.this, RetTargetHomeActivity.class);

                        }
                        else if (screenType.equalsIgnoreCase("salesreturn")) {

                            intent = new Intent(SelectRetInfoActivity.this, SalesReturnRetListActivity.class);

                        }
                        else if (screenType.equalsIgnoreCase("redemptionreport")) {

                            intent = new Intent(SelectRetInfoActivity.this, SalesPRedemptionReportActivity.class);

                        }
                        else if (screenType.equalsIgnoreCase("editret")) {

                            intent = new Intent(SelectRetInfoActivity.this, EditRetailerInformationActivity.class);

                        }
                        else
                            return;
                        // The destination screens receive the choices under the keys "territory",
                        // "district" and "loc".
                        intent.putExtra("territory",item);
                        intent.putExtra("district",dist);
                        intent.putExtra("loc",loc);

                        startActivity(intent);
                        // Closes this screen so back from the destination does not return to the
                        // picker.
                        finish();

                    }
                    else {


                        Toast.makeText(getApplicationContext(),"Select Location",Toast.LENGTH_LONG).show();


                    }

                }
                else {

                    Toast.makeText(getApplicationContext(),"Select Terrirtory",Toast.LENGTH_LONG).show();
                }


            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(SelectRetInfoActivity.this, NavigationRoleActivity.class);
                // These flags clear the existing task, so the role navigation screen becomes the
                // only screen in it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();


            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Unlike home, no flags are set, so the navigation screen is started on top of the
                // current task before this one closes.
                Intent i = new Intent(SelectRetInfoActivity.this, NavigationRoleActivity.class);
                startActivity(i);
                finish();


            }
        });

        // setStatusBarColor only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));

        }

        // All three spinners report here, but onItemSelected only acts on the territory and district spinners.
        territorySpinner.setOnItemSelectedListener(this);
        districtSpinner.setOnItemSelectedListener(this);
        locationSpinner.setOnItemSelectedListener(this);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_ret_info);

        initViews();
        setupListeners();
    }

    /**
     * A territory or district selection triggers the location request. Setting a new territory or
     * district adapter can also trigger it, and then the district may still be "Select".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()){

            // Both spinners share one branch because a location request needs the current value of
            // both.
            case R.id.spinner_territory:
            case R.id.spinner_district:
                String territory = territorySpinner.getSelectedItem() == null ? "Select" : territorySpinner.getSelectedItem().toString().trim();
                String dist = districtSpinner.getSelectedItem().toString().trim();
                // A real territory starts a location request with whatever district is selected.
                // Otherwise the location list is cut back to the single placeholder, so no old
                // locations stay visible.
                if (!territory.equalsIgnoreCase("Select")){

                    loadLocations(territory,dist);

                }
                else {
                    // The placeholder is added back after clearing so submit still finds "Select"
                    // and asks for a location.
                    locations.clear();
                    locations.add("Select");
                    locationAdapter.notifyDataSetChanged();
                }

                break;
        }

    }

    /**
     * Left empty because a spinner with an adapter always has some selection, even if it is only
     * "Select".
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
