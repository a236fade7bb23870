/*
 * Shows the result of an admin scan and lets the admin scan again without leaving the screen.
 * onCreate fills five TextViews from the extras AdminHomeActivity passed: message, cname,
 * retstate, retdistrict and retloc. A new scan posts the barcode and the stored company code to
 * the same admin scan endpoint. onActivityResult then rewrites those views: on success with the
 * new values, on failure by clearing them and showing error_msg. The home button, the back button
 * and the system back key all return to a new AdminHomeActivity. onResume registers for network
 * callbacks that show or dismiss a no-connection dialog.
 */
package in.renmeza.renmeza_retail.admin;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.network.ApiEndpoints;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminScanSuccessActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {


    private ImageButton scannerButton;

    private ImageButton homeButton;

    private ImageButton backButton;




    private Toolbar toolbar;
    private TextView toolbarTitle;


    private String userName;

    /**
     * Values from the launching intent; later scans update only the views, never these fields.
     */
    private String cname;
    private String retState;
    private String retDistrict;
    private String retLoc;
    private String message;


    private TextView messageView;

    /**
     * Shows cname, both from the extras and from later scans.
     */
    private TextView cropView;

    /**
     * Shows retstate.
     */
    private TextView varietyView;

    /**
     * Shows retdistrict.
     */
    private TextView upsView;

    /**
     * Shows retloc.
     */
    private TextView schemePointsView;


    /**
     * Created in onCreate and read again in onActivityResult and getParams, so a scan result must
     * not arrive before onCreate.
     */
    private UserPrefs session;


    /**
     * Latest no-connection dialog; null until the first disconnect.
     */
    private Dialog noConnectionDialog;


    /**
     * Same scan flow as the home screen, but the reply is shown on this screen instead of opening
     * a new one, and the POST body carries only barcode and compcode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        // user's SAVED DATA
        HashMap<String, String> user = session.getUserInfo();

        userName = user.get("name");
        String deviceid = session.getDeviceId();
        String mobile = user.get("mobile");

        String sessionId = user.get("sessionid");

        // Null contents mean the scan was cancelled, and the previous result stays on screen.
        if (result.getContents() != null) {
            final String barcode = result.getContents().toString();


            StringRequest strReq = new StringRequest(Request.Method.POST,
                    ApiEndpoints.loginBaseUrl + ApiEndpoints.qrCodeScanAdminPage, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");

                        if (error == false) {


                            JSONObject user = jObj.getJSONObject("user");
                            String cname = user.getString("cname");
                            String retstate = user.getString("retstate");
                            String retdistrict = user.getString("retdistrict");
                            String retloc = user.getString("retloc");
                            String message = user.getString("message");


                            // The colour is set again on success because an earlier failed rescan
                            // may have switched the message to the error colour.
                            messageView.setTextColor(Color.parseColor("#4CAF50"));
                           messageView.setText(message);

                           cropView.setText(cname);

                          varietyView.setText(retstate);

                          upsView.setText(retdistrict);

                          schemePointsView.setText(retloc);

                        } else {
                            // A rejected scan clears the four detail views, so no earlier
                            // retailer's data sits next to the new error message.
                            String errorMsg = jObj.getString("error_msg");
                            messageView.setTextColor(Color.parseColor("#FFEC0A0A"));
                            messageView.setText(errorMsg);
                            cropView.setText("");
                            varietyView.setText("");
                            upsView.setText("");
                            schemePointsView.setText("");
                        }
                    } catch (JSONException e) {
                        // A malformed reply leaves every view as it was and only shows a toast.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failure also leaves the views unchanged.
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // POST parameters

                    String company_code = session.getStoredString("companycode");

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("barcode", barcode);
                    params.put("compcode", company_code);
                    return params;
                }
            };

            // Adding request to request queue
            VolleySingleton.getInstance(this).addToRequestQueue(strReq);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and a new AdminHomeActivity is then started, because the
        // home screen finished itself when it opened this one.
        super.onBackPressed();
        startActivity(new Intent(AdminScanSuccessActivity.this, AdminHomeActivity.class));
        finish();
    }


    /**
     * Reads the scan result from the intent extras into fields and views, sets the toolbar title
     * from the stored name, and wires the scanner, home and back buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_scan_success);

        session = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = session.getUserInfo();

        // name
        userName = user.get("name");

        // user state and location
        String oprState = user.get("oprstate");
        String oprLoc = user.get("oprloc");

        // header
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setTitle(userName);
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);



        // Extras that are absent come back as null, and a TextView given null text shows nothing.
        cname = getIntent().getStringExtra("cname");
        retState = getIntent().getStringExtra("retstate");
        retDistrict = getIntent().getStringExtra("retdistrict");
        retLoc = getIntent().getStringExtra("retloc");
        message = getIntent().getStringExtra("message");


        messageView = (TextView) findViewById(R.id.tv_message);

        cropView = (TextView) findViewById(R.id.tv_crop);

        varietyView = (TextView) findViewById(R.id.tv_variety);


        upsView = (TextView) findViewById(R.id.tv_ups);

        schemePointsView = (TextView) findViewById(R.id.tv_schemepoints);


        // The first message always comes from a successful scan, so it starts in the success
        // colour.
        messageView.setTextColor(Color.parseColor("#4CAF50"));
        messageView.setText(message);

        cropView.setText(cname);

        varietyView.setText(retState);

        upsView.setText(retDistrict);

        schemePointsView.setText(retLoc);


        // SCANNER

        scannerButton = (ImageButton) findViewById(R.id.scannerButton);
        // Starts the scanner from this screen; the result returns to this activity's
        // onActivityResult, not to the home screen's.
        scannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator integrator = new IntentIntegrator(AdminScanSuccessActivity.this);
                integrator.setPrompt("Scan a barcode");
                integrator.setBeepEnabled(true);
                integrator.setOrientationLocked(true);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.initiateScan();

            }
        });


        // Home

        homeButton = (ImageButton) findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(AdminScanSuccessActivity.this, AdminHomeActivity.class);
                // CLEAR_TASK together with NEW_TASK drops this screen and everything else in the
                // task, leaving a single fresh home screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        });

        backButton = (ImageButton) findViewById(R.id.back_nav);
        // Same navigation as the home button.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdminScanSuccessActivity.this, AdminHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        });

        // To change the Color of StatusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }


    @Override
    protected void onResume() {
        // Points the application-wide connection callback at this screen while it is in front.
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectionCallback(this);
    }


    /**
     * Callback will be called when there is change
     * in network connection
     */

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // A reconnect dismisses the dialog but keeps the reference in the field.
        if (isConnected) {

            if (noConnectionDialog != null) {
                noConnectionDialog.dismiss();
            }
        } else {

            // Each disconnect replaces any dialog already held in the field with a new one; a
            // reconnect dismisses the one currently held.
            if (noConnectionDialog != null) {
                noConnectionDialog.dismiss();
            }
            // Title-less dialog from custom_dialog_error on a transparent window, so only the
            // layout's own background shows.
            noConnectionDialog = new Dialog(AdminScanSuccessActivity.this);
            noConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noConnectionDialog.setContentView(R.layout.custom_dialog_error);
            noConnectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            TextView tvHeader = noConnectionDialog.findViewById(R.id.tvheader);
            TextView tvBody = noConnectionDialog.findViewById(R.id.tvmessage);

            tvHeader.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvBody.setTextColor(Color.parseColor("#000000"));
            tvBody.setText("Sorry! Not connected to internet");

            ImageButton btnReload = noConnectionDialog.findViewById(R.id.btnreload);

            // With the reload button hidden, only a reconnect or a newer disconnect dialog closes
            // this one.
            btnReload.setVisibility(View.GONE);
            btnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    noConnectionDialog.dismiss();

                }
            });


            noConnectionDialog.show();
            // Not cancelable, so the back key and outside taps do not hide it.
            noConnectionDialog.setCancelable(false);

        }
}}
