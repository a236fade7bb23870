/*
 * Shared steps for the salesperson season tests, run on a tall screen. openArea logs in as the
 * salesperson and goes through Transactions to a job for a Raipur location. cell finds a list row
 * by its visible text and reads another view in that row. entry reads back what the server's Store
 * saved for a retailer, so a test can check what the screens actually submitted.
 */
package in.renmeza.renmeza_retail.salesperson;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Config;

import backend.Store;
import in.renmeza.renmeza_retail.AppTest;

/**
 * The salesperson's season work (targets, placements, sales returns, reports): a tall screen so
 * the lists show all their rows.
 */
@Config(qualifiers = "w480dp-h2400dp")
public abstract class SalesSeasonBase extends AppTest {

    /** The text of the view with the id in the same list row as the text. */
    protected String cell(String text, String id) throws InterruptedException {
        // Starts at the view that shows the text and climbs through its parents until one contains
        // the id, which is the row holding both. The id must exist in some ancestor of that view.
        View v = view(text);
        while (v.findViewById(app.current().getResources().getIdentifier(id, "id", app.current().getPackageName())) == null) {
            v = (View) v.getParent();
        }
        return ((TextView) v.findViewById(app.current().getResources().getIdentifier(id, "id", app.current().getPackageName()))).getText().toString();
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
        // Matches on the stored retmobileno field and returns the first entry whose mobile equals
        // the retailer's. If no entry matches, it returns null, so a test can assert that nothing
        // was stored.
        for (JsonElement e : server.store.array("sales", list)) {
            if (Store.str(e.getAsJsonObject(), "retmobileno").equals(retailer)) return e.getAsJsonObject();
        }
        return null;
    }
}
