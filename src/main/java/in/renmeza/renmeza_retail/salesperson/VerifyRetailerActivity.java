/*
 * Lets a salesperson review and resubmit the details of an existing retailer. onCreate binds the
 * views in initViews, then initData reads session values and starts two POST requests: one fills
 * the distributor spinners, the other prefills the form from the retailer named by the retmobileno
 * intent extra. Text watchers flag or clear bad input as it is typed. The photo buttons open a
 * dialog that leads to the camera, and onActivityResult stores each capture as Base64 in the slot
 * chosen by photoType. Submit reads and checks the form and shows a confirm dialog; only its yes
 * button posts the values, photos, crop choice and session values to the update endpoint.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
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

import app.network.ApiEndpoints;
import app.network.PermissionHelper;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.session.UserPrefs;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is kept in fields that listeners and network callbacks share. photoType tells the camera
 * result which photo slot to fill, the three photo strings carry Base64 JPEGs into the update
 * request, and delCrop is set on submit but read later, when the request body is built.
 */
public class VerifyRetailerActivity extends AppCompatActivity {

    /**
     * Short month names at indexes 0 to 11, the same zero-based numbering that DatePicker passes
     * as monthOfYear, so a March pick (index 2) gives "Mar".
     */
    public static final String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Six-digit codes made of one repeated digit. The pin watcher clears the field when the
     * trimmed text equals any entry, so "111111" is wiped while "111112" stays.
     */
    public static final String [] INVALID_PIN_CODES = {"000000", "111111", "222222", "333333", "444444", "555555", "666666", "777777", "888888", "999999"};

    /**
     * Ten-digit numbers made of one repeated digit, matched exactly against the trimmed mobile
     * text; a match empties the field.
     */
    public static final String [] INVALID_MOBILE_NUMBERS = {"0000000000", "1111111111", "2222222222", "3333333333", "4444444444", "5555555555", "6666666666", "7777777777", "8888888888", "9999999999"};
    /**
     * Seeds for the date pickers, reset to today's year, month and day on every dob or doma tap
     * before the dialog opens.
     */
    private int dateYear, dateMonth, dateDay;

    private EditText firmName, proprietorName, address, village, tehsil, pinCode, mobileNumber, dob, email;

    /**
     * Crop quantity fields, plus state and doma. Submit reads the quantities as trimmed text and
     * sends them as text; they are never parsed into numbers.
     */
    private EditText doma, state, maize, hybPaddy, resPaddy, hybCorn, pearlMillet, hybMustard, resMustard, resWheat;
    /**
     * Tappable views that open the date pickers and show the picked day and month, such as "5
     * Mar". Submit reads the birth and anniversary dates from these views.
     */
    private TextView dobText, domaText;

    /**
     * district is filled from the loaded record and flagged by its own watcher when emptied;
     * spName shows the salesperson name sent back with that record.
     */
    private EditText district, spName;

    /**
     * bustypeGroup holds the RET and DRT buttons and androidStsGroup the yes and no buttons.
     * Submit finds the checked button of each by id and uses its label as the value.
     */
    private RadioGroup bustypeGroup, androidStsGroup;

    private RadioButton radioYes, radioNo, retRadio, drtRadio;

    /**
     * Previews for the three photos, each set from the same bitmap that is encoded into its photo
     * string.
     */
    private ImageView retPhotoView, sbPhotoView, cardPhotoView;

    private Button retPhotoButton, sbPhotoButton, cardPhotoButton, submitButton;

    /**
     * Both spinners are given one shared adapter over drtList, so they list the same entries with
     * "Select" first.
     */
    private Spinner priDistSpinner, secDistSpinner;

    private ImageButton backButton, homeButton;

    /**
     * Crop checkboxes kept in step by the checkbox_clicked methods; submit turns their state into
     * delCrop.
     */
    private CheckBox maizeCheckBox, paddyCheckBox, allCheckBox;

    private UserPrefs userPrefs;
    /**
     * Session values from UserPrefs are sent with every request. retMobileNo is the retailer's
     * number from the launching intent, and it keys both the detail fetch and the update.
     */
    private String sessionMobile, sessionDeviceId, sessionCompCode, retMobileNo;
    /**
     * One dialog shared by all three requests. Each request shows it when it starts and cancels it
     * in both its success and error listeners, so the first request to finish hides it even if
     * another is still running.
     */
    private ProgressDialog progressDialog;
    /**
     * Distributor names with "Select" at index 0 as a placeholder; submit treats a primary of
     * "Select" as no distributor chosen.
     */
    private ArrayList<String> drtList;
    private ArrayAdapter<String> drtAdapter;

    /**
     * Base64 JPEG strings filled by handleCameraResult. An empty retPhotoString blocks submit and
     * also blocks the card and sb photo buttons. photoType holds "retphoto", "cardphoto" or
     * "sbphoto", set by the button that opened the photo dialog.
     */
    private String retPhotoString = "", sbPhotoString = "", cardPhotoString = "", photoType = "", cameraChoice;
    /**
     * Request codes passed to startActivityForResult and compared again in onActivityResult to
     * tell a camera result (0) from a gallery result (1).
     */
    private int cameraRequestCode = 0, galleryRequestCode = 1;
    /**
     * Crop names joined by commas, rebuilt on each submit and read by the update request's
     * getParams when the body is built.
     */
    private String delCrop = "";
    /**
     * Containers for the distributor spinners, shown for RET and hidden for DRT both by the type
     * radios and by the loaded record.
     */
    private LinearLayout priDistLayout, secDistLayout;

