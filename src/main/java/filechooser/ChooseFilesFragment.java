/*
 * Serves as the file explorer's view while the user picks files and folders to hand back. It
 * builds a FileChooserPresenter as its controller, reads the send options from its arguments, and
 * shows either the presenter's running size and count totals or a progress state. While anything
 * is selected, a contextual action mode with a send item runs, and the header color follows it.
 * Sending or failing packs the result into an Intent. That Intent goes out as a local broadcast
 * when an action is given, or otherwise becomes the activity result with code 1, and then the
 * activity finishes.
 */
package filechooser;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;

import java.util.List;

import app.common.AppPreferences;
import app.common.LayoutIds;
import app.common.LayoutRes;
import app.common.ResourceIdsOne;
import app.common.StringIds;
import app.common.ViewIds;
import app.media.DisplayUtils;
import app.picker2.FileAdapter;
import app.settings.ActivityBundle;
import app.settings.ScreenState;
import app.files.FileNameUtils;
import app.util.LongListUtils;
import app.broadcast.LocalBroadcasts;
import talkie.core.features.file_explorer.FileExplorerController;
import talkie.core.features.file_explorer.FileExplorerFragment;

public class ChooseFilesFragment extends FileExplorerFragment implements FileChooserPresenter.FileChooserView {

    /**
     * Read from the "filesOnly" argument in onInitData and used by defaultSelectionMode to let
     * only files be chosen.
     */
    boolean filesOnly = false;

    private AppPreferences session;
    private View headerView;
    private ActionMode actionMode;
    private FileChooserPresenter presenter;

    @Override
    protected String getScreenTag() {
        return "File Explorer (Choosing files)";
    }


