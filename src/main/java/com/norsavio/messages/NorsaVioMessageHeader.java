/*
 * Holds the 16-byte message header in one ByteBuffer shared with subclasses, which lay their own
 * fields after it. A message is either wrapped around a received packet or built into a fresh
 * 512-byte buffer. Every getter and setter reads or writes at a fixed offset in ByteBuffer's
 * default big-endian order. Bytes 13 to 15 are left to subclasses through the abstract getters.
 */
package com.norsavio.messages;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class NorsaVioMessageHeader {
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd.HHmmss");
	
	/**
	 * Set by both constructors; subclasses read and write their fields in it directly.
	 */
	protected ByteBuffer bb = null;
	
	protected static final int PROTO_VERSION_INDEX	            = 0x00;
	protected static final int MSG_SEQ_NUM_INDEX	            = 0x01;
	protected static final int DEVICE_ID_INDEX		            = 0x02;
	protected static final int TIMESTAMP_INDEX		            = 0x06;
	protected static final int REF_NUM_INDEX             	    = 0x0A;
	protected static final int MSG_FLAGS_INDEX		            = 0x0C;
	protected static final int MSG_PAYLOAD_LEN_INDEX	        = 0x0D;
	protected static final int MSG_ID_INDEX			            = 0x0E;
	protected static final int MSG_LEN_INDEX		            = 0x0F;

	protected final int SD_MESSAGE_HEADER_LENGTH = 16;
	
	protected NorsaVioMessageHeader(byte[] packet) {
		bb = ByteBuffer.wrap(packet);
	}
	
	protected NorsaVioMessageHeader(
			int protoVersion, 	// 1 byte
			int msgSeqNum, 		// 1 byte
			int deviceId, 		// Bytes 2 - 5
			int timestamp, 		// Bytes 6 - 9
			int refNumber, 		// Bytes 10 - 11
			MsgHdrFlags msgFlags) {
		
		// Fixed at 512 bytes, so limit() is 512 for built messages, and getPacket returns all of
		// it, including bytes never written.
		bb = ByteBuffer.wrap(new byte[512]);
		
		bb.put(PROTO_VERSION_INDEX, (byte) protoVersion);
		bb.put(MSG_SEQ_NUM_INDEX, (byte) msgSeqNum);
		bb.putInt(DEVICE_ID_INDEX, deviceId);
		bb.putInt(TIMESTAMP_INDEX, timestamp);
		bb.putShort(REF_NUM_INDEX, (short) refNumber);
		// Bit 0 holds ack-required and bit 1 retransmit; every other flag bit starts at zero.
		byte f = 0;
		if (msgFlags.ackRequired)
			f = (byte)(f | 0x01);
		if (msgFlags.msgRetransmit)
			f = (byte)(f | 0x02);
		bb.put(MSG_FLAGS_INDEX, f);
	}
	
	public byte[] getPacket() {
		return bb.array();
	}
	
	public int getProtoVersion() {
		// The byte sign-extends, so a stored 0x80 reads back as -128.
		return bb.get(PROTO_VERSION_INDEX);
	}

	/**
	 * Also sign-extended: sequence number 200 reads back as -56.
	 */
	public int getSeqNum() {
		return bb.get(MSG_SEQ_NUM_INDEX);
	}
	
	public int getDeviceId() {
		return bb.getInt(DEVICE_ID_INDEX);
	}

	public int getTimeStamp() {
		return bb.getInt(TIMESTAMP_INDEX);
	}
	
	public int getRefNumber() {
		// The short is sign-extended, so a stored 0x8000 reads as -32768.
		return bb.getShort(REF_NUM_INDEX);
	}
	
	public int getMsgFlags() {
		return bb.get(MSG_FLAGS_INDEX);
	}
	
	public int getMsgHdrLen() {
		return SD_MESSAGE_HEADER_LENGTH;
	}
	
	public boolean isMsgAckRequired() {
		return (bb.get(MSG_FLAGS_INDEX) & 0x01) == 0x01;
	}

	public boolean isMsgRetransmit() {
		return (bb.get(MSG_FLAGS_INDEX) & 0x02) == 0x02;
	}
	
	public void setMsgAckRequired(boolean b) {
		// Read-modify-write keeps the other flag bits, and ~0x01 clears only bit 0.
		byte f = bb.get(MSG_FLAGS_INDEX);
		if (b)
			 f = (byte)(f | 0x01);
		else
			 f = (byte) (f & ~0x01);
		bb.put(MSG_FLAGS_INDEX,f);
	}

	public void setMsgRetransmit(boolean b) {
		byte f = bb.get(MSG_FLAGS_INDEX);
		if (b)
			 f = (byte)(f | 0x02);
		else
			 f = (byte) (f & ~0x02);
		bb.put(MSG_FLAGS_INDEX,f);
	}


	public void setProtoVersion(int v) {
		bb.put(PROTO_VERSION_INDEX, (byte) v);
	}

	public void setMsgSeqNum(int n) {
		bb.put(MSG_SEQ_NUM_INDEX, (byte) n);
	}

	public void setDeviceId(int d) {
		bb.putInt(DEVICE_ID_INDEX, d);
	}

    public void setMsgRefNum(int n) {
    	bb.putShort(REF_NUM_INDEX, (short) n );
    }

	// Derived class must implement
	abstract protected int getMsgPayloadLen(); 
	// Derived class must implement
	abstract protected int getMsgId();
	// Derived class must implement
	abstract protected int getMsgLen();
	
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer(90);
		b.append("{");
		b.append(getProtoVersion());
		b.append(","+getSeqNum());
		b.append(","+getDeviceId());
		// The timestamp is in seconds, and the long multiplier keeps values past about 24.8 days
		// from overflowing int.
		b.append(","+DATE_FORMAT.format(new Date(getTimeStamp()*1000L)));
		b.append(","+getRefNumber());
		// The mask drops sign-extension bits, and 0x100 forces a ninth bit so substring(1) leaves
		// exactly eight digits; e.g. flags 3 gives 00000011.
		b.append(","+Integer.toBinaryString(0x100 | (getMsgFlags() & 0xFF)).substring(1));
		b.append(","+getMsgHdrLen()+"}");

		return b.toString();
	}
}
