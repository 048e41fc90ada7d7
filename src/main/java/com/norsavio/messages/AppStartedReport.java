package com.norsavio.messages;

/**
 * App started report.  The message may be sent the device to the server channel whenever start of the GSM-based
 * terminal unit’s user application is started. 
 * 
 * Message body:
 * <pre>
 * +--------+--------+
 * |    0   |    1   |
 * |  Reason code    |
 * +--------+--------+
 * </pre>
 * @see Message Header
 *
 */
public class AppStartedReport  extends NorsaVioMessage {
	protected static final int msgID = NorsaVioMsgID.SD_APP_STARTED_REPORT;
	protected static final int msgLen = 2; 
	/**
	 * Payload length is the two-byte reason code plus two.
	 */
	protected static final int msgPayloadLen = 4;
/**
 * Construct an AppStartedReport. 
 * @param version
 * @param seqnum
 * @param deviceid
 * @param timestamp
 * @param refnum
 * @param flags
 * @param reasonCode
 */
    public AppStartedReport(int version, int seqnum, int deviceid,
			int timestamp, int refnum, MsgHdrFlags flags, short reasonCode) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgID, msgLen);
		// The body starts at offset 16, just after the header, so the reason code fills bytes
		// 16-17.
		bb.putShort(16, reasonCode);
	}
	 public AppStartedReport(int timestamp,  MsgHdrFlags flags, short reasonCode) {
			super(0, 0, 0, timestamp, 0, flags, msgPayloadLen, msgID, msgLen);
		bb.putShort(16, reasonCode);
	}
    public short getReasonCode(){
    	return bb.getShort(16);
    }
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer(160);
		b.append(super.toString());
		// The short keeps its sign, so codes from 0x8000 up print as negative numbers.
		b.append("{reason=" + bb.getShort(16) + "}");	
		return b.toString();
	}
}
