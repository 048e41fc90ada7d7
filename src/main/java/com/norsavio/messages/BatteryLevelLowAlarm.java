package com.norsavio.messages;

/**
 * Low battery level alarm The device shall send this message to the server channel
 * at the moment of low battery level alarm occurrence.  
 * 
 * 
 * @see Message
 *      Header
 *
 */
public class BatteryLevelLowAlarm extends NorsaVioAlarmMessage{
	/**
	 * Message type identifier for this alarm; msgLen 20 is the navigation body, and payload length
	 * adds two.
	 */
	protected static final int msgId = NorsaVioMsgID.SD_BATTERY_LEVEL_LOW_ALARM;
	protected static final int msgLen = 20; 
	protected static final int msgPayloadLen = 22;

/**
 * Construct BatteryLevelLowAlarm.  
 * @param version 
 * @param seqnum
 * @param deviceid
 * @param timestamp
 * @param refnum
 * @param flags
 * @param navinfo
 */
      public BatteryLevelLowAlarm(int version, int seqnum, int deviceid,
			int timestamp, int refnum,  MsgHdrFlags flags, NavigationInfo navinfo) {
			super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgId, msgLen, navinfo);
		}
	    /**
	     * The short form leaves version, sequence number, device ID and reference number at zero.
	     */
	    public BatteryLevelLowAlarm(int timestamp,  MsgHdrFlags flags, NavigationInfo navinfo) {
				super(0, 0, 0, timestamp, 0, flags, msgPayloadLen, msgId, msgLen, navinfo);
			}
}
