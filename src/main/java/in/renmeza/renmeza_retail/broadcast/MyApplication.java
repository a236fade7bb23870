/*
 * Keeps itself in a static field so receivers can reach it, and registers the connectivity
 * receiver at start on newer Android. It relays connection states to the one screen last set as
 * callback and drops repeats.
 */
package in.renmeza.renmeza_retail.broadcast;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

/**
 * The app's Application. It tells the screen in front when the device gets or loses its
 * connection.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private CheckInternetConnectionBroadcast.NetworkStateListener connectionCallback;
    /**
     * Null until the first report, so that report is always passed on. After that it holds the
     * last state seen, even when no screen was set to hear it.
     */
    private Boolean connected;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // From Android 7.0 a receiver declared in the manifest no longer gets CONNECTIVITY_CHANGE,
        // so there it is registered here, for as long as the app runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(new CheckInternetConnectionBroadcast(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /** The screen that gets the changes from now on (each screen sets itself in onResume). */
    public void setConnectionCallback(CheckInternetConnectionBroadcast.NetworkStateListener listener) {
        // Only one screen is held, and setting a new one replaces the previous one.
        connectionCallback = listener;
    }

    /** Passes on a change only: the same change can arrive through both registrations. */
    void networkStateChanged(boolean connectedNow) {
        // For example, reports true, true, false deliver true and then false; the second true is
        // dropped.
        if (connected != null && connected == connectedNow) {
            return;
        }
        connected = connectedNow;
        if (connectionCallback != null) {
            connectionCallback.onNetworkStateChanged(connectedNow);
        }
    }
}
