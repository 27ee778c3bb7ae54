package ui.fileconflicts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.files.FileConflict;

@RunWith(RobolectricTestRunner.class)
public class FileConflictsPresenterTest {

    private List shown;
    private boolean none;

    private final FileConflictsPresenter.ConflictResolveCallback view = new FileConflictsPresenter.ConflictResolveCallback() {
        public void showConflicts(List l) { shown = l; }
        public void onConflictsResolved(ArrayList a) { }
        public void onConflictsSkipped() { }
        public void onNoConflicts() { none = true; }
    };

    @Test
    public void incomingNamesThatExistAreConflictsWithTheirKindAndAUniqueRename() throws Exception {
        File dir = Files.createTempDirectory("conflicts").toFile();
        new File(dir, "docs").mkdir();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "notes").createNewFile();

        FileConflictsPresenter presenter = new FileConflictsPresenter(view);
        presenter.setConflictPaths(new String[]{"docs", "notes", "fresh"}, new String[]{"a.txt", "docs", "b.txt"}, dir.getPath());
        presenter.detectConflicts();

        assertFalse(none);
        assertEquals(4, shown.size());
        FileConflict.ConflictType[] types = {
                FileConflict.ConflictType.FolderConfilctsWithExistedFolder,
                FileConflict.ConflictType.FolderConfilctsWithExistedFile,
                FileConflict.ConflictType.FileConflictsWithExistedFile,
                FileConflict.ConflictType.FileConflictsWithExistedFolder};
        Set<String> taken = new HashSet<>(List.of("docs", "a.txt", "notes", "fresh", "b.txt"));
        for (int i = 0; i < types.length; i++) {
            FileConflict conflict = (FileConflict) shown.get(i);
            assertEquals(types[i], conflict.type);
            assertEquals(FileConflict.ConflictResolution.Rename, conflict.resolution);
            assertNotEquals(conflict.name, conflict.newName);
            // Proposed names differ from every existing and incoming name and from each other.
            assertTrue(conflict.newName, taken.add(conflict.newName));
        }

        // A row that showed a file against a file, reused for a file against a folder, no longer
        // offers to overwrite.
        Context context = RuntimeEnvironment.getApplication();
        ConflictsAdapter adapter = new ConflictsAdapter(LayoutInflater.from(context), context);
        adapter.setItems(shown);
        ConflictsAdapter.ConflictViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.bindItem(row, 2);
        assertEquals(View.VISIBLE, row.overwriteButton.getVisibility());
        adapter.bindItem(row, 3);
        assertEquals(View.GONE, row.overwriteButton.getVisibility());
    }

    @Test
    public void noExistingNameMeansNoConflictsAndResolvingBeforeDetectingGivesNull() throws Exception {
        File dir = Files.createTempDirectory("conflicts").toFile();
        final ArrayList[] resolved = {new ArrayList()};
        FileConflictsPresenter early = new FileConflictsPresenter(new FileConflictsPresenter.ConflictResolveCallback() {
            public void showConflicts(List l) { }
            public void onConflictsResolved(ArrayList a) { resolved[0] = a; }
            public void onConflictsSkipped() { }
            public void onNoConflicts() { }
        });
        early.confirmResolution();
        assertNull(resolved[0]);

        FileConflictsPresenter presenter = new FileConflictsPresenter(view);
        presenter.setConflictPaths(new String[]{"docs"}, new String[]{"a.txt"}, dir.getPath());
        presenter.detectConflicts();
        assertTrue(none);
        assertNull(shown);
    }
}
