/*
 * Stores NorsaVio messages through SpeedbumpDBAdapter in a Robolectric context and reads them
 * back, checking that each message family returns as its own class with the same leading bytes,
 * that removal matches on timestamp and message id, and that an empty store reads as null. Each
 * test opens a fresh adapter before it runs and closes it afterwards.
 */
package com.dalbelix.speedbump;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norsavio.messages.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SpeedbumpDBAdapterTest {

    /**
     * Both header flags set, so the ack-required and retransmit bits must survive storage as well.
     */
    private static final MsgHdrFlags F = new MsgHdrFlags(true, true);

    private SpeedbumpDBAdapter db;

    @Before
    public void setUp() {
        db = new SpeedbumpDBAdapter(RuntimeEnvironment.getApplication());
        db.open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void eachMessageFamilyReadsBackAsTheSameClassWithTheSameFields() {
        NavigationInfo n = new NavigationInfo(0xC400, -337654321, 1512345678, 1234, -27000, -980, 1700000001);
        int t = 1700000000;
        // LateralAccelerationAlarm uses its full constructor, with t in the timestamp position and
        // zeros in the other header fields.
        NorsaVioMessage[] sent = {
            new HeartBeatReport(t, F, 86399), new AppStartedReport(t, F, (short) 5),
            new AppStoppedReport(t, F, (short) 0x4001), new SpeedSample(t, F, n), new LocalRoadSpeedAlarm(t, F, n),
            new LowSpeedAlarm(t, F, n), new HighSpeedAlarm(t, F, n), new CurfewAlarm(t, F, n),
            new AssistanceAlarm(t, F, n), new GpsBlockedAlarm(t, F, n), new GpsUnblockedAlarm(t, F, n),
            new PowerConnectedAlarm(t, F, n), new PowerDisconnectedAlarm(t, F, n), new AccelerationAlarm(t, F, n),
            new DecelerationAlarm(t, F, n), new LateralAccelerationAlarm(0, 0, 0, t, 0, F, n),
            new MotionStartAlarm(t, F, n), new MotionStopAlarm(t, F, n), new LocateReport(t, F, n),
            new EmergencyTrackReport(t, F, n), new FleetTrackReport(t, F, n), new RestrictedAppAlarm(t, F, n),
        };
        for (NorsaVioMessage m : sent) {
            String name = m.getClass().getSimpleName();
            // Clearing before each store leaves exactly one row, so readMessages(0) returns the
            // message just stored.
            db.removeAllMessages();
            assertTrue(name, db.storeMessage(m));
            NorsaVioMessage[] back = db.readMessages(0);
            assertEquals(name, 1, back.length);
            assertEquals(name, m.getClass(), back[0].getClass());
            // Header (timestamp, flags, lengths, id) and body up to the end of the navigation block.
            assertArrayEquals(name, Arrays.copyOf(m.getPacket(), 36), Arrays.copyOf(back[0].getPacket(), 36));
        }
    }

    @Test
    public void removesByTimestampAndIdAndReadsNullWhenEmpty() {
        db.storeMessage(new HeartBeatReport(100, F, 1));
        db.storeMessage(new AppStartedReport(100, F, (short) 1));
        db.storeMessage(new HeartBeatReport(200, F, 2));

        // The heartbeat stored at 100 is removed although this one carries uptime 99, so matching
        // ignores the body; the repeat then finds nothing and returns false.
        assertTrue(db.removeMessage(new HeartBeatReport(100, F, 99)));
        assertFalse(db.removeMessage(new HeartBeatReport(100, F, 1)));
        Set<String> left = Arrays.stream(db.readMessages(0))
                .map(m -> m.getMsgId() + "@" + m.getTimeStamp()).collect(Collectors.toSet());
        // The AppStartedReport at 100, id 17, and the heartbeat at 200, id 16, remain.
        assertEquals(Set.of("17@100", "16@200"), left);

        assertTrue(db.removeAllMessages());
        // An empty store reads as null rather than an empty array.
        assertNull(db.readMessages(0));
    }
}
