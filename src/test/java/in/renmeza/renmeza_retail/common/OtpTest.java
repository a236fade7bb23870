/*
 * Covers the OTP step for a retailer whose login needs one. On the OTP screen the scheme terms of
 * company V come first, and then the code from the backend's last SMS is entered. openOtpScreen
 * stops at that screen, enterOtp types and submits a code, and tncflg reads the agreement flag the
 * server keeps for the user in company V. server.lastOtp gives the code the backend issued, so
 * tests can enter it, reuse an old one or build one that is sure to be wrong.
 */
package in.renmeza.renmeza_retail.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import in.renmeza.renmeza_retail.AppTest;

/** OTPActivity after a login with otpreq "yes": the OTP, its resend, and the retailer's scheme T&C. */
public class OtpTest extends AppTest {

    private static final String MOBILE = "9000000014", PASSWORD = "otp4567";

    /** Logs in as the retailer who needs an OTP and has not accepted the V scheme T&C yet. */
    private void openOtpScreen() throws Exception {
        app.launch();
        submitLogin(MOBILE, PASSWORD);
        assertEquals(OTPActivity.class, app.current().getClass());
    }

    private void enterOtp(String otp) throws Exception {
        app.type("et_otp", otp);
        click("btn_submit");
    }

    private String tncflg() {
        // Read from the server's record of this user in company V: "1" after agreeing and "0"
        // after refusing.
        return server.store.userCompany(server.store.user(MOBILE), "V").get("tncflg").getAsString();
    }

    @Test
    public void rightOtpFromTheSmsOpensTheHub() throws Exception {
        app.launch();
        // app.logIn passes the OTP step by itself, and the session on the server must end up
        // verified.
        app.logIn(MOBILE, PASSWORD);
        assertEquals(NavigationRoleActivity.class, app.current().getClass());
        String session = prefs().getUserInfo().get("sessionid");
        assertTrue(server.store.sessions.get(session).verified);
    }

    @Test
    public void wrongTooLongOrEmptyOtpIsRefusedAndResendSendsANewOne() throws Exception {
        openOtpScreen();
        click("btnagree");
        String first = server.lastOtp(MOBILE);
        // the app's own checks answer at once, before any request
        app.type("et_otp", "1234567");
        app.click("btn_submit");
        assertEquals("Invalid OTP", toast());
        app.type("et_otp", " ");
        app.click("btn_submit");
        assertEquals("Please Enter OTP", toast());
        // Chooses a code that differs from the issued one, so the wrong-OTP path is certain to
        // run.
        enterOtp(first.equals("000000") ? "111111" : "000000");
        assertEquals("Invalid OTP", toast());
        assertEquals(OTPActivity.class, app.current().getClass());
        click("tv_resendotp");
        assertEquals("OTP has been sent to the registered mobile number", toast());
        // After a resend the first code no longer works; only the newest one is accepted.
        enterOtp(first);
        assertEquals("Invalid OTP", toast());
        enterOtp(server.lastOtp(MOBILE));
        assertEquals(NavigationRoleActivity.class, app.current().getClass());
    }

    @Test
    public void retailerAgreesToTheSchemeTerms() throws Exception {
        openOtpScreen();
        assertEquals("Terms and Conditions", text("tvtermshead"));
        assertTrue(text("tvtermsandconditions").startsWith(server.store.company("V").get("compterms").getAsString()));
        click("btnagree");
        assertEquals("1", tncflg());
        // After agreeing, the terms panel is gone and the OTP submit button is shown.
        assertEquals(null, app.find(app.root(), "btnagree"));
        assertTrue(app.find(app.root(), "btn_submit") != null);
    }

    @Test
    public void retailerWhoDisagreesIsLoggedOut() throws Exception {
        openOtpScreen();
        click("btndisagree");
        assertEquals(LoginActivity.class, app.current().getClass());
        assertEquals("0", tncflg());
        // Refusing the terms logs the user out on both sides, leaving no session in prefs or on
        // the server.
        assertNull(prefs().getUserInfo().get("sessionid"));
        assertTrue(server.store.sessions.isEmpty());
    }
}
