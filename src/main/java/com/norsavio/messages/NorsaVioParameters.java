/*
 * Holds one device's alarm, reporting and threshold settings together with the firmware version
 * they belong to. Each setting starts from its matching public *_DEFAULT constant, or from false
 * or 0 where it has none, and is changed only through its setter. The setters store their argument
 * without any range check, and the getters return it unchanged. The constructor needs a dotted
 * major.minor.build string, which it splits into three ints that getFirmwareVersion later packs
 * into one int. Besides that packing, the two severity getters are the only derived values: each
 * scales a speed threshold by the shared alarm severity percentage.
 */
package com.norsavio.messages;

public class NorsaVioParameters {
	
	/**
	 * Defaults for the boolean enable flags, each copied into its matching private field below
	 * whenever an instance is built, so editing a constant changes what new instances start with.
	 */
	public final static boolean AUTO_ETRACK_ENABLE_DEFAULT = true;
	public final static boolean LOCAL_ROAD_ALARM_ENABLE_DEFAULT = true;
	public final static boolean SECONDARY_ROAD_ALARM_ENABLE_DEFAULT = true;
	public final static boolean HIGHWAY_ALARM_ENABLE_DEFAULT = true;
	public final static boolean GPS_ALARM_ENABLE_DEFAULT = true;
	public final static boolean ASSISTANCE_ALARM_ENABLE_DEFAULT = true;
	public final static boolean CURFEW_ALARM_ENABLE_DEFAULT = false;
	public final static boolean POWER_ALARM_ENABLE_DEFAULT = false;
	public final static boolean RESTRICTED_APP_ALARM_ENABLE_DEFAULT = false;
	public final static boolean APP_START_STOP_ENABLE_DEFAULT = false;
	public final static boolean MOTION_START_STOP_ENABLE_DEFAULT = false;
	public final static boolean LAT_ACCEL_ALARM_ENABLE_DEFAULT = false;
	public final static boolean HEARTBEAT_ENABLE_DEFAULT = true;
	public final static boolean BATTERY_ALARM_ENABLE_DEFAULT =  true;
	public final static boolean BATTERY_STATUS_REPORT_ENABLE_DEFAULT = false;
	public final static boolean ACCEL_ALARM_ENABLE_DEFAULT = false;
	public final static boolean FLEET_TRACK_ENABLE_DEFAULT = false;
	public final static boolean SPEED_SAMPLING_ENABLE_DEFAULT = true;
	
	/**
	 * Defaults for the numeric settings, copied into the int fields below. This class gives them
	 * no units and only stores and returns them. The one exception is
	 * ALARM_SEVERITY_THRESHOLD_DEFAULT, which the severity getters treat as a percentage, so 100
	 * leaves the speed thresholds unchanged.
	 */
	public final static int HEARTBEAT_INTERVAL_DEFAULT = 86400;
	public final static int LOW_SPEED_ALARM_TRIGGER_INTERVAL_DEFAULT = 300;
	public final static int HIGH_SPEED_ALARM_TRIGGER_INTERVAL_DEFAULT = 30;
	public final static int ACCEL_ALARM_TRIGGER_INTERVAL_DEFAULT = 2;
	public final static int SPEED_ALARM_TRIGGER_INTERVAL_DEFAULT = 30;
	public final static int POWER_ALARM_TRIGGER_INTERVAL_DEFAULT = 300;
	public final static int GPS_ALARM_TRIGGER_INTERVAL_DEFAULT = 300;
	public final static int ACCEL_THRESHOLD_DEFAULT = 2750;
	public final static int DECEL_THRESHOLD_DEFAULT = 2750;
	public final static int LAT_ACCEL_THRESHOLD_DEFAULT = 2750;
	public final static int ALARM_SEVERITY_THRESHOLD_DEFAULT = 100;
	/**
	 * The road limits seed the speed thresholds: SECONDARY_ROAD_LIMIT_DEFAULT goes to
	 * lowSpeedThreshold, LOCAL_ROAD_LIMIT_DEFAULT to localRoadSpeedThreshold and
	 * HIGH_SPEED_LIMIT_DEFAULT to highSpeedThreshold.
	 */
	public final static int SECONDARY_ROAD_LIMIT_DEFAULT = 45;
	public final static int LOCAL_ROAD_LIMIT_DEFAULT = 15;
	public final static int HIGH_SPEED_LIMIT_DEFAULT = 60;
	/**
	 * Both curfew defaults are 0, and this class reports a zero start or duration like any other
	 * value.
	 */
	public final static int CURFEW_START_TIME_DEFAULT = 0;
	public final static int CURFEW_DURATION_DEFAULT = 0;
	public final static int SPEED_ALARM_FILTER_INTERVAL_DEFAULT = 300;
	public final static int CURFEW_ALARM_FILTER_INTERVAL_DEFAULT = 900;
	public final static int GPS_ALARM_FILTER_INTERVAL_DEFAULT = 1800;
	public final static int POWER_ALARM_FILTER_INTERVAL_DEFAULT = 3600;
	public final static int SPEED_SAMPLING_INTERVAL_DEFAULT = 1;
	public final static int FLEET_TRACKING_INTERVAL_DEFAULT = 0;
	
