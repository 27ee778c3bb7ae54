/*
 * Drives one chat screen through a ChatView. attach decides whether the chat key belongs to a
 * known contact or to a network entry. registerReceiver then subscribes to local broadcasts and
 * loads the newest page, and detach unregisters and cancels pending work. Message pages are read
 * on a background scheduler and delivered on the main thread through showMessages, while
 * oldestLoadedId and newestLoadedId track which index window is on screen. Broadcasts about chat
 * state, message status, names, profiles, call status and online state re-run the title,
 * request-state or row refresh. Calls must go attach, registerReceiver, then activate and
 * stopListening around visibility, and detach last.
 */
package app.transactions.ui;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.messages.Challenge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.call.CallBroadcastActions;
import app.call.CallManagerApi;
import app.call2.CallStatus;
import app.chat.store.Chat;
import app.chat.store.ChatBroadcasts;
import app.chat.store.ChatRepository;
import app.devices2.DeviceInfo;
import app.devices2.DeviceNameRegistry;
import app.devices2.DeviceRegistry;
import app.media.ClipboardUtils;
import app.media.DisplayUtils;
import app.network2.NetworkInfo2;
import app.notify.ConnectionHandle;
import app.peer.PeerStore;
import app.profile2.ProfileStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import network.NetworkConfig;
import network.NetworkStore;

import app.labels.LabelResolver;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.common.StringIds;

public class ChatPresenter {


    private final ChatView view;

    /**
     * The local user's own device; broadcasts about it redraw the rows just like broadcasts about
     * the contact.
     */
    private final DeviceInfo currentUser;
    private final DeviceRegistry contactRepo;
    /**
     * updateTitle enables message input for a contact chat only when hasUser reports the contact
     * here.
     */
    protected final PeerStore deviceRepo;
    private final CallManagerApi requestManager;
    private final ChatRepository messageRepo;
    /**
     * Holds background jobs; loadMessages' observers remove themselves on completion, and detach
     * disposes whatever is left.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final NetworkStore deviceInfoRepo;

    protected final ProfileStore requestStateHolder;
    /**
     * Null when attach found no device id for the chat key; updateTitle and registerReceiver
     * branch on that.
     */
    protected DeviceInfo contact = null;

    private ConnectionHandle notificationManager;

    protected Context context;

    /**
     * Set by selectMessage before the context menu opens; shareContact and openCurrentDetails read
     * it.
     */
    private Challenge selectedMessage;

    /**
     * Index window currently shown: oldestLoadedId is the first index fetched and newestLoadedId
     * the last index at load time, both -1 before the first load.
     */
    private long oldestLoadedId = -1;
    private long newestLoadedId = -1;

    /**
     * Set by attach; registerReceiver does nothing while it is null.
     */
    private String chatKey;

