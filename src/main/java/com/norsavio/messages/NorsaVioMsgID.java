/*
 * Defines the integer codes for messages, configuration parameters, alarms, enables, reports and
 * reason or status values as constants on an abstract class with no methods, so they are read by
 * name and never through an instance. Several groups reuse the same small numbers and some names
 * share one value, so a code only has meaning together with the field or message it was read from.
 * Being compile-time constants, the values are copied by the compiler into each class that uses
 * them, so changing one needs those classes recompiled.
 */
package com.norsavio.messages;

/** 
* This abstract class contains the message IDs used by the NorsaVio App. 
*/
public abstract class NorsaVioMsgID {

	/**
	 * Basic message codes 0x01 to 0x03; the battery, power-source and reason groups below reuse
	 * these same numbers.
	 */
	public static final int SD_MSG_ACKNOWLEDGE 							= 0x01;
	public static final int SD_DEVICE_ID_REQ 							= 0x02;
	public static final int SD_DEVICE_ID_RSP 							= 0x03;
	
    // Power
	public static final int SD_BATTERY_LEVEL_OK                         = 0x01;
	public static final int SD_BATTERY_LEVEL_LOW                        = 0x02;
	public static final int SD_BATTERY_LEVEL_CRITICAL                   = 0x03;
	public static final int SD_POWER_BATTERY                            = 0x01;
	public static final int SD_POWER_EXTERNAL                           = 0x02;
	
	// Application control
	public static final int SD_REASON_APP_ACTIVATE						= 0x01;
	
	/**
	 * Reason codes run from 0x01 to 0x08; the last one, 0x08, is also the value of
	 * SD_CHANNEL_OPENED.
	 */
	public static final int SD_REASON_USER_COMMAND						= 0x02;
	public static final int SD_REASON_SMS_COMMAND						= 0x03;
	public static final int SD_REASON_POWEROFF							= 0x04;
	public static final int SD_REASON_POWERON							= 0x05;
	public static final int SD_REASON_FORCED							= 0x06;
	public static final int SD_REASON_RESTARTED							= 0x07;
	public static final int SD_REASON_SERVICE_NOT_RUNNING				= 0x08;
	
	
    // Channel opened/closed and app start/stop reports
	public static final int SD_CHANNEL_OPENED                           = 0x08;
	public static final int SD_CHANNEL_CLOSED                           = 0x09;
	/**
	 * The start and stop reports, 0x11 and 0x12, sit right after the heart beat report at 0x10.
	 */
	public static final int SD_APP_STARTED_REPORT                            = 0x0011;
	public static final int SD_APP_STOPPED_REPORT                            = 0x0012;

	public static final int SD_HEART_BEAT_REPORT                        = 0x0010;
	/**
	 * 0x4c and 0x4d are also the values of SD_MOTION_STOPPED_ALARM and SD_BATTERY_LEVEL_OK_ALARM,
	 * so these two cannot share a switch with them as case labels.
	 */
	public static final int SD_BATTERY_STATUS_REPORT_ENABLE             = 0x004c;
	public static final int SD_FLEET_TRACK_REPORT_ENABLE					= 0x004d;
	
    // Configuration parameters: config-parameter-id
	public static final int SD_SPEED_SAMPLING_INTERVAL					= 0x001c;
	public static final int SD_FLEET_TRACK_REPORT_INTERVAL				= 0x001d;
	public static final int SD_SPEED_ALARM_TRIGGER_INTERVAL				= 0x001e;

	public static final int SD_LOCAL_ROAD_SPEED_LIMIT					= 0x001f;
	/**
	 * Each of these pairs names one parameter id twice: 0x20 for secondary road and low speed, and
	 * 0x21 for highway and high speed.
	 */
	public static final int SD_SECONDARY_ROAD_SPEED_LIMIT				= 0x0020;
	public static final int SD_LOW_SPEED_LIMIT_THRESHOLD				= 0x0020;
	public static final int SD_HIGHWAY_SPEED_LIMIT						= 0x0021;
	public static final int SD_HIGH_SPEED_LIMIT_THRESHOLD				= 0x0021;
	public static final int SD_LOW_SPEED_ALARM_TRIGGER_INTERVAL			= 0x0022;
	public static final int SD_HIGH_SPEED_ALARM_TRIGGER_INTERVAL		= 0x0023;
	public static final int SD_CURFEW_START_TIME						= 0x0024;
	public static final int SD_CURFEW_STOP_TIME							= 0x0025;
	public static final int SD_HEART_BEAT_REPORT_INTERVAL				= 0x0026;

	public static final int SD_ACCELERATION_LIMIT_THRESHOLD				= 0x0027;
	public static final int SD_DECELERATION_LIMIT_THRESHOLD				= 0x0028;
	public static final int SD_LATERAL_ACCELERATION_LIMIT_THRESHOLD		= 0x0029;
	public static final int SD_ALARM_SEVERITY_THRESHOLD					= 0x002a;

	/**
	 * A set request is 0x30 and a get request 0x32; each response is its request plus one (0x31,
	 * 0x33).
	 */
	public static final int SD_GET_PARAMETERS_REQUEST					= 0x0032;
	public static final int SD_GET_PARAMETERS_RESPONSE					= 0x0033;
	public static final int SD_SET_PARAMETERS_REQUEST					= 0x0030;
	public static final int SD_SET_PARAMETERS_RESPONSE					= 0x0031;
	
