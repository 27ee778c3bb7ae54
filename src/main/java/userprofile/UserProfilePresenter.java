/*
 * Drives the user profile screen by resolving the device for a user id and keeping the attached
 * view current through local broadcasts. It pushes the device's name, online-state subtitle,
 * contact buttons and avatar to the view. Calls must come in order: init sets context and device,
 * attach registers the receiver and fills the view, and release clears the view and unregisters.
 * Button actions become call manager requests, a chat screen id from the network store, or the
 * gallery screen.
 */
package userprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import imagecache.BitmapResult;
import imagecache.BitmapSource;

import java.util.ArrayList;

import app.broadcast.LocalBroadcasts;
import app.call.CallBroadcastActions;
import app.call.CallManagerApi;
import app.call2.CallStatus;
import app.common.AppPreferences;
import app.common.StringIds;
import app.devices2.DeviceNameRegistry;
import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.filesharing.FileSendActions;
import app.labels.LabelResolver;
import network.NetworkStore;
import androidx.palette.graphics.Palette;
import app.peer.PeerStore;
import app.profile2.ProfileStore;
import app.media.DisplayUtils;

public class UserProfilePresenter {

    private UserProfileView view;

    protected Context context;

    protected final DeviceRegistry deviceRepository;

    protected final ProfileStore contactRepository;

    protected final BitmapSource avatarLoader;

    /**
     * Null until init finds a device; attach closes the screen when it is still null.
     */
    protected DeviceInfo device = null;

    protected final PeerStore userRepository;

    protected final DeviceInfo localDevice;
    protected final CallManagerApi deviceStatusStore;
    protected final FileSendActions blockStore;
    protected final AppPreferences settingsStore;
    private final NetworkStore userNameFormatter;

    /**
     * True when the profile was opened from a private chat, in which case sendMessage only closes
     * the screen.
     */
    private boolean fromChat = false;

    public interface UserProfileView {

        void setName(String name);

        void setSubtitle(int contactTypeResId);

        void openScreen(String screen);

        void finishActivity();

        void setAvatarSource(Palette.Swatch source);

        void showAvatar(Bitmap avatar);

        void hideAvatar();

        void hideShareButtons();

        void setButtonCounts(int addContactBtnResId, int blockBtnResId);

        void openGalleryFiles(DeviceInfo contact);
    }

    public UserProfilePresenter(
            DeviceRegistry contactRepository,
            ProfileStore repository,
            BitmapSource avatarLoader,

            PeerStore userRepository,
            DeviceInfo localUser,

            CallManagerApi deviceStatusStore,
            FileSendActions blockStore,
            AppPreferences settingsStore,
            NetworkStore userNameFormatter) {

        this.deviceRepository = contactRepository;
        this.contactRepository = repository;
        this.avatarLoader = avatarLoader;
        this.userRepository = userRepository;

        this.localDevice = localUser;

        this.deviceStatusStore = deviceStatusStore;
        this.blockStore = blockStore;
        this.settingsStore = settingsStore;
        this.userNameFormatter = userNameFormatter;
    }

