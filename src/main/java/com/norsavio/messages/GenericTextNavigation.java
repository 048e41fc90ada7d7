package com.norsavio.messages;

/**
 * @see Message
 *      Header
 * @see FleetTrackReport
 *      Message header
 *      Navigation Body
 * 
 *      Generic text To be sent by Device To Server (D2S).
 *      <p>
 *      Message payload: text <br>
 *      CharEncoding== 0 - ASCII encoded text <br>
 *      CharEncoding== 1 - UTF-8 encoded text
 * 
 * 
 */
public class GenericTextNavigation extends NorsaVioAlarmMessage {
	protected static final int msgId = NorsaVioMsgID.SD_GENERIC_TEXT_NAVIGATION;
	protected static int msgLen = 0;
	protected static int msgPayloadLen = 0;

	/**
	 * Construct an instance of GenericTextNavigation.
	 * 
	 * @param version
	 * @param seqnum
	 * @param deviceid
	 * @param timestamp
	 * @param refnum
	 * @param flags
	 * @param navinfo
	 */
	public GenericTextNavigation(int version, int seqnum, int deviceid, int timestamp, int refnum,
			MsgHdrFlags flags, NavigationInfo navinfo) {
		super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgId, msgLen, navinfo);

	}

	public GenericTextNavigation(int timestamp, MsgHdrFlags msgHdrFlags, NavigationInfo navinfo,
			String text) {
		super(0, 0, 0, timestamp, 0, msgHdrFlags, msgPayloadLen, msgId, msgLen, navinfo);
		byte[] b = text.getBytes();
		// The length counts the 20-byte navigation body plus the text bytes; "hi" gives 22,
		// payload length 24.
		msgLen = b.length + 20;
		msgPayloadLen = msgLen + 2;
		bb.put(MSG_PAYLOAD_LEN_INDEX, (byte) msgPayloadLen);
		// Zero marks ASCII encoding, the same value as GenericText's ASCII_ENCODED.
		bb.put(15, (byte) 0);
		// The length byte follows the navigation body at offset 36, and the text starts at 37;
		// one-byte fields lose high bits above 255.
		bb.put(36, (byte) msgLen);
		for (int i = 0; i < b.length; i++) {
			bb.put(i + 37, b[i]);
		}
	}

	public GenericTextNavigation(int timestamp, MsgHdrFlags msgHdrFlags, NavigationInfo navinfo,
			int charEncoding, String text) {
		super(0, 0, 0, timestamp, 0, msgHdrFlags, msgPayloadLen, msgId, msgLen, navinfo);
		byte[] b = text.getBytes();
		msgLen = b.length + 20;
		msgPayloadLen = msgLen + 2;
		bb.put(MSG_PAYLOAD_LEN_INDEX, (byte) msgPayloadLen);
		bb.put(15, (byte) charEncoding);
		bb.put(36, (byte) msgLen);
		for (int i = 0; i < b.length; i++) {
			bb.put(i + 37, b[i]);
		}
	}

	// The encoding is kept at offset 15; offset 36 holds the length.
	public int getCharEncoding() {
		return bb.get(15);
	}

	public void setCharEncoding(int charEncoding) {
		bb.put(15, (byte) charEncoding);
	}
}
