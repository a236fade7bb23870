/*
 * Shows a retailer-wise report for a filter that an earlier screen stored in the session under
 * "vnr_ret_obj". setupScreen builds the two-line toolbar title from user info, reads the
 * ReportFilter and sends one request with the session credentials plus state, territory, retailer
 * and the date range. On a non-empty reply the rows are bound through RetailerAdapter, and a
 * footer shows totals taken from the last row. The home and back buttons both restart
 * NavigationRoleActivity in a cleared task.
 */
package in.renmeza.renmeza_retail.vnrviewer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.adapter.ReportRow;
import app.adapter.RetailerAdapter;
import app.api.ApiCallback;
import app.api.ApiRequest;
import app.core.lib.model.ReportFilter;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VnrRetWiseReportActivity extends AppCompatActivity {

    private ListView retailerListView;
    private ImageButton homeButton, backButton;
    private UserPrefs session;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vnr_ret_wise_report);

        findViews();
        setupScreen();

    }

    private void setupScreen() {

        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        session = new UserPrefs(this.getApplicationContext());

        HashMap<String, String> userInfo = session.getUserInfo();

        String name     = userInfo.get("name");
        String role     = userInfo.get("role");
        String rolesh   = userInfo.get("rolesh");
        String territory= userInfo.get("territory");
        String oprloc   = userInfo.get("oprloc");
        String oprstate = userInfo.get("oprstate");

        toolbar             = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle        = toolbar.findViewById(R.id.toolbar_title);

        getSupportActionBar().setTitle(name + "\n" + rolesh + ", " + oprstate);

        toolbarTitle.setText(toolbar.getTitle());

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The filter arrives only through the session store, because this activity reads nothing
        // from its Intent.
        ReportFilter filter = (ReportFilter) session.getObject("vnr_ret_obj",
                ReportFilter.class);

        // The request is asynchronous, so the buttons below are wired at once, while the list
        // fills in later inside the callback.
        loadRetailerReport(filter);

        // set home button
        homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent goToHomeActivity = new Intent(VnrRetWiseReportActivity.this, NavigationRoleActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the whole task before
                // NavigationRoleActivity starts, so the system back key cannot return to this
                // report. finish() ends this instance as well.
                goToHomeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(goToHomeActivity);
                finish();
            }
        });
        // set back navigation button
        backButton = findViewById(R.id.back_nav);
        // The back button does exactly what the home button does. It does not step back to the
        // previous screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent goToBackNavigationActivity = new Intent(VnrRetWiseReportActivity.this, NavigationRoleActivity.class);
                goToBackNavigationActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(goToBackNavigationActivity);
                finish();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    private void findViews() {
        retailerListView  = findViewById(R.id.listViewRet);
    }


    /**
     * Builds the request from the session credentials and the stored filter, then fills the list
     * and its footer when the reply arrives.
     */
    private void loadRetailerReport(ReportFilter filter) {
        progressDialog.show();

        String mobileNumber = (String) session.getUserInfo().get("mobile");
        String deviceId = session.getDeviceId();
        String companyCode = session.getStoredString("companycode");
        Map<String, String> apiParams = new HashMap<>();
        apiParams.put("mobile1", mobileNumber);
        apiParams.put("deviceid", deviceId);
        apiParams.put("compcode", companyCode);

        apiParams.put("state",     filter.getState());
        apiParams.put("territory", filter.getTerritory());
        apiParams.put("retailer",  filter.getRetailer());
        // zone and area are always sent as empty strings, the same as the retailer-list request on
        // the selection screen.
        apiParams.put("zone",      "");
        apiParams.put("area",      "");

        // The start and end dates from the filter are sent as sdate and edate in whatever string
        // form they were saved.
        apiParams.put("sdate",  filter.getStartDate());
        apiParams.put("edate",  filter.getEndDate());

        new ApiRequest().send(VnrRetWiseReportActivity.this, ApiEndpoints.retailerWiseRepPage, apiParams, new ApiCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                progressDialog.cancel();
                ArrayList<ReportRow> reportRows     = ResponseParser.getInstance().parseRetailers(VnrRetWiseReportActivity.this, result);
                // An empty result shows nothing, with no footer and no message, and the list stays
                // blank.
                if (!reportRows.isEmpty())
                {
                    RetailerAdapter retailerAdapter = new RetailerAdapter(VnrRetWiseReportActivity.this, R.layout.customrow_retailerwise, reportRows);
                    retailerListView.setAdapter(retailerAdapter);

                    // footer view of list
                    ViewGroup footer = (ViewGroup)getLayoutInflater().inflate(R.layout.footer_vnr_retwisereport, retailerListView,false);
                    // Passing null data and false makes the footer non-selectable, so taps on the
                    // totals are not treated as row clicks.
                    retailerListView.addFooterView(footer,null,false);

                    // The last row is read as the totals row. It is also part of reportRows, so
                    // the adapter shows it as a normal list row too.
                    ReportRow totalItem  = reportRows.get(reportRows.size()-1);

                    // find the textviews of footer
                    TextView footerTotal        = footer.findViewById(R.id.footertotal);
                    TextView footerTotalNoMp    = footer.findViewById(R.id.footertotalnomp);
                    TextView footerTotalPoints  = footer.findViewById(R.id.footertotalpoints);

                    // setting dynamic content at footer of List
                    footerTotalNoMp.setText(totalItem.getTotalNoMp());
                    footerTotalPoints.setText(totalItem.getTotalPoints());
                }
            }

            @Override
            public void onError(String error)
            {
                progressDialog.cancel();
            }
        });
    }
}
