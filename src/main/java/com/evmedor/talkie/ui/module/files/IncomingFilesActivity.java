/*
 * Hosts IncomingFilesFragment and keeps a reference to it, taken from the container after
 * recreation, so that hardware keys can be forwarded to it.
 */
package com.evmedor.talkie.ui.module.files;

import android.os.Bundle;
import android.view.KeyEvent;

import com.evmedor.talkie.core.BaseActivity;
import com.evmedor.talkie.core.CoreIds;
import com.evmedor.talkie.core.CoreLayouts;

public class IncomingFilesActivity extends BaseActivity {
	private IncomingFilesFragment incomingFilesFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CoreLayouts.simple_fragment_activity);
		
		if (savedInstanceState != null) {
			incomingFilesFragment = (IncomingFilesFragment) aC().v(CoreIds.fragment_container);
		} else {
			incomingFilesFragment = new IncomingFilesFragment();
			incomingFilesFragment.setArguments(getIntent().getExtras());

			aC().aD().a(CoreIds.fragment_container, incomingFilesFragment)
					.commit();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and end-call go to handleBack, and call goes to handleSelect. In every case the
		// event is still passed to the superclass's onKeyDown afterwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ENDCALL:
			incomingFilesFragment.handleBack();
			break;
				
		case KeyEvent.KEYCODE_CALL:
			incomingFilesFragment.handleSelect();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
