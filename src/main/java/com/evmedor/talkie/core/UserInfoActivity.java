/*
 * Shows the user-info layout under a fixed "User info" title and does nothing beyond that setup.
 */
package com.evmedor.talkie.core;

import android.os.Bundle;

public class UserInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_userinfo);

        g().a(true);
        g().b(true);
        g().a("User info");
    }

}
