/*
 * Drives the admin through a QR scan from the home screen, rescans on the success screen, and
 * finishes with the profile and logout. The checks compare the retailer fields shown against the
 * seeded store, and after logout they confirm the server kept no sessions.
 */
package in.renmeza.renmeza_retail.admin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import in.renmeza.renmeza_retail.AppTest;
import in.renmeza.renmeza_retail.common.LoginActivity;
import in.renmeza.renmeza_retail.common.UserProfileActivity;

/** The admin's jobs: a retailer identified by its QR code; profile and logout. */
public class AdminTest extends AppTest {

    private String shown() {
        // Joins the four fields with "|". When no retailer is found all four are empty, giving
        // "|||".
        return text("tv_crop") + "|" + text("tv_variety") + "|" + text("tv_ups") + "|" + text("tv_schemepoints");
    }

    @Test
    public void scanShowsTheRetailerAndRescansInPlace() throws Exception {
        loginAs("admin");
        assertEquals(AdminHomeActivity.class, app.current().getClass());
        // The home screen uses btnscanner. The success screen has its own scannerButton, which
        // rescans without leaving that screen.
        scanFrom("btnscanner", "RQV0106");
        assertEquals(AdminScanSuccessActivity.class, app.current().getClass());
        assertEquals("Sahu Beej Bhandar|Chhattisgarh|Dhamtari|Kurud", shown());
        scanFrom("scannerButton", "RQP0002");
        assertEquals("Bharat Agro|Bihar|Patna|Patna", shown());
        scanFrom("scannerButton", "RQX9999");
        // On the success screen an unknown code is reported in tv_message and the fields are
        // cleared. From the home screen it is a toast instead.
        assertEquals("No retailer has the QR code RQX9999", text("tv_message"));
        assertEquals("|||", shown());
    }

    @Test
    public void unknownQrLeavesTheAdminHome() throws Exception {
        loginAs("admin");
        scanFrom("btnscanner", "RQX9999");
        assertEquals("No retailer has the QR code RQX9999", toast());
        assertEquals(AdminHomeActivity.class, app.current().getClass());
    }

    @Test
    public void profileThenLogout() throws Exception {
        loginAs("admin");
        click("imbt_profile");
        assertEquals(UserProfileActivity.class, app.current().getClass());
        assertEquals("Farah Khan", text("tv_profile_name"));
        click("back_nav");
        // No step here, so the confirmation dialog is still open when YES is clicked.
        app.click("logout");
        click("YES");
        assertEquals(LoginActivity.class, app.current().getClass());
        // Logging out removes the session on the server too.
        assertEquals(0, server.store.sessions.size());
    }
}
