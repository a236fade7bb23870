/*
 * Lists RET or DRT operators fetched from the server for the logged-in user. The user can switch
 * type with radio buttons and narrow the list with search text, and tapping an operator opens its
 * target variety list. initViews builds the adapter over the single targetList instance, then
 * setupListeners fires the first load for RET. Every load appends parsed rows to that list and
 * notifies the adapter, and a radio change clears the list first. A tapped row comes back through
 * onRetailerSelected, which forwards the operator's details as Intent extras and finishes this
 * screen.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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
 * RetTargetHomeActivity
 *
 * Activity that displays a filterable list of RET / DRT businesses.
 * Allows switching between business types using radio buttons (RET / DRT),
 * supports search filtering, and opens a target variety screen on item click.
 */
public class RetTargetHomeActivity extends AppCompatActivity implements RetailerAdapter3.RetailerSelectionListener {


    // ---------------------------------------------------------
    // UI VARIABLES
    // ---------------------------------------------------------
    private RadioGroup radioGroup;                         // Radio group to select RET/DRT
    /**
     * Created in initViews over targetList. It must exist before setupListeners runs, because the
     * first load and the search listener both use it.
     */
    RetailerAdapter3 adapter;                              // Adapter for RecyclerView
    RecyclerView recyclerView;                             // List display area
    SearchView searchView;                                 // Search bar for filtering
    private Toolbar toolbar;                               // Custom toolbar
    private ProgressDialog progressDialog;                 // Progress loader
    private android.widget.TextView toolbarTitle;          // Toolbar title text

    // ---------------------------------------------------------
    // USER SESSION VARIABLES
    // ---------------------------------------------------------
    private String mobile, deviceId, companyCode;          // Fields sent with every API request
    /**
     * These are used only to build the toolbar title; role decides whether territory is shown.
     */
    private String name, role, roleShort, territory, state; // User info fetched from session
    private UserPrefs sessionManager;                 // Session storage manager

    /**
     * Sent as the type parameter; only the radio listener changes it, to RET or DRT.
     */
    private String businessType = "RET";                 // Default business type

    private ImageButton backButton;                        // Back nav button
    private ImageButton homeButton;                        // Home button

    // Data container for RecyclerView
    private List<RetailerEntry> targetList = new ArrayList<>();


