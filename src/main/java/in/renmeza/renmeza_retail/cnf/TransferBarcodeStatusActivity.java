/*
 * Shows the status details of one barcode and lets the user scan another barcode to look up. The
 * first values come from the launching Intent's extras. The scanner button starts a ZXing scan for
 * 1D formats. Its result arrives in onActivityResult, which POSTs the scanned code with the stored
 * company code and rewrites the same six text views and the variety image from the JSON reply. The
 * home button, the back button and the system back key each clear the task before opening the next
 * screen. onResume registers this activity as the connectivity callback, so onNetworkStateChanged
 * can show or dismiss a non-cancelable offline dialog.
 */
package in.renmeza.renmeza_retail.cnf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.network.ApiEndpoints;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferBarcodeStatusActivity extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {
	/**
	 * Shared by the Intent path in onCreate and the server-reply path in onActivityResult, so both
	 * write the same six views.
	 */
	private TextView crop, variety, ups, barcode, message, activestate;
	/**
	 * Hold the extras read in onCreate; the reply path uses same-named locals instead, so these
	 * keep the initial values.
	 */
	private String barcode1, crop1, variety1, ups1, message1, activestate1;
	private UserPrefs sessionManager;
	private ImageButton scannerButton, backButton, homeButton;
	/**
	 * Holds the offline dialog currently shown, so a later event can dismiss it or replace it with
	 * a new one.
	 */
	private Dialog errorDialog;
	private String userName, operatorState, operatorLocation;
	private ImageView iv_varietyimage;
	private Toolbar toolbar;
	private TextView toolbarTitle;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Decodes the scanner's returned Intent; getContents is null when the scan produced no
		// code, for example when the user backs out of the scanner.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

		HashMap<String, String> user = sessionManager.getUserInfo();
		userName = user.get("name");
		String devid1 = sessionManager.getDeviceId();
		String mobile = user.get("mobile");
		String sessionid = user.get("sessionid");
		if (result.getContents() != null) {
			// Final so the anonymous getParams below can capture it when Volley builds the request
			// body.
			final String scannedBarcode = result.getContents().toString();
			// Expects a reply of the form {"error": bool, "user": {crop, variety, ups, barcode,
			// message, activestate}}, or "error_msg" when error is true.
			StringRequest brcodestatusreq = new StringRequest(Request.Method.POST, ApiEndpoints.URL_BASE + ApiEndpoints.barcodeStatusPage,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jObj = new JSONObject(response);
								boolean error = jObj.getBoolean("error");
								// On success crop, variety, ups, barcode, message and activestate
								// are replaced.
								if (!error) {
									JSONObject obj = jObj.getJSONObject("user");
									String crop1 = obj.getString("crop");
									String variety1 = obj.getString("variety");
									String ups1 = obj.getString("ups");
									String barcode1 = obj.getString("barcode");
									String message1 = obj.getString("message");
									message.setText(message1);
									crop.setText(crop1);
									variety.setText(variety1);
									ups.setText(ups1);
									barcode.setText(barcode1);
									// activestate is read after the other five views are set, so
									// if only this key is missing, those views keep the new values
									// while the catch shows the JSON error.
									activestate.setText(obj.getString("activestate"));
									// The image URL is the images base URL plus the variety text
									// plus ".png"; for example, variety "V12" loads base +
									// "V12.png". The no_preview drawable shows until the image
									// loads.
									com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> builder = com.bumptech.glide.Glide.with(TransferBarcodeStatusActivity.this)
											.load(ApiEndpoints.varietyImagesBaseUrl + variety1 + ".png");
									builder.placeholder(R.drawable.no_preview);
									builder.optionalCenterCrop();
									builder.into(iv_varietyimage);
								} else {
									// On a server-side error, the message view shows the error
									// text and every detail view is blanked, so no stale values
									// from the previous barcode remain.
									String errorMsg = jObj.getString("error_msg");
									Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
									message.setText(errorMsg);
									crop.setText("");
									variety.setText("");
									ups.setText("");
									barcode.setText("");
									activestate.setText("");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Malformed JSON leaves the views as they were and only reports
								// the parser message.
								Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
							}

						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network or HTTP failure leaves the screen unchanged and only shows a
					// toast.
					Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					String compcode = sessionManager.getStoredString("companycode");
					Map<String, String> params = new HashMap<>();
					params.put("barcode", scannedBarcode);
					params.put("compcode", compcode);
					return params;
				}
			};

			// The request goes on the shared app-wide Volley queue, and Volley delivers the
			// listener callbacks on the main thread, so they can touch the views directly.
			VolleySingleton.getInstance(this).addToRequestQueue(brcodestatusreq);
		}

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent in = new Intent(this, TransferHomeActivity.class);
		// These flags clear the whole task, so TransferHomeActivity becomes the only activity and
		// back from it does not return here.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(in);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transfer_barcode_status);
		// Must be created here, because onActivityResult and getParams both read sessionManager
		// later.
		sessionManager = new UserPrefs(getApplicationContext());
		HashMap<String, String> user = sessionManager.getUserInfo();
		userName = user.get("name");
		operatorState = user.get("oprstate");
		operatorLocation = user.get("oprloc");

		toolbar = (Toolbar) findViewById(R.id.toolBar);
		setSupportActionBar(toolbar);

		toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		iv_varietyimage = (ImageView) findViewById(R.id.iv_varietyimage);
		// The title is two lines, the user name then "location, state". It is copied into the
		// custom toolbar_title view and the default title is hidden, so only the custom view shows
		// it.
		getSupportActionBar().setTitle(userName+"\n"+ operatorLocation + ", " + operatorState);
		toolbarTitle.setText(toolbar.getTitle());
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		crop = (TextView) findViewById(R.id.tv_crop);
		variety = (TextView) findViewById(R.id.tv_variety);
		ups = (TextView) findViewById(R.id.tv_ups);
		barcode = (TextView) findViewById(R.id.tv_barcode);
		message = (TextView) findViewById(R.id.tv_message);
		activestate = (TextView) findViewById(R.id.tv_activestate);
		// getStringExtra returns null for a missing key. For variety, string concatenation turns
		// that null into the text "null", so the image URL below ends in "null.png".
		Intent intent = getIntent();
		crop1 = intent.getStringExtra("crop");
		variety1 = intent.getStringExtra("variety");
		ups1 = intent.getStringExtra("ups");
		barcode1 = intent.getStringExtra("barcode");
		message1 = intent.getStringExtra("message");
		activestate1 = intent.getStringExtra("activestate");
		message.setText(message1);
		crop.setText(crop1);
		variety.setText(variety1);
		ups.setText(ups1);
		barcode.setText(barcode1);
		activestate.setText(activestate1);
		com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> builder = com.bumptech.glide.Glide.with(TransferBarcodeStatusActivity.this)
				.load(ApiEndpoints.varietyImagesBaseUrl + variety1 + ".png");
		builder.placeholder(R.drawable.no_preview);
		builder.optionalCenterCrop();
		builder.into(iv_varietyimage);

		scannerButton = (ImageButton) findViewById(R.id.scannerButton);
		scannerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentIntegrator scanIntegrator = new IntentIntegrator(TransferBarcodeStatusActivity.this);
				scanIntegrator.setPrompt("Scan a barcode");
				scanIntegrator.setBeepEnabled(true);
				scanIntegrator.setOrientationLocked(true);
				// The scan is restricted to one-dimensional barcode formats, with a beep and a
				// locked orientation. Its result comes back through onActivityResult.
				scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
				scanIntegrator.initiateScan();
			}
		});
		homeButton = (ImageButton) findViewById(R.id.home);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(TransferBarcodeStatusActivity.this, NavigationRoleActivity.class);
				// Same task-clearing flags as onBackPressed, but the destination is the role
				// navigation screen.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in);
				finish();
			}
		});

		backButton = (ImageButton) findViewById(R.id.back_nav);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent in = new Intent(TransferBarcodeStatusActivity.this, NavigationRoleActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in);
				finish();

			}

		});
		// setStatusBarColor exists only from API 21, so older devices keep the default status bar
		// colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));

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
			// On reconnect, only an existing dialog is dismissed; nothing else is refreshed.
			if (errorDialog != null) {
				errorDialog.dismiss();
			}
		} else {
			// open the dialog
			if (errorDialog != null) {
				// Any previous dialog is dismissed before a new one is built, so repeated
				// disconnect events do not stack dialogs.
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
			tvmessage.setText("Not connected to internet");
			ImageButton btnreload = (ImageButton) errorDialog.findViewById(R.id.btnreload);
			btnreload.setVisibility(View.GONE);
			btnreload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					errorDialog.dismiss();
				}
			});

			errorDialog.show();
			// Non-cancelable, so the back key and outside touches leave it up; a later connected
			// event dismisses it.
			errorDialog.setCancelable(false);

		}

	}
}
