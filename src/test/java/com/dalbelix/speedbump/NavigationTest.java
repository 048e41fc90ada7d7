/*
 * Drives the service's navigator through Robolectric. ServiceHarness starts the service and the
 * tests wait for its gps listener. They then feed fixes through the shadow location manager, NMEA
 * sentences through ShadowGpsLocationManager or accelerometer events through the sensor shadow.
 * Checks cover the NAV_DATA_UPDATE broadcasts, the messages the FleetServerStub receives and the
 * service's static counters. Fixes must come after startNavigating, since before that no listener
 * takes them. lat and sec run on across a test, so each fix is one second and some metres after
 * the one before.
 */
package com.dalbelix.speedbump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.norsavio.messages.NavigationInfo;
import com.norsavio.messages.NorsaVioMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * A millisecond base: fix number n carries T0 + 1000·n, so its time in seconds is T0/1000 + n.
     */
    private static final long T0 = 1262304000000L;

    private ServiceHarness h;
    private LocationManager lm;
    private int sec = 0;
    private double lat = 33.4;

    @Before
    public void setUp() throws Exception {
        h = new ServiceHarness();
        lm = (LocationManager) h.app.getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    private void startNavigating() throws InterruptedException {
        h.start(SpeedBump.SERVICE_START_POWERON);
        // The service registers for gps updates on its own threads, so this polls up to 5 s for
        // the listener instead of expecting it right after start.
        assertTrue(ServiceHarness.waitUntil(() -> !shadowOf(lm).getLocationUpdateListeners("gps").isEmpty(), 5000));
    }

    /** A GPS fix one second after the last, moved north by metres, at speed m/s (none if < 0). */
    private void fix(double metres, float speed, float accuracy) {
        // About 111000 m make a degree of latitude, so 30 m moves lat by about 0.00027°.
        lat += metres / 111000;
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(-111.9);
        l.setTime(T0 + 1000L * ++sec);
        if (speed >= 0) {
            l.setSpeed(speed);
        }
        // With accuracy 0 the location carries no accuracy at all, which the navigator drops.
        if (accuracy > 0) {
            l.setAccuracy(accuracy);
        }
        shadowOf(lm).simulateLocation(l);
    }

    private void fixes(int n, float speed) {
        for (int i = 0; i < n; i++) {
            // Each fix moves speed metres in its one second, so the distance between fixes agrees
            // with the speed it reports.
            fix(speed, speed, 5);
        }
    }

    @Test
    public void speedAboveHighwayLimitSendsOneHighSpeedAlarm() throws Exception {
        h.prefs.edit().putInt("highSpeedTrigger", 1).putInt("speedFilter", 30).commit();
        startNavigating();
        // 30 m/s is 67 mph, above the 60 mph highway limit; 5 m/s is under the local limit.
        // The second slow fix is only there to know that the first one has been handled.
        fixes(3, 30);
        fixes(2, 5);
        // Five fixes give four broadcasts, because the navigator only stores the first fix.
        waitForFixes(4);
        // Three fast fixes in a row are not yet enough for the alarm.
        assertFalse(NorsaVioAlarmMonitor.isActive(0x41));

        // These are fixes 6 to 8, and the alarm that follows carries fix 8's time.
        fixes(3, 30);
        NorsaVioMessage m = h.server.waitFor(0x41, 5000);
        assertNotNull(m);
        // The alarm carries the last fix before the trigger ran out, 8 s after T0.
        assertEquals(T0 / 1000 + 8, ByteBuffer.wrap(m.getPacket()).getInt(32));
        // After sending, the alarm stays active in its FILTER_UPDATE stage.
        assertTrue(ServiceHarness.waitUntil(
                () -> NorsaVioAlarmMonitor.isActive(0x41, NorsaVioAlarmMonitor.FILTER_UPDATE), 1000));
        fixes(3, 30);
        // Eleven fixes less the stored first one make ten broadcasts. By then the third fast run
        // has been handled without arming a new trigger delay.
        waitForFixes(10);
        assertFalse(NorsaVioAlarmMonitor.isActive(0x41, NorsaVioAlarmMonitor.TRIGGER_DELAY));
    }

    private void waitForFixes(int n) throws InterruptedException {
        // n counts every broadcast since the service started, not only new ones.
        assertTrue(ServiceHarness.waitUntil(() -> h.broadcasts(SpeedBump.NAV_DATA_UPDATE).size() == n, 5000));
    }

    @Test
    public void nmeaFixNeedsAGoodGgaOfTheSameTime() throws Exception {
        // gpsProviderUsage 2 takes the fixes from NMEA sentences, which the rest of this test
        // feeds.
        h.prefs.edit().putInt("gpsProviderUsage", 2).commit();
        startNavigating();
        // sendNmea on this shadow reaches the NmeaListeners the service registered.
        ShadowGpsLocationManager gps = Shadow.extract(lm);
        int updates = SpeedBumpService.getLocationUpdates();
        // The first fix is only stored; it is sent until the NMEA listener has been added.
        assertTrue(ServiceHarness.waitUntil(() -> {
            // Sentences sent before the NMEA listener exists reach nobody. So the pair is sent
            // again on each poll until the service counts one more location update.
            gps.sendNmea(0, gga("120000", "1,08,0.9"));
            gps.sendNmea(0, rmc("120000", "4807.038"));
            return SpeedBumpService.getLocationUpdates() > updates;
        }, 5000));

        gps.sendNmea(0, gga("120001", "1,08,0.9"));
        gps.sendNmea(0, rmc("120001", "4807.048"));
        // The position comes from the RMC. 4807.048 S is −(48 + 7.048/60) = −48.11747, and
        // 01131.000 W is −(11 + 31/60) = −11.51667. 20.0 knots × 0.5144 gives 10.29 m/s.
        NavigationData nd = SpeedBumpService.getLastNavData();
        assertEquals(-48.11747, nd.getLatitude(), 1e-4);
        assertEquals(-11.51667, nd.getLongitude(), 1e-4);
        assertEquals(10.29, nd.getSpeed(), 0.01);
        // 12:00:01 is 43201 seconds into the day, and 1262347201 is 1262304000 + 43201.
        assertEquals(1262347201L, nd.getTimeStamp());
        // The HDOP comes from the GGA with the same time.
        assertEquals(0.9, nd.getHdop(), 1e-6);
        // Only one broadcast, because the 12:00:00 pair was only stored.
        assertEquals(1, h.broadcasts(SpeedBump.NAV_DATA_UPDATE).size());

        // Each following pair fails one check. First comes a quality of 0, then GGA and RMC times
        // that differ, then an HDOP of 9.5. So the last navigation data stays the very same
        // object.
        gps.sendNmea(0, gga("120002", "0,08,0.9"));
        gps.sendNmea(0, rmc("120002", "4807.058"));
        gps.sendNmea(0, gga("120003", "1,08,0.9"));
        gps.sendNmea(0, rmc("120004", "4807.068"));
        gps.sendNmea(0, gga("120005", "1,08,9.5"));   // HDOP above 8
        gps.sendNmea(0, rmc("120005", "4807.078"));
        assertSame(nd, SpeedBumpService.getLastNavData());
    }

    /** qualSatsHdop: the quality, satellites and HDOP fields. */
    private static String gga(String time, String qualSatsHdop) {
        // The latitude here differs from the RMC's; the assertions above show the position taken
        // from the RMC.
        return "$GPGGA," + time + ",4807.038,S,01131.000,W," + qualSatsHdop + ",545.4,M,46.9,M,,*47";
    }

    private static String rmc(String time, String lat) {
        // Speed 020.0 knots, heading 084.4 and the date are fixed; only the time and latitude
        // vary.
        return "$GPRMC," + time + ",A," + lat + ",S,01131.000,W,020.0,084.4,010110,003.1,W,A*6A";
    }

    @Test
    public void gpsProviderOffAndOnSendGpsBlockedAndUnblocked() throws Exception {
        startNavigating();
        shadowOf(lm).setProviderEnabled("gps", false);
        // Turning the provider off sends message 0x44 to the server, and turning it back on sends
        // 0x45.
        assertNotNull(h.server.waitFor(0x44, 5000));
        shadowOf(lm).setProviderEnabled("gps", true);
        assertNotNull(h.server.waitFor(0x45, 5000));
    }

    @Test
    public void appMonitorShowsTheServicesGpsInfo() throws Exception {
        // The monitor is created before the service starts, so the On it shows must come through
        // GPS_INFO_UPDATE.
        AppMonitor monitor = Robolectric.buildActivity(AppMonitor.class).setup().get();
        TextView onOff = monitor.findViewById(R.id.gps_onoff_status_value);
        startNavigating();
        assertTrue(ServiceHarness.waitUntil(() -> !h.broadcasts(SpeedBump.GPS_INFO_UPDATE).isEmpty()
                && "On".equals(onOff.getText().toString()), 5000));
        assertEquals(Integer.toString(SpeedBumpService.getLocationUpdates()),
                ((TextView) monitor.findViewById(R.id.location_updates_value)).getText().toString());
    }

    @Test
    public void navigatorDropsBadFixes() throws Exception {
        startNavigating();
        fix(0, 10, 5);      // first fix: only stored
        fix(10, 10, 0);     // no accuracy
        fix(10, 10, 30);    // accuracy above 25 m
        fix(10, 54, 5);     // speed above 53 m/s
        fix(200, 10, 5);    // 200 m in 4 s from the last kept fix: 50 m/s
        // Fix 6 is 10 + 10 + 10 + 200 − 190 = 40 m north of fix 1 over 5 s, or 8 m/s. It is the
        // only broadcast and carries time T0/1000 + 6.
        fix(-190, -1, 5);   // kept, no speed
        waitForFixes(1);
        List<Intent> nav = h.broadcasts(SpeedBump.NAV_DATA_UPDATE);
        assertEquals(1, nav.size());
        assertEquals(T0 / 1000 + 6, nav.get(0).getLongExtra(SpeedBump.NAV_DATA_TIMESTAMP, 0));
    }

    @Test
    public void calibratedAccelerationTravelsWithTheFix() throws Exception {
        SensorManager sm = (SensorManager) h.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        startNavigating();
        // Waits for the service's sensor listener before sending any events.
        assertTrue(ServiceHarness.waitUntil(() -> !shadowOf(sm).getListeners().isEmpty(), 5000));
        // At rest through the calibration, then 2 m/s² more, of which the low-pass filter takes a quarter.
        for (int i = 0; i <= 52; i++) {
            // 52 samples at rest at g, then one sample at g + 2.
            float z = (i < 52) ? SensorManager.GRAVITY_EARTH : SensorManager.GRAVITY_EARTH + 2;
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0, 0, z}).build());
        }
        fixes(2, 5);
        waitForFixes(1);
        // A locate start makes the service send message 100, carrying the latest fix with its
        // acceleration.
        h.start(SpeedBump.SERVICE_LOCATE);
        ByteBuffer b = ByteBuffer.wrap(h.server.waitFor(100, 5000).getPacket());
        // The short at byte 16 holds flags, and ACCEL_VALID must be among them.
        assertEquals(NavigationInfo.ACCEL_VALID, b.getShort(16) & NavigationInfo.ACCEL_VALID);
        // The quarter of 2 m/s² is expected as 5000, within 1, in the short at byte 30.
        assertEquals(5000, b.getShort(30), 1);
    }

    @Test
    public void navigatorStartsAgainAfterItStopped() throws Exception {
        // A second Navigator, beside the one the service started for itself.
        Navigator nav = new Navigator(h.start(SpeedBump.SERVICE_START_POWERON));
        nav.startNavigator();
        nav.stopNavigator();
        // Only the service's own navigator is left once this one has quit, 50 ms later on the host's clock.
        assertTrue(ServiceHarness.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t.isAlive() && t.getName().equals("Navigator")).count() == 1;
        }, 5000));
        // Starting again after the thread ended, and then starting the shock sensor, must not
        // throw.
        nav.startNavigator();
        nav.startShockSensor();
        nav.stopNavigator();
    }
}
