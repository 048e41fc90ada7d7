/*
 * Builds the channel-opened message, with body length 0 and payload length 2, and only the
 * full-header constructor.
 */
package com.norsavio.messages;

public class OpenServerChannel extends NorsaVioMessage {
	
	protected static final int msgID = NorsaVioMsgID.SD_CHANNEL_OPENED;
	protected static final int msgLen = 0;
	protected static final int msgPayloadLen = 2;

	public OpenServerChannel(int version, int seqnum, int deviceid, int timestamp, int refnum, MsgHdrFlags flags) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgID, msgLen);
	}
}
