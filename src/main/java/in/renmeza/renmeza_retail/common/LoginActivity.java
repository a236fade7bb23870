/*
 * Drives the login screen: it takes a mobile number and password, posts them to the login
 * endpoint, and routes the user on by the server's reply. On creation it clears stored orders,
 * resolves a device id, and starts ToggleTask, whose onToggle callback either asks for an app
 * update or tries a silent login with a saved session id. Both login paths store the user, company
 * list, colours and flags in UserPrefs before choosing the company list, terms dialog, OTP screen
 * or main navigation. The device id is held in one field that the click handlers, resolveDeviceId
 * and the request bodies all share. Volley callbacks return on the UI thread and close the shared
 * progress dialog.
 */
package in.renmeza.renmeza_retail.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.api.ApiCallback;
import app.api.ApiRequest;
import app.network.ApiEndpoints;
import app.network.NetworkChecker;
import app.network.PermissionHelper;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.db.OrderDbHelper;
import app.model.CompanyItem;
import app.response.ResponseParser;
import app.session.FcmTokenStore;
import app.session.UserPrefs;
import app.toggle.OnToggleListener;
import app.toggle.ToggleTask;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the login screen, this activity is the network-state listener registered in onResume and
 * the ToggleTask callback target, so it reacts to connectivity changes and to the update check
 * result.
 */
public class LoginActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener, OnToggleListener {

    /**
     * Mobile and password inputs; both are read and trimmed only when a button is clicked, never
     * while typing.
     */
    private EditText mobileField,  passwordField;
    private Button submitButton;
    private UserPrefs sessionManager;
    private TextView forgotPasswordView;
    /**
     * One shared, non-cancelable progress dialog used by manual login, auto-login and password
     * reset; showProgress and hideProgress guard it with isShowing checks.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the current "no internet" dialog so a later state change can dismiss it before
     * building a new one.
     */
    private Dialog errorDialog;
    /**
     * Read by the update dialog's Cancel button; true by default and not changed anywhere in this
     * class, so Cancel closes the activity.
     */
    boolean finishOnCancel = true;

    /**
     * Device id shared by the click handlers, resolveDeviceId and the getParams overrides; it
     * starts as an empty string and becomes null when the device lookup and the stored value both
     * return null.
     */
    String deviceId ="";

