/*
 * Fragment for a user profile with a parallax header, acting as the UserProfileView that a
 * UserProfilePresenter fills in. It inflates the layout and wires the action buttons and the
 * toolbar. The presenter is created in onCreateScope, given context, user id and origin through
 * init, attached in onViewCreated and released in onDestroyView. The header scrim takes the color
 * of a swatch taken from the avatar and falls back to the theme's header color.
 */
package userprofile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evmedor.talkie.common.views.ObservableScrollView;

import talkie.core.activities.files_others.SendingGalleryFilesActivity;

import common.AttrIds;
import app.common.LayoutIds;
import app.common.ViewIds;
import app.devices2.DeviceInfo;
import analytics.AnalyticsTracker;
import androidx.palette.graphics.Palette;
import ui.parallax.ParallaxHeaderFragment;
import app.settings.ActivityBundle;
import app.settings.ScreenState;

public class UserProfileFragment extends ParallaxHeaderFragment implements UserProfilePresenter.UserProfileView {

    protected View addContactButton;
    protected View blockButton;
    protected View shareButton;
    protected View reportButton;
    protected View messageButton;

    private TextView nameView;
    private TextView subtitleView;
    private ImageView avatarView;
    private View avatarProgress;
    private Toolbar toolbar2;
    private ActionBar actionBar;

    private UserProfilePresenter presenter;

    private Palette.Swatch avatarSource;

    private AnalyticsTracker navigator;

    @Override
    public void setName(String name) {
        // nameView may be absent from a layout, but the toolbar title is always set, so actionBar
        // must already exist.
        if (nameView != null)
            nameView.setText(name);
        actionBar.setTitle(name);
    }

    @Override
    public void showAvatar(Bitmap avatar) {

        avatarView.setImageBitmap(avatar);
        // Showing an avatar hides the progress view; hideAvatar does the reverse while a load is
        // pending.
        avatarProgress.setVisibility(View.GONE);
    }

    @Override
    public void hideAvatar() {

        avatarProgress.setVisibility(View.VISIBLE);
        avatarView.setImageBitmap(null);
    }

    @Override
    public void setSubtitle(int textId) {

        if (subtitleView != null) {

            subtitleView.setText(textId);
        }

        actionBar.setSubtitle(textId);
    }


    @Override
    public void setAvatarSource(Palette.Swatch source) {

        // Stored before updateToolbarAlpha so that getScrimColor already returns the swatch color.
        avatarSource = source;

        updateToolbarAlpha();
    }

    @Override
    protected int getScrimColor() {

        // Returns 0 when the fragment is detached from an activity, since the theme cannot be read
        // without a context.
        Context context = getActivity();

        if (context == null)
            return 0;

        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(AttrIds.headerColor, tv, true);

        int defaultColor = tv.data;

        // Once set, the avatar swatch overrides the theme's headerColor.
        return avatarSource != null ? avatarSource.getRgb() : defaultColor;
    }

    /**
     * A resource id of 0 hides the button; any other id shows it with that string as its label.
     */
    @Override
    public void setButtonCounts(int addContactBtnResId, int blockBtnResId) {

        // add contact
        if (addContactBtnResId == 0) {
            addContactButton.setVisibility(View.GONE);
        } else {
            addContactButton.setVisibility(View.VISIBLE);
            TextView add_contact_text = addContactButton.findViewById(ViewIds.addContactText);
            add_contact_text.setText(addContactBtnResId);
        }


        // block
        if (blockBtnResId == 0) {

            blockButton.setVisibility(View.GONE);

        } else {

            blockButton.setVisibility(View.VISIBLE);
            TextView btnBlock_text = blockButton.findViewById(ViewIds.blockText);
            btnBlock_text.setText(blockBtnResId);
        }


    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attaching after the views exist matters, because attach immediately pushes the name,
        // subtitle, buttons and avatar into them.
        presenter.attach(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {

        View rootView = inflater.inflate(getLayoutId(), container, false);

        Bundle args = getArguments();
        // Assumes arguments are present; a missing userId reads as -1.
        long userId = args.getLong("userId", -1);
        boolean fromChat = args.getBoolean("startedFromPrivateChat");

        nameView = rootView.findViewById(ViewIds.nameText);
        subtitleView = rootView.findViewById(ViewIds.subtitleText);

        avatarView = rootView.findViewById(ViewIds.avatarImage);

        avatarProgress = rootView.findViewById(ViewIds.avatarProgress);


        addContactButton = rootView.findViewById(ViewIds.addContactButton);
        // The add-contact button toggles the contact request state, which also closes the screen.
        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                presenter.toggleContact();
            }
        });

