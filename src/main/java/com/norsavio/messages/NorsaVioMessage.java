/*
 * Adds the last three header bytes to the common header: payload length, message ID and entry
 * count at offsets 13 to 15. It also keeps two tables that map numeric message and parameter IDs
 * to names for logging. Built messages get those bytes from the constructor, and parsed ones read
 * them from the wrapped packet. The getters mask each byte so IDs above 127 come back positive,
 * and toString puts the message name and decimal ID in front of the header text.
 */
package com.norsavio.messages;

public class NorsaVioMessage extends NorsaVioMessageHeader {
	
	// Array of [msgID, English text]
	private static String[][] messageIDs = {
		{Integer.toString(0x01),"MsgAck"},
		{Integer.toString(0x02),"DeviceIdReq"},
		{Integer.toString(0x03),"DeviceIdRsp"},
		{Integer.toString(0x08),"ChannelOpened"},
		{Integer.toString(0x09),"ChannelClosed"},
		{Integer.toString(0x10),"HeartbeatReport"},
		{Integer.toString(0x11),"AppStartedReport"},
		{Integer.toString(0x12),"AppStoppedReport"},
		{Integer.toString(0x30),"SetParmReq"},							// 48
		{Integer.toString(0x31),"SetParmRsp"},							// 49
		{Integer.toString(0x32),"GetParmReq"},							// 50
		{Integer.toString(0x33),"GetParmRsp"},							// 51
		{Integer.toString(0x3c),"PowerButtonOffAlarm"},
		{Integer.toString(0x3d),"PowerButtonOnAlarm"},
		{Integer.toString(0x3e),"SpeedSample"},							// 62
		{Integer.toString(0x3f),"LocalRoadALarm"},						// 63
		{Integer.toString(0x40),"SecondaryRoadAlarm"},					// 64	
		{Integer.toString(0x41),"HighwaySpeedAlarm"},					// 65
		{Integer.toString(0x42),"CurfewAlarm"},							// 66
		{Integer.toString(0x43),"AssistanceAlarm"},						// 67
		{Integer.toString(0x44),"GpsBlockedAlarm"},						// 68
		{Integer.toString(0x45),"GpsUnblocekdAlarm"},					// 69
		{Integer.toString(0x46),"PowerConnectedAlarm"},					// 70
		{Integer.toString(0x47),"PowerDisconnectedAlarm"},				// 71
		{Integer.toString(0x48),"AccelAlarm"},							// 72
		{Integer.toString(0x49),"DecelAlarm"},							// 73
		{Integer.toString(0x4a),"LatAccelAlarm"},						// 74
		{Integer.toString(0x4b),"MotionStartedAlarm"},
		{Integer.toString(0x4c),"MotionStoppedAlarm"},
		{Integer.toString(0x64),"LocateReport"},						// 100
		{Integer.toString(0x65),"EmergencyTrackReport"},				// 101	
		{Integer.toString(0x66),"FleetTrackReport"},					// 102
		{Integer.toString(0x67),"RestrictedAppAlarm"},					// 103

		// Battery Report
		{Integer.toString(0x50),"BatteryLevelAlarm"},					// 80
		{Integer.toString(0x4d),"BatteryLevelOkAlarm"},					// 77
		{Integer.toString(0x4e),"BatteryLevelLowAlarm"},
		{Integer.toString(0x4f),"BatteryLevelCriticalAlarm"},
		{Integer.toString(0x51),"PowerStatusAlarm"},
		{Integer.toString(0x52), "BatteryStatusReport"},				// 82
		
		{Integer.toString(0x6e),"GenericText"},							// 110
		
		{Integer.toString(0x70),"EncapsulatedProtocol"},
		{Integer.toString(0xb4),"SystemRestartReport"},
		{Integer.toString(0xb5),"SystemErrorReport"},

		// Wakeup
		{Integer.toString(0xff), "WakeupAlarm"},

		// Special Debug parameter
		{Integer.toString(0xDC),"DebugSpecial220"},						// 220
		{Integer.toString(0xDD),"DebugSpecial221"},						// 221
	};
	