    /**
     * One receiver handles every registered action, delivered on the main thread by
     * LocalBroadcastManager, and drops broadcasts about other chats or other people.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ChatBroadcasts.CHAT_STATE_CHANGED)) {
                String chatKey = intent.getStringExtra("chatId");
                // chatKey is non-null here because registerReceiver returns before registering
                // when it is null.
                if (!ChatPresenter.this.chatKey.equals(chatKey)) {
                    return;
                }

                Chat chat = ChatPresenter.this.messageRepo.getChatState(ChatPresenter.this.chatKey);
                // Skips the reload when nothing is newer than what is shown, e.g. 40 messages and
                // newestLoadedId 39.
                if (chat.totalMessages - 1 == ChatPresenter.this.newestLoadedId) {
                    return;
                }

                // Reloads the newest 20-message page without the spinner, which also resets the
                // window and drops older pages loaded by swiping.
                loadMessagesFor(false);
            } else if (intent.getAction().equals(ChatBroadcasts.MESSAGE_STATUS_CHANGED)) {
                // A sent message was acknowledged or failed: its row shows the new state.
                view.refreshMessages();
            } else {
                // Holds the local user's id, compared below with the device id carried by each
                // broadcast.
                long contactId = ChatPresenter.this.currentUser.getId();
                if (intent.getAction().equals(DeviceNameRegistry.DEVICE_NAME_CHANGED)) {
                    long renameUserId = intent.getLongExtra("deviceId", -1);
                    // contact is non-null here because DEVICE_NAME_CHANGED is registered only when
                    // a contact exists; a rename of either side of the chat redraws the rows.
                    if (renameUserId != ChatPresenter.this.contact.getId() && renameUserId != contactId) {
                        return;
                    }

                    view.refreshMessages();
                } else if (intent.getAction().equals(ProfileStore.PROPERTIES_UPDATED)) {
                    long updatedUserId = intent.getLongExtra("deviceId", -1);
                    // Only name and avatar keys matter below; other property changes leave the
                    // screen untouched.
                    ArrayList<String> keys = intent.getStringArrayListExtra("propertyList");

                    DeviceInfo contact = ChatPresenter.this.contact;
                    // React to changes of the own profile or of the chat contact
                    if (updatedUserId != contactId && (contact == null || updatedUserId != contact.getId())) {
                        return;
                    }

                    if (keys.contains("first_name") ||
                            keys.contains("last_name") || keys.contains("avatar")
                            ) {
                        // Network chat titles come from NetworkConfig, not profile properties, so
                        // only contact chats re-read the title.
                        if (ChatPresenter.this.contact != null) {
                            ChatPresenter.this.updateTitle();
                        }

                        view.refreshMessages();
                    }
                } else {
                    if (intent.getAction().equals(CallBroadcastActions.callStatusChanged)) {
                        long userId = intent.getLongExtra("deviceId", -1);
                        // Registered only with a contact, so contact is non-null here as in the
                        // rename case.
                        if (userId != ChatPresenter.this.contact.getId()) {
                            return;
                        }

                        updateTitle();
                        // Call status feeds both the subtitle's talk-state label and the request
                        // state the fragment's menu uses.
                        updateContact();
                    } else if (intent.getAction().equals(PeerStore.USER_ONLINE_CHANGED)) {
                        long peerId = intent.getLongExtra("userId", -1);
                        if (peerId != ChatPresenter.this.contact.getId()) {
                            return;
                        }

                        // Re-reads the contact's request record and hands it to the view; the
                        // title is left as it is.
                        updateContact();
                    }
                }
            }
        }
    };

    /**
     * Records the failure as a non-fatal Crashlytics report; reportErrorX and reportLoadError do
     * the same.
     */
    private static void reportError(Throwable error) {
        FirebaseCrashlytics.getInstance().recordException(error);
    }

    public ChatPresenter(ChatView view, DeviceInfo currentUser, DeviceRegistry contactRepo, PeerStore deviceRepo, ProfileStore requestStateHolder, CallManagerApi requestManager, ConnectionHandle notificationManager, ChatRepository messageRepo, NetworkStore deviceInfoRepo) {
        this.view = view;

        this.currentUser = currentUser;
        this.contactRepo = contactRepo;
        this.deviceRepo = deviceRepo;

        this.requestStateHolder = requestStateHolder;
        this.requestManager = requestManager;
        this.notificationManager = notificationManager;

        this.messageRepo = messageRepo;
        this.deviceInfoRepo = deviceInfoRepo;
    }

    /**
     * clear selects the next older page, 20 indexes before oldestLoadedId; otherwise the newest 20
     * are loaded. Both fetch up to lastChallengeId, and refresh brackets the load with the
     * spinner. E.g. with 55 messages the newest page starts at 35, the next older page at 15, and
     * the one after clamps to 0 and turns canLoadMore off.
     */
    private void loadMessages(boolean clear, boolean refresh) {
        if (refresh) {
            view.setRefreshing(true);
        }

        Chat chat = this.messageRepo.getChatState(this.chatKey);
        // Captured on the calling thread before the background work, so onSuccess records the
        // exact last index this page was fetched up to.
        long lastChallengeId = chat.totalMessages - 1;
        Single<List> observable = Single.fromCallable(() -> {
            long firstChallenge;
            if (clear) {
                // oldestLoadedId is updated on Schedulers.single(), a single thread, so loads run
                // one after another rather than interleaving their updates.
                firstChallenge = this.oldestLoadedId - 20;
                this.oldestLoadedId = Math.max(firstChallenge, 0);
                return this.messageRepo.getMessages(this.chatKey, this.oldestLoadedId, lastChallengeId);
            } else {
                // With fewer than 20 messages the start goes negative and clamps to 0, e.g. 7
                // messages fetch indexes 0 to 6.
                firstChallenge = chat.totalMessages - 20;
                this.oldestLoadedId = Math.max(firstChallenge, 0);
                return this.messageRepo.getMessages(this.chatKey, this.oldestLoadedId, lastChallengeId);
            }
        });

        // Collected until it finishes, so detach can drop every pending load.
        DisposableSingleObserver<List> disposable = new DisposableSingleObserver<List>() {
            @Override
            public void onSuccess(List challenges) {
                // delete removes the finished observer from the set without disposing it.
                disposables.delete(this);
                // Older messages exist only while the window does not start at index 0.
                boolean canLoadMore = ChatPresenter.this.oldestLoadedId > 0;

                ChatPresenter.this.newestLoadedId = lastChallengeId;
                ChatPresenter.this.view.showMessages(challenges, canLoadMore);

                if (refresh) {
                    ChatPresenter.this.view.setRefreshing(false);
                }
            }

            @Override
            public void onError(Throwable error) {
                disposables.delete(this);
                reportError(error);

                if (refresh) {
                    ChatPresenter.this.view.setRefreshing(false);
                }
            }
        };
        // Added before subscribing so a detach that comes before delivery still cancels it.
        disposables.add(disposable);
        observable.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(disposable);
    }

