/*
 * Lets the user pick one report day and opens DailyReport_1Activity for it. onCreate puts the
 * stored user name, location and state into the toolbar and sets four listeners. Tapping the date
 * field opens a picker that writes the chosen day into that field as text. The submit button
 * checks that text and passes it on as the "date" extra. Home and back leave for other screens.
 * onResume sets this activity as the connection callback, and onNetworkStateChanged shows a
 * no-internet dialog while offline and dismisses it on reconnect.
 */
package in.renmeza.renmeza_retail.retailer;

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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.session.UserPrefs;
import app.network.UiUtils;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class DailyReportActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {
    Toolbar toolbar;
    private Button submitButton;
    private ProgressDialog progressDialog;
    private ImageButton homeButton;
    private ImageButton backButton;
    private String oprState,oprLoc,userName;
    private Dialog noInternetDialog;
    private TextView toolbarTitle;
    /**
     * year, month and day are reset to the current date on every tap of the date field and only
     * seed the picker's first selection; the picker callback's own parameters shadow them.
     */
    private int year;
    private int month;
    private int day;
    TextView dateText;
    private UserPrefs sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_report);

        sessionManager = new UserPrefs(getApplicationContext());
        // The user map is read once; a missing name, state or location key gives null, which
        // string concatenation in the title prints as "null".
        HashMap<String, String> user = sessionManager.getUserInfo();
        userName = user.get("name");
        oprState = user.get("oprstate");
        oprLoc = user.get("oprloc");
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The title is set on the action bar, copied into the layout's own title TextView, and
        // then the built-in title is hidden, so only the custom view shows the two lines of name
        // over location and state.
        getSupportActionBar().setTitle(userName + "\n" + oprLoc + ", " + oprState);
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView headerText = (TextView)findViewById(R.id.btn_date);
        dateText = (TextView) findViewById(R.id.in_date);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog

        submitButton = (Button) findViewById(R.id.subButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date field's text doubles as state: it still reads "Select Date", in any
                // case, until the picker has written a day into it.
                String pickedDate = dateText.getText().toString();

                try {
                    if (!pickedDate.equalsIgnoreCase("Select Date") ) {
                        // both dates are only parsed; the results are not used
                        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
                        formatter.parse(UiUtils.getInstance().getCurrentDate());
                        formatter.parse(pickedDate);
                    }

                } catch (ParseException e)
                {
                    // A ParseException is only printed and navigation still happens, so the
                    // "Select Date" test below is the only check that blocks submit.
                    e.printStackTrace();
                }
                if(pickedDate.equalsIgnoreCase("Select Date")){
                    Toast.makeText(DailyReportActivity.this, "Please Select Date", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intentSearchCatalogue= new Intent(DailyReportActivity.this,DailyReport_1Activity.class) ;
                // The text goes on unchanged as the "date" extra, in the unpadded day-month-year
                // form written by the picker.
                intentSearchCatalogue.putExtra("date",pickedDate);
                startActivity(intentSearchCatalogue);
            }
        });
        homeButton = (ImageButton) findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DailyReportActivity.this, NavigationRoleActivity.class);
                // NEW_TASK with CLEAR_TASK empties the current task before NavigationRoleActivity
                // starts, so no report screen stays on the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        backButton = (ImageButton) findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts ReportsHomeActivity as a new screen and finishes this one, instead
                // of returning through the back stack.
                Intent intent = new Intent(DailyReportActivity.this, ReportsHomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // statusbar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(DailyReportActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence month+1; dayOfMonth 5 with month
                        // index 2 writes "5-3-" followed by the year.
                        dateText.setText(dayOfMonth+"-"+(month+1)+"-"+year);

                    }
                }, year, month, day);
                dialog.show();
                // The upper limit is set after show() and only from Lollipop on, so older devices
                // can pick days after today.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectionCallback(this);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        if(isConnected){
            if (noInternetDialog!=null)
                noInternetDialog.dismiss();
        } else{
            // The earlier dialog is dismissed before a new one replaces the field, so repeated
            // drops do not leave two dialogs showing.
            if (noInternetDialog!=null)
                noInternetDialog.dismiss();
            noInternetDialog = new Dialog(this);
            noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noInternetDialog.setContentView(R.layout.custom_dialog_error);
            noInternetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tv_header = (TextView) noInternetDialog.findViewById(R.id.tvheader);
            TextView tv_msg = (TextView) noInternetDialog.findViewById(R.id.tvmessage);
            tv_header.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_msg.setTextColor(Color.parseColor("#000000"));
            tv_msg.setText("Sorry! Not connected to internet");
            ImageButton imgButton = (ImageButton) noInternetDialog.findViewById(R.id.btnreload);
            // With the reload button hidden and setCancelable(false) below, neither back nor an
            // outside tap closes the dialog; it goes away when onNetworkStateChanged reports a
            // connection.
            imgButton.setVisibility(View.GONE);
            imgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noInternetDialog.dismiss();
                }
            });
            noInternetDialog.show();
            noInternetDialog.setCancelable(false);
        }
    }

}
