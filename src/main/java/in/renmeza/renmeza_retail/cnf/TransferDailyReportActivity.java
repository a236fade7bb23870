/*
 * Collects a report date and a scan type, Activate or Deactivate, and opens
 * TransferDailyReport_1Activity with them as the "date" and "scantype" extras. The date comes from
 * a DatePickerDialog capped at today and is written into the date view as day-month-year text.
 * Submit refuses to continue while that view still shows "Select Date". The home button and the
 * system back key clear the task before navigating, while the on-screen back button does not.
 * onResume registers the activity for connectivity callbacks, which drive a non-cancelable offline
 * dialog.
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

public class TransferDailyReportActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {
	/**
	 * Today's date, used as the picker's initial selection; month is zero-based, as Calendar
	 * returns it.
	 */
	private int year, month, dayOfMonth ;
	private ProgressDialog progressDialog;
	private Button submitButton;
	private TextView dateView;
	private ImageButton backButton, homeButton;

	private UserPrefs sessionManager;
	private Dialog errorDialog;
	private String userName, operatorState, operatorLocation;
	private Toolbar toolbar;
	private TextView toolbarTitle;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent in = new Intent(this, TransferReportHomeActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(in);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_daily_report);

		sessionManager = new UserPrefs(getApplicationContext());
		HashMap<String, String> user = sessionManager.getUserInfo();
		userName = user.get("name");
		operatorState = user.get("oprstate");
		operatorLocation = user.get("oprloc");

		toolbar = (Toolbar) findViewById(R.id.toolBar);
		setSupportActionBar(toolbar);

		toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		getSupportActionBar().setTitle(userName+"\n"+ operatorLocation + ", " + operatorState);
		toolbarTitle.setText(toolbar.getTitle());
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		dateView = (TextView) findViewById(R.id.btn_date);
		// The in_date view is the one used as the date field: clicks on it open the picker, and
		// its text is what submit reads and forwards.
		dateView = (TextView) findViewById(R.id.in_date);
		// Same view id as spinner below, so the adapter set on spinner also feeds this reference,
		// which submit reads.
		final Spinner scanTypeSpinner=(Spinner)findViewById(R.id.spinnerscntype);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false); // set cancelable to false
		// SPINNER
		ArrayList<String> areas = new ArrayList<>();
		// The selected entry's text itself is sent as the scan type, so the next screen receives
		// exactly "Activate" or "Deactivate".
		areas.add("Activate");
		areas.add("Deactivate");
		Spinner spinner = (Spinner)findViewById(R.id.spinnerscntype);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, areas);
		spinner.setAdapter(adapter);

		submitButton = (Button) findViewById(R.id.subButton);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String date = dateView.getText().toString();
				// "Select Date" is the date view's text before a date is picked; it is compared
				// case-insensitively to detect that no date has been chosen.
				String scntype = scanTypeSpinner.getSelectedItem().toString();
				try {
					if (!date.equalsIgnoreCase("Select Date")) {
						SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
						Date currenttime = sdf.parse(UiUtils.getInstance().getCurrentDate());
						Date date1 = sdf.parse(date);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (date.equalsIgnoreCase("Select Date")) {
					Toast.makeText(TransferDailyReportActivity.this, "Please Select Date", Toast.LENGTH_SHORT).show();
				}else {
					// This activity is not finished, so the system back key in the report screen
					// returns here with the same selections.
					Intent i = new Intent(TransferDailyReportActivity.this,TransferDailyReport_1Activity.class);
					i.putExtra("date",date);
					i.putExtra("scantype",scntype);
					startActivity(i);
				}
			}
		});

		homeButton = (ImageButton) findViewById(R.id.home);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(TransferDailyReportActivity.this, NavigationRoleActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in);
				finish();
			}
		});
		backButton = (ImageButton) findViewById(R.id.back_nav);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike onBackPressed, no task-clearing flags are set, so earlier activities stay
				// on the back stack.
				Intent in = new Intent(TransferDailyReportActivity.this, TransferReportHomeActivity.class);
				startActivity(in);
				finish();
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
		dateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The picker reopens on today's date on each click, not on the previously chosen
				// date.
				Calendar calendar = Calendar.getInstance();
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog datePickerDialog = new DatePickerDialog(TransferDailyReportActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
						// The listener's month is zero-based, hence +1, and nothing is
						// zero-padded; for example, picker month 2 and day 5 produce "5-3-"
						// followed by the four-digit year.
						dateView.setText(dayOfMonth + "-" + (month + 1) + "-" + year);

					}
				}, year, month, dayOfMonth);
				datePickerDialog.show();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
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

		// dismiss the dialog once internet connection was found
		if (isConnected) {
			// Only the dialog is closed on reconnect; the form state is untouched.
			if (errorDialog != null) {
				errorDialog.dismiss();
			}
		} else {
			// open the dialog
			if (errorDialog != null) {
				// Any earlier dialog is closed first, so only one offline dialog is visible at a
				// time.
				errorDialog.dismiss();
			}
			errorDialog = new Dialog(this);
			errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			errorDialog.setContentView(R.layout.custom_dialog_error);
			errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			TextView tvheader = (TextView) errorDialog.findViewById(R.id.tvheader);
			TextView tvmessage = (TextView) errorDialog.findViewById(R.id.tvmessage);
			tvheader.setTextColor(getResources().getColor(R.color.colorPrimary));
			tvmessage.setTextColor(Color.parseColor("#000000"));
			tvmessage.setText("Sorry! Not connected to internet");
			ImageButton btnreload = (ImageButton) errorDialog.findViewById(R.id.btnreload);
			btnreload.setVisibility(View.GONE);
			btnreload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					errorDialog.dismiss();
				}
			});

			errorDialog.show();
			// With cancel disabled, the dialog stays until a connected event dismisses it.
			errorDialog.setCancelable(false);

		}

	}
}
