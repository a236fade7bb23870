/*
 * Collects a date range and a scan type for the transfer periodical report and passes them to
 * TransferPeriodicalReport_1Activity. Two date views open pickers capped at today and write the
 * chosen day as day-month-year text. Submit parses both dates with dd-MM-yyyy, rejects a missing
 * or reversed range, and forwards the raw text as the sdate and edate extras along with the
 * spinner label. The home and back buttons reset the task to NavigationRoleActivity, while system
 * back reopens TransferReportHomeActivity. The offline dialog is driven by the listener registered
 * in onResume.
 */
package in.renmeza.renmeza_retail.cnf;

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

import app.network.UiUtils;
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
import java.util.List;

public class TransferPeriodicalReportActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {
    //variable for button view
    private Button submitButton;
    private ImageButton backButton, homeButton;

    //variable for date text views
    private TextView inDateView, outDateView;

    private String userName, operationState, operationLocation;

    //variables for dalog
    private Dialog errorDialog;
    private ProgressDialog progressDialog;

    //variable for date
    private int selectedYear;
    /**
     * Hold today's date only as the picker's starting values. Each date click overwrites them, so
     * they never keep the user's choice.
     */
    private int selectedMonth;
    private int selectedDay;

    private UserPrefs sessionManager;

    private Toolbar toolbar;
    private TextView toolbarTitle;