    /**
     * Builds the UI, clears orders, resolves the device id, then starts the update check. Login
     * itself happens only after a button click or the ToggleTask callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // This view is the same one later bound to forgotPasswordView; the movement method makes
        // spans clickable, while the actual action comes from the click listener set below.
        TextView forgotpassword = (TextView) findViewById(R.id.forgotpassward);
        forgotpassword.setClickable(true);
        forgotpassword.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "Forgot Password?";
        forgotpassword.setText(Html.fromHtml(text));

        //UI References
        mobileField = (EditText) findViewById(R.id.loginId);
        passwordField = (EditText) findViewById(R.id.passward);
        // Rejects any insertion that contains whitespace. If a paste of "ab cd" arrives, the loop
        // finds the space and returns "", so the whole pasted chunk is dropped, not just the
        // space.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        // Returning an empty string replaces the entire source range, so nothing
                        // from this edit is inserted.
                        return "";
                    }
                }
                // Returning null tells the framework to accept the source text unchanged.
                return null;
            }
        };
        // setFilters replaces any filters declared in the layout, so this whitespace filter is the
        // only one active on the password field.
        passwordField.setFilters(new InputFilter[]{filter});
        progressDialog = new ProgressDialog(this);
        // Non-cancelable so the user cannot dismiss it by tapping outside while a request is in
        // flight; only hideProgress closes it.
        progressDialog.setCancelable(false);
        //sessionManager
        sessionManager = new UserPrefs(getApplicationContext());

        // Orders stored in the local database are wiped every time the login screen is created,
        // before any user is known.
        OrderDbHelper ordDbHelper = new OrderDbHelper(getApplicationContext());
        ordDbHelper.clearOrders();

        // Resolved early so a stored or freshly fetched id is usually available before auto-login
        // builds its request.
        resolveDeviceId();

        // Runs the toggle check asynchronously; its result comes back through onToggle, which
        // either shows the update dialog or calls autoLogin.
        new ToggleTask(this, this).execute();


        //Submit button click event
        submitButton = (Button) findViewById(R.id.submitButton);
        // Re-resolves the device id on every click, then, if online, validates the inputs and
        // calls loginUser. The two SDK branches differ only in the permission check.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Requesting Permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23+ the helper's return value gates everything: when it returns false
                    // the click does nothing more, and the user must tap again after granting.
                    boolean permissionGranted = new PermissionHelper().checkAndRequestPermission(LoginActivity.this,android.Manifest.permission.READ_PHONE_STATE);
                    if (!permissionGranted) {
                        return;
                    }
                    // Prefers the device-reported id and persists it; when that is null, falls
                    // back to the id saved in preferences, and only when both are null asks the
                    // server for a code.
                    deviceId = UiUtils.getInstance().getDeviceId(LoginActivity.this);
                    if(deviceId != null){
                        sessionManager.saveDeviceId(deviceId);
                    }
                    else{
                        deviceId = sessionManager.getDeviceId();
                        if(deviceId != null){
                            sessionManager.saveDeviceId(deviceId);
                        }
                        else{
                            // fetchDeviceCode is asynchronous and stores the server code only in
                            // preferences, so for this click deviceId stays null; loginUser
                            // resolves it once more before sending.
                            fetchDeviceCode();
                        }
                    }
                }
                else{
                    deviceId = UiUtils.getInstance().getDeviceId(LoginActivity.this);
                    if(deviceId != null){
                        sessionManager.saveDeviceId(deviceId);
                    }
                    else{
                        deviceId = sessionManager.getDeviceId();
                        if(deviceId != null){
                            sessionManager.saveDeviceId(deviceId);
                        }
                        else{
                            fetchDeviceCode();
                        }
                    }
                }

                // Connectivity is checked only after the device id step, so the permission prompt
                // can appear even while offline.
                if (new NetworkChecker(LoginActivity.this).isConnected()) {

                    String mobile = mobileField.getText().toString().trim();
                    String pass = passwordField.getText().toString().trim();
                    // Both fields must be non-empty after trimming. An empty mobile number is
                    // tested first, so with both fields empty only the mobile prompt is shown.
                    if (!mobile.isEmpty() && !pass.isEmpty()) {
                        loginUser(mobile, pass);
                    } else {
                        if (mobile.isEmpty()) {
                            UiUtils.getInstance().showOkAlert(LoginActivity.this,"Please enter Mobile Number");
                        } else if (pass.isEmpty()) {
                            UiUtils.getInstance().showOkAlert(LoginActivity.this,"Please enter Password");
                        } else {
                            UiUtils.getInstance().showOkAlert(LoginActivity.this,"Please enter Mobile number and Password");
                        }
                    }
                } else {
                    UiUtils.getInstance().showOkAlert(LoginActivity.this,"No internet access");
                }
            }
        });

        //Forgot Password
        forgotPasswordView = findViewById(R.id.forgotpassward);
        // Same device id resolution as the login button, then a password reset request for the
        // entered mobile number, with no password needed.
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //Requesting Permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Returns early when permission is not granted, so no reset request is sent
                    // until a later tap succeeds.
                    boolean permissionGranted = new PermissionHelper().checkAndRequestPermission(LoginActivity.this,android.Manifest.permission.READ_PHONE_STATE);
                    if (!permissionGranted) {
                        return;
                    }
                    deviceId = UiUtils.getInstance().getDeviceId(LoginActivity.this);
                    if(deviceId != null){
                        sessionManager.saveDeviceId(deviceId);
                    }
                    else{
                        deviceId = sessionManager.getDeviceId();
                        if(deviceId != null){
                            sessionManager.saveDeviceId(deviceId);
                        }
                        else{
                            fetchDeviceCode();
                        }
                    }
                }
                else{
                    // Pre-M devices skip the runtime permission check and go straight to the
                    // device id lookup.
                    deviceId = UiUtils.getInstance().getDeviceId(LoginActivity.this);
                    if(deviceId != null){
                        sessionManager.saveDeviceId(deviceId);
                    }
                    else{
                        deviceId = sessionManager.getDeviceId();
                        if(deviceId != null){
                            sessionManager.saveDeviceId(deviceId);
                        }
                        else{
                            fetchDeviceCode();
                        }
                    }
                }

                if (new NetworkChecker(LoginActivity.this).isConnected()) {

                    // Re-reads the id from preferences instead of using the field, so the reset
                    // request carries whatever the resolution steps above last saved.
                    deviceId = sessionManager.getDeviceId();
                    String mobile = mobileField.getText().toString().trim();
                    if (!mobile.isEmpty() ) {
                        // The request is asynchronous; on success it opens the reset screen with
                        // the mobile number echoed back by the server.
                        requestPasswordReset(mobile,deviceId);
                    } else {
                            UiUtils.getInstance().showOkAlert(LoginActivity.this,"Please enter the Mobile No");
                    }
                } else {
                    UiUtils.getInstance().showOkAlert(LoginActivity.this,"No internet access !");
                }
            }
        });

        // setStatusBarColor exists only from API 21, hence the version guard.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorGreen));
        }


    }

    /**
     * Registering here means the activity gets connectivity callbacks whenever it returns to the
     * foreground; it is never unregistered in this class.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setConnectionCallback(this);

    }

    /**
     * Shown when ToggleTask reports that an app change is needed. The user either opens the store
     * page or, with finishOnCancel true, leaves the login screen.
     */
    public void showUpdateDialog() {

        Builder builder = new Builder(this);
        builder.setTitle((String) getString(R.string.app_name));
        builder.setMessage("Update App");

        // Non-cancelable, so Back or an outside tap cannot dismiss it; one of the two buttons must
        // be pressed.
        builder.setCancelable(false);

        builder.setPositiveButton("update now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the market: scheme with this app's package name, so a store app that
                // handles that scheme opens the app's listing.
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id="+getPackageName())));
                dialog.cancel();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With the default true, Cancel closes the login screen, so a user who declines
                // the update cannot reach login.
                if(finishOnCancel) {
                    finish();
                }
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Posts the credentials and, on success, saves the user profile and company data before
     * routing. The result goes to the company list (several companies), the terms dialog or
     * OTP/main screen (one company), or nowhere (no companies).
     */
    private void loginUser(String mobileNo, String pass) {

        progressDialog.setMessage("Logging in ...");
        showProgress();
        // Resolved again right before the request because a click may have left deviceId null
        // after an asynchronous server fetch.
        resolveDeviceId();
        // Volley calls getParams when it builds the body, so the deviceId field is read at send
        // time, not when this object is created.
        StringRequest jsonReq = new StringRequest(Request.Method.POST, ApiEndpoints.baseUrl + ApiEndpoints.loginPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The server signals failure with "error": true and a readable "error_msg"; a
                    // missing "error" key throws JSONException and ends up in the catch below.
                    if (!jObj.getBoolean("error")) {
                        JSONObject jUser = jObj.getJSONObject("user");

                        String name = jUser.getString("name");
                        String role = jUser.getString("role");
                        String mobileno = jUser.getString("mobile1");
                        String sessionid = jUser.getString("sessionid");
                        String otpreq = jUser.getString("otpreq");
                        String oprstate = jUser.getString("oprstate");
                        String oprloc = jUser.getString("oprloc");
                        String retqrcode = jUser.getString("retqrcode");
                        String territory = jUser.getString("territory");
                        String rolesh = jUser.getString("rolesh");
                        String oprid = jUser.getString("oprid");
                        String tncflg = jUser.getString("tncflg");
                        // Every getString and getInt here throws JSONException when the key is
                        // missing, so one absent field stops the whole login and shows the JSON
                        // error toast.
                        String apptncflg = jUser.getString("apptncflg"); //TERMS AND CONDITION ACCEPTANCE FLAG
                        String password = jUser.getString("password");
                        String gpsFlag = jUser.getString("gpsflg");
                        int CompanyForRole = jUser.getInt("compflg");
                        String noteaccess = jUser.getString("noteaccess");
                        String rettype = jUser.getString("rettype");
                        String srcloseflg = jUser.getString("srcloseflg");
                        // Flags are saved before the company array is parsed, so they stay stored
                        // even if a later step throws.
                        sessionManager.saveValue(gpsFlag, "gpsflg");
                        sessionManager.saveValue(noteaccess, "noteaccess");

                        // The array is wrapped as {"CompObj": [...]} and saved as text; the
                        // single-company branch reads that text back and parses it with
                        // ResponseParser.
                        JSONArray compObjArray = jUser.getJSONArray("comparray");

                        JSONObject compObj = new JSONObject();
                        compObj.put("CompObj", compObjArray);

                        sessionManager.saveValue(compObj.toString(),"comp_obj");

                        // Collects each entry's "compcode". For a comparray of two objects,
                        // companyarray gets two codes and the user goes to CompanyListActivity.
                        ArrayList<String> companyarray = new ArrayList<>();
                        for(int i=0; i<compObjArray.length();i++){
                            JSONObject jsonObject = compObjArray.getJSONObject(i);
                            companyarray.add(jsonObject.getString("compcode"));
                        }

                        //Saving the company codes
                        sessionManager.saveList(companyarray, "companyarray");
                        // The company flag is stored as text, for example a compflg of 1 is saved
                        // as "1".
                        sessionManager.saveUserInfo(name, mobileno, role, sessionid, oprstate, oprloc, retqrcode, rolesh, territory, String.valueOf(CompanyForRole),rettype, srcloseflg);
                        // With zero companies neither branch runs, so the user stays on this
                        // screen with the progress dialog already closed and no message shown.
                        if (companyarray.size() > 1) {
                            Intent companyIntent = new Intent(LoginActivity.this, CompanyListActivity.class);
                            companyIntent.putExtra("otpreq", otpreq);
                            companyIntent.putExtra("password", password);
                            companyIntent.putExtra("oprid", oprid);
                            companyIntent.putExtra("tncflg", tncflg);
                            startActivity(companyIntent);
                            finish();


                        } else if (companyarray.size() == 1) {

                                // With exactly one company, it becomes the active company without
                                // any picker being shown.
                                sessionManager.saveValue(companyarray.get(0), "companycode");

                                String compObjString = sessionManager.getStoredString("comp_obj");
                                ResponseParser parser = ResponseParser.getInstance();
                                ArrayList<CompanyItem> compArray = parser.parseCompanies(compObjString);
                                // Reads the first parsed company, which matches
                                // companyarray.get(0) because both come from the same comparray.
                                String primaryColor = compArray.get(0).getColor1();
                                String secondaryColor = compArray.get(0).getColor2();
                                String unreadNotificationCount = compArray.get(0).getUnreadCount();
                                sessionManager.saveValue(unreadNotificationCount, "unread_noti_count");
                                // Colours are stored under keys "1" (primary) and "2" (secondary)
                                // for other screens to read from the "colormap" entry.
                                HashMap<String,String> colorObj = new HashMap<>();
                                colorObj.put("1",  primaryColor);
                                colorObj.put("2",secondaryColor);
                                sessionManager.saveMap(colorObj,"colormap");

                                // An acceptance flag of "0" (after trimming) shows the terms
                                // dialog, and routing waits until acceptTerms succeeds. This check
                                // exists only in manual login; autoLogin skips it.
                                if(apptncflg.trim().equalsIgnoreCase("0")){
                                    showTermsDialog(mobileno,password,oprid,tncflg,otpreq);
                                }
                                else{
                                    // Case-insensitive, so "Yes" or "YES" also require OTP; any
                                    // other value goes straight to navigation.
                                    if (otpreq.trim().equalsIgnoreCase("yes")) {
                                        Intent otpIntent = new Intent(LoginActivity.this, OTPActivity.class);
                                        otpIntent.putExtra("password", password);
                                        otpIntent.putExtra("oprid", oprid);
                                        otpIntent.putExtra("tncflg", tncflg);
                                        startActivity(otpIntent);
                                        finish();

                                    } else {
                                        Intent navigationIntent = new Intent(LoginActivity.this, NavigationRoleActivity.class);
                                        // NEW_TASK together with CLEAR_TOP makes
                                        // NavigationRoleActivity the top of a task without earlier
                                        // screens above it; finish() also removes this login
                                        // screen.
                                        navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(navigationIntent);
                                        finish();
                                    }
                                }

                        }
                    }
                    else{
                        // Server-side rejections, such as wrong credentials, are shown in an OK
                        // alert and leave the fields as entered for another try.
                        String error_msg = jObj.getString("error_msg");
                        UiUtils.getInstance().showOkAlert(LoginActivity.this,error_msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed or incomplete responses show the parser message in a toast; the
                    // progress dialog was already hidden at the top of onResponse.
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show Volley's message and close the progress dialog so
                // the user can retry.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideProgress();
            }
        }) {
            // Form-encoded POST body. The session id is sent empty because credentials are used
            // instead; autoLogin does the reverse.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobileNo);
                params.put("password", pass);
                params.put("sessionid", "");
                params.put("deviceid",deviceId);
                return params;
            }
        };
        // Requests go through the shared Volley queue, so the response callbacks run on the main
        // thread and may touch views directly.
        VolleySingleton.getInstance(this).addToRequestQueue(jsonReq);
    }

    /**
     * Posts the mobile number and device id to the reset endpoint. On success it opens
     * ForgotPasswordActivity without finishing this screen, so Back returns to login.
     */
    private void requestPasswordReset(String mobileNo, String deviceId ) {

        progressDialog.setMessage("Proccessing...");
        showProgress();
        // The deviceId used in getParams below is this method's parameter, which hides the field
        // of the same name.
        StringRequest jsonReq = new StringRequest(Request.Method.POST, ApiEndpoints.baseUrl + ApiEndpoints.forgotPassPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Only the "mobile1" value from the response is passed on; the reset screen
                    // receives the server's copy of the number, not the typed one.
                    if (!jObj.getBoolean("error")) {
                        JSONObject jUser = jObj.getJSONObject("user");

                        String message = jUser.getString("message");
                        String mobileno = jUser.getString("mobile1");
                        Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                        i.putExtra("mobile", mobileno);
                        startActivity(i);
                    }
                    else{
                        String error_msg = jObj.getString("error_msg");
                        UiUtils.getInstance().showOkAlert(LoginActivity.this,error_msg);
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
                hideProgress();
            }
        }) {
            // Sends only the mobile number and device id.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobileNo);
                params.put("deviceid", deviceId);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(jsonReq);
    }

    /**
     * Asks the server for a device code when neither the device nor preferences supply an id. It
     * runs without a progress dialog and only stores the result in preferences, leaving the
     * deviceId field unchanged.
     */
    private void fetchDeviceCode() {
        StringRequest jsonReq = new StringRequest(Request.Method.POST, ApiEndpoints.baseUrl + ApiEndpoints.deviceCodePage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        JSONObject jUser = jObj.getJSONObject("user");
                        String deviceCode = jUser.getString("devicecode");
                        // Stored for later lookups: the next resolveDeviceId or click reads it
                        // from preferences through getDeviceId.
                        sessionManager.saveDeviceId(deviceCode);
                    }
                    else{
                        String error_msg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),error_msg,Toast.LENGTH_LONG).show();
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
            // Sends an empty parameter map, so the request carries no identifying fields.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(jsonReq);
    }

