/*
 * Changes long-press on a file so the file opens in an external viewer, while folders keep the
 * base controller's behaviour.
 */
package filebrowser;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

import app.files.FileItem;

import talkie.core.features.file_explorer.FileExplorerController;

/**
 * Презентер проводника файлов
 */
public class FileExplorerPresenter extends FileExplorerController {
    private final FileExplorerActivity2 activity;

    public FileExplorerPresenter(FileExplorerActivity2 activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onItemLongPress(FileItem fileItem) {
        if (fileItem.isFile) {
            File file = new File(fileItem.getPath());
            String mimeType, extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());

            // For pdf this gives application/pdf, and an unknown extension leaves the type null.
            // The content URI built next uses the package name plus .provider as its authority.
            // That must match a declared FileProvider, and the file must lie under its configured
            // paths or getUriForFile throws.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // Another app gets the file through the app's FileProvider, not as a file:// URI.
            activity.openFile(FileProvider.getUriForFile(activity.getContext(),
                    activity.getContext().getPackageName() + ".provider", file), mimeType);
        } else {
            super.onItemLongPress(fileItem);
        }
    }

    public interface OpenFileView extends ExplorerView {
        void openFile(Uri uri, String mime);
    }
}