	/**
	 * Parsed by the constructor; getFirmwareVersion packs them.
	 */
	protected int VersionMajor;
	protected int VersionMinor;
	protected int VersionBuild;
	
	/**
	 * Per-instance settings, each seeded from its default constant; negative or out-of-range
	 * values passed to the setters are stored as given.
	 */
	private int heartBeatInterval = HEARTBEAT_INTERVAL_DEFAULT;
	private int alarmSeverityThreshold = ALARM_SEVERITY_THRESHOLD_DEFAULT;
	private int curfewStartTime =  CURFEW_START_TIME_DEFAULT;
	private int curfewDuration = CURFEW_DURATION_DEFAULT;
	private int localRoadSpeedThreshold = LOCAL_ROAD_LIMIT_DEFAULT;
	/**
	 * The low-speed threshold and its enable flag are seeded from the secondary-road defaults,
	 * since there is no separate low-speed constant.
	 */
	private int lowSpeedThreshold = SECONDARY_ROAD_LIMIT_DEFAULT;
	/**
	 * The re-enter adjustments have no default constant and start at 0; this class never combines
	 * them with the thresholds, it only stores and returns them.
	 */
	private int lowSpeedReEnterThresholdAdjust = 0;
	private int highSpeedThreshold = HIGH_SPEED_LIMIT_DEFAULT;
	private int highSpeedReEnterThresholdAdjust = 0;
	private int accelerationThreshold = NorsaVioParameters.ACCEL_THRESHOLD_DEFAULT;
	private int decelerationThreshold = NorsaVioParameters.DECEL_THRESHOLD_DEFAULT;
	private int lateralAccelerationThreshold = NorsaVioParameters.LAT_ACCEL_THRESHOLD_DEFAULT;
	private int lowSpeedAlarmTriggerInterval = LOW_SPEED_ALARM_TRIGGER_INTERVAL_DEFAULT;
	private int highSpeedAlarmTriggerInterval = HIGH_SPEED_ALARM_TRIGGER_INTERVAL_DEFAULT;
	private int speedAlarmTriggerInterval = SPEED_ALARM_TRIGGER_INTERVAL_DEFAULT;
	private int accelAlarmTriggerInterval = ACCEL_ALARM_TRIGGER_INTERVAL_DEFAULT;
	private int gpsAlarmTriggerInterval = GPS_ALARM_TRIGGER_INTERVAL_DEFAULT;
	private int powerAlarmTriggerInterval = POWER_ALARM_TRIGGER_INTERVAL_DEFAULT;
	private int speedAlarmFilterInterval = SPEED_ALARM_FILTER_INTERVAL_DEFAULT;
	private int gpsAlarmFilterInterval = GPS_ALARM_FILTER_INTERVAL_DEFAULT;
	private int powerAlarmFilterInterval = POWER_ALARM_FILTER_INTERVAL_DEFAULT;
	private int curfewAlarmFilterInterval = CURFEW_ALARM_FILTER_INTERVAL_DEFAULT;
	private int speedSamplingInterval = SPEED_SAMPLING_INTERVAL_DEFAULT;
	private int fleetTrackInterval = FLEET_TRACKING_INTERVAL_DEFAULT;
	private boolean autoEtrackEnable = AUTO_ETRACK_ENABLE_DEFAULT;
	private boolean localRoadSpeedAlarmEnable = LOCAL_ROAD_ALARM_ENABLE_DEFAULT;
	private boolean lowSpeedAlarmEnable = SECONDARY_ROAD_ALARM_ENABLE_DEFAULT;
	private boolean highSpeedAlarmEnable = HIGHWAY_ALARM_ENABLE_DEFAULT;
	private boolean accelerationAlarmEnable = ACCEL_ALARM_ENABLE_DEFAULT;
	private boolean lateralAccelerationAlarmEnable = LAT_ACCEL_ALARM_ENABLE_DEFAULT;
	private boolean curfewAlarmEnable = CURFEW_ALARM_ENABLE_DEFAULT;
	private boolean assistanceAlarmEnable = ASSISTANCE_ALARM_ENABLE_DEFAULT;
	private boolean powerAlarmEnable = POWER_ALARM_ENABLE_DEFAULT;
	private boolean gpsAlarmEnable = GPS_ALARM_ENABLE_DEFAULT;
	private boolean heartBeatEnable = HEARTBEAT_ENABLE_DEFAULT;
	/**
	 * The two power-button flags have no default constant and start as false.
	 */
	private boolean powerButtonAlarmEnable = false;
	private boolean powerButtonControlEnable = false;
	private boolean speedSamplingEnable = SPEED_SAMPLING_ENABLE_DEFAULT;
	private boolean restrictedAppAlarmEnable = RESTRICTED_APP_ALARM_ENABLE_DEFAULT;
	private boolean appStartStopAlarmEnable = APP_START_STOP_ENABLE_DEFAULT;
	private boolean motionStartStopAlarmEnable = MOTION_START_STOP_ENABLE_DEFAULT;
	private boolean fleetTrackEnable = FLEET_TRACK_ENABLE_DEFAULT;
	private boolean batteryAlarmEnable = BATTERY_ALARM_ENABLE_DEFAULT;
	private boolean batteryStatusReportEnable = BATTERY_STATUS_REPORT_ENABLE_DEFAULT;
	
