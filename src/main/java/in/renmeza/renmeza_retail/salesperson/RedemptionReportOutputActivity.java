/*
 * Fetches the redemption report for the operator named in the intent and shows its gift rows with
 * point totals. onCreate runs setupViews, which reads session and intent values and binds views,
 * and then setupListeners, which starts loadReport and wires navigation. The reply is parsed twice
 * through ResponseParser, once for company flags that decide whether any report is shown and once
 * for the gift rows. The point totals come from the CompanyFlags object stored in the session
 * under "mainflag", not from the reply. Portrait puts the totals in a list footer, while landscape
 * appends them as extra rows.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.adapter.GiftEntry;
import app.adapter.RedemptionAdapter2;
import app.model.CompanyFlags;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RedemptionReportOutputActivity extends AppCompatActivity {

    /**
     * Typed as Dialog and shown or hidden only through showProgress and dismissProgress.
     */
    private Dialog progressDialog;
    //Used layoutControls
    private ImageButton homeButton, backButton;
    private ListView reportListView;
    //Used for header info
    private String oprName, oprLoc, oprMobile, sessionId, deviceId;

    //Used for holding territory values to pass to previous activity
    private String territory, district, location;

    //Used for Session Management
    private UserPrefs sessionManager;

    /**
     * mobileNo is the operator's mobile from the intent, not the logged-in user's. The session id
     * and device id come from setupViews.
     */
    private void loadReport(final String mobileNo, final String sessionId, final String deviceId) {

        showProgress();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.redemptionReport,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dismissProgress();

                        // A null result or a carryForward value of "Yes", in any case, skips the
                        // report and shows the carry-forward alert instead.
                        CompanyFlags companyFlags = ResponseParser.getInstance().parseCompanyFlags(RedemptionReportOutputActivity.this, response);
                        if (companyFlags != null && !companyFlags.getCarryForward().equalsIgnoreCase("Yes")) {
                            ArrayList<GiftEntry> rows = ResponseParser.getInstance().parsePointsAndGifts(RedemptionReportOutputActivity.this, response);

                            //calculate scheme points
                            CompanyFlags cf = (CompanyFlags) sessionManager.getObject("mainflag", CompanyFlags.class);
                            // Points are read from the session copy of CompanyFlags stored under
                            // "mainflag", not from companyFlags just parsed.
                            int schemepoints = cf.getSchemePoints();
                            int prschemepoints = cf.getPreSchemePoints();
                            // The total is pre-scheme plus scheme points. For example, 120 + 30
                            // gives 150.
                            int totschemepoints = (cf.getPreSchemePoints() + cf.getSchemePoints());


                            String orientation = UiUtils.getInstance().getScreenOrientation(RedemptionReportOutputActivity.this);
                            String mod = "L";
                            // UiUtils reports orientation as a code. "P" and "RP" are treated as
                            // portrait, and every other code falls to landscape.
                            if (orientation.equals("P") || orientation.equals("RP")) {
                                mod = "P";
                            }

                            if (mod.equals("P")) {
                                // Portrait uses the newer row layout and keeps the totals out of
                                // the rows, showing them in a footer instead.
                                RedemptionAdapter2 serviceAdapter = new RedemptionAdapter2(RedemptionReportOutputActivity.this, R.layout.customrow_newredemptionreport, rows);
                                reportListView.setAdapter(serviceAdapter);
                                ViewGroup footer = (ViewGroup) getLayoutInflater().inflate(R.layout.footer_redemption, reportListView, false);
                                // Added with null data and isSelectable false, so the footer
                                // cannot be clicked like a row.
                                reportListView.addFooterView(footer, null, false);
                                TextView redpoints = (TextView) footer.findViewById(R.id.footertextredpoints);
                                TextView schmedpoints = (TextView) footer.findViewById(R.id.footertextschmedpoints);
                                TextView preschmedpoints = (TextView) footer.findViewById(R.id.footertextpreschmedpoints);
                                TextView totschmedpoints = (TextView) footer.findViewById(R.id.footertexttotschmedpoints);
                                TextView footerbalpoints = (TextView) footer.findViewById(R.id.footertextbalpoints);
                                redpoints.setText(String.valueOf(cf.getRedeemedPoints()));
                                schmedpoints.setText(String.valueOf(schemepoints));
                                preschmedpoints.setText(String.valueOf(prschemepoints));
                                totschmedpoints.setText(String.valueOf(totschemepoints));
                                footerbalpoints.setText(String.valueOf(cf.getBalancePoints()));
                            } else {
                                // Landscape appends five summary rows to the parsed gifts. Each
                                // row holds a label string and puts its point value in the seventh
                                // constructor argument, with zeros and empty strings elsewhere.
                                rows.add(new GiftEntry(0, getString(R.string.redeemed_points), "", 0, 0, new ArrayList<>(), cf.getRedeemedPoints(), 0, ""));
                                rows.add(new GiftEntry(0, getString(R.string.scheme_points), "", 0, 0, new ArrayList<>(), schemepoints, 0, ""));
                                rows.add(new GiftEntry(0, getString(R.string.prescheme_points), "", 0, 0, new ArrayList<>(), prschemepoints, 0, ""));
                                rows.add(new GiftEntry(0, getString(R.string.totscheme_points), "", 0, 0, new ArrayList<>(), totschemepoints, 0, ""));
                                rows.add(new GiftEntry(0, getString(R.string.balance_point), "", 0, 0, new ArrayList<>(), cf.getBalancePoints(), 0, ""));
                                RedemptionAdapter2 serviceAdapter = new RedemptionAdapter2(RedemptionReportOutputActivity.this, R.layout.customrow_redemptionreport, rows);
                                reportListView.setAdapter(serviceAdapter);
                            }
                        } else {
                            // Reached when the flags could not be parsed or points are carried
                            // forward. No list is set in that case.
                            UiUtils.getInstance().showOkAlert(RedemptionReportOutputActivity.this, getString(R.string.alert_carryforword_points2));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows Volley's message, and the list stays empty.
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        dismissProgress();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Read when Volley builds the request body, so the current stored company code is
                // sent.
                String companyCode = sessionManager.getStoredString("companycode");
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Adding parameters
                params.put("mobile1", mobileNo);
                params.put("sessionid", sessionId);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                return params;
            }
        };
        //Adding the string request to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Checks isShowing so that repeated calls, or a call when nothing is showing, do nothing.
     */
    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //Used for UI event bindings
    private void setupListeners() {

        // The report request starts here, after setupViews has filled oprMobile, sessionId and
        // deviceId.
        loadReport(oprMobile, sessionId, deviceId);

        homeButton.setOnClickListener(new View.OnClickListener() {// Click listener for navigating to home page
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RedemptionReportOutputActivity.this, NavigationRoleActivity.class);
                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {// Click listener for back navigation
            @Override
            public void onClick(View v) {
                // Returns the territory, district and loc extras this screen received, so
                // SalesPRedemptionReportActivity is reopened with them.
                Intent intent = new Intent(RedemptionReportOutputActivity.this, SalesPRedemptionReportActivity.class);
                intent.putExtra("territory", territory);
                intent.putExtra("district", district);
                intent.putExtra("loc", location);
                startActivity(intent);
                finish();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    //Used for UI view bindings
    private void setupViews() {


        progressDialog = (UiUtils.getInstance()).createProgressDialog(this);

        // Replaces the dialog from UiUtils. This non-cancelable ProgressDialog is the one
        // showProgress and dismissProgress act on.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        //Used for obtaining session values
        sessionManager = new UserPrefs(getApplicationContext());
        HashMap<String, String> userDetails = sessionManager.getUserInfo();

        String userName = userDetails.get("name");

        String role = userDetails.get("role");
        String roleShort = userDetails.get("rolesh");
        // A local variable used only for the title. The territory field, sent back on navigation,
        // comes from the intent below.
        String territory = userDetails.get("territory");
        String oprState = userDetails.get("oprstate");
        sessionId = userDetails.get("sessionid");
        String mobileNo = userDetails.get("mobile");
        deviceId = sessionManager.getDeviceId();
        String companyCode = sessionManager.getStoredString("companycode");

        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        if (role.equals("salesperson")) {
            getSupportActionBar()
                    .setTitle(userName + "\n" + roleShort + ", " + oprState + " - " + territory);
        } else {
            getSupportActionBar()
                    .setTitle(userName + "\n" + roleShort + ", " + oprState);
        }
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        homeButton = findViewById(R.id.home);
        backButton = findViewById(R.id.back_nav);
        reportListView = findViewById(R.id.listviewredemptionreport);


        TextView textbname = findViewById(R.id.textbname);
        TextView textloc = findViewById(R.id.textloc);
        TextView textmobile = findViewById(R.id.textmobile);

        oprName = getIntent().getStringExtra("oprname");
        oprLoc = getIntent().getStringExtra("oprloc");
        oprMobile = getIntent().getStringExtra("oprmobile");
        // this. is needed because locals with the same names above shadow these fields.
        this.territory = getIntent().getStringExtra("territory");
        this.location = getIntent().getStringExtra("loc");
        this.district = getIntent().getStringExtra("district");

        // The operator's name, location and mobile from the intent fill the header, with no null
        // check, so absent extras give empty views.
        textbname.setText(oprName);
        textloc.setText(oprLoc);
        textmobile.setText(oprMobile);
    }

    /**
     * The isShowing guard avoids calling show on a dialog that is already visible.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redemption_report_output);
        setupViews();
        setupListeners();
    }

    @Override
    public void onBackPressed() {
        // Does the same as the back button instead of popping the stack, so the previous screen
        // gets its filter extras back.
        Intent intent = new Intent(RedemptionReportOutputActivity.this, SalesPRedemptionReportActivity.class);
        intent.putExtra("territory", territory);
        intent.putExtra("district", district);
        intent.putExtra("loc", location);
        startActivity(intent);
        finish();


    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog is not left attached to a window that is being destroyed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
