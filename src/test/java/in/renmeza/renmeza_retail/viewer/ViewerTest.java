package in.renmeza.renmeza_retail.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import in.renmeza.renmeza_retail.AppTest;

/** What the viewer report tests share: picking dates and spinner items, rows of a report, scans on a day. */
public abstract class ViewerTest extends AppTest {

    /** Taps the date field, sets the day on the picker (month 1-12) and presses OK. */
    protected void date(String id, int day, int month, int year) {
        app.click(id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the spinner's item with that text and lets the app load what follows. */
    protected void select(String id, String item) throws Exception {
        Spinner s = (Spinner) app.find(app.root(), id);
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).toString().equals(item)) s.setSelection(i);
        app.step();
    }

    /** The rows of the report's list (its footer aside). */
    protected int rows(String listId) {
        ListView list = (ListView) app.find(app.root(), listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The text of a view of the report's footer, shown or scrolled off. */
    protected String footer(String listId, String id) {
        ListView list = (ListView) app.find(app.root(), listId);
        return ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(
                app.current().getResources().getIdentifier(id, "id", app.current().getPackageName()))).getText().toString();
    }

    /** A coupon credited to the retailer on the day (yyyy-MM-dd), as RetailerPages stores it. */
    protected void scanned(String code, String retailer, String compcode, String day) {
        server.store.array("retail", "scans").add(BackendServer.obj("code", code, "mobile1", retailer, "compcode", compcode, "date", day, "by", retailer));
    }
}
