/*
 * Shows a screen of live diagnostic values and refreshes it once a second while the screen is in
 * the foreground. onCreate installs the layout and calls initStatusStrings, which caches the
 * views, the label strings and the string arrays that updateStatus indexes into. updateStatus
 * therefore must not run before onCreate. onResume draws once at once, then starts a Runnable on
 * mHandler that re-posts itself for as long as statusUpdateInterval stays above zero. onPause
 * zeroes the interval and drops any pending post. Each refresh pulls every value fresh from shared
 * preferences and from static accessors of other classes.
 */
package com.dalbelix.speedbump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.norsavio.messages.NorsaVioMessage;

public class DebugMonitor extends Activity {

    /**
     * Log tag passed to SBLogger when the screen is created.
     */
    private static final String TAG = "SBDebugMon";

    /* Member variables */
    private int statusUpdateInterval = 0;

    private TextView     nmea_rmc;
    private TextView     nmea_gga;
    private TextView     service_status;
    private TextView     client_status;
    private TextView     app_status;
    private TextView     speed_alarm_monitor;
    private TextView     net_location_update_count;
    private TextView     gps_location_update_count;
    private TextView     latitude;
    private TextView     longitude;
    private TextView     heading;
    private TextView     speed;
    private TextView     speed_zone;
    private TextView     etrack_status;
    private TextView     acceleration;
    private TextView     shock;
    private TextView     gps_status;
    private TextView     power_status;
    private TextView     battery_status;
    private TextView     last_ttff_status;
    private TextView     avg_ttff_status;

    /**
     * Resource string arrays filled once in initStatusStrings. updateStatus picks one entry by a
     * computed index, so every index it computes must fall inside the array as the resources
     * define it.
     */
    private CharSequence powerStatus[], batteryStatus[], gpsStatus[], serverStatus[];
    private CharSequence clientStatus[], appStatus[], onOff[], speedZone[];
    
    /**
     * Label prefixes read once from resources. updateStatus writes each one at the start of its
     * view's text, followed by a space and the current value.
     */
    private String       service_state, client_state, app_state, etrack_state;
    private String       alarm_monitor;
    private String       net_location_update, gps_location_update;
    private String       status_latitude, status_longitude, status_heading, status_speed_zone, status_speed;
    private String       status_acceleration, status_shocksensor,status_gps_status,status_power_status;
    private String       status_battery_status;
    private String       gps_last_ttff,gps_avg_ttff;

    private int          navControlPeriod;
    private int          navControlGpsTimeslice;
    private String       status_timed_nav_control;


