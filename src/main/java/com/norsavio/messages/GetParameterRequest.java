package com.norsavio.messages;

/**
 * Represents a request to get a parameter.
 * <p>
 * Message body:
 * <p>
 * Parameter ID (1 byte) Unique identifier of the parameter. 
 * <pre>
 * +--------+--------+--------+--------+--------+--------+--------+--------+
 * |    0   |    1   |    2   |    3   |    4   |   5    |    6   |    7   |
 * + pmID   |  pmID  |  ....  |  ...   | ...    |   ..   |  ...   |  pmID  |
 * +--------+--------+--------+--------+--------+--------+--------+--------+
 * </pre>
 * 
 *
 */
public class GetParameterRequest extends NorsaVioMessage {
	/**
	 * Only the type identifier is fixed; the body length comes from the request bytes.
	 */
	protected static final int msgID = NorsaVioMsgID.SD_GET_PARAMETERS_REQUEST;

	public GetParameterRequest(int version, int seqnum, int deviceid,
			int timestamp, int refnum, MsgHdrFlags flags, long uptime) {
		// Built with payload length 2 and message length 0, so this form carries no parameter IDs.
		super(version, seqnum, deviceid, timestamp, refnum, flags,
				2, msgID, 0);
	}

	public GetParameterRequest(byte[] data) {
		super(data);
	}

	

