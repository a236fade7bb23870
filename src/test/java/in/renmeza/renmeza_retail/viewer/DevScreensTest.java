/*
 * Opens the developer screens one after another through open, which starts an activity and runs
 * one step. The test presses each screen's one button and checks the outcome. TestActivity is then
 * reused as the host for ChartFragment, whose pie chart must colour its first slice with the app's
 * blue.
 */
package in.renmeza.renmeza_retail.viewer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.chart.ChartFragment;
import in.renmeza.renmeza_retail.AppTest;
import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.notification.SendNotificationToUserActivity;
import in.renmeza.renmeza_retail.retailer.CardViewTestActivity;
import in.renmeza.renmeza_retail.test.ImageTestActivity;
import in.renmeza.renmeza_retail.test.NotificationTestActivity;
import in.renmeza.renmeza_retail.test.TestActivity;
import lecho.lib.hellocharts.view.PieChartView;

/** The developer screens, which nothing in the app starts, open and do their one thing. */
public class DevScreensTest extends AppTest {

    /**
     * Starts the activity straight from an Intent, without going through any app screen. After one
     * step it returns whatever activity is current, so a caller can cast it to the type it opened.
     */
    private Activity open(Class<? extends Activity> screen) throws Exception {
        app.start(new Intent(RuntimeEnvironment.getApplication(), screen));
        app.step();
        return app.current();
    }

    @Test
    public void developerScreensOpen() throws Exception {
        open(ImageTestActivity.class);
        open(CardViewTestActivity.class);
        open(TestActivity.class);
        // TestActivity's scanner button shows a text alert. OK dismisses it before the next screen
        // opens.
        app.click("btnscanner");
        assertEquals("This is text alert message", dialogMessage());
        app.click("OK");
        open(NotificationTestActivity.class);
        click("btnsendnotification");
        assertEquals(SendNotificationToUserActivity.class, app.current().getClass());
        // commitNow adds the fragment synchronously, so the chart view can be found on the very
        // next line.
        AppCompatActivity host = (AppCompatActivity) open(TestActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChartFragment()).commitNow();
        PieChartView pie = host.findViewById(R.id.chart);
        // Compares resolved colour ints, so the check holds whatever value colorBlue has.
        assertEquals(ContextCompat.getColor(host, R.color.colorBlue), pie.getPieChartData().getValues().get(0).getColor());
    }
}
