/*
 * Keeps a UDP channel to a server for one unit and moves messages both ways on its own worker
 * thread. Other threads call SendMessage to queue outgoing messages. The worker in run opens the
 * channel, registering for a device ID first if it has none. It then sends each queued message,
 * waiting for an acknowledgement and retrying, and hands received datagrams to the client. After a
 * run of idle passes it closes the channel. The connection state is a static field shared by every
 * instance, while sendQ and recvQ are each guarded by their own monitor; call start before stop.
 */
package com.dalbelix.speedbump;

import com.norsavio.messages.AcknowledgeMessage;
import com.norsavio.messages.CloseServerChannel;
import com.norsavio.messages.DeviceIdRequest;
import com.norsavio.messages.DeviceIdResponse;
import com.norsavio.messages.MsgHdrFlags;
import com.norsavio.messages.OpenServerChannel;
import com.norsavio.messages.NorsaVioMessage;
import com.norsavio.messages.NorsaVioMsgID;
import com.norsavio.messages.UnitIdentifier;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.List;

public class NorsaVioUdpConnector extends DatagramClient implements Runnable {

	/**
	 * Result codes of SendDatagramMessage; procSendQue drops a message on RETRY_EXCEEDED and
	 * requeues it at the head on SOCKET_ERROR.
	 */
	private static final int SD_SENDMESSAGE_OK = 0;
	private static final int SD_SENDMESSAGE_RETRY_EXCEEDED = 1;
	private static final int SD_SENDMESSAGE_SOCKET_ERROR = 2;

	/**
	 * Upper bound on how many times each send loop transmits one message while awaiting an
	 * acknowledgement.
	 */
	private static final int SD_SENDMESSAGE_RETRY_COUNT = 3;

	/**
	 * Connection states that run switches on; 1 (registration failed) has no action case, so the
	 * worker only sleeps while in it.
	 */
	protected static final int SD_UDP_CHANNEL_CLOSED = 2;
	protected static final int SD_UDP_CHANNEL_OPENED = 3;
	protected static final int SD_UDP_CHANNEL_CLOSED_NOT_REGISTERED = 0;
	protected static final int SD_UDP_CHANNEL_CLOSED_REGISTRATION_FAILED = 1;
	/**
	 * Counted in idle passes of run, not in time; each idle pass waits up to receivePollTimeout in
	 * checkForDatagram.
	 */
	protected static final int SD_UDP_CHANNEL_INACTIVITY_TIMEOUT = 20;

	private static String TAG = "SBUDPConn";

	private UnitIdentifier unitId = null;
	private NorsaVioClient client = null;
	private Thread myThread = null;

	/**
	 * Static, so every connector instance shares one state and ServerConnectionState() reports it.
	 * Volatile, since stop and ResetConnector set it from other threads than the worker.
	 */
	private static volatile int connectionState = SD_UDP_CHANNEL_CLOSED_NOT_REGISTERED;
	/**
	 * Consecutive open-state passes with neither a received nor a queued message; reset to zero by
	 * any work.
	 */
	private int channelInactivityTimer = 0;

	private int receivePollTimeout = 1000;
	private int resendTimeout = 10000;
	private int devRegResponseTimeout = 5000;
	/**
	 * Milliseconds, since it is passed to Thread.sleep in waitForNetwork.
	 */
	private int networkWaitTimeout = 30000;

	private int version = 1;
	private int seqnum = 0;
	private int deviceId = 0;
	private int refnum = 1;

	private volatile boolean connectorActive = true;

	protected List<NorsaVioMessage> sendQ = new LinkedList<NorsaVioMessage>();
	protected List<NorsaVioMessage> recvQ = new LinkedList<NorsaVioMessage>();

	protected NorsaVioUdpConnector(NorsaVioClient client,
			UnitIdentifier unitId, InetSocketAddress serverAddress)
			throws IOException {

		super(serverAddress, 512);

		this.unitId = unitId;
		this.client = client;

		connectorActive = true;
	}