	/**
	 * Maps a flag to the 0x01/0x00 byte used for boolean parameters, which selects the three-byte
	 * setParm form.
	 */
	private byte getByteBoolean(boolean e) {
		return e ? (byte) 0x01 : (byte) 0x00;
	}
	/**
	 * Takes the a GetParameterRequest and creates a  GetParameterResponse.  
	 * The parameters of the device have been set by the user in the NorsaVio2.
	 * @param p  the parameters of NorsaVio parameters.  
	 * @return  the response
	 */
	public GetParameterResponse getParameterRequest(NorsaVioParameters p) {

		// The response timestamp is the current time in whole seconds.
		GetParameterResponse r = new GetParameterResponse(
				(int) (System.currentTimeMillis() / 1000), new MsgHdrFlags(
						true, false));
		boolean versionRequested = false;
/*
 * Starting location for a get parameter request 
 */
		int i = SD_MESSAGE_HEADER_LENGTH;
/*
 * The number of parameters requested by the client
 */
		int c = getMsgLen();
		// Each requested parameter ID takes one byte from offset 16 on. The loop stops after
		// getMsgLen() IDs or at the buffer limit, whichever comes first. Unknown IDs are skipped
		// but still use up one from the count, and a repeated ID is answered once per occurrence.
		while (c > 0 && i < bb.limit()) {
			switch (bb.get(i)) {
			case GetParameterResponse.PM_SPEED_SAMPLING_INTERVAL_SECONDS:
				// The short cast selects the four-byte setParm form and keeps only the low 16 bits
				// of the value.
				r.setParm(GetParameterResponse.PM_SPEED_SAMPLING_INTERVAL_SECONDS, 
											(short)p.getSpeedSamplingInterval());
				break;
			case GetParameterResponse.PM_FLEET_TRACK_INTERVAL:
				r.setParm(GetParameterResponse.PM_FLEET_TRACK_INTERVAL,
						(short)p.getFleetTrackInterval());
				break;
			case GetParameterResponse.PM_SPEED_ALARM_TRIGGER_INTERVAL:
				r.setParm(GetParameterResponse.PM_SPEED_ALARM_TRIGGER_INTERVAL, 
											 (short)p.getSpeedAlarmTriggerInterval());
				break;
			case GetParameterResponse.PM_LOCAL_ROAD_SPEED_THRESHOLD_KNOTS_X256:
				r.setParm(GetParameterResponse.PM_LOCAL_ROAD_SPEED_THRESHOLD_KNOTS_X256, 
											(short)p.getLocalRoadSpeedThreshold());
				break;
			case GetParameterResponse.PM_LOW_SPEED_THRESHOLD_KNOTS_X256:
				r.setParm(GetParameterResponse.PM_LOW_SPEED_THRESHOLD_KNOTS_X256, 
											(short)p.getLowSpeedThreshold());
				break;
			case GetParameterResponse.PM_HIGH_SPEED_THRESHOLD_KNOTS_X256:
				r.setParm(GetParameterResponse.PM_HIGH_SPEED_THRESHOLD_KNOTS_X256, 
											 (short)p.getHighSpeedThreshold());
				break;
			case GetParameterResponse.PM_LOW_SPEED_ALARM_TRIGGER_INTERVAL:
				r.setParm(GetParameterResponse.PM_LOW_SPEED_ALARM_TRIGGER_INTERVAL,
											(short)p.getLowSpeedAlarmTriggerInterval());
				break;
			case GetParameterResponse.PM_HIGH_SPEED_ALARM_TRIGGER_INTERVAL:
				r.setParm(GetParameterResponse.PM_HIGH_SPEED_ALARM_TRIGGER_INTERVAL,
									(short)p.getHighSpeedAlarmTriggerInterval());
				break;
			case GetParameterResponse.PM_CURFEW_START_TIME:
				r.setParm(GetParameterResponse.PM_CURFEW_START_TIME,
											p.getCurfewStartTime());
				break;
			case GetParameterResponse.PM_CURFEW_DURATION_MINUTES:
				r.setParm(GetParameterResponse.PM_CURFEW_DURATION_MINUTES,
											p.getCurfewDuration());
				break;
			case GetParameterResponse.PM_HEARTBEAT_INTERVAL_SECONDS:
				r.setParm(GetParameterResponse.PM_HEARTBEAT_INTERVAL_SECONDS,
											p.getHeartBeatInterval());
				break;
			case GetParameterResponse.PM_ACCELERATION_THRESHOLD_ONE_HUNDREDTHS_OF_G:
				r.setParm(GetParameterResponse.PM_ACCELERATION_THRESHOLD_ONE_HUNDREDTHS_OF_G, 
									      (short)p.getAccelerationThreshold());
				break;
			case GetParameterResponse.PM_DECELERATION_THRESHOLD_ONE_HUNDREDTHS_OF_G:
				r.setParm(GetParameterResponse.PM_DECELERATION_THRESHOLD_ONE_HUNDREDTHS_OF_G, 
				  						  (short)p.getDecelerationThreshold());
				break;
			case GetParameterResponse.PM_LATERAL_ACCELERATION_THRESHOLD_ONE_HUNDREDTHS_OF_G:
				r.setParm(GetParameterResponse.PM_LATERAL_ACCELERATION_THRESHOLD_ONE_HUNDREDTHS_OF_G, 
														(short)p.getLateralAccelerationThreshold());
			break;
			case GetParameterResponse.PM_ALARM_SEVERITY_THRESHOLD:
				r.setParm(GetParameterResponse.PM_ALARM_SEVERITY_THRESHOLD, 
										(short)p.getAlarmSeverityThreshold());
				break;

			// Boolean parameters
			case GetParameterResponse.PM_SEND_BATTERY_LEVEL:
				r.setParm(GetParameterResponse.PM_SEND_BATTERY_LEVEL,
										getByteBoolean(p.isBatteryStatusReportEnable()));
				break;
			case GetParameterResponse.PM_SEND_FLEET_TRACK:
				r.setParm(GetParameterResponse.PM_SEND_FLEET_TRACK,
										getByteBoolean(p.isFleetTrackEnable()));
				break;
			case GetParameterResponse.PM_SEND_BATTERY_ALARMS:
				r.setParm(GetParameterResponse.PM_SEND_BATTERY_ALARMS,
										 getByteBoolean(p.isBatteryAlarmEnable()));
				break;
			case GetParameterResponse.PM_SEND_LOCAL_ROAD_SPEED_ALARM:
				r.setParm(GetParameterResponse.PM_SEND_LOCAL_ROAD_SPEED_ALARM,
										getByteBoolean(p.isLocalRoadSpeedAlarmEnable()));
				break;
			case GetParameterResponse.PM_SEND_HEARTBEAT:
				r.setParm(GetParameterResponse.PM_SEND_HEARTBEAT,
										getByteBoolean(p.isHeartBeatEnable()));
				break;
			case GetParameterResponse.PM_SEND_LOW_SPEED_ALARM:
				r.setParm(GetParameterResponse.PM_SEND_LOW_SPEED_ALARM,
										getByteBoolean(p.isLowSpeedAlarmEnable()));
				break;
			case GetParameterResponse.PM_SEND_HIGH_SPEED_ALARM:
				r.setParm(GetParameterResponse.PM_SEND_HIGH_SPEED_ALARM,
										getByteBoolean(p.isHighSpeedAlarmEnable()));
				break;
			case GetParameterResponse.PM_SEND_CURFEW_ALARM:
				r.setParm(GetParameterResponse.PM_SEND_CURFEW_ALARM,
										getByteBoolean(p.isCurfewAlarmEnable()));
				break;
			case GetParameterResponse.PM_SEND_POWER_ALARM:
				r.setParm(GetParameterResponse.PM_SEND_POWER_ALARM,
										getByteBoolean(p.isPowerAlarmEnable()));
				break;
			case GetParameterResponse.PM_SEND_ASSISTANCE_ALARM:
				r.setParm(GetParameterResponse.PM_SEND_ASSISTANCE_ALARM,
										getByteBoolean(p.isAssistanceAlarmEnable()));
				break;
			case GetParameterResponse.PM_SEND_GPS_LOST_ALARM:
				r.setParm(GetParameterResponse.PM_SEND_GPS_LOST_ALARM,
										getByteBoolean(p.isGpsAlarmEnable()));
				break;
			case GetParameterResponse.PM_SEND_ACCELERATION_ALARM:
				r.setParm(GetParameterResponse.PM_SEND_ACCELERATION_ALARM,
										getByteBoolean(p.isAccelerationAlarmEnable()));
				break;
			case GetParameterResponse.PM_SEND_LATERAL_ACCELERATION_ALARM:
				r.setParm( GetParameterResponse.PM_SEND_LATERAL_ACCELERATION_ALARM,
										getByteBoolean(p.isLateralAccelerationAlarmEnable()));
				break;
			case GetParameterResponse.PM_SEND_BASIC_CONTROL:
				r.setParm(GetParameterResponse.PM_SEND_BASIC_CONTROL,
										getByteBoolean(p.isPowerButtonAlarmEnable()));
				break;
			case GetParameterResponse.PM_SEND_APP_START_STOP_ALARM:
				r.setParm(GetParameterResponse.PM_SEND_APP_START_STOP_ALARM,
												getByteBoolean(p.isAppStartStopAlarmEnable()));
				break;
			case GetParameterResponse.PM_SEND_MOTION_START_STOP_ALARM:
				r.setParm(GetParameterResponse.PM_SEND_MOTION_START_STOP_ALARM,
														getByteBoolean(p.isMotionStartStopAlarmEnable()));
				break;
			case GetParameterResponse.PM_ENABLE_DEVICE_CONTROL:
				r.setParm(GetParameterResponse.PM_ENABLE_DEVICE_CONTROL,
														getByteBoolean(p.isPowerButtonControlEnable()));
				break;
			case GetParameterResponse.PM_ENABLE_SPEED_SAMPLING:
				r.setParm( GetParameterResponse.PM_ENABLE_SPEED_SAMPLING,
										getByteBoolean(p.isSpeedSamplingEnable()));
				break;
			case GetParameterResponse.PM_SEND_RESTRICTED_APP_ALARM:
				r.setParm(GetParameterResponse.PM_SEND_RESTRICTED_APP_ALARM,
												getByteBoolean(p.isRestrictedAppAlarmEnable()));
				break;
			// When requested, the firmware version is answered in its place in the request order.
			case GetParameterResponse.PM_FIRMWARE_VERSION:
				r.setParm(GetParameterResponse.PM_FIRMWARE_VERSION,
										  p.getFirmwareVersion());
				versionRequested = true;
				break;
			default:
				break;

			}
			c--;
			i++;
		}
		// Otherwise it is appended last, so every response carries the firmware version unless the
		// response buffer is already full.
		if (!versionRequested){
			r.setParm(GetParameterResponse.PM_FIRMWARE_VERSION, p.getFirmwareVersion());
		}
		// Entries that do not fit the response buffer are dropped by setParm without error.
		return r;
	}
}