    /**
     * System back reopens the report home in a cleared task instead of simply returning to the
     * previous screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(TransferPeriodicalReportActivity.this, TransferReportHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_periodical_report);

        // Obtaining data from shared preference

        sessionManager = new UserPrefs(getApplicationContext());

        // Only these three values are read, and only for the toolbar title.
        HashMap<String, String> user = sessionManager.getUserInfo();
        userName = user.get("name");
        operationState = user.get("oprstate");
        operationLocation = user.get("oprloc");

        // Toolbar settings
        toolbar = (Toolbar)findViewById(R.id.toolBar);
        this.setSupportActionBar(toolbar);
        toolbarTitle=(TextView)toolbar.findViewById(R.id.toolbar_title);
        // Builds the same two-line title as the transfer home screen: name on the first line, then
        // location and state.
        this.getSupportActionBar().setTitle(userName+"\n"+operationLocation+", "+operationState);
        toolbarTitle.setText(toolbar.getTitle()); // Setting toolbar title
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        //assinging values to variables
        inDateView = findViewById(R.id.in_date);
        outDateView = findViewById(R.id.out_date);

        // The spinner's selected label is forwarded as scantype, so the next screen receives the
        // text Activate or Deactivate.
        final Spinner scanTypeSpinner = (Spinner) findViewById(R.id.spinnerscntype);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        List<String> list = new ArrayList<String>();
        list.add("Activate");
        list.add("Deactivate");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, list);
        scanTypeSpinner.setAdapter(dataAdapter);

        submitButton = (Button) findViewById(R.id.subButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each date view holds either the placeholder "Select Date" or text written by a
                // picker.
                String indate = inDateView.getText().toString().trim();
                String outdate = outDateView.getText().toString().trim();
                String scantype = scanTypeSpinner.getSelectedItem().toString();
                // the date pickers write day-month-year
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Date DateStart = null;
                Date DateEnd = null;
                Date today = null;
                try {
                    // Parses only when both views hold a picked date. The placeholder comparison
                    // is case-insensitive, matching the check below.
                    if (!indate.equalsIgnoreCase("Select Date") && !outdate.equalsIgnoreCase("Select Date")) {
                        DateStart = sdf.parse(indate);
                        DateEnd = sdf.parse(outdate);
                        today = sdf.parse(UiUtils.getInstance().getCurrentDate());
                    }



                } catch(ParseException e){
                    e.printStackTrace();
                }

                // Equal dates pass, because after is false for the same day. For example, start
                // 10-3 and end 9-3 of one year shows the combination toast.
                if(indate.equalsIgnoreCase("Select Date") || outdate.equalsIgnoreCase("Select Date")){
                    Toast.makeText(TransferPeriodicalReportActivity.this,"Please select both date", Toast.LENGTH_SHORT).show();
                }else if(DateStart.after(DateEnd)){
                    Toast.makeText(TransferPeriodicalReportActivity.this,"Please select proper date combination", Toast.LENGTH_SHORT).show();
                }
                else{


                    // The extras carry the text exactly as displayed, for example 5-3 followed by
                    // the year, not a re-formatted date.
                    Intent intent = new Intent(TransferPeriodicalReportActivity.this, TransferPeriodicalReport_1Activity.class);
                    intent.putExtra("sdate", indate);
                    intent.putExtra("edate", outdate);
                    intent.putExtra("scantype", scantype);
                    startActivity(intent);
                }
            }
        });
        homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button clears the task and opens the role navigation screen.
                Intent intent = new Intent(TransferPeriodicalReportActivity.this,NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        backButton = findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button goes to the role navigation screen, not to the report home that
                // system back opens.
                Intent intent = new Intent(TransferPeriodicalReportActivity.this,NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        // setStatusBarColor exists only from API 21, hence the guard.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // change the status bar color
            window.setStatusBarColor(this.getResources().getColor(R.color.colorGreen));
        }

        inDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get current date
                Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date each time, whatever date was chosen before.
                selectedYear = calendar.get(Calendar.YEAR);
                selectedMonth = calendar.get(Calendar.MONTH);
                selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(TransferPeriodicalReportActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // The month from the picker is zero-based, hence the +1. The parts
                                // are not zero-padded, so day 5 of zero-based month 2 becomes 5-3
                                // followed by the year, which dd-MM-yyyy still parses.
                                inDateView.setText(dayOfMonth + "-" + (month + 1) + "-" + year);
                            }
                        }, selectedYear, selectedMonth, selectedDay);

                datePickerDialog.show();

                // set max date to be selected
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // Blocks future dates, so an end date can never be later than today.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                }


            }
        });

        outDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get current date
                Calendar calendar = Calendar.getInstance();
                selectedYear = calendar.get(Calendar.YEAR);
                selectedMonth = calendar.get(Calendar.MONTH);
                selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(TransferPeriodicalReportActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // Writes the end date in the same unpadded day-month-year form as
                                // the start date.
                                outDateView.setText(dayOfMonth + "-" + (month + 1) + "-" + year);
                            }
                        }, selectedYear, selectedMonth, selectedDay);

                datePickerDialog.show();

                // set max date to be selected
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // The same cap on future dates applies to the end-date picker.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                }

            }
        });

    }

    @Override
    protected void onResume() {
        // Registering on every resume points the connection callback back at this screen when it
        // returns to the front.
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectionCallback(this);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

        // Offline: any previous dialog is dismissed before a new one is created, so only one is
        // ever shown by this screen.
        if (!isConnected) {

            //display error message
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
            errorDialog = new Dialog(this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.custom_dialog_error);
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView tvHeader = (TextView) errorDialog.findViewById(R.id.tvheader);
            TextView tvMessage = (TextView) errorDialog.findViewById(R.id.tvmessage);

            tvHeader.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvMessage.setTextColor(Color.parseColor("#000000"));

            tvMessage.setText("Sorry! Not connected to internet");

            ImageButton ibReload = (ImageButton) errorDialog.findViewById(R.id.btnreload);
            // The reload button is hidden and the dialog cannot be cancelled, so it stays until a
            // connected callback dismisses it.
            ibReload.setVisibility(View.GONE);
            ibReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    errorDialog.dismiss();

                }
            });
            errorDialog.show();
            errorDialog.setCancelable(false);
        }else {
            // Back online: the dialog is dismissed if one exists; the null check covers a first
            // callback that reports connected.
            if (errorDialog != null){
                errorDialog.dismiss();
            }
        }

    }
}
