/*
 * A preference screen activity whose onCreate only calls the superclass, so it loads no
 * preferences itself.
 */
package com.dalbelix.speedbump;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class NorsaVioPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
