/*
 * Builds and submits one seed consignment transfer by scanning bag barcodes. initViews reads the
 * session, the mode ("buttonString") and the transfer id ("trid"). setupListeners reads the party,
 * state, party type and variety extras, shows them, and loads the transfer's bag list. The add and
 * remove buttons each set scanAction and start a ZXing scan, and onActivityResult hands the
 * scanned code to sendBag, whose answer updates transId and reloads the list. Final Submit, after
 * a confirm dialog, posts transId through submitTransaction, which hides the scan buttons and
 * turns submit into a home button. transId and scanAction are saved across activity recreation.
 */
package in.renmeza.renmeza_retail.cnf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.adapter.CropVarietyAdapter;
import app.adapter.ProductDetail;
import app.network.ApiEndpoints;
import app.network.PermissionHelper;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CropVarietyClickListener callback is implemented with an empty body, so tapping a row does
 * nothing.
 */
public class SendMaterialActivity extends AppCompatActivity implements CropVarietyAdapter.CropVarietyClickListener {



    private RecyclerView itemList;
    private CropVarietyAdapter adapter;
    /**
     * This list is shared with the adapter. loadItems clears and refills it, and the submit button
     * checks whether it is empty before confirming.
     */
    private List<ProductDetail> items = new ArrayList<>();
    private Button submitButton, addBagButton, removeBagButton;

    private LinearLayout varietyllayout;
    private TextView titleView;

    //Session details
    private String mobile, deviceId, companyCode;
    private String name;


    ImageButton homeButton, backButton;

    /**
     * Set from the "buttonString" extra in initViews; it is posted as "mode", chooses the titles,
     * and is handed back to SendHomeActivity by the back button.
     */
    private String actionType ="";
    /**
     * Either "addbag" or "removebag". It is set just before a scan starts and is posted as
     * scantype when the result comes back, so it must survive the trip to the scanner, which is
     * why it is saved in onSaveInstanceState.
     */
    String scanAction;


    /**
     * Taken from the intent in setupListeners and posted unchanged with each bag scan.
     */
    String variety,state,roleType;
    /**
     * partyinfo is the raw "seldrtcnf" extra; partyMobile, its second "-"-separated part, is what
     * is posted as "party".
     */
    String partyinfo,partyName,partyMobile;

    private TextView partyTypeView,partyNameView,partyMobileView ,stateView,varietyView, stateHeadingView;

    ProgressDialog progressDialog;


    /**
     * Holds the submit button's text at the moment of each click, which decides between submitting
     * and going home.
     */
    String lastAction;

    /**
     * The "0" default is overwritten by the "trid" extra in initViews, which gives null if the
     * extra is missing, and then by the trid of each bag scan's answer.
     */
    private String transId = "0";

    /**
     * Only the yes button leads to submitTransaction; the no button just closes the dialog.
     */
    private void showConfirmDialog() {

        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.custom_confirmalert);


        // The window's current attributes are copied first, so only width, height and gravity
        // change: full width, content height, centred.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();

        //Setting views for alert dialog
        Button dialogButtonno = (Button) dialog.findViewById(R.id.no_cancel);
        Button dialogButtonyes = (Button) dialog.findViewById(R.id.yes_submit);
        TextView textFiled = (TextView) dialog.findViewById(R.id.tv_message);

        textFiled.setText(R.string.cnffinalconfirm_msg);

