/*
 * Shows one notification that was saved in preferences under "notification_obj": its title,
 * message and an optional Base64-encoded image decoded into a bitmap. If the item's status is "0",
 * it sends the read endpoint the item's id. Tapping the image decodes it again and opens
 * PreviewImageActivity with the bitmap as extra "BitmapImage". Back navigation returns to
 * NotificationActivity. onCreate binds the views before populateDetails uses them.
 */
package in.renmeza.renmeza_retail.notification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.NotificationItem;
import app.network.ApiEndpoints;
import app.api.ApiCallback;
import app.api.ApiRequest;
import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;

import java.util.HashMap;
import java.util.Map;

public class NotificationDetailsActivity extends AppCompatActivity {

    // ── UI components ─────────────────────────────────────────────────────────
    private TextView subjectText;
    private TextView messageText;
    private ImageView notiImage;
    private ImageButton backButton;

    // ── Data ──────────────────────────────────────────────────────────────────
    private UserPrefs session;

    // ── Setup ─────────────────────────────────────────────────────────────────

    private void bindViews() {
        TextView label = findViewById(R.id.label_subject);
        subjectText = findViewById(R.id.tv_subject);
        messageText = findViewById(R.id.tv_message);
        notiImage   = findViewById(R.id.img_noti);
    }

    private void populateDetails() {
        session = new UserPrefs(getApplicationContext());

        // Declared final so the image click listener below can read the item's code later.
        final NotificationItem item = (NotificationItem) session.getObject(
                "notification_obj", NotificationItem.class);
        subjectText.setText(item.getTitle());
        messageText.setText(item.getMessage());

        // trim makes a code of only spaces count as no image. INVISIBLE hides the image but keeps
        // its space in the layout.
        if (!item.getCode().trim().isEmpty()) {
            try {
                notiImage.setVisibility(View.VISIBLE);
                // Malformed Base64 throws IllegalArgumentException, which the catch below logs
                // while the view stays visible. Bytes that are not an image make decodeByteArray
                // return null, so nothing is drawn.
                byte[] decodedString = Base64.decode(item.getCode(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                notiImage.setImageBitmap(decodedByte);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            notiImage.setVisibility(View.INVISIBLE);
        }

        // A status of "0" is treated as unread, so only those items trigger the read request.
        if (item.getStatus().equals("0")) {
            markAsRead(item.getNotificationId());
        }

        backButton = findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NotificationDetailsActivity.this, NotificationActivity.class));
                finish();
            }
        });

        // Same API 21 guard as the list screen, since setStatusBarColor does not exist before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen));

        notiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bitmap is decoded again from the stored code, not taken from the view.
                // Bitmap is Parcelable, so it can go into the intent directly.
                byte[] decodedString = Base64.decode(item.getCode(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                Intent intent = new Intent(NotificationDetailsActivity.this, PreviewImageActivity.class);
                // The key "BitmapImage" must match the one PreviewImageActivity reads.
                intent.putExtra("BitmapImage", decodedByte);
                startActivity(intent);
            }
        });
    }

    // ── Network ───────────────────────────────────────────────────────────────

    private void markAsRead(String noteId) {
        String mobile = (String) session.getUserInfo().get("mobile");
        String deviceId = session.getDeviceId();
        String orgId = session.getStoredString("companycode");

        Map<String, String> params = new HashMap<>();
        params.put("mobile1", mobile);
        params.put("sessionid", "");
        params.put("deviceid", "");
        params.put("compcode", orgId);
        params.put("noteid", noteId);

        // The response is not used on either path, so the screen looks the same whether or not the
        // request succeeds.
        new ApiRequest().send(this, ApiEndpoints.notificationReadPage, params, new ApiCallback() {
            @Override public void onSuccess(String response) {
                System.out.println("jksdk");
            }
            @Override public void onError(String response) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        startActivity(new Intent(this, NotificationActivity.class));
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        // Views are bound first because populateDetails writes to them right away.
        bindViews();
        populateDetails();
    }
}
