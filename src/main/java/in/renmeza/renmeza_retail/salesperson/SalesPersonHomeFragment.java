/*
 * Builds the salesperson home screen: role-dependent buttons, four pie charts with count labels
 * filled from server responses, and handling of a scanned retailer barcode. On each resume it
 * posts the sales-reconciliation request, and only that request's success handler posts the
 * retailer request that fills the existing, new and target charts. Every request is a Volley POST
 * carrying mobile, session id, device id and company code, taken from UserPrefs into shared
 * fields. Setup order matters: bindViews fills the view fields, then setupClickListeners creates
 * sessionManager, and only after that may onResume or onActivityResult run their requests.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.network.ApiEndpoints;
import app.network.PermissionHelper;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.OTPActivity;
import in.renmeza.renmeza_retail.notification.SendNotificationToUserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesPersonHomeFragment extends Fragment {

    /**
     * Looked up by bindViews; setupClickListeners hides notificationButton or disables
     * reportButton depending on the stored access flag and role.
     */
    private TextView scannerButton,reportButton,notificationButton,addButton;
    private UserPrefs sessionManager;
    private PieChartView extRetailerChart,newRetailerChart,targetSettingChart,salesReconciliationChart;
    private Context context;
    /**
     * Shared by every request. Each loader and onActivityResult overwrites them just before
     * queuing, and each getParams reads whatever values are current when Volley builds the body.
     */
    private String deviceId, mobileNumber, sessionId;
    /**
     * Count labels beside the four charts. Most totals are computed here from the parsed counts;
     * srTotalText alone shows a server total directly.
     */
    private TextView extVerifyText,extDiscontinueText,extPendingText,extTotalText,newVerifyText,newPendingText,newTotalText,targetCompleteText,targetPendingText, targetTotalText,srCompleteText,srPendingText,srTotalText;
    /**
     * bindViews must run before setupClickListeners, because the listeners and visibility calls
     * dereference the button fields it fills. context is the host activity, which the chart
     * handlers later use to resolve slice colours.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        bindViews();
        setupClickListeners();



    }
    /**
     * The session values are copied into fields first because getParams() reads mobileNumber, sessionId
     * and deviceId from the fields when the request body is built.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        HashMap<String, String> user = sessionManager.getUserInfo();
        final String mobile = user.get("name");
        deviceId = sessionManager.getDeviceId();
        mobileNumber = user.get("mobile");
        sessionId = user.get("sessionid");

            // Nothing is sent when result.getContents() is null. The barcode is stored in the session before
            // the request, so it stays stored even if the server rejects it.
            if (result.getContents() != null) {
                // Captured as a final local so the anonymous getParams below can put it in the
                // body.
                final String barcode = result.getContents().toString();
                sessionManager.saveRetBar(barcode);

                // POSTs to the retailer QR-scan endpoint. All parameters travel in the form body
                // built by getParams, not in the URL.
                StringRequest FarReq = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.retQrCodeScanPage, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            boolean error = obj.getBoolean("error");
                            // A response with error false must contain user.name. The name is
                            // saved to the session before OTPActivity starts; a missing key throws
                            // JSONException instead, which the catch below reports.
                            if (!error) {
                                JSONObject user = obj.getJSONObject("user");
                                String retname = user.getString("name");
                                sessionManager.saveRetName(retname);
                                Intent intent = new Intent(getActivity(), OTPActivity.class);
                                startActivity(intent);

                            } else {
                                String errorMsg = obj.getString("error_msg");
                                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network and HTTP failures only show VolleyError's message; nothing is
                        // retried, though the barcode has already been saved.
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // The company code is read from storage when Volley builds the body, not
                        // when the request object is created.
                        String companyCode = sessionManager.getStoredString("companycode");

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("barcode", barcode);
                        params.put("mobile1", mobileNumber);
                        params.put("sessionid", sessionId);
                        params.put("deviceid", deviceId);
                        params.put("compcode", companyCode);


                        return params;
                    }

                };

                // Goes on the shared queue from VolleySingleton. Volley delivers the response
                // later on the main thread, after this method has already returned.
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(FarReq);
            }
        }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false, so container only supplies layout parameters and the fragment
        // machinery adds the returned view itself.
        return inflater.inflate(R.layout.fragment_sales_phome, container, false);
    }

    /**
     * This also creates sessionManager, which onActivityResult and both chart loaders use, so it must run before
     * any of them. noteaccess and role must be non-null or the equalsIgnoreCase calls throw.
     */
    private void setupClickListeners() {
        sessionManager = new UserPrefs(getActivity());
        HashMap<String, String> user = sessionManager.getUserInfo();
        String name = user.get("name");
        String rollname = user.get("role");
        String rollshort = user.get("rolesh");
        String sterritory=user.get("territory");
        String sloc=user.get("oprloc");
        String sstate=user.get("oprstate");
        String access=sessionManager.getStoredString("noteaccess");

    // Only "No", ignoring case, hides the notification button; every other stored value shows it.
    if(access.equalsIgnoreCase("No")){
        notificationButton.setVisibility(View.GONE);
    }
    else{
        notificationButton.setVisibility(View.VISIBLE);
    }

        // Roles fat and fap override the access check above: the notification button is hidden
        // even when noteaccess allowed it, and reports are disabled. This block has to stay after
        // the access check, or that check would undo the hiding.
        if(rollname.equalsIgnoreCase("fat") || rollname.equalsIgnoreCase("fap") ){

            reportButton.setEnabled(false);
            notificationButton.setVisibility(View.GONE);
        }
        else {
            reportButton.setEnabled(true);
        }



        scannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and later, the scanner opens only if the helper reports the camera
                // permission as granted. A false result stops here with a toast, and the scanner
                // opens only on a later tap that gets true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionHelper permissionHelper = new PermissionHelper();
                    boolean res = permissionHelper.checkAndRequestPermission(getActivity(), Manifest.permission.CAMERA);
                    if (!res) {
                        Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(getActivity(), "Permission granted", Toast.LENGTH_SHORT).show();
                    }
                }
                Intent intent = new Intent(getActivity(), ScannerActivity.class);
                // ScannerActivity receives scantype retcode. With CLEAR_TOP, an instance already
                // in the task is brought forward and the activities above it are finished, so a
                // second copy is not stacked.
                intent.putExtra("scantype", "retcode");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);

            }
        });
        // Disabled above for the fat and fap roles, and a disabled view does not deliver clicks,
        // so this only fires for other roles.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inent =new Intent(getActivity(),SalesPReportHomeActivity.class);
                startActivity(inent);
            }
        });
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inten =new Intent(getActivity(), SendNotificationToUserActivity.class);
                startActivity(inten);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte =new Intent(getActivity(), HomeTransactionActivity.class);
                startActivity(inte);
            }
        });
    }

    /**
     * Called only from the reconciliation success handler, so these three charts refresh only
     * after that request succeeds. One response feeds three charts: existing retailers
     * (discontinued, verified, pending), new retailers (verified, pending) and target setting
     * (complete, pending).
     */
    private void loadRetailerCharts() {

        HashMap<String, String> user = sessionManager.getUserInfo();
        String name = user.get("name");
        // Re-read on every call because getParams() reads these shared fields at send time.
        deviceId = sessionManager.getDeviceId();
        mobileNumber = user.get("mobile");
        sessionId = user.get("sessionid");

        StringRequest Req = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.newRetListChartPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    boolean error = obj.getBoolean("error");
                    if (!error) {
                        JSONObject user = obj.getJSONObject("user");
                        JSONObject retchartarray=user.getJSONObject("retchartarray");
                        int totalnewret=retchartarray.getInt("totalnewret");
                        int newretvfy=retchartarray.getInt("newretvfy");
                        // Despite its name, newretvpen holds the "totalnewrettarget" value. It is
                        // used only to build tarcomple below.
                        int newretvpen=retchartarray.getInt("totalnewrettarget");
                        int totalextret=retchartarray.getInt("totalextret");
                        int extretvfy=retchartarray.getInt("extretvfy");
                        int extretvdisc=retchartarray.getInt("totalextretdiscon");
                        int extrettarget=retchartarray.getInt("totalextrettarget");

                        // Example: totalextret 50, extretvfy 20 and discontinued 5 give extpen 25;
                        // totalnewret 10 and newretvfy 4 give newpen 6. Targets 3 and 7 give
                        // tarcomple 10, and verified counts 4 + 20 give tarpen 24 - 10 = 14. A
                        // negative result gets no slice but still appears in its text label.
                        int extpen=totalextret-extretvfy-extretvdisc;
                        int newpen=totalnewret-newretvfy;
                        int tarcomple=newretvpen+extrettarget;
                        int tarpen=(newretvfy+extretvfy)-tarcomple;

                        List<SliceValue> values = new ArrayList<SliceValue>();

                        try {
                            // When no count is positive, a single grey slice of 100 fills the
                            // ring, so the chart is never drawn empty. Otherwise only counts above
                            // zero get a slice, each sized by its raw count relative to the
                            // others.
                            if(extretvdisc<=0 && extretvfy <=0 && extpen <=0){

                                SliceValue sliceValue = new SliceValue(100, context.getResources().getColor(R.color.dark_gray));
                                sliceValue.setLabel(String.valueOf(newretvfy));
                                values.add(sliceValue);
                            }
                            else {

                                if (extretvdisc > 0) {
                                    SliceValue sliceValue = new SliceValue(extretvdisc, context.getResources().getColor(R.color.colorRed));
                                    sliceValue.setLabel(String.valueOf(extretvdisc));
                                    values.add(sliceValue);
                                }
                                if (extretvfy > 0) {
                                    SliceValue sliceValue = new SliceValue(extretvfy, context.getResources().getColor(R.color.colorPieGreen));
                                    sliceValue.setLabel(String.valueOf(extretvfy));
                                    values.add(sliceValue);
                                }
                                if (extpen > 0) {
                                    SliceValue sliceValue = new SliceValue(extpen, context.getResources().getColor(R.color.colorPieMustard));
                                    sliceValue.setLabel(String.valueOf(extpen));
                                    values.add(sliceValue);
                                }
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            e.printStackTrace();
                        }


                        PieChartData data = new PieChartData(values);
                        data.setHasLabels(true);
                        data.setValueLabelTextSize(10);
                        data.setHasCenterCircle(true);
                        data.setCenterText1("Existing Retailers");
                        data.setCenterText1FontSize(12);
                        data.setCenterText1Color(Color.parseColor("#0097A7"));

                        extRetailerChart.setPieChartData(data);

                        extVerifyText.setText(String.valueOf(extretvfy));
                        extDiscontinueText.setText(String.valueOf(extretvdisc));
                        extPendingText.setText(String.valueOf(extpen));
                        // By the extpen formula, this sum of the three parts always equals
                        // totalextret.
                        extTotalText.setText(String.valueOf(extpen+extretvdisc+extretvfy));

                        //new retailer pie chart :::
                        List<SliceValue> newvalues = new ArrayList<SliceValue>();


                        // Same rule as the existing-retailer chart: a grey placeholder when
                        // neither count is positive, otherwise one slice per positive count.
                        if(newretvfy<=0 && newpen<=0){

                            SliceValue sliceValue = new SliceValue(100, context.getResources().getColor(R.color.dark_gray));
                            sliceValue.setLabel(String.valueOf(newretvfy));
                            newvalues.add(sliceValue);
                        }
                        else {

                            if (newretvfy > 0) {
                                SliceValue sliceValue = new SliceValue(newretvfy, context.getResources().getColor(R.color.colorPieGreen));
                                sliceValue.setLabel(String.valueOf(newretvfy));
                                newvalues.add(sliceValue);
                            }
                            if (newpen > 0) {
                                SliceValue sliceValue = new SliceValue(newpen, context.getResources().getColor(R.color.colorPieMustard));
                                sliceValue.setLabel(String.valueOf(newpen));
                                newvalues.add(sliceValue);
                            }
                        }

                        PieChartData newdata = new PieChartData(newvalues);
                        newdata.setHasLabels(true);
                        newdata.setValueLabelTextSize(10);
                        newdata.setHasCenterCircle(true);
                        newdata.setCenterText1("New Retailers");
                        newdata.setCenterText1FontSize(12);
                        newdata.setCenterText1Color(Color.parseColor("#0097A7"));

                        newRetailerChart.setPieChartData(newdata);

                        newVerifyText.setText(String.valueOf(newretvfy));
                        newPendingText.setText(String.valueOf(newpen));
                        // By the newpen formula, this sum always equals totalnewret.
                        newTotalText.setText(String.valueOf(newpen+newretvfy));

                        //target setting chart ::::
                        List<SliceValue> tarvalues = new ArrayList<SliceValue>();

                        // Example: tarcomple 10 and tarpen 14 draw a green slice and a mustard
                        // slice in a 10:14 ratio; tarpen -2 would leave only the green slice.
                        if(tarcomple<=0 && tarpen<=0){

                            SliceValue sliceValue = new SliceValue(100, context.getResources().getColor(R.color.dark_gray));
                            sliceValue.setLabel(String.valueOf(newretvfy));
                            tarvalues.add(sliceValue);
                        }
                        else {

                            if (tarcomple > 0) {
                                SliceValue sliceValue = new SliceValue(tarcomple, context.getResources().getColor(R.color.colorPieGreen));
                                sliceValue.setLabel(String.valueOf(tarcomple));
                                tarvalues.add(sliceValue);
                            }
                            if (tarpen > 0) {
                                SliceValue sliceValue = new SliceValue(tarpen, context.getResources().getColor(R.color.colorPieMustard));
                                sliceValue.setLabel(String.valueOf(tarpen));
                                tarvalues.add(sliceValue);
                            }
                        }

                        PieChartData tardata = new PieChartData(tarvalues);
                        tardata.setHasLabels(true);
                        tardata.setValueLabelTextSize(10);
                        tardata.setHasCenterCircle(true);
                        tardata.setCenterText1("Target Setting");
                        tardata.setCenterText1FontSize(12);
                        tardata.setCenterText1Color(Color.parseColor("#0097A7"));

                        targetSettingChart.setPieChartData(tardata);
                        targetCompleteText.setText(String.valueOf(tarcomple));
                        targetPendingText.setText(String.valueOf(tarpen));

                        // By the tarpen formula, this sum always equals newretvfy + extretvfy, the
                        // combined verified count.
                        targetTotalText.setText(String.valueOf(tarpen+tarcomple));




                    } else {
                        // Responses with error true must carry error_msg. If it is missing,
                        // JSONException is thrown and reported by the catch below.
                        String errorMsg = obj.getString("error_msg");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Sends the same four values as the scan request, without the barcode.
                String companyCode = sessionManager.getStoredString("companycode");
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobileNumber);
                params.put("sessionid", sessionId);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                return params;
            }

        };
        // Each call queues a fresh request. If an earlier one is still pending, both complete, and
        // the later response simply overwrites the charts and labels.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(Req);



    }

    /**
     * Entry point from onResume. It posts the reconciliation request and, on success, chains
     * loadRetailerCharts, so every resume refreshes all four charts in sequence. If this request
     * fails or answers error true, the other three charts keep what they showed before.
     */
    private void loadSalesReconciliation() {
        HashMap<String, String> user = sessionManager.getUserInfo();
        String name = user.get("name");
        deviceId = sessionManager.getDeviceId();
        mobileNumber = user.get("mobile");
        sessionId = user.get("sessionid");

        StringRequest Req = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.retListSpredmRepPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    boolean error = obj.getBoolean("error");
                    if (!error) {
                        JSONObject user = obj.getJSONObject("user");

                        JSONObject retchartarray=user.getJSONObject("retchartarray");
                        // totalret is used only for the total label and the placeholder label. The
                        // ring is drawn from srcomp and srpen, so the shown total need not equal
                        // their sum.
                        int totalret=retchartarray.getInt("totalret");
                        int srcomp=retchartarray.getInt("srcomlete");
                        int srpen=retchartarray.getInt("srending");

                        List<SliceValue> values = new ArrayList<SliceValue>();


                        // Example: srcomp 3 and srpen 0 give one green slice labelled 3. Both at
                        // zero give the grey placeholder labelled with totalret.
                        if(srcomp<=0 && srpen<=0){

                            SliceValue sliceValue = new SliceValue(100, context.getResources().getColor(R.color.dark_gray));
                            sliceValue.setLabel(String.valueOf(totalret));
                            values.add(sliceValue);
                        }
                        else {

                            if (srcomp > 0) {
                                SliceValue sliceValue = new SliceValue(srcomp, context.getResources().getColor(R.color.colorPieGreen));
                                sliceValue.setLabel(String.valueOf(srcomp));
                                values.add(sliceValue);
                            }
                            if (srpen > 0) {
                                SliceValue sliceValue = new SliceValue(srpen, context.getResources().getColor(R.color.colorPieMustard));
                                sliceValue.setLabel(String.valueOf(srpen));
                                values.add(sliceValue);
                            }
                        }


                        PieChartData data = new PieChartData(values);
                        data.setHasLabels(true);
                        data.setValueLabelTextSize(10);
                        data.setHasCenterCircle(true);
                        data.setCenterText1("Sales Reconciliation");
                        data.setCenterText1FontSize(12);
                        data.setCenterText1Color(Color.parseColor("#0097A7"));

                        salesReconciliationChart.setPieChartData(data);
                        srCompleteText.setText(String.valueOf(srcomp));
                        srPendingText.setText(String.valueOf(srpen));
                        srTotalText.setText(String.valueOf(totalret));

                        // Called only after the reconciliation views are set, so the retailer
                        // request is sent after a successful reconciliation response and never in
                        // parallel with it.
                        loadRetailerCharts();

                    } else {
                        // An error true response stops the chain here: the toast shows error_msg,
                        // and the retailer charts are not requested.
                        String errorMsg = obj.getString("error_msg");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                String companyCode = sessionManager.getStoredString("companycode");
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobileNumber);
                params.put("sessionid", sessionId);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                return params;
            }

        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(Req);

    }

    /**
     * Views are looked up through getActivity(), not through the view returned by onCreateView, so these ids must be
     * reachable from getActivity() when onActivityCreated runs. A missing id leaves its field null, and setupClickListeners
     * then throws on the buttons.
     */
    private void bindViews() {
        scannerButton = getActivity().findViewById(R.id.btnscanner);
        reportButton=getActivity().findViewById(R.id.btnreport);
        notificationButton=getActivity().findViewById(R.id.btnnotification);
        addButton=getActivity().findViewById(R.id.btnadd);

        // findViewById's generic result is cast by this assignment, so a view of another type
        // under one of these ids throws ClassCastException here.
        extRetailerChart=getActivity().findViewById(R.id.piechart_ext);
        newRetailerChart=getActivity().findViewById(R.id.piechart_new);
        targetSettingChart=getActivity().findViewById(R.id.piechart_tar);
        salesReconciliationChart=getActivity().findViewById(R.id.piechart_sr);

        extVerifyText=getActivity().findViewById(R.id.tv_extverify);
        extDiscontinueText=getActivity().findViewById(R.id.tv_extdiscontinue);
        extPendingText=getActivity().findViewById(R.id.tv_extpending);
        extTotalText=getActivity().findViewById(R.id.tv_exttotal);

        newVerifyText=getActivity().findViewById(R.id.tv_newverify);
        newPendingText=getActivity().findViewById(R.id.tv_newpending);
        newTotalText=getActivity().findViewById(R.id.tv_newtotal);


        targetCompleteText=getActivity().findViewById(R.id.tv_tarcomplete);
        targetPendingText=getActivity().findViewById(R.id.tv_tarpending);
        targetTotalText=getActivity().findViewById(R.id.tv_tartotal);


        srCompleteText=getActivity().findViewById(R.id.tv_srcomplete);
        srPendingText=getActivity().findViewById(R.id.tv_srpending);
        srTotalText=getActivity().findViewById(R.id.tv_srtotal);




    }
    /**
     * Runs on every return to this screen, including after the scanner, report, notification or
     * OTP screens close, so all charts are fetched again each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadSalesReconciliation();
    }
}
