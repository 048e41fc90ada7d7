package com.norsavio.messages;

/**
 * Acknowledge message sent by the device to the server channel in response to any NorsaVio message message.

 */
public class AcknowledgeMessage extends NorsaVioMessage {
	protected static final int msgID = NorsaVioMsgID.SD_MSG_ACKNOWLEDGE;
	protected static final int msgLen = 2; 
	protected static final int msgPayloadLen = 4;
	/**
	 * Construct an AcknowledgeMessage.  
	 * @param version
	 * @param seqnum
	 * @param deviceid
	 * @param timestamp
	 * @param refnum
	 * @param flags
	 */
	public AcknowledgeMessage(int version, int seqnum, int deviceid,
			int timestamp, int refnum, MsgHdrFlags flags) {
		// The two body bytes stay zero; the header built by the superclass carries the whole
		// acknowledgement.
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgID, msgLen);

	}
}
