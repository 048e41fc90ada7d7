package com.dalbelix.speedbump;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import fleetserver.FleetServerStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Runs SpeedBumpService as the host would, against the fleet server stand-in on this machine, and
 * waits out the client's threads when it stops, since the connector keeps its state in statics.
 */
public class ServiceHarness {

    public static final String UNIT_ID = "5551234567";

    public final FleetServerStub server;
    public final Application app = RuntimeEnvironment.getApplication();
    public final SharedPreferences prefs = app.getSharedPreferences("Speedbump", 0);
    private ServiceController<SpeedBumpService> controller;
    private int startId = 0;

    /** The stand-in assigns ids to the given unit ids only, or to every unit when none is given. */
    public ServiceHarness(String... allowedUnitIds) throws IOException {
        server = new FleetServerStub(0, allowedUnitIds).start();
        prefs.edit().putString("serverAddress", "127.0.0.1").putInt("serverPort", server.getPort())
                .putString("unitId", UNIT_ID).putInt("appInstState", 4).commit();
    }

    /** Creates the service on the first call; every call hands it a start with the action. */
    public SpeedBumpService start(String action) {
        Intent i = new Intent(app, SpeedBumpService.class).setAction(action);
        if (controller == null) {
            controller = Robolectric.buildService(SpeedBumpService.class, i).create();
        }
        return controller.withIntent(i).startCommand(0, ++startId).get();
    }

    /** Destroys the service and waits until its client, connector and navigator threads end. */
    public void destroyService() throws InterruptedException {
        if (controller != null) {
            // A connector stopped while it registers still sets the shared connection state
            // afterwards, so a registration under way is let finish: the unit acks its device id.
            waitUntil(() -> server.received().stream().noneMatch(m -> m.getMsgId() == 0x02)
                    || server.received().stream().anyMatch(m -> m.getMsgId() == 0x01), 6000);
            controller.destroy();
            controller = null;
        }
        // The navigator quits its looper 50 ms after the stop, on the host's clock.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.isAlive()
                    && (t.getName().equals("UdpConnector") || t.getName().equals("NorsaVioClient")
                    || t.getName().equals("Navigator")));
        }, 20000);
    }

    public void stop() throws InterruptedException {
        destroyService();
        server.stop();
    }

    /** The broadcasts sent so far with this action, after the main looper has delivered them. */
    public List<Intent> broadcasts(String action) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }
}
