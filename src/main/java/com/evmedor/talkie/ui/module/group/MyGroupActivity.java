/*
 * Shows MyGroupsFragment with an empty argument bundle in the shared single-fragment layout,
 * titled "My Groups", with the action bar's up button enabled.
 */
package com.evmedor.talkie.ui.module.group;

import android.os.Bundle;

import com.evmedor.talkie.core.BaseActivity;
import com.evmedor.talkie.core.CoreIds;
import com.evmedor.talkie.core.CoreLayouts;

public class MyGroupActivity
        extends BaseActivity
{

    public MyGroupActivity()
    {    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(CoreLayouts.simple_fragment_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("My Groups");

        // The fragment is placed only on a fresh start; after recreation the fragment manager
        // brings back both the fragment and its back-stack entry.
        if (savedInstanceState == null)
        {
            MyGroupsFragment fragment = new MyGroupsFragment();
            Bundle fragmentArgs = new Bundle();
            fragment.setArguments(fragmentArgs);

            getSupportFragmentManager().findFragmentById(CoreIds.fragment_container);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(CoreIds.fragment_container, fragment)
                    .addToBackStack((String) null)
                    .commit();
        }
    }

}
