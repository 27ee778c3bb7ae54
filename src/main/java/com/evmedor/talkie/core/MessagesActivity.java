/*
 * Shows private chats in a single fragment container. onCreate adds a PrivateChatFragment built
 * from the launch extras, and onNewIntent swaps in a new one when a later intent names a different
 * device. The deviceId extra is the key used on both paths, with -1 meaning the extra is absent.
 * Finishing plays a zoom transition.
 */
package com.evmedor.talkie.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.evmedor.talkie.core.core.AppHolder;
import com.evmedor.talkie.core.ui.fragments.PrivateChatFragment;

public class MessagesActivity extends BaseActivity {

    /**
     * Builds a fresh chat fragment for deviceId and places it in fragment_container, passing it a
     * bundle that holds only that id.
     */
    private void showPrivateChat(int deviceId)
    {
        PrivateChatFragment privateChat = new PrivateChatFragment();
        FragmentTransaction transaction = f().a();

        transaction.b(ViewIds.fragment_container, privateChat);
        transaction.a((String) null);

        Bundle args = new Bundle();
        args.putInt("deviceId", deviceId);
        privateChat.b(args);

        transaction.a();
    }

    @Override
    public void finish()
    {
        super.finish();
        // The zoom animation is applied right after super.finish(), so every call to finish,
        // including the one from the home button, leaves with the same transition.
        overridePendingTransition(AnimIds.zoom_enter, AnimIds.zoom_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_messages);

        g().a(true);
        g().b(true);

        if (AppHolder.UiConfig.isCustomUi()) {
            g().a("Private chat with...");
        } else {
            g().a(StringIds.activity_title_PrivateChat);
        }

        if (findViewById(ViewIds.fragment_container) != null) {

            if (savedInstanceState != null) {
                return;
            }

            PrivateChatFragment firstFragment = new PrivateChatFragment();
            firstFragment.b(getIntent().getExtras());
            f().a().a(ViewIds.fragment_container, firstFragment).a();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        PrivateChatFragment privateChatFragment = (PrivateChatFragment)f().a(ViewIds.fragment_container);

        int newDeviceId = intent.getIntExtra("deviceId", -1);

        // A new chat is shown only when the intent carries a device id that differs from the
        // current chat's id. For example, an extra of 5 while already chatting with device 5 keeps
        // the existing fragment.
        if ((privateChatFragment == null || privateChatFragment.getDeviceId() != newDeviceId) && newDeviceId != -1) {
            showPrivateChat(newDeviceId);
        }

        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

}