    /**
     * Safe to call when nothing is showing; response handlers call it unconditionally, including
     * acceptTerms, which never shows the dialog itself.
     */
    private void hideProgress(){
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Resolves the device id in order: device lookup, then the saved preference, then an
     * asynchronous server fetch. Only the first two paths write to the field and preferences here.
     */
    private void resolveDeviceId(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionGranted = new PermissionHelper().checkAndRequestPermission(this, android.Manifest.permission.READ_PHONE_STATE);
            // On API 23+ without permission the field keeps its previous value, which is the
            // initial empty string on first use.
            if (!permissionGranted) return;

            deviceId = UiUtils.getInstance().getDeviceId(this);
            if(deviceId==null){
                deviceId = sessionManager.getDeviceId();
                if(deviceId==null){
                    // Returns before the save below, because deviceId is null here and the server
                    // code is stored by fetchDeviceCode's callback instead.
                    fetchDeviceCode();
                    return;
                }
            }
        } else {

            deviceId = UiUtils.getInstance().getDeviceId(this);
            if(deviceId==null){
                deviceId = sessionManager.getDeviceId();
                if(deviceId==null){
                    fetchDeviceCode();
                    return;
                }
            }
        }
        // Reached only with a non-null id from the device or from preferences; re-saving a value
        // read from preferences writes the same value back.
        sessionManager.saveDeviceId(deviceId);

    }

