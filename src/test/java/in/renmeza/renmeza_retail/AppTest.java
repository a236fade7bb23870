/*
 * Common base for the Robolectric job tests. Before each test it starts a BackendServer and wraps
 * it in a Driver, and after each test it stops the server, so no state carries over between tests.
 * Subclasses work through the helpers here: gestures that find views by id or text, let the app
 * run until its work is done, and then read screens, dialogs, toasts and the server's store.
 * loginAs is the usual entry point, and openReport builds on it.
 */
package in.renmeza.renmeza_retail;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Driver;
import backend.RetailerPages;

/** Base of the job tests: a fresh replacement backend for each test, the driver of the app, and the gestures and readings the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Replaced in every test by startServer; subclasses read and seed its store directly.
     */
    protected BackendServer server;
    protected Driver app;

    @Before
    public void startServer() throws Exception {
        // Started before the Driver, which is built on top of it.
        server = BackendServer.start(0);
        app = new Driver(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Types the mobile and password into the login form and submits it. */
    protected void submitLogin(String mobile, String password) throws Exception {
        app.type("loginId", mobile);
        app.type("passward", password);
        // The ids are the login form's own, spelled as the layout has them. click then lets the
        // login request finish.
        click("submitButton");
    }

    /** Starts the app from its launcher and logs in as the first seeded user of the role. */
    protected Activity loginAs(String role) throws Exception {
        // The first element is the mobile and the second the password, which is how the login call
        // below uses them.
        String[] user = app.userOfRole(role);
        app.launch();
        app.logIn(user[0], user[1]);
        return app.current();
    }

    /** Where the gestures below look for views: the showing dialog, else the current screen. */
    protected View root() {
        return app.root();
    }

    /** The visible view with that id or text there (KEY#N: the N-th). */
    protected View view(String key) throws InterruptedException {
        return app.view(key);
    }

    /** Taps the view with that id or text (a list's row as a finger does) and lets the app work. */
    protected void click(String key) throws Exception {
        // Tests that need to see state before the app's queued work runs call app.click directly,
        // which skips this step.
        app.click(key);
        app.step();
    }

    /** Picks the spinner's item with that text and lets the app load what follows. */
    protected void select(String id, String item) throws Exception {
        app.select(id, item);
        app.step();
    }

    /** Taps the date field, sets the day on its picker (month 1-12), presses OK and lets the app work. */
    protected void pickDate(String id, int day, int month, int year) throws Exception {
        app.date(id, day, month, year);
        app.step();
    }

    /** Logs in as the role, opens the home's reports (btnreport) and the report of the button. */
    protected void openReport(String role, String button) throws Exception {
        loginAs(role);
        click("btnreport");
        click(button);
    }

    /** Clicks the button that asks the scanner app for a scan, and the scanner app reads the code. */
    protected void scanFrom(String button, String code) throws Exception {
        click(button);
        app.scan(code);
    }

    /** The text of the view with that id on the showing dialog or else the current screen. */
    protected String text(String id) {
        // Searches under root(), so an open dialog hides the screen behind it.
        return text(root(), id);
    }

    /** The text of the view with that id under the view, or null if none. */
    protected String text(View in, String id) {
        View v = app.find(in, id);
        // Returns null both when nothing has the id and when the view is not a TextView.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** The message of the dialog showing now, or null. */
    protected static String dialogMessage() {
        // Only the most recently created dialog is checked, and a hidden one counts as none.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        // Reads the standard android.R.id.message view, so dialogs without it give null.
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static String toast() {
        // Returns the latest toast ever shown, which may come from an earlier action if the last
        // one raised none.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A coupon credited to the retailer on the day (yyyy-MM-dd), as RetailerPages stores a scan. */
    protected void scanned(String code, String retailer, String compcode, String day) {
        // Adds a record to the server's retail scans array with "by" set to the retailer itself,
        // so it counts as the retailer's own scan.
        server.store.array("retail", "scans").add(BackendServer.obj("code", code, "mobile1", retailer, "compcode", compcode, "date", day, "by", retailer));
    }

    /** The fragment the hub (NavigationRoleActivity) shows. */
    protected Fragment hubFragment() {
        // The cast assumes the current screen is a FragmentActivity, which the hub is.
        return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.nav_container);
    }

    /** The retailer's points and redemption in company V, as the server computes them now. */
    protected JsonObject redemption(String retailer) {
        // Company "V" is fixed; the result comes from a new RetailerPages over the live store.
        return new RetailerPages(server.store).redemption(retailer, "V");
    }

    /** The app's saved session (UserPrefs). */
    protected static app.session.UserPrefs prefs() {
        // Built on Robolectric's application, so it reads the same preferences the app wrote.
        return new app.session.UserPrefs(org.robolectric.RuntimeEnvironment.getApplication());
    }
}
