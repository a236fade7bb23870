/*
 * Shows a points table for crop varieties in a list. onCreate builds the toolbar title from stored
 * user info, wires the home and back buttons to the navigation screen, attaches the adapter to an
 * empty list and starts the load. loadPointsTable posts the user's mobile number, device id and
 * company code. The response handler appends one numbered row per array element and refreshes the
 * adapter after each append. Server errors and malformed JSON are reported as toasts.
 */
package in.renmeza.renmeza_retail.retailer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.adapter.PlacementEntry;
import app.adapter.PlacementListAdapter;
import app.network.ApiEndpoints;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsTableActivity extends AppCompatActivity {
    private UserPrefs preferenceStore;
    private Toolbar toolbar;

    private String userName, operatorState, operatorLocation;

    private ListView listView;
    private TextView toolbarTitle;
    private ImageButton homeButton, backButton;

    private ProgressDialog progressDialog;
    private PlacementListAdapter adapter;
    /**
     * Backing list shared with the adapter; it is appended to only in the response handler.
     */
    private ArrayList<PlacementEntry> pointsRows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_table);

        preferenceStore = new UserPrefs(getApplicationContext());

        HashMap<String, String> user = preferenceStore.getUserInfo();

        userName = user.get("name");
        operatorState = user.get("oprstate");
        operatorLocation = user.get("oprloc");

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // Title is the name, a line break, then "location, state", copied into the custom toolbar
        // view with the default title hidden.
        getSupportActionBar().setTitle(userName + "\n" + operatorLocation + ", " + operatorState);
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PointsTableActivity.this, NavigationRoleActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

        backButton = findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back does the same as home: it clears the task and opens the navigation screen,
                // not the previous screen.
                Intent i = new Intent(PointsTableActivity.this, NavigationRoleActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }

        //progress dialog
        progressDialog = new ProgressDialog(this);
        // Non-cancelable; hideProgress dismisses it only when it is showing.
        progressDialog.setCancelable(false);

        pointsRows = new ArrayList<>();

        listView = findViewById(R.id.listViewperiodicReport);
        // The adapter wraps pointsRows itself, so rows added later appear once
        // notifyDataSetChanged is called.
        adapter = new PlacementListAdapter(this, R.layout.customow_points_table, pointsRows);

        listView.setAdapter(adapter);

        // Called after the adapter is set because the response handler writes into it.
        loadPointsTable();

    }

    /**
     * Posts the request and fills the list asynchronously on the main thread; each call appends to
     * any rows already present.
     */
    private void loadPointsTable() {

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.varietyPointsListPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Hidden before parsing so it closes even if the JSON is malformed.
                        hideProgress();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean error = jsonObject.getBoolean("error");
                            if (!error) {

                                JSONObject user = jsonObject.getJSONObject("user");
                                // An empty "varietypointsarray" leaves the list empty with no
                                // message.
                                JSONArray jsonTransArray = user.getJSONArray("varietypointsarray");

                                String crop, variety, ups, otpkpoints, perkgspoints;
                                int position = 1;

                                for (int i = 0; i < jsonTransArray.length(); i++) {
                                    JSONObject transaction = jsonTransArray.getJSONObject(i);
                                    crop = transaction.getString("crop");
                                    variety = transaction.getString("variety");
                                    ups = transaction.getString("ups");
                                    otpkpoints = String.valueOf(transaction.getInt("otpkpoints"));
                                    // Kilogram points are read as double, so 2.5 shows as "2.5"
                                    // and 3 as "3.0"; one-time points stay integers.
                                    perkgspoints = String.valueOf(transaction.getDouble("kgspoints"));
                                    // Rows are numbered from 1 in server order.
                                    pointsRows.add(new PlacementEntry(String.valueOf(position++), crop, variety, ups, otpkpoints, perkgspoints));
                                    adapter.notifyDataSetChanged();
                                }

                            } else {
                                // When "error" is true, the server's "error_msg" is shown as a
                                // toast.
                                String errorMsg = jsonObject.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley failures show the error's message and close the progress dialog.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Rebuilt with the activity context when Volley asks for the body; the mobile
                // number, device id and company code are read at that moment.
                preferenceStore = new UserPrefs(PointsTableActivity.this);
                HashMap<String, String> user = preferenceStore.getUserInfo();

                String deviceid = preferenceStore.getDeviceId();
                String mobile = user.get("mobile");
                String companyCode = preferenceStore.getStoredString("companycode");

                Map<String, String> params = new HashMap<>();
                // Form field names the endpoint expects; the mobile number goes under "mobile1".
                params.put("mobile1", mobile);
                params.put("deviceid", deviceid);
                params.put("compcode", companyCode);

                return params;
            }
        };

        // Queued on the app-wide Volley queue, which sends it off the main thread.
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