    /**
     * Must run after setContentView, because findViewById searches the layout installed there.
     * Calling it from onCreate sets every cached view and string before onResume's first
     * updateStatus.
     */
    private void initStatusStrings() {
        Resources r = getResources();
        powerStatus   = r.getTextArray(R.array.power_status);
        batteryStatus = r.getTextArray(R.array.battery_status);    
        gpsStatus     = r.getTextArray(R.array.gps_status);
        serverStatus  = r.getTextArray(R.array.server_status);
        clientStatus  = r.getTextArray(R.array.client_status);
        appStatus     = r.getTextArray(R.array.app_status);
        speedZone     = r.getTextArray(R.array.speed_zones);
        onOff         = r.getTextArray(R.array.on_off);
        
        nmea_rmc                 = (TextView) findViewById(R.id.nmea_rmc);
        nmea_gga                 = (TextView) findViewById(R.id.nmea_gga);
        service_status           = (TextView) findViewById(R.id.service_status);
        client_status            = (TextView) findViewById(R.id.client_status);
        app_status               = (TextView) findViewById(R.id.app_status);
        speed_alarm_monitor      = (TextView) findViewById(R.id.speed_alarm_monitor);
        net_location_update_count= (TextView) findViewById(R.id.net_location_update_count);
        gps_location_update_count= (TextView) findViewById(R.id.gps_location_update_count);
        latitude                 = (TextView) findViewById(R.id.latitude);
        longitude                = (TextView) findViewById(R.id.longitude);
        heading                  = (TextView) findViewById(R.id.heading);
        speed                    = (TextView) findViewById(R.id.speed);
        speed_zone               = (TextView) findViewById(R.id.speed_zone);
        etrack_status            = (TextView) findViewById(R.id.etrack_status);
        acceleration             = (TextView) findViewById(R.id.acceleration);
        shock                    = (TextView) findViewById(R.id.accelerometer);
        gps_status               = (TextView) findViewById(R.id.gps_status);
        power_status             = (TextView) findViewById(R.id.power_status);
        battery_status           = (TextView) findViewById(R.id.battery_status);
        last_ttff_status         = (TextView) findViewById(R.id.gps_last_ttff_status);
        avg_ttff_status          = (TextView) findViewById(R.id.gps_avg_ttff_status); 
        	
        service_state      = getString(R.string.service_state);
        client_state       = getString(R.string.client_state);
        app_state          = getString(R.string.app_state);
        etrack_state       = getString(R.string.etrack_state);
        alarm_monitor      = getString(R.string.alarm_monitor);
        net_location_update= getString(R.string.net_location_update_count);
        gps_location_update= getString(R.string.gps_location_update_count);
        
        status_latitude          = getString(R.string.status_latitude);
        status_longitude         = getString(R.string.status_longitude);
        status_heading           = getString(R.string.status_heading);
        status_speed             = getString(R.string.status_speed);
        status_speed_zone        = getString(R.string.speed_zone);
        status_acceleration      = getString(R.string.status_acceleration);
        status_shocksensor       = getString(R.string.status_shocksensor);
        status_gps_status        = getString(R.string.gps_status);
        status_power_status      = getString(R.string.power_status);
        status_battery_status    = getString(R.string.battery_status);
        gps_last_ttff            = getString(R.string.gps_last_ttff);
        gps_avg_ttff             = getString(R.string.gps_avg_ttff);
    }

