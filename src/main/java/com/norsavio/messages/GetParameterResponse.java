package com.norsavio.messages;

/**
 * Response to a GetParameterRequest.
 * <p>
 * Message body:
 * 
 * Message parameter Id (1 byte) <br>
 * Uniquely identifies message parameter.<br>
 * Parameter data length (1 byte) Data length in octets.<br>
 * Parameter data Optional message data (optional) Data contains currently
 * requested values of parameters (see Message) <br>
 * 
 * <pre>
 * 
 * +--------+--------+--------+--------+--------+--------+--------+---------+
 * |    0   |    1   |    2   |    3   |    4   |   5    |   6    |   7     |
 * + pmID   | dataLn |data    | . . .  |  . .. | . ..   | . .    |  . .    |
 * +--------+--------+--------+--------+--------+--------+---------+--------+
 * </pre>
 * 
 * 
 * 
 */
public class GetParameterResponse extends NorsaVioMessage {
	protected static final int msgID = NorsaVioMsgID.SD_GET_PARAMETERS_RESPONSE;
	/**
	 * Starts at 2 for the fixed part and grows by each entry's size: 3 for a byte, 4 for a short,
	 * 6 for an int.
	 */
	private int msgPayloadLen = 2;
	/**
	 * The entry count is rewritten to MSG_LEN_INDEX after each append.
	 */
	private int msgCount = 0;

/*
 * Represents where to index and place the next parameter value
 */
	private int msgIndex = SD_MESSAGE_HEADER_LENGTH;

	/**
	 * Construct an instance of GetParameterResponse in response to
	 * GetParameterRequest.
	 * 
	 * @param version
	 * @param seqnum
	 * @param deviceid
	 * @param timestamp
	 * @param refnum
	 * @param flags
	 * @param uptime
	 */
	public GetParameterResponse(int version, int seqnum, int deviceid,
			int timestamp, int refnum, MsgHdrFlags flags, long uptime) {
		super(version, seqnum, deviceid, timestamp, refnum, flags,
				0, msgID, 0);

	}

	/**
	 * Construct an instance of GetParameterResponse.
	 * 
	 * @param timestamp
	 * @param flags
	 */
	public GetParameterResponse(int timestamp, MsgHdrFlags flags) {

		super(0, 0, 0, timestamp, 0, flags, 0, msgID, 0);
	}
/**
 * Byte array constructor 
 * @param array
 */
	public GetParameterResponse(byte[] array) {
		// The index and count start fresh at 16 and 0, whatever the array holds, so a later
		// setParm writes from offset 16.
		super(array);
	}
/**
 * Parameter identfiers used in the GetParameterRequest.
 */
	public static final byte PM_FIRMWARE_VERSION = 0x60;
	public static final byte PM_SPEED_SAMPLING_INTERVAL_SECONDS = 0x1C;
	public static final byte PM_FLEET_TRACK_INTERVAL = 0x1D;
	public static final byte PM_SPEED_ALARM_TRIGGER_INTERVAL = 0x1E;
	public static final byte PM_LOCAL_ROAD_SPEED_THRESHOLD_KNOTS_X256 = 0x1F;
	public static final byte PM_LOW_SPEED_THRESHOLD_KNOTS_X256 = 0x20;
	public static final byte PM_HIGH_SPEED_THRESHOLD_KNOTS_X256 = 0x21;
	public static final byte PM_LOW_SPEED_ALARM_TRIGGER_INTERVAL = 0x22;
	public static final byte PM_HIGH_SPEED_ALARM_TRIGGER_INTERVAL = 0x23;
	public static final byte PM_CURFEW_START_TIME = 0x24;
	public static final byte PM_CURFEW_DURATION_MINUTES = 0x25;
	public static final byte PM_HEARTBEAT_INTERVAL_SECONDS = 0x26;
	public static final byte PM_ACCELERATION_THRESHOLD_ONE_HUNDREDTHS_OF_G  = 0x27;
	public static final byte PM_DECELERATION_THRESHOLD_ONE_HUNDREDTHS_OF_G  = 0x28;
	public static final byte PM_LATERAL_ACCELERATION_THRESHOLD_ONE_HUNDREDTHS_OF_G = 0x29;
	public static final byte PM_ALARM_SEVERITY_THRESHOLD = 0x2A;
// boolean values 	
	public static final byte PM_SEND_BATTERY_LEVEL = 0x4C;
	public static final byte PM_SEND_FLEET_TRACK = 0x4D;
	public static final byte PM_SEND_BATTERY_ALARMS  = 0x4E;
	public static final byte PM_SEND_LOCAL_ROAD_SPEED_ALARM = 0x4F;
	public static final byte PM_SEND_HEARTBEAT = 0x50;
	public static final byte PM_SEND_LOW_SPEED_ALARM = 0x51;
	public static final byte PM_SEND_HIGH_SPEED_ALARM = 0x52;
	public static final byte PM_SEND_CURFEW_ALARM  = 0x53;
	public static final byte PM_SEND_POWER_ALARM = 0x54;
	public static final byte PM_SEND_ASSISTANCE_ALARM = 0x55;
	public static final byte PM_SEND_GPS_LOST_ALARM = 0x56;
	public static final byte PM_SEND_ACCELERATION_ALARM  = 0x57;
	public static final byte PM_SEND_LATERAL_ACCELERATION_ALARM = 0x58;
	public static final byte PM_SEND_BASIC_CONTROL = 0x59;
	public static final byte PM_SEND_APP_START_STOP_ALARM = 0x5A;
	public static final byte PM_SEND_MOTION_START_STOP_ALARM = 0x5B;
	public static final byte PM_ENABLE_DEVICE_CONTROL = 0x5C;
	public static final byte PM_ENABLE_SPEED_SAMPLING = 0x5D;
	public static final byte PM_SEND_RESTRICTED_APP_ALARM= 0x5E;
	


