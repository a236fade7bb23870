package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import app.network.ApiEndpoints;

/**
 * Starts the program headless, the way Android would: brings up the replacement backend
 * ({@link BackendServer}, on a free port or -Drenmeza.port), points ApiEndpoints at it and launches
 * the manifest's launcher activity under Robolectric; prints what the screen shows, then reads
 * commands (stdin, or -Dstart.commands="a;b"): click TEXT|ID, type ID TEXT, back, quit.
 * -Dstart.user=MOBILE -Dstart.password=PW, or -Dstart.role=ROLE (the first seeded user of that
 * role), first logs in through the login form, agreeing to any terms shown and answering the OTP
 * screen with the OTP the server sent by "SMS", and prints the hub.
 * Run: mvn -q test-compile exec:java (surefire skips it by its name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(StartApp.class, "run"));
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private BackendServer server;
    /** The activities of the task, the current one last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        server = BackendServer.start(Integer.getInteger("renmeza.port", 0));
        try {
            ApiEndpoints.useServer(server.root());
            Application app = RuntimeEnvironment.getApplication();
            grantPermissions(app);
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            step();
            dump();
            String[] login = credentials();
            if (login != null) logIn(login[0], login[1]);
            // commands from -Dstart.commands="click Click me;quit" (scripted), else from stdin
            String scripted = System.getProperty("start.commands");
            BufferedReader in = scripted != null
                    ? new BufferedReader(new StringReader(scripted.replace(';', '\n')))
                    : new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !stack.isEmpty(); ) {
                String[] w = line.trim().split("\\s+", 3);
                if (w[0].equals("quit")) break;
                if (w[0].equals("click") && w.length > 1) click(line.trim().substring(6).trim());
                else if (w[0].equals("type") && w.length > 2) type(w[1], w[2]);
                else if (w[0].equals("back")) current().onBackPressed();
                else if (!w[0].isEmpty()) System.out.println("unknown command: " + line);
                step();
                dump();
            }
        } finally {
            server.stop();
        }
    }

    /** -Dstart.user/-Dstart.password, or the seeded user of -Dstart.role; null for neither. */
    private String[] credentials() {
        String user = System.getProperty("start.user"), role = System.getProperty("start.role");
        if (user != null) return new String[] {user, System.getProperty("start.password", "")};
        if (role == null) return null;
        for (JsonElement e : server.store.users()) {
            JsonObject u = e.getAsJsonObject();
            if (Store.str(u, "role").equalsIgnoreCase(role)) return new String[] {Store.str(u, "mobile1"), Store.str(u, "password")};
        }
        throw new IllegalArgumentException("no seeded user has the role " + role);
    }

    /** Logs in through the login form as a person would, reading the OTP from the server's SMS. */
    private void logIn(String mobile, String password) throws Exception {
        System.out.println("> logging in as " + mobile);
        type("loginId", mobile);
        type("passward", password);
        click("submitButton");
        step();
        String otpUsed = null;
        for (int i = 0; i < 6 && !stack.isEmpty(); i++) {
            View agree = find(root(), "btnagree");
            String otp = server.lastOtp(mobile);
            if (agree != null && root() != current().getWindow().getDecorView()) {
                dump();
                System.out.println("> agreeing to the terms");
                agree.performClick();
            } else if (current().getClass().getSimpleName().equals("OTPActivity") && otp != null && !otp.equals(otpUsed)) {
                dump();
                System.out.println("> the SMS says " + otp);
                otpUsed = otp;
                type("et_otp", otp);
                click("btn_submit");
            } else {
                break;
            }
            step();
        }
        dump();
    }

    /** The user grants every permission the manifest asks for. */
    private static void grantPermissions(Application app) throws PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    private Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        int from = stack.size();
        for (int i = 0; i < stack.size(); i++) {
            if (clearTask || clearTop && stack.get(i).get().getClass() == cls) { from = i; break; }
        }
        for (int i = stack.size() - 1; i >= from; i--) stack.get(i).get().finish();
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /**
     * Lets the app work: idles the main looper until the server has been quiet for a while (Volley
     * answers on the main looper, which Robolectric runs only when idled), starts the activities
     * the app started, and drops the finished ones, resuming the one that comes back on top.
     */
    private void step() throws Exception {
        for (int round = 0; round < 10; round++) {
            settle();
            Intent next = stack.isEmpty() ? null : shadowOf(current()).getNextStartedActivity();
            if (next == null) break;
            if (next.getComponent() == null) System.out.println("> (asks another app: " + next + ")");
            else start(next);
        }
        // the covered activities are stopped already; only the top one is still resumed
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> c = stack.remove(i);
                if (c == top) c.pause().stop();
                c.destroy();
            }
        }
        if (!stack.isEmpty() && stack.get(stack.size() - 1) != top) {
            stack.get(stack.size() - 1).restart().resume();
            settle();
        }
    }

    private void settle() throws InterruptedException {
        long begin = System.currentTimeMillis();
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // a request the app just queued reaches the server within a few ms: wait at least that
        } while ((System.currentTimeMillis() - begin < 250 || !server.quietFor(250))
                && System.currentTimeMillis() - begin < 20_000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog of the current screen, else the screen. */
    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == current())
                ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    private void dump() {
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (stack.isEmpty()) {
            System.out.println("=== the app has closed");
            return;
        }
        View root = root();
        System.out.println("=== " + current().getClass().getSimpleName() + " — " + current().getTitle()
                + (root == current().getWindow().getDecorView() ? "" : " [dialog]"));
        print(root, "");
        System.out.println("> commands: click TEXT|ID, type ID TEXT, back, quit");
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + idOf(v) + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }

    private static String idOf(View v) {
        try { return v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId()); }
        catch (Resources.NotFoundException e) { return ""; }
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (idOf(v).equals(" #" + key)) return v;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(key)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void click(String key) {
        View v = find(root(), key);
        if (v == null) System.out.println("no view " + key);
        else v.performClick();
    }

    private void type(String id, String text) {
        View v = find(root(), id);
        if (v instanceof EditText) ((EditText) v).setText(text);
        else System.out.println("no text field " + id);
    }
}
