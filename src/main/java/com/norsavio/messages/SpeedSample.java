/*
 * A speed-sample message: both constructors pass the fixed SD_SPEED_SAMPLE id, both length
 * constants and the navigation info to NorsaVioAlarmMessage, and the short form zeroes version,
 * sequence, device id and reference number.
 */
package com.norsavio.messages;

public class SpeedSample extends NorsaVioAlarmMessage {
	protected static final int msgId = NorsaVioMsgID.SD_SPEED_SAMPLE;
	protected static final int msgLen = 20;
	protected static final int msgPayloadLen = 22;
	
	public SpeedSample(int version, int seqnum, int deviceid, int timestamp, int refnum, MsgHdrFlags flags, NavigationInfo navInfo) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgId, msgLen, navInfo);
	}
	
	public SpeedSample(int timestamp, MsgHdrFlags flags, NavigationInfo navInfo) {
		super(0, 0, 0, timestamp, 0, flags, msgPayloadLen, msgId, msgLen, navInfo);
	}
	

}
