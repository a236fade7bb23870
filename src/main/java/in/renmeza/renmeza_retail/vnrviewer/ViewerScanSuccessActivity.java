/*
 * Scan result screen that shows the crop, variety, ups and points of a scanned code for the
 * current retailer and lets the user scan the next one. onCreate fills the views from intent
 * extras and loads the variety image by name with Glide; the scan button starts a ZXing scan whose
 * result comes back through onActivityResult. There the code is posted through Volley together
 * with session values and the company code. A success response restarts this activity with the new
 * details as extras and finishes the current instance, while an error response clears the fields
 * and shows the server's message. While resumed, the activity is the application's network
 * listener and shows a non-cancelable dialog when connectivity is lost.
 */
package in.renmeza.renmeza_retail.vnrviewer;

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

import app.session.UserPrefs;
import app.network.ApiEndpoints;
import app.network.VolleySingleton;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewerScanSuccessActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener{

    /**
     * Profile and session values cached from UserPrefs; onCreate and onActivityResult each set
     * their own subset, so mobile, sessionId, deviceId and barcode hold values only after a scan
     * result has arrived.
     */
    private String userName, deviceId, mobile, crop, variety, ups, sessionId, message, retailerName, barcode,
            points, role, operatorState, territory, roleShort;
    private TextView cropText,varietyText,upsText,pointsText,retailerNameText,messageText;
    private ImageView varietyImage;
    private ImageButton homeButton,scanButton,backButton;
    private UserPrefs session;
    /**
     * Holds the offline dialog currently shown, if any, so the next network change can dismiss it
     * before showing another or on reconnect.
     */
    private Dialog errorDialog;
    Toolbar toolbar;
    private TextView toolbarTitle;

    /**
     * Scanning barcode to get crop, variety, points details of scanned barcode
     * by sending scanned barcode data, mobile, session id, retailer code, device id,
     * company code to backend
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        //Getting activity results of qr/barcode scanner
        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        // Reading user data from session
        HashMap<String, String> user = session.getUserInfo();
        userName = user.get("name");
        deviceId = session.getDeviceId();
        mobile = user.get("mobile");
        sessionId = user.get("sessionid");
        // The value from getRetBar is posted as "retBar" alongside the scanned code.
        barcode = session.getRetBar();

        // parseActivityResult returns null for request codes that are not the scanner's, so this
        // screen expects only scanner results here. When result.getContents() is null, no request is sent.
        if (result.getContents() != null) {

            // Kept in a final local so the anonymous getParams can post it as "barcode".
            final String qrcode = result.getContents().toString();

            // Getting data from server by sending data as params
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.qrCodeScanPage,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // The response must carry a boolean "error": false comes with a
                                // "user" object holding crop, variety, ups, schpoints and message
                                // strings, and true comes with an "error_msg" string; any missing
                                // key throws JSONException and lands in the catch below.
                                if (!obj.getBoolean("error")) {
                                    JSONObject userObj = obj.getJSONObject("user");

                                    // Getting data from server
                                    String st_crop = userObj.getString("crop");
                                    String st_variety = userObj.getString("variety");
                                    String st_ups = userObj.getString("ups");
                                    String st_points = userObj.getString("schpoints");
                                    String message = userObj.getString("message");

                                    //Intent scanning success screen
                                    Intent i = new Intent(ViewerScanSuccessActivity.this, ViewerScanSuccessActivity.class);

                                    //putting server data as intent extras
                                    i.putExtra("crop", st_crop);
                                    i.putExtra("variety", st_variety);
                                    i.putExtra("ups", st_ups);
                                    i.putExtra("points", st_points);
                                    i.putExtra("message", message);

                                    // These view updates apply to the instance finished just
                                    // below; the new instance shows its own values, taken from the
                                    // extras.
                                    messageText.setTextColor(Color.parseColor("#4CAF50"));

                                    com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request = com.bumptech.glide.Glide.with(ViewerScanSuccessActivity.this)
                                            .load(ApiEndpoints.varietyImagesBaseUrl + variety + ".png");

                                    request.placeholder(R.drawable.no_preview);
                                    request.optionalCenterCrop();
                                    request.into(varietyImage);


                                    //starting intent
                                    startActivity(i);
                                    finish();
                                } else {
                                    // Displaying the error message
                                    String errorMsg = obj.getString("error_msg");
                                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();

                                    messageText.setTextColor(Color.parseColor("#FFEC0A0A"));
                                    messageText.setText(errorMsg);
                                    cropText.setText("");
                                    varietyText.setText("");
                                    upsText.setText("");
                                    pointsText.setText("");
                                    varietyImage.setImageResource(R.mipmap.ic_nopreview);

                                }
                            } catch (JSONException e) {
                                // JSON error
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures only toast Volley's message; the displayed
                            // fields stay as they were.
                            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {

                    // The company code is read when Volley builds the body, not when the scan
                    // result returned.
                    final String srcompcode = session.getStoredString("companycode");

                    // Posting parameters to post url
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("retBar", barcode);
                    params.put("mobile1", mobile);
                    params.put("barcode", qrcode);
                    params.put("sessionid", sessionId);
                    params.put("deviceid", deviceId);
                    params.put("compcode", srcompcode);

                    return params;
                }
            };

            // Adding request to request queue
            VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity by default, and NavigationRoleActivity is
        // then started on top of whatever remains, without the task-clearing flags that the home
        // and back buttons use.
        super.onBackPressed();
        startActivity(new Intent(ViewerScanSuccessActivity.this, NavigationRoleActivity.class));
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer_scan_success);

        //Data from shared preferences
        session = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = session.getUserInfo();
        userName = user.get("name");
        role = user.get("role");
        roleShort = user.get("rolesh");
        territory = user.get("territory");
        String oprloc = user.get("oprloc");
        operatorState = user.get("oprstate");

        // The retailer name comes from preferences rather than the extras, so it labels every
        // instance of this screen.
        retailerName = session.getRetName();

        // Initializing Toolbar and setting it as the actionbar
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);

        // Only role "salesperson" appends the territory: with territory "T1" the title is "N\nRS,
        // ST - T1", otherwise "N\nRS, ST"; role must be non-null because equals is called on it.
        if(role.equals("salesperson")) {
            getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + operatorState + " - " + territory);
        } else {
            getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + operatorState);
        }

        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //getting extras from intent
        crop = getIntent().getStringExtra("crop");
        variety = getIntent().getStringExtra("variety");
        ups = getIntent().getStringExtra("ups");
        points = getIntent().getStringExtra("points");
        message = getIntent().getStringExtra("message");

        messageText = (TextView) findViewById(R.id.tv_message);
        cropText = (TextView) findViewById(R.id.tv_crop);
        varietyText = (TextView) findViewById(R.id.tv_variety);
        upsText = (TextView) findViewById(R.id.tv_ups);
        pointsText = (TextView) findViewById(R.id.tv_schemepoints);
        retailerNameText = (TextView)findViewById(R.id.tv_retname);
        varietyImage = (ImageView)findViewById(R.id.iv_varietyimage);

        // The image URL is built from the variety name: for variety "X1" it is
        // varietyImagesBaseUrl + "X1.png", and the no_preview drawable is the placeholder.
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request = com.bumptech.glide.Glide.with(this)
                .load(ApiEndpoints.varietyImagesBaseUrl+variety+".png");

        request.placeholder(R.drawable.no_preview);
        request.optionalCenterCrop();
        request.into(varietyImage);

        //Displaying data
        retailerNameText.setText("Retailer : "+retailerName);
        messageText.setTextColor(Color.parseColor("#4CAF50"));
        messageText.setText(message);
        cropText.setText(crop);
        varietyText.setText(variety);
        upsText.setText(ups);
        pointsText.setText(points);


        scanButton = (ImageButton) findViewById(R.id.scannerButton);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initiateScan launches the scanner for a result that comes back to
                // onActivityResult; every code type is accepted, orientation is locked, and a beep
                // sounds on a successful scan.
                final IntentIntegrator integrator = new IntentIntegrator(ViewerScanSuccessActivity.this);
                integrator.setPrompt("Scan a barcode");
                integrator.setBeepEnabled(true);
                integrator.setOrientationLocked(true);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.initiateScan();
            }
        });


        //Intent to Navigation Role Screen for ACTION_HOME function
        homeButton = (ImageButton)findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ViewerScanSuccessActivity.this, NavigationRoleActivity.class);
                // NEW_TASK together with CLEAR_TASK leaves NavigationRoleActivity as the only
                // screen in the task; finish also ends this instance.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

        //Intent to Navigation Role Screen for back navigation
        backButton = (ImageButton)findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back resets the task the same way as home instead of returning to the previous
                // screen.
                Intent i = new Intent(ViewerScanSuccessActivity.this, NavigationRoleActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

        // Setting status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register network state connection listener
        MyApplication.getInstance().setConnectionCallback(this);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

        // On reconnect only the existing dialog is dismissed; on loss any old dialog is dismissed
        // first, so only one is ever shown.
        if(isConnected){
            if (errorDialog!=null){
                errorDialog.dismiss();
            }
        } else {

            if (errorDialog != null) {
                errorDialog.dismiss();
            }
            // The dialog is rebuilt on each loss, with no title and a transparent window
            // background so only the custom layout's own background shows.
            errorDialog = new Dialog(this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.custom_dialog_error);
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView error_header = (TextView)errorDialog.findViewById(R.id.tvheader);
            TextView error_message = (TextView)errorDialog.findViewById(R.id.tvmessage);

            error_header.setTextColor(getResources().getColor(R.color.colorPrimary));
            error_message.setTextColor(Color.parseColor("#000000"));
            error_message.setText("Sorry! Not connected to internet");

            ImageButton btnReload = (ImageButton)errorDialog.findViewById(R.id.btnreload);
            btnReload.setVisibility(View.GONE);

            btnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });

            errorDialog.show();
            // Because it is not cancelable, back presses and outside touches do not close it; it
            // stays until onNetworkStateChanged reports a connection.
            errorDialog.setCancelable(false);

        }
    }
}