	/**
	 * Expects exactly major.minor.build with decimal parts; for example "2.5.130" gives major 2,
	 * minor 5 and build 130. A string with fewer than two dots reaches substring(0, -1) and throws
	 * StringIndexOutOfBoundsException. A non-numeric or empty part throws NumberFormatException,
	 * and null throws NullPointerException, so no instance can exist without a parsable version.
	 */
	public NorsaVioParameters(String swVersion) {
		
		String fw = swVersion;
		
		// Everything before the first dot becomes the major part; a leading dot as in ".5.1"
		// leaves an empty string, which fails to parse.
		VersionMajor = Integer.parseInt(fw.substring( 0, fw.indexOf(".")));
		
		// Drops the major part and its one-character separator, so the next first-dot search finds
		// the minor/build split instead of the dot already consumed.
		fw = fw.substring(fw.indexOf(".") + ".".length());
		VersionMinor = Integer.parseInt(fw.substring( 0, fw.indexOf(".")));
		VersionBuild = Integer.parseInt(fw.substring(fw.indexOf(".") + ".".length()));
		
	}
	
	/**
	 * From here on each setter and getter copies its value in or out unchanged; only
	 * getLowSpeedSeverityThreshold, getHighSpeedSeverityThreshold and getFirmwareVersion compute
	 * anything.
	 */
	public void setAutoEtrackEnable(boolean autoEtrackEnable) {
		this.autoEtrackEnable = autoEtrackEnable;
	}

	/**
	 * @return the autoEtrackEnable
	 */
	public boolean isAutoEtrackEnable() {
		return autoEtrackEnable;
	}

	/**
	 * @return the localRoadSpeedAlarmEnable
	 */
	public boolean isLocalRoadSpeedAlarmEnable() {
		return localRoadSpeedAlarmEnable;
	}
	
	public void setLocalRoadSpeedAlarmEnable(boolean localRoadSpeedAlarmEnable) {
		this.localRoadSpeedAlarmEnable = localRoadSpeedAlarmEnable;
	}

	/**
	 * @return the lowSpeedAlarmEnable
	 */
	public boolean isLowSpeedAlarmEnable() {
		return lowSpeedAlarmEnable;
	}

	public void setLowSpeedAlarmEnable(boolean lowSpeedAlarmEnable) {
		this.lowSpeedAlarmEnable = lowSpeedAlarmEnable;
	}

