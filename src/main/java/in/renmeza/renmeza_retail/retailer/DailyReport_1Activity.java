/*
 * Fetches and shows the purchase report for the single day passed in the "date" extra. onCreate
 * reads the session, sets the toolbar and the bag column label, and creates the row list and
 * progress dialog. It then calls loadReport, which posts the day and session fields to the daily
 * report endpoint. The response listener turns each array entry except the last into a row and
 * sums bags, kilograms and points. It takes the bonus points from the last row read. The totals
 * appear either in a list footer or as extra rows, chosen by a code from UiUtils and the stored
 * company code.
 */
package in.renmeza.renmeza_retail.retailer;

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

import app.adapter.PurchaseReportAdapter;
import app.adapter.PurchaseReportRow;
import app.session.UserPrefs;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;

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

public class DailyReport_1Activity extends AppCompatActivity
        implements CheckInternetConnectionBroadcast.NetworkStateListener {
    private ListView reportList;
    private PurchaseReportAdapter reportAdapter;
    /**
     * Shared by loadReport and the adapter: cleared at the start of each load and, in the list
     * style, also holding the summary rows after the data rows.
     */
    private ArrayList<PurchaseReportRow> reportRows;
    private TextView toolbarTitle, headerText;
    Toolbar toolbar;

    private TextView bagsLabel;
    private ProgressDialog progressDialog;
    private ImageButton homeButton;
    private ImageButton backButton;
    private String oprState,oprLoc,userName;
    private Dialog noInternetDialog;
    private UserPrefs sessionManager;
    /**
     * Needs reportRows and progressDialog to exist already, since it clears the one and shows the
     * other before queuing the request; onCreate creates both first. Volley delivers the response
     * on the main thread later, so rows, totals and the adapter are built only in onResponse.
     */
    private void loadReport(final String sdate, final String mobile, final String sessionid, final String deviceid) {
        reportRows.clear();
        showProgress();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                ApiEndpoints.baseUrl + ApiEndpoints.retDailyReportPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // hide progress dialog
                        hideProgress();
                        try {
                            // convert string received to json object to process
                            Log.v("JSON",response);
                            JSONObject obj = new JSONObject(response);

                            // check error
                            boolean error = obj.getBoolean("error");

                            // if response is a success
                            if (!error) {
                                JSONObject userObj = obj.getJSONObject("user");
                                // Rows sit under user.array; a missing "user" or "array" key also
                                // ends in the JSONException path.
                                JSONArray dataArray = userObj.getJSONArray("array");

                                int noOfBags =0 ;
                                double totalKgs = 0;
                                int totPoints = 0;
                                int paddy = 0;
                                int maize = 0;
                                int bonus = 0;

                                int totBonus = 0;
                                int grandTotal = 0;

                                int len = dataArray.length();
                                String cmpcode = sessionManager.getStoredString("companycode");
                                // The loop stops at index len-2, so the last array element never
                                // becomes a row or adds to any total; 4 entries give rows numbered
                                // 1 to 3. With 0 or 1 entries no row is built and every total
                                // stays 0.
                                for(int i=0;i<len-1;i++)
                                {
                                    JSONObject  curr = dataArray.getJSONObject(i);

                                    String crop =  curr.getString("crop");
                                    String variety =  curr.getString("variety");
                                    String ups =  curr.getString("ups");
                                    // nomp and qtyinkgs are read as numbers and turned into
                                    // strings because PurchaseReportRow takes strings; the running
                                    // totals parse them back just below.
                                    String nomp =  String.valueOf(curr.getInt("nomp"));
                                    String qtyinkgs = String.valueOf(curr.getDouble("qtyinkgs"));
                                    String points  = curr.getString("points");

                                    // Example: rows with nomp 2 and 3, qtyinkgs 50.0 and 75.5, and
                                    // points "10" and "15" give 5 bags, 125.5 kg and 25 points.
                                    noOfBags += Integer.parseInt(nomp);
                                    totalKgs += Double.parseDouble(qtyinkgs);
                                    totPoints += Integer.parseInt(points);
                                    reportRows.add(  new PurchaseReportRow(String.valueOf(i+1),crop,variety,ups,nomp,qtyinkgs,points ));

                                    String tbonus = String.valueOf(curr.getInt("bonuspoints"));
                                    String tpadddybonus = String.valueOf(curr.getInt("bonuspointspaddy"));
                                    String tmaizebonus = String.valueOf(curr.getInt("bonuspointsmaize"));
                                    // bonus values are taken from the last row, not summed
                                    bonus = Integer.parseInt(tbonus);
                                    paddy = Integer.parseInt(tpadddybonus);
                                    maize = Integer.parseInt(tmaizebonus);
                                }
                                // Only paddy and maize go into totBonus: paddy 3 and maize 2 from
                                // the last row read give totBonus 5, and with 25 points grandTotal
                                // is 30.
                                totBonus = paddy + maize;
                                grandTotal = totPoints + totBonus;
                                // The returned code picks the layout: "P" or "RP" gives the footer
                                // style; any other value, including the "L" default, gives the
                                // list style with summary rows appended.
                                String priceShowValue = UiUtils.getInstance().getScreenOrientation(DailyReport_1Activity.this) ;
                                String  displayPrices = "L";
                                if(priceShowValue.equals("P") || priceShowValue.equals("RP")) {
                                    displayPrices = "P";
                                }
                                if( displayPrices.equals("P")) {
                                    reportAdapter = new PurchaseReportAdapter(
                                            DailyReport_1Activity.this,
                                            R.layout.customrow_newdaily_report,
                                            reportRows
                                    );

                                    reportList.setAdapter(reportAdapter);

                                    // footer start
                                    ViewGroup footer = (ViewGroup) getLayoutInflater().inflate(R.layout.footerdailyreport,
                                            reportList, false);
                                    // Added after the adapter with isSelectable false, so the
                                    // footer scrolls with the list but does not react to taps;
                                    // onCreate calls loadReport once, so one footer is added.
                                    reportList.addFooterView(footer, null, false);

                                    TextView texttotalbag=(TextView)footer.findViewById(R.id.texttotalbag);
                                    TextView texttotkgs=(TextView)footer.findViewById(R.id.texttotkgs);
                                    TextView textgrandkgs=(TextView)footer.findViewById(R.id.textgrandkgs);
                                    TextView texttotalpoints=(TextView)footer.findViewById(R.id.texttotalpoints);
                                    TextView texttotalbonuspoints=(TextView)footer.findViewById(R.id.texttotalbonuspoints);
                                    TextView texttotalbonuspointspaddy=(TextView)footer.findViewById(R.id.texttotalbonuspointspaddy);
                                    TextView texttotalbonuspointsmaize=(TextView)footer.findViewById(R.id.texttotalbonuspointsmaize);
                                    TextView textgrandbag=(TextView)footer.findViewById(R.id.textgrandbag);
                                    TextView textgrandpoints=(TextView)footer.findViewById(R.id.textgrandpoints);
                                    TextView textbonuspoints=(TextView)footer.findViewById(R.id.textbonuspoints);

                                    TextView textgrandtotal=(TextView)footer.findViewById(R.id.textgrandtotal);

                                    LinearLayout linbonuspaddy = (LinearLayout) footer.findViewById(R.id.linbonuspaddy);
                                    LinearLayout linbonuspmaize =(LinearLayout) footer.findViewById(R.id.linbonuspmaize);
                                    LinearLayout linbonus = (LinearLayout) footer.findViewById(R.id.linbonus);
                                    LinearLayout lingrandtotal = (LinearLayout) footer.findViewById(R.id.lingrandtotal);
                                    View lineborder = footer.findViewById(R.id.line_bonus);
                                    View lineborder1 = footer.findViewById(R.id.line_grand);


                                    // Bags and kilograms are written to both the total and grand
                                    // total lines, since the bonus only changes the points column.
                                    // totalKgs prints through String.valueOf(double), so 100 kg
                                    // shows as "100.0".
                                    texttotalbag.setText(String.valueOf(noOfBags));
                                    texttotkgs.setText(String.valueOf(totalKgs));
                                    textgrandkgs.setText(String.valueOf(totalKgs));
                                    texttotalpoints.setText(String.valueOf(totPoints));
                                    texttotalbonuspoints.setText(String.valueOf(totBonus));
                                    texttotalbonuspointspaddy.setText(String.valueOf(paddy));
                                    texttotalbonuspointsmaize.setText(String.valueOf(maize));
                                    textgrandbag.setText(String.valueOf(noOfBags));
                                    textgrandpoints.setText(String.valueOf(grandTotal));
                                    // For company code "PS" the bonus and grand total parts of the
                                    // footer become INVISIBLE, which hides them but keeps their
                                    // space in the layout.
                                    if(cmpcode.equalsIgnoreCase("PS")){
                                        linbonus.setVisibility(View.INVISIBLE);
                                        lingrandtotal.setVisibility(View.INVISIBLE);
                                        lineborder.setVisibility(View.INVISIBLE);
                                        lineborder1.setVisibility(View.INVISIBLE);
                                        linbonuspaddy.setVisibility(View.INVISIBLE);
                                        linbonuspmaize.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    // In the list style the totals are ordinary rows: the label
                                    // sits in the ups column, and the serial, crop and variety
                                    // columns are blank strings.
                                    reportRows.add( new PurchaseReportRow("","","","Total",String.valueOf(noOfBags),String.valueOf(totalKgs),String.valueOf(totPoints) ));
                                    // Only company code "V" gets the bonus rows; the grand total
                                    // row repeats bags and kilograms and carries grandTotal as its
                                    // points.
                                    if(cmpcode.equalsIgnoreCase("V")){
                                        reportRows.add( new PurchaseReportRow("","","","Paddy Bonus","","",String.valueOf(paddy) ));
                                        reportRows.add( new PurchaseReportRow("","","","Maize Bonus","","",String.valueOf(maize) ));
                                        reportRows.add( new PurchaseReportRow("","","","Total Bonus","","",String.valueOf(totBonus) ));
                                        reportRows.add( new PurchaseReportRow("","","","Grand Total",String.valueOf(noOfBags),String.valueOf(totalKgs),String.valueOf(grandTotal) ));
                                    }
                                    reportAdapter = new PurchaseReportAdapter(
                                            DailyReport_1Activity.this,
                                            R.layout.customrow_daily_report,
                                            reportRows
                                    );
                                    reportList.setAdapter(reportAdapter);
                                }


                            }
                            else
                            {
                                // With error true, the server's error_msg is shown, and this load
                                // sets no adapter and adds no rows to the list.
                                String errorMsg = obj.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // The progress dialog was already hidden at the top of onResponse, so
                            // a parse failure only needs to report the exception message.
                            e.printStackTrace();
                            // if error occurs while converting the string response to json object
                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // request failed
                        Toast.makeText(getApplicationContext(),
                                error.getMessage(), Toast.LENGTH_LONG).show();

                        // Without this the non-cancelable progress dialog would stay up after a
                        // failed request and block the screen.
                        hideProgress();
                    }
                }) {

            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it builds the request body, and the company code is
                // read from the session at that moment. "edate" is sent empty, so the request
                // names only the day in sdate.
                String cmpcode =	sessionManager.getStoredString("companycode");
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobile);
                params.put("sdate",sdate );
                params.put("edate", "");
                params.put("sessionid", sessionid);
                params.put("deviceid", deviceid);
                params.put("compcode", cmpcode);

                return params;
            }

        };

        // add request to queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
    /**
     * Each helper checks isShowing first, so a repeated call does nothing.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
    // show progress dialog
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_report_1);
        sessionManager = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = sessionManager.getUserInfo();
        userName = user.get("name");
        oprState = user.get("oprstate");
        oprLoc = user.get("oprloc");

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        String cmpcode = sessionManager.getStoredString("companycode");
        getSupportActionBar().setTitle(userName + "\n" + oprLoc + ", " + oprState);
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog

        // statusbar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }

        headerText = (TextView)findViewById(R.id.tvheader);

        reportRows = new ArrayList<PurchaseReportRow>();
        reportList = (ListView) findViewById(R.id.listviewdailyreport);
        bagsLabel =  (TextView) findViewById(R.id.txtbags) ;
        // Any company code other than "V" labels the bag column "OTPK".
        if(cmpcode.equalsIgnoreCase("V"))
            bagsLabel.setText("Bags");
        else
            bagsLabel.setText("OTPK");
        // get login info
        sessionManager = new UserPrefs(DailyReport_1Activity.this);
        // The session object built just above uses the activity as context and replaces the one
        // from the top of onCreate; the session id and mobile still come from the user map read
        // earlier.
        String deviceid = sessionManager.getDeviceId();
        String sesionid = user.get("sessionid");
        String mob2 = user.get("mobile");
        // The extra holds the text written by the date screen, such as "5-3-" followed by the
        // year, and is sent unchanged as sdate.
        String fromDate =  getIntent().getStringExtra("date");

        headerText.setText("Daily Report "+fromDate);
        // The listeners below are set after loadReport is called, but the response arrives
        // asynchronously, so both buttons are wired before it is handled.
        loadReport(fromDate,mob2,sesionid,deviceid);

        homeButton = (ImageButton) findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DailyReport_1Activity.this, NavigationRoleActivity.class);
                // NEW_TASK with CLEAR_TASK empties the current task, so NavigationRoleActivity
                // becomes the only screen on the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        backButton = (ImageButton) findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts ReportsHomeActivity as a new screen and finishes this one, instead
                // of returning to the date screen.
                Intent intent = new Intent(DailyReport_1Activity.this, ReportsHomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectionCallback(this);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        if(isConnected){
            if (noInternetDialog!=null)
                noInternetDialog.dismiss();
        } else{
            // A new dialog is built on each disconnect, once any earlier one is dismissed. Only
            // the latest one is kept, and that one is dismissed on reconnect.
            if (noInternetDialog!=null)
                noInternetDialog.dismiss();
            noInternetDialog = new Dialog(this);
            noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noInternetDialog.setContentView(R.layout.custom_dialog_error);
            noInternetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tv_header = (TextView) noInternetDialog.findViewById(R.id.tvheader);
            TextView tv_msg = (TextView) noInternetDialog.findViewById(R.id.tvmessage);
            tv_header.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_msg.setTextColor(Color.parseColor("#000000"));
            tv_msg.setText("Sorry! Not connected to internet");
            ImageButton imgButton = (ImageButton) noInternetDialog.findViewById(R.id.btnreload);
            // With the reload button hidden and setCancelable(false) below, neither back nor an
            // outside tap closes the dialog.
            imgButton.setVisibility(View.GONE);
            imgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noInternetDialog.dismiss();
                }
            });
            noInternetDialog.show();
            noInternetDialog.setCancelable(false);
        }
    }

}
