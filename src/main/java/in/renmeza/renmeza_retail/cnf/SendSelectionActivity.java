/*
 * Lets the user choose a state, a party type (CNF or DRT) and a party name, plus seed varieties in
 * dispatch mode, and then opens SendMaterialActivity with those choices. onCreate runs initViews,
 * which reads session values and the "buttonString" mode, and then setupListeners, which fills
 * each spinner with a "Select" placeholder and requests the state list. Choosing a state loads its
 * varieties and parties from the server, and choosing a role reloads the parties. Each request
 * posts the stored mobile, device id and company code through the shared Volley queue and shows
 * the progress dialog until a response or error arrives. Checkbox changes reported by the variety
 * adapter collect in a map that the submit button joins into a comma list.
 */
package in.renmeza.renmeza_retail.cnf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

import app.adapter.VarietyAdapter;
import app.adapter.VarietyItem;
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
 * The activity listens to all three spinners and to the variety adapter, so onItemSelected must
 * tell spinners apart by view id, and variety ticks arrive through onCheckChanged.
 */
public class SendSelectionActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, VarietyAdapter.VarietyListener {

    private ProgressDialog progressDialog;
    private UserPrefs session;
    /**
     * Filled once in initViews from UserPrefs; mobile, deviceId and companyCode go into the POST
     * body of every request below.
     */
    private String mobile, deviceId, companyCode, userName, role, roleShortName, territory, operatingLocation, operatingState;

    private Toolbar toolbar;
    private TextView toolbarTitle, titleText, stateLabel;
    private ImageButton homeButton, backButton;
    /**
     * Taken from the "buttonString" extra: "dispatch" shows the variety list, "recieve" hides it,
     * and any other value leaves the layout as inflated. The same value is passed on by the submit
     * and back buttons.
     */
    private String mode;
    private LinearLayout headingLayout;

    private ArrayList<String> states;
    private ArrayAdapter<String> statesAdapter;
    /**
     * Loading parties replaces this list and its adapter; the reset paths instead clear it to the
     * lone "Select" entry and notify the current adapter.
     */
    private ArrayList<String> parties;
    private ArrayAdapter<String> partiesAdapter;
    private ArrayList<String> roles;
    private ArrayAdapter<String> rolesAdapter;

    private Spinner stateSpinner, roleSpinner, partySpinner;
    private RecyclerView varietyList;
    private Button submitButton;
    /**
     * Keyed by VarietyItem.getDetail(); an unticked variety stays in the map as false, so submit
     * keeps only the true entries.
     */
    private HashMap<String, Boolean> checkedVarieties;

