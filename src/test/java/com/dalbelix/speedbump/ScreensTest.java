/*
 * Drives the activities through Robolectric. AppMonitor shows the stored settings and the service
 * state and updates them from the SETTINGS_UPDATE, SERVICE_STATUS_UPDATE and APP_STATUS_UPDATE
 * broadcasts; its menu starts the service. DebugMonitor rereads the preferences each second, but
 * only while resumed. SpeedBumpNotary finishes at once for each action. Receivers run on the main
 * looper, so each broadcast is followed by idling it.
 */
package com.dalbelix.speedbump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

/** The monitor screens and the notary. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Speedbump", 0);

    /**
     * Joins the texts of the given views with "|", so the four setting views read as "5|20|40|70".
     */
    private static String text(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() == 0 ? "" : "|").append(((TextView) a.findViewById(id)).getText());
        }
        return b.toString();
    }

    private void broadcast(Intent i) {
        app.sendBroadcast(i);
        // Without idling, the receivers would not have run and the screens would still show the
        // old values.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appMonitorShowsSettingsStatusAndSendsRequests() {
        prefs.edit().putInt("speedSampleInterval", 5).putInt("localRoadLimit", 20)
                .putInt("secondaryRoadLimit", 40).putInt("highwayLimit", 70).commit();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SpeedBumpService.class);
        // A running-services list holding SpeedBumpService is what makes the monitor read
        // "Running" at creation.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        AppMonitor m = Robolectric.buildActivity(AppMonitor.class).setup().get();
        int[] settings = {R.id.sampling_rate_value, R.id.local_road_limit_value,
                R.id.secondary_road_limit_value, R.id.highway_limit_value};
        assertEquals("Running", text(m, R.id.service_status));
        assertEquals("5|20|40|70", text(m, settings));

        broadcast(new Intent(SpeedBump.SERVICE_STATUS_UPDATE)
                .putExtra(SpeedBump.SERVICE_STATUS, NorsaVioClient.SD_CLIENT_STATE_ACTIVE + 2));
        broadcast(new Intent(SpeedBump.APP_STATUS_UPDATE).putExtra(SpeedBump.APP_STATUS, 2));
        broadcast(new Intent(SpeedBump.SETTINGS_UPDATE).putExtra(SpeedBump.SETTINGS_SAMPLE_RATE, 10)
                .putExtra(SpeedBump.SETTINGS_LOCAL_ROAD_LIMIT, 25)
                .putExtra(SpeedBump.SETTINGS_SECONDARY_ROAD_LIMIT, 50)
                .putExtra(SpeedBump.SETTINGS_HIGHWAY_ROAD_LIMIT, 75));
        assertEquals(" Connected", text(m, R.id.service_status));
        assertEquals(" Activated and configured", text(m, R.id.application_status));
        assertEquals("10|25|50|75", text(m, settings));

        Menu menu = shadowOf(m).getOptionsMenu();
        assertEquals(3, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            assertTrue(menu.getItem(i).isVisible());
            // Each item starts the service with its own action, in the order Help, Locate, ETrack.
            // getNextStartedService takes each start off the queue, so the next item sees only its
            // own.
            assertTrue(menu.performIdentifierAction(menu.getItem(i).getItemId(), 0));
            assertEquals(new String[] {"Help", "Locate", "ETrack"}[i],
                    shadowOf(app).getNextStartedService().getAction());
        }
    }

    @Test
    public void debugMonitorRefreshesEachSecondWhileShown() {
        prefs.edit().putInt("eTrackStatus", 1).commit();
        ActivityController<DebugMonitor> c = Robolectric.buildActivity(DebugMonitor.class).setup();
        DebugMonitor d = c.get();
        assertEquals("eTrack: On", text(d, R.id.etrack_status));
        // The client line indexes R.array.client_status with the connector's current state, so the
        // expectation follows whatever state the static connector holds.
        assertEquals("Client: " + d.getResources().getTextArray(R.array.client_status)[
                NorsaVioUdpConnector.ServerConnectionState()], text(d, R.id.client_status));

        prefs.edit().putInt("eTrackStatus", 0).commit();
        // One second of main-looper time brings the next refresh, which reads the changed
        // eTrackStatus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("eTrack: Off", text(d, R.id.etrack_status));

        c.pause();
        prefs.edit().putInt("eTrackStatus", 1).commit();
        // No refresh runs once the activity is paused, so three seconds later the text still says
        // Off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("eTrack: Off", text(d, R.id.etrack_status));
    }

    @Test
    public void notaryHandlesEachActionAndReopensTheAppOnFailure() {
        for (String action : new String[] {SpeedBumpNotary.ACTION_APP_ACTIVATED,
                SpeedBumpNotary.ACTION_APP_ACTIVATION_FAILED, SpeedBumpNotary.ACTION_AIRPLANE_MODE_ON,
                SpeedBumpNotary.ACTION_GPS_DISABLED, SpeedBumpNotary.ACTION_HELP_REQUEST_SENT,
                SpeedBumpNotary.ACTION_LOCATION_SENT, SpeedBumpNotary.ACTION_HELP_REQUEST_NOT_SENT,
                SpeedBumpNotary.ACTION_LOCATION_NOT_SENT, SpeedBumpNotary.ACTION_SMS_PARAMETER_SET,
                SpeedBumpNotary.ACTION_SMS_PARAMETER_GET}) {
            Activity n = Robolectric.buildActivity(SpeedBumpNotary.class,
                    new Intent(app, SpeedBumpNotary.class).setAction(action)).create().get();
            // The notary finishes during onCreate for every action.
            assertTrue(action, n.isFinishing());
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only ACTION_APP_ACTIVATION_FAILED starts the SpeedBump activity again. For every
            // other action, either no activity or another one starts.
            assertEquals(action, action.equals(SpeedBumpNotary.ACTION_APP_ACTIVATION_FAILED),
                    next != null && next.getComponent().getClassName().equals(SpeedBump.class.getName()));
        }
    }
}
