package app.settings;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import com.evmedor.android.wifitalkie_lite.R;

import app.call.CallManagerApi;
import app.chat.store.ChatRepository;
import app.common.AppServices;
import app.download.list.ItemStateFactory;
import app.download.list.SelectionListAdapter;
import app.events2.EventsPage;
import app.peer.PeerStore;
import app.profile2.ProfileStore;
import app.transfer.TransferService;
import imagecache.BitmapSource;
import network.NetworkStore;

/**
 * What the screens ask of the edition they run in: their layouts, the preferences screen, the
 * fragments some hosts show, and the edition flags. One instance is made by the application
 * (BaseApplication.createSettings) and shared through AppServices.logSink.
 */
public class ActivityBundle {
    private final boolean extendedEdition;
    private final boolean marketBuild;

    public ActivityBundle(boolean extendedEdition, boolean marketBuild) {
        this.extendedEdition = extendedEdition;
        this.marketBuild = marketBuild;
    }

    /** Library, files, report and promo items and panels of the drawer. */
    public boolean isExtendedEdition() {
        return extendedEdition;
    }

    /** Installed from an app store: the about screen offers to rate the app. */
    public boolean isMarketBuild() {
        return marketBuild;
    }

    /** No account sign-in in this build, so the EULA has to be accepted on the device. */
    public boolean isLoggedIn() {
        return false;
    }

    public boolean isAnalyticsLocked() {
        return false;
    }

    public boolean isLibraryVisible() {
        return extendedEdition;
    }

    /** CoreActivity shows the APK-share item only while this is false. */
    public boolean isReady() {
        return false;
    }

    /** CredentialDialog: the credentials carry a name field. */
    public boolean isEnabled() {
        return true;
    }

    public boolean isDualPane() {
        return false;
    }

    public boolean isListPane() {
        return true;
    }

    public int getPreferencesResource() {
        return R.xml.radio_preferences;
    }

    /** The free edition's drawer has no library, files, report or promo items. */
    public int getNavigationLayout() {
        return extendedEdition ? R.layout.navigation_drawer : R.layout.navigation_drawer_free;
    }

    public int getListLayoutId() {
        return R.layout.device_list;
    }

    public int getGroupListLayout() {
        return R.layout.group_list;
    }

    public int getEditGroupLayout() {
        return R.layout.edit_group;
    }

    public int getLayoutRes() {
        return R.layout.file_list;
    }

    public int getItemLayoutRes() {
        return R.layout.file_list_row;
    }

    public int getFileExplorerLayout() {
        return R.layout.file_explorer;
    }

    public int getIncomingCallLayout() {
        return R.layout.incoming_call;
    }

    public int getIncomingFilesLayout() {
        return R.layout.incoming_files;
    }

    public int getLocationLayout() {
        return R.layout.locations;
    }

    public int getTransfersLayout() {
        return R.layout.file_transfers;
    }

    /** EULA text, a raw resource. */
    public int getTextResource() {
        return R.raw.eula;
    }

    /** Chat rows: received, sent, date and pending message layouts. */
    public int getOwnMessageStyle() {
        return R.layout.message_received;
    }

    public int getOwnMessageColor() {
        return R.layout.message_sent;
    }

    public int getPeerMessageStyle() {
        return R.layout.message_date;
    }

    public int getPeerMessageColor() {
        return R.layout.message_pending;
    }

    public Fragment createMyProfileFragment() {
        return create("app.profile3.EditProfileFragment");
    }

    /** The user-profile screen's fragment. */
    public Fragment getFragment() {
        return create("userprofile.UserProfileFragment");
    }

    /** The drawer's "Events" page; only the extended edition has one. */
    public EventsPage getEventsPage() {
        return extendedEdition ? new EventsPage() : null;
    }

    /**
     * The device picker's list adapter (FileListFragment): the row states come from the given
     * stores, of which the peer, call and transfer stores may be null. The header row is the
     * session's banner slot, tagged with the picker screen, whose scope (keyed by that screen) it reads.
     */
    public SelectionListAdapter createAdapter(Context context, int itemLayoutId, BitmapSource imageLoader,
                                              ProfileStore profiles, PeerStore peers, CallManagerApi calls,
                                              TransferService transfers, ChatRepository chats, NetworkStore networks) {
        return new SelectionListAdapter(context, itemLayoutId, imageLoader,
                new ItemStateFactory(profiles, peers, calls, transfers, chats, networks),
                AppServices.errorSink.load(context).nav.fileIndex, context);
    }

    private Fragment create(String className) {
        return new FragmentFactory().instantiate(getClass().getClassLoader(), className);
    }
}
