/*
 * Shows a periodical report for the start date, end date and scan type passed in the launching
 * intent. onCreate reads the stored user info from UserPrefs, sets the toolbar title and binds the
 * list adapter to the shared rows list, then calls loadReport. loadReport POSTs the dates, mobile,
 * session id, device id, scan type and company code, turns each entry of the response's user.array
 * into a numbered row, and appends a Total row. The progressDialog is shown before the request and
 * hidden in both the success and the error callback. While resumed, the activity is the connection
 * callback and shows a non-cancelable dialog when the network drops.
 */
package in.renmeza.renmeza_retail.cnf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.adapter.PlacementReportRow;
import app.adapter.PlacementReportAdapter;
import app.network.ApiEndpoints;
import app.network.VolleySingleton;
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

public class TransferPeriodicalReport_1Activity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {

    private TextView headerText;
    private ArrayList<PlacementReportRow> rows;
    private ListView listView;
    private PlacementReportAdapter adapter;
    private Dialog errorDialog;
    private UserPrefs session;
    private ImageButton homeButton;
    private ImageButton backButton;

    private String userName,operationState,operationLocation;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ProgressDialog progressDialog;

    /**
     * Clears rows before sending so a repeat call does not append to the previous report; needs
     * rows, adapter, progressDialog and session already set, which is why onCreate calls it only
     * after assigning them. The request runs asynchronously and the listeners below fill the list
     * later.
     */
    private void loadReport(final String sdate, final String edate, final String mob,final String sessionid,final String deviceid,final String scantype) {

        rows.clear();
        showProgress();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl+ ApiEndpoints.cnfDailyReportPage,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideProgress();

                        try {
                            Log.v("JSON", response);
                            JSONObject jObj = new JSONObject(response);
                            // A response without an "error" key throws JSONException here and ends
                            // in the catch block below.
                            boolean error = jObj.getBoolean("error");

                            if (!error) {

                                JSONObject user = jObj.getJSONObject("user");
                                JSONArray array = user.getJSONArray("array");

                                // total sums every nomp and sum sums every points; for entries
                                // with nomp 3 and 5 and points "10" and "20", the Total row gets
                                // "8" and "30".
                                int total = 0;
                                int sum = 0;

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);

                                    String crop = obj.getString("crop");
                                    String variety = obj.getString("variety");
                                    String ups = obj.getString("ups");
                                    int nompnum=obj.getInt("nomp");

                                    String nomp = String.valueOf(nompnum);
                                    total+=Integer.parseInt(nomp);
                                    // points is parsed with Integer.parseInt, so a value such as
                                    // "2.5" throws NumberFormatException; rows added before that
                                    // entry stay in the list and no Total row is added.
                                    String points = obj.getString("points");

                                    sum+=Integer.parseInt(points);

                                    // Serial numbers start at 1, so the first entry shows "1".
                                    int id = i + 1;
                                    PlacementReportRow row = new PlacementReportRow(String.valueOf(id), crop,variety, ups, nomp,points);
                                    rows.add(row);
                                    adapter.notifyDataSetChanged();
                                }

                                // The Total row leaves serial, crop and variety blank and puts
                                // "Total" in the ups column; for an empty array it is the only
                                // row, showing 0 and 0.
                                PlacementReportRow row = new PlacementReportRow("","","","Total",String.valueOf(total),String.valueOf(sum));
                                rows.add(row);
                                adapter.notifyDataSetChanged();

                            } else {

                                // Reached when the server sets error to true; the list stays empty
                                // because rows was cleared before the request.
                                String errorMsg = jObj.getString("error_msg");

                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | NumberFormatException e1) {
                            e1.printStackTrace();

                            // JSON error
                            Toast.makeText(getApplicationContext(), "Json error: " + e1.getMessage(), Toast.LENGTH_LONG).show();

                        }


                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP failure the progress dialog is hidden and the list
                        // stays empty.
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        hideProgress();

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                String compcode = session.getStoredString("companycode");

                Map<String, String> params = new HashMap<String, String>();

