package com.norsavio.messages;

/**
 * Encapsulated protocol.

 * To be sent by server To Device (S2D) and by Device To Server (D2S) - terminal receive messages.
 * Used to transfer additional command content.
 */
public class EncapsulatedProtocol  extends NorsaVioMessage{
	protected static final int msgID = NorsaVioMsgID.SD_ENCAPSULATED_PROTOCOL;
	protected static final int msgLen = 0; 
	protected static final int msgPayloadLen = 2;

/**
 * Construct an instance of EncapsulatedProtocol.  
 * @param version
 * @param seqnum
 * @param deviceid
 * @param timestamp
 * @param refnum
 * @param flags
 * @param uptime
 */
	public EncapsulatedProtocol(int version, int seqnum, int deviceid,
            int timestamp, int refnum, MsgHdrFlags flags, long uptime) {
		// Only the header is written; the body stays empty, with message length 0 and payload
		// length 2.
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgID, msgLen);
	
	}

}
