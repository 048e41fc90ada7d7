package com.norsavio.messages;

/**
 * Acceleration alarm The device shall send this message to the server channel
 * at the moment of acceleration alarm occurrence.  
 * 
 * 
 * @see Message
 *      Header
 *
 */
public class AccelerationAlarm extends NorsaVioAlarmMessage{
	/**
	 * Message type identifier for this alarm.
	 */
	protected static final int msgId = NorsaVioMsgID.SD_ACCELERATION_ALARM;
	/**
	 * msgLen 20 is the navigation body size; payload length adds two, giving 22.
	 */
	protected static final int msgLen = 20; 
	protected static final int msgPayloadLen = 22;
/**
 * Construct AccelerationAlarm.  
 * @param version 
 * @param seqnum
 * @param deviceid
 * @param timestamp
 * @param refnum
 * @param flags
 * @param navinfo
 */
    public AccelerationAlarm(int version, int seqnum, int deviceid,
			int timestamp, int refnum,  MsgHdrFlags flags, NavigationInfo navinfo) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgId, msgLen, navinfo);
	}
    /**
     * The short form leaves version, sequence number, device ID and reference number at zero.
     */
    public AccelerationAlarm(int timestamp,  MsgHdrFlags flags, NavigationInfo navinfo) {
		super(0, 0, 0, timestamp, 0, flags, msgPayloadLen, msgId, msgLen, navinfo);
	}

}
