/*
 * Runs the OTP step of sign-in. The typed code is posted to the OTP endpoint with the device id,
 * session id, mobile and any stored retBar, and a successful reply opens a screen chosen by the
 * stored role. A three-minute countdown drives the validity label and whether the submit and
 * resend controls are enabled; resending restarts it and posts to the resend endpoint. Retailers
 * who arrive with a tncflg extra of "0" first get a terms dialog that cannot be cancelled: agree
 * posts the acceptance and disagree logs out. Requests go through the shared Volley queue, and
 * user details come from UserPrefs, which the activity and its request callbacks both read.
 */
package in.renmeza.renmeza_retail.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.model.CompanyItem;
import app.network.ApiEndpoints;
import app.network.VolleySingleton;
import app.response.ResponseParser;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.admin.AdminHomeActivity;
import in.renmeza.renmeza_retail.broadcast.CheckInternetConnectionBroadcast;
import in.renmeza.renmeza_retail.broadcast.MyApplication;
import in.renmeza.renmeza_retail.cnf.TransferHomeActivity;
import in.renmeza.renmeza_retail.salesperson.ScanSuccessSalesPActivity;
import in.renmeza.renmeza_retail.vnrviewer.ViewerScanSuccessActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class  OTPActivity  extends AppCompatActivity implements CheckInternetConnectionBroadcast.NetworkStateListener {
    /**
     * Read from the "oprid" intent extra only when the terms dialog's agree button is pressed.
     */
    private String oprId;
    /**
     * Holds the "tncflg" intent extra; onCreate compares it with "0" to decide whether the terms
     * dialog is needed.
     */
    private String tncFlag;
    /**
     * Role cached in onCreate for the terms check only; verifyOtp and acceptTerms read the role
     * from the session again.
     */
    private String role;
    /**
     * Offline dialog kept in a field so each network-state change can dismiss the one currently
     * shown before acting.
     */
    private Dialog errorDialog;
    private String userName;
    private String mobile;
    private String deviceId;
    /**
     * Barcode value from the session; an empty string, not null, means none is stored, and the
     * routing and resend branches test for that.
     */
    String retBar = "";
    /**
     * Overwritten with the trimmed input on each valid submit; the value read in onCreate comes
     * from the field before the user has typed anything.
     */
    public String otp;
    private String password;
    /**
     * Filled from the stored "sessionid" just before each request is built, so it always reflects
     * the latest session data.
     */
    String sessionId = "";
    private ProgressDialog progressDialog;
    private TextView otpMessageView;
    private TextView resendOtpView;
    private Button submitButton;
    private EditText otpInput;
    /**
     * Shared by onCreate, the dialogs and every getParams override; showTermsDialog assigns a new
     * instance over the one created in onCreate.
     */
    private UserPrefs session;
    /**
     * Only one timer should run at a time: the resend handler cancels this one before startTimer
     * replaces it.
     */
    CountDownTimer countDownTimer;

    /**
     * Logs the user out on the server; only the terms dialog's disagree button calls it. Local
     * prefs are cleared and the login screen opened only when the server replies with error false.
     * On an error reply or a network failure the user stays on this screen and sees a toast.
     */
    private void returnToLogin() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.loginBaseUrl + ApiEndpoints.logoutPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        JSONObject user = jObj.getJSONObject("user");
                        String userResponse = user.getString("message");
                        UserPrefs session = new UserPrefs(OTPActivity.this);
                        // Session data is cleared only after the server confirms, so a failed
                        // logout leaves the stored login intact.
                        session.clear();
                        Intent intent = new Intent(OTPActivity.this, LoginActivity.class);
                        // The combined flags start LoginActivity in a fresh task, so Back cannot
                        // return to the OTP screen or the terms dialog.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); //will close all activity
                        startActivity(intent);
                        // finish() also closes this activity in case the task flags leave it on
                        // the stack.
                        finish();

                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // A reply that is not valid JSON, or lacks "error", "user" or "error_msg",
                    // ends up here and only shows a toast.
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The Volley error message can be null for some failures, in which case the toast
                // text is empty.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            // Volley calls getParams when it builds the request body, after the request is queued.
            // As a side effect it also writes deviceId, mobile and sessionId into the activity's
            // fields.
            @Override
            protected Map<String, String> getParams() {
                // Posting params
                HashMap<String, String> user = session.getUserInfo();
                // These values are read at send time, not when returnToLogin was called, so they
                // reflect the session as it is then.
                deviceId = session.getDeviceId();
                mobile = user.get("mobile");
                sessionId = user.get("sessionid");
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("sessionid", sessionId);
                params.put("deviceid", deviceId);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }

    /**
     * Asks the server to send a new OTP. The resend click handler calls it after restarting the
     * countdown. On success it re-enables submit, which onFinish may have disabled, and shows the
     * server's message. On any failure it only shows a toast.
     */
    private void resendOtp(final String retBar, final String deviceId, final String sessionId, final String mobile, final String password) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.loginBaseUrl + ApiEndpoints.resendOtpPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed first so the progress dialog cannot stay on screen when the reply
                // fails to parse.
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        // Re-enables submit in case the countdown already finished and disabled
                        // it; a fresh timer is already running by this point.
                        submitButton.setEnabled(true);

                        JSONObject user = jObj.getJSONObject("user");

                        String userResponse = user.getString("message");
                        Toast.makeText(getApplicationContext(),
                                userResponse, Toast.LENGTH_LONG).show();
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideProgress();
            }
        }) {
            // Builds the form body from the method's final arguments plus the company code stored
            // in the session under "companycode".
            @Override
            protected Map<String, String> getParams() {
                // Posting params
                String compCode = session.getStoredString("companycode");
                Map<String, String> params = new HashMap<String, String>();
                params.put("compcode", compCode);
                // The "password" key is always sent as an empty string, whatever value the caller
                // passed.
                params.put("password", "");
                params.put("deviceid", deviceId);
                params.put("retBar", retBar);
                params.put("mobile1", mobile);
                params.put("sessionid", sessionId);
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }

    /**
     * Posts the entered OTP together with the device, mobile, session, company code and retBar. On
     * a reply with error false it chooses the next screen from the role stored in the session and
     * finishes this activity. An error reply, unparsable JSON or a network failure only shows a
     * toast and leaves the user here to try again.
     */
    private void verifyOtp(final String retBar, final String otp, final String deviceId, final String mobile, final String sessionId) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.loginBaseUrl + ApiEndpoints.otpPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        // The role is read again from the session instead of the cached field, and
                        // it must be present; equalsIgnoreCase is called on it directly.
                        String role = (String) session.getUserInfo().get("role");
                        // Retailers always go to the role navigation screen, whether or not a
                        // retBar is stored.
                        if (role.equalsIgnoreCase("retailer")) {
                            Intent intent = new Intent(OTPActivity.this, NavigationRoleActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (role.equalsIgnoreCase("salesperson") || role.equalsIgnoreCase("fat") || role.equalsIgnoreCase("fap")) {
                            if (retBar.equals("")) {
                                Intent intent = new Intent(OTPActivity.this, NavigationRoleActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                if (role.equalsIgnoreCase("cnf")) {
                                    Intent intent = new Intent(OTPActivity.this, NavigationRoleActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    if (role.equalsIgnoreCase("Admin")) {
                                        Intent intent = new Intent(OTPActivity.this, AdminHomeActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // The barcode is saved again before the scan screen opens,
                                        // so that screen can read it from the session.
                                        session.saveRetBar(retBar);
                                        Intent salesMan = new Intent(OTPActivity.this, ScanSuccessSalesPActivity.class);
                                        // The scan-success screen gets empty crop, variety, ups,
                                        // points and message extras, since no scan result exists
                                        // at login.
                                        salesMan.putExtra("crop", "");
                                        salesMan.putExtra("variety", "");
                                        salesMan.putExtra("ups", "");
                                        salesMan.putExtra("points", "");
                                        salesMan.putExtra("message", "");
                                        startActivity(salesMan);
                                        finish();
                                    }
                                }

                            }
                        } else if (role.equalsIgnoreCase("cnf") || role.equalsIgnoreCase("admin")) {
                            // The admin's own home (its test inside the salesperson branch can never be true).
                            Intent intent = new Intent(OTPActivity.this, role.equalsIgnoreCase("cnf") ? TransferHomeActivity.class : AdminHomeActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // Any role not matched above, such as a viewer role, goes to role
                            // navigation when no barcode is stored, and otherwise to the viewer
                            // scan-success screen.
                            if (retBar.equals("")) {
                                Intent intent = new Intent(OTPActivity.this, NavigationRoleActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(OTPActivity.this, ViewerScanSuccessActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }

                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideProgress();
            }
        }) {
            // The values are captured as final arguments when verifyOtp is called; only the
            // company code is read from the session at send time.
            @Override
            protected Map<String, String> getParams() {
                // Posting params
                String compCode = session.getStoredString("companycode");
                Map<String, String> params = new HashMap<String, String>();
                params.put("otp", otp);
                params.put("deviceid", deviceId);
                params.put("retBar", retBar);
                params.put("mobile1", mobile);
                params.put("sessionid", sessionId);
                params.put("compcode", compCode);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }

    /**
     * Dismisses only when showing, so calling it twice, or when the dialog was never shown, does
     * nothing.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
    /**
     * Builds and shows the terms dialog. The text comes from the company entry in the stored
     * "comp_obj" list whose trimmed code matches the stored "companycode", ignoring case. For
     * company code "PS" only that entry's terms are shown. For other codes a long fixed block of
     * scheme terms is appended, and its wording depends on whether the user's "rettype" is "RET".
     * If no entry matches, the text view keeps its layout default.
     */
    private void showTermsDialog() {
        final Dialog dialog = new Dialog(this);
        // It must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customrow_terms_conditions);
        TextView termsMsg = (TextView) dialog.findViewById(R.id.tvtermsandconditions);
        TextView termsMsgHead = (TextView) dialog.findViewById(R.id.tvtermshead);
        termsMsgHead.setText("Terms and Conditions");

        // A new UserPrefs is created here and assigned to the shared field, so later getParams
        // calls use this instance.
        session = new UserPrefs(getApplicationContext());
        String oemCode = session.getStoredString("companycode");
        String compObjects = session.getStoredString("comp_obj");
        HashMap<String, String> userDetails = session.getUserInfo();
        String retailer = userDetails.get("rettype");
        // The loop keeps checking after a match, so if several entries share the code, the last
        // one wins.
        for (CompanyItem companyItem : ResponseParser.getInstance().parseCompanies(compObjects)) {
            if (companyItem.getCode().trim().equalsIgnoreCase(oemCode)) {
                // The comparison uses the stored code as is, while companyItem.getCode() is
                // trimmed before its own comparison.
                if(oemCode.equalsIgnoreCase("PS")) {
                    termsMsg.setText(companyItem.getTerms());

                }
                else{
                    // Scheme terms differ by retailer type
                    if(retailer.equalsIgnoreCase("RET")) {
                        termsMsg.setText(companyItem.getTerms() + "\n" + "•\t'ALL NEW UNNATI' योजना ACME द्वारा खुदरा बिक्री पर रिटेलर बंधुओं के लिए चलाई जा रही है ।" + "\n" +
                                "•\tयोजना के अंतर्गत हाइब्रिड धान में 270 अंक (30 kg*3 बैग) हाइब्रिड मक्के में 348 अंक (32 kg*6 बैग) प्राप्त होने पर ही रिटेलर को पुरस्कार प्राप्त होंगे, इस से कम अंक प्राप्त होने पर आपके अंक अगले वर्ष में हस्तांतरित हो जायेंगे, जो की अगले वित्तीय वर्ष (2023-24) खरीफ में स्वत: ही जुड़ जायेंगे। जिससे आप अगले वर्ष (उपहार तालिका में दर्शाये गये अंक एवं उपहार) बड़े पुरस्कार के पात्र बन सकते हैं। इस योजना की अवधि अप्रैल 2022 से सितंबर 2022 (खरीफ) एवं अक्टूबर 2022 से फरवरी 2023 (रबी) तक मान्य है।" + "\n" +
                                "•\tयोजना का मूल्यांकन पूर्णत: आपके द्वारा बिक्री किये गए एवं स्कैन किये गए आंकड़े, जो की आपसे जुड़े डिस्ट्रीब्यूटर एवं ACME की MIS टीम द्वारा सत्यापित किये गए आंकड़ों के आधार पर होगा ।" + "\n" +
                                "•\tयदि रिटेलर द्वारा अर्जित अंक 2799 से अधिक हुए तो उनके पास उपहार के चयन का विकल्प नहीं होगा एवं सभी ऐसे रिटेलर को कुल अर्जित अंक के मूल्यांकन के बराबर Cash card/Zaggle card दिया जायेगा या समकक्ष विकल्प के माध्यम से पुरस्कृत किया जाएगा ।" + "\n" +
                                "•\tयह योजना निम्नलिखित राज्यों पर लागू होगी-" + "\n(a) खरीफ एवं रबी चयनित हाइब्रिड धान एवं हाइब्रिड मक्का के लिए- पश्चिम बंगाल, असम, उड़ीसा, आंध्र प्रदेश, कर्नाटक, तमिलनाडु, तेलंगाना एवं विदर्भ (महाराष्ट्र) ।" +
                                "\n(b) खरीफ चयनित हाइब्रिड धान एवं हाइब्रिड मक्का के लिए- बिहार, झारखंड, उत्तर प्रदेश, छत्तीसगढ़, गुजरात एवं मध्य प्रदेश ।" +
                                "\n(c) रबी चयनित हाइब्रिड मक्का के लिए- बिहार, झारखंड एवं उत्तर प्रदेश ।" +
                                "\n(d) खरीफ चयनित हाइब्रिड मक्का के लिए- पश्चिम महारष्ट्र एवं राजस्थान ।\n" + "\n" +
                                "•\tQR कोड कूपन की स्कैनिंग खरीफ सीजन के लिए सितंबर 2022 तथा रबी सीजन की फरवरी 2023तक के लिए मान्य है, इस अवधि के पश्चात किसी भी स्कैनिंग को योजना के लिए योग्य नहीं माना जाएगा ।" + "\n" +
                                "•\tयोजना उपयुक्त एवं लागू कानून के नियमों के अधीन होगी और किसी अप्रत्याशित स्थितियों के लिए ACME इस सन्दर्भ में जिम्मेदार नहीं होगा ।" + "\n" +
                                "•\tयोजना की अवधि पूरी होने पर हाइब्रिड धान/हाइब्रिड मक्का की ‘कुल बिक्री मात्रा’ के आधार पर अर्जित अंक दिए जायेंगे ।" + "\n" +
                                "•\tइस योजना में भाग लेने के लिए रिटेलर बंधुओं का पंजीयन निर्धारित प्रक्रिया के द्वारा ही किया जाऐगा। " + "\n" +
                                "•\tयोजना के अंतर्गत् सिर्फ ACME के चयनित हाइब्रिड धान/हाइब्रिड मक्का की बिक्री पर ही अंक प्राप्त होंगे ।" + "\n" +
                                "•\tभाग लेने वाले विक्रेता इस योजना का लाभ उठाने में तभी सक्षम होंगे, जब वे अपने क्षेत्र के ACME के अधिकृत डिस्ट्रीब्यूटर से बीज खरीदते हैं ।" + "\n" +
                                "•\tइस योजना के तहत अर्जित रिवॉर्ड पॉइंट्स/उपहार को ACME द्वारा जारी की गई किसी भी अन्य योजना/प्रस्ताव के साथ नहीं जोड़ा जा सकता है ।" + "\n" +
                                "•\tउपहार की अनुप्लब्धता के स्थिति में,ACME समकक्ष मूल्य के उपहार प्रदान करने के विकल्प को सुरक्षित रखता है ।" + "\n" +
                                "•\tकिसी भी स्थिति में अर्जित किये गए अंक या रिवॉर्ड पॉइंट्स की नगद में अदायगी नहीं की जाएगी।" + "\n" +
                                "•\tइस योजना के लाभ पर देय किसी भी प्रकार के कर, जैसे की आयकर इत्यादि, (जो चाहे वर्तमान वित्तीय वर्ष में पहले से लागू कर प्रावधानों की वजह से हों या इस वर्ष में हुए किसी नए कर संशोधन की वजह से हों) को वहन करने की जिम्मेदारी, योजना में सम्मिलित होने वाले रिटेलर को स्वयं उठानी होगी।" + "\n" +
                                "•\tACME रिटेलर को पूर्व सूचना के बिना किसी भी समय कार्यक्रम को संशोधित करने/रद्द करने, प्रोत्साहन की घोषणा अथवा किसी भी समय पर विभिन्न हाइब्रिड के आबंटन का अधिकार सुरक्षित रखता है ।" + "\n" +
                                "•\tACME किसी भी समय भाग लेने वाले रिटेलर को अयोग्य घोषित करने का अधिकार सुरक्षित रखता है, यदि व्यापारी के क्रिया-कलाप, योजना/व्यापार के हित के लिए हानिकारक हो या किसी भी प्रकार के अनुचित कार्य में संलग्न हो ।" + "\n" +
                                "•\tरिटेलर बंधुओं को योजना के अंतर्गत कम्पनी द्वारा दिये गये योजना संबंधी सभी दस्तावेजों पर हस्ताक्षर अनिवार्य होगा ।" + "\n•\tररिटेलर की अतिरिक्त/विशिष्ट जानकारी, ACME द्वारा रिटेल विक्रेता की सही पहचान जानने के लिए समय-समय द्वारा जारी नियम/शर्त/निर्देशों के अनुसार ली जानी आवश्यक है ।" +
                                "\n•\tररिटेलर को इस योजना से प्रत्यक्ष या अप्रत्यक्ष रुप से होने वाली हानि/देनदारी/खर्च आदि का दावा/आरोप लगाने का अधिकार नहीं होगा और ACME इन विषयों में सदैव के लिए क्षतिरहित और हानिरहित रहेगा ।" +
                                "\n•\tयोजना सन्दर्भ में उत्पन्न वाद-विवाद का निपटारा मात्र रायपुर शहर (राज्य छत्तीसगढ़) के न्यायालय में ही किया जायेगा ।" +
                                "\n•\tककिसी भी सुझाव अथवा जानकारी के लिये ACME के क्षेत्रीय प्रतिनिधि से संपर्क करें ।");
                    }
                    else{
                        // Any "rettype" other than "RET" gets this block, appended after the
                        // company's own terms.
                        termsMsg.setText(companyItem.getTerms() + "\n" + "•\t‘ALL NEW UNNATI’ योजना ACME द्वारा डिस्ट्रीब्यूटर की खुदरा (Retail) बिक्री एवं उसके द्वारा की गई होलसेल बिक्री ही इस योजना के तहत मान्य होगी ।" + "\n" +
                                "•\tयोजना के अंतर्गत हाइब्रिड धान में 294 अंक (30 kg*6 बैग) हाइब्रिड मक्के में 363 अंक (32 kg*11 बैग) प्राप्त होने पर ही डिस्ट्रीब्यूटर को पुरस्कार प्राप्त होंगे, इस से कम अंक प्राप्त होने पर आपके अंक अगले वर्ष में हस्तांतरित हो जायेंगे, जो की अगले वित्तीय वर्ष (2023-24) खरीफ में स्वत: ही जुड़ जायेंगे। जिससे आप अगले वर्ष (उपहार तालिका में दर्शाये गये अंक एवं उपहार) बड़े उपहार के पात्र बन सकते हैं। इस योजना की अवधि अप्रैल 2022 से सितंबर 2022 (खरीफ) एवं अक्टूबर 2022 से फरवरी 2023 (रबी) तक मान्य है । " + "\n" +
                                "•\tयोजना का मूल्यांकन पूर्णत: आपके द्वारा रिटेल किये गए एवं स्कैन किये गए आंकड़े एवं आपके रिटेलर द्वारा बिक्री किये गए एवं स्कैन किये गए आंकड़े, जो की आपके एवं ACME की MIS टीम द्वारा सत्यापित किये गए आकड़ों के आधार पर होगा ।" + "\n" +
                                "•\tयदि डिस्ट्रीब्यूटर द्वारा अर्जित अंक 2799 से अधिक हुए तो उनके पास उपहार के चयन का विकल्प नहीं होगा एवं सभी ऐसे डिस्ट्रीब्यूटर को कुल अर्जित अंक के मूल्यांकन के बराबर का Cash card/Zaggle card दिया जायेगा या समकक्ष विकल्प के माध्यम से पुरस्कृत किया जाएगा।" + "\n" +
                                "•\tयह योजना निम्नलिखित राज्यों पर लागू होगी-" + "\n(a) खरीफ एवं रबी चयनित हाइब्रिड धान एवं हाइब्रिड मक्का के लिए- पश्चिम बंगाल, असम, उड़ीसा, आंध्र प्रदेश, कर्नाटक, तमिलनाडु, तेलंगाना एवं विदर्भ (महाराष्ट्र) ।" +
                                "\n(b) खरीफ चयनित हाइब्रिड धान एवं हाइब्रिड मक्का के लिए- बिहार, झारखंड, उत्तर प्रदेश, छत्तीसगढ़, गुजरात एवं मध्य प्रदेश ।" +
                                "\n(c) रबी चयनित हाइब्रिड मक्का के लिए- बिहार, झारखंड एवं उत्तर प्रदेश ।" +
                                "\n(d) खरीफ चयनित हाइब्रिड मक्का के लिए- पश्चिम महारष्ट्र एवं राजस्थान ।\n" + "\n" +
                                "•\tQR कोड कूपन की स्कैनिंग खरीफ सीजन के लिए सितंबर 2022 तथा रबी सीजन की फरवरी 2023 तक के लिए मान्य है, इस अवधि के पश्चात किसी भी स्कैनिंग को योजना के लिए योग्य नहीं माना जाएगा ।" + "\n" +
                                "•\tयोजना उपयुक्त एवं लागू कानून के नियमों के अधीन होगी और किसी अप्रत्याशित स्थितियों के लिए ACME इस सन्दर्भ में जिम्मेदार नहीं होगा ।" + "\n" +
                                "•\tयोजना उपयुक्त एवं लागू कानून के नियमों के अधीन होगी और किसी अप्रत्याशित स्थितियों के लिए ACME इस सन्दर्भ में जिम्मेदार नहीं होगा ।" + "\n" +
                                "•\tइस योजना में भाग लेने के लिए डिस्ट्रीब्यूटर बंधुओं का पंजीयन निर्धारित प्रक्रिया के द्वारा ही किया जाऐगा ।" + " " +
                                "\n•\tयोजना के अंतर्गत् सिर्फ ACME के चयनित हाइब्रिड धान/हाइब्रिड मक्का की बिक्री पर ही अंक प्राप्त होगें ।" +
                                "\n•\tभाग लेने वाले विक्रेता इस योजना का लाभ उठाने में तभी सक्षम होंगे, जब वे अपने क्षेत्र के ACME के अधिकृत डिस्ट्रीब्यूटर से बीज खरीदते हैं ।" +
                                "\n•\tइस योजना के तहत अर्जित रिवॉर्ड पॉइंट्स/उपहार को ACME द्वारा जारी की गई किसी भी अन्य योजना/प्रस्ताव के साथ नहीं जोड़ा जा सकता है ।" +
                                "\n•\tउपहार की अनुप्लब्धता के स्थिति में, ACME समकक्ष मूल्य के उपहार प्रदान करने के विकल्प को सुरक्षित रखता है ।" +
                                "\n•\tकिसी भी स्थिति में अर्जित किये गए अंक या रिवॉर्ड पॉइंट्स की नगद में अदायगी नहीं की जाएगी ।" +
                                "\n•\tइस योजना के लाभ पर देय किसी भी प्रकार के कर, जैसे की आयकर इत्यादि, (जो चाहे वर्तमान वित्तीय वर्ष में पहले से लागू कर प्रावधानों की वजह से हों या इस वर्ष में हुए किसी नए कर संशोधन की वजह से हों) को वहन करने की जिम्मेदारी, योजना में सम्मिलित होने वाले डिस्ट्रीब्यूटर को स्वयं उठानी होगी।" +
                                "\n•\tACME डिस्ट्रीब्यूटर को पूर्व सूचना के बिना किसी भी समय कार्यक्रम को संशोधित करने/रद्द करने, प्रोत्साहन की घोषणा अथवा किसी भी समय पर विभिन्न हाइब्रिड के आबंटन का अधिकार सुरक्षित रखता है ।" +
                                "\n•\tACME किसी भी समय भाग लेने वाले डिस्ट्रीब्यूटर को अयोग्य घोषित करने का अधिकार सुरक्षित रखता है, यदि व्यापारी के क्रिया-कलाप, योजना/व्यापार के हित के लिए हानिकारक हो या किसी भी प्रकार के अनुचित कार्य में संलग्न हो ।" +
                                "\n•\tडिस्ट्रीब्यूटर बंधुओं को योजना के अंतर्गत कम्पनी द्वारा दिये गये योजना संबंधी सभी दस्तावेजों पर हस्ताक्षर अनिवार्य होगा ।" +
                                "\n•\tडडिस्ट्रीब्यूटर की अतिरिक्त/विशिष्ट जानकारी ACME द्वारा रिटेलर विक्रेता की सही पहचान जानने के लिए समय-समय द्वारा जारी नियम/शर्त/निर्देशों के अनुसार ली जानी आवश्यक है ।" +
                                "\n•\tडिस्ट्रीब्यूटर को इस योजना से प्रत्यक्ष या अप्रत्यक्ष रुप से होने वाली हानि/देनदारी/खर्च आदि का दावा/आरोप लगाने का अधिकार नहीं होगा और ACME इन विषयों में सदैव के लिए क्षतिरहित और हानिरहित रहेगा ।" +
                                "\n•\tयोजना सन्दर्भ में उत्पन्न वाद-विवाद का निपटारा मात्र रायपुर शहर (राज्य छत्तीसगढ़) के न्यायालय में ही किया जायेगा ।" +
                                "\n•\tकिसी भी सुझाव अथवा जानकारी के लिये ACME के क्षेत्रीय प्रतिनिधि से सम्पर्क करें ।");
                    }

                }
            }

        }

        // Both buttons come from the same custom layout; the dialog has no title bar and cannot be
        // cancelled, so these are the only way out.
        Button btnagree = (Button) dialog.findViewById(R.id.btnagree);
        Button btndisagree = (Button) dialog.findViewById(R.id.btndisagree);
        btnagree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The "oprid" extra is read when the button is clicked, not when the dialog is
                // built.
                oprId = getIntent().getStringExtra("oprid");
                acceptTerms(oprId, dialog);
            }
        });
        btndisagree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disagree logs out on the server and, on success, returns to login with the
                // session cleared; the dialog is not dismissed separately.
                returnToLogin();
            }
        });
        dialog.show();
        // Set after show(); from then on Back and outside taps no longer dismiss the dialog, so
        // the user must agree or disagree.
        dialog.setCancelable(false);
    }
    /**
     * Records the user's acceptance of the terms on the server. Only a reply with error false
     * dismisses the dialog. Error replies, bad JSON or network failures show a toast and leave the
     * dialog open, so the user can press agree again or disagree.
     */
    private void acceptTerms(final String oprId, final Dialog dialog) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiEndpoints.loginBaseUrl + ApiEndpoints.userAgreementPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                hideProgress();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {
                        // The role is read here but nothing uses it; only the dismiss below acts
                        // on success.
                        String role = (String) session.getUserInfo().get("role");

                        dialog.dismiss();

                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The body carries only the mobile and the stored company code, both read at send
                // time. The mobile field of the activity is overwritten as a side effect.
                String compCode = session.getStoredString("companycode");
                HashMap<String, String> user = session.getUserInfo();
                mobile = user.get("mobile");
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile1", mobile);
                params.put("compcode", compCode);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(strReq);
    }

    /**
     * Sets up the views, progress dialog and session, shows the terms dialog when needed, starts
     * the three-minute countdown and wires the submit and resend handlers. The countdown starts
     * before the user does anything, so the OTP validity window opens at screen creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        submitButton = (Button) findViewById(R.id.btn_submit);
        otpInput = (EditText) findViewById(R.id.et_otp);
        otp = otpInput.getText().toString().trim();
        resendOtpView = (TextView) findViewById(R.id.tv_resendotp);
        otpMessageView = (TextView) findViewById(R.id.tv_otpmessage);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        session = new UserPrefs(getApplicationContext());
        // The stored role must be non-null here, and the "tncflg" extra must be present whenever
        // the role is retailer, because equals is called on both directly.
        role = (String) session.getUserInfo().get("role");
        tncFlag=getIntent().getStringExtra("tncflg");
        // Only retailers whose terms flag is "0" are asked to accept terms. Other roles, and
        // retailers with any other flag, go straight to OTP entry.
        if(role.equalsIgnoreCase("retailer")&& tncFlag.equals("0"))
        {
            showTermsDialog();
        }

        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));
        // 180000 ms is a three-minute OTP window.
        startTimer(180000);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed input longer than six characters is rejected with the invalid-OTP
                // message. Empty input gets the prompt below, and anything from one to six
                // characters is sent. Example: "1234567" is rejected, "  4821 " is sent as "4821".
                if (otpInput.getText().toString().trim().length() > 6) {

                    Toast.makeText(OTPActivity.this, getString(R.string.invalid_otp), Toast.LENGTH_SHORT).show();
                } else if (!otpInput.getText().toString().trim().equals("")) {
                    otp = otpInput.getText().toString().trim();
                    HashMap<String, String> user = session.getUserInfo();
                    userName = user.get("name");
                    deviceId = session.getDeviceId();
                    // A null retBar from the session becomes "", so verifyOtp's equals("") checks
                    // and the routing work without a stored barcode.
                    retBar = session.getRetBar();
                    if(retBar==null)
                        retBar="";
                    mobile = user.get("mobile");
                    sessionId = user.get("sessionid");
                    verifyOtp(retBar, otp, deviceId, mobile, sessionId);
                } else
                    Toast.makeText(OTPActivity.this, "Please Enter OTP", Toast.LENGTH_SHORT).show();
            }
        });

        // Resending restarts the full three-minute window before the request is queued, whether or
        // not the request then succeeds.
        resendOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The old timer is cancelled first; otherwise two timers would update the label,
                // and the old one's onFinish would later disable submit and resend.
                countDownTimer.cancel();
                startTimer(180000);
                HashMap<String, String> user = session.getUserInfo();
                deviceId = session.getDeviceId();
                sessionId = user.get("sessionid");
                mobile = user.get("mobile");
                retBar = session.getRetBar();
                // When no barcode is stored, the password comes from the "password" intent extra;
                // with a barcode it is empty. retBar becomes "" in the null case.
                if(retBar==null){
                    retBar="";
                    password = getIntent().getStringExtra("password");
                }
                else
                    password="";
                resendOtp(retBar, deviceId, sessionId, mobile, password);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume, so this activity receives network-state changes while it is
        // in front.
        MyApplication.getInstance().setConnectionCallback(this);
    }

    /**
     * Called with the new connectivity state. Reconnecting only dismisses any offline dialog.
     * Losing the connection replaces any existing dialog with a new one that cannot be cancelled,
     * so it stays until a later callback reports the connection is back.
     */
    @Override
    public void onNetworkStateChanged(boolean connected) {
        if (connected) {
            if (errorDialog != null)
                errorDialog.dismiss();

        } else {
            if (errorDialog != null)
                errorDialog.dismiss();
            errorDialog = new Dialog(this);
            // Requested before setContentView, as the platform requires.
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.custom_dialog_error);
            // A zero ColorDrawable gives the window a fully transparent background, so only the
            // custom layout's own shape shows.
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            TextView headermessageView = (TextView) errorDialog.findViewById(R.id.tvheader);
            TextView messageView = (TextView) errorDialog.findViewById(R.id.tvmessage);
            headermessageView.setTextColor(getResources().getColor(R.color.colorPrimary));
            messageView.setTextColor(Color.parseColor("#000000"));
            messageView.setText("Sorry! Not connected to internet");
            ImageButton btnreload=(ImageButton)errorDialog.findViewById(R.id.btnreload);
            // The reload button is hidden, so the click listener set below is never triggered.
            btnreload.setVisibility(View.GONE);
            btnreload.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
            errorDialog.setCancelable(false);

        }
    }

    /**
     * Despite the parameter name, the value is in milliseconds, as CountDownTimer expects; it
     * ticks once per second. Example: at 125000 ms left, seconds = 125, minutes = 2, seconds = 5,
     * and the label shows "[02:05]".
     */
    public void startTimer(int noOfMinutes) {
        countDownTimer = new CountDownTimer(noOfMinutes, 1000) {
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                otpMessageView.setText("OTP only valid for : [" + String.format("%02d", minutes)
                        + ":" + String.format("%02d", seconds) + "]");
                // Resend is enabled on every tick, which undoes the disable from any earlier
                // onFinish once a new timer is running.
                resendOtpView.setEnabled(true);
            }

            // When the window closes, submit and resend are both disabled; only a successful
            // resend response turns submit back on.
            public void onFinish() {
                otpMessageView.setText("[00:00]");
                submitButton.setEnabled(false);
                resendOtpView.setEnabled(false);
            }
        };
        // Always starts the newly created timer. The reference to any earlier timer is
        // overwritten, so callers must cancel it first.
        countDownTimer.start();
    }
}
