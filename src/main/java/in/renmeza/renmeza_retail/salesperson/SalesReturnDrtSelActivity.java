/*
 * Lets the user pick one to four distributors for a sales return and posts the choice to the
 * server before moving on to the variety list. onCreate first calls initToolbarAndFields, which
 * reads the session and intent extras, binds the views and gives the four distributor spinners an
 * adapter holding only "Select". It then calls setupViews, which starts loadDistributors and wires
 * the listeners. The count spinner shows or hides distributor rows, and the Next button checks the
 * visible rows before submitDistributors posts them. On success the extras this screen received
 * are passed on to the next activity, and this one finishes.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.session.UserPrefs;
import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the item-selected listener for all four distributor spinners; their values are
 * only read when Next is tapped.
 */
public class SalesReturnDrtSelActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {


    private String companyCode, mobile, deviceId,role;
    private String oprType;
    private String oprId;
    /**
     * Taken from the launching intent, shown in the header and forwarded unchanged to
     * NewSalesReturnVarietyListActivity.
     */
    private String branchName, customerName, retLoc, retMobileNo;
    private String territory, loc, district;
    /**
     * Index 0 always holds the "Select" placeholder, followed by the distributor names from the
     * server.
     */
    private ArrayList<String> drtList;
    private ArrayAdapter<String> noOfDrtAdapter;
    /**
     * One adapter instance is shared by all four distributor spinners, so each spinner offers the
     * same list.
     */
    private ArrayAdapter<String> drtAdapter;
    private Spinner noOfDrtSpinner, drt1Spinner, drt2Spinner, drt3Spinner, drt4Spinner;
    private LinearLayout drt2Layout, drt3Layout, drt4Layout;
    private Button nextButton;
    private ProgressDialog progressDialog;

