/*
 * Asks the user to confirm acting on one file or directory. The dialog is titled with the last
 * name in the path, and its message is chosen by whether the path is a directory. The path and the
 * flag travel through the arguments Bundle from newInstance to onCreate before onCreateDialog uses
 * them. Only the positive button reports back, passing this fragment so the host can read getPath.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;

import app.common.StringIds;

public class PathDialogFragment extends DialogFragment {
    private PathListener listener = null;
    private boolean isDirectory;
    private String path = null;

    public static PathDialogFragment newInstance(boolean isDirectory, String path) {
        PathDialogFragment fragment = new PathDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("isDirectory", isDirectory);
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // new File throws NullPointerException when path is null; getName keeps only the last
        // element, so /sdcard/Music/song.mp3 gives song.mp3.
        File file = new File(path);
        String name = file.getName();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(name);
        if (!isDirectory) {
            builder.setMessage(StringIds.pathFileMessage);
        } else {
            builder.setMessage(StringIds.pathDirectoryMessage);
        }
        builder.setPositiveButton(StringIds.pathButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button calls the listener; the negative button and the back
                // key close the dialog with no callback.
                listener.onPathChosen(PathDialogFragment.this);
            }
        });
        builder.setNegativeButton(StringIds.cancelButton, null);
        return builder.create();
    }

    public String getPath() {
        return path;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time when the host activity does not implement PathListener.
            listener = (PathListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + PathListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        isDirectory = args.getBoolean("isDirectory");
        path = args.getString("path");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface PathListener {
        void onPathChosen(PathDialogFragment fragment);
    }
}
