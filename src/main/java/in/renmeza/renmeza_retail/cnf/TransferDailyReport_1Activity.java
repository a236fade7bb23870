/*
 * Loads and lists the daily report for the date and scan type passed in by
 * TransferDailyReportActivity. onCreate builds the progress dialog, the row list and its adapter,
 * then calls fetchDailyReport, which POSTs the date and scan type with the session's mobile,
 * session id, device id and company code. Each entry in the reply's array becomes a numbered row,
 * and a final row holds the totals of the nomp and points columns. The progress dialog is shown
 * for the request and hidden on both success and failure. onResume registers the activity for
 * connectivity callbacks, which drive a non-cancelable offline dialog.
 */
package in.renmeza.renmeza_retail.cnf;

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

import app.adapter.PlacementReportAdapter;
import app.adapter.PlacementReportRow;
import app.network.ApiEndpoints;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferDailyReport_1Activity extends AppCompatActivity implements  CheckInternetConnectionBroadcast.NetworkStateListener{
	private ProgressDialog progressDialog;
	private ListView listView;
	private TextView headerText;
	private Dialog errorDialog;
	/**
	 * The adapter's backing list: code changes this list and then calls notifyDataSetChanged for
	 * the ListView to redraw.
	 */
	private ArrayList<PlacementReportRow> rows;
	private PlacementReportAdapter adapter;
	private ImageButton backButton,homeButton;
	private UserPrefs sessionManager;
	private String userName, operatorState, operatorLocation;
	private Toolbar toolbar;
	private TextView toolbarTitle;

	/**
	 * Clears the rows first, so a repeated call replaces the list instead of appending to it. It
	 * needs rows, adapter and progressDialog to exist already, which onCreate ensures before
	 * calling it.
	 */
	private void fetchDailyReport(final String date,final String mno,final String sesid,final String devid,final String scantype) {
		rows.clear();
		showProgress();
		StringRequest FrDailyReportreq = new StringRequest(Request.Method.POST,
				ApiEndpoints.URL_BASE+ApiEndpoints.retDailyReportPageDummy, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Hidden before parsing, so the dialog also closes when parsing fails.
				hideProgress();
				try {
					// Logs the raw reply at verbose level under the tag "JSON".
					Log.v("JSON",response);
					JSONObject jObj = new JSONObject(response);
					boolean error = jObj.getBoolean("error");
					if (!error) {
						JSONObject jobj= jObj.getJSONObject("user");
						JSONArray jsonArray = jobj.getJSONArray("array");
						// Running totals for the footer row. For example, entries with nomp 3 and
						// 4 and points "10" and "5" give rows numbered 1 and 2, then the row
						// "Total", "7", "15".
						int tnomp=0,tpoints=0;
						for(int i=0;i<jsonArray.length();i++){
							JSONObject obj = jsonArray.getJSONObject(i);
							String crop = obj.getString("crop");
							String variety = obj.getString("variety");
							String ups = obj.getString("ups");
							// getInt also accepts a numeric string such as "3", and the value is
							// stored back as text for display.
							String nomp1 = String.valueOf(obj.getInt("nomp"));
							tnomp += Integer.parseInt(nomp1);
							// points must be whole-number text. Integer.parseInt throws
							// NumberFormatException, which the catch below also handles.
							String points1 = obj.getString("points");
							tpoints += Integer.parseInt(points1);

							// The serial column is the array position plus one, so numbering
							// starts at 1.
							rows.add(new PlacementReportRow(String.valueOf(i + 1), crop, variety, ups, nomp1, points1 ));
							adapter.notifyDataSetChanged();}
						// The totals row leaves the first three columns blank and puts "Total" in
						// the ups column. It is added even for an empty array, giving "Total",
						// "0", "0".
						rows.add(new PlacementReportRow("","","", "Total", String.valueOf(tnomp),
								String.valueOf(tpoints)));

						adapter.notifyDataSetChanged();

					} else {
						// On a server-side error only a toast appears; the rows were already
						// cleared at the start of the call.
						String errorMsg = jObj.getString("error_msg");
						Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
					}

				}catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
				// The progress dialog is hidden on network failure too, so the screen is not left
				// blocked.
				hideProgress();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {

				// The company code is read when Volley builds the body, and it is sent alongside
				// the session values captured when the method was called.
				String compcode = sessionManager.getStoredString("companycode");
				Map<String, String> params = new HashMap<>();

				params.put("mobile1",mno);
				params.put("sdate",date);
				params.put("edate","");
				params.put("scantype",scantype);
				params.put("sessionid",sesid);
				params.put("deviceid",devid);
				params.put("compcode",compcode);

				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(FrDailyReportreq);
	}

	private void hideProgress() {
		// The isShowing checks in both helpers make repeated show or hide calls harmless.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Displaying progress dialog
	 * */
	private void showProgress() {
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_daily_report_1);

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
		// Created before fetchDailyReport runs below, since showProgress uses it at once.
		progressDialog = new ProgressDialog(this);
		// Not cancelable, so the user cannot dismiss the dialog while the request runs.
		progressDialog.setCancelable(false); // set cancelable to false
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
		headerText = (TextView) findViewById(R.id.tvheader);
		// rows and adapter must exist before the fetch, because the fetch clears and fills rows
		// and the listener notifies the adapter.
		rows= new ArrayList<>();

		listView = (ListView) findViewById(R.id.listviewdailyreport);
		adapter = new PlacementReportAdapter(TransferDailyReport_1Activity.this,R.layout.transfer_custonrow_daily_report,rows);
		listView.setAdapter(adapter);
		sessionManager= new UserPrefs(TransferDailyReport_1Activity.this);
		String devid = sessionManager.getDeviceId();
		String sesid=user.get("sessionid");
		String mno=user.get("mobile");
		// Both extras come from TransferDailyReportActivity; the date is the day-month-year text
		// taken from its date view.
		String scantype = getIntent().getStringExtra("scantype");
		String date = getIntent().getStringExtra("date");
		// The header shows the date text exactly as received, with no reformatting.
		headerText.setText("Daily Report as on "+date);
		fetchDailyReport(date,mno,sesid,devid,scantype);
		homeButton = (ImageButton) findViewById(R.id.home);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(TransferDailyReport_1Activity.this, NavigationRoleActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in);
				finish();
			}
		});
		backButton = (ImageButton) findViewById(R.id.back_nav);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This activity does not override onBackPressed, so the system back key returns to
				// the previous activity, while this button opens the report home screen instead.
				Intent in = new Intent(TransferDailyReport_1Activity.this, TransferReportHomeActivity.class);
				startActivity(in);
				finish();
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
			if (errorDialog != null) {
				// On reconnect the dialog closes, but the report is not fetched again.
				errorDialog.dismiss();
			}
		} else {
			// open the dialog
			if (errorDialog != null) {
				// Any earlier dialog is dismissed before a new one is built, so only one offline
				// dialog is visible at a time.
				errorDialog.dismiss();
			}
			errorDialog = new Dialog(this);
			errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			errorDialog.setContentView(R.layout.custom_dialog_error);
			errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			TextView tvheader= (TextView) errorDialog.findViewById(R.id.tvheader);
			TextView tvmessage= (TextView) errorDialog.findViewById(R.id.tvmessage);
			tvheader.setTextColor(getResources().getColor(R.color.colorPrimary));
			tvmessage.setTextColor(Color.parseColor("#000000"));
			tvmessage.setText("Sorry! Not connected to internet");
			ImageButton btnreload= (ImageButton)errorDialog.findViewById(R.id.btnreload);
			btnreload.setVisibility(View.GONE);
			btnreload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					errorDialog.dismiss();
				}
			});
			errorDialog.show();
			// Non-cancelable, so only a later connected event closes the dialog.
			errorDialog.setCancelable(false);
		}
	}
}
