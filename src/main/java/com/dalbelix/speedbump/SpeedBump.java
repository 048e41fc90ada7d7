/*
 * Drives the app's main screen from an install state stored in the private "Speedbump"
 * preferences. onCreate compares the stored version with the package version, then initButtons
 * shows Activate, or Help, Locate and stop eTrack, according to that state. Button presses and the
 * activation steps (EULA screen, phone-number entry, service start) move the state forward. Work
 * is handed to SpeedBumpService by starting it with an action string from the constants here.
 * While the screen is resumed, status broadcasts re-run initButtons so it follows state changes
 * made elsewhere; receivers are registered in onResume and unregistered in onPause, and that
 * pairing must be kept.
 */
package com.dalbelix.speedbump;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

public class SpeedBump extends Activity {

    private static final String TAG = "SpeedBump";
	public static final String PACKAGE_NAME = "com.dalbelix.speedbump";
	
    public static final boolean DEBUG = false;

    /**
     * Status ids, numbered as SpeedBumpNotary's NOTIFICATION_* ids 1 to 4. The install states are
     * Preferences.APP_INSTALL_STATE_*.
     */
    public static final int APPLICATION_ACTIVATED = 1;
    public static final int APPLICATION_ACTIVATION_FAILED = 2;
    public static final int AIRPLANE_MODE_ON = 3;
    public static final int USE_GPS_DISABLED = 4;
	
	public static final String SERVICE_RESTART_ALARM = "restartAlarm";
    public static final String SERVICE_HEARTBEAT_ALARM = "heartBeatAlarm";
    public static final String SERVICE_INTERVAL_ALARM = "intervalAlarm";
	
	/**
	 * Intent actions for starting SpeedBumpService; each request method here sets one of these
	 * with setAction and then calls startService.
	 */
	public static final String SERVICE_ASSISTANCE = "Help";
	public static final String SERVICE_LOCATE = "Locate";
	public static final String SERVICE_SMS_COMMAND = "Sms";
	public static final String SERVICE_WAKEUP = "Wakeup";
	public static final String SERVICE_ETRACK = "ETrack";
	public static final String SERVICE_NAV_CAPTURE = "NavCapture";
	public static final String SERVICE_RESTART_REQUEST = "ServiceRestart";
	public static final String SERVICE_START_POWERON = "StartPowerOn";
	public static final String SERVICE_START_APP_ACTIVATE = "AppActivate";
	public static final String SERVICE_START_SERVICE_NOT_RUNNING = "ServiceNotRunning";
	
	/**
	 * Action names and extra keys for broadcasts; this activity listens only for
	 * APP_STATUS_UPDATE, ETRACK_STATUS_UPDATE and SERVICE_STATUS, and reads only the APP_STATUS
	 * extra.
	 */
	public static final String SETTINGS_UPDATE = "appSettings";
	public static final String SETTINGS_SAMPLE_RATE = "sampleRate";
	public static final String SETTINGS_LOCAL_ROAD_LIMIT = "localLimit";
	public static final String SETTINGS_SECONDARY_ROAD_LIMIT = "secondaryLimit";
	public static final String SETTINGS_HIGHWAY_ROAD_LIMIT = "highwayLimit";
	
	public static final String ETRACK_STATUS_UPDATE = "etrackStatus";
	public static final String SPEED_SAMPLE_UPDATE = "speedSample";
	public static final String SERVICE_STATUS_UPDATE = "serviceStatus";
	public static final String APP_STATUS_UPDATE = "appStatus";
	public static final String SERVICE_STATUS = "serverStatus";
	public static final String APP_STATUS = "appStatus";
    public static final String GPS_INFO_UPDATE = "gpsInfo";
	public static final String GPS_INFO_NAVIGATION_STATUS = "navStatus";
	public static final String GPS_INFO_LOCATION_UPDATES = "locationUpdates";
	public static final String GPS_INFO_AVERAGE_TTFF = "averageTTFF";
	public static final String NAV_DATA_UPDATE = "navData";
	public static final String NAV_DATA_LATITUDE = "ndLat";
	public static final String NAV_DATA_LONGITUDE = "ndLon";
	public static final String NAV_DATA_TIMESTAMP = "ndTimestamp";
	public static final String NAV_DATA_ACCURACY_DISTANCE = "ndAccuracyDistance";
	public static final String NAV_DATA_ACCURACY_HDOP = "ndAccuracyHdop";
	public static final String NAV_DATA_ACCURACY_VALID = "ndAccuracyValid";
	public static final String NAV_DATA_SPEED = "ndSpeed";
	public static final String NAV_DATA_HEADING = "ndHeading";
	public static final String NAV_DATA_SPEED_VALID = "ndSpeedValid";
	public static final String NAV_DATA_POSITION_VALID = "ndPosValid";
	public static final String NAV_DATA_HEADING_VALID = "ndHeadingValid";
	public static final String NAV_DATA_NEW_FIX = "newFix";
	public static final String NAV_DATA_ACCURACY_FLAGS = "ndAccuracyFlags";
	
