/*
 * Shows the retailer's gift redemption report: onCreate reads the session from UserPrefs, sets a
 * two-line toolbar title and posts one Volley request. The response is parsed into CompanyFlags,
 * which decides whether an alert is shown or the list of GiftEntry rows. The point totals are not
 * taken from this response; they come from a CompanyFlags object stored in preferences under
 * "mainflag". In portrait-style orientations the totals go into a list footer, otherwise they are
 * appended as extra rows. A non-cancelable progress dialog covers the request, and both Home and
 * Back clear the task and return to NavigationRoleActivity.
 */
package in.renmeza.renmeza_retail.retailer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class RedemptionReportActivity extends AppCompatActivity {
    private ListView listView;
    /**
     * Non-cancelable: shown when the request starts and hidden only by the success or error
     * callback.
     */
    private Dialog progressDialog;
    private ImageButton homeButton, backButton;
    private String userName;
   /**
    * Read in onCreate and later inside the response listener and getParams, so it must be set
    * before loadRedemptionReport runs.
    */
   private UserPrefs sessionManager;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redemption_report);
        initListView();
        progressDialog = new ProgressDialog(RedemptionReportActivity.this);
        progressDialog.setCancelable(false);
        sessionManager = new UserPrefs(getApplicationContext());
        // Keys read below are "sessionid", "mobile", "name", "oprstate" and "oprloc"; a missing
        // key yields null, which string concatenation turns into the text "null" in the title.
        HashMap<String, String> userDetails = sessionManager.getUserInfo();
        sessionManager = new UserPrefs(this);
        String deviceId = sessionManager.getDeviceId();
        String sessionId = userDetails.get("sessionid");
        String mobile = userDetails.get("mobile");
        userName = userDetails.get("name");
        String operatorState = userDetails.get("oprstate");
        String operatorLocation = userDetails.get("oprloc");
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // The title has two lines, name then "location, state". It is copied into the custom
        // toolbar TextView and the default title is hidden, so the custom view is the only place
        // it shows.
        getSupportActionBar().setTitle(userName+"\n"+operatorLocation+", "+operatorState);
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The request is asynchronous and Volley delivers on the main thread, so the button
        // listeners below are wired before any response is handled.
        loadRedemptionReport(mobile, sessionId, deviceId);
       homeButton = (ImageButton)findViewById(R.id.home);
       homeButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent i = new Intent(RedemptionReportActivity.this, NavigationRoleActivity.class);
               // These flags clear the whole task, leaving NavigationRoleActivity as the only
               // activity; Home and Back behave the same way.
               i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
               startActivity(i);
               finish();
           }
       });
       backButton = (ImageButton)findViewById(R.id.back_nav);
       backButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent i = new Intent(RedemptionReportActivity.this, NavigationRoleActivity.class);
               i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
               startActivity(i);
               finish();
           }
       });
       // setStatusBarColor exists only from API 21, hence the version guard.
       if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
           RedemptionReportActivity.this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
       }
    }

    private void initListView() {
        listView = findViewById(R.id.listviewredemptionreport);
    }

    /**
     * Posts mobile, session id, device id and the stored company code to the gift redemption
     * report endpoint, then turns the reply into an alert or a filled ListView.
     */
    private void loadRedemptionReport(final String mobile, final String sesid, final String devid) {
        showProgress();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                ApiEndpoints.loginBaseUrl+ApiEndpoints.giftRedeemRepPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before any branch runs, so every outcome, the alert branches
                        // included, ends with the dialog closed.
                        hideProgress();
                        CompanyFlags companyFlags;
                        companyFlags= ResponseParser.getInstance().parseCompanyFlags(RedemptionReportActivity.this,response);
                        if(companyFlags != null) {
                            // The checks run in order and the first match wins: status 0, then
                            // status 1 with redeem 0, then carry-forward "Yes" (any case). Only if
                            // none match is the list built. For example, status 1 and redeem 0
                            // shows the not-redeemed alert even when carry-forward is "Yes".
                            if (companyFlags.getStatusFlag()==0) {
                                UiUtils.getInstance().showOkAlert(RedemptionReportActivity.this, RedemptionReportActivity.this.getString(R.string.alert_contact_sales_person));
                            } else if (companyFlags.getStatusFlag() == 1 && companyFlags.getRedeemFlag() == 0) {
                                UiUtils.getInstance().showOkAlert(RedemptionReportActivity.this, RedemptionReportActivity.this.getString(R.string.alert_not_redeemed_gift));
                            } else if (companyFlags.getCarryForward().equalsIgnoreCase("Yes")) {
                                UiUtils.getInstance().showOkAlert(RedemptionReportActivity.this, RedemptionReportActivity.this.getString(R.string.alert_carryforword_points));
                            } else {
                                // The gift rows are parsed from the same response body that
                                // produced the flags.
                                ArrayList<GiftEntry> redemptionReportItems = ResponseParser.getInstance().parsePointsAndGifts(RedemptionReportActivity.this, response);
                                // Totals come from the flags object saved in preferences under
                                // "mainflag", not from the flags parsed from this response.
                                CompanyFlags companyFlags2 = (CompanyFlags) RedemptionReportActivity.this.sessionManager.getObject("mainflag", CompanyFlags.class);
                                int schemePoint = companyFlags2.getSchemePoints();
                                int preSchemePoint = companyFlags2.getPreSchemePoints();
                                // Total is pre-scheme plus scheme points, e.g. 40 + 60 = 100;
                                // redeemed and balance points are shown as stored.
                                int totschemePoint = companyFlags2.getPreSchemePoints()+companyFlags2.getSchemePoints();
                                String compFlag = UiUtils.getInstance().getScreenOrientation(RedemptionReportActivity.this);

                                // Orientations "P" and "RP" show the point totals in a list footer, others as extra rows
                                if (compFlag.equals("P") || compFlag.equals("RP")) {
                                    RedemptionAdapter2 redemptionAdapter2 = new RedemptionAdapter2(RedemptionReportActivity.this, R.layout.customrow_newredemptionreport, redemptionReportItems);
                                    listView.setAdapter(redemptionAdapter2);
                                    View footerView = RedemptionReportActivity.this.getLayoutInflater().inflate(R.layout.footer_redemption, RedemptionReportActivity.this.listView, false);
                                    // Passing null data and isSelectable false makes the footer a
                                    // display-only row that cannot be clicked.
                                    listView.addFooterView(footerView, null, false);

                                    TextView footerTxtRedPoint = (TextView) footerView.findViewById(R.id.footertextredpoints);
                                    TextView footerTxtSchmedPoint = (TextView) footerView.findViewById(R.id.footertextschmedpoints);
                                    TextView footerTxtPreSchmedPoint = (TextView) footerView.findViewById(R.id.footertextpreschmedpoints);
                                    TextView footerTxtTotSchmedPoint = (TextView) footerView.findViewById(R.id.footertexttotschmedpoints);
                                    TextView footerTxtBalPoint = (TextView) footerView.findViewById(R.id.footertextbalpoints);
                                    footerTxtRedPoint.setText(String.valueOf(companyFlags2.getRedeemedPoints()));
                                    footerTxtSchmedPoint.setText(String.valueOf(schemePoint));
                                    footerTxtPreSchmedPoint.setText(String.valueOf(preSchemePoint));
                                    footerTxtTotSchmedPoint.setText(String.valueOf(totschemePoint));
                                    footerTxtBalPoint.setText(String.valueOf(companyFlags2.getBalancePoints()));
                                } else {
                                    // Five summary rows are appended after the gift rows in the
                                    // order redeemed, scheme, pre-scheme, total, balance. Each
                                    // carries its label and its value in the seventh constructor
                                    // argument, with the other fields zero or empty.
                                    redemptionReportItems.add(new GiftEntry(0, RedemptionReportActivity.this.getString(R.string.redeemed_points),"", 0, 0, new ArrayList(),companyFlags2.getRedeemedPoints(),0,""));
                                    redemptionReportItems.add(new GiftEntry(0, RedemptionReportActivity.this.getString(R.string.scheme_points),"", 0, 0, new ArrayList(),schemePoint,0,""));
                                    redemptionReportItems.add(new GiftEntry(0, RedemptionReportActivity.this.getString(R.string.prescheme_points),"", 0, 0, new ArrayList(),preSchemePoint,0,""));
                                    redemptionReportItems.add(new GiftEntry(0, RedemptionReportActivity.this.getString(R.string.totscheme_points),"", 0, 0, new ArrayList(),totschemePoint,0,""));
                                    redemptionReportItems.add(new GiftEntry(0, RedemptionReportActivity.this.getString(R.string.balance_point),"", 0, 0, new ArrayList(),companyFlags2.getBalancePoints(),0,""));
                                    // This branch uses a different row layout from the footer
                                    // branch, since the adapter renders both gift rows and summary
                                    // rows.
                                    RedemptionAdapter2 redemptionAdapter2 = new RedemptionAdapter2(RedemptionReportActivity.this,R.layout.customrow_redemptionreport, redemptionReportItems);
                                    listView.setAdapter(redemptionAdapter2);
                                }
                            }
                        } else {
                            // When the flags cannot be parsed, an alert is shown and no list is
                            // built.
                            UiUtils.getInstance().showOkAlert(RedemptionReportActivity.this, RedemptionReportActivity.this.getString(R.string.alert_carryforword_points));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only shows a toast with the error message; the list
                        // stays empty.
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams(){
                // Volley calls getParams when it builds the request body, so the company code is
                // read at send time, not when the method is entered.
                String compcode = sessionManager.getStoredString("companycode");
                Map<String,String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("sessionid", sesid);
                params.put("deviceid", devid);
                params.put("compcode", compcode);
                return params;
            }
        };
        VolleySingleton.getInstance(RedemptionReportActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * The guard keeps repeated calls from stacking the dialog.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * The guard makes this safe to call from either callback even if the dialog is already closed.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
