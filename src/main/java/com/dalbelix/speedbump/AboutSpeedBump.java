/*
 * Shows the about screen. After the layout is set, the version view is filled with the version
 * label and the installed package's versionName, plus a Trial line when the license is a trial.
 * Each lifecycle callback only logs to SBLogger and calls the superclass.
 */
package com.dalbelix.speedbump;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class AboutSpeedBump extends Activity {
    private static final String TAG = "SBAbout";
 
    /**
     * Builds label, space, versionName; "Trial".equals is false for a null license, so only an
     * exact Trial match adds the second line. If the package lookup throws NameNotFoundException,
     * the view keeps its layout text.
     */
    private void setVersion() {
	TextView tv = (TextView) findViewById(R.id.speed_bump_version);

	try {
	    String v = getString(R.string.version) + " " +
		    this.getPackageManager().getPackageInfo("com.dalbelix.speedbump", 0 ).versionName;
	    if( "Trial".equals(Preferences.getAppInstalledLicense()) )
	    	v += "\nTrial";
            tv.setText( v );
	}
	catch(PackageManager.NameNotFoundException e) {
	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	SBLogger.logInfo(TAG, "Created");
	// Must come before setVersion, whose findViewById only finds views in this layout.
	setContentView(R.layout.about_speed_bump);
	
	setVersion();
	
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
	SBLogger.logInfo(TAG, "Destroyed" );
	super.onDestroy();
    }
    
    @Override
    public void onRestart() {
    	SBLogger.logInfo( TAG, "Restarted" );
    	super.onRestart();
    }
    
}
