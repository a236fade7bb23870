/*
 * onCreate first reads the session and builds the list views in initUserAndViews. It then reads
 * the area extras and sends one POST request in setupListeners. The response rows are appended to
 * the retailers list that RetailerAdapter3 already holds, so a notifyDataSetChanged is enough to
 * show them. The adapter calls back into onRetailerSelected for a tapped row. Every way out (home,
 * back, verify, discontinue) finishes this screen, so it is never returned to.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RetailerAdapter3;
import app.adapter.RetailerEntry;
import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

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
 * Lists the existing retailers of the territory, district and location given in the intent
 * ("territory", "district", "loc"), filtered by the search box. Picking one asks whether to verify
 * it (VerifyRetailerActivity) or to discontinue it (DiscontinueRetailerActivity).
 */
public class ExistingRetailerVerificationActivity extends AppCompatActivity implements RetailerAdapter3.RetailerSelectionListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Copied from the session once; the request params and the toolbar title read these values.
     */
    private String role, roleShort, userName, userMobile, userTerritory, deviceId, operatorState, companyCode;
    /**
     * The area taken from the starting intent; all three values are sent with the retailer
     * request.
     */
    private String selectedTerritory, district, location;
    private ProgressDialog progressDialog;
    private ImageButton homeButton, backButton;
    private RecyclerView retailerList;
    private SearchView searchView;
    private RetailerAdapter3 retailerAdapter;
    /**
     * Shared with the adapter by reference. It is only ever appended to and never reassigned, so
     * the adapter always sees the rows added here.
     */
    private List<RetailerEntry> retailers = new ArrayList<>();
    private UserPrefs sessionManager;

    /**
     * Appends each retailer of the area to the list the adapter shares. The RetailerEntry slots
     * hold the values the two follow-up screens need (see onRetailerSelected).
     */
    private void fetchRetailers() {
        // Shown before the request is queued and cancelled in both the success and the error
        // listener.
        progressDialog.show();
        // A POST to BASE_URL + RETAILER_LIST; the form fields come from getParams below.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.BASE_URL + ApiEndpoints.RETAILER_LIST, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.cancel();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The server reports failure in the body, with "error": true and a message in
                    // "error_msg", rather than through an HTTP error.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        // The rows sit in user.array; an empty array leaves the list empty and
                        // shows no message.
                        JSONArray array = jObj.getJSONObject("user").getJSONArray("array");
                        for (int i = 0; i < array.length(); i++) {
                            // getString throws JSONException when a field is missing, which ends
                            // the loop and leads to the "Json error" toast.
                            JSONObject idx = array.getJSONObject(i);
                            String oprname = idx.getString("oprname");
                            String contactname = idx.getString("contactname");
                            String oprloc = idx.getString("oprloc");
                            String oprdistrict = idx.getString("oprdistrict");
                            String oprmobile = idx.getString("oprmobile");
                            String oprid = idx.getString("oprid");
                            String oprtype = idx.getString("oprtype");
                            String msgline1 = idx.getString("msgline1");
                            String msgline2 = idx.getString("msgline2");
                            String totbagsscn = idx.getString("totbagsscn");
                            String lastschbalpoints = idx.getString("lastschbalpoints");
                            // The row index i is the first argument, so entries are numbered from
                            // 0 in server order.
                            retailers.add(new RetailerEntry(i, oprname, contactname, oprloc, oprdistrict, oprmobile, oprid, msgline1, msgline2, oprtype, "", lastschbalpoints, totbagsscn, "srmtflg"));
                        }
                        // One refresh after all rows are added, because the adapter holds this
                        // same list object.
                        retailerAdapter.notifyDataSetChanged();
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
                // Network and HTTP failures land here: a toast is shown, the dialog closes and the
                // list stays empty.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", userMobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                params.put("role", role);
                params.put("territory", selectedTerritory);
                params.put("district", district);
                params.put("location", location);
                return params;
            }
        };
        VolleySingleton.getInstance(ExistingRetailerVerificationActivity.this).addToRequestQueue(strReq);
    }

    /**
     * The three extras are read first because the request's params depend on them.
     */
    private void setupListeners() {
        selectedTerritory = getIntent().getStringExtra("territory");
        location = getIntent().getStringExtra("loc");
        district = getIntent().getStringExtra("district");

        // Runs only after initUserAndViews has created the progress dialog and the adapter that
        // fetchRetailers uses.
        fetchRetailers();

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExistingRetailerVerificationActivity.this, NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        // Back does not return to whatever started this screen. It restarts the transaction menu
        // as the only activity of a new task.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExistingRetailerVerificationActivity.this, HomeTransactionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        // Filters on every keystroke. Returning false in both callbacks leaves the SearchView's
        // default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                retailerAdapter.getFilter().filter(newText);
                return false;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    private void initUserAndViews() {
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        sessionManager = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = sessionManager.getUserInfo();
        userName = user.get("name");
        role = user.get("role");
        roleShort = user.get("rolesh");
        userTerritory = user.get("territory");
        operatorState = user.get("oprstate");
        userMobile = user.get("mobile");
        deviceId = sessionManager.getDeviceId();
        companyCode = sessionManager.getStoredString("companycode");

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // Only the salesperson role gets " - " and the territory appended to the second title
        // line.
        if (role.equals("salesperson")) {
            getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + operatorState + " - " + userTerritory);
        } else {
            getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + operatorState);
        }
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        homeButton = findViewById(R.id.home);
        backButton = findViewById(R.id.back_nav);
        retailerList = findViewById(R.id.lv_retlist);
        // The adapter gets the same retailers list that the request fills, and this activity as
        // its selection listener.
        retailerAdapter = new RetailerAdapter3(this, retailers, this);
        retailerList.setHasFixedSize(true);
        retailerList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        retailerList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        retailerList.setItemAnimator(new DefaultItemAnimator());
        retailerList.setAdapter(retailerAdapter);
        searchView = findViewById(R.id.searchView);
    }

    /**
     * Asks which action to take. Verification needs only the mobile number; discontinuing also
     * shows the retailer's details and scan figures, which come from the list row.
     */
    @Override
    public void onRetailerSelected(final RetailerEntry retailerEntry) {
        // Cancel has a null listener, so it just closes the dialog and keeps the list on screen.
        new AlertDialog.Builder(this)
                .setTitle(retailerEntry.getBankName())
                .setMessage("Verify or discontinue this retailer?")
                .setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ExistingRetailerVerificationActivity.this, VerifyRetailerActivity.class);
                        intent.putExtra("retmobileno", retailerEntry.getMobile());
                        startActivity(intent);
                        // Finishing here means Back from verification does not return to this
                        // list.
                        finish();
                    }
                })
                .setNegativeButton("Discontinue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ExistingRetailerVerificationActivity.this, DiscontinueRetailerActivity.class);
                        // The extra names match the response field names; which getter returns
                        // which field follows the RetailerEntry constructor order used in
                        // fetchRetailers.
                        intent.putExtra("retmobileno", retailerEntry.getMobile());
                        intent.putExtra("oprname", retailerEntry.getBankName());
                        intent.putExtra("contactname", retailerEntry.getCompanyName());
                        intent.putExtra("oprloc", retailerEntry.getLocation());
                        intent.putExtra("lastschbalpoints", retailerEntry.getAddress());
                        intent.putExtra("msgline2", retailerEntry.getState());
                        intent.putExtra("totbagsscn", retailerEntry.getEmail());
                        startActivity(intent);
                        finish();
                    }
                })
                .setNeutralButton("Cancel", null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_existing_retailer_verification);
        // The views and adapter must exist before setupListeners starts the request that fills
        // them.
        initUserAndViews();
        setupListeners();
    }
}
