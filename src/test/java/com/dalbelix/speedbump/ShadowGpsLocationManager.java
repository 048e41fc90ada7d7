package com.dalbelix.speedbump;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's location manager as a device running an app that targets API 30 or less has it:
 * GpsStatus listeners are accepted (Robolectric's shadow refuses them above API 30), and so are
 * GpsStatus.NmeaListeners, which sendNmea feeds.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {

    private final List<GpsStatus.Listener> gpsStatusListeners = new CopyOnWriteArrayList<>();
    private final List<GpsStatus.NmeaListener> nmeaListeners = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    @Implementation
    protected boolean addNmeaListener(GpsStatus.NmeaListener listener) {
        nmeaListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeNmeaListener(GpsStatus.NmeaListener listener) {
        nmeaListeners.remove(listener);
    }

    /** Hands one NMEA sentence to every registered NmeaListener. */
    public void sendNmea(long timestamp, String sentence) {
        for (GpsStatus.NmeaListener l : nmeaListeners) {
            l.onNmeaReceived(timestamp, sentence);
        }
    }
}
