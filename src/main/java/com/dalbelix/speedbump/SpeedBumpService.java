package com.dalbelix.speedbump;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.SystemClock;

import com.norsavio.messages.AppStartedReport;
import com.norsavio.messages.AppStoppedReport;
import com.norsavio.messages.AssistanceAlarm;
import com.norsavio.messages.EmergencyTrackReport;
import com.norsavio.messages.FleetTrackReport;
import com.norsavio.messages.GetParameterRequest;
import com.norsavio.messages.GpsBlockedAlarm;
import com.norsavio.messages.GpsUnblockedAlarm;
import com.norsavio.messages.HeartBeatReport;
import com.norsavio.messages.HighSpeedAlarm;
import com.norsavio.messages.LocalRoadSpeedAlarm;
import com.norsavio.messages.LocateReport;
import com.norsavio.messages.LowSpeedAlarm;
import com.norsavio.messages.MsgHdrFlags;
import com.norsavio.messages.NavigationInfo;
import com.norsavio.messages.NorsaVioMessage;
import com.norsavio.messages.NorsaVioMsgID;
import com.norsavio.messages.NorsaVioParameters;
import com.norsavio.messages.SetParameterRequest;
import com.norsavio.messages.SpeedSample;
import com.norsavio.messages.UnitIdentifier;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * Background part of the application. It starts the client that talks to the fleet server, the
 * navigator and the timers, turns start actions, timer expirations and fixes into messages, and
 * answers the server's parameter requests. Every outgoing message stays in the database until the
 * server has acknowledged it.
 */
public class SpeedBumpService extends Service {

    private static final String TAG = "SBService";

    /**
     * Seconds between EmergencyTrackReports while eTrack is on; the first one is sent at once.
     */
    private static final int ETRACK_REPORT_INTERVAL = 15;

    /**
     * Speed zones, in the order the NorsaVioEvent SD_*_TO_* transition ids are numbered.
     */
    private static final int ZONE_STOPPED = 0;
    private static final int ZONE_UNDER_LOCAL = 1;
    private static final int ZONE_UNDER_SECONDARY = 2;
    private static final int ZONE_UNDER_HIGHWAY = 3;
    private static final int ZONE_ABOVE_HIGHWAY = 4;

    /**
     * The speed limits, and the severity thresholds taken from them, are in miles per hour, while
     * fixes carry meters per second.
     */
    private static final double MPH_PER_METER_PER_SECOND = 2.23693629;
    /**
     * Below this speed, in miles per hour, the vehicle counts as stopped.
     */
    private static final double STOPPED_SPEED = 1.0;

    /**
     * The reason code an AppStoppedReport gives for an uncategorized stop.
     */
    private static final short APP_STOPPED_UNCATEGORIZED = 0;

    // Kept for DebugMonitor, which shows them while the service runs.
    private static NavigationData lastNavData = null;
    private static int speedZone = ZONE_STOPPED;
    private static int locationUpdates = 0;
    private static int lastTtff = 0;
    private static int averageTtff = 0;

    private SharedPreferences settings;
    private NorsaVioParameters parms;
    private SpeedbumpDBAdapter db;
    private NorsaVioClient client;
    private Navigator navigator;
    private NorsaVioTimer intervalTimer = null;
    private NorsaVioTimer speedSampleTimer = null;
    private NorsaVioTimer etrackTimer = null;

    private NavigationInfo navInfo = new NavigationInfo();
    // The latest fix that no SpeedSample has carried yet.
    private NavigationInfo sampleNavInfo = null;
    private int navStatus = 0;
    private long navStartTime = 0;
    private int ttffCount = 0;
    private long ttffTotal = 0;

