/*
 * Shows the activity_card_view_test layout and nothing else, with no listeners, state or data
 * loading.
 */
package in.renmeza.renmeza_retail.retailer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.renmeza.renmeza_retail.R;

public class CardViewTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_view_test);

    }
}
