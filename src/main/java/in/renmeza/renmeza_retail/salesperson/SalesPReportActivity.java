/*
 * Shows a report for one date or a date range as an expandable list with one group per retailer,
 * and loads a retailer's crop lines when its group is opened. onCreate reads the logged-in user
 * from UserPrefs and the dates from the launching Intent. loadRetailers then posts to the
 * retailer-list endpoint and fills groupNames and the parallel groupKeys. Tapping a group takes
 * the retailer id from its key and calls loadRetailerReport, which refills the single rows list
 * that every group maps to and ends it with a totals row. Only one group stays expanded at a time,
 * and a dialog the user cannot dismiss appears while the app reports no connection.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.adapter.DailyReportRow;
import app.adapter.DailyReportAdapter;
import app.network.ApiEndpoints;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetworkStateListener so that MyApplication can call onNetworkStateChanged after
 * onResume registers this activity.
 */
public class SalesPReportActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener{

    private ExpandableListView reportList;
    private TextView headerText;
    /**
     * Position of the group last expanded, or -1 before any expansion; the collapse listener is
     * empty, so collapsing a group does not reset it.
     */
    private int expandedGroup = -1;
    private Toolbar toolbar;
    private TextView header;
    private ImageButton homeButton, backButton;
    /**
     * A new dialog is built on each reported loss of connection; the field keeps it so a later
     * state change can dismiss it.
     */
    private Dialog errorDialog;
    private ProgressDialog progressDialog;

    // User session manager
    private UserPrefs session;
    private DailyReportAdapter adapter;
    private String userName;
    private String userRole,startDate,endDate;
    private String userRoleShort;
    private String userState;
    private String territory;
    /**
     * Same order and size as groupNames, so one group position indexes both; each key is the
     * retailer name, an underscore and the retailer id, e.g. "ABC_42".
     */
    ArrayList<String> groupKeys;

    List<String> groupNames;
    /**
     * Every retailer name maps to the same rows list object, so clearing or filling rows changes
     * the children of every group at once; a repeated name only rewrites its own entry.
     */
    HashMap<String, List<DailyReportRow>> childrenByGroup;
    /**
     * Report lines of the retailer tapped last, followed by one totals row; loadRetailerReport
     * clears and rebuilds it.
     */
    List<DailyReportRow> rows;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_preport);

        reportList = (ExpandableListView) findViewById(R.id.lvExpSalespreport);
        headerText = (TextView) findViewById(R.id.tvheader);

        session = new UserPrefs(getApplicationContext());

        // Absent keys come back as null; role must be present because the title branch below calls
        // equals on it.
        HashMap<String, String> user = session.getUserInfo();
        // name
        userName = user.get("name");
        // role
        userRole = user.get("role");
        // role short
        userRoleShort = user.get("rolesh");
        // territory
        territory = user.get("territory");
        // ward
        String ward = user.get("oprloc");
        // state
        userState = user.get("oprstate");

        toolbar = (Toolbar)findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        header = (TextView)toolbar.findViewById(R.id.toolbar_title);
        // Only salespersons get their territory after the state on the second title line; other
        // roles show name, short role and state.
        if(userRole.equals("salesperson")){
            getSupportActionBar().setTitle(userName+"\n"+userRoleShort+", "+userState+" - "+territory);
        }else{
            getSupportActionBar().setTitle(userName+"\n"+userRoleShort+", "+userState);
        }


        // The title is set on the action bar, copied into the toolbar's own TextView and then
        // hidden on the action bar, so the text appears once.
        header.setText(toolbar.getTitle());

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        groupNames = new ArrayList<>();

        childrenByGroup = new HashMap<>();

        rows = new ArrayList<>();
        // The adapter gets groupNames and childrenByGroup while both are still empty; the two
        // loaders fill them later and call notifyDataSetChanged.
        adapter = new DailyReportAdapter(this, groupNames, childrenByGroup);
        reportList.setAdapter(adapter);
        Intent intent=getIntent();
        String rettype=intent.getStringExtra("retid");
         startDate=intent.getStringExtra("sdate");
         endDate=intent.getStringExtra("edate");
        // No end date means a one-day report; endDate becomes the empty string so the edate form
        // field is empty rather than null.
        if(endDate==null){
            headerText.setText("Daily Report as on "+startDate);
            endDate="";
        }
        else{
            headerText.setText("Periodical Report from "+startDate+" to "+endDate);
        }
        // User session manager
        session = new UserPrefs(this);
        // The device id and the mobile number and role read below are sent with the retailer-list
        // request.
        String androidid=session.getDeviceId();
        HashMap<String, String> user1 = session.getUserInfo();