	public static int ServerConnectionState() {
		return connectionState;
	}

	private void setConnectionState(int newState) {
		connectionState = newState;
		// Every state change, including the repeat in run, is reported to the client.
		client.onConnectionStateChange(newState);
	}

	private void setDeviceId(int newDeviceId) {
		deviceId = newDeviceId;
		client.onDeviceIdChanged(newDeviceId);
	}

	private int getTimeStamp() {
		// Seconds since the epoch, narrowed to int for the message headers.
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * Returns the value before advancing. Values run 1 to 0x7ffe; after 0x7ffe the next is 1, so
	 * two calls in a row never return the same number.
	 */
	private int getRefnum(boolean increment) {
		int r = refnum;

		if (increment) {
			refnum = refnum % 0x7ffe + 1;
		}
		if (r == 0)
			r++;

		return r;
	}

	/**
	 * Returns the value before advancing; values run 0 to 254, since 254 becomes 255 and 255 %
	 * 0xff is 0.
	 */
	private int getSeqnum(boolean increment) {
		int s = seqnum;

		if (increment) {
			seqnum = ++seqnum % 0xff;
		}
		return s;
	}

	private int getVersion() {
		return version;
	}

	private int getDeviceId() {
		return deviceId;
	}

	private void msgAcknowledged(NorsaVioMessage m) {
		client.onMessageSent(m);
	}

	/**
	 * The acknowledgement carries the reference number of the message it answers; the result is
	 * true only when SendDatagram reports SOCKET_REQUEST_OK.
	 */
	private boolean ackMessage(NorsaVioMessage m) {
		AcknowledgeMessage a = new AcknowledgeMessage(getVersion(),
				getSeqnum(true), getDeviceId(), getTimeStamp(),
				m.getRefNumber(), new MsgHdrFlags(false, false));

		DatagramPacket p;
		boolean msgSent = false;

		try {
			p = new DatagramPacket(a.getPacket(), a.getMsgLen()
					+ a.getMsgHdrLen(), serverAddress);

			if (SendDatagram(p) == SOCKET_REQUEST_OK)
				msgSent = true;

		} catch (SocketException e) {
			msgSent = false;
			SBLogger.logDebug(TAG, "ackMessage", e);
		}

		return msgSent;
	}

	/**
	 * Sends the device ID request up to three times until an acknowledgement arrives. A send
	 * failure or an unusable socket pushes retryCount to the limit, which skips the response step.
	 * A reply that is not an acknowledgement sends the request again without counting a retry.
	 */
	private void RegisterDevice() {
		DeviceIdRequest msg = new DeviceIdRequest(getVersion(),
				getSeqnum(true), getDeviceId(), getTimeStamp(),
				getRefnum(true), new MsgHdrFlags(true, false), unitId);
		DatagramPacket p = null;
		DatagramPacket r;
		int retryCount = 0;

		try {
			p = new DatagramPacket(msg.getPacket(), msg.getMsgLen()
					+ msg.getMsgHdrLen(), serverAddress);
		} catch (SocketException e) {
			SBLogger.logDebug(TAG, "RegisterDevice", e);
		}
		do {
			if (retryCount > 0)
				msg.setMsgRetransmit(true);

			if (SendDatagram(p) != SOCKET_REQUEST_OK) {
				retryCount = SD_SENDMESSAGE_RETRY_COUNT;
				break;
			}

			r = ReceiveDatagram(resendTimeout);

			if (r == null) { // no received datagram
				if (DatagramSocketState() != SD_UDP_SOCKET_OPENED) { // socket no longer usable
					retryCount = SD_SENDMESSAGE_RETRY_COUNT;
					break;
				}
				retryCount++;
			} else {

				NorsaVioMessage m = new NorsaVioMessage(r.getData());

				if (m.getMsgId() == NorsaVioMsgID.SD_MSG_ACKNOWLEDGE) { // acknowledge
					break;
				}
			}
		} while (retryCount < SD_SENDMESSAGE_RETRY_COUNT);

		if (retryCount < SD_SENDMESSAGE_RETRY_COUNT) {

			// After the ack, the device ID response is awaited separately. A reply that is not a
			// device ID response leaves the state unchanged.
			r = ReceiveDatagram(devRegResponseTimeout);

			if (r != null) {
				DeviceIdResponse m = new DeviceIdResponse(r.getData());

				if (m.getMsgId() == NorsaVioMsgID.SD_DEVICE_ID_RSP) { // device ID response

					setDeviceId(m.getDeviceId());
					setConnectionState(SD_UDP_CHANNEL_OPENED);

					ackMessage(m);
				}

			} else {

				// No response within devRegResponseTimeout; in this state run only sleeps on each
				// pass.
				setConnectionState(SD_UDP_CHANNEL_CLOSED_REGISTRATION_FAILED);
			}
		}
	}

	/**
	 * On an acknowledgement the channel counts as open only when a device ID is already held;
	 * otherwise registration runs while still inside this call. A failed send here counts as a
	 * retry, unlike in CloseChannel. After three failures the state is unchanged, so run waits
	 * networkWaitTimeout and tries again.
	 */
	private void OpenChannel() {
		OpenServerChannel msg = new OpenServerChannel(getVersion(),
				getSeqnum(true), getDeviceId(), getTimeStamp(),
				getRefnum(true), new MsgHdrFlags(true, false));
		DatagramPacket p, r;
		int retryCount = 0;
		int sendDatagramRet = SOCKET_REQUEST_OK;

		try {
			p = new DatagramPacket(msg.getPacket(), msg.getMsgLen()
					+ msg.getMsgHdrLen(), serverAddress);

			do {
				if (retryCount > 0)
					msg.setMsgRetransmit(true);

				sendDatagramRet = SendDatagram(p);

				if (sendDatagramRet == SOCKET_REQUEST_OK) {

					r = ReceiveDatagram(resendTimeout);

					if (r == null) { // no received datagram
						if (DatagramSocketState() != SD_UDP_SOCKET_OPENED) { // socket no longer usable
							break;
						}
						retryCount++;
					} else {
						NorsaVioMessage m = new NorsaVioMessage(r.getData());

						if (m.getMsgId() == NorsaVioMsgID.SD_MSG_ACKNOWLEDGE) { // acknowledge

							if (getDeviceId() > 0) { // existing device ID
								setConnectionState(SD_UDP_CHANNEL_OPENED);
							} else { // no existing device ID, request from
								// server
								RegisterDevice();
							}
							break;
						}
					}
				} else {
					retryCount++;
				}
			} while (retryCount < SD_SENDMESSAGE_RETRY_COUNT);

		} catch (SocketException e) {
			SBLogger.logDebug(TAG, "OpenChannel", e);
		}
		SBLogger.logDebug(TAG, "OpenChannel {" + ServerConnectionState() + ","
				+ sendDatagramRet + "}");
	}

	/**
	 * Whatever the outcome of the acknowledgement wait, the state becomes closed (or not
	 * registered when no device ID is held) and the socket is closed.
	 */
	private void CloseChannel() {
		CloseServerChannel msg = new CloseServerChannel(getVersion(),
				getSeqnum(true), getDeviceId(), getTimeStamp(),
				getRefnum(true), new MsgHdrFlags(true, false));
		DatagramPacket p, r;
		int retryCount = 0;
		int sendDatagramRet = SOCKET_REQUEST_OK;

		try {
			p = new DatagramPacket(msg.getPacket(), msg.getMsgLen()
					+ msg.getMsgHdrLen(), serverAddress);

			do {
				if (retryCount > 0)
					msg.setMsgRetransmit(true);

				sendDatagramRet = SendDatagram(p);

				if (sendDatagramRet == SOCKET_REQUEST_OK) {

					r = ReceiveDatagram(resendTimeout);

					if (r == null) { // no received datagram
						if (DatagramSocketState() != SD_UDP_SOCKET_OPENED) { // socket no longer usable
							break;
						}
						retryCount++;
					} else {

						NorsaVioMessage m = new NorsaVioMessage(r.getData());

						if (m.getMsgId() == NorsaVioMsgID.SD_MSG_ACKNOWLEDGE) { // acknowledge
							break;
						}
					}
				} else {
					break;
				}
			} while (retryCount < SD_SENDMESSAGE_RETRY_COUNT);

		} catch (SocketException e) {
			SBLogger.logDebug(TAG, "CloseChannel", e);
		}
		if (getDeviceId() > 0) {
			setConnectionState(SD_UDP_CHANNEL_CLOSED);
		} else {
			setConnectionState(SD_UDP_CHANNEL_CLOSED_NOT_REGISTERED);
		}

		closeSocket();

		SBLogger.logDebug(TAG, "CloseChannel {" + ServerConnectionState() + ","
				+ sendDatagramRet + ")");
	}

	/**
	 * Stamps the header fields just before sending, so a message requeued after an error gets a
	 * fresh reference number. The sequence number advances only for messages that need an
	 * acknowledgement.
	 */
	private int SendDatagramMessage(NorsaVioMessage msg) {

		msg.setProtoVersion(version);
		msg.setMsgSeqNum(getSeqnum(msg.isMsgAckRequired()));
		msg.setDeviceId(getDeviceId());
		msg.setMsgRefNum(getRefnum(true));

		DatagramPacket p, r;
		int retryCount;
		// Starts as RETRY_EXCEEDED, so a SocketException building the packet leads to the message
		// being dropped.
		int retStatus = SD_SENDMESSAGE_RETRY_EXCEEDED;

		try {
			p = new DatagramPacket(msg.getPacket(), msg.getMsgPayloadLen() - 2
					+ msg.getMsgHdrLen(), serverAddress);

			if (msg.isMsgAckRequired()) {

				retryCount = 0;

				do {
					if (retryCount > 0)
						msg.setMsgRetransmit(true);

					if (SendDatagram(p) == SOCKET_REQUEST_OK) {

						r = ReceiveDatagram(resendTimeout);
						// A server message that comes before the ack is queued for the client,
						// and the ack is awaited again without sending the message twice.
						while (r != null && new NorsaVioMessage(r.getData()).getMsgId() != NorsaVioMsgID.SD_MSG_ACKNOWLEDGE) {
							putRecvQue(r);
							r = ReceiveDatagram(resendTimeout);
						}

						if (r == null) { // no received datagram
							if (DatagramSocketState() != SD_UDP_SOCKET_OPENED) { // socket no longer usable
								retStatus = SD_SENDMESSAGE_SOCKET_ERROR;
								break;
							}
							retryCount++;
						} else {
							NorsaVioMessage m = new NorsaVioMessage(r
									.getData());

							if (m.getMsgId() == NorsaVioMsgID.SD_MSG_ACKNOWLEDGE) { // acknowledge
								retStatus = SD_SENDMESSAGE_OK;
								msgAcknowledged(msg);
								break;
							} else {
								retryCount++;
							}

						}
					} else {
						retStatus = SD_SENDMESSAGE_SOCKET_ERROR;
						break;
					}
				} while (retryCount < SD_SENDMESSAGE_RETRY_COUNT);
			} else { // no acknowledgement required
				if (SendDatagram(p) == SOCKET_REQUEST_OK)
					retStatus = SD_SENDMESSAGE_OK;
				// A message that needs no acknowledgement is reported to the client as sent even
				// when SendDatagram failed.
				msgAcknowledged(msg);
			}

		} catch (SocketException e) {
			SBLogger.logDebug(TAG, "SendDatagramMessage", e);
		}

		// Any result but OK closes the socket.
		if (retStatus != SD_SENDMESSAGE_OK)
			closeSocket();

		SBLogger.logDebug(TAG, "SendDatagramMessage {" + ServerConnectionState()
				+ "," + retStatus + ")");

		return retStatus;
	}

	/**
	 * Holding the sendQ lock, pending messages are discarded and the state falls back to closed,
	 * unless it was never registered. The notify wakes a worker blocked in waitSendQue, which
	 * finds the queue empty and waits again.
	 */
	protected void ResetConnector() {
		synchronized (sendQ) {
			if (ServerConnectionState() != SD_UDP_CHANNEL_CLOSED_NOT_REGISTERED)
				setConnectionState(SD_UDP_CHANNEL_CLOSED);

			try {
				sendQ.clear();
				sendQ.notify();
			} catch (UnsupportedOperationException e) {
				SBLogger.logDebug(TAG, "ResetConnector", e);
			}
		}
	}

	/**
	 * Producer side of the send queue; the notify wakes the worker blocked in waitSendQue.
	 */
	protected void SendMessage(NorsaVioMessage m) {
		synchronized (sendQ) {
			try {
				sendQ.add(m);
				sendQ.notify();
			} catch (UnsupportedOperationException e) {
				SBLogger.logDebug(TAG, "SendMessage", e);
			}
		}
	}

	protected void putRecvQue(DatagramPacket packet) {
		synchronized (recvQ) {
			try {
				// A copy, since the next receive reuses the packet's buffer.
				recvQ.add(new NorsaVioMessage(packet.getData().clone()));
				recvQ.notify();
			} catch (UnsupportedOperationException e) {
				SBLogger.logDebug(TAG, "ReceiveMessage", e);
			}
		}
	}

	/**
	 * Only a snapshot: another thread may change the queue once the lock is released.
	 */
	private boolean checkSendQue() {
		boolean msgQueued = false;
		synchronized (sendQ) {
			if (!sendQ.isEmpty()) {
				msgQueued = true;
			}
		}
		return msgQueued;
	}

	/**
	 * Returns null when the queue is empty.
	 */
	private NorsaVioMessage getSendQue() {
		NorsaVioMessage m = null;
		synchronized (sendQ) {
			try {
				if (!sendQ.isEmpty()) {
					m = sendQ.remove(0);
				}
			} catch (UnsupportedOperationException e) {
				SBLogger.logDebug(TAG, "getSendQue", e);
			} catch (IndexOutOfBoundsException e) {
				SBLogger.logDebug(TAG, "getSendQue", e);
			}
		}
		return m;
	}

	/**
	 * putHead puts a message that failed with a socket error back in front, so it is sent before
	 * later messages.
	 */
	private void putSendQue(NorsaVioMessage m, boolean putHead) {
		if (m != null) {
			synchronized (sendQ) {
				try {
					if (putHead) {
						sendQ.add(0, m);
					} else {
						sendQ.add(m);
					}
				} catch (UnsupportedOperationException e) {
					SBLogger.logDebug(TAG, "ReceiveMessage", e);
				}
			}
		}
	}

	private NorsaVioMessage getRecvQue() {
		NorsaVioMessage m = null;
		synchronized (recvQ) {
			try {
				if (!recvQ.isEmpty()) {
					m = recvQ.remove(0);
				}
			} catch (UnsupportedOperationException e) {
				SBLogger.logDebug(TAG, "getRecvQue", e);
			} catch (IndexOutOfBoundsException e) {
				SBLogger.logDebug(TAG, "getRecvQue", e);
			}
		}
		return m;
	}

	/**
	 * Handles at most one queued message per call.
	 */
	private boolean procSendQue() {
		int r;
		if (checkSendQue()) {
			NorsaVioMessage m = getSendQue();
			// a wakeup alarm is never sent to the server
			if (m != null && m.getMsgId() != NorsaVioMsgID.SD_WAKEUP_ALARM) {
				switch (m.getMsgId()) {
				default:
					r = SendDatagramMessage(m);
					break;
				}
				if (r != SD_SENDMESSAGE_RETRY_EXCEEDED
						&& r != SD_SENDMESSAGE_OK) {
					putSendQue(m, true);
				}
			}
			// True whenever the queue had an entry, even a dropped wakeup alarm, so the inactivity timer
			// still resets.
			return true;

		} else {
			return false;
		}

	}

	/**
	 * At most one received message per call; it is acknowledged before the client sees it when the
	 * sender asked for that.
	 */
	private boolean procRecvQue() {
		NorsaVioMessage m = getRecvQue();
		if (m != null) {
			if (m.isMsgAckRequired()) {
				ackMessage(m);
			}
			client.ReceiveMessage(m);
		}
		return m != null;
	}

	/**
	 * The loop rechecks after every wakeup. An interrupt from stop, which clears connectorActive
	 * first, ends the wait.
	 */
	private void waitSendQue() {
		synchronized (sendQ) {
			while (connectorActive && sendQ.isEmpty()) {
				try {
					sendQ.wait();
				} catch (InterruptedException e) {
					SBLogger.logDebug(TAG, "waitSendQue", e);
				}
			}
		}
	}

	/**
	 * A datagram arriving while open is queued and handled by procRecvQue on the next pass.
	 */
	private void checkForDatagram(int timeout) {
		DatagramPacket p = ReceiveDatagram(timeout);

		if (p != null)
			putRecvQue(p);
	}

	/**
	 * An interrupt, as from stop, ends the sleep early.
	 */
	private void waitForNetwork(int waitTimeout) {
		try {
			Thread.sleep(waitTimeout);
		} catch (InterruptedException e) {
			SBLogger.logDebug(TAG, "waitForNetwork", e);
		}
	}

	/**
	 * Each call creates a new worker thread and sets connectorActive again.
	 */
	public void start() {
		try {
			// create thread
			connectorActive = true;

			myThread = new Thread(null, this, "UdpConnector");

			myThread.start();

		} catch (IllegalThreadStateException e) {
			SBLogger.logDebug(TAG, "start", e);
		}
	}

	/**
	 * connectorActive is cleared before the interrupt, so a woken worker leaves its loop. The
	 * state is reset directly, without notifying the client.
	 */
	public void stop() {
		try {
			closeSocket();
			connectorActive = false;
			myThread.interrupt();
			connectionState = SD_UDP_CHANNEL_CLOSED_NOT_REGISTERED;
		} catch (SecurityException e) {
			SBLogger.logDebug(TAG, "stop", e);
		}
	}

	// Main loop
	public void run() {

		// Reports the current state and device ID to the client once before the loop begins.
		setConnectionState(connectionState);
		setDeviceId(deviceId);

		// Each pass acts on the state in the first switch, then waits in the second. A closed
		// channel reopens only when work is queued, while an unregistered one tries to open on
		// every pass.
		while (connectorActive) {
			switch (connectionState) {
			case SD_UDP_CHANNEL_CLOSED:
				if (checkSendQue()) {
					OpenChannel();
				}
				break;

			case SD_UDP_CHANNEL_CLOSED_NOT_REGISTERED:
				OpenChannel();
				break;

			case SD_UDP_CHANNEL_OPENED:
				// The || short-circuits, so a pass that handled a received message leaves the send
				// queue for the next pass. With the limit of 20, the 21st idle pass in a row
				// closes the channel.
				if ((procRecvQue() || procSendQue())) {
					channelInactivityTimer = 0;
				} else if (++channelInactivityTimer > SD_UDP_CHANNEL_INACTIVITY_TIMEOUT) {
					CloseChannel();
				}

				break;
			}
			// Wait for work, or poll for incoming datagrams while open
			switch (connectionState) {
			// With work queued but the channel still closed, the previous open attempt failed, so
			// the worker sleeps before retrying instead of retrying at once.
			case SD_UDP_CHANNEL_CLOSED:
				if (checkSendQue()) {
					waitForNetwork(networkWaitTimeout);
				} else {
					waitSendQue();
				}
				break;
			case SD_UDP_CHANNEL_OPENED:
				checkForDatagram(receivePollTimeout);
				break;
			// Covers not registered and registration failed.
			default:
				waitForNetwork(networkWaitTimeout);
				break;
			}
		}
	}

}
