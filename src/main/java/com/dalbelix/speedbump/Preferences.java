/*
 * Collects the key strings and default values for the application's stored settings. Most keys are
 * paired with a _DEFAULT constant of the type the value is stored as, and a few state keys also
 * get code constants for their values. The class extends Activity, but onCreate only calls the
 * superclass, and the one method returns a fixed license name without reading any stored value.
 * Nothing in the class reads or writes the store itself.
 */
package com.dalbelix.speedbump;

import android.app.Activity;
import android.os.Bundle;

public class Preferences extends Activity {
	
	/**
	 * A key and its default share a name stem, so APP_INSTALLED_VERSION pairs with
	 * APP_INSTALLED_VERSION_DEFAULT. Keys with no _DEFAULT here, such as NETWORK_TYPE or
	 * HEARTBEAT_ENABLE, carry no default in this class.
	 */
	public static final String APP_INSTALLED_VERSION = "appVersion";
	public static final String APP_INSTALLED_VERSION_DEFAULT = "";
	public static final String APP_INSTALLED_LICENSE = "appLicense";
	public static final String APP_INSTALLED_LICENSE_TRIAL = "Trial";
	public static final String APP_INSTALLED_LICENSE_FULL = "Full";
	/**
	 * The license default points at the trial constant, so a store without this key gives "Trial".
	 */
	public static final String APP_INSTALLED_LICENSE_DEFAULT = APP_INSTALLED_LICENSE_TRIAL;
	
	/**
	 * The install states are distinct ints from 0 to 5, and the default is the never-run state, so
	 * a store with no value reads as 0.
	 */
	public static final String APP_INSTALL_STATE = "appInstState";
	public static final int APP_INSTALL_STATE_NEVER_RUN = 0;		// initial state
	public static final int APP_INSTALL_STATE_EULA_NOT_ACCEPTED = 1;
	public static final int APP_INSTALL_STATE_EULA_ACCEPTED = 2;
	public static final int APP_INSTALL_STATE_NOT_ACTIVATED = 3;
	public static final int APP_INSTALL_STATE_ACTIVATED = 4;
	public static final int APP_INSTALL_STATE_ACTIVATION_FAILED = 5;
	public static final int APP_INSTALL_STATE_DEFAULT = APP_INSTALL_STATE_NEVER_RUN;
	
	
	// server address
	public static final String SERVER_ADDRESS = "serverAddress";
	/**
	 * The address default is a String and the port default below is an int, so each key holds a
	 * value of its own type and must be read as that type.
	 */
	public static final String SERVER_ADDRESS_DEFAULT = "203.0.113.10";
	
	// server port
	public static final String SERVER_PORT = "serverPort";
	public static final int SERVER_PORT_DEFAULT = 52115;
	
	// Network type
	public static final String NETWORK_TYPE = "networkType";
	
	// per device unique identifier
	public static final String UNIT_ID = "unitId";
	public static final String UNIT_ID_DEFAULT = "";
	
	// per device unique identifier numeric
	public static final String APP_DEVICE_ID = "appDeviceId";
	/**
	 * The numeric device id defaults to 0, while the text UNIT_ID defaults to the empty string, so
	 * the two identifiers have different defaults and types.
	 */
	public static final int APP_DEVICE_ID_DEFAULT = 0;
	
	// GPS, Accel status
	public static final String SERVICE_STATE = "serviceState";
	public static final int SERVICE_STATE_DEFAULT = 0;
	
	// Heart beat
	public static final String HEARTBEAT_ENABLE = "heartbeatEnable";
	public static final String HEARTBEAT_INTERVAL = "heartbeatInterval";
	public static final String SERVICE_RUNNING_TIMESTAMP = "serviceTimestamp";
	/**
	 * The running-timestamp default, like APP_STOPPED_TIME_DEFAULT, is declared as int.
	 */
	public static final int SERVICE_RUNNING_TIMESTAMP_DEFAULT = 0;
	
	
	// Start-Stop Heart Beat parameters
	public static final String MOTION_START_STOP_ENABLE = "motionStartStopEnable";			// master enable
	public static final String APP_START_STOP_ENABLE = "appStartStopEnable";
	public static final String AUTO_ETRACK_ENABLE = "autoEtrackEnable";
	public static final String ETRACK_STATE = "eTrackStatus";
	public static final int ETRACK_STATE_DEFAULT = 0;

