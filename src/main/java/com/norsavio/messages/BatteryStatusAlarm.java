package com.norsavio.messages;

/**
 * Battery status alarm The device shall send this message to the server channel at the moment of battery status alarm occurrence.	<br>
 * This message is just a short informational message.
 * <p>
 * Battery level (2 bytes) - Current battery level in millivolts.
 * <p> 
 * <pre>
 * +--------+--------+
 * |    0   |    1   |
 * |  Battery level  |
 * +--------+--------+
 * </pre>
 * 
 *
 */
public class BatteryStatusAlarm extends NorsaVioMessage {
	protected static final int msgID = NorsaVioMsgID.SD_BATTERY_LEVEL_ALARM;
	protected static final int msgLen = 2; 
	/**
	 * Payload length is the two-byte battery level plus two.
	 */
	protected static final int msgPayloadLen = 4;

/**
 * Construct BatteryStatusAlarm.  
 * @param version 
 * @param seqnum
 * @param deviceid
 * @param timestamp
 * @param refnum
 * @param flags
 * @param batteryLevel
 */
    public BatteryStatusAlarm(int version, int seqnum, int deviceid,
			int timestamp, int refnum, MsgHdrFlags flags, short batteryLevel) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgID, msgLen);
		// The battery level in millivolts goes in body bytes 16-17 as a signed short, so values
		// above 32767 wrap negative.
		bb.putShort(16, batteryLevel);

	}
    public BatteryStatusAlarm(int timestamp,  MsgHdrFlags flags, short batteryLevel) {
		super(0, 0, 0, timestamp, 0, flags, msgPayloadLen, msgID, msgLen);
		bb.putShort(16, batteryLevel);

	}
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer(160);
		b.append(super.toString());
		// Prints the stored signed value.
		b.append("{batteryLevel=" + bb.getShort(16) + "}");	
		return b.toString();
	}
}
