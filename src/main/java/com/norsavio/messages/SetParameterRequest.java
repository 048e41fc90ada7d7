/*
 * Parses a set-parameters request and applies it. After the 16-byte header the payload is a run of
 * entries, each an ID byte, a length byte and a value. setParameterRequest walks the entries,
 * writes each recognised value into the given NorsaVioParameters and echoes the same ID and value
 * into a new SetParameterResponse, which it returns. Header byte 15 gives the entry count, and
 * valueSize gives a minimum value width per ID so the bounds check covers the read.
 */
package com.norsavio.messages;

public class SetParameterRequest extends NorsaVioMessage {
	protected static final int msgID = NorsaVioMsgID.SD_SET_PARAMETERS_REQUEST;

	/**
	 * Builds a request with payload length byte 2, entry count 0 and no entries written.
	 */
	public SetParameterRequest(int protoVersion, int msgSeqNum, int deviceId,
			int timestamp, int refNumber, MsgHdrFlags msgFlags, 
			NorsaVioParameters parms) {
		super(protoVersion, msgSeqNum, deviceId, 
				timestamp, refNumber, msgFlags, 2,	msgID, 0);
	}

	/**
	 * Used for received packets; byte 15 must hold the number of entries that follow the header.
	 */
	public SetParameterRequest(byte[] packet) {
		super(packet);
	}

