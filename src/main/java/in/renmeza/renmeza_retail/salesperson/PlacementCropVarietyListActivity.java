/*
 * Shows and records seed placements for one retailer or distributor whose details arrive as intent
 * extras. onCreate runs setupViews, which fills the session, intent and view fields, and then
 * setupListeners, which starts the first two requests and wires the controls. The field cropName
 * is the shared state. The crop radio group sets it, which recomputes the quantity and reloads the
 * variety spinner, and tapping a list row checks a radio button, so it goes through the same
 * listener. The entries list is owned by the adapter and refilled in place by loadPlacements.
 * savePlacement calls loadPlacements again after a successful save, so the new record appears in
 * the list.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import app.adapter.CropEntry;
import app.adapter.CropEntryAdapter;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Placement entry for one retailer or distributor (extras retmobileno, oprid, bname, cname,
 * retloc, type). It lists the placements already recorded for it, dated, with a total row per
 * crop, and records a new placement of a crop's variety: the bags entered give the quantity at
 * 30 kg a bag for paddy and 32 kg for maize.
 */
public class PlacementCropVarietyListActivity extends AppCompatActivity implements CropEntryAdapter.SelectionListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageButton homeButton, backButton;
    private RadioGroup cropRadioGroup;
    private EditText bagsInput, qtyInput;
    private Spinner varietySpinner;
    private List<String> varietyNames = new ArrayList<>();
    private Button addButton;
    private RecyclerView placementList;
    private CropEntryAdapter adapter;
    private List<CropEntry> entries = new ArrayList<>();
    private ProgressDialog progressDialog;
    private UserPrefs sessionManager;
    private String mobile, deviceId, companyCode;
    private String retMobileNo, oprId, businessName, contactName, retLoc, oprType;
    /**
     * Starts as "Paddy Seed" so that the first variety load and the first bag-size lookup are for
     * paddy before any radio button changes. After a change it holds the checked button's text.
     */
    private String cropName = "Paddy Seed";

    /**
     * Kilograms in one bag of the crop, as in the sales reconciliation screens; 0 for another
     * crop.
     */
    private int bagSize(String crop) {
        // The crop is trimmed and compared ignoring case, so " paddy seed " still gives 30.
        if (crop.trim().equalsIgnoreCase("Paddy Seed")) {
            return 30;
        } else if (crop.trim().equalsIgnoreCase("Maize Seed")) {
            return 32;
        }
        // Any other crop gives 0, so the computed quantity becomes "0" whatever the bag count. The
        // add button then rejects that quantity.
        return 0;
    }

    /**
     * Sets the quantity field to the bag count times bagSize(cropName). For example, 4 bags gives
     * "120" for paddy and "128" for maize, and an empty bag field clears the quantity. It runs on
     * every bag edit and on every crop change, so a quantity typed by hand is replaced at those
     * moments.
     */
    private void fillQuantity() {
        String bags = bagsInput.getText().toString().trim();
        if (bags.equalsIgnoreCase("")) {
            qtyInput.setText("");
        } else {
            qtyInput.setText(String.valueOf(Integer.parseInt(bags) * bagSize(cropName)));
        }
    }

    /**
     * Reads this retailer's placements from the placement report (no area filter) and rebuilds
     * the list: one row per placement, then one total row per crop (no date, no serial number).
     */
    private void loadPlacements() {
        // Both the success and the error callbacks cancel this dialog.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.placementReportPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        // entries is the same list object the adapter was built with, so it is
                        // cleared and refilled rather than replaced. notifyDataSetChanged below
                        // runs even after an error response or a parse failure, which leaves the
                        // list shown empty.
                        entries.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {
                                // Each element of "array" carries its own "parray" of placements.
                                // The two loops flatten all of them into one list.
                                JSONArray operators = jsonObject.getJSONObject("user").getJSONArray("array");
                                // A LinkedHashMap keeps crops in the order they first appear, and
                                // the total rows follow that order. Each value holds the bag sum
                                // at index 0 and the quantity sum at index 1.
                                Map<String, int[]> totals = new LinkedHashMap<>();
                                // Serial numbers run on across all operators' placements, starting
                                // at 1. Total rows get 0 instead.
                                int srNo = 1;
                                for (int i = 0; i < operators.length(); i++) {
                                    JSONArray placements = operators.getJSONObject(i).getJSONArray("parray");
                                    for (int k = 0; k < placements.length(); k++) {
                                        JSONObject placement = placements.getJSONObject(k);
                                        String crop = placement.getString("crop");
                                        String bags = placement.getString("rbags");
                                        String qty = placement.getString("rqty");
                                        // The row label joins crop and variety with a space. The
                                        // bag and quantity values are kept as the server's
                                        // strings.
                                        entries.add(new CropEntry(srNo++, crop, placement.getString("tdate"), crop + " " + placement.getString("variety"), bags, qty));
                                        if (!totals.containsKey(crop)) {
                                            totals.put(crop, new int[2]);
                                        }
                                        // Bags and quantities are parsed as integers only for the
                                        // totals. For example, paddy rows of 3 and 5 bags at 90
                                        // and 150 kg give a "Paddy Seed Total" row of 8 and 240.
                                        totals.get(crop)[0] += Integer.parseInt(bags);
                                        totals.get(crop)[1] += Integer.parseInt(qty);
                                    }
                                }
                                // Total rows are appended after every placement row, with an empty
                                // date and "<crop> Total" as the label.
                                for (Map.Entry<String, int[]> total : totals.entrySet()) {
                                    entries.add(new CropEntry(0, total.getKey(), "", total.getKey() + " Total",
                                            String.valueOf(total.getValue()[0]), String.valueOf(total.getValue()[1])));
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("error_msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error leaves the list as it was, and the adapter is not
                        // notified.
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.cancel();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                // Territory, district and location are all "ALL", so only retmobileno narrows the
                // report to this retailer.
                params.put("territory", "ALL");
                params.put("district", "ALL");
                params.put("location", "ALL");
                params.put("retmobileno", retMobileNo);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the crop's varieties into the variety spinner.
     */
    private void loadVarietyNames(final String crop) {
        // Unlike the other two requests, this one shows no progress dialog.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.srWiseVarietyListPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The names are cleared before parsing, so an error response or bad JSON
                        // leaves no varieties.
                        varietyNames.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {
                                JSONArray names = jsonObject.getJSONObject("user").getJSONArray("varietynamearray");
                                for (int i = 0; i < names.length(); i++) {
                                    varietyNames.add(names.getString(i));
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("error_msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // A new adapter is set on every parsed response, which resets the
                        // selection. With an empty list getSelectedItem returns null, and the add
                        // button then reports "Select variety".
                        varietySpinner.setAdapter(new ArrayAdapter<>(PlacementCropVarietyListActivity.this, android.R.layout.simple_spinner_dropdown_item, varietyNames));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error varietyNames and the spinner are left unchanged, so
                        // the previous crop's varieties stay listed.
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("cropname", crop);
                params.put("drtname", "");
                params.put("retmobileno", retMobileNo);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Records one placement; on success the server's message is shown, the form cleared and the
     * list reloaded.
     */
    private void savePlacement(final String crop, final String variety, final String bags, final String qty) {
        // The dialog is cancelled in both callbacks. On success, loadPlacements shows it again for
        // the reload.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.savePlacementPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {
                                String message = jsonObject.getJSONObject("user").getString("message");
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                // Clearing the bag field fires the text watcher, which also clears
                                // the quantity field.
                                bagsInput.setText("");
                                loadPlacements();
                            } else {
                                // On a server error the form keeps its values, so the same entry
                                // can be sent again.
                                Toast.makeText(getApplicationContext(), "Error : " + jsonObject.getString("error_msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.cancel();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("retmobileno", retMobileNo);
                params.put("oprid", oprId);
                // The operator id and type are sent exactly as received in the intent extras.
                params.put("type", oprType);
                params.put("cropname", crop);
                params.put("varietyname", variety);
                params.put("bags", bags);
                params.put("qty", qty);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void setupListeners() {
        // Both loads start once on create. They update different views, so their responses may
        // arrive in either order.
        loadPlacements();
        loadVarietyNames(cropName);

        cropRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's visible text becomes cropName. Only the texts "Paddy Seed"
                // and "Maize Seed" give a non-zero bag size.
                RadioButton rb = findViewById(checkedId);
                cropName = rb.getText().toString();
                // The quantity is recomputed at once with the new bag size. The variety list is
                // replaced only when its response arrives.
                fillQuantity();
                loadVarietyNames(cropName);
            }
        });
        // The quantity follows the bags entered; it can still be typed over.
        bagsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This also fires when the code itself clears the field after a save.
                fillQuantity();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bags = bagsInput.getText().toString().trim();
                String qty = qtyInput.getText().toString().trim();
                // Checks run in order (variety, then bags, then quantity), and only the first
                // failure is reported.
                if (varietySpinner.getSelectedItem() == null) {
                    Toast.makeText(getApplicationContext(), "Select variety", Toast.LENGTH_LONG).show();
                } else if (bags.equalsIgnoreCase("") || Integer.parseInt(bags) == 0) {
                    // Bags are compared as a number, so "0" and "00" are both rejected here.
                    bagsInput.setError("Enter placement bags");
                } else if (qty.equalsIgnoreCase("") || qty.equalsIgnoreCase("0")) {
                    // The quantity is compared as text, so only exactly "0" or an empty field is
                    // rejected.
                    qtyInput.setError("Enter valid placement qty");
                } else {
                    // The crop sent is cropName at click time, with the trimmed bag and quantity
                    // strings.
                    savePlacement(cropName, varietySpinner.getSelectedItem().toString(), bags, qty);
                }
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlacementCropVarietyListActivity.this, NavigationRoleActivity.class);
                // These flags clear the whole task, so the role home screen becomes the only
                // screen and back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        // The retailer list was finished and its area filters are not known here, so back goes to
        // the transactions menu, as the retailer list's own back does.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same flags make the transactions menu the only screen left.
                Intent intent = new Intent(PlacementCropVarietyListActivity.this, HomeTransactionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        // Window.setStatusBarColor exists only from Lollipop on, so older versions keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    private void setupViews() {
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        sessionManager = new UserPrefs(getApplicationContext());
        // Session values are read once here. mobile, deviceId and companyCode are sent with every
        // request.
        HashMap<String, String> user = sessionManager.getUserInfo();
        String userName = user.get("name");
        String role = user.get("role");
        String roleShort = user.get("rolesh");
        String territory = user.get("territory");
        String oprState = user.get("oprstate");
        mobile = user.get("mobile");
        deviceId = sessionManager.getDeviceId();
        companyCode = sessionManager.getStoredString("companycode");

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // role must be present in the session. A salesperson's title also shows the territory
        // after the state.
        if (role.equals("salesperson")) {
            getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + oprState + " - " + territory);
        } else {
            getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + oprState);
        }
        // The two-line title is copied into the toolbar's own text view, and the action bar's
        // title is hidden so it is not shown twice.
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The extras are read once. retMobileNo is sent with all three requests, and oprId and
        // oprType are sent only with the save.
        retMobileNo = getIntent().getStringExtra("retmobileno");
        oprId = getIntent().getStringExtra("oprid");
        businessName = getIntent().getStringExtra("bname");
        contactName = getIntent().getStringExtra("cname");
        retLoc = getIntent().getStringExtra("retloc");
        oprType = getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.textbname)).setText(businessName);
        ((TextView) findViewById(R.id.textcname)).setText(contactName);
        ((TextView) findViewById(R.id.textloc)).setText(retLoc);
        ((TextView) findViewById(R.id.textmobile)).setText(retMobileNo);
        ((TextView) findViewById(R.id.textoprtype)).setText(oprType);

        homeButton = findViewById(R.id.home);
        backButton = findViewById(R.id.back_nav);
        cropRadioGroup = findViewById(R.id.radiobustyp);
        varietySpinner = findViewById(R.id.spinner_variety);
        bagsInput = findViewById(R.id.et_placementbag);
        qtyInput = findViewById(R.id.et_placementqty);
        addButton = findViewById(R.id.addBtn);
        placementList = findViewById(R.id.lv_retlist);
        // The adapter holds the entries list and reports taps back to onItemSelected here.
        adapter = new CropEntryAdapter(this, entries, this);
        placementList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        placementList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        placementList.setItemAnimator(new DefaultItemAnimator());
        placementList.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews looks up its views.
        setContentView(R.layout.activity_placement_crop_variety_list);
        setupViews();
        // setupListeners uses the fields setupViews assigns, so it must run second.
        setupListeners();
    }

    /**
     * Tapping a paddy or maize row (or its total) selects that crop for the next entry.
     */
    @Override
    public void onItemSelected(CropEntry entry, int pos) {
        // The entry's code is passed through bagSize: 30 checks the paddy button and 32 the maize
        // button, and any other code leaves the crop unchanged. Checking a different button fires
        // the radio group listener, which updates cropName, the quantity and the varieties.
        if (bagSize(entry.getCode()) == 30) {
            cropRadioGroup.check(R.id.paddy);
        } else if (bagSize(entry.getCode()) == 32) {
            cropRadioGroup.check(R.id.maize);
        }
    }
}