	// msg_id|parmName
	private static String[][] parmIDs = {
		{Integer.toString(0x1C),"SpeedSampleInterval"},		// 28
		{Integer.toString(0x1D),"FleetTrackInterval"},		// 29
		{Integer.toString(0x1E),"SpeedAlarmTriggerInterval"},// 30
		{Integer.toString(0x1F),"LocalRoadLimit"},			// 31
		{Integer.toString(0x20),"SecondaryRoadLimit"},		// 32
		{Integer.toString(0x21),"HighwaySpeedLimit"},		// 33
		{Integer.toString(0x22),"LowSpeedAlarmTriggerInterval"},// 34
		{Integer.toString(0x23),"HighSpeedAlarmTriggerInterval"},// 35
		{Integer.toString(0x24),"CurfewStartTime"},			// 36
		{Integer.toString(0x25),"CurfewDuration"},			// 37
		{Integer.toString(0x26),"HeartbeatInterval"},		// 38
		{Integer.toString(0x27),"AccelLimit"},				// 39
		{Integer.toString(0x28),"DecelLimit"},				// 40
		{Integer.toString(0x29),"LatAccelLimit"},			// 41
		{Integer.toString(0x2a),"AlarmSeverity"},			// 42
		{Integer.toString(0x50),"HearbeatEnable"},			// 80
		{Integer.toString(0x4f),"LocalRoadEnable"},			// 79
		{Integer.toString(0x51),"SecondaryRoadEnable"},		// 81
		{Integer.toString(0x52),"HighwayEnable"},			// 82
		{Integer.toString(0x53),"CurfewEnable"},			// 83
		{Integer.toString(0x54),"PowerAlarmEnable"},			// 84
		{Integer.toString(0x55),"AssistanceAlarmEnable"},	// 85
		{Integer.toString(0x56),"GpsAlarmEnable"},			// 86
		{Integer.toString(0x57),"AccelAlarmEnable"},			// 87
		{Integer.toString(0x58),"LatAccelAlarmEnable"},		// 88
		{Integer.toString(0x59),"PowerButtonAlarmEnable"},	// 89
		{Integer.toString(0x5a),"AppStartStopEnable"},		// 90
		{Integer.toString(0x5b),"MotionStartStopEnable"},	// 91
		{Integer.toString(0x5c),"PowerButtonControlEnable"},	// 92
		{Integer.toString(0x5d),"SpeedSamplingEnable"},		// 93
		// Battery Report
		{Integer.toString(0x4e),"BatteryLevelAlarmEnable"},	// 78
		{Integer.toString(0x4d),"FleetTrackEnable"},			// 77
		{Integer.toString(0x60),"FirmwareVersion"},			// 96
	};


	/**
	 * Wraps the packet as received with no checks, so a getter whose offset lies past the packet's
	 * end throws when it runs.
	 */
	public NorsaVioMessage(byte[] packet) {
		super(packet);
	}
	
	/**
	 * 
	 * @param protoVersion	(int)		  0
	 * @param msgSeqNum		(int)		  1
	 * @param deviceId		(int)		  2
	 * @param timestamp		(int)		  6
	 * @param refNumber		(short)		 10
	 * @param msgFlags		(MsgHdrFlags)12
	 * @param msgPayloadLen	(int)        13
	 * @param msgId			(int)        14
	 * @param msgLen		(int)        15
	 */
	public NorsaVioMessage(	int protoVersion, 		// Byte 0
									int msgSeqNum, 			// Byte 1
									int deviceId, 			// Bytes 2 - 5
									int timestamp, 			// Bytes 6 - 9
									int refNumber, 			// Bytes 10 - 11
									MsgHdrFlags msgFlags,	// Byte 12
									int msgPayloadLen, 		// Byte 13
									int msgId,				// Byte 14
									int msgLen) {			// Byte 15
		// The header constructor allocates the buffer, so the three message bytes can only be
		// written after it returns. Each is narrowed to one byte, so 256 would store 0.
		super(protoVersion, msgSeqNum, deviceId, 
				timestamp, refNumber, msgFlags);
		bb.put(MSG_PAYLOAD_LEN_INDEX, (byte)msgPayloadLen);
		bb.put(MSG_ID_INDEX, (byte) msgId);
		bb.put(MSG_LEN_INDEX, (byte)msgLen);
	}


	@Override
	public int getMsgPayloadLen() {
		// Masking with 0xFF undoes sign extension: a stored 0xB4 reads as 180, not -76.
		return bb.get(MSG_PAYLOAD_LEN_INDEX) & 0xFF;
	}

	@Override
	public int getMsgId() {
		return bb.get(MSG_ID_INDEX) & 0xFF;
	}
	
	@Override
	public int getMsgLen() {
		return bb.get(MSG_LEN_INDEX) & 0xFF;
	}

	@Override
	public byte[] getPacket() {
		// ByteBuffer.array returns the backing array itself, so later setter calls change what the
		// caller holds. For built messages it is the whole 512-byte buffer, unused tail included.
		return bb.array();
	}
	
	/**
	 * Static method to convert message ID to mnemonic string
	 * 
	 * @param msgID
	 * @return String
	 */
	public static String msgIdToString(int msgID) {
		// Linear search comparing decimal strings. The table stores Integer.toString of each hex
		// literal, so an argument of 180 matches the 0xb4 entry. Returns null when no entry
		// matches, which includes every negative ID.
		String s = null;
		String t = Integer.toString(msgID);

		for (int i=0; i<messageIDs.length; i++) {
			if (messageIDs[i][0].equals(t)) {
				s = messageIDs[i][1];
				break;
			}
		}
		
		return s;
	}

	/**
	 * Uses the ID byte in this message's buffer, so it reflects offset 14 at the moment of the
	 * call.
	 */
	protected String msgIdToString() {
		return msgIdToString( getMsgId());
	}
	
	/**
	 * Same search as msgIdToString, but over the parameter table; e.g. 28 matches 0x1C and gives
	 * SpeedSampleInterval, and an unknown ID gives null.
	 */
	protected String parmID(int parmID) {

		String s = null;
		String t = Integer.toString(parmID);

		for (int i=0; i<parmIDs.length; i++) {
			if (parmIDs[i][0].equals(t)) {
				s = parmIDs[i][1];
				break;
			}
		}
		
		return s;
		}
	
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer(40);
		// An unknown ID is concatenated as the string null, e.g. null(7).
		b.append("{"+msgIdToString()+"("+Integer.toString(getMsgId())+")"+super.toString()+"}");
		return b.toString();
	}

}
