/*
 * Unit tests of the NMEA parsers. Each test builds NmeaRMC or NmeaGGA from one sentence and checks
 * the fields. Worked values come from a good sentence, alongside the zeros or absent flags that
 * short, empty or rejected fields give.
 */
package com.dalbelix.speedbump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NmeaTest {

    @Test
    public void rmcFields() {
        NmeaRMC r = new NmeaRMC("$GPRMC,123519,A,4807.038,S,01131.000,W,022.4,084.4,230310,003.1,W,A*6A");
        // 12:35:19 is 12·3600 + 35·60 + 19 = 45319 seconds of the day.
        assertEquals(45319, r.getUtcTimeOfDay());
        // 2010-03-23 12:35:19 UTC, to the millisecond.
        assertEquals(1269347719000L, r.getUtcTime());
        // Degrees then minutes: 4807.038 S is −(48 + 7.038/60) = −48.1173. W makes the longitude
        // negative the same way.
        assertEquals(-48.1173, r.getLatitude(), 1e-4);
        assertEquals(-11.5167, r.getLongitude(), 1e-4);
        assertEquals(22.4, r.getSpeed(), 1e-4);
        assertEquals(84.4, r.getHeading(), 1e-4);

        // A fractional time gives the same whole seconds, and N and E keep both signs positive.
        r = new NmeaRMC("$GPRMC,123519.00,A,4807.038,N,01131.000,E,,,230310,,,A*6A");
        assertEquals(45319, r.getUtcTimeOfDay());
        assertEquals(48.1173, r.getLatitude(), 1e-4);
        assertEquals(11.5167, r.getLongitude(), 1e-4);
        assertFalse(r.hasSpeed());
        assertFalse(r.hasHeading());

        // A time or latitude too short for its layout gives 0.
        r = new NmeaRMC("$GPRMC,1235,A,4807,S,01131.000,W,022.4,084.4,230310,003.1,W,A*6A");
        assertEquals(0, r.getUtcTimeOfDay());
        assertEquals(0, r.getLatitude(), 0);
        assertEquals(-11.5167, r.getLongitude(), 1e-4);

        // Void status, a non-autonomous mode, no mode field (NMEA 2.0) or empty trailing fields.
        for (String s : new String[] {
                "$GPRMC,123519,V,4807.038,N,01131.000,E,022.4,084.4,230310,003.1,W,A*6A",
                "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230310,003.1,W,N*6A",
                "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230310,003.1,W*6A",
                "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230310,,,",
                "$GPRMC,123519,A" }) {
            // Each of these is rejected whole: time 0 and no speed, even where the time and speed
            // fields are filled.
            r = new NmeaRMC(s);
            assertEquals(s, 0, r.getUtcTimeOfDay());
            assertFalse(s, r.hasSpeed());
        }
    }

    @Test
    public void ggaFields() {
        NmeaGGA g = new NmeaGGA("$GPGGA,123519,4807.038,S,01131.000,W,1,08,0.9,545.4,M,46.9,M,,*47");
        assertTrue(g.isGpsQualOk());
        assertEquals(45319, g.getUtcTimeOfDay());
        assertEquals(-48.1173, g.getLatitude(), 1e-4);
        assertEquals(-11.5167, g.getLongitude(), 1e-4);
        assertEquals(0.9, g.getHdop(), 1e-6);
        assertEquals(8, g.getSats());

        // Quality 0 fails the check, yet the time still parses; the empty latitude and HDOP read
        // as 0.
        g = new NmeaGGA("$GPGGA,123519,,,,,0,00,,,M,,M,,*47");
        assertFalse(g.isGpsQualOk());
        assertEquals(45319, g.getUtcTimeOfDay());
        assertEquals(0, g.getLatitude(), 0);
        assertEquals(0, g.getHdop(), 0);

        // A sentence that ends after the HDOP field fails the quality check and gives no time.
        g = new NmeaGGA("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9");
        assertFalse(g.isGpsQualOk());
        assertEquals(0, g.getUtcTimeOfDay());

        // A time or latitude too short for its layout gives 0 and the other fields still parse.
        g = new NmeaGGA("$GPGGA,1235,480,S,01131.000,W,1,08,0.9,545.4,M,46.9,M,,*47");
        assertEquals(0, g.getUtcTimeOfDay());
        assertEquals(0, g.getLatitude(), 0);
        assertEquals(-11.5167, g.getLongitude(), 1e-4);
        assertEquals(0.9, g.getHdop(), 1e-6);
    }
}
