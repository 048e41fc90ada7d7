/*
 * Builds the high-speed alarm, forwarding its fixed id and the lengths 20 and 22 with the
 * navigation data to the alarm base class.
 */
package com.norsavio.messages;

public class HighSpeedAlarm extends NorsaVioAlarmMessage {

	protected static final int msgId = NorsaVioMsgID.SD_HIGH_SPEED_ALARM;

	protected static final int msgLen = 20;
	protected static final int msgPayloadLen = 22;
	
	/**
	 * Protected, so only package code and subclasses can supply the header numbers.
	 */
	protected HighSpeedAlarm(int version, int seqnum, int deviceid, int timestamp, int refnum, MsgHdrFlags flags, NavigationInfo navinfo) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgId, msgLen, navinfo);
	}

	public HighSpeedAlarm(int timestamp, MsgHdrFlags flags, NavigationInfo navinfo) {
		super(0, 0, 0, timestamp, 0, flags, msgPayloadLen, msgId, msgLen, navinfo);
	}
}
