/*
 * Extends the basic message with a 20-byte navigation block placed right after the 16-byte header.
 * Both constructors let the superclass set up the buffer and header first, then copy a
 * NavigationInfo into that block. The getters read the fields back from the shared buffer, and
 * toString scales them into readable units after the header text.
 */
package com.norsavio.messages;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class NorsaVioAlarmMessage extends NorsaVioMessage {

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd.HHmmss");

	/**
	 * Offsets of the navigation block: flags 2 bytes, latitude and longitude 4 each, speed,
	 * heading and acceleration 2 each, timestamp 4, ending at byte 36.
	 */
	private static final int NAV_INFO_FLAGS_INDEX		= 16;
	private static final int NAV_INFO_LAT_INDEX		= 18;
	private static final int NAV_INFO_LON_INDEX		= 22;
	private static final int NAV_INFO_SPEED_INDEX		= 26;
	private static final int NAV_INFO_HEADING_INDEX	= 28;
	private static final int NAV_INFO_ACCEL_INDEX		= 30;
	private static final int NAV_INFO_TIMESTAMP_INDEX	= 32;

	/**
	 * Constructs the message from a byte array
	 * and a NavigationInfo object
	 * 
	 * @param packet
	 * @param navinfo
	 */
	protected NorsaVioAlarmMessage(byte[] packet, NavigationInfo navinfo) {
		// The navigation bytes of the given packet are overwritten from navinfo, and a packet
		// shorter than 36 bytes makes the puts throw IndexOutOfBoundsException.
		super(packet);
		setNavInfo(navinfo);
	}
	
	protected NorsaVioAlarmMessage(int protoVersion, int msgSeqNum, int deviceId, int timestamp, 
									int refNumber, MsgHdrFlags msgFlags, 
									int msgPayloadLen, int msgId, int msgLen, 
									NavigationInfo navinfo) {
		super(protoVersion, msgSeqNum, deviceId, timestamp,
			  refNumber, msgFlags, msgPayloadLen, msgId, msgLen);
			  
		setNavInfo(navinfo);
	}
	
	private void setNavInfo(NavigationInfo navinfo) {
		// Each cast narrows the value to the field width, so only its low 16 or 32 bits are
		// stored.
		bb.putShort(NAV_INFO_FLAGS_INDEX, (short) navinfo.getFlags());
		bb.putInt(NAV_INFO_LAT_INDEX, (int) navinfo.getLat());
		bb.putInt(NAV_INFO_LON_INDEX, (int) navinfo.getLon());
		bb.putShort(NAV_INFO_SPEED_INDEX, (short) navinfo.getSpeed());
		bb.putShort(NAV_INFO_HEADING_INDEX, (short) navinfo.getHeading());
		bb.putShort(NAV_INFO_ACCEL_INDEX, (short) navinfo.getAccel());
		bb.putInt(NAV_INFO_TIMESTAMP_INDEX, (int) navinfo.getTimestamp());
	}
	
	public short getNavInfoFlags() {
		return bb.getShort(NAV_INFO_FLAGS_INDEX);
	}
	
	public long getNavInfoLat() {
		return bb.getInt(NAV_INFO_LAT_INDEX);
	}
	
	public long getNavInfoLon() {
		return bb.getInt(NAV_INFO_LON_INDEX);
	}
	
	public short getNavInfoSpeed() {
		return bb.getShort(NAV_INFO_SPEED_INDEX);
	}
	
	public short getNavInfoHeading() {
		return bb.getShort(NAV_INFO_HEADING_INDEX);
	}
	
	public int getNavInfoAcceleration() {
		return bb.getShort(NAV_INFO_ACCEL_INDEX);
	}
	
	public long getNavInfoTimeStamp() {
		return bb.getInt(NAV_INFO_TIMESTAMP_INDEX);
	}
	
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer(200);
		b.append(super.toString());

		// The stored timestamp is in seconds, and the long multiply turns it into milliseconds
		// without int overflow.
		b.append("{"+DATE_FORMAT.format(new Date(getNavInfoTimeStamp()*1000))+"}");
		
		// OR with 0x10000 and dropping the first digit yields exactly 16 binary digits with
		// leading zeros, e.g. flags 5 gives 0000000000000101.
		String s = Integer.toBinaryString(0x10000 | (getNavInfoFlags() & 0xFFFF)).substring(1);
		b.append(","+s);
			
		// Latitude and longitude are stored in units of 1e-7, so 473000000 prints as 47.3000;
		// speed and heading are hundredths (1234 gives 12.34), acceleration ten-thousandths.
		b.append(","+String.format("%1.4f",(getNavInfoLat() * 0.0000001)));

		b.append(","+String.format("%1.4f",(getNavInfoLon() * 0.0000001)));

		b.append(","+String.format("%1.2f",(float)(getNavInfoSpeed() * 0.01)));

		b.append(","+String.format("%1.2f",(float)(getNavInfoHeading() * 0.01)));
		
		b.append(","+String.format("%1.4f",(getNavInfoAcceleration() * 0.0001)));
		
		b.append("}");
			
		return b.toString();
	}
}
