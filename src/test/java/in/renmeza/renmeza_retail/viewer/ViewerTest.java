/*
 * Gives report tests two readers for a report's ListView, both found by id in the current root.
 * rows counts the data rows, and footer reads a view from the footer row.
 */
package in.renmeza.renmeza_retail.viewer;

import android.widget.ListView;
import android.widget.TextView;

import in.renmeza.renmeza_retail.AppTest;

/** What the viewer report tests share: the rows and the footer of a report's list. */
public abstract class ViewerTest extends AppTest {

    /** The rows of the report's list (its footer aside). */
    protected int rows(String listId) {
        ListView list = (ListView) app.find(app.root(), listId);
        // With no adapter the count is 0. Otherwise the adapter's count includes the footer views,
        // so they are subtracted; one footer and two data rows give 2.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The text of a view of the report's footer, shown or scrolled off. */
    protected String footer(String listId, String id) {
        ListView list = (ListView) app.find(app.root(), listId);
        // The footer is the adapter's last position. Building it through getView works even when
        // it is scrolled out of sight.
        return ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(
                app.current().getResources().getIdentifier(id, "id", app.current().getPackageName()))).getText().toString();
    }
}
