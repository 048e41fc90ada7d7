/*
 * Builds a set-parameters response by appending entries after the header. Each setParm overload
 * writes an ID, a length byte of 1, 2 or 4 and the value at msgIndex, then updates the payload
 * length and entry count bytes. When hasRoom reports an overflow, the entry is dropped without any
 * signal.
 */
package com.norsavio.messages;

public class SetParameterResponse extends NorsaVioMessage {
	protected static final int msgID = NorsaVioMsgID.SD_SET_PARAMETERS_RESPONSE;

	/**
	 * Starts at 2 but reaches byte 13 only on the first setParm; e.g. one byte entry makes it 5
	 * and moves msgIndex from 16 to 19.
	 */
	private int msgPayloadLen = 2; // Payload length in bytes
	private int msgCount = 0; // Number of params in msg
	private int msgIndex = SD_MESSAGE_HEADER_LENGTH;			// Next parm goes into packet at offset
	
	public SetParameterResponse(
			int protoVersion, int msgSeqNum, int	deviceId, int timestamp,
			int refNumber, MsgHdrFlags msgFlags, NorsaVioParameters parms) {
		super(protoVersion, msgSeqNum, deviceId, timestamp, refNumber, msgFlags, 0, msgID, 0);
	}
	
	public SetParameterResponse(int timestamp, MsgHdrFlags msgFlags) {
		super(0, 0, 0, timestamp, 0, msgFlags, 0, msgID, 0);
	}
	
	public SetParameterResponse(byte[] packet) {
		super(packet);
	}
	

	public void setParm(byte msgID, byte value) {
		if (!hasRoom(3))
			return;
		msgPayloadLen += 3;
		bb.put(MSG_PAYLOAD_LEN_INDEX, (byte) msgPayloadLen);
		bb.put(MSG_LEN_INDEX, (byte) (++msgCount));
		
		bb.put(msgIndex, msgID);
		bb.put(msgIndex+1, (byte) 1);
		bb.put(msgIndex+2, value);
		msgIndex += 3;
	}
	
	
	public void setParm(byte msgID, short value) {
		if (!hasRoom(4))
			return;
		msgPayloadLen += 4;
		bb.put(MSG_PAYLOAD_LEN_INDEX, (byte) msgPayloadLen);
		bb.put(MSG_LEN_INDEX, (byte) (++msgCount));
		
		bb.put(msgIndex, msgID);
		bb.put(msgIndex+1, (byte) 2);
		bb.putShort(msgIndex+2, value);
		msgIndex += 4;
	}
	
	
	public void setParm(byte msgID, int value) {
		if (!hasRoom(6))
			return;
		msgPayloadLen += 6;
		bb.put(MSG_PAYLOAD_LEN_INDEX, (byte) msgPayloadLen);
		bb.put(MSG_LEN_INDEX, (byte) (++msgCount));

		bb.put(msgIndex, msgID);
		bb.put(msgIndex+1, (byte) 4);
		bb.putInt(msgIndex+2, value);
		msgIndex += 6;
	}

	private boolean hasRoom(int n) {
		// Checks the buffer limit, and that the payload length and entry count still fit one
		// unsigned byte (at most 255).
		return msgIndex + n <= bb.limit() && msgPayloadLen + n <= 0xFF && msgCount < 0xFF;
	}
}
