/*
 * Shows the outcome of a transfer scan (crop, variety, units, barcode and the server message) and
 * lets the user keep scanning from the same screen. Details arrive as intent extras. Each further
 * scan is posted with this screen's scan type and cnfId. A success reply reopens this activity
 * with the new details and cnfid and finishes the current one, while a failure is shown in place
 * in red. The home button, the back arrow and the system back key all go to NavigationRoleActivity
 * on a cleared task. A connectivity listener registered on each resume shows a blocking dialog
 * while offline and removes it when the connection returns.
 */
package in.renmeza.renmeza_retail.cnf;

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

import app.network.ApiEndpoints;
import app.network.PermissionHelper;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetworkStateListener so the application object, once given this activity in onResume,
 * can call onNetworkStateChanged when connectivity changes.
 */
public class TransferScanSuccessActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {
    private ImageButton btnActive, btnDeactive;
    private TextView tvActive, tvDeactive;
    private UserPrefs sessionManager;
    private TextView toolbarTitleTV;
    private Toolbar toolbar;
    /**
     * buttonString holds the scan type from the btnstring extra and is reused for every scan from
     * this screen. cnfId is the only one of these fields that a server reply changes in place.
     */
    private String crop, variety, ups, message, userName, opState, opLoc, barcode, buttonString, cnfId;

