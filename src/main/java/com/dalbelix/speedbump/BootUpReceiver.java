/*
 * Runs on any broadcast it receives, whatever the action, and reads the stored appInstState, using
 * APP_INSTALL_STATE_DEFAULT when none was saved. The never-run and EULA-not-accepted states do
 * nothing. Any other value clears eTrackStatus to 0 and starts SpeedBumpService with the
 * StartPowerOn action.
 */
package com.dalbelix.speedbump;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootUpReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
	SharedPreferences settings = context.getSharedPreferences("Speedbump", Context.MODE_PRIVATE);
	int appInstState = settings.getInt("appInstState", Preferences.APP_INSTALL_STATE_DEFAULT );
	SBLogger.logDebug("SBBootUpReceiver", "appInstallState=" + appInstState);
	// The default branch catches every state except the two listed, including values this switch
	// does not name.
	switch( appInstState ) {
	case Preferences.APP_INSTALL_STATE_NEVER_RUN:
	case Preferences.APP_INSTALL_STATE_EULA_NOT_ACCEPTED:
	    break;
	    
	default:
	    // Reset the eTrack status and start the speed bump service on power on
	    SharedPreferences.Editor editor = context.getSharedPreferences("Speedbump", Context.MODE_PRIVATE).edit();
	    editor.putInt( "eTrackStatus", 0 );
	    editor.commit();
	    Intent start = new Intent( context, SpeedBumpService.class );
	    start.setAction( "StartPowerOn" );
	    context.startService(start);
	    break;
	}
    }
}
