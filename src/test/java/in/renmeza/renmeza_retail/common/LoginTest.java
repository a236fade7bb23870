/*
 * Exercises the login screen against the in-process backend: field checks, server errors, the
 * first-login terms of use, picking among several companies, forgot password, and automatic login
 * from a saved session at launch. Tests start either from app.launch() with no session or from
 * loginAs, which leaves a saved session for the next launch to reuse. Results are checked on
 * screen (dialog, toast, current activity) and in stored prefs or server.store, so each path shows
 * what it persisted. The latest dialog is dismissed before the next submit, so dialogMessage reads
 * the new one.
 */
package in.renmeza.renmeza_retail.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.network.ApiEndpoints;
import app.session.FcmTokenStore;
import backend.BackendServer;
import in.renmeza.renmeza_retail.AppTest;
import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.retailer.RetailerHomeFragment;

/** LoginActivity: the form and its checks, terms of use, several companies, forgot password, auto-login. */
public class LoginTest extends AppTest {

    @Test
    public void withoutSessionTheFormChecksItsFields() throws Exception {
        app.launch();
        assertEquals(LoginActivity.class, app.current().getClass());
        assertEquals("Forgot Password?", text("forgotpassward"));
        // Each empty field is refused by the app before any request, each with its own dialog.
        submitLogin("", "ret1234");
        assertEquals("Please enter Mobile Number", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        submitLogin("9000000001", "");
        assertEquals("Please enter Password", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // the connection is lost just before the tap: Android has not told the app yet
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network through the shadow, rather than through app.network(false),
        // leaves the app's connectivity listener unaware, so the refusal must come from the check
        // made at submit time.
        shadowOf(cm).setActiveNetworkInfo(null);
        submitLogin("9000000001", "ret1234");
        assertEquals("No internet access", dialogMessage());
        // A refused login stores no session.
        assertNull(prefs().getUserInfo().get("sessionid"));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        app.launch();
        submitLogin("9000000001", "ret9999");
        // The server's own message is shown as it is, and the user stays on the login screen.
        assertEquals("Incorrect password, please try again", dialogMessage());
        assertEquals(LoginActivity.class, app.current().getClass());
        assertNull(prefs().getUserInfo().get("sessionid"));
        ShadowDialog.getLatestDialog().dismiss();
        submitLogin("9000000099", "ret1234");
        assertEquals("This mobile number is not registered", dialogMessage());
    }

    @Test
    public void rightPasswordSavesTheSessionAndOpensTheHub() throws Exception {
        app.launch();
        submitLogin("9000000001", "ret1234");
        assertEquals(NavigationRoleActivity.class, app.current().getClass());
        // The stored session id must be one the server holds, and "V" is the company code kept for
        // this single-company retailer.
        assertTrue(server.store.sessions.containsKey(prefs().getUserInfo().get("sessionid")));
        assertEquals("V", prefs().getStoredString("companycode"));
    }

    @Test
    public void firstLoginAsksToAgreeToTheTermsOfUse() throws Exception {
        app.launch();
        submitLogin("9000000015", "new5678");
        assertEquals("Terms of Use", text("tvtermshead"));
        // Disagreeing keeps the user at login with a toast, and agreeing then goes on to the hub.
        click("btndisagree");
        assertEquals("You need to agree to terms of use to enter the app", toast());
        assertEquals(LoginActivity.class, app.current().getClass());
        click("btnagree");
        assertEquals(NavigationRoleActivity.class, app.current().getClass());
        // The server stores the agreement as apptncflg "1" for that user.
        assertEquals("1", server.store.user("9000000015").get("apptncflg").getAsString());
    }

    @Test
    public void userOfSeveralCompaniesPicksOne() throws Exception {
        app.launch();
        submitLogin("9000000013", "two3456");
        assertEquals(CompanyListActivity.class, app.current().getClass());
        RecyclerView list = app.current().findViewById(R.id.recyclerViewCompany);
        // This user belongs to two companies, so the list shows two rows.
        assertEquals(2, list.getChildCount());
        // The "#2" suffix picks the second match, which chooses company "PS"; "#1" in the next
        // test chooses "V".
        click("imageview_logo#2");
        assertEquals(NavigationRoleActivity.class, app.current().getClass());
        assertEquals("PS", prefs().getStoredString("companycode"));
        assertTrue(hubFragment() instanceof RetailerHomeFragment);
    }

    @Test
    public void pickedCompanyGoesOnToTheOtpWhenNeeded() throws Exception {
        // Turning on otpreq for the user before launch sends the company choice on to the OTP
        // screen instead of the hub.
        server.store.user("9000000013").addProperty("otpreq", "yes");
        app.launch();
        submitLogin("9000000013", "two3456");
        click("imageview_logo#1");
        assertEquals(OTPActivity.class, app.current().getClass());
        assertEquals("V", prefs().getStoredString("companycode"));
    }

    @Test
    public void forgotPasswordOpensItsScreenForThatMobile() throws Exception {
        app.launch();
        app.type("loginId", "9000000003");
        click("forgotpassward");
        assertEquals(ForgotPasswordActivity.class, app.current().getClass());
        // The number typed in the login field is carried into the forgot-password message.
        assertTrue(text("tv_forgotmessage").contains("9000000003"));
        click("btn_backtologin");
        assertEquals(LoginActivity.class, app.current().getClass());
    }

    @Test
    public void forgotPasswordNeedsARegisteredMobile() throws Exception {
        app.launch();
        click("forgotpassward");
        // With no number typed, the app refuses before asking the server, while an unregistered
        // number gets the server's message.
        assertEquals("Please enter the Mobile No", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        app.type("loginId", "9000000099");
        click("forgotpassward");
        assertEquals("This mobile number is not registered", dialogMessage());
        assertEquals(LoginActivity.class, app.current().getClass());
    }

    @Test
    public void savedSessionLogsInAtStartAndRegistersThePushToken() throws Exception {
        loginAs("retailer");
        // A token saved before launch is sent during auto-login, and the server stores it under
        // the retailer's mobile.
        FcmTokenStore.getInstance(RuntimeEnvironment.getApplication()).saveToken("tok-1");
        app.launch();
        assertEquals(NavigationRoleActivity.class, app.current().getClass());
        assertEquals("tok-1", server.store.tokens.get("9000000001"));
    }

    @Test
    public void staleSessionIsRefusedAtStart() throws Exception {
        loginAs("retailer");
        // Clearing the server's sessions makes the saved one unknown, so launch must show
        // BackendServer.STALE and fall back to the login form.
        server.store.sessions.clear();
        app.launch();
        assertEquals(BackendServer.STALE, toast());
        assertEquals(LoginActivity.class, app.current().getClass());
        assertTrue(app.find(app.root(), "submitButton") != null);
    }

    @Test
    public void registeringDialogGoesWhenTheServerFails() throws Exception {
        loginAs("retailer");
        FcmTokenStore.getInstance(RuntimeEnvironment.getApplication()).saveToken("tok-2");
        // The register-device page throws, so that request fails while the auto-login still
        // reaches the hub.
        server.page(form -> { throw new IllegalStateException("down"); }, ApiEndpoints.registerDevicePage);
        app.launch();
        assertEquals(NavigationRoleActivity.class, app.current().getClass());
        // No progress dialog may be left showing after the failure.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }
}
