/*
 * Shows EulaFragment, passing it the launching extras. needSubmit comes from the needSubmit extra
 * and defaults to true. While it is true, back and home shut down the app components and finish.
 * Otherwise back follows BaseActivity's behaviour and home simply finishes.
 */
package com.evmedor.talkie.core;

import android.os.Bundle;
import android.view.MenuItem;

import com.evmedor.talkie.core.core.AppComponents;
import com.evmedor.talkie.core.ui.fragments.EulaFragment;

public class EulaActivity extends BaseActivity {

    private boolean needSubmit = true;

    @Override
    public void onBackPressed() {
        if (needSubmit) {
            // leaving the eula before it was submitted quits the app
            AppComponents.shutdown(this);
            finish();

        } else {
            // BaseActivity notifies activityHooks and then finishes.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(CoreLayouts.simple_fragment_activity);

        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }
        // Without extras, or without this key, submission is required. The same bundle, or an
        // empty one, becomes the fragment's arguments.
        needSubmit = args.getBoolean("needSubmit", true);

        if (savedInstanceState == null) {
            EulaFragment fragment = new EulaFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(CoreIds.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (needSubmit) {
                    // leaving the eula before it was submitted quits the app
                    AppComponents.shutdown(this);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
