/*
 * Hosts AboutFragment in the single-fragment layout and hands it the launching intent's extras as
 * arguments. The fragment is added only on first creation, since a restored instance already has
 * one.
 */
package com.evmedor.talkie.core;

import android.os.Bundle;
import android.view.MenuItem;

import com.evmedor.talkie.core.ui.fragments.AboutFragment;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(CoreLayouts.simple_fragment_activity);

        if (savedInstanceState == null) {
            AboutFragment fragment = new AboutFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(com.evmedor.talkie.core.CoreIds.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes directly, so BaseActivity's home handling, which calls
            // activityHooks.onBackPressed, is bypassed; finish still runs activityHooks.onFinish.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

}
