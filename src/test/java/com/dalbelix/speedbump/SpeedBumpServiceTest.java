package com.dalbelix.speedbump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import fleetserver.FleetServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SpeedBumpServiceTest {

    private FleetServerStub server;
    private SharedPreferences prefs;
    private Application app;
    private ServiceController<SpeedBumpService> controller;

    @Before
    public void setUp() throws Exception {
        server = new FleetServerStub(0).start();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("Speedbump", 0);
        prefs.edit().putString("serverAddress", "127.0.0.1").putInt("serverPort", server.getPort())
                .putString("unitId", "5551234567").putInt("appInstState", 3).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
    }

    private void start(String action) {
        controller = Robolectric.buildService(SpeedBumpService.class, new Intent(action)).create().startCommand(0, 1);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    @Test
    public void activationRegistersTheUnitAndActivatesTheApp() throws Exception {
        start(SpeedBump.SERVICE_START_APP_ACTIVATE);
        assertNotNull(server.waitFor(0x02, 5000));
        waitUntil(() -> prefs.getInt("appInstState", 0) == 4);
        assertEquals(4, prefs.getInt("appInstState", 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent status = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> SpeedBump.APP_STATUS_UPDATE.equals(i.getAction())).findFirst().orElse(null);
        assertNotNull(status);
        assertEquals(1, status.getExtras().getInt(SpeedBump.APP_STATUS));
    }
}
