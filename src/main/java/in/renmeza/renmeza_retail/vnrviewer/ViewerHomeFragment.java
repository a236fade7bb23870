/*
 * Shows a home screen with scan, report and send-notification buttons, and uses the stored user
 * profile to decide which are shown or enabled. Views are looked up from the host activity once it
 * exists. findViews must run before setupViews, which also creates the sessionManager that
 * onActivityResult later reads. A scan is started through the fragment, so the barcode comes back
 * to onActivityResult. There the barcode is saved and posted to the server with the session's
 * mobile, session id, device id and company code. A non-error reply stores the retailer name,
 * opens the OTP screen and finishes the host activity; an error reply or a failure shows a toast.
 */
package in.renmeza.renmeza_retail.vnrviewer;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.network.PermissionHelper;
import app.network.UiUtils;
import app.network.ApiEndpoints;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.OTPActivity;
import in.renmeza.renmeza_retail.notification.SendNotificationToUserActivity;
import in.renmeza.renmeza_retail.psviewer.PsReportHomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewerHomeFragment extends Fragment {

    private ImageButton btnSendNotification,btnScanner,btnReport;

    /**
     * Filled in onActivityResult just before the scan request is built, and read later by that
     * request's getParams.
     */
    private String mobile,deviceId,sessionId;

    private UserPrefs sessionManager;

    private TextView labelScanner,labelSendNotification;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewer_home, container,false);
    }

    /**
     * Views are found here rather than in onCreateView because the lookups go through the host
     * activity, which must already contain this fragment's layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViews();
        setupViews();
    }

    private void findViews(){
         // Lookups search the whole activity hierarchy, so these IDs must not appear elsewhere in
         // the host activity's layout.
         btnScanner = (ImageButton) getActivity().findViewById(R.id.btnscanner);
         btnSendNotification = (ImageButton) getActivity().findViewById(R.id.btnnotification);
        labelSendNotification = (TextView) getActivity().findViewById(R.id.labelsendnotification);
        btnReport = (ImageButton) getActivity().findViewById(R.id.btnreport);
        labelScanner = (TextView)getActivity().findViewById(R.id.labelscan);
        // Uses the same ID as labelSendNotification, so it resolves to the same view.
        TextView tvlabelSendNotification = (TextView) getActivity().findViewById(R.id.labelsendnotification);
        TextView tvlabelReport = (TextView) getActivity().findViewById(R.id.labelreport);

        UiUtils.getInstance().styleTextViewGreen(getActivity(),tvlabelReport);
        UiUtils.getInstance().styleTextViewGreen(getActivity(),labelScanner);
        UiUtils.getInstance().styleTextViewGreen(getActivity(),tvlabelSendNotification);
    }

    private void setupViews(){
        sessionManager = new UserPrefs(getActivity());
        HashMap<String, String> user = sessionManager.getUserInfo();

        String name = user.get("name");
        String role = user.get("role");
        String rolesh = user.get("rolesh");
        String territory = user.get("territory");
        String oprloc = user.get("oprloc");
        String oprstate = user.get("oprstate");
        String companyCode = sessionManager.getStoredString("companycode");
        String noteaccess = sessionManager.getStoredString("noteaccess");



        // role, noteaccess and companyCode each call equalsIgnoreCase on themselves, so the stored
        // values must be non-null here. The roles "fat" and "fap", in any case, disable the report
        // button; every other role enables it.
        if(role.equalsIgnoreCase("fat") ||role.equalsIgnoreCase("fap") ){

            btnReport.setEnabled(false);
        }
        else{
            btnReport.setEnabled(true);
        }

        // For "No", the button and its label are GONE and take no space. For any other value only
        // the button is made visible, and the label keeps its layout visibility.
        if(noteaccess.equalsIgnoreCase("No")){
            btnSendNotification.setVisibility( View.GONE);
            labelSendNotification.setVisibility(View.GONE);
        }
        else{
            btnSendNotification.setVisibility( View.VISIBLE);
        }

        // Company "V" hides the scanner with INVISIBLE, which keeps its space in the layout,
        // unlike the GONE used for notifications.
        if(companyCode.equalsIgnoreCase("V") ){
            btnScanner.setVisibility(View.INVISIBLE);
            labelScanner.setVisibility(View.INVISIBLE);
        } else{
            btnScanner.setVisibility(View.VISIBLE);
            labelScanner.setVisibility(View.VISIBLE);
        }



        btnScanner.setOnClickListener(view -> {
            // Runtime permission checks apply from API 23. When the helper reports no camera
            // grant, the click ends after the toast and no scan starts, so the user has to tap
            // again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionHelper permissionHelper = new PermissionHelper();
                boolean isGrant = permissionHelper.checkAndRequestPermission(getActivity(), Manifest.permission.CAMERA);
                if (isGrant) {
                    Toast.makeText(getActivity(), "Permission granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
                    return;
                }

            }

            IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
            intentIntegrator.setPrompt("Scan a barcode");
            intentIntegrator.setBeepEnabled(true);
            intentIntegrator.setOrientationLocked(true);
            intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            // Starting the scan through forSupportFragment delivers the scanner's result to this
            // fragment's onActivityResult rather than only to the activity.
            IntentIntegrator.forSupportFragment(ViewerHomeFragment.this).initiateScan();

        });

        btnReport.setOnClickListener(view -> {
            Intent i = null;
            // The report screen depends on the company code: "V" (any case) opens
            // ViewerReportHomeActivity, and any other code opens PsReportHomeActivity.
            if(companyCode.equalsIgnoreCase("V")) {
                i = new Intent(getActivity(), ViewerReportHomeActivity.class);
            }
            else {
                i = new Intent(getActivity(), PsReportHomeActivity.class);
            }
            startActivity(i);
        });

        btnSendNotification.setOnClickListener(view -> {
            Intent i = new Intent(getActivity(), SendNotificationToUserActivity.class);
            startActivity(i);
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult picks out the scanner's result from the request code. The session
        // values below are read on every callback, before the contents are checked.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        HashMap<String, String> user = sessionManager.getUserInfo();
        String name = user.get("name");

        deviceId = sessionManager.getDeviceId();
        mobile = user.get("mobile");
        sessionId = user.get("sessionid");



        // A cancelled scan has null contents, and then nothing is saved or sent.
        if(result.getContents()!=null){
            final String contents = result.getContents().toString();
            // The barcode is stored before the request is sent, so it stays saved even when the
            // server rejects it.
            sessionManager.saveRetBar(contents);
            StringRequest strRequest=new StringRequest(Request.Method.POST,ApiEndpoints.loginBaseUrl + ApiEndpoints.retQrCodeScanPage,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {

                            try {
                                JSONObject jObj = new JSONObject(response);
                                // The reply must be JSON with a boolean "error". When it is false,
                                // "user.name" is read; when it is true, "error_msg" is read. A
                                // missing key throws JSONException, which is shown as a toast
                                // below.
                                boolean error = jObj.getBoolean("error");


                                if(!error){
                                    JSONObject jObjRet = jObj.getJSONObject("user");
                                    String retName = jObjRet.getString("name");
                                    sessionManager.saveRetName(retName);
                                    Intent i = new Intent(getActivity(), OTPActivity.class);
                                    startActivity(i);
                                    // The host activity is finished after OTPActivity starts, so
                                    // going back does not return to this home screen.
                                    getActivity().finish();
                                }
                                else{

                                    String errorMsg = jObj.getString("error_msg");
                                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // JSON error
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                            }


                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // Covers transport and HTTP failures, as opposed to the server's own
                            // "error" flag handled above.
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();

                        }
                    }
            )
            {

                @Override
                protected Map<String, String> getParams()
                {
                    // The company code is read again when Volley builds the form body, not taken
                    // from setupViews.
                    String companyCode = sessionManager.getStoredString("companycode");
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("barcode",contents);
                    params.put("mobile1",mobile);
                    params.put("sessionid", sessionId);
                    params.put("deviceid", deviceId);
                    params.put("compcode" ,companyCode );


                    return params;
                }
            }  ;

            // The request goes on the app-wide Volley queue. Volley delivers the listener
            // callbacks on the main thread, so they can show toasts and start activities directly.
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(strRequest);





        }
    }
}
