/*
 * Hosts the chat with one device and lets the action bar drive calls to it. The device is resolved
 * from the "deviceId" intent extra when the activity is created. A later intent for a different
 * device swaps in a new PrivateChatFragment and resolves that device instead. The options menu
 * reflects the device's call state, and its items start or end a call, send files or open the
 * profile, always for the device held in the field.
 */
package com.evmedor.talkie.ui.module.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.evmedor.talkie.core.BaseActivity;
import com.evmedor.talkie.core.CoreIds;
import com.evmedor.talkie.core.CoreLayouts;
import com.evmedor.talkie.core.CoreMenus;
import com.evmedor.talkie.core.CoreStrings;
import com.evmedor.talkie.core.core.AppComponents;
import com.evmedor.talkie.core.model.Device;
import com.evmedor.talkie.core.ui.Navigator;
import com.evmedor.talkie.devices.DeviceManager;
import com.evmedor.talkie.modules.call.CallState;
import com.evmedor.talkie.modules.call.FileSender;

public class PrivateChatActivity
        extends BaseActivity
{
    private final DeviceManager deviceManager = AppComponents.instance.deviceManager;
    private final FileSender callManager = AppComponents.instance.fileSender;
    /**
     * Resolved from the "deviceId" extra in onCreate, and again when onNewIntent shows another
     * device's chat. The menu and every menu action work on this device.
     */
    protected Device device; // associated Device

    /**
     * Builds a fresh chat fragment whose only argument is the device id. The swap is put on the
     * back stack, so back returns to the chat shown before.
     */
    private void showDeviceChat(long deviceId)
    {
        PrivateChatFragment fragment = new PrivateChatFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(CoreIds.fragment_container, fragment);
        transaction.addToBackStack((String) null);

        Bundle args = new Bundle();
        args.putLong("deviceId", deviceId);
        fragment.setArguments(args);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        long deviceId = getIntent().getLongExtra("deviceId", -1);
        // This lookup must run before the menu is built, because onCreateOptionsMenu reads the
        // call state of this device.
        device = deviceManager.getDevices().getById(deviceId);

        setContentView(CoreLayouts.simple_fragment_activity);

        // Only on a fresh start; after recreation the fragment manager restores the chat fragment.
        // Its arguments are the whole intent extras, including deviceId.
        if (savedInstanceState == null)
        {
            PrivateChatFragment fragment = new PrivateChatFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(CoreIds.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate menu resource file.
        getMenuInflater().inflate(CoreMenus.private_chat, menu);

        // Exactly one of the call and end-call items stays visible. None hides end-call; any other
        // state hides call and retitles end-call. InRequest gets the decline text, OutRequest the
        // cancel text, and every other state the end text.
        CallState deviceCallState = callManager.getCallManager().getCallState(device);

        if (deviceCallState != CallState.None)
        {
            menu.findItem(CoreIds.action_call).setVisible(false);

            int cancelCallResource;

            if (deviceCallState == CallState.InRequest)
            {
                cancelCallResource = CoreStrings.devices_deviceActions_declineCall;
            }
            else if (deviceCallState == CallState.OutRequest)
            {
                cancelCallResource = CoreStrings.devices_deviceActions_cancelCall;
            }
            else
            {
                cancelCallResource = CoreStrings.devices_deviceActions_endCall;
            }

            menu.findItem(CoreIds.action_end_call).setTitle(cancelCallResource);
        }
        else
        {
            menu.findItem(CoreIds.action_end_call).setVisible(false);
        }

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        PrivateChatFragment fragment = (PrivateChatFragment) getSupportFragmentManager()
                .findFragmentById(CoreIds.fragment_container);

        long deviceId = intent.getLongExtra("deviceId", -1);

        // A new fragment is built only when nothing is shown or the shown chat belongs to another
        // device. An intent for the device already on screen changes nothing.
        if (fragment == null || fragment.getDevice().getId() != deviceId)
        {
            // An intent with no deviceId extra reads as -1 and is passed on without touching the
            // chat.
            if (deviceId == -1)
            {
                super.onNewIntent(intent);
                return;
            }

            showDeviceChat(deviceId);
            device = deviceManager.getDevices().getById(deviceId);
            // Rebuilding the menu makes onCreateOptionsMenu read the new device's call state.
            invalidateOptionsMenu();
        }


        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // All four handled items report true; any other item goes to the base class.
        boolean result = true;

        if (item.getItemId() == CoreIds.action_call)
        {
            callManager.getCallManager().call(device);
        }
        else if (item.getItemId() == CoreIds.action_end_call)
        {
            callManager.getCallManager().endCall(device);
        }
        else if (item.getItemId() == CoreIds.action_send_files)
        {
            Navigator.sendFiles(this, device);
        }
        else if (item.getItemId() == CoreIds.action_open_profile)
        {
            Navigator.openProfile(this, device.getId(), true);
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
