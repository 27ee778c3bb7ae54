/*
 * Hosts a private chat in one fragment container. When re-launched with a different device, it
 * swaps in a fresh chat fragment for that device.
 */
package talkie.core.activities.message.private_chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import talkie.core.AppResources;
import talkie.core.base.BaseActivity;
import talkie.core.base.ContentHost;

public class PrivateChatActivity extends BaseActivity {

    /**
     * Kept from setupContent so replaceFragment can create new chat fragments later.
     */
    private ContentHost component;

    @Override
    protected void setupContent(ContentHost component, Bundle savedInstanceState) {

        this.component = component;

        // setup layout
        setContentView(AppResources.Layout.simple_fragment_activity);

        if (savedInstanceState == null) {
            // setup

            final PrivateChatFragment privateChatFragment = component.createPrivateChatFragment();
            privateChatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(AppResources.Id.fragment_container, privateChatFragment)
                    .commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        final Bundle bundle = intent.getExtras();
        final Long newDeviceId;
        if (bundle != null && bundle.containsKey("deviceId")) {
            // The -1 default is never used, since the key was checked just above.
            newDeviceId = intent.getLongExtra("deviceId", -1);
        }
        else {
            newDeviceId = null;
        }

        final PrivateChatFragment privateChatFragment = (PrivateChatFragment) getSupportFragmentManager().findFragmentById(AppResources.Id.fragment_container);

        // Replaces only when the intent names a device that differs from the shown one. While
        // device 5 is shown, an intent for 7 replaces it, one for 5 keeps the current chat, and an
        // intent with no deviceId never replaces.
        if (newDeviceId != null && (privateChatFragment == null || privateChatFragment.getDeviceId() == null || privateChatFragment.getDeviceId().longValue() != newDeviceId.longValue())) {
            replaceFragment(intent);
            super.onNewIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    private void replaceFragment(Intent intent) {
        final PrivateChatFragment fragment = component.createPrivateChatFragment();
        fragment.setArguments(intent.getExtras());

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(AppResources.Id.fragment_container, fragment);
        // Lets the commit go through even if the activity state has already been saved, accepting
        // that the swap may be lost on restore, instead of throwing.
        transaction.commitAllowingStateLoss();
    }
}