// mobile number
        String mob = user1.get("mobile");

// profile
        String srole = user1.get("role");
        loadRetailers(mob,srole,androidid,rettype,startDate,endDate);
        reportList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {

                // The id is taken from the part of the key after its last "_", so retailer names
                // may contain an underscore.
                String groupKey = groupKeys.get(groupPosition);
                // For the key "A_B_42", lastIndexOf finds the second underscore and parseInt reads
                // 42.
                int retid=Integer.parseInt(groupKey.substring(groupKey.lastIndexOf("_")+1));
                // The dates are read again from the Intent, and a missing end date is turned into
                // the empty string as in onCreate.
                String startDate=getIntent().getStringExtra("sdate");
                String endDate=getIntent().getStringExtra("edate");
                if(endDate==null){ endDate="";}

                loadRetailerReport(retid,startDate,endDate);
                // Returning false lets the list expand or collapse the group itself once the
                // report request has been queued.
                return false;
            }

        });
        reportList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // At -1 there is nothing to close; otherwise the earlier group is closed, so at
                // most one group is open to show the shared rows.
                if(expandedGroup != -1)
                    //we have to make sure that this is not the group that just got tapped
                    if(groupPosition != expandedGroup){
                        //collapse previously expanded list
                        reportList.collapseGroup(expandedGroup);
                    }

                expandedGroup = groupPosition;

            }
        });
        reportList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {


            }
        });

        reportList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                return false;
            }
        });


        homeButton = (ImageButton) findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SalesPReportActivity.this, NavigationRoleActivity.class);
                // Clearing the task leaves NavigationRoleActivity as the only screen, and finish
                // closes this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        backButton = (ImageButton)findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the report menu as a new screen rather than going back through the stack,
                // then closes this report.
                Intent intent = new Intent(SalesPReportActivity.this,SalesPReportHomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // change the status bar color
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Clears the group names, starts a fresh groupKeys list, shows the progress dialog and queues
     * a POST; the lists are filled only when Volley delivers the response on the main thread.
     */
    private void loadRetailers(final String mobile, final String profile,
                               final String deviceid, final String retid,final String sdate,
                               final String edate) {
        groupNames.clear();
        groupKeys = new ArrayList<>();
        showProgress();
        StringRequest strReq = new StringRequest(Method.POST,
                ApiEndpoints.loginBaseUrl+ ApiEndpoints.retListAltPage,
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The dialog is hidden before parsing, so it closes on success, on a
                        // server error flag and on a JSON failure alike.
                        hideProgress();
                        Log.v("JSON", response);
                        try {
                            Log.v("JSON", response);
                            JSONObject jObj = new JSONObject(response);
                            // A true error flag makes the server's error_msg the toast text and
                            // leaves the list without groups.
                            boolean error = jObj.getBoolean("error");

                            if (!error) {
                                JSONObject user = jObj.getJSONObject("user");
                                // Each element must hold retid and retname; a missing or mistyped
                                // field throws JSONException, and the groups added before it stay
                                // in the lists without a notify call.
                                JSONArray arrayy = user.getJSONArray("array");
                                for (int i = 0; i < arrayy.length(); i++) {
                                    JSONObject area = arrayy.getJSONObject(i);
                                    int retailerid = area.getInt("retid");
                                    String retailer=area.getString("retname");
                                    groupNames.add(retailer);
                                    String key=retailer+"_"+retailerid;
                                    groupKeys.add(key);
                                }

                                // Every group points at the one rows list, which stays empty until
                                // a group is tapped.
                                for (int i = 0; i < groupNames.size(); i++)
                                    childrenByGroup.put(groupNames.get(i), rows);


                                adapter.notifyDataSetChanged();
                            } else {

                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                        }

                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideProgress();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the company code is read from
                // the session at that moment and sent as compcode.
                String companycode=session.getStoredString("companycode");
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("role", profile);
                params.put("deviceid", deviceid);
                params.put("retid", retid);
                params.put("sdate", sdate);
                params.put("edate", edate);
                params.put("compcode",companycode);

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }
    /**
     * Clears rows at once, so an open group shows no children until the response arrives; then
     * posts the retailer id and dates to the daily report endpoint.
     */
    private void loadRetailerReport(final int retid,final String startDate,final String endDate) {
        rows.clear();
        progressDialog.setMessage("Loading Data...");
        showProgress();
        StringRequest strReq = new StringRequest(Method.POST,
                ApiEndpoints.loginBaseUrl+ ApiEndpoints.spDailyReportPage,
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideProgress();

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            if (!error) {
                                JSONObject user = jObj.getJSONObject("user");
                                JSONArray arrayy = user.getJSONArray("array");
                                DailyReportRow row;

                                // Running totals for the last row: nomp and points are summed as
                                // integers and the weight in kilograms as a double.
                                double totalkgs=0;
                                int totalnomp=0,totalpoints=0;
                                // the last array element is not listed as a row
                                for (int i = 0; i < arrayy.length()-1; i++) {
                                    JSONObject area = arrayy.getJSONObject(i);
                                    String crop=area.getString("crop");
                                    String variety=area.getString("variety");
                                    String ups=area.getString("ups");
                                    String nomp=String.valueOf(area.getInt("nomp"));
                                    totalnomp+=Integer.parseInt(nomp);
                                    // points arrives as a string and must be integer text, because
                                    // Integer.parseInt throws NumberFormatException, which the
                                    // JSONException handler below does not catch.
                                    String points=area.getString("points");
                                    String qtyinkgs=String.valueOf(area.getDouble("qtyinkgs"));
                                    totalkgs+=Double.parseDouble(qtyinkgs);
                                    totalpoints+=Integer.parseInt(points);
                                    // Rows are numbered from 1, so index 0 shows as "1".
                                    row = new DailyReportRow(String.valueOf(i+1),crop,variety,
                                           ups,nomp,qtyinkgs,points);

                                    rows.add(row);
                                    adapter.notifyDataSetChanged();
                                    area.getInt("bonuspoints");

                                }

                              // Totals row with the first three columns blank and "Total" in the
                              // ups column; e.g. rows with nomp 3 and 5, qtyinkgs 1.5 and 2.0 and
                              // points 10 and 20 give "8", "3.5" and "30".
                              row = new DailyReportRow("","","","Total",String.valueOf(totalnomp),String.valueOf(totalkgs),String.valueOf(totalpoints));

                                rows.add(row);
                                adapter.notifyDataSetChanged();
                            } else {

                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                        }

                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideProgress();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                String companycode=session.getStoredString("companycode");
                Map<String, String> params = new HashMap<String, String>();
                params.put("retid", String.valueOf(retid));
                params.put("sdate", startDate);
                params.put("edate", endDate);
                params.put("compcode",companycode);

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }


    /**
     * Both helpers check isShowing first, so repeated calls from the two requests and their error
     * paths neither dismiss a closed dialog nor show it twice.
     */
    private void hideProgress() {
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showProgress() {
        if(! progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets this screen as the connection callback each time it comes to the foreground.
        MyApplication.getInstance().setConnectionCallback(SalesPReportActivity.this);    }

    /**
     * When connected, any dialog is dismissed and the reference is kept; when disconnected, a
     * fresh dialog is built and shown.
     */
    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        if(isConnected){
            if(errorDialog!=null){
                errorDialog.dismiss();
            }
        }else{
            // An old dialog still on screen is closed before the field is replaced, so only one
            // stays visible.
            if(errorDialog!=null && errorDialog.isShowing()){
                errorDialog.dismiss();
            }
            // custom dialog
            errorDialog = new Dialog(this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.custom_dialog_error);
            errorDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            TextView header = (TextView) errorDialog.findViewById(R.id.tvheader);
            TextView text = (TextView) errorDialog.findViewById(R.id.tvmessage);
            header.setTextColor(getResources().getColor(R.color.colorPrimary));
            text.setTextColor(Color.parseColor("#000000"));


            text.setText("Sorry! Not connected to internet");

            ImageButton reload = (ImageButton) errorDialog.findViewById(R.id.btnreload);
            // With reload gone and setCancelable(false) below, the dialog stays until a later
            // connected callback dismisses it.
            reload.setVisibility(View.GONE);

            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
            errorDialog.setCancelable(false);
        }
    }
}
