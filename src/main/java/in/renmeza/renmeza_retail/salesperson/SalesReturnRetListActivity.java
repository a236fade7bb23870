/*
 * Shows a searchable list of operators that can take a sales return, fetched from the server and
 * filtered by business type (RET or DRT) and by return status. onCreate runs initViews, which
 * reads the user profile and the area extras and builds the list, and then setupListeners, which
 * makes the first request and wires the radio groups, the search box and the navigation buttons.
 * The fields retType and srStatus hold the current filters. Every change to either one clears
 * retItems and calls loadReturnList again, and its callback appends the parsed rows and refreshes
 * the adapter. Tapping a row while a return is unfinished forwards that row's details and the area
 * extras to the next screen.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.session.UserPrefs;
import app.adapter.RetailerAdapter2;
import app.adapter.RetailerEntry;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's row-click callback: initViews passes this activity to RetailerAdapter2,
 * which calls onRetailerClick.
 */
public class SalesReturnRetListActivity
        extends AppCompatActivity
        implements RetailerAdapter2.RetailerClickListener {
    private RecyclerView retListView;
    private RetailerAdapter2 retListAdapter;
    private SearchView searchView;
    /**
     * Rows behind the list. This activity appends to it and clears it, and each change is followed
     * by a notifyDataSetChanged call on retListAdapter.
     */
    private List<RetailerEntry> retItems = new ArrayList<>();
    private ProgressDialog progressDialog;
    private RadioGroup busTypeGroup;
    private RadioGroup srStatusGroup;
    /**
     * Current filters, sent as the type and srstatus parameters. They start as RET and In-Progress
     * and change only through the two radio groups.
     */
    private String retType = "RET";
    /**
     * srStatus also gates onRetailerClick: rows open the next screen only while it is not
     * Complete.
     */
    private String srStatus = "In-Progress";
    private ImageButton backButton;
    private ImageButton homeButton;
    /**
     * territory, district and location come from the launching intent's extras and are sent in
     * every request and forwarded on row taps.
     */
    private String territory;
    private String district;
    private String location;
    private String companyCode;
    private String deviceId;
    private String mobileNumber;

    /**
     * Posts the filters, the user's identity and the area to the return-list endpoint, then
     * appends one RetailerEntry per element of user.array. It never clears retItems itself, so
     * callers clear the list first. If two requests are in flight, both responses append.
     */
    private void loadReturnList(final String retType, final String srStatus) {
        // The dialog shown here is cancelled in both the success listener and the error listener.
        this.progressDialog.show();
        StringRequest loadReturnRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.retListSrDataPage, new Response.Listener<String>() {
            public void onResponse(String responseString) {
                SalesReturnRetListActivity.this.progressDialog.cancel();
                try {
                    JSONObject jsonResponse = new JSONObject(responseString);
                    // The server sets error to false on success. When it is true, error_msg is
                    // shown and no row is added.
                    if (!jsonResponse.getBoolean("error")) {
                        // A missing key anywhere throws JSONException, which ends the loop and
                        // leaves the rows added so far in place.
                        JSONArray jsonArray = jsonResponse.getJSONObject("user").getJSONArray("array");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject arrayElement = jsonArray.getJSONObject(i);
                            String oprName = arrayElement.getString("oprname");
                            String contactName = arrayElement.getString("contactname");
                            String oprLoc = arrayElement.getString("oprloc");
                            String oprDistrict = arrayElement.getString("oprdistrict");
                            String oprMobile = arrayElement.getString("oprmobile");
                            String oprId = arrayElement.getString("oprid");
                            String oprType = arrayElement.getString("oprtype");
                            String reportSrMt = arrayElement.getString("srmtflg");
                            // i is the position inside this response. The stored status is the
                            // srStatus this request was made with, not the field's value when the
                            // response arrives.
                            SalesReturnRetListActivity.this.retItems.add(new RetailerEntry(i, oprName,
                                    contactName, oprLoc, oprDistrict,
                                    oprMobile, oprId, srStatus, "",
                                    oprType, "", "", "", reportSrMt));
                            // Notifies once per row, so a response of 5 elements refreshes the
                            // list 5 times, and an empty array refreshes it not at all.
                            SalesReturnRetListActivity.this.retListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(SalesReturnRetListActivity.this.getApplicationContext(), jsonResponse.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException err) {
                    err.printStackTrace();
                    Toast.makeText(SalesReturnRetListActivity.this.getApplicationContext(), "Json error: " + err.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SalesReturnRetListActivity.this.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                SalesReturnRetListActivity.this.progressDialog.cancel();
            }
        }) {
            // Volley calls this while building the body, so the user and area fields are read at
            // send time, while type and srstatus are the method's arguments.
            protected Map<String, String> getParams() {
                Map<String, String> reqTagsMap = new HashMap<String, String>();
                reqTagsMap.put("mobile1", SalesReturnRetListActivity.this.mobileNumber);
                reqTagsMap.put("deviceid", SalesReturnRetListActivity.this.deviceId);
                reqTagsMap.put("compcode", SalesReturnRetListActivity.this.companyCode);
                reqTagsMap.put("territory", SalesReturnRetListActivity.this.territory);
                reqTagsMap.put("district", SalesReturnRetListActivity.this.district);
                reqTagsMap.put("location", SalesReturnRetListActivity.this.location);
                reqTagsMap.put("type", retType);
                reqTagsMap.put("srstatus", srStatus);
                return reqTagsMap;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(loadReturnRequest);
    }

    /**
     * Starts the first load with the default filters, then attaches the listeners. It must run
     * after initViews, because the request and the listeners use the dialog, adapter, views and
     * user fields set there.
     */
    private void setupListeners() {
        loadReturnList(this.retType, this.srStatus);
        this.busTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's label picks the type: RET or DRT sets retType. Any other
                // label keeps the previous value, and the same list is fetched again.
                RadioButton busTypeButton = (RadioButton) SalesReturnRetListActivity.this.findViewById(checkedId);
                // Clearing before the reload keeps rows from the old filter from mixing with the
                // new response.
                SalesReturnRetListActivity.this.retItems.clear();
                SalesReturnRetListActivity.this.retListAdapter.notifyDataSetChanged();
                if (busTypeButton.getText().equals("RET")) {
                    SalesReturnRetListActivity.this.retType = "RET";
                } else if (busTypeButton.getText().equals("DRT")) {
                    SalesReturnRetListActivity.this.retType = "DRT";
                }
                SalesReturnRetListActivity.this.loadReturnList(SalesReturnRetListActivity.this.retType, SalesReturnRetListActivity.this.srStatus);
            }
        });
        this.srStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton statusButton = (RadioButton) SalesReturnRetListActivity.this.findViewById(checkedId);
                SalesReturnRetListActivity.this.retItems.clear();
                SalesReturnRetListActivity.this.retListAdapter.notifyDataSetChanged();
                // Same rule for status: only the labels In-Progress and Complete change srStatus
                // before the reload.
                if (statusButton.getText().equals("In-Progress")) {
                    SalesReturnRetListActivity.this.srStatus = "In-Progress";
                } else if (statusButton.getText().equals("Complete")) {
                    SalesReturnRetListActivity.this.srStatus = "Complete";
                }
                SalesReturnRetListActivity.this.loadReturnList(SalesReturnRetListActivity.this.retType, SalesReturnRetListActivity.this.srStatus);
            }
        });
        this.homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the role navigation screen as a fresh task that replaces the current back
                // stack.
                Intent homeIntent = new Intent(SalesReturnRetListActivity.this, NavigationRoleActivity.class);
                // NEW_TASK | CLEAR_TOP | CLEAR_TASK
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SalesReturnRetListActivity.this.startActivity(homeIntent);
                SalesReturnRetListActivity.this.finish();
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens HomeTransactionActivity as a fresh task, but without the trstring extra
                // that onBackPressed adds.
                Intent backIntent = new Intent(SalesReturnRetListActivity.this, HomeTransactionActivity.class);
                backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SalesReturnRetListActivity.this.startActivity(backIntent);
                SalesReturnRetListActivity.this.finish();
            }
        });
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                // Each change to the query filters the adapter's rows. Returning false keeps the
                // SearchView's default handling.
                SalesReturnRetListActivity.this.retListAdapter.getFilter().filter(newText);
                return false;
            }
        });
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Reads the logged-in user from UserPrefs, sets the toolbar title, builds the RecyclerView
     * around retItems and finds the filter views. The area fields are read from the intent at the
     * end.
     */
    private void initViews() {
        this.progressDialog = UiUtils.getInstance().createProgressDialog(this);
        UserPrefs userPrefs = new UserPrefs(getApplicationContext());
        HashMap<String, String> userInfo = userPrefs.getUserInfo();
        String userName = (String) userInfo.get("name");
        String userRole = (String) userInfo.get("role");
        String userRoleShort = (String) userInfo.get("rolesh");
        String userTerritory = (String) userInfo.get("territory");
        String operatorLocation = (String) userInfo.get("oprloc");
        String operatorState = (String) userInfo.get("oprstate");
        this.mobileNumber = (String) userInfo.get("mobile");
        this.deviceId = userPrefs.getDeviceId();
        this.companyCode = userPrefs.getStoredString("companycode");
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        TextView toolBarTitle = (TextView) toolBar.findViewById(R.id.toolbar_title);
        // Salespeople also get their territory on the second line, e.g. "name" then "rolesh, state
        // - territory". Other roles end at the state.
        if (userRole.equals("salesperson")) {
            getSupportActionBar().setTitle(userName + "\n" + userRoleShort + ", " + operatorState + " - " + userTerritory);
        } else {
            getSupportActionBar().setTitle(userName + "\n" + userRoleShort + ", " + operatorState);
        }
        // Copies the action bar title into the toolbar's own title TextView.
        toolBarTitle.setText(toolBar.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.homeButton = (ImageButton) findViewById(R.id.home);
        this.backButton = (ImageButton) findViewById(R.id.back_nav);
        this.retListView = (RecyclerView) findViewById(R.id.lv_retlist);
        // The adapter receives srStatus's value at construction, which is In-Progress. Later radio
        // changes reach rows only through each RetailerEntry's stored status.
        this.retListAdapter = new RetailerAdapter2(this, this.retItems, this, this.srStatus);
        this.retListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        this.retListView.setLayoutManager(layoutManager);
        // 1 is DividerItemDecoration.VERTICAL, which draws dividers between the rows of this
        // vertical list.
        this.retListView.addItemDecoration(new DividerItemDecoration(this, 1));
        this.retListView.setItemAnimator(new DefaultItemAnimator());
        this.retListView.setAdapter(this.retListAdapter);
        this.searchView = (SearchView) findViewById(R.id.searchView);
        this.busTypeGroup = (RadioGroup) findViewById(R.id.radiobustyp);
        this.srStatusGroup = (RadioGroup) findViewById(R.id.radiosrstatus);
        RadioButton drtRadioButton = (RadioButton) findViewById(R.id.drt);
        RadioButton retRadioButton = (RadioButton) findViewById(R.id.ret);
        // getStringExtra returns null for an absent extra, and that null is then sent and
        // forwarded.
        this.territory = getIntent().getStringExtra("territory");
        this.location = getIntent().getStringExtra("loc");
        this.district = getIntent().getStringExtra("district");
    }

    /**
     * Ignores taps while Complete is selected. Otherwise it picks the next screen by the row's
     * operator type and, for RET rows, by the value of getContactPerson. It then forwards the
     * row's details and this screen's area extras and finishes this activity.
     */
    public void onRetailerClick(RetailerEntry entry) {
        if (!this.srStatus.equalsIgnoreCase("Complete")) {
            Intent selectReturnIntent;
            if (entry.getOperatorType().equalsIgnoreCase("RET")) {
                // the retailer's sales return flag decides the next screen
                if (entry.getContactPerson().equalsIgnoreCase("0")) {
                    selectReturnIntent = new Intent(this, SalesReturnDrtSelActivity.class);
                } else if (entry.getContactPerson().equalsIgnoreCase("2")) {
                    selectReturnIntent = new Intent(this, NewSalesReturnVarietyListActivity.class);
                } else {
                    // For a RET row, any value other than 0 or 2 makes the tap do nothing.
                    return;
                }
            } else {
                // Every non-RET type, such as DRT, goes to the same variety list.
                selectReturnIntent = new Intent(this, SalesReturnVarietyListActivity.class);
            }
            selectReturnIntent.putExtra("retmobileno", entry.getMobile());
            selectReturnIntent.putExtra("oprid", entry.getDealerCode());
            selectReturnIntent.putExtra("bname", entry.getBankName());
            selectReturnIntent.putExtra("cname", entry.getCompanyName());
            selectReturnIntent.putExtra("retloc", entry.getLocation());
            selectReturnIntent.putExtra("oprtype", entry.getOperatorType());
            selectReturnIntent.putExtra("territory", this.territory);
            selectReturnIntent.putExtra("district", this.district);
            selectReturnIntent.putExtra("loc", this.location);
            startActivity(selectReturnIntent);
            // Finishing removes this list from the back stack, so leaving the next screen does not
            // return here.
            finish();
        }
    }

    /**
     * After the default back handling, starts HomeTransactionActivity as a fresh task with the
     * salesreturntransaction tag.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Intent backIntent = new Intent(this, HomeTransactionActivity.class);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        backIntent.putExtra("trstring", "salesreturntransaction");
        startActivity(backIntent);
        finish();
    }

    /**
     * The layout must be set before initViews looks up views, and initViews must run before
     * setupListeners uses them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_return_ret_list);
        initViews();
        setupListeners();
    }
}
