package com.lanvinex.zebra;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preference screen. ZebraApp's listener applies the changes to the open game.
 */
public class PuzzlePreferences extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
