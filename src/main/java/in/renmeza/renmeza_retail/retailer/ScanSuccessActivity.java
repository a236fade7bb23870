/*
 * Shows the result of a coupon scan: crop, variety, units, scheme points, a status message and a
 * variety image loaded with Glide. onCreate first fills these views from intent extras. The
 * scanner button checks the camera permission and opens ScannerActivity. onActivityResult reads a
 * ZXing result, posts the barcode with the session details, and overwrites the same views with
 * either the returned details or an error message. A non-cancelable no-network dialog follows
 * connectivity callbacks while the screen is resumed, and Home, Back and the system back key lead
 * to NavigationRoleActivity.
 */
package in.renmeza.renmeza_retail.retailer;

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

import app.network.PermissionHelper;
import app.session.UserPrefs;
import app.network.ApiEndpoints;
import app.network.VolleySingleton;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;
import in.renmeza.renmeza_retail.salesperson.ScannerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener so MyApplication can report connectivity changes while this screen is
 * resumed.
 */
public class ScanSuccessActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {
    private ImageButton scannerButton, homeButton, backButton;
    private TextView messageView, cropView, varietyView, upsView, schemePointsView;
    /**
     * crop through message hold the launch extras; the response handler uses local variables with
     * the same names, so these fields keep their launch values after a rescan.
     */
    private String crop, variety, ups, points, message,mobile,sessionId,deviceId,userName,operatorLocation,operatorState;
    private ImageView varietyImage;
    private UserPrefs sessionManager;
    Toolbar toolbar;
    private Dialog noNetworkDialog;
    private TextView toolbarTitle;
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        IntentResult result = IntentIntegrator.parseActivityResult(i, i2, intent);
        HashMap<String, String> userDetails = sessionManager.getUserInfo();
        userName = userDetails.get("name");
        deviceId = sessionManager.getDeviceId();
        mobile = userDetails.get("mobile");
        sessionId = userDetails.get("sessionid");
        // A null content means the scan returned no code, for example when it was cancelled, and
        // no request is sent.
        if (result.getContents() != null) {
            // Declared final so the anonymous request subclass can capture it in getParams.
            final String barcode = result.getContents();
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    ApiEndpoints.loginBaseUrl + ApiEndpoints.barcodeScanPage,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                // When "error" is false the reply must carry a "user" object with
                                // crop, variety, ups, schpoints and message; any missing key
                                // throws a JSONException, which is handled below.
                                boolean error = jsonObj.getBoolean("error");
                                if (!error) {
                                    JSONObject user = jsonObj.getJSONObject("user");
                                    String crop = user.getString("crop");
                                    String variety = user.getString("variety");
                                    String ups = user.getString("ups");
                                    String schemePoints = user.getString("schpoints");
                                    String message = user.getString("message");
                                    // The image URL is the base URL plus the variety plus ".png",
                                    // so variety "V12" loads base + "V12.png"; the placeholder
                                    // shows while it loads.
                                    com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> varietyImageRequest = com.bumptech.glide.Glide.with(ScanSuccessActivity.this).load(ApiEndpoints.varietyImageBaseUrl + variety+".png");
                                    varietyImageRequest.placeholder(R.drawable.no_preview);
                                    varietyImageRequest.optionalCenterCrop();
                                    varietyImageRequest.into(varietyImage);
                                    // One color marks success here and another marks errors in the
                                    // branch below, so the message color shows which kind of
                                    // result is displayed.
                                    messageView.setTextColor(Color.parseColor("#4CAF50"));
                                    messageView.setText(message);
                                    cropView.setText(crop);
                                    varietyView.setText(variety);
                                    upsView.setText(ups);
                                    schemePointsView.setText(schemePoints);
                                } else {
                                    String errorMessage = jsonObj.getString("error_msg");
                                    messageView.setTextColor(Color.parseColor("#FFEC0A0A"));
                                    messageView.setText(errorMessage);
                                    cropView.setText("");
                                    varietyView.setText("");
                                    upsView.setText("");
                                    schemePointsView.setText("");
                                    varietyImage.setImageResource(R.mipmap.ic_nopreview);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(),
                                        "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure only shows a toast; the previous result stays on
                            // screen.
                            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // The company code is read when Volley builds the body, at send time.
                    String compcode = sessionManager.getStoredString("companycode");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("retBar", "");
                    params.put("mobile1", mobile);
                    params.put("barcode", barcode);
                    params.put("sessionid", sessionId);
                    params.put("deviceid", deviceId);
                    params.put("compcode", compcode);
                    return params;
                }
            };
            VolleySingleton.getInstance(ScanSuccessActivity.this).addToRequestQueue(stringRequest);
        }
    }
    @Override
    public void onBackPressed() {
        // super ends this screen by default; NavigationRoleActivity is then started without flags,
        // so it is added on top of the existing task.
        super.onBackPressed();
        startActivity(new Intent(ScanSuccessActivity.this, NavigationRoleActivity.class));
        ScanSuccessActivity.this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_success);
        sessionManager = new UserPrefs(getApplicationContext());
        HashMap<String, String> userDetails = sessionManager.getUserInfo();
        userName = userDetails.get("name");
        operatorState = userDetails.get("oprstate");
        operatorLocation = userDetails.get("oprloc");
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // The title is set only when an action bar is attached; it is copied into the custom
        // toolbar TextView and the default title is hidden.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(userName + "\n" + operatorLocation + ", " + operatorState);
            toolbarTitle.setText(toolbar.getTitle());
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Any extra that is absent comes back null, and TextView.setText shows null as empty text.
        crop = this.getIntent().getStringExtra("crop");
        variety = this.getIntent().getStringExtra("variety");
        ups = this.getIntent().getStringExtra("ups");
        points = this.getIntent().getStringExtra("points");
        message = this.getIntent().getStringExtra("message");
        messageView = (TextView) findViewById(R.id.tv_message);
        cropView = (TextView) findViewById(R.id.tv_crop);
        varietyView = (TextView) findViewById(R.id.tv_variety);
        upsView = (TextView) findViewById(R.id.tv_ups);
        schemePointsView = (TextView) findViewById(R.id.tv_schemepoints);
        varietyImage = (ImageView) findViewById(R.id.iv_varietyimage);
        messageView.setTextColor(Color.parseColor("#4CAF50"));
        messageView.setText(message);
        cropView.setText(crop);
        varietyView.setText(variety);
        upsView.setText(ups);
        schemePointsView.setText(points);
        // The same image URL rule as the scan response: base URL plus variety plus ".png".
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> varietyImageRequest = com.bumptech.glide.Glide.with(this).load(ApiEndpoints.varietyImageBaseUrl + variety+".png");
        varietyImageRequest.placeholder(R.drawable.no_preview);
        varietyImageRequest.optionalCenterCrop();
        varietyImageRequest.into(varietyImage);
        scannerButton = (ImageButton) findViewById(R.id.scannerButton);
        scannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permission checks apply only from API 23; on older versions the scanner
                // opens straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If the helper reports the permission as missing, this tap does not start the
                    // scan; the user has to tap again.
                    if (!new PermissionHelper().checkAndRequestPermission(ScanSuccessActivity.this, "android.permission.CAMERA")) {
                        Toast.makeText(ScanSuccessActivity.this, "Permission not granted", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(ScanSuccessActivity.this, "Permission granted", Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(ScanSuccessActivity.this, ScannerActivity.class);
                // ScannerActivity receives the scan type through the "scantype" extra; NEW_TASK
                // with CLEAR_TOP reuses an existing instance in the task instead of stacking a new
                // one.
                intent.putExtra("scantype", "couponcode");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ScanSuccessActivity.this.startActivity(intent);
            }
        });
        homeButton = (ImageButton)findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ScanSuccessActivity.this, NavigationRoleActivity.class);
                // Clearing the task makes NavigationRoleActivity the only activity; Home and Back
                // behave the same way.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
        backButton = (ImageButton)findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ScanSuccessActivity.this, NavigationRoleActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
        // setStatusBarColor exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ScanSuccessActivity.this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so this screen becomes the listener again after another
        // screen has been in front.
        MyApplication.getInstance().setConnectionCallback(this);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // On reconnect only the stored dialog is closed, and the reference is kept.
        if (isConnected) {
            if (null != noNetworkDialog)
                noNetworkDialog.dismiss();
        } else {
            // Each disconnect dismisses any earlier dialog and creates a new one, which is kept in
            // the field and dismissed on reconnect.
            if (null != noNetworkDialog)
                noNetworkDialog.dismiss();
            noNetworkDialog = new Dialog(this);
            noNetworkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noNetworkDialog.setContentView(R.layout.custom_dialog_error);
            // The transparent window background lets only the custom layout's shape show.
            noNetworkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            TextView errorMessage = (TextView) noNetworkDialog.findViewById(R.id.tvheader);
            TextView errorBody = (TextView) noNetworkDialog.findViewById(R.id.tvmessage);

            errorMessage.setTextColor(getResources().getColor(R.color.colorPrimary));
            errorBody.setTextColor(Color.parseColor("#000000"));
            errorBody.setText("Sorry! Not connected to internet");
            ImageButton reloadButton = (ImageButton) noNetworkDialog.findViewById(R.id.btnreload);
            // With the reload button hidden and cancel turned off below, only a reconnect callback
            // closes the dialog.
            reloadButton.setVisibility(View.GONE);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noNetworkDialog.dismiss();
                }
            });
            noNetworkDialog.show();
            // Set after show, so neither Back nor an outside tap can close the dialog.
            noNetworkDialog.setCancelable(false);
        }
    }
}
