package in.renmeza.renmeza_retail;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Driver;

/** Base of the job tests: a fresh replacement backend for each test, and the driver of the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected Driver app;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        app = new Driver(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app from its launcher and logs in as the first seeded user of the role. */
    protected Activity loginAs(String role) throws Exception {
        String[] user = app.userOfRole(role);
        app.launch();
        app.logIn(user[0], user[1]);
        return app.current();
    }

    /** The text of the view with that id on the showing dialog or else the current screen. */
    protected String text(String id) {
        View v = app.find(app.root(), id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** The message of the dialog showing now, or null. */
    protected static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The app's saved session (UserPrefs). */
    protected static app.session.UserPrefs prefs() {
        return new app.session.UserPrefs(org.robolectric.RuntimeEnvironment.getApplication());
    }
}