    private VarietyAdapter varietyAdapter;
    /**
     * The same list instance is handed to VarietyAdapter in initViews and later cleared and
     * refilled in place, so the adapter keeps seeing it.
     */
    private List<VarietyItem> varieties = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_selection);
        // Must run before setupListeners, which uses the spinners, the submit button and the
        // progress dialog created here.
        initViews();
        setupListeners();
    }


    /**
     * Posts the credentials and, when "error" is false, fills the state spinner from
     * user.statearray. When "error" is true nothing is shown and the spinner keeps its
     * placeholder.
     */
    private void loadStates() {
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.BASE_URL + ApiEndpoints.cnfStateListPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is cancelled before parsing, so a JSON failure still closes it.
                progressDialog.cancel();
                ArrayList<String> state1 = new ArrayList<String>();

                try {

                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        JSONObject user = jObj.getJSONObject("user");
                        JSONArray stateJsonArray = user.getJSONArray("statearray");
                        String toastmsg = user.getString("message");
                        for (int i = 0; i < stateJsonArray.length(); i++) {
                            state1.add(stateJsonArray.getString(i));
                        }
                        states = state1;
                        // The placeholder at index 0 makes the spinner start on "Select", which
                        // onItemSelected and submit treat as no choice.
                        states.add(0,"Select");
                        // A new adapter is built because states now refers to a freshly built
                        // list.
                        statesAdapter = UiUtils.getInstance().createSpinnerAdapter(SendSelectionActivity.this, states);
                        stateSpinner.setAdapter(statesAdapter);
                        statesAdapter.notifyDataSetChanged();

                    } else {
                        String errorMsg = jObj.getString("error_msg");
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

            /**
             * Passing user parameters to our server
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                return params;
            }

        };
        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }

    /**
     * Requests the varieties for the chosen state, always with cropname "ALL", and refills the
     * shared varieties list that the RecyclerView shows.
     */
    private void loadVarieties(final String state) {

        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.BASE_URL + ApiEndpoints.cnfVarietyListPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.cancel();
                // Clearing happens before the response is checked, so an error reply or bad JSON
                // leaves an empty list. Ticks made for the previous state are dropped as well, so
                // they cannot be submitted.
                varieties.clear();
                checkedVarieties.clear();
                varietyAdapter.notifyDataSetChanged();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        JSONObject user = jObj.getJSONObject("user");
                        JSONArray VarietyJsonArray = user.getJSONArray("varietynamearray");
                        for (int i = 0; i < VarietyJsonArray.length(); i++) {
                            // each entry has the form "name=category"
                            String varca = VarietyJsonArray.getString(i);
                            // For "Alpha=Beta" the name is "Alpha" and the category "Beta"; for
                            // "A=B=C" the category is "B" and "C" is ignored.
                            String[] varcasplit = varca.split("=");
                            String name = varcasplit[0];
                            String category = varcasplit[1];
                            // The id is the 1-based position in the array; every item carries the
                            // session's operating location.
                            varieties.add(new VarietyItem(i + 1, name, category, operatingLocation));
                            varietyAdapter.notifyDataSetChanged();
                        }
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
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
            /**
             * Passing user parameters to our server
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("statesel", state);
                params.put("cropname", "ALL");
                return params;
            }
        };

        // Adding request to request queue
        VolleySingleton.getInstance(SendSelectionActivity.this).addToRequestQueue(strReq);
    }

    /**
     * Requests the parties of the given type in the given state and rebuilds the party spinner
     * with "Select" first.
     */
    private void loadParties(final String state, final String type) {
        this.progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.BASE_URL + ApiEndpoints.cnfPartyListPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.cancel();
                ArrayList<String> names = new ArrayList<>();
                try {

                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        JSONObject user = jObj.getJSONObject("user");
                        JSONArray StateRoleJsonArray = user.getJSONArray("namesarray");
                        String toastmsg = user.getString("message");
                        for (int i = 0; i < StateRoleJsonArray.length(); i++) {
                            JSONObject nameobj = StateRoleJsonArray.getJSONObject(i);
                            // An entry {"username":"U","usermob":"M"} is shown as "U-M"; that
                            // exact text is what submit sends as "seldrtcnf".
                            names.add(nameobj.getString("username") + "-" + nameobj.getString("usermob"));
                        }
                        parties = names;
                        parties.add(0,"Select");
                        partiesAdapter = UiUtils.getInstance().createSpinnerAdapter(SendSelectionActivity.this, parties);
                        partySpinner.setAdapter(partiesAdapter);
                        partiesAdapter.notifyDataSetChanged();
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                        // An error reply resets the spinner to the placeholder alone, so a party
                        // loaded for an earlier state or role cannot stay selected.
                        parties.clear();
                        parties.add("Select");
                        partiesAdapter.notifyDataSetChanged();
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
                // Unlike the success path, the dialog is cancelled after the toast, and the party
                // list is left as it was.
                progressDialog.cancel();// hiding loader

            }
        }) {

            /**
             * Passing user parameters to our server
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                // The state and type are the spinner values read when the state or role was chosen.
                params.put("statesel", state);
                params.put("typesel", type);
                return params;

            }

        };
        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }

    /**
     * Builds the spinners with their placeholder lists, starts the state request, wires the
     * buttons and attaches the spinner listeners last.
     */
    private void setupListeners() {
        // Filled by onCheckChanged and read only when submitting.
        checkedVarieties = new HashMap<>();

        states = new ArrayList<String>();
        states.add(0,"Select");
        statesAdapter = UiUtils.getInstance().createSpinnerAdapter(SendSelectionActivity.this, states);
        stateSpinner.setAdapter(statesAdapter);

        // Fixed choices; the chosen text is sent as "typesel" when loading parties and as
        // "selroletype" on submit.
        roles = new ArrayList<String>();
        roles.add(0,"Select");
        roles.add(1, "CNF");
        roles.add(2, "DRT");

        rolesAdapter = UiUtils.getInstance().createSpinnerAdapter(SendSelectionActivity.this, roles);
        roleSpinner.setAdapter(rolesAdapter);



        parties = new ArrayList<String>();
        parties.add(0,"Select");
        partiesAdapter = UiUtils.getInstance().createSpinnerAdapter(SendSelectionActivity.this, parties);
        partySpinner.setAdapter(partiesAdapter);

        // The request is asynchronous, so the spinner shows only "Select" until the response
        // replaces its adapter.
        loadStates();

        // Button click listener

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Joins the ticked variety keys with commas. HashMap order is unspecified, so
                // {A=true, B=false, C=true} may give "A,C" or "C,A".
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Boolean> entry : checkedVarieties.entrySet()) {
                    String key = entry.getKey();
                    Boolean value = entry.getValue();

                    if(value){
                        // A comma is added only once the builder already holds a key, so no
                        // leading comma appears.
                        if(!sb.toString().isEmpty())sb.append(",");
                        sb.append(key);
                    }
                }

                String selState = stateSpinner.getSelectedItem().toString().trim();
                String selRoleType = roleSpinner.getSelectedItem().toString().trim();
                String selDRTCNF = partySpinner.getSelectedItem().toString().trim();
                // In "recieve" mode the variety list is hidden, so an empty selection is allowed;
                // in every other mode at least one variety is required.
                if(!mode.equalsIgnoreCase("recieve") && sb.toString().isEmpty()){
                    UiUtils.getInstance().showOkAlert(SendSelectionActivity.this, "Please Select Atleast One Variety For Dispatch");
                    return;
                }

                // Checks run in this order, and the first failing one shows its alert and stops
                // the submit.
                if (selState.equalsIgnoreCase("Select")) {

                    UiUtils.getInstance().showOkAlert(SendSelectionActivity.this, "Please Select State");
                    return;
                }
                if (selRoleType.equalsIgnoreCase("Select")) {

                    UiUtils.getInstance().showOkAlert(SendSelectionActivity.this, "Please Select Party Type");
                    return;
                }
                if (selDRTCNF.equalsIgnoreCase("Select")) {

                    UiUtils.getInstance().showOkAlert(SendSelectionActivity.this, "Please Select Party Name");
                    return;
                }


                // "trid" is always "0" from this screen. finish() below removes this screen, so
                // going back from the next one does not return here.
                Intent SendMaterialIntent = new Intent(SendSelectionActivity.this, SendMaterialActivity.class);
                SendMaterialIntent.putExtra("key_setup_variety", sb.toString());
                SendMaterialIntent.putExtra("selstate", selState);
                SendMaterialIntent.putExtra("selroletype", selRoleType);
                SendMaterialIntent.putExtra("seldrtcnf", selDRTCNF);
                SendMaterialIntent.putExtra("buttonString", mode);
                SendMaterialIntent.putExtra("trid", "0");
                startActivity(SendMaterialIntent);
                finish();

            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent goHome = new Intent(SendSelectionActivity.this, NavigationRoleActivity.class);
                // Clearing the task makes the home screen the only activity left.
                goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(goHome);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The mode is passed back so SendHomeActivity opens in the same mode.
                Intent goback = new Intent(SendSelectionActivity.this, SendHomeActivity.class);
                goback.putExtra("buttonString", mode);
                startActivity(goback);
                finish();
            }
        });
