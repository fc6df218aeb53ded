package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import app.pelsanix.rostam_mobile.MainActivity;

/**
 * Receives the fixes that startLocationUpdates asks for and hands each one to the UI thread,
 * where TaggedTask kind 9 sends it to Dart as onLocationUpdate.
 */
public final class LocationUpdateListener implements LocationListener {
    public final MainActivity activity;

    public LocationUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocationChanged(Location location) {
        this.activity.runOnUiThread(new TaggedTask(9, this.activity, location));
    }

    // Before API 30 these three have no default body, so devices down to API 24 need them.
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }
}
