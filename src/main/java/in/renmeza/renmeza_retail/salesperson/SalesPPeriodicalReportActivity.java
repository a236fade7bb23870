/*
 * Lets the user pick a from date, a to date and a retailer, then opens SalesPReportActivity with
 * those choices. onCreate builds the toolbar, the progress dialog and the listeners. Each date
 * picker writes its text field. Once both fields hold a date, loadRetailers fetches the retailers
 * for that range and reveals the submit button. loadRetailers refills the spinner's name list and
 * the name-to-id map, and submit uses that map to turn the chosen name into an id. While resumed,
 * the screen also receives network state changes and shows a blocking dialog while offline.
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
import android.util.Log;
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
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesPPeriodicalReportActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {
    private String userName,role,roleShort,operatorState, territory;
    Toolbar toolbar;
    private TextView toolbarTitle,inDate,outDate;
    private Spinner retailerSpinner;
    /**
     * Backing list of retailerAdapter; loadRetailers clears it and puts "All" first before
     * appending the names the server returns.
     */
    private ArrayList<String> retailerNames;
    private ArrayAdapter<String> retailerAdapter;
    /**
     * Maps each spinner name to the id sent as retid, with "All" mapped to 0. Entries are only
     * ever added, so a name from an earlier load keeps its last id.
     */
    private Map<String, Integer> retailerIds;
    private Button submitButton;
    private ImageButton homeButton,backButton;
    private UserPrefs sessionManager;
    private ProgressDialog progressDialog;
    /**
     * Shared by both date pickers; each click resets them to today, so a picker always opens on
     * the current date rather than on the last pick.
     */
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;
    // Dialog
    private Dialog errorDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_pperiodical_report);
        sessionManager = new UserPrefs(getApplicationContext());

        // User Details
        HashMap<String, String> userSpdetails = sessionManager.getUserInfo();
        userName = userSpdetails.get("name");
        role = userSpdetails.get("role");
        roleShort = userSpdetails.get("rolesh");
        territory = userSpdetails.get("territory");
        operatorState = userSpdetails.get("oprstate");
        String operatorLoc = userSpdetails.get("oprloc");
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Salespersons get their territory appended; other roles show only role and state. The
        // text is copied into the custom toolbar TextView and the default title is hidden so it is
        // not drawn twice.
        if (role.equals("salesperson")) {
            getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + operatorState + " - " +territory);
        } else {
            getSupportActionBar().setTitle(userName + "\n" + roleShort + ", " + operatorState);
        }
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Session class instance
        sessionManager = new UserPrefs(SalesPPeriodicalReportActivity.this);
        // Declare
        inDate = findViewById(R.id.in_date);
        outDate = findViewById(R.id.out_date);
        retailerSpinner = findViewById(R.id.spinnerRetailer);
        retailerNames = new ArrayList<>();
        retailerIds = new HashMap<>();
        // Non-cancelable so the user cannot close it while the retailer request is in flight;
        // hideProgress closes it from the response callbacks.
        progressDialog = new ProgressDialog(this); // Initialize progress dialog
        progressDialog.setCancelable(false);
        // Id 0 stands for every retailer; submit sends it as retid when "All" is chosen.
        retailerIds.put("All", 0);
        retailerSpinner = findViewById(R.id.spinnerRetailer);
        retailerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, retailerNames);
        retailerSpinner.setAdapter(retailerAdapter);

        submitButton = findViewById(R.id.subButton);
        // Stays hidden until loadRetailers runs, that is until both dates are picked, so a report
        // cannot be requested without a range.
        submitButton.setVisibility(View.INVISIBLE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inValue = inDate.getText().toString().trim();
                String outValue = outDate.getText().toString().trim();

                String selectedRetailer = retailerSpinner.getSelectedItem().toString();
                // The spinner text is looked up in retailerIds, so every name shown must have an
                // entry there.
                int retId = retailerIds.get(selectedRetailer);
                // Matches the day-month-year text the pickers write. Unpadded values such as
                // "5-3-" plus the year still parse, because SimpleDateFormat accepts fewer digits
                // than the pattern shows.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                Date startDate = null;
                Date endDate = null;
                try {
                    // Parsing is skipped while either field still shows the "Select Date"
                    // placeholder; that case is reported just below.
                    if(!inValue.equalsIgnoreCase("Select Date") && !outValue.equalsIgnoreCase("Select Date")) {
                        startDate = dateFormat.parse(inValue);
                        endDate = dateFormat.parse(outValue);
                        dateFormat.parse(UiUtils.getInstance().getCurrentDate());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (inValue.equalsIgnoreCase("Select Date") || outValue.equalsIgnoreCase("Select Date")) {
                    Toast.makeText(SalesPPeriodicalReportActivity.this, "Please select both date", Toast.LENGTH_SHORT).show();
                } else {
                    // Rejects a from date later than the to date. Equal dates pass, giving a
                    // single-day range.
                    if (startDate.after(endDate)) {
                        Toast.makeText(SalesPPeriodicalReportActivity.this, "Please select proper date combination", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The dates are passed on as the text the user picked, not as the parsed Date
                    // objects. The retailer id travels as a string, "0" for All.
                    Intent intent = new Intent(SalesPPeriodicalReportActivity.this, SalesPReportActivity.class);
                    intent.putExtra("sdate", inValue);
                    intent.putExtra("edate", outValue);
                    intent.putExtra("retid", String.valueOf(retId));
                    startActivity(intent);
                }
            }


        });

        // Set up listeners
        homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(SalesPPeriodicalReportActivity.this, NavigationRoleActivity.class);
                // Clears the back stack so the role home becomes the only activity in the task.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
            }
        });

        backButton = findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() keeps this screen from staying under the report home.
                Intent intent1 = new Intent(SalesPPeriodicalReportActivity.this, SalesPReportHomeActivity.class);
                startActivity(intent1);
                finish();
            }
        });
        inDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Initialise
                final Calendar c = Calendar.getInstance();
                pickerYear = c.get(Calendar.YEAR);
                pickerMonth = c.get(Calendar.MONTH);
                pickerDay = c.get(Calendar.DAY_OF_MONTH);
                // Launch Picker
                DatePickerDialog datePickerDialog = new DatePickerDialog(SalesPPeriodicalReportActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. Picking day 5 of the third
                        // month gives monthOfYear 2 and the text "5-3-" followed by the year.
                        inDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        String fromDateValue = inDate.getText().toString().trim();
                        String toDateValue = outDate.getText().toString().trim();
                        // The retailer list depends on the range, so it loads only when both
                        // fields hold a date, and every new pick reloads it.
                        if (!fromDateValue.equalsIgnoreCase("Select Date") && !toDateValue.equalsIgnoreCase("Select Date")) {

                            // Mobile, role and device id are read fresh from the session for each
                            // load.
                            String deviceid = sessionManager.getDeviceId();
                            // user details
                            HashMap<String, String> user = sessionManager.getUserInfo();
                            String mobile = user.get("mobile");
                            String role = user.get("role");
                            loadRetailers(mobile,role,deviceid,fromDateValue,toDateValue);

                        } else {
                            Toast.makeText(SalesPPeriodicalReportActivity.this, "Please Select Both Date", Toast.LENGTH_SHORT).show();
                        }
                    }

                }, pickerYear, pickerMonth, pickerDay);
                datePickerDialog.show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Applied after show(); it caps the picker at today so no future date can be
                    // chosen.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
            }
        });



        outDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get the current date
                final Calendar c = Calendar.getInstance();
                pickerYear = c.get(Calendar.YEAR);
                pickerMonth = c.get(Calendar.MONTH);
                pickerDay = c.get(Calendar.DAY_OF_MONTH);

                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(SalesPPeriodicalReportActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        outDate.setText(dayOfMonth + "-" + (monthOfYear+1) + "-" + year);
                        String fromDateValue = inDate.getText().toString().trim();
                        String toDateValue = outDate.getText().toString().trim();
                        // Same check as the from picker. equalsIgnoreCase makes "Select date"
                        // match the same placeholder despite the different case.
                        if (!fromDateValue.equalsIgnoreCase("Select date") && !toDateValue.equalsIgnoreCase("Select date")) {
                            String deviceid = sessionManager.getDeviceId();
                            // user details
                            HashMap<String, String> user = sessionManager.getUserInfo();
                            String mobile = user.get("mobile");
                            String role = user.get("role");
                            loadRetailers(mobile,role,deviceid,fromDateValue,toDateValue);
                        } else {
                            Toast.makeText(SalesPPeriodicalReportActivity.this, "Please Select Both Date", Toast.LENGTH_SHORT).show();
                        }
                    }
                },pickerYear, pickerMonth, pickerDay);
                datePickerDialog.show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Resets the spinner to just "All" at once, so no list from an earlier range stays visible
     * during the request. It then POSTs the range and appends each retailer that comes back.
     */
    private void loadRetailers(String mobile,String role, String deviceId, String sdate, String edate) {
        retailerNames.clear();
        retailerNames.add("All");
        retailerAdapter.notifyDataSetChanged();
        submitButton.setVisibility(View.VISIBLE);
        showProgress();
        final String url = ApiEndpoints.loginBaseUrl+ApiEndpoints.retListPage;
        // Volley calls getParams when it builds the form body, so the company code is read from
        // the session at send time.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog closes before parsing so it cannot stay up when the body is
                        // not valid JSON.
                        hideProgress();
                        Log.v("JSON", response);

                        try {
                            Log.v("JSON", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // A false error flag means user.array holds retid and retname rows;
                            // otherwise error_msg carries the text shown to the user.
                            boolean error = jsonObject.getBoolean("error");
                            if (!error) {
                                JSONObject userObj = jsonObject.getJSONObject("user");
                                JSONArray array = userObj.getJSONArray("array");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    int retId = object.getInt("retid");
                                    String retName = object.getString("retname");

                                    retailerNames.add(retName);
                                    // A repeated name overwrites the earlier id, so it appears
                                    // twice in the spinner but both entries resolve to the last
                                    // id.
                                    retailerIds.put(retName, retId);
                                    retailerAdapter.notifyDataSetChanged();
                                }
                            } else {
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
                        // On a network or HTTP failure the spinner keeps only "All", and since the
                        // button is already visible the user can still submit.
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                String compCode = sessionManager.getStoredString("companycode");
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobile);
                params.put("role", role);
                params.put("deviceid", deviceId);
                params.put("sdate", sdate);
                params.put("edate", edate);
                params.put("compcode", compCode);

                return params;
            }
        };
        VolleySingleton.getInstance(SalesPPeriodicalReportActivity.this).addToRequestQueue(stringRequest);
    }



    // Method to hide the progress dialog
    private void hideProgress() {
        // Checks isShowing so a call made when nothing is shown does nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Method to show the progress dialog
    private void showProgress() {
        // Avoids a second show() when a new load starts while the previous one is still running.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen for connectivity callbacks each time it comes back to the
        // foreground.
        MyApplication.getInstance().setConnectionCallback(this);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // Any existing dialog is dismissed first so repeated offline events never stack dialogs.
        if (isConnected) {
            // Internet is connected, hide the error dialog
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
        } else {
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
            ImageButton btn = errorDialog.findViewById(R.id.btnreload);
            // With the reload button hidden and the dialog non-cancelable, only the next connected
            // callback can close it.
            btn.setVisibility(View.GONE);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
            errorDialog.setCancelable(false);
        }
    }
}