	// Alarms
	public static final int SD_HIGH_SPEED_ALARM							= 0x0041;
	public static final int SD_HIGHWAY_SPEED_ALARM						= 0x0041;
	public static final int SD_LOW_SPEED_ALARM							= 0x0040;
	public static final int SD_SECONDARY_ROAD_SPEED_ALARM				= 0x0040;
	public static final int SD_LOCAL_ROAD_SPEED_ALARM					= 0x003f;
	public static final int SD_SPEED_SAMPLE								= 0x003e;
	public static final int SD_USER_POWER_BUTTON_ON_ALARM              	= 0x003d;
	public static final int SD_USER_POWER_BUTTON_OFF_ALARM             	= 0x003c;
	/**
	 * 0xff lies outside every other range in this class.
	 */
	public static final int SD_WAKEUP_ALARM								= 0x00ff;

    // Alarm and report IDs and their enables
	public static final int SD_HIGH_SPEED_ALARM_ENABLE 					= 0x0052;
	public static final int SD_HIGHWAY_SPEED_ALARM_ENABLE 				= 0x0052;
	public static final int SD_CURFEW_ALARM								= 0x0042;	
	/**
	 * Blocked and off share 0x44, and unblocked and on share 0x45, so code that receives these
	 * cannot tell the names apart.
	 */
	public static final int SD_GPS_BLOCKED_ALARM						= 0x0044;
	public static final int SD_GPS_OFF_ALARM							= 0x0044;
	public static final int SD_GPS_UNBLOCKED_ALARM						= 0x0045;
	public static final int SD_GPS_ON_ALARM								= 0x0045;
	public static final int SD_POWER_CONNECTED_ALARM                    = 0x0046;
	public static final int SD_POWER_DISCONNECTED_ALARM               	= 0x0047;
	public static final int SD_ACCELERATION_ALARM                      	= 0x0048;
	public static final int SD_DECELERATION_ALARM                      	= 0x0049;
	public static final int SD_LATERAL_ACCELERATION_ALARM              	= 0x004a;
	public static final int SD_MOTION_STARTED_ALARM						= 0x004b;
	public static final int SD_MOTION_STOPPED_ALARM						= 0x004c;
	public static final int SD_BATTERY_LEVEL_OK_ALARM                   = 0x004d;
	public static final int SD_BATTERY_LEVEL_LOW_ALARM               	= 0x004e;
	public static final int SD_BATTERY_LEVEL_CRITICAL_ALARM             = 0x004f;
	public static final int SD_LOW_SPEED_ALARM_ENABLE					= 0x0051;
	public static final int SD_SECONDARY_ROAD_SPEED_ALARM_ENABLE       	= 0x0051;
	public static final int SD_LOCAL_ROAD_SPEED_ALARM_ENABLE			= 0x004f;
	public static final int SD_POWER_STATUS_ALARM                       = 0x0051;
	public static final int SD_BATTERY_LEVEL_ALARM             			= 0x0050;
	/**
	 * Same value, 0x50, as SD_BATTERY_LEVEL_ALARM.
	 */
	public static final int SD_HEART_BEAT_REPORT_ENABLE               	= 0x0050;
	public static final int SD_BATTERY_STATUS_REPORT                    = 0x0052;
	/**
	 * Same value, 0x4e, as SD_BATTERY_LEVEL_LOW_ALARM.
	 */
	public static final int SD_BATTERY_LEVEL_ALARM_ENABLE             	= 0x004e;
	public static final int SD_POWER_STATUS_ALARM_ENABLE				= 0x0054;
	public static final int SD_CURFEW_ALARM_ENABLE						= 0x0053;
	public static final int SD_ASSISTANCE_ALARM_ENABLE					= 0x0055;
	public static final int SD_GPS_ALARM_ENABLE							= 0x0056;
	public static final int SD_ASSISTANCE_ALARM							= 0x0043;
	public static final int SD_ACCELERATION_ALARM_ENABLE                = 0x0057;
	public static final int SD_LATERAL_ACCELERATION_ALARM_ENABLE        = 0x0058;
	public static final int SD_APP_START_STOP_ALARM_ENABLE				= 0x005a;
	public static final int SD_POWER_BUTTON_ALARM_ENABLE				= 0x0059;
	public static final int SD_MOTION_START_STOP_ALARM_ENABLE			= 0x005b;
	public static final int SD_POWER_BUTTON_CONTROL_ENABLE				= 0x005c;
	public static final int SD_SPEED_SAMPLING_ENABLE					= 0x005d;
	public static final int SD_RESTRICTED_APP_ALARM_ENABLE				= 0x005e;
	
	/**
	 * Report codes run consecutively from 0x64 to 0x67.
	 */
	public static final int SD_LOCATE_REPORT                 			= 0x0064;
	public static final int SD_EMERGENCY_TRACK_REPORT					= 0x0065;
	public static final int SD_FLEET_TRACK_REPORT 						= 0x0066;
	public static final int SD_RESTRICTED_APP_ALARM                     = 0x0067;
	
	// Text and encapsulated protocol messages
	public static final int SD_GENERIC_TEXT                          	= 0x006e;
	public static final int SD_GENERIC_TEXT_NAVIGATION               	= 0x006f;
	public static final int SD_ENCAPSULATED_PROTOCOL                    = 0x0070;

	public static final int SD_FIRMWARE_VERSION							= 0x0060;
	
	//Debug info
	public static final int SD_SYSTEM_RESTART							= 0x00b4;
	public static final int SD_SYSTEM_ERROR								= 0x00b5;
	/**
	 * The suffixes match the decimal values: 0xdc is 220 and 0xdd is 221.
	 */
	public static final int SD_DEBUG_SPECIAL_220						= 0x00dc;
	public static final int SD_DEBUG_SPECIAL_221						= 0x00dd;

	
}
