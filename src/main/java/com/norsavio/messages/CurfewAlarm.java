package com.norsavio.messages;

/**
 * Curfew alarm The device shall send this message to the server channel
 * at the moment of curfew alarm occurence
 * 
 * @see Message
 * Header
 * 
 *
 */
public class CurfewAlarm extends NorsaVioAlarmMessage{
	/**
	 * Message type identifier for this alarm; msgLen 20 is the navigation body, and payload length
	 * adds two.
	 */
	protected static final int msgId = NorsaVioMsgID.SD_CURFEW_ALARM;
	protected static final int msgLen = 20; 
	protected static final int msgPayloadLen = 22;
/**
 * Construct CurfewAlarm.  
 * @param version 
 * @param seqnum
 * @param deviceid
 * @param timestamp
 * @param refnum
 * @param flags
 * @param navinfo
 */
 public CurfewAlarm(int version, int seqnum, int deviceid,
		int timestamp, int refnum,  MsgHdrFlags flags, NavigationInfo navinfo) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgId, msgLen, navinfo);
	}
	 /**
	  * The short form zeroes version, sequence number, device ID and reference number.
	  */
	 public CurfewAlarm(int timestamp,  MsgHdrFlags flags, NavigationInfo navinfo) {
			super(0, 0, 0, timestamp, 0, flags, msgPayloadLen, msgId, msgLen, navinfo);
		}
}