        dialogButtonno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialogButtonyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request so the progress dialog is not hidden
                // behind it.
                dialog.dismiss();
               submitTransaction();
            }
        });

    }

    //Final submit of the transaction to the server
    private void submitTransaction() {

        // The progress dialog blocks input until the final submit answers; both handlers cancel
        // it.
        progressDialog.show();

        // POST (method 1) to the final submit page, identifying the transfer only by its trid
        // together with the user's credentials.
        StringRequest strReq = new StringRequest(
                1,
                ApiEndpoints.loginBaseUrl+ApiEndpoints.cnfFinalSubmitPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.cancel();

                        try {
                            JSONObject jObj = new JSONObject(response);


                            boolean error = jObj.getBoolean("error");

                            if (!error) {

                                // Get the user object

                                JSONObject user = jObj.getJSONObject("user");

                                String successMsg = user.getString("message");

                                // Once the server accepts the submit, no more bags can be scanned
                                // into this transfer.
                                addBagButton.setVisibility(View.GONE);
                                removeBagButton.setVisibility(View.GONE);

                                // This text is what the submit listener compares against; since it
                                // no longer equals "Final Submit", the next click goes home
                                // instead of submitting again.
                                submitButton.setText("Go to Home");

                                if (actionType.equalsIgnoreCase("dispatch")) {
                                    titleView.setText("Dispatch Seed Consignment - Complete");
                                } else if (actionType.equalsIgnoreCase("recieve")) {
                                    titleView.setText("Recieve Seed Consignment - Complete ");
                                } else {
                                    // Any other mode keeps the title unchanged; the button changes
                                    // above are already in effect.
                                    return;
                                }

                            } else {
                                // Server reported an error; show its message
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Posting parameters to the server
                Map<String, String> params = new HashMap<String, String>();

                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                // The same transId the scans have been building on is what gets finalised.
                params.put("trid", transId);

                return params;
            }


        };

        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }



    //Fetch and load the data to list view

    private void loadItems()
    {

        // Reloads the bag list for transId from the server.
        progressDialog.show();

        // The list is cleared and the adapter notified before the request, so old rows disappear
        // while the answer is pending. The adapter is null on the first call, so the notify is
        // skipped then.
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        StringRequest strReq = new StringRequest(
                1,
                ApiEndpoints.loginBaseUrl+ApiEndpoints.cnfTransCanListPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.cancel();

                        try {
                            JSONObject jObj = new JSONObject(response);


                            boolean error = jObj.getBoolean("error");

                            if (!error) {

                                // Get the user object
                                JSONObject user = jObj.getJSONObject("user");

                                // Each entry becomes one ProductDetail in the order the server
                                // sends them.
                                JSONArray mtransdetarray = user.getJSONArray("transdetarray");

                                for (int i = 0; i < mtransdetarray.length(); i++) {

                                    JSONObject tdata = mtransdetarray.getJSONObject(i);

                                    String crop = tdata.getString("crop");
                                    String variety = tdata.getString("variety");
                                    String lotno = tdata.getString("lotno");
                                    String nob = tdata.getString("nob");
                                    String qty = tdata.getString("qty");

                                    items.add(new ProductDetail(crop, variety,lotno,nob,qty));

                                }

                                // A fresh adapter is built over the same items list after every
                                // load.
                                adapter = new CropVarietyAdapter(SendMaterialActivity.this, items,SendMaterialActivity.this);

                                itemList.setAdapter(adapter);

                            } else {

                                String errorMsg = jObj.getString("error_msg");

                                // On a server-reported error, the cleared, empty list is shown and
                                // no message is displayed.
                                adapter = new CropVarietyAdapter(SendMaterialActivity.this, items,SendMaterialActivity.this);

                                itemList.setAdapter(adapter);
                            }

                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            // A parse error leaves the list cleared but does not attach a new
                            // adapter.
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Posting parameters to the server
                Map<String, String> params = new HashMap<String, String>();

                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("trid", transId);

                return params;
            }


        };

        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }




    /**
     * Posts a scanned bag to add to or remove from this transfer (scantype = scanAction). A new
     * transfer (trid "0") is made on the server by its first bag, with the party, state, party
     * type, varieties and mode of this screen; the answer's trid is kept and the bags reloaded.
     */
    private void sendBag(final String barcode) {
        // The dialog stays up until the scan answer arrives.
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.barcodeScanPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (!jObj.getBoolean("error")) {
                                JSONObject user = jObj.getJSONObject("user");
                                // The server's trid replaces transId, so later scans, the list and
                                // the final submit all use it. For example, a first bag sent with
                                // trid "0" that comes back with trid "57" makes every later
                                // request send "57".
                                transId = user.getString("trid");
                                Toast.makeText(getApplicationContext(), user.getString("message"), Toast.LENGTH_LONG).show();
                                // After each accepted scan the whole list is fetched again, so it
                                // shows the bag that was just added or removed.
                                loadItems();
                            } else {
                                Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The empty-string concatenation turns a null error message into the text "null"
                // instead of passing null to the toast.
                Toast.makeText(getApplicationContext(), "" + error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("scantype", scanAction);
                params.put("barcode", barcode);
                params.put("trid", transId);
                // The party is identified by the mobile part of "seldrtcnf", not by the name.
                params.put("party", partyMobile);
                params.put("state", state);
                params.put("roletype", roleType);
                params.put("varietylist", variety);
                params.put("mode", actionType);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }

    @Override
    public void onCropVarietyClick(ProductDetail item) {

    }



    /**
     * Reads the party extras here rather than in initViews, and must run after initViews because
     * it writes into the views that initViews finds.
     */
    private void setupListeners() {

        variety = getIntent().getStringExtra("key_setup_variety");

        state = getIntent().getStringExtra("selstate");
        roleType = getIntent().getStringExtra("selroletype");
        partyinfo = getIntent().getStringExtra("seldrtcnf");

        // Party info comes as "name-mobile"
        String partyar[] = partyinfo.split("-");

        // The extra is split on "-", so "abc-123" gives the name "abc" and the mobile "123".
        partyName =partyar[0];
        partyMobile = partyar[1];

        partyTypeView.setText(roleType);
        partyNameView.setText(partyName);
        stateView.setText(state);
        partyMobileView.setText(partyMobile);
        varietyView.setText(variety);


        // The first load runs before any button is wired. It uses transId from the intent, or from
        // the saved state when the activity is being recreated.
        loadItems();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                lastAction = submitButton.getText().toString();

                // The button's text acts as the screen's state: "Final Submit" before a successful
                // submit, and "Go to Home" after one.
                if(lastAction.equals("Final Submit")) {

                    // With no bags in the list, nothing is sent and the user is asked to scan
                    // first.
                    if(!items.isEmpty()) {
                        showConfirmDialog();
                    }else {
                        Toast.makeText(SendMaterialActivity.this, "Please check, no barcode scanned.", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Intent myIntent = new Intent(SendMaterialActivity.this, NavigationRoleActivity.class);
                    // The home screen starts as a fresh task, clearing this one, so Back cannot
                    // reopen a finished transfer.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(myIntent);
                    finish();
                }
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Start the Home activity
                Intent myIntent = new Intent(SendMaterialActivity.this, NavigationRoleActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Go back to the send home screen

                Intent myIntent = new Intent(SendMaterialActivity.this, SendHomeActivity.class);
                // Returning passes only the mode, so SendHomeActivity looks up the pending
                // transfer again on its own.
                myIntent.putExtra("buttonString",actionType);
                startActivity(myIntent);
                finish();
            }
        });

        addBagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //Marshmallow
                    PermissionHelper permissionHelper = new PermissionHelper();
                    // When the helper reports that the camera permission is not granted, the click
                    // ends without opening the scanner.
                    if (permissionHelper.checkAndRequestPermission(SendMaterialActivity.this, Manifest.permission.CAMERA)) {
                        Toast.makeText(SendMaterialActivity.this, "Permission granted", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SendMaterialActivity.this, "Permission not granted", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // scanAction is set before the scanner opens, because the result arrives later in
                // onActivityResult and sendBag reads it then.
                scanAction = "addbag";
                com.google.zxing.integration.android.IntentIntegrator sunMiScanner = new com.google.zxing.integration.android.IntentIntegrator(SendMaterialActivity.this);
                sunMiScanner.setPrompt("Scan a barcode");
                sunMiScanner.setBeepEnabled(true);
                sunMiScanner.setOrientationLocked(true);
                // The scanner accepts only one-dimensional barcode formats, with a beep and the
                // orientation locked.
                sunMiScanner.setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.ONE_D_CODE_TYPES);
                sunMiScanner.initiateScan();
            }
        });


        removeBagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //Marshmallow
                    PermissionHelper permissionHelper = new PermissionHelper();
                    if (permissionHelper.checkAndRequestPermission(SendMaterialActivity.this, Manifest.permission.CAMERA)) {
                        Toast.makeText(SendMaterialActivity.this, "Permission granted", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SendMaterialActivity.this, "Permission not granted", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Same flow as the add button, but the scanned bag is posted with scantype
                // "removebag".
                scanAction = "removebag";
                com.google.zxing.integration.android.IntentIntegrator sunMiScanner = new com.google.zxing.integration.android.IntentIntegrator(SendMaterialActivity.this);
                sunMiScanner.setPrompt("Scan a barcode");
                sunMiScanner.setBeepEnabled(true);
                sunMiScanner.setOrientationLocked(true);
                sunMiScanner.setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.ONE_D_CODE_TYPES);
                sunMiScanner.initiateScan();
            }
        });

        // Set the status bar colour

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Reads the session values and the two intent extras that set the mode and the transfer id.
     */
    private void initViews() {

        //Create an object of the common utility for creating progress dialog
        progressDialog = UiUtils.getInstance().createProgressDialog(SendMaterialActivity.this);

        //Create an object to access session data
        UserPrefs session = new UserPrefs(getApplicationContext());

        //Fetch the information from the session
        HashMap<String, String> user = session.getUserInfo();


        //Set the session details to local variables
        mobile = user.get("mobile");
        // The session id, role and territory values are read into locals but not used in this
        // method.
        String session1 = user.get("sessionid");
        deviceId = session.getDeviceId();
        companyCode = session.getStoredString("companycode");
        name = user.get("name");
        String role = user.get("role");
        String roleShort = user.get("rolesh");
        String territory = user.get("territory");
        String opLoc = user.get("oprloc");
        String opState = user.get("oprstate");


        //Setup the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);


        // get the views inside the Toolbar
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        titleView = (TextView) findViewById(R.id.tv_txttitle);

        itemList = (RecyclerView)findViewById(R.id.lv_retlist);
        itemList.setLayoutManager(new LinearLayoutManager(this));


        homeButton = findViewById(R.id.home);
        backButton = findViewById(R.id.back_nav);

        // Unlike SendHomeActivity, the title never includes the territory, whatever the role.
        getSupportActionBar().setTitle(name + "\n" + roleShort + ", " + opState);
        toolbarTitle.setText(toolbar.getTitle());

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        partyTypeView = (TextView) findViewById(R.id.textpartytype);
        partyNameView = (TextView) findViewById(R.id.textpartyname);
        stateView = (TextView) findViewById(R.id.textselstate);
        partyMobileView = (TextView) findViewById(R.id.textpartymobile);
        varietyView =(TextView) findViewById(R.id.textselvarietylist);

        stateHeadingView = (TextView) findViewById(R.id.tv_stateheading);

        addBagButton = (Button) findViewById(R.id.btn_addbag);
        removeBagButton = (Button) findViewById(R.id.btn_removebag);
        submitButton = (Button) findViewById(R.id.btn_finalsubmit);
        varietyllayout =(LinearLayout) findViewById(R.id.ll_varietylist);

        actionType = getIntent().getStringExtra("buttonString");
        // This overwrites the "0" default with whatever trid the caller passed.
        transId = getIntent().getStringExtra("trid");

        // Dispatch shows the variety list row, and recieve hides it; the comparison ignores case.
        if(actionType.equalsIgnoreCase("dispatch")) {
            varietyllayout.setVisibility(View.VISIBLE);
            titleView.setText("Dispatch Seed Consignment");
            stateHeadingView.setText("Dispatch To - State");
        }else if(actionType.equalsIgnoreCase("recieve")) {
            varietyllayout.setVisibility(View.GONE);
            titleView.setText("Recieve Seed Consignment");
            stateHeadingView.setText("Receive From - State");
        }else{
            // Any other mode leaves the layout's defaults; nothing follows in this method.
            return;
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ZXing's IntentIntegrator extracts the scan result from the returned intent.
        com.google.zxing.integration.android.IntentResult result = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);


        // The contents are null when the scan is cancelled, and in that case nothing is sent.
        if(result.getContents() != null) {

            // The bag is added to or removed from the transfer (scanAction says which).
            sendBag(result.getContents());

            if (scanAction.equals("addbag")){



            } else if (scanAction.equals("removebag")) {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_material);

        //Initilaize all views from the layout

        initViews();
        // Restoring comes after initViews, so a saved trid takes precedence over the intent's, and
        // before setupListeners, so the first loadItems already uses it.
        if (savedInstanceState != null) {
            scanAction = savedInstanceState.getString("scanAction");
            transId = savedInstanceState.getString("trid");
        }

        //Setup the listeners for the views
        setupListeners();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only scanAction and transId are kept; the party, state and variety values are read again
        // from the intent on recreation.
        outState.putString("scanAction", scanAction);
        outState.putString("trid", transId);
    }
}
