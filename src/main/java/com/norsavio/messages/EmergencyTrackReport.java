package com.norsavio.messages;

/**
 * Emergency track report.   
 * To be sent by the device to the server channel at prompt of the user upon double press of the Power button.  
 *
 */
public class EmergencyTrackReport extends NorsaVioAlarmMessage {
	/**
	 * Message type identifier for this report; msgLen 20 is the navigation body, and payload
	 * length adds two.
	 */
	protected static final int msgId = NorsaVioMsgID.SD_EMERGENCY_TRACK_REPORT;
	protected static final int msgLen = 20; 
	protected static final int msgPayloadLen = 22;
/**
 * Construct EmergencyTrackReport.  
 * @param version 
 * @param seqnum
 * @param deviceid
 * @param timestamp
 * @param refnum
 * @param flags
 * @param navinfo
 */
    public EmergencyTrackReport(int version, int seqnum, int deviceid,
			int timestamp, int refnum, MsgHdrFlags flags, NavigationInfo navinfo) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgId, msgLen, navinfo);
	}
	 /**
	  * The short form leaves version, sequence number, device ID and reference number at zero.
	  */
	 public EmergencyTrackReport(int timestamp,  MsgHdrFlags msgHdrFlags,  NavigationInfo navinfo) {
			super(0, 0, 0, timestamp, 0, msgHdrFlags, msgPayloadLen, msgId, msgLen, navinfo);
		}
}
