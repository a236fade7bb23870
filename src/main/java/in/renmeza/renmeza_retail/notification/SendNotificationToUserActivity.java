/*
 * Screen that composes a push notification, optionally with a JPEG image, and posts it to the
 * server for a chosen state, role and name. onCreate binds the views, then setupViews reads the
 * session values, fills the name spinner with a single "ALL" entry and starts the state and role
 * list requests. Picking a role other than "ALL" then requests the matching names. Camera or
 * gallery results arrive in onActivityResult, which stores the picture as Base64 in imageBase64
 * for the send request. Every request uses the one progress dialog and the session values read in
 * setupViews, so setupViews must run before any request.
 */
package in.renmeza.renmeza_retail.notification;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiEndpoints;
import app.network.PermissionHelper;
import app.network.UiUtils;
import app.api.ApiCallback;
import app.api.ApiRequest;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SendNotificationToUserActivity extends AppCompatActivity {
    private ImageView cameraImage, galleryImage, previewImage;
    private Spinner stateSpinner, roleSpinner, nameSpinner;
    private EditText subjectText, messageText;
    private Button btnSend;
    private ImageButton backButton;
    private UserPrefs sessionManager;
    /**
     * Session values are filled once in setupViews and reused by every request. imageBase64 starts
     * empty, so a notification sent with no attached picture carries an empty imginbase value, and
     * a successful send resets it to empty.
     */
    private String mobileNumber, sessionId, deviceId, companyCode, imageBase64 = "";
    /**
     * One dialog for all four requests: each request shows it and each of its callbacks cancels
     * it, so while the state and role requests are both pending, whichever finishes first hides
     * it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_notification_to_user);
        // Init
        bindViews();
        setupViews();
    }

    /**
     * Looks up the views by id; the label views are held only in locals here. The back button is
     * looked up later, in setupViews.
     */
    private void bindViews() {
        TextView stateLabel = (TextView) findViewById(R.id.label_state);
        TextView roleLabel = (TextView) findViewById(R.id.label_role);
        TextView nameLabel = (TextView) findViewById(R.id.label_name);
        TextView subjectLabel = (TextView) findViewById(R.id.label_subject);
        TextView messageLabel = (TextView) findViewById(R.id.label_message);
        stateSpinner = (Spinner) findViewById(R.id.spinner_state);
        roleSpinner = (Spinner) findViewById(R.id.spinner_role);
        nameSpinner = (Spinner) findViewById(R.id.spinner_name);
        subjectText = (EditText) findViewById(R.id.et_subject);
        messageText = (EditText) findViewById(R.id.et_message);
        cameraImage = (ImageView) findViewById(R.id.img_camera);
        galleryImage = (ImageView) findViewById(R.id.img_gallary);
        previewImage = (ImageView) findViewById(R.id.img_preview);
        btnSend = (Button) findViewById(R.id.btn_send);
    }

    private void setupViews() {
        // mobile and sessionid come from the stored user info map, while device id and company
        // code have their own accessors.
        sessionManager = new UserPrefs(getApplicationContext());
        progressDialog = UiUtils.getInstance().createProgressDialog(this);
        HashMap<String, String> userDetails = sessionManager.getUserInfo();
        mobileNumber = userDetails.get("mobile");
        sessionId = userDetails.get("sessionid");
        deviceId = sessionManager.getDeviceId();
        companyCode = sessionManager.getStoredString("companycode");
        // Starts the name spinner with the single entry "ALL" so a selection exists before any
        // names are loaded; loadNames later replaces this adapter.
        ArrayList<String> nameList = new ArrayList<String>();
        nameList.add("ALL");
        ArrayAdapter<String> nameListAdapter = UiUtils.getInstance().createSpinnerAdapter(SendNotificationToUserActivity.this, nameList);
        nameSpinner.setAdapter(nameListAdapter);
        // Load Tasks
        loadStates();
        // The state and role requests are started one after the other without waiting, so their
        // results can arrive in either order. loadStates also installs the send button's click
        // handler.
        loadRoles();
        // Action For Click
        cameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 222 marks a camera result; onActivityResult branches on this code and on 333.
                int requestCodePath = 222;
                Intent intentObj;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Holds the camera permission. When the helper returns false no capture is
                    // started and this click ends there.
                    String writeExternalPermission = Manifest.permission.CAMERA;
                    PermissionHelper permissionHelperObj = new PermissionHelper();
                    boolean writePermissionStatus = permissionHelperObj.checkAndRequestPermission(SendNotificationToUserActivity.this, writeExternalPermission);
                    if (writePermissionStatus) {
                        // With no output extra, the camera app hands back a small bitmap in the
                        // "data" extra, which saveCapturedImage reads.
                        intentObj = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intentObj, requestCodePath);
                    }
                } else {
                    // Below API 23 permissions are granted at install, so the capture starts
                    // directly.
                    intentObj = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intentObj, requestCodePath);
                }
            }
        });
        galleryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 333 marks a gallery result.
                int requestCodePath = 333;
                Intent intentObj;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String readExternalPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
                    PermissionHelper permissionHelperObj = new PermissionHelper();
                    boolean readPermissionStatus = permissionHelperObj.checkAndRequestPermission(SendNotificationToUserActivity.this, readExternalPermission);
                    if (readPermissionStatus) {
                        intentObj = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intentObj.setType("image/*");
                        // The crop and 256x256 output extras are added only on the API 23 and
                        // above path.
                        intentObj.putExtra("crop", "true");
                        intentObj.putExtra("scale", true);
                        intentObj.putExtra("outputX", 256);
                        intentObj.putExtra("outputY", 256);
                        intentObj.putExtra("aspectX", 1);
                        intentObj.putExtra("aspectY", 1);
                    } else {
                        // Without read permission the click returns before any chooser opens.
                        return;
                    }
                } else {
                    intentObj = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intentObj.setType("image/*");
                }
                // Both paths ask for the picked image back as data, since readGalleryBitmap reads
                // it from the "data" extra rather than from a URI.
                intentObj.putExtra("return-data", true);
                startActivityForResult(Intent.createChooser(intentObj, "Select File"), requestCodePath);
            }
        });
        roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs on each role selection, including the first one after loadRoles sets the
                // adapter. Choosing "ALL" skips the names request and only selects position 0,
                // which is "ALL" only while the initial one-entry name list is still in place.
                String roleSelection = roleSpinner.getSelectedItem().toString().trim();
                if (roleSelection.equalsIgnoreCase("ALL")) {
                    nameSpinner.setSelection(0);
                } else {
                    // read only here: the roles ("ALL" first) may load before the states
                    Object stateItem = stateSpinner.getSelectedItem();
                    if (stateItem == null) {
                        return;
                    }
                    String stateSelection = stateItem.toString().trim();
                    // For example, state "X" and role "Y" request the names for that pair and
                    // replace the name spinner's list.
                    loadNames(stateSelection, roleSelection);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        backButton = (ImageButton) findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the dashboard screen and closes this one, without the task flags used
                // after a successful send.
                Intent dashboardPage = new Intent(SendNotificationToUserActivity.this, NavigationRoleActivity.class);
                startActivity(dashboardPage);
                finish();
            }
        });
        // setStatusBarColor exists from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }

    /**
     * Requests the state list with mobile, device id and company code (no session id) and fills
     * the state spinner from the parsed reply. On error the spinner has no adapter, so its
     * selection stays null and the send handler's check blocks sending.
     */
    private void loadStates() {
        progressDialog.show();
        Map<String, String> stateParam = new HashMap<>();
        stateParam.put("mobile1", mobileNumber);
        stateParam.put("deviceid", deviceId);
        stateParam.put("compcode", companyCode);
        ApiRequest stateRequestObj = new ApiRequest();
        stateRequestObj.send(SendNotificationToUserActivity.this, ApiEndpoints.stateListPage, stateParam, new ApiCallback() {
            @Override
            public void onSuccess(String successString) {
                progressDialog.cancel();
                ResponseParser parserObj = ResponseParser.getInstance();
                ArrayList<String> stateList = parserObj.parseStateFilter5(SendNotificationToUserActivity.this, successString);
                ArrayAdapter<String> stateListAdapter = UiUtils.getInstance().createSpinnerAdapter(SendNotificationToUserActivity.this, stateList);
                stateSpinner.setAdapter(stateListAdapter);
            }
            @Override
            public void onError(String errorString) {
                progressDialog.cancel();
            }
        });

        // The send handler is registered right after the state request is issued, not inside its
        // callback, so the button responds before the lists arrive; the null check below covers
        // that gap.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateSpinner.getSelectedItem() == null || roleSpinner.getSelectedItem() == null) {
                    UiUtils.getInstance().showToast(SendNotificationToUserActivity.this, "State or role list is not loaded");
                    return;
                }
                String stateSelection = stateSpinner.getSelectedItem().toString().trim();
                String roleSelection = roleSpinner.getSelectedItem().toString().trim();
                String nameSelection = nameSpinner.getSelectedItem().toString().trim();
                String subject = subjectText.getText().toString().trim();
                String message = messageText.getText().toString().trim();
                // Subject and message are trimmed first, so input made only of spaces counts as
                // empty and is rejected with a toast.
                if (subject.equalsIgnoreCase("")) {
                    UiUtils.getInstance().showToast(SendNotificationToUserActivity.this, "Title is empty");
                    return;
                }
                if (message.equalsIgnoreCase("")) {
                    UiUtils.getInstance().showToast(SendNotificationToUserActivity.this, "Message is empty");
                    return;
                }
                // Shown only once the checks pass; both callbacks cancel it.
                progressDialog.show();
                Map<String, String> reqParam = new HashMap<>();
                reqParam.put("mobile1", mobileNumber);
                reqParam.put("sessionid", sessionId);
                reqParam.put("deviceid", deviceId);
                reqParam.put("compcode", companyCode);
                reqParam.put("statelist", stateSelection);
                reqParam.put("rolelist", roleSelection);
                reqParam.put("namelist", nameSelection);
                // selmobile is always sent as "ALL"; the chosen name travels in namelist.
                reqParam.put("selmobile", "ALL");
                reqParam.put("title", subject);
                reqParam.put("message", message);
                // Empty unless a camera or gallery image was attached since the last successful
                // send.
                reqParam.put("imginbase", imageBase64);
                ApiRequest requestObj = new ApiRequest();
                requestObj.send(SendNotificationToUserActivity.this, ApiEndpoints.singlePushPage, reqParam, new ApiCallback() {
                    @Override
                    public void onSuccess(String successString) {
                        progressDialog.cancel();
                        // On success the form and the attached image are cleared, the server's
                        // text from parseErrorOrMessage is shown as a toast, and the dashboard
                        // opens with NEW_TASK and CLEAR_TOP before this screen finishes.
                        messageText.getText().clear();
                        subjectText.getText().clear();
                        imageBase64 = "";
                        ResponseParser parserObj = ResponseParser.getInstance();
                        String errMsg = parserObj.parseErrorOrMessage(successString);
                        Intent dashboardPage = new Intent(SendNotificationToUserActivity.this, NavigationRoleActivity.class);
                        UiUtils.getInstance().showToast(SendNotificationToUserActivity.this, errMsg);
                        dashboardPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(dashboardPage);
                        finish();
                    }

                    @Override
                    public void onError(String errorString) {
                        // On failure only the dialog is cancelled; the typed subject, message and
                        // image stay for another try.
                        progressDialog.cancel();
                        System.out.print("kkajsdk");
                    }
                });

            }
        });
    }

    /**
     * Same request parameters as loadStates, against the role list endpoint. A successful reply
     * replaces the role adapter, whose first entry then becomes selected and runs the role
     * listener.
     */
    private void loadRoles() {
        progressDialog.show();
        Map<String, String> roleParam = new HashMap<>();
        roleParam.put("mobile1", mobileNumber);
        roleParam.put("deviceid", deviceId);
        roleParam.put("compcode", companyCode);
        ApiRequest roleRequestObj = new ApiRequest();
        roleRequestObj.send(SendNotificationToUserActivity.this, ApiEndpoints.roleListPage, roleParam, new ApiCallback() {
            @Override
            public void onSuccess(String successString) {
                progressDialog.cancel();
                ResponseParser parserObj = ResponseParser.getInstance();
                ArrayList<String> roleList = parserObj.parseRoles(SendNotificationToUserActivity.this, successString);
                ArrayAdapter<String> roleListAdapter = UiUtils.getInstance().createSpinnerAdapter(SendNotificationToUserActivity.this, roleList);
                roleSpinner.setAdapter(roleListAdapter);
            }
            @Override
            public void onError(String errorString) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Adds the chosen state and role as statesel and rolesel. A successful reply replaces the
     * whole name list, so names from an earlier role do not linger; on error the previous list
     * stays.
     */
    private void loadNames(String state, String role) {
        progressDialog.show();
        Map<String, String> namesParam = new HashMap<>();
        namesParam.put("mobile1", mobileNumber);
        namesParam.put("deviceid", deviceId);
        namesParam.put("compcode", companyCode);
        namesParam.put("statesel", state);
        namesParam.put("rolesel", role);
        ApiRequest requestObj = new ApiRequest();
        requestObj.send(SendNotificationToUserActivity.this, ApiEndpoints.personListPage, namesParam, new ApiCallback() {
            @Override
            public void onSuccess(String successString) {
                progressDialog.cancel();
                ResponseParser parserObj = ResponseParser.getInstance();
                ArrayList<String> namesList = parserObj.parseNames(SendNotificationToUserActivity.this, successString);
                // Load Names
                ArrayAdapter<String> namesListAdapter = UiUtils.getInstance().createSpinnerAdapter(SendNotificationToUserActivity.this, namesList);
                nameSpinner.setAdapter(namesListAdapter);
            }

            @Override
            public void onError(String errorString) {
                progressDialog.cancel();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent selectedFilePath) {
        super.onActivityResult(requestCode, resultCode, selectedFilePath);
        // Cancelled or failed picks leave imageBase64 unchanged, so an earlier attachment is still
        // sent.
        if (resultCode == RESULT_OK) {
            if (requestCode == 333) {
                // A null bitmap (no data, or any exception inside readGalleryBitmap) keeps the
                // previous imageBase64 and is reported with a toast. This branch leaves
                // previewImage as it was.
                Bitmap bitmapImage = readGalleryBitmap(selectedFilePath);
                if (bitmapImage == null) {
                    UiUtils.getInstance().showToast(SendNotificationToUserActivity.this, "Could not attach the picked image");
                    return;
                }
                imageBase64 = encodeBitmap(bitmapImage);
            } else if (requestCode == 222) {
                // The camera thumbnail is shown in the preview and encoded; saveCapturedImage also
                // writes a copy to external storage.
                Bitmap bitmapImage = saveCapturedImage(selectedFilePath);
                previewImage.setImageBitmap(bitmapImage);
                imageBase64 = encodeBitmap(bitmapImage);
            }
        }
    }

    /**
     * Compresses at full JPEG quality and Base64-encodes with DEFAULT flags, which wrap output
     * lines at 76 characters, so the string sent as imginbase contains line breaks.
     */
    public String encodeBitmap(Bitmap bitmapBuffer) {
        String encodedString = "";
        ByteArrayOutputStream streamObj = new ByteArrayOutputStream();
        bitmapBuffer.compress(Bitmap.CompressFormat.JPEG, 100, streamObj);
        byte[] byteImage = streamObj.toByteArray();
        encodedString = Base64.encodeToString(byteImage, Base64.DEFAULT);
        return encodedString;
    }

    /**
     * Takes the bitmap from the result's "data" extra, writes a quality-90 JPEG named by the
     * current millisecond clock (a clock value of 1234 gives 1234.jpg) in the external storage
     * root, and returns the bitmap itself. File errors are only printed, so the caller still gets
     * the bitmap when the write fails.
     */
    public Bitmap saveCapturedImage(Intent imageIntent) {
        File sdCard = Environment.getExternalStorageDirectory();
        Bitmap cameraBitmap = (Bitmap) imageIntent.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File imageFile = new File(sdCard, System.currentTimeMillis() + ".jpg");
        try {
            imageFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(imageFile);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cameraBitmap;
    }

    /**
     * Returns the bitmap from the result's "data" extra, or null when the intent is null, has no
     * extras or holds no such bitmap. The last two cases raise an exception inside the try, which
     * is printed and swallowed, so the null start value is returned.
     */
    public Bitmap readGalleryBitmap(Intent bitmapIntent) {
        Bitmap reducedSizeBmp = null;
        try {
            if (bitmapIntent != null) {
                Bundle galleryIntent = bitmapIntent.getExtras();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                reducedSizeBmp = (Bitmap) galleryIntent.getParcelable("data");
                reducedSizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reducedSizeBmp;
    }
}
