/*
 * Builds the lateral-acceleration alarm; unlike the other alarm classes here it has only the full
 * constructor, so callers must supply every header number.
 */
package com.norsavio.messages;

public class LateralAccelerationAlarm extends NorsaVioAlarmMessage {
	
	protected static final int msgId = NorsaVioMsgID.SD_LATERAL_ACCELERATION_ALARM;
	protected static final int msgLen = 20;
	protected static final int msgPayloadLen = 22;

	public LateralAccelerationAlarm(int version, int seqnum, int deviceid, int timestamp, int refnum, MsgHdrFlags flags,
			NavigationInfo navinfo) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgId, msgLen, navinfo);
	}
}