	/**
	 * @return the highSpeedAlarmEnable
	 */
	public boolean isHighSpeedAlarmEnable() {
		return highSpeedAlarmEnable;
	}

	public void setHighSpeedAlarmEnable(boolean highSpeedAlarmEnable) {
		this.highSpeedAlarmEnable = highSpeedAlarmEnable;
	}

	/**
	 * @return the accelerationAlarmEnable
	 */
	public boolean isAccelerationAlarmEnable() {
		return accelerationAlarmEnable;
	}

	public void setAccelerationAlarmEnable(boolean accelerationAlarmEnable) {
		this.accelerationAlarmEnable = accelerationAlarmEnable;
	}

	/**
	 * @return the lateralAccelerationAlarmEnable
	 */
	public boolean isLateralAccelerationAlarmEnable() {
		return lateralAccelerationAlarmEnable;
	}

	public void setLateralAccelerationAlarmEnable(boolean lateralAccelerationAlarmEnable) {
		this.lateralAccelerationAlarmEnable = lateralAccelerationAlarmEnable;
	}
	
	public void setCurfewAlarmEnable(boolean curEnable) {
		this.curfewAlarmEnable = curEnable;
	}
	
	public boolean isCurfewAlarmEnable() {
		return curfewAlarmEnable;
	}

	public void setAssistanceAlarmEnable(boolean assistEnable) {
		this.assistanceAlarmEnable = assistEnable;
	}
	
	public boolean isAssistanceAlarmEnable() {
		return assistanceAlarmEnable;
	}

	public void setPowerAlarmEnable(boolean powerEnable) {
		this.powerAlarmEnable = powerEnable;
	}
	
	public boolean isPowerAlarmEnable() {
		return powerAlarmEnable;
	}

	public void setGpsAlarmEnable(boolean gpsEnable) {
		this.gpsAlarmEnable = gpsEnable;
	}
	
	public boolean isGpsAlarmEnable() {
		return gpsAlarmEnable;
	}
	
	public void setHeartBeatEnable(boolean hbEnable) {
		this.heartBeatEnable = hbEnable;
	}
	
	public boolean isHeartBeatEnable() {
		return heartBeatEnable;
	}

	public void setPowerButtonAlarmEnable(boolean powBtnEnable) {
		this.powerButtonAlarmEnable = powBtnEnable;
	}
	
	public boolean isPowerButtonAlarmEnable() {
		return powerButtonAlarmEnable;
	}
	
	public void setHeartBeatInterval(int hbInt) {
		this.heartBeatInterval = hbInt;
	}
	
	public int getHeartBeatInterval() {
		return heartBeatInterval;
	}
	
	/**
	 * Read by both severity getters on every call, so a single change rescales the low-speed and
	 * high-speed severity limits together.
	 */
	public void setAlarmSeverityThreshold(int threshold) {
		this.alarmSeverityThreshold = threshold;
	}
	
	public int getAlarmSeverityThreshold() {
		return alarmSeverityThreshold;
	}
	
	public void setCurfewStartTime(int startTime) {
		this.curfewStartTime = startTime;
	}
	
	public int getCurfewStartTime() {
		return curfewStartTime;
	}
	
	public void setCurfewDuration(int curfewDur) {
		this.curfewDuration = curfewDur;
	}
	
	public int getCurfewDuration() {
		return curfewDuration;
	}
	
	/**
	 * @param localRoadSpeedThreshold the localRoadSpeedThreshold to set
	 */
	public void setLocalRoadSpeedThreshold(int localRoadSpeedThreshold) {
		this.localRoadSpeedThreshold = localRoadSpeedThreshold;
	}

	/**
	 * @return the localRoadSpeedThreshold
	 */
	public int getLocalRoadSpeedThreshold() {
		return localRoadSpeedThreshold;
	}
	
	
	/**
	 * getLowSpeedSeverityThreshold recomputes from this value each time rather than caching it, so
	 * a new threshold takes effect at once.
	 */
	public void setLowSpeedThreshold(int lsThreshold) {
		this.lowSpeedThreshold = lsThreshold;
	}
	
	public int getLowSpeedThreshold() {
		return lowSpeedThreshold;
	}
	