// function to set system bar color to green
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.setStatusBarColor exists only from API 21, hence the version check.
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
// capture spinner clicks
        stateSpinner.setOnItemSelectedListener(this);
        roleSpinner.setOnItemSelectedListener(this);
        partySpinner.setOnItemSelectedListener(this);
    }

    /**
     * Reads session data, sets the toolbar title, binds the views, applies the mode and attaches
     * the variety adapter to the RecyclerView.
     */
    private void initViews() {
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        session = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = session.getUserInfo();
        mobile = user.get("mobile");
        deviceId = session.getDeviceId();
        companyCode = session.getStoredString("companycode");
        userName = user.get("name");
        role = user.get("role");
        roleShortName = user.get("rolesh");
        territory = user.get("territory");
        operatingLocation = user.get("oprloc");
        operatingState = user.get("oprstate");
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleText = (TextView) findViewById(R.id.tv_txttitle);

        // For a salesperson the title also gets the territory, for example "Name\nRS, State -
        // Territory"; for other roles it ends after the state.
        if (role.equals("salesperson")) {
            getSupportActionBar().setTitle(userName + "\n" + roleShortName + ", " + operatingState + " - " + territory);
        } else {
            getSupportActionBar().setTitle(userName + "\n" + roleShortName + ", " + operatingState);
        }
        // The action bar title is copied into the custom toolbar TextView and the built-in title
        // is hidden, so the title appears only once.
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        stateSpinner = (Spinner) findViewById(R.id.spinner_state);
        roleSpinner = (Spinner) findViewById(R.id.spinner_role);
        partySpinner = (Spinner) findViewById(R.id.spinner_drtorcnf);
        submitButton = (Button) findViewById(R.id.button_submit);
        EditText sendbags = (EditText) findViewById(R.id.et_sendbags);
        headingLayout = (LinearLayout) findViewById(R.id.ll_heading);
        stateLabel = (TextView) findViewById(R.id.tv_statelable);
        homeButton = (ImageButton) findViewById(R.id.home);
        backButton = (ImageButton) findViewById(R.id.back_nav);
        varietyList = (RecyclerView) findViewById(R.id.lv_retlist);
        mode = getIntent().getStringExtra("buttonString");

        // Only the variety list, the heading row, the title text and the state label depend on the
        // mode; the spinners appear in both modes.
        if (mode.equalsIgnoreCase("dispatch")) {
            varietyList.setVisibility(View.VISIBLE);
            headingLayout.setVisibility(View.VISIBLE);
            titleText.setText("Dispatch Seed Consignment");
            stateLabel.setText("Dispatch To - State");
        } else if (mode.equalsIgnoreCase("recieve")) {
            varietyList.setVisibility(View.GONE);
            headingLayout.setVisibility(View.GONE);
            titleText.setText("Recieve Seed Consignment");
            stateLabel.setText("Receive From - State");
        }


        // Passing this as the listener routes checkbox changes to onCheckChanged.
        varietyAdapter = new VarietyAdapter(this, varieties, this);
        varietyList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        varietyList.setLayoutManager(linearLayoutManager);
        varietyList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        varietyList.setItemAnimator(new DefaultItemAnimator());
        varietyList.setAdapter(varietyAdapter);

    }

    @Override
    public void onItemClick(VarietyItem varietyItem) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the state and role spinners have cases; choosing a party triggers no request.
        switch (parent.getId()) {
            case R.id.spinner_state:
                // The value is read from the spinner itself rather than from position, and the
                // placeholder skips the variety request.
                String state = stateSpinner.getSelectedItem().toString().trim();
                if (!state.equalsIgnoreCase("Select")) {
                    loadVarieties(state);
                }
                // falls through: the parties follow the state as they follow the role
            // Parties are reloaded when the role or the state changes. The current state and role
            // selections are read at that moment.
            case R.id.spinner_role:
                String SelState = stateSpinner.getSelectedItem().toString().trim();
                String SelRole = roleSpinner.getSelectedItem().toString().trim();
                // If either spinner shows the placeholder, the parties are reset instead of
                // requested, since the server needs both values.
                if (SelState.equalsIgnoreCase("Select") || SelRole.equalsIgnoreCase("Select")) {
                    parties.clear();
                    parties.add("Select");
                    partiesAdapter.notifyDataSetChanged();

                } else {
                    loadParties(SelState, SelRole);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCheckChanged(VarietyItem var, boolean val) {
        // A later change for the same detail overwrites the earlier value, so the map holds the
        // latest tick state of each variety.
        checkedVarieties.put(var.getDetail(), val);
    }
}
