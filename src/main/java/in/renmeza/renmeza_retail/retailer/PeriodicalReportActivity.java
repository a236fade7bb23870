/*
 * Lets the user pick a start and an end date, each capped at today, for a periodical report. The
 * submit handler checks that both dates are picked and that the start is not after the end, then
 * opens PeriodicalyReport_1Activity with the two dates as text. The toolbar title is built from
 * the session in the same way as on the home screen. The home button resets the task to
 * NavigationRoleActivity, and the back button returns to ReportsHomeActivity. While resumed, the
 * screen shows a blocking dialog whenever the connection drops.
 */
package in.renmeza.renmeza_retail.retailer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PeriodicalReportActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener{

    /**
     * Overwritten with today's date each time a picker opens; they only seed the picker's initial
     * selection.
     */
    private int selectedYear,selectedMonth,selectedDay;
    private UserPrefs sessionManager;
    private String userName;
    private String operatorState,operatorLocation;
    private TextView toolbarTitle,inDateView,outDateView;
    private ImageButton backButton,homeButton;
    private Button submitButton;
    private Dialog noInternetDialog;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_periodical_report);

        sessionManager = new UserPrefs(getApplicationContext());
        HashMap<String, String> userInfo = sessionManager.getUserInfo();
        userName = userInfo.get("name");
        operatorState = userInfo.get("oprstate");
        operatorLocation = userInfo.get("oprloc");

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setTitle(userName + "\n" +
                operatorLocation + ", " + operatorState);
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        inDateView =  findViewById(R.id.in_date);
        outDateView =  findViewById(R.id.out_date);

        submitButton = findViewById(R.id.subButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code treats the text "Select Date" in a field as not yet chosen.
                String inDate = inDateView.getText().toString().trim();
                String outDate = outDateView.getText().toString().trim();

                Date dateForm = null, dateTo = null;
                // Same day-month-year order as the date pickers write into the fields
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    // Parsing only happens when both fields hold picked dates, so on the
                    // placeholder path dateForm and dateTo stay null, and the first test below
                    // handles that path before they are read.
                    if(!inDate.equalsIgnoreCase("Select Date") && !outDate.equalsIgnoreCase("Select Date")){
                        dateForm = sdf.parse(inDate);
                        dateTo = sdf.parse(outDate);
                        String currentDate = UiUtils.getInstance().getCurrentDate();
                        Date dateCur = sdf.parse(currentDate);

                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if(inDate.equalsIgnoreCase("Select Date") || outDate.equalsIgnoreCase("Select Date")){
                    Toast.makeText(PeriodicalReportActivity.this,"Please select both date",Toast.LENGTH_SHORT).show();
                }

                else if(dateForm.after(dateTo)){
                    Toast.makeText(PeriodicalReportActivity.this,"Please select proper date combination",Toast.LENGTH_SHORT).show();
                }
                else {
                    // Reached when both dates are set and the start is not after the end;
                    // Date.after is strict, so picking the same day for both counts as a valid
                    // one-day range.
                    Intent intent = new Intent(PeriodicalReportActivity.this, PeriodicalyReport_1Activity.class);
                    // The extras carry the field text as typed by the pickers, in d-M-yyyy form,
                    // not a reformatted value.
                    intent.putExtra("sdate", inDate);
                    intent.putExtra("edate", outDate);
                    startActivity(intent);
                }
            }
        });

        homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PeriodicalReportActivity.this, NavigationRoleActivity.class);
                // CLEAR_TASK with NEW_TASK empties the back stack, so Back from
                // NavigationRoleActivity cannot return to the report screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        backButton = findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike home, this keeps the existing stack, starts a new ReportsHomeActivity and
                // finishes this screen.
                Intent intent = new Intent(PeriodicalReportActivity.this, ReportsHomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }

        inDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today, not on a date chosen earlier in the field.
                final Calendar calendar = Calendar.getInstance();
                selectedYear = calendar.get(Calendar.YEAR);
                selectedMonth = calendar.get(Calendar.MONTH);
                selectedDay = calendar.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(PeriodicalReportActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are 0-based, hence the +1, and nothing is zero-padded:
                        // the fifth of March is written "5-3-" plus the year. The lenient
                        // "dd-MM-yyyy" parse in the submit handler still accepts these one-digit
                        // fields.
                        inDateView.setText(day + "-" + (month + 1) + "-" + year);


                    }
                }, selectedYear, selectedMonth, selectedDay);
                datePickerDialog.show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The maximum is set after show(); it stops the user from picking any day
                    // after today.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
            }
        });

        outDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                selectedYear = calendar.get(Calendar.YEAR);
                selectedMonth = calendar.get(Calendar.MONTH);
                selectedDay = calendar.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(PeriodicalReportActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Same d-M-yyyy text as the start field, so both go through the same parse
                        // in the submit handler.
                        outDateView.setText(day + "-" + (month + 1) + "-" + year);


                    }
                }, selectedYear, selectedMonth, selectedDay);
                datePickerDialog.show();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setConnectionCallback(this);    // To check internet connectivity and show alert dialog
    }

    /**
     * Same handling as the home screen: a reconnect dismisses the dialog, and a disconnect
     * replaces any open dialog with a new non-cancelable one whose reload button is hidden.
     */
    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        if(isConnected){
            if(noInternetDialog != null)
                noInternetDialog.dismiss();

        }
        else {
            if(noInternetDialog != null)
                noInternetDialog.dismiss();
            noInternetDialog = new Dialog(this);
            noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noInternetDialog.setContentView(R.layout.custom_dialog_error);
            noInternetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView headerView =  noInternetDialog.findViewById(R.id.tvheader);
            TextView messageView =  noInternetDialog.findViewById(R.id.tvmessage);
            headerView.setTextColor(getResources().getColor(R.color.colorPrimary));
            messageView.setTextColor(Color.parseColor("#000000"));
            messageView.setText("Sorry! Not connected to internet");

            ImageButton dialogButton = noInternetDialog.findViewById(R.id.btnreload);
            dialogButton.setVisibility(View.GONE);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    noInternetDialog.dismiss();


                }
            });

            noInternetDialog.show();
            // Being non-cancelable, the dialog stays up until a connected callback dismisses it.
            noInternetDialog.setCancelable(false);
        }
    }
}
