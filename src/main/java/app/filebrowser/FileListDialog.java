/*
 * Shows a dialog listing directories and files with their sizes, and opens a tapped file in
 * another app. Names and sizes travel through the fragment arguments as parallel arrays and are
 * handed to a FileListPresenter in onInitData. When onCreateDialog calls buildItems, the presenter
 * reports back through onItemsReady into the adapter. The title comes from an optional string
 * resource id and falls back to a default title.
 */
package app.filebrowser;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.List;

import app.files.FileItem;

import app.common.ColorRes;
import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;

import app.config.FeedbackSink;
import app.media.ImageListAdapter;
import app.settings.ActivityBundle;
import app.settings.ScopedDialogFragment;
import app.settings.ScreenState;

public class FileListDialog extends ScopedDialogFragment implements FileListPresenter.ItemsListener {

    private FileListPresenter fileListPresenter;
    private ImageListAdapter adapter;
    private FeedbackSink notifier;

    /**
     * Arrays are paired by index: dirSizes[i] belongs to dirNames[i] and fileSizes[i] to
     * fileNames[i]. The title key is written only for a non-null stringId, which onCreateDialog
     * checks with containsKey.
     */
    public static FileListDialog newInstance(String[] dirNames, long[] dirSizes, String[] fileNames, long[] fileSizes, Integer stringId) {
        FileListDialog fileListFragment = new FileListDialog();
        Bundle np = new Bundle();

        np.putStringArray("dirNames", dirNames);
        np.putLongArray("dirSizes", dirSizes);
        np.putStringArray("fileNames", fileNames);
        np.putLongArray("fileSizes", fileSizes);
        if (stringId != null) {
            np.putInt("titleId", stringId);
        }

        fileListFragment.setArguments(np);
        return fileListFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        View view = View.inflate(context, LayoutIds.fileListDialog, null);

        RecyclerView rv = view.findViewById(ViewIds.fileList);
        rv.setLayoutManager(new LinearLayoutManager(context));

        Bitmap smallEmptyBitmap = BitmapFactory.decodeResource(context.getResources(), ColorRes.smallEmpty);
        Bitmap bigEmptyBitmap = BitmapFactory.decodeResource(context.getResources(), ColorRes.bigEmpty);
        adapter = new ImageListAdapter(context, LayoutInflater.from(context), LayoutIds.fileListItem, smallEmptyBitmap, bigEmptyBitmap);
        rv.setAdapter(adapter);
        // Clicks go to openFile, which ignores directory items.
        adapter.setOnItemClickListener(fileItem -> openFile(context, fileItem));

        // The adapter must already be assigned here, because buildItems calls onItemsReady
        // synchronously and that writes into the adapter. The presenter must also have received
        // setData first, or buildItems fails on null arrays.
        fileListPresenter.buildItems();

        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setView(view);

        if (getArguments().containsKey("titleId")) {
            b.setTitle(getArguments().getInt("titleId"));
        } else {
            b.setTitle(StringIds.fileListTitle);
        }
        // With a null click listener, the Close button only dismisses the dialog.
        b.setPositiveButton(StringIds.close, null);
        return b.create();
    }

    @Override
    protected void onCreateScope(ScreenState scopeScreenState, ActivityBundle activityBundle) {
        this.fileListPresenter = new FileListPresenter(this);
        // The notifier is the router's resource provider, used to show a message when no app can
        // open a file.
        this.notifier = scopeScreenState.router.resourceProvider;
    }

    @Override
    protected void onInitData(ActivityBundle activityBundle, Bundle bundle) {
        String[] dirNames = getArguments().getStringArray("dirNames");
        long[] dirSizes = getArguments().getLongArray("dirSizes");
        String[] fileNames = getArguments().getStringArray("fileNames");
        long[] fileSizes = getArguments().getLongArray("fileSizes");
        fileListPresenter.setData(dirNames, dirSizes, fileNames, fileSizes);
    }

    @Override
    public void onItemsReady(List items) {
        adapter.setItems(items);
    }

    private void openFile(Context context, FileItem fileItem) {
        // Directory items and items without a path are skipped.
        if (!fileItem.isFile)
            return;

        String path = fileItem.getPath();
        if (path == null)
            return;

        File file = new File(path);
        String fileName = Uri.fromFile(file).toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        // The authority is the application package name plus .provider. getUriForFile throws
        // IllegalArgumentException if no provider with that authority covers the file's location.
        String fileProviderPackageName = context.getApplicationContext().getPackageName() + ".provider";
        Uri fileUri = FileProvider.getUriForFile(context, fileProviderPackageName, file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, type);
        // The read grant lets the receiving app open the content URI that FileProvider issued.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            notifier.showResource(StringIds.noAppToOpen, false);
        }
    }
}
