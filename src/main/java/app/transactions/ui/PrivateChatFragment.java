/*
 * Shows one chat and implements ChatPresenter.ChatView, turning presenter callbacks into toolbar,
 * list, menu and dialog changes. onCreateScope takes dependencies from ScreenState and builds the
 * presenter, and onInitData attaches it to the chatId argument. onViewCreated starts listening and
 * loading, onStart and onStop mark visibility and show or hide an export dialog, and onDestroyView
 * detaches. Messages fill a reversed RecyclerView whose position 0 sits at the bottom, and pulling
 * the list loads older pages. Menu choices and long presses go to the presenter, whose results
 * come back through the view methods.
 */
package app.transactions.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collection;

import app.messages.Challenge;

import analytics.AnalyticsTracker;

import app.common.LayoutIds;
import app.common.LayoutRes;
import app.common.StringIds;
import app.common.ViewIds;
import app.call2.CallStatus;
import app.devices2.DeviceInfo;
import app.filesharing.FileSendActions;
import app.profile2.ProfileStore;
import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;

import app.config.AppFlags;

import imagecache.BitmapSource;

import config.Config;

import talkie.core.activities.files_others.SendingGalleryFilesActivity;
import talkie.core.activities.files_others.TakeAndSharePhotoActivity;

public class PrivateChatFragment extends ScopedFragment implements ChatPresenter.ChatView {
    private String chatId;
    private RecyclerView messageList = null;

    /**
     * Non-null only between setExporting(true) and setExporting(false); onStart and onStop show
     * and dismiss it across visibility changes.
     */
    private ProgressDialog exportDialog;

    private TransactionListAdapter messageAdapter = null;

    private EditText messageInput = null;

    private LinearLayoutManager layoutManager;

    /**
     * Message long-pressed last; the context menu is built from it and acts on it.
     */
    private Challenge selectedItem = null;

    /**
     * Request state the options menu was last built with, compared against each new state.
     */
    private CallStatus currentRequestState = CallStatus.None;

    private ChatPresenter presenter;

    /**
     * Supplies the local user's first and last name that setSubtitle may append.
     */
    private Config userInfo;

    private ImageView sendButton;

    private ProfileStore messageFormatter;

    /**
     * Latest state reported by the presenter; onCreateOptionsMenu reads it.
     */
    private CallStatus requestState = CallStatus.None;

    private BitmapSource avatarLoader;

    private DeviceInfo contactRepository;

    private ActivityBundle chatStyle;

    /**
     * True for a contact chat; picks the menu layout and controls the sender-details entry.
     */
    private boolean isContact = false;

    private AnalyticsTracker contactNameResolver;

    private SwipeRefreshLayout refreshLayout;

    private FileSendActions messageAdapterHolder;

