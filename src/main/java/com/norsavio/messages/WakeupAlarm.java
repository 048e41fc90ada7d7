/*
 * A wake-up alarm message: both constructors pass the fixed SD_WAKEUP_ALARM id and both lengths of
 * 2 to NorsaVioMessage, and the short form zeroes version, sequence, device id and reference
 * number.
 */
package com.norsavio.messages;

public class WakeupAlarm extends NorsaVioMessage {
	protected static final int msgID = NorsaVioMsgID.SD_WAKEUP_ALARM;
	protected static final int msgLen = 2;
	protected static final int msgPayloadLen = 2;

	public WakeupAlarm(int version, int seqnum, int deviceid, int timestamp, int refnum, MsgHdrFlags flags) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgID, msgLen);
		
	}
	
	public WakeupAlarm(int timestamp, MsgHdrFlags flags) {
		super(0, 0, 0, timestamp, 0 , flags, msgPayloadLen, msgID, msgLen);
	}

}
