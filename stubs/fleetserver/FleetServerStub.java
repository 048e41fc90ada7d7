/*
 * FleetServerStub: a plain stand-in for the real NorsaVio fleet server (the server that commands
 * the units; it is not part of this project and is not rebuilt here), for tests and manual runs on
 * one machine. Written only from the client's side of the protocol (NorsaVioUdpConnector,
 * DatagramClient); every packet is built and read with the project's own com.norsavio.messages
 * classes.
 *
 * Listens on 127.0.0.1 on a daemon thread, prints and records every datagram, acks every message
 * that asks for one, hands out device IDs for DeviceIdRequest (0x02), and sends GetParameterRequest
 * (0x32) / SetParameterRequest (0x30) to the last unit heard from, waiting for the 0x33 / 0x31.
 */
package fleetserver;

import com.norsavio.messages.AcknowledgeMessage;
import com.norsavio.messages.DeviceIdResponse;
import com.norsavio.messages.GetParameterRequest;
import com.norsavio.messages.MsgHdrFlags;
import com.norsavio.messages.NorsaVioMessage;
import com.norsavio.messages.SetParameterRequest;
import com.norsavio.messages.UnitIdentifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FleetServerStub implements Runnable {

	/** One entry of a SetParameterRequest: id, value and value size in bytes (1, 2 or 4). */
	public record Param(int id, int value, int size) {
		public Param {
			if (size != 1 && size != 2 && size != 4)
				throw new IllegalArgumentException("size must be 1, 2 or 4: " + size);
		}
	}

	private static final int VERSION = 1;
	private static final long ANSWER_TIMEOUT = 5000;
	private final int port;
	private final String[] allowedUnitIds;
	private final Map<String, Integer> deviceIds = new HashMap<String, Integer>();
	private int nextDeviceId = 1001;
	private int seqnum = 0;
	private int refnum = 1;
	private final List<NorsaVioMessage> received = new ArrayList<NorsaVioMessage>();
	private final List<NorsaVioMessage> taken = new ArrayList<NorsaVioMessage>();	// returned by waitFor
	private DatagramSocket socket = null;
	private Thread thread = null;
	private volatile SocketAddress unitAddress = null;

	/** port 0 = any free port; no allowedUnitIds = every unit gets a device ID. */
	public FleetServerStub(int port, String... allowedUnitIds) {
		this.port = port;
		this.allowedUnitIds = allowedUnitIds;
	}

	public FleetServerStub start() throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		thread = new Thread(this, "FleetServerStub");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void stop() {
		if (socket != null)
			socket.close();
		try {
			if (thread != null)
				thread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** Snapshot of every message received so far, in arrival order. */
	public List<NorsaVioMessage> received() {
		synchronized (received) {
			return new ArrayList<NorsaVioMessage>(received);
		}
	}

	/** First received message with this id not returned by an earlier waitFor; null on timeout. */
	public NorsaVioMessage waitFor(int msgId, long timeoutMillis) {
		return find(msgId, 0, timeoutMillis, true);
	}

	public NorsaVioMessage sendGetParameterRequest(byte... ids) {
		return sendGetParameterRequest(ANSWER_TIMEOUT, ids);
	}

	/** GetParameterRequest (ack required) to the last unit; returns its 0x33 answer or null. */
	public NorsaVioMessage sendGetParameterRequest(long timeoutMillis, byte... ids) {
		GetParameterRequest m = new GetParameterRequest(VERSION, nextSeqnum(), 0, now(), nextRefnum(),
				new MsgHdrFlags(true, false), 0);
		byte[] p = m.getPacket();
		for (int i = 0; i < ids.length; i++)
			p[16 + i] = ids[i];
		p[15] = (byte) ids.length;
		p[13] = (byte) (ids.length + 2);
		return request(m, 0x33, timeoutMillis);
	}

	public NorsaVioMessage sendSetParameterRequest(Param... parms) {
		return sendSetParameterRequest(ANSWER_TIMEOUT, parms);
	}

	/** SetParameterRequest (ack required) to the last unit; returns its 0x31 answer or null. */
	public NorsaVioMessage sendSetParameterRequest(long timeoutMillis, Param... parms) {
		SetParameterRequest m = new SetParameterRequest(VERSION, nextSeqnum(), 0, now(), nextRefnum(),
				new MsgHdrFlags(true, false), null);
		ByteBuffer b = ByteBuffer.wrap(m.getPacket());
		int i = 16;
		for (Param p : parms) {
			b.put(i, (byte) p.id());
			b.put(i + 1, (byte) p.size());
			for (int k = 0; k < p.size(); k++)	// value big-endian, low p.size() bytes
				b.put(i + 2 + k, (byte) (p.value() >> 8 * (p.size() - 1 - k)));
			i += 2 + p.size();
		}
		b.put(15, (byte) parms.length);
		b.put(13, (byte) (i - 16 + 2));
		return request(m, 0x31, timeoutMillis);
	}

	/** Entries [id, len, value of 1/2/4 bytes big-endian] of a 0x33 / 0x31, id to value, in order. */
	public static Map<Integer, Long> parameters(NorsaVioMessage m) {
		Map<Integer, Long> r = new LinkedHashMap<Integer, Long>();
		ByteBuffer b = ByteBuffer.wrap(m.getPacket());
		int p = 16;
		for (int n = m.getMsgLen(); n > 0 && p + 2 <= b.limit(); n--) {
			int id = b.get(p) & 0xFF, len = b.get(p + 1) & 0xFF;
			if (p + 2 + len > b.limit())
				break;
			if (len == 1)
				r.put(id, (long) (b.get(p + 2) & 0xFF));
			else if (len == 2)
				r.put(id, (long) b.getShort(p + 2));
			else if (len == 4)
				r.put(id, (long) b.getInt(p + 2));
			p += 2 + len;
		}
		return r;
	}

	// Receive loop
	public void run() {
		byte[] data = new byte[512];
		while (!socket.isClosed()) {
			DatagramPacket dp = new DatagramPacket(data, data.length);
			try {
				socket.receive(dp);
			} catch (IOException e) {
				break;	// socket closed by stop()
			}
			if (dp.getLength() >= 16)
				handle(new NorsaVioMessage(Arrays.copyOf(data, dp.getLength())), dp.getSocketAddress());
		}
	}

	private void handle(NorsaVioMessage m, SocketAddress from) {
		int id = m.getMsgId();
		String line = "recv " + m;
		if ((id >= 0x3e && id <= 0x4c) || (id >= 100 && id <= 103))
			line += nav(m);
		System.out.println(line);
		unitAddress = from;
		// 0x08 open and 0x09 close channel need nothing but this ack. It goes out before anyone
		// waiting is woken, so a request sent next cannot overtake it.
		if (m.isMsgAckRequired()) {
			AcknowledgeMessage a = new AcknowledgeMessage(VERSION, nextSeqnum(), 0, now(),
					m.getRefNumber(), new MsgHdrFlags(false, false));
			send(a, a.getMsgLen() + a.getMsgHdrLen(), from);
		}
		synchronized (received) {
			received.add(m);
			received.notifyAll();
		}
		if (id == 0x02 && m.getPacket().length >= 28)
			assignDeviceId(m, from);
	}

	private void assignDeviceId(NorsaVioMessage m, SocketAddress from) {
		ByteBuffer b = ByteBuffer.wrap(m.getPacket());
		UnitIdentifier unit = new UnitIdentifier(b.getInt(16) & 0xFFFFFFFFL,
				b.getInt(20) & 0xFFFFFFFFL, b.getInt(24) & 0xFFFFFFFFL);
		boolean allowed = allowedUnitIds == null || allowedUnitIds.length == 0;
		for (int i = 0; !allowed && i < allowedUnitIds.length; i++)
			allowed = new UnitIdentifier(allowedUnitIds[i]).equals(unit);
		if (!allowed) {
			System.out.println("unit " + unit.getUnitIdentifier() + " refused, no device id");
			return;
		}
		String key = unit.getUnitIdHigh() + ":" + unit.getUnitIdMid() + ":" + unit.getUnitIdLow();
		int devId;
		synchronized (deviceIds) {
			devId = deviceIds.computeIfAbsent(key, k -> nextDeviceId++);
		}
		DeviceIdResponse r = new DeviceIdResponse(VERSION, nextSeqnum(), 0, now(), nextRefnum(),
				new MsgHdrFlags(true, false), devId);
		send(r, r.getMsgLen() + r.getMsgHdrLen(), from);
		System.out.println("unit " + unit.getUnitIdentifier() + " -> device id " + devId);
	}

	/** Navigation block of an alarm or report, bytes 16-35. */
	private static String nav(NorsaVioMessage m) {
		ByteBuffer b = ByteBuffer.wrap(m.getPacket());
		if (b.limit() < 36)
			return "";
		return String.format(" nav{lat=%.5f,lon=%.5f,speed=%.2f,hdg=%.2f,t=%d}", b.getInt(18) * 1e-7,
				b.getInt(22) * 1e-7, b.getShort(26) * 0.01, b.getShort(28) * 0.01, b.getInt(32));
	}

	private NorsaVioMessage request(NorsaVioMessage m, int answerId, long timeoutMillis) {
		SocketAddress to = unitAddress;
		if (to == null)
			throw new IllegalStateException("no unit heard from yet");
		int from = received().size();
		// Length as the unit's SendDatagramMessage counts it: header + payload length - 2.
		send(m, m.getMsgPayloadLen() - 2 + m.getMsgHdrLen(), to);
		NorsaVioMessage r = find(answerId, from, timeoutMillis, false);
		StringBuilder s = new StringBuilder(NorsaVioMessage.msgIdToString(answerId));
		if (r == null)
			s.append(" not received within " + timeoutMillis + " ms");
		else
			parameters(r).forEach((id, v) -> s.append(" " + id + "=" + v));
		System.out.println(s);
		return r;
	}

	private NorsaVioMessage find(int msgId, int from, long timeoutMillis, boolean take) {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (received) {
			while (true) {
				for (NorsaVioMessage m : received.subList(from, received.size())) {
					if (m.getMsgId() == msgId && !(take && taken.contains(m))) {
						if (take)
							taken.add(m);
						return m;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				try {
					received.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
	}

	private void send(NorsaVioMessage m, int length, SocketAddress to) {
		try {
			socket.send(new DatagramPacket(m.getPacket(), length, to));
		} catch (IOException e) {
			System.out.println("send failed: " + e);
		}
	}

	// Same ranges as the unit: seq 0-254, ref 1-0x7ffe.
	private synchronized int nextSeqnum() {
		int s = seqnum;
		seqnum = (seqnum + 1) % 0xff;
		return s;
	}

	private synchronized int nextRefnum() {
		int r = refnum;
		refnum = refnum % 0x7ffe + 1;
		return r;
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** Args: port [allowedUnitId ...]; stdin: get id [id ...] | set id=value[:size] ... | quit */
	public static void main(String[] args) throws IOException {
		FleetServerStub s = new FleetServerStub(Integer.parseInt(args[0]),
				Arrays.copyOfRange(args, 1, args.length)).start();
		System.out.println("listening on 127.0.0.1:" + s.getPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] t = line.trim().split("\\s+");
			try {
				if (t[0].equals("quit")) {
					break;
				} else if (t[0].equals("get")) {
					byte[] ids = new byte[t.length - 1];
					for (int i = 1; i < t.length; i++)
						ids[i - 1] = (byte) Integer.parseInt(t[i]);
					s.sendGetParameterRequest(ids);
				} else if (t[0].equals("set")) {
					Param[] p = new Param[t.length - 1];
					for (int i = 1; i < t.length; i++) {
						String[] kv = t[i].split("[=:]");
						p[i - 1] = new Param(Integer.parseInt(kv[0]), Integer.parseInt(kv[1]),
								kv.length > 2 ? Integer.parseInt(kv[2]) : 2);
					}
					s.sendSetParameterRequest(p);
				} else if (t[0].length() > 0) {
					System.out.println("commands: get <id> [<id> ...] | set <id>=<value>[:<size>] ... | quit");
				}
			} catch (RuntimeException e) {
				System.out.println("bad command: " + e);
			}
		}
		s.stop();
	}
}