    /**
     * Posts the user's mobile, device id and company code, and fills the distributor spinners from
     * the reply; the progress dialog stays up until a response or error arrives.
     */
    private void loadDistributors() {
        progressDialog.show();
        // Request a string response from the provided URL.

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.drtListPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // Closing the dialog before parsing means it also closes when the JSON
                        // turns out to be malformed.
                        progressDialog.cancel();

                        ArrayList<String> drt = new ArrayList<>();
                        ArrayList<String> invno = new ArrayList<>();

                        try {
                            JSONObject jResponse = new JSONObject(response);
                            boolean error = jResponse.getBoolean("error");


                            if (!error) {
                                // Get Userdetails json object
                                JSONObject user = jResponse.getJSONObject("user");
                                // Expects a reply shaped like
                                // {"error":false,"user":{"drtarray":[...],"message":...}}; a
                                // missing key throws JSONException and ends in the toast below.
                                JSONArray drtArray = user.getJSONArray("drtarray");


                                // The message key must be present or parsing fails before the
                                // spinners are filled.
                                String message = user.getString("message");


                                for (int j = 0; j < drtArray.length(); j++) {
                                    drt.add(drtArray.getString(j));
                                }
                                // The freshly built list replaces the placeholder-only one, and
                                // "Select" is put back in front, so a reply of ["A","B"] becomes
                                // ["Select","A","B"].
                                drtList = drt;
                                drtList.add(0, "Select");
                                // A new adapter is needed because the old one was built over the
                                // previous list object; setting it on all four spinners keeps them
                                // in step.
                                drtAdapter = UiUtils.getInstance().createSpinnerAdapter(SalesReturnDrtSelActivity.this, drtList);
                                drt1Spinner.setAdapter(drtAdapter);
                                drt2Spinner.setAdapter(drtAdapter);
                                drt3Spinner.setAdapter(drtAdapter);
                                drt4Spinner.setAdapter(drtAdapter);
                                drtAdapter.notifyDataSetChanged();
                            } else {
                                // When error is true the spinners keep their placeholder-only
                                // adapter, so the user can only pick "Select".
                                String errorMsg = jResponse.getString("error_msg");


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures are shown to the user with the exception text rather
                            // than failing silently.
                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show Volley's message and close the dialog so the
                // screen does not stay blocked.
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // These values come from the session in initToolbarAndFields, which therefore must
                // run before this request is queued.
                params.put("mobile1", mobile);

                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);


                return params;
            }

        };

// Add the request to the RequestQueue.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    /**
     * Needs the views and fields bound by initToolbarAndFields; calling it earlier would hit unset
     * spinners and dialog.
     */
    private void setupViews() {
        // Window.setStatusBarColor only exists from API 21, and this gate is API 23, so older
        // devices keep the theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
        // The request is asynchronous, and its reply is handled after this method has returned and
        // the listeners below are attached.
        loadDistributors();

        // Maps the chosen count to the visible rows: row 1 never changes, "1" hides rows 2–3, "2"
        // shows row 2, "3" shows rows 2–3, and "4" shows rows 2–4.
        noOfDrtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String spinnerValue = noOfDrtSpinner.getSelectedItem().toString();

                if (spinnerValue.equalsIgnoreCase("1")) {
                    drt2Layout.setVisibility(View.GONE);
                    drt3Layout.setVisibility(View.GONE);
                } else if (spinnerValue.equalsIgnoreCase("2")) {
                    drt2Layout.setVisibility(View.VISIBLE);
                    drt3Layout.setVisibility(View.GONE);
                } else if (spinnerValue.equalsIgnoreCase("3")) {
                    drt2Layout.setVisibility(View.VISIBLE);
                    drt3Layout.setVisibility(View.VISIBLE);
                } else if (spinnerValue.equalsIgnoreCase("4")) {
                    drt2Layout.setVisibility(View.VISIBLE);
                    drt3Layout.setVisibility(View.VISIBLE);
                    drt4Layout.setVisibility(View.VISIBLE);
                    // Returns early so the shared line below does not hide row 4 again.
                    return;
                } else {
                    // Any value outside 1–4 leaves the rows as they are.
                    return;
                }

                // Reached for counts 1–3, so switching from 4 to 2 hides both row 3 and row 4.
                drt4Layout.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        drt1Spinner.setOnItemSelectedListener(this);
        drt2Spinner.setOnItemSelectedListener(this);
        drt3Spinner.setOnItemSelectedListener(this);
        drt4Spinner.setOnItemSelectedListener(this);


        // Validates only the first N rows, where N is the chosen count, and then submits.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String noofint = noOfDrtSpinner.getSelectedItem().toString();
                String drt1 = drt1Spinner.getSelectedItem().toString();
                String drt2 = drt2Spinner.getSelectedItem().toString();
                String drt3 = drt3Spinner.getSelectedItem().toString();
                String drt4 = drt4Spinner.getSelectedItem().toString();

                // Each branch fires only when its count matches and one of the first N spinners
                // still shows the placeholder; rows beyond N are not checked.
                if (noofint.equalsIgnoreCase("1") && drt1.equalsIgnoreCase("Select")) {

                    Toast.makeText(getApplicationContext(),
                            "Select Distributor", Toast.LENGTH_LONG).show();
                    return;

                } else if (noofint.equalsIgnoreCase("2") && (drt1.equalsIgnoreCase("Select") ||
                        drt2.equalsIgnoreCase("Select"))) {
                    Toast.makeText(getApplicationContext(),
                            "Select Distributor", Toast.LENGTH_LONG).show();
                    return;
                } else if (noofint.equalsIgnoreCase("3") && (drt1.equalsIgnoreCase("Select") ||
                        drt2.equalsIgnoreCase("Select") ||
                        drt3.equalsIgnoreCase("Select"))) {
                    Toast.makeText(getApplicationContext(),
                            "Select Distributor", Toast.LENGTH_LONG).show();
                    return;
                } else if (noofint.equalsIgnoreCase("4") && (drt1.equalsIgnoreCase("Select") ||
                        drt2.equalsIgnoreCase("Select") ||
                        drt3.equalsIgnoreCase("Select") ||
                        drt4.equalsIgnoreCase("Select"))) {
                    Toast.makeText(getApplicationContext(),
                            "Select Distributor", Toast.LENGTH_LONG).show();
                    return;
                }
                // All four values are joined whatever the count, so count 2 with A and B picked
                // gives "A,B,Select,Select" if the hidden rows were never touched.
                String distributorStr = drt1 + "," + drt2 + "," + drt3 + "," + drt4;
                submitDistributors(noofint, distributorStr);
            }
        });
    }

    /**
     * Posts the chosen count and the comma-joined distributors together with the session and
     * customer identifiers.
     */
    private void submitDistributors(final String noofdist, final String distributor) {
        progressDialog.show();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.srDistAddPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // Cancelled first so the dialog closes on every parsed reply, success or
                        // not.
                        progressDialog.cancel();


                        try {
                            JSONObject jResponse = new JSONObject(response);
                            boolean error = jResponse.getBoolean("error");


                            // On success the customer context from the intent is forwarded under
                            // the same keys it arrived with.
                            if (!error) {
                                // Get Userdetails json object
                                JSONObject user = jResponse.getJSONObject("user");


                                String message = user.getString("message");


                                Intent intent = new Intent(SalesReturnDrtSelActivity.this, NewSalesReturnVarietyListActivity.class);
                                intent.putExtra("retmobileno", retMobileNo);
                                intent.putExtra("oprid", oprId);
                                intent.putExtra("bname", branchName);
                                intent.putExtra("cname", customerName);
                                intent.putExtra("retloc", retLoc);
                                intent.putExtra("oprtype", oprType);


                                intent.putExtra("territory", territory);
                                intent.putExtra("district", district);
                                intent.putExtra("loc", loc);

                                startActivity(intent);

                                // Finishing removes this screen from the back stack, so Back from
                                // the variety list does not return here.
                                SalesReturnDrtSelActivity.this.finish();

                            } else {
                                // On failure the server's error_msg is shown, and the user stays
                                // here to change the selection.
                                String errorMsg = jResponse.getString("error_msg");

                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();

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
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);

                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                // Unlike the list request, this one also identifies the customer and the user's
                // role.
                params.put("retmobileno", retMobileNo);
                params.put("role", role);
                params.put("noofdist", noofdist);
                params.put("distributors", distributor);


                return params;
            }

        };

