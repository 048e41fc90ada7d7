package com.norsavio.messages;

/**
 * Assistance alarm The device shall send this message to the server channel
 * at the moment of assistance alarm occurrence.  
 * 
 * 
 * @see Message
 *      Header
 *
 */
public class AssistanceAlarm extends NorsaVioAlarmMessage{
	/**
	 * Message type identifier for this alarm; the body is the 20-byte navigation block, payload
	 * length 22.
	 */
	protected static final int msgID = NorsaVioMsgID.SD_ASSISTANCE_ALARM;
	protected static final int msgLen = 20; 
	protected static final int msgPayloadLen = 22;
	/**
	 * Construct AssistanceAlarm.  
	 * @param version 
	 * @param seqnum
	 * @param deviceid
	 * @param timestamp
	 * @param refnum
	 * @param flags
	 * @param navinfo
	 */
	 public AssistanceAlarm(int version, int seqnum, int deviceid,
			int timestamp, int refnum,  MsgHdrFlags flags, NavigationInfo navinfo) {
			super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgID, msgLen, navinfo);
		}
	    
	     /**
	      * The short form leaves version, sequence number, device ID and reference number at zero.
	      */
	     public AssistanceAlarm(int timestamp,  MsgHdrFlags flags, NavigationInfo navinfo) {
				super(0, 0, 0, timestamp, 0, flags, msgPayloadLen, msgID, msgLen, navinfo);
			}
}