	/**
	 * Applies the parameters carried in this request to the given
	 * parameters object and builds the matching response.
	 *  
	 * @param parms NorsaVioParameters object
	 * @return SetParameterResponse
	 */
	public SetParameterResponse setParameterRequest(NorsaVioParameters parms) {
		
		// Prepare to reply parameters as they are set
		SetParameterResponse srp = new SetParameterResponse((int)(System.currentTimeMillis()/1000), 
						new MsgHdrFlags(true, false));
				
		// The response gets the current time in seconds, ack-required set, and zero version,
		// sequence, device and reference fields. len is the declared entry count, p starts at the
		// first entry just past the header, and limit is the wrapped packet's length, or 512 for a
		// built buffer.
		int len = getMsgLen();
		int p = SD_MESSAGE_HEADER_LENGTH;
		int limit = bb.limit();
		for (int i=0; i<len; i++) {
			// Stop when even the ID and length bytes are missing; entries handled before this
			// point stay applied and stay in the response.
			if (p + 2 > limit)
				break;
			// The length byte is read unsigned, so it ranges from 0 to 255.
			int entryLen = bb.get(p+1) & 0xFF;
			// Taking the larger value means an entry that claims length 0 for a 4-byte ID is still
			// checked for 4 bytes. E.g. p=16, limit=20, ID 36: needed=4, 16+2+4=22>20, so parsing
			// stops.
			int needed = Math.max(entryLen, valueSize(bb.get(p)));
			if (p + 2 + needed > limit)
				break;
			// The ID is compared as a signed byte; unmatched IDs fall to default and are skipped,
			// so they do not appear in the response.
			switch (bb.get(p)) {
			case GetParameterResponse.PM_SPEED_SAMPLING_INTERVAL_SECONDS:
				// The static type of each read picks the response overload: getShort writes a
				// 2-byte entry, getInt a 4-byte one and get a 1-byte one.
				parms.setSpeedSamplingInterval(bb.getShort(p+2));
				srp.setParm(GetParameterResponse.PM_SPEED_SAMPLING_INTERVAL_SECONDS,bb.getShort(p+2));
				break;
			case GetParameterResponse.PM_FLEET_TRACK_INTERVAL:
				parms.setFleetTrackInterval(bb.getShort(p+2));
				srp.setParm(GetParameterResponse.PM_FLEET_TRACK_INTERVAL,bb.getShort(p+2));
				break;
			case GetParameterResponse.PM_SPEED_ALARM_TRIGGER_INTERVAL:
				parms.setSpeedAlarmTriggerInterval(bb.getShort(p+2));
				srp.setParm(GetParameterResponse.PM_SPEED_ALARM_TRIGGER_INTERVAL,bb.getShort(p+2));
				break;
			case GetParameterResponse.PM_LOCAL_ROAD_SPEED_THRESHOLD_KNOTS_X256:
				parms.setLocalRoadSpeedThreshold(bb.getShort(p+2));
				srp.setParm(GetParameterResponse.PM_LOCAL_ROAD_SPEED_THRESHOLD_KNOTS_X256,bb.getShort(p+2));
				break;
			case GetParameterResponse.PM_LOW_SPEED_THRESHOLD_KNOTS_X256:
				parms.setLowSpeedThreshold(bb.getShort(p+2));
				srp.setParm(GetParameterResponse.PM_LOW_SPEED_THRESHOLD_KNOTS_X256,bb.getShort(p+2));
				break;
			case GetParameterResponse.PM_HIGH_SPEED_THRESHOLD_KNOTS_X256:
				parms.setHighSpeedThreshold(bb.getShort(p+2));
				srp.setParm(GetParameterResponse.PM_HIGH_SPEED_THRESHOLD_KNOTS_X256,bb.getShort(p+2));
				break;
			case GetParameterResponse.PM_LOW_SPEED_ALARM_TRIGGER_INTERVAL:
				parms.setLowSpeedAlarmTriggerInterval(bb.getShort(p+2));
				srp.setParm(GetParameterResponse.PM_LOW_SPEED_ALARM_TRIGGER_INTERVAL,bb.getShort(p+2));
				break;
			case GetParameterResponse.PM_HIGH_SPEED_ALARM_TRIGGER_INTERVAL:
				parms.setHighSpeedAlarmTriggerInterval(bb.getShort(p+2));
				srp.setParm(GetParameterResponse.PM_HIGH_SPEED_ALARM_TRIGGER_INTERVAL,bb.getShort(p+2));
				break;
			case GetParameterResponse.PM_CURFEW_START_TIME:
				parms.setCurfewStartTime(bb.getInt(p+2));
				srp.setParm(GetParameterResponse.PM_CURFEW_START_TIME,bb.getInt(p+2));
				break;
			case GetParameterResponse.PM_CURFEW_DURATION_MINUTES:
				parms.setCurfewDuration(bb.getInt(p+2));
				srp.setParm(GetParameterResponse.PM_CURFEW_DURATION_MINUTES,bb.getInt(p+2));
				break;
			case GetParameterResponse.PM_HEARTBEAT_INTERVAL_SECONDS:
				parms.setHeartBeatInterval(bb.getInt(p+2));
				srp.setParm(GetParameterResponse.PM_HEARTBEAT_INTERVAL_SECONDS,bb.getInt(p+2));
				break;
			case GetParameterResponse.PM_ACCELERATION_THRESHOLD_ONE_HUNDREDTHS_OF_G:
				parms.setAccelerationThreshold(bb.getShort(p+2));
				srp.setParm(GetParameterResponse.PM_ACCELERATION_THRESHOLD_ONE_HUNDREDTHS_OF_G,bb.getShort(p+2));
				break;
			case GetParameterResponse.PM_DECELERATION_THRESHOLD_ONE_HUNDREDTHS_OF_G:
				parms.setDecelerationThreshold(bb.getShort(p+2));
				srp.setParm(GetParameterResponse.PM_DECELERATION_THRESHOLD_ONE_HUNDREDTHS_OF_G,bb.getShort(p+2));
				break;
			case GetParameterResponse.PM_LATERAL_ACCELERATION_THRESHOLD_ONE_HUNDREDTHS_OF_G:
				parms.setLateralAccelerationThreshold(bb.getShort(p+2));
				srp.setParm(GetParameterResponse.PM_LATERAL_ACCELERATION_THRESHOLD_ONE_HUNDREDTHS_OF_G,bb.getShort(p+2));
				break;
			case GetParameterResponse.PM_ALARM_SEVERITY_THRESHOLD:
				parms.setAlarmSeverityThreshold(bb.getShort(p+2));
				srp.setParm(GetParameterResponse.PM_ALARM_SEVERITY_THRESHOLD,bb.getShort(p+2));
				break;
			case GetParameterResponse.PM_SEND_BATTERY_LEVEL:
				// A flag is enabled only by the byte 1 and any other value disables it, but the
				// raw byte is echoed either way.
				parms.setBatteryStatusReportEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_BATTERY_LEVEL,bb.get(p+2));
				break;
			case GetParameterResponse.PM_SEND_FLEET_TRACK:
				parms.setFleetTrackEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_FLEET_TRACK,bb.get(p+2));
				break;
			case GetParameterResponse.PM_SEND_BATTERY_ALARMS:
				parms.setBatteryAlarmEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_BATTERY_ALARMS,bb.get(p+2));
				break;
			case GetParameterResponse.PM_SEND_LOCAL_ROAD_SPEED_ALARM:
				parms.setLocalRoadSpeedAlarmEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_LOCAL_ROAD_SPEED_ALARM,bb.get(p+2));
				break;			
			case GetParameterResponse.PM_SEND_HEARTBEAT:
				parms.setHeartBeatEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_HEARTBEAT,bb.get(p+2));
				break;
			case GetParameterResponse.PM_SEND_LOW_SPEED_ALARM:
				parms.setLowSpeedAlarmEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_LOW_SPEED_ALARM,bb.get(p+2));
				break;
			case GetParameterResponse.PM_SEND_HIGH_SPEED_ALARM:
				parms.setHighSpeedAlarmEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_HIGH_SPEED_ALARM,bb.get(p+2));
				break;
			case GetParameterResponse.PM_SEND_CURFEW_ALARM:
				parms.setCurfewAlarmEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_CURFEW_ALARM,bb.get(p+2));
				break;
			case GetParameterResponse.PM_SEND_POWER_ALARM:
				parms.setPowerAlarmEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_POWER_ALARM,bb.get(p+2));
				break;
			case GetParameterResponse.PM_SEND_ASSISTANCE_ALARM:
				parms.setAssistanceAlarmEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_ASSISTANCE_ALARM,bb.get(p+2));
				break;
			case GetParameterResponse.PM_SEND_GPS_LOST_ALARM:
				parms.setGpsAlarmEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_GPS_LOST_ALARM,bb.get(p+2));
				break;
			case GetParameterResponse.PM_SEND_ACCELERATION_ALARM: 
				parms.setAccelerationAlarmEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_ACCELERATION_ALARM,bb.get(p+2));
				break;
			case GetParameterResponse.PM_SEND_LATERAL_ACCELERATION_ALARM: 
				parms.setLateralAccelerationAlarmEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_LATERAL_ACCELERATION_ALARM,bb.get(p+2));
				break;
			case GetParameterResponse.PM_SEND_BASIC_CONTROL: 
				parms.setPowerButtonAlarmEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_BASIC_CONTROL,bb.get(p+2));
				break;
			case GetParameterResponse.PM_SEND_APP_START_STOP_ALARM:
				parms.setAppStartStopAlarmEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_APP_START_STOP_ALARM,bb.get(p+2));
				break;
			case GetParameterResponse.PM_SEND_MOTION_START_STOP_ALARM: 
				parms.setMotionStartStopAlarmEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_MOTION_START_STOP_ALARM,bb.get(p+2));
				break;
			case GetParameterResponse.PM_ENABLE_DEVICE_CONTROL: 
				parms.setPowerButtonControlEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_ENABLE_DEVICE_CONTROL,bb.get(p+2));
				break;
			case GetParameterResponse.PM_ENABLE_SPEED_SAMPLING: 
				parms.setSpeedSamplingEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_ENABLE_SPEED_SAMPLING,bb.get(p+2));
				break;
			case GetParameterResponse.PM_SEND_RESTRICTED_APP_ALARM: 
				parms.setRestrictedAppAlarmEnable(bb.get(p+2)==1);
				srp.setParm(GetParameterResponse.PM_SEND_RESTRICTED_APP_ALARM,bb.get(p+2));
				break;
			default:
				break; 
			}
			
			// Advances by the declared length, not by needed, so the next entry starts where the
			// sender placed it; the 2 covers the ID and length bytes.
			p = p+2+entryLen; // msg_id(1), msg_len(1), msg_p(n)
		}
		return srp;
	}

	/**
	 * Minimum value width by ID: 2 bytes for 28-35 and 39-42, 4 for 36-38, 1 for 76-94. Otherwise
	 * it returns 0, so only the declared length is checked. IDs above 127 are negative as bytes
	 * and also get 0.
	 */
	private static int valueSize(byte id) {
		if ((id >= 28 && id <= 35) || (id >= 39 && id <= 42))
			return 2;
		if (id >= 36 && id <= 38)
			return 4;
		if (id >= 76 && id <= 94)
			return 1;
		return 0;
	}
	
}
