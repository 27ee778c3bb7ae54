/*
 * Keeps the folder and file names to check, runs the conflict check on demand and reports the
 * outcome through the callback. detectConflicts must follow setConflictPaths. It stores the
 * conflicts it finds, so confirmResolution can return the same list with the resolutions the
 * screen wrote into its items. skipResolution returns no list.
 */
package ui.fileconflicts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media.FileConflictChecker;

public class FileConflictsPresenter {

    private final ConflictResolveCallback view;
    private ArrayList conflicts;
    private String[] dirs;
    private String[] files;
    private String dirPath;

    public FileConflictsPresenter(ConflictResolveCallback callback) {
        view = callback;
    }

    public void setConflictPaths(String[] dirs, String[] files, String dirPath) {
        this.dirs = dirs;
        this.files = files;
        this.dirPath = dirPath;
    }

    public void confirmResolution() {
        view.onConflictsResolved(conflicts);
    }

    public void skipResolution() {
        view.onConflictsSkipped();
    }

    public void detectConflicts() {
        FileConflictChecker fileConflictChecker = new FileConflictChecker(dirPath, Arrays.asList(dirs), Arrays.asList(files));

        // The checker is refreshed before its conflicts are read.
        fileConflictChecker.refresh();


        conflicts = new ArrayList(fileConflictChecker.getConflicts());

        // An empty result closes the screen at once instead of showing an empty list.
        if (conflicts.size() == 0) {
            view.onNoConflicts();
        } else {
            view.showConflicts(conflicts);
        }
    }

    public interface ConflictResolveCallback {
        public void showConflicts(List l);

        public void onConflictsResolved(ArrayList a);

        public void onConflictsSkipped();

        public void onNoConflicts();
    }
}