    /**
     * Attached to the action button in onCreateView, so the button has the same effect as the send
     * item in the action mode.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.onSendClicked();
        }
    };

    @Override
    protected void onCreateScope(ScreenState state, ActivityBundle params) {
        super.onCreateScope(state, params);

        this.session = state.config;
        // The cast holds because createController returns a FileChooserPresenter.
        this.presenter = (FileChooserPresenter) getController();
    }

    @Override
    protected void onInitData(ActivityBundle params, Bundle savedState) {
        super.onInitData(params, savedState);

        // The arguments must be present; a missing "sendButtonText" passes a null title.
        Bundle args = getArguments();
        String title = args.getString("sendButtonText");
        filesOnly = args.getBoolean("filesOnly", false);

        presenter.setSendOptions(title, filesOnly);
    }

    @Override
    public void showTotals(long totalSize, int fileCount, int folderCount) {
        String sizeText = DisplayUtils.formatFileSize(totalSize, getContext());
        String countText = FileNameUtils.formatCounts(folderCount, fileCount, session.getLanguage());
        // The counts follow the size after a comma only when formatCounts returns text, so an
        // empty count string leaves just the size.
        String text = sizeText + (countText.length() > 0 ? ", " + countText : "");
        subtitleView.setText(text);
        actionButton.setVisibility(View.VISIBLE);

        if (actionMode != null) {
            actionMode.setTitle(sizeText);
            // Clearing the action view removes the spinner that showProgress put on the send item.
            MenuItemCompat.setActionView(actionMode.getMenu().findItem(ViewIds.sendItem), null);
        }
    }

    private void applyHeaderTheme(boolean actionBar) {
        // The attribute resolves into this holder, which is final so the delayed runnable can read
        // it.
        final TypedValue value = new TypedValue();
        Resources.Theme theme = getContext().getTheme();
        if (actionBar) {
            theme.resolveAttribute(ResourceIdsOne.selectionHeaderColor, value, true);
        } else {
            theme.resolveAttribute(ResourceIdsOne.defaultHeaderColor, value, true);
        }

        if (!actionBar) {
            // Restore the default color only if no new action mode was started meanwhile
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (actionMode == null) {
                        headerView.setBackgroundColor(value.data);
                    }
                }
            }, 200);
        } else {
            // Entering the action mode recolors the header at once, while leaving it waits for the
            // delayed check.
            headerView.setBackgroundColor(value.data);
        }
    }

    @Override
    public void startActionMode() {
        applyHeaderTheme(true);
        // The header is recolored before the mode starts. The returned mode is kept so that
        // showTotals, showProgress and finishActionMode can reach its menu.
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
            // Inflates the menu of the action mode
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(LayoutRes.chooseFilesMenu, menu);
                return true;
            }

            // Called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == ViewIds.sendItem) {
                    ChooseFilesFragment.this.presenter.onSendClicked();
                    return true;
                } else {
                    return false;
                }
            }

            // Called when the action mode is destroyed
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Cleared before the header reset so the delayed color check sees no mode; then
                // the presenter resets its own action-mode flag.
                actionMode = null;
                applyHeaderTheme(false);
                presenter.clearActionMode();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode p1, Menu p2) {
                // Returning false tells the framework the menu needed no update.
                return false;
            }
        });
    }

    @Override
    protected FileExplorerController createController(ScreenState state) {
        return new FileChooserPresenter(this);
    }

    @Override
    protected FileAdapter.ChoiceMode defaultSelectionMode() {
        if (filesOnly) {
            return FileAdapter.ChoiceMode.ChooseFilesOnly;
        } else {
            return FileAdapter.ChoiceMode.ChooseAll;
        }
    }

    @Override
    public void finishWithFiles(String sendTo, Bundle extraData, List folderNames, List fileNames, List folderSizes, List fileSizes, long totalSize) {
        Intent intent = new Intent();

        // Execution is successful
        intent.putExtra("success", true);

        if (extraData != null) {
            intent.putExtra("extraData", extraData);
        }

        // The presenter's lists become arrays, and the sizes go through LongListUtils into long
        // arrays, in the same order as their names.
        intent.putExtra("folders", (String[]) folderNames.toArray(new String[]{}));
        intent.putExtra("files", (String[]) fileNames.toArray(new String[]{}));
        intent.putExtra("folderSizes", LongListUtils.toLongArray(folderSizes));
        intent.putExtra("fileSizes", LongListUtils.toLongArray(fileSizes));
        intent.putExtra("totalSize", totalSize);

        // With an action, the Intent is broadcast locally under that action; without one, it
        // becomes the activity result with code 1.
        if (sendTo != null) {
            intent.setAction(sendTo);
            LocalBroadcasts.getInstance(getActivity()).sendBroadcast(intent);
        } else {
            getActivity().setResult(1, intent);
        }

        getActivity().finish();
    }

    @Override
    public void finishActionMode() {
        // The presenter calls this only while its actionStarted flag is set, which follows a
        // startActionMode call.
        actionMode.finish();
    }

    @Override
    public void finishWithFailure(String sendTo, Bundle extraData) {
        // A failure carries only the false flag and the optional extra data, with no file lists,
        // and is routed the same way as a success.
        Intent intent = new Intent();
        if (extraData != null) {
            intent.putExtra("extraData", extraData);
        }

        // Execution is failed
        intent.putExtra("success", false);

        if (sendTo != null) {
            intent.setAction(sendTo);
            LocalBroadcasts.getInstance(getActivity()).sendBroadcast(intent);
        } else {
            getActivity().setResult(1, intent);
        }

        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        headerView  = view.findViewById(ViewIds.headerBar);

        // The floating button triggers the same send as the action-mode menu item.
        actionButton.setOnClickListener(sendClickListener);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(StringIds.chooseFilesTitle);

        return view;
    }

    @Override
    public void showProgress() {
        // While sizes are being measured, the send button is hidden and the subtitle shows "..."
        // in place of totals.
        actionButton.setVisibility(View.GONE);
        subtitleView.setText("...");

        if (actionMode != null) {
            // When the action mode is up, its send item is swapped for a white-tinted spinner
            // until showTotals clears it.
            View progressView = LayoutInflater.from(getContext()).inflate(LayoutIds.actionProgress, null);
            ProgressBar bar = progressView.findViewById(ViewIds.progressBar);
            bar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

            MenuItemCompat.setActionView(actionMode.getMenu().findItem(ViewIds.sendItem), progressView);
        }
    }
}
