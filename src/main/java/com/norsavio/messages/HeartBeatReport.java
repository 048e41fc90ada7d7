/*
 * Builds a heartbeat report whose only body field is a device uptime, written as a 32-bit int
 * after the header and read back by getUptime.
 */
package com.norsavio.messages;

public class HeartBeatReport extends NorsaVioMessage {

	protected static final int msgID = NorsaVioMsgID.SD_HEART_BEAT_REPORT;
	protected static final int msgLen = 4;
	protected static final int msgPayloadLen = 6;

	public HeartBeatReport(int version, int seqnum, int deviceid, int timestamp, int refnum, MsgHdrFlags flags, long uptime) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgID, msgLen);
		// uptime is stored right after the message header
		this.bb.putInt(16, (int) uptime);
	}

	public HeartBeatReport(int timestamp, MsgHdrFlags flags, long uptime) {
		super(0, 0, 0, timestamp, 0, flags, msgPayloadLen, msgID, msgLen);
		this.bb.putInt(16, (int) uptime);
	}

	public long getUptime() {
		return this.bb.getInt(16);
	}

}