    /**
     * Paired with onStop. An export dialog still held from an export that has not finished is shown
     * again, and the presenter marks this chat flagged and visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (exportDialog != null) {
            exportDialog.show();
        }

        presenter.activate();
    }

    @Override
    public void onRequestStateChanged(CallStatus requestState) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The state is stored before the comparison so the next options menu build uses the latest
        // value. activity.invalidateOptionsMenu() is reached only when the state differs from currentRequestState,
        // the state the menu was last built with.
        this.requestState = requestState;
        if (requestState == this.currentRequestState) {
            return;
        }

        activity.invalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        // Counterpart of onStart: the export dialog is dismissed but kept, so onStart can show it again.
        super.onStop();

        if (exportDialog != null) {
            exportDialog.dismiss();
        }

        presenter.stopListening();
    }

    @Override
    protected String getScreenTag() {
        return "Private Chat";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Comes after onCreateView, so the list and refresh layout exist when the first load calls
        // back; the presenter must already be attached.
        presenter.registerReceiver();
    }

    @Override
    protected void onCreateScope(ScreenState cv, ActivityBundle activityBundle) {
        chatStyle = activityBundle;
        messageFormatter = cv.theme.profileStore;
        avatarLoader = cv.logger;
        contactRepository = cv.theme.currentUser;
        contactNameResolver = cv.dataStore;
        userInfo = cv.theme.userInfo;
        messageAdapterHolder = cv.analytics;

        // Built here so onInitData can attach it; subclasses can return a different presenter from
        // createPresenter.
        presenter = createPresenter(cv);
    }

    @Override
    protected void onInitData(ActivityBundle activityBundle, Bundle savedInstanceState) {
        // The menu built later depends on isContact, which attach below sets.
        setHasOptionsMenu(true);

        this.chatId = getArguments().getString("chatId");

        presenter.attach(getContext(), chatId);
    }

    protected ChatPresenter createPresenter(ScreenState screenState) {
        return new ChatPresenter(this, screenState.theme.currentUser,
                screenState.theme.deviceRegistry,
                screenState.theme.peerStore, screenState.theme.profileStore, screenState.sessionInfo.callManager, screenState.permissions, screenState.sessionInfo.chatRepository,
                screenState.sessionInfo.networkStore);
    }

    public String getChatId() {
        return chatId;
    }

    @Override
    public void openTakePhoto(long contactId) {
        if (getContext() == null) {
            return;
        }

        Intent intent = new Intent(getContext(), TakeAndSharePhotoActivity.class);
        intent.putExtra("userId", contactId);
        getContext().startActivity(intent);
    }

    @Override
    public void showMessageMenu(Challenge item) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Stored before the menu opens because onCreateContextMenu and onContextItemSelected read selectedItem.
        selectedItem = item;
        activity.openContextMenu(messageList);
    }

    @Override
    public void scrollToTop() {
        // In the reversed layout, position 0 is the bottom row.
        layoutManager.scrollToPosition(0);
    }

    @Override
    public void showMessages(Collection messages, boolean canLoadMore) {
        // Pulling loads older pages, so it is disabled once the window reaches index 0.
        refreshLayout.setEnabled(canLoadMore);

        // Only when position 0 was the first visible row is the list snapped back to it, so a
        // reader scrolled away keeps their place.
        boolean scrolledDown = layoutManager.findFirstVisibleItemPosition() == 0;

        // Adapter rows are the messages with date separator rows added by TransactionGroups.
        messageAdapter.setItems(TransactionGroups.withDateSeparators(messages));
        if (scrolledDown) {
            layoutManager.scrollToPosition(0);
        }
    }

    @Override
    public void close() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.finish();
    }

    @Override
    public void setContact(boolean isContact) {
        this.isContact = isContact;
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        if (selectedItem == null) {
            return false;
        }

        // Ids match those added in onCreateContextMenu: 1 copies the text, 2 opens sender details.
        switch (menuItem.getItemId()) {
            case 1:
                presenter.shareContact();
                break;

            case 2:
                presenter.openCurrentDetails();
        }
        return false;
    }

    @Override
    public void setSubtitle(int subtitle) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }

        String newText = getString(subtitle);

        // E.g. subtitle "online", first name "A" and empty last name gives "A " trimmed to "A", so
        // the result is "online, A"; both names empty leave the subtitle alone.
        if (AppFlags.showUserInfo) {
            String text = userInfo.getFirstName();
            if (text.length() > 0) {
                text += " ";
            }
            text += userInfo.getLastName();

            text = text.trim();
            if (text.length() > 0) {
                newText += ", " + text.trim();
            }
        }

        activity.getSupportActionBar().setSubtitle(newText);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void showContactInfo(DeviceInfo contact) {
        // Hands the contact to FileSendActions.sendFilesToUser.
        messageAdapterHolder.sendFilesToUser(contact);
    }

    @Override
    public void setTitle2(String newText) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }

        activity.getSupportActionBar().setTitle(newText);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Contact chats get the request items. With None the request item is titled sendRequest
        // and the state item hidden; with InRequest the request item is hidden and the state item
        // reads incomingRequest, OutRequest gives outgoingRequest and other states activeRequest.
        if (isContact) {
            inflater.inflate(LayoutRes.contactChat, menu);
            /**
             * Update options menu
             */
            CallStatus requestState = this.requestState;
            MenuItem statusItem = menu.findItem(ViewIds.requestItem);
            if (requestState == CallStatus.None) {
                statusItem.setTitle(StringIds.sendRequest);
            } else {
                statusItem.setVisible(false);
            }

            int blockLabel = StringIds.activeRequest;
            if (requestState != CallStatus.None) {
                if (requestState == CallStatus.InRequest) {
                    blockLabel = StringIds.incomingRequest;
                } else if (requestState == CallStatus.OutRequest) {
                    blockLabel = StringIds.outgoingRequest;
                }

                MenuItem blockItem = menu.findItem(ViewIds.requestStateItem);
                blockItem.setTitle(blockLabel);
            } else {
                MenuItem blockItem = menu.findItem(ViewIds.requestStateItem);
                blockItem.setVisible(false);
            }

            if (!AppFlags.exportEnabled) {
                MenuItem item = menu.findItem(ViewIds.exportItem);
                item.setVisible(false);
            }

            if (!AppFlags.photoEnabled) {
                MenuItem item = menu.findItem(ViewIds.takePhotoItem);
                item.setVisible(false);
            }

