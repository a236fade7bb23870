// Stand-in for the devices and the person (see README, "Stand-ins"): drives the app under Robolectric, answers its scanner, camera and photo requests.
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import app.core.common.api.RetrofitClient;
import app.network.ApiEndpoints;
import app.network.VolleySingleton;
import okhttp3.OkHttpClient;

/**
 * Drives the app under Robolectric as a person and Android would, against the replacement backend:
 * keeps the task's activities, starts the ones the app starts (following CLEAR_TASK / CLEAR_TOP) and
 * runs the services it starts, idles the main looper until the app's requests have been answered
 * and delivered, finds views by id or text, and does a person's gestures. Used by {@link StartApp}
 * and by the tests.
 */
public class Driver {
    public final BackendServer server;
    /** The activities of the task, the current one last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The running services of the app, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int toastsSeen, serviceStarts;
    /** ZXing's scanner screen: a device (the camera) that is not run; {@link #scan} answers it. */
    private static final String SCANNER_APP = "com.journeyapps.barcodescanner.CaptureActivity";
    private Intent scanRequest;
    private Activity scanRequester;
    /** The app's Volley requests queued and not yet finished (their answers delivered). */
    private final AtomicInteger requests = new AtomicInteger();
    private final OkHttpClient retrofitHttp;
    private final NetworkInfo online;

