/*
 * A short-lived activity that reads the action of the Intent that launched it, logs it and
 * finishes at once. Only activation failure does more: it first starts the main SpeedBump screen,
 * whose resume runs initButtons and shows the failure notice for that state. No layout is set, so
 * the activity exists only to carry out this dispatch.
 */
package com.dalbelix.speedbump;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class SpeedBumpNotary extends Activity {
	
	private static final String TAG = "SBNotary";
	
    /**
     * Action strings are compared with equals() in handleNotification, so each constant needs a
     * value of its own.
     */
    public static final String ACTION_APP_ACTIVATED = "APP_ACTIVATED";
    public static final String ACTION_APP_ACTIVATION_FAILED = "APP_ACTIVATION_FAILED";
    public static final String ACTION_AIRPLANE_MODE_ON = "AIRPLANE_MODE_ON";
    public static final String ACTION_GPS_DISABLED = "GPS_DISABLED";
    public static final String ACTION_HELP_REQUEST_SENT = "HELP_REQUEST_SENT";
   public static final String ACTION_HELP_REQUEST_NOT_SENT = "HELP_REQUEST_NOT_SENT";
   public static final String ACTION_LOCATION_SENT = "LOCATION_SENT";
   public static final String ACTION_LOCATION_NOT_SENT = "LOCATION_NOT_SENT";
	public static final String ACTION_SMS_PARAMETER_SET = "SMS_PARAMETER_SET";
	public static final String ACTION_SMS_PARAMETER_GET = "SMS_PARAMETER_GET";

    /**
     * Notification ids paired with the action strings above; the SMS ones use a separate range
     * that starts at 100.
     */
    public static final int NOTIFICATION_APP_ACTIVATED = 1;
    public static final int NOTIFICATION_APP_ACTIVATION_FAILED = 2;
    public static final int NOTIFICATION_AIRPLANE_MODE_ON = 3;
    public static final int NOTIFICATION_GPS_DISABLED = 4;
    public static final int NOTIFICATION_HELP_REQUEST_SENT = 5;
   public static final int NOTIFICATION_HELP_REQUEST_NOT_SENT = 6;
   public static final int NOTIFICATION_LOCATION_SENT = 7;
   public static final int NOTIFICATION_LOCATION_NOT_SENT = 8;
	public static final int NOTIFICATION_SMS_PARAMETER_SET = 100;
	public static final int NOTIFICATION_SMS_PARAMETER_GET = 101;
	    
    DialogInterface.OnCancelListener dialogCancel = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}
	};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SBLogger.logInfo(TAG, "Created");
        handleNotification(getIntent());
    }
    
    private void handleNotification(Intent i) {
    	String act = i.getAction();
    	
    	// Actions with no branch here, including the NOT_SENT and SMS ones, reach the final else
    	// and only finish.
    	if (act.equals(ACTION_APP_ACTIVATED)) {
    		SBLogger.logInfo(TAG, "Application Activated");
    		finish();
    	} else if (act.equals(ACTION_APP_ACTIVATION_FAILED)) {
    		Intent s = new Intent(this, SpeedBump.class);
    		// FLAG_ACTIVITY_SINGLE_TOP reuses the SpeedBump instance only when one is already at
    		// the top of the task; otherwise a new instance is created.
    		s.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(s);
    		// Finishing right after startActivity removes this screen so that the main screen ends
    		// up in front.
    		finish();
    	} else if (act.equals(ACTION_AIRPLANE_MODE_ON)) {
    		SBLogger.logInfo(TAG, "Airplane Mode On");
    		finish();
    	} else if (act.equals(ACTION_GPS_DISABLED)) {
    		SBLogger.logInfo(TAG, "GPS Disabled");
    		finish();
    	} else if (act.equals(ACTION_HELP_REQUEST_SENT)) {
    		SBLogger.logInfo(TAG, "Help Request Sent");
    		finish();
    	} else if (act.equals(ACTION_LOCATION_SENT)) {
    		SBLogger.logInfo(TAG, "Location Sent");
    		finish();
    	} else {
    		finish();
    	}
    }
	
    /**
     * Each lifecycle override here only logs and then calls through to the superclass.
     */
    @Override
    public void onStart() {
    	SBLogger.logInfo(TAG, "Started");
        super.onStart();
    }
    
    @Override
    protected void onResume() {
    	SBLogger.logInfo(TAG, "Resumed");
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	SBLogger.logInfo(TAG, "Paused");
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        SBLogger.logInfo(TAG, "Stopped");
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        SBLogger.logInfo(TAG, "Destroyed");
        super.onDestroy();
    }
    
    @Override
    public void onRestart() {
    	SBLogger.logInfo(TAG, "Restarted");
    	super.onRestart();
    }
    
}