	/**
	 * Integer arithmetic truncates: with threshold 45 and severity 110, 45*110 = 4950 and 4950/100
	 * = 49, not 49.5. At the default severity of 100 the result equals the threshold. The product
	 * is formed in int before the division, so it wraps once it passes Integer.MAX_VALUE.
	 */
	public int getLowSpeedSeverityThreshold() {
		// Severity threshold is a percentage of the speed threshold
		return getLowSpeedThreshold() * getAlarmSeverityThreshold() / 100;
	}
	
	/**
	 * As with the low-speed pair, getHighSpeedSeverityThreshold derives its result from this value
	 * on each call.
	 */
	public void setHighSpeedThreshold(int hsThreshold) {
		this.highSpeedThreshold = hsThreshold;
	}
	
	public int getHighSpeedThreshold() {
		return highSpeedThreshold;
	}
	
	/**
	 * With the defaults 60 and 100 this returns 60; raising the severity to 125 gives 60*125 =
	 * 7500, and 7500/100 = 75.
	 */
	public int getHighSpeedSeverityThreshold() {
		// Severity threshold is a percentage of the speed threshold
		return getHighSpeedThreshold() * getAlarmSeverityThreshold() / 100;
	}
	
	/**
	 * Acceleration, deceleration and lateral thresholds are three separate values, each with its
	 * own setter, even though all three defaults are equal.
	 */
	public void setAccelerationThreshold(int acThreshold) {
		this.accelerationThreshold = acThreshold;
	}
	
	public int getAccelerationThreshold() {
		return accelerationThreshold;
	}
	
	public void setDecelerationThreshold(int dcThreshold) {
		this.decelerationThreshold = dcThreshold;
	}
	
	public int getDecelerationThreshold() {
		return decelerationThreshold;
	}
	
	public void setLateralAccelerationThreshold(int latThreshold) {
		this.lateralAccelerationThreshold = latThreshold;
	}
	
	public int getLateralAccelerationThreshold() {
		return lateralAccelerationThreshold;
	}
	
	/**
	 * The general speed trigger interval is held apart from the low-speed and high-speed ones and
	 * is not derived from them.
	 */
	public void setSpeedAlarmTriggerInterval(int interval) {
		this.speedAlarmTriggerInterval = interval;
	}
	
	public int getSpeedAlarmTriggerInterval() {
		return speedAlarmTriggerInterval;
	}
	
	public void setLowSpeedAlarmTriggerInterval(int interval) {
		this.lowSpeedAlarmTriggerInterval = interval;
	}
	
	public int getLowSpeedAlarmTriggerInterval() {
		return lowSpeedAlarmTriggerInterval;
	}
	
	public void setHighSpeedAlarmTriggerInterval(int interval) {
		this.highSpeedAlarmTriggerInterval = interval;
	}
	
	public int getHighSpeedAlarmTriggerInterval() {
		return highSpeedAlarmTriggerInterval;
	}
	
	public void setAccelAlarmTriggerInterval(int interval) {
		this.accelAlarmTriggerInterval = interval;
	}
	
	public int getAccelAlarmTriggerInterval() {
		return accelAlarmTriggerInterval;
	}
	
	/**
	 * Filter intervals form a second set next to the trigger intervals, and nothing here links the
	 * two. Curfew has a filter interval but no trigger interval.
	 */
	public void setSpeedAlarmFilterInterval(int interval) {
		this.speedAlarmFilterInterval = interval;
	}
	
	public int getSpeedAlarmFilterInterval() {
		return speedAlarmFilterInterval;
	}
	
	public void setGpsAlarmTriggerInterval(int interval) {
		this.gpsAlarmTriggerInterval = interval;
	}
	
	public int getGpsAlarmTriggerInterval() {
		return gpsAlarmTriggerInterval;
	}
	
	public void setGpsAlarmFilterInterval(int interval) {
		this.gpsAlarmFilterInterval = interval;
	}
	
	public int getGpsAlarmFilterInterval() {
		return gpsAlarmFilterInterval;
	}
	
	public void setPowerAlarmFilterInterval(int interval) {
		this.powerAlarmFilterInterval = interval;
	}
	
	public int getPowerAlarmFilterInterval() {
		return powerAlarmFilterInterval;
	}
	
	public void setCurfewAlarmFilterInterval(int interval) {
		this.curfewAlarmFilterInterval = interval;
	}
	
	public int getCurfewAlarmFilterInterval() {
		return curfewAlarmFilterInterval;
	}
	
