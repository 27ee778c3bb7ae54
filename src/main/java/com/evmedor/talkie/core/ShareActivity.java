/*
 * Passes the incoming share intent to the sharing receiver's handler, then finishes at once, so
 * this activity shows nothing itself.
 */
package com.evmedor.talkie.core;

import android.os.Bundle;

import com.evmedor.talkie.ui.module.files.SharingBroadcastReceiver;

/**
 * Activity used to share text & files
 */
public class ShareActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharingBroadcastReceiver.handleShare(this, getIntent());
		finish();
	}
}
