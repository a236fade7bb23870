/*
 * Drives the hub screen that follows login through the shared AppTest helpers. Each test logs in
 * or launches the app, taps views by id name, and checks the current activity, the fragment inside
 * the hub and texts on screen. Server state is read back from server.store, so a test can tell
 * that an action reached the backend as well, as when a logout removes the session there too. The
 * offline checks share one helper that cuts the network and restores it on whichever screen is in
 * front, so the same dialog is checked at login, at the OTP step and in the hub.
 */
package in.renmeza.renmeza_retail.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import in.renmeza.renmeza_retail.AppTest;
import in.renmeza.renmeza_retail.admin.AdminHomeActivity;
import in.renmeza.renmeza_retail.cnf.TransferHomeFragment;
import in.renmeza.renmeza_retail.notification.NotificationActivity;
import in.renmeza.renmeza_retail.retailer.RetailerHomeFragment;
import in.renmeza.renmeza_retail.salesperson.SalesPersonHomeFragment;
import in.renmeza.renmeza_retail.vnrviewer.ViewerHomeFragment;

/** NavigationRoleActivity: the home of each role, its entries (notifications, terms, profile, logout), the offline dialog. */
public class HubTest extends AppTest {

    @Test
    public void eachRoleSeesItsHome() throws Exception {
        // Each row pairs a role with the home fragment it should get. "fat" shares the salesperson
        // home and "NSM" the viewer home, while null marks admin, who leaves the hub for an
        // activity of its own.
        Object[][] homes = {{"retailer", RetailerHomeFragment.class}, {"salesperson", SalesPersonHomeFragment.class},
                {"fat", SalesPersonHomeFragment.class}, {"cnf", TransferHomeFragment.class},
                {"viewer", ViewerHomeFragment.class}, {"NSM", ViewerHomeFragment.class}, {"admin", null}};
        for (Object[] home : homes) {
            // Clearing stored prefs first keeps the previous role's session from carrying into the
            // next login.
            prefs().clear();
            loginAs((String) home[0]);
            if (home[1] == null) {
                assertEquals(AdminHomeActivity.class, app.current().getClass());
            } else {
                // The role is the failure message, so a wrong row names itself.
                assertEquals((String) home[0], home[1], hubFragment().getClass());
                // The toolbar title begins with the logged-in user's name from prefs, followed by
                // a newline.
                assertTrue(text("toolbar_title").startsWith(prefs().getUserInfo().get("name") + "\n"));
            }
        }
    }

    @Test
    public void profileShowsTheUser() throws Exception {
        loginAs("retailer");
        click("imbt_profile");
        assertEquals(UserProfileActivity.class, app.current().getClass());
        assertEquals("Asha Traders", text("tv_profile_name"));
        assertEquals("9000000001", text("tv_profile_mobile"));
        // The role line joins the role name with its code in brackets.
        assertEquals("retailer (RET)", text("tv_profile_role"));
        assertEquals("RQV0001", text("tv_profile_qrcode"));
        click("back_nav");
        assertEquals(NavigationRoleActivity.class, app.current().getClass());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        loginAs("retailer");
        app.click("logout");
        click("YES");
        assertEquals(LoginActivity.class, app.current().getClass());
        // Logout must clear the session both in the app's prefs and on the server.
        assertNull(prefs().getUserInfo().get("sessionid"));
        assertTrue(server.store.sessions.isEmpty());
        // A fresh launch after logout must land on the login form, which finding its submit button
        // proves.
        app.launch();
        assertTrue(app.find(app.root(), "submitButton") != null);
    }

    @Test
    public void notificationsAndTermsOpenFromTheHub() throws Exception {
        loginAs("retailer");
        click("imbt_terms");
        assertTrue(hubFragment() instanceof TermsAndConditionsFragment);
        assertTrue(text("labelterms").length() > 0);
        // Pressing back and stepping the app swaps the terms fragment back for the retailer home.
        app.current().onBackPressed();
        app.step();
        assertTrue(hubFragment() instanceof RetailerHomeFragment);
        click("imbt_notification");
        assertEquals(NotificationActivity.class, app.current().getClass());
    }

    /** The dialog shows on the screen in front while the network is down and goes when it is back. */
    private void dropAndRestoreTheNetwork() throws Exception {
        app.network(false);
        app.step();
        // The current screen's class name is the failure message, so a screen that lacks the
        // dialog is named.
        assertEquals(app.current().getClass().getSimpleName(), "Sorry! Not connected to internet", text("tvmessage"));
        app.network(true);
        app.step();
        // null from text means the message view is no longer on screen.
        assertNull(text("tvmessage"));
    }

    @Test
    public void offlineDialogShowsWhileTheNetworkIsDown() throws Exception {
        app.launch();
        dropAndRestoreTheNetwork();
        submitLogin("9000000014", "otp4567");
        // This user's OTP screen first asks for agreement to the scheme terms; agreeing leaves the
        // OTP form in place.
        click("btnagree");
        assertEquals(OTPActivity.class, app.current().getClass());
        dropAndRestoreTheNetwork();
        app.type("et_otp", server.lastOtp("9000000014"));
        click("btn_submit");
        assertEquals(NavigationRoleActivity.class, app.current().getClass());
        // Checked a third time, once the hub is open.
        dropAndRestoreTheNetwork();
    }
}
