package com.dalbelix.speedbump;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: launches the manifest's launcher activity, points the
 * server address and port at this machine (-Dserver.address, default 127.0.0.1, and
 * -Dserver.port, default 52115), hands every service start the app asks for to
 * SpeedBumpService, and prints what the main screen shows. Not part of the test suite; run it
 * with -Dtest=SpeedBumpStart.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedBumpStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        app.getSharedPreferences("Speedbump", 0).edit()
                .putString("serverAddress", System.getProperty("server.address", "127.0.0.1"))
                .putInt("serverPort", Integer.getInteger("server.port", 52115)).commit();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(SpeedBumpService.class, service).create().startCommand(0, 1);
        }

        System.out.println(main.getTitle() + ":");
        print(main.findViewById(android.R.id.content));
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  [" + ((TextView) v).getText() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
