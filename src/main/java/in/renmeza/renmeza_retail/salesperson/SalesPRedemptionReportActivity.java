/*
 * Shows a searchable list of retailers' redemption points for the territory, district and location
 * passed in the launching intent. onCreate runs initViews first and then setupListeners. initViews
 * reads the session, builds the toolbar and binds the RecyclerView adapter to redemptionItems.
 * setupListeners starts the POST that fills that list and wires navigation and search. The order
 * matters because the request and the listeners use fields and views that initViews assigns.
 * Tapping a row opens RedemptionReportOutputActivity with that retailer's details plus the same
 * area filters, then closes this screen.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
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

import app.adapter.RedemptionAdapter;
import app.adapter.RedemptionRetailer;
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

public class SalesPRedemptionReportActivity extends AppCompatActivity implements RedemptionAdapter.RetailerClickListener {
    private SearchView searchView;
    /**
     * Request parameters: mobile, deviceId and compCode come from the session, the other three
     * from the launching intent.
     */
    private String mobile,deviceId,compCode,territory,district,location;
    // Redeem Report
    private RecyclerView recyclerView;
    private RedemptionAdapter adapter;
    /**
     * Created with the field so the adapter gets a list before any data arrives; the response
     * appends rows to it.
     */
    private List<RedemptionRetailer> redemptionItems = new ArrayList<>();
    private ImageButton homeButton,backButton;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_p_redemption_report);
        initViews();
        setupListeners();

    }

    private void initViews() {
        progressDialog = UiUtils.getInstance().createProgressDialog(this);

        // User Details:
    UserPrefs sessionManager = new UserPrefs(getApplicationContext());
    HashMap<String, String> userSpdetails = sessionManager.getUserInfo();
    String userName = userSpdetails.get("name");
    String role = userSpdetails.get("role");
    String roleShort = userSpdetails.get("rolesh");
    String userTerritory = userSpdetails.get("territory");
    String operatorState = userSpdetails.get("oprstate");
     mobile = userSpdetails.get("mobile");
     deviceId = sessionManager.getDeviceId();
     compCode = sessionManager.getStoredString("companycode");
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
    TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
    // Salespersons see their territory in the title. The text is copied into the custom title view
    // and the default title is hidden.
    if (role.equals("salesperson")) {
        getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + operatorState + " - " +userTerritory);
    } else {
        getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + operatorState);
    }
    toolbarTitle.setText(toolbar.getTitle());
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    // Declare
    homeButton = findViewById(R.id.home);
    backButton = findViewById(R.id.back_nav);
    recyclerView = findViewById(R.id.lv_retlist);
    // This activity is passed in as the RetailerClickListener, so row taps come back to
    // onRetailerClick.
    adapter = new RedemptionAdapter(this, redemptionItems,SalesPRedemptionReportActivity.this);
    recyclerView.setHasFixedSize(true);
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(adapter);
        searchView = (SearchView) findViewById(R.id.searchView);
        // Area filters from the caller. They are sent with the request and forwarded again on a
        // row tap; getStringExtra gives null for any extra the caller did not set.
        territory = getIntent().getStringExtra("territory");
        location = getIntent().getStringExtra("loc");
        district = getIntent().getStringExtra("district");
}
    @Override
    public void onRetailerClick(RedemptionRetailer retailer) {

        // Passes the tapped retailer's name, location and mobile along with the area filters.
        // finish() removes this list from the back stack.
        Intent intent=new Intent(this, RedemptionReportOutputActivity.class);
        intent.putExtra("oprname",retailer.getName());
        intent.putExtra("oprloc", retailer.getLocation());
        intent.putExtra("oprmobile", retailer.getMobile());
        intent.putExtra("territory", territory);
        intent.putExtra("district", district);
        intent.putExtra("loc", location);
        startActivity(intent);
        finish();

    }
    private void loadRedemptionReport( ) {

        // Shown before the request is queued and cancelled at the start of either callback.
        progressDialog.show();
        final String url = ApiEndpoints.loginBaseUrl+ApiEndpoints.retListSpredmRepPage;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.cancel();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean error = jsonObject.getBoolean("error");
                            // When error is false, each object in user.array becomes one
                            // RedemptionRetailer. The loop index is the first constructor
                            // argument, so rows are numbered from 0 in server order.
                            if (!error) {
                                JSONObject userObj = jsonObject.getJSONObject("user");
                                JSONArray array = userObj.getJSONArray("array");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String oprname = object.getString("oprname");
                                    String oprloc = object.getString("oprloc");
                                    String oprmobile = object.getString("oprmobile");
                                    String redeemflg = object.getString("redeemflg");
                                    String CfdType = object.getString("cfdtype");
                                    String Bonus   = object.getString("bonuspoints");
                                    String TransferPoints = object.getString("cfdpoints");
                                    String Redeemed       = object.getString("redeempoints");
                                    String Balance        = object.getString("balpoints");
                                    // Point values are kept as the strings the server sent;
                                    // nothing is parsed as a number here.
                                    redemptionItems.add(new RedemptionRetailer(i,oprname,oprloc,oprmobile,redeemflg,CfdType,Bonus,TransferPoints,Redeemed,Balance));
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // Shows the server's own message when it sets the error flag.
                                String errorMsg = jsonObject.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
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
                        // Uses error.toString(), so the toast names the Volley error class even
                        // when its message is empty.
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                        progressDialog.cancel();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobile);
                params.put("deviceid",deviceId);
                params.put("compcode", compCode);
                params.put("territory", territory);
                params.put("district", district);
                params.put("location",location);

                return params;
            }
        };
        VolleySingleton.getInstance(SalesPRedemptionReportActivity.this).addToRequestQueue(stringRequest);
    }

    private void setupListeners() {

        // Starts the report request first, relying on the fields initViews has already set.
        loadRedemptionReport();
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(SalesPRedemptionReportActivity.this, NavigationRoleActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back clears the whole task and starts HomeTransactionActivity fresh instead of
                // returning to the previous screen.
                Intent intent1 = new Intent(SalesPRedemptionReportActivity.this, HomeTransactionActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke through the adapter's Filter. Submit adds nothing,
                // and returning false leaves SearchView's default handling in place.
                adapter.getFilter().filter(newText);
                return false;

            }
        });

                // Colours the status bar on API 21 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
                }
            }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from leaking if the activity is destroyed
        // while a request is still pending.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }




}
