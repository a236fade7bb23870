/*
 * Shows a retailer placement report as an expandable list of operators, each opening to its
 * numbered placement rows. onCreate runs initViews first, which reads the session user and the
 * district, location, retailer and territory filters from the launching Intent. It then runs
 * setupListeners, which queues the POST in loadPlacements before it builds the adapter.
 * loadPlacements swaps in fresh, empty groupList and childMap collections, and the adapter is then
 * created over those same instances. When Volley later delivers the response on the main thread,
 * the parsed rows land in the lists the adapter already holds, and notifyDataSetChanged redraws
 * them.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.adapter.PlacementReportExpandableAdapter;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are filled in initViews and read later by the request's getParams, so they must be
 * set before loadPlacements queues the request.
 */
public class RetPlacementReprtActivity extends AppCompatActivity {

    private ImageButton backButton;                 // Back navigation button at top

    private android.widget.TextView toolbarTitle;   // Toolbar title
    private androidx.appcompat.widget.Toolbar toolbar;// Toolbar for activity (contains title)

    private String mobile;                          // Logged-in user mobile number
    private String deviceId;                        // Device identifier from session
    private String companyCode;                     // Company code (compcode)
    /**
     * These are read from the session map in initViews and used only to build the toolbar title;
     * role decides whether the territory part is included.
     */
    private String name, role, roleShort, territoryName, state;  // User profile info

    /**
     * These are read from the Intent extras seldistrict, sellocation, selretailer and
     * selterritory. An extra that was not passed leaves its field null, and the values are sent
     * unchanged as the request's filter parameters.
     */
    private String territory, district, location, retailerMobile; // Selected filters passed from previous screen

    private ProgressDialog progressDialog;          // Loading progress dialog
    private UserPrefs sessionManager;          // Session storage

    PlacementReportExpandableAdapter adapter;       // Adapter for ExpandableListView
    ExpandableListView expandableListView;          // ExpandableListView to show placements
    /**
     * Each group title has the form operator name, dash, operator mobile, and titles are kept in
     * response order; the adapter reads this same list instance.
     */
    List<String> groupList;                         // List of group titles (operator info)
    /**
     * The key is the exact group title string. If two operators have the same name and mobile,
     * they share one key and the later child list replaces the earlier one, while both titles stay
     * in groupList.
     */
    HashMap<String, List<String>> childMap;         // Map of child list items for each group

