package in.renmeza.renmeza_retail.salesperson;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Store;
import in.renmeza.renmeza_retail.AppTest;

/**
 * The salesperson's season work (targets, placements, sales returns, reports): a tall screen so
 * the lists show all their rows, gestures on the topmost dialog, and on list rows.
 */
@Config(qualifiers = "w480dp-h2400dp")
public abstract class SalesSeasonBase extends AppTest {

    /** The topmost showing dialog (not a progress dialog), else the screen. */
    @Override
    protected View root() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && !(d instanceof ProgressDialog)) return d.getWindow().getDecorView();
        }
        return app.current().getWindow().getDecorView();
    }

    protected void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** The text of the view with the id in the same list row as the text. */
    protected String cell(String text, String id) {
        View v = view(text);
        while (v.findViewById(app.current().getResources().getIdentifier(id, "id", app.current().getPackageName())) == null) {
            v = (View) v.getParent();
        }
        return ((TextView) v.findViewById(app.current().getResources().getIdentifier(id, "id", app.current().getPackageName()))).getText().toString();
    }

    /** Taps the list row (or group) that shows the text. */
    protected void row(String text) throws Exception {
        tap(view(text));
    }

    /** Taps the list row (or group) the view is in. */
    protected void tap(View v) throws Exception {
        ViewParent p = v.getParent();
        while (!(p instanceof RecyclerView) && !(p instanceof AdapterView)) {
            v = (View) p;
            p = v.getParent();
        }
        if (p instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) p;
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        app.step();
    }

    /** From the salesperson's hub: Transactions, the job's button, then the area Raipur / Raipur / location. */
    protected void openArea(String button, String location) throws Exception {
        loginAs("salesperson");
        click("btnadd");
        click(button);
        select("spinner_district", "Raipur");
        select("spinner_loc", location);
        click("button_submit");
    }

    /** The retailer's entry of data/sales.json's list (targets, salesreturns), or null. */
    protected JsonObject entry(String list, String retailer) {
        for (JsonElement e : server.store.array("sales", list)) {
            if (Store.str(e.getAsJsonObject(), "retmobileno").equals(retailer)) return e.getAsJsonObject();
        }
        return null;
    }
}
