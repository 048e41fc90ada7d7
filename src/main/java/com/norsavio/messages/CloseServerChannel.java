package com.norsavio.messages;

/**
 * Provides a way for Application Server to close server channel which Unit allocated for the NorsaVio v2
 * messages.  Upon receiving of this message, Unit closes server channel and stops every activity which relates to
 * communication with Application Server over server channel. 
 * 
 *
 */
public class CloseServerChannel extends NorsaVioMessage{	
	protected static final int msgID = NorsaVioMsgID.SD_CHANNEL_CLOSED;
	/**
	 * This message has no body; payload length 2 is only the fixed part that is added to every
	 * body length.
	 */
	protected static final int msgLen = 0; 
	protected static final int msgPayloadLen = 2;

/**
 * Construct a CloseServerChannel.
 * @param version
 * @param seqnum
 * @param deviceid
 * @param timestamp
 * @param refnum
 * @param flags
 */
	public CloseServerChannel(int version, int seqnum, int deviceid,
			int timestamp, int refnum, MsgHdrFlags flags) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgID, msgLen);
	}


}
