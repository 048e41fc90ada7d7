/*
 * Shows the license screen with accept and decline buttons. Accept stores the accepted install
 * state in the Speedbump preferences and closes the screen. Decline closes it without writing, so
 * the stored state keeps its previous value. The other lifecycle callbacks only log and call the
 * superclass.
 */
package com.dalbelix.speedbump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AppEULA extends Activity {
    private static final String TAG = "SBEula";

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	SBLogger.logInfo(TAG, "Created" );

	setContentView(R.layout.eula);

	// Both buttons come from the eula layout set above, so setContentView must stay before these
	// lookups or they return null.
	Button accept = (Button) findViewById(R.id.eula_accept);
	Button decline = (Button) findViewById(R.id.eula_decline);

	accept.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		eulaAccept();
		finish();
	    }
	});

	// Declining writes nothing; whatever appInstState was stored before, or none at all, stays in
	// place.
	decline.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		finish();
	    }
	});
    }

    @Override
    public void onStart() {
	SBLogger.logInfo(TAG, "Started" );
	super.onStart();
    }

    @Override
    protected void onResume() {
	SBLogger.logInfo(TAG, "Resumed" );
	super.onResume();
    }

    @Override
    protected void onPause() {
	SBLogger.logInfo(TAG, "Paused" );
	super.onPause();
    }

    @Override
    protected void onStop() {
	SBLogger.logInfo(TAG, "Stopped" );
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

    /**
     * Stores appInstState EULA accepted in the "Speedbump" preferences. BootUpReceiver starts the
     * service only for states past EULA not accepted. commit writes before the activity finishes.
     */
    private void eulaAccept() {
	SharedPreferences settings = getSharedPreferences("Speedbump", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();
	editor.putInt("appInstState", Preferences.APP_INSTALL_STATE_EULA_ACCEPTED );
	editor.commit();
    }

}
