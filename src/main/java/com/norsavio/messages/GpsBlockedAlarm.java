/*
 * Builds the GPS-blocked alarm, a navigation-carrying alarm whose constructors pass its fixed id
 * and the lengths 20 and 22 to the alarm base class.
 */
package com.norsavio.messages;

public class GpsBlockedAlarm extends NorsaVioAlarmMessage {

	protected static final int msgId = NorsaVioMsgID.SD_GPS_BLOCKED_ALARM;
	protected static final int msgLen = 20;
	protected static final int msgPayloadLen = 22;

	public GpsBlockedAlarm(int version, int seqnum, int deviceid, int timestamp, int refnum, MsgHdrFlags flags, 
			NavigationInfo navinfo) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgId, msgLen, navinfo);
	}
	
	/**
	 * Passes zero for version, sequence, device id and reference number.
	 */
	public GpsBlockedAlarm(int timestamp, MsgHdrFlags flags, NavigationInfo navinfo) {
		super(0, 0, 0, timestamp, 0, flags, msgPayloadLen, msgId, msgLen, navinfo);
	}
}
