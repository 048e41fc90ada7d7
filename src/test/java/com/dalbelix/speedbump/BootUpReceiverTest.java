/*
 * Checks the boot receiver. Each test stores an install state and broadcasts
 * ACTION_BOOT_COMPLETED. It then idles the main looper so the receiver runs, and reads back which
 * service start, if any, the receiver made.
 */
package com.dalbelix.speedbump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Speedbump", 0);

    /** Boots in this install state, through the manifest's receiver; returns the service started. */
    private Intent boot(int state) {
        // commit writes synchronously, before the broadcast goes out. eTrackStatus starts at 1 so
        // the test can see the receiver clear it to 0.
        prefs.edit().putInt("appInstState", state).putInt("eTrackStatus", 1).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no service was started. Each call also takes that start off the queue, so
        // boot(0) leaves nothing behind for boot(1).
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsTheServiceOnceTheLicenceIsAccepted() {
        Intent started = boot(2);
        assertEquals(SpeedBumpService.class.getName(), started.getComponent().getClassName());
        assertEquals(SpeedBump.SERVICE_START_POWERON, started.getAction());
        assertEquals(0, prefs.getInt("eTrackStatus", 1));
    }

    @Test
    public void bootStartsNothingBeforeTheLicenceIsAccepted() {
        assertNull(boot(0));
        assertNull(boot(1));
    }
}
