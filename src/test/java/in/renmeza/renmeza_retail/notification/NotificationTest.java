package in.renmeza.renmeza_retail.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.network.ApiEndpoints;
import in.renmeza.renmeza_retail.common.NavigationRoleActivity;
import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.viewer.ViewerTest;

/** Notifications: sending one to users, their list, deleting, reading and saving its image. */
public class NotificationTest extends ViewerTest {

    /** The card of the list's row. */
    private View row(int i) {
        return ((RecyclerView) app.find(app.root(), "recyclerViewNoti")).getChildAt(i).findViewById(R.id.cardview);
    }

    private void openList(String role) throws Exception {
        loginAs(role);
        app.click("imbt_notification");
        app.step();
    }

    @Test
    public void aSentNotificationWithImageReachesTheRetailer() throws Exception {
        loginAs("viewer");
        app.click("btnnotification");
        app.step();
        select("spinner_role", "retailer");
        select("spinner_name", "Asha Traders");
        app.type("et_subject", "Kharif offer");
        app.type("et_message", "Double points on paddy this week.");
        app.click("img_camera");
        app.takePhoto();
        app.click("btn_send");
        app.step();
        assertEquals("Notification sent to 1 user", toast());
        app.click("logout");
        app.click("YES");
        app.step();
        app.logIn("9000000001", "ret1234");
        assertEquals("2", text("tv_unread_count"));
        app.click("imbt_notification");
        app.step();
        row(0).performClick();
        app.step();
        assertEquals("Double points on paddy this week.", text("tv_message"));
        app.click("img_noti");
        app.step();
        app.click("btn_download");
        assertEquals("Image saved successfully.", toast());
        assertEquals(1, server.store.unreadCount("9000000001", "V"));
    }

    @Test
    public void deleteSeveral() throws Exception {
        openList("retailer");
        row(0).performLongClick();
        ((View) row(1).findViewById(R.id.img_bell)).performClick();
        app.click("tv_delete");
        app.step();
        assertEquals(0, ((RecyclerView) app.find(app.root(), "recyclerViewNoti")).getAdapter().getItemCount());
    }

    /** A second long press on a selected row does not count it again: unticking it ends the selection. */
    @Test
    public void aRowSelectedTwiceIsCountedOnce() throws Exception {
        openList("retailer");
        row(0).performLongClick();
        row(0).performLongClick();
        ((View) row(0).findViewById(R.id.img_bell)).performClick();
        assertEquals(View.GONE, app.current().findViewById(R.id.lineardelete).getVisibility());
    }

    /** Empty title or message, and a send that fails, leave no progress dialog up. */
    @Test
    public void sendChecksAndFailuresCloseTheDialog() throws Exception {
        loginAs("viewer");
        app.click("btnnotification");
        app.step();
        app.click("btn_send");
        assertEquals("Title is empty", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        app.type("et_subject", "Meeting");
        app.click("btn_send");
        assertEquals("Message is empty", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        app.type("et_message", "Monday 10 AM");
        ApiEndpoints.useServer("http://127.0.0.1:1/");
        app.click("btn_send");
        app.step();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Sent to all, a notification reaches each other user of the company, unread, and no one of another company. */
    @Test
    public void sentToAllReachesTheCompanysOtherUsers() throws Exception {
        loginAs("viewer");
        app.click("btnnotification");
        app.step();
        app.type("et_subject", "Meeting");
        app.type("et_message", "Monday 10 AM");
        app.click("btn_send");
        app.step();
        assertEquals(NavigationRoleActivity.class, app.current().getClass());
        assertEquals(2, server.store.unreadCount("9000000001", "V"));
        assertEquals(1, server.store.unreadCount("9000000013", "V"));
        assertEquals(0, server.store.unreadCount("9000000007", "V"));
        assertEquals(0, server.store.unreadCount("9000000002", "PS"));
    }
}
