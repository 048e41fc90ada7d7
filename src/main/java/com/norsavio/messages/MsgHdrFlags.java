/*
 * Carries the ack-required and retransmit header flags as public mutable booleans for the message
 * constructors.
 */
package com.norsavio.messages;

public class MsgHdrFlags {
	
	public boolean ackRequired;
	public boolean msgRetransmit;
	
	public MsgHdrFlags(boolean ackRequired, boolean msgRetransmit) {
		this.ackRequired = ackRequired;
		this.msgRetransmit = msgRetransmit;
	}
}
