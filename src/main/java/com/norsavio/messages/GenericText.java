package com.norsavio.messages;

import java.nio.charset.Charset;

/**
 * Generic text.  To be sent by Device To Server (D2S).
 * <p>
 * Message payload: text	 <br>
 * CharEncoding== 0 - ASCII encoded text  <br>
 * CharEncoding== 1 - UTF-8 encoded text
 * 
 *
 */
public class GenericText extends NorsaVioMessage{	
	protected static final int msgId = NorsaVioMsgID.SD_GENERIC_TEXT;
	protected static int msgLen = 0; 
	/**
	 * Not final: each text constructor overwrites these with the lengths of its own text.
	 */
	protected static int msgPayloadLen = 0;
	protected static final int ASCII_ENCODED = 0;
	protected static final int UTF_8_ENCODED = 1;
	
	/**
	 * Construct an instance of GenericText.  
	 * @param version
	 * @param seqnum
	 * @param deviceid
	 * @param timestamp
	 * @param refnum
	 * @param flags
	 */
		public GenericText(int version, int seqnum, int deviceid,
	            int timestamp, int refnum, MsgHdrFlags flags) {
			super(version, seqnum, deviceid, timestamp, refnum, flags, msgPayloadLen, msgId, msgLen);
		
		}

		public GenericText(int timestamp,  MsgHdrFlags msgHdrFlags, String text) {
			super(0, 0, 0, timestamp, 0, msgHdrFlags, msgPayloadLen, msgId, msgLen);
			// getBytes uses the platform default charset; the byte count, not the character count,
			// sets the lengths. For example, "hi" gives length 2 and payload length 4.
			byte[] b = text.getBytes();
			 msgLen = b.length ;
			 msgPayloadLen = msgLen + 2;
			 // Payload length at offset 13, encoding at 15 and text length at 16 are single bytes,
			 // so lengths over 255 lose their high bits. The text starts at 17.
			 bb.put(MSG_PAYLOAD_LEN_INDEX, (byte) msgPayloadLen);
			 bb.put(15, (byte) ASCII_ENCODED);
			 bb.put( 16, (byte) msgLen);
			 for (int i = 0; i < msgLen; i++){
				 bb.put(i + 17, b[i]);
			 }
		}
		public GenericText(int timestamp,  MsgHdrFlags msgHdrFlags, int charEncoding, String text) {
			super(0, 0, 0, timestamp, 0, msgHdrFlags, msgPayloadLen, msgId, msgLen);
			// UTF-8 text is encoded as declared, whatever the platform's default charset.
			byte[] b = (charEncoding == UTF_8_ENCODED) ? text.getBytes(Charset.forName("UTF-8")) : text.getBytes();
			 msgLen = b.length ;
			 msgPayloadLen = msgLen + 2;
			 bb.put(MSG_PAYLOAD_LEN_INDEX, (byte) msgPayloadLen);
			 bb.put(15, (byte)charEncoding);
			 bb.put( 16, (byte) msgLen);
			 for (int i = 0; i < msgLen; i++){
				 bb.put(i + 17, b[i]);
			 }
		}

		// The encoding is kept at offset 15; offset 16 holds the text length.
		public int getCharEncoding(){
			return bb.get(15);
		}
		public void setCharEncoding(int charEncoding){
			bb.put(15, (byte)charEncoding);
		}
	}
