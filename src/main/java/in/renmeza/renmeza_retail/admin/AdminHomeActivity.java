/*
 * Admin home screen: it shows the stored user name in the toolbar, starts a barcode scan, opens
 * the profile, and logs out after a confirmation dialog. A scan result arrives in
 * onActivityResult. That method copies the mobile, session id and device id from UserPrefs into
 * fields and posts them with the barcode to the admin scan endpoint. On success it passes the
 * returned retailer fields as extras to AdminScanSuccessActivity and finishes. logout posts the
 * same credentials, and on success clears UserPrefs and restarts at LoginActivity in a fresh task.
 * onCreate creates the session that both requests read, and onResume registers for network
 * callbacks that show or dismiss a no-connection dialog.
 */
package in.renmeza.renmeza_retail.admin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.network.ApiEndpoints;
import app.network.PermissionHelper;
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
import in.renmeza.renmeza_retail.common.LoginActivity;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;
import in.renmeza.renmeza_retail.common.UserProfileActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminHomeActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {

    private TextView toolbarTitle;
    private Toolbar toolbar;

    private ImageButton scannerButton,profileButton,logoutButton;


    /**
     * Created in onCreate; logout, onActivityResult and both getParams overrides read credentials
     * through it, so none of them may run before onCreate has set it.
     */
    private UserPrefs session;

    /**
     * Holds the most recent no-connection dialog so a reconnect or a later disconnect can dismiss
     * it; it stays null until the first disconnect callback.
     */
    private Dialog noConnectionDialog;


    /**
     * Filled from UserPrefs in onCreate, onActivityResult and the logout getParams; the scan
     * request body reads mobile, sessionId and deviceId from these fields when Volley builds it,
     * not when the request object is created.
     */
    private String userName, mobile, sessionId, deviceId;



    /**
     * Sends a POST to the logout endpoint through the shared Volley queue; the JSON reply's
     * boolean error field decides between clearing the session and showing the server's message.
     */
    private void logout() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.loginBaseUrl + ApiEndpoints.logoutPage,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            // Prefs are cleared before LoginActivity starts, so the login screen
                            // finds no stored session.
                            if (error == false) {
                                JSONObject user = jObj.getJSONObject("user");
                                String message = user.getString("message");
                                UserPrefs pref = new UserPrefs(AdminHomeActivity.this);
                                pref.clear();
                                Intent intent = new Intent(AdminHomeActivity.this, LoginActivity.class);
                                // CLEAR_TASK together with NEW_TASK removes every activity in the
                                // task, so pressing back on the login screen cannot return to this
                                // admin screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                startActivity(intent);
                                finish();

                            } else {
                                // A reply with error true must carry error_msg; if it is missing,
                                // getString throws and the catch below shows the JSON error toast
                                // instead.
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Covers bodies that are not JSON and replies missing any expected
                            // key; nothing is retried and the session is kept.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport or HTTP failures only produce a toast; the stored session is left
                // untouched.
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // POST parameters

                HashMap<String, String> user = session.getUserInfo();
                // Runs when Volley builds the body, so the values reflect UserPrefs at send time,
                // and they also overwrite the activity's fields.
                deviceId = session.getDeviceId();
                mobile = user.get("mobile");
                sessionId = user.get("sessionid");

                Map<String, String> params = new HashMap<String, String>();
                // Key names must match what the logout endpoint reads; the mobile number goes
                // under mobile1.
                params.put("mobile1", mobile);
                params.put("sessionid", sessionId);
                params.put("deviceid", deviceId);
                return params;
            }
        };

        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);


    }

    /**
     * Receives the scanner's result. IntentIntegrator.parseActivityResult turns the returned
     * intent into an IntentResult, and non-null contents are posted with the stored credentials to
     * the admin scan endpoint.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        // user's SAVED DATA
        HashMap<String, String> user = session.getUserInfo();

        // The credential fields are refreshed on every result, cancelled scans included, because
        // getParams below reads mobile, sessionId and deviceId from these fields.
        userName = user.get("name");
        deviceId = session.getDeviceId();
        mobile = user.get("mobile");

        sessionId = user.get("sessionid");

        // A cancelled scan gives null contents, and then no request is sent.
        if (result.getContents() != null) {
            final String barcode = result.getContents().toString();


            StringRequest strReq = new StringRequest(Request.Method.POST,
                    ApiEndpoints.loginBaseUrl + ApiEndpoints.qrCodeScanAdminPage, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");

                        // A successful reply must hold cname, retstate, retdistrict, retloc and
                        // message inside user; any missing key throws and ends in the JSON error
                        // toast.
                        if (error == false) {


                            JSONObject user = jObj.getJSONObject("user");
                            String cname = user.getString("cname");
                            String retstate = user.getString("retstate");
                            String retdistrict = user.getString("retdistrict");
                            String retloc = user.getString("retloc");
                            String message = user.getString("message");

                            // The five values travel as extras under the same keys that
                            // AdminScanSuccessActivity reads in its onCreate.
                            Intent intent = new Intent(AdminHomeActivity.this, AdminScanSuccessActivity.class);
                            intent.putExtra("cname", cname);
                            intent.putExtra("retstate", retstate);
                            intent.putExtra("retdistrict", retdistrict);
                            intent.putExtra("retloc", retloc);
                            intent.putExtra("message", message);

                            startActivity(intent);
                            // Finishing here means the success screen cannot pop back to this
                            // instance; its back and home actions start a new AdminHomeActivity
                            // instead.
                            finish();
                        } else {
                            // On a rejected scan the user stays on this screen and can scan again.
                            String errorMsg = jObj.getString("error_msg");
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
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // POST parameters

                    String company_code = session.getStoredString("companycode");

                    Map<String, String> params = new HashMap<String, String>();
                    // retBar is sent as an empty string; the scanned text goes under barcode, and
                    // the company code stored in prefs goes under compcode.
                    params.put("retBar", "");
                    params.put("mobile1", mobile);
                    params.put("barcode", barcode);
                    params.put("sessionid", sessionId);
                    params.put("deviceid", deviceId);
                    params.put("compcode", company_code);
                    return params;
                }
            };

            // Adding request to request queue
            VolleySingleton.getInstance(this).addToRequestQueue(strReq);
        }
    }

    /**
     * Creates the session, titles the toolbar with the stored name, wires the scanner, profile and
     * logout buttons, and tints the status bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_home);

        // Must come before any other use of session, including later calls into onActivityResult
        // and logout.
        session = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = session.getUserInfo();

        // name
        userName = user.get("name");

        // user state and location
        String oprState = user.get("oprstate");
        String oprLoc = user.get("oprloc");

        // role
        String role = user.get("role");

        // header
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The name is set as the action bar title and copied into the custom toolbar TextView, and
        // then the built-in title is hidden, so the name appears only once.
        getSupportActionBar().setTitle(userName);
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // SCANNER

        scannerButton = (ImageButton) findViewById(R.id.btnscanner);
        scannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Runtime camera permission exists from API 23; on older versions it is granted at
                // install, and the check is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    PermissionHelper permissionHelper =new PermissionHelper();
                    // When the helper reports that the permission is not granted, this tap returns
                    // without starting the scanner.
                    if (!permissionHelper.checkAndRequestPermission(AdminHomeActivity.this, Manifest.permission.CAMERA)) {

                        Toast.makeText(AdminHomeActivity.this,"Permission not granted",Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        Toast.makeText(AdminHomeActivity.this,"Permission granted",Toast.LENGTH_SHORT).show();
                    }
                }

                IntentIntegrator integrator = new IntentIntegrator(AdminHomeActivity.this);
                integrator.setPrompt("Scan a barcode");
                integrator.setBeepEnabled(true);
                integrator.setOrientationLocked(true);
                // ALL_CODE_TYPES lets the scanner accept every format it supports, so both QR
                // codes and linear barcodes reach onActivityResult.
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                // Opens the scanner activity; its result comes back through onActivityResult
                // above.
                integrator.initiateScan();

            }
        });

//PROFILE BUTTON

        profileButton = (ImageButton) findViewById(R.id.imbt_profile);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdminHomeActivity.this, UserProfileActivity.class);
                startActivity(intent);
            }
        });

        // LOGOUT
        logoutButton = (ImageButton) findViewById(R.id.logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(AdminHomeActivity.this);
                builder.setTitle("Alert");
                builder.setMessage("Are you sure you want to Logout?");

                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Close the dialog and log out
                        dialog.cancel();
                        // logout only queues the request; the screen stays until the server
                        // confirms success.
                        logout();
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Just close the dialog
                        dialog.cancel();
                    }
                });

                builder.show();

            }
        });

        // To change the Color of StatusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens NavigationRoleActivity and finishes this screen, instead of returning to
        // whatever was below it; every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(AdminHomeActivity.this, NavigationRoleActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        return false;
    }



    @Override
    protected void onResume() {
        // Registering on each resume points the application-wide callback at whichever activity is
        // currently in front.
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
        // A reconnect only dismisses the dialog; the field keeps a reference to the dismissed
        // dialog.
        if (isConnected) {

            if (noConnectionDialog != null) {
                noConnectionDialog.dismiss();
            }
        } else if (!isFinishing()) {

            // Each disconnect dismisses any earlier dialog, builds a new one and replaces the
            // field; a reconnect dismisses whichever dialog the field holds at that moment.
            if (noConnectionDialog != null) {
                noConnectionDialog.dismiss();
            }
            // A title-less dialog is built from custom_dialog_error with a transparent window
            // background, so only the layout's own shape shows.
            noConnectionDialog = new Dialog(AdminHomeActivity.this);
            noConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noConnectionDialog.setContentView(R.layout.custom_dialog_error);
            noConnectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            TextView tvHeader = noConnectionDialog.findViewById(R.id.tvheader);
            TextView tvBody = noConnectionDialog.findViewById(R.id.tvmessage);

            tvHeader.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvBody.setTextColor(Color.parseColor("#000000"));
            tvBody.setText("Sorry! Not connected to internet");

            ImageButton btnReload = noConnectionDialog.findViewById(R.id.btnreload);

            // The reload button is hidden, so the dialog goes away only on a reconnect callback or
            // when a later disconnect replaces it.
            btnReload.setVisibility(View.GONE);
            btnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    noConnectionDialog.dismiss();

                }
            });


            noConnectionDialog.show();
            // Not cancelable: the back key and outside taps leave it showing until the network
            // returns.
            noConnectionDialog.setCancelable(false);

        }
}}