        blockButton = rootView.findViewById(ViewIds.blockButton);
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toggleBlock();
            }
        });

        shareButton = rootView.findViewById(ViewIds.shareButton);
        // The share button calls sendMessage, which opens the chat unless the profile was opened
        // from a private chat.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendMessage();
            }
        });

        reportButton = rootView.findViewById(ViewIds.reportButton);

        messageButton = rootView.findViewById(ViewIds.messageButton);
        // The message button calls sendFiles, which opens the gallery file picker for this user.
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendFiles();
            }
        });

        toolbar2 = rootView.findViewById(ViewIds.toolbar);

        // Initialize Toolbar
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Requires the host to be an AppCompatActivity; the toolbar becomes its action bar, which
        // setName and setSubtitle write to.
        activity.setSupportActionBar(toolbar2);
        actionBar = activity.getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        View title = rootView.findViewById(ViewIds.headerTitle);
        View subtitle = rootView.findViewById(ViewIds.headerSubtitle);

        View scrimView = rootView.findViewById(ViewIds.headerScrim);

        View topView = rootView.findViewById(ViewIds.headerTop);
        View contentView = rootView.findViewById(ViewIds.headerContent);
        ObservableScrollView scrollView = rootView.findViewById(ViewIds.scrollView);

        // Hands the toolbar and header views to the ParallaxHeaderFragment base.
        setViews(toolbar2,
                title,
                scrimView,
                scrollView,
                topView,
                subtitle,
                contentView);

        // init also runs from onInitData; each call replaces the context and the origin flag, and
        // replaces the device when a user id is given.
        presenter.init(getContext(), userId, fromChat);

        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Clears the presenter's view reference so later broadcasts and avatar loads are dropped.
        presenter.release();
    }

    @Override
    protected String getScreenTag() {
        return "User Profile";
    }

    @Override
    protected void onCreateScope(ScreenState components, ActivityBundle uiProvider) {

        // Built through an overridable factory, so a subclass can supply a differently configured
        // presenter.
        presenter = createPresenter(components);

        navigator = components.dataStore;

    }

    @Override
    protected void onInitData(ActivityBundle uiProvider, Bundle savedState) {

        Bundle args = getArguments();

        Long userId;
        boolean fromChat;

        // Without arguments userId is null, so init leaves the presenter's device as it was; with
        // arguments a missing id reads as 0.
        if (args != null) {
            userId = args.getLong("userId");
            fromChat = args.getBoolean("startedFromPrivateChat");
        } else {
            userId = null;
            fromChat = false;
        }

        presenter.init(getContext(), userId, fromChat);
    }

    protected UserProfilePresenter createPresenter(ScreenState components) {

        return new UserProfilePresenter(
                components.theme.deviceRegistry,
                components.theme.profileStore,
                components.logger,

                components.theme.peerStore,
                components.theme.localDevice,

                components.sessionInfo.callManager,
                components.analytics,
                components.config,
                components.sessionInfo.networkStore);
    }

    protected int getLayoutId() {
        // Subclasses may override this to inflate a different profile layout.
        return LayoutIds.userProfile;
    }

    @Override
    public void openScreen(String screen) {

        startActivity(navigator.createScreenIntent(screen));
    }

    @Override
    public void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void hideShareButtons() {

        // Called by the presenter when the profile is the local device and isNotSchoolMode is
        // false.
        shareButton.setVisibility(View.GONE);
        reportButton.setVisibility(View.GONE);
    }

    @Override
    public void openGalleryFiles(DeviceInfo contact) {

        Intent intent = new Intent(getContext(), SendingGalleryFilesActivity.class);
        // The gallery activity receives the device id under the userId extra.
        intent.putExtra("userId", contact.getId());
        getContext().startActivity(intent);
    }
}
