package com.norsavio.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ParametersTest {

    private static final int FW_2_5_13 = (2 << 27) | (5 << 16) | 13;

    /** A received request: header with msg id and entry count, then the body bytes. */
    private static byte[] request(int msgId, int count, int... body) {
        byte[] p = new byte[16 + body.length];
        p[13] = (byte) (body.length + 2);
        p[14] = (byte) msgId;
        p[15] = (byte) count;
        for (int i = 0; i < body.length; i++) {
            p[16 + i] = (byte) body[i];
        }
        return p;
    }

    /** The response's entries as "id:len=value", checking its payload length covers them all. */
    private static List<String> entries(NorsaVioMessage m) {
        ByteBuffer b = ByteBuffer.wrap(m.getPacket());
        List<String> out = new ArrayList<>();
        int p = 16;
        for (int i = 0; i < m.getMsgLen(); i++) {
            int len = b.get(p + 1);
            int v = len == 1 ? b.get(p + 2) : len == 2 ? b.getShort(p + 2) : b.getInt(p + 2);
            out.add(b.get(p) + ":" + len + "=" + v);
            p += 2 + len;
        }
        assertEquals(p - 16 + 2, m.getMsgPayloadLen());
        return out;
    }

    @Test
    public void setParameterRequestAppliesEachEntrySizeAndSkipsUnknownIds() {
        NorsaVioParameters parms = new NorsaVioParameters("2.5.13");
        SetParameterRequest req = new SetParameterRequest(request(0x30, 5,
                33, 2, 0, 70,                // short
                38, 4, 0, 0, 0x0E, 0x10,     // int 3600
                80, 1, 0,                    // byte
                0x70, 3, 28, 2, 9,           // unknown id: its 3 bytes look like an entry but are skipped
                85, 1, 2));                  // only 1 enables; the raw byte is echoed
        SetParameterResponse rsp = req.setParameterRequest(parms);

        assertEquals(70, parms.getHighSpeedThreshold());
        assertEquals(3600, parms.getHeartBeatInterval());
        assertFalse(parms.isHeartBeatEnable());
        assertEquals(NorsaVioParameters.SPEED_SAMPLING_INTERVAL_DEFAULT, parms.getSpeedSamplingInterval());
        assertFalse(parms.isAssistanceAlarmEnable());
        assertEquals(0x31, rsp.getMsgId());
        assertTrue(rsp.isMsgAckRequired());
        assertEquals(List.of("33:2=70", "38:4=3600", "80:1=0", "85:1=2"), entries(rsp));
    }

    @Test
    public void setParameterRequestStopsQuietlyOnATruncatedPacket() {
        NorsaVioParameters parms = new NorsaVioParameters("2.5.13");
        // Id 36 is an int: a declared length of 2 with 2 bytes left must not be read.
        SetParameterResponse rsp = new SetParameterRequest(request(0x30, 3,
                31, 2, 0, 20,
                36, 2, 0, 5)).setParameterRequest(parms);
        assertEquals(20, parms.getLocalRoadSpeedThreshold());
        assertEquals(NorsaVioParameters.CURFEW_START_TIME_DEFAULT, parms.getCurfewStartTime());
        assertEquals(List.of("31:2=20"), entries(rsp));

        // The packet ends after an entry's id byte.
        rsp = new SetParameterRequest(request(0x30, 2, 32, 2, 0, 50, 33)).setParameterRequest(parms);
        assertEquals(50, parms.getLowSpeedThreshold());
        assertEquals(List.of("32:2=50"), entries(rsp));
    }

    @Test
    public void getParameterRequestAnswersTheIdsAskedAndTheFirmwareVersion() {
        NorsaVioParameters parms = new NorsaVioParameters("2.5.13");
        assertEquals(FW_2_5_13, parms.getFirmwareVersion());

        // Not asked: the firmware version is appended last; an unknown id is skipped.
        GetParameterResponse r = new GetParameterRequest(request(0x32, 4, 33, 38, 0x70, 80))
                .getParameterRequest(parms);
        assertEquals(0x33, r.getMsgId());
        assertEquals(List.of("33:2=60", "38:4=86400", "80:1=1", "96:4=" + FW_2_5_13), entries(r));

        // Asked: answered in its place and not again; ids past the count are not answered.
        r = new GetParameterRequest(request(0x32, 2, 96, 28, 33)).getParameterRequest(parms);
        assertEquals(List.of("96:4=" + FW_2_5_13, "28:2=1"), entries(r));

        assertEquals((12 << 27) | (34 << 16) | 567, new NorsaVioParameters("12.34.567").getFirmwareVersion());
        // Each instance keeps its own version.
        assertEquals(FW_2_5_13, parms.getFirmwareVersion());
    }

    @Test
    public void responsesRefuseEntriesThatWouldOverflow() {
        // 42 int entries bring the one-byte payload length to 254; a 3-byte entry would pass 255.
        SetParameterResponse set = new SetParameterResponse(0, new MsgHdrFlags(true, false));
        for (int i = 0; i < 43; i++) {
            set.setParm((byte) 38, i);
        }
        set.setParm((byte) 80, (byte) 1);
        assertEquals(42, entries(set).size());
        assertEquals(254, set.getMsgPayloadLen());

        // GetParameterResponse refuses at its buffer's end, without throwing.
        GetParameterResponse small = new GetParameterResponse(new byte[20]);
        small.setParm((byte) 33, (short) 60);
        small.setParm((byte) 80, (byte) 1);
        assertEquals(List.of("33:2=60"), entries(small));
    }
}
