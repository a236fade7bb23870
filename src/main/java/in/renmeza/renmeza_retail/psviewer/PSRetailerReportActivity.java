/*
 * Shows one retailer's crop report for the selection that the retailer selection screen saves in
 * the session under "ps_ret_selection_obj". onCreate first binds the list and the four retailer
 * detail views in initViews, then setupScreen opens the session, fills the toolbar, wires
 * navigation, reads the saved selection and starts loadReport. The response is parsed into a
 * ReportData whose rows feed the list and a totals footer, and whose retailer name, mobile,
 * location and linked-to values fill the detail views. setupScreen must run after initViews
 * because the success callback writes into views that initViews binds.
 */
package in.renmeza.renmeza_retail.psviewer;

import android.app.ProgressDialog;
import android.content.Context;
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

import app.adapter.CropSummaryAdapter;
import app.api.ApiCallback;
import app.api.ApiRequest;
import app.model.CropWeightItem;
import app.core.lib.model.ReportData;
import app.core.lib.model.RetailerSelection;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PSRetailerReportActivity extends AppCompatActivity {
    private ImageButton homeButton;
    private Toolbar toolbar;
    private ImageButton backButton;
    private UserPrefs session;
    private TextView toolbarTitle;
    private ProgressDialog progressDialog;
    private ListView listView;
    private TextView retailerText;
    private TextView mobileText;
    private TextView locationText;
    private TextView linkedToText;

    /**
     * Sends the user's mobile, device id and company code plus the selection's date range, crop,
     * variety and retailer code to the retailer report endpoint. The dialog shown here is hidden
     * by whichever callback runs.
     */
    private void loadReport(RetailerSelection selection) {
        progressDialog.show();
        String mobile = session.getUserInfo().get("mobile");
        String deviceid = session.getDeviceId();
        String compcode = session.getStoredString("companycode");
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile1", mobile);
        params.put("deviceid", deviceid);
        params.put("compcode", compcode);
        params.put("sdate", selection.getFromDate());
        params.put("edate", selection.getToDate());
        params.put("cropname", selection.getCropName());
        params.put("varietyname", selection.getVarietyName());
        params.put("retailer", selection.getRetailerCode());
        new ApiRequest().send(this, ApiEndpoints.cropVarietyRetWiseRepPage, params, new ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                progressDialog.cancel();
                // The rows are copied into a new list that both the totals loop and the adapter
                // use, while the retailer details are read from the same parsed object further
                // down.
                ReportData reportData = ResponseParser.getInstance().parseReportData(PSRetailerReportActivity.this, responseBody);
                ArrayList<CropWeightItem> items = new ArrayList<>(reportData.getItems());
                // Totals follow the same rule as the daily report: for example rows of 4.0 kg with
                // 1 point and 6.0 kg with 2 points show "10.0" and "3" in the footer.
                double totalKgs = 0.0;
                int totalPoints = 0;
                for (CropWeightItem item : items) {
                    totalKgs += item.getKgs();
                    item.getQuantity();
                    totalPoints += item.getPoints();
                }
                ViewGroup footer = (ViewGroup) getLayoutInflater().inflate(R.layout.footer_qrywise, PSRetailerReportActivity.this.listView, false);
                // The footer is inflated against the list without attaching, added as an
                // unselectable row, and added before setAdapter as older ListView versions
                // require.
                listView.addFooterView(footer, null, false);
                TextView footKgs = footer.findViewById(R.id.footertotalkgs);
                TextView footPoints = footer.findViewById(R.id.footertotalpoints);
                CropSummaryAdapter adapter = new CropSummaryAdapter(PSRetailerReportActivity.this, R.layout.customrow_ps_daily_report, items);
                listView.setAdapter(adapter);
                // The detail views are filled only on success; after an error they keep whatever
                // the layout shows.
                retailerText.setText(reportData.getRetailerName());
                mobileText.setText(reportData.getMobile());
                locationText.setText(reportData.getLocation());
                linkedToText.setText(reportData.getLinkedTo());
                footKgs.setText(String.valueOf(totalKgs));
                footPoints.setText(String.valueOf(totalPoints));
            }

            @Override
            public void onError(String errorCode) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Sets up everything that needs the session and ends by loading the report, so the request
     * starts only after the toolbar and navigation are ready.
     */
    private void setupScreen() {
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        session = new UserPrefs(getApplicationContext());
        HashMap<String, String> userInfo = session.getUserInfo();
        String userName = userInfo.get("name");
        String role = userInfo.get("role");
        String roleShort = userInfo.get("rolesh");
        String territory = userInfo.get("territory");
        String area = userInfo.get("oprloc");
        String state = userInfo.get("oprstate");
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // The title joins name, short role and operating state: a name "N", short role "R" and
        // state "S" give "N" on the first line and "R, S" on the second. It is set on the action
        // bar, copied into the custom title view, and then the default title is hidden so only the
        // custom view shows it.
        getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + state);
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PSRetailerReportActivity.this, NavigationRoleActivity.class);
                // Home clears the task and starts the navigation screen as its only activity, then
                // finishes this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                PSRetailerReportActivity.this.finish();
            }
        });
        backButton = findViewById(R.id.back_nav);
        // Back behaves exactly like home and leaves the report rather than returning to the
        // selection screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PSRetailerReportActivity.this, NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                PSRetailerReportActivity.this.finish();
            }
        });
        // This key must match the one the selection screen writes before starting this activity.
        RetailerSelection selection = (RetailerSelection) session.getObject("ps_ret_selection_obj", RetailerSelection.class);
        loadReport(selection);
    }

    private void initViews(Context context) {
        listView = findViewById(R.id.listViewRetPS);
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        retailerText = findViewById(R.id.textretailer);
        mobileText = findViewById(R.id.textmobile);
        locationText = findViewById(R.id.textlocation);
        linkedToText = findViewById(R.id.textlinkedto);
        // setStatusBarColor needs API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psretailer_report);
        initViews(this);
        setupScreen();
    }

    /**
     * Dismissing on destroy keeps the dialog from outliving the activity when a request is still
     * pending.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