    private void updateContact() {
        // contact must be non-null; registerReceiver checks it, and the receiver reaches this only
        // for contact-only actions.
        CallStatus requestState = this.requestManager.findRecord(this.contact);
        this.view.onRequestStateChanged(requestState);
    }

    /**
     * Always loads the newest page; refresh only decides whether the spinner is shown.
     */
    private void loadMessagesFor(boolean refresh) {
        this.loadMessages(false, refresh);
    }

    private void loadNewMessages() {
        // markRead runs on the io scheduler, then the newest page is reloaded with the spinner on
        // the main thread.
        Disposable disposable = Completable.fromAction(this::markRead).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::reloadFirstPage, (error) -> {
            reportLoadError(error);
        });
        disposables.add(disposable);
    }

    private void loadChatPage(String chatId) {
        // updateChatName runs on the io scheduler; on success hideLoading closes the export dialog
        // that unblockContact opened.
        Disposable disposable = Completable.fromAction(() -> {
            this.updateChatName(chatId);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            this.hideLoading();
        }, error -> {
            reportErrorX(error);
        });
        disposables.add(disposable);
    }

    private void hideLoading() {
        this.view.setExporting(false);
    }

    private static void reportErrorX(Throwable error) {
        FirebaseCrashlytics.getInstance().recordException(error);
    }

    private void updateChatName(String key) {
        if (contact != null) {
            String chatName = LabelResolver.getLabel(contact, this.requestStateHolder);
            if (chatName.length() > 0) {
                String fileName = chatName.replace(' ', '_');

            }
        }
    }

    /**
     * A None record sends a new request; any other state starts a call with the contact.
     */
    public void toggleRequest() {
        CallStatus requestState = requestManager.findRecord(contact);
        if (requestState == CallStatus.None) {
            requestManager.enqueueRequest(contact);
        } else {
            requestManager.startCall(contact);
        }
    }

    private void reloadFirstPage() {
        this.loadMessagesFor(true);
    }

    private static void reportLoadError(Throwable error) {
        FirebaseCrashlytics.getInstance().recordException(error);
    }

    public void refresh() {
        // Turned on at once; the later reload runs with refresh true and turns it off when it
        // finishes.
        this.view.setRefreshing(true);
        this.loadNewMessages();
    }

    public void shareContact() {
        // Copies the text of the message chosen by selectMessage, which must have run first.
        ClipboardUtils.copyToClipboard(this.selectedMessage.getText(), this.context);
    }

    private void markRead() {
        // Calls deleteChat for this chat key; loadNewMessages then reloads the page from the
        // resulting chat state.
        this.messageRepo.deleteChat(this.chatKey);
    }

    /**
     * Stores context and chat key, then picks the chat kind: no device id means a network chat, an
     * id whose device is not found closes the screen, and a found device becomes the contact. Must
     * run before registerReceiver.
     */
    public void attach(Context context, String chatId) {
        this.context = context;
        this.chatKey = chatId;

        Long contactId = this.deviceInfoRepo.findId(chatId);
        if (contactId != null) {
            this.contact = this.contactRepo.find(contactId);

            if (this.contact == null) {
                view.close();
            } else {
                view.setContact(true);
            }
        } else {
            view.setContact(false);
        }
    }

    /**
     * Counterpart of registerReceiver, which passes the same receiver object to LocalBroadcastManager. Every load
     * adds its subscription to disposables.
     */
    public void detach() {
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
        // A disposed CompositeDisposable disposes anything added later at once, so loads started
        // after detach never deliver.
        this.disposables.dispose();
    }

    public void blockContact() {
        // Cancels the call or request with the contact; the fragment's request-state menu item
        // calls it.
        requestManager.cancelCall(contact);
    }

    public void unblockContact() {
        // Shows the export dialog first; loadChatPage hides it when its background step completes.
        view.setExporting(true);
        this.loadChatPage(chatKey);
    }

    public void selectMessage(Challenge item) {
        selectedMessage = item;
        view.showMessageMenu(item);
    }

    public void loadOlderMessages() {
        // Older page with the spinner, matching the pull gesture that triggers it.
        this.loadMessages(true, true);
    }

    public void openContactDetails() {
        this.view.openContactDetails(this.contact.getId());
    }

    public void openCurrentDetails() {
        // Uses the sender of the context-menu message, an entry offered only for received messages
        // in network chats.
        this.view.openContactDetails(this.selectedMessage.getSender().getId());
    }

    public void openChatHistory() {
        this.view.showContactInfo(this.contact);
    }

    public void openGallery() {
        this.view.sendGalleryFiles(contact);
    }

    public void sendText(String text) {
        // Whitespace-only input is ignored; otherwise the trimmed text goes to the network store
        // under this chat key, e.g. "  hi " is stored as "hi".
        String stripped = text.trim();
        if (stripped.length() == 0) {
            return;
        }

        this.deviceInfoRepo.setProperty(this.chatKey, text.trim());
    }

    public void openPhoto() {
        this.view.openTakePhoto(this.contact.getId());
    }

    public void activate() {
        // Marks the chat flagged, clears its unread count and tells the notification handle it is
        // open; stopListening reverses the flag and the open state.
        this.messageRepo.setFlagged(this.chatKey, true);
        this.messageRepo.clearUnread(this.chatKey);
        this.notificationManager.onChatOpened(this.chatKey);
    }

    public void stopListening() {
        this.messageRepo.setFlagged(this.chatKey, false);
        this.notificationManager.onChatClosed(this.chatKey);
    }

    public void registerReceiver() {
        // attach has not run, so there is no chat to listen to.
        if (chatKey == null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ChatBroadcasts.CHAT_STATE_CHANGED);
        intentFilter.addAction(ChatBroadcasts.MESSAGE_STATUS_CHANGED);
        intentFilter.addAction(ProfileStore.PROPERTIES_UPDATED);

        // These three actions compare against the contact's id, so they are registered only when a
        // contact exists.
        if (contact != null) {
            intentFilter.addAction(CallBroadcastActions.callStatusChanged);
            intentFilter.addAction(DeviceNameRegistry.DEVICE_NAME_CHANGED);
            intentFilter.addAction(PeerStore.USER_ONLINE_CHANGED);
        }

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);

        updateTitle();
        if (contact != null) {
            updateContact();
        }

        // First load: the newest 20 messages, with the spinner shown.
        loadMessagesFor(true);

        view.scrollToTop();
    }


    /**
     * Contact chats show the contact label, a talk-state subtitle, and allow typing only when
     * deviceRepo has the contact. Network chats show the host for wifi and the name otherwise,
     * online when a profile exists for the key.
     */
    protected void updateTitle() {
        if (contact != null) {
            String text = LabelResolver.getLabel(contact, this.requestStateHolder);
            int stateLabel = DisplayUtils.getTalkStateLabel(requestManager, deviceRepo
                    , contact);
            view.setTitle2(text);
            view.setSubtitle(stateLabel);

            view.setInputEnabled(deviceRepo.hasUser(contact));
        } else {
            // A config must exist for every network chat key, since its fields are read without a
            // null check.
            NetworkConfig chat = deviceInfoRepo.getConfigByName(chatKey);

            String title;
            if (chat.type == NetworkConfig.NetworkType.wifi) {
                title = chat.host;
                view.setTitle2(title);
            } else if (chat.type == NetworkConfig.NetworkType.ip_network) {
                title = chat.name;
                view.setTitle2(title);
            } else {
                title = chat.name;
                view.setTitle2(title);
            }

            NetworkInfo2 device = deviceInfoRepo.findProfile(chatKey);
            // A profile for this key means online and enables input; none means offline with input
            // disabled.
            int stateLabel = device != null ? StringIds.online : StringIds.offline;
            view.setSubtitle(stateLabel);

            view.setInputEnabled(device != null);
        }
    }

    /*
        Interface
     */
    public interface ChatView {
        void onRequestStateChanged(CallStatus callStatus);

        void openTakePhoto(long contactId);

        void showMessageMenu(Challenge item);

        void scrollToTop();

        /**
         * canLoadMore turns false once the loaded window starts at index 0.
         */
        void showMessages(Collection messages, boolean canLoadMore);

        void close();

        void setContact(boolean isContact);

        /**
         * Takes a string resource id, not display text.
         */
        void setSubtitle(int subtitlePartIds);

        void setRefreshing(boolean isRefreshing);

        void showContactInfo(DeviceInfo contact);

        void setTitle2(String title);

        void sendGalleryFiles(DeviceInfo contact);

        void setInputEnabled(boolean inputEnabled);

        void setExporting(boolean exporting);

        void refreshMessages();

        void openContactDetails(long contactId);
    }
}
