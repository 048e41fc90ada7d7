package com.norsavio.messages;

/**
 * The message is sent by a unit to the server channel where it is acknowledged by DeviceIdResponse 
 * message.  Upon receiving the unit proceeds permanent assignment of device ID
 * <pre>
 * Message body: 
 * +--------+--------+--------+--------+--------+--------+--------+--------+
 * |    0   |    1   |    2   |    3   |    4   |    5   |    6   |    7   |
 * |1|      UnitId                              |  unit id of device part 
 * |      type   |       UnitId               |  expansion continues.
 * +--------+--------+--------+--------+--------+--------+--------+--------+
 * 
 * +--------+--------+--------+--------+--------+--------+--------+--------+
 * |    8   |    9   |   10   |   11   |    0   |    1   |    2   |    3   |
 * |               UnitId                                                  | end of unit id
 * +--------+--------+--------+--------+--------+--------+--------+--------+
 * 
 * </pre>
 * 
 *
 */
public class DeviceIdRequest extends NorsaVioMessage{
	
	protected static final int msgID = NorsaVioMsgID.SD_DEVICE_ID_REQ;
	/**
	 * The unit identifier is sent as three 4-byte integers, 12 body bytes in all.
	 */
	protected static final int msgLen = 12; 
	protected static final int msgPayloadLen = 14;

	public DeviceIdRequest(int version, int seqnum, int deviceid,
			int timestamp, int refnum, MsgHdrFlags flags, UnitIdentifier unitIdentifier) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgID, msgLen);
	
		// High, middle and low parts land at offsets 16, 20 and 24 in that order; the int cast
		// keeps only the low 32 bits of any wider value.
		bb.putInt(16, (int) unitIdentifier.getUnitIdHigh());
		bb.putInt(20, (int) unitIdentifier.getUnitIdMid());
		bb.putInt(24, (int) unitIdentifier.getUnitIdLow());

	}
protected String getUnitIdentifier() {
	
		// Reads the three parts back in the same order to rebuild the identifier string.
		UnitIdentifier id = new UnitIdentifier(bb.getInt(16), bb.getInt(20), bb.getInt(24));
		return id.getUnitIdentifier();
	}
    

}