    /** The device's Google Play services: present and up to date (declared by the start and the tests that need them). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Always reports Play services as present and up to date, whatever the device. The
            // real GoogleApiAvailability checks the installed Google Play services and can return
            // codes such as SERVICE_MISSING or SERVICE_VERSION_UPDATE_REQUIRED.
            return ConnectionResult.SUCCESS;
        }
    }

    /** Points the app at the server, grants the permissions the manifest asks for, and counts the app's requests. */
    public Driver(BackendServer server) throws Exception {
        this.server = server;
        // a spinner's selection (the app's own or a pick) reaches its listener once, from the spinner's
        // layout, as on a phone; without this property Robolectric's shadow tells it a second time at once
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ApiEndpoints.useServer(server.root());
        Application app = RuntimeEnvironment.getApplication();
        grantPermissions(app);
        ((RequestQueue) field(VolleySingleton.getInstance(app), "requestQueue")).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) requests.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requests.decrementAndGet();
        });
        retrofitHttp = (OkHttpClient) field(RetrofitClient.getInstance(), "httpClient");
        online = connectivity().getActiveNetworkInfo();
    }

    private static Object field(Object of, String name) throws ReflectiveOperationException {
        Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    /** Starts the manifest's launcher activity, as Android does, and lets it work. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        step();
        return stack.isEmpty() ? null : current();
    }

    /** Closes the app (every screen of its task) and starts it again from the launcher. */
    public Activity relaunch() throws Exception {
        for (ActivityController<? extends Activity> c : stack) c.get().finish();
        step();
        return launch();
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
        // CLEAR_TASK is followed here even without FLAG_ACTIVITY_NEW_TASK, which Android requires
        // alongside it. Apart from CLEAR_TASK and CLEAR_TOP, every other intent flag and the
        // manifest's launch modes (singleTop, singleTask) are ignored. So once the clearing is
        // done, each start always adds a new instance on top, where Android may instead reuse an
        // existing one.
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
     * Lets the app work: idles the main looper until the app's requests have been answered and
     * delivered ({@link #settle}), starts the activities and runs the services the app started,
     * and drops the finished activities, resuming the one that comes back on top.
     */
    public void step() throws Exception {
        for (int round = 0; round < 10; round++) {
            settle();
            Intent next = stack.isEmpty() ? null : shadowOf(current()).getNextStartedActivity();
            if (next == null) break;
            // The scanner screen is never created or put on the stack. The request is kept for
            // scan to answer, and the asking screen stays resumed, whereas on a phone the
            // scanner's screen would cover and pause it.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(SCANNER_APP)) {
                scanRequest = next;
                scanRequester = current();
                continue;
            }
            // An intent without a component is only printed. No other app is resolved or run and
            // no result comes back, unlike Android, which would open the matching app or show a
            // chooser.
            if (next.getComponent() == null) System.out.println("> (asks another app: " + next + ")");
            else start(next);
        }
        runServices();
        settle();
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

    /** Runs the services the app started, stops the ones it stopped, as Android does. */
    private void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> c = services.remove(i.getComponent().getClassName());
            if (c != null) c.destroy();
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (!services.containsKey(name)) services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
            // Start ids come from one counter shared by all services, so a service can get ids
            // such as 1 then 3. Android numbers the start ids of each service on its own, starting
            // at 1.
            services.get(name).startCommand(0, ++serviceStarts);
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> c = it.next();
            if (shadowOf(c.get()).isStoppedBySelf()) {
                it.remove();
                c.destroy();
            }
        }
    }

    /**
     * Idles the main looper until the app's requests (Volley's, and Retrofit's uploads) have been
     * answered and their answers delivered, and the ones those queued too; at most 20 s.
     */
    public void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (pending() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (pending() == 0) return;
            }
            // Only Volley requests and Retrofit's running calls are waited for. After 20 s it
            // returns without any error, even if requests are still pending.
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    /** The app's requests not yet answered and delivered: Volley's, and Retrofit's running calls. */
    private int pending() {
        return requests.get() + retrofitHttp.dispatcher().runningCallsCount();
    }

    /** The topmost showing dialog of the current screen (not a progress dialog), else the screen. */
    public View root() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && !(d instanceof ProgressDialog) && (c == current() || !(c instanceof Activity))) return d.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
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
        System.out.println("> commands: click TEXT|ID[#N], longclick TEXT|ID[#N], type ID [TEXT], select ID ITEM, date ID D-M-YYYY,"
                + " back, scan CODE, camera CODE, photo, gps LAT LON, network off|on, relaunch, quit");
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {  // with a CompoundButton's tick and a field's error, shown even without text
            CharSequence text = ((TextView) v).getText(), error = ((TextView) v).getError();
            String tick = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "";
            if (text.length() > 0 || !tick.isEmpty() || error != null) {
                System.out.println(indent + v.getClass().getSimpleName() + idOf(v) + tick + (text.length() > 0 ? ": " + text : "")
                        + (error != null ? "  (error: " + error + ")" : ""));
            }
        }
        if (v instanceof ImageView && v.getId() != View.NO_ID) {
            System.out.println(indent + v.getClass().getSimpleName() + idOf(v) + (v.getContentDescription() == null ? "" : " (" + v.getContentDescription() + ")"));
        }
        if (v instanceof Spinner) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < ((Spinner) v).getCount(); i++) items.add(((Spinner) v).getItemAtPosition(i));
            System.out.println(indent + "Spinner" + idOf(v) + " items: " + items);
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

    /** The first visible view with that id or text (not a field's) under v, or null. */
    public View find(View v, String key) {
        List<View> found = new ArrayList<>();
        collect(v, key, found, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    private void collect(View v, String key, List<View> found, int wanted) {
        if (v.getVisibility() != View.VISIBLE || found.size() >= wanted) return;
        if (idOf(v).equals(" #" + key) || v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().equals(key)) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), key, found, wanted);
        }
    }

    /**
     * The visible view with that id or text on the topmost dialog or else the screen; KEY#N is the
     * N-th of several (1 = first). Rows of lists not yet on screen are scrolled to.
     */
    public View view(String key) throws InterruptedException {
        int n = 1;
        Matcher m = Pattern.compile("(.+)#(\\d+)").matcher(key);
        if (m.matches()) {
            key = m.group(1);
            n = Integer.parseInt(m.group(2));
        }
        List<View> found = new ArrayList<>(), lists = new ArrayList<>();
        collect(root(), key, found, n);
        for (View v : all(root(), lists)) {
            while (found.size() < n && v.canScrollVertically(1)) {
                if (v instanceof RecyclerView) v.scrollBy(0, v.getHeight() / 2);
                else ((AbsListView) v).scrollListBy(v.getHeight() / 2);
                settle();
                found.clear();
                collect(root(), key, found, n);
            }
        }
        if (found.size() < n) throw new IllegalStateException("no view " + key + (n > 1 ? "#" + n : ""));
        return found.get(n - 1);
    }

    /** The visible lists under v. */
    private static List<View> all(View v, List<View> lists) {
        if (v.getVisibility() != View.VISIBLE) return lists;
        if (v instanceof RecyclerView || v instanceof AbsListView) lists.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), lists);
        return lists;
    }

    /**
     * Taps the view with that id or text ({@link #view}) as a finger does: the view, or the nearest
     * one around it that listens to clicks; in a list, the row: the list's item click (ListView,
     * ExpandableListView, a dialog's items) or, in a RecyclerView, a touch (row listeners read touches).
     */
    public void click(String key) throws InterruptedException {
        View v = view(key), target = v;
        while (!target.hasOnClickListeners() && !(target instanceof CompoundButton)) {
            ViewParent p = target.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            if (p instanceof RecyclerView) {
                touch((RecyclerView) p, v);
                return;
            }
            if (!(p instanceof View)) {
                target = v; // nothing around it listens: the view itself
                break;
            }
            target = (View) p;
        }
        target.performClick();
    }

    /** A finger's tap on the view, in the list that holds it. */
    private static void touch(RecyclerView list, View v) {
        int[] at = new int[2], origin = new int[2];
        v.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + v.getWidth() / 2f, y = at[1] - origin[1] + v.getHeight() / 2f;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap, not the second of a double tap
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Long-presses the view with that id or text ({@link #view}), or the nearest one around it that listens to long presses. */
    public void longClick(String key) throws InterruptedException {
        View v = view(key);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performLongClick();
    }

    /** Types into the visible text field with that id ("" empties it). */
    public void type(String id, String text) throws InterruptedException {
        View v = view(id);
        if (!(v instanceof EditText)) throw new IllegalStateException("no text field " + id);
        ((EditText) v).setError(null); // as a keyboard's edit: the old error goes, the app's watchers may set theirs again
        ((EditText) v).setText(text);
    }

    /** Picks the item with that text on the spinner with that id. */
    public void select(String id, String item) throws InterruptedException {
        View v = view(id);
        if (!(v instanceof Spinner)) throw new IllegalStateException("no spinner " + id);
        Spinner s = (Spinner) v;
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(item)) {
                s.setSelection(i);
                return;
            }
        }
        throw new IllegalStateException("no item " + item + " on " + id);
    }

    /** Taps the date field with that id, sets the day (month 1-12) on the picker it opens and presses OK. */
    public void date(String id, int day, int month, int year) throws InterruptedException {
        click(id);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof DatePickerDialog) || !d.isShowing()) throw new IllegalStateException("no date picker from " + id);
        ((DatePickerDialog) d).updateDate(year, month - 1, day);
        ((DatePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The phone is at that place: its GPS is on and reports it (to the app's listeners too). */
    public void gps(double latitude, double longitude) {
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(gps).simulateLocation(here);
    }

    /** The phone loses or gets its connection, and Android tells the app. */
    public void network(boolean on) {
        shadowOf(connectivity()).setActiveNetworkInfo(on ? online : null);
        // The broadcast carries no extras. Android's CONNECTIVITY_ACTION broadcast sets extras
        // such as EXTRA_NO_CONNECTIVITY when the connection is lost, so an app receiver that reads
        // them finds nothing here.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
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
        // The barcode goes straight to the processor with a blank Frame.Metadata and no camera
        // frame behind it. With a running CameraSource, the detector itself would produce the
        // detections from frames.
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
                // The DATA column is read from the row the app created. If the app's provider
                // gives no such column or no row, moveToFirst and getString fail here.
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
