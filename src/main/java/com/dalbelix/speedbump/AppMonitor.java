/*
 * Displays the speed bump service's status: whether it runs, the app state, the saved sampling and
 * limit settings, and GPS counters. onCreate sets the layout and caches views and label arrays.
 * Each onResume refreshes the display from the Speedbump preferences and registers six broadcast
 * receivers; each onPause unregisters them and drops the held menu, so updates arrive only while
 * the screen is in the foreground. Three menu items start SpeedBumpService with Locate, Help or
 * ETrack actions and are visible only while the service runs.
 */
package com.dalbelix.speedbump;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.norsavio.messages.NorsaVioParameters;

import java.util.List;

public class AppMonitor extends Activity {
    private static final String TAG = "SBMonitor";

    /**
     * Menu last passed to onPrepareOptionsMenu and cleared in onPause; while it is set, service
     * status broadcasts re-run updateMenuItems on it.
     */
    private Menu myMenu = null;
    /**
     * Labels from R.array.server_status indexed by status code. initMonitorData uses 0 for running
     * and 1 for not running, and broadcasts supply the index in the serverStatus extra, which must
     * lie within the array.
     */
    private CharSequence[] serviceStates;
    /**
     * Labels from R.array.app_status, indexed by the appStatus extra of appStatus broadcasts.
     */
    private CharSequence[] appStates;
    
    private TextView serviceStatus;
    private TextView appStatus;
    private TextView samplingRate;
    private TextView localLimit;
    private TextView secondaryLimit;
    private TextView highwayLimit;
    private TextView gpsOnOffStatus;
    private TextView locationUpdates;
    private TextView avgTTFF;
    
    /**
     * Consecutive IDs from Menu.FIRST; updateMenuItems and onOptionsItemSelected find the items by
     * these values.
     */
    private static final int MENU_SEND_ASSISTANCE = Menu.FIRST;
    private static final int MENU_SEND_LOCATE = MENU_SEND_ASSISTANCE + 1;
    private static final int MENU_ETRACK_CONTROL = MENU_SEND_LOCATE + 1;
    
    /**
     * Adds the three service items to group 0, all with order 0, and returns what the superclass's
     * onCreateOptionsMenu returned.
     */
    private boolean setOptionsMenu(Menu menu) {
	boolean result = super.onCreateOptionsMenu(menu);
	menu.add(0, MENU_SEND_ASSISTANCE, 0, R.string.service_help_text );
	menu.add(0, MENU_SEND_LOCATE, 0, R.string.service_locate_text );
	menu.add(0, MENU_ETRACK_CONTROL, 0, R.string.service_start_etrack_text );
	
	return result;	
    }
    
    /**
     * Must run after setContentView, since findViewById only sees the current layout, and before
     * any update method writes to these fields.
     */
    private void initStrings() {
	serviceStates = getResources().getTextArray( R.array.server_status );
	appStates = getResources().getTextArray( R.array.app_status );
	
	serviceStatus = (TextView) findViewById( R.id.service_status );
	appStatus = (TextView) findViewById( R.id.application_status );
	samplingRate = (TextView) findViewById( R.id.sampling_rate_value );
	localLimit = (TextView) findViewById( R.id.local_road_limit_value );
	secondaryLimit = (TextView) findViewById( R.id.secondary_road_limit_value );
	highwayLimit = (TextView) findViewById( R.id.highway_limit_value );
	gpsOnOffStatus = (TextView) findViewById( R.id.gps_onoff_status_value );
	locationUpdates = (TextView) findViewById( R.id.location_updates_value );
	avgTTFF = (TextView) findViewById( R.id.average_ttff_value );
    }

	/**
	 * Asks ActivityManager for up to 500 running services and returns true on the first whose
	 * class name contains .SpeedBumpService as a substring; false when none matches or the list is
	 * empty.
	 */
	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
		List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices( 500 );
		
