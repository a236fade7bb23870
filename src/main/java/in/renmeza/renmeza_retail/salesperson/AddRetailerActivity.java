/*
 * Collects a new retailer's details on one form, checks them, and uploads them with photos as one
 * multipart request. onCreate binds the views, then initForm reads the session, fills the spinners
 * through chained Volley requests, and wires the watchers and click handlers. Each photo button
 * stores a kind in photoKind before the camera opens, and onActivityResult hands the captured
 * image to handlePhotoResult, which appends one multipart part to photoParts. Submit runs its
 * checks in a fixed order and then opens a confirm dialog. Only that dialog's Yes button calls
 * submitRetailer, which posts every field plus the collected photoParts through Retrofit.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.network.ApiEndpoints;
import app.network.UiUtils;
import app.network.VolleySingleton;
import app.core.common.model.ApiResult;
import app.core.common.api.ApiService;
import app.core.common.api.RetrofitClient;

import app.session.UserPrefs;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;
import in.renmeza.renmeza_retail.map.LocationMonitoringService;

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
 * Implements OnItemSelectedListener with empty callbacks. Spinner values are read only when submit
 * is pressed, through getSelectedItem.
 */
public class AddRetailerActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

   /**
    * Form inputs. The eight fields from etMaize to etResWheat hold annual sale quantities, and
    * submit needs at least one of them filled.
    */
   private EditText etFirmName, etPropName, etAddress, etVillage, etTehsil, etDistrict, etPinCode,
            etMobile, etEmail, etSp, etMaize, etHybPaddy, etResPaddy, etHybCorn, etPearlMillet, etHybMustard,
            etResMustard, etResWheat;
    /**
     * Pin codes made of one digit repeated six times. The pin watcher wipes the field when its
     * text equals one of these, and submit rejects them again with "Invalid Pin Code".
     */
    public static final String[] INVALID_PIN_CODES = {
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
     * Ten-digit numbers made of one repeated digit. The mobile watcher wipes the field as soon as
     * its text equals one, so typing the tenth 9 of 9999999999 empties it.
     */
    public static final String[] INVALID_MOBILE_NUMBERS = {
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
     * Date labels filled by the two date pickers with "day Mon" text. Submit sends whatever text
     * they hold, even if no date was ever picked.
     */
    private TextView tvDob, tvDoma;
    /**
     * spinnerPriDist and spinnerSecDist are always given the same adapter, so both offer the same
     * list.
     */
    private Spinner spinnerState, spinnerSp, spinnerPriDist, spinnerSecDist;
    /**
     * mobile, deviceId and companyCode are set from the session in initForm and go with every
     * request. retPhotoPath stays empty until a retailer photo is handled, and while it is empty
     * the card and sb photo buttons and submit refuse to go on. photoKind tells handlePhotoResult
     * which slot the next result fills.
     */
    private String mobile, companyCode, deviceId,
            retPhotoPath = "", photoKind = "", role, userName, latitude, longitude, cropsSelected = "";
    /**
     * Submit rebuilds cropsSelected from these three boxes each time it runs.
     */
    private CheckBox checkBoxAll, checkBoxPaddy, checkBoxMaize;
    private RadioGroup radioBusinessTypeGroup, radioStatusGroup;
    private Button retPhotoButton, cardPhotoButton, sbPhotoButton, adhaarPhotoButton, panPhotoButton,
             slPhotoButton, submitButton;
    private ImageView adhaarPhotoView, panPhotoView, slPhotoView,
        retPhotoView, cardPhotoView, sbPhotoView;
    private ImageButton homeButton, backNavButton;
    /**
     * Content Uri that launchCamera creates in MediaStore and hands to the camera as its output.
     * handlePhotoResult reads the image back from this Uri.
     */
    private Uri photoUri;

    private ArrayAdapter<String> stateAdapter, spAdapter, distAdapter;
    private UserPrefs sessionManager;
    private LinearLayout llSecDist, llPriDist;
    /**
     * photoPath holds the file path of the most recent photo. pickerChoice records the last picker
     * option chosen.
     */
    private String photoPath, pickerChoice;
    /**
     * Indexed by DatePicker's zero-based month, so month 0 gives "Jan" and 11 gives "Dec".
     */
    public static final String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Both pickers reset these to today's date each time they open, so each picker starts on
     * today.
     */
    private int pickYear, pickMonth, pickDay;
    /**
     * Backing lists for the spinners. Each fetch replaces the list and builds a new adapter rather
     * than changing the ones made in initForm.
     */
    private ArrayList<String> stateList, spList, priDistList;
    /**
     * One dialog shared by all network calls. Each request shows it and each reply, success or
     * error, cancels it, so when requests overlap the first reply hides it.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so that onDestroy can unregister the same receiver that initForm registered.
     */
    private BroadcastReceiver locationReceiver;


    /**
     * Wraps the file at the Uri's path as a body named partName and uses the file's own name as
     * the upload filename. Callers pass Uri.parse of a plain file path, so getPath gives that path
     * back.
     */
    private MultipartBody.Part buildPhotoPart(String partName, Uri detailImage) {
        File file = new File(detailImage.getPath());
        // Logs the absolute path of each file about to be attached.
        Log.i("here is error", file.getAbsolutePath());
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    /**
     * Offers the photo options. The chosen item's text, not its index, picks the branch, so any
     * change to a label must also change the equals checks below.
     */
    private void showPhotoPicker() {
        final CharSequence[] items = {"Click here to open camera", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // The camera opens only when this returns true. The Cancel branch dismisses the
                // dialog either way.
                boolean result = PermissionHelper.requestStoragePermission(AddRetailerActivity.this);

                // The camera path goes through requestCameraPermission, which either asks for
                // permissions or opens the camera at once.
                if (items[item].equals("Click here to open camera")) {
                    pickerChoice = "Click here to open camera";
                    if (result)
                        requestCameraPermission();
                } else if (items[item].equals("Choose from Library")) {
                    pickerChoice = "Choose from Library";
                    if (result)
                        openGallery();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Image parts added by handlePhotoResult, one for each handled photo, and sent together on
     * submit. Nothing removes an entry, so taking another photo of the same kind adds a second
     * part under the same name.
     */
    private final List<MultipartBody.Part> photoParts = new ArrayList<>();

    /**
     * Looks up every view in activity_add_retailer and creates the shared progress dialog and the
     * session store. Must run after setContentView and before initForm, which uses these fields.
     */
    private void bindViews() {
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        sessionManager = new UserPrefs(getApplicationContext());
        radioBusinessTypeGroup = findViewById(R.id.radiobustyp);
        RadioButton radioButtonDrt = findViewById(R.id.drt);
        RadioButton radioButtonRet = findViewById(R.id.ret);
        etFirmName = findViewById(R.id.et_firmname);
        etPropName = findViewById(R.id.et_propname);
        etAddress = findViewById(R.id.et_address);
        etVillage = findViewById(R.id.et_village);
        etTehsil = findViewById(R.id.et_tehsil);
        etDistrict = findViewById(R.id.et_district);
        etPinCode = findViewById(R.id.et_pincode);
        etMobile = findViewById(R.id.et_mobile);
        etEmail = findViewById(R.id.et_email);
        etSp = findViewById(R.id.et_sp);
        etMaize = findViewById(R.id.et_maize);
        etHybPaddy = findViewById(R.id.et_hybpaddy);
        etResPaddy = findViewById(R.id.et_respaddy);
        etHybCorn = findViewById(R.id.et_hybcorn);
        etPearlMillet = findViewById(R.id.et_pearlmillet);
        etHybMustard = findViewById(R.id.et_hybmustard);
        etResMustard = findViewById(R.id.et_resmustard);
        etResWheat = findViewById(R.id.et_reswheat);
        tvDoma = findViewById(R.id.tv_doma);
        tvDob = findViewById(R.id.tv_dob);
        spinnerState = findViewById(R.id.spinner_state);
        spinnerSp = findViewById(R.id.spinner_sp);
        spinnerPriDist = findViewById(R.id.spinner_pridist);
        spinnerSecDist = findViewById(R.id.spinner_secdist);
        ScrollView scrollView = findViewById(R.id.scr_view);
        checkBoxAll = findViewById(R.id.checkBox_all);
        checkBoxPaddy = findViewById(R.id.checkBox_paddy);
        checkBoxMaize = findViewById(R.id.checkBox_meize);
        radioStatusGroup = findViewById(R.id.radioandroidSts);
        homeButton =  findViewById(R.id.home);
        backNavButton =  findViewById(R.id.back_nav);
        retPhotoView =  findViewById(R.id.iv_retphoto);
        cardPhotoView = findViewById(R.id.iv_cardphoto);
        sbPhotoView =  findViewById(R.id.iv_sbphoto);
        adhaarPhotoView =  findViewById(R.id.iv_adhaarphoto);
        panPhotoView =  findViewById(R.id.iv_panphoto);
        slPhotoView = findViewById(R.id.iv_slphoto);
        retPhotoButton = findViewById(R.id.button_retphoto);
        cardPhotoButton = findViewById(R.id.button_cardphoto);
        sbPhotoButton = findViewById(R.id.button_sbphoto);
        adhaarPhotoButton= findViewById(R.id.button_adhaarphoto);
        panPhotoButton = findViewById(R.id.button_panphoto);
        slPhotoButton = findViewById(R.id.button_slphoto);
        submitButton = findViewById(R.id.button_submit);
        llSecDist = findViewById(R.id.ll_secdist);
        llPriDist = findViewById(R.id.ll_pridist);
    }

    /**
     * Sends the confirmed form through Retrofit. Each argument becomes a text/plain body and is
     * passed to addRetailer in the same order as this method's parameters. After them come the
     * session mobile, device id, company code, the crop string and the photo list.
     */
    private void submitRetailer(final String state, final String firmName, final String propName,
                              final String address, final String village, final String tehsil, final String district,
                              final String pinCode, final String mobile1, final String dob, final String doma,
                                final String status, final String spUserName, final String totalAnnualMaize,
                                final String totalAnnualHybPaddy, final String totalAnnualResPaddy,
                                final String totalAnnualHybCorn, final String totalAnnualPearlMillet,
                                final String totalAnnualHybMustard, final String totalAnnualResMustard,
                                final String totalAnnualResWheat, final String businessType, final String primaryDist,
                                final String secondaryDist, final String email) {

        RequestBody firmNameBody = RequestBody.create(MediaType.parse("text/plain"), state);
        RequestBody propNameBody = RequestBody.create(MediaType.parse("text/plain"), firmName);
        RequestBody addressNameBody = RequestBody.create(MediaType.parse("text/plain"), propName);
        RequestBody villageBody = RequestBody.create(MediaType.parse("text/plain"), address);
        RequestBody tehsilBody = RequestBody.create(MediaType.parse("text/plain"), village);
        RequestBody districtBody = RequestBody.create(MediaType.parse("text/plain"), tehsil);
        RequestBody pinCodeBody = RequestBody.create(MediaType.parse("text/plain"), district);
        RequestBody stateBody = RequestBody.create(MediaType.parse("text/plain"), pinCode);
        RequestBody mobileBody = RequestBody.create(MediaType.parse("text/plain"), mobile1);
        RequestBody dobBody = RequestBody.create(MediaType.parse("text/plain"), dob);
        RequestBody domaBody = RequestBody.create(MediaType.parse("text/plain"), doma);
        RequestBody statusBody = RequestBody.create(MediaType.parse("text/plain"), status);
        RequestBody spUserNameBody = RequestBody.create(MediaType.parse("text/plain"), spUserName);
        RequestBody totalAnnualMaizeBody = RequestBody.create(MediaType.parse("text/plain"), totalAnnualMaize);
        RequestBody totalAnnualHybPaddyBody = RequestBody.create(MediaType.parse("text/plain"), totalAnnualHybPaddy);
        RequestBody totalAnnualResPaddyBody = RequestBody.create(MediaType.parse("text/plain"), totalAnnualResPaddy);
        RequestBody totalAnnualHybCornBody = RequestBody.create(MediaType.parse("text/plain"), totalAnnualHybCorn);
        RequestBody totalAnnualPearlMilletBody = RequestBody.create(MediaType.parse("text/plain"), totalAnnualPearlMillet);
        RequestBody totalAnnualHybMustardBody = RequestBody.create(MediaType.parse("text/plain"), totalAnnualHybMustard);
        RequestBody totalAnnualResMustardBody = RequestBody.create(MediaType.parse("text/plain"), totalAnnualResMustard);
        RequestBody totalAnnualResWheatBody = RequestBody.create(MediaType.parse("text/plain"), totalAnnualResWheat);
        RequestBody businessTypeBody = RequestBody.create(MediaType.parse("text/plain"), businessType);
        RequestBody primaryDistBody = RequestBody.create(MediaType.parse("text/plain"), primaryDist);
        RequestBody secondaryBody = RequestBody.create(MediaType.parse("text/plain"), secondaryDist);
        RequestBody emailBody = RequestBody.create(MediaType.parse("text/plain"), email);

        // These four values come from fields, not parameters: the logged-in user's mobile, the
        // device id and company code set in initForm, and cropsSelected as the last submit
        // computed it.
        RequestBody userMobile = RequestBody.create(MediaType.parse("text/plain"), mobile);
        RequestBody deviceIdBody = RequestBody.create(MediaType.parse("text/plain"), deviceId);
        RequestBody companyCodeBody = RequestBody.create(MediaType.parse("text/plain"), companyCode);
        RequestBody cropSelectedBody = RequestBody.create(MediaType.parse("text/plain"), cropsSelected);

        ApiService api = RetrofitClient.getInstance().create(ApiService.class);
        // The dialog stays up until onFailure or onResponse cancels it.
        progressDialog.show();
        Call<ApiResult> call = api.addRetailer(
                firmNameBody,
                propNameBody,
                addressNameBody,
                villageBody,
                tehsilBody,
                districtBody,
                pinCodeBody,
                stateBody,
                mobileBody,
                dobBody,
                domaBody,
                statusBody,
                spUserNameBody,
                totalAnnualMaizeBody,
                totalAnnualHybPaddyBody,
                totalAnnualResPaddyBody,
                totalAnnualHybCornBody,
                totalAnnualPearlMilletBody,
                totalAnnualHybMustardBody,
                totalAnnualResMustardBody,
                totalAnnualResWheatBody,
                businessTypeBody,
                primaryDistBody,
                secondaryBody,
                emailBody,
                userMobile,
                deviceIdBody,
                companyCodeBody,
                cropSelectedBody,
                photoParts
        );

        // Retrofit runs the call in the background and delivers one of the two callbacks below.
        call.enqueue(new Callback<ApiResult>() {
            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                // Network or conversion failure: hides the dialog and shows the throwable's
                // message.
                progressDialog.cancel();
                Toast.makeText(AddRetailerActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<ApiResult> call, retrofit2.Response<ApiResult> response) {
                // A 2xx reply carries an ApiResult. Its error flag, not the HTTP code, decides
                // whether the retailer was added.
                if (response.isSuccessful()) {
                    progressDialog.cancel();
                ApiResult result = response.body();
                    // the server message is shown; a success restarts the task at HomeTransactionActivity
                    if (!result.isError()) {
                        Intent intent = new Intent(AddRetailerActivity.this, HomeTransactionActivity.class);
                        String message = result.getUser().getMessage();
                        Toast.makeText(AddRetailerActivity.this, message, Toast.LENGTH_LONG).show();
                        // NEW_TASK together with CLEAR_TASK replaces the whole back stack, so
                        // pressing back from the next screen cannot return to this finished form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        String message = result.getUser().getMessage();
                        Toast.makeText(AddRetailerActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Non-2xx reply: the dialog is always hidden, but the toast with the HTTP
                    // reason appears only when an error body exists.
                    progressDialog.cancel();
                    if (response.errorBody() != null)
                        Toast.makeText(AddRetailerActivity.this, "Error:" + response.message(),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * On Android 6 and later, asks for camera and storage permission together, with request code
     * 1234, if either is missing. Otherwise, including on older versions where permissions are
     * granted at install, it opens the camera at once. After a grant, onRequestPermissionsResult
     * does not open the camera, so the user has to tap the photo button again.
     */
    private void requestCameraPermission() {
        // Check the SDK version and whether the permission is already granted or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
        } else {
            launchCamera();
        }
    }

    /**
     * Shows a full-width confirm dialog that keeps the checked values in its click closures. No
     * only closes it, while Yes closes it and passes the same arguments unchanged to
     * submitRetailer. Nothing is sent until Yes is pressed.
     */
    private void showConfirmDialog(final String state, final String firmName, final String propName,
                                      final String address, final String village, final String tehsil, final String district,
                                      final String pinCode, final String mobile1, final String dob, final String doma,
                                      final String status, final String spUserName, final String totalAnnualMaize,
                                      final String totalAnnualHybPaddy, final String totalAnnualResPaddy,
                                      final String totalAnnualHybCorn, final String totalAnnualPearlMillet,
                                      final String totalAnnualHybMustard, final String totalAnnualResMustard,
                                      final String totalAnnualResWheat, final String businessType, final String primaryDist,
                                      final String secondaryDist, final String email) {
        final Dialog dialog = new Dialog(AddRetailerActivity.this);
        dialog.setContentView(R.layout.custom_confirmalert);
        // Copies the window's current attributes first so that only width, height and gravity
        // change. The dialog then spans the screen width and is only as tall as its content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();

        Button btnNo = dialog.findViewById(R.id.no_cancel);
        Button btnYes = dialog.findViewById(R.id.yes_submit);
        TextView tvMessage = dialog.findViewById(R.id.tv_message);
        TextView tvAlert = dialog.findViewById(R.id.tv_alerttitle);

        tvAlert.setText("Review before Submission");
        tvMessage.setText(R.string.addret_confirm_msg);

        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitRetailer(state, firmName, propName, address, village, tehsil, district, pinCode, mobile1,
                        dob, doma, status, spUserName, totalAnnualMaize, totalAnnualHybPaddy, totalAnnualResPaddy,
                        totalAnnualHybCorn, totalAnnualPearlMillet, totalAnnualHybMustard, totalAnnualResMustard,
                        totalAnnualResWheat, businessType, primaryDist, secondaryDist, email);
            }
        });
    }

    /**
     * Opens a system chooser for any image content, with request code 1.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
    }

    /**
     * POSTs the session's mobile, device id and company code to the states endpoint. When the
     * error flag is false, the strings in user.statearray replace the state spinner's list, and
     * only then is fetchPriDistributors called. So distributors load only after states succeed,
     * and a JSON error, a server error flag or a Volley error stops the chain.
     */
    private void fetchStates() {
        progressDialog.show();
        final StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                ApiEndpoints.BASE_URL + ApiEndpoints.GET_STATES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The dialog is cancelled before parsing, so it hides even when the body
                        // turns out to be malformed.
                        progressDialog.cancel();
                        JSONObject jsonObject;
                        ArrayList<String> values = new ArrayList<>();
                        ArrayList<Integer> valIds = new ArrayList<>();
                        String message;

                        try {
                            // Expected shape is {"error": false, "user": {"statearray": [...],
                            // "message": ...}} on success, or {"error": true, "error_msg": ...} on
                            // refusal.
                            jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {
                                // Parse the JSON response
                                JSONObject userJson = jsonObject.getJSONObject("user");
                                JSONArray array = userJson.getJSONArray("statearray");
                                message = userJson.getString("message");
                                for (int i = 0; i < array.length(); i++) {
                                    values.add(array.getString(i));
                                }
                                // No "Select" entry is added here, so the first state received is
                                // preselected. Submit's "Select" check then catches only an empty
                                // list, unless the server itself sends that text.
                                stateList = values;
                                stateAdapter = UiUtils.getInstance().createSpinnerAdapter(AddRetailerActivity.this, stateList);
                                spinnerState.setAdapter(stateAdapter);
                                stateAdapter.notifyDataSetChanged();
                                fetchPriDistributors();
                            } else {
                                // On a server-side refusal the spinner keeps its previous list.
                                message = jsonObject.getString("error_msg");
                            }
                        } catch (JSONException e) {
                            // A missing key or a malformed body ends up here and is shown as a
                            // long toast.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: "
                                    + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows Volley's error message and hides the dialog. The request is not retried.
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches distributor names from user.drtarray and puts "Select" at index 0 so that submit can
     * tell when no distributor was chosen. Both distributor spinners get the same new adapter, so
     * both start again at "Select".
     */
    private void fetchPriDistributors() {
        progressDialog.show();
        final StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                ApiEndpoints.BASE_URL + ApiEndpoints.GET_DISTRIBUTORS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.cancel();
                        JSONObject jsonObject;
                        ArrayList<String> values = new ArrayList<>();
                        ArrayList<Integer> valIds = new ArrayList<>();
                        String message;
                        try {
                            jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {
                                // Parse the JSON response
                                JSONObject userJson = jsonObject.getJSONObject("user");
                                JSONArray array = userJson.getJSONArray("drtarray");
                                message = userJson.getString("message");
                                for (int i = 0; i < array.length(); i++) {
                                    values.add(array.getString(i));
                                }
                                priDistList = values;
                                // For a reply of ["A","B"] the list becomes ["Select","A","B"],
                                // and position 0 means nothing is chosen.
                                priDistList.add(0, "Select");
                                distAdapter = UiUtils.getInstance().createSpinnerAdapter(AddRetailerActivity.this, priDistList);
                                spinnerPriDist.setAdapter(distAdapter);
                                spinnerSecDist.setAdapter(distAdapter);
                                distAdapter.notifyDataSetChanged();
                            } else {
                                message = jsonObject.getString("error_msg");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: "
                                    + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    /**
     * Fills the salesperson spinner for roles other than salesperson. In this reply the names are
     * read from user.statearray, and "Select" is put first.
     */
    private void fetchSpList() {
        progressDialog.show();
        final StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                ApiEndpoints.BASE_URL + ApiEndpoints.GET_SALESPERSONS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.cancel();
                        JSONObject jsonObject;
                        ArrayList<String> values = new ArrayList<>();
                        ArrayList<Integer> valIds = new ArrayList<>();
                        String message;

                        try {
                            jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {
                                // Parse the JSON response
                                JSONObject userJson = jsonObject.getJSONObject("user");
                                JSONArray array = userJson.getJSONArray("statearray");
                                message = userJson.getString("message");
                                for (int i = 0; i < array.length(); i++) {

                                    values.add(array.getString(i));
                                }
                                spList = values;
                                // Index 0 is "Select". Submit sends the selected text as it is, so
                                // "Select" itself is posted when no salesperson is chosen.
                                spList.add(0, "Select");
                                spAdapter = UiUtils.getInstance().createSpinnerAdapter(AddRetailerActivity.this, spList);
                                spinnerSp.setAdapter(spAdapter);
                                spAdapter.notifyDataSetChanged();
                            } else {
                                message = jsonObject.getString("error_msg");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: "
                                    + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile1", mobile);
                params.put("deviceid", deviceId);
                params.put("compcode", companyCode);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Loads session values, registers the location receiver, gives every spinner a first list,
     * starts the network lookups and wires all listeners. Must run after bindViews. The lookups
     * send the mobile, deviceId and companyCode set at the start of this method.
     */
    @SuppressLint("SetTextI18n")
    private void initForm() {

        // retrieving data from session manager
        HashMap<String, String> user = sessionManager.getUserInfo();
        // Session values are read once here. Requests built later read them from these fields
        // inside getParams.
        mobile = user.get("mobile");
        String session = user.get("sessionid");
        role = user.get("role");
        userName = user.get("name");
        deviceId = sessionManager.getDeviceId();
        companyCode = sessionManager.getStoredString("companycode");

        // Updates latitude and longitude from each local location broadcast. Both stay null until
        // the first broadcast arrives.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                locationReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        latitude = intent.getStringExtra("extra_latitude");
                        longitude = intent.getStringExtra("extra_longitude");
                    }
                }, new IntentFilter(LocationMonitoringService.ACTION_LOCATION_UPDATE)
        );

        // Stays empty until fetchStates succeeds, so until then getSelectedItem returns null and
        // submit treats that as "Select".
        stateList = new ArrayList<>();
        stateAdapter = UiUtils.getInstance().createSpinnerAdapter(this, stateList);
        spinnerState.setAdapter(stateAdapter);

        // Placeholder lists so these spinners have an adapter and a "Select" item before the
        // replies arrive.
        spList = new ArrayList<>();
        spList.add(0, "Select");
        spAdapter = UiUtils.getInstance().createSpinnerAdapter(this, spList);
        spinnerSp.setAdapter(spAdapter);

        priDistList = new ArrayList<>();
        priDistList.add(0, "Select");
        distAdapter = UiUtils.getInstance().createSpinnerAdapter(this, priDistList);
        spinnerPriDist.setAdapter(distAdapter);
        spinnerSecDist.setAdapter(distAdapter);

        // A salesperson is recorded as themself: the spinner is hidden and the text field shows
        // name-mobile. Other roles load the salesperson list.
        if (role.equalsIgnoreCase("salesperson")) {
            spinnerSp.setVisibility(View.GONE);
            etSp.setVisibility(View.VISIBLE);
            etSp.setText(userName + "-" + mobile);
        } else {
            fetchSpList();
        }
        // Runs for every role and starts the states-then-distributors chain.
        fetchStates();

        // Required-field watcher. It marks the field with an error once the trimmed text becomes
        // empty, for example after the last letter is deleted. These watchers only set errors, and
        // submit repeats each check.
        etFirmName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etFirmName.getText().toString().trim().length() == 0) {
                    etFirmName.setError("Enter Firm/Shop Name");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etPropName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etPropName.getText().toString().trim().length() == 0) {
                    etPropName.setError("Enter Proprietor Name");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etVillage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etVillage.getText().toString().trim().length() == 0) {
                    etVillage.setError("Enter Village Name");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etTehsil.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etTehsil.getText().toString().trim().length() == 0) {
                    etTehsil.setError("Enter Tehsil Name");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etDistrict.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDistrict.getText().toString().trim().length() == 0) {
                    etDistrict.setError("Enter District Name");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Before the pin changes, flags every earlier required field that is still empty, so
        // moving on to the pin shows what was skipped.
        etPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (etFirmName.getText().toString().trim().length() == 0) {
                    etFirmName.setError("Enter Firm/Shop Name");
                }
                if (etPropName.getText().toString().trim().length() == 0) {
                    etPropName.setError("Enter Proprietor Name");
                }
                if (etVillage.getText().toString().trim().length() == 0) {
                    etVillage.setError("Enter Village Name");
                }
                if (etTehsil.getText().toString().trim().length() == 0) {
                    etTehsil.setError("Enter Tehsil Name");
                }
                if (etDistrict.getText().toString().trim().length() == 0) {
                    etDistrict.setError("Enter District Name");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any length other than six shows the error, so it appears on each keystroke until
                // the sixth digit. A value made of one repeated digit, such as 111111, is wiped
                // instead.
                String pinVal = etPinCode.getText().toString().trim();
                if (pinVal.length() != 6) {
                    etPinCode.setError("Invalid Pin Code");
                }
                if (Arrays.asList(INVALID_PIN_CODES).contains(pinVal)) {
                    etPinCode.getText().clear();
            }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs the same checks on earlier fields as the pin watcher, and also checks that the pin
        // has six digits.
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (etFirmName.getText().toString().trim().length() == 0) {
                    etFirmName.setError("Enter Firm/Shop Name");
                }
                if (etPropName.getText().toString().trim().length() == 0) {
                    etPropName.setError("Enter Proprietor Name");
                }
                if (etVillage.getText().toString().trim().length() == 0) {
                    etVillage.setError("Enter Village Name");
                }
                if (etTehsil.getText().toString().trim().length() == 0) {
                    etTehsil.setError("Enter Tehsil Name");
                }
                if (etDistrict.getText().toString().trim().length() == 0) {
                    etDistrict.setError("Enter District Name");
                }
                if (etPinCode.getText().toString().trim().length() != 6) {
                    etPinCode.setError("Invalid Pin Code");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A leading 0 empties the field at once, so a mobile number can never start with
                // 0. A length other than ten shows the error, and a number found in
                // INVALID_MOBILE_NUMBERS is wiped. Clearing calls this method again with empty
                // text, which only sets the error and stops.
                String mobileVal = etMobile.getText().toString().trim();
                if (mobileVal.length() != 10) {
                    if (mobileVal.length() > 0) {
                        String firstDigit = String.valueOf(mobileVal.charAt(0));
                        if (firstDigit.equalsIgnoreCase("0")) {
                            etMobile.getText().clear();
                    }
                }
                    etMobile.setError("Invalid Mobile Number");
            }
                if (mobileVal.length() > 0) {
                    String firstDigit = String.valueOf(mobileVal.charAt(0));
                    if (firstDigit.equalsIgnoreCase("0")) {
                        etMobile.getText().clear();
            }
                }
                if (Arrays.asList(INVALID_MOBILE_NUMBERS).contains(mobileVal)) {
                    etMobile.getText().clear();
        }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Shows the distributor rows only for the button labelled RET and hides them for DRT. The
        // match is on the visible text, so a label change must also be made here and in submit.
        radioBusinessTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId comes from the group, so this finds the button that was just checked.
                RadioButton rb = (RadioButton)findViewById(checkedId);
                if (rb.getText().equals("RET")) {
                    llSecDist.setVisibility(View.VISIBLE);
                    llPriDist.setVisibility(View.VISIBLE);
                } else if (rb.getText().equals("DRT")) {
                    llSecDist.setVisibility(View.GONE);
                    llPriDist.setVisibility(View.GONE);
                }
            }
        });

        // Opens a date picker set to today, with future dates blocked on Android 5 and later. The
        // pick is stored as day and month only, so day 7 with month index 2 gives "7 Mar" and the
        // year is dropped.
        tvDob.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                pickYear = c.get(Calendar.YEAR);
                pickMonth = c.get(Calendar.MONTH);
                pickDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddRetailerActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                tvDob.setText(dayOfMonth + " " + MONTH_NAMES[monthOfYear + 1 - 1]);
                                String dobData = tvDob.getText().toString().trim();
                                String domaData = tvDoma.getText().toString().trim();
                            }
                        }, pickYear, pickMonth, pickDay);
                datePickerDialog.show();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Applied after show(); the picker still honours the limit while it is open.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
            }
        });

        // Same picker for the second date label, with the same format and limits.
        tvDoma.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                pickYear = c.get(Calendar.YEAR);
                pickMonth = c.get(Calendar.MONTH);
                pickDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddRetailerActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                tvDoma.setText(dayOfMonth + " " + MONTH_NAMES[monthOfYear + 1 - 1]);
                                String dobData = tvDob.getText().toString().trim();
                                String domaData = tvDoma.getText().toString().trim();
                            }
                        }, pickYear, pickMonth, pickDay);
                datePickerDialog.show();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                }
            }
        });

        // Home restarts the task at NavigationRoleActivity with the back stack cleared, so this
        // form cannot be reached by going back.
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddRetailerActivity.this, NavigationRoleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        // Back opens NavigationRoleActivity without clearing flags and closes this form. Anything
        // entered is lost.
        backNavButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddRetailerActivity.this, NavigationRoleActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The retailer photo has to come first. photoKind tells handlePhotoResult which view shows
        // the image and what name its upload part gets.
        retPhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoKind = "retphoto";
                showPhotoPicker();
            }
        });

        cardPhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card and sb photos are refused until a handled retailer photo has set
                // retPhotoPath.
                if (!retPhotoPath.equalsIgnoreCase("")) {
                    photoKind = "cardphoto";
                    showPhotoPicker();
                } else {
                    Toast.makeText(AddRetailerActivity.this, "First Take Retailer Photo", Toast.LENGTH_SHORT).show();
                }
            }
        });

        sbPhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!retPhotoPath.equalsIgnoreCase("")) {
                    photoKind = "sbphoto";
                    showPhotoPicker();
                } else {
                    Toast.makeText(AddRetailerActivity.this, "First Take Retailer Photo", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The adhaar, pancard and sl photo buttons do not wait for the retailer photo.
        adhaarPhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoKind = "adhaarphoto";
                showPhotoPicker();
            }
        });

        panPhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoKind = "pancardphoto";
                showPhotoPicker();
            }
        });

        slPhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoKind = "slphoto";
                showPhotoPicker();
            }
        });

        // Reads every input, computes cropsSelected, then runs the checks below in order. The
        // first check that fails shows its message, focuses its field and stops. The confirm
        // dialog opens only when every check passes.
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object stateItem = spinnerState.getSelectedItem();
                // An empty state list gives null here. Mapping it to "Select" lets the state check
                // below reject it instead of calling toString on null.
                String stateData = stateItem == null ? "Select" : stateItem.toString().trim();
                String firmNameData = etFirmName.getText().toString().trim();
                String propNameData = etPropName.getText().toString().trim();
                String addressData = etAddress.getText().toString().trim();
                String villageData = etVillage.getText().toString().trim();
                String tehsilData = etTehsil.getText().toString().trim();
                String distData = etDistrict.getText().toString().trim();
                String pinData = etPinCode.getText().toString().trim();
                String mobileData = etMobile.getText().toString().trim();
                String emailData = etEmail.getText().toString().trim();
                String dobData = tvDob.getText().toString().trim();
                String domaData = tvDoma.getText().toString().trim();
                String maizeData = etMaize.getText().toString().trim();
                String hybPaddyData = etHybPaddy.getText().toString().trim();
                String resPaddyData = etResPaddy.getText().toString().trim();
                String hybCornData = etHybCorn.getText().toString().trim();
                String pearlData = etPearlMillet.getText().toString().trim();
                String hybMustardData = etHybMustard.getText().toString().trim();
                String resMustardData = etResMustard.getText().toString().trim();
                String resWheatData = etResWheat.getText().toString().trim();
                String priDistData = spinnerPriDist.getSelectedItem().toString().trim();
                String secDistData = spinnerSecDist.getSelectedItem().toString().trim();

                // Business type and status are taken from the checked button's visible text, and
                // that text is what gets sent.
                int selectedBusTypeId = radioBusinessTypeGroup.getCheckedRadioButtonId();
                RadioButton radioButtonBusType = findViewById(selectedBusTypeId);
                String businessTypeMsg = radioButtonBusType.getText().toString();

                // With All checked, crops are always "Paddy,Maize". Otherwise the crop ticked,
                // recomputed on every submit: a value set by an earlier submit or by a checkbox
                // handler does not stay.
                cropsSelected = "";
                if (checkBoxAll.isChecked()){
                    cropsSelected = "Paddy,Maize";
                } else {
                    if (checkBoxPaddy.isChecked()){
                        if (cropsSelected.equalsIgnoreCase(""))
                            cropsSelected = "Paddy";
                    } else if (checkBoxMaize.isChecked()){
                        if (cropsSelected.equalsIgnoreCase(""))
                            cropsSelected = "Maize";
                    }
                }
                int selectedRadioSts = radioStatusGroup.getCheckedRadioButtonId();
                RadioButton radioButtonSts = findViewById(selectedRadioSts);
                String statusMsg = radioButtonSts.getText().toString();

                // For a salesperson the value comes from etSp ("name-mobile"). For other roles it
                // comes from the salesperson spinner, which may still read "Select".
                String spMessage;
                if (role.equalsIgnoreCase("salesperson"))
                    spMessage = etSp.getText().toString().trim();
                else
                    spMessage = spinnerSp.getSelectedItem().toString().trim();

                // Checks run in this order: retailer photo, required text fields, state, pin
                // length and pattern, mobile, optional email, crop quantities, then distributors
                // for RET. For example, a 5-digit pin with everything before it filled fails at
                // the length check with "Invalid Pin Code".
                if (retPhotoPath.equalsIgnoreCase("")) {
                    Toast.makeText(AddRetailerActivity.this, "Take Retailer Photo", Toast.LENGTH_LONG).show();
                } else if (firmNameData.equalsIgnoreCase("")) {
                    Toast.makeText(AddRetailerActivity.this, "Enter Firm/Shop Name", Toast.LENGTH_LONG).show();
                    etFirmName.requestFocus();
                } else if (propNameData.equalsIgnoreCase("")) {
                    Toast.makeText(AddRetailerActivity.this, "Enter Proprietor Name", Toast.LENGTH_LONG).show();
                    etPropName.requestFocus();
                } else if (villageData.equalsIgnoreCase("")) {
                    Toast.makeText(AddRetailerActivity.this, "Enter Village Name", Toast.LENGTH_LONG).show();
                    etVillage.requestFocus();
                } else if (tehsilData.equalsIgnoreCase("")) {
                    Toast.makeText(AddRetailerActivity.this, "Enter Tehsil / Taluka", Toast.LENGTH_LONG).show();
                    etTehsil.requestFocus();
                } else if (distData.equalsIgnoreCase("")) {
                    Toast.makeText(AddRetailerActivity.this, "Enter District", Toast.LENGTH_LONG).show();
                    etDistrict.requestFocus();
                } else if (pinData.equalsIgnoreCase("")) {
                    Toast.makeText(AddRetailerActivity.this, "Enter Pin Code", Toast.LENGTH_LONG).show();
                    etPinCode.requestFocus();
                } else if (stateData.equalsIgnoreCase("Select")) {
                    Toast.makeText(AddRetailerActivity.this, "Select State", Toast.LENGTH_LONG).show();
                    spinnerState.requestFocus();
                } else if (pinData.length() != 6) {
                    Toast.makeText(AddRetailerActivity.this, "Invalid Pin Code", Toast.LENGTH_LONG).show();
                    etPinCode.requestFocus();
                } else if (Arrays.asList(INVALID_PIN_CODES).contains(pinData)) {
                    Toast.makeText(AddRetailerActivity.this, "Invalid Pin Code", Toast.LENGTH_LONG).show();
                    etPinCode.requestFocus();
                } else if (mobileData.equalsIgnoreCase("")) {
                    Toast.makeText(AddRetailerActivity.this, "Enter Mobile Number", Toast.LENGTH_LONG).show();
                    etMobile.requestFocus();
                } else if (mobileData.length() != 10) {
                    Toast.makeText(AddRetailerActivity.this, "Invalid Mobile Number", Toast.LENGTH_LONG).show();
                    etMobile.requestFocus();
                } else if (!isValidEmail(emailData) && !emailData.equalsIgnoreCase("")) {
                    Toast.makeText(AddRetailerActivity.this, "Invalid Email ID", Toast.LENGTH_LONG).show();
                    etEmail.requestFocus();
                } else if (maizeData.equalsIgnoreCase("") && hybPaddyData.equalsIgnoreCase("") &&
                        resPaddyData.equalsIgnoreCase("") && hybCornData.equalsIgnoreCase("") &&
                        pearlData.equalsIgnoreCase("") && hybMustardData.equalsIgnoreCase("") &&
                        resMustardData.equalsIgnoreCase("") && resWheatData.equalsIgnoreCase("")) {
                    // Reached only when all eight crop quantities are empty. One filled field is
                    // enough to pass this check.
                    Toast.makeText(AddRetailerActivity.this, "Please fill atleast one crop quantity in Annual Retail Counter Sale section", Toast.LENGTH_LONG).show();
                    etHybPaddy.requestFocus();
                } else if (maizeData.equalsIgnoreCase("0") || hybPaddyData.equalsIgnoreCase("0") ||
                        resPaddyData.equalsIgnoreCase("0") || hybCornData.equalsIgnoreCase("0") || pearlData.equalsIgnoreCase("0") || hybMustardData.equalsIgnoreCase("0") ||
                        resMustardData.equalsIgnoreCase("0") || resWheatData.equalsIgnoreCase("0")) {
                    // A crop field holding exactly "0" blocks submit even when other crops have
                    // amounts. Empty fields are allowed here.
                    Toast.makeText(AddRetailerActivity.this, "Please enter valid quantity in Annual Retail Counter Sale section", Toast.LENGTH_LONG).show();
                    etHybPaddy.requestFocus();
                } else if (businessTypeMsg.equalsIgnoreCase("RET") && priDistData.equalsIgnoreCase("Select")) {
                    // Only RET needs distributors: a primary must be chosen and it must differ
                    // from the secondary. With primary "A" and secondary "Select" the check
                    // passes, but with both set to "A" it fails. For DRT the text of the hidden
                    // spinners is still sent.
                    Toast.makeText(AddRetailerActivity.this, "Select Primary Distributor", Toast.LENGTH_LONG).show();
                    spinnerPriDist.requestFocus();
                } else if (businessTypeMsg.equalsIgnoreCase("RET") && priDistData.equalsIgnoreCase(secDistData)) {
                    Toast.makeText(AddRetailerActivity.this, "Primary and secondary distributor should be different",
                            Toast.LENGTH_LONG).show();
                    spinnerPriDist.requestFocus();
                } else {
                    // All checks passed. The values go unchanged to the confirm dialog.
                    showConfirmDialog(stateData, firmNameData, propNameData, addressData, villageData, tehsilData,
                            distData, pinData, mobileData, dobData, domaData, statusMsg,
                            spMessage, maizeData, hybPaddyData, resPaddyData, hybCornData, pearlData, hybMustardData,
                            resMustardData, resWheatData, businessTypeMsg, priDistData, secDistData, emailData);
                }
            }
        });

        // Colours the status bar green on Android 5 and later, where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * True only for a non-empty string that matches Patterns.EMAIL_ADDRESS. Empty or null gives
     * false, which is why submit tests for emptiness separately.
     */
    private boolean isValidEmail(String e) {
        return !TextUtils.isEmpty(e) && Patterns.EMAIL_ADDRESS.matcher(e).matches();
    }

    /**
     * Routes the latest photo by photoKind. It shows photoUri in the matching view, turns it into
     * a file path and appends a part under that kind's server name. The result intent is not read.
     * Only the retailer branch sets retPhotoPath, which unlocks the card and sb buttons and the
     * submit check.
     */
    private void handlePhotoResult(Intent result) {

        if (photoKind.equalsIgnoreCase("retphoto")) {
            retPhotoView.setImageURI(photoUri);
            // The content Uri is turned into a file path because buildPhotoPart needs a real File.
            photoPath = getRealPathFromUri(photoUri);
            retPhotoPath = photoPath;
            // Sent under the name retImageString. The other kinds use vcImageString,
            // sbImageString, aadhaarImageString, pancardImageString and slImageString.
            photoParts.add(buildPhotoPart("retImageString", Uri.parse(photoPath)));
        }

        if (photoKind.equalsIgnoreCase("cardphoto")) {
            cardPhotoView.setImageURI(photoUri);
            photoPath = getRealPathFromUri(photoUri);
            photoParts.add(buildPhotoPart("vcImageString", Uri.parse(photoPath)));
        }

        if (photoKind.equalsIgnoreCase("sbphoto")) {
            sbPhotoView.setImageURI(photoUri);
            photoPath = getRealPathFromUri(photoUri);
            photoParts.add(buildPhotoPart("sbImageString", Uri.parse(photoPath)));
        }

        if (photoKind.equalsIgnoreCase("adhaarphoto")) {
            adhaarPhotoView.setImageURI(photoUri);
            photoPath = getRealPathFromUri(photoUri);
            photoParts.add(buildPhotoPart("aadhaarImageString", Uri.parse(photoPath)));
        }

        if (photoKind.equalsIgnoreCase("pancardphoto")) {
            panPhotoView.setImageURI(photoUri);
            photoPath = getRealPathFromUri(photoUri);
            photoParts.add(buildPhotoPart("pancardImageString", Uri.parse(photoPath)));
        }

        if (photoKind.equalsIgnoreCase("slphoto")) {
            slPhotoView.setImageURI(photoUri);
            photoPath = getRealPathFromUri(photoUri);
            photoParts.add(buildPhotoPart("slImageString", Uri.parse(photoPath)));
        }
    }

    /**
     * Inserts an empty MediaStore image entry to get a content Uri, keeps it in photoUri, and asks
     * the camera app to write there, with request code 0. photoUri has to be set before the result
     * arrives, because handlePhotoResult reads it rather than the returned intent.
     */
    private void launchCamera() {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "new_image");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the camera");
        photoUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 0);
    }

    /**
     * Ticking All ticks both crop boxes, and unticking it clears both.
     */
    public void checkbox_clickedall(View view)
    {
        if (checkBoxAll.isChecked())
        {
            checkBoxPaddy.setChecked(true);
            checkBoxMaize.setChecked(true);
            cropsSelected = "ALL";
        } else {
            checkBoxPaddy.setChecked(false);
            checkBoxMaize.setChecked(false);
        }

    }

    /**
     * Keeps All in step. Ticking maize while paddy is ticked also ticks All, and unticking maize
     * unticks All but leaves paddy as it is.
     */
    public void checkbox_clickedmeize(View view)
    {
        if (checkBoxMaize.isChecked())
        {
            if (checkBoxPaddy.isChecked()) {
                checkBoxAll.setChecked(true);
                cropsSelected = "Maize";
            }
        } else {
            checkBoxAll.setChecked(false);
        }
    }

    /**
     * Mirror of the maize handler. Ticking paddy while maize is ticked also ticks All, and
     * unticking paddy unticks All.
     */
    public void checkbox_clickedpaddy(View view) {
        if (checkBoxPaddy.isChecked())
        {
            if (checkBoxMaize.isChecked()) {
                checkBoxAll.setChecked(true);
                cropsSelected = "Paddy";
            }

        } else {
            checkBoxAll.setChecked(false);
        }
    }

    /**
     * Camera and gallery results are handled alike because the request code is not checked. -1 is
     * Activity.RESULT_OK, so a cancelled capture leaves photoParts as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == -1) {
            handlePhotoResult(data);
        }
    }

    /**
     * Order matters here: the layout must be set before bindViews looks up views, and bindViews
     * must run before initForm uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_retailer);
        bindViews();
        initForm();
    }

    /**
     * Unregisters the location receiver from initForm so the broadcast manager drops its reference
     * to this activity.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    /**
     * Does nothing; spinner choices take effect only when submit reads getSelectedItem.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Handles only request code 1234 from requestCameraPermission. If the first permission,
     * CAMERA, is granted, a toast is shown and nothing else happens, so the camera opens on the
     * next tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Looks up the DATA column for the content Uri and returns the file path in the first row. The
     * cursor comes from managedQuery, so the activity, not this method, manages its lifecycle.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        startManagingCursor(cursor);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