    /**
     * -----------------------------------------------------------------------
     * loadTargets()
     * Fetch RET/DRT target list from server based on given type.
     * Populates Recycler View.
     * -----------------------------------------------------------------------
     */
    private void loadTargets(final String type) {

        // Shown on every load, including each radio switch, and cancelled in either callback.
        progressDialog.show();

        // POST request
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                ApiEndpoints.loginBaseUrl + ApiEndpoints.extRetListTargetPage,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        progressDialog.cancel();

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // A missing or non-boolean error key throws and is reported by the
                            // catch below.
                            boolean error = jsonObject.getBoolean("error");

                            if (!error) {

                                // Extract list from "user -> array"
                                JSONArray jarray = jsonObject.getJSONObject("user").getJSONArray("array");

                                // Rows are appended after whatever targetList already holds. The
                                // radio listener clears the list before reloading, and the first
                                // load starts from the empty list the field was created with.
                                for (int i = 0; i < jarray.length(); i++) {

                                    JSONObject retailerDetails = jarray.getJSONObject(i);

                                    // Parse all fields returned from server
                                    String oprname = retailerDetails.getString("oprname");
                                    // Every key read below must exist in each item. A missing key
                                    // throws and ends parsing, but rows already added stay in the
                                    // list.
                                    String oprcontactname = retailerDetails.getString("contactname");
                                    String oprloc = retailerDetails.getString("oprloc");
                                    String oprdistrict = retailerDetails.getString("oprdistrict");
                                    String oprmobile = retailerDetails.getString("oprmobile");
                                    String oprid = retailerDetails.getString("oprid");
                                    String oprtype = retailerDetails.getString("oprtype");
                                    String msgline1 = retailerDetails.getString("msgline1");

                                    String msgline2 = retailerDetails.getString("msgline2");
                                    String cropnamelist = retailerDetails.getString("cropnamelist");
                                    // lastschbalpoints is held in bankbal and passed as the
                                    // twelfth constructor argument.
                                    String bankbal = retailerDetails.getString("lastschbalpoints");
                                    // Every entry gets an empty ret3 and the fixed flag value
                                    // srmtflg.
                                    String ret3 = "";
                                    String tflg = "srmtflg";

                                    // Add to RecyclerView
                                    targetList.add(new RetailerEntry(
                                            i, oprname, oprcontactname, oprloc,
                                            oprdistrict, oprmobile, oprid, msgline1,msgline2,oprtype,cropnamelist,bankbal,ret3,tflg));

                                    // The first constructor argument i is the item's index within
                                    // this response, so it restarts at 0 on each load. The adapter
                                    // is notified after each row; this is safe because Volley runs
                                    // the callback on the main thread after initViews has created
                                    // the adapter.
                                    adapter.notifyDataSetChanged();    // Refresh Recycler View
                                }

                            } else {
                                // When error is true, the server's error_msg is shown and the list
                                // stays as it was before this load.
                                String errorMsg = jsonObject.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // toString shows the error's class name followed by its message.
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                        progressDialog.cancel();
                    }
                }) {

            // POST Parameters
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these at send time. type is the value passed to loadTargets,
                // declared final so this anonymous request can use it.
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("type", type);
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    /**
     * -----------------------------------------------------------------------
     * setupListeners()
     * Setup UI actions: search, nav buttons, item click, radio group, etc.
     * -----------------------------------------------------------------------
     */
    private void setupListeners() {

        // Read passed intent values (not used further)
        getIntent().getStringExtra("territory");
        getIntent().getStringExtra("loc");
        getIntent().getStringExtra("district");

        // Load default RET list
        loadTargets(businessType);

        // Switch between RET and DRT
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // checkedId is the id of the newly checked button, looked up in the activity
                // layout.
                RadioButton radioButton = findViewById(checkedId);

                // The list is emptied and redrawn first, so rows of the previous type do not stay
                // mixed with the new response.
                targetList.clear();
                adapter.notifyDataSetChanged();

                // The type is chosen by the button's label text. A label that is neither RET nor
                // DRT keeps the previous businessType, and that same type is reloaded.
                if (radioButton.getText().equals("RET")) {
                    businessType = "RET";
                } else if (radioButton.getText().equals("DRT")) {
                    businessType = "DRT";
                }

                loadTargets(businessType);    // Load with newly chosen type
            }
        });


        // Home button → open NavigationRoleActivity as a fresh task
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RetTargetHomeActivity.this, NavigationRoleActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
                // NavigationRoleActivity starts as the only one; finish also ends this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        // Back button → open HomeTransactionActivity as a fresh task
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is the same task reset as the home button, but it lands on
                // HomeTransactionActivity.
                Intent intent = new Intent(RetTargetHomeActivity.this, HomeTransactionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        // Search box text listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // The list is re-filtered on each keystroke, including with an empty string when
                // the box is cleared.
                adapter.getFilter().filter(newText);   // Filter Recycler View items
                // Returning false lets the SearchView carry out its default handling of the
                // change.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit needs no extra step, because filtering already follows every text change.
                return false;
            }
        });

        // Set status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }

        // The alert with the submit_alert text is shown every time the screen is created, right
        // after the first load is queued.
        UiUtils.getInstance().showOkAlert(this, getString(R.string.submit_alert));
    }


    /**
     * -----------------------------------------------------------------------
     * initViews()
     * Initialize all UI components, load session, setup toolbar & recycler view.
     * -----------------------------------------------------------------------
     */
    private void initViews() {

        // The dialog must exist before setupListeners calls loadTargets, which shows it.
        progressDialog = UiUtils.getInstance().createProgressDialog(this);

        // --------------- LOAD SESSION ----------------
        sessionManager = new UserPrefs(getApplicationContext());
        // Keys missing from this map leave the matching field null.
        HashMap<String, String> user = sessionManager.getUserInfo();

        name = user.get("name");
        role = user.get("role");
        roleShort = user.get("rolesh");
        territory = user.get("territory");
        state = user.get("oprstate");
        mobile = user.get("mobile");

        deviceId = sessionManager.getDeviceId();
        companyCode = sessionManager.getStoredString("companycode");

        // TOOLBAR
        toolbar = findViewById(R.id.toolBar);
        // This must come before getSupportActionBar below, which refers to this toolbar only after
        // the call.
        setSupportActionBar(toolbar);

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        // The radio listener decides the type from the checked button's label, not from its id.
        radioGroup = findViewById(R.id.radiobustyp);
        RadioButton drtButton = findViewById(R.id.drt);
        RadioButton retButton = findViewById(R.id.ret);

        // Show subtitle based on role
        if (role.equals("salesperson"))
            getSupportActionBar().setTitle(name + "\n" + roleShort + ", " + state + " - " + territory);
        else
            getSupportActionBar().setTitle(name + "\n" + roleShort + ", " + state);

        // The support action bar's title is the toolbar's own title, so it is copied into the
        // custom TextView. The built-in title is then hidden so the text appears only once.
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // ---------------- BUTTONS -----------------
        homeButton = findViewById(R.id.home);
        backButton = findViewById(R.id.back_nav);

        // ---------------- RECYCLER VIEW --------------
        recyclerView = findViewById(R.id.lv_retlist);
        // The adapter receives targetList itself and this activity as its selection listener.
        // Because loadTargets fills the same list, rows appear once the adapter is notified.
        adapter = new RetailerAdapter3(this, targetList,this);

        // A fixed size tells the RecyclerView that item changes do not change its own size, so it
        // does not lay itself out again on every update.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);

        // Set item divider (line between rows)
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The default animator animates rows as they are added or removed by the notify calls.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // SEARCH
        searchView = findViewById(R.id.searchView);
    }

    /**
     * Called by the adapter when a row is chosen. It sends the entry's values as extras to
     * RetTargetVarietyListActivity and then finishes, so this list does not stay on the back stack
     * beneath the next screen.
     */
    @Override
    public void onRetailerSelected(RetailerEntry item) {
        // Open the next activity

        android.content.Intent intent = new android.content.Intent(this, RetTargetVarietyListActivity.class);
        // Keys pair with getters as written: bname with getBankName, cname with getCompanyName,
        // and cropnamelist with getPincode. Which constructor value each getter returns is decided
        // in RetailerEntry.
        intent.putExtra("retmobileno", item.getMobile());
        intent.putExtra("oprid", item.getDealerCode());
        intent.putExtra("bname", item.getBankName());
        intent.putExtra("cname", item.getCompanyName());
        intent.putExtra("retloc", item.getLocation());
        intent.putExtra("oprtype", item.getOperatorType());
        intent.putExtra("cropnamelist", item.getPincode());

        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ret_target_home);

        // initViews must come first, because setupListeners starts the load and wires listeners
        // onto the adapter, views and dialog that initViews creates.
        initViews();
        setupListeners();
    }

}