	public static final String NAV_INFO_TIMESTAMP = "niTimestamp";
	public static final String NAV_INFO_LATITUDE = "niLat";
	public static final String NAV_INFO_LONGITUDE = "niLon";
	public static final String NAV_INFO_FLAGS = "niFlags";
	public static final String NAV_INFO_SPEED = "niSpeed";
	public static final String NAV_INFO_HEADING = "niHeading";
	public static final String NAV_INFO_ACCEL = "niAccel";
	
	/**
	 * Menu item ids that onOptionsItemSelected switches on.
	 */
	private static final int MENU_ABOUT = Menu.FIRST;
	private static final int MENU_APP_MONITOR = Menu.FIRST + 1;
	
	private Button help;
	private Button locate;
	/**
	 * One button whose meaning depends on the install state: Activate before activation, stop
	 * eTrack after it; its click handler re-reads the state rather than trusting the label.
	 */
	private Button actionBar;
	
	/**
	 * Activation progress dialog; null means none is showing, which stops showActivationProgress
	 * from opening a second one and makes clearActivationProgress do nothing when called again.
	 */
	private ProgressDialog pd = null;
	private Vibrator myVib;
	
	private boolean forceSetPhoneNumber = false;

    // Restores the activate button when a dialog is cancelled.
    DialogInterface.OnCancelListener dialogCancel = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			actionBar.setText(getString(R.string.main_activate_app));
			actionBar.setVisibility(View.VISIBLE);
		}
	};
	
	// Called when application or eTrack status updates.
	BroadcastReceiver appStatusUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra is only logged; handleAppStatusUpdate rebuilds the buttons from the stored
			// install state, not from the broadcast's value.
			SBLogger.logDebug(TAG, "appStatusUpdate: " + 
					intent.getExtras().getInt(APP_STATUS));
			handleAppStatusUpdate();
		}
	};
	
	// Called when service status updates.
	BroadcastReceiver serviceStatusUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		    return;
		}
	};

	/**
	 * Scans up to 500 running services and returns true for the first whose class name contains
	 * ".SpeedBumpService". It is static so it can be called with any Context.
	 */
	static boolean isServiceRunning(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		RunningServiceInfo rsi;
		List<RunningServiceInfo> rs = am.getRunningServices(500);
		for (int i = 0; i < rs.size(); i++) {
			rsi = rs.get(i);
			if (rsi.service.getClassName().contains(".SpeedBumpService"))
				return true;
		}
		return false;
	}
	
    /**
     * Reads the stored eTrack state; isEtrackOn treats only the value 1 as on, so the default and
     * every other value count as off.
     */
    private int getEtrackState() {
    	SharedPreferences settings = 
	      	getSharedPreferences("Speedbump", Context.MODE_PRIVATE);
    	return(settings.getInt("eTrackStatus", Preferences.ETRACK_STATE_DEFAULT));
    }
    
    private boolean isEtrackOn() {
    	return (getEtrackState() == 1);
    }
	
    /**
     * Looks up this package's versionName. A failed lookup leaves null, and null never equals the
     * stored string, so checkInstallInfo then takes the reset branch.
     */
    private String getAppPackageVersion() {
        String v = null;
        try {
        	PackageManager pm = getPackageManager();
        	PackageInfo p = pm.getPackageInfo(PACKAGE_NAME,
        										0);
        	v = p.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return v;
    }
	
    /**
     * Returns an empty string when no version has been saved yet, so a first launch differs from
     * any non-empty package version.
     */
    private String getAppInstalledVersion() {
		SharedPreferences settings = 
			getSharedPreferences("Speedbump", Context.MODE_PRIVATE);
		return settings.getString("appVersion", "");
    }
    
    /**
     * commit writes synchronously, so the next read in this activity sees the new value.
     */
    private void setAppInstalledVersion(String s) {
    	SharedPreferences settings = 
    		getSharedPreferences("Speedbump", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString("appVersion", s);
        editor.commit();
    }
    
    private int getAppInstallState() {
		SharedPreferences settings = 
			getSharedPreferences("Speedbump", Context.MODE_PRIVATE);
		return settings.getInt("appInstState", Preferences.APP_INSTALL_STATE_DEFAULT);
    }
    
    /**
     * Written with commit so that initButtons and the click handler, which re-read the state, see
     * the change at once.
     */
    private void setAppInstallState(int state) {
    	SharedPreferences settings = 
    		getSharedPreferences("Speedbump", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putInt("appInstState", state);
        editor.commit();
    }
	
    // Determine if application is being upgraded.
    private void checkInstallInfo() {
    	String appInstalledVersion = getAppInstalledVersion();
    	String appPackageVersion = getAppPackageVersion();
    	SBLogger.logDebug(TAG, "appInstalledVersion=" + appInstalledVersion +
    			",packageVersion=" + appPackageVersion +
    			",appInstallState=" + getAppInstallState() +
    			"," + appInstalledVersion.equals(appPackageVersion));
    	// A new install or upgrade clears the logs and drops the state to never run; onResume then
    	// writes the defaults through initPreferences. The current version is saved in both
    	// branches, so the reset happens once per version change.
    	if (appInstalledVersion.equals(appPackageVersion)) {
    		// Same version, activated, but the service is gone, so restart it.
    		if ((getAppInstallState() == Preferences.APP_INSTALL_STATE_ACTIVATED) &&
    			!isServiceRunning(this)) {
    			startServiceNotRunning();
    		}
    	} else {
    		SBLogger.clearLogs();
    		SBLogger.logDebug(TAG, "clearLogs and resetApp for install -> " + 
    				appPackageVersion);
    		setAppInstallState(Preferences.APP_INSTALL_STATE_NEVER_RUN);
    	}
    	setAppInstalledVersion(appPackageVersion);
    }
    
	/**
	 * An 11-digit number starting with 1 loses that digit before it is stored as unitId; for
	 * example 12345678901 becomes 2345678901. Other lengths are stored unchanged.
	 */
	private void setUnitID(String un) {
		SBLogger.logDebug(TAG, "setUnitID: " + un);
    	SharedPreferences settings = 
    		getSharedPreferences("Speedbump", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        if ((un.length() == 11) && (un.startsWith("1"))) {
        	un = un.substring(1);
        }
        editor.putString("unitId", un);
        editor.commit();
	}
	
	/**
	 * Prefers the stored unitId and asks TelephonyManager for the line number only when none is
	 * stored, applying the same leading-1 trim as setUnitID. A null line number yields an empty
	 * string unless forceSetPhoneNumber is set and the device id matches one fixed value, in which
	 * case a fixed number is returned. Nothing is stored here.
	 */
	private String getMyPhoneNumber() {
		TelephonyManager t = 
			(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		SharedPreferences settings = 
			getSharedPreferences("Speedbump", Context.MODE_PRIVATE);
		String pn = settings.getString("unitId", "");
		if (pn.length() == 0) {
			if (t.getLine1Number() == null) {
				if ((forceSetPhoneNumber) &&
					(t.getDeviceId().equals("350000000000001"))) {
					pn = "5555550100";
				}
			} else {
				pn = t.getLine1Number();
				if ((pn.length() == 11) && (pn.startsWith("1"))) {
					pn = pn.substring(1);
				}
			}
		}
		return pn;
	}
	
	private boolean setPhoneNumber(String un) {
		// Accepts only input exactly 10 characters long that Long.parseLong can parse; for example
		// "555-0100" fails on length and "12345abcde" fails on parsing. Either way it returns
		// false with nothing stored.
		if (un.length() == 10) {
			try {
				Long.parseLong(un);
			} catch (NumberFormatException e) {
				return false;
			}
			setUnitID(un);
			// Only the manual-identifier state (EULA accepted) advances, to not activated, and
			// starts the service for activation. In other states the number is stored, and true is
			// still returned so the caller shows progress.
			if (getAppInstallState() == Preferences.APP_INSTALL_STATE_EULA_ACCEPTED) {
				setAppInstallState(Preferences.APP_INSTALL_STATE_NOT_ACTIVATED);
				startService();
			}
			return true;
		}
		return false;
	}
	
    // Asks the user for the phone number when it can't be taken from the device.
	private void inputPhoneNumber() {
		
        // The field is prefilled with whatever getMyPhoneNumber finds, which may be empty.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
		
		alert.setTitle(getString(R.string.enter_telephone_number));
		input.setText(getMyPhoneNumber());
		alert.setView(input);
		
		alert.setPositiveButton(getString(R.string.unit_config_ok), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Trimmed input goes through setPhoneNumber; invalid input just closes the dialog
				// with no message, and the user can press Activate again.
				String un = input.getText().toString().trim();
				if (setPhoneNumber(un)) {
					showActivationProgress();
				}
				dialog.cancel();
			}
		});
		
		alert.setNegativeButton(getString(R.string.unit_config_cancel), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		alert.show();
	}
	
    /**
     * A number from the device or preferences that is exactly 10 characters is used without
     * asking; any other length opens the entry dialog.
     */
    private void setUnitIdentifier() {
		String p = getMyPhoneNumber();
		if (p.length() != 10) {
			inputPhoneNumber();
		} else {
			if (setPhoneNumber(p)) {
				showActivationProgress();
			}
		}
	}
    
    /**
     * Writes the server defaults and moves the state from never run to EULA not accepted, so the
     * next activateApplication shows the EULA.
     */
    private void initPreferences() {
		SharedPreferences settings = 
			getSharedPreferences("Speedbump", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString("serverAddress", Preferences.SERVER_ADDRESS_DEFAULT);
        editor.putInt("appInstState", Preferences.APP_INSTALL_STATE_EULA_NOT_ACCEPTED);
        editor.putInt("serverPort", Preferences.SERVER_PORT_DEFAULT);
        editor.commit();
    }
    
    /**
     * Rebuilds visibility from scratch: all three buttons are hidden first, then the state decides
     * which reappear, and a state outside the cases leaves all hidden. It runs from onCreate,
     * onResume and every app or eTrack broadcast.
     */
    private void initButtons() {
        help = (Button) findViewById(R.id.send_help);
        locate = (Button) findViewById(R.id.send_locate);
        actionBar = (Button) findViewById(R.id.action_bar);
        
        help.setVisibility(View.INVISIBLE);
    	locate.setVisibility(View.INVISIBLE);
    	actionBar.setVisibility(View.INVISIBLE);

    	switch (getAppInstallState()) {
    	case Preferences.APP_INSTALL_STATE_NEVER_RUN:
    	case Preferences.APP_INSTALL_STATE_EULA_NOT_ACCEPTED:
    	case Preferences.APP_INSTALL_STATE_EULA_ACCEPTED:
    	case Preferences.APP_INSTALL_STATE_NOT_ACTIVATED:
    		actionBar.setText(getString(R.string.main_activate_app));
    		actionBar.setVisibility(View.VISIBLE);
    		break;
    	// Activated: Help and Locate appear, and the action bar shows only while eTrack is on, as
    	// a stop button.
    	case Preferences.APP_INSTALL_STATE_ACTIVATED:
    		clearActivationProgress();
    		help.setVisibility(View.VISIBLE);
    		locate.setVisibility(View.VISIBLE);
    		if (isEtrackOn()) {
	    		actionBar.setText(getString(R.string.main_stop_etrack));
	    		actionBar.setVisibility(View.VISIBLE);
    		}
    		break;
    	case Preferences.APP_INSTALL_STATE_ACTIVATION_FAILED:
    		clearActivationProgress();
    		actionBar.setText(getString(R.string.main_activate_app));
    		actionBar.setVisibility(View.VISIBLE);
    		showActivationFailedNotice();
    		// Moving to not activated stops the failure notice from reopening on every later
    		// refresh, since this runs on each resume and each status broadcast.
    		setAppInstallState(Preferences.APP_INSTALL_STATE_NOT_ACTIVATED);
    		break;
    	}
    }
	
    /**
     * Each service request is a startService call whose action names the job; Android creates the
     * service first if it is not running.
     */
    private void startServiceNotRunning() {
    	Intent h = new Intent(this, SpeedBumpService.class);
    	h.setAction(SERVICE_START_SERVICE_NOT_RUNNING);
    	startService(h);
    }
    
    private void sendAssistance() {
    	Intent h = new Intent(this, SpeedBumpService.class);
    	h.setAction(SERVICE_ASSISTANCE);
    	startService(h);
    }
    
    private void sendLocate() {
    	Intent h = new Intent(this, SpeedBumpService.class);
    	h.setAction(SERVICE_LOCATE);
    	startService(h);
    }
    
    /**
     * Shown as indeterminate and not cancelable, so it goes away only through
     * clearActivationProgress, which initButtons calls on activated or activation failed, and
     * onDestroy calls.
     */
    private void showActivationProgress() {
    	if (pd == null) {
    		pd = ProgressDialog.show(this, null, 
    				getString(R.string.activating_application), true, false);
    	}
    }
    
    private void clearActivationProgress() {
    	if (pd != null) {
	    	pd.dismiss();
	    	pd = null;
    	}
    }
    
    private void showActivationFailedNotice() {
    	Intent i = new Intent(this, SpeedbumpDialogActivity.class);
    	startActivity(i);
    }
    
    /**
     * Acts on the stored state; never run, not activated and activated match no case and do
     * nothing. On activation failure the notice screen opens and this activity finishes.
     */
    private void activateApplication() {
    	switch (getAppInstallState()) {
    	case Preferences.APP_INSTALL_STATE_EULA_NOT_ACCEPTED: // Display EULA.
    		showEULA();
    		break;
    	case Preferences.APP_INSTALL_STATE_EULA_ACCEPTED: // Set identifier manually.
    		setUnitIdentifier();
    		break;
    	case Preferences.APP_INSTALL_STATE_ACTIVATION_FAILED: // Show activation failed notice
    		showActivationFailedNotice();
    		finish();
    		break;
    	}
    }
    
    /**
     * Stopping eTrack is a service request with the ETRACK action, followed by tap feedback.
     */
    private void stopEtrack() {
    	Intent h = new Intent(this, SpeedBumpService.class);
    	h.setAction(SERVICE_ETRACK);
    	startService(h);
       	vibrateFeedback();
    }

    /**
     * appStatusUpdate is registered twice with separate filters so one receiver gets both actions;
     * a single unregisterReceiver call removes every registration of that receiver.
     */
    private void registerAppStatusReceiver() {
   		registerReceiver(appStatusUpdate, new IntentFilter(APP_STATUS_UPDATE));
   		registerReceiver(appStatusUpdate, new IntentFilter(ETRACK_STATUS_UPDATE));
  		registerReceiver(serviceStatusUpdate, new IntentFilter(SERVICE_STATUS));
    }
    
    private void unregisterAppStatusReceiver() {
   		unregisterReceiver(appStatusUpdate);
   		unregisterReceiver(serviceStatusUpdate);
    }
    
    /**
     * Vibrates for 100 ms as tap feedback; myVib is set in onCreate, so this must not run before
     * then.
     */
    private void vibrateFeedback() {
    	myVib.vibrate(100);
    }
    
    /**
     * Starts the service with the activation action; setPhoneNumber calls it once a number is
     * stored in the EULA accepted state.
     */
    private void startService() {
    	Intent start = new Intent(this, SpeedBumpService.class);
    	start.setAction(SERVICE_START_APP_ACTIVATE);
    	startService(start);
    }
    
    private void handleAppStatusUpdate() {
    	initButtons();
    }
    
    private void speedBumpPause() {
    	unregisterAppStatusReceiver();
    }
    
    private void speedBumpResume() {
    	registerAppStatusReceiver();
    	initButtons();
    	// The state is re-read after initButtons, which may have turned activation failed into not
    	// activated, so swapping these steps changes which branch runs.
    	switch (getAppInstallState()) {
    	// Never run only writes defaults here; the screen already shows Activate, and the EULA
    	// waits for that press.
    	case Preferences.APP_INSTALL_STATE_NEVER_RUN:
    		initPreferences();
    		break;
    	case Preferences.APP_INSTALL_STATE_EULA_ACCEPTED: // Set identifier manually.
    		setUnitIdentifier();
    		break;
    	case Preferences.APP_INSTALL_STATE_ACTIVATED:
        	// An activated app whose service has stopped is restarted with the not-running action.
        	if (!isServiceRunning(this)) {
        		startServiceNotRunning();
        	}
        	break;
    	case Preferences.APP_INSTALL_STATE_ACTIVATION_FAILED:
    		inputPhoneNumber();
    		break;
    	}
    }
    
    private void showEULA() {
    	Intent ea = new Intent(this, AppEULA.class);
    	startActivity(ea);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        SBLogger.logDebug(TAG, "Created");
        setContentView(R.layout.main);
        // The version check runs before initButtons so that a reset to never run shows in the
        // first button layout.
        checkInstallInfo();

        initButtons();
        myVib = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
        
        help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SBLogger.logDebug(TAG, "Send Help");
				sendAssistance();
				vibrateFeedback();
			}
        });
        
        locate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SBLogger.logDebug(TAG, "Send Locate");
				sendLocate();
				vibrateFeedback();
			}
        });
        
        // The handler re-reads the stored state on each press, so it stays correct after
        // broadcasts or other screens change it.
        actionBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (getAppInstallState()) {
				case Preferences.APP_INSTALL_STATE_ACTIVATED:
					SBLogger.logDebug(TAG, "StopEtrack");
					stopEtrack();
					break;
				case Preferences.APP_INSTALL_STATE_NOT_ACTIVATED:
					// Not activated is moved back to EULA accepted before falling through, so
					// activateApplication takes the manual-identifier branch.
					setAppInstallState(Preferences.APP_INSTALL_STATE_EULA_ACCEPTED);
				// Note: No break here. Want to activate.
				case Preferences.APP_INSTALL_STATE_EULA_NOT_ACCEPTED:
				case Preferences.APP_INSTALL_STATE_EULA_ACCEPTED:
				case Preferences.APP_INSTALL_STATE_ACTIVATION_FAILED:
					activateApplication();
					break;
				}
			}
        });
    }
    
    @Override
    public void onStart() {
        super.onStart();
        SBLogger.logInfo(TAG, "Started");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	SBLogger.logInfo(TAG, "Stopped");
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	SBLogger.logInfo(TAG, "Destroyed");
    	// Listeners are cleared so the anonymous listener objects no longer hold this activity.
    	help.setOnClickListener(null);
    	locate.setOnClickListener(null);
    	actionBar.setOnClickListener(null);
    	// The progress window belongs to this activity and goes with it.
    	clearActivationProgress();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	SBLogger.logInfo(TAG, "Paused");
    	speedBumpPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	SBLogger.logInfo(TAG, "Resumed");
    	speedBumpResume();
    }
	
    /**
     * Adds the About item for each of the six listed install states and returns true; any other
     * value adds nothing and returns false.
     */
    private boolean setOptionsMenu(Menu menu) {
    	boolean rv = false;
		
    	switch (getAppInstallState()) {
    	case Preferences.APP_INSTALL_STATE_NEVER_RUN:
    	case Preferences.APP_INSTALL_STATE_EULA_NOT_ACCEPTED:
    	case Preferences.APP_INSTALL_STATE_EULA_ACCEPTED:
    		menu.add(0, MENU_ABOUT, 0, R.string.menu_about);
    		rv = true;
    		break;
    	case Preferences.APP_INSTALL_STATE_NOT_ACTIVATED:
    	case Preferences.APP_INSTALL_STATE_ACTIVATED:
    	case Preferences.APP_INSTALL_STATE_ACTIVATION_FAILED:
    		menu.add(0, MENU_ABOUT, 0, R.string.menu_about);
    		rv = true;
    		break;
    	}
    	return rv;
    }
   
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
       return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       // Android normally calls this once, so the menu reflects the install state at that moment;
       // the superclass result is what gets returned.
       boolean result = super.onCreateOptionsMenu(menu);
       setOptionsMenu(menu);
       return result;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       // Each handled id starts its screen and returns true; any other id returns false.
       super.onOptionsItemSelected(item);

       switch (item.getItemId()) {
          case MENU_ABOUT:
              Intent i = new Intent(this, AboutSpeedBump.class);
              startActivity(i);
              return true;
          case MENU_APP_MONITOR:
              i = new Intent(this, AppMonitor.class);
              startActivity(i);
              return true;
       }
       return false;
   }
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
   }
}