	public static final String HEARTBEAT_TIMER_STATE = "heartBeatTimerState";
	/**
	 * The timer state default equals HEARTBEAT_TIMER_OFF, so a missing value reads as not running;
	 * 0, 1 and 2 are the only codes defined.
	 */
	public static final int HEARTBEAT_TIMER_STATE_DEFAULT = 0;
	public static final int HEARTBEAT_TIMER_OFF = 0;		// not running
	public static final int HEARTBEAT_TIMER_ON = 1;			// running
	public static final int HEARTBEAT_TIMER_PENDING = 2;	// start was rejected, need to retry
	public static final String NEXT_HEARTBEAT_TIMESTAMP = "nextHeartbeat";
	/**
	 * This timestamp default is a long, unlike the int timestamp defaults elsewhere in the class.
	 */
	public static final long NEXT_HEARTBEAT_TIMESTAMP_DEFAULT = 0;
	

	// GPS start/stop reasons
	public static final String APP_STOPPED_REASON = "appStoppedReason";
	public static final int APP_STOPPED_REASON_DEFAULT = 0;
	
	public static final String APP_STOPPED_TIME = "appStoppedTime";
	public static final int APP_STOPPED_TIME_DEFAULT = 0;
	
	
	// Shared preference name for storing all application preferences
	public static final String PREFS_NAME = "Speedbump";
	
	// Server configured or not
	public static final String APP_SERVER_CONFIGURED = "appServerConf";
	/**
	 * The server-configured flag defaults to false and is the only boolean default in the class.
	 */
	public static final boolean APP_SERVER_CONFIGURED_DEFAULT = false;
	
	// GPS State
	public static final String SERVICE_STOP_REASON = "stopReason";
	public static final int SERVICE_STOP_REASON_DEFAULT = 0;
	public static final String SERVICE_START_REASON = "startReason";
	public static final int SERVICE_START_REASON_DEFAULT = 0;
	
	// Internal communication parameters
	public static final String DECEL_THRESHOLD = "decelThreshold";
	
	// Accel Service Startup Config
	public static final String ACCEL_THRESHOLD = "accelThreshold";
	public static final String LAT_ACCEL_ALARM_ENABLE = "latAccelEnable";
	public static final String LAT_ACCEL_THRESHOLD = "latAccelThreshold";
	public static final String ACCEL_ALARM_ENABLE = "accelEnable";
	public static final String ACCEL_ALARM_TRIGGER_INTERVAL = "accelTrigger";
	public static final String SPEED_SAMPLING_ENABLE = "speedSamplingEnable";
	public static final String SPEED_SAMPLING_INTERVAL = "speedSampleInterval";
	public static final String ACCEL_SHOCK_THRESHOLD = "accelShockThreshold";
	/**
	 * The shock threshold default is a float, while the increment, ceiling, decrement and
	 * settle-count defaults that follow are int.
	 */
	public static final float ACCEL_SHOCK_THRESHOLD_DEFAULT = 0.15f;
	public static final String ACCEL_SHOCK_INCREMENT = "accelShockIncrement";
	public static final int ACCEL_SHOCK_INCREMENT_DEFAULT = 100;
	public static final String ACCEL_SHOCK_CEILING = "accelShockCeiling";
	public static final int ACCEL_SHOCK_CEILING_DEFAULT = 1000;
	public static final String ACCEL_SHOCK_DECREMENT = "accelShockDecrement";
	public static final int ACCEL_SHOCK_DECREMENT_DEFAULT = 1;
	public static final String ACCEL_SHOCK_SETTLE_COUNT = "accelShockSettle";
	public static final int ACCEL_SHOCK_SETTLE_COUNT_DEFAULT = 40;
	