                params.put("mobile1", mob);
                params.put("sdate", sdate);
                params.put("edate", edate);
                params.put("sessionid", sessionid);
                params.put("deviceid", deviceid);
                params.put("scantype", scantype);
                params.put("compcode", compcode);

                return params;
            }

        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);


    }

    /**
     * Guarded by isShowing so calling it twice, or before the dialog was shown, does nothing.
     */
    private void hideProgress(){
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Guarded so that calling it while the dialog is already visible has no effect.
     */
    private void showProgress(){
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_periodical_report_1);


        // User info supplies the toolbar text here and, below, the session id and mobile sent with
        // the report request.
        session = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = session.getUserInfo();
        userName = user.get("name");
        operationState = user.get("oprstate");
        operationLocation = user.get("oprloc");
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // Name on the first line and "location, state" on the second; the title is then copied
        // into the toolbar's own TextView.
        getSupportActionBar().setTitle(userName+"\n"+operationLocation+", "+operationState);
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the request is running; it closes
        // only in hideProgress.
        progressDialog.setCancelable(false);
        headerText=(TextView) findViewById(R.id.tvheader);

        rows=new ArrayList<>();
        listView= (ListView) findViewById(R.id.listviewdailyreport);
        // The adapter holds the same rows list that loadReport changes, so notifyDataSetChanged
        // shows those changes.
        adapter=new PlacementReportAdapter(this, R.layout.transfer_custonrow_daily_report,rows);
        listView.setAdapter(adapter);

        // session is replaced by a UserPrefs on the activity context; this is the instance
        // getParams reads the company code from.
        session = new UserPrefs(this);
        String deviceid=session.getDeviceId();

        String sessionid=user.get("sessionid");
        String mob=user.get("mobile");


        // If an extra is missing it is null, and the header below shows the word "null" in its
        // place.
        final String sdate=getIntent().getStringExtra("sdate");
        final String edate=getIntent().getStringExtra("edate");
        final String scantype=getIntent().getStringExtra("scantype");

        String head="Periodical Report from "+sdate+" to "+edate;
        headerText.setText(head);

        loadReport(sdate,edate,mob,sessionid,deviceid,scantype);

        homeButton=findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TransferPeriodicalReport_1Activity.this, NavigationRoleActivity.class);
                // These flags start NavigationRoleActivity in a fresh task and clear the existing
                // one; finish also ends this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        backButton=findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a new TransferReportHomeActivity instead of returning to an earlier one,
                // and finish removes this screen.
                Intent intent = new Intent(TransferPeriodicalReport_1Activity.this, TransferReportHomeActivity.class);
                startActivity(intent);
                finish();
            }
        });


        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorGreen));
        }


    }

    @Override
    protected void onResume() {

        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectionCallback(this);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

        if (isConnected) {

            // Dismisses the dialog kept in errorDialog; the field is not cleared, so a later
            // dismiss on the same object can follow.
            if (errorDialog != null)
                errorDialog.dismiss();

        } else {

            // A new dialog is built on every disconnect. Any earlier one is dismissed first, and
            // the latest one is kept in errorDialog and dismissed on reconnect.
            if (errorDialog != null)
                errorDialog.dismiss();
            errorDialog = new Dialog(this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.custom_dialog_error);
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView header = errorDialog.findViewById(R.id.tvheader);
            TextView message = errorDialog.findViewById(R.id.tvmessage);
            header.setTextColor(getResources().getColor(R.color.colorPrimary));
            message.setTextColor(Color.parseColor("#000000"));
            message.setText("Sorry! Not connected to internet");
            ImageButton btnReload = errorDialog.findViewById(R.id.btnreload);
            // The reload button is hidden, so its listener cannot be reached by a tap; the dialog
            // closes when a connected state arrives or a new disconnect replaces it.
            btnReload.setVisibility(View.GONE);

            btnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
            // Applied after show, it still stops the back key and outside taps from closing the
            // dialog.
            errorDialog.setCancelable(false);
        }
    }
}
