/*
 * Home screen for a signed-in retailer, with four actions: scanning a barcode, redeeming points,
 * opening reports, and opening the profile. The toolbar title and colours come from the session
 * and the stored colour map. The scanner flow launches the ZXing scanner and receives its result
 * in onActivityResult, which posts the barcode to the QR scan endpoint and opens
 * ScanSuccessActivity on success. Redeem wipes the local order store and point counters, then
 * loadProducts fetches the gift data and chooses the next screen from the returned company flags.
 * Logout asks for confirmation, posts to the server, clears UserPrefs and restarts at
 * LoginActivity. While the screen is resumed it receives network state changes and shows a
 * blocking dialog when offline.
 */
package in.renmeza.renmeza_retail.retailer;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import app.api.ApiCallback;
import app.api.ApiRequest;
import app.db.OrderDbHelper;
import app.listener.ConfirmListener;
import app.model.CompanyFlags;
import app.network.ApiEndpoints;
import app.network.PermissionHelper;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;
import in.renmeza.renmeza_retail.common.LoginActivity;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;
import in.renmeza.renmeza_retail.common.UserProfileActivity;
import in.renmeza.renmeza_retail.redeempoints.AcknowledgementActivity;
import in.renmeza.renmeza_retail.redeempoints.ShowProductActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {

    private ImageButton logoutButton,profileButton,reportButton;
    private ImageButton scannerButton,redeemButton;
    private String userName;
    private UserPrefs sessionManager;
    private TextView toolbarTitle;
    private ProgressDialog progressDialog;
    /**
     * deviceId, mobile and sessionId are reloaded from UserPrefs just before each scan or logout
     * request uses them; operatorState and operatorLocation only feed the toolbar title.
     */
    private String deviceId,mobile,sessionId,operatorState,operatorLocation;
    /**
     * Holds the offline dialog currently shown, so a later network callback can dismiss it; null
     * until the first disconnect.
     */
    private Dialog noInternetDialog;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // initViews has to run first: it installs the toolbar as the action bar and finds
        // toolbarTitle, and setupUserInfo dereferences both.
        initViews();

        setupUserInfo();

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OrderDbHelper orderdbhelper;
                orderdbhelper = new OrderDbHelper(getApplicationContext());
                // Emptying stored orders and zeroing the total and retBar values gives the redeem
                // flow a fresh starting state before loadProducts asks the server for the catalog.
                orderdbhelper.clearOrders();
                sessionManager.saveTotalPoint("0");
                sessionManager.saveRetBar("0");
                // The remaining points are reset too, so ShowProductActivity starts from the total.
                sessionManager.saveUserPoints(null);
                loadProducts();
            }
        });


        scannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The runtime camera check only runs on API 23 and above; on older devices the
                // scanner is launched directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionHelper permissionHelper = new PermissionHelper();
                    boolean boolean_permission = permissionHelper.checkAndRequestPermission(HomeActivity.this, Manifest.permission.CAMERA);

                    // When the helper reports no permission, no scan starts on this tap, so the
                    // user has to tap again once permission is granted.
                    if (!boolean_permission) {
                        Toast.makeText(HomeActivity.this, "Permission not granted", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(HomeActivity.this, "Permission granted", Toast.LENGTH_SHORT).show();
                    }
                }

                // The scan result comes back through onActivityResult, which sends the scanned
                // code to the server.
                IntentIntegrator integrator = new IntentIntegrator(HomeActivity.this);
                integrator.setPrompt("Scan a barcode");
                integrator.setBeepEnabled(true);
                integrator.setOrientationLocked(true);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.initiateScan();

            }
        });


        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(HomeActivity.this, ReportsHomeActivity.class);
                startActivity(intent);

            }
        });



        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(HomeActivity.this, UserProfileActivity.class);
                startActivity(intent);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logout only runs on confirm; cancelling leaves the session untouched.
                UiUtils.getInstance().showConfirmPopup(HomeActivity.this,
                        getString(R.string.alert_logout),
                        new ConfirmListener() {
                            @Override
                            public void onCancel() {
                            }
                            @Override
                            public void onConfirm() {
                                logout();
                            }
                        });
            }
        });

        // This runs after initViews, so on API 21 and above the status bar ends up colorGreen,
        // replacing the colour-map value set there, while the action bar keeps the colour-map
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Runs for every activity result. The request is only sent when result.getContents() is non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        // mobile, sessionId and deviceId are fields rather than locals because the anonymous
        // request class reads them later, when getParams() builds its map.
        HashMap<String, String> userInfo = sessionManager.getUserInfo();
        userName = userInfo.get("name");
        deviceId = sessionManager.getDeviceId();
        mobile = userInfo.get("mobile");
        sessionId = userInfo.get("sessionid");


        // A cancelled or empty scan gives null contents, and in that case no request is sent.
        if(result.getContents() != null) {

            // Declared final so the anonymous request class can capture it for getParams().
            final String barcode = result.getContents().toString();
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    ApiEndpoints.loginBaseUrl + ApiEndpoints.qrCodeScanPage,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject jObj = new JSONObject(response);
                                // A false "error" means success with a "user" object; a true value
                                // carries "error_msg" instead.
                                boolean error = jObj.getBoolean("error");

                                if (!error) {

                                    JSONObject user = jObj.getJSONObject("user");
                                    String crop = user.getString("crop");
                                    String variety = user.getString("variety");
                                    String ups = user.getString("ups");
                                    String points = user.getString("schpoints");
                                    String message = user.getString("message");

                                    Intent intent = new Intent(HomeActivity.this, ScanSuccessActivity.class);
                                    intent.putExtra("crop",crop);
                                    intent.putExtra("variety",variety);
                                    intent.putExtra("ups",ups);
                                    intent.putExtra("points",points);
                                    intent.putExtra("message",message);
                                    startActivity(intent);
                                    // finish() removes this screen, so backing out of
                                    // ScanSuccessActivity does not return here.
                                    finish();


                                } else {

                                    String errorMsg = jObj.getString("error_msg");
                                    Toast.makeText(getApplicationContext(),
                                            errorMsg, Toast.LENGTH_LONG).show();

                                }
                            } catch (JSONException e) {
                                // A malformed or unexpected response body ends here; the raw
                                // parser message is shown to the user.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(),
                                        "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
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
                    // compcode is read when getParams() is called, not when the request is created.
                    String compCode = sessionManager.getStoredString("companycode");

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("retBar", "");
                    params.put("mobile1", mobile);
                    params.put("barcode", barcode);
                    params.put("sessionid", sessionId);
                    params.put("deviceid", deviceId);
                    params.put("compcode", compCode);

                    return params;
                }

            };
            VolleySingleton.getInstance(HomeActivity.this).addToRequestQueue(myReq);

        }

    }


    /**
     * Posts the logout request. Only a response with error false clears the session and leaves; a
     * server error, JSON failure or network error just shows a toast, and the user stays signed in
     * on this screen.
     */
    private void logout() {

        StringRequest myReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.loginBaseUrl + ApiEndpoints.logoutPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            if (!error) {

                                JSONObject user = jObj.getJSONObject("user");
                                String message = user.getString("message");

                                // The prefs are cleared before LoginActivity starts, so the login
                                // screen sees no stored session.
                                new UserPrefs(HomeActivity.this).clear();
                                Intent mainMenuActivityIntent = new Intent(HomeActivity.this, LoginActivity.class);
                                // CLEAR_TASK with NEW_TASK drops the whole back stack, so Back
                                // from the login screen cannot reopen signed-in screens.
                                mainMenuActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                Toast.makeText(getApplicationContext(),
                                        message, Toast.LENGTH_LONG).show();

                                startActivity(mainMenuActivityIntent);
                                finish();

                            } else {

                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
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

                // Values are read when Volley builds the body, so the fields hold the session as
                // it is at send time.
                HashMap<String, String> userInfo = sessionManager.getUserInfo();
                deviceId = sessionManager.getDeviceId();
                mobile = userInfo.get("mobile");
                sessionId = userInfo.get("sessionid");

                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("sessionid", sessionId);
                params.put("deviceid", deviceId);

                return params;
            }

        };
        VolleySingleton.getInstance(HomeActivity.this).addToRequestQueue(myReq);
    }



    /**
     * Shows the progress dialog, then sends mobile, session, device and company code to the gift
     * redeem endpoint through ApiRequest. The success callback picks the next screen from the
     * company flags. A statusFlag of 0, or statusFlag 1 with redeemFlag 0, parses a gift catalog
     * and opens ShowProductActivity. statusFlag 1 with redeemFlag 1 parses points and gifts and
     * opens AcknowledgementActivity whatever getFlag returns. For example, 1/1/0 goes to
     * AcknowledgementActivity. Any other combination, such as statusFlag 2, starts nothing.
     */
    private void loadProducts() {

        showProgress();

        HashMap<String, String> userInfo = sessionManager.getUserInfo();

        String mobileNumber = userInfo.get("mobile");
        String sessionid = userInfo.get("sessionid");
        String deviceId = sessionManager.getDeviceId();
        String compCode = sessionManager.getStoredString("companycode");

        Map<String,String> params = new HashMap<>();
        params.put("mobile1",mobileNumber);
        params.put("sessionid",sessionid);
        params.put("deviceid",deviceId);
        params.put("compcode",compCode);

        new ApiRequest().send(this, ApiEndpoints.giftRedeemPage, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // The progress dialog is not cancelable, so both callbacks must hide it, or the
                // screen stays blocked.
                hideProgress();
                CompanyFlags companyFlags = ResponseParser.getInstance().parseCompanyFlags(HomeActivity.this, response);
                Intent intent;
                ArrayList productList;
                // The first two branches, and the last two, build identical intents; they differ
                // only in the flag test.
                if (companyFlags.getStatusFlag() == 0) {
                    productList = ResponseParser.getInstance().parseGiftCatalog(HomeActivity.this, response);
                    intent = new Intent(HomeActivity.this, ShowProductActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("productlist", productList);
                    startActivity(intent);
                } else if (companyFlags.getStatusFlag() == 1 && companyFlags.getRedeemFlag() == 0) {
                    productList = ResponseParser.getInstance().parseGiftCatalog(HomeActivity.this, response);
                    intent = new Intent(HomeActivity.this, ShowProductActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("productlist", productList);
                    startActivity(intent);
                } else if (companyFlags.getStatusFlag() == 1 && companyFlags.getRedeemFlag() == 1 && companyFlags.getFlag() != 1) {
                    productList = ResponseParser.getInstance().parsePointsAndGifts(HomeActivity.this, response);
                    intent = new Intent(HomeActivity.this, AcknowledgementActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("productlist", productList);
                    startActivity(intent);
                } else if (companyFlags.getStatusFlag() == 1 && companyFlags.getRedeemFlag() == 1 && companyFlags.getFlag() == 1) {
                    productList = ResponseParser.getInstance().parsePointsAndGifts(HomeActivity.this, response);
                    intent = new Intent(HomeActivity.this, AcknowledgementActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("productlist", productList);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // On failure the dialog is hidden and nothing else is shown; the user stays on the
                // home screen.
                hideProgress();
            }

        });

    }


    /**
     * Builds the toolbar title from the session and creates the progress dialog. The title has the
     * form "name\nlocation, state". It is copied into the custom toolbarTitle view and the
     * built-in title is hidden, so the text appears only once. showProgress and hideProgress
     * dereference progressDialog, so they are only usable after this method has run.
     */
    private void setupUserInfo() {

        sessionManager = new UserPrefs(getApplicationContext());

        HashMap<String, String> userInfo = sessionManager.getUserInfo();
        userName = userInfo.get("name");
        operatorState = userInfo.get("oprstate");
        operatorLocation = userInfo.get("oprloc");
        String role = userInfo.get("role");

        getSupportActionBar().setTitle(userName+"\n"+
                operatorLocation+", "+operatorState);
        // toolbar.getTitle() returns the text just set through the support action bar, because
        // that bar wraps this toolbar.
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

    }

    /**
     * The isShowing guard makes a repeat call a no-op instead of showing the dialog twice.
     */
    private void showProgress(){
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress(){
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sets up the toolbar and finds the buttons. Entry "1" of the stored "colormap" colours both
     * the status bar and the action bar background, and Color.parseColor expects a colour string
     * such as "#RRGGBB". sessionManager is first created here, and setupUserInfo creates it again.
     */
    private void initViews() {

        sessionManager = new UserPrefs(getApplicationContext());
        HashMap<String, String> userInfo = sessionManager.getMap("colormap");
        String colorCode = userInfo.get("1");
        String colorCode2 = userInfo.get("2");

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        reportButton = findViewById(R.id.btnreport);
        profileButton = findViewById(R.id.imbt_profile);
        logoutButton = findViewById(R.id.logout);
        scannerButton = findViewById(R.id.btnscanner);
        redeemButton = findViewById(R.id.redeemBtn);
        UiUtils.getInstance().applyColorFilter(this, new int[]{
                R.drawable.qrcode_scan,
                R.drawable.ic_report,
                R.drawable.wallet_giftcard});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so this flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(colorCode));


            // setSupportActionBar ran a few lines earlier, so getSupportActionBar() is expected to
            // be non-null here.
            Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorCode)));
        }
    }


    /**
     * Back opens NavigationRoleActivity and finishes this screen. The method returns false for
     * every key, including Back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent(HomeActivity.this, NavigationRoleActivity.class);
            startActivity(intent);
            finish();
        }
        return false;
    }


    @Override
    protected void onResume() {
        // Registering in onResume means the callback is set again whenever this screen returns to
        // the foreground.
        super.onResume();
        MyApplication.getInstance().setConnectionCallback(this);    // To check internet connectivity and show alert dialog
    }

    /**
     * Builds a new offline dialog on each disconnect and dismisses the current one on reconnect.
     * The reload button is hidden and the dialog is not cancelable, so a connected callback is the
     * only thing in this class that closes it.
     */
    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        if(isConnected){
            if(noInternetDialog != null)
                noInternetDialog.dismiss();

        }
        else {
            // The previous dialog is dismissed before the field is replaced; otherwise the old one
            // would stay on screen with no reference left to close it.
            if(noInternetDialog != null)
                noInternetDialog.dismiss();
            noInternetDialog = new Dialog(this);
            noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noInternetDialog.setContentView(R.layout.custom_dialog_error);
            noInternetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView headerView =  noInternetDialog.findViewById(R.id.tvheader);
            TextView messageView =  noInternetDialog.findViewById(R.id.tvmessage);
            headerView.setTextColor(getResources().getColor(R.color.colorPrimary));
            messageView.setTextColor(Color.parseColor("#000000"));
            messageView.setText("Sorry! Not connected to internet");

            ImageButton dialogButton = noInternetDialog.findViewById(R.id.btnreload);
            dialogButton.setVisibility(View.GONE);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    noInternetDialog.dismiss();


                }
            });

            noInternetDialog.show();
            // Back presses and outside taps do not close the dialog.
            noInternetDialog.setCancelable(false);
        }
    }


}
