/*
 * Builds a read-only profile page entirely from the stored session. onCreate reads the user map
 * once from UserPrefs, sets up the toolbar and the back button, then copies each map value into
 * its TextView. Nothing is fetched from the server or saved, so the page shows whatever the last
 * login stored in the session.
 */
package in.renmeza.renmeza_retail.common;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.session.UserPrefs;

import in.renmeza.renmeza_retail.R;

import java.util.HashMap;

/**
 * Shows the signed-in user from the session (no profile page exists on the server): name,
 * mobile, role, location, state, territory, and for a retailer the own QR code value that
 * salespeople scan. Started without extras; Back returns to the screen that opened it.
 */
public class UserProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        UserPrefs session = new UserPrefs(getApplicationContext());
        HashMap<String, String> user = session.getUserInfo();

        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // The title is set on the action bar and then copied into the toolbar's own title
        // TextView; the built-in title is turned off next so the text appears only once, in the
        // custom view.
        getSupportActionBar().setTitle("My Profile");
        toolbarTitle.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageButton backButton = findViewById(R.id.back_nav);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() instead of starting another screen, so the activity that opened this
                // one comes back to the front.
                finish();
            }
        });

        // The role is shown with its short form where the login gave one, e.g. "salesperson (TM)".
        String role = user.get("role");
        String roleShort = user.get("rolesh");
        // A blank or whitespace-only short form adds nothing, so the role is shown alone.
        if (roleShort != null && !roleShort.trim().isEmpty()) {
            role = role + " (" + roleShort + ")";
        }

        ((TextView) findViewById(R.id.tv_profile_name)).setText(user.get("name"));
        ((TextView) findViewById(R.id.tv_profile_mobile)).setText(user.get("mobile"));
        ((TextView) findViewById(R.id.tv_profile_role)).setText(role);
        ((TextView) findViewById(R.id.tv_profile_location)).setText(user.get("oprloc"));
        ((TextView) findViewById(R.id.tv_profile_state)).setText(user.get("oprstate"));
        ((TextView) findViewById(R.id.tv_profile_territory)).setText(user.get("territory"));

        // Only a retailer has an own QR code; the row is hidden for everyone else.
        String qrCode = user.get("retqrcode");
        // Whitespace-only values count as absent; GONE removes the whole row and its space from
        // the layout.
        if (qrCode == null || qrCode.trim().isEmpty()) {
            findViewById(R.id.layout_profile_qrcode).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_profile_qrcode)).setText(qrCode);
        }

        // setStatusBarColor exists only from API 21; older devices keep the theme's status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }
}
