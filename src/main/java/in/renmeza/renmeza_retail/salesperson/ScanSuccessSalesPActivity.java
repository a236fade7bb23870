/*
 * Shows the outcome of a coupon scan made on a salesperson's behalf. onCreate fills the text views
 * from the launching intent's crop, variety, ups, points and message extras, loads the variety
 * image by name, and builds the toolbar title from the stored user profile. onActivityResult takes
 * a ZXing scan result and posts the coupon with session values to the scan endpoint. On success it
 * relaunches this same activity with the new extras; on rejection it blanks the fields in place
 * and shows the server's message in red. The reload button leads to ScannerActivity for another
 * coupon, and the home, back and system back paths lead to NavigationRoleActivity, while onResume
 * registers for network changes that raise or close an offline dialog.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import app.network.ApiEndpoints;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanSuccessSalesPActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {
    private UserPrefs sessionManager;
    /**
     * Session values copied from UserPrefs in onActivityResult; getParams reads them when Volley
     * builds the request body, so they must be set before the request is queued.
     */
    private String userName, deviceId, mobile, sessionId, retBar;
    Toolbar toolbar;

    /**
     * Bound in onCreate and later written by the scan-response callbacks in onActivityResult.
     */
    private TextView messageView, cropView, varietyView, upsView, schemePointsView;
    private ImageView varietyImage;
    /**
     * Latest offline dialog; null until the first loss of connection.
     */
    private Dialog errorDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {


        super.onActivityResult(requestCode, resultCode, intent);

        // Decodes the ZXing scanner's reply; getContents is null when the scan was cancelled.
        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);



        // Refreshed on every result, so the request carries the current session and the retailer
        // barcode saved by the last retailer scan.
        HashMap<String, String> userdetails = sessionManager.getUserInfo();
        userName = userdetails.get("name");
        deviceId = sessionManager.getDeviceId();
        mobile = userdetails.get("mobile");
        sessionId = userdetails.get("sessionid");
        retBar = sessionManager.getRetBar();

        // A cancelled scan sends nothing and leaves the current result on screen.
        if (result.getContents() != null) {
            final String barcode = result.getContents();


            // Volley delivers both listeners on the main thread, which lets them update views and
            // start activities directly.
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    ApiEndpoints.BASE_URL + ApiEndpoints.SCAN_COUPON,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                //converting response to json object
                                JSONObject obj = new JSONObject(response);

                                //if no error in response
                                if (!obj.getBoolean("error")) {

                                    //getting the user from the response
                                    JSONObject userJson = obj.getJSONObject("user");

                                    // Each getString throws when its key is missing, so a partial
                                    // "user" object ends in the JSON error toast with no screen
                                    // change.
                                    String crop = userJson.getString("crop");
                                    String variety = userJson.getString("variety");
                                    String ups = userJson.getString("ups");
                                    String schpoints = userJson.getString("schpoints");
                                    String message = userJson.getString("message");

                                    // The new instance reads these extras back in its onCreate;
                                    // "schpoints" travels under the key "points", which is the key
                                    // onCreate reads.
                                    Intent intent = new Intent(ScanSuccessSalesPActivity.this, ScanSuccessSalesPActivity.class);
                                    intent.putExtra("crop", crop);
                                    intent.putExtra("variety", variety);
                                    intent.putExtra("ups", ups);
                                    intent.putExtra("points", schpoints);
                                    intent.putExtra("message", message);

                                    messageView.setTextColor(Color.parseColor("#4CAF50"));

                                    com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> optionalRequest = com.bumptech.glide.Glide.with(ScanSuccessSalesPActivity.this)
                                            .load(ApiEndpoints.VARIETY_IMAGE_URL + variety + ".png");
                                    optionalRequest.placeholder(R.drawable.no_preview);
                                    optionalRequest.optionalCenterCrop();
                                    optionalRequest.into(varietyImage);

                                    // Finishing after the start keeps a single result screen on
                                    // the back stack instead of one per scan.
                                    startActivity(intent);
                                    finish();

                                } else {
                                    // Rejection stays on this screen and clears the earlier
                                    // result, so an old crop or variety is not shown next to the
                                    // new error.
                                    String errorMsg = obj.getString("error_msg");

                                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                                    messageView.setTextColor(Color.parseColor("#FFEC0A0A"));
                                    messageView.setText(errorMsg);
                                    cropView.setText("");
                                    varietyView.setText("");
                                    upsView.setText("");
                                    schemePointsView.setText("");
                                    // Resets the picture to the no-preview mipmap in place of the
                                    // last variety image.
                                    varietyImage.setImageResource(R.mipmap.ic_nopreview);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {

                    String compcode = sessionManager.getStoredString("companycode");

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("retBar", retBar);
                    // The user's mobile goes under "mobile1" and the scanned coupon under
                    // "barcode", the same names ScannerActivity sends to this endpoint.
                    params.put("mobile1", mobile);
                    params.put("barcode", barcode);
                    params.put("sessionid", sessionId);
                    params.put("deviceid", deviceId);
                    params.put("compcode", compcode);

                    return params;
                }
            };

            VolleySingleton.getInstance(ScanSuccessSalesPActivity.this).addToRequestQueue(stringRequest);

        }

    }

    @Override
    public void onBackPressed() {
        // System back closes this screen and opens NavigationRoleActivity instead of returning to
        // the screen that launched it.
        super.onBackPressed();
        startActivity(new Intent(ScanSuccessSalesPActivity.this, NavigationRoleActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_success_sales_p);

        sessionManager = new UserPrefs(getApplicationContext());
        // Profile keys used for the title: "role" picks the layout, "rolesh", "oprstate" and
        // "territory" fill it.
        HashMap<String, String> userinfo = sessionManager.getUserInfo();
        userName = userinfo.get("name");
        String userRole = userinfo.get("role");
        String shortRole = userinfo.get("rolesh");
        String territory = userinfo.get("territory");
        String operatorLoc = userinfo.get("oprloc");
        String operatorState = userinfo.get("oprstate");

        String retName = sessionManager.getRetName();

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        TextView toolTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Only the "salesperson" role gets the territory appended; for name "A", rolesh "SP",
        // state "Kerala" and territory "North" the title is "A" over "SP, Kerala - North".
        if (userRole.equals("salesperson")) {
            getSupportActionBar().setTitle(userName + "\n" + shortRole + ", " + operatorState + " - " + territory);
        } else {
            getSupportActionBar().setTitle(userName + "\n" + shortRole + ", " + operatorState);
        }
        // The title is copied into the custom toolbar_title view and the default title is hidden,
        // so it is drawn once.
        toolTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Extras come from ScannerActivity or from this activity's own relaunch; getStringExtra
        // gives null for an absent key.
        Intent intent = getIntent();
        String crop = intent.getStringExtra("crop");
        String variety = intent.getStringExtra("variety");
        String ups = intent.getStringExtra("ups");
        String points = intent.getStringExtra("points");
        String message = intent.getStringExtra("message");


        messageView = (TextView) findViewById(R.id.tv_message);
        cropView = (TextView) findViewById(R.id.tv_crop);
        varietyView = (TextView) findViewById(R.id.tv_variety);
        upsView = (TextView) findViewById(R.id.tv_ups);
        schemePointsView = (TextView) findViewById(R.id.tv_schemepoints);
        TextView retNameTxt = (TextView) findViewById(R.id.tv_retname);
        varietyImage = (ImageView) findViewById(R.id.iv_varietyimage);


        // The image URL is the variety appended to VARIETY_IMAGE_URL plus ".png", e.g. variety
        // "X1" loads VARIETY_IMAGE_URL + "X1.png"; the placeholder shows until it loads.
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> optionalRequest = com.bumptech.glide.Glide.with(ScanSuccessSalesPActivity.this)
                .load(ApiEndpoints.VARIETY_IMAGE_URL + variety + ".png");
        optionalRequest.placeholder(R.drawable.no_preview);
        optionalRequest.optionalCenterCrop();
        optionalRequest.into(varietyImage);

        retNameTxt.setText("Retailer : " + retName);
        messageView.setTextColor(Color.parseColor("#4CAF50"));
        messageView.setText(message);
        cropView.setText(crop);
        varietyView.setText(variety);
        upsView.setText(ups);
        schemePointsView.setText(points);

        ImageButton btnReload = (ImageButton) findViewById(R.id.scannerButton);
        // Scan type "couponcode" makes ScannerActivity submit a coupon rather than verify a
        // retailer, since only "retcode" selects verification.
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ScanSuccessSalesPActivity.this, ScannerActivity.class);
                intent.putExtra("scantype", "couponcode");
                // CLEAR_TOP reuses a ScannerActivity already in the task and removes the screens
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        ImageButton btnHome = (ImageButton) findViewById(R.id.home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanSuccessSalesPActivity.this, NavigationRoleActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task, so the home screen becomes its only
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        final ImageButton btnBack = (ImageButton) findViewById(R.id.back_nav);
        // Behaves like the home button, not like system back.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ScanSuccessSalesPActivity.this, NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        // setStatusBarColor exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume makes this screen the receiver of network-state changes
        // while it is in front.
        MyApplication.getInstance().setConnectionCallback(this);

    }

    @Override
    public void onNetworkStateChanged(boolean isInternetAvailable) {

        if (isInternetAvailable) {

            // Reconnecting only closes the dialog; no request is resent.
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
        } else if (!isFinishing()) {

            // Every loss of connection builds a new dialog. Any earlier one is dismissed first,
            // so only the latest one, kept in errorDialog, can be showing.
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
            // A new dialog is built on every loss of connection.
            errorDialog = new Dialog(ScanSuccessSalesPActivity.this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.custom_dialog_error);
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView tvHeader = (TextView) errorDialog.findViewById(R.id.tvheader);
            TextView tvMessage = (TextView) errorDialog.findViewById(R.id.tvmessage);
            // Header and message views come from the custom_dialog_error layout, so these ids must
            // exist there.
            tvHeader.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvMessage.setTextColor(Color.parseColor("#000000"));
            tvMessage.setText("Sorry! Not connected to internet");

            ImageButton btnErrorReload = (ImageButton) errorDialog.findViewById(R.id.btnreload);
            btnErrorReload.setVisibility(View.GONE);
            btnErrorReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    errorDialog.dismiss();
                }
            });

            errorDialog.show();
            // Not cancelable, so back presses and outside taps leave it open until the connection
            // returns.
            errorDialog.setCancelable(false);


        }
    }
}
