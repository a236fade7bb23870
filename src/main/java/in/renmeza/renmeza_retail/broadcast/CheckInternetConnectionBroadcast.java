/*
 * Turns each broadcast into one boolean read at that moment from NetworkChecker and ignores the
 * intent's extras; MyApplication decides whether it counts as a change.
 */
package in.renmeza.renmeza_retail.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.network.NetworkChecker;

/**
 * Receives CONNECTIVITY_CHANGE and passes the device's connected state to MyApplication, which
 * tells the screen in front.
 */
public class CheckInternetConnectionBroadcast extends BroadcastReceiver {

    /** Implemented by the screens that show the "not connected" dialog. */
    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean connected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // MyApplication.getInstance() is set in Application.onCreate, which runs before any
        // receiver in the process.
        MyApplication.getInstance().networkStateChanged(new NetworkChecker(context).isConnected());
    }
}
