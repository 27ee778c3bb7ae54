/*
 * Explorer screen that installs FileExplorerPresenter as its controller and opens chosen files in
 * another app through an ACTION_VIEW intent. When no app can handle the intent, the exception is
 * recorded and a resource message is shown instead of the screen crashing.
 */
package filebrowser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.common.StringIds;

import app.settings.ActivityBundle;

import app.settings.ScreenState;

import app.config.FeedbackSink;

import talkie.core.features.file_explorer.FileExplorerController;
import talkie.core.features.file_explorer.FileExplorerFragment;

public class FileExplorerActivity2 extends FileExplorerFragment implements FileExplorerPresenter.OpenFileView {
    private FeedbackSink notifier;

    @Override
    protected String getScreenTag() {
        return "File Explorer (Browser)";
    }

    @Override
    protected void onCreateScope(ScreenState scope, ActivityBundle params) {
        super.onCreateScope(scope, params);

        // openFile uses this notifier when no viewer is found, so onCreateScope must have run
        // before the presenter asks to open a file.
        this.notifier = scope.router.resourceProvider;
    }

    @Override
    public void openFile(Uri uri, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        // Without this grant the viewer cannot read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // startActivity throws this when no installed activity accepts the URI and type.
            FirebaseCrashlytics.getInstance().recordException(e);

            notifier.showResource(StringIds.noViewerFound, false);
        }
    }

    @Override
    protected FileExplorerController createController(ScreenState scope) {
        // The presenter gets this fragment as its OpenFileView and calls openFile on it.
        return new FileExplorerPresenter(this);
    }
}
