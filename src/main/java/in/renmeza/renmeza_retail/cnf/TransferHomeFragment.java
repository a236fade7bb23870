/*
 * Runs the transfer home tiles inside a host activity. Two tiles start SendHomeActivity with a
 * mode string, one opens the transfer reports screen, and the barcode status tile runs a camera
 * scan from this fragment. The chosen mode is kept in buttonString, which is saved across
 * recreation, and onActivityResult uses it to decide which server call gets the scanned text. Both
 * server calls are Volley form POSTs built from session values in UserPrefs. A success reply opens
 * a result screen and finishes the host activity; any failure only shows a toast.
 */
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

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
 * Transfer home screen. The first two entries open SendHomeActivity with a mode string, Reports the
 * reports menu. Barcode Status scans a barcode here and looks up its status.
 */
public class TransferHomeFragment extends Fragment {
    private TextView activateBarcodeTV, deactivateBarcodeTV, reportTV, barcodeStatusTV;
    /**
     * Mode of the last tile tapped, which onActivityResult reads to route a scan. It is null until
     * a tile is tapped or a saved value is restored.
     */
    String buttonString = null;
    /**
     * These three keys are compared case-insensitively in onActivityResult. The first two select
     * sendScanRequest and the third selects sendBarcodeStatusRequest.
     */
    String activate_value = "activate";
    String deactivate_value = "deactivate";
    String barcode_status_value = "barcodestatus";
    private UserPrefs sessionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_transfer_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null bundle means a fresh start. Otherwise the mode from before recreation is
        // restored, so a scan result delivered after the camera screen returns can still be
        // routed.
        if (savedInstanceState != null) {
            buttonString = savedInstanceState.getString("buttonString");
        }
        // bindViews must run first because setupClickListeners attaches listeners to the views it
        // looks up.
        bindViews();
        setupClickListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The mode is saved because the scanner runs as a separate activity, and this fragment can
        // be destroyed and recreated while that activity is open.
        outState.putString("buttonString", buttonString);
    }

    private void bindViews() {

        // The session store is kept in a field because both request builders read it again when
        // their requests are sent.
        sessionManager = new UserPrefs(getActivity());
        HashMap<String, String> user = sessionManager.getUserInfo();
        final String userName = user.get("name");
        final String opState = user.get("oprstate");
        final String opLoc = user.get("oprloc");

        // Views are looked up through the activity, which only finds them once this fragment's
        // inflated layout is in the activity's view tree. onActivityCreated runs after
        // onCreateView, so the layout is already there.
        activateBarcodeTV = getActivity().findViewById(R.id.tvactivatebarcode);
        deactivateBarcodeTV = getActivity().findViewById(R.id.tvdeactivatebarcode);
        reportTV = getActivity().findViewById(R.id.tvreport);
        barcodeStatusTV = getActivity().findViewById(R.id.tvbarcodestatus);


    }

    private void setupClickListeners() {
        activateBarcodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode travels to SendHomeActivity as the buttonString extra. Neither this
                // value nor "recieve" below matches a key tested in onActivityResult.
                buttonString = "dispatch";

                Intent gotoSendHome = new Intent(getActivity(), SendHomeActivity.class);
                gotoSendHome.putExtra("buttonString", buttonString);

                startActivity(gotoSendHome);

            }
        });


        deactivateBarcodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonString = "recieve";
                Intent gotoSendHome = new Intent(getActivity(), SendHomeActivity.class);
                gotoSendHome.putExtra("buttonString", buttonString);

                startActivity(gotoSendHome);

            }
        });

        // The reports menu, as the same tile opens it on TransferHomeActivity.
        reportTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TransferReportHomeActivity.class));
            }
        });

        barcodeStatusTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is set before the permission check, so it is in place whenever a scan
                // result comes back.
                buttonString = barcode_status_value;
                // Runtime permissions exist only from Android 6.0 (API 23). Below that the camera
                // permission is granted at install, so the scan starts straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionHelper permissionHelper = new PermissionHelper();
                    // A false result ends the tap with a toast and no scan, and nothing retries
                    // it. The user has to tap the tile again once the permission is given.
                    if (!permissionHelper.checkAndRequestPermission(getActivity(), android.Manifest.permission.CAMERA)) {

                        Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(getActivity(), "Permission granted", Toast.LENGTH_SHORT).show();
                    }
                }
                com.google.zxing.integration.android.IntentIntegrator scanIntegrator = new com.google.zxing.integration.android.IntentIntegrator(getActivity());
                scanIntegrator.setPrompt("Scan a barcode");
                scanIntegrator.setBeepEnabled(true);
                scanIntegrator.setOrientationLocked(true);
                scanIntegrator.setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.ONE_D_CODE_TYPES);
                // Starting the scan through forSupportFragment makes the scanner's result arrive
                // in this fragment's onActivityResult.
                com.google.zxing.integration.android.IntentIntegrator.forSupportFragment(TransferHomeFragment.this).initiateScan();

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // parseActivityResult unpacks the scanner's result intent. A cancelled scan yields null
        // contents and is skipped by the check below.
        com.google.zxing.integration.android.IntentResult scanningResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanningResult.getContents() != null) {

            String scanContent = scanningResult.getContents().toString();

            // Routing example: after the Barcode Status tile, buttonString is "barcodestatus". The
            // first test fails, so the scanned text goes to sendBarcodeStatusRequest along with
            // that mode.
            if (buttonString.equalsIgnoreCase(activate_value) || buttonString.equalsIgnoreCase(deactivate_value)) {
                sendScanRequest(scanContent, buttonString);
            } else if (buttonString.equalsIgnoreCase(barcode_status_value)) {
                sendBarcodeStatusRequest(scanContent, buttonString);
            }
        }
    }

    private void sendBarcodeStatusRequest(final String barcode, final String btnText) {

        // Posts the scanned barcode to the barcode status page. Volley delivers the listeners on
        // the main thread, so they can show toasts and start activities directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.barcodeStatusPage, new Response.Listener<String>() {
            HashMap<String, String> userInfo = sessionManager.getUserInfo();

            {
                sessionManager.getDeviceId();
                String number = userInfo.get("mobile");
            }

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject obj = new JSONObject(response);

                    // The server flags failure with the boolean "error". If that key or any field
                    // of "user" is missing, a JSONException is thrown, and the Json error toast is
                    // shown instead of navigating.
                    if (!obj.getBoolean("error")) {

                        JSONObject user = obj.getJSONObject("user");

                        String crop = user.getString("crop");
                        String variety = user.getString("variety");
                        String ups = user.getString("ups");
                        String barcode = user.getString("barcode");
                        String message = user.getString("message");
                        String activestate = user.getString("activestate");
                        // All six values come from the server reply, so
                        // TransferBarcodeStatusActivity shows the server's barcode rather than the
                        // text scanned here.
                        Intent scanIntent = new Intent(getActivity(), TransferBarcodeStatusActivity.class);

                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        scanIntent.putExtra("crop", crop);
                        scanIntent.putExtra("variety", variety);
                        scanIntent.putExtra("ups", ups);
                        scanIntent.putExtra("barcode", barcode);
                        scanIntent.putExtra("message", message);
                        scanIntent.putExtra("activestate", activestate);
                        startActivity(scanIntent);
                        // Finishing the host activity leaves the status screen in its place, so
                        // going back from that screen does not return to these tiles.
                        getActivity().finish();

                    } else {
                        // Error in scan. Get the error message

                        String errorMsg = obj.getString("error_msg");
                        Toast.makeText(getActivity(),
                                errorMsg, Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures, timeouts and HTTP error codes all arrive here, and only the
                // error's message is shown.
                Toast.makeText(getActivity(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to barcode status url
                String compcode = sessionManager.getStoredString("companycode");
                // Volley calls getParams when it builds the body, and StringRequest sends the map
                // form-encoded. For example, barcode 12345 with stored company code C1 posts
                // barcode=12345&compcode=C1.
                Map<String, String> params = new HashMap<String, String>();

                params.put("barcode", barcode);
                params.put("compcode", compcode);

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void sendScanRequest(final String brcd, final String btnStr) {

        // Posts a scan to the scan page with scantype set to the mode passed in, plus the
        // session's mobile number, device id and company code.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.barcodeScanPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("JSON", response);
                try {
                    Log.v("JSON", response);
                    JSONObject obj = new JSONObject(response);

                    if (!obj.getBoolean("error")) {

                        JSONObject user = obj.getJSONObject("user");

                        String crop = user.getString("crop");
                        String variety = user.getString("variety");
                        String ups = user.getString("ups");
                        // The scan type for the success screen is taken from the server reply, not
                        // from btnStr. That screen uses it to pick which of its buttons stays
                        // visible.
                        String s_btnstr = user.getString("scantype");
                        String message = user.getString("message");
                        String barcode = user.getString("barcode");
                        Intent scanIntent = new Intent(getActivity(), TransferScanSuccessActivity.class);

                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        scanIntent.putExtra("crop", crop);
                        scanIntent.putExtra("variety", variety);
                        scanIntent.putExtra("ups", ups);
                        scanIntent.putExtra("btnstring", s_btnstr);
                        scanIntent.putExtra("message", message);
                        scanIntent.putExtra("barcode", barcode);
                        // cnfid starts empty here. The success screen replaces it with the cnfid
                        // from its own later successful replies.
                        scanIntent.putExtra("cnfid", "");
                        startActivity(scanIntent);
                        getActivity().finish();

                    } else {
                        // Error in scan. Get the error message

                        String errorMsg = obj.getString("error_msg");
                        Toast.makeText(getActivity(),
                                errorMsg, Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getContext(),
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

                // Example: mode "activate" with scan 12345 posts scantype=activate and
                // barcode=12345, together with mobile1, deviceid and compcode read from the
                // session at send time.
                params.put("scantype", btnStr);
                params.put("mobile1", number);
                params.put("barcode", brcd);
                params.put("deviceid", deviceid);
                params.put("compcode", compcode);

                return params;
            }

        };

        // Adding request to request queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

}
