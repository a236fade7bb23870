/*
 * Test screen that only displays the image test layout; onCreate inflates it before looking up
 * views, since findViewById finds views only after setContentView.
 */
package in.renmeza.renmeza_retail.test;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import in.renmeza.renmeza_retail.R;

public class ImageTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_test);

        ImageView img = (ImageView) findViewById(R.id.imageView3);

        LinearLayout lin = (LinearLayout) findViewById(R.id.parent);

    }
}
