/*
 * Reads QR codes from the camera for two jobs chosen by the "scantype" extra: "retcode" verifies a
 * retailer's barcode and moves to OTPActivity, and any other value submits a coupon and opens a
 * result screen. onCreate binds the surface view, onResume builds a QR-only detector and camera
 * source and starts it once the surface exists and camera permission is held, and onPause releases
 * the camera. The detector's processor counts frames with codes in scanCount and acts only on the
 * first, so one scanner instance sends at most one request. Both requests are Volley POSTs whose
 * form fields come from UserPrefs session values read when the request is made.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.OTPActivity;

import app.network.ApiEndpoints;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScannerActivity extends AppCompatActivity {
    SurfaceView cameraView;
    private UserPrefs sessionManager;
    /**
     * Filled from UserPrefs just before each request and read later by that request's getParams.
     */
    private String deviceId, mobile, sessionId, retBar;
    private CameraSource cameraSource;
    /**
     * Last decoded value; overwritten on every detection, including those after the first that are
     * no longer acted on.
     */
    String scannedBarcode = "";
    /**
     * Counts frames that held at least one code; it is never reset, so after the first one every
     * later detection is ignored, even after a resume.
     */
    int scanCount = 0;
    /**
     * From the "scantype" extra in onCreate; compared case-insensitively against "retcode".
     */
    private String scanType;

    private void initCameraView() {
        cameraView = (SurfaceView) findViewById(R.id.surfaceView);
    }

    private void startScanner() {
        Toast.makeText(getApplicationContext(), "Barcode scanner started", Toast.LENGTH_SHORT).show();

        // Only QR codes are detected; other formats are skipped.
        Detector<Barcode> barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
        CameraSource.Builder builder = new CameraSource.Builder(this, barcodeDetector);

        // Asks for a 1920x1080 preview; CameraSource picks the closest size the camera supports.
        builder.setRequestedPreviewSize(1920, 1080);
        builder.setAutoFocusEnabled(true);

        cameraSource = builder.build();

        /*Check permissions*/

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Starts the preview when the surface is ready and the camera permission is held;
                // otherwise asks for CAMERA with request code 201.
                try {
                    if (ContextCompat.checkSelfPermission(ScannerActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(cameraView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(ScannerActivity.this, new String[]{android.Manifest.permission.CAMERA}, 201);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {


            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stops the preview when the surface goes away.
                cameraSource.stop();
            }
        });

        // A callback added after the surface already exists gets no surfaceCreated call, so when
        // the surface is valid and permission is held the camera is started here directly.
        if (cameraView.getHolder().getSurface() != null && cameraView.getHolder().getSurface().isValid() && ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(cameraView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The processor is called for each processed frame, off the main thread.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                // Frames without codes neither count nor trigger anything.
                if (barcodes.size() != 0) {
                    scanCount++;
                    // With several codes in view, only the one at index 0 is used.
                    scannedBarcode = barcodes.valueAt(0).displayValue;
                    // only the first detection is handled
                    if (scanCount == 1) {
                        // For a retailer scan the code is stored as retBar first, so later coupon
                        // submissions send it as the retailer.
                        if (scanType.equalsIgnoreCase("retcode")) {
                            sessionManager.saveRetBar(scannedBarcode);
                            verifyRetailerBarcode(scannedBarcode);
                        } else {
                            submitScannedCoupon(scannedBarcode);
                        }

                    }
                }
            }

            @Override
            public void release() {

            }
        });
    }

    /**
     * Session values are read at call time. Both success and rejection open
     * ScanSuccessSalesPActivity (a retailer's own scan: retailer.ScanSuccessActivity) and close the
     * scanner, while JSON or network errors keep it open.
     */
    private void submitScannedCoupon(final String couponCode) {

        // Session values are refreshed here, right before the request is built.
        HashMap<String, String> userdetails = sessionManager.getUserInfo();
        deviceId = sessionManager.getDeviceId();
        mobile = userdetails.get("mobile");
        sessionId = userdetails.get("sessionid");
        // A retailer scans for itself: retBar "" as on its own screens, and its own result screen
        final boolean retailer = "retailer".equalsIgnoreCase(userdetails.get("role"));
        retBar = retailer ? "" : sessionManager.getRetBar();


        // A null code sends nothing.
        if (couponCode != null) {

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


                                    String crop = userJson.getString("crop");
                                    String variety = userJson.getString("variety");
                                    String ups = userJson.getString("ups");
                                    String schpoints = userJson.getString("schpoints");
                                    String message = userJson.getString("message");

                                    // The role decides the result screen; both receive the same
                                    // extra keys, with "schpoints" sent as "points".
                                    Intent intent = new Intent(ScannerActivity.this, retailer ? in.renmeza.renmeza_retail.retailer.ScanSuccessActivity.class : ScanSuccessSalesPActivity.class);
                                    intent.putExtra("crop", crop);
                                    intent.putExtra("variety", variety);
                                    intent.putExtra("ups", ups);
                                    intent.putExtra("points", schpoints);
                                    intent.putExtra("message", message);


                                    startActivity(intent);
                                    finish();

                                } else {
                                    String errorMsg = obj.getString("error_msg");

                                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                                    // Rejection still opens a result screen but with every extra
                                    // empty, so the server's message appears only in the toast.
                                    Intent intent = new Intent(ScannerActivity.this, retailer ? in.renmeza.renmeza_retail.retailer.ScanSuccessActivity.class : ScanSuccessSalesPActivity.class);
                                    intent.putExtra("crop", "");
                                    intent.putExtra("variety", "");
                                    intent.putExtra("ups", "");
                                    intent.putExtra("points", "");
                                    intent.putExtra("message", "");

                                    startActivity(intent);
                                    finish();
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

                    String compCode = sessionManager.getStoredString("companycode");
                    Map<String, String> params = new HashMap<String, String>();
                    // For a retailer this is "", otherwise the retailer barcode saved by the last
                    // retailer scan.
                    params.put("retBar", retBar);
                    params.put("mobile1", mobile);
                    params.put("barcode", couponCode);
                    params.put("sessionid", sessionId);
                    params.put("deviceid", deviceId);
                    params.put("compcode", compCode);
                    return params;
                }
            };

            VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

        }
    }

    /**
     * Posts the scanned retailer code to VERIFY_RETAILER; on success stores the retailer's name,
     * which ScanSuccessSalesPActivity later shows as "Retailer : name", and opens OTPActivity
     * without finishing the scanner.
     */
    private void verifyRetailerBarcode(final String retailerCode) {

        HashMap<String, String> userdetails = sessionManager.getUserInfo();
        deviceId = sessionManager.getDeviceId();
        mobile = userdetails.get("mobile");
        sessionId = userdetails.get("sessionid");

        if (retailerCode != null) {
            // Stored before the reply arrives, so the code stays saved even when verification
            // fails.
            sessionManager.saveRetBar(retailerCode);


            StringRequest strReq = new StringRequest(Request.Method.POST,
                    ApiEndpoints.BASE_URL + ApiEndpoints.VERIFY_RETAILER, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        //converting response to json object
                        JSONObject obj = new JSONObject(response);

                        //if no error in response
                        if (!obj.getBoolean("error")) {

                            //getting the user from the response
                            JSONObject userJson = obj.getJSONObject("user");

                            // The retailer's display name comes from the reply's "user" object; a
                            // missing key ends in the JSON error toast.
                            String retName = userJson.getString("name");

                            sessionManager.saveRetName(retName);

                            Intent intent = new Intent(ScannerActivity.this, OTPActivity.class);
                            startActivity(intent);
                        } else {
                            String errorMsg = obj.getString("error_msg");
                            // Rejection only shows the message; the scanner stays open, but with
                            // scanCount past one it will not act on another code.
                            Toast.makeText(ScannerActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ScannerActivity.this, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(ScannerActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();

                }
            }) {

                @Override
                protected Map<String, String> getParams() {

                    String compCode = sessionManager.getStoredString("companycode");
                    // Posting parameters to retailer verification url
                    Map<String, String> params = new HashMap<String, String>();
                    // Retailer verification sends the code as "barcode" and no retBar field.
                    params.put("barcode", retailerCode);
                    params.put("mobile1", mobile);
                    params.put("sessionid", sessionId);
                    params.put("deviceid", deviceId);
                    params.put("compcode", compCode);

                    return params;
                }

            };

            //Adding request to request queue
            VolleySingleton.getInstance(ScannerActivity.this).addToRequestQueue(strReq);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner2);

        sessionManager = new UserPrefs(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }

        Intent intent = getIntent();
        // Read once here; startScanner's processor branches on it for each handled scan.
        scanType = intent.getStringExtra("scantype");

        // Only binds the view; the camera and detector are built later in onResume.
        initCameraView();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Frees the camera and its detector; onResume builds new ones, so the camera is recreated
        // on each return to the screen.
        cameraSource.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the toast and a fresh detector and camera source appear each
        // time the screen comes back to the front.
        startScanner();


    }

}
