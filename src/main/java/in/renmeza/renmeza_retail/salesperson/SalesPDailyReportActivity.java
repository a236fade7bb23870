/*
 * Lets a salesperson pick one day and a retailer, then opens the report for that pair. Picking a
 * date in the date picker writes it into the date field and calls loadRetailers, which refills the
 * spinner with "All" plus the retailers the server returns for that day, recording each name's id
 * in retailerIds. Submit turns the spinner's selected name back into an id through that map and
 * starts SalesPReportActivity. While the screen is resumed it is the connection callback, and it
 * shows a dialog that can't be dismissed whenever the device goes offline.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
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
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily counterpart of SalesPPeriodicalReportActivity: one date and a retailer. The retailers are
 * fetched for that day, and the choice is passed to SalesPReportActivity as sdate and retid with
 * no edate, which makes it a daily report.
 */
public class SalesPDailyReportActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {
    private Toolbar toolbar;
    private TextView toolbarTitle, reportDate;
    private Spinner retailerSpinner;
    /**
     * Backing list of retailerAdapter. It is changed in place, and each change is followed by
     * notifyDataSetChanged so the spinner redraws.
     */
    private ArrayList<String> retailerNames;
    private ArrayAdapter<String> retailerAdapter;
    /**
     * Keyed by the shown name, so two retailers with the same name share one entry, and the id put
     * last wins. The map is never cleared, so ids from days picked earlier stay in it alongside
     * the new ones.
     */
    private Map<String, Integer> retailerIds;
    private Button submitButton;
    private ImageButton homeButton, backButton;
    private UserPrefs sessionManager;
    /**
     * Not cancelable. It is shown for each retailer load, dismissed by either the response or the
     * error callback, and dismissed again in onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the most recent offline dialog. A new one replaces it on every disconnect.
     */
    private Dialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_pdaily_report);
        sessionManager = new UserPrefs(getApplicationContext());
        // Session values that only build the toolbar title.
        HashMap<String, String> user = sessionManager.getUserInfo();
        String userName = user.get("name");
        String role = user.get("role");
        String roleShort = user.get("rolesh");
        String territory = user.get("territory");
        String operatorState = user.get("oprstate");
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // Only a salesperson's title includes the territory. For example, name "U", rolesh "SP",
        // oprstate "Bihar" and territory "Patna" give "U\nSP, Bihar - Patna", while any other role
        // gives "U\nSP, Bihar".
        if (role.equals("salesperson")) {
            getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + operatorState + " - " + territory);
        } else {
            getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + operatorState);
        }
        // The custom TextView copies the two-line title, and the line after it hides the action
        // bar's own title, so the text appears only once.
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        reportDate = findViewById(R.id.in_date);
        retailerSpinner = findViewById(R.id.spinnerRetailer);
        retailerNames = new ArrayList<>();
        retailerIds = new HashMap<>();
        // "All" maps to id 0, which asks the report for every retailer.
        retailerIds.put("All", 0);
        retailerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, retailerNames);
        retailerSpinner.setAdapter(retailerAdapter);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        submitButton = findViewById(R.id.subButton);
        // Hidden until a date is picked, so the spinner holds at least "All" when it is pressed.
        submitButton.setVisibility(View.INVISIBLE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a date is picked, the field's text is compared with "Select Date",
                // ignoring case. Any other text is sent as the date.
                String date = reportDate.getText().toString().trim();
                if (date.equalsIgnoreCase("Select Date")) {
                    Toast.makeText(SalesPDailyReportActivity.this, "Please select date", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The selected text is looked up in retailerIds and unboxed. Each name in the
                // spinner was put into the map by the same load that listed it, and "All" gives 0.
                int retId = retailerIds.get(retailerSpinner.getSelectedItem().toString());
                Intent intent = new Intent(SalesPDailyReportActivity.this, SalesPReportActivity.class);
                intent.putExtra("sdate", date);
                // The id is sent as a string, so "All" arrives as "0".
                intent.putExtra("retid", String.valueOf(retId));
                startActivity(intent);
            }
        });

        homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SalesPDailyReportActivity.this, NavigationRoleActivity.class);
                // These flags clear the task, leaving the hub as the only screen. finish also
                // removes this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        backButton = findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back starts a new report-home screen instead of returning to an earlier one in
                // the stack.
                startActivity(new Intent(SalesPDailyReportActivity.this, SalesPReportHomeActivity.class));
                finish();
            }
        });
        reportDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date.
                final Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(SalesPDailyReportActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Same "d-M-yyyy" text as the periodical screen writes.
                        reportDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        // The month from the picker counts from zero. For example, 5 July 2024
                        // arrives as year 2024, monthOfYear 6, dayOfMonth 5, and becomes
                        // "5-7-2024" with no zero padding; that same text is sent as sdate.
                        loadRetailers(reportDate.getText().toString().trim());
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Runs only on API 21 and later, after show. It stops days after now from
                    // being picked.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status-bar colouring needs API 21 or later, so older devices keep the default.
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Resets the spinner to "All", reveals submit and asks for the retailers of that day; edate is
     * sent empty, as the daily report does.
     */
    private void loadRetailers(final String sdate) {
        // Retailers from an earlier date are dropped before the new request goes out. Because
        // submit becomes visible right away, pressing it during the load or after a failed load
        // sends retid 0.
        retailerNames.clear();
        retailerNames.add("All");
        retailerAdapter.notifyDataSetChanged();
        submitButton.setVisibility(View.VISIBLE);
        progressDialog.show();
        // POST to ApiEndpoints.loginBaseUrl plus retListPage, with the form fields built in
        // getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + ApiEndpoints.retListPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a malformed body doesn't leave the spinner
                        // dialog stuck open.
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // An "error" value of false means success. The data sits in user.array
                            // as objects with retname and retid.
                            if (!jsonObject.getBoolean("error")) {
                                JSONArray array = jsonObject.getJSONObject("user").getJSONArray("array");
                                // Names are appended after "All" in server order, and each one is
                                // put into retailerIds, so submit can look it up.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String retName = object.getString("retname");
                                    retailerNames.add(retName);
                                    retailerIds.put(retName, object.getInt("retid"));
                                }
                                retailerAdapter.notifyDataSetChanged();
                            } else {
                                // The server's own error_msg is shown, and the spinner keeps only
                                // "All".
                                Toast.makeText(getApplicationContext(), jsonObject.getString("error_msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing field or a wrong type ends the loop at that element, and
                            // the parse message is shown.
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The session is read when Volley builds the body, not when loadRetailers is
                // called.
                HashMap<String, String> user = sessionManager.getUserInfo();
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", user.get("mobile"));
                params.put("role", user.get("role"));
                // Identifies the caller by mobile, role, device id and company code, taken from
                // UserPrefs.
                params.put("deviceid", sessionManager.getDeviceId());
                params.put("sdate", sdate);
                // Sent empty on purpose, since the daily list has only a start date.
                params.put("edate", "");
                params.put("compcode", sessionManager.getStoredString("companycode"));
                return params;
            }
        };
        // Queued on the app-wide Volley queue, which delivers both callbacks on the main thread,
        // so they can touch the views directly.
        VolleySingleton.getInstance(SalesPDailyReportActivity.this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, so connection changes reach whichever of these screens
        // is in front.
        MyApplication.getInstance().setConnectionCallback(this);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // On reconnect, any showing offline dialog is closed; the field keeps the dismissed
        // instance.
        if (isConnected) {
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
        } else {
            // The old dialog is dismissed before a new one is built, so repeated disconnects never
            // stack dialogs.
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
            errorDialog = new Dialog(this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.custom_dialog_error);
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView headText = errorDialog.findViewById(R.id.tvheader);
            TextView msgText = errorDialog.findViewById(R.id.tvmessage);
            headText.setTextColor(getResources().getColor(R.color.colorPrimary));
            msgText.setTextColor(Color.parseColor("#000000"));
            msgText.setText("Sorry! Not connected to internet");
            // With reload hidden and cancel off, only a reconnect closes the dialog.
            ImageButton reload = errorDialog.findViewById(R.id.btnreload);
            reload.setVisibility(View.GONE);
            errorDialog.show();
            errorDialog.setCancelable(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed so its window is not left attached to the destroyed activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
