/*
 * Full-screen incoming-call screen that forwards user actions and lifecycle events to
 * IncomingCallPresenter and draws what the presenter reports back. onCreateScope builds the
 * presenter from the screen state and onInitData binds the call id from the arguments.
 * onViewCreated starts the presenter once the views exist, and onDestroyView releases it. A slide
 * control accepts or dismisses the call. The presenter sets the title, avatar and background
 * colour through the callback methods, and each of them checks that its views or activity are
 * present before drawing.
 */
package ui.incomingcall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evmedor.talkie.common.views.slidetoanswer.SlideToAnswerView;

import app.common.ResourceIdsOne;
import app.common.StringIds;
import app.common.ViewIds;

import androidx.palette.graphics.Palette;

import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;

import app.slide.ItemClickListener;

public class IncomingCallFragment extends ScopedFragment implements IncomingCallPresenter.CallScreenCallback {

    /**
     * Supplies this screen's layout; it is kept from onCreateScope until onCreateView uses it.
     */
    private ActivityBundle layoutProvider;
    private IncomingCallPresenter presenter;
    private ImageView avatarView;
    private View avatarPlaceholder;
    private View rootView;

    @Override
    protected String getScreenTag() {
        return "Incoming Call";
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        presenter.start();
    }

    @Override
    protected void onCreateScope(ScreenState s, ActivityBundle a) {
        presenter = new IncomingCallPresenter(
                this,
                s.theme.deviceRegistry,
                s.theme.profileStore,
                s.logger,
                s.sessionInfo.callManager,
                s.settingsStore);

        layoutProvider = a;
    }

    @Override
    protected void onInitData(ActivityBundle a, Bundle b) {
        Bundle args = getArguments();

        // With no userId argument the id stays null, so the presenter binds no call and start then
        // closes the screen.
        Long sessionId = null;

        if (args != null && args.containsKey("userId")) {
            // Bundle.getLong returns a primitive; boxing it here lets a missing key stay
            // distinguishable from zero.
            sessionId = args.getLong("userId");
        }

        presenter.bindCall(getContext(), sessionId);
    }

    /**
     * This method, dismissCall and endCall all end in the presenter ending the call and closing
     * the screen; none of them starts the call.
     */
    public void declineCall() {
        presenter.decline();
    }

    public void dismissCall() {
        presenter.endCall();
    }

    public void endCall() {
        presenter.missedCall();
    }

    @Override
    public void applyPalette(Palette.Swatch s) {
        // A swatch can arrive from the background avatar load, so a missing context or root view
        // drops it.
        if (getContext() == null || rootView == null) {
            return;
        }

        TypedValue color = new TypedValue();
        getContext().getTheme().resolveAttribute(ResourceIdsOne.secondId, color, true);

        // A null swatch falls back to the colour resolved from the theme attribute, so a call
        // without an avatar colour gets the theme's background.
        int targetColor = s == null ? color.data : s.getRgb();

        rootView.setBackgroundColor(targetColor);
    }

    @Override
    public void close() {
        Activity a = getActivity();
        if (a != null) {
            a.finish();
        }
    }

    @Override
    public void setTitle(String s) {
        AppCompatActivity a = (AppCompatActivity) getActivity();
        if (a != null) {
            a.getSupportActionBar().setTitle(s);
        }
    }

    @Override
    public void setAvatar(Bitmap b) {
        // If either view is missing, onCreateView has not filled it yet and the avatar is dropped.
        if (avatarView == null || avatarPlaceholder == null) {
            return;
        }

        avatarView.setImageBitmap(b);
        // The placeholder is hidden only once a bitmap is set; clearAvatar reverses both steps.
        avatarPlaceholder.setVisibility(View.GONE);
    }

    @Override
    public void clearAvatar() {
        if (avatarView == null || avatarPlaceholder == null) {
            return;
        }

        avatarPlaceholder.setVisibility(View.VISIBLE);
        avatarView.setImageBitmap(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(layoutProvider.getIncomingCallLayout(), container, false);
        Toolbar t = (Toolbar) view.findViewById(ViewIds.toolbar);


        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(t);

        activity.getSupportActionBar().setTitle(StringIds.incomingCallTitle);

        SlideToAnswerView slideView = (SlideToAnswerView) view.findViewById(ViewIds.slideToAnswer);
        // The slide control reports its end position through onItemClick; see slideListener.
        slideView.setOnTriggerListener(slideListener);

        // Show the call screen over the lock screen and keep the display on
        Window w = getActivity().getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        w.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        avatarView = (ImageView) view.findViewById(ViewIds.avatarImage);
        avatarPlaceholder = view.findViewById(ViewIds.avatarPlaceholder);
        // The root view is kept so applyPalette can tint the whole screen.
        rootView = view;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the wake lock and the broadcast receiver that presenter.start set up.
        presenter.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // pauseCall adds the call to the session listener, then closes the screen if the call's
        // record is no longer active.
        presenter.pauseCall();
    }

    @Override
    public void onPause() {
        super.onPause();
        // resumeCall closes the screen when the record is inactive, and otherwise removes the call
        // from the session listener.
        presenter.resumeCall();
    }

    private ItemClickListener slideListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

            // Position 1 accepts and 2 dismisses; any other value, such as 0, does nothing.
            if (position == 1) {
                presenter.accept();
            } else if (position == 2) {
                presenter.dismissCall();
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }
    };
}