    private TextView tvMessage, tvCrop, tvVariety, tvBarcode, tvUps;
    private ImageView ivVariety;
    private ImageButton home;
    private ImageButton backNav;
    String activate_value = "activate";
    String deactivate_value = "deactivate";
    /**
     * The offline dialog, kept in a field so that a later network change can dismiss it.
     */
    private Dialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_scan_success);
        btnActive = findViewById(R.id.btnactive);
        btnDeactive = findViewById(R.id.btndeactive);

        tvActive = findViewById(R.id.tvactive);
        tvDeactive = findViewById(R.id.tvdeactive);
        sessionManager = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = sessionManager.getUserInfo();
        userName = user.get("name");
        opState = user.get("oprstate");
        opLoc = user.get("oprloc");

        // header
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitleTV = toolbar.findViewById(R.id.toolbar_title);
        // Example: name "Clerk", oprloc "Depot" and oprstate "State" give a two-line title,
        // "Clerk" above "Depot, State".
        getSupportActionBar().setTitle(userName + "\n" + opLoc + ", " + opState);
        // The title is copied into the custom toolbar TextView and the built-in title is then
        // hidden, so the text appears only once, in the custom view.
        toolbarTitleTV.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // header
        ivVariety = findViewById(R.id.iv_varietyimage);

        crop = getIntent().getStringExtra("crop");
        variety = getIntent().getStringExtra("variety");
        ups = getIntent().getStringExtra("ups");
        buttonString = getIntent().getStringExtra("btnstring");
        message = getIntent().getStringExtra("message");
        barcode = getIntent().getStringExtra("barcode");
        // cnfid is posted back with every later scan from this screen. Each successful response
        // replaces it; a caller that sends none (TransferHomeActivity) leaves it "".
        cnfId = getIntent().hasExtra("cnfid") ? getIntent().getStringExtra("cnfid") : "";

        tvMessage = findViewById(R.id.tv_message);
        tvCrop = findViewById(R.id.tv_crop);
        tvVariety = findViewById(R.id.tv_variety);
        tvUps = findViewById(R.id.tv_ups);
        tvBarcode = findViewById(R.id.tv_barcode);
        // Green marks success. sendScanToServer switches this view to red when the server reports
        // an error.
        tvMessage.setTextColor(Color.parseColor("#4CAF50"));
        tvMessage.setText(message);
        tvCrop.setText(crop);
        tvVariety.setText(variety);
        tvUps.setText(ups);
        tvBarcode.setText(barcode);


        // The image URL is the base plus the variety name and ".png", so variety "V1" loads the
        // base followed by "V1.png". no_preview is the placeholder until the image loads.
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> img = com.bumptech.glide.Glide.with(this)
                .load(ApiEndpoints.varietyImagesBaseUrl + variety + ".png");

        img.placeholder(R.drawable.no_preview);
        img.optionalCenterCrop();
        img.into(ivVariety);                         // view that will get the image

        // if button title is activate then hide the deactivate button, else hide the activate button
        if (buttonString.equalsIgnoreCase(activate_value)) {
            btnDeactive.setVisibility(View.INVISIBLE);
            tvDeactive.setVisibility(View.INVISIBLE);
        } else if (buttonString.equalsIgnoreCase(deactivate_value)) {
            btnActive.setVisibility(View.INVISIBLE);
            tvActive.setVisibility(View.INVISIBLE);
        }


        // Both buttons start the same scan. The type posted afterwards is buttonString, not the
        // button that was tapped.
        btnActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionHelper permissionHelper = new PermissionHelper();
                    // On Android 6.0 and later, a false result stops here with a toast. The scan
                    // needs another tap once the permission is given.
                    if (!permissionHelper.checkAndRequestPermission(TransferScanSuccessActivity.this, android.Manifest.permission.CAMERA)) {

                        Toast.makeText(TransferScanSuccessActivity.this, "Permission not granted", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(TransferScanSuccessActivity.this, "Permission granted", Toast.LENGTH_SHORT).show();
                    }
                }
                com.google.zxing.integration.android.IntentIntegrator scanIntegrator = new com.google.zxing.integration.android.IntentIntegrator(TransferScanSuccessActivity.this);
                scanIntegrator.setPrompt("Scan a barcode");
                scanIntegrator.setBeepEnabled(true);
                scanIntegrator.setOrientationLocked(true);
                scanIntegrator.setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.ONE_D_CODE_TYPES);
                // The scan is started from the activity, so its result comes back through this
                // class's onActivityResult.
                scanIntegrator.initiateScan();

            }
        });


        btnDeactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check for android marshmallow and above for requesting for camera permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionHelper permissionHelper = new PermissionHelper();
                    if (!permissionHelper.checkAndRequestPermission(TransferScanSuccessActivity.this, android.Manifest.permission.CAMERA)) {

                        Toast.makeText(TransferScanSuccessActivity.this, "Permission not granted", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(TransferScanSuccessActivity.this, "Permission granted", Toast.LENGTH_SHORT).show();
                    }
                }

                com.google.zxing.integration.android.IntentIntegrator scanIntegrator = new com.google.zxing.integration.android.IntentIntegrator(TransferScanSuccessActivity.this);

                scanIntegrator.setPrompt("Scan a barcode");
                scanIntegrator.setBeepEnabled(true);
                scanIntegrator.setOrientationLocked(true);
                scanIntegrator.setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.ONE_D_CODE_TYPES);
                scanIntegrator.initiateScan();


            }
        });

        home = findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TransferScanSuccessActivity.this, NavigationRoleActivity.class);
                // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
                // Together they remove every activity in the task, so the role menu becomes the
                // only screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

                finish();
            }
        });


        backNav = findViewById(R.id.back_nav);
        backNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves exactly like the home button: it clears the task rather
                // than returning to the previous screen.
                Intent i = new Intent(TransferScanSuccessActivity.this, NavigationRoleActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

                finish();
            }
        });

        // check if lollipop then change color of status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    private void sendScanToServer(final String brcd, final String btnStr) {
        // Posts to the same scan page as the home screen's scan request, with the current cnfId
        // added to the parameters.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.barcodeScanPage, new Response.Listener<String>() {
            HashMap<String, String> userInfo = sessionManager.getUserInfo();

            {
                sessionManager.getDeviceId();
                String number = userInfo.get("mobile");
            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj = new JSONObject(response);

                    // On success, the detail views are cleared and the reply's values, including
                    // its cnfid, go to a fresh instance of this activity. The current instance
                    // then finishes, so only the new screen remains.
                    if (!obj.getBoolean("error")) {
                        // clear the message
                        tvMessage.setText("");
                        tvCrop.setText("");
                        tvVariety.setText("");
                        tvUps.setText("");
                        tvBarcode.setText("");

                        JSONObject user = obj.getJSONObject("user");

                        String crop = user.getString("crop");
                        String variety = user.getString("variety");
                        String ups = user.getString("ups");
                        String btnString = user.getString("scantype");
                        String barcode = user.getString("barcode");
                        String message = user.getString("message");
                        // cnfId is assigned only after the fields above have parsed. A reply
                        // missing any of them, or missing cnfid itself, keeps the old cnfId but
                        // leaves the views already cleared.
                        cnfId = user.getString("cnfid");
                        Intent scanIntent = new Intent(TransferScanSuccessActivity.this, TransferScanSuccessActivity.class);

                        Toast.makeText(TransferScanSuccessActivity.this, message, Toast.LENGTH_LONG).show();
                        scanIntent.putExtra("crop",crop);
                        scanIntent.putExtra("variety",variety);
                        scanIntent.putExtra("ups",ups);
                        scanIntent.putExtra("btnstring",btnString);
                        scanIntent.putExtra("message",message);
                        scanIntent.putExtra("barcode",barcode);
                        scanIntent.putExtra("cnfid", cnfId);

                        tvMessage.setTextColor(Color.parseColor("#4CAF50"));
                        startActivity(scanIntent);
                        finish();

                    } else {
                        // Error in scan. Get the error message

                        String errorMsg = obj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                        // #FFEC0A0A is an ARGB colour with full alpha. The error text replaces the
                        // message, the details and image are blanked, and the screen stays open
                        // with cnfId unchanged, ready for another scan.
                        tvMessage.setTextColor(Color.parseColor("#FFEC0A0A"));
                        tvMessage.setText(errorMsg);
                        tvCrop.setText("");
                        tvVariety.setText("");
                        tvUps.setText("");
                        tvBarcode.setText("");
                        ivVariety.setImageResource(R.mipmap.ic_nopreview);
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

                // Network and HTTP failures only raise a toast. The details on screen are left as
                // they were.
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to scan url
                HashMap<String, String> user = sessionManager.getUserInfo();
                String deviceid = sessionManager.getDeviceId();
                String number = user.get("mobile");
                String compcode = sessionManager.getStoredString("companycode");

                Map<String, String> params = new HashMap<String, String>();

                params.put("scantype", btnStr);
                params.put("mobile1", number);
                params.put("barcode", brcd);
                params.put("deviceid", deviceid);
                params.put("compcode", compcode);
                // getParams runs when Volley builds the body, so cnfid is the field's value at
                // send time. The first scan after TransferHomeFragment posts an empty cnfid, and
                // later scans post whatever the previous success returned.
                params.put("cnfid", cnfId);

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        com.google.zxing.integration.android.IntentResult scanningResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        // A cancelled scan gives null contents and posts nothing.
        if (scanningResult.getContents() != null) {
            String scanContent = scanningResult.getContents().toString();

            // The scan type sent is always the one this screen was opened with.
            sendScanToServer(scanContent, buttonString);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back leads to the role menu on a cleared task, the same as the home and back buttons,
        // rather than to an earlier scan screen.
        Intent i = new Intent(TransferScanSuccessActivity.this, NavigationRoleActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered again on every resume, so this screen is the one notified
        // while it is in front.
        MyApplication.getInstance().setConnectionCallback(this);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // Once connected, any open offline dialog is dismissed.
        if (isConnected) {
            // If dialog is initialized
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
        } else {
            // The previous dialog is dismissed first, so repeated disconnect events do not stack
            // several dialogs.
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
            errorDialog = new Dialog(TransferScanSuccessActivity.this);
            // The no-title feature has to be requested before setContentView, or Android throws.
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.custom_dialog_error);
            // The transparent window background lets the custom layout's own shape show without
            // the default dialog frame.
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // set the custom dialog components - text, image and button
            TextView tvHeader = errorDialog.findViewById(R.id.tvheader);
            // This local tvMessage is the dialog's own text view and shadows the screen's field of
            // the same name.
            TextView tvMessage = errorDialog.findViewById(R.id.tvmessage);
            tvHeader.setTextColor(getResources().getColor(R.color.colorPrimary));

            tvMessage.setTextColor(Color.parseColor("#000000"));
            tvMessage.setText("Sorry! Not connected to internet");

            ImageButton btnTryAgain = errorDialog.findViewById(R.id.btnreload);
            // The retry button is hidden, and with setCancelable(false) the user cannot close the
            // dialog. Only the next network change dismisses it.
            btnTryAgain.setVisibility(View.GONE);
            btnTryAgain.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   errorDialog.dismiss();

                                               }
                                           }
            );

            errorDialog.show();
            errorDialog.setCancelable(false);
        }
    }
}
