package com.norsavio.messages;

/**
 * By sending this message to a unit server acknowledge receiving of DeviceIdRequest messages and
 * assigns to an unit a temporary device ID.  The unit proceeds active state scheme 
 * <p> 
 * Device ID (4 bytes) – Server assigned 32 bit temporary device ID
 * <p>
 * Message body:
 * <pre>
 * +--------+--------+--------+--------+
 * |    0   |    1   |    2   |    3   |
 * +             +             +       +  
 * |         Temporary device ID       | 
 * +--------+--------+--------+--------+
 * </pre>
 * 
 *
 */
public class DeviceIdResponse  extends NorsaVioMessage {	
	protected static final int msgID = NorsaVioMsgID.SD_DEVICE_ID_RSP;
	protected static final int msgLen = 4; 
	protected static final int msgPayloadLen = 6;

	public DeviceIdResponse(int version, int seqnum, int deviceid,
			int timestamp, int refnum, MsgHdrFlags flags, int assignedDeviceId) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgID, msgLen);
		// The server-assigned temporary ID goes in the body at offset 16, the only body field.
		bb.putInt(16, assignedDeviceId);
		}
	public DeviceIdResponse(byte[] data) {
		super(data);
	}
	/**
	 * Overrides the superclass getter to return the assigned ID read from body offset 16.
	 */
	@Override
	public int getDeviceId() {
		return bb.getInt(16);
	} 
}