    // -------------------------------------------------------
    //  SET LISTENERS – Configures UI and handles list actions
    // -------------------------------------------------------
    private void setupListeners() {

        // Load placement data from server when activity starts
        loadPlacements();

        // Set adapter to ExpandableListView
        adapter = new PlacementReportExpandableAdapter(this, groupList, childMap);
        // loadPlacements has already replaced groupList and childMap by the time the adapter above
        // captures them. If the load ran after the adapter was built, the adapter would keep the
        // old references (null on the first run) and never see the parsed rows.
        expandableListView.setAdapter(adapter);

        // Group click event (not used here)
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false leaves the click unconsumed, so the list still performs its own
                // expand or collapse and the listeners below fire.
                return false;
            }
        });

        // Show toast when a group expands
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The toast text is the group title followed by the word, e.g. name-mobile
                // Expanded.
                Toast.makeText(getApplicationContext(),
                        groupList.get(groupPosition) + " Expanded",
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Show toast when a group collapses
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                Toast.makeText(getApplicationContext(),
                        groupList.get(groupPosition) + " Collapsed",
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Back button → Go back to SPReportSelectionActivity
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished, so it stays on the back stack beneath the
                // selection screen that opens.
                Intent intent = new Intent(RetPlacementReprtActivity.this,
                        SPReportSelectionActivity.class);
                // The selection screen receives trstring with the value placement.
                intent.putExtra("trstring", "placement");
                startActivity(intent);
            }
        });

        // For status bar color on Lollipop+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar tint is applied only on API 21 and above, because setStatusBarColor
            // does not exist earlier.
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    // -------------------------------------------------------------
    // LOAD PLACEMENTS – Fetch operator-wise placement data from API
    // -------------------------------------------------------------
    private void loadPlacements() {

        // The dialog is cancelled at the start of the success callback and at the end of the error
        // callback, so it closes whichever way the request ends.
        progressDialog.show(); // Show loading indicator

        // New collections replace any earlier ones on every call; the adapter built afterwards in
        // setupListeners holds these instances.
        groupList = new ArrayList<>();      // Operator name and mobile
        childMap = new HashMap<>();         // Child rows for each operator

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                ApiEndpoints.loginBaseUrl + ApiEndpoints.placementReportPage,   // API endpoint
                new Response.Listener<String>() {       // On success
                    @Override
                    public void onResponse(String response) {

                        progressDialog.cancel();   // Stop loader

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing or non-boolean error key throws JSONException, which the
                            // catch below reports the same way as unparseable response text.
                            boolean error = jsonObject.getBoolean("error");

                            if (!error) {
                                // Get main array
                                JSONArray jarray = jsonObject.getJSONObject("user").getJSONArray("array");

                                // Loop through each operator
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject oprdet = jarray.getJSONObject(i);

                                    String oprname = oprdet.getString("oprname");
                                    // The oprmobile1 value is kept in cname and used only as the
                                    // part after the dash in the group title.
                                    String cname = oprdet.getString("oprmobile1");

                                    // For example, oprname A and oprmobile1 123 give the title
                                    // A-123, which is also this operator's key in childMap.
                                    groupList.add(oprname + "-" + cname);   // Add operator name and mobile as group

                                    List<String> childList = new ArrayList<>(); // Placement entries

                                    // Every operator needs a parray. If it is missing, the
                                    // exception stops parsing after this title was added, so that
                                    // title has no entry in childMap and the remaining operators
                                    // are not read.
                                    JSONArray jarrayPlment = oprdet.getJSONArray("parray");
                                    // Row numbers restart at 1 for each operator and count only
                                    // that operator's placements.
                                    int entryNum = 1;

                                    // Loop through each placement entry
                                    for (int k = 0; k < jarrayPlment.length(); k++) {
                                        JSONObject placmentdet = jarrayPlment.getJSONObject(k);

                                        String tdate = placmentdet.getString("tdate");
                                        String crop = placmentdet.getString("crop");
                                        String rbags = placmentdet.getString("rbags");
                                        // All four values are taken as strings exactly as the
                                        // server sends them.
                                        String rqty = placmentdet.getString("rqty");

                                        // Format one child row
                                        childList.add(
                                                entryNum + "="
                                                        + tdate + "="
                                                        + crop + "="
                                                        + rbags + "="
                                                        + rqty
                                        );

                                        // Each row is one string with its fields joined by =, so
                                        // an operator's second placement reads
                                        // 2=tdate=crop=rbags=rqty.
                                        entryNum++;
                                    }

                                    // Attach child list to its operator group
                                    childMap.put(groupList.get(i), childList);
                                    // groupList starts empty and gains exactly one title per
                                    // operator, so groupList.get(i) is the title added in this
                                    // iteration. adapter is non-null here because Volley runs this
                                    // callback on the main thread after setupListeners has
                                    // returned. The list is refreshed once per operator, not once
                                    // after the loop.
                                    adapter.notifyDataSetChanged();     // Refresh list
                                }

                            } else {
                                // When error is true, the server's error_msg text is shown as it
                                // is and no rows are added.
                                String errorMsg = jsonObject.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // Operators fully parsed before the failure remain in the lists; the
                            // toast shows the parser's message.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                },

                new Response.ErrorListener() {       // On error from API
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMsg = error.getMessage();
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                        progressDialog.cancel();
                    }
                }) {

            // Parameters sent to server
            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it builds the request body, so the field values are
                // read at send time rather than when the request object is created.
                Map<String, String> params = new HashMap<>();

                // mobile1 is the logged-in user's mobile, while retmobileno carries the retailer
                // chosen on the previous screen.
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("territory", territory);
                params.put("district", district);
                params.put("location", location);
                params.put("retmobileno", retailerMobile);

                return params;
            }
        };

        // Queuing returns at once; the list is filled only when the response callback runs.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    // ---------------------------------------------------------------------
    // INITIALIZE VIEWS – Load session, set UI titles, assign components
    // ---------------------------------------------------------------------
    private void initViews() {

        // The dialog must exist before setupListeners calls loadPlacements, which shows it
        // immediately.
        progressDialog = UiUtils.getInstance().createProgressDialog(this);

        // Load session data
        sessionManager = new UserPrefs(getApplicationContext());
        // Keys missing from this map leave the matching field null.
        HashMap<String, String> user = sessionManager.getUserInfo();

        name = user.get("name");
        role = user.get("role");
        roleShort = user.get("rolesh");
        territoryName = user.get("territory");
        state = user.get("oprstate");
        mobile = user.get("mobile");

        deviceId = sessionManager.getDeviceId();
        // The company code is read by its own key from the session storage, separately from the
        // user map.
        companyCode = sessionManager.getStoredString("companycode");

        // Setup toolbar
        toolbar = findViewById(R.id.toolBar);
        // The title view is looked up inside the toolbar rather than in the whole layout.
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        expandableListView = findViewById(R.id.lvExp);
        backButton = findViewById(R.id.back_nav);

        // getSupportActionBar below refers to this toolbar only after this call.
        setSupportActionBar(toolbar);

        // Show toolbar title depending on role
        if (role.equals("salesperson")) {
            // For a salesperson the title is the name, a line break, then roleShort, state, a dash
            // and territoryName, e.g. N then SP, S - T. Other roles leave out the dash and
            // territory.
            getSupportActionBar().setTitle(name + "\n" + roleShort + ", " + state + " - " + territoryName);
        } else {
            getSupportActionBar().setTitle(name + "\n" + roleShort + ", " + state);
        }

        // The support action bar's title is the toolbar's own title, so it is copied into the
        // custom TextView. The built-in title is then hidden so the text appears only once.
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Get filters passed from previous screen
        Intent intent = getIntent();
        // These filters are read here, before setupListeners queues the request whose getParams
        // sends them.
        district = intent.getStringExtra("seldistrict");
        location = intent.getStringExtra("sellocation");
        retailerMobile = intent.getStringExtra("selretailer");
        territory = intent.getStringExtra("selterritory");
    }

    // -------------------------------------------------------------
    // onCreate – activity entry point
    // -------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ret_placement_reprt);
        // initViews must run first, because setupListeners uses the views, the progress dialog and
        // the filter fields it sets.
        initViews();
        setupListeners();
    }
}
