/*
 * Checks the NorsaVio wire format byte by byte: a 16-byte header of protocol version, sequence
 * number, device id, timestamp, reference number, flags, payload length, message id and message
 * length, followed by each family's body. Messages are built with their constructors, their
 * packets read at fixed big-endian ByteBuffer offsets, and the same bytes parsed again through
 * NorsaVioMessage or the subclass so the getters can be compared. Alarms carry a 20-byte
 * navigation block, reports a two-byte reason code, and the device-id request three packed unit-id
 * words.
 */
package com.norsavio.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;

public class MessagesTest {

    /**
     * Ack required with retransmit clear, which appears as flag byte 0x01.
     */
    private static final MsgHdrFlags ACK = new MsgHdrFlags(true, false);

    @Test
    public void headerFieldsAndFlagsRoundTripThroughTheirBytes() {
        // Full constructor order: protocol version, sequence number, device id, timestamp,
        // reference number, flags, then the uptime body.
        HeartBeatReport hb = new HeartBeatReport(2, 7, 0x01020304, 1700000000, 0x1234, ACK, 3600);
        ByteBuffer b = ByteBuffer.wrap(hb.getPacket());
        assertEquals(2, b.get(0));
        assertEquals(7, b.get(1));
        assertEquals(0x01020304, b.getInt(2));
        assertEquals(1700000000, b.getInt(6));
        assertEquals(0x1234, b.getShort(10));
        assertEquals(0x01, b.get(12));
        // Payload length 6 is the 4-byte uptime body plus 2, while message length 4 counts the
        // body alone.
        assertEquals(6, b.get(13));
        assertEquals(0x10, b.get(14));
        assertEquals(4, b.get(15));
        assertEquals(3600, b.getInt(16));

        // Parsing the raw packet with the base class reads the same header fields back.
        NorsaVioMessage m = new NorsaVioMessage(hb.getPacket());
        assertEquals(2, m.getProtoVersion());
        assertEquals(7, m.getSeqNum());
        assertEquals(0x01020304, m.getDeviceId());
        assertEquals(1700000000, m.getTimeStamp());
        assertEquals(0x1234, m.getRefNumber());
        assertTrue(m.isMsgAckRequired());
        assertFalse(m.isMsgRetransmit());
        assertEquals(3600, hb.getUptime());

        // Each flag setter changes only its own bit.
        m.setMsgRetransmit(true);
        // From 0x01, setting retransmit adds 0x02, and clearing ack-required then leaves only
        // 0x02.
        assertEquals(0x03, m.getMsgFlags());
        m.setMsgAckRequired(false);
        assertEquals(0x02, m.getMsgFlags());
        assertTrue(m.isMsgRetransmit());

        // Payload length, msg id and msg len are single bytes read as 0-255.
        NorsaVioMessage big = new NorsaVioMessage(0, 0, 0, 0, 0, new MsgHdrFlags(false, true), 200, 0xFF, 300);
        // Flags (false, true) give 0x02; 0xFF comes back as 255 rather than -1, and 300 keeps only
        // its low byte, 44.
        assertEquals(0x02, big.getMsgFlags());
        assertEquals(200, big.getMsgPayloadLen());
        assertEquals(255, big.getMsgId());
        assertEquals(300 & 0xFF, big.getMsgLen());

        // An acknowledgement's two body bytes count in its payload length, as in every message.
        AcknowledgeMessage ack = new AcknowledgeMessage(1, 2, 3, 4, 0x1234, new MsgHdrFlags(false, false));
        assertEquals(ack.getMsgLen() + 2, ack.getMsgPayloadLen());
    }

