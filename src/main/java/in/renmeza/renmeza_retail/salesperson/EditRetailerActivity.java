/*
 * Edits an existing retailer record: onCreate binds the views, then initViews reads the session
 * from UserPrefs, starts two Volley POSTs (the DRT list for both spinners and the retailer's saved
 * details) and wires every listener. Each photo button sets photoType and opens a dialog; the
 * camera writes into a MediaStore uri kept in photoUri, and onActivityResult turns that uri into a
 * file path, a multipart part in imageParts and a "Yes" status. Submit checks the form in a fixed
 * order, asks for confirmation, then sends text parts, photo statuses and all collected image
 * parts in one Retrofit multipart call. On success the task restarts at HomeTransactionActivity.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;

import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.core.common.model.ApiResult;
import retail.app.base.network.RetailerApi;
import app.core.common.api.RetrofitClient;
import app.session.UserPrefs;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit existing retailer screen.
 * <p>
 * Flow:
 * 1. Load DRT list for spinners
 * 2. Load retailer from backend
 * 3. Populate form
 * 4. Let user update photos/details
 * 5. Submit updated retailer
 */
public class EditRetailerActivity extends AppCompatActivity {

    /**
     * Session store, despite its name: created in bindViews and read in initViews for the operator
     * mobile, device id and company code, so bindViews must run first.
     */
    private UserPrefs requestQueue;

    /**
     * These three values identify the logged-in operator and go into every request: both Volley
     * form posts and the Retrofit multipart upload.
     */
    private String mobileNo;
    private String deviceId;
    private String companyCode;

    /**
     * Set by launchCamera just before the camera starts and read by handlePhotoResult for
     * whichever photoType is pending, so it always refers to the most recently launched capture.
     */
    private Uri photoUri;

    /**
     * Taken from the "retmobileno" intent extra; it is the key that loadRetailerData sends to
     * fetch the record being edited.
     */
    private String retMobileNo;

    /**
     * Holds the "Select" placeholder at index 0 followed by the DRT names from the server; both
     * spinners share one adapter built over this list.
     */
    private ArrayList<String> drtList;
    private ArrayAdapter<String> spinnerAdapter;

    private RadioButton drtRadio;
    private RadioButton retRadio;
    private RadioButton yesRadio;
    private RadioButton noRadio;

    private ProgressDialog progressDialog;

    private RadioGroup typeGroup;
    private RadioGroup androidStatusGroup;

    private EditText firmNameField;
    private EditText propNameField;
    private EditText stateField;
    private EditText addressField;
    private EditText villageField;
    private EditText tehsilField;
    private EditText districtField;
    private EditText pinCodeField;
    private EditText mobileField;
    private EditText emailField;
    private EditText sponsorField;
    private EditText domaField;
    /**
     * The EditTexts dobField and domaField receive the dates loaded from the server, while the
     * TextViews below open the date pickers and are what the submit handler reads.
     */
    private EditText dobField;

    private TextView dobTextView;
    private TextView domaTextView;

    /**
     * Reset to today's date on every tap of a date label and used as the picker's starting date.
     */
    private int calYear, calMonth, calDay;

    private Spinner primarySpinner;
    private Spinner secondarySpinner;

    private CheckBox allCheckBox;
    private CheckBox paddyCheckBox;
    private CheckBox maizeCheckBox;

    /**
     * Rebuilt from the three check boxes on each submit click and later sent as the crop part.
     */
    private String crops = "";

    private ImageButton homeButton;
    private ImageButton backButton;

    private ImageView retPhotoView;
    private ImageView cardPhotoView;
    private ImageView sbPhotoView;
    private ImageView aadhaarPhotoView;
    private ImageView panPhotoView;
    private ImageView slPhotoView;

    private Button retPhotoButton;
    private Button cardPhotoButton;
    private Button sbPhotoButton;
    private Button submitButton;
    private Button aadhaarPhotoButton;
    private Button panPhotoButton;
    private Button slPhotoButton;

    private LinearLayout secondaryLayout;
    private LinearLayout primaryLayout;

    /**
     * Stores the label of the option last chosen in the photo dialog.
     */
    private String pendingOption;
    /**
     * Both codes go to startActivityForResult, but onActivityResult does not compare request
     * codes: any RESULT_OK result is handled the same way.
     */
    private int cameraRequestCode = 1001;
    private int galleryRequestCode = 1;
    /**
     * Empty until a retailer photo is captured in this screen. The card and sign board buttons
     * refuse to open while it is empty, even if the server already holds a retailer photo, because
     * loading one does not set this path.
     */
    private String retPhotoPath = "";

    /**
     * Set by each photo button before the dialog opens. handlePhotoResult matches it against
     * "retphoto", "cardphoto", "sbphoto", "adhaarphoto", "pancardphoto" or "slphoto" to choose the
     * view, status and part name to update.
     */
    private String photoType = "";

    /**
     * One part is appended per accepted photo, in capture order. A second capture of the same type
     * adds a second part under the same name; it does not replace the first.
     */
    private List<MultipartBody.Part> imageParts = new ArrayList<>();
    private String lastPhotoPath;

    /**
     * Three-way photo state: "" means no photo, "No" means the server already has one, and "Yes"
     * means a new one was captured here. The three required photos start at "", so submit is
     * blocked until the server reports an image or one is taken. For example, an empty
     * retImageString keeps retPhotoStatus "" and submit shows "Take Retailer Photo". The three
     * optional photos start at "No".
     */
    private String retPhotoStatus = "";
    private String sbPhotoStatus = "";
    private String cardPhotoStatus = "";
    private String aadhaarPhotoStatus = "No";
    private String panPhotoStatus = "No";
    private String slPhotoStatus = "No";

    /**
     * Image file names from the server, joined with retailerImagesBaseUrl when the saved photos
     * are displayed.
     */
    private String aadhaarImageUrl = "";
    private String panImageUrl = "";
    private String slImageUrl = "";

