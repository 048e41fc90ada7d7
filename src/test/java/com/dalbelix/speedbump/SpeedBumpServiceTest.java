package com.dalbelix.speedbump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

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
        h.prefs.edit().putInt("appInstState", 3).commit();
        h.start(SpeedBump.SERVICE_START_APP_ACTIVATE);
        assertNotNull(h.server.waitFor(0x02, 5000));
        assertTrue(ServiceHarness.waitUntil(() -> h.prefs.getInt("appInstState", 0) == 4, 5000));
        List<Intent> status = h.broadcasts(SpeedBump.APP_STATUS_UPDATE);
        assertEquals(1, status.size());
        assertEquals(1, status.get(0).getExtras().getInt(SpeedBump.APP_STATUS));
    }
}