    @Test
    public void alarmCarriesItsNavigationBlockAtBytes16To35() {
        // POSITION_VALID | SPEED_VALID is written as 0xC000 in the block's first two bytes.
        NavigationInfo n = new NavigationInfo(NavigationInfo.POSITION_VALID | NavigationInfo.SPEED_VALID,
                -337654321, 1512345678, 1234, 27000, -980, 1700000001);
        AssistanceAlarm a = new AssistanceAlarm(1700000000, ACK, n);
        ByteBuffer b = ByteBuffer.wrap(a.getPacket());
        assertEquals(0x43, b.get(14));
        // Payload 22 is the 20-byte navigation body plus 2.
        assertEquals(22, b.get(13));
        assertEquals(20, b.get(15));
        assertEquals((short) 0xC000, b.getShort(16));
        assertEquals(-337654321, b.getInt(18));
        assertEquals(1512345678, b.getInt(22));
        // The two values after longitude are stored as shorts at 26 and 28, and the acceleration
        // as a signed short at 30.
        assertEquals(1234, b.getShort(26));
        assertEquals(27000, b.getShort(28));
        assertEquals(-980, b.getShort(30));
        assertEquals(1700000001, b.getInt(32));
        // These getters return long, so the expected values are long literals; the negative
        // latitude keeps its sign.
        assertEquals(-337654321L, a.getNavInfoLat());
        assertEquals(-980, a.getNavInfoAcceleration());
        assertEquals(1700000001L, a.getNavInfoTimeStamp());
    }

    @Test
    public void eachAlarmClassCarriesItsOwnMsgId() {
        // A default NavigationInfo is enough, since only the header's id and lengths are checked.
        NavigationInfo n = new NavigationInfo();
        NorsaVioAlarmMessage[] alarms = {
            new SpeedSample(0, ACK, n), new LocalRoadSpeedAlarm(0, ACK, n), new LowSpeedAlarm(0, ACK, n),
            new HighSpeedAlarm(0, ACK, n), new CurfewAlarm(0, ACK, n), new AssistanceAlarm(0, ACK, n),
            new GpsBlockedAlarm(0, ACK, n), new GpsUnblockedAlarm(0, ACK, n), new PowerConnectedAlarm(0, ACK, n),
            new PowerDisconnectedAlarm(0, ACK, n), new AccelerationAlarm(0, ACK, n), new DecelerationAlarm(0, ACK, n),
            new LateralAccelerationAlarm(0, 0, 0, 0, 0, ACK, n), new MotionStartAlarm(0, ACK, n),
            new MotionStopAlarm(0, ACK, n), new BatteryLevelOkAlarm(0, ACK, n), new BatteryLevelLowAlarm(0, ACK, n),
            new BatteryLevelCritical(0, ACK, n), new PowerOffAlarm(0, ACK, n), new PowerOnAlarm(0, ACK, n),
            new LocateReport(0, ACK, n), new EmergencyTrackReport(0, ACK, n), new FleetTrackReport(0, ACK, n),
            new RestrictedAppAlarm(0, ACK, n),
        };
        // Parallel to alarms: ids[i] is the expected message id of alarms[i].
        int[] ids = {
            NorsaVioMsgID.SD_SPEED_SAMPLE, NorsaVioMsgID.SD_LOCAL_ROAD_SPEED_ALARM, NorsaVioMsgID.SD_LOW_SPEED_ALARM,
            NorsaVioMsgID.SD_HIGH_SPEED_ALARM, NorsaVioMsgID.SD_CURFEW_ALARM, NorsaVioMsgID.SD_ASSISTANCE_ALARM,
            NorsaVioMsgID.SD_GPS_BLOCKED_ALARM, NorsaVioMsgID.SD_GPS_UNBLOCKED_ALARM, NorsaVioMsgID.SD_POWER_CONNECTED_ALARM,
            NorsaVioMsgID.SD_POWER_DISCONNECTED_ALARM, NorsaVioMsgID.SD_ACCELERATION_ALARM, NorsaVioMsgID.SD_DECELERATION_ALARM,
            NorsaVioMsgID.SD_LATERAL_ACCELERATION_ALARM, NorsaVioMsgID.SD_MOTION_STARTED_ALARM,
            NorsaVioMsgID.SD_MOTION_STOPPED_ALARM, NorsaVioMsgID.SD_BATTERY_LEVEL_OK_ALARM,
            NorsaVioMsgID.SD_BATTERY_LEVEL_LOW_ALARM, NorsaVioMsgID.SD_BATTERY_LEVEL_CRITICAL_ALARM,
            NorsaVioMsgID.SD_USER_POWER_BUTTON_OFF_ALARM, NorsaVioMsgID.SD_USER_POWER_BUTTON_ON_ALARM,
            NorsaVioMsgID.SD_LOCATE_REPORT, NorsaVioMsgID.SD_EMERGENCY_TRACK_REPORT, NorsaVioMsgID.SD_FLEET_TRACK_REPORT,
            NorsaVioMsgID.SD_RESTRICTED_APP_ALARM,
        };
        for (int i = 0; i < ids.length; i++) {
            String name = alarms[i].getClass().getSimpleName();
            assertEquals(name, ids[i], alarms[i].getMsgId());
            // Every alarm, whatever its id, has the same 20-byte body and so the same two lengths.
            assertEquals(name, 20, alarms[i].getMsgLen());
            assertEquals(name, 22, alarms[i].getMsgPayloadLen());
        }
    }

