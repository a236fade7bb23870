/*
 * Loads the operators of the selected type (RET or DRT) from the server, shows them in a
 * searchable list, and opens PlacementCropVarietyListActivity for the one the user picks. onCreate
 * runs setupViews before setupListeners, and that order is required because setupListeners starts
 * the first load, and the load uses the dialog, adapter, session values and filters that
 * setupViews prepares. retItems is the list handed to the adapter. loadRetailers only appends to
 * it, so the type toggle clears it before each reload. Picking a row passes its details on as
 * extras and finishes this screen.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.adapter.RetailerAdapter3;
import app.adapter.RetailerEntry;
import app.network.ApiEndpoints;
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
 * Passed to RetailerAdapter3 as its selection listener, so row taps arrive in onRetailerSelected.
 */
public class PlacementRetListActivity extends AppCompatActivity implements RetailerAdapter3.RetailerSelectionListener {

    //Used layoutControls
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageButton homeButton;
    private ImageButton backButton;
    private RecyclerView retList;
    private SearchView searchView;
    private RadioGroup typeRadioGroup;
    //Used for header info and request parameters
    private String userName, role, roleShort, territory, oprState, mobileNo, deviceId, companyCode;
    //used for progressBar
    private ProgressDialog progressDialog;
    //Used for Session Management
    private UserPrefs sessionManager;

    private RetailerAdapter3 retAdapter;
    /**
     * Handed to retAdapter in setupViews. loadRetailers appends to it and the type toggle clears
     * it, and each change is followed by notifyDataSetChanged so the list redraws.
     */
    private List<RetailerEntry> retItems = new ArrayList<>();
    //Used for filtering the retailer list
    private String territoryFilter, locationFilter, districtFilter, selectedType = "RET";

