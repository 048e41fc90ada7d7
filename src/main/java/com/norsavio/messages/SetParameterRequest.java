package com.norsavio.messages;

/**
 * Request whose payload after the 16-byte header is a list of entries, each laid out as id (1
 * byte), declared length (1 byte), then the value.
 */
public class SetParameterRequest extends NorsaVioMessage {
	protected static final int msgID = 0x30;

	public SetParameterRequest(int protoVersion, int msgSeqNum, int deviceId,
			int timestamp, int refNumber, MsgHdrFlags msgFlags, 
			NorsaVioParameters parms) {
		// Built with payload length 2 and an entry count of 0, so the packet carries no entries.
		super(protoVersion, msgSeqNum, deviceId, 
				timestamp, refNumber, msgFlags, 2,	msgID, 0);
	}

	public SetParameterRequest(byte[] packet) {
		super(packet);
	}

	/**
	 * Applies the parameters carried in this request to the given
	 * parameters object and builds the matching response.
	 *  
	 * @param parms NorsaVioParameters object
	 * @return SetParameterResponse
	 */
	public SetParameterResponse setParameterRequest(NorsaVioParameters parms) {
		
		// Prepare to reply parameters as they are set
		SetParameterResponse srp = new SetParameterResponse((int)(System.currentTimeMillis()/1000), 
						new MsgHdrFlags(true, false));
				
		// The entry count comes from the one-byte MSG_LEN field, so it is 0 to 255.
		int len = getMsgLen();
		int p = SD_MESSAGE_HEADER_LENGTH;
		int limit = bb.limit();
		for (int i=0; i<len; i++) {
			// A packet that ends before an entry's id and length bytes stops the loop quietly
			// instead of throwing.
			if (p + 2 > limit)
				break;
			int entryLen = bb.get(p+1) & 0xFF;
			// Checks the larger of the declared length and the size the id is read as, so a short
			// declared length on a known id cannot read past the buffer. Example: id 36 declared
			// with length 2 still needs 4 value bytes.
			int needed = Math.max(entryLen, valueSize(bb.get(p)));
			if (p + 2 + needed > limit)
				break;
			// Entries are applied and echoed in packet order, so a repeated id leaves its last
			// value in parms but appears twice in the response. Unknown ids fall to default and
			// are skipped by their declared length.
			switch (bb.get(p)) {
			// Ids 28-35 and 39-42 are read as big-endian shorts, the ByteBuffer default order.
			case 28:
				parms.setSpeedSamplingInterval(bb.getShort(p+2));
				srp.setParm((byte) 28,bb.getShort(p+2));
				break;
			case 29:
				parms.setFleetTrackInterval(bb.getShort(p+2));
				srp.setParm((byte) 29,bb.getShort(p+2));
				break;
			case 30:
				parms.setSpeedAlarmTriggerInterval(bb.getShort(p+2));
				srp.setParm((byte) 30,bb.getShort(p+2));
				break;
			case 31:
				parms.setLocalRoadSpeedThreshold(bb.getShort(p+2));
				srp.setParm((byte) 31,bb.getShort(p+2));
				break;
			case 32:
				parms.setLowSpeedThreshold(bb.getShort(p+2));
				srp.setParm((byte) 32,bb.getShort(p+2));
				break;
			case 33:
				parms.setHighSpeedThreshold(bb.getShort(p+2));
				srp.setParm((byte) 33,bb.getShort(p+2));
				break;
			case 34:
				parms.setLowSpeedAlarmTriggerInterval(bb.getShort(p+2));
				srp.setParm((byte) 34,bb.getShort(p+2));
				break;
			case 35:
				parms.setHighSpeedAlarmTriggerInterval(bb.getShort(p+2));
				srp.setParm((byte) 35,bb.getShort(p+2));
				break;
			// Ids 36-38 are read as 4-byte ints.
			case 36:
				parms.setCurfewStartTime(bb.getInt(p+2));
				srp.setParm((byte) 36,bb.getInt(p+2));
				break;
			case 37:
				parms.setCurfewDuration(bb.getInt(p+2));
				srp.setParm((byte) 37,bb.getInt(p+2));
				break;
			case 38:
				parms.setHeartBeatInterval(bb.getInt(p+2));
				srp.setParm((byte) 38,bb.getInt(p+2));
				break;
			case 39:
				parms.setAccelerationThreshold(bb.getShort(p+2));
				srp.setParm((byte) 39,bb.getShort(p+2));
				break;
			case 40:
				parms.setDecelerationThreshold(bb.getShort(p+2));
				srp.setParm((byte) 40,bb.getShort(p+2));
				break;
			case 41:
				parms.setLateralAccelerationThreshold(bb.getShort(p+2));
				srp.setParm((byte) 41,bb.getShort(p+2));
				break;
			case 42:
				parms.setAlarmSeverityThreshold(bb.getShort(p+2));
				srp.setParm((byte) 42,bb.getShort(p+2));
				break;
			// Ids 76-94 are one byte: only the value 1 counts as enabled, and the raw byte is
			// echoed unchanged.
			case 76:
				parms.setBatteryStatusReportEnable(bb.get(p+2)==1);
				srp.setParm((byte) 76,bb.get(p+2));
				break;
			case 77:
				parms.setFleetTrackEnable(bb.get(p+2)==1);
				srp.setParm((byte) 77,bb.get(p+2));
				break;
			case 78:
				parms.setBatteryAlarmEnable(bb.get(p+2)==1);
				srp.setParm((byte) 78,bb.get(p+2));
				break;
			case 79:
				parms.setLocalRoadSpeedAlarmEnable(bb.get(p+2)==1);
				srp.setParm((byte) 79,bb.get(p+2));
				break;			
			case 80:
				parms.setHeartBeatEnable(bb.get(p+2)==1);
				srp.setParm((byte) 80,bb.get(p+2));
				break;
			case 81:
				parms.setLowSpeedAlarmEnable(bb.get(p+2)==1);
				srp.setParm((byte) 81,bb.get(p+2));
				break;
			case 82:
				parms.setHighSpeedAlarmEnable(bb.get(p+2)==1);
				srp.setParm((byte) 82,bb.get(p+2));
				break;
			case 83:
				parms.setCurfewAlarmEnable(bb.get(p+2)==1);
				srp.setParm((byte) 83,bb.get(p+2));
				break;
			case 84:
				parms.setPowerAlarmEnable(bb.get(p+2)==1);
				srp.setParm((byte) 84,bb.get(p+2));
				break;
			case 85:
				parms.setAssistanceAlarmEnable(bb.get(p+2)==1);
				srp.setParm((byte) 85,bb.get(p+2));
				break;
			case 86:
				parms.setGpsAlarmEnable(bb.get(p+2)==1);
				srp.setParm((byte) 86,bb.get(p+2));
				break;
			case 87: 
				parms.setAccelerationAlarmEnable(bb.get(p+2)==1);
				srp.setParm((byte) 87,bb.get(p+2));
				break;
			case 88: 
				parms.setLateralAccelerationAlarmEnable(bb.get(p+2)==1);
				srp.setParm((byte) 88,bb.get(p+2));
				break;
			case 89: 
				parms.setPowerButtonAlarmEnable(bb.get(p+2)==1);
				srp.setParm((byte) 89,bb.get(p+2));
				break;
			case 90:
				parms.setAppStartStopAlarmEnable(bb.get(p+2)==1);
				srp.setParm((byte) 90,bb.get(p+2));
				break;
			case 91: 
				parms.setMotionStartStopAlarmEnable(bb.get(p+2)==1);
				srp.setParm((byte) 91,bb.get(p+2));
				break;
			case 92: 
				parms.setPowerButtonControlEnable(bb.get(p+2)==1);
				srp.setParm((byte) 92,bb.get(p+2));
				break;
			case 93: 
				parms.setSpeedSamplingEnable(bb.get(p+2)==1);
				srp.setParm((byte) 93,bb.get(p+2));
				break;
			case 94: 
				parms.setRestrictedAppAlarmEnable(bb.get(p+2)==1);
				srp.setParm((byte) 94,bb.get(p+2));
				break;
			default:
				break; 
			}
			
			// Advances by the declared length rather than valueSize, so the stride follows the
			// sender. Example: an entry at offset 16 with length 2 puts the next one at 20.
			p = p+2+entryLen; // msg_id(1), msg_len(1), msg_p(n)
		}
		return srp;
	}

	/**
	 * Value size in bytes for each known id. Unknown ids get 0, so only their declared length
	 * bounds them.
	 */
	private static int valueSize(byte id) {
		if ((id >= 28 && id <= 35) || (id >= 39 && id <= 42))
			return 2;
		if (id >= 36 && id <= 38)
			return 4;
		if (id >= 76 && id <= 94)
			return 1;
		return 0;
	}
	
}