    @Test
    public void reportsCarryReasonCodeAndDeviceIdResponseItsAssignedId() {
        // The reason code fills a two-byte body, giving message length 2 and payload length 4.
        AppStartedReport started = new AppStartedReport(1, 2, 3, 4, 5, ACK, (short) NorsaVioMsgID.SD_REASON_POWERON);
        ByteBuffer b = ByteBuffer.wrap(started.getPacket());
        assertEquals(0x11, b.get(14));
        assertEquals(4, b.get(13));
        assertEquals(2, b.get(15));
        assertEquals(NorsaVioMsgID.SD_REASON_POWERON, b.getShort(16));

        // The stopped report uses id 0x12 with the same two-byte reason layout as the started
        // report.
        AppStoppedReport stopped = new AppStoppedReport(4, ACK, (short) 0x4001);
        b = ByteBuffer.wrap(stopped.getPacket());
        assertEquals(0x12, b.get(14));
        assertEquals(0x4001, b.getShort(16));
        assertEquals(0x4001, stopped.getReasonCode());

        // The assigned id sits in the body; the header's device id is left as sent.
        DeviceIdResponse sent = new DeviceIdResponse(1, 2, 0, 4, 5, ACK, 4242);
        // The header's device id is 0 here while 4242 is written at offset 16.
        assertEquals(4242, ByteBuffer.wrap(sent.getPacket()).getInt(16));
        // Parsing through DeviceIdResponse makes getDeviceId return the body value, while the base
        // class on the same bytes still returns the header's 0.
        DeviceIdResponse got = new DeviceIdResponse(sent.getPacket());
        assertEquals(0x03, got.getMsgId());
        assertEquals(4242, got.getDeviceId());
        assertEquals(0, new NorsaVioMessage(sent.getPacket()).getDeviceId());
    }

    @Test
    public void unitIdentifierParsesPhoneNumberDigitsIntoTheDeviceIdRequest() {
        // Digits are packed four bits each from the right: the last eight into low, the next eight
        // into mid, any rest into high, so 5551234567 gives mid 0x55 and low 0x51234567.
        UnitIdentifier ten = new UnitIdentifier("5551234567");
        assertEquals(0, ten.getUnitIdHigh());
        assertEquals(0x55, ten.getUnitIdMid());
        assertEquals(0x51234567L, ten.getUnitIdLow());
        // Leading zeros add nothing, and a string with a non-digit such as a dash yields all-zero
        // parts.
        assertTrue(ten.equals(new UnitIdentifier("0005551234567")));
        assertTrue(new UnitIdentifier("555-1234567").equals(new UnitIdentifier(0, 0, 0)));

        // Seventeen digits fill low and mid with eight each and leave the single digit 9 for high.
        UnitIdentifier seventeen = new UnitIdentifier("98765432101234567");
        assertEquals(0x9, seventeen.getUnitIdHigh());
        assertEquals(0x87654321L, seventeen.getUnitIdMid());
        assertEquals(0x01234567L, seventeen.getUnitIdLow());
        // The string form parses back to the same identifier, zero digits inside it included.
        for (UnitIdentifier u : new UnitIdentifier[] {ten, seventeen, new UnitIdentifier(1, 0, 5)}) {
            assertTrue(u.getUnitIdentifier(), u.equals(new UnitIdentifier(u.getUnitIdentifier())));
        }

        // The request body is high, mid and low as 4-byte ints at 16, 20 and 24, giving message
        // length 12 and payload length 14.
        DeviceIdRequest r = new DeviceIdRequest(1, 2, 0, 4, 5, ACK, seventeen);
        ByteBuffer b = ByteBuffer.wrap(r.getPacket());
        assertEquals(0x02, b.get(14));
        assertEquals(14, b.get(13));
        assertEquals(12, b.get(15));
        assertEquals(0x9, b.getInt(16));
        assertEquals(0x87654321, b.getInt(20));
        assertEquals(0x01234567, b.getInt(24));
    }
}