    /**
     * Posts the operator credentials to the DRT list page and, on a success reply, replaces the
     * spinner data. The progress dialog shown here is cancelled on both the success and the error
     * path.
     */
    private void loadDrtList() {

        progressDialog.show();

        StringRequest stringRequest =
                new StringRequest(
                        Request.Method.POST,
                        ApiEndpoints.loginBaseUrl + ApiEndpoints.drtListPage,

                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                                // Cancelled before parsing so the dialog does not stay up when the
                                // JSON turns out to be malformed.
                                progressDialog.cancel();

                                ArrayList<String> customDist =
                                        new ArrayList<>();

                                ArrayList<String> customSec =
                                        new ArrayList<>();

                                try {

                                    JSONObject jsonResponse =
                                            new JSONObject(response);

                                    // getBoolean throws JSONException when "error" is missing or
                                    // not a boolean; the catch below turns that into a toast.
                                    boolean isError =
                                            jsonResponse.getBoolean("error");

                                    if (!isError) {

                                        JSONObject jsonUser =
                                                jsonResponse.getJSONObject("user");

                                        JSONArray jz =
                                                jsonUser.getJSONArray("drtarray");

                                        // getString throws when "message" is absent, which aborts
                                        // the update before the spinners are touched, so the reply
                                        // must carry this key.
                                        String errormsg =
                                                jsonUser.getString("message");

                                        for (int i = 0; i < jz.length(); i++) {

                                            customDist.add(jz.getString(i));
                                        }

                                        // Assign the array to the main array variable
                                        drtList = customDist;

                                        // Placeholder goes first so that position 0 is "Select": a
                                        // reply of ["A","B"] becomes ["Select","A","B"].
                                        drtList.add(0, "Select");

                                        // A new adapter is built over the new list and set on both
                                        // spinners, so they show the same items and share one
                                        // adapter object.
                                        spinnerAdapter = UiUtils.getInstance().createSpinnerAdapter(EditRetailerActivity.this, drtList);

                                        primarySpinner.setAdapter(spinnerAdapter);
                                        secondarySpinner.setAdapter(spinnerAdapter);

                                        spinnerAdapter.notifyDataSetChanged();

                                    } else {

                                        String errorMsg =
                                                jsonResponse.getString("error_msg");
                                    }

                                } catch (JSONException e) {

                                    e.printStackTrace();

                                    Toast.makeText(getApplicationContext(),
                                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }

                            }
                        },

                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                                Toast.makeText(getApplicationContext(),
                                        error.getMessage(), Toast.LENGTH_LONG).show();

                                progressDialog.cancel();

                            }
                        }
                ) {
                    // Volley sends these entries as a form-encoded POST body.
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<String, String>();

                        params.put("mobile1", mobileNo);
                        params.put("deviceid", deviceId);
                        params.put("compcode", companyCode);
                        return params;
                    }
                };

        // Goes through the app-wide Volley queue; Volley delivers the listener callbacks on the
        // main thread, so the views can be updated directly in them.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Requires bindViews to have run, since every field used here is bound there.
     */
    private void initViews() {

        // The session map is keyed by "mobile", "sessionid", "role" and "name"; only "mobile" is
        // kept in a field.
        HashMap<String, String> user = requestQueue.getUserInfo();

        mobileNo = user.get("mobile");

        String sessionid = user.get("sessionid");
        String role = user.get("role");
        String oprName = user.get("name");

        deviceId = requestQueue.getDeviceId();

        companyCode = requestQueue.getStoredString("companycode");

        // Starting with the placeholder gives each spinner one item before any reply arrives, so
        // getSelectedItem in the submit handler returns a value and not null.
        drtList = new ArrayList<>();

        drtList.add(0, "Select");

        spinnerAdapter = UiUtils.getInstance().createSpinnerAdapter(this, drtList);

        primarySpinner.setAdapter(spinnerAdapter);
        secondarySpinner.setAdapter(spinnerAdapter);

        Intent intent = getIntent();

        retMobileNo = intent.getStringExtra("retmobileno");

        // Both requests start back to back and share one progress dialog, and each reply cancels
        // it, so the dialog closes when the first of the two replies comes back.
        loadDrtList();

        loadRetailerData(retMobileNo);

        // These watchers set an error on a required field as soon as an edit leaves it blank.
        // setText calls made while the loaded record is filled in also run them.
        firmNameField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (firmNameField.getText().toString().trim().length() == 0) {
                    firmNameField.setError("Enter Firm/Shop Name");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        propNameField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (propNameField.getText().toString().trim().length() == 0) {
                    propNameField.setError("Enter Proprietor Name");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        villageField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (villageField.getText().toString().trim().length() == 0) {
                    villageField.setError("Enter Village Name");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        tehsilField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (tehsilField.getText().toString().trim().length() == 0) {
                    tehsilField.setError("Enter Tehsil Name");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        districtField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (districtField.getText().toString().trim().length() == 0) {
                    districtField.setError("Enter District Name");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // A length other than 6 flags the field. A pin made of one digit repeated, such as
        // "111111", is cleared; clearing runs the watcher again with "", which sets "Invalid Pin
        // Code".
        pinCodeField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pinNo = pinCodeField.getText().toString().trim();
                if (!(pinNo.length() == 6)) {
                    pinCodeField.setError("Invalid Pin Code");
                }

                if (Arrays.asList(REPEATED_SIX_DIGITS).contains(pinNo)) {
                    pinCodeField.getText().clear();
                }
            }

            // Runs before each pin edit and re-flags any blank required field above it, so missed
            // fields show errors once the user reaches the pin.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (firmNameField.getText().toString().trim().length() == 0) {
                    firmNameField.setError("Enter Firm/Shop Name");
                }
                if (propNameField.getText().toString().trim().length() == 0) {
                    propNameField.setError("Enter Proprietor Name");
                }
                if (villageField.getText().toString().trim().length() == 0) {
                    villageField.setError("Enter Village Name");
                }
                if (tehsilField.getText().toString().trim().length() == 0) {
                    tehsilField.setError("Enter Tehsil Name");
                }
                if (districtField.getText().toString().trim().length() == 0) {
                    districtField.setError("Enter District Name");
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Any length other than 10 flags the field. A leading "0" clears the whole field, so
        // typing "0" first leaves it empty, and ten repeated digits such as "5555555555" are
        // cleared too. After a clear the text is "", the charAt guard stops a second clear, and
        // the error stays.
        mobileField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mobile = mobileField.getText().toString().trim();
                if (!(mobile.length() == 10)) {
                    if (mobile.length() > 0 && String.valueOf(mobile.charAt(0)).equalsIgnoreCase("0")) {
                        mobileField.getText().clear();
                    }

                    mobileField.setError("Invalid Mobile Number");
                }

                if (mobile.length() > 0 && String.valueOf(mobile.charAt(0)).equalsIgnoreCase("0")) {
                    mobileField.getText().clear();
                }

                if (Arrays.asList(REPEATED_TEN_DIGITS).contains(mobile)) {
                    mobileField.getText().clear();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (firmNameField.getText().toString().trim().length() == 0) {
                    firmNameField.setError("Enter Firm/Shop Name");
                }
                if (propNameField.getText().toString().trim().length() == 0) {
                    propNameField.setError("Enter Proprietor Name");
                }
                if (villageField.getText().toString().trim().length() == 0) {
                    villageField.setError("Enter Village Name");
                }
                if (tehsilField.getText().toString().trim().length() == 0) {
                    tehsilField.setError("Enter Tehsil Name");
                }
                if (districtField.getText().toString().trim().length() == 0) {
                    districtField.setError("Enter District Name");
                }
                // Editing the mobile number also re-flags a pin whose length is not 6.
                if (pinCodeField.getText().toString().trim().length() == 6) {
                } else {
                    pinCodeField.setError("Invalid Pin Code");
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Choosing RET or DRT hides both distributor layouts; no branch here makes them visible
        // again.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton radioButton = (RadioButton) findViewById(checkedId);

                if (radioButton.getText().equals("RET") || radioButton.getText().equals("DRT")) {
                    secondaryLayout.setVisibility(View.GONE);
                    primaryLayout.setVisibility(View.GONE);
                }
            }
        });

        // Opens a picker that starts at today and cannot go past now. A choice is shown as day and
        // short month without a year: picking 5 March gives monthOfYear 2, MONTH_NAMES[2] is
        // "Mar", and the label reads "5 Mar".
        dobTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                final Calendar c = Calendar.getInstance();

                calYear = c.get(Calendar.YEAR);
                calMonth = c.get(Calendar.MONTH);
                calDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(EditRetailerActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                dobTextView.setText(dayOfMonth + " " + MONTH_NAMES[(monthOfYear + 1) - 1]);

                                String dob1 = dobTextView.getText().toString().trim();
                                String doma1 = domaTextView.getText().toString().trim();
                            }
                        }, calYear, calMonth, calDay);
                dpd.show();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setMaxDate still applies after show() because it acts on the picker widget
                    // inside the dialog.
                    dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
            }
        });

        // Same picker as for the date of birth, writing to the other label.
        domaTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                final Calendar c = Calendar.getInstance();

                calYear = c.get(Calendar.YEAR);
                calMonth = c.get(Calendar.MONTH);
                calDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(EditRetailerActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                domaTextView.setText(dayOfMonth + " " + MONTH_NAMES[(monthOfYear + 1) - 1]);

                                String dob1 = dobTextView.getText().toString().trim();
                                String doma1 = domaTextView.getText().toString().trim();
                            }
                        }, calYear, calMonth, calDay);
                dpd.show();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
            }
        });

        // The clear flags drop this task's back stack, so NavigationRoleActivity starts as the
        // only screen.
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(EditRetailerActivity.this, NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);

                finish();
            }
        });

        // Unlike home, no flags are set: NavigationRoleActivity is started on top of the stack and
        // this screen finishes.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(EditRetailerActivity.this, NavigationRoleActivity.class);

                startActivity(intent);

                finish();
            }
        });

        retPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The retailer photo has no precondition; it is also what sets retPhotoPath for
                // the two buttons below.
                photoType = "retphoto";

                showPhotoDialog();

            }
        });

        cardPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Card photos can only be taken after a retailer photo has been captured on this
                // screen.
                if (!retPhotoPath.equalsIgnoreCase("")) {

                    photoType = "cardphoto";

                    showPhotoDialog();

                } else {

                    Toast.makeText(EditRetailerActivity.this, "First Take Retailer Photo", Toast.LENGTH_SHORT).show();
                }


            }
        });

        sbPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same precondition as the card photo.
                if (!retPhotoPath.equalsIgnoreCase("")) {

                    photoType = "sbphoto";

                    showPhotoDialog();

                } else {

                    Toast.makeText(EditRetailerActivity.this, "First Take Retailer Photo", Toast.LENGTH_SHORT).show();

                }


            }
        });

        aadhaarPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This exact spelling is what handlePhotoResult compares against; a different
                // value would leave the capture unhandled.
                photoType = "adhaarphoto";

                showPhotoDialog();


            }
        });

        panPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                photoType = "pancardphoto";

                showPhotoDialog();


            }
        });

        slPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                photoType = "slphoto";

                showPhotoDialog();


            }
        });

        // Reads every field at tap time, checks the required values in order and opens the
        // confirmation dialog only when all checks pass.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String state = stateField.getText().toString().trim();
                String name = firmNameField.getText().toString().trim();
                String propName = propNameField.getText().toString().trim();
                String address = addressField.getText().toString().trim();
                String loc = villageField.getText().toString().trim();
                String location = tehsilField.getText().toString().trim();
                String district = districtField.getText().toString().trim();
                String pin = pinCodeField.getText().toString().trim();
                String mob = mobileField.getText().toString().trim();
                String email = emailField.getText().toString().trim();
                String dob = dobTextView.getText().toString().trim();
                String doma = domaTextView.getText().toString().trim();

                // Never null because both spinners always hold at least the "Select" item.
                String primDist = primarySpinner.getSelectedItem().toString().trim();
                String secDist = secondarySpinner.getSelectedItem().toString().trim();

                // The type label comes from whichever type button is checked; loadRetailerData
                // checks one only when the record's type is RET or DRT.
                int selectedId = typeGroup.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                RadioButton radioButton = (RadioButton) findViewById(selectedId);
                String opType = radioButton.getText().toString();

                // Checking "all" sends the crops as "Paddy,Maize", else the single crop ticked,
                // recomputed on every submit.
                crops = "";
                // The crop boxes are linked by the checkbox_clicked handlers: ticking paddy and
                // then maize also ticks "all", so that pair sends "Paddy,Maize" and not just
                // "Paddy".
                if (allCheckBox.isChecked()) {

                    crops = "Paddy,Maize";


                } else if (paddyCheckBox.isChecked()) {
                    if (crops.equalsIgnoreCase("")) {
                        crops = "Paddy";
                    }

                } else if (maizeCheckBox.isChecked()) {
                    if (crops.equalsIgnoreCase("")) {
                        crops = "Maize";
                    }

                }

                // After a record loads, exactly one of yes or no is checked, because
                // loadRetailerData picks one in either case.
                int selectedId2 = androidStatusGroup.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                RadioButton radioButton2 = (RadioButton) findViewById(selectedId2);
                String andriodSts = radioButton2.getText().toString();

                String sponsor = sponsorField.getText().toString().trim();

                // Checks run in order and stop at the first failure: the three required photos,
                // proprietor name, pin presence and length, mobile presence and length, then
                // email. Firm, village, tehsil and district get only the watcher errors and do not
                // block here.
                if (retPhotoStatus.equalsIgnoreCase("")) {

                    Toast.makeText(EditRetailerActivity.this, "Take Retailer Photo", Toast.LENGTH_LONG).show();

                } else if (cardPhotoStatus.equalsIgnoreCase("")) {

                    Toast.makeText(EditRetailerActivity.this, "Take Letter Head / Bill / Visiting Card Photo", Toast.LENGTH_LONG).show();
                    firmNameField.requestFocus();

                } else if (sbPhotoStatus.equalsIgnoreCase("")) {

                    Toast.makeText(EditRetailerActivity.this, "Take Shop Sign Board Photo", Toast.LENGTH_LONG).show();
                    firmNameField.requestFocus();

                } else if (propName.equalsIgnoreCase("")) {

                    Toast.makeText(EditRetailerActivity.this, "Enter Proprietor Name", Toast.LENGTH_LONG).show();
                    firmNameField.requestFocus();

                } else if (pin.equalsIgnoreCase("")) {

                    Toast.makeText(EditRetailerActivity.this, "Enter Pin Code", Toast.LENGTH_LONG).show();
                    pinCodeField.requestFocus();

                } else if (!(pin.length() == 6)) {

                    Toast.makeText(EditRetailerActivity.this, "Invalid Pin Code", Toast.LENGTH_LONG).show();
                    pinCodeField.requestFocus();


                } else if (mob.equalsIgnoreCase("")) {

                    Toast.makeText(EditRetailerActivity.this, "Enter Mobile Number", Toast.LENGTH_LONG).show();
                    mobileField.requestFocus();


                } else if (!(mob.length() == 10)) {

                    Toast.makeText(EditRetailerActivity.this, "Invalid Mobile Number", Toast.LENGTH_LONG).show();
                    mobileField.requestFocus();

                } else if (!isValidEmail(email) && !email.equalsIgnoreCase("")) {

                    // Email is optional: an empty value passes, and a non-empty one must match the
                    // email pattern.
                    Toast.makeText(EditRetailerActivity.this, "Invalid Email ID", Toast.LENGTH_LONG).show();
                    emailField.requestFocus();

                } else {

                    // The tehsil text (location) goes into the loc argument, so the server's
                    // location part carries the tehsil field.
                    showConfirmDialog(propName, address, pin, mob, dob, doma,
                            primDist, secDist, andriodSts, location, email);

                }

            }
        });

        // setStatusBarColor exists from Lollipop on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }

    }

    /**
     * Indexed by DatePicker's zero-based month, so 0 is "Jan" and 11 is "Dec".
     */
    public static final String[] MONTH_NAMES = new String[]{
            "Jan",
            "Feb",
            "Mar",
            "Apr",
            "May",
            "Jun",
            "Jul",
            "Aug",
            "Sep",
            "Oct",
            "Nov",
            "Dec"
    };

    /**
     * Pin values rejected by the pin watcher: six copies of one digit.
     */
    public static final String[] REPEATED_SIX_DIGITS = new String[]{
            "000000",
            "111111",
            "222222",
            "333333",
            "444444",
            "555555",
            "666666",
            "777777",
            "888888",
            "999999"
    };

    /**
     * Mobile values cleared by the mobile watcher: ten copies of one digit.
     */
    public static final String[] REPEATED_TEN_DIGITS = new String[]{
            "0000000000",
            "1111111111",
            "2222222222",
            "3333333333",
            "4444444444",
            "5555555555",
            "6666666666",
            "7777777777",
            "8888888888",
            "9999999999"
    };

    /**
     * Returns false for null or empty input; otherwise the whole string must match Android's
     * EMAIL_ADDRESS pattern.
     */
    private boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Only RESULT_OK is handled, so a cancelled capture leaves the photo status, view and parts
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            handlePhotoResult(data);
        }
    }

    // Every accepted result is read from the camera output uri
    private void handlePhotoResult(Intent data) {

        // The type checks are independent ifs, and since photoType holds one value at most one of
        // them runs.
        if (photoType.equalsIgnoreCase("retphoto")) {

            retPhotoView.setImageURI(photoUri);

            retPhotoStatus = "Yes";

            // Resolves the content uri to a file path through the MediaStore DATA column. Storing
            // it in retPhotoPath unlocks the card and sign board buttons.
            lastPhotoPath = getRealPathFromUri(photoUri);

            retPhotoPath = lastPhotoPath;

            // Uri.parse on a plain path yields a uri whose getPath is that same path, which
            // prepareFilePart turns back into a File. A path ending in "123.jpg" becomes a
            // "retImageString" part with file name "123.jpg".
            imageParts.add(prepareFilePart("retImageString", Uri.parse(lastPhotoPath)));

        }

        if (photoType.equalsIgnoreCase("cardphoto")) {

            cardPhotoView.setImageURI(photoUri);

            lastPhotoPath = getRealPathFromUri(photoUri);

            cardPhotoStatus = "Yes";

            imageParts.add(prepareFilePart("vcImageString", Uri.parse(lastPhotoPath)));

        }

        if (photoType.equalsIgnoreCase("sbphoto")) {

            sbPhotoView.setImageURI(photoUri);

            lastPhotoPath = getRealPathFromUri(photoUri);

            sbPhotoStatus = "Yes";

            imageParts.add(prepareFilePart("sbImageString", Uri.parse(lastPhotoPath)));

        }

        if (photoType.equalsIgnoreCase("adhaarphoto")) {

            aadhaarPhotoView.setImageURI(photoUri);

            lastPhotoPath = getRealPathFromUri(photoUri);

            aadhaarPhotoStatus = "Yes";

            imageParts.add(prepareFilePart("aadhaarImageString", Uri.parse(lastPhotoPath)));

        }

        if (photoType.equalsIgnoreCase("pancardphoto")) {

            panPhotoView.setImageURI(photoUri);

            lastPhotoPath = getRealPathFromUri(photoUri);

            panPhotoStatus = "Yes";

            imageParts.add(prepareFilePart("pancardImageString", Uri.parse(lastPhotoPath)));

        }

        if (photoType.equalsIgnoreCase("slphoto")) {

            slPhotoView.setImageURI(photoUri);

            lastPhotoPath = getRealPathFromUri(photoUri);

            slPhotoStatus = "Yes";

            imageParts.add(prepareFilePart("slImageString", Uri.parse(lastPhotoPath)));

        }

        // Shows the resolved path of the capture just handled.
        Toast.makeText(EditRetailerActivity.this, lastPhotoPath, Toast.LENGTH_SHORT).show();
    }


    /**
     * Inserts an empty MediaStore image row to get a content uri and tells the camera to write
     * into it. The uri is kept in photoUri because the capture is read from there, not from the
     * returned intent.
     */
    private void launchCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "new_image");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the camera");

        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        startActivityForResult(intent, cameraRequestCode);
    }

    private MultipartBody.Part prepareFilePart(String partName, Uri fileUri) {
        File file = new File(fileUri.getPath());
        Log.i("here is error", file.getAbsolutePath());

        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("image/*"),
                        file);

        return MultipartBody.Part.createFormData(
                partName,
                file.getName(),
                requestFile);
    }

    /**
     * Offers the camera or cancel. The storage permission helper runs on every tap, including
     * Cancel, and the camera path continues only when it returns true.
     */
    private void showPhotoDialog() {

        final CharSequence[] items = {"Click here to open camera", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int items1) {

                boolean requestPermission = PermissionHelper.requestStoragePermission(EditRetailerActivity.this);

                if (items[items1].equals("Click here to open camera")) {

                    pendingOption = "Click here to open camera";

                    if (requestPermission) {

                        checkCameraPermission();

                    }
                } else if (items[items1].equals("Choose from Library")) {

                    pendingOption = "Choose from Library";

                    if (requestPermission) {

                        openGallery();
                    }

                } else if (items[items1].equals("Cancel")) {

                    dialog.dismiss();

                }
            }

        });

        builder.show();

    }

    /**
     * Must run before initViews: it creates the progress dialog and the UserPrefs instance and
     * binds every view field the rest of the class uses.
     */
    private void bindViews() {

        progressDialog = UiUtils.getInstance().createProgressDialog(this);

        requestQueue = new UserPrefs(getApplicationContext());

        typeGroup = (RadioGroup) findViewById(R.id.radiobustyp);

        drtRadio = (RadioButton) findViewById(R.id.drt);
        retRadio = (RadioButton) findViewById(R.id.ret);

        yesRadio = (RadioButton) findViewById(R.id.radioyes);
        noRadio = (RadioButton) findViewById(R.id.radiono);

        firmNameField = (EditText) findViewById(R.id.et_firmname);
        propNameField = (EditText) findViewById(R.id.et_propname);

        addressField = (EditText) findViewById(R.id.et_address);

        villageField = (EditText) findViewById(R.id.et_village);
        tehsilField = (EditText) findViewById(R.id.et_tehsil);
        districtField = (EditText) findViewById(R.id.et_district);

        pinCodeField = (EditText) findViewById(R.id.et_pincode);
        mobileField = (EditText) findViewById(R.id.et_mobile);
        emailField = (EditText) findViewById(R.id.et_email);

        sponsorField = (EditText) findViewById(R.id.et_sp);

        EditText primDist = (EditText) findViewById(R.id.et_primdist);
        EditText secDist = (EditText) findViewById(R.id.et_secdist);

        domaField = (EditText) findViewById(R.id.et_doma);
        dobField = (EditText) findViewById(R.id.et_dob);

        domaTextView = (TextView) findViewById(R.id.tv_doma);
        dobTextView = (TextView) findViewById(R.id.tv_dob);

        stateField = (EditText) findViewById(R.id.et_state);

        primarySpinner = (Spinner) findViewById(R.id.spinner_pridist);
        secondarySpinner = (Spinner) findViewById(R.id.spinner_secdist);

        allCheckBox = (CheckBox) findViewById(R.id.checkBox_all);
        paddyCheckBox = (CheckBox) findViewById(R.id.checkBox_paddy);
        maizeCheckBox = (CheckBox) findViewById(R.id.checkBox_meize);

        androidStatusGroup = (RadioGroup) findViewById(R.id.radioandroidSts);

        homeButton = (ImageButton) findViewById(R.id.home);

        backButton = (ImageButton) findViewById(R.id.back_nav);

        retPhotoView = (ImageView) findViewById(R.id.iv_retphoto);
        cardPhotoView = (ImageView) findViewById(R.id.iv_cardphoto);
        sbPhotoView = (ImageView) findViewById(R.id.iv_sbphoto);
        aadhaarPhotoView = (ImageView) findViewById(R.id.iv_adhaarphoto);
        panPhotoView = (ImageView) findViewById(R.id.iv_panphoto);
        slPhotoView = (ImageView) findViewById(R.id.iv_slphoto);

        retPhotoButton = (Button) findViewById(R.id.button_retphoto);
        cardPhotoButton = (Button) findViewById(R.id.button_cardphoto);
        sbPhotoButton = (Button) findViewById(R.id.button_sbphoto);
        submitButton = (Button) findViewById(R.id.button_submit);
        aadhaarPhotoButton = (Button) findViewById(R.id.button_adhaarphoto);
        panPhotoButton = (Button) findViewById(R.id.button_panphoto);
        slPhotoButton = (Button) findViewById(R.id.button_slphoto);

        secondaryLayout = (LinearLayout) findViewById(R.id.ll_secdist);
        primaryLayout = (LinearLayout) findViewById(R.id.ll_pridist);
    }

    /**
     * Builds one text/plain part per value and sends them with the photo statuses and imageParts
     * in one multipart call. The arguments are positional, so their order must match the
     * saveRetailer declaration.
     */
    private void submitRetailer(String propName, String address, String pin,
                                String mob, String dob, String doma,
                                String primDist, String secDist, String andriodSts,
                                String loc, String email) {

        RequestBody propNameBody = RequestBody.create(MediaType.parse("text/plain"), propName);
        RequestBody addressBody = RequestBody.create(MediaType.parse("text/plain"), address);
        RequestBody locBody = RequestBody.create(MediaType.parse("text/plain"), loc);
        RequestBody pinBody = RequestBody.create(MediaType.parse("text/plain"), pin);
        RequestBody mobBody = RequestBody.create(MediaType.parse("text/plain"), mob);
        RequestBody dobBody = RequestBody.create(MediaType.parse("text/plain"), dob);
        RequestBody domaBody = RequestBody.create(MediaType.parse("text/plain"), doma);
        RequestBody andriodStsBody = RequestBody.create(MediaType.parse("text/plain"), andriodSts); // yes or no
        RequestBody emailBody = RequestBody.create(MediaType.parse("text/plain"), email);
        // The operator's own mobile, device id and company code go in alongside the retailer's
        // data.
        RequestBody mobileBody = RequestBody.create(MediaType.parse("text/plain"), mobileNo);
        RequestBody deviceIdBody = RequestBody.create(MediaType.parse("text/plain"), deviceId);
        RequestBody compCodeBody = RequestBody.create(MediaType.parse("text/plain"), companyCode);
        // Uses the crops value computed by the most recent submit tap.
        RequestBody cropBody = RequestBody.create(MediaType.parse("text/plain"), crops);

        // Each status carries the ""/"No"/"Yes" value described at the field declarations, one per
        // photo slot.
        RequestBody retPhotoStatusBody = RequestBody.create(MediaType.parse("text/plain"), retPhotoStatus);
        RequestBody cardPhotoStatusBody = RequestBody.create(MediaType.parse("text/plain"), cardPhotoStatus);
        RequestBody sbPhotoStatusBody = RequestBody.create(MediaType.parse("text/plain"), sbPhotoStatus);
        RequestBody aadhaarPhotoStatusBody = RequestBody.create(MediaType.parse("text/plain"), aadhaarPhotoStatus);
        RequestBody panPhotoStatusBody = RequestBody.create(MediaType.parse("text/plain"), panPhotoStatus);
        RequestBody slPhotoStatusBody = RequestBody.create(MediaType.parse("text/plain"), slPhotoStatus);

        RetailerApi api = RetrofitClient.getInstance().create(RetailerApi.class);

        progressDialog.show();

        // imageParts holds every photo accepted since this screen opened, including repeated
        // captures of the same type.
        Call<ApiResult> call = api.saveRetailer(propNameBody, addressBody, locBody, pinBody, mobBody, dobBody, domaBody,
                andriodStsBody, emailBody, mobileBody, deviceIdBody, compCodeBody, cropBody, retPhotoStatusBody,
                cardPhotoStatusBody, sbPhotoStatusBody, aadhaarPhotoStatusBody, panPhotoStatusBody, slPhotoStatusBody, imageParts);


        // Retrofit's enqueue runs the call off the main thread and, on Android, delivers callbacks
        // on the main thread.
        call.enqueue(new Callback<ApiResult>() {


            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {

                // Transport failures such as no network or a parsing error arrive here, not in
                // onResponse.
                progressDialog.cancel();

                Log.e("EditRetailerActivity", "RetrofitError : " + t.getMessage());

                Toast.makeText(EditRetailerActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();

            }


            @Override
            public void onResponse(Call<ApiResult> call, retrofit2.Response<ApiResult> response) {

                // isSuccessful means an HTTP 2xx; the progress dialog is cancelled in both
                // branches.
                if (response.isSuccessful()) {

                    progressDialog.cancel();

                    ApiResult apiResponse = response.body();

                    // A 2xx reply can still report a business error through isError; only a false
                    // flag leaves this screen.
                    if (!apiResponse.isError()) {

                        Intent intent = new Intent(EditRetailerActivity.this, HomeTransactionActivity.class);

                        Toast.makeText(EditRetailerActivity.this, apiResponse.getUser().getMessage(), Toast.LENGTH_LONG).show();

                        // the message is shown and the task restarts at HomeTransactionActivity
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                    } else {

                        Toast.makeText(EditRetailerActivity.this, apiResponse.getUser().getMessage(), Toast.LENGTH_LONG).show();

                        // the message is shown and the form stays for a correction
                    }

                } else {

                    progressDialog.cancel();

                    // On a non-2xx reply the toast shows the HTTP reason phrase, not the error
                    // body's content.
                    if (response.errorBody() != null) {
                        Toast.makeText(EditRetailerActivity.this, "Error:" + response.message(), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

    }

    /**
     * On Android 6 and later both CAMERA and WRITE_EXTERNAL_STORAGE must be granted at runtime. If
     * either is missing, both are requested under code 1234 and the camera does not open, so the
     * user has to tap the photo button again after granting. Earlier versions grant at install and
     * launch directly.
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1234);

            } else {
                launchCamera();
            }
        } else {
            launchCamera();
        }
    }

    /**
     * Shows a full-width review dialog. No only closes it; Yes passes on the values that were read
     * when Submit was tapped, so field edits made afterwards are not included.
     */
    private void showConfirmDialog(String propName, String address, String pin,
                                   String mob, String dob, String doma,
                                   String primDist, String secDist, String andriodSts,
                                   String loc, String email) {

        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.custom_confirmalert);

        // The current window attributes are copied first so that only width, height and gravity
        // change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(lp);

        dialog.show();

        Button noButton = (Button) dialog.findViewById(R.id.no_cancel);
        Button yesButton = (Button) dialog.findViewById(R.id.yes_submit);
        TextView message = (TextView) dialog.findViewById(R.id.tv_message);

        TextView titlebar = (TextView) dialog.findViewById(R.id.tv_alerttitle);

        titlebar.setText("Review before Submission");

        message.setText(R.string.verifyret_confirm_msg);

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                submitRetailer(propName, address, pin, mob, dob, doma, primDist,
                        secDist, andriodSts, loc, email);

            }
        });

    }

    /**
     * Starts a chooser for any image content; its result returns through onActivityResult like a
     * camera result.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), galleryRequestCode);
    }

    /**
     * Only shows a toast; the camera is not started from here. grantResults[0] is the CAMERA
     * result, the first permission in the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1234 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(EditRetailerActivity.this, "Permission Granted", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the content resolver for the DATA column of the given uri and returns the first row's
     * value, the file system path. It expects the uri to resolve to at least one row.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        startManagingCursor(cursor);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    /**
     * Order matters: the layout must be set before bindViews can find views, and initViews needs
     * the bound fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_retailer);
        bindViews();
        initViews();
    }

    //code for load data //


    private void loadRetailerData(final String retMobileNo) {

        // Posts the operator credentials plus the retailer's mobile to the details page, then
        // fills the form, photo views, statuses and radio buttons from each record in user.array.
        // When several records come back, each one overwrites the form, so the last one wins.
        progressDialog.show();

        StringRequest stringRequest =
                new StringRequest(
                        Request.Method.POST,
                        ApiEndpoints.loginBaseUrl + ApiEndpoints.existingRetDetailsPage,

                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                                // Cancelled before parsing, as in loadDrtList, so the dialog
                                // cannot outlive a JSON failure.
                                progressDialog.cancel();

                                String oprName = "";
                                String oprState = "";
                                String oprLoc = "";
                                String oprMobile = "";

                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    boolean isError = jsonResponse.getBoolean("error");

                                    if (!isError) {
                                        JSONObject jsonUser = jsonResponse.getJSONObject("user");

                                        JSONArray jz = jsonUser.getJSONArray("array");

                                        for (int i = 0; i < jz.length(); i++) {
                                            JSONObject jo = jz.getJSONObject(i);
                                            // Every key is read with getInt or getString, which
                                            // throw when a key is missing. That aborts the rest of
                                            // the record, leaves the fields already set as they
                                            // are, and shows the JSON error toast.
                                            int id = jo.getInt("oprid");
                                            oprName = jo.getString("oprname");
                                            String ownerName = jo.getString("contactname");
                                            String orgCode = jo.getString("shortname");
                                            oprState = jo.getString("oprstate");
                                            String stateCode = jo.getString("oprstatecode");
                                            String oprDist = jo.getString("oprdistrict");
                                            oprLoc = jo.getString("oprloc");
                                            oprMobile = jo.getString("oprmobile1");
                                            String oprEmail = jo.getString("opremail");
                                            String spId = jo.getString("spid");
                                            String spName = jo.getString("spname");
                                            String oprRole = jo.getString("oprrole");
                                            String oprSts = jo.getString("oprstatus");
                                            String oprAndSts = jo.getString("androidphone");
                                            String oprDob = jo.getString("oprdob");
                                            String oprDoa = jo.getString("oprdoa");
                                            String retOrDrt = jo.getString("oprrettype");
                                            String linkPrimDrt = jo.getString("oprlinktodrt");
                                            String linkSecDrt = jo.getString("oprdrtname");

                                            String oprAddress = jo.getString("opr_address");
                                            String pinNo = jo.getString("opr_pinno");
                                            String retImageUrl = jo.getString("retImageString");
                                            String sbImageUrl = jo.getString("sbImageString");
                                            String vcImageUrl = jo.getString("vcImageString");

                                            aadhaarImageUrl = jo.getString("aadhaarImageString");
                                            panImageUrl = jo.getString("pancardImageString");
                                            slImageUrl = jo.getString("slImageString");

                                            firmNameField.setText(oprName);
                                            propNameField.setText(ownerName);
                                            addressField.setText(oprAddress);
                                            villageField.setText(oprLoc);
                                            // Village and tehsil are both filled from the single
                                            // oprloc value.
                                            tehsilField.setText(oprLoc);
                                            districtField.setText(oprDist);
                                            pinCodeField.setText(pinNo);
                                            mobileField.setText(oprMobile);
                                            emailField.setText(oprEmail);
                                            sponsorField.setText(spName);
                                            stateField.setText(oprState);
                                            dobField.setText(oprDob);
                                            domaField.setText(oprDoa);

                                            // A saved image sets the status to "No", which
                                            // satisfies the required-photo checks without a new
                                            // capture. Glide loads it from the image base URL, and
                                            // the time-based signature gives a new cache key on
                                            // every load, so a replaced server image is fetched
                                            // again.
                                            if (!retImageUrl.equalsIgnoreCase("")) {

                                                retPhotoStatus = "No";
                                                String imagPath = ApiEndpoints.retailerImagesBaseUrl + retImageUrl;
                                                Uri imgUri = Uri.parse(imagPath);
                                                RequestBuilder<Drawable> builder= Glide.with(EditRetailerActivity.this).load(imgUri);
                                                builder.signature(new ObjectKey(String.valueOf(System.currentTimeMillis())));
                                                builder.into(retPhotoView);


                                            }

                                            if (!sbImageUrl.equalsIgnoreCase("")) {

                                                sbPhotoStatus = "No";
                                                String imagPath = ApiEndpoints.retailerImagesBaseUrl + sbImageUrl;
                                                Uri imgUri = Uri.parse(imagPath);
                                                RequestBuilder<Drawable> builder= Glide.with(EditRetailerActivity.this).load(imgUri);
                                                builder.signature(new ObjectKey(String.valueOf(System.currentTimeMillis())));
                                                builder.into(sbPhotoView);


                                            }

                                            if (!vcImageUrl.equalsIgnoreCase("")) {

                                                cardPhotoStatus = "No";
                                                String imagPath = ApiEndpoints.retailerImagesBaseUrl + vcImageUrl;
                                                Uri imgUri = Uri.parse(imagPath);

                                                RequestBuilder<Drawable> builder= Glide.with(EditRetailerActivity.this).load(imgUri);
                                                builder.signature(new ObjectKey(String.valueOf(System.currentTimeMillis())));
                                                builder.into(cardPhotoView);


                                            }

                                            if (!aadhaarImageUrl.equalsIgnoreCase("")) {

                                                aadhaarPhotoStatus = "No";
                                                String imagPath = ApiEndpoints.retailerImagesBaseUrl + aadhaarImageUrl;
                                                Uri imgUri = Uri.parse(imagPath);

                                                RequestBuilder<Drawable> builder= Glide.with(EditRetailerActivity.this).load(imgUri);
                                                builder.signature(new ObjectKey(String.valueOf(System.currentTimeMillis())));
                                                builder.into(aadhaarPhotoView);


                                            }

                                            if (!panImageUrl.equalsIgnoreCase("")) {

                                                panPhotoStatus = "No";
                                                String imagPath = ApiEndpoints.retailerImagesBaseUrl + panImageUrl;
                                                Uri imgUri = Uri.parse(imagPath);

                                                RequestBuilder<Drawable> builder= Glide.with(EditRetailerActivity.this).load(imgUri);
                                                builder.signature(new ObjectKey(String.valueOf(System.currentTimeMillis())));
                                                builder.into(panPhotoView);


                                            }

                                            if (!slImageUrl.equalsIgnoreCase("")) {

                                                slPhotoStatus = "No";
                                                String imagPath = ApiEndpoints.retailerImagesBaseUrl + slImageUrl;
                                                Uri imgUri = Uri.parse(imagPath);

                                                RequestBuilder<Drawable> builder= Glide.with(EditRetailerActivity.this).load(imgUri);
                                                builder.signature(new ObjectKey(String.valueOf(System.currentTimeMillis())));
                                                builder.into(slPhotoView);


                                            }

                                            // RET and DRT check the matching type button and hide
                                            // both distributor layouts; any other value leaves the
                                            // type buttons as the layout set them.
                                            if (retOrDrt.equalsIgnoreCase("RET")) {

                                                secondaryLayout.setVisibility(View.GONE);
                                                primaryLayout.setVisibility(View.GONE);

                                                retRadio.setChecked(true);


                                            } else if (retOrDrt.equalsIgnoreCase("DRT")) {

                                                secondaryLayout.setVisibility(View.GONE);
                                                primaryLayout.setVisibility(View.GONE);
                                                drtRadio.setChecked(true);


                                            }

                                            // The comparison ignores case, so "Yes" or "YES"
                                            // checks yes; any other value, including an empty one,
                                            // checks no.
                                            if (oprAndSts.equalsIgnoreCase("yes")) {
                                                yesRadio.setChecked(true);
                                            } else {
                                                noRadio.setChecked(true);
                                            }

                                        }
                                    } else {
                                        String errorMsg = jsonResponse.getString("error_msg");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(),
                                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(getApplicationContext(),
                                        error.getMessage(), Toast.LENGTH_LONG).show();
                                progressDialog.cancel();

                            }
                        }
                ) {
                    // Same credentials as the DRT request, plus retmobileno to select the
                    // retailer.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("mobile1", mobileNo);
                        params.put("deviceid", deviceId);
                        params.put("compcode", companyCode);
                        params.put("retmobileno", retMobileNo);
                        return params;
                    }
                };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }


    /**
     * Copies the state of "all" to both crops: ticking it ticks paddy and maize, and unticking it
     * clears both.
     */
    public void checkbox_clickedall(View v) {

        if (!allCheckBox.isChecked()) {

            paddyCheckBox.setChecked(false);
            maizeCheckBox.setChecked(false);

        } else {

            paddyCheckBox.setChecked(true);
            maizeCheckBox.setChecked(true);

        }
    }

    /**
     * Unticking maize clears "all". Ticking maize while paddy is already ticked ticks "all", so a
     * later submit sends "Paddy,Maize".
     */
    public void checkbox_clickedmeize(View v) {

        if (!maizeCheckBox.isChecked()) {

            allCheckBox.setChecked(false);

        } else {

            if (paddyCheckBox.isChecked()) {

                allCheckBox.setChecked(true);

            }
        }
    }

    /**
     * Mirror of the maize handler: unticking paddy clears "all", and ticking it while maize is
     * ticked ticks "all".
     */
    public void checkbox_clickedpaddy(View v) {

        if (!paddyCheckBox.isChecked()) {

            allCheckBox.setChecked(false);

        } else {

            if (maizeCheckBox.isChecked()) {

                allCheckBox.setChecked(true);

            }
        }
    }

}
