/*
 * Drives the SpeedBump main activity under Robolectric through the install states kept as
 * appInstState in the Speedbump preferences, checking the controls, dialogs, activity starts and
 * service starts each state produces. As the tests show it, a first launch writes state 1,
 * accepting the licence gives 2, getting a unit id moves to 3 and queues an activation start, a
 * status broadcast in state 4 shows help and locate, and a version change resets the state to 0.
 * Helpers seed a state before launching, read queued service actions from the shadow application
 * and type into the number prompt.
 */
package com.dalbelix.speedbump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Collections;

/** The main screen's install-state flows, with service starts only recorded. */
@RunWith(RobolectricTestRunner.class)
public class SpeedBumpTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file the activity reads and writes, so a test can seed a state before
     * launching and then check what the activity stored.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("Speedbump", 0);

    private void setLine1Number(String number) {
        // The activity reads this shadowed number when it needs a unit id in state 2; an 11-digit
        // value with a leading 1 is stored as its last 10 digits.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    private ActivityController<SpeedBump> launch(int state) {
        // appVersion 1.0.0 keeps the launch from being taken as an upgrade; with 0.9.0 the
        // activity resets the state to 0 and clears the log, as
        // upgradeResetsTheStateAndClearsTheLogs shows.
        prefs.edit().putString("appVersion", "1.0.0").putInt("appInstState", state).commit();
        // setup() runs create, start and resume, so any prompt, dialog or service start from
        // resuming has already happened on return.
        return Robolectric.buildActivity(SpeedBump.class).setup();
    }

    private static View view(ActivityController<?> c, int id) {
        return c.get().findViewById(id);
    }

    private static boolean shown(ActivityController<?> c, int id) {
        return view(c, id).getVisibility() == View.VISIBLE;
    }

    private String nextService() {
        // Takes the oldest recorded start off the shadow's queue, so each call checks the next
        // start and null means none are left.
        Intent i = shadowOf(app).getNextStartedService();
        return i == null ? null : i.getAction();
    }

    /**
     * Checks the state-3 outcome: the unit id saved, the activation start queued as the next
     * service start, and a progress dialog showing.
     */
    private void assertActivating(String unitId) {
        assertEquals(unitId, prefs.getString("unitId", null));
        assertEquals(3, prefs.getInt("appInstState", 0));
        assertEquals(SpeedBump.SERVICE_START_APP_ACTIVATE, nextService());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ProgressDialog && d.isShowing());
    }

    private void typeNumber(String number) {
        // The number prompt is the latest alert dialog and its custom view is the EditText; idling
        // the main looper after the click runs the work it posted before preferences are checked.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(number);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchInitialisesPreferencesAndOffersActivate() {
        // Nothing is seeded, so this is a first launch and the activity itself writes state 1.
        ActivityController<SpeedBump> c = Robolectric.buildActivity(SpeedBump.class).setup();
        assertEquals(1, prefs.getInt("appInstState", 0));
        assertTrue(shown(c, R.id.action_bar));
        assertEquals("Activate", ((TextView) view(c, R.id.action_bar)).getText().toString());
        assertFalse(shown(c, R.id.send_help));
        assertFalse(shown(c, R.id.send_locate));
        Menu menu = shadowOf(c.get()).getOptionsMenu();
        assertEquals(1, menu.size());
        assertEquals("About", menu.getItem(0).getTitle().toString());
    }

    @Test
    public void activateInStateOneOpensTheLicence() {
        ActivityController<SpeedBump> c = launch(1);
        view(c, R.id.action_bar).performClick();
        // Tapping Activate in state 1 starts the licence activity; its intent is reused below to
        // try declining and accepting separately.
        Intent eula = shadowOf(app).getNextStartedActivity();
        assertEquals(AppEULA.class.getName(), eula.getComponent().getClassName());

        AppEULA declined = Robolectric.buildActivity(AppEULA.class, eula).setup().get();
        declined.findViewById(R.id.eula_decline).performClick();
        assertTrue(declined.isFinishing());
        // Declining finishes the licence screen and leaves the state at 1, while accepting moves
        // it to 2.
        assertEquals(1, prefs.getInt("appInstState", 0));

        AppEULA accepted = Robolectric.buildActivity(AppEULA.class, eula).setup().get();
        accepted.findViewById(R.id.eula_accept).performClick();
        assertTrue(accepted.isFinishing());
        assertEquals(2, prefs.getInt("appInstState", 0));
    }

    @Test
    public void deviceLineNumberBecomesTheUnitId() {
        setLine1Number("15551234567");
        launch(2);
        // The leading 1 of the 11-digit line number is dropped, and the launch goes straight to
        // activation without a prompt.
        assertActivating("5551234567");
    }

    @Test
    public void typedNumberBecomesTheUnitIdAndWrongEntriesAreRefused() {
        ActivityController<SpeedBump> c = launch(2);
        // No line number is set, so the state-2 launch shows the number prompt; a five-digit entry
        // is refused.
        typeNumber("12345");
        // Pausing and resuming brings the prompt back after a refusal.
        c.pause().resume();
        // An entry containing a letter is refused as well.
        typeNumber("55512x4567");
        assertNull(prefs.getString("unitId", null));
        assertEquals(2, prefs.getInt("appInstState", 0));
        // Neither refused entry stored a unit id or queued a service start.
        assertNull(nextService());

        c.pause().resume();
        typeNumber("5551234567");
        assertActivating("5551234567");
    }

    @Test
    public void activationFailureShowsTheTrialNoticeAndActivateRetries() {
        prefs.edit().putString("unitId", "5551234567").commit();
        ActivityController<SpeedBump> c = launch(3).pause();
        // State 5 is written while paused so the resume handles it: instead of an alert in this
        // activity it starts SpeedbumpDialogActivity once and sets the state back to 3.
        prefs.edit().putInt("appInstState", 5).commit();
        c.resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(SpeedbumpDialogActivity.class.getName(), notice.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(3, prefs.getInt("appInstState", 0));

        // The notice activity shows an alert with the trial-activation-failed title and both
        // message strings, and its positive button finishes the activity.
        SpeedbumpDialogActivity d = Robolectric.buildActivity(SpeedbumpDialogActivity.class, notice).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getString(R.string.alert_dialog_trial_activation_failed_title), shadowOf(dialog).getTitle());
        View text = shadowOf(dialog).getView();
        assertEquals(d.getString(R.string.alert_dialog_trial_activation_failed_message1),
                ((TextView) text.findViewById(R.id.contactMessage)).getText().toString());
        assertEquals(d.getString(R.string.alert_dialog_trial_activation_failed_message2),
                ((TextView) text.findViewById(R.id.contactMessageTwo)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.isFinishing());

        // With the state back at 3 and a stored unit id, tapping the action bar starts activation
        // again.
        view(c, R.id.action_bar).performClick();
        assertActivating("5551234567");
    }

    @Test
    public void activatedStatusShowsHelpAndLocate() {
        setLine1Number("5551234567");
        ActivityController<SpeedBump> c = launch(2);
        // Launching in state 2 with a line number starts activation, so a progress dialog is
        // showing.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        prefs.edit().putInt("appInstState", 4).commit();
        // A status update with APP_STATUS 1 in state 4 reveals help and locate and dismisses the
        // progress dialog; idling the main looper delivers the broadcast.
        app.sendBroadcast(new Intent(SpeedBump.APP_STATUS_UPDATE).putExtra(SpeedBump.APP_STATUS, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(c, R.id.send_help));
        assertTrue(shown(c, R.id.send_locate));
        assertFalse(progress.isShowing());
    }

    @Test
    public void stopEtrackButtonFollowsEtrackStatus() {
        prefs.edit().putInt("eTrackStatus", 1).commit();
        ActivityController<SpeedBump> c = launch(4);
        // Drops the start the launch itself queued, so the next recorded start is the one from
        // tapping the bar.
        shadowOf(app).clearStartedServices();
        TextView bar = (TextView) view(c, R.id.action_bar);
        assertTrue(shown(c, R.id.action_bar));
        assertEquals("Stop eTrack", bar.getText().toString());
        bar.performClick();
        assertEquals(SpeedBump.SERVICE_ETRACK, nextService());

        prefs.edit().putInt("eTrackStatus", 0).commit();
        // With eTrackStatus 0 stored, the ETRACK_STATUS_UPDATE broadcast hides the action bar.
        app.sendBroadcast(new Intent(SpeedBump.ETRACK_STATUS_UPDATE).putExtra(Preferences.ETRACK_STATE, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(c, R.id.action_bar));
    }

    @Test
    public void activatedLaunchRestartsAMissingService() {
        launch(4);
        // No services are reported running, so an activated launch queues a start for the missing
        // service.
        assertEquals(SpeedBump.SERVICE_START_SERVICE_NOT_RUNNING, nextService());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SpeedBumpService.class);
        // Reporting SpeedBumpService as running makes the second activated launch queue no start.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        shadowOf(app).clearStartedServices();
        launch(4);
        assertNull(nextService());
    }

    @Test
    public void upgradeResetsTheStateAndClearsTheLogs() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "speedbump.log");
        try (FileWriter w = new FileWriter(log)) {
            w.write("old line\n");
        }
        prefs.edit().putString("appVersion", "0.9.0").putInt("appInstState", 4).commit();
        // Only create() runs, so the reset can be seen before resuming advances the state.
        ActivityController<SpeedBump> c = Robolectric.buildActivity(SpeedBump.class).create();
        assertEquals(0, prefs.getInt("appInstState", -1));
        assertEquals("1.0.0", prefs.getString("appVersion", null));
        // The log in external storage no longer holds the line written before the upgrade.
        assertFalse(new String(Files.readAllBytes(log.toPath())).contains("old line"));
        // The upgrade path queues no service start even though the stored state was 4.
        assertNull(nextService());
        c.start().resume();
        // Resuming after the reset takes the first-launch path and writes state 1.
        assertEquals(1, prefs.getInt("appInstState", 0));
    }

    @Test
    public void aboutShowsVersionAndTrial() {
        Menu menu = shadowOf(launch(1).get()).getOptionsMenu();
        assertTrue(menu.performIdentifierAction(menu.getItem(0).getItemId(), 0));
        Intent about = shadowOf(app).getNextStartedActivity();
        AboutSpeedBump a = Robolectric.buildActivity(AboutSpeedBump.class, about).setup().get();
        // The About screen joins the version name and the trial label with a newline.
        assertEquals("Version 1.0.0\nTrial", ((TextView) a.findViewById(R.id.speed_bump_version)).getText().toString());
    }
}
