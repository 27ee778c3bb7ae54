/*
 * Hosts DemoInfoFragment in the single-fragment layout with the intent's extras as arguments. The
 * fragment is added only on first creation, since a restored instance keeps its existing one.
 */
package com.evmedor.talkie.core;

import android.os.Bundle;
import android.view.MenuItem;

import com.evmedor.talkie.core.ui.fragments.DemoInfoFragment;

public class DemoInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(CoreLayouts.simple_fragment_activity);

        if (savedInstanceState == null) {
            DemoInfoFragment fragment = new DemoInfoFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(CoreIds.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes directly, bypassing BaseActivity's call to
            // activityHooks.onBackPressed; finish still runs activityHooks.onFinish.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

}
