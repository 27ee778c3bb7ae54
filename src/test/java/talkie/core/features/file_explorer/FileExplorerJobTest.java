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
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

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

/** Issue 10: in the explorer two folders are created, one renamed, one moved into the other; an existing name is refused. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerJobTest {
    private FileExplorerActivity explorer;

    @Test
    public void foldersAreCreatedRenamedAndMovedAndAnExistingNameIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TalkieApplication);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        ActivityController<CoreActivity> main = Robolectric.buildActivity(CoreActivity.class).setup();
        File home = new File(app.getExternalFilesDir(null), "explorer");
        assertTrue(home.mkdirs());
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

        // Move: pick Alpha, then confirm the folder that receives it.
        contextItem("Alpha", 1);
        confirmPath();
        contextItem("Gamma", 1);
        confirmPath();
        assertTrue(new File(home, "Gamma/Alpha").isDirectory());
        assertFalse(new File(home, "Alpha").exists());

        // An existing name is refused, for a new folder and for a rename.
        newFolder("Delta");
        explorer.onBackPressed();
        newFolder("Gamma");
        assertEquals(app.getString(StringIds.folderExistsError), ShadowToast.getTextOfLatestToast());
        contextItem("Delta", 0);
        answerName("Gamma");
        assertTrue(new File(home, "Delta").isDirectory());
        assertEquals(1, new File(home, "Gamma").list().length);
        main.get().onExit();
        main.pause().stop().destroy();
    }

    private void newFolder(String name) {
        shadowOf(explorer).clickMenuItem(ViewIds.newFolder);
        answerName(name);
    }

    private void contextItem(String row, int item) {
        idle();
        RecyclerView.Adapter rows = ((RecyclerView) explorer.findViewById(ViewIds.fileList)).getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rows.createViewHolder(explorer.findViewById(ViewIds.fileList), rows.getItemViewType(i));
            rows.bindViewHolder(holder, i);
            if (row.equals(((android.widget.TextView) holder.itemView.findViewById(ViewIds.itemTitle)).getText().toString())) {
                holder.itemView.performClick();
                explorer.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(item));
                return;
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

    private void confirmPath() {
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