// Add the request to the RequestQueue.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     */
    private void initToolbarAndFields() {
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        // Session values such as role and mobile are cached in fields for the two network
        // requests.
        UserPrefs session = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = session.getUserInfo();
        String name = user.get("name");

        role = user.get("role");
        String roleShort = user.get("rolesh");
        String territoryUser = user.get("territory");
        String location = user.get("oprloc");
        String state = user.get("oprstate");
        mobile = user.get("mobile");

        deviceId = session.getDeviceId();
        companyCode = session.getStoredString("companycode");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Salespeople get their territory appended to the two-line title, and other roles get
        // name, short role and state only.
        if (role.equals("salesperson"))
            getSupportActionBar().setTitle(name + "\n" + roleShort + ", " + state + " - " + territoryUser);
        else
            getSupportActionBar().setTitle(name + "\n" + roleShort + ", " + state);

        // The action bar title is copied into the toolbar's own TextView and the built-in title is
        // hidden, so the text shows only once.
        mTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();
        oprType = intent.getStringExtra("oprtype");


        ImageButton homeButton = (ImageButton) findViewById(R.id.home);
        ImageButton backButton = (ImageButton) findViewById(R.id.back_nav);

        TextView bnameTextView = (TextView) findViewById(R.id.textbname);
        TextView cnameTextView = (TextView) findViewById(R.id.textcname);
        TextView locTextView = (TextView) findViewById(R.id.textloc);
        TextView mobTextView = (TextView) findViewById(R.id.textmobile);
        TextView oprtypeTextView = (TextView) findViewById(R.id.textoprtype);


        // Extras are read individually, and a missing key leaves the field null, which then
        // reaches the TextViews and the next intent.
        retMobileNo = getIntent().getStringExtra("retmobileno");
        oprId = getIntent().getStringExtra("oprid");
        branchName = getIntent().getStringExtra("bname");
        customerName = getIntent().getStringExtra("cname");
        retLoc = getIntent().getStringExtra("retloc");
        territory = getIntent().getStringExtra("territory");
        loc = getIntent().getStringExtra("loc");
        district = getIntent().getStringExtra("district");


        bnameTextView.setText(branchName);
        cnameTextView.setText(customerName);
        locTextView.setText(retLoc);
        mobTextView.setText(retMobileNo);
        oprtypeTextView.setText(oprType);

        noOfDrtSpinner = (Spinner) findViewById(R.id.spinner_noofdrt);
        drt1Spinner = (Spinner) findViewById(R.id.spinner_drt1);
        drt2Spinner = (Spinner) findViewById(R.id.spinner_drt2);
        drt3Spinner = (Spinner) findViewById(R.id.spinner_drt3);
        drt4Spinner = (Spinner) findViewById(R.id.spinner_drt4);


        nextButton = (Button) findViewById(R.id.btn_next);

        LinearLayout drt1Layout = (LinearLayout) findViewById(R.id.ll_drt1);
        drt2Layout = (LinearLayout) findViewById(R.id.ll_drt2);
        drt3Layout = (LinearLayout) findViewById(R.id.ll_drt3);
        drt4Layout = (LinearLayout) findViewById(R.id.ll_drt4);


        // Count options are strings that the count listener and the Next check compare literally.
        ArrayList<String> list = new ArrayList<>();

        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        noOfDrtAdapter = UiUtils.getInstance().createSpinnerAdapter(this, list);

        noOfDrtSpinner.setAdapter(noOfDrtAdapter);


        // Gives the distributor spinners a "Select"-only list until loadDistributors replaces it.
        drtList = new ArrayList<>();
        drtList.add(0, "Select");
        drtAdapter = UiUtils.getInstance().createSpinnerAdapter(this, drtList);
        drt1Spinner.setAdapter(drtAdapter);
        drt2Spinner.setAdapter(drtAdapter);
        drt3Spinner.setAdapter(drtAdapter);
        drt4Spinner.setAdapter(drtAdapter);
    }

    /**
     * No reaction to a single distributor choice; the chosen values are read in the Next handler.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Goes back to the sales return selection screen, telling it which transaction to show through
     * the trstring extra, and finishes this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, SalesReturnSelectionActivity.class);
        intent.putExtra("trstring", "salesreturntransaction");
        startActivity(intent);
        finish();
    }

    /**
     * The order matters: the layout must be inflated before fields are bound, and fields must be
     * bound before setupViews sends its request and attaches listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_return_drt_sel);
        initToolbarAndFields();
        setupViews();
    }


}