	// GPS provider parameters
	public static final String NAV_GPS_PROVIDER_USE = "gpsProviderUsage";
	/**
	 * The default equals NAV_GPS_PROVIDER_USE_LOCATION_UPDATES; the only usage codes defined are 1
	 * and 2, so 0 matches neither.
	 */
	public static final int NAV_GPS_PROVIDER_USE_DEFAULT = 1;
	public static final int NAV_GPS_PROVIDER_USE_LOCATION_UPDATES = 1;
	public static final int NAV_GPS_PROVIDER_USE_NMEA_UPDATES = 2;
	
	public static final String SPEED_ALARM_FILTER_INTERVAL = "speedFilter";
	public static final String SPEED_ALARM_TRIGGER_INTERVAL = "speedTrigger";
	public static final String LOW_SPEED_ALARM_TRIGGER_INTERVAL = "lowSpeedTrigger";
	public static final String HIGH_SPEED_ALARM_TRIGGER_INTERVAL = "highSpeedTrigger";
	/**
	 * The speed-alarm interval keys above have no _DEFAULT of their own, and this int of 10 is the
	 * one interval-timer default declared beside them.
	 */
	public final static int INTERVAL_TIMER_EXPIRE_DELAY_DEFAULT = 10;
	
	// Alarm parameters
	public static final String ALARM_INTERVAL_TIMER = "alarmIntervalTimer";
	/**
	 * The alarm interval default is an int, like the other timer defaults here.
	 */
	public static final int ALARM_INTERVAL_TIMER_DEFAULT = 60;
	public static final String ALARM_SEVERITY_THRESHOLD = "alarmSevThreshold";
	public static final String ASSISTANCE_ALARM_ENABLE = "assistanceEnable";
	
	// Curfew alarm
	public static final String CURFEW_ALARM_ENABLE = "curfewEnable";
	public static final String CURFEW_ALARM_FILTER_INTERVAL = "curfewFilter";
	public static final String CURFEW_DURATION = "curfewDuration";
	public static final String CURFEW_START_TIME = "curfewStart";
	
	// GPS alarm
	public static final String GPS_ALARM_ENABLE = "gpsEnable";
	public static final String GPS_ALARM_FILTER_INTERVAL = "gpsFilter";
	public static final String GPS_ALARM_TRIGGER_INTERVAL = "gpsTrigger";
	
	// Power alarm
	public static final String POWER_ALARM_ENABLE = "powerEnable";
	public static final String POWER_ALARM_FILTER_INTERVAL = "powerFilter";
	public static final String POWER_ALARM_TRIGGER_INTERVAL = "powerTrigger";
	
	// Status stored in shared store
	public static final String FLEET_TRACK_ENABLE = "fleetTrackEnable";
	public static final String FLEET_TRACKING_INTERVAL = "fleetTrackingInterval";
	
	// Server parameters
	String serverAddress;
	int serverPort;
	
	// Unit Identifier
	String unitIdentifier;

	// Service Restart time interval
	public static final String SERVICE_RESTART_TIMER = "serviceRestartTimer";
	/**
	 * The restart timer default is an int.
	 */
	public static final int SERVICE_RESTART_TIMER_DEFAULT = 10;
	
	// Restricted Apps
	public static final String RESTRICTED_APP_ALARM_ENABLE = "restrictedAppEnable";
	public static final String RESTRICTED_APP_CHECK_TIMER = "rAppCheckTimer";
	/**
	 * The restricted-app check default, 1, is the smallest timer default in the class, together
	 * with BATTERY_LEVEL_OK_ITIMER_DEFAULT.
	 */
	public static final int RESTRICTED_APP_CHECK_TIMER_DEFAULT = 1;
	
	// Battery Level Low Thresholds, in %age
	public static final String BATTERY_ALARM_ENABLE = "batteryAlarmEnable";
	public static final String BATTERY_LEVEL_LOW_THRESHOLD = "batteryLowThreshold";
	public static final String BATTERY_LEVEL_CRITICAL_THRESHOLD = "batteryCriticalThreshold";
	/**
	 * The critical default of 20 lies below the low default of 50.
	 */
	public static final int BATTERY_LEVEL_LOW_THRESHOLD_DEFAULT = 50;
	public static final int BATTERY_LEVEL_CRITICAL_THRESHOLD_DEFAULT = 20;
	
