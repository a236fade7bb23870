/*
 * Runs the transfer home screen, where three scan buttons record the pending action in scanAction
 * and launch a ZXing one-dimensional barcode scan. On API 23 and later, each button first checks
 * the camera permission. When the scanner returns, onActivityResult reads scanAction and sends the
 * barcode either to submitBarcodeScan (activate or deactivate) or to requestBarcodeStatus. Each
 * request posts through the Volley queue and, on a successful JSON reply, opens a result screen
 * and finishes this one. scanAction is saved in the instance bundle so that a result arriving
 * after recreation still reaches the right request. Logout is confirmed by a dialog, and a network
 * listener registered in onResume shows a blocking dialog while offline.
 */
package in.renmeza.renmeza_retail.cnf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.network.ApiEndpoints;
import app.network.PermissionHelper;
import app.network.VolleySingleton;
import app.session.UserPrefs;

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

/**
 * Implements NetworkStateListener so that MyApplication can call onNetworkStateChanged once
 * onResume has registered this instance.
 */
public class TransferHomeActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {

    //variables for views
    private TextView activateButton, deactivateButton, reportButton, barcodeStatusButton;
    private ImageButton logoutButton;
    private ImageButton profileButton;

    //session value variables
    private String deviceId, sessionId;
    /**
     * onCreate fills only userName, operationState and operationLocation; mobile, deviceId and
     * sessionId get their values inside the logout request's getParams.
     */
    private String userName, operationState, operationLocation, mobile;

    //variables for dialog
    private Dialog errorDialog;

    /**
     * Created in onCreate from the application context and read again in every request's
     * getParams, so the posted values are those stored in prefs when Volley builds the request
     * body.
     */
    private UserPrefs sessionManager;

    private Toolbar toolbar;
    private TextView toolbarTitle;


