/*
 * Shows the shared chat as a list of DeviceItem messages and serves as the MessagesAdapter's data
 * source through getCount and getItem. Outgoing text goes to the chat service. Incoming messages
 * arrive through the static notifyNewMessage, which posts to the live fragment's handler, or only
 * plays the sound when there is no handler. Long-pressing a message opens a context menu that acts
 * on the message's device or copies its text. The paused and visible flags decide whether a
 * refresh also plays the sound.
 */
package com.evmedor.talkie.core.ui.fragments;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.evmedor.talkie.common.ClipboardHelper;
import com.evmedor.talkie.core.LayoutIds;
import com.evmedor.talkie.core.StringIds;
import com.evmedor.talkie.core.ViewIds;
import com.evmedor.talkie.core.core.AppHolder;
import com.evmedor.talkie.core.core.MessageDataSource;
import com.evmedor.talkie.core.core.devices.Device;
import com.evmedor.talkie.core.core.devices.DeviceItem;
import com.evmedor.talkie.core.core.devices.DeviceState;
import com.evmedor.talkie.core.core.preferences.Preferences;
import com.evmedor.talkie.core.core.services.ServiceLauncher;
import com.evmedor.talkie.core.ui.adapters.MessagesAdapter;

import java.io.IOException;

public class ChatFragment extends Fragment implements MessageDataSource {

    EditText messageInput = null;
    private ListView messagesList = null;

    private DeviceItem[] messages = null;
    /**
     * The handler is static so notifyNewMessage can reach whichever fragment created it last. A
     * null value means no chat view exists, and notifications fall back to playing the sound
     * alone.
     */
    private static Handler messageHandler = null;

    /**
     * setActive sets visible, and j and k set paused; together they decide whether an incoming
     * message plays a sound.
     */
    private boolean visible = false;
    private boolean paused = false;

    MessagesAdapter adapter;
    DeviceItem selectedItem = null;

