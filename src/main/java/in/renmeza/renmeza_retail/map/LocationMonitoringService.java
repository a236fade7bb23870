/*
 * Runs as a started, unbound service. onStartCommand registers this object with the
 * LocationManager, and every fix then arrives in onLocationChanged on the main thread.
 * onLocationChanged forwards each fix as an in-process broadcast, and onDestroy unregisters the
 * listener. The locationManager field doubles as the registered-already flag, so repeated start
 * requests add no further listeners.
 */
package in.renmeza.renmeza_retail.map;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Watches the device location while it runs and broadcasts each fix locally (action
 * ACTION_LOCATION_UPDATE, String extras "extra_latitude" and "extra_longitude"), starting with the
 * last known one. Needs the location permission, which its starter checks first.
 */
public class LocationMonitoringService extends Service implements LocationListener {

    /**
     * Receivers must register through LocalBroadcastManager for this action, because the broadcast
     * never leaves the app process.
     */
    public static final String ACTION_LOCATION_UPDATE = "in.renmeza.renmeza_retail.map.LOCATION_UPDATE";
    public static final String EXTRA_LATITUDE = "extra_latitude";
    public static final String EXTRA_LONGITUDE = "extra_longitude";

    /**
     * Passed with a minimum distance of 0, so each provider is asked for a fix roughly every 10 s
     * whether the device moves or not.
     */
    private static final long UPDATE_INTERVAL_MS = 10000;

    private LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                // Only enabled providers are used, and each sends its own fixes, so receivers can
                // get interleaved fixes from different providers, such as GPS and network.
                for (String provider : locationManager.getProviders(true)) {
                    if (provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                        continue; // it only repeats the fixes of the others
                    }
                    // The cached fix is broadcast first so listeners have a position before the
                    // first fresh update, which can take a while to arrive.
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        onLocationChanged(last);
                    }
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // Permission withdrawn since the start was asked for: nothing to watch.
                stopSelf();
            }
        }
        // START_STICKY has the system restart the service after killing it; a new instance starts
        // with locationManager null and registers again.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(ACTION_LOCATION_UPDATE);
        // Coordinates travel as strings, e.g. a latitude of 12.5 is sent as "12.5".
        intent.putExtra(EXTRA_LATITUDE, String.valueOf(location.getLatitude()));
        intent.putExtra(EXTRA_LONGITUDE, String.valueOf(location.getLongitude()));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            // Removes this listener from every provider at once; this also runs after stopSelf in
            // the permission failure path.
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes binding impossible, so the service is used only through start
        // requests.
        return null;
    }
}
