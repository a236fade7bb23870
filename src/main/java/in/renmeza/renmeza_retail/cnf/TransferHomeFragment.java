package in.renmeza.renmeza_retail.cnf;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import c.a.a.o;
import c.a.a.t;
import c.a.a.v.l;

import app.network.ApiEndpoints;
import app.network.PermissionHelper;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transfer home screen. The first two entries open SendHomeActivity with a mode string. The third
 * scans a barcode here and looks up its status.
 */
public class TransferHomeFragment extends Fragment {
    private TextView activateBarcodeTV, deactivateBarcodeTV, reportTV, barcodeStatusTV;
    String buttonString = null;
    String activate_value = "activate";
    String deactivate_value = "deactivate";
    String barcode_status_value = "barcodestatus";
    private UserPrefs sessionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transfer_home, container, false);
    }

    @Override
    public void W(Bundle savedInstanceState) {
        super.W(savedInstanceState);
        bindViews();
        setupClickListeners();
    }

    private void bindViews() {

        sessionManager = new UserPrefs(k());
        HashMap<String, String> user = sessionManager.getUserInfo();
        final String userName = user.get("name");
        final String opState = user.get("oprstate");
        final String opLoc = user.get("oprloc");

        activateBarcodeTV = k().findViewById(R.id.tvactivatebarcode);
        deactivateBarcodeTV = k().findViewById(R.id.tvdeactivatebarcode);
        reportTV = k().findViewById(R.id.tvreport);
        barcodeStatusTV = k().findViewById(R.id.tvbarcodestatus);


    }

    private void setupClickListeners() {
        activateBarcodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is passed under the key "buttonString". This exact spelling is what the
                // receiving screen gets to compare against.
                buttonString = "dispatch";

                Intent gotoSendHome = new Intent(k(), SendHomeActivity.class);
                gotoSendHome.putExtra("buttonString", buttonString);

                startActivity(gotoSendHome);

            }
        });


        deactivateBarcodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same extra key as the dispatch entry; only the mode value differs.
                buttonString = "recieve";
                Intent gotoSendHome = new Intent(k(), SendHomeActivity.class);
                gotoSendHome.putExtra("buttonString", buttonString);

                startActivity(gotoSendHome);

            }
        });


        barcodeStatusTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // buttonString is a field because the scan comes back later in onActivityResult,
                // which uses it to choose the request.
                buttonString = barcode_status_value;
                // Camera permission is checked only from API 23. A false result ends the tap
                // without opening the scanner.
                if (Build.VERSION.SDK_INT >= 23) {
                    PermissionHelper permissionHelper = new PermissionHelper();
                    if (!permissionHelper.checkAndRequestPermission(k(), android.Manifest.permission.CAMERA)) {

                        Toast.makeText(k(), "Permission not granted", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(k(), "Permission granted", Toast.LENGTH_SHORT).show();
                    }
                }
                c.d.c.u.a.a_2 scanIntegrator = new c.d.c.u.a.a_2(k());
                scanIntegrator.m("Scan a barcode");
                scanIntegrator.j(true);
                scanIntegrator.l(true);
                scanIntegrator.k(c.d.c.u.a.a_2.h);
                c.d.c.u.a.a_2.d(TransferHomeFragment.this).g();

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        c.d.c.u.a.b_2 scanningResult = c.d.c.u.a.a_2.i(requestCode, resultCode, intent);

        // Only a non-null scan value is acted on.
        if (scanningResult.a() != null) {

            String scanContent = scanningResult.a().toString();

            // Comparison ignores case. Any value other than the three mode strings posts nothing.
            if (buttonString.equalsIgnoreCase(activate_value) || buttonString.equalsIgnoreCase(deactivate_value)) {
                sendScanRequest(scanContent, buttonString);
            } else if (buttonString.equalsIgnoreCase(barcode_status_value)) {
                sendBarcodeStatusRequest(scanContent, buttonString);
            }
        }
    }

    /**
     * Looks up a barcode's status using only the barcode and company code. On success it opens
     * TransferBarcodeStatusActivity with the returned details, including activestate.
     */
    private void sendBarcodeStatusRequest(final String barcode, final String btnText) {

        l stringRequest = new l(1, ApiEndpoints.loginBaseUrl + ApiEndpoints.barcodeStatusPage, new o.b_2<String>() {
            HashMap<String, String> userInfo = sessionManager.getUserInfo();

            {
                sessionManager.getDeviceId();
                String number = userInfo.get("mobile");
            }

            @Override
            public void a(String response) {
                try {

                    JSONObject obj = new JSONObject(response);

                    // A false "error" flag means success. A missing key throws JSONException and
                    // ends in the catch with a toast.
                    if (!obj.getBoolean("error")) {

                        JSONObject user = obj.getJSONObject("user");

                        String crop = user.getString("crop");
                        String variety = user.getString("variety");
                        String ups = user.getString("ups");
                        String barcode = user.getString("barcode");
                        String message = user.getString("message");
                        String activestate = user.getString("activestate");
                        Intent scanIntent = new Intent(k(), TransferBarcodeStatusActivity.class);

                        Toast.makeText(k(), message, Toast.LENGTH_LONG).show();
                        scanIntent.putExtra("crop", crop);
                        scanIntent.putExtra("variety", variety);
                        scanIntent.putExtra("ups", ups);
                        scanIntent.putExtra("barcode", barcode);
                        scanIntent.putExtra("message", message);
                        scanIntent.putExtra("activestate", activestate);
                        startActivity(scanIntent);
                        // Finishing after startActivity keeps back from returning to this screen.
                        k().finish();

                    } else {
                        // Error in scan. Get the error message

                        String errorMsg = obj.getString("error_msg");
                        // On a server error the user stays here and can scan again.
                        Toast.makeText(k(),
                                errorMsg, Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(k(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        }, new o.a_2() {

            @Override
            public void a(t error) {

                Toast.makeText(k(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> C() {
                // Posting parameters to barcode status url
                String compcode = sessionManager.getStoredString("companycode");
                Map<String, String> params = new HashMap<String, String>();

                params.put("barcode", barcode);
                params.put("compcode", compcode);

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(k()).addToRequestQueue(stringRequest);
    }

    /**
     * Posts an activate or deactivate scan with the mode as scantype. On success it opens
     * TransferScanSuccessActivity with the returned crop, variety, ups, scan type, message and
     * barcode.
     */
    private void sendScanRequest(final String brcd, final String btnStr) {

        l stringRequest = new l(1, ApiEndpoints.loginBaseUrl + ApiEndpoints.barcodeScanPage, new o.b_2<String>() {
            @Override
            public void a(String response) {
                Log.v("JSON", response);
                try {
                    Log.v("JSON", response);
                    JSONObject obj = new JSONObject(response);

                    if (!obj.getBoolean("error")) {

                        JSONObject user = obj.getJSONObject("user");

                        String crop = user.getString("crop");
                        String variety = user.getString("variety");
                        String ups = user.getString("ups");
                        // The server's scantype, not the local mode, becomes btnstring. It decides
                        // which button the result screen keeps visible.
                        String s_btnstr = user.getString("scantype");
                        String message = user.getString("message");
                        String barcode = user.getString("barcode");
                        Intent scanIntent = new Intent(k(), TransferScanSuccessActivity.class);

                        Toast.makeText(k(), message, Toast.LENGTH_LONG).show();
                        scanIntent.putExtra("crop", crop);
                        scanIntent.putExtra("variety", variety);
                        scanIntent.putExtra("ups", ups);
                        scanIntent.putExtra("btnstring", s_btnstr);
                        scanIntent.putExtra("message", message);
                        scanIntent.putExtra("barcode", barcode);
                        scanIntent.putExtra("cnf", "");
                        startActivity(scanIntent);
                        k().finish();

                    } else {
                        // Error in scan. Get the error message

                        String errorMsg = obj.getString("error_msg");
                        Toast.makeText(k(),
                                errorMsg, Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(k(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        }, new o.a_2() {

            // A network or server failure only shows a toast. Nothing is opened or finished.
            @Override
            public void a(t error) {

                Toast.makeText(q(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        ) {
            // Same parameters as the result screen's scan request, except that no cnfid is sent.
            @Override
            protected Map<String, String> C() {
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

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(k()).addToRequestQueue(stringRequest);
    }

}