    static ChatFragment instance = null;

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        public void onClick(View button) {

            // Sending is ignored until the view has created the handler, and empty input is not
            // sent.
            if (messageHandler != null) {

                if (messageInput.getText().length() > 0) {
                    AppHolder.AppServices.chat.sendMessage(messageInput.getText().toString());
                    messageInput.setText("");

                    // The refresh passes resize false, so a message sent by the user does not play
                    // the message sound.
                    refreshMessages(false);
                }

            }

        }
    };

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
            // The header view takes position 0, so message i sits at list position i + 1, and long
            // presses on the header or footer are consumed without a menu. For example, with 3
            // messages, positions 1 to 3 map to messages[0] to messages[2] and position 4 is the
            // footer.
            if (pos < 1 || pos > getCount()) {
                return true;
            }
            selectedItem = (DeviceItem)messages[pos - 1];
            a(messagesList);
            messagesList.showContextMenuForChild(v);
            return true;
        }
    };

    /**
     * With a live handler, the refresh and the decision about the sound happen on the handler's
     * thread. Without one, the sound plays directly.
     */
    public static void notifyNewMessage()
    {
        if (messageHandler != null) {
            Message msg = new Message();
            msg.arg1 = 1;

            messageHandler.sendMessage(msg);
        } else {
            playMessageSound();
        }
    }

    public static void clearHandler()
    {
        messageHandler = null;
    }

    private static void playMessageSound()
    {
        // The sound plays only under the custom UI and only when a path is set. Each player
        // releases itself either when playback completes or when loading fails.
        if (AppHolder.UiConfig.isCustomUi()) {
            String snd = Preferences.getMessageSoundPath();
            if (snd.length() > 0) {
                MediaPlayer msgPlayer = new MediaPlayer();
                msgPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                try {
                    msgPlayer.setDataSource(snd);
                    msgPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                    msgPlayer.setLooping(false);
                    msgPlayer.prepare();
                    msgPlayer.start();
                } catch (IllegalStateException e) {// just ignore
                    msgPlayer.release();
                } catch (IOException e) {// just ignore
                    msgPlayer.release();
                }
            }
        }
    }

    /**
     * Re-reads the whole message array from the chat service and notifies the adapter. When resize
     * is true, which is the incoming-message path, the sound plays unless the fragment is both
     * visible and not paused.
     */
    private void refreshMessages(boolean resize)
    {
        messages = AppHolder.AppServices.chat.getMessages();

        adapter.notifyDataSetChanged();

        if (resize) {
            if (!paused || !visible) {
                playMessageSound();
            }
        }

    }

    @Override
    public int getCount()
    {
        return ((messages == null) ? 0 : messages.length);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(AppHolder.UiConfig.getChatLayout(), container, false);
        instance = this;

        // The handler acts only on messages whose arg1 is 1, and it refreshes with the sound check
        // enabled.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.arg1 == 1) {
                    refreshMessages(true);
                }
            }
        };

        adapter = new MessagesAdapter(c(), AppHolder.UiConfig.getMessageLayout(), AppHolder.UiConfig.getOwnMessageLayout(), ViewIds.messageText, ViewIds.messageDate, ViewIds.messageAuthor, this);

        messagesList = (ListView)view.findViewById(ViewIds.chatMessagesList);

        // The same layout is inflated as both header and footer, which shifts item positions by
        // one; the long-click listener accounts for that shift.
        View header;
        header = inflater.inflate(LayoutIds.devices_list_header, null, false);
        messagesList.addHeaderView(header);
        View footer;
        footer = inflater.inflate(LayoutIds.devices_list_header, null, false);
        messagesList.addFooterView(footer);

        messagesList.setAdapter(adapter);
        messagesList.setOnItemLongClickListener(longClickListener);
        // Always-scroll transcript mode, combined with stacking from the bottom, keeps the newest
        // message in view after each refresh.
        messagesList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        messagesList.setStackFromBottom(true);

        a(messagesList);

        ImageButton sendButton = (ImageButton)view.findViewById(ViewIds.sendChatMessageButton);
        sendButton.setOnClickListener(sendClickListener);

        messageInput = (EditText)view.findViewById(ViewIds.chatMessageText);

        return view;
    }

    @Override
    public Object getItem(int index)
    {
        return ((messages == null) ? null : messages[index]);
    }

    /**
     * Handles the ids added in onCreateContextMenu. 1000 calls an idle device. 1001 hangs up
     * unless the device state is None and then closes the connection in every case. 1002 opens the
     * private chat, 1003 sends a file when the device accepts files, and 1100 copies the message
     * text. Any other id goes to the superclass.
     */
    @Override
    public boolean b(MenuItem item)
    {
        boolean result = false;

        if (selectedItem != null) {
            switch(item.getItemId())
            {
                case 1000:
                    if (selectedItem.getDevice().getState() == DeviceState.None) {
                        AppHolder.AppServices.calls.call(selectedItem.getDevice(), c());
                    }
                    break;
                case 1001:
                    if (selectedItem.getDevice().getState() != DeviceState.None) {
                        AppHolder.AppServices.calls.hangUp(selectedItem.getDevice(), c());
                    }
                    AppHolder.AppServices.connections.close(selectedItem.getDevice());
                    break;
                case 1002:
                    ServiceLauncher.openPrivateChat(c().getParent(), selectedItem.getDevice().getId());
                    break;
                case 1003:
                    if (selectedItem.getDevice().canReceiveFiles()) {
                        ServiceLauncher.sendFile(c(), selectedItem.getDevice());
                    }
                    break;
                case 1100:
                    ClipboardHelper.copy(selectedItem.getText(), c());
                    break;
                default:
                    result = super.b(item);
            }
        }

        return result;
    }

    public void setActive(boolean isActive)
    {
        visible = isActive;
    }

    @Override
    public void j()
    {
        // Marks the fragment paused and refreshes without sound before calling the superclass.
        paused = true;

        refreshMessages(false);

        super.j();
    }

    @Override
    public void k()
    {
        paused = false;

        super.k();
    }

    @Override
    public void n()
    {
        // The static handler is cleared only if this fragment is still the latest instance, so
        // destroying an older chat does not cut off a newer one.
        super.n();

        if(instance == this) {
            messageHandler = null;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (selectedItem != null) {
            Device selectedDevice = selectedItem.getDevice();

            menu.setHeaderTitle(selectedDevice.getInfo().getName());

            // The local device gets only the copy entry. For any other device, the call entry
            // depends on its state: Call when idle, Cancel for an outgoing request, Decline for an
            // incoming one and End otherwise; all of these except Call share id 1001.
            if (selectedDevice != AppHolder.AppServices.localDevice) {
                if (selectedDevice.getState() == DeviceState.None) {
                    menu.add(0, 1000, 0, a_(StringIds.deviceContextMenu_Call));
                } else if (selectedDevice.getState() == DeviceState.OutRequest) {
                    menu.add(0, 1001, 0, a_(StringIds.deviceContextMenu_CancelCall));
                } else if (selectedDevice.getState() == DeviceState.InRequest) {
                    menu.add(0, 1001, 0, a_(StringIds.deviceContextMenu_DeclineCall));
                } else {
                    menu.add(0, 1001, 0, a_(StringIds.deviceContextMenu_EndCall));
                }

                menu.add(0, 1002, 0, a_(StringIds.deviceContextMenu_GoToPrivateChat));

                if (selectedDevice.canReceiveFiles()) {
                    menu.add(0, 1003, 0, a_(StringIds.deviceContextMenu_SendFile));
                }
            }

            menu.add(0, 1100, 0, a_(StringIds.messages_CopyMessageToClipboard));
        }
    }



}