            // Recorded so onRequestStateChanged invalidates the menu only for a different state.
            this.currentRequestState = requestState;
        } else {
            inflater.inflate(LayoutRes.networkChat, menu);
            if (!AppFlags.exportEnabled) {
                MenuItem item = menu.findItem(ViewIds.exportItem);
                item.setVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.privateChat, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(ViewIds.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The fragment's own toolbar becomes the action bar that setTitle2 and setSubtitle write
        // to.
        activity.setSupportActionBar(toolbar);

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);

        messageAdapter = new TransactionListAdapter(getContext(), inflater,
                chatStyle.getOwnMessageStyle(), chatStyle.getOwnMessageColor(),
                chatStyle.getPeerMessageStyle(), chatStyle.getPeerMessageColor(), messageFormatter, avatarLoader, contactRepository);
        messageList = (RecyclerView) view.findViewById(ViewIds.messageList);

        messageAdapter.setListener(new TransactionListAdapter.ItemActionListener() {
            @Override
            public void onItemClick(Challenge item) {
            }

            @Override
            public void onItemLongClick(Challenge item) {
                presenter.selectMessage(item);
            }
        });

        messageList.setAdapter(messageAdapter);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(ViewIds.swipeRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks for the next older page; showMessages enables the gesture only while one
                // exists.
                presenter.loadOlderMessages();
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(true);
        messageList.setLayoutManager(layoutManager);

        // Lets showMessageMenu open a context menu on the list for the long-pressed item.
        registerForContextMenu(messageList);

        sendButton = (ImageView) view.findViewById(ViewIds.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is cleared even when the presenter drops blank text.
                presenter.sendText(messageInput.getText().toString());
                messageInput.setText("");
            }
        });

        // Assigned after the click listener is created; the listener reads it only when clicked.
        messageInput = (EditText) view.findViewById(ViewIds.messageInput);
        return view;
    }

    @Override
    public void sendGalleryFiles(DeviceInfo currentUser) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent(getContext(), SendingGalleryFilesActivity.class);
        intent.putExtra("userId", currentUser.getId());
        context.startActivity(intent);
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        messageInput.setEnabled(enabled);
        sendButton.setEnabled(enabled);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters the receiver and cancels pending loads before the views they update are
        // gone.
        presenter.detach();
    }

    @Override
    public void setExporting(boolean isExporting) {
        Activity activity = getActivity();

        // Hiding dismisses and forgets the dialog and unlocks orientation; with no dialog it does
        // nothing.
        if (!isExporting) {
            if (this.exportDialog != null) {
                this.exportDialog.dismiss();
                this.exportDialog = null;

                OrientationLock.unlockOrientation(getActivity());
            }
            return;
        }

        // A second request while exporting keeps the existing dialog.
        if (this.exportDialog != null) {
            return;
        }

        this.exportDialog = new ProgressDialog(getContext());
        this.exportDialog.setTitle("Exporting the chat");
        this.exportDialog.setMessage("Please wait");
        this.exportDialog.show();

        // Orientation stays locked until the dialog is dismissed by setExporting(false).
        OrientationLock.lockOrientation(getActivity());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (selectedItem == null) {
            return;
        }

        menu.setHeaderTitle(selectedItem.getText());

        if (selectedItem.getStatus() == Challenge.SendStatus.Received && !isContact) {
            // Offered only for received messages in network chats; id 2 routes to
            // openCurrentDetails.
            menu.add(0, 2, 0, StringIds.senderDetails);
        }
        menu.add(0, 1, 0, getText(StringIds.copyText));
    }

    @Override
    public void refreshMessages() {
        // Redraws existing rows without reloading, after name, avatar or status changes.
        this.messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void openContactDetails(long contactId) {
        startActivity(contactNameResolver.getContactDetails(contactId, true));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.requestItem) {
            presenter.toggleRequest();
            return true;
        }

        // The request-state item cancels the current call or request.
        if (item.getItemId() == ViewIds.requestStateItem) {
            presenter.blockContact();
            return true;
        }

        if (item.getItemId() == ViewIds.sendFilesItem) {
            presenter.openGallery();
            return true;
        }

        if (item.getItemId() == ViewIds.contactInfoItem) {
            presenter.openChatHistory();
            return true;
        }

        if (item.getItemId() == ViewIds.takePhotoItem) {
            presenter.openPhoto();
            return true;
        }

        if (item.getItemId() == ViewIds.contactDetailsItem) {
            presenter.openContactDetails();
            return true;
        }

        // Runs refresh, which calls deleteChat for this chat and reloads the newest page.
        if (item.getItemId() == ViewIds.deleteChatItem) {
            presenter.refresh();
            return true;
        }

        // Runs unblockContact, which shows the export dialog until its background step completes.
        if (item.getItemId() == ViewIds.exportItem) {
            presenter.unblockContact();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
