/*
 * Replaces Robolectric's GpsStatus handling on LocationManager with a plain listener list that a
 * test can drive. Registering the same listener twice keeps one entry and still reports success.
 * Removing an unknown listener does nothing.
 */
package ru.ixrotor.ayay;

// The device's part, a stand-in: a phone running the app's targetSdk accepts GpsStatus listeners
// and answers getGpsStatus, while Robolectric's own LocationManager shadow refuses both above
// API 30. Registered in robolectric.properties, so every test and the start runner use it.

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocationManager.class)
public class GpsShadowLocationManager extends ShadowLocationManager {

    private final List<GpsStatus.Listener> gpsListeners = new ArrayList<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (!gpsListeners.contains(listener)) {
            gpsListeners.add(listener);
        }
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.remove(listener);
    }

    // An empty status (no satellites) unless the caller passes one to fill, as a device without
    // a GNSS report yet answers.
    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        // createEmpty is not public API, hence the reflective call.
        return status != null ? status : ReflectionHelpers.callStaticMethod(GpsStatus.class, "createEmpty");
    }

    // The registered listeners, for a test to call onGpsStatusChanged on.
    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        // Returns a copy, so a listener that removes itself while being called does not disturb
        // the caller's loop.
        return new ArrayList<>(gpsListeners);
    }
}
