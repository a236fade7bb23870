/*
 * Builds the retailer home screen: it looks up the image buttons in the host activity's view,
 * shows or hides the acknowledgement and points-table buttons from stored company data, and wires
 * each button to its screen or server request. While the stored GPS flag is not "Yes", every
 * resume checks Play services and the network, then starts LocationMonitoringService once location
 * permission is held. That service's local broadcasts feed the latitude and longitude fields. The
 * scanner button can post those coordinates as the shop location before scanning, and scan results
 * come back through onActivityResult to be posted to the QR scan endpoint. bindViews must run
 * before setupClickListeners, because the listeners are attached to the buttons it assigns.
 */
package in.renmeza.renmeza_retail.retailer;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.adapter.Product2;
import app.api.ApiCallback;
import app.api.ApiRequest;
import app.db.OrderDbHelper;
import app.listener.ConfirmListener;
import app.model.CompanyFlags;
import app.model.CompanyItem;
import app.network.ApiEndpoints;
import app.network.PermissionHelper;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.map.LocationMonitoringService;
import in.renmeza.renmeza_retail.redeempoints.AcknowledgementActivity;
import in.renmeza.renmeza_retail.redeempoints.GiftsCatlogueActivity;
import in.renmeza.renmeza_retail.redeempoints.ShowProductActivity;
import in.renmeza.renmeza_retail.salesperson.ScannerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RetailerHomeFragment extends Fragment {

    private static final String TAG = RetailerHomeFragment.class.getSimpleName();

    /**
     * Assigned in bindViews from the host activity's view hierarchy rather than from the
     * fragment's own view, so they are null until onActivityCreated runs.
     */
    private ImageButton reportButton, scannerButton, redeemButton, ackButton, pointsTableButton;
    private UserPrefs session;
    /**
     * latitude and longitude are written only by locationReceiver and stay null until the first
     * broadcast arrives; mobile, deviceId and sessionId are filled in onActivityResult and read
     * later by that request's getParams.
     */
    private String mobile, deviceId, sessionId, latitude, longitude;
    private ProgressDialog progressDialog;
    /**
     * Read once in setupClickListeners from the stored "gpsflg" value; sendLocation updates the
     * stored value, and this field picks it up the next time setupClickListeners runs.
     */
    boolean gpsEnabled = false;
    /**
     * Guards startLocationService so that repeated network checks and permission callbacks start
     * the service at most once; it is reset in onDestroy and after a successful sendLocation.
     */
    private boolean locationServiceRunning = false;
    /**
     * Registered in setupClickListeners, then unregistered and set to null in onDestroyView.
     */
    private BroadcastReceiver locationReceiver;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        setupClickListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(in.renmeza.renmeza_retail.R.layout.fragment_retailer_home,
                container, false);
    }

    /**
     * The visibility rules for a matching company are as follows. With code "PS" and role
     * "Retailer", the ack button is hidden and the points table is kept. With "PS" and any other
     * role, both are hidden. With another code whose flagOne is "1" and flagTwo is "0", ack is
     * shown and the points table hidden; any other flag pair hides both. If no company matches the
     * stored code, the layout's own visibility is left untouched.
     */
    private void bindViews() {
        reportButton = getActivity().findViewById(in.renmeza.renmeza_retail.R.id.btnreport);
        scannerButton = getActivity().findViewById(in.renmeza.renmeza_retail.R.id.btnscanner);
        redeemButton = getActivity().findViewById(in.renmeza.renmeza_retail.R.id.redeemBtn);
        ackButton = getActivity().findViewById(in.renmeza.renmeza_retail.R.id.ackBtn);
        pointsTableButton = getActivity().findViewById(in.renmeza.renmeza_retail.R.id.pointsTableBtn);
        TextView scanLabel = getActivity().findViewById(in.renmeza.renmeza_retail.R.id.labelscan);
        TextView reportLabel = getActivity().findViewById(in.renmeza.renmeza_retail.R.id.labelreport);
        TextView redeemLabel = getActivity().findViewById(in.renmeza.renmeza_retail.R.id.labelredeempoints);
        TextView ackLabel = getActivity().findViewById(in.renmeza.renmeza_retail.R.id.labelpackpoints);
        TextView ptLabel = getActivity().findViewById(in.renmeza.renmeza_retail.R.id.labelpointstable);
        UiUtils.getInstance().styleTextViewGreen(getActivity(), scanLabel);
        UiUtils.getInstance().styleTextViewGreen(getActivity(), reportLabel);
        UiUtils.getInstance().styleTextViewGreen(getActivity(), redeemLabel);
        session = new UserPrefs(getActivity());
        String company_Code = session.getStoredString("companycode");
        String obJson = session.getStoredString("comp_obj");
        String role = session.getStoredString("role");
        // Parses the company list from the JSON string stored under "comp_obj". Each entry's code
        // is trimmed before the case-insensitive comparison, but the stored company code itself is
        // compared as stored.
        List<CompanyItem> listCompany = ResponseParser.getInstance().parseCompanies(obJson);
        for (CompanyItem company : listCompany) {
            if (company.getCode().trim().equalsIgnoreCase(company_Code)) {
                String flagOne = company.getFlagOne();
                String resltOne = company.getFlagTwo();
                if (company_Code.equalsIgnoreCase("PS")) {
                    ackButton.setVisibility(ImageButton.GONE);
                    ackLabel.setVisibility(TextView.GONE);
                    // Retailers of this company keep the points table
                    if (!role.equalsIgnoreCase("retailer")) {
                        pointsTableButton.setVisibility(ImageButton.GONE);
                        ptLabel.setVisibility(TextView.GONE);

                    }
                } else {
                    if (flagOne.trim().equalsIgnoreCase("1") && resltOne.trim().equalsIgnoreCase("0")) {
                        ackButton.setVisibility(ImageButton.VISIBLE);
                        ackLabel.setVisibility(TextView.VISIBLE);
                    } else {
                        ackButton.setVisibility(ImageButton.GONE);
                        ackLabel.setVisibility(TextView.GONE);
                    }
                    pointsTableButton.setVisibility(ImageButton.GONE);
                    ptLabel.setVisibility(TextView.GONE);
                }
            }
        }

    }

    /**
     * Also creates the progressDialog field that sendLocation later shows, so this must run before
     * any scanner confirmation can reach sendLocation.
     */
    private void setupClickListeners() {
        session = new UserPrefs(getActivity());
        progressDialog = UiUtils.getInstance().createProgressDialog(getActivity());
        String gpsFlag = session.getStoredString("gpsflg");
        // Only an exact case-insensitive "Yes" counts as enabled; any other stored value leaves
        // the location flow active in onResume and on scanner clicks.
        gpsEnabled = gpsFlag.equalsIgnoreCase("Yes");

        // Each ACTION_LOCATION_UPDATE broadcast overwrites both coordinate strings, so
        // sendLocation always posts the most recent pair received.
        locationReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        latitude = intent.getStringExtra("extra_latitude");
                        longitude = intent.getStringExtra("extra_longitude");
                    }
                };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationReceiver,
                new IntentFilter(LocationMonitoringService.ACTION_LOCATION_UPDATE));
        // The redeem and acknowledgement buttons both clear the local order table and reset total
        // points, the first-come marker and user points before their request, so the next screen
        // starts from an empty state; they differ only in the request that follows.
        redeemButton.setOnClickListener(view -> {
            OrderDbHelper dbh = new OrderDbHelper(getActivity());
            dbh.clearOrders();
            session.saveTotalPoint("0");
            session.saveFirstCome("0");
            session.saveUserPoints(null);
            loadGiftCatalogue();
        });

        ackButton.setOnClickListener(view -> {
            OrderDbHelper dbh = new OrderDbHelper(getActivity());
            dbh.clearOrders();
            session.saveTotalPoint("0");
            session.saveFirstCome("0");
            session.saveUserPoints(null);
            fetchRetailerStatus();
        });

        // Reports and the points table open directly, with no network check or session reset.
        reportButton.setOnClickListener(view -> {
            Intent i = new Intent(getActivity(), ReportsHomeActivity.class);
            startActivity(i);
        });
        pointsTableButton.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), PointsTableActivity.class);
            startActivity(intent);
        });

        // On Android 6.0 and above, the camera permission is checked through PermissionHelper;
        // when it is not yet granted, the click ends with a toast and the user must tap again
        // after granting. Below 6.0, permissions are granted at install, so the check is skipped.
        scannerButton.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionHelper permissionHelper = new PermissionHelper();
                if (!permissionHelper.checkAndRequestPermission(getActivity(), Manifest.permission.CAMERA)) {
                    Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(getActivity(), "Permission granted", Toast.LENGTH_SHORT).show();
                }
            }
            //scan barcode
            if (!gpsEnabled) {
                // Yes saves the current coordinates as the shop location (then opens the scanner);
                // No opens the scanner without saving.
                UiUtils.getInstance().showConfirmPopup(getActivity(), "IS this your shop location?", new ConfirmListener() {
                    // Declining the prompt goes straight to the scanner without saving any
                    // location.
                    @Override
                    public void onCancel() {
                        openScanner();
                    }

                    @Override
                    public void onConfirm() {
                        // Sends only when both coordinates have arrived. If no broadcast has come
                        // yet, confirming does nothing and the scanner is not opened; on success,
                        // sendLocation opens the scanner itself.
                        if (latitude != null && longitude != null) {
                            sendLocation(latitude, longitude);
                        }
                    }
                });
            } else {
                // A "Yes" GPS flag means the shop location is already recorded, so scanning starts
                // with no prompt.
                openScanner();
            }
        });
    }

    /**
     * A "compflg" of "0" in the stored user info opens ScannerActivity in coupon-code mode on a
     * cleared task. Any other value shows the image_alert layout, whose OK button only closes the
     * dialog.
     */
    private void openScanner() {
        String companystatus = session.getUserInfo().get("compflg");
        if (companystatus.equalsIgnoreCase("0")) {
            Intent intent = new Intent(getActivity(), ScannerActivity.class);
            intent.putExtra("scantype", "couponcode");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View confirmDialog = inflater.inflate(in.renmeza.renmeza_retail.R.layout.image_alert, null);
            dialog.setView(confirmDialog);
            dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        }
    }

    /**
     * Pressing Refresh re-runs checkNetworkConnection and passes this dialog, so the dialog closes
     * only once a connection is found; while still offline, checkNetworkConnection opens a fresh
     * copy of this dialog.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(in.renmeza.renmeza_retail.R.string.title_alert_no_intenet);
        builder.setMessage(in.renmeza.renmeza_retail.R.string.msg_alert_no_internet);
        builder.setPositiveButton(getString(in.renmeza.renmeza_retail.R.string.btn_label_refresh),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On success, checkNetworkConnection has already started the service or
                        // requested permission, so this repeats that step; the
                        // locationServiceRunning guard turns the second start into a no-op.
                        if (checkNetworkConnection(dialog)) {
                            if (hasLocationPermission()) {
                                startLocationService();
                            } else if (!hasLocationPermission()) {
                                requestLocationPermission();
                            }
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Connectivity comes from the active NetworkInfo. When connected, the method dismisses the
     * given dialog if there is one, starts the location service or asks for permission, and
     * returns true. Otherwise it shows the no-internet dialog and returns false. onResume passes
     * null because no dialog is open yet.
     */
    private Boolean checkNetworkConnection(DialogInterface dialog) {
        NetworkInfo networkInfo;
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (hasLocationPermission()) {
                startLocationService();
            } else {
                requestLocationPermission();
            }
            return true;
        } else {
            showNoInternetDialog();
        }
        return false;
    }

    /**
     * Starts LocationMonitoringService only when the guard is false, then sets the guard so later
     * calls return without starting it again.
     */
    private void startLocationService() {
        if (!locationServiceRunning) {
            Intent locationServiceIntent = new Intent(getActivity(), LocationMonitoringService.class);
            getActivity().startService(locationServiceIntent);
            locationServiceRunning = true;
        }
    }

    @Override
    public void onDestroyView() {
        if (locationReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        getActivity().stopService(new Intent(getActivity(), LocationMonitoringService.class));
        locationServiceRunning = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!gpsEnabled) {
            checkPlayServicesAndNetwork();
        }
    }

    /**
     * When Play services are unavailable, the toast is shown and the network check is skipped;
     * isPlayServicesAvailable may also have shown its own resolution dialog.
     */
    private void checkPlayServicesAndNetwork() {
        if (isPlayServicesAvailable()) {
            checkNetworkConnection(null);
        } else {
            Toast.makeText(getActivity(), in.renmeza.renmeza_retail.R.string.no_google_playservice_available,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when both fine and coarse location are granted; holding one of them alone
     * still leads to a permission request.
     */
    private boolean hasLocationPermission() {
        int permissionState1 = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionState2 = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionState1 == PackageManager.PERMISSION_GRANTED
                && permissionState2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A rationale is shown when the system reports that either permission was denied before; the
     * snackbar's OK action then sends the same two-permission request. Both paths use request code
     * 34, which onRequestPermissionsResult matches.
     */
    private void requestLocationPermission() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION);

        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            showSnackbar(in.renmeza.renmeza_retail.R.string.permission_rationale, android.R.string.ok,
                    view -> ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            34));
        } else {
            Log.i(TAG, "Requesting permission");
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    34);
        }
    }

    /**
     * Any result other than SUCCESS returns false. The error dialog, with request code 2404,
     * appears only when the error is one the user can resolve, such as an outdated Play services
     * install.
     */
    public boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int availability = googleAPI.isGooglePlayServicesAvailable(getActivity());
        if (availability != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(availability)) {
                Dialog errorDialog = googleAPI.getErrorDialog(getActivity(),
                        availability, 2404);
                errorDialog.show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        if (requestCode == 34) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Permission granted, updates requested, starting location updates");
                startLocationService();
            } else {
                // Permission denied.
                showSnackbar(in.renmeza.renmeza_retail.R.string.permission_denied_explanation,
                        in.renmeza.renmeza_retail.R.string.settings, view -> {
                            // Build intent that displays the App settings screen.
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getActivity().getPackageName(), null);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        });
            }
        }
    }

    /**
     * The snackbar is anchored on the report button found in the activity and uses
     * LENGTH_INDEFINITE, so it stays until its action is pressed or another snackbar replaces it.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        Snackbar.make(
                getActivity().findViewById(in.renmeza.renmeza_retail.R.id.btnreport),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        HashMap<String, String> user = session.getUserInfo();
        String name = user.get("name");
        deviceId = session.getDeviceId();
        mobile = user.get("mobile");
        sessionId = user.get("sessionid");
        if (result.getContents() != null) {
            final String barcode = result.getContents();
            // POSTs the scanned code to the QR scan page on the login base URL through the shared
            // Volley queue.
            StringRequest getResponse = new StringRequest(Request.Method.POST,
                    ApiEndpoints.loginBaseUrl + ApiEndpoints.qrCodeScanPage,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The response must hold an "error" boolean. When it is false, the
                                // "user" object's crop, variety, ups, schpoints and message go to
                                // ScanSuccessActivity and the host activity finishes. When it is
                                // true, "error_msg" is shown. Any missing key raises a
                                // JSONException, which is reported in a toast.
                                JSONObject jobj = new JSONObject(response);
                                boolean error = jobj.getBoolean("error");
                                if (!error) {
                                    JSONObject user = jobj.getJSONObject("user");
                                    String crop_txt = user.getString("crop");
                                    String variety_txt = user.getString("variety");
                                    String ups_txt = user.getString("ups");
                                    String sch_point = user.getString("schpoints");
                                    String message = user.getString("message");
                                    Intent i = new Intent(getActivity(), ScanSuccessActivity.class);
                                    i.putExtra("crop", crop_txt);
                                    i.putExtra("variety", variety_txt);
                                    i.putExtra("ups", ups_txt);
                                    i.putExtra("points", sch_point);
                                    i.putExtra("message", message);
                                    startActivity(i);
                                    getActivity().finish();
                                } else {
                                    String error_msg = jobj.getString("error_msg");
                                    Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(),
                                        "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    String companyname = session.getStoredString("companycode");
                    Map<String, String> parmas = new HashMap<>();
                    parmas.put("retBar", "");
                    parmas.put("mobile1", mobile);
                    parmas.put("barcode", barcode);
                    parmas.put("sessionid", sessionId);
                    parmas.put("deviceid", deviceId);
                    parmas.put("compcode", companyname);

                    return parmas;
                }
            };
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(getResponse);
        }
    }

    private void loadGiftCatalogue() {
        // A local, non-cancelable dialog shadows the progressDialog field, so it blocks
        // interaction until the request calls back.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.show();
        HashMap<String, String> user = session.getUserInfo();
        String mobile = user.get("mobile");
        String sessionId = user.get("sessionid");
        String deviceId = session.getDeviceId();
        String companyName = session.getStoredString("companycode");
        Map<String, String> parms = new HashMap<>();
        parms.put("mobile1", mobile);
        parms.put("sessionid", sessionId);
        parms.put("deviceid", deviceId);
        parms.put("compcode", companyName);
        parms.put("retBar", "");
        // When the parsed gift list is empty, an OK alert is shown instead of navigating;
        // otherwise the list is passed as the "productlist" extra on a cleared task. An error only
        // dismisses the dialog, so the user sees no message.
        new ApiRequest().send(getActivity(), ApiEndpoints.giftCatalogPage, parms, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                ArrayList<Product2> gifts = ResponseParser.getInstance().parseGifts(getActivity(), response);
                if (gifts.size() == 0) {
                    UiUtils.getInstance().showOkAlert(getActivity(), getString(in.renmeza.renmeza_retail.R.string.alert_empty_productlist));
                } else {
                    Intent i = new Intent(getActivity(), GiftsCatlogueActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("productlist", gifts);
                    startActivity(i);
                }
            }

            @Override
            public void onError(String response) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Uses the shared progressDialog created in setupClickListeners. Unlike the gift requests,
     * this sends no session id. On success it stops the location service, clears the running
     * guard, calls saveValue with "Yes" and "gpsflg" (the value setupClickListeners compares
     * against), and opens the scanner.
     */
    private void sendLocation(String lat, String lang) {
        progressDialog.show();
        HashMap<String, String> user = session.getUserInfo();
        String mobile = user.get("mobile");
        String sessionId = user.get("sessionid");
        String deviceId = session.getDeviceId();
        String companyName = session.getStoredString("companycode");
        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobile);
        params.put("deviceid", deviceId);
        params.put("compcode", companyName);
        params.put("latitude", lat);
        params.put("longitude", lang);

        new ApiRequest().send(getActivity(), ApiEndpoints.saveCoordinatesPage, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.cancel();
                getActivity().stopService(new Intent(getActivity(), LocationMonitoringService.class));
                locationServiceRunning = false;
                session.saveValue("Yes", "gpsflg");
                openScanner();
            }

            @Override
            public void onError(String response) {
                // On failure the dialog closes, the service keeps running, and the scanner does
                // not open.
                progressDialog.cancel();
            }
        });
    }

    /**
     * Resets nothing itself; the acknowledgement button's listener has already cleared orders and
     * points before calling this.
     */
    private void fetchRetailerStatus() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.show();

        HashMap<String, String> user = session.getUserInfo();
        String mobile = user.get("mobile");
        String sessionId = user.get("sessionid");
        String deviceId = session.getDeviceId();
        String companyName = session.getStoredString("companycode");
        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobile);
        params.put("sessionid", sessionId);
        params.put("deviceid", deviceId);
        params.put("compcode", companyName);
        new ApiRequest().send(getActivity(), ApiEndpoints.giftRedeemPage, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                // The parsed flags are stored under "mainflag" before branching, so later screens
                // can read them from the session.
                CompanyFlags cmpFlags = ResponseParser.getInstance().parseCompanyFlags(getActivity(), response);
                session.saveObject("mainflag", cmpFlags);
                ArrayList gifts = null;
                Intent intent = null;
                // The company's flags decide which screen comes next
                if (cmpFlags.getStatusFlag() == 0) {
                    session.saveValue(null, "0");
                    gifts = ResponseParser.getInstance().parseGiftCatalog(getActivity(), response);
                    intent = new Intent(getActivity(), ShowProductActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (cmpFlags.getStatusFlag() == 1 && cmpFlags.getRedeemFlag() == 0) {
                    session.saveValue(null, "0");
                    gifts = ResponseParser.getInstance().parseGiftCatalog(getActivity(), response);
                    intent = new Intent(getActivity(), ShowProductActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (cmpFlags.getStatusFlag() == 1 && cmpFlags.getRedeemFlag() == 1 && cmpFlags.getFlag() != 1) {
                    gifts = ResponseParser.getInstance().parsePointsAndGifts(getActivity(), response);
                    intent = new Intent(getActivity(), AcknowledgementActivity.class);
                } else if (cmpFlags.getStatusFlag() == 1 && cmpFlags.getRedeemFlag() == 1 && cmpFlags.getFlag() == 1) {
                    gifts = ResponseParser.getInstance().parsePointsAndGifts(getActivity(), response);
                    intent = new Intent(getActivity(), AcknowledgementActivity.class);
                } else {
                    return;
                }
                // Every branch that reaches this point has assigned both intent and gifts.
                intent.putExtra("productlist", gifts);
                startActivity(intent);
            }

            @Override
            public void onError(String response) {
                progressDialog.dismiss();
            }
        });
    }

}
