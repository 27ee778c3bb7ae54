package talkie.core.features.file_explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.common.StringIds;
import app.common.ViewIds;
import talkie.core.TalkieApplication;
import talkie.core.activities.main.CoreActivity;

/** In the explorer two folders are created, one renamed; a file and a folder are deleted once confirmed; an existing name is refused; in the browser a long-pressed file goes to a viewer. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerJobTest {
    private FileExplorerActivity explorer;

    @Test
    public void foldersAreCreatedRenamedAndDeletedAndAnExistingNameIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TalkieApplication);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        ActivityController<CoreActivity> main = Robolectric.buildActivity(CoreActivity.class).setup();
        File home = new File(app.getExternalFilesDir(null), "explorer");
        assertTrue(home.mkdirs());
        File notes = new File(home, "notes.txt");
        assertTrue(notes.createNewFile());
        explorer = Robolectric.buildActivity(FileExplorerActivity.class,
                new Intent(app, FileExplorerActivity.class).putExtra("startDir", home.getPath())).setup().get();

        // A new folder opens; back returns to the folder above.
        newFolder("Alpha");
        explorer.onBackPressed();
        newFolder("Beta");
        explorer.onBackPressed();
        assertTrue(new File(home, "Alpha").isDirectory() && new File(home, "Beta").isDirectory());

        // Rename: tap the row, pick the first context item, enter the new name.
        contextItem("Beta", 0);
        answerName("Gamma");
        assertTrue(new File(home, "Gamma").isDirectory());
        assertFalse(new File(home, "Beta").exists());

        // Delete: the second context item asks first; cancel keeps the entry, Delete removes a file,
        // and a folder with all it holds.
        contextItem("notes.txt", 1);
        assertEquals("Delete this file?", message(lastDialog()));
        lastDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(notes.exists());
        contextItem("notes.txt", 1);
        confirmPath();
        assertFalse(notes.exists());
        assertTrue(new File(home, "Alpha/a.txt").createNewFile() && new File(home, "Alpha/b.txt").createNewFile());
        contextItem("Alpha", 1);
        assertEquals("Delete this folder and everything in it?", message(lastDialog()));
        confirmPath();
        assertFalse(new File(home, "Alpha").exists());

        // An existing name is refused, for a new folder and for a rename.
        newFolder("Delta");
        explorer.onBackPressed();
        newFolder("Gamma");
        assertEquals(app.getString(StringIds.folderExistsError), ShadowToast.getTextOfLatestToast());
        contextItem("Delta", 0);
        answerName("Gamma");
        assertTrue(new File(home, "Delta").isDirectory());
        assertEquals(0, new File(home, "Gamma").list().length);
        main.get().onExit();
        main.pause().stop().destroy();
    }

    @Test
    public void aLongPressedFileOpensInAViewerThroughTheFileProvider() throws Exception {
        // The FileProvider's roots of an earlier test (its static cache) are dropped.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        ActivityController<CoreActivity> main = Robolectric.buildActivity(CoreActivity.class).setup();
        File home = new File(app.getExternalFilesDir(null), "browser");
        assertTrue(home.mkdirs() && new File(home, "notes.txt").createNewFile());
        explorer = Robolectric.buildActivity(FileExplorerActivity.class, new Intent(app, FileExplorerActivity.class)
                .putExtra("mode", 4).putExtra("startDir", home.getPath())).setup().get();

        row("notes.txt").performLongClick();
        Intent viewer = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content", viewer.getData().getScheme());
        assertEquals("text/plain", viewer.getType());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        main.get().onExit();
        main.pause().stop().destroy();
    }

    private void newFolder(String name) {
        shadowOf(explorer).clickMenuItem(ViewIds.newFolder);
        answerName(name);
    }

    private void contextItem(String row, int item) {
        row(row).performClick();
        explorer.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(item));
    }

    private View row(String row) {
        idle();
        RecyclerView.Adapter rows = ((RecyclerView) explorer.findViewById(ViewIds.fileList)).getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rows.createViewHolder(explorer.findViewById(ViewIds.fileList), rows.getItemViewType(i));
            rows.bindViewHolder(holder, i);
            if (row.equals(((TextView) holder.itemView.findViewById(ViewIds.itemTitle)).getText().toString())) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + row);
    }

    private AlertDialog lastDialog() {
        idle();
        AlertDialog shown = null;
        for (Fragment f : explorer.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                shown = (AlertDialog) ((DialogFragment) f).getDialog();
            }
        }
        return shown;
    }

    private void answerName(String name) {
        AlertDialog dialog = lastDialog();
        ((EditText) dialog.findViewById(ViewIds.nameInput)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void confirmPath() {
        Button delete = lastDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