    /* Handler to use to refresh the status display */
    final Handler mHandler = new Handler();
    /* Runnable to do the actual update and set up next update */
    final Runnable mUpdateStatus = new Runnable() { 
            // The interval is read again after each refresh. Once onPause sets it to 0, the chain
            // stops re-posting itself; while it stays positive, the runnable queues itself again
            // every interval milliseconds.
            public void run() {
                updateStatus(); 
                if ( getStatusUpdateInterval() > 0 )
                    mHandler.postDelayed(mUpdateStatus,
                                         getStatusUpdateInterval());
            }
    };
    /**
     * Fills each view with its label and the current value, taken from where the program keeps
     * it. A value that nothing keeps leaves the label alone.
     */
    private void updateStatus()
    {
        // Preferences are read anew on every refresh, so values that other code writes to the
        // private Speedbump file show up within one interval.
        SharedPreferences settings = getSharedPreferences("Speedbump", Context.MODE_PRIVATE);
        int appInstState = settings.getInt("appInstState", Preferences.APP_INSTALL_STATE_DEFAULT);
        // Both static lookups can yield null, when no alarm monitor is active or no sample is
        // held. The views below then show the label with an empty value.
        NorsaVioAlarmMonitor am = NorsaVioAlarmMonitor.activeSpeedAlarmMon();
        NavigationData nd = SpeedBumpService.getLastNavData();

        // Index 0 of server_status when the service is found running, 1 otherwise.
        service_status.setText(service_state + " " + serverStatus[SpeedBump.isServiceRunning(this) ? 0 : 1]);
        // The connection state number is used directly as an index into client_status, so it must
        // lie within that array.
        client_status.setText(client_state + " " + clientStatus[NorsaVioUdpConnector.ServerConnectionState()]);
        // Application status codes as NorsaVioEvent names them: 0 not activated, 1 activated,
        // 2 activated and configured, 4 registration failed.
        app_status.setText(app_state + " " + appStatus[(appInstState == Preferences.APP_INSTALL_STATE_ACTIVATION_FAILED) ? 4
                : (appInstState != Preferences.APP_INSTALL_STATE_ACTIVATED) ? 0
                : settings.getBoolean("appServerConf", false) ? 2 : 1]);
        // msgIdToString turns the active monitor's alarm id into text. With no active monitor,
        // only the label and a trailing space remain.
        speed_alarm_monitor.setText(alarm_monitor + " "
                + ((am == null) ? "" : NorsaVioMessage.msgIdToString(am.getAlarmID())));
        net_location_update_count.setText(net_location_update);
        // Only the GPS count gets a value appended; it comes from the service's static counter.
        gps_location_update_count.setText(gps_location_update + " " + SpeedBumpService.getLocationUpdates());
        // A present sample's floats are appended by string concatenation, so latitude, longitude,
        // heading and speed show in Java's default float form with no rounding: 1.5f shows as 1.5.
        latitude.setText(status_latitude + " " + ((nd == null) ? "" : nd.getLatitude()));
        longitude.setText(status_longitude + " " + ((nd == null) ? "" : nd.getLongitude()));
        heading.setText(status_heading + " " + ((nd == null) ? "" : nd.getHeading()));
        speed.setText(status_speed + " " + ((nd == null) ? "" : nd.getSpeed()));
        // The service's zone number indexes speed_zones directly, so it must stay within that
        // array.
        speed_zone.setText(status_speed_zone + " " + speedZone[SpeedBumpService.getSpeedZone()]);
        // eTrackStatus defaults to 0 when never written, which selects the first on_off entry.
        etrack_status.setText(etrack_state + " " + onOff[settings.getInt("eTrackStatus", 0)]);
        acceleration.setText(status_acceleration + " " + Navigator.getComputedAccel());
        shock.setText(status_shocksensor);
        gps_status.setText(status_gps_status);
        power_status.setText(status_power_status);
        battery_status.setText(status_battery_status);
        last_ttff_status.setText(gps_last_ttff + " " + SpeedBumpService.getLastTtff());
        avg_ttff_status.setText(gps_avg_ttff + " " + SpeedBumpService.getAverageTtff());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate comes first, as Activity requires. The layout must be set before
        // initStatusStrings looks up views in it.
        super.onCreate(savedInstanceState);
        SBLogger.logInfo(TAG, "Created");
        setContentView(R.layout.debug_monitor);
        initStatusStrings();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Draws once immediately, because the first repeating refresh only arrives
        // STATUS_REFRESH_RATE milliseconds after the post below.
        updateStatus();
        // Each positive interval posts a new chain. The lifecycle pairs every onResume with a
        // later onPause, and that pairing keeps a single chain alive.
        setStatusUpdateInterval(STATUS_REFRESH_RATE);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Zeroing the interval stops a running chain from re-posting, and removeCallbacks drops a
        // post already queued. Together they keep any refresh from touching the views while the
        // screen is paused.
        setStatusUpdateInterval(0);
        mHandler.removeCallbacks(mUpdateStatus);
    }

    /**
     * Stores the interval that the runnable reads. A positive value also posts the first delayed
     * run. A value of 0 only prevents later re-posts and leaves an already queued run in place.
     */
    private void setStatusUpdateInterval(int updateInterval)
    {
        statusUpdateInterval = updateInterval;
        /* Just calling this will start the updates */
        if ( updateInterval > 0 ) 
            mHandler.postDelayed(mUpdateStatus, getStatusUpdateInterval());
    }
    private int getStatusUpdateInterval()
    {
        return statusUpdateInterval;
    }

    private boolean    initPreferences= true;
    private boolean    allowServerSettings = false;
    /**
     * Refresh period in milliseconds, the unit postDelayed expects.
     */
    private static final int STATUS_REFRESH_RATE = 1000;
    private boolean    refreshNavControlSettings = true;
}