    /**
     * Sends the locally stored push token with the given identifier to the register endpoint.
     * autoLogin passes the mobile number as the "email" value.
     */
    private void registerDeviceToken(String email){

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Registering Device...");
        pd.show();
        // The token comes from FcmTokenStore; a null value means no token has been stored yet, and
        // registration is skipped with a toast.
        String newToken = FcmTokenStore.getInstance(this).getToken();

        // The progress dialog is closed on every exit: this early return, success and error.
        if(newToken ==null){
            pd.dismiss();
            Toast.makeText(this,"Token not generated",Toast.LENGTH_LONG).show();
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("email",email);
        params.put("token",newToken);



        // execute api request
        new ApiRequest().send(this, ApiEndpoints.registerDevicePage, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                pd.dismiss();

                try {
                    JSONObject mainJson = new JSONObject(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errMsg) {
                pd.dismiss();
            }
        });
    }

    /**
     * Silent login from the saved session id, triggered by onToggle when no update is needed. It
     * posts the session id and device id instead of credentials and routes like loginUser, but
     * without the terms check.
     */
    private void autoLogin(){

        // getUserInfo returns a map, and the session id is cast from it; when none was saved the
        // method does nothing and the login form stays visible.
        String sessionid = (String) sessionManager.getUserInfo().get("sessionid");
        deviceId = sessionManager.getDeviceId();
        // Both values are read before the request object is built; getParams later uses this local
        // session id and the deviceId field.
        if(sessionid!=null) {
            progressDialog.setMessage("Logging in ...");
            showProgress();
            StringRequest jsonReq = new StringRequest(Request.Method.POST, ApiEndpoints.baseUrl + ApiEndpoints.loginPage, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideProgress();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        if (!jObj.getBoolean("error")) {
                            JSONObject jUser = jObj.getJSONObject("user");

                            final String name = jUser.getString("name");
                            final String role = jUser.getString("role");
                            final String mobileno = jUser.getString("mobile1");
                            final String sessionid = jUser.getString("sessionid");
                            final String oprstate = jUser.getString("oprstate");
                            final String oprloc = jUser.getString("oprloc");
                            final String retqrcode = jUser.getString("retqrcode");
                            final String territory = jUser.getString("territory");
                            final String rolesh = jUser.getString("rolesh");
                            final String otpreq = jUser.getString("otpreq");
                            final String password = jUser.getString("password");
                            final String tncflg = jUser.getString("tncflg");
                            final String oprid = jUser.getString("oprid");
                            int CompanyForRole = jUser.getInt("compflg");
                            final String gpsFlag = jUser.getString("gpsflg");
                            final String noteaccess = jUser.getString("noteaccess");
                            final String rettype = jUser.getString("rettype");

                            final String srcloseflg = jUser.getString("srcloseflg");
                            sessionManager.saveUserInfo(name, mobileno, role, sessionid, oprstate, oprloc, retqrcode, rolesh, territory, String.valueOf(CompanyForRole),rettype, srcloseflg);
                            sessionManager.saveValue(gpsFlag, "gpsflg");
                            sessionManager.saveValue(noteaccess, "noteaccess");
                            // Registration runs as its own request with its own progress dialog,
                            // in parallel with the routing below; it does not wait for or affect
                            // navigation.
                            registerDeviceToken(mobileno);

                            JSONArray compObjArray = jUser.getJSONArray("comparray");

                            JSONObject compObj = new JSONObject();
                            compObj.put("CompObj", compObjArray);

                            sessionManager.saveValue(compObj.toString(),"comp_obj");

                            ArrayList<String> companyarray = new ArrayList<>();
                            for(int i=0; i<compObjArray.length();i++){
                                JSONObject jsonObject = compObjArray.getJSONObject(i);
                                companyarray.add(jsonObject.getString("compcode"));
                            }


                            //Saving the company codes
                            sessionManager.saveList(companyarray, "companyarray");

                            // Same routing rule as loginUser: more than one company goes to the
                            // picker, exactly one is selected automatically, and zero leaves the
                            // user here.
                            if (companyarray.size() > 1) {
                                Intent companyIntent = new Intent(LoginActivity.this, CompanyListActivity.class);
                                companyIntent.putExtra("otpreq", otpreq);
                                companyIntent.putExtra("password", password);
                                companyIntent.putExtra("oprid", oprid);
                                companyIntent.putExtra("tncflg", tncflg);
                                startActivity(companyIntent);
                                finish();


                            } else if (companyarray.size() == 1) {

                                sessionManager.saveValue(companyarray.get(0), "companycode");

                                String compObjString = sessionManager.getStoredString("comp_obj");
                                ResponseParser parser = ResponseParser.getInstance();
                                ArrayList<CompanyItem> compArray = parser.parseCompanies(compObjString);
                                String primaryColor = compArray.get(0).getColor1();
                                String secondaryColor = compArray.get(0).getColor2();
                                String unreadNotificationCount = compArray.get(0).getUnreadCount();
                                sessionManager.saveValue(unreadNotificationCount, "unread_noti_count");
                                HashMap<String,String> colorObj = new HashMap<>();
                                colorObj.put("1",  primaryColor);
                                colorObj.put("2",secondaryColor);
                                sessionManager.saveMap(colorObj,"colormap");

                                // Unlike loginUser there is no terms-acceptance check, so a
                                // restored session goes straight to OTP or navigation.
                                if (otpreq.trim().equalsIgnoreCase("yes")) {
                                    Intent otpIntent = new Intent(LoginActivity.this, OTPActivity.class);
                                    otpIntent.putExtra("password", password);
                                    otpIntent.putExtra("oprid", oprid);
                                    otpIntent.putExtra("tncflg", tncflg);
                                    startActivity(otpIntent);
                                    finish();


                                } else {
                                    Intent navigationIntent = new Intent(LoginActivity.this, NavigationRoleActivity.class);
                                    navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(navigationIntent);
                                    finish();
                                }
                            }
                        }
                        else{
                            String error_msg = jObj.getString("error_msg");
                            Toast.makeText(getApplicationContext(),error_msg,Toast.LENGTH_LONG).show();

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
                    hideProgress();

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Empty credentials tell this same login endpoint to authenticate by session
                    // id and device id instead.
                    params.put("mobile1", "");
                    params.put("password", "");
                    params.put("sessionid", sessionid);
                    params.put("deviceid", deviceId);
                    return params;
                }
            };

            // Queued only when a session id exists; without one no request is made and no dialog
            // is shown.
            VolleySingleton.getInstance(this).addToRequestQueue(jsonReq);
        }

    }

    /**
     * Prevents a second show call while a request is already in progress, for example when login
     * is tapped twice.
     */
    private void showProgress(){
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    //Rendering the Terms and Condition UI
    private void showTermsDialog(String mobileNo, String password, String oprid, String tncflg, String otpreq) {
        // Builds a titleless dialog from a custom layout and fills it with the full terms text.
        // Agree triggers acceptTerms; Disagree only shows a toast and leaves the dialog open.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customrow_terms_conditions);
        TextView termsTextView = (TextView) dialog.findViewById(R.id.tvtermsandconditions);
        TextView headingTermsTextView = (TextView) dialog.findViewById(R.id.tvtermshead);
        headingTermsTextView.setText("Terms of Use");
        // The terms body is built from fixed strings and placed as plain text, with no HTML or
        // link handling.
        String termsHeading = " \tFieldPoint TERMS OF SERVICE\n";
        String termsAndCondition = " \tThese terms of service (Terms) govern your use of the FieldPoint " +
                "application for mobile and handheld devices (App) and the services provided thereunder. " +
                "Please read these terms and conditions (Terms) carefully before you download, install or use " +
                "the App. By clicking on the “I Agree” button, you signify your acceptance of the Terms, " +
                "and your agreement to be bound by them. The Terms may be amended from time to time with " +
                "notice to you. In order to continue using the App, you will be required to accept the revised " +
                "Terms. Failure to comply with the Terms can result in suspension of your ability to use the App.";
        String serviceOverview="\n\n1.\tSERVICE OVERVIEW\n  \tThe App is part of a service designed to enable registered users who have agreed to be trade partners and associated sales team for the purpose of client organization’s retailer loyalty management program and other associated sales promotional schemes. When the App is installed on your mobile or handheld device, it enables the trade partners and associated team to be part of the client organization’s sales promotional schemes. The registered user’s device and initiates a protocol by which the information specified in the Privacy Policy (including location information) about its business organization is collected. In the event of operation of scheme, various routine transactional activities like scanning of QR Code for claiming scheme benefits in terms of points are claimed. Similarly, registered trade partners are notified about the progress of his points tally. The App also allows users to conduct a redemption process at the end of the scheme and claim various benefits through app.";
        String requirements="\n\n2.\tREQUIREMENTS FOR USE\n  \tYou agree to turn on and allow the App access to the camera and GPS services on your mobile or handheld device. You acknowledge that if your device is switched off or in airplane mode, if camera and GPS services on your device are turned off or if you revoke the App’s access to camera and GPS services on your device, it will not be able capture all necessary information which will impair the completeness and accuracy of the Services. You agree to keep the mobile or handheld device on which the App is installed in your possession at all times and to not share it with or allow anyone else to use it. You acknowledge that if you do so it could result in you being falsely identified as being trade partner or not being identified when you are.";
        String use="\n\n3.\tUSE\n  \tYou agree that you will only use the App in good faith and will not provide false or misleading information about yourself and your trading activities under the scheme. You agree that you will not do anything to throttle, engineer a denial of service, or in any other manner impair the performance or functionality of the App. You agree that you will not tamper with, reverse-engineer or otherwise use the App for any purpose for which it was not intended including, but not limited to, accessing information about registered users stored in the App, identifying or attempting to identify other registered users or gaining or attempting to gain access to the cloud database of the Service.";
        String privacy="\n\n4.\tPRIVACY\n  \tYou hereby consent to the collection and use of your personal information for the provision of the Services. The details of the personal information collected and the manner in which it collected and Draft Version by whom as well as the purposes for which it will be used is more fully set out in our privacy policy which is available here. You are free to choose not to provide this information at any time by revoking the App’s access to camera and GPS services or by deleting the App from your mobile or handheld device. However, should you do so, you acknowledge that you will no longer be able to avail of the Services.";
        String disruption="\n\n5.\tDISRUPTION\n  \tYou agree that you have no expectation of, or right to permanent and uninterrupted access to the Services. While the Services are intended to be accessible to you from everywhere on a 24x7 basis, from time to time and without prior notice of downtime, access to the App or the Services or to any part thereof may be suspended on either a temporary or permanent basis and either with respect to all or a certain class of users.";
        String limitaionofliability="\n\n6.\tLIMITATION OF LIABILITY\n  \tYou agree and acknowledge that the developer organization Brightfield Systems will not be liable for any " +
                "claims in relation to the use of the App, including but not limited to (a) your inability " +
                "to access or use the App or the Services; (b) the failure of the App or the Services to accurately " +
                "record the transactions, points and claims; (c) the accuracy of the information provided by the App or the Services;" +
                " (d) any unauthorized access to your information or modification thereof.";

        String disclaimer="\n\n7.\tDISCLAIMER\n  \tThe App is being made available on an \"as-is\" basis and the developer organization Brightfield Systems makes no " +
                "warranties of any kind, whether express, implied, statutory or otherwise, with respect to the functioning of the App or its ability to accurately " +
                "record the information. All services such as those provided by this App are never wholly free from defects, errors and bugs, and the Brightfield Systems provides no warranty or representation to that effect or that " +
                "the App will be compatible with any application, or software not specifically identified as compatible. " +
                "The Brightfield Systems specifically disclaims any implied warranties of fitness for a particular purpose or non-infringement. " +
                "The functioning of the App is dependent on the compliance by all registered users of the App with these Terms. " +
                "Accordingly, the Brightfield Systems disclaims all liability on account of such non-compliance by other registered users. " +
                "The Services that are being provided (including the scanning of QR codes, its results, points credited and any reports compiled by the App) are not a substitute for common prudence and general book keeping.";

        String governingLaw="\n\n8.\tGOVERNING LAW\n  \tThese Terms shall be governed by the laws of India and jurisdiction to be Pune, Maharashtra.";

        // Sections are joined in their numbered order; each one starts with blank lines so they
        // render as separate paragraphs.
        String terms = termsHeading + termsAndCondition + serviceOverview + requirements + use + privacy + disruption + limitaionofliability + disclaimer+ governingLaw;
        termsTextView.setText(terms);
        final Button agree = (Button) dialog.findViewById(R.id.btnagree);
        final Button disagree = (Button) dialog.findViewById(R.id.btndisagree);

        // The routing values from the login response are passed on so acceptTerms can continue to
        // OTP or navigation after the server records the acceptance.
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptTerms(mobileNo, dialog, password, oprid, tncflg, otpreq);
            }
        });
        // Disagree neither dismisses the dialog nor finishes the activity, so the user stays in
        // the dialog.
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "You need to agree to terms of use to enter the app", Toast.LENGTH_LONG).show();
            }
        });
        dialog.show();
        // Set after show(), still in effect: Back and outside taps cannot close the dialog,
        // leaving Agree as the only way forward.
        dialog.setCancelable(false);
    }

    /**
     * Records acceptance of the terms for the mobile number, then dismisses the terms dialog and
     * routes by otpreq like the login paths. On failure the dialog stays open for another Agree.
     */
    private void acceptTerms(String mobileNo, Dialog dialog,String password, String oprid, String tncflg, String otpreq){
        StringRequest jsonReq = new StringRequest(Request.Method.POST, ApiEndpoints.baseUrl + ApiEndpoints.appUserAgreementPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // No progress dialog is shown for this request; the call only makes sure any
                // leftover one is closed.
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        String role = (String) sessionManager.getUserInfo().get("role");


                        // Dismissed only after the server confirms, so a failed acceptance keeps
                        // the terms in front of the user.
                        dialog.dismiss();
                        if (otpreq.trim().equalsIgnoreCase("yes")) {
                            Intent otpIntent = new Intent(LoginActivity.this, OTPActivity.class);
                            otpIntent.putExtra("password", password);
                            otpIntent.putExtra("oprid", oprid);
                            otpIntent.putExtra("tncflg", tncflg);
                            startActivity(otpIntent);
                            finish();


                        } else {
                            Intent navigationIntent = new Intent(LoginActivity.this, NavigationRoleActivity.class);
                            navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(navigationIntent);
                            finish();
                        }
                    }
                    else{
                        String error_msg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),error_msg,Toast.LENGTH_LONG).show();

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
                hideProgress();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobileNo);
                // The company code is a fixed value here, not the one saved in preferences during
                // login.
                params.put("compcode", "V");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(jsonReq);
    }

    //Callback from ToggleTask: prompts for an update or tries to log in with the saved session
    @Override
    public void onToggle(boolean changeApp) {
        // True means an update is needed and auto-login is not attempted; false attempts
        // auto-login, which is silent when no session id is stored.
        if(changeApp){
            showUpdateDialog();
        }
        else{
            autoLogin();
        }

    }

    /**
     * Calls finish() after the default handling, so leaving this screen by Back always ends the
     * activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    //Network Listener


    @Override
    public void onNetworkStateChanged(boolean isConnected) {

        // On reconnect only the error dialog is closed; no pending login or request is retried
        // automatically.
        if (isConnected) {
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
        } else {
            // Any existing dialog is dismissed first, so repeated offline events never stack more
            // than one error dialog.
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
            // A fresh dialog is built on each offline event, with a transparent window background
            // so the custom layout's own shape shows.
            errorDialog = new Dialog(this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.custom_dialog_error);
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView errorHeader = (TextView) errorDialog.findViewById(R.id.tvheader);
            TextView errmsg = (TextView) errorDialog.findViewById(R.id.tvmessage);
            errorHeader.setTextColor(Color.parseColor("#ffffff"));
            errmsg.setTextColor(Color.parseColor("#ffffff"));
            errmsg.setText("Sorry! Not connected to internet");
            ImageButton buttonReload = (ImageButton) errorDialog.findViewById(R.id.btnreload);
            // The reload button is hidden, so the dialog can only be closed by
            // onNetworkStateChanged when connectivity returns.
            buttonReload.setVisibility(View.GONE);
            buttonReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
            // Non-cancelable, so the offline notice blocks interaction with the login form until
            // the connection is back.
            errorDialog.setCancelable(false);
        }

    }


}