    /**
     * Must run after initViews, because every view and the progress dialog it uses are bound
     * there. It gives the spinners a placeholder-only adapter at once, starts two asynchronous
     * requests whose replies replace that adapter and prefill the form, and attaches the listeners
     * straight away. The user can therefore type before either reply arrives, and the detail reply
     * then overwrites the fields it sets.
     */
    private void initData() {
        HashMap<String, String> user = userPrefs.getUserInfo();
        sessionMobile = user.get("mobile");
        String sessionId = user.get("sessionid");
        String role = user.get("role");
        String name = user.get("name");
        sessionDeviceId = userPrefs.getDeviceId();
        sessionCompCode = userPrefs.getStoredString("companycode");

        // Starting with only "Select" gives the spinners an item before fetchDrtList replies, so
        // getSelectedItem on an early submit returns "Select" rather than nothing.
        drtList = new ArrayList<>();
        drtList.add(0,"Select");
        drtAdapter = UiUtils.getInstance().createSpinnerAdapter(this, drtList);
        priDistSpinner.setAdapter(drtAdapter);
        secDistSpinner.setAdapter(drtAdapter);

        // Read once here and reused by fetchRetailerDetails and by the update request as
        // extmobileno.
        retMobileNo = getIntent().getStringExtra("retmobileno");

        // Both requests go onto the Volley queue and their replies come back later on the main
        // thread. Which one finishes first is not fixed; the detail reply fills fields, and the
        // list reply only replaces the spinner adapter.
        fetchDrtList();
        fetchRetailerDetails(retMobileNo);

        firmName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs after each edit and only sets an error when the trimmed text is empty.
                // Whitespace-only text counts as empty, so "   " is flagged. This watcher adds the
                // error but never removes it itself.
                if(firmName.getText().toString().trim().length()==0){
                    firmName.setError("Enter Firm/Shop Name");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        proprietorName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same empty check as the firm name, for the proprietor field.
                if(proprietorName.getText().toString().trim().length()==0){
                    proprietorName.setError("Enter Proprietor Name");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        village.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same empty check, for the village field.
                if(village.getText().toString().trim().length()==0){
                    village.setError("Enter Village Name");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tehsil.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same empty check, for the tehsil field.
                if (tehsil.getText().toString().trim().length() == 0) {
                    tehsil.setError("Enter Tehsil Name");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        district.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same empty check, for the district field.
                if (district.getText().toString().trim().length() == 0) {
                    district.setError("Enter District Name");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Before each pin edit, flags again any of the five name and location fields that
                // are still empty, so starting on the pin marks what was skipped above it.
                if(firmName.getText().toString().trim().length()==0){
                    firmName.setError("Enter Firm/Shop Name");
                }

                if(proprietorName.getText().toString().trim().length()==0){
                    proprietorName.setError("Enter Proprietor Name");
                }

                if(village.getText().toString().trim().length()==0){
                    village.setError("Enter Village Name");
                }

                if (tehsil.getText().toString().trim().length() == 0) {
                    tehsil.setError("Enter Tehsil Name");
                }

                if (district.getText().toString().trim().length() == 0) {
                    district.setError("Enter District Name");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the field rather than s and flags any length other than six, so "56001" is
                // marked and "560011" is not.
                String pinCodeStr = pinCode.getText().toString().trim();
                if(pinCodeStr.length() != 6){
                    pinCode.setError("Invalid Pin Code");
                }

                // A repeated-digit code such as "000000" passes the length check but is cleared at
                // once. The clear fires this watcher again with empty text, which then sets the
                // length error.
                if(Arrays.asList(INVALID_PIN_CODES).contains(pinCodeStr)){
                    pinCode.getText().clear();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Before a mobile edit, repeats the five empty-field checks and adds the pin
                // length check, so every field above the mobile number is flagged when the number
                // is touched.
                if(firmName.getText().toString().trim().length()==0){
                    firmName.setError("Enter Firm/Shop Name");
                }

                if(proprietorName.getText().toString().trim().length()==0){
                    proprietorName.setError("Enter Proprietor Name");
                }

                if(village.getText().toString().trim().length()==0){
                    village.setError("Enter Village Name");
                }

                if (tehsil.getText().toString().trim().length() == 0) {
                    tehsil.setError("Enter Tehsil Name");
                }

                if (district.getText().toString().trim().length() == 0) {
                    district.setError("Enter District Name");
                }

                if(pinCode.getText().toString().trim().length() != 6){
                    pinCode.setError("Invalid Pin Code");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // mobileNumberStr is taken before any clear, so every check below tests the text
                // as typed. Text of any length that starts with 0 is emptied: "0987" is wiped as
                // soon as it is typed, and a ten-digit number starting with 0 is caught by the
                // second leading-zero check. Other lengths that are not ten, such as "98765", only
                // get the error.
                String mobileNumberStr = mobileNumber.getText().toString().trim();
                if(mobileNumberStr.length() != 10){
                    if(mobileNumberStr.length()>0){
                        String firstChar = String.valueOf(mobileNumberStr.charAt(0));
                        if(firstChar.equalsIgnoreCase("0")){
                            mobileNumber.getText().clear();
                        }
                    }

                    mobileNumber.setError("Invalid Mobile Number");
                }

                if(mobileNumberStr.length()>0) {
                    String firstChar = String.valueOf(mobileNumberStr.charAt(0));
                    if (firstChar.equalsIgnoreCase("0")) {
                        mobileNumber.getText().clear();
                    }
                }

                // Exact match only: "9999999999" is cleared, while the nine-digit "999999999" only
                // gets the length error.
                if(Arrays.asList(INVALID_MOBILE_NUMBERS).contains(mobileNumberStr)){
                    mobileNumber.getText().clear();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Compares the checked button's label: "RET" shows both distributor pickers and "DRT"
        // hides them. This listener also runs when the detail reply checks a radio button.
        bustypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton radioButton = (RadioButton) findViewById(checkedId);

                if (radioButton.getText().equals("RET")){
                    secDistLayout.setVisibility(View.VISIBLE);
                    priDistLayout.setVisibility(View.VISIBLE);
                }
                else if(radioButton.getText().equals("DRT")){
                    secDistLayout.setVisibility(View.GONE);
                    priDistLayout.setVisibility(View.GONE);
                }
            }
        });

        dobText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the shared seed fields to today, so the dialog always opens on the
                // current date rather than on the last date picked.
                final Calendar cal = Calendar.getInstance();
                dateYear = cal.get(Calendar.YEAR);
                dateMonth = cal.get(Calendar.MONTH);
                dateDay = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog;

                datePickerDialog = new DatePickerDialog(VerifyRetailerActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so the index equals it: picking 5 March gives
                        // monthOfYear 2 and the text "5 Mar". The year is dropped, so only day and
                        // month reach the server.
                        String date = dayOfMonth + " " + months[monthOfYear + 1 - 1];
                        dobText.setText(date);
                        String dobStr = dobText.getText().toString().trim();
                        String domaStr = domaText.getText().toString().trim();

                    }
                }, dateYear, dateMonth, dateDay);

                datePickerDialog.show();
                // The maximum date is set after show() and only when this version check passes. It
                // stops dates after today from being picked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                }

            }
        });

        domaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same reset to today as the birth date picker, sharing the same seed fields.
                final Calendar cal = Calendar.getInstance();
                dateYear = cal.get(Calendar.YEAR);
                dateMonth = cal.get(Calendar.MONTH);
                dateDay = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog2;
                datePickerDialog2 = new DatePickerDialog(VerifyRetailerActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Same day-and-month format as the birth date, for example "12 Nov".
                        String date = dayOfMonth + " " + months[monthOfYear + 1 - 1];
                        domaText.setText(date);
                        String dobStr = dobText.getText().toString().trim();
                        String domaStr = domaText.getText().toString().trim();
                    }
                }, dateYear, dateMonth, dateDay);
                datePickerDialog2.show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    datePickerDialog2.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerifyRetailerActivity.this, NavigationRoleActivity.class);
                // These flags clear the whole task, so the role screen becomes the only activity
                // and back cannot return to this form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the role screen without clearing the task, then closes this form.
                Intent intent = new Intent(VerifyRetailerActivity.this, NavigationRoleActivity.class);
                startActivity(intent);
                finish();
            }
        });

        retPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retailer photo is the only photo allowed before any capture; this photoType
                // sends the camera result into retPhotoString.
                photoType = "retphoto";
                showPhotoDialog();
            }
        });

        cardPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card photo needs a retailer photo first. Once retPhotoString is non-empty,
                // the same dialog opens with photoType set for the card slot.
                if(!retPhotoString.equalsIgnoreCase("")) {
                    photoType = "cardphoto";
                    showPhotoDialog();
                }else{
                    Toast.makeText(VerifyRetailerActivity.this, "First Take Retailer Photo", Toast.LENGTH_SHORT).show();
                }
            }
        });

        sbPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the card photo: no sb photo until a retailer photo has been
                // captured.
                if(!retPhotoString.equalsIgnoreCase("")) {
                    photoType = "sbphoto";
                    showPhotoDialog();
                }else{
                    Toast.makeText(VerifyRetailerActivity.this, "First Take Retailer Photo", Toast.LENGTH_SHORT).show();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //GET DATA FROM FORM
                state.getText().toString().trim();
                firmName.getText().toString().trim();
                String propName = proprietorName.getText().toString().trim();
                String addressStr = address.getText().toString().trim();
                village.getText().toString().trim();
                String tehsilStr = tehsil.getText().toString().trim();
                district.getText().toString().trim();
                String pinCodeStr = pinCode.getText().toString().trim();
                String mobileNumberStr = mobileNumber.getText().toString().trim();
                String emailStr = email.getText().toString().trim();

                String dobStr = dobText.getText().toString().trim();
                String domaStr = domaText.getText().toString().trim();

                String maizeStr = maize.getText().toString().trim();
                String pdyHybStr = hybPaddy.getText().toString().trim();
                String pdyRtnStr = resPaddy.getText().toString().trim();
                String maizeHybStr = hybCorn.getText().toString().trim();
                String mustHybStr = pearlMillet.getText().toString().trim();
                String mustRtnStr = hybMustard.getText().toString().trim();
                String mstrRtnStr = resMustard.getText().toString().trim();
                String wheatStr = resWheat.getText().toString().trim();

                // Both spinners always hold at least "Select", so getSelectedItem has an item to
                // return even before the distributor list arrives.
                String priDist = priDistSpinner.getSelectedItem().toString().trim();
                String secDist = secDistSpinner.getSelectedItem().toString().trim();

                int selectedRadioId = bustypeGroup.getCheckedRadioButtonId();
                RadioButton selectedRadio = (RadioButton) findViewById(selectedRadioId);
                // bussType is the label "RET" or "DRT" of the checked button and decides whether
                // the distributor checks below apply.
                String bussType = selectedRadio.getText().toString();

                // "all" yields "Paddy,Maize", else the single crop ticked, recomputed on every
                // submit so an earlier submit's choice does not stay.
                delCrop = "";
                boolean allChecked = allCheckBox.isChecked();
                if(allChecked){
                    delCrop = "Paddy,Maize";
                }else
                {
                    // When "all" is unticked, paddy is tested before maize. With no box ticked,
                    // delCrop stays empty and submit still goes ahead. If both crops are ticked,
                    // the click handlers normally tick "all" as well, which gives "Paddy,Maize".
                    boolean paddyChecked = paddyCheckBox.isChecked();
                    if(paddyChecked) {
                        if(delCrop.equalsIgnoreCase(""))
                        delCrop = "Paddy";
                    }else
                    {
                        boolean maizeChecked = maizeCheckBox.isChecked();
                        if(maizeChecked){
                            if(delCrop.equalsIgnoreCase(""))
                            delCrop = "Maize";
                        }
                    }
                }

                int selectedStsId = androidStsGroup.getCheckedRadioButtonId();
                RadioButton selectedStsRadio = (RadioButton) findViewById(selectedStsId);
                // The yes or no label is sent as androidsts; after a load, the stored androidphone
                // value has already checked one of the two buttons.
                String androidSts = selectedStsRadio.getText().toString();

                spName.getText().toString().trim();

                /**VALIDATE DATA FROM FORM*/
                if(retPhotoString.equalsIgnoreCase("")){
                    Toast.makeText(VerifyRetailerActivity.this, "Take Retailer Photo", Toast.LENGTH_LONG).show();
                    return;
                }

                if(propName.equalsIgnoreCase("")){
                    Toast.makeText(VerifyRetailerActivity.this, "Enter Proprietor Name", Toast.LENGTH_LONG).show();
                    proprietorName.requestFocus();
                    return;
                }

                // An empty pin gets its own message before the length rule; "56001" passes this
                // check and fails the next.
                if(pinCodeStr.equalsIgnoreCase("")){
                    Toast.makeText(VerifyRetailerActivity.this, "Enter Pin Code", Toast.LENGTH_LONG).show();
                    pinCode.requestFocus();
                    return;
                }

                if(pinCodeStr.length() != 6){
                    Toast.makeText(VerifyRetailerActivity.this, "Invalid Pin Code", Toast.LENGTH_LONG).show();
                    pinCode.requestFocus();
                    return;
                }

                // An empty mobile number gets its own message, then any length other than ten is
                // refused.
                if(mobileNumberStr.equalsIgnoreCase("")){
                    Toast.makeText(VerifyRetailerActivity.this, "Enter Mobile Number", Toast.LENGTH_LONG).show();
                    mobileNumber.requestFocus();
                    return;
                }

                if(mobileNumberStr.length() != 10){
                    Toast.makeText(VerifyRetailerActivity.this, "Invalid Mobile Number", Toast.LENGTH_LONG).show();
                    mobileNumber.requestFocus();
                    return;
                }

                if(!isValidEmail(emailStr) && !emailStr.equalsIgnoreCase("")){
                    Toast.makeText(VerifyRetailerActivity.this, "Invalid Email ID", Toast.LENGTH_LONG).show();
                    email.requestFocus();
                    return;
                }

                // At least one of the eight quantity fields must hold text; if every one is empty,
                // focus goes to the hybrid paddy field.
                if(maizeStr.equalsIgnoreCase("") && pdyHybStr.equalsIgnoreCase("") && pdyRtnStr.equalsIgnoreCase("") && maizeHybStr.equalsIgnoreCase("")
                        && mustHybStr.equalsIgnoreCase("") && mustRtnStr.equalsIgnoreCase("") && mstrRtnStr.equalsIgnoreCase("")
                        && wheatStr.equalsIgnoreCase("")){
                    Toast.makeText(VerifyRetailerActivity.this, "Please fill atleast one crop quantity in Annual Retail Counter Sale section", Toast.LENGTH_LONG).show();
                    hybPaddy.requestFocus();
                    return;
                }

                // Compares text, so only a field that reads exactly "0" is refused. Empty fields
                // are allowed as long as the check above found at least one filled field.
                if(maizeStr.equalsIgnoreCase("0") || pdyHybStr.equalsIgnoreCase("0") || pdyRtnStr.equalsIgnoreCase("0") || maizeHybStr.equalsIgnoreCase("0")
                        || mustHybStr.equalsIgnoreCase("0") || mustRtnStr.equalsIgnoreCase("0") || mstrRtnStr.equalsIgnoreCase("0")
                        || wheatStr.equalsIgnoreCase("0")){
                    Toast.makeText(VerifyRetailerActivity.this, "Please enter valid quantity in Annual Retail Counter Sale section", Toast.LENGTH_LONG).show();
                    hybPaddy.requestFocus();
                    return;
                }

                // For RET a real primary distributor must be chosen. DRT skips both distributor
                // checks, since its pickers are hidden.
                if(bussType.equalsIgnoreCase("RET")){
                    if(priDist.equalsIgnoreCase("Select")){
                        Toast.makeText(VerifyRetailerActivity.this, "Select Primary Distributor", Toast.LENGTH_LONG).show();
                        priDistSpinner.requestFocus();
                        return;
                    }
                }

                // Equal names are refused: primary "A" with secondary "A" stops here, while
                // primary "A" with secondary "Select" passes, so the secondary is optional.
                if(bussType.equalsIgnoreCase("RET")){
                    if(priDist.equalsIgnoreCase(secDist)){
                        Toast.makeText(VerifyRetailerActivity.this, "Primary and secondary distributor should be different", Toast.LENGTH_LONG).show();
                        priDistSpinner.requestFocus();
                        return;
                    }
                }

                // Passes the checked values on. The photos, delCrop and session values stay in
                // fields and are read again when the request body is built.
                showConfirmDialog(propName, addressStr, pinCodeStr, mobileNumberStr, dobStr, domaStr, maizeStr, pdyHybStr, pdyRtnStr, maizeHybStr, mustHybStr, mustRtnStr, mstrRtnStr, wheatStr, priDist, secDist,
                        androidSts, tehsilStr, emailStr);

            }
        });

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            // The status bar colour is set last, and only when this version check passes.
            window.setStatusBarColor(this.getResources().getColor(R.color.colorGreen));
        }
    }

    private boolean isValidEmail(String target) {
        // Null or empty text gives false before the pattern runs, which is why the submit check
        // adds its own empty test to keep email optional.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Shows a full-width confirm dialog and keeps the checked values in final parameters for the
     * yes button; nothing is sent until yes is pressed. Cancel only dismisses. Yes calls
     * submitVerification and leaves the dialog showing while the request runs.
     */
    private void showConfirmDialog(final String propName, final String address, final String pinCode, final String mobileNUmber,
                                   final String dob, final String doma, final String maize, final String pdyHyb, final String pdyRtn,
                                   final String maizeHyb, final String mustHyb, final String mustRtn, final String mstrRtn,
                                   final String wheat, final String priDist, final String secDist, final String androidSts, final String tehsil, final String emailStr) {
        final Dialog dialog = new Dialog(VerifyRetailerActivity.this);
        dialog.setContentView(R.layout.custom_confirmalert);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the window's current attributes first, so only width, height and gravity change.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();

        Button btnCancel = (Button) dialog.findViewById(R.id.no_cancel);
        Button btnSubmit = (Button) dialog.findViewById(R.id.yes_submit);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
        TextView tv_alerttitle = (TextView) dialog.findViewById(R.id.tv_alerttitle);
        tv_alerttitle.setText("Review before Submission");
        tv_message.setText(R.string.verifyret_confirm_msg);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitVerification(propName, address, pinCode, mobileNUmber,
                        dob, doma, maize, pdyHyb, pdyRtn,
                        maizeHyb, mustHyb, mustRtn, mstrRtn,
                        wheat, priDist, secDist, androidSts, tehsil, emailStr);
            }
        });
    }

    private void openCamera() {
        // On Marshmallow or later, asks PermissionHelper to check and request CAMERA. A false
        // result ends here with a toast; a true result shows a toast and goes on to the capture
        // intent.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
            PermissionHelper permissionHelper = new PermissionHelper();
            boolean cameraPermission = permissionHelper.checkAndRequestPermission(this, android.Manifest.permission.CAMERA);
            if (!cameraPermission) {
                Toast.makeText(VerifyRetailerActivity.this, "Permission not granted", Toast.LENGTH_SHORT).show();
                return;
            }else {
                Toast.makeText(VerifyRetailerActivity.this, "Permission granted", Toast.LENGTH_SHORT).show();
            }
        }
        // The capture intent gets no output file, so the camera returns a small bitmap in the
        // "data" extra, which handleCameraResult reads.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, cameraRequestCode);
    }

    private void openGallery() {
        // Asks for any image type through ACTION_GET_CONTENT inside a chooser; the reply comes
        // back under galleryRequestCode.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), galleryRequestCode);
    }

    /**
     * Posts the session values and the retailer's number, then copies each entry of the returned
     * array into the form. With several entries, the values of the last one remain on screen.
     */
    private void fetchRetailerDetails(final String retMobileNo) {
        progressDialog.show();
        String postUrl = ApiEndpoints.loginBaseUrl + ApiEndpoints.existingRetDetailsPage;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, postUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean throws JSONException if "error" is missing, which lands
                            // in the catch below and shows a toast.
                            boolean error = jsonObject.getBoolean("error");
                            if (!error) {

                                JSONObject userObj = jsonObject.getJSONObject("user");
                                JSONArray jsonArray = userObj.getJSONArray("array");
                                for(int i=0; i<jsonArray.length(); i++){
                                    JSONObject user = jsonArray.getJSONObject(i);

	                                // All keys are read before any field is set, so a missing or
	                                // non-integer key throws before that entry changes the form,
	                                // and the catch shows the message.
	                                int oprid = user.getInt("oprid");
	                                String oprName = user.getString("oprname");
	                                String conName = user.getString("contactname");
	                                String shortName = user.getString("shortname");
	                                String oprState = user.getString("oprstate");
	                                String oprStateCode = user.getString("oprstatecode");
	                                String oprDistrict = user.getString("oprdistrict");
	                                String oprLoc = user.getString("oprloc");
	                                String oprMobile1 = user.getString("oprmobile1");
	                                String oprEmail = user.getString("opremail");
	                                String spid = user.getString("spid");
	                                String oprSpName = user.getString("spname");
	                                String oprRole = user.getString("oprrole");
	                                String oprStatus = user.getString("oprstatus");
	                                String androidPhone = user.getString("androidphone");
	                                String oprDob = user.getString("oprdob");
	                                String oprDoa = user.getString("oprdoa");
	                                String oprRetType = user.getString("oprrettype");
	                                String oprLinkToDrt = user.getString("oprlinktodrt");
	                                String oprDrtName = user.getString("oprdrtname");

                                    firmName.setText(oprName);
                                    proprietorName.setText(conName);
	                                // Address and pin are reset to empty, so the submit checks
	                                // then need a fresh six-digit pin. The same oprloc value fills
	                                // both village and tehsil.
	                                address.setText("");
	                                village.setText(oprLoc);
	                                tehsil.setText(oprLoc);
                                    district.setText(oprDistrict);
	                                // Setting an empty pin fires the pin watcher, which marks the
	                                // field with the length error until six digits are typed.
	                                pinCode.setText("");
                                    // setText fires the mobile watcher, which clears a stored
                                    // number that starts with 0 or is made of one repeated digit.
                                    mobileNumber.setText(oprMobile1);
                                    spName.setText(oprSpName);
                                    state.setText(oprState);

                                    dob.setText(oprDob);
                                    doma.setText(oprDoa);

                                    // Checking a radio also fires bustypeGroup's listener, which
                                    // sets the same visibility. A type other than RET or DRT
                                    // leaves the group and the pickers as they were.
                                    if (oprRetType.equalsIgnoreCase("RET")) {
                                        secDistLayout.setVisibility(View.VISIBLE);
                                        priDistLayout.setVisibility(View.VISIBLE);
                                        retRadio.setChecked(true);
                                    } else if (oprRetType.equalsIgnoreCase("DRT")) {
                                        secDistLayout.setVisibility(View.GONE);
                                        priDistLayout.setVisibility(View.GONE);
                                        drtRadio.setChecked(true);
                                    }
                                    // The stored androidphone value picks the status radio; exactly
                                    // one of the two ends up checked, so submit always finds a
                                    // checked button in androidStsGroup after a successful load.
                                    if (androidPhone.equalsIgnoreCase("yes")) {
                                        radioYes.setChecked(true);
                                    } else
                                        radioNo.setChecked(true);
                                }

                            } else {
                                String errorMsg = jsonObject.getString("error_msg");
                            }

                        } catch (JSONException e) {
                            // JSON errors end up as a toast; the progress dialog was already
                            // cancelled at the top of onResponse.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures show the Volley error's message and then hide
                        // the progress dialog.
                        Toast.makeText(getApplicationContext(),
                                error.getMessage(), Toast.LENGTH_LONG).show();
                        progressDialog.cancel();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("mobile1", sessionMobile);
                params.put("deviceid", sessionDeviceId);
                params.put("compcode", sessionCompCode);
                params.put("retmobileno", retMobileNo);

                return params;
            }

        };

        // The request runs asynchronously; this method returns at once, leaving the progress
        // dialog showing.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void fetchDrtList() {
        // Replaces drtList and the shared adapter with the server's names, again with "Select"
        // first, and gives the new adapter to both spinners. Setting a new adapter resets each
        // spinner's selection, so a pick made before the reply arrives goes back to "Select".
        progressDialog.show();
        String postUrl = ApiEndpoints.loginBaseUrl + ApiEndpoints.drtListPage;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, postUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        ArrayList<String> checkboxlist = new ArrayList<>();
                        checkboxlist = new ArrayList<String>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean error = jsonObject.getBoolean("error");
                            if (!error) {

                                JSONObject userObj = jsonObject.getJSONObject("user");
                                JSONArray jsonArray = userObj.getJSONArray("drtarray");
                                String message = userObj.getString("message");
                                for(int i=0; i<jsonArray.length(); i++){
                                    // Each array element is taken as a string and shown exactly as
                                    // the server sends it.
                                    String distlink = jsonArray.getString(i);
                                    checkboxlist.add(distlink);
                                }

                                // The new list is assigned before "Select" is inserted, so index 0
                                // holds the placeholder just as in initData.
                                drtList = checkboxlist;
                                drtList.add(0,"Select");
                                drtAdapter = UiUtils.getInstance().createSpinnerAdapter(VerifyRetailerActivity.this, drtList);
                                priDistSpinner.setAdapter(drtAdapter);
                                secDistSpinner.setAdapter(drtAdapter);
                                drtAdapter.notifyDataSetChanged();

                            } else {
                                String errorMsg = jsonObject.getString("error_msg");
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
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("mobile1", sessionMobile);
                params.put("deviceid", sessionDeviceId);
                params.put("compcode", sessionCompCode);

                return params;
            }

        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. With RESULT_OK, the request code picks the
        // handler: 1 for the gallery, 0 for the camera.
        if (resultCode == RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                handleGalleryResult(data);
            } else if (requestCode == cameraRequestCode) {
                handleCameraResult(data);
            }
        }
    }

    /**
     * Takes the small bitmap from the extras and writes a quality-90 JPEG copy to external
     * storage, named by the current time in milliseconds plus ".jpg". Write failures are only
     * logged; the photo is still encoded and shown.
     */
    private Bitmap handleCameraResult(Intent data) {
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // photoType holds a single value, so only one slot changes per capture and any earlier
        // photo in that slot is replaced. The stored string comes from encodeBitmap at quality
        // 100, not from the file written above.
        if (photoType.equalsIgnoreCase("retphoto")) {
            retPhotoString = encodeBitmap(bitmap);
            retPhotoView.setImageBitmap(bitmap);
        }
        if (photoType.equalsIgnoreCase("cardphoto")) {
            cardPhotoString = encodeBitmap(bitmap);
            cardPhotoView.setImageBitmap(bitmap);
        }
        if (photoType.equalsIgnoreCase("sbphoto")) {
            sbPhotoString = encodeBitmap(bitmap);
            sbPhotoView.setImageBitmap(bitmap);
        }
        return bitmap;
    }

    /**
     * Loads the picked image through the content resolver. If the intent is null or the read
     * fails, the bitmap stays null and the retailer preview is cleared. Only retPhotoView is
     * updated; retPhotoString is left as it was.
     */
    private void handleGalleryResult(Intent data) {
        Bitmap bitmap = null;
        if (data != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        retPhotoView.setImageBitmap(bitmap);
    }

    private void showPhotoDialog() {
        // Lists two options. The storage permission is requested on every tap, Cancel included,
        // and the camera opens only when that request reports true.
        final CharSequence[] options = {"Click here to open camera", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(VerifyRetailerActivity.this);
        builder.setTitle("Add Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result = in.renmeza.renmeza_retail.salesperson.PermissionHelper.requestStoragePermission(VerifyRetailerActivity.this);
                if (options[item].equals("Click here to open camera")) {
                    cameraChoice = "Click here to open camera";
                    if (result) {
                        openCamera();
                    }
                } else if (options[item].equals("Choose from Library")) {
                    cameraChoice = "Choose from Library";
                    if (result) {
                        openGallery();
                    }
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Creates the progress dialog and UserPrefs before the view lookups, because initData needs
     * both; every other line binds a layout view to a field.
     */
    private void initViews() {
		progressDialog = UiUtils.getInstance().createProgressDialog(this);
        userPrefs = new UserPrefs(getApplicationContext());

        bustypeGroup = (RadioGroup) findViewById(R.id.radiobustyp);
        drtRadio = (RadioButton) findViewById(R.id.drt);
        retRadio = (RadioButton) findViewById(R.id.ret);
        radioYes = (RadioButton) findViewById(R.id.radioyes);
        radioNo = (RadioButton) findViewById(R.id.radiono);

        firmName = (EditText) findViewById(R.id.et_firmname);
        proprietorName = (EditText) findViewById(R.id.et_propname);

        address = (EditText) findViewById(R.id.et_address);

        village = (EditText) findViewById(R.id.et_village);
        tehsil = (EditText) findViewById(R.id.et_tehsil);

        district = (EditText) findViewById(R.id.et_district);
        pinCode = (EditText) findViewById(R.id.et_pincode);
        mobileNumber = (EditText) findViewById(R.id.et_mobile);
        email = (EditText) findViewById(R.id.et_email);
        spName = (EditText) findViewById(R.id.et_sp);

        maize = (EditText) findViewById(R.id.et_maize);
        hybPaddy = (EditText) findViewById(R.id.et_hybpaddy);
        resPaddy = (EditText) findViewById(R.id.et_respaddy);
        hybCorn = (EditText) findViewById(R.id.et_hybcorn);
        pearlMillet = (EditText) findViewById(R.id.et_pearlmillet);
        hybMustard = (EditText) findViewById(R.id.et_hybmustard);
        resMustard = (EditText) findViewById(R.id.et_resmustard);
        resWheat = (EditText) findViewById(R.id.et_reswheat);

        EditText priDist = (EditText) findViewById(R.id.et_primdist);
        EditText secDist = (EditText) findViewById(R.id.et_secdist);

        doma = (EditText) findViewById(R.id.et_doma);
        dob = (EditText) findViewById(R.id.et_dob);
        domaText = (TextView) findViewById(R.id.tv_doma);
        dobText = (TextView) findViewById(R.id.tv_dob);

        state = (EditText) findViewById(R.id.et_state);

        priDistSpinner = (Spinner) findViewById(R.id.spinner_pridist);
        secDistSpinner = (Spinner) findViewById(R.id.spinner_secdist);

        allCheckBox = (CheckBox)findViewById(R.id.checkBox_all);
        paddyCheckBox = (CheckBox)findViewById(R.id.checkBox_paddy);
        maizeCheckBox = (CheckBox)findViewById(R.id.checkBox_meize);

        androidStsGroup = (RadioGroup) findViewById(R.id.radioandroidSts);

        homeButton = (ImageButton) findViewById(R.id.home);
        backButton = (ImageButton) findViewById(R.id.back_nav);

        retPhotoView = (ImageView) findViewById(R.id.iv_retphoto);
        cardPhotoView = (ImageView) findViewById(R.id.iv_cardphoto);
        sbPhotoView = (ImageView) findViewById(R.id.iv_sbphoto);
        retPhotoButton = (Button) findViewById(R.id.button_retphoto);
        cardPhotoButton = (Button) findViewById(R.id.button_cardphoto);
        sbPhotoButton = (Button) findViewById(R.id.button_sbphoto);
        submitButton = (Button) findViewById(R.id.button_submit);

        secDistLayout = (LinearLayout) findViewById(R.id.ll_secdist);
        priDistLayout = (LinearLayout) findViewById(R.id.ll_pridist);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first, then initViews, then initData. initData uses the bound views
        // and starts requests that show the progress dialog, so this order must be kept.
        setContentView(R.layout.activity_verify_retailer);

        initViews();
        initData();
    }

    /**
     * Posts the form to the update endpoint as form fields. The photo strings, delCrop,
     * retMobileNo and session values are read from fields when Volley builds the body, not taken
     * from the parameters. On success it toasts and opens the transaction home; on a server error
     * it shows error_msg and stays on the form.
     */
    private void submitVerification(final String proprietorName, final String address, final String pinCode,
                                    final String mobileNumber, final String dob, final String doma, final String maize,
                                    final String paddyHybrid, final String paddyRetain, final String cornHybrid,
                                    final String milletHybrid, final String mustardHybrid, final String mustardRetain,
                                    final String wheatRetain, final String priDist, final String secDist, final String androidSts,
                                    final String tehsil, final String emailStr) {
        // Shows the shared progress dialog over the confirm dialog until the reply or the error
        // arrives.
        progressDialog.show();
        String postUrl = ApiEndpoints.loginBaseUrl + ApiEndpoints.existingRetUpdatePage;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, postUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean error = jsonObject.getBoolean("error");
                            if (!error) {

                                JSONObject userObj = jsonObject.getJSONObject("user");
                                String message = userObj.getString("message");
                                Toast.makeText(getApplicationContext(), "Record Verified", Toast.LENGTH_LONG).show();

                                Intent intent = new Intent(VerifyRetailerActivity.this, HomeTransactionActivity.class);
                                // Clearing the task means back cannot return to this form after a
                                // successful verification.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();

                            } else {
                                // The form keeps its values and the confirm dialog stays open, so
                                // the user can correct the data and submit again.
                                String errorMsg = jsonObject.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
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
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Some keys differ from the Java names: the card photo goes as vcImageString, the
                // loaded retailer's number as extmobileno, the edited number as mobile, and the
                // session number as mobile1.
                params.put("propname", proprietorName);
                params.put("address", address);
                params.put("pincode", pinCode);
                params.put("mobile", mobileNumber);
                params.put("tehsil", tehsil);
                params.put("dob", dob);
                params.put("doma", doma);
                params.put("retImageString", retPhotoString);
                params.put("sbImageString", sbPhotoString);
                params.put("vcImageString", cardPhotoString);
                params.put("maize", maize);
                params.put("hybpaddy", paddyHybrid);
                params.put("respaddy", paddyRetain);
                params.put("hybcorn", cornHybrid);
                params.put("pearlmillet", milletHybrid);
                params.put("hybmustard", mustardHybrid);
                params.put("resmustard", mustardRetain);
                params.put("reswheat", wheatRetain);
                params.put("pridist", priDist);
                params.put("secdist", secDist);
                params.put("delcrop", delCrop);
                params.put("extmobileno", retMobileNo);
                params.put("mobile1", sessionMobile);
                params.put("deviceid", sessionDeviceId);
                params.put("compcode", sessionCompCode);
                params.put("androidsts", androidSts);
                params.put("e_mail", emailStr);

                return params;
            }

        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    public void checkbox_clickedall(View view) {
        // Ticking "all" ticks both crops and unticking it clears both, which keeps the three boxes
        // in step for the delCrop logic on submit.
        if(allCheckBox.isChecked()){
            paddyCheckBox.setChecked(true);
            maizeCheckBox.setChecked(true);
        }else{
            paddyCheckBox.setChecked(false);
            maizeCheckBox.setChecked(false);
        }
    }

    public void checkbox_clickedmeize(View view) {
        // Ticking maize while paddy is already ticked ticks "all"; unticking maize always unticks
        // "all". Ticking maize alone leaves "all" as it is.
        if(maizeCheckBox.isChecked()){
            if(paddyCheckBox.isChecked()){
                allCheckBox.setChecked(true);
            }
        }else{
            allCheckBox.setChecked(false);
        }
    }

    public void checkbox_clickedpaddy(View view) {
        // Mirror of the maize handler: paddy plus maize ticks "all", and unticking paddy unticks
        // it.
        if(paddyCheckBox.isChecked()){
            if(maizeCheckBox.isChecked()){
                allCheckBox.setChecked(true);
            }
        }else{
            allCheckBox.setChecked(false);
        }
    }

    /**
     * Compresses at JPEG quality 100 and returns Base64 with DEFAULT flags, which insert line
     * breaks in long output; this text is what the update request sends as each image string.
     */
    public String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }




}
