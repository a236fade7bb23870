/*
 * Shows a retailer's purchase report for a date range, with one list row per purchase and a footer
 * of totals. onCreate reads the stored user details and builds the list, its adapter and the
 * footer, and then loadPeriodicalyData posts those details with the dates. The response handler
 * fills the rows from every array element except the last, adding up bags, kilograms and points as
 * it goes. It then reads the summary element and writes all footer figures. A progress dialog
 * covers the request, and network state changes, delivered through the callback registered in
 * onResume, show or dismiss a blocking offline dialog.
 */
package in.renmeza.renmeza_retail.retailer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.adapter.PurchaseReportRow;
import app.adapter.PurchaseReportAdapter;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the network listener so onNetworkStateChanged runs once onResume has registered this
 * activity with the application.
 */
public class PeriodicalyReport_1Activity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {
    private UserPrefs          userPrefs;

    /**
     * Backing list shared with the adapter; it is cleared at the start of each load and appended
     * to only in the response handler.
     */
    private ArrayList<PurchaseReportRow> purchaseReportRows;
    private PurchaseReportAdapter purchaseReportAdapter;
    private ListView listViewperidicproductreport;
    /**
     * Footer cells looked up once in onCreate and written only when a successful response arrives.
     */
    private TextView totalpoints, bonuspoints, total, salesreturn, periodicpoints, periodicbonus, finalpoints,
              bagtotalpoints, totalkgs,bagbonuspoints, bonuspointspaddy, bonuspointsmaize,bagbonuspointspaddy, bagbonuspointsmaize,
                    bagtotal, bagsalesreturn, bagperiodicpoints, bagperiodicbonus, bagfinalpoints, bagperiodickgspoints, kgsfinalpoints;
    /**
     * Taken from the stored user info map; a key missing from that map leaves the field null.
     */
    private String username, oprstate, oprloc;
    private ImageButton nav_home, nav_back;
    private TextView toolbar_title;
    /**
     * At most one offline dialog is kept; each offline notification dismisses the previous one
     * before building a new one.
     */
    private Dialog errorDialog;
    Toolbar toolbar;
    /**
     * Non-cancelable, so the user cannot close it while the report request is in flight.
     */
    private ProgressDialog mProgressDialog;
    private  TextView headertext, serialnotext, recalcbrought;



    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list, adapter and footer must all be set up before loadPeriodicalyData runs, because
        // its response handler writes straight into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_periodicaly_report_1);

