/*
 * Runs the whole service against the FleetServerStub over UDP on this machine. Each test sets
 * preferences and starts the service with one action through ServiceHarness. It then waits on the
 * messages the server receives, the preferences the service writes, its broadcasts and the notary
 * activity it starts. The service works on its own threads, so every check polls with a timeout
 * rather than reading once. tearDown destroys the service, waits for its threads and stops the
 * server before the next test builds its harness.
 */
package com.dalbelix.speedbump;

import static com.dalbelix.speedbump.ServiceHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norsavio.messages.NorsaVioMessage;

import fleetserver.FleetServerStub;
import fleetserver.FleetServerStub.Param;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class SpeedBumpServiceTest {

    private ServiceHarness h;

    @Before
    public void setUp() throws Exception {
        h = new ServiceHarness();
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Test
    public void activationRegistersTheUnitAndActivatesTheApp() throws Exception {
        // appInstState goes from 3 to 4 once the device id ack, 0x01, follows the 0x02
        // registration.
        h.prefs.edit().putInt("appInstState", 3).commit();
        h.start(SpeedBump.SERVICE_START_APP_ACTIVATE);
        assertNotNull(h.server.waitFor(0x02, 5000));
        // The unit acks its device id once it has taken it and opened the channel.
        assertNotNull(h.server.waitFor(0x01, 5000));
        assertEquals(4, h.prefs.getInt("appInstState", 0));
        List<Intent> status = h.broadcasts(SpeedBump.APP_STATUS_UPDATE);
        // Exactly one APP_STATUS_UPDATE is sent, with status 1.
        assertEquals(1, status.size());
        assertEquals(1, status.get(0).getExtras().getInt(SpeedBump.APP_STATUS));
    }

    @Test
    public void activationFailsWhenTheServerAssignsNoId() throws Exception {
        h.stop();
        // The new server assigns ids only to 5550000000, not to the harness's unit id 5551234567,
        // so the registration gets no id.
        h = new ServiceHarness("5550000000");
        h.prefs.edit().putInt("appInstState", 3).commit();
        h.start(SpeedBump.SERVICE_START_APP_ACTIVATE);
        assertNotNull(h.server.waitFor(0x02, 5000));
        // The failure takes longer to show, hence the 10 s wait. It leaves appInstState at 5 and a
        // last APP_STATUS of 4.
        assertEquals(SpeedBumpNotary.ACTION_APP_ACTIVATION_FAILED, notary(10000));
        assertEquals(5, h.prefs.getInt("appInstState", 0));
        assertEquals(4, last(SpeedBump.APP_STATUS_UPDATE).getExtras().getInt(SpeedBump.APP_STATUS));
    }

    @Test
    public void helpSendsAnAssistanceAlarmAndTurnsETrackOn() throws Exception {
        // Besides the 0x43 alarm, the help action turns eTrack on and opens the notary.
        h.start(SpeedBump.SERVICE_ASSISTANCE);
        assertNotNull(h.server.waitFor(0x43, 5000));
        assertEquals(1, h.prefs.getInt("eTrackStatus", 0));
        assertEquals(SpeedBumpNotary.ACTION_HELP_REQUEST_SENT, notary(5000));
    }

    @Test
    public void locateSendsALocateReport() throws Exception {
        h.start(SpeedBump.SERVICE_LOCATE);
        assertNotNull(h.server.waitFor(100, 5000));
        assertEquals(SpeedBumpNotary.ACTION_LOCATION_SENT, notary(5000));
    }

    @Test
    public void eTrackReportsWhileOnAndTogglesOff() throws Exception {
        h.start(SpeedBump.SERVICE_ETRACK);
        assertNotNull(h.server.waitFor(0x65, 5000));
        assertEquals(1, h.prefs.getInt("eTrackStatus", 0));
        assertEquals(1, last(SpeedBump.ETRACK_STATUS_UPDATE).getExtras().getInt("eTrackStatus"));
        // A second ETRACK start toggles eTrack off, both in the preferences and in the next
        // ETRACK_STATUS_UPDATE.
        h.start(SpeedBump.SERVICE_ETRACK);
        assertEquals(0, h.prefs.getInt("eTrackStatus", 1));
        // The read defaults to 1, so a missing extra fails the check.
        assertEquals(0, last(SpeedBump.ETRACK_STATUS_UPDATE).getExtras().getInt("eTrackStatus", 1));
    }

    @Test
    public void eTrackLeftOnCarriesOnWhenTheServiceRestarts() throws Exception {
        h.prefs.edit().putInt("eTrackStatus", 1).commit();
        // With eTrackStatus left at 1, a restart resumes the 0x65 reports without any ETRACK
        // start.
        h.start(SpeedBump.SERVICE_START_SERVICE_NOT_RUNNING);
        assertNotNull(h.server.waitFor(0x65, 5000));
        assertEquals(1, h.prefs.getInt("eTrackStatus", 0));
    }

    @Test
    public void serverGetsAndSetsParameters() throws Exception {
        h.start(SpeedBump.SERVICE_START_POWERON);
        assertNotNull(h.server.waitFor(0x02, 5000));
        // Parameter requests wait for the registration to finish, 0x02 then 0x01.
        assertNotNull(h.server.waitFor(0x01, 5000));
        // The reply to a get of 33 and 28 lists those keys in the order asked, followed by 0x60.
        Map<Integer, Long> got = FleetServerStub.parameters(h.server.sendGetParameterRequest((byte) 33, (byte) 28));
        assertEquals(List.of(33, 28, 0x60), List.copyOf(got.keySet()));
        assertEquals(60L, (long) got.get(33));
        // The set reply echoes each value. Parameter 33 lands in highwayLimit and 28 in
        // speedSampleInterval, while 80 with value 0 turns heartbeatEnable off.
        assertEquals(Map.of(33, 70L, 28, 5L, 80, 0L), FleetServerStub.parameters(h.server.sendSetParameterRequest(
                new Param(33, 70, 2), new Param(28, 5, 2), new Param(80, 0, 1))));
        assertEquals(70, h.prefs.getInt("highwayLimit", 0));
        assertEquals(5, h.prefs.getInt("speedSampleInterval", 0));
        assertFalse(h.prefs.getBoolean("heartbeatEnable", true));
        assertTrue(h.prefs.getBoolean("appServerConf", false));
        Intent settings = last(SpeedBump.SETTINGS_UPDATE);
        assertEquals(5, settings.getIntExtra(SpeedBump.SETTINGS_SAMPLE_RATE, 0));
        assertEquals(70, settings.getIntExtra(SpeedBump.SETTINGS_HIGHWAY_ROAD_LIMIT, 0));
        // A set from the server also marks appServerConf, sends APP_STATUS 2 and broadcasts a
        // SETTINGS_UPDATE with the new values.
        assertEquals(2, last(SpeedBump.APP_STATUS_UPDATE).getExtras().getInt(SpeedBump.APP_STATUS));
    }

    @Test
    public void heartbeatIsSentEachInterval() throws Exception {
        // Both intervals are set to 1 so that two 0x10 heartbeats arrive within a few seconds.
        h.prefs.edit().putInt("alarmIntervalTimer", 1).putInt("heartbeatInterval", 1).commit();
        h.start(SpeedBump.SERVICE_START_POWERON);
        assertNotNull(h.server.waitFor(0x10, 5000));
        assertNotNull(h.server.waitFor(0x10, 3000));
    }

    @Test
    public void unacknowledgedMessageIsSentAtTheNextStart() throws Exception {
        DatagramSocket s = new DatagramSocket();
        // Takes a free port and closes it, so the service's datagrams go where nothing listens.
        h.prefs.edit().putInt("serverPort", s.getLocalPort()).commit();
        s.close();
        h.start(SpeedBump.SERVICE_LOCATE);
        // Nothing listens: the connector's open fails and it sleeps before the next try.
        assertTrue("connector never paused after its failed open", waitUntil(() -> threads("UdpConnector").anyMatch(
                t -> t.getState() == Thread.State.TIMED_WAITING), 5000));
        // Destroyed while message 100 is still unacknowledged.
        h.destroyService();
        assertEquals("client threads left running", 0,
                threads("UdpConnector").count() + threads("NorsaVioClient").count());
        h.prefs.edit().putInt("serverPort", h.server.getPort()).commit();
        // On the next start, with the right port, the stored message is sent. readMessages(0)
        // returns null once it has been acknowledged.
        h.start(SpeedBump.SERVICE_START_POWERON);
        assertNotNull(h.server.waitFor(100, 5000));
        SpeedbumpDBAdapter db = new SpeedbumpDBAdapter(h.app);
        db.open();
        assertTrue(waitUntil(() -> db.readMessages(0) == null, 5000));
        db.close();
    }

    @Test
    public void startAndStopReportsGiveTheirReasonAcrossARestart() throws Exception {
        // appStartStopEnable makes the service send 0x11 reports, whose reason is the short at
        // byte 16.
        h.prefs.edit().putBoolean("appStartStopEnable", true).commit();
        h.start(SpeedBump.SERVICE_START_APP_ACTIVATE);
        h.start(SpeedBump.SERVICE_START_POWERON);
        // Activation gives reason 1, and the power-on start gives reason 5.
        assertEquals(1, reason(h.server.waitFor(0x11, 5000)));
        assertEquals(5, reason(h.server.waitFor(0x11, 5000)));
        // Stopped while it sends its AppStoppedReport; the next start must reach the server again.
        h.destroyService();
        // After the destroy, the not-running start reports reason 8, then a 0x12 with reason 0.
        h.start(SpeedBump.SERVICE_START_SERVICE_NOT_RUNNING);
        assertEquals(8, reason(h.server.waitFor(0x11, 5000)));
        assertEquals(0, reason(h.server.waitFor(0x12, 5000)));
    }

    @Test
    public void helpWithAssistanceDisabledOnlyTurnsETrackOn() throws Exception {
        h.prefs.edit().putBoolean("assistanceEnable", false).commit();
        // With assistance off, help sends no 0x43; it only starts eTrack and its 0x65 reports.
        h.start(SpeedBump.SERVICE_ASSISTANCE);
        assertNotNull(h.server.waitFor(0x65, 5000));
        assertTrue(h.server.received().stream().noneMatch(m -> m.getMsgId() == 0x43));
        assertEquals(1, h.prefs.getInt("eTrackStatus", 0));
    }

    @Test
    public void serverRequestBeforeAnAckIsAnsweredAndTheMessageIsNotSentTwice() throws Exception {
        h.start(SpeedBump.SERVICE_START_POWERON);
        assertNotNull(h.server.waitFor(0x01, 5000));
        // The stand-in numbers its acks under its own lock: holding that lock keeps the
        // LocateReport's ack back while the request reaches the unit.
        synchronized (h.server) {
            h.start(SpeedBump.SERVICE_LOCATE);
            // Waits until the server's thread is BLOCKED on that lock, which means the
            // LocateReport has arrived and its ack is held back.
            assertTrue(waitUntil(() -> threads("FleetServerStub").anyMatch(
                    t -> t.getState() == Thread.State.BLOCKED), 5000));
            h.server.sendGetParameterRequest(200, (byte) 33);
        }
        assertNotNull(h.server.waitFor(0x33, 5000));
        // The 0x33 reply comes back, and the LocateReport, id 100, reaches the server only once.
        assertEquals(1, h.server.received().stream().filter(m -> m.getMsgId() == 100).count());
    }

    @Test
    public void socketIsClosedWhenASendOrAReceiveFails() throws Exception {
        DatagramSocket gone = new DatagramSocket();
        InetSocketAddress to = new InetSocketAddress("127.0.0.1", gone.getLocalPort());
        gone.close();
        // The empty braces make an anonymous subclass, so DatagramClient can be tested on its own.
        DatagramClient c = new DatagramClient(to, 512) {};
        // Nothing listens there: the receive fails on the refusal that the send brings back.
        assertEquals(0, c.SendDatagram(new DatagramPacket(new byte[16], 16, to)));
        DatagramSocket first = c.datagramSocket;
        // The receive returns null and closes the socket it used.
        assertNull(c.ReceiveDatagram(2000));
        assertTrue(first.isClosed());
        // A packet for another address than the connected one fails the send.
        assertEquals(0, c.SendDatagram(new DatagramPacket(new byte[16], 16, to)));
        DatagramSocket second = c.datagramSocket;
        // 3 is the result of a failed send, which closes its socket just as the failed receive
        // did.
        assertEquals(3, c.SendDatagram(new DatagramPacket(new byte[16], 16,
                new InetSocketAddress("127.0.0.1", h.server.getPort()))));
        assertTrue(second.isClosed());
    }

    private static int reason(NorsaVioMessage m) {
        // The reason is the short at byte 16 of the packet.
        return ByteBuffer.wrap(m.getPacket()).getShort(16);
    }

    private Intent last(String action) {
        List<Intent> b = h.broadcasts(action);
        // Throws when no broadcast with that action has been sent.
        return b.get(b.size() - 1);
    }

    /** The action of the next activity the service starts (the notary), waiting for it. */
    private String notary(long ms) throws Exception {
        Intent[] i = new Intent[1];
        // The one-element array lets the lambda keep the intent it took off the queue. The result
        // is null if none arrived in time.
        waitUntil(() -> (i[0] = shadowOf(h.app).getNextStartedActivity()) != null, ms);
        return i[0] == null ? null : i[0].getAction();
    }

    private static Stream<Thread> threads(String name) {
        // Only live threads, matched on their exact name.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals(name));
    }
}
