/*
 * Test screen with two buttons: one registers this device's stored FCM token with the backend, the
 * other opens the screen for sending a notification to a user. Registration reads the token from
 * FcmTokenStore, posts it through ApiRequest to the register-device endpoint, and shows either the
 * server's "message" or the error text in a toast.
 */
package in.renmeza.renmeza_retail.test;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiCallback;
import app.api.ApiRequest;
import app.session.FcmTokenStore;
import app.network.ApiEndpoints;
import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.notification.SendNotificationToUserActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationTestActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_test);

        // Both buttons are looked up after setContentView; an id absent from the layout would make
        // findViewById return null and the setOnClickListener call below throw.
        Button btnReg = (Button) findViewById(R.id.btnreg);
        Button btnSendNotification = (Button) findViewById(R.id.btnsendnotification);

        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap runs a new registration with its own progress dialog, so rapid taps can
                // send several requests.
                registerDevice();
            }
        });

        btnSendNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NotificationTestActivity.this, SendNotificationToUserActivity.class);
                startActivity(i);
            }
        });



    }

    /**
     * Sends the stored FCM token to the register endpoint. The progress dialog is shown first and
     * is dismissed before the null-token return and when the success or error callback runs.
     */
    private void registerDevice() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Registering Device...");
        progressDialog.show();

        // The token is read at tap time rather than in onCreate, so a token stored after the
        // screen opened is still picked up.
        final String token = FcmTokenStore.getInstance(this).getToken();

        if (token == null) {
            progressDialog.dismiss();
            Toast.makeText(this, "Token not generated", Toast.LENGTH_LONG).show();
            return;
        }

        // Two fields are posted: a fixed value under "email" and the stored token under "token".
        HashMap<String, String> params = new HashMap<>();

        params.put("email", "5550100000");
        params.put("token", token);

        new ApiRequest().send(this, ApiEndpoints.registerDevicePage, params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();

                // The response must be a JSON object with a string "message"; if parsing fails or
                // the key is absent, getString throws JSONException, the trace is printed and no
                // toast appears, though the dialog has already been dismissed.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    Toast.makeText(NotificationTestActivity.this, message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                // The error text from ApiRequest is shown as given; the dialog is closed first so
                // the toast is not hidden behind it.
                Toast.makeText(NotificationTestActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
