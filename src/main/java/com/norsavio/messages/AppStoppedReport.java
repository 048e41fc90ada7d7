package com.norsavio.messages;

/**
 * App stopped report.  The message is sent by the terminal to the server when user application is closed.
 * <p>
 * Reason code field identifies the reason for the message. Values:<br>
 * 0 – Uncategorized stop <br>
 * 1 – User stopped application <br>
 * 2 – Power save mode <br>
 * 3 – Software reset   <br>
 * 0x4000-0x7FFF – vendor defined may be of the application.    
 * <p>
 * <pre>
 * +--------+--------+
 * |    0   |    1   |
 * |  Reason code    |
 * +--------+--------+
 * </pre>
 * 
 *
 */
public class AppStoppedReport  extends NorsaVioMessage {
	protected static final int msgID = NorsaVioMsgID.SD_APP_STOPPED_REPORT;
	protected static final int msgLen = 2; 
	/**
	 * Payload length is the two-byte reason code plus two.
	 */
	protected static final int msgPayloadLen = 4;
/**
 * COnstruct an AppStoppedReport.  
 * @param version
 * @param seqnum
 * @param deviceid
 * @param timestamp
 * @param refnum
 * @param flags
 * @param reasonCode
 */
    public AppStoppedReport(int version, int seqnum, int deviceid,
			int timestamp, int refnum, MsgHdrFlags flags, short reasonCode) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgID, msgLen);
		// The reason code fills body bytes 16-17; vendor codes 0x4000-0x7FFF fit a signed short
		// and stay positive.
		bb.putShort(16, reasonCode);
	}
	 /**
	  * The short form zeroes version, sequence number, device ID and reference number.
	  */
	 public AppStoppedReport(int timestamp,  MsgHdrFlags flags, short reasonCode) {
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
		b.append("{reason=" + bb.getShort(16) + "}");	
		return b.toString();
	}	
}
