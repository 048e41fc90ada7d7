/*
 * Builds the power-status alarm, a plain message whose body is one 16-bit status value written
 * after the header and shown by toString.
 */
package com.norsavio.messages;

public class PowerStatusAlarm extends NorsaVioMessage {

	protected static final int msgID = NorsaVioMsgID.SD_POWER_STATUS_ALARM;
	protected static final int msgLen = 2;
	protected static final int msgPayloadLen = 4;

	public PowerStatusAlarm(int version, int seqnum, int deviceid, int timestamp, int refnum, MsgHdrFlags flags, short powerStatus) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgID, msgLen);
		// power status is stored right after the message header
		this.bb.putShort(16, powerStatus);
	}

	public PowerStatusAlarm(int timestamp, MsgHdrFlags flags, short powerStatus) {
		super(0, 0, 0, timestamp, 0, flags, msgPayloadLen, msgID, msgLen);
		this.bb.putShort(16, powerStatus);
	}

	@Override
	public String toString() {
		// Appends the base message text, then the status read back from its slot, ending for
		// example in {powerStatus=3}.
		StringBuffer b = new StringBuffer(160);
		b.append(super.toString());
		b.append("{powerStatus=" + this.bb.getShort(16) + "}");
		return b.toString();
	}

}