    // Network state changes are handed to the client, which drops its queue on a disconnect.
    private BroadcastReceiver networkStateChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (ni != null) {
                client.NetworkStateChange(ni.getState());
            }
        }
    };

    public static NavigationData getLastNavData() {
        return lastNavData;
    }

    public static int getSpeedZone() {
        return speedZone;
    }

    public static int getLocationUpdates() {
        return locationUpdates;
    }

    public static int getLastTtff() {
        return lastTtff;
    }

    public static int getAverageTtff() {
        return averageTtff;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SBLogger.logInfo(TAG, "Created");

        settings = getSharedPreferences(Preferences.PREFS_NAME, Context.MODE_PRIVATE);
        parms = new NorsaVioParameters(getVersionName());
        syncParameters(null);

        db = new SpeedbumpDBAdapter(this);
        db.open();

        try {
            client = new NorsaVioClient(this,
                    new InetSocketAddress(
                            settings.getString(Preferences.SERVER_ADDRESS, Preferences.SERVER_ADDRESS_DEFAULT),
                            settings.getInt(Preferences.SERVER_PORT, Preferences.SERVER_PORT_DEFAULT)),
                    new UnitIdentifier(settings.getString(Preferences.UNIT_ID, Preferences.UNIT_ID_DEFAULT)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        client.start();

        navigator = new Navigator(this);
        navigator.startNavigator();
        navStatus = (settings.getInt(Preferences.NAV_GPS_PROVIDER_USE, Preferences.NAV_GPS_PROVIDER_USE_DEFAULT)
                == Preferences.NAV_GPS_PROVIDER_USE_NMEA_UPDATES)
                ? Navigator.USE_GPS_NMEA_UPDATES : Navigator.USE_GPS_LOCATION_UPDATES;
        navStartTime = SystemClock.elapsedRealtime();
        navigator.startNavigating(navStatus);
        if (settings.getInt(Preferences.NAV_USE_SHOCK_SENSOR, Preferences.NAV_USE_SHOCK_SENSOR_DEFAULT) == 1) {
            navigator.startShockSensor();
        }

        startTimers();
        // eTrack left on when the service went away carries on; a power-on start has turned it off.
        if (settings.getInt(Preferences.ETRACK_STATE, Preferences.ETRACK_STATE_DEFAULT) == 1) {
            setEtrack(true);
        }
        registerReceiver(networkStateChange, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Messages that were never acknowledged before the last stop are sent again.
        NorsaVioMessage[] left = db.readMessages(0);
        if (left != null) {
            for (NorsaVioMessage m : left) {
                if (m != null) {
                    client.SendMessage(m);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent == null) ? null : intent.getAction();
        SBLogger.logInfo(TAG, "Start: " + action);

        if (SpeedBump.SERVICE_START_APP_ACTIVATE.equals(action)) {
            appStarted(NorsaVioMsgID.SD_REASON_APP_ACTIVATE);
        } else if (SpeedBump.SERVICE_START_POWERON.equals(action)) {
            appStarted(NorsaVioMsgID.SD_REASON_POWERON);
        } else if (SpeedBump.SERVICE_START_SERVICE_NOT_RUNNING.equals(action)) {
            appStarted(NorsaVioMsgID.SD_REASON_SERVICE_NOT_RUNNING);
        } else if (SpeedBump.SERVICE_ASSISTANCE.equals(action)) {
            if (parms.isAssistanceAlarmEnable()) {
                sendAlarm(new NorsaVioAlarm(NorsaVioMsgID.SD_ASSISTANCE_ALARM, timeStamp(), currentNavInfo()));
            }
            if (parms.isAutoEtrackEnable()) {
                setEtrack(true);
            }
        } else if (SpeedBump.SERVICE_LOCATE.equals(action)) {
            sendAlarm(new NorsaVioAlarm(NorsaVioMsgID.SD_LOCATE_REPORT, timeStamp(), currentNavInfo()));
        } else if (SpeedBump.SERVICE_ETRACK.equals(action)) {
            setEtrack(settings.getInt(Preferences.ETRACK_STATE, Preferences.ETRACK_STATE_DEFAULT) != 1);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        SBLogger.logInfo(TAG, "Destroyed");
        // Queued in the database first, so it is sent at the next start if it cannot leave now.
        if (parms.isAppStartStopAlarmEnable()) {
            sendMessage(new AppStoppedReport(timeStamp(), new MsgHdrFlags(true, false),
                    APP_STOPPED_UNCATEGORIZED));
        }
        unregisterReceiver(networkStateChange);
        NorsaVioAlarmMonitor.deleteAll();
        stopTimers();
        if (etrackTimer != null) {
            etrackTimer.cancelTimer();
        }
        navigator.stopNavigating(navStatus);
        navStatus = 0;
        navigator.stopNavigator();
        client.stop();
        synchronized (this) {
            db.close();
            db = null;
        }
        super.onDestroy();
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int timeStamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private synchronized NavigationInfo currentNavInfo() {
        return new NavigationInfo(navInfo);
    }

    private void logEvent(NorsaVioEvent e) {
        SBLogger.logDebug(TAG, e.toString());
    }

    private void broadcastAppStatus(int status) {
        sendBroadcast(new Intent(SpeedBump.APP_STATUS_UPDATE).putExtra(SpeedBump.APP_STATUS, status));
    }

    private void notary(String action) {
        Intent i = new Intent(this, SpeedBumpNotary.class);
        i.setAction(action);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private int getAppInstallState() {
        return settings.getInt(Preferences.APP_INSTALL_STATE, Preferences.APP_INSTALL_STATE_DEFAULT);
    }

    private void setAppInstallState(int state) {
        settings.edit().putInt(Preferences.APP_INSTALL_STATE, state).commit();
    }

    /**
     * The one path for every outgoing message: it is stored, then queued for sending, and removed
     * from the database by onMessageSent once the server has acknowledged it.
     */
    private synchronized void sendMessage(NorsaVioMessage m) {
        logEvent(new NorsaVioEvent(m, NorsaVioEvent.SD_SEND_SERVER_MESSAGE));
        // A timer that was already running when the service was destroyed finds no database.
        if (db == null) {
            return;
        }
        db.storeMessage(m);
        client.SendMessage(m);
    }

    /**
     * Builds the message that carries the alarm's id and navigation info and sends it.
     */
    private void sendAlarm(NorsaVioAlarm a) {
        logEvent(new NorsaVioEvent(a));
        int t = a.getTimeStamp();
        NavigationInfo n = a.getNavInfo();
        MsgHdrFlags f = new MsgHdrFlags(true, false);
        switch (a.getAlarmID()) {
        case NorsaVioMsgID.SD_SPEED_SAMPLE:
            sendMessage(new SpeedSample(t, f, n));
            break;
        case NorsaVioMsgID.SD_LOCAL_ROAD_SPEED_ALARM:
            sendMessage(new LocalRoadSpeedAlarm(t, f, n));
            break;
        case NorsaVioMsgID.SD_LOW_SPEED_ALARM:
            sendMessage(new LowSpeedAlarm(t, f, n));
            break;
        case NorsaVioMsgID.SD_HIGH_SPEED_ALARM:
            sendMessage(new HighSpeedAlarm(t, f, n));
            break;
        case NorsaVioMsgID.SD_ASSISTANCE_ALARM:
            sendMessage(new AssistanceAlarm(t, f, n));
            break;
        case NorsaVioMsgID.SD_GPS_BLOCKED_ALARM:
            sendMessage(new GpsBlockedAlarm(t, f, n));
            break;
        case NorsaVioMsgID.SD_GPS_UNBLOCKED_ALARM:
            sendMessage(new GpsUnblockedAlarm(t, f, n));
            break;
        case NorsaVioMsgID.SD_LOCATE_REPORT:
            sendMessage(new LocateReport(t, f, n));
            break;
        case NorsaVioMsgID.SD_EMERGENCY_TRACK_REPORT:
            sendMessage(new EmergencyTrackReport(t, f, n));
            break;
        case NorsaVioMsgID.SD_FLEET_TRACK_REPORT:
            sendMessage(new FleetTrackReport(t, f, n));
            break;
        }
    }

    private void appStarted(int reason) {
        if (parms.isAppStartStopAlarmEnable()) {
            sendMessage(new AppStartedReport(timeStamp(), new MsgHdrFlags(true, false), (short) reason));
        }
    }

    private void setEtrack(boolean on) {
        if (etrackTimer != null) {
            etrackTimer.cancelTimer();
            etrackTimer = null;
        }
        if (on) {
            etrackTimer = new NorsaVioTimer(this, NorsaVioTimer.SD_ETRACK_TIMER, 0, ETRACK_REPORT_INTERVAL);
        }
        settings.edit().putInt(Preferences.ETRACK_STATE, on ? 1 : 0).commit();
        sendBroadcast(new Intent(SpeedBump.ETRACK_STATUS_UPDATE).putExtra(Preferences.ETRACK_STATE, on ? 1 : 0));
    }

    /**
     * One timer of alarmIntervalTimer seconds carries the interval timers: the heartbeat and, when
     * enabled, the fleet track. Speed sampling has a timer of its own.
     */
    private void startTimers() {
        int period = settings.getInt(Preferences.ALARM_INTERVAL_TIMER, Preferences.ALARM_INTERVAL_TIMER_DEFAULT);
        intervalTimer = new NorsaVioTimer(this, NorsaVioTimer.SD_INTERVAL_TIMER, period);
        if (parms.isHeartBeatEnable()) {
            intervalTimer.addIntervalTimer(new IntervalTimer(NorsaVioTimer.SD_HEART_BEAT_TIMER,
                    Math.max(1, parms.getHeartBeatInterval() / period)));
        }
        if (parms.isFleetTrackEnable() && (parms.getFleetTrackInterval() > 0)) {
            intervalTimer.addIntervalTimer(new IntervalTimer(NorsaVioTimer.SD_FTRACK_TIMER,
                    Math.max(1, parms.getFleetTrackInterval() / period)));
        }
        if (parms.isSpeedSamplingEnable() && (parms.getSpeedSamplingInterval() > 0)) {
            speedSampleTimer = new NorsaVioTimer(this, NorsaVioTimer.SD_SPEED_SAMPLE_TIMER,
                    parms.getSpeedSamplingInterval());
        }
    }

    private void stopTimers() {
        intervalTimer.cancelTimer();
        if (speedSampleTimer != null) {
            speedSampleTimer.cancelTimer();
            speedSampleTimer = null;
        }
    }

    /**
     * Reads every parameter that has a Preferences key from the stored settings, keeping the
     * current value where none is stored; with an editor it writes the current values instead.
     */
    private void syncParameters(Editor e) {
        NorsaVioParameters p = parms;
        p.setHeartBeatEnable(sync(e, Preferences.HEARTBEAT_ENABLE, p.isHeartBeatEnable()));
        p.setHeartBeatInterval(sync(e, Preferences.HEARTBEAT_INTERVAL, p.getHeartBeatInterval()));
        p.setMotionStartStopAlarmEnable(sync(e, Preferences.MOTION_START_STOP_ENABLE, p.isMotionStartStopAlarmEnable()));
        p.setAppStartStopAlarmEnable(sync(e, Preferences.APP_START_STOP_ENABLE, p.isAppStartStopAlarmEnable()));
        p.setAutoEtrackEnable(sync(e, Preferences.AUTO_ETRACK_ENABLE, p.isAutoEtrackEnable()));
        p.setAccelerationThreshold(sync(e, Preferences.ACCEL_THRESHOLD, p.getAccelerationThreshold()));
        p.setDecelerationThreshold(sync(e, Preferences.DECEL_THRESHOLD, p.getDecelerationThreshold()));
        p.setLateralAccelerationAlarmEnable(sync(e, Preferences.LAT_ACCEL_ALARM_ENABLE, p.isLateralAccelerationAlarmEnable()));
        p.setLateralAccelerationThreshold(sync(e, Preferences.LAT_ACCEL_THRESHOLD, p.getLateralAccelerationThreshold()));
        p.setAccelerationAlarmEnable(sync(e, Preferences.ACCEL_ALARM_ENABLE, p.isAccelerationAlarmEnable()));
        p.setAccelAlarmTriggerInterval(sync(e, Preferences.ACCEL_ALARM_TRIGGER_INTERVAL, p.getAccelAlarmTriggerInterval()));
        p.setSpeedSamplingEnable(sync(e, Preferences.SPEED_SAMPLING_ENABLE, p.isSpeedSamplingEnable()));
        p.setSpeedSamplingInterval(sync(e, Preferences.SPEED_SAMPLING_INTERVAL, p.getSpeedSamplingInterval()));
        p.setSpeedAlarmFilterInterval(sync(e, Preferences.SPEED_ALARM_FILTER_INTERVAL, p.getSpeedAlarmFilterInterval()));
        p.setSpeedAlarmTriggerInterval(sync(e, Preferences.SPEED_ALARM_TRIGGER_INTERVAL, p.getSpeedAlarmTriggerInterval()));
        p.setLowSpeedAlarmTriggerInterval(sync(e, Preferences.LOW_SPEED_ALARM_TRIGGER_INTERVAL, p.getLowSpeedAlarmTriggerInterval()));
        p.setHighSpeedAlarmTriggerInterval(sync(e, Preferences.HIGH_SPEED_ALARM_TRIGGER_INTERVAL, p.getHighSpeedAlarmTriggerInterval()));
        p.setAlarmSeverityThreshold(sync(e, Preferences.ALARM_SEVERITY_THRESHOLD, p.getAlarmSeverityThreshold()));
        p.setAssistanceAlarmEnable(sync(e, Preferences.ASSISTANCE_ALARM_ENABLE, p.isAssistanceAlarmEnable()));
        p.setCurfewAlarmEnable(sync(e, Preferences.CURFEW_ALARM_ENABLE, p.isCurfewAlarmEnable()));
        p.setCurfewAlarmFilterInterval(sync(e, Preferences.CURFEW_ALARM_FILTER_INTERVAL, p.getCurfewAlarmFilterInterval()));
        p.setCurfewDuration(sync(e, Preferences.CURFEW_DURATION, p.getCurfewDuration()));
        p.setCurfewStartTime(sync(e, Preferences.CURFEW_START_TIME, p.getCurfewStartTime()));
        p.setGpsAlarmEnable(sync(e, Preferences.GPS_ALARM_ENABLE, p.isGpsAlarmEnable()));
        p.setGpsAlarmFilterInterval(sync(e, Preferences.GPS_ALARM_FILTER_INTERVAL, p.getGpsAlarmFilterInterval()));
        p.setGpsAlarmTriggerInterval(sync(e, Preferences.GPS_ALARM_TRIGGER_INTERVAL, p.getGpsAlarmTriggerInterval()));
        p.setPowerAlarmEnable(sync(e, Preferences.POWER_ALARM_ENABLE, p.isPowerAlarmEnable()));
        p.setPowerAlarmFilterInterval(sync(e, Preferences.POWER_ALARM_FILTER_INTERVAL, p.getPowerAlarmFilterInterval()));
        p.setPowerAlarmTriggerInterval(sync(e, Preferences.POWER_ALARM_TRIGGER_INTERVAL, p.getPowerAlarmTriggerInterval()));
        p.setFleetTrackEnable(sync(e, Preferences.FLEET_TRACK_ENABLE, p.isFleetTrackEnable()));
        p.setFleetTrackInterval(sync(e, Preferences.FLEET_TRACKING_INTERVAL, p.getFleetTrackInterval()));
        p.setRestrictedAppAlarmEnable(sync(e, Preferences.RESTRICTED_APP_ALARM_ENABLE, p.isRestrictedAppAlarmEnable()));
        p.setBatteryAlarmEnable(sync(e, Preferences.BATTERY_ALARM_ENABLE, p.isBatteryAlarmEnable()));
        p.setHighSpeedAlarmEnable(sync(e, Preferences.HIGHWAY_ALARM_ENABLE, p.isHighSpeedAlarmEnable()));
        p.setHighSpeedThreshold(sync(e, Preferences.HIGH_SPEED_LIMIT, p.getHighSpeedThreshold()));
        p.setLocalRoadSpeedThreshold(sync(e, Preferences.LOCAL_ROAD_LIMIT, p.getLocalRoadSpeedThreshold()));
        p.setLocalRoadSpeedAlarmEnable(sync(e, Preferences.LOCAL_ROAD_ALARM_ENABLE, p.isLocalRoadSpeedAlarmEnable()));
        p.setLowSpeedThreshold(sync(e, Preferences.SECONDARY_ROAD_LIMIT, p.getLowSpeedThreshold()));
        p.setLowSpeedAlarmEnable(sync(e, Preferences.SECONDARY_ROAD_ALARM_ENABLE, p.isLowSpeedAlarmEnable()));
    }

    private int sync(Editor e, String key, int value) {
        if (e == null) {
            return settings.getInt(key, value);
        }
        e.putInt(key, value);
        return value;
    }

    private boolean sync(Editor e, String key, boolean value) {
        if (e == null) {
            return settings.getBoolean(key, value);
        }
        e.putBoolean(key, value);
        return value;
    }

    //-------------------------------------------------------------------------------
    // From the timers
    //-------------------------------------------------------------------------------

    public void NorsaVioTimerExpired(NorsaVioTimer t) {
        logEvent(new NorsaVioEvent(t));
        switch (t.getTimerID()) {
        case NorsaVioTimer.SD_INTERVAL_TIMER:
            // A tick counts the interval timers down; when one reaches zero, intervalTimerExpired
            // calls back here and the expired ones are collected.
            List<IntervalTimer> expired = t.getExpiredIntervalTimers();
            if (expired == null) {
                t.intervalTimerExpired();
                break;
            }
            for (IntervalTimer i : expired) {
                if (i.getTimerID() == NorsaVioTimer.SD_HEART_BEAT_TIMER) {
                    sendMessage(new HeartBeatReport(timeStamp(), new MsgHdrFlags(true, false),
                            SystemClock.elapsedRealtime() / 1000));
                } else if (i.getTimerID() == NorsaVioTimer.SD_FTRACK_TIMER) {
                    sendAlarm(new NorsaVioAlarm(NorsaVioMsgID.SD_FLEET_TRACK_REPORT, timeStamp(), currentNavInfo()));
                }
            }
            break;
        case NorsaVioTimer.SD_ETRACK_TIMER:
            sendAlarm(new NorsaVioAlarm(NorsaVioMsgID.SD_EMERGENCY_TRACK_REPORT, timeStamp(), currentNavInfo()));
            break;
        case NorsaVioTimer.SD_SPEED_SAMPLE_TIMER:
            NavigationInfo n;
            synchronized (this) {
                n = sampleNavInfo;
                sampleNavInfo = null;
            }
            if (n != null) {
                sendAlarm(new NorsaVioAlarm(NorsaVioMsgID.SD_SPEED_SAMPLE, timeStamp(), n));
                sendBroadcast(new Intent(SpeedBump.SPEED_SAMPLE_UPDATE)
                        .putExtra(SpeedBump.NAV_INFO_SPEED, n.getSpeed())
                        .putExtra(SpeedBump.NAV_INFO_TIMESTAMP, n.getTimestamp()));
            }
            break;
        }
    }

    public void AlarmMonTimerExpired(NorsaVioAlarmMonitor am) {
        logEvent(new NorsaVioEvent(am));
        am.delete();
        if (am.getMonType() == NorsaVioAlarmMonitor.TRIGGER_DELAY && am.isUpdated()) {
            NorsaVioAlarm a = new NorsaVioAlarm(am.getAlarmID(), timeStamp(), am.getNavInfo());
            a.getNavInfo().setAlarmSeverity(
                    toMph(a.getNavInfo().getSpeed() / 100.0) > severityThreshold(a.getAlarmID()));
            sendAlarm(a);
            // The same alarm stays quiet for the filter interval.
            new NorsaVioAlarmMonitor(this, a.getAlarmID(), NorsaVioAlarmMonitor.FILTER_UPDATE,
                    parms.getSpeedAlarmFilterInterval(), a.getNavInfo());
        }
    }

    //-------------------------------------------------------------------------------
    // From the client
    //-------------------------------------------------------------------------------

    public void ReceiveMessage(NorsaVioMessage m) {
        logEvent(new NorsaVioEvent(m, NorsaVioEvent.SD_RECEIVE_SERVER_MESSAGE));
        switch (m.getMsgId()) {
        case NorsaVioMsgID.SD_GET_PARAMETERS_REQUEST:
            sendMessage(new GetParameterRequest(m.getPacket()).getParameterRequest(parms));
            break;
        case NorsaVioMsgID.SD_SET_PARAMETERS_REQUEST:
            sendMessage(new SetParameterRequest(m.getPacket()).setParameterRequest(parms));
            Editor e = settings.edit();
            syncParameters(e);
            e.putBoolean(Preferences.APP_SERVER_CONFIGURED, true);
            e.commit();
            stopTimers();
            startTimers();
            sendBroadcast(new Intent(SpeedBump.SETTINGS_UPDATE)
                    .putExtra(SpeedBump.SETTINGS_SAMPLE_RATE, parms.getSpeedSamplingInterval())
                    .putExtra(SpeedBump.SETTINGS_LOCAL_ROAD_LIMIT, parms.getLocalRoadSpeedThreshold())
                    .putExtra(SpeedBump.SETTINGS_SECONDARY_ROAD_LIMIT, parms.getLowSpeedThreshold())
                    .putExtra(SpeedBump.SETTINGS_HIGHWAY_ROAD_LIMIT, parms.getHighSpeedThreshold()));
            // 2 is activatedAndConfigured in NorsaVioEvent's application status names.
            broadcastAppStatus(2);
            break;
        }
    }

    public void applicationStatus(int status) {
        logEvent(new NorsaVioEvent(NorsaVioEvent.EVENT_TYPE_APPLICATION, NorsaVioEvent.EVENT_ID_NONE, status));
        if ((status == 1) && (getAppInstallState() == Preferences.APP_INSTALL_STATE_NOT_ACTIVATED)) {
            setAppInstallState(Preferences.APP_INSTALL_STATE_ACTIVATED);
            broadcastAppStatus(status);
            notary(SpeedBumpNotary.ACTION_APP_ACTIVATED);
        }
    }

    public void onClientStateChange(int state) {
        SBLogger.logDebug(TAG, "clientState=" + state);
        // server_status starts with the service's own running and not running entries.
        sendBroadcast(new Intent(SpeedBump.SERVICE_STATUS_UPDATE).putExtra(SpeedBump.SERVICE_STATUS, state + 2));
        if ((state == NorsaVioClient.SD_CLIENT_STATE_REGISTERATION_FAILED)
                && (getAppInstallState() == Preferences.APP_INSTALL_STATE_NOT_ACTIVATED)) {
            setAppInstallState(Preferences.APP_INSTALL_STATE_ACTIVATION_FAILED);
            // 4 is registrationFailed in NorsaVioEvent's application status names.
            broadcastAppStatus(4);
            notary(SpeedBumpNotary.ACTION_APP_ACTIVATION_FAILED);
            // Activate starts the service again, and with it a new registration.
            stopSelf();
        }
    }

    public synchronized void onMessageSent(NorsaVioMessage m) {
        logEvent(new NorsaVioEvent(m, NorsaVioEvent.SD_SEND_SERVER_MESSAGE));
        if (db == null) {
            return;
        }
        db.removeMessage(m);
        if (m.getMsgId() == NorsaVioMsgID.SD_ASSISTANCE_ALARM) {
            notary(SpeedBumpNotary.ACTION_HELP_REQUEST_SENT);
        } else if (m.getMsgId() == NorsaVioMsgID.SD_LOCATE_REPORT) {
            notary(SpeedBumpNotary.ACTION_LOCATION_SENT);
        }
    }

    //-------------------------------------------------------------------------------
    // From the navigator
    //-------------------------------------------------------------------------------

    public void navDataUpdate(NavigationData nd) {
        logEvent(new NorsaVioEvent(nd));
        NavigationInfo n = toNavInfo(nd);
        synchronized (this) {
            navInfo = n;
            sampleNavInfo = n;
        }
        lastNavData = nd;
        sendBroadcast(new Intent(SpeedBump.NAV_DATA_UPDATE)
                .putExtra(SpeedBump.NAV_DATA_LATITUDE, nd.getLatitude())
                .putExtra(SpeedBump.NAV_DATA_LONGITUDE, nd.getLongitude())
                .putExtra(SpeedBump.NAV_DATA_TIMESTAMP, nd.getTimeStamp())
                .putExtra(SpeedBump.NAV_DATA_SPEED, nd.getSpeed())
                .putExtra(SpeedBump.NAV_DATA_HEADING, nd.getHeading())
                .putExtra(SpeedBump.NAV_DATA_NEW_FIX, nd.isNewFix()));
        if (nd.isSpeedValid()) {
            checkSpeed(toMph(nd.getSpeed()), n);
        }
    }

    public void onLocationUpdated() {
        locationUpdates++;
    }

    public void onGpsFirstFixUpdate() {
        lastTtff = (int) ((SystemClock.elapsedRealtime() - navStartTime) / 1000);
        ttffTotal += lastTtff;
        averageTtff = (int) (ttffTotal / ++ttffCount);
    }

    public void onGpsControlUpdate() {
        sendBroadcast(new Intent(SpeedBump.GPS_INFO_UPDATE)
                .putExtra(SpeedBump.GPS_INFO_NAVIGATION_STATUS, navStatus)
                .putExtra(SpeedBump.GPS_INFO_LOCATION_UPDATES, locationUpdates)
                .putExtra(SpeedBump.GPS_INFO_AVERAGE_TTFF, averageTtff));
    }

    public void onGpsProviderDisabled() {
        if (parms.isGpsAlarmEnable()) {
            sendAlarm(new NorsaVioAlarm(NorsaVioMsgID.SD_GPS_BLOCKED_ALARM, timeStamp(), currentNavInfo()));
        }
    }

    public void onGpsProviderEnabled() {
        if (parms.isGpsAlarmEnable()) {
            sendAlarm(new NorsaVioAlarm(NorsaVioMsgID.SD_GPS_UNBLOCKED_ALARM, timeStamp(), currentNavInfo()));
        }
    }

    private static double toMph(double metersPerSecond) {
        return metersPerSecond * MPH_PER_METER_PER_SECOND;
    }

    /**
     * Latitude and longitude in 1e-7 degrees, speed and heading times 100, acceleration times
     * 10000, time in seconds, and a flag for each valid part.
     */
    private static NavigationInfo toNavInfo(NavigationData nd) {
        int flags = (nd.isPositionValid() ? NavigationInfo.POSITION_VALID : 0)
                | (nd.isSpeedValid() ? NavigationInfo.SPEED_VALID : 0)
                | (nd.isTimeStampValid() ? NavigationInfo.UTC_TIME_VALID : 0)
                | (nd.isAccelerationValid() ? NavigationInfo.ACCEL_VALID : 0)
                | (nd.isNewFix() ? NavigationInfo.NEW_FIX : 0);
        NavigationInfo n = new NavigationInfo(flags,
                Math.round(nd.getLatitude() * 1e7), Math.round(nd.getLongitude() * 1e7),
                Math.round(nd.getSpeed() * 100), Math.round(nd.getHeading() * 100),
                Math.round(nd.getAcceleration() * 10000), nd.getTimeStamp());
        n.setHdop((int) nd.getHdop());
        return n;
    }

    private int zoneOf(double mph) {
        if (mph < STOPPED_SPEED) {
            return ZONE_STOPPED;
        } else if (mph <= parms.getLocalRoadSpeedThreshold()) {
            return ZONE_UNDER_LOCAL;
        } else if (mph <= parms.getLowSpeedThreshold()) {
            return ZONE_UNDER_SECONDARY;
        } else if (mph <= parms.getHighSpeedThreshold()) {
            return ZONE_UNDER_HIGHWAY;
        }
        return ZONE_ABOVE_HIGHWAY;
    }

    /**
     * The alarm for speeding in a zone: above the local limit, above the secondary limit and above
     * the highway limit; 0 where no limit is passed or its alarm is disabled.
     */
    private int speedAlarmOf(int zone) {
        if ((zone == ZONE_UNDER_SECONDARY) && parms.isLocalRoadSpeedAlarmEnable()) {
            return NorsaVioMsgID.SD_LOCAL_ROAD_SPEED_ALARM;
        } else if ((zone == ZONE_UNDER_HIGHWAY) && parms.isLowSpeedAlarmEnable()) {
            return NorsaVioMsgID.SD_LOW_SPEED_ALARM;
        } else if ((zone == ZONE_ABOVE_HIGHWAY) && parms.isHighSpeedAlarmEnable()) {
            return NorsaVioMsgID.SD_HIGH_SPEED_ALARM;
        }
        return 0;
    }

    private int triggerInterval(int alarmId) {
        switch (alarmId) {
        case NorsaVioMsgID.SD_LOW_SPEED_ALARM:
            return parms.getLowSpeedAlarmTriggerInterval();
        case NorsaVioMsgID.SD_HIGH_SPEED_ALARM:
            return parms.getHighSpeedAlarmTriggerInterval();
        }
        return parms.getSpeedAlarmTriggerInterval();
    }

    private int severityThreshold(int alarmId) {
        switch (alarmId) {
        case NorsaVioMsgID.SD_LOW_SPEED_ALARM:
            return parms.getLowSpeedSeverityThreshold();
        case NorsaVioMsgID.SD_HIGH_SPEED_ALARM:
            return parms.getHighSpeedSeverityThreshold();
        }
        return parms.getLocalRoadSpeedThreshold() * parms.getAlarmSeverityThreshold() / 100;
    }

    private void checkSpeed(double mph, NavigationInfo n) {
        int zone = zoneOf(mph);
        if (zone != speedZone) {
            // Transition ids run from each zone to the four others in zone order.
            int id = NorsaVioEvent.SD_STOPPED_TO_UNDER_LOCAL + (speedZone * 4) + ((zone < speedZone) ? zone : zone - 1);
            NorsaVioEvent e = new NorsaVioEvent(new NorsaVioTrackEvent(id, n));
            e.setEventID(id);
            logEvent(e);
            speedZone = zone;
        }

        int alarm = speedAlarmOf(zone);
        int[] speedAlarms = { NorsaVioMsgID.SD_LOCAL_ROAD_SPEED_ALARM, NorsaVioMsgID.SD_LOW_SPEED_ALARM,
                NorsaVioMsgID.SD_HIGH_SPEED_ALARM };
        for (int a : speedAlarms) {
            NorsaVioAlarmMonitor trigger = NorsaVioAlarmMonitor.getActive(a, NorsaVioAlarmMonitor.TRIGGER_DELAY);
            if (a != alarm) {
                // The speed left the zone before the trigger delay ran out.
                if (trigger != null) {
                    trigger.delete();
                }
            } else if (trigger != null) {
                trigger.update(n);
            } else if (!NorsaVioAlarmMonitor.isActive(a, NorsaVioAlarmMonitor.FILTER_UPDATE)) {
                new NorsaVioAlarmMonitor(this, a, NorsaVioAlarmMonitor.TRIGGER_DELAY, triggerInterval(a), n);
            }
        }
    }
}