    /**
     * The pending scan action. A button sets it before the scan starts, and onActivityResult
     * compares it with the three action strings below to choose the request.
     */
    String scanAction = null;
    /**
     * Compared case-insensitively with scanAction; the activate and deactivate values are also
     * posted unchanged as the scantype parameter.
     */
    String activateAction = "activate";
    String deactivateAction = "deactivate";
    String barcodeStatusAction = "barcodestatus";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_home);
        // Restore the pending action, because the scanner activity can return after this activity
        // was recreated, and the result must still be routed.
        if (savedInstanceState != null) {
            scanAction = savedInstanceState.getString("scanAction");
        }

         // Obtaining data from shared preference
        sessionManager = new UserPrefs(getApplicationContext());

        // getUserInfo gives a map keyed by short names; these three values only build the toolbar
        // title.
        HashMap<String, String> user = sessionManager.getUserInfo();
        userName = user.get("name");
        operationState = user.get("oprstate");
        operationLocation = user.get("oprloc");

          // Toolbar settings
        toolbar = (Toolbar)findViewById(R.id.toolBar);
        this.setSupportActionBar(toolbar);
        toolbarTitle=(TextView)toolbar.findViewById(R.id.toolbar_title);
        // The title is set on the action bar, copied into the custom toolbar_title view, and then
        // the built-in title is hidden so it shows once. For example, name A, location L and state
        // S give "A", then "L, S" on a second line.
        this.getSupportActionBar().setTitle(userName+"\n"+operationLocation+", "+operationState);
        toolbarTitle.setText(toolbar.getTitle()); // Setting toolbar title
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        activateButton = (TextView) findViewById(R.id.tvactivatebarcode);
        deactivateButton = (TextView) findViewById(R.id.tvdeactivatebarcode);
        logoutButton = (ImageButton) findViewById(R.id.logout);
        profileButton = (ImageButton) findViewById(R.id.imbt_profile);

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is recorded before the permission check, so even a denied permission
                // leaves scanAction changed to activate.
                scanAction = activateAction;
                //check for camera permission
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and later, a false return means the camera permission is not yet
                    // held; the click ends there, and the user has to press again to scan.
                    if (!new PermissionHelper().checkAndRequestPermission(TransferHomeActivity.this, Manifest.permission.CAMERA)){
                        Toast.makeText(TransferHomeActivity.this, "Permission not granted", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    else
                        Toast.makeText(TransferHomeActivity.this, "Permission granted", Toast.LENGTH_SHORT).show();
                }

                // Starts the ZXing scanner with a prompt, a beep and a locked orientation, limited
                // to 1D barcode formats. The result comes back through onActivityResult.
                IntentIntegrator scanIntegrator = new IntentIntegrator(TransferHomeActivity.this);
                scanIntegrator.setPrompt("Scan a barcode");
                scanIntegrator.setBeepEnabled(true);
                scanIntegrator.setOrientationLocked(true);
                scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                scanIntegrator.initiateScan();

            }
        });
        deactivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same flow as activate; only the recorded action differs, and it is later
                // posted as scantype deactivate.
                scanAction = deactivateAction;
                //check for camera permission
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!new PermissionHelper().checkAndRequestPermission(TransferHomeActivity.this, Manifest.permission.CAMERA)){
                        Toast.makeText(TransferHomeActivity.this, "Permission not granted", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else
                        Toast.makeText(TransferHomeActivity.this, "Permission granted", Toast.LENGTH_SHORT).show();
                }

                IntentIntegrator scanIntegrator = new IntentIntegrator(TransferHomeActivity.this);
                scanIntegrator.setPrompt("Scan a barcode");
                scanIntegrator.setBeepEnabled(true);
                scanIntegrator.setOrientationLocked(true);
                scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                scanIntegrator.initiateScan();

            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first, because logging out clears the stored session once
                // the server agrees.
                AlertDialog.Builder alert = new AlertDialog.Builder(TransferHomeActivity.this);
                alert.setTitle("Alert");

                alert.setMessage("Are you sure you want to Logout?");

                alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The dialog closes before the request is sent. logout is asynchronous,
                        // and only its reply decides whether the session is cleared.
                        dialog.cancel();
                        logout();

                    }
                });

                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });

                alert.show();
            }
        });
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the profile on top of this screen without finishing it, so back returns
                // here.
                Intent intent = new Intent(TransferHomeActivity.this, UserProfileActivity.class);
                startActivity(intent);
            }
        });

        reportButton = findViewById(R.id.tvreport);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The report home opens on top of this screen; this activity stays on the back
                // stack.
                Intent intent = new Intent(TransferHomeActivity.this, TransferReportHomeActivity.class);
                startActivity(intent);
            }
        });

        // setStatusBarColor is available only from API 21, hence the version guard.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // change the status bar color
            window.setStatusBarColor(this.getResources().getColor(R.color.colorGreen));
        }

        barcodeStatusButton = findViewById(R.id.tvbarcodestatus);
        barcodeStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status lookup uses the same permission check and scanner setup; only the
                // action string differs, and it routes the result to requestBarcodeStatus.
                scanAction = barcodeStatusAction;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!new PermissionHelper().checkAndRequestPermission(TransferHomeActivity.this, Manifest.permission.CAMERA)){
                        Toast.makeText(TransferHomeActivity.this, "Permission not granted", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else
                        Toast.makeText(TransferHomeActivity.this, "Permission granted", Toast.LENGTH_SHORT).show();
                }

                IntentIntegrator scanIntegrator = new IntentIntegrator(TransferHomeActivity.this);
                scanIntegrator.setPrompt("Scan a barcode");
                scanIntegrator.setBeepEnabled(true);
                scanIntegrator.setOrientationLocked(true);
                scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                scanIntegrator.initiateScan();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the pending action so that the restore in onCreate can route a late scan
        // result.
        outState.putString("scanAction", scanAction);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult decodes the scanner's reply. A cancelled scan has null contents, so
        // nothing is sent.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // getting the scanned value
        if (scanningResult.getContents() != null) {
            String scanContent = scanningResult.getContents().toString();

            // Routes by scanAction. Activate and deactivate share one endpoint and pass the action
            // along. Barcodestatus goes to the status endpoint. Any other value drops the scanned
            // content.
            if(scanAction.equalsIgnoreCase(activateAction) || scanAction.equalsIgnoreCase(deactivateAction)){

                submitBarcodeScan(scanContent, scanAction);
            }
            else if(scanAction.equalsIgnoreCase(barcodeStatusAction)){

                requestBarcodeStatus(scanContent, scanAction);
            }

        }
    }

    // scan of barcode
    private void submitBarcodeScan(String barcode, final String btnString) {
        // POSTs to the barcode scan page. The anonymous subclass supplies the form fields through
        // getParams, which Volley calls when it builds the body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.barcodeScanPage,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.v("JSON", response);
                        try {
                            Log.v("JSON", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // The server reports failure through the boolean error plus error_msg.
                            // A missing key throws JSONException and ends in the JSON-error toast.
                            boolean error = jsonObject.getBoolean("error");

                            if (!error) {
                                JSONObject user = jsonObject.getJSONObject("user");
                                String crop = user.getString("crop");
                                String variety = user.getString("variety");
                                String ups = user.getString("ups");
                                // These locals shadow the method parameters, so the forwarded
                                // scantype and barcode come from the server reply rather than from
                                // the scan.
                                String btnString = user.getString("scantype");
                                String message = user.getString("message");
                                String barcode = user.getString("barcode");

                                Intent intent = new Intent(TransferHomeActivity.this, TransferScanSuccessActivity.class);
                                Toast.makeText(TransferHomeActivity.this, message, Toast.LENGTH_LONG).show();

                                //sending values
                                intent.putExtra("crop", crop);
                                intent.putExtra("variety", variety);
                                intent.putExtra("ups", ups);
                                intent.putExtra("btnstring", btnString);
                                intent.putExtra("message", message);
                                intent.putExtra("barcode", barcode);


                                // Finishing after startActivity removes this screen from the back
                                // stack once the success screen is open.
                                startActivity(intent);
                                finish();

                            } else {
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
                // Network and HTTP failures show Volley's message and leave the user here to scan
                // again.
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //getting values from session
                HashMap<String, String> user = sessionManager.getUserInfo();
                // Device id, mobile and company code are read from prefs inside getParams each
                // time a request is built.
                String deviceId = sessionManager.getDeviceId();
                String mobile = user.get("mobile");
                String compCode = sessionManager.getStoredString("companycode");

                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // scantype carries the action the button recorded, activate or deactivate.
                params.put("scantype",btnString);
                params.put("mobile1", mobile);
                params.put("barcode", barcode);
                params.put("deviceid", deviceId);
                params.put("compcode", compCode);

                return params;
            }


        };
        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Looks up a scanned barcode. Only the barcode and company code are posted. On success
     * TransferBarcodeStatusActivity is opened with the bag's activestate and no scantype extra.
     */
    private void requestBarcodeStatus(String barcode, final String btnString) {

        //values read from session; not sent with this request
        HashMap<String, String> user = sessionManager.getUserInfo();
        String deviceId = sessionManager.getDeviceId();
        String mobile = user.get("mobile");

        // POSTs to the barcode status page. The reply handling follows submitBarcodeScan, but it
        // opens the status screen.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.barcodeStatusPage,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean error = jsonObject.getBoolean("error");

                            if (!error) {
                                JSONObject user = jsonObject.getJSONObject("user");
                                String crop = user.getString("crop");
                                String variety = user.getString("variety");
                                String ups = user.getString("ups");
                                String barcode = user.getString("barcode");
                                String message = user.getString("message");

                                Intent intent = new Intent(TransferHomeActivity.this, TransferBarcodeStatusActivity.class);
                                Toast.makeText(TransferHomeActivity.this, message, Toast.LENGTH_LONG).show();

                                //sending values
                                intent.putExtra("crop", crop);
                                intent.putExtra("variety", variety);
                                intent.putExtra("ups", ups);
                                intent.putExtra("barcode", barcode);
                                intent.putExtra("message", message);
                                // activestate is read only here. A reply without it throws before
                                // startActivity, so the screen does not open and the JSON-error
                                // toast shows.
                                intent.putExtra("activestate", user.getString("activestate"));

                                startActivity(intent);
                                finish();

                            } else {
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
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //getting values from session
                String compCode = sessionManager.getStoredString("companycode");

                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // The barcode posted is the scanned value captured by this method's parameter.
                params.put("barcode", barcode);
                params.put("compcode", compCode);

                return params;
            }


        };// Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    private void logout() {
        // The session is cleared and the task reset only after a reply without error. An error
        // reply or a failed request leaves the user logged in on this screen.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.logoutPage,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean error = jsonObject.getBoolean("error");

                            if (!error) {
                                JSONObject user = jsonObject.getJSONObject("user");
                                String message = user.getString("message");
                                UserPrefs sessionManager = new UserPrefs(TransferHomeActivity.this);
                                // Prefs are cleared before the login screen starts.
                                sessionManager.clear();

                                Intent intent = new Intent(TransferHomeActivity.this, LoginActivity.class);
                                // CLEAR_TASK together with NEW_TASK empties the task, so pressing
                                // back on the login screen cannot return to screens of the ended
                                // session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                startActivity(intent);
                                finish();
                            } else {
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
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //getting values from session
                String compCode = sessionManager.getStoredString("companycode");
                HashMap<String, String> user = sessionManager.getUserInfo();
                // Unlike the other requests, these values are written into the activity's fields
                // rather than into locals.
                deviceId = sessionManager.getDeviceId();
                mobile = user.get("mobile");
                sessionId = user.get("sessionid");

                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("sessionid", sessionId);
                params.put("deviceid", deviceId);
                params.put("compcode", compCode);


                return params;
            }
        };
        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens NavigationRoleActivity and finishes this screen, consuming the event.
        // Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            startActivity(new Intent(TransferHomeActivity.this, NavigationRoleActivity.class));
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectionCallback(this);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

            // Offline: any earlier dialog is dismissed before a new one is built, so at most one
            // error dialog from this screen is showing.
            if (!isConnected) {

                //display error message
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
                errorDialog = new Dialog(this);
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setContentView(R.layout.custom_dialog_error);
                errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView tvHeader = (TextView) errorDialog.findViewById(R.id.tvheader);
                TextView tvMessage = (TextView) errorDialog.findViewById(R.id.tvmessage);

                tvHeader.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvMessage.setTextColor(Color.parseColor("#000000"));

                tvMessage.setText("Sorry! Not connected to internet");

                ImageButton ibReload = (ImageButton) errorDialog.findViewById(R.id.btnreload);
                // With reload hidden and setCancelable(false), the dialog stays up until a later
                // connected callback dismisses it.
                ibReload.setVisibility(View.GONE);
                ibReload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        errorDialog.dismiss();

                    }
                });
                errorDialog.show();
                errorDialog.setCancelable(false);
            }else {
                // Back online: the dialog is dismissed if one was ever created; the null check
                // covers a first callback that reports connected.
                if (errorDialog != null){
                    errorDialog.dismiss();
                }
            }

    }
}
