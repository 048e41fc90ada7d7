/*
 * Builds a locate report using the navigation-carrying alarm layout, with body length 20 and
 * payload length 22, under its own message id.
 */
package com.norsavio.messages;

public class LocateReport extends NorsaVioAlarmMessage {

	protected static final int msgID = NorsaVioMsgID.SD_LOCATE_REPORT;

	protected static final int msgLen = 20;
	protected static final int msgPayloadLen = 22;
	
	public LocateReport(int version, int seqnum, int deviceid, int timestamp, int refnum, MsgHdrFlags flags, NavigationInfo navinfo) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgID, msgLen, navinfo);
	}
	
	/**
	 * Leaves every header number except the timestamp at zero.
	 */
	public LocateReport(int timestamp, MsgHdrFlags flags, NavigationInfo navinfo) {
		super(0, 0, 0, timestamp, 0, flags, msgPayloadLen, msgID, msgLen, navinfo);
	}
}
