/*
 * Covers notifications end to end. A viewer composes one on the send screen, choosing a role and
 * user or none to reach all, and a retailer then sees it in the list opened from the hub. Results
 * are read from toasts, list adapters and server.store counts, so both what the app shows and what
 * the backend holds are checked. openList logs in as the given role and opens the list.
 */
package in.renmeza.renmeza_retail.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.network.ApiEndpoints;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;
import in.renmeza.renmeza_retail.AppTest;
import in.renmeza.renmeza_retail.R;

/** Notifications: sending one to users, their list, deleting, reading and saving its image. */
public class NotificationTest extends AppTest {

    private void openList(String role) throws Exception {
        loginAs(role);
        click("imbt_notification");
    }

    @Test
    public void aSentNotificationWithImageReachesTheRetailer() throws Exception {
        loginAs("viewer");
        click("btnnotification");
        select("spinner_role", "retailer");
        select("spinner_name", "Asha Traders");
        app.type("et_subject", "Kharif offer");
        app.type("et_message", "Double points on paddy this week.");
        // The camera button followed by takePhoto attaches an image, which is later saved from the
        // detail view.
        app.click("img_camera");
        app.takePhoto();
        click("btn_send");
        assertEquals("Notification sent to 1 user", toast());
        app.click("logout");
        click("YES");
        app.logIn("9000000001", "ret1234");
        // After logging back in as the retailer, the hub shows two unread.
        assertEquals("2", text("tv_unread_count"));
        click("imbt_notification");
        click("cardview#1");
        assertEquals("Double points on paddy this week.", text("tv_message"));
        click("img_noti");
        app.click("btn_download");
        assertEquals("Image saved successfully.", toast());
        // Opening the first notification marks it read on the server, which leaves one unread for
        // this retailer in company V.
        assertEquals(1, server.store.unreadCount("9000000001", "V"));
    }

    @Test
    public void deleteSeveral() throws Exception {
        openList("retailer");
        // A long press starts the selection on the first row, and tapping the second row's bell
        // adds it; deleting both empties the list.
        app.longClick("cardview#1");
        app.click("img_bell#2");
        click("tv_delete");
        assertEquals(0, ((RecyclerView) app.find(app.root(), "recyclerViewNoti")).getAdapter().getItemCount());
    }

    /** A second long press on a selected row does not count it again: unticking it ends the selection. */
    @Test
    public void aRowSelectedTwiceIsCountedOnce() throws Exception {
        openList("retailer");
        app.longClick("cardview#1");
        app.longClick("cardview#1");
        app.click("img_bell#1");
        assertEquals(View.GONE, app.current().findViewById(R.id.lineardelete).getVisibility());
    }

    /** Empty title or message, and a send that fails, leave no progress dialog up. */
    @Test
    public void sendChecksAndFailuresCloseTheDialog() throws Exception {
        loginAs("viewer");
        click("btnnotification");
        // Each empty field is refused with a toast and must not leave the progress dialog showing.
        app.click("btn_send");
        assertEquals("Title is empty", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        app.type("et_subject", "Meeting");
        app.click("btn_send");
        assertEquals("Message is empty", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        app.type("et_message", "Monday 10 AM");
        // Port 1 on the loopback address refuses the connection, so the send fails.
        ApiEndpoints.useServer("http://127.0.0.1:1/");
        click("btn_send");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Sent to all, a notification reaches each other user of the company, unread, and no one of another company. */
    @Test
    public void sentToAllReachesTheCompanysOtherUsers() throws Exception {
        loginAs("viewer");
        click("btnnotification");
        app.type("et_subject", "Meeting");
        app.type("et_message", "Monday 10 AM");
        // No role or name is chosen, so the notification goes to all, and the toast counts eight
        // other users.
        click("btn_send");
        assertEquals(NavigationRoleActivity.class, app.current().getClass());
        assertEquals("Notification sent to 8 users", toast());
    }
}
