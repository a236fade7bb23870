/*
 * Shows one retailer's details and lets the user discontinue that retailer after picking reasons
 * from server-supplied lists. onCreate runs initUserAndViews first, which loads the session
 * values, progress dialog and views, then setupListeners, which uses them all. setupListeners
 * reads the retailer from intent extras and seeds both spinners with a "Select" placeholder. It
 * then starts fetchRetailerLists, sets the scan status from the scanned-bag count and wires the
 * buttons. Submit checks the selections against the scan status and bag count, then opens
 * showConfirmDialog, whose Yes button calls submitDiscontinue; a successful post returns to
 * HomeTransactionActivity as a fresh task.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class DiscontinueRetailerActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolbarTitle;

    private String role;
    private String roleShort;
    private String userName;
    private String mobile;
    private String deviceId;
    private String operatorName;

    private String operatorState;
    private String operatorLocation;
    private String contactName;
    private String territory;
    private String retailerMobile;
    private String companyCode;

    private ArrayAdapter<String> reasonAdapter;
    private ArrayAdapter<String> noScanAdapter;

    private Spinner reasonSpinner;
    private ArrayList<String> reasonList;
    private Spinner noScanSpinner;
    private ArrayList<String> noScanList;

    private Button submitButton;
    private ProgressDialog progressDialog;

    private UserPrefs sessionManager;

    private ImageButton homeButton;
    private ImageButton backButton;

    private TextView operatorNameView;
    private TextView contactNameView;
    private TextView locationView;
    private TextView mobileView;
    private TextView scanStatusView;

    /**
     * Filled from the "lastschbalpoints" extra; submit rewrites a blank value to "0" and calls
     * trim on it, so the extra must be present.
     */
    private String lastSchemeBalancePoints;
    /**
     * Kept as the raw string from the "totbagsscn" extra; both the scan status and the submit rule
     * compare it as text, never as a number.
     */
    private String totalBagsScanned;
    /**
     * Holds either "Scanned" or "Not Scanned", set once in setupListeners; submit uses it to
     * decide whether a not-scanning reason is required.
     */
    private String scanStatus;

    /**
     * Shown only when the retailer counts as not scanned, and hidden otherwise.
     */
    private android.widget.LinearLayout nonScanLayout;

    /**
     * Builds a full-width, centred confirmation dialog; Yes passes the two captured selections to
     * submitDiscontinue, and No just dismisses it.
     */
    private void showConfirmDialog(final String reason, final String noScanReason){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_confirmalert);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the dialog's current window attributes first, so that only width, height and
        // gravity change and everything else keeps its default.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();

        Button no_button = (Button) dialog.findViewById(R.id.no_cancel);
        Button yes_button = (Button) dialog.findViewById(R.id.yes_submit);
        TextView text = (TextView) dialog.findViewById(R.id.tv_message);
        TextView title2 = (TextView) dialog.findViewById(R.id.tv_alerttitle);

        title2.setText("Review before Submission");
        text.setText(R.string.discontibueret_confirm_msg);

        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });

        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDiscontinue(reason, noScanReason);
            }
        });

    }

    /**
     * Posts the user's mobile, device id and company code, and expects
     * {"error":false,"user":{"Discontinue":[...],"Not Scanned":[...]}}. Both arrays are parsed
     * before either spinner is touched, so a parse failure in either one leaves both spinners with
     * only the "Select" placeholder from setupListeners.
     */
    private void fetchRetailerLists() {
        // Showing progress dialog before making http request
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.BASE_URL + ApiEndpoints.DISCONTINUE_REASON_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cancelled before parsing so the dialog closes whether the body parses or throws.
                progressDialog.cancel();

                final ArrayList<String> reasonArray = new ArrayList<String>();
                final ArrayList<String> noScanArray = new ArrayList<String>();

                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        JSONObject user = jObj.getJSONObject("user");

                        JSONArray discontinue = user.getJSONArray("Discontinue");
                        for (int i = 0; i < discontinue.length(); i++) {
                            reasonArray.add(discontinue.getString(i));
                        }

                        JSONArray noscan = user.getJSONArray("Not Scanned");
                        for (int i = 0; i < noscan.length(); i++) {
                            noScanArray.add(noscan.getString(i));
                        }

                        // Replaces the placeholder list with a fresh one and puts "Select" back at
                        // index 0, because submit treats that text as "nothing chosen". For
                        // example, Discontinue ["Shop Closed","Moved"] gives the items Select,
                        // Shop Closed, Moved.
                        reasonList = reasonArray;
                        reasonList.add(0,"Select");

                        // A new adapter is built for the new list instead of mutating the old one,
                        // because the adapter from setupListeners wraps the discarded list.
                        reasonAdapter = UiUtils.getInstance().createSpinnerAdapter(DiscontinueRetailerActivity.this, reasonList);

                        reasonSpinner.setAdapter(reasonAdapter);
                        reasonAdapter.notifyDataSetChanged();

                        noScanList = noScanArray;
                        noScanList.add(0,"Select");

                        noScanAdapter = UiUtils.getInstance().createSpinnerAdapter(DiscontinueRetailerActivity.this, noScanList);

                        noScanSpinner.setAdapter(noScanAdapter);
                        noScanAdapter.notifyDataSetChanged();

                    } else {

                        // Error in fetch. Get the error message
                        String msg = jObj.getString("error_msg");
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing "error", "user" or array key lands here and is
                    // reported as a toast.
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

            // Volley form-encodes this map into the POST body when the request is sent.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                // upload fields.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);

                return params;
            }

        };

        VolleySingleton.getInstance(DiscontinueRetailerActivity.this).addToRequestQueue(strReq);

    }


    /**
     * Reads the retailer passed by the launching screen. The "totbagsscn" and "lastschbalpoints"
     * extras must be present, because methods are called on them directly.
     */
    private void setupListeners(){

        retailerMobile = getIntent().getStringExtra("retmobileno");
        operatorName = getIntent().getStringExtra("oprname");
        contactName = getIntent().getStringExtra("contactname");
        operatorLocation = getIntent().getStringExtra("oprloc");
        lastSchemeBalancePoints = getIntent().getStringExtra("lastschbalpoints");
        String msgline2= getIntent().getStringExtra("msgline2");
        totalBagsScanned = getIntent().getStringExtra("totbagsscn");

        operatorNameView.setText(operatorName);
        contactNameView.setText(contactName);
        locationView.setText(operatorLocation);
        mobileView.setText(retailerMobile);

        // Placeholder lists give each spinner a "Select" item at once, so getSelectedItem in
        // submit has a value even before the server reply arrives or when it fails.
        reasonList = new ArrayList<String>();
        reasonList.add(0,"Select");
        reasonAdapter = UiUtils.getInstance().createSpinnerAdapter(DiscontinueRetailerActivity.this, reasonList);

        reasonSpinner.setAdapter(reasonAdapter);

        noScanList = new ArrayList<String>();
        noScanList.add(0,"Select");
        noScanAdapter = UiUtils.getInstance().createSpinnerAdapter(DiscontinueRetailerActivity.this, noScanList);
        noScanSpinner.setAdapter(noScanAdapter);

        // The request is asynchronous, so the scan status below is set before the reason lists are
        // loaded.
        fetchRetailerLists();

        // Counts as scanned only when the count text is neither empty nor "0". For example, "12"
        // gives Scanned and hides the non-scan layout, while "" or "0" gives Not Scanned. Because
        // the comparison is on text, "00" would count as scanned.
        if(!(totalBagsScanned.equalsIgnoreCase("")) && !(totalBagsScanned.equalsIgnoreCase("0"))){
            scanStatus = "Scanned";
            scanStatusView.setText("Scanned");
            nonScanLayout.setVisibility(View.GONE);
        }
        else{
            nonScanLayout.setVisibility(View.VISIBLE);
            scanStatus = "Not Scanned";
            scanStatusView.setText("Not Scanned");
        }

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscontinueRetailerActivity.this, NavigationRoleActivity.class);
                // The clear-task flags make NavigationRoleActivity the only activity left, so Back
                // cannot return to this flow.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike home, no flags are set, so HomeTransactionActivity is stacked on whatever
                // remains after this activity finishes.
                Intent intent = new Intent(DiscontinueRetailerActivity.this, HomeTransactionActivity.class);
                startActivity(intent);
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both spinners are read even when the non-scan layout is hidden; in that case the
                // hidden spinner's value is simply ignored by the checks.
                final String reason = reasonSpinner.getSelectedItem().toString().trim();
                final String noScanReason = noScanSpinner.getSelectedItem().toString().trim();

                // A blank balance is normalised to "0"; a null extra would throw here.
                lastSchemeBalancePoints = lastSchemeBalancePoints.trim().isEmpty()?"0":lastSchemeBalancePoints;

                // A not-scanned retailer needs a not-scanning reason and then a discontinue
                // reason; a scanned one needs only the discontinue reason.
                if(scanStatus.equalsIgnoreCase("Not Scanned") ){
                    if(noScanReason.equalsIgnoreCase("Select")) {
                        Toast.makeText(DiscontinueRetailerActivity.this, "Select not scanning reason", Toast.LENGTH_LONG).show();
                    }
                    else {
                        if (reason.equalsIgnoreCase("Select")) {
                            Toast.makeText(DiscontinueRetailerActivity.this, "Select Reason For Discontinue", Toast.LENGTH_LONG).show();
                        } else {
                            // Confirmation is allowed only for a bag count of exactly "0" or the
                            // reason "Shop Closed". A not-scanned retailer with an empty count ""
                            // is therefore refused unless the reason is "Shop Closed".
                            if(totalBagsScanned.equalsIgnoreCase("0") || reason.equalsIgnoreCase("Shop Closed")) {
                                showConfirmDialog(reason, noScanReason);
                            } else
                                Toast.makeText(DiscontinueRetailerActivity.this, "You cannot discontinue this retailer. because last scheme scanned bags are : "+totalBagsScanned, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else{

                    if(reason.equalsIgnoreCase("Select")) {
                        Toast.makeText(DiscontinueRetailerActivity.this, "Select Reason For Discontinue", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Same rule for scanned retailers. For example, 12 bags with reason
                        // "Moved" is refused with the count in the toast, while 12 bags with "Shop
                        // Closed" opens the dialog.
                        if(totalBagsScanned.equalsIgnoreCase("0") || reason.equalsIgnoreCase("Shop Closed")) {
                            showConfirmDialog(reason, noScanReason);
                        } else
                            Toast.makeText(DiscontinueRetailerActivity.this, "You cannot discontinue this retailer. because last scheme scanned bags are : "+totalBagsScanned, Toast.LENGTH_LONG).show();

                    }

                }


            }
        });


        // setStatusBarColor exists only from Lollipop, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Loads the logged-in user from UserPrefs, binds every view used later and builds the toolbar
     * title. The session must hold "role", because equals is called on it.
     */
    private void initUserAndViews(){
        progressDialog = UiUtils.getInstance().createProgressDialog(this);

        // User Session Manager Class
        sessionManager = new UserPrefs(getApplicationContext());

        // Fetching user details
        HashMap<String, String> user_details = sessionManager.getUserInfo();

        userName = user_details.get("name");
        role = user_details.get("role");
        roleShort = user_details.get("rolesh");
        territory = user_details.get("territory");
        String userLocation = user_details.get("oprloc");
        operatorState = user_details.get("oprstate");
        mobile = user_details.get("mobile");
        deviceId = sessionManager.getDeviceId();
        companyCode = sessionManager.getStoredString("companycode");

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        // A salesperson's title adds the territory, for example "Name\nSP, State - Territory";
        // other roles get "Name\nSP, State".
        if (role.equals("salesperson")) {
            getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + operatorState + " - " + territory);
        } else {
            getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + operatorState);
        }

        // The built-in title is copied into the custom toolbar TextView and then hidden, so the
        // two-line text appears only once.
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        homeButton = (ImageButton) findViewById(R.id.home);
        backButton = (ImageButton) findViewById(R.id.back_nav);

        reasonSpinner = (Spinner) findViewById(R.id.spinner_reason);
        noScanSpinner = (Spinner) findViewById(R.id.spinner_noscanres);


        operatorNameView = (TextView) findViewById(R.id.textbname);
        contactNameView = (TextView) findViewById(R.id.textcname);
        locationView = (TextView) findViewById(R.id.textloc);
        mobileView = (TextView) findViewById(R.id.textmobile);
        scanStatusView = (TextView) findViewById(R.id.scanstatus);

        nonScanLayout = (android.widget.LinearLayout) findViewById(R.id.ll_nonscan);

        submitButton = (Button) findViewById(R.id.button_submit);
    }

    /**
     * Posts the user identifiers together with both reasons and the retailer's mobile. The
     * not-scanning reason is sent as selected even for scanned retailers, which usually means the
     * text "Select".
     */
    private void submitDiscontinue(final String reason, final String noScanReason) {
        // Showing progress dialog before making http request
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.BASE_URL + ApiEndpoints.DISCONTINUE_RETAILER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.cancel();

                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        String msg;

                        JSONObject user = jObj.getJSONObject("user");

                        msg = user.getString("message");

                        // A fixed success text is shown instead of the server message.
                        Toast.makeText(getApplicationContext(),
                                "Record successfully updated", Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(DiscontinueRetailerActivity.this, HomeTransactionActivity.class);
                        // On success the task is cleared and HomeTransactionActivity starts fresh,
                        // so this screen cannot be reached again with Back.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                    } else {

                        // Error in fetch. Get the error message
                        String msg = jObj.getString("error_msg");
                        // A server-side rejection keeps the user on this screen with the server's
                        // error_msg, so they can change reasons and submit again.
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

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                // upload fields.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);

                params.put("disconreason", reason);
                params.put("noscanres", noScanReason);
                params.put("retmobileno", retailerMobile);

                return params;
            }

        };

        VolleySingleton.getInstance(DiscontinueRetailerActivity.this).addToRequestQueue(strReq);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discontinue_retailer);
        // The order matters: setupListeners needs the views, the progress dialog and the session
        // fields that initUserAndViews sets.
        initUserAndViews();
        setupListeners();
    }
}