    private void loadAvatar() {

        if (view == null) return;

        // Fast path: a completed cached load shows the bitmap, or the placeholder when there is
        // none, and sets the header color without a background task.
        BitmapResult result = avatarLoader.load(device.getId(), true);

        if (result.done) {

            Bitmap avatar = result.bitmap != null ? result.bitmap : avatarLoader.peekPlaceholder();

            if (avatar != null) {
                view.showAvatar(avatar);

                Palette.Swatch swatch = DisplayUtils.extractSwatch(avatar, false);
                if (swatch != null) view.setAvatarSource(swatch);
                return;
            }
        }

        // Reached when the cached load is not done or yields no bitmap at all; the progress view
        // shows until the task finishes.
        view.hideAvatar();

        // Not cached yet: load and extract the header color off the main thread
        new AsyncTask<Void, Void, Bitmap>() {

            private Palette.Swatch swatch = null;

            @Override
            protected Bitmap doInBackground(Void... args) {

                android.os.Process.setThreadPriority(5);

                Bitmap bitmap = avatarLoader.load(device.getId(), false).bitmap;
                if (bitmap == null) bitmap = avatarLoader.getPlaceholder();

                // Swatch extraction also runs off the main thread, and the result is kept in the
                // task for onPostExecute.
                swatch = DisplayUtils.extractSwatch(bitmap, false);

                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {

                applyResult(result);
            }

            protected void applyResult(Bitmap result) {

                UserProfileView view = UserProfilePresenter.this.view;
                // The presenter may have been released while loading, in which case the result is
                // dropped.
                if (view == null) return;

                view.showAvatar(result);
                if (swatch != null) view.setAvatarSource(swatch);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateContactState() {

        if (view == null) return;

        // Both buttons are hidden only when isNotSchoolMode is false and the profile is the local
        // device itself.
        if (settingsStore.isNotSchoolMode() || device != localDevice) {

            CallStatus contactState = deviceStatusStore.findRecord(device);

            final int addContactBtnResId;
            final int blockBtnResId;

            // None gives Add contact only, InRequest gives Accept and Decline, OutRequest gives
            // Cancel only, and any other state gives Remove contact only.
            if (contactState == CallStatus.None) {
                addContactBtnResId = StringIds.addContact;
                blockBtnResId = 0;

            } else {
                addContactBtnResId = (contactState == CallStatus.InRequest) ? StringIds.acceptRequest : 0;

                blockBtnResId = contactState == CallStatus.InRequest ? StringIds.declineRequest :
                        ((contactState == CallStatus.OutRequest) ? StringIds.cancelRequest : StringIds.removeContact);
            }

            this.view.setButtonCounts(addContactBtnResId, blockBtnResId);
        } else {
            this.view.setButtonCounts(0, 0);
        }
    }


    private void updateName() {

        UserProfileView view = this.view;

        if (view == null) return;

        view.setName(LabelResolver.getDisplayName(device, contactRepository));
    }

    private void updateSubtitle() {

        if (view == null) return;

        int subtitle = DisplayUtils.getTalkStateLabel(deviceStatusStore, userRepository, device);

        view.setSubtitle(subtitle);
    }

    public void toggleContact() {

        // With no existing state a request is queued, and any other state, such as an incoming
        // request, starts a call. The screen closes either way.
        CallStatus contactState = deviceStatusStore.findRecord(device);

        if (contactState == CallStatus.None) {

            deviceStatusStore.enqueueRequest(device);
        } else {
            deviceStatusStore.startCall(device);
        }

        this.view.finishActivity();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts that arrive before init resolves a device are ignored.
            if (device == null) {
                return;
            }

            // These broadcasts carry the id of the device they concern
            if (intent.getAction().equals(DeviceNameRegistry.DEVICE_NAME_CHANGED) ||
                    intent.getAction().equals(ProfileStore.PROPERTIES_UPDATED) ||
                    intent.getAction().equals(CallBroadcastActions.callStatusChanged)) {

                long deviceId = intent.getLongExtra("deviceId", -1);

                if (device.getId() != deviceId) {
                    return;
                }
            }

            if (intent.getAction().equals(CallBroadcastActions.callStatusChanged)) {

                updateContactState();

            } else if (intent.getAction().equals(DeviceNameRegistry.DEVICE_NAME_CHANGED)) {

                updateName();

            } else if (intent.getAction().equals(PeerStore.PEER_ONLINE_CHANGED)) {

                // Online changes name the user under userId rather than deviceId, so they are
                // filtered here.
                long userId = intent.getLongExtra("userId", -1);

                if (device.getId() != userId) {
                    return;
                }

                updateSubtitle();

            } else if (intent.getAction().equals(ProfileStore.PROPERTIES_UPDATED)) {

                ArrayList<String> properties = intent.getStringArrayListExtra("propertyList");

                // Only name or avatar property changes cause a refresh; other properties are
                // ignored.
                if (properties.contains("first_name") ||
                        properties.contains("last_name")) {
                    updateName();
                }

                if (properties.contains("avatar")) {
                    loadAvatar();
                }
            }
        }
    };

    public void init(Context context, Long userId, boolean fromChat) {

        this.context = context;

        // A null user id keeps whatever device was set before.
        if (userId != null) this.device = deviceRepository.find(userId);

        this.fromChat = fromChat;
    }

    public void release() {

        // Cleared first so pending avatar tasks and update methods see no view and do nothing.
        view = null;

        LocalBroadcasts.getInstance(context).unregisterReceiver(receiver);
    }


    public void toggleBlock() {

        // Cancels through the call manager; unlike toggleContact, this does not close the screen.
        deviceStatusStore.cancelCall(device);
    }

    public void sendMessage() {

        // Opening the chat is skipped when the profile was launched from a private chat, and the
        // screen closes in both cases.
        if(!fromChat) {

            String recentUserId = userNameFormatter.getValueById(device.getId());

            view.openScreen(recentUserId);
        }

        this.view.finishActivity();
    }

    public void sendFiles() {

        this.view.openGalleryFiles(device);
    }

    public void attach(UserProfileView view) {

        this.view = view;

        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceNameRegistry.DEVICE_NAME_CHANGED);
        filter.addAction(CallBroadcastActions.callStatusChanged);
        filter.addAction(PeerStore.PEER_ONLINE_CHANGED);
        filter.addAction(ProfileStore.PROPERTIES_UPDATED);

        // Registered before the device check so release can always unregister it, even when attach
        // closes the screen.
        LocalBroadcasts.getInstance(context).registerReceiver(receiver, filter);


        if (device == null) {

            this.view.finishActivity();
            return;
        }

        // When isNotSchoolMode is false, the local device's own profile hides the share and report
        // buttons.
        if (!settingsStore.isNotSchoolMode() && device == localDevice) {

            this.view.hideShareButtons();
        }

        // Each update returns early if view is null, so attach must set the view before calling
        // them.
        updateName();
        updateSubtitle();
        updateContactState();
        loadAvatar();
    }
}