    /**
     * Posts the session mobile, device id and company code with the three filters and the given
     * type. Each operator in the reply is appended to retItems. It never clears the list itself,
     * so any caller that switches type must clear it first or the old rows stay. type is final
     * because getParams runs later, when Volley builds the request body.
     */
    private void loadRetailers(final String type) {

        // Shown before the request is queued. Both the success and the error callback cancel it,
        // so it never outlives the request.
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.placementRetailerList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        try {
                            //Creating a JSONObject from response String
                            JSONObject jsonObject = new JSONObject(response);
                            //Flag to identify whether to error in data fetch or not
                            boolean flag = jsonObject.getBoolean("error");

                            // When error is false the rows sit under user.array. A missing key or
                            // a wrongly typed value throws JSONException and ends in the catch
                            // below, keeping any rows already appended.
                            if (!flag) {
                                JSONObject obj = jsonObject.getJSONObject("user");
                                JSONArray resArray = obj.getJSONArray("array");
                                for (int i = 0; i < resArray.length(); i++) {
                                    JSONObject ch = resArray.getJSONObject(i);
                                    //Saving values to string from retailer list obtained
                                    String oprname = ch.getString("oprname");
                                    String contactname = ch.getString("contactname");
                                    String oprloc = ch.getString("oprloc");
                                    String oprdistrict = ch.getString("oprdistrict");
                                    String oprmobile = ch.getString("oprmobile");
                                    String oprid = ch.getString("oprid");
                                    String oprtype = ch.getString("oprtype");
                                    // The loop index becomes the entry id, so ids restart at 0 on
                                    // every load. Fields this endpoint does not return are passed
                                    // as empty strings, and the last argument is the fixed text
                                    // "srmtflg".
                                    RetailerEntry entry = new RetailerEntry(i, oprname, contactname, oprloc, oprdistrict, oprmobile, oprid, "", "", oprtype, "", "", "", "srmtflg");
                                    retItems.add(entry);
                                    // Notifies once per row. An empty array never triggers a
                                    // notify, and the list stays as the caller left it, which is
                                    // empty after a type switch.
                                    retAdapter.notifyDataSetChanged();
                                }
                            } else {
                                //Obtaining error msg
                                String errorMsg = jsonObject.getString("error_msg");
                                // When error is true, the server's error_msg is shown and retItems
                                // is left untouched.
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures are reported with the exception text, and no retry is
                            // made.
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server failures show Volley's message and dismiss the dialog,
                        // leaving the list unchanged.
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.cancel();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Adding parameters

                params.put("mobile1", mobileNo);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                // The filters come from the launching intent. getStringExtra returns null for an
                // extra that was not sent.
                params.put("territory", territoryFilter);
                params.put("district", districtFilter);
                params.put("location", locationFilter);
                // The type captured when loadRetailers was called, so a later change to
                // selectedType does not alter a request already queued.
                params.put("type", type);
                //returning parameters
                return params;
            }
        };
        //Adding the string request to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    //Used for UI event bindings
    private void setupListeners() {

        // First load, using the default type "RET" set on the field.
        loadRetailers(selectedType);

        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // The type is chosen by the checked button's visible text. The labels must read
                // exactly RET or DRT. Any other text leaves selectedType as it was, and the
                // previous type is reloaded into the emptied list.
                RadioButton rb = findViewById(checkedId);
                // Cleared before the reload because loadRetailers appends. Without this, the rows
                // of both types would mix.
                retItems.clear();
                retAdapter.notifyDataSetChanged();
                if (rb.getText().equals("RET")) {
                    selectedType = "RET";
                } else if (rb.getText().equals("DRT")) {
                    selectedType = "DRT";
                }
                loadRetailers(selectedType);

            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {// Click listener for navigating to home page
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlacementRetListActivity.this, NavigationRoleActivity.class);
                // These flags clear the whole task, so home starts a fresh stack, and finish drops
                // this screen.
                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {// Click listener for back navigation
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlacementRetListActivity.this, HomeTransactionActivity.class);
                // Back goes to HomeTransactionActivity with the same task-clearing flags, not to
                // the previous screen on the stack.
                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP | intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every keystroke through the adapter's Filter. Returning false leaves
                // the SearchView's default handling in place.
                retAdapter.getFilter().filter(s);
                return false;
            }
        });

        // setStatusBarColor exists only from API 21, so older devices keep the default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    //Used for UI view bindings
    private void setupViews() {


        // Built here so loadRetailers can show it on the first load, which setupListeners starts
        // right after.
        progressDialog = (UiUtils.getInstance()).createProgressDialog(this);

        //Used for obtaining session values
        sessionManager = new UserPrefs(getApplicationContext());
        // Session values feed both the toolbar title and the mobile, device and company parameters
        // of every request.
        HashMap<String, String> userDetails = sessionManager.getUserInfo();

        userName = userDetails.get("name");
        role = userDetails.get("role");
        roleShort = userDetails.get("rolesh");
        territory = userDetails.get("territory");
        // Overwritten at the end of setupViews by the intent's "loc" extra, so the intent value is
        // the one sent as location.
        locationFilter = userDetails.get("oprloc");
        oprState = userDetails.get("oprstate");
        mobileNo = userDetails.get("mobile");
        deviceId = sessionManager.getDeviceId();
        companyCode = sessionManager.getStoredString("companycode");

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // Only salespersons get the territory appended to the title. For example, "Asha\nSP,
        // Kerala - North" against "Asha\nSP, Kerala" for other roles.
        if (role.equals("salesperson")) {
            getSupportActionBar()
                    .setTitle(userName + "\n" + roleShort + ", " + oprState + " - " + territory);
        } else {
            getSupportActionBar()
                    .setTitle(userName + "\n" + roleShort + ", " + oprState);
        }
        // Copies the action bar title into the custom TextView. The default title is then hidden
        // so the text appears once.
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        homeButton = findViewById(R.id.home);
        backButton = findViewById(R.id.back_nav);
        retList = findViewById(R.id.lv_retlist);
        // Built over retItems with this activity as both context and selection listener.
        retAdapter = new RetailerAdapter3(this, retItems, this);
        retList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        retList.setLayoutManager(linearLayoutManager);
        retList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        retList.setItemAnimator(new DefaultItemAnimator());
        retList.setAdapter(retAdapter);
        searchView = findViewById(R.id.searchView);
        typeRadioGroup = findViewById(R.id.radiobustyp);
        final RadioButton drt = findViewById(R.id.drt);
        final RadioButton ret = findViewById(R.id.ret);

        // These extras set the server-side filters for every load on this screen, including
        // reloads after a type switch.
        territoryFilter = getIntent().getStringExtra("territory");
        locationFilter = getIntent().getStringExtra("loc");
        districtFilter = getIntent().getStringExtra("district");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placement_ret_list);
        setupViews();
        setupListeners();
    }

    /**
     * Forwards the chosen row's mobile, dealer code, bank and company names, location and operator
     * type as extras, then finishes so back does not return here.
     */
    @Override
    public void onRetailerSelected(RetailerEntry item) {

        Intent i = new Intent(PlacementRetListActivity.this, PlacementCropVarietyListActivity.class);
        i.putExtra("retmobileno", item.getMobile());
        i.putExtra("oprid", item.getDealerCode());
        i.putExtra("bname", item.getBankName());
        i.putExtra("cname", item.getCompanyName());
        i.putExtra("retloc", item.getLocation());
        i.putExtra("type", item.getOperatorType());
        startActivity(i);
        finish();
    }
}
