// Stand-in for the devices and the person (see README, "Stand-ins"): drives the app under Robolectric, answers its scanner, camera and photo requests.
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.network.ApiEndpoints;

/**
 * Drives the app under Robolectric as a person and Android would, against the replacement backend:
 * keeps the task's activities, starts the ones the app starts (following CLEAR_TASK / CLEAR_TOP),
 * idles the main looper until the server has been quiet (Volley answers on the main looper), finds
 * views by id or text, types and clicks. Used by {@link StartApp} and by the tests.
 */
public class Driver {
    public final BackendServer server;
    /** The activities of the task, the current one last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toastsSeen;
    /** ZXing's scanner screen: a device (the camera) that is not run; {@link #scan} answers it. */
    private static final String SCANNER_APP = "com.journeyapps.barcodescanner.CaptureActivity";
    private Intent scanRequest;
    private Activity scanRequester;

    /** Points the app at the server and grants the permissions the manifest asks for. */
    public Driver(BackendServer server) throws Exception {
        this.server = server;
        ApiEndpoints.useServer(server.root());
        grantPermissions(RuntimeEnvironment.getApplication());
    }

    /** Starts the manifest's launcher activity, as Android does, and lets it work. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        step();
        return stack.isEmpty() ? null : current();
    }

    /** The mobile and password of the first seeded user of the role. */
    public String[] userOfRole(String role) {
        for (JsonElement e : server.store.users()) {
            JsonObject u = e.getAsJsonObject();
            if (Store.str(u, "role").equalsIgnoreCase(role)) return new String[] {Store.str(u, "mobile1"), Store.str(u, "password")};
        }
        throw new IllegalArgumentException("no seeded user has the role " + role);
    }

    /** Logs in through the login form as a person would, reading the OTP from the server's SMS. */
    public void logIn(String mobile, String password) throws Exception {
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

    /** The current screen; null when the app has closed. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public void start(Intent intent) throws Exception {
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
    public void step() throws Exception {
        for (int round = 0; round < 10; round++) {
            settle();
            Intent next = stack.isEmpty() ? null : shadowOf(current()).getNextStartedActivity();
            if (next == null) break;
            if (next.getComponent() != null && next.getComponent().getClassName().equals(SCANNER_APP)) {
                scanRequest = next;
                scanRequester = current();
                continue;
            }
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

    public void settle() throws InterruptedException {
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
    public View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == current())
                ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    public void dump() {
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
        System.out.println("> commands: click TEXT|ID, type ID TEXT, back, scan CODE, camera CODE, photo, quit");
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

    public View find(View v, String key) {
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


    /** Clicks the visible view with that id or text, on the showing dialog or else the screen. */
    public void click(String key) {
        View v = find(root(), key);
        if (v == null) throw new IllegalStateException("no view " + key);
        v.performClick();
    }

    /** Types into the visible text field with that id. */
    public void type(String id, String text) {
        View v = find(root(), id);
        if (!(v instanceof EditText)) throw new IllegalStateException("no text field " + id);
        ((EditText) v).setText(text);
    }

    /**
     * The scanner app read a code: hands the app the result ZXing returns (request code 49374,
     * extra SCAN_RESULT) for the last scan it asked for, and lets the app work.
     */
    public void scan(String code) throws Exception {
        if (scanRequest == null) throw new IllegalStateException("the app asked for no scan");
        Intent request = scanRequest;
        scanRequest = null;
        shadowOf(scanRequester).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        step();
    }

    /**
     * Stand-in for the camera: shows the code to the current screen's camera (play-services-vision
     * CameraSource), i.e. hands it, as one detected barcode, to the detector's processor that the
     * screen registered; then lets the app work.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void showToCamera(String code) throws Exception {
        Detector.Processor processor = find(current(), Detector.Processor.class, 4);
        if (processor == null) throw new IllegalStateException("no camera detector on " + current());
        Barcode barcode = new Barcode();
        barcode.rawValue = barcode.displayValue = code;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, barcode);
        processor.receiveDetections(new Detector.Detections(items, new Frame.Metadata(), true));
        step();
    }

    /**
     * Stand-in for the camera app: answers the last photo the app asked for (ACTION_IMAGE_CAPTURE)
     * with a new JPEG, as the camera does: written where EXTRA_OUTPUT points (a new MediaStore row:
     * the file its DATA column names), else handed back as the "data" thumbnail; then lets the app
     * work. Returns the JPEG.
     */
    public byte[] takePhoto() throws Exception {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(current()).getNextStartedActivityForResult();
            if (request == null) throw new IllegalStateException("the app asked for no photo");
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()));
        BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, (int) System.nanoTime());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        final byte[] jpeg = out.toByteArray();
        Intent result = new Intent();
        Uri row = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (row == null) result.putExtra("data", BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        shadowOf(current()).receiveResult(request.intent, Activity.RESULT_OK, result);
        if (row != null) {
            // the file of the row (MediaStore's DATA column), written only now: Robolectric's image
            // decoder cannot draw a preview from a file descriptor, so the screen's preview finds no file
            try (Cursor c = current().getContentResolver().query(row, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                c.moveToFirst();
                File file = new File(c.getString(0));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), jpeg);
            }
        }
        step();
        return jpeg;
    }

    /** The first object of the type reachable through the fields of {@code from}, up to a depth. */
    private static <T> T find(Object from, Class<T> type, int depth) throws IllegalAccessException {
        if (from == null || depth == 0) return null;
        for (Class<?> c = from.getClass(); c != null && c != Object.class && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType().isPrimitive() || Modifier.isStatic(f.getModifiers()) || f.getType().getName().startsWith("java.")) continue;
                f.setAccessible(true);
                Object value = f.get(from);
                if (type.isInstance(value)) return type.cast(value);
                T found = value instanceof View || value instanceof Activity ? null : find(value, type, depth - 1);
                if (found != null) return found;
            }
        }
        return null;
    }
}