        userPrefs = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = userPrefs.getUserInfo();
        username = user.get("name");
        oprstate = user.get("oprstate");
        oprloc = user.get("oprloc");


        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        // The title becomes the name, a line break, then "location, state"; it is copied into the
        // custom toolbar TextView and the default title is hidden so it is not shown twice.
        getSupportActionBar().setTitle(username + "\n" + oprloc + ", " + oprstate);
        toolbar_title.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);

       headertext= (TextView)findViewById(R.id.tvheader);
        purchaseReportRows = new ArrayList<>();


        listViewperidicproductreport = findViewById(R.id.listViewperiodicReport);

        String companyCode = userPrefs.getStoredString("companycode");
        String orientation = UiUtils.getInstance().getScreenOrientation(this);
        // Defaults to the wide layout; only the orientation codes "P" and "RP" switch to the
        // portrait row layout, and any other value keeps "L".
        String screensize = "L";
        if ((orientation.equals("P")) || (orientation.equals("RP")))
            screensize = "P";

        if(screensize.equals("P")){
            purchaseReportAdapter = new PurchaseReportAdapter(this,R.layout.customrow_newdaily_report,  purchaseReportRows);
        }else {
            purchaseReportAdapter = new PurchaseReportAdapter(this,R.layout.customrow_daily_report,  purchaseReportRows);
        }

        // Inflated with the list as parent so layout params resolve, but not attached, since
        // addFooterView attaches it.
        ViewGroup footer = (ViewGroup)getLayoutInflater().inflate(R.layout.footer_periodic, listViewperidicproductreport, false);

        // Null data and false make the footer unselectable, so taps on the totals are not treated
        // as list item clicks.
        listViewperidicproductreport.addFooterView(footer, null, false);

        totalpoints = (TextView) footer.findViewById(R.id.footertotalpoints);
        bonuspoints = (TextView) footer.findViewById(R.id.footerbonuspoints);
        total = (TextView) footer.findViewById(R.id.footergrandtotal);
        salesreturn = (TextView) footer.findViewById(R.id.footersalesreturns);
        periodicpoints = (TextView) footer.findViewById(R.id.footerrecalculatedpoints);
        periodicbonus = (TextView) footer.findViewById(R.id.footerrecalculatedbonus);
        finalpoints = (TextView) footer.findViewById(R.id.footerfinalpoints);
        serialnotext = (TextView)footer.findViewById(R.id.footertextsrno);

        bagtotalpoints = (TextView) footer.findViewById(R.id.footerbagtotalpoints);
        totalkgs = (TextView) footer.findViewById(R.id.footerkgstotal);

        bagbonuspoints = (TextView) footer.findViewById(R.id.footerbagbonuspoints);
        bagbonuspointspaddy = (TextView) footer.findViewById(R.id.footerbagbonuspointspaddy);
        bagbonuspointsmaize = (TextView) footer.findViewById(R.id.footerbagbonuspointsmaize);
        bonuspointspaddy = (TextView) footer.findViewById(R.id.footerbonuspointspaddy);
        bonuspointsmaize = (TextView) footer.findViewById(R.id.footerbonuspointsmaize);
        bagtotal = (TextView) footer.findViewById(R.id.footerbaggrandtotal);
        kgsfinalpoints = (TextView) footer.findViewById(R.id.footerkgsfinalpoints);

        bagsalesreturn = (TextView) footer.findViewById(R.id.footerbagsalesreturns);
        bagperiodicpoints = (TextView) footer.findViewById(R.id.footerbagrecalculatedpoints);
        bagperiodicbonus = (TextView) footer.findViewById(R.id.footerbagrecalculatedbonus);
        bagfinalpoints = (TextView) footer.findViewById(R.id.footerbagfinalpoints);

        bagperiodickgspoints = (TextView)footer.findViewById(R.id.footerbagrecalculatedbrought);
        recalcbrought = (TextView)footer.findViewById(R.id.footerrecalculatedbrought);

        View lineft = footer.findViewById(R.id.line_first);
        View linest = footer.findViewById(R.id.line_second);
        View linetd = footer.findViewById(R.id.line_third);
        View lineft1 = footer.findViewById(R.id.line_fourth);
        View linfth = footer.findViewById(R.id.line_fifth);
        View lineth = footer.findViewById(R.id.line_sixth);
        View lineev = footer.findViewById(R.id.line_seventh);

        LinearLayout ft = (LinearLayout) footer.findViewById(R.id.ll_first);
        LinearLayout ft1 = (LinearLayout) footer.findViewById(R.id.ll_first1);
        LinearLayout ft2 = (LinearLayout) footer.findViewById(R.id.ll_first2);
        LinearLayout s = (LinearLayout) footer.findViewById(R.id.ll_second);
        LinearLayout td = (LinearLayout) footer.findViewById(R.id.ll_third);
        LinearLayout fo = (LinearLayout) footer.findViewById(R.id.ll_fourth);
        LinearLayout fi = (LinearLayout) footer.findViewById(R.id.ll_fifth);
        LinearLayout fi1 = (LinearLayout) footer.findViewById(R.id.ll_fifth1);
        LinearLayout fss = (LinearLayout) footer.findViewById(R.id.ll_sixth);

        // For company code "PS" the footer's separator lines and row layouts are hidden and the
        // serial-number cell is relabelled "Total"; other companies see the full footer.
        if (companyCode.equalsIgnoreCase("PS")) {

            lineft.setVisibility(View.GONE);
            linest.setVisibility(View.GONE);
            linetd.setVisibility(View.GONE);
            lineft1.setVisibility(View.GONE);
            linfth.setVisibility(View.GONE);
            lineth.setVisibility(View.GONE);

            ft.setVisibility(View.GONE);
            ft1.setVisibility(View.GONE);
            ft2.setVisibility(View.GONE);
            s.setVisibility(View.GONE);
            td.setVisibility(View.GONE);
            fo.setVisibility(View.GONE);
            fi.setVisibility(View.GONE);
            fi1.setVisibility(View.GONE);
            fss.setVisibility(View.GONE);

            serialnotext.setText("Total");
        }



        // The footer is added before the adapter is set, an order some Android versions require
        // for list footers.
        listViewperidicproductreport.setAdapter(purchaseReportAdapter);

        // Reassigned with the activity context; this instance supplies the device id sent with the
        // request.
        userPrefs = new UserPrefs(this);
        String did = userPrefs.getDeviceId();

        String sid = user.get("sessionid");
        String mnumber = user.get("mobile");
        String startdate = getIntent().getStringExtra("sdate");
        // A missing start or end extra falls back to the current date, so without extras the
        // report covers today only.
        if (startdate == null)
            startdate = UiUtils.getInstance().getCurrentDate();
        String enddate = getIntent().getStringExtra("edate");
        if (enddate == null)
            enddate  = UiUtils.getInstance().getCurrentDate();

        // Because a null end date was already replaced, the plain title appears only when the
        // caller passes an empty "edate" extra.
        if(enddate.isEmpty()) {
            headertext.setText("Periodical Report");
        }else{
          headertext.setText("Periodical Report from "+startdate+" to "+enddate);
        }
        // Starts the asynchronous load; the navigation buttons below are wired before any response
        // can arrive.
        loadPeriodicalyData(startdate, enddate, mnumber, sid, did);

        nav_home = findViewById(R.id.home);
        nav_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PeriodicalyReport_1Activity.this, NavigationRoleActivity.class);
                // Clearing the task makes the navigation screen the only activity left, and
                // finish() removes this report as well.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

        nav_back =findViewById(R.id.back_nav);
        nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens the reports home screen without task flags and closes this screen.
                Intent i = new Intent(PeriodicalyReport_1Activity.this,ReportsHomeActivity.class);
                startActivity(i);
                finish();
            }
        });
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Clears the rows, shows progress and posts the user's mobile, dates, session, device id and
     * company code as form fields; Volley delivers the listener callbacks on the main thread.
     */
    private void loadPeriodicalyData(String start, String end, String number, String sessionid, String deviceid) {

        // Emptying the list first means a repeated load starts from no rows instead of appending
        // duplicates.
        purchaseReportRows.clear();

        showProgress();


        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.retPeriodReportPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is hidden before parsing, so it closes even when the JSON
                        // turns out malformed.
                        hideProgress();
                        try {
                            Log.v("JSON", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing "error" key throws JSONException, which lands in the catch
                            // below as a "Json error" toast.
                            boolean error = jsonObject.getBoolean("error");
                            if (!error) {

                                JSONObject user = jsonObject.getJSONObject("user");
                                JSONArray jsonTransArray = user.getJSONArray("array");
                                String crop, variety, ups, nomp,nomkgs, points, bonuspoints, bonuspointspaddy, bonuspointsmaize, srpoints, srbags, compflg;
                                // Serial numbers shown in the first column start at 1 and rise by
                                // one per data row.
                                int position = 1;
                                int finaltotalpoints = 0;
                                int recalculatedbrought=0;
                                int finalbonus = 0;
                                double nomofkgs = 0;
                                int totalbags=0;
                                int jsonArrayLength = jsonTransArray.length();
                                // The paddy, maize and bonus values are overwritten by each data
                                // row, not summed, so after the loop they hold the values of the
                                // last data row (the second-to-last element).
                                int bonuspointspaddy1 = 0;

                                int bonuspointsmaize1 = 0;
                                int bonuspoints1 = 0;

                                int srpoints1 =0;
                                int srbag1 = 0;
                                int compflg1 =0;
                                // the last array element carries the sales-return and recalculation totals
                                for(int i =0; i<jsonTransArray.length(); i++){
                                    JSONObject transaction = jsonTransArray.getJSONObject(i);
                                    // Every index except the last is a data row; for an array of
                                    // length 4, indices 0 to 2 become rows and 3 is the summary.
                                    // An array of length 1 yields no rows, and an empty array
                                    // leaves every total at 0.
                                    if (jsonArrayLength -1 != i) {
                                        crop = transaction.getString("crop");
                                        variety = transaction.getString("variety");
                                        ups = transaction.getString("ups");
                                        nomp = String.valueOf(transaction.getInt("nomp"));
                                        nomkgs = String.valueOf(transaction.getDouble("qtyinkgs"));
                                        // Bags and kilograms are added to running totals; nomkgs
                                        // keeps the double text, so 12 becomes "12.0".
                                        int tb = Integer.parseInt(nomp);
                                        totalbags+=tb;
                                        double tk = Double.parseDouble(nomkgs);
                                        nomofkgs+= tk;

                                        points = transaction.getString("points");
                                        // Point values are parsed back to int only to accumulate
                                        // finaltotalpoints; the row keeps the original text.
                                        int tp = Integer.parseInt(points);
                                        finaltotalpoints+=tp;

                                        // Each row pairs the running serial with the element's
                                        // crop, variety, unit, bags, kilograms and points.
                                        purchaseReportRows.add(new PurchaseReportRow(String.valueOf(position++), crop, variety, ups, nomp,nomkgs, points));
                                        purchaseReportAdapter.notifyDataSetChanged();

                                        bonuspoints = String.valueOf(transaction.getInt("bonuspoints"));
                                        bonuspointspaddy = String.valueOf(transaction.getInt("bonuspointspaddy"));
                                        bonuspointsmaize = String.valueOf(transaction.getInt("bonuspointsmaize"));

                                        bonuspoints1 = Integer.parseInt(bonuspoints);
                                        bonuspointspaddy1 = Integer.parseInt(bonuspointspaddy);
                                        bonuspointsmaize1 = Integer.parseInt(bonuspointsmaize);

                                    } else {
                                        srpoints = String.valueOf(transaction.getInt("srpoints"));
                                        srbags = String.valueOf(transaction.getInt("srbags"));
                                        compflg = String.valueOf(transaction.getInt("compflg"));
                                        recalculatedbrought = transaction.getInt("extpoints");
                                        srpoints1 = Integer.parseInt(srpoints);
                                        srbag1 = Integer.parseInt(srbags);
                                        compflg1 = Integer.parseInt(compflg);
                                        // With compflg 0 the final bonus is paddy plus maize from
                                        // the last data row, e.g. 10 + 5 = 15; any other flag
                                        // takes the server's "recalbonus". The loop visits the
                                        // summary after every data row, so those values are
                                        // already set here.
                                        if(compflg1 == 0){
                                            finalbonus = bonuspointspaddy1+bonuspointsmaize1;
                                        }else{
                                            finalbonus = transaction.getInt("recalbonus");
                                        }
                                    }
                                }
                                // Example: rows with 100 and 50 points give 150, plus paddy 10 and
                                // maize 5 gives 165; sales-return points 20 leave 130 recalculated
                                // points; bags 8 + 4 = 12 minus 2 returned bags gives 10.
                                int finaltotalwithbonus = finaltotalpoints + (bonuspointspaddy1+bonuspointsmaize1);
                                int recalculatedpoints = finaltotalpoints - srpoints1;
                                int recalculatedbonus = bonuspointspaddy1 + bonuspointsmaize1;
                                int recalcbag = totalbags - srbag1;

                                totalpoints.setText(String.valueOf(finaltotalpoints));
                                bagtotalpoints.setText(String.valueOf(totalbags));
                                totalkgs.setText(String.valueOf(nomofkgs));
                                // Qualified with the activity because the local String variables
                                // of the same names hide these fields inside the handler.
                                PeriodicalyReport_1Activity.this.bonuspoints.setText(String.valueOf(recalculatedbonus));
                                // The bag columns have no bonus figures, so those cells are
                                // blanked.
                                bagbonuspoints.setText("");
                                bagbonuspointspaddy.setText("");
                                bagbonuspointsmaize.setText("");
                                PeriodicalyReport_1Activity.this.bonuspointspaddy.setText(String.valueOf(bonuspointspaddy1));
                                PeriodicalyReport_1Activity.this.bonuspointsmaize.setText(String.valueOf(bonuspointsmaize1));
                                salesreturn.setText(String.valueOf(srpoints1));
                                bagsalesreturn.setText(String.valueOf(srbag1));
                                total.setText(String.valueOf(finaltotalwithbonus));
                                bagtotal.setText(String.valueOf(totalbags));

                                periodicpoints.setText(String.valueOf(recalculatedpoints));
                                bagperiodicpoints.setText(String.valueOf(recalcbag));
                                periodicbonus.setText(String.valueOf(finalbonus));
                                bagperiodicbonus.setText("");
                                recalcbrought.setText(String.valueOf(recalculatedbrought));

                                // Final points are recalculated points plus final bonus plus
                                // "extpoints"; with the figures above and 7 brought points, 130 +
                                // 15 + 7 = 152.
                                finalpoints.setText(String.valueOf(recalculatedpoints+finalbonus+recalculatedbrought));
                                bagfinalpoints.setText(String.valueOf(recalcbag));
                                bagperiodickgspoints.setText("");

                                kgsfinalpoints.setText(String.valueOf(nomofkgs));
                                // Refreshes the list once more after all rows and footer values
                                // are in place.
                                purchaseReportAdapter.notifyDataSetChanged();

                            } else {
                                // When the server flags an error, its "error_msg" text is shown
                                // and the list and footer are left unchanged.
                                String errorMsg = jsonObject.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                // Hides the progress dialog on network or server failure too, so the
                // non-cancelable dialog does not stay up.
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // The company code is read when Volley asks for the request body, not when the
                // request object is created.
                String companyCode = userPrefs.getStoredString("companycode");
                Map<String, String> params = new HashMap<>();
                // Form field names the endpoint expects; the mobile number goes under "mobile1".
                params.put("mobile1", number);
                params.put("sdate", start);
                params.put("edate",end);
                params.put("sessionid", sessionid);
                params.put("deviceid",deviceid);
                params.put("compcode",companyCode);

                return params;

            }
        };
        // Queued on the app-wide Volley queue, which sends it off the main thread.
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }
    private void hideProgress() {
        // Checked first so a response arriving after the dialog was already hidden does nothing.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showProgress() {
        // Checked first so a second load while one is pending does not show the dialog twice.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //for network connectivity
        MyApplication.getInstance().setConnectionCallback(this);

    }

    @Override
    public void onNetworkStateChanged(boolean networkStatus) {
        // Offline builds a fresh transparent, untitled error dialog; online only dismisses any
        // existing one.
        if (!networkStatus) {
            if (errorDialog != null)
                errorDialog.dismiss();
            errorDialog = new Dialog(PeriodicalyReport_1Activity.this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.custom_dialog_error);
            errorDialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));


            TextView tvheader, tvmessage;
            ImageButton btnreload;

            tvheader = (TextView) errorDialog.findViewById(R.id.tvheader);
            tvmessage = (TextView) errorDialog.findViewById(R.id.tvmessage);

            tvheader.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvmessage.setTextColor(Color.parseColor("#000000"));
            tvmessage.setText("Sorry! Not connected to internet");

            btnreload = (ImageButton) errorDialog.findViewById(R.id.btnreload);
            // The reload button is hidden, so this dialog has no in-dialog way to close it.
            btnreload.setVisibility(View.GONE);
            btnreload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    errorDialog.dismiss();
                }
            });

            errorDialog.show();
            // Made non-cancelable, so back presses do not close it; it goes away when connectivity
            // returns.
            errorDialog.setCancelable(false);

        } else {
            if (null != errorDialog) {
                errorDialog.dismiss();
            }
        }

    }

}
