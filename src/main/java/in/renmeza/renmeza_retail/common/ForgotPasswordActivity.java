package in.renmeza.renmeza_retail.common;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.renmeza.renmeza_retail.R;

/**
 * Opened by LoginActivity after forgotPassPage accepted the request, with the extra "mobile" the
 * server answered. The server texts the password itself, so this screen only says where it
 * went; LoginActivity stays open beneath it, and the button or Back returns there.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        String mobile = getIntent().getStringExtra("mobile");

        TextView messageView = findViewById(R.id.tv_forgotmessage);
        // The number is shown exactly as it arrived in the extra.
        messageView.setText("Your password has been sent to your registered mobile number "
                + mobile + ". Please log in with it.");

        Button backButton = findViewById(R.id.btn_backtologin);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The status bar colour call exists only from Lollipop, so older devices keep the theme's
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorGreen));
        }
    }
}