	// Battery Level Low Alarm Interval Timer
	public static final String BATTERY_LEVEL_LOW_ITIMER = "battLowIntTimer";
	/**
	 * The battery interval timer defaults are int: 5 for low, 10 for critical and 1 for restored.
	 */
	public static final int BATTERY_LEVEL_LOW_ITIMER_DEFAULT = 5;
	
	// Battery is Critical Alarm interval Timer
	public static final String BATTERY_LEVEL_CRITICAL_ITIMER = "battCritIntTimer";
	public static final int BATTERY_LEVEL_CRITICAL_ITIMER_DEFAULT = 10;
	
	// Battery is restored Alarm interval Timer
	public static final String BATTERY_LEVEL_OK_ITIMER = "battOkIntTimer";
	public static final int BATTERY_LEVEL_OK_ITIMER_DEFAULT = 1;
	
	// use shock sensor for navigation
	public static final String NAV_USE_SHOCK_SENSOR = "useShockSensor";
	/**
	 * This setting is an int flag rather than a boolean, and it defaults to 1.
	 */
	public static final int NAV_USE_SHOCK_SENSOR_DEFAULT = 1;
	
	// Speed limits configured by application user
	public static final String HIGHWAY_ALARM_ENABLE = "highwayEnable";
	public static final String HIGH_SPEED_LIMIT = "highwayLimit";
	public static final String LOCAL_ROAD_LIMIT = "localRoadLimit";
	public static final String LOCAL_ROAD_ALARM_ENABLE = "localRoadEnable";
	public static final String SECONDARY_ROAD_LIMIT = "secondaryRoadLimit";
	public static final String SECONDARY_ROAD_ALARM_ENABLE = "secondaryRoadEnable";
	
	// minimum distance needed to update location
	public static final String NAV_ACCURACY_DISTANCE_FILTER = "navDistFilter";
	public static final int NAV_ACCURACY_DISTANCE_FILTER_DEFAULT = 25;
	
	// maximum number of seconds to wait for a first fix
	public static final String NAV_GPS_MAX_FIRST_FIX_WAIT = "gpsMaxFirstFixWait";
	public static final int NAV_GPS_MAX_FIRST_FIX_WAIT_DEFAULT = 90;

	// maximum number of seconds to wait for a subsequent fix
	public static final String NAV_GPS_MAX_FIX_WAIT = "gpsMaxFixWait";
	public static final int NAV_GPS_MAX_FIX_WAIT_DEFAULT = 30;

	// maximum reasonable speed, used to filter bad fixes
	public static final String NAV_REASONABLE_SPEED_FILTER = "navSpeedFilter";
	public static final int NAV_REASONABLE_SPEED_FILTER_DEFAULT = 53;
	
	// maximum reasonable speed to distance, used to filter bad fixes
	public static final String NAV_REASONABLE_SPEED_TO_DISTANCE_FILTER = "navSpeedToDistFilter";
	public static final int NAV_REASONABLE_SPEED_TO_DISTANCE_FILTER_DEFAULT = 40;
	
	// hdop filter 
	public static final String NAV_HDOP_FILTER = "navHdopFilter";
	/**
	 * The HDOP filter default is a float, the same type as the HDOP value that NmeaGGA parses and
	 * returns.
	 */
	public static final float NAV_HDOP_FILTER_DEFAULT = 8.0f;
	
	/**
	 * Only forwards to Activity: no content view is set, so starting this Activity shows nothing
	 * of its own.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Static and independent of any stored value, it always returns the literal "Trial", which
	 * equals APP_INSTALLED_LICENSE_TRIAL, whatever the APP_INSTALLED_LICENSE key holds.
	 */
	public static String getAppInstalledLicense() {
		return "Trial";
	}

}
