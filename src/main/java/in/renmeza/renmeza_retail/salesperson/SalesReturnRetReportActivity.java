/*
 * Shows the sales return report for the retailer chosen on an earlier screen as an expandable
 * list: one group per element of user.array and one row per return record. onCreate sets the
 * layout, initViews reads the user profile and the district, location, territory and selretailer
 * extras, and setupListeners starts the request and then binds SrReportExpandableAdapter to the
 * collections loadReport has just created. The response callback fills groupTitles and groupItems
 * and notifies the adapter. The collections must therefore exist before the adapter is built, and
 * the adapter must exist before the response arrives.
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

import app.session.UserPrefs;
import app.adapter.SrReportExpandableAdapter;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesReturnRetReportActivity
        extends AppCompatActivity {
    SrReportExpandableAdapter reportAdapter;
    ExpandableListView expandableListView;
    /**
     * Group titles in server order and, per title, that group's rows as strings joined with "=".
     * loadReport replaces both, and they are read by the adapter and by the expand and collapse
     * toasts.
     */
    List<String> groupTitles;
    HashMap<String, List<String>> groupItems;
    private UserPrefs userPrefs;
    private ProgressDialog progressDialog;
    private String userName;
    private String userRole;
    private TextView toolBarTitle;
    private ImageButton backButton;
    private String district;
    private String location;
    /**
     * Taken from the selretailer extra and sent as retmobileno to pick whose report is loaded.
     */
    private String selectedRetailer;
    private String territory;
    private String userRoleShort;
    private String userTerritory;
    private String operatorState;
    private String mobileNumber;
    private String deviceId;
    private String companyCode;
    private Toolbar toolBar;

    /**
     * loadReport runs first because it assigns the groupTitles and groupItems objects that the
     * adapter is given. Volley calls the response listener later on the main thread, after
     * reportAdapter has been set.
     */
    private void setupListeners() {
        loadReport();
        reportAdapter = new SrReportExpandableAdapter(this, groupTitles, groupItems);
        expandableListView.setAdapter(reportAdapter);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the list expand or collapse the group as usual.
                return false;
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                Toast.makeText(getApplicationContext(),
                        groupTitles.get(groupPosition) + " Expanded",
                        Toast.LENGTH_SHORT).show();
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                Toast.makeText(getApplicationContext(),
                        groupTitles.get(groupPosition) + " Collapsed",
                        Toast.LENGTH_SHORT).show();

            }
        });
        // Opens SalesReturnSelectionActivity with the salesreturnreport tag without finishing this
        // screen, so this screen stays beneath it.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent backIntent = new Intent(SalesReturnRetReportActivity.this, SalesReturnSelectionActivity.class);
                backIntent.putExtra("trstring", "salesreturnreport");
                startActivity(backIntent);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Posts the user's identity, the area and the selected retailer to the report endpoint. Before
     * the request is queued, it creates fresh collections for the callback to fill.
     */
    private void loadReport() {
        this.progressDialog.show();
        groupTitles = new ArrayList<>();
        groupItems = new HashMap<String, List<String>>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.retSrDataRepPage, new Response.Listener<String>() {
            public void onResponse(String response) {
                progressDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // When error is true, error_msg is shown and the lists stay empty.
                    if (!jsonObject.getBoolean("error")) {
                        JSONArray jsonArray = jsonObject.getJSONObject("user").getJSONArray("array");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject oprObject = jsonArray.getJSONObject(i);
                            String oprName = oprObject.getString("oprname");
                            String oprMobile = oprObject.getString("oprmobile");
                            // Title is name and mobile joined by a hyphen, e.g. oprname Shop and
                            // oprmobile 98 give Shop-98.
                            groupTitles.add(oprName + "-" + oprMobile);
                            List<String> nestedList = new ArrayList<String>();
                            JSONArray nestedJsonArray = oprObject.getJSONArray("dataarray");
                            // Serial numbers restart at 1 for each group.
                            int sno = 1;
                            for (int j = 0; j < nestedJsonArray.length(); j++) {
                                JSONObject dataArrayObj = nestedJsonArray.getJSONObject(j);
                                String date = dataArrayObj.getString("date");
                                String crop = dataArrayObj.getString("crop");
                                String variety = dataArrayObj.getString("variety");
                                String dist = dataArrayObj.getString("dist");
                                String qty = dataArrayObj.getString("qty");
                                String srQty = dataArrayObj.getString("srqty");
                                String netQty = dataArrayObj.getString("netqty");
                                // A dist of the text null is shown as blank.
                                if (dist.equalsIgnoreCase("null")) {
                                    dist = "";
                                }
                                // E.g. the first record with dist null gives
                                // "1=date=crop=variety==qty=srqty=netqty", an empty slot where the
                                // district goes.
                                nestedList.add(sno + "=" + date + "=" + crop + "=" + variety + "=" + dist + "=" + qty + "=" + srQty + "=" + netQty);
                                sno++;
                            }
                            // Rows are keyed by title. If two groups share a name and mobile, the
                            // later rows replace the earlier ones while both titles remain.
                            groupItems.put(groupTitles.get(i), nestedList);
                            // Notifies once per group, after that group's rows are stored.
                            reportAdapter.notifyDataSetChanged();
                        }
                    } else {
                        String error_msg = jsonObject.getString("error_msg");
                        Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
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

            // Volley reads these fields when the request is sent. Any extra absent from the intent
            // is sent as null.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobileNumber);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("territory", territory);
                params.put("district", district);
                params.put("location", location);
                params.put("retmobileno", selectedRetailer);

                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Reads the logged-in user from UserPrefs, finds the toolbar, list and back button, sets the
     * title and reads the area and retailer extras for the request.
     */
    private void initViews() {
        this.progressDialog = UiUtils.getInstance().createProgressDialog(this);
        this.userPrefs = new UserPrefs(getApplicationContext());
        HashMap<String, String> userInfo = this.userPrefs.getUserInfo();
        this.userName = (String) userInfo.get("name");
        this.userRole = (String) userInfo.get("role");
        this.userRoleShort = (String) userInfo.get("rolesh");
        this.userTerritory = (String) userInfo.get("territory");
        String oprloc = userInfo.get("oprloc");
        this.operatorState = (String) userInfo.get("oprstate");
        this.mobileNumber = (String) userInfo.get("mobile");
        this.deviceId = this.userPrefs.getDeviceId();
        this.companyCode = this.userPrefs.getStoredString("companycode");
        this.toolBar = (Toolbar) findViewById(R.id.toolBar);
        this.toolBarTitle = (TextView) this.toolBar.findViewById(R.id.toolbar_title);
        this.expandableListView = (ExpandableListView) findViewById(R.id.lvExp);
        this.backButton = (ImageButton) findViewById(R.id.back_nav);
        setSupportActionBar(this.toolBar);
        // Salespeople also see their territory after the state, which other roles do not.
        if (this.userRole.equals("salesperson")) {
            getSupportActionBar().setTitle(this.userName + "\n" + this.userRoleShort + ", " + this.operatorState + " - " + this.userTerritory);
        } else {
            getSupportActionBar().setTitle(this.userName + "\n" + this.userRoleShort + ", " + this.operatorState);
        }
        // Copies the action bar title into the toolbar's own title TextView.
        this.toolBarTitle.setText(this.toolBar.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.district = getIntent().getStringExtra("district");
        this.location = getIntent().getStringExtra("loc");
        this.selectedRetailer = getIntent().getStringExtra("selretailer");
        this.territory = getIntent().getStringExtra("territory");
    }

    /**
     * The layout is set before initViews looks up views, and initViews runs before setupListeners
     * needs its fields.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_return_ret_report);
        initViews();
        setupListeners();
    }
}
