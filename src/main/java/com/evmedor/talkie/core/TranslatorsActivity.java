package com.evmedor.talkie.core;

import android.os.Bundle;
import android.view.MenuItem;

import com.evmedor.talkie.core.ui.fragments.TranslatorsFragment;

public class TranslatorsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CoreLayouts.simple_fragment_activity);

        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, and adding another would duplicate it.
        if (savedInstanceState == null) {
            // During initial setup, plug in the translators fragment.
            TranslatorsFragment details = new TranslatorsFragment();
            // Forwards the launch extras to the fragment unchanged.
            details.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(CoreIds.fragment_container, details).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The action bar's up button just closes this screen.
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);

        }

        return handled;
    }

}
