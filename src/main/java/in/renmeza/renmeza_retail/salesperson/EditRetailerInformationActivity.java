/*
 * Lists the retailers for a territory, location and district passed in by the launching screen,
 * and opens EditRetailerActivity for the one tapped. onCreate first builds the views and the
 * adapter around the shared retailers list in initUserAndViews, then setupListeners reads the
 * extras and starts fetchRetailers. The server reply is appended to that same list and the adapter
 * is notified. The search box filters the adapter on every keystroke, and the adapter calls back
 * onRetailerSelected with the chosen entry.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RetailerAdapter3;
import app.adapter.RetailerEntry;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditRetailerInformationActivity extends AppCompatActivity implements RetailerAdapter3.RetailerSelectionListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;

    private String role;
    private String roleShort;
    private String userName;
    private String userMobile;
    private String userTerritory;
    private String deviceId;
    private String operatorState;
    private String companyCode;

    /**
     * Filled from the "territory", "loc" and "district" extras in setupListeners and sent as the
     * filters of the retailer request.
     */
    private String selectedTerritory;
    private String location;

    private String district;

    private ProgressDialog progressDialog;

    private ImageButton homeButton;
    private ImageButton backButton;

    private RecyclerView retailerList;
    private SearchView searchView;

    private RetailerAdapter3 retailerAdapter;
    /**
     * Created here so the adapter receives a non-null list; fetchRetailers mutates this same list
     * and never replaces it, so the adapter keeps seeing it.
     */
    private List<RetailerEntry> retailers = new ArrayList<>();

    private UserPrefs sessionManager;

    /**
     * Posts the user identifiers plus role, territory, district and location, and turns each
     * element of user.array into a RetailerEntry. It appends without clearing retailers, and
     * setupListeners calls it once.
     */
    private void fetchRetailers(final String territory, final String location){
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.BASE_URL + ApiEndpoints.RETAILER_LIST, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.cancel();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        JSONObject user = jObj.getJSONObject("user");

                        JSONArray Array = user.getJSONArray("array");

                        for (int i = 0; i < Array.length(); i++) {

                            // Every key below is read with getString, so one row missing a key
                            // throws and ends the loop; rows already added stay in the list.
                            JSONObject idx = Array.getJSONObject(i);

                            String oprname = idx.getString("oprname");
                            String contactname =  idx.getString("contactname");
                            String oprloc =  idx.getString("oprloc");
                            String oprdistrict =  idx.getString("oprdistrict");
                            String oprmobile =  idx.getString("oprmobile");
                            String oprid =  idx.getString("oprid");
                            String oprtype =  idx.getString("oprtype");
                            String msgline1 =  idx.getString("msgline1");
                            String msgline2 =  idx.getString("msgline2");
                            String totbagsscn =  idx.getString("totbagsscn");
                            String lastschbalpoints =  idx.getString("lastschbalpoints");

                            RetailerEntry retailerEntry;

                            // The first argument is the row's index in the reply, for example 0
                            // for the first row; the empty string and the literal "srmtflg" are
                            // passed as they stand.
                            retailerEntry = new RetailerEntry(i, oprname, contactname, oprloc, oprdistrict, oprmobile, oprid, msgline1, msgline2, oprtype, "", lastschbalpoints, totbagsscn, "srmtflg");
                            retailers.add(retailerEntry);
                            // Notified after every row, so the list fills as it is parsed, and the
                            // rows added before a failing one still appear.
                            retailerAdapter.notifyDataSetChanged();

                        }

                    } else {

                        // Error in fetch. Get the error message
                        String msg = jObj.getString("error_msg");
                        // A server-side error leaves the list empty and shows the server's
                        // error_msg.
                        Toast.makeText(getApplicationContext(),
                                msg, Toast.LENGTH_LONG).show();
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
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }) {

            // The territory and location come from the method arguments, while district is read
            // from the field, since it is not passed in.
            @Override
            protected Map<String, String> getParams() {
                // Posting user form details
                // upload fields.
                Map<String, String> params = new HashMap<String, String>();

                params.put("mobile1", userMobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("role", role);
                params.put("territory", territory);
                params.put("district",district);
                params.put("location", location);

                return params;
            }

        };

        VolleySingleton.getInstance(EditRetailerInformationActivity.this).addToRequestQueue(strReq);

    }

    private void setupListeners(){

        selectedTerritory = getIntent().getStringExtra("territory");
        location = getIntent().getStringExtra("loc");
        district = getIntent().getStringExtra("district");

        // Runs after initUserAndViews, so the progress dialog and adapter already exist when the
        // request starts and when it answers.
        fetchRetailers(selectedTerritory, location);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditRetailerInformationActivity.this, NavigationRoleActivity.class);
                // Both home and back clear the task, so the chosen screen becomes the only
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditRetailerInformationActivity.this, HomeTransactionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to SearchView's default handling;
                // filtering already happens as the text changes.
                return false;


            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering is done by RetailerAdapter3's own Filter on each change, so clearing
                // the text passes "" to it.
                retailerAdapter.getFilter().filter(newText);
                return false;
            }
        });

        // setStatusBarColor exists only from Lollipop, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Loads the logged-in user from UserPrefs, builds the toolbar title and sets up the
     * RecyclerView. The session must hold "role", because equals is called on it.
     */
    private void initUserAndViews() {
        progressDialog = UiUtils.getInstance().createProgressDialog(this);

        // User Session Manager Class
        sessionManager = new UserPrefs(getApplicationContext());

        // Fetching user details
        HashMap<String, String> user_details = sessionManager.getUserInfo();

        userName = user_details.get("name");
        role = user_details.get("role");
        roleShort = user_details.get("rolesh");
        userTerritory = user_details.get("territory");
        String operatorLocation = user_details.get("oprloc");
        operatorState = user_details.get("oprstate");
        userMobile = user_details.get("mobile");
        deviceId = sessionManager.getDeviceId();
        companyCode = sessionManager.getStoredString("companycode");

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        // A salesperson's title adds the user's own territory; other roles show only name, short
        // role and state.
        if (role.equals("salesperson")) {
            getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + operatorState + " - " + userTerritory);
        } else {
            getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + operatorState);
        }

        // The action bar title is copied into the custom toolbar TextView and then hidden, so the
        // text shows only once.
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        homeButton = (ImageButton) findViewById(R.id.home);
        backButton = (ImageButton) findViewById(R.id.back_nav);
        retailerList = (RecyclerView) findViewById(R.id.lv_retlist);
        // This activity is passed twice, once as the context and once as the
        // RetailerSelectionListener that receives taps.
        retailerAdapter = new RetailerAdapter3(this, retailers, this);
        retailerList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        retailerList.setLayoutManager(linearLayoutManager);
        retailerList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        retailerList.setItemAnimator(new DefaultItemAnimator());
        retailerList.setAdapter(retailerAdapter);

        searchView = (SearchView) findViewById(R.id.searchView);
    }

    /**
     * Only the retailer's mobile is passed as "retmobileno". finish() removes this list, so Back
     * from the edit screen does not return here.
     */
    @Override
    public void onRetailerSelected(RetailerEntry retailerEntry) {
        Intent intent = new Intent(this, EditRetailerActivity.class);
        intent.putExtra("retmobileno", retailerEntry.getMobile());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_retailer_information);
        // The order matters: setupListeners starts the fetch, which needs the progress dialog,
        // adapter and session fields set by initUserAndViews.
        initUserAndViews();
        setupListeners();
    }
}
