/*
 * Shows a list of target setting or placement report rows for the filters chosen on the previous
 * screen. initViews reads the signed-in user's profile from UserPrefs and the territory, district,
 * location, retailer and report type from the launching Intent, and the report type picks the
 * heading. setupListeners wires home and back and then calls loadReport. loadReport posts the
 * filters with the user's mobile, device id and company code, and appends one TargetSettingItem
 * for each object in the reply's user.array. Back returns to SPReportSelectionActivity with the
 * same report type.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.session.UserPrefs;
import app.adapter.TargetSettingItem;
import app.adapter.TargetSettingAdapter;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetTargetSettingReportActivity extends AppCompatActivity implements TargetSettingAdapter.TargetSettingClickListener {

    private UserPrefs session;
    private ProgressDialog progressDialog;
    /**
     * Profile values read from UserPrefs; they build the toolbar title and identify the user in
     * the report request.
     */
    private String name, role, roleShort, territory, oprState, mobile, deviceId, companyCode;
    private RecyclerView recyclerView;
    private TargetSettingAdapter adapter;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageButton homeButton, backButton;
    /**
     * Filter values from the launching Intent, all sent as request params; reportType also chooses
     * the heading and goes back with the back button.
     */
    private String reportType, selectedTerritory, district, location, retailerMobile;
    /**
     * Given to the adapter at construction; loadReport appends to it and then calls
     * notifyDataSetChanged.
     */
    private List<TargetSettingItem> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ret_target_setting_report);
        // initViews must run first, because setupListeners uses its buttons and loadReport sends
        // the filter fields it reads.
        initViews();
        setupListeners();
    }

    private void initViews() {
        progressDialog = UiUtils.getInstance().createProgressDialog(this);

        session = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = session.getUserInfo();
        name = user.get("name");
        role = user.get("role");
        roleShort = user.get("rolesh");
        territory = user.get("territory");
        String oprloc = user.get("oprloc");
        oprState = user.get("oprstate");
        mobile = user.get("mobile");
        deviceId = session.getDeviceId();
        companyCode = session.getStoredString("companycode");

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Salespeople also get their territory in the title, e.g. "A\nSP, X - T" against "A\nSP,
        // X" for other roles.
        if (role.equals("salesperson")) {
            getSupportActionBar().setTitle(name + "\n" + roleShort + ", " + oprState + " - " + territory);
        } else {
            getSupportActionBar().setTitle(name + "\n" + roleShort + ", " + oprState);
        }
        // The title is copied into the toolbar's own TextView and the built-in title is hidden
        // next, so it is not drawn twice.
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        homeButton = (ImageButton) findViewById(R.id.home);
        backButton = (ImageButton) findViewById(R.id.back_nav);
        TextView txtTitle = (TextView) findViewById(R.id.tv_txttitle);

        recyclerView = (RecyclerView) findViewById(R.id.lv_retlist);
        adapter = new TargetSettingAdapter(this, rows, this);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        district = getIntent().getStringExtra("seldistrict");
        location = getIntent().getStringExtra("sellocation");
        retailerMobile = getIntent().getStringExtra("selretailer");
        selectedTerritory = getIntent().getStringExtra("selterritory");
        reportType = getIntent().getStringExtra("trstring"); //for Target Setting | for Placement

        // Only the exact value "placement" gives the Placement heading; any other non-null value
        // shows "Target Setting Report".
        if (reportType.equals("placement")) {
            txtTitle.setText("Placement Report");
        } else {
            txtTitle.setText("Target Setting Report");
        }

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorGreen));
        }
    }

    private void setupListeners() {
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ik = new Intent(RetTargetSettingReportActivity.this, NavigationRoleActivity.class);
                // These flags clear the whole task, leaving the role home screen as its only
                // activity.
                ik.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(ik);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ik = new Intent(RetTargetSettingReportActivity.this, SPReportSelectionActivity.class);
                // Passing the report type back lets the selection screen reopen in the same mode,
                // placement or target setting.
                ik.putExtra("trstring", reportType);
                startActivity(ik);
                finish();
            }
        });
        // The report is requested once for each creation of the activity, after the buttons are
        // wired.
        loadReport();
    }

    /**
     * Posts the user identity with the selected filters and turns each object in the reply's
     * user.array into one list row. The progress dialog is cancelled in the success, server error
     * and network error paths.
     */
    private void loadReport() {
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.retTargetDetailsPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            if (!error) {

                                JSONObject user = jObj.getJSONObject("user");

                                // Each element is a JSON object whose eight string fields map one
                                // to one onto a TargetSettingItem.
                                JSONArray dAndLArray = user.getJSONArray("array");

                                for (int i = 0; i < dAndLArray.length(); i++) {
                                    JSONObject jsonObject = dAndLArray.getJSONObject(i);

                                    String oprName = jsonObject.getString("oprname");
                                    String oprMobile = jsonObject.getString("oprmobile1");
                                    String oprRetType = jsonObject.getString("oprrettype");
                                    String crop = jsonObject.getString("crop");
                                    String rBags = jsonObject.getString("rbags");
                                    String rQty = jsonObject.getString("rqty");
                                    String wBags = jsonObject.getString("wbags");
                                    String wQty = jsonObject.getString("wqty");

                                    // Rows are added in the order the server returns them.
                                    rows.add(new TargetSettingItem(oprName, oprMobile, oprRetType, crop, rBags, rQty, wBags, wQty));
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // On a server-reported error the list stays as it was and the
                                // error text is shown.
                                String errorMsg = jObj.getString("error_msg");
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
                // On a network error the Volley message is shown and the dialog is closed.
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The filters are sent exactly as they came in the Intent extras.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("territory", selectedTerritory);
                params.put("district", district);
                params.put("location", location);
                params.put("retmobileno", retailerMobile);

                return params;
            }
        };
        VolleySingleton.getInstance(RetTargetSettingReportActivity.this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onTargetSettingClick(TargetSettingItem targetSettingItem) {

    }
}
