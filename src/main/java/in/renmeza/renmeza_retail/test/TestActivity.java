/*
 * Test screen whose image button only opens an OK alert through the shared UiUtils instance;
 * tapping it starts no scan.
 */
package in.renmeza.renmeza_retail.test;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import app.network.UiUtils;

import in.renmeza.renmeza_retail.R;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        ImageButton btn = (ImageButton) findViewById(R.id.btnscanner);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.getInstance().showOkAlert(TestActivity.this, "This is text alert message");
            }
        });

    }
}