	/**
	 * Set a byte value in the response.  The parameter is placed at the
	 * current message index.
	 * 
	 * @param msgId
	 *            The message id
	 * @param b
	 *            - the byte to set
	 */

	public void setParm(byte msgId, byte b) {
		// Room is checked before the counters change, so the length and count bytes only ever
		// describe entries actually written. A full buffer drops the entry silently.
		if (!hasRoom(3)) {
			return;
		}
		msgPayloadLen = msgPayloadLen + 3;
		// Payload length and count are single bytes; past 255 they keep only the low 8 bits.
		bb.put(MSG_PAYLOAD_LEN_INDEX, (byte) msgPayloadLen);
		/*
		 * Set the number of elements in the response.
		 */
		bb.put(MSG_LEN_INDEX, (byte) ++msgCount);
		
		// Each entry is laid out as ID, data length, data. For example, one short then one byte
		// gives payload length 9, count 2 and next index 23.
		bb.put(msgIndex, msgId);
		bb.put(msgIndex + 1, (byte) 1);
		bb.put(msgIndex + 2, b);
		msgIndex = msgIndex + 3;
	
	}
	/**
	 * Set a short value in the response. 
	 * @param msgId self explanatory
	 * @param s
	 */
	public void setParm(byte msgId, short s) {
		if (!hasRoom(4)) {
			return;
		}
		msgPayloadLen = msgPayloadLen + 4;
		bb.put(MSG_PAYLOAD_LEN_INDEX, (byte) msgPayloadLen);
		/*
		 * Set the number of elements in the response.
		 */
		bb.put(MSG_LEN_INDEX, (byte) ++msgCount);
		bb.put(msgIndex, msgId);
		// Data length 2 tells the reader a big-endian-order short follows, as ByteBuffer writes it
		// by default.
		bb.put(msgIndex + 1, (byte) 2);
		bb.putShort(msgIndex + 2, s);
		msgIndex = msgIndex + 4;
		
	}
/**
 * Set an integer value in the response
 * @param msgId
 * @param i
 */
	public void setParm(byte msgId, int i) {
		if (!hasRoom(6)) {
			return;
		}
		msgPayloadLen = msgPayloadLen + 6;
		bb.put(MSG_PAYLOAD_LEN_INDEX, (byte) msgPayloadLen);
		/*
		 * Set the number of elements in the response.
		 */
		bb.put(MSG_LEN_INDEX, (byte) ++msgCount);
		bb.put(msgIndex, msgId);
		// Data length 4 marks a four-byte integer, making this entry six bytes in all.
		bb.put(msgIndex + 1, (byte) 4);
		bb.putInt(msgIndex + 2, i);
		msgIndex = msgIndex + 6;
		
	}

	/**
	 * True when n more bytes fit between the next index and the buffer limit.
	 */
	private boolean hasRoom(int n) {
		return msgIndex + n <= bb.limit();
	}
}