	public void setPowerAlarmTriggerInterval(int interval) {
		this.powerAlarmTriggerInterval = interval;
	}
	
	public int getPowerAlarmTriggerInterval() {
		return powerAlarmTriggerInterval;
	}
	
	/**
	 * Independent of powerButtonAlarmEnable; setting either flag leaves the other as it was.
	 */
	public void setPowerButtonControlEnable(boolean ctrlEnable) {
		this.powerButtonControlEnable = ctrlEnable;
	}
	
	public boolean isPowerButtonControlEnable() {
		return powerButtonControlEnable;
	}
	
	/**
	 * Packs the parsed parts with build in bits 0-15, minor from bit 16 and major from bit 27. For
	 * "2.5.130" this is (2<<27) | (5<<16) | 130 = 268435456 | 327680 | 130 = 268763266. The parts
	 * stay apart only while build < 65536 and minor < 2048. A major of 16 or more sets bit 31,
	 * which makes the int negative.
	 */
	public int getFirmwareVersion() {
		return (VersionMajor << 27) | (VersionMinor << 16) | VersionBuild;
	}
	
	/**
	 * Stored only; this class never adds it to lowSpeedThreshold, and likewise the high-speed
	 * adjustment is never added to highSpeedThreshold.
	 */
	public void setLowSpeedReEnterThresholdAdjust(int lsReEntAdjust) {
		this.lowSpeedReEnterThresholdAdjust = lsReEntAdjust;
	}
	
	public int getLowSpeedReEnterThresholdAdjust() {
		return lowSpeedReEnterThresholdAdjust;
	}
	
	public void setHighSpeedReEnterThresholdAdjust(int hsReEntAdjust) {
		this.highSpeedReEnterThresholdAdjust = hsReEntAdjust;
	}
	
	public int getHighSpeedReEnterThresholdAdjust() {
		return highSpeedReEnterThresholdAdjust;
	}
	
	public void setAppStartStopAlarmEnable(boolean ssEnable) {
		this.appStartStopAlarmEnable = ssEnable;
	}
	
	public boolean isAppStartStopAlarmEnable() {
		return appStartStopAlarmEnable;
	}
	
	public void setMotionStartStopAlarmEnable(boolean ssEnable) {
		this.motionStartStopAlarmEnable = ssEnable;
	}
	
	public boolean isMotionStartStopAlarmEnable() {
		return motionStartStopAlarmEnable;
	}
	
	/**
	 * Set independently of fleetTrackEnable; neither setter touches the other field.
	 */
	public void setFleetTrackInterval(int ftInterval) {
		this.fleetTrackInterval = ftInterval;
	}
	
	public int getFleetTrackInterval() {
		return fleetTrackInterval;
	}
	
	public void setSpeedSamplingInterval(int ssInterval) {
		this.speedSamplingInterval = ssInterval;
	}
	
	public int getSpeedSamplingInterval() {
		return speedSamplingInterval;
	}
	
	/**
	 * Disabling sampling leaves speedSamplingInterval as it is, so re-enabling it restores the
	 * previous interval.
	 */
	public void setSpeedSamplingEnable(boolean ssEnable) {
		this.speedSamplingEnable = ssEnable;
	}
	
	public boolean isSpeedSamplingEnable() {
		return speedSamplingEnable;
	}
	
	public void setFleetTrackEnable(boolean ftEnable) {
		this.fleetTrackEnable = ftEnable;
	}
	
	public boolean isFleetTrackEnable() {
		return fleetTrackEnable;
	}
	
	/**
	 * The battery alarm and the battery status report are separate flags, with defaults true and
	 * false respectively.
	 */
	public void setBatteryAlarmEnable(boolean baEnable) {
		this.batteryAlarmEnable = baEnable;
	}
	
	public boolean isBatteryAlarmEnable() {
		return batteryAlarmEnable;
	}
	
	public void setBatteryStatusReportEnable(boolean brEnable) {
		this.batteryStatusReportEnable = brEnable;
	}
	
	public boolean isBatteryStatusReportEnable() {
		return batteryStatusReportEnable;
	}
	
	public void setRestrictedAppAlarmEnable(boolean raaEnable) {
		this.restrictedAppAlarmEnable = raaEnable;
	}
	
	public boolean isRestrictedAppAlarmEnable() {
		return restrictedAppAlarmEnable;
	}
	
}