		for ( int i = 0; i < runningServices.size(); i++ ) {
			ActivityManager.RunningServiceInfo r = runningServices.get( i );
			if( r.service.getClassName().contains(".SpeedBumpService") ) {			
			    return true;
			}
		}
		return false;
	}
    
    private void initMonitorData() {
    	// Index into serviceStates: 1 means not running and is replaced by 0 when the service is
    	// found.
    	int serviceState = 1;
    	
    	if( isServiceRunning() )
    		serviceState = 0;
    	setServiceStatus( (String) serviceStates[serviceState] );
    	
    	SharedPreferences settings = AppMonitor.this.getSharedPreferences("Speedbump", Context.MODE_PRIVATE);
        // A value that was never saved shows the parameter's default.
        setSettings(
        	settings.getInt("speedSampleInterval", NorsaVioParameters.SPEED_SAMPLING_INTERVAL_DEFAULT),	// sampling interval
        	settings.getInt("localRoadLimit", NorsaVioParameters.LOCAL_ROAD_LIMIT_DEFAULT),		// local road speed limit
        	settings.getInt("secondaryRoadLimit", NorsaVioParameters.SECONDARY_ROAD_LIMIT_DEFAULT), 	// secondary road speed limit
        	settings.getInt("highwayLimit", NorsaVioParameters.HIGH_SPEED_LIMIT_DEFAULT));   	// highway speed limit
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	SBLogger.logInfo(TAG, "Created");
	// The layout must be set before initStrings looks up its views.
	setContentView(R.layout.speed_bump);

	initStrings();
	super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
	SBLogger.logInfo(TAG, "Started");
	super.onStart();
    }

    @Override
    protected void onResume() {
	SBLogger.logInfo(TAG, "Resumed");
	initMonitorData();		// read in the latest settings
	// Paired with unregisterServiceUpdateReceivers in onPause; each receiver is registered once
	// per resume, so it is unregistered exactly once per pause.
	registerServiceUpdateReceivers();
	super.onResume();
    }

    @Override
    protected void onPause() {
	// Dropping the menu keeps status broadcasts from touching it until onPrepareOptionsMenu
	// supplies it again.
	myMenu = null;
	unregisterServiceUpdateReceivers();
	SBLogger.logInfo(TAG, "Paused" );
	super.onPause();
    }

    @Override
    protected void onStop() {
	SBLogger.logInfo(TAG, "Stopped");
	super.onStop();
    }

    @Override
    public void onDestroy() {
	SBLogger.logInfo(TAG, "Destroyed" );
	super.onDestroy();
    }
    
    @Override
    public void onRestart() {
    	SBLogger.logInfo( TAG, "Restarted" );
    	super.onRestart();
    }
	
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	return setOptionsMenu(menu);
    }
    
    /**
     * Shows all three service items when isServiceRunning finds the service and hides all three
     * otherwise; each call rescans the running services.
     */
    private void updateMenuItems( Menu menu ) {
	MenuItem iEtrackControl = menu.findItem(MENU_ETRACK_CONTROL);
	MenuItem iLocate = menu.findItem(MENU_SEND_LOCATE);
	MenuItem iAssistance = menu.findItem(MENU_SEND_ASSISTANCE);
	if( !isServiceRunning() ) {
	    iEtrackControl.setVisible( false );
	    iLocate.setVisible(false);
	    iAssistance.setVisible(false);
	}
	else {
	    iEtrackControl.setVisible( true );
	    iLocate.setVisible(true);
	    iAssistance.setVisible(true);
	}
    }
    
    /**
     * Stores the menu for later status broadcasts, then sets the items' visibility from a fresh
     * running-service check before the menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	boolean result = super.onPrepareOptionsMenu(menu);
	
	myMenu = menu;
	updateMenuItems( menu );
	
	MenuItem iLocate = menu.findItem(MENU_SEND_LOCATE);
	MenuItem iAssistance = menu.findItem(MENU_SEND_ASSISTANCE);
	MenuItem iEtrackControl = menu.findItem(MENU_ETRACK_CONTROL);
	
	if( !isServiceRunning() ) {
	    iEtrackControl.setVisible(false);
	    iLocate.setVisible(false);
	    iAssistance.setVisible(false);
	}
	else {
	    iEtrackControl.setVisible( true );
	    iLocate.setVisible(true);
	    iAssistance.setVisible(true);
	}
	return result;
    }

    /**
     * Each service item starts SpeedBumpService with an intent whose action names the request;
     * startService delivers it to the service, creating it if needed. Unknown IDs return false so
     * the system can handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	super.onOptionsItemSelected(item);
        boolean isHandled = true;
        
        switch ( item.getItemId() ) {
	case MENU_SEND_LOCATE:
	    Intent locate = new Intent( AppMonitor.this, SpeedBumpService.class );
	    locate.setAction("Locate");
	    startService(locate);
	    break;
	    
	case MENU_SEND_ASSISTANCE:
	    Intent help = new Intent( AppMonitor.this, SpeedBumpService.class );
	    help.setAction("Help");
	    startService(help);
	    break;
	    
	case MENU_ETRACK_CONTROL:
	    Intent etrack = new Intent( AppMonitor.this, SpeedBumpService.class );
	    etrack.setAction("ETrack");
	    startService(etrack);
	    break;
	    
	default:
	    isHandled = false;
	    break;
	}
	
        return(isHandled);
    }
    
    private void setServiceStatus(String status) {
	serviceStatus.setText(status);
    }
    
    private void setAppStatus(String status) {
	appStatus.setText(status);
    }
	
    /**
     * Converts each int to its decimal text, for example 55 becomes "55", then fills the four
     * setting views.
     */
    private void setSettings( int sampleRate, int localLimit, int secondaryLimit, int highwayLimit) {
	setSettings(Integer.toString(sampleRate), Integer.toString(localLimit),
		Integer.toString(secondaryLimit), Integer.toString(highwayLimit));
    }
    
    private void setSettings( String sampleRate, String localLimit, String secondaryLimit, String highwayLimit) {
	samplingRate.setText( sampleRate );
	this.localLimit.setText( localLimit );
	this.secondaryLimit.setText( secondaryLimit );
	this.highwayLimit.setText( highwayLimit );
    }
    
    private void setGpsInfo( String onoff, String lu, String attff) {
	gpsOnOffStatus.setText(onoff);
	locationUpdates.setText(lu);
	avgTTFF.setText(attff);
    }
    
    /**
     * Looks up the label by the serverStatus extra, using 0 when it is absent, prefixes a space,
     * and refreshes the menu only while one is held.
     */
    private void updateServiceStatus(Intent intent) {
	setServiceStatus( " " + serviceStates[intent.getIntExtra("serverStatus", 0)] );
	if( myMenu != null )
	    updateMenuItems( myMenu );
    }
    
    /**
     * Same lookup for the appStatus extra, defaulting to index 0 when the extra is absent.
     */
    private void updateAppStatus(Intent intent) {
	setAppStatus( " " + appStates[intent.getIntExtra("appStatus", 0)] );
    }		

    /**
     * Missing extras display as 0 here, unlike initMonitorData, which falls back to the parameter
     * defaults.
     */
    private void updateSettings(Intent intent) {
	setSettings(
		intent.getIntExtra("sampleRate", 0),
		intent.getIntExtra("localLimit", 0),
		intent.getIntExtra("secondaryLimit", 0),
		intent.getIntExtra("highwayLimit", 0));
    }		

    private void updateSpeedSample(Intent intent) {
	
    }
    	
    private void updateGpsInfo(Intent intent) {
	// "On" if either GPS flag is set. For example, navStatus 0x02 or 0x10 gives "On", while 0x01
	// or 0x04 gives "Off".
	setGpsInfo(
		((intent.getIntExtra("navStatus", 0) & (Navigator.USE_GPS_LOCATION_UPDATES | Navigator.USE_GPS_NMEA_UPDATES)) > 0) ? "On" : "Off",
		Integer.toString(intent.getIntExtra("locationUpdates", 0)),
		Integer.toString(intent.getIntExtra("averageTTFF", 0))
		);
    }	
    
    private void updateNavData(Intent intent) {
    }
    
    /**
     * Each receiver forwards its intent to the matching update method; registerReceiver without a
     * handler delivers onReceive on the main thread, so the views can be set directly.
     */
    BroadcastReceiver serviceStatusUpdate = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) { updateServiceStatus(intent); }
    };

    BroadcastReceiver appStatusUpdate = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) { updateAppStatus(intent); }
    };
    
    BroadcastReceiver settingsUpdate = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) { updateSettings(intent); }
    };
    
    BroadcastReceiver speedSampleUpdate = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) { updateSpeedSample(intent); }
    };
    
    BroadcastReceiver gpsInfoUpdate = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) { updateGpsInfo(intent); }
    };
    
    BroadcastReceiver navDataUpdate = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) { updateNavData(intent); }
    };
	
    /**
     * Registers the receiver for exactly one action string, logging the action first.
     */
    private void registerReceiver(BroadcastReceiver receiver, String action) {
    	SBLogger.logInfo(TAG, "Register broadcast receiver: " + action);
    	registerReceiver( receiver, new IntentFilter(action));		    	
    }
    
    /**
     * These action strings must match the ones broadcast to this screen and the list in
     * unregisterServiceUpdateReceivers.
     */
    private void registerServiceUpdateReceivers() {
	registerReceiver( serviceStatusUpdate, "serviceStatus" );		    	
	registerReceiver( appStatusUpdate, "appStatus" );		    	
	registerReceiver( settingsUpdate, "appSettings" );		    	
	registerReceiver( speedSampleUpdate, "speedSample" );
	registerReceiver( gpsInfoUpdate, "gpsInfo" );	    	
	registerReceiver( navDataUpdate, "navData" );	    	
    }
    
    /**
     * The action is used only in the log line; Android removes the receiver from every filter it
     * was registered with.
     */
    private void unregisterReceiver(BroadcastReceiver receiver, String action) {
    	SBLogger.logInfo(TAG, "Unregister broadcast receiver: " + action);
    	unregisterReceiver( receiver );		    	
    }
    
    /**
     * Must cover the same receivers as registerServiceUpdateReceivers, because unregistering one
     * that is not registered throws IllegalArgumentException.
     */
    private void unregisterServiceUpdateReceivers() {
	unregisterReceiver( serviceStatusUpdate, "serviceStatus" );		    	
	unregisterReceiver( appStatusUpdate, "appStatus" );		    	
	unregisterReceiver( settingsUpdate, "appSettings" );		    	
	unregisterReceiver( speedSampleUpdate, "speedSample" );
	unregisterReceiver( gpsInfoUpdate, "gpsInfo" );	    	
	unregisterReceiver( navDataUpdate, "navData" );	    	
    }
}
